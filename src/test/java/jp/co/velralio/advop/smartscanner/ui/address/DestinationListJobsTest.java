/*
 * Drives the list of chosen destinations that opens from the float bar's destination count, and
 * the typed mail and folder paths that feed it. Helpers type an address through the add menu, open
 * the list and reach its ListView. The tests cover To/Cc changes and deletion, taps on the spacer
 * rows, editing a typed folder, and registering a typed address on the device, with both a
 * registration that succeeds and one that fails. The taller screen qualifier matters because
 * getChildAt reaches only rows that are laid out on screen.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.device.Device;

/* A taller screen than Robolectric's default, so that the list and folder popups show all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1024dp")
public class DestinationListJobsTest {
    /**
     * Screen helper for the running app, rebuilt before each test.
     */
    DestinationScreens s;

    @Before
    public void setUp() {
        s = new DestinationScreens();
    }

    @After
    public void tearDown() {
        // The device is static and shared, so it is uninstalled after each test, keeping
        // destinations and address book entries from carrying over.
        Device.uninstall();
    }

    private void typeAddress(String address) {
        // The add menu's keyboard entry opens the input field, and type() presses Done so that the
        // address is submitted.
        s.addMenu("Enter with keyboard");
        s.type(s.address().getView().findViewById(R.id.address_input), address);
    }

    /** The float bar's destination count opens the list of the chosen destinations. */
    private AddressListFragment openList() {
        // find() returns null if the list did not open, so a caller would fail on its first use of
        // the fragment.
        s.click(s.byTag("FloatFragment").getView().findViewById(R.id.btn_dest_num));
        return s.find(AddressListFragment.class);
    }

    private static ListView rows(AddressListFragment l) {
        // getChildAt on this view indexes only the rows laid out, which the tall screen makes all
        // of them.
        return (ListView) l.getView().findViewById(R.id.addresslist_list);
    }

    /** The list shows the destinations newest first; To/Cc changes, a deletion, OK. */
    @Test
    public void chosenDestinationsAreReviewedAndEdited() {
        s.pick("Yamada");
        typeAddress("taro@example.com");
        AddressListFragment l = openList();
        ListView rows = rows(l);
        // There are two destinations, shown newest first: row 0 is the typed address and row 1 is
        // Yamada.
        assertEquals(2, rows.getCount());

        // The mail type key on Yamada's row switches it from To to Cc.
        s.click(rows.getChildAt(1).findViewById(R.id.address_change_mail_type));
        assertEquals("Cc", ((TextView) rows.getChildAt(1).findViewById(R.id.address_change_mail_type)).getText().toString());
        // Row 0, the typed address, is selected and then deleted with the cancel key. OK then
        // closes the list.
        s.clickRow(rows, 0);
        s.click(l.getView().findViewById(R.id.addresslist_cancel_dest));
        s.click(l.getView().findViewById(R.id.addresslist_ok));

        assertEquals(null, s.find(AddressListFragment.class));
        // Only Yamada remains, and it keeps the Cc set in the list.
        assertEquals(1, s.chosen().size());
        AddressbookDestinationSetting yamada = (AddressbookDestinationSetting) s.chosen().get(0);
        assertEquals("00001", yamada.getEntryId());
        assertEquals(MailToCcBcc.CC, yamada.getMailToCcBcc());
    }

    /** A tap on the spacer rows above and below the address area's destinations changes nothing. */
    @Test
    public void tapOnTheSpacersAroundTheDestinationsIsIgnored() {
        s.pick("Yamada");
        ListView list = s.address().mList;
        // Row 0 and the last row are the spacers around the one destination. Neither tap may
        // select, remove or add anything, or show a message.
        s.clickRow(list, 0);
        s.clickRow(list, list.getCount() - 1);
        assertEquals(1, s.chosen().size());
        assertEquals("", s.messages());
    }

    /** A typed folder is edited from the list through the folder entry screen. */
    @Test
    public void typedFolderIsEditedFromTheList() {
        // Protocol row 0, then the folder's rows in order: path, user name and password.
        FolderDirectSecondFragment f = s.typeFolder(0, "\\\\fileserver\\scan\\taro", "taro", "secret");
        // OK stores the typed folder as a destination before the list is opened.
        s.click(f.getView().findViewById(R.id.pop_ok_back));
        AddressListFragment l = openList();
        s.clickRow(rows(l), 0);
        s.click(l.getView().findViewById(R.id.addresslist_change_dest));
        FolderDirectSecondFragment edit = s.find(FolderDirectSecondFragment.class);
        // The null skips the path row, so only the user name row is retyped.
        s.fillFolderRows(edit, null, "hanako");
        s.click(edit.getView().findViewById(R.id.pop_ok_back));
        s.click(l.getView().findViewById(R.id.addresslist_ok));

        // The edit replaces the folder in place: there is still one destination, the new user name
        // and the old path.
        SmbAddressManualDestinationSetting d = (SmbAddressManualDestinationSetting) s.chosen().get(0);
        assertEquals(1, s.chosen().size());
        assertEquals("hanako", d.getUserName());
        assertEquals("\\\\fileserver\\scan\\taro", d.getPath());
    }

    /** A typed address is registered through the device's registration screen and listed under it. */
    @Test
    @SuppressWarnings("unchecked")
    public void typedAddressIsRegisteredInTheDevicesAddressBook() {
        typeAddress("taro@example.com");
        AddressListFragment l = openList();
        s.clickRow(rows(l), 0);
        // Registration goes to the device's own screen, which is shown in place of the app.
        s.click(l.getView().findViewById(R.id.addresslist_regist_addr_book));
        assertTrue(Device.get().rws().scanner().isRegistrationScreenShown());
        assertTrue(Device.get().isLegacyShown());

        // The device finishes its screen as registered, and settle lets the app come back and
        // reload the address book.
        Device.get().rws().scanner().finishRegistrationScreen("registered");
        DestinationScreens.settle();
        assertFalse(Device.get().isLegacyShown());
        // The new entry is looked up under 00008 in the device's address book, with the typed
        // address as its mail address.
        Map<String, Object> added = Device.get().addressBook().entry("00008");
        assertEquals("taro@example.com", ((Map<String, Object>) added.get("mailData")).get("mailAddress"));
        s.tab("RST");
        // The RST tab now lists the new entry under its mail address.
        assertTrue(s.shownEntries().toString(), s.shownEntries().contains("taro@example.com"));
    }

    /** A registration the device fails shows the app's message. */
    @Test
    public void failedRegistrationShowsTheAppsMessage() {
        typeAddress("taro@example.com");
        // Here registration starts from the add menu instead of the list.
        s.addMenu("Register address");
        assertTrue(Device.get().isLegacyShown());
        Device.get().rws().scanner().finishRegistrationScreen("failed");
        DestinationScreens.settle();
        // On failure the app shows its own message with an OK key, and the device's screen is
        // closed.
        assertEquals("[The address is not registered.][OK]", s.messages());
        assertFalse(Device.get().isLegacyShown());
    }
}
