/*
 * Drives the main screen's address book in Robolectric through DestinationScreens: choosing the
 * folder service, switching index tabs, picking entries, the protect-code dialog, group expansion
 * and the options menu's sort order. Each test starts the app with a new DestinationScreens. It
 * reads the results from the app's destination holder, from the texts of the messages shown, or
 * from the jobs that the device's scanner records. The entry names and ids are those of the
 * device's default address book, as the assertions expect them.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SortSetting;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {
    /**
     * Screen helper for the running activity, rebuilt before each test.
     */
    DestinationScreens s;

    @Before
    public void setUp() {
        s = new DestinationScreens();
    }

    @After
    public void tearDown() {
        // The device is reached through the static Device.get(), so it is uninstalled after each
        // test. This keeps one test's jobs and address book out of the next test.
        Device.uninstall();
    }

    /** Folder mode, an entry picked under its index tab, and the job that goes to it. */
    @Test
    @SuppressWarnings("unchecked")
    public void folderPickedFromTheAddressBookIsTheNextJobsDestination() {
        s.chooseService(R.id.btn_folder);
        // The holder's destination kind follows the chosen service, and the list shows the entries
        // for folder mode.
        assertEquals(DestinationKind.FOLDER, s.holder().getDestinationKind());
        assertEquals(Arrays.asList("Yamada", "Sales"), s.shownEntries());

        // The index tab narrows the list to that tab's entries.
        s.tab("AB");
        assertEquals(Arrays.asList("Archive"), s.shownEntries());
        s.pick("Archive");
        // Picking a plain entry adds exactly one address book destination, with the entry's id.
        AddressbookDestinationSetting d = (AddressbookDestinationSetting) s.chosen().get(0);
        assertEquals("00006", d.getEntryId());

        // The start key on the float bar sends the job. The first recorded job's status holds the
        // destination setting that was actually sent.
        s.click(s.byTag("FloatFragment").getView().findViewById(R.id.btn_start));
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        Map<String, Object> setting = (Map<String, Object>) jobs.get(0).status().get("jobSetting");
        // The map's string form is compared, so the assertion also depends on the order in which
        // that map prints its keys.
        assertEquals("[{addressbookDestinationSetting={mailToCcBcc=to, destinationKind=folder, entryId=00006},"
                + " destinationType=addressbook}]", String.valueOf(setting.get("destinationSetting")));
    }

    /** A protected folder entry asks for its code; a wrong one is refused, the right one selects it. */
    @Test
    public void protectedEntryNeedsItsProtectCode() {
        s.chooseService(R.id.btn_folder);
        s.pick("Sales");
        // messages() joins the bracketed texts of every shown MESSAGE_ fragment, so contains
        // matches one message among them. The joined text is also the failure message.
        assertTrue(s.messages(), s.messages().contains("[Enter the protection code.]"));
        s.enterProtectCode("9999");
        assertTrue(s.messages(), s.messages().contains("[The protection code is incorrect.]"));
        // A wrong code leaves nothing chosen.
        assertTrue(s.chosen().isEmpty());

        // The error message has to be dismissed before the same entry can be picked again.
        s.answer("OK");
        s.pick("Sales");
        s.enterProtectCode("1234");
        AddressbookDestinationSetting d = (AddressbookDestinationSetting) s.chosen().get(0);
        assertEquals("00005", d.getEntryId());
        // An empty string means that no message fragment is still shown.
        assertEquals("", s.messages());
    }

    /** The protect code typed and sent with the dialog's key, without the keyboard's Done, selects the entry. */
    @Test
    public void protectCodeTypedWithoutDoneIsChecked() {
        s.chooseService(R.id.btn_folder);
        s.pick("Sales");
        // view() falls back to the dialog window's decor view, because a dialog fragment may have
        // no view of its own.
        View d = DestinationScreens.view(s.byTag("MESSAGE_PROTECT"));
        s.click(d.findViewById(R.id.dialog_listbtn1));
        ((EditText) d.findViewById(R.id.dialog_status_feedback_edit_phone_password)).setText("1234");
        // The text is set without onEditorAction, so the Done handler never runs. The dialog's key
        // alone has to read and check the field.
        s.click(d.findViewById(R.id.blue_dialog_button3));
        // The shown messages are the failure text, so a refusal would show why.
        assertEquals(s.messages(), 1, s.chosen().size());
        assertEquals("00005", ((AddressbookDestinationSetting) s.chosen().get(0)).getEntryId());
    }

    /** Groups: a group picked in mail mode is read with its members and counts as each of them. */
    @Test
    public void groupExpandsToItsMembers() {
        // No service is chosen here, so the app's starting service is used.
        s.tab("RST");
        assertEquals(Arrays.asList("Suzuki", "Tanaka", "Sales Team"), s.shownEntries());
        s.pick("Sales Team");
        AddressbookDestinationSetting d = (AddressbookDestinationSetting) s.chosen().get(0);
        assertEquals(Arrays.asList("00001", "00002", "00003"), d.getEntryList());
        // One chosen group item counts as its three members toward the mail destination count.
        assertEquals(3, s.holder().getDestRegistCount("mail"));
    }

    /**
     * The options menu's address book order (the default device is a Japanese one: by index,
     * not by name), kept for the next start, and the list in that order.
     */
    @Test
    public void addressBookSortOrderIsKeptAndShown() {
        s.tab("RST");
        assertEquals(Arrays.asList("Suzuki", "Tanaka", "Sales Team"), s.shownEntries());
        // The sort item has to be visible in the options menu before it is clicked.
        assertTrue(shadowOf(s.activity).getOptionsMenu().findItem(R.id.menu_address).isVisible());
        shadowOf(s.activity).clickMenuItem(R.id.menu_address);
        // clickMenuItem does not go through click(), so the app's threads and timers are let run
        // here by hand.
        DestinationScreens.settle();
        AddressBookSortFragment sort = s.find(AddressBookSortFragment.class);
        assertTrue(DestinationScreens.texts(sort),
                DestinationScreens.texts(sort).contains("[No sorting][Sort by registration number][Sort by index]"));
        // Row 2 is the third option listed, "Sort by index".
        s.clickRow((ListView) sort.getView().findViewById(R.id.listview_1row), 2);

        // find() returns null once the sort fragment is removed or being removed, so choosing a
        // row closes the screen.
        assertEquals(null, s.find(AddressBookSortFragment.class));
        // A new SortSetting reads the stored rule again. The index choice is stored as
        // SORT_RULE_PHONETIC_NAME.
        assertEquals(SortSetting.SORT_RULE_PHONETIC_NAME, SortSetting.create(s.activity).getSortRule());
        // The list is shown again in the new order, with the group now first.
        assertEquals(Arrays.asList("Sales Team", "Suzuki", "Tanaka"), s.shownEntries());
    }
}
