package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.device.Device;

/** The rules the destination jobs rest on: the device's destination limits, duplicates, To/Cc/Bcc. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1024dp")
public class DestinationRulesTest {
    DestinationScreens s;

    @After
    public void tearDown() {
        // Removes the device so that the limits set here do not reach other tests.
        Device.uninstall();
    }

    /** Starts on a device that allows this many e-mail destinations, of which this many typed. */
    @SuppressWarnings("unchecked")
    private void startWithMailLimits(final int mails, final int manualMails) {
        s = new DestinationScreens(d -> {
            Map<String, Object> dest = (Map<String, Object>) d.rws().scanner().capability().get("destinationSettingCapability");
            Map<String, Object> max = (Map<String, Object>) dest.get("maxBroadcastNumber");
            max.put("mails", mails);
            max.put("manualMails", manualMails);
        });
    }

    private void typeAddress(String address) {
        s.addMenu("Enter with keyboard");
        s.type(s.address().getView().findViewById(R.id.address_input), address);
    }

    /** Over the device's e-mail limit an address book entry is refused with the limit in the message. */
    @Test
    public void entryOverTheMailLimitIsRefused() {
        // At most 2 e-mail destinations, of which at most 1 typed.
        startWithMailLimits(2, 1);
        s.pick("Yamada");
        typeAddress("taro@example.com");
        s.click(s.address().getView().findViewById(R.id.address_add));
        // With one address already typed, keyboard entry is turned off.
        assertFalse("typed addresses are at their limit", s.address().mBtnFirst.isEnabled());
        // The add popup is closed so the address book tabs can be clicked.
        s.address().mPopupWindow.dismiss();

        s.tab("RST");
        s.pick("Suzuki");
        // Yamada plus the typed address is 2, the limit, so Suzuki is refused and the message
        // names 2.
        assertEquals(2, s.chosen().size());
        assertEquals("[No more e-mail destinations can be specified. Maximum number of destinations: 2][OK]", s.messages());
    }

    /** The same typed address twice is one destination. */
    @Test
    public void duplicateAddressIsNotAddedTwice() {
        s = new DestinationScreens();
        typeAddress("taro@example.com");
        typeAddress("taro@example.com");
        // The second identical address adds nothing.
        assertEquals(1, s.chosen().size());
    }

    /** Moving a group's member to Cc counts it twice; over the limit the change is refused. */
    @Test
    public void toCcChangeOverTheLimitIsRefused() {
        // Yamada (00001) is also the group's first member. While both are To, the four picks count
        // as three addresses. Moving Yamada to Cc makes four, one over the limit of 3.
        startWithMailLimits(3, 1);
        s.pick("Yamada");
        s.tab("RST");
        s.pick("Sales Team");
        s.click(s.byTag("FloatFragment").getView().findViewById(R.id.btn_dest_num));
        AddressListFragment l = s.find(AddressListFragment.class);
        ListView rows = (ListView) l.getView().findViewById(R.id.addresslist_list);
        // Newest first: row 0 is the group and row 1 is Yamada.
        TextView yamadaType = (TextView) rows.getChildAt(1).findViewById(R.id.address_change_mail_type);
        s.click(yamadaType);

        // The refused change leaves Yamada on To, both in the row and in the holder.
        assertEquals("To", yamadaType.getText().toString());
        assertEquals(MailToCcBcc.TO, ((AddressbookDestinationSetting) s.chosen().get(0)).getMailToCcBcc());
        assertEquals("[No more e-mail destinations can be specified. Maximum number of destinations: 3][OK]", s.messages());
    }
}
