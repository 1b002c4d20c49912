/*
 * Drives the destination screens under Robolectric against a simulated device to check manually
 * entered e-mail destinations: typing and validating an address, the job a Start sends, the
 * history the app keeps on the device, the history being hidden under personal-information
 * protection, and a refused history write being retried by an alarm. Each test builds its own
 * DestinationScreens, and one passes a device set-up lambda. The helpers open the keyboard entry,
 * press Start, and read the manual destination back out of the newest job's recorded setting.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

@RunWith(RobolectricTestRunner.class)
public class ManualDestinationJobsTest {
    /**
     * Assigned in each test rather than in a set-up method, because one test has to build it with
     * a device configurator.
     */
    DestinationScreens s;

    @After
    public void tearDown() {
        // Removes the device this test set up, so no device state carries over into the next test.
        Device.uninstall();
    }

    /** Types the address with the keyboard entry of the address area's menu. */
    private void typeAddress(String address) {
        // The keyboard entry is picked from the address area's menu first; the text is then typed
        // into that area's address_input view.
        s.addMenu("Enter with keyboard");
        s.type(s.address().getView().findViewById(R.id.address_input), address);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastJobsManualDestination() {
        // The last job is read, which is the one the most recent Start created; with no jobs,
        // get(-1) throws IndexOutOfBoundsException.
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        Map<String, Object> setting = (Map<String, Object>) jobs.get(jobs.size() - 1).status().get("jobSetting");
        // destinationSetting is a list of maps; only its first entry's manualDestinationSetting
        // map is returned.
        Map<String, Object> dest = ((List<Map<String, Object>>) setting.get("destinationSetting")).get(0);
        return (Map<String, Object>) dest.get("manualDestinationSetting");
    }

    private void start() {
        s.click(s.byTag("FloatFragment").getView().findViewById(R.id.btn_start));
    }

    /** An e-mail address typed on the keyboard is the next job's destination. */
    @Test
    public void typedMailAddressIsTheNextJobsDestination() {
        s = new DestinationScreens();
        typeAddress("taro@example.com");
        MailAddressManualDestinationSetting d = (MailAddressManualDestinationSetting) s.chosen().get(0);
        assertEquals("taro@example.com", d.getMailAddress());

        start();
        // The expected text is the map's toString, so it also fixes the order in which the two
        // keys print.
        assertEquals("{mailToCcBcc=to, mailAddress=taro@example.com}",
                String.valueOf(lastJobsManualDestination().get("mailAddressInfo")));
    }

    /** The address check: a malformed address is refused with the app's message. */
    @Test
    public void malformedMailAddressIsRefused() {
        s = new DestinationScreens();
        // The doubled dot in the local part fails the app's check, so nothing is chosen and the
        // message dialog names the address.
        typeAddress("taro..x@example.com");
        assertTrue(s.chosen().isEmpty());
        assertTrue(s.messages(), s.messages().contains("[The email address is invalid.]"));
    }

    /** The address sent to last is offered again from the history, kept on the device. */
    @Test
    public void recentManualDestinationIsReusedFromTheHistory() {
        s = new DestinationScreens();
        typeAddress("taro@example.com");
        start();
        // the job's destination is kept on the device by the app's own executor
        AppStart.settle(() -> Device.get().personalization().readFile("system", "smartscan_manualhistory_mail") != null,
                "the history on the device");
        // Reset empties the chosen destinations, so the one chosen below can only have come from
        // the history.
        s.click(s.byTag("ResetFragment").getView().findViewById(R.id.btn_reset));
        assertTrue(s.chosen().isEmpty());

        s.addMenu("Select from history");
        AddressHistoryFragment h = s.find(AddressHistoryFragment.class);
        // findText returns null when no view shows the text, so this checks that the history lists
        // the address sent to.
        assertTrue(DestinationScreens.findText(h.getView(), "taro@example.com") != null);
        ((ListView) h.getView().findViewById(R.id.listview_1row)).performItemClick(null, 0, 0);
        s.click(h.getView().findViewById(R.id.pop_ok_back));
        assertEquals("taro@example.com", ((MailAddressManualDestinationSetting) s.chosen().get(0)).getMailAddress());
    }

    /** With personal-information protection on, the history is not offered. */
    @Test
    public void historyIsRefusedWhilePersonalInformationIsProtected() {
        // The lambda turns protection on in the device before the screens are built.
        s = new DestinationScreens(d -> d.setPersonalInformationProtect(true));
        s.click(s.address().getView().findViewById(R.id.address_add));
        // Both checks look at the popup the add button opens: keyboard entry is offered, history
        // is not.
        assertNotNull(DestinationScreens.findText(s.address().mPopupView, "Enter with keyboard"));
        assertEquals(null, DestinationScreens.findText(s.address().mPopupView, "Select from history"));
    }

    /** The retry: a history write refused by a busy provider is written again by the alarm. */
    @Test
    public void busyHistoryWriteIsRetriedByTheAlarm() {
        // With auto-schedule on, the shadow fires alarms as the main looper's clock passes their
        // time, which the idleFor below relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        s = new DestinationScreens();
        typeAddress("taro@example.com");
        ManualDestinationHistoryDataManager history = s.holder().getManualDestinationHistoryDataManager();
        // The history write below meets a busy provider and is refused, which is what makes the
        // app set its retry alarm.
        Device.get().personalization().setBusy(1);
        history.addHistoryData(s.holder().getDestinationSetting());
        // the history is written on the app's own executor, which sets the alarm when refused
        AlarmManager alarms = (AlarmManager) s.activity.getSystemService(Context.ALARM_SERVICE);
        AppStart.settle(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, "the retry's alarm");
        // While the alarm is only scheduled, nothing has been written.
        assertTrue(history.getManualDestinationHistoryDataList(DestinationKind.MAIL).isEmpty());

        // Moves the main looper 16 seconds ahead, far enough for the retry alarm to fire in this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppStart.settle(() -> history.getManualDestinationHistoryDataList(DestinationKind.MAIL).size() == 1,
                "the history written again");
        // After the retry succeeds, no pending intent for a further retry is left.
        assertFalse(history.checkPendingIntentExist(s.activity));
    }
}
