package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanSentResult;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/**
 * The user opens the sent results from the reset bar, sees the deliveries of the device, cancels
 * one that still waits, and prints the delivery result.
 */
@RunWith(RobolectricTestRunner.class)
public class SentResultJobTest {

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void userListsTheDeliveriesAndPrintsTheResult() throws Exception {
        MainActivity a = start();
        ListView list = openSentResults(a);
        assertEquals(1, rows(list));
        assertTrue(a.findViewById(R.id.btn_result_print).isEnabled());

        // Print the delivery result. The device stops (output tray full); the app continues the
        // print after a while, and the printing screen closes when the print is done.
        JobEngine jobs = Device.get().rws().scanner().jobs();
        jobs.failNextPrint("exit_full");
        a.findViewById(R.id.btn_result_print).performClick();
        AppStart.settle();
        CustomizeLayoutJobTest.clickable(CustomizeLayoutJobTest.dialogView(a), a.getString(R.string.txid_scan_b_sent_print))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment printing = a.getFragmentManager().findFragmentByTag("PRINT_PROCESSING_FRAGMENT");
        assertTrue(printing.isAdded() && printing.getView().isShown());
        SmartScanSentResult sentResult = CustomizeLayoutJobTest.service(a).getSmartScanSentResult();
        AppStart.settle();
        assertEquals(SmartScanSentResult.State.PRINT_JOB_STOPPED_WAITING, sentResult.getPrintState());
        JobEngine.Job print = jobs.jobs().get(1);
        assertEquals(JobEngine.PROCESSING_STOPPED, print.jobStatus());
        assertTrue(printing.isDetached());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppStart.settle();
        assertEquals(SmartScanSentResult.State.IDLE, sentResult.getPrintState());
        assertEquals(JobEngine.COMPLETED, print.jobStatus());
        assertNotNull(print.status().get("printingInfo"));
    }

    @Test
    public void cancelRemovesAPendingResult() throws Exception {
        MainActivity a = start();
        ListView list = openSentResults(a);

        // Select the waiting delivery, stop it, confirm.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.settle();
        assertTrue(a.findViewById(R.id.btn_sent_stop).isEnabled());
        a.findViewById(R.id.btn_sent_stop).performClick();
        AppStart.settle();
        CustomizeLayoutJobTest.click(CustomizeLayoutJobTest.dialogView(a), a.getString(R.string.txid_scan_d_cancel_sending));

        assertEquals("canceled", Device.get().rws().scanner().jobs().sentResults().get(0).result);
        assertFalse(list.getChildAt(0).isEnabled());
        assertFalse(a.findViewById(R.id.btn_sent_stop).isEnabled());
    }

    /** The app starts after a scan to Yamada that is still waiting to be sent. */
    private static MainActivity start() throws Exception {
        MainActivity a = AppStart.launch(null).get();
        JobEngine jobs = Device.get().rws().scanner().jobs();
        jobs.setSendDelayMillis(600000);
        post("/rws/service/scanner/jobs", "{\"jobSetting\":{\"destinationSetting\":[{\"addressbookDestinationSetting\":"
                + "{\"entryId\":\"00001\",\"destinationKind\":\"mail\"}}]}}");
        AppStart.settle();
        assertEquals("waiting", jobs.sentResults().get(0).result);
        return a;
    }

    /** Another scan at the device, sent to its REST service as any app would. */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Device.get().rws().url("http") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
    }

    private static ListView openSentResults(MainActivity a) {
        a.findViewById(R.id.btn_submenu1).performClick();
        AppStart.settle();
        SentResultFragment f = CustomizeLayoutJobTest.find(a.getFragmentManager(), SentResultFragment.class);
        assertNotNull(f);
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(MainActivity a, int id) {
        return a.getString(id);
    }
}
