package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

        // Print the delivery result. The printer stops (output tray full) and asks to remove the
        // paper; the app continues the print after a while, retries while the printer refuses (the
        // tray is still full) and, once the tray is emptied, the print ends and the message closes.
        JobEngine.Job print = printUntilStopped(a, "exit_full", R.string.txid_scan_d_sp_auto_exit_remove);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String put = "PUT /rws/service/scanner/jobs/" + print.id;
        // the app retries on its command thread as long as the printer refuses: that thread is
        // never idle here, so this waits for the second request alone
        for (long end = System.nanoTime() + 60_000_000_000L;
                Device.get().rws().requests().stream().filter(put::equals).count() < 2; Thread.sleep(10)) {
            assertTrue("the app continues the print again", System.nanoTime() < end);
        }
        assertEquals(JobEngine.PROCESSING_STOPPED, print.jobStatus());

        Device.get().rws().scanner().jobs().clearPrintError();
        assertEndsAs(a, print, JobEngine.COMPLETED);
        assertNotNull(print.status().get("printingInfo"));
    }

    @Test
    public void printStoppedForPaperEndGoesOnOncePaperIsLoaded() throws Exception {
        MainActivity a = start();
        openSentResults(a);
        JobEngine.Job print = printUntilStopped(a, "no_paper", R.string.txid_scan_d_sp_auto_paper_end);

        Device.get().rws().scanner().jobs().clearPrintError();
        assertEndsAs(a, print, JobEngine.COMPLETED);
    }

    @Test
    public void cancelPrintingEndsAStoppedPrint() throws Exception {
        MainActivity a = start();
        openSentResults(a);
        JobEngine.Job print = printUntilStopped(a, "no_paper", R.string.txid_scan_d_sp_auto_paper_end);

        CustomizeLayoutJobTest.clickable(CustomizeLayoutJobTest.dialogView(a),
                a.getString(R.string.txid_scan_d_bt_cancel_printing)).performClick();
        assertEndsAs(a, print, JobEngine.CANCELED);
    }

    /** The printer refuses to cancel the stopped print: the app says so and leaves the cancel wait. */
    @Test
    public void refusedCancelOfAStoppedPrintIsShown() throws Exception {
        MainActivity a = start();
        openSentResults(a);
        JobEngine.Job print = printUntilStopped(a, "no_paper", R.string.txid_scan_d_sp_auto_paper_end);
        Device.get().rws().failNext("PUT", "/rws/service/scanner/jobs/" + print.id, 400, "error.invalid_job_status", "refused");

        CustomizeLayoutJobTest.click(CustomizeLayoutJobTest.dialogView(a), a.getString(R.string.txid_scan_d_bt_cancel_printing));
        assertEquals(SmartScanSentResult.State.IDLE, CustomizeLayoutJobTest.service(a).getSmartScanSentResult().getPrintState());
        assertEquals(a.getString(R.string.txid_media_prn_d_print_failed), String.valueOf(((TextView) CustomizeLayoutJobTest
                .dialogView(a).findViewById(jp.co.velralio.advop.smartapp.R.id.blue_dialog_guidance30dot)).getText()));
        assertEquals(JobEngine.PROCESSING_STOPPED, print.jobStatus());
    }

    /**
     * Prints the delivery result; the printer stops the print for the reason. The printing screen
     * closes and the printer's message shows, with the button that cancels the printing.
     */
    private static JobEngine.Job printUntilStopped(MainActivity a, String reason, int message) {
        Device.get().rws().scanner().jobs().failNextPrint(reason);
        a.findViewById(R.id.btn_result_print).performClick();
        waitFor(() -> CustomizeLayoutJobTest.find(a.getFragmentManager(), DialogFragment.class) != null);
        CustomizeLayoutJobTest.clickable(CustomizeLayoutJobTest.dialogView(a), a.getString(R.string.txid_scan_b_sent_print))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment printing = a.getFragmentManager().findFragmentByTag("PRINT_PROCESSING_FRAGMENT");
        assertTrue(printing.isAdded() && printing.getView().isShown());
        SmartScanSentResult sentResult = CustomizeLayoutJobTest.service(a).getSmartScanSentResult();
        waitFor(() -> sentResult.getPrintState() == SmartScanSentResult.State.PRINT_JOB_STOPPED_WAITING
                && CustomizeLayoutJobTest.find(a.getFragmentManager(), DialogFragment.class) != null);
        JobEngine.Job print = Device.get().rws().scanner().jobs().jobs().get(1);
        assertEquals(JobEngine.PROCESSING_STOPPED, print.jobStatus());
        assertTrue(printing.isDetached());
        View dialog = CustomizeLayoutJobTest.dialogView(a);
        assertEquals(a.getString(message), String.valueOf(((TextView) dialog.findViewById(
                jp.co.velralio.advop.smartapp.R.id.blue_dialog_guidance30dot)).getText()));
        CustomizeLayoutJobTest.clickable(dialog, a.getString(R.string.txid_scan_d_bt_cancel_printing));
        return print;
    }

    /** The print ends as the printer reports it; the app is ready to print again, the message closed. */
    private static void assertEndsAs(MainActivity a, JobEngine.Job print, String status) {
        SmartScanSentResult sentResult = CustomizeLayoutJobTest.service(a).getSmartScanSentResult();
        waitFor(() -> sentResult.getPrintState() == SmartScanSentResult.State.IDLE
                && CustomizeLayoutJobTest.find(a.getFragmentManager(), DialogFragment.class) == null);
        assertEquals(status, print.jobStatus());
        assertEquals(SmartScanSentResult.State.IDLE, sentResult.getPrintState());
        assertNull(CustomizeLayoutJobTest.find(a.getFragmentManager(), DialogFragment.class));
    }

    /** Lets the app and the device run until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        AppStart.settle(condition, "the condition");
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

    /** The print is canceled on the device while it prints; the app is ready to print again. */
    @Test
    public void printCanceledOnTheDeviceWhilePrintingEnds() throws Exception {
        MainActivity a = start();
        openSentResults(a);
        JobEngine jobs = Device.get().rws().scanner().jobs();
        jobs.setStepMillis(3600000);
        a.findViewById(R.id.btn_result_print).performClick();
        waitFor(() -> CustomizeLayoutJobTest.find(a.getFragmentManager(), DialogFragment.class) != null);
        CustomizeLayoutJobTest.clickable(CustomizeLayoutJobTest.dialogView(a), a.getString(R.string.txid_scan_b_sent_print))
                .performClick();
        SmartScanSentResult sentResult = CustomizeLayoutJobTest.service(a).getSmartScanSentResult();
        waitFor(() -> sentResult.getPrintState() == SmartScanSentResult.State.PRINT_JOB_PENDING);
        JobEngine.Job print = jobs.jobs().get(1);
        jobs.advance(print.id);
        waitFor(() -> sentResult.getPrintState() == SmartScanSentResult.State.PRINT_JOB_PROCESSING);

        send("PUT", "/rws/service/scanner/jobs/" + print.id, "{\"command\":\"cancel\"}", 200);
        assertEndsAs(a, print, JobEngine.CANCELED);
    }

    /** The app starts after a scan to Yamada that is still waiting to be sent. */
    private static MainActivity start() throws Exception {
        MainActivity a = AppStart.launch(null).get();
        JobEngine jobs = Device.get().rws().scanner().jobs();
        jobs.setSendDelayMillis(600000);
        send("POST", "/rws/service/scanner/jobs", "{\"jobSetting\":{\"destinationSetting\":[{\"addressbookDestinationSetting\":"
                + "{\"entryId\":\"00001\",\"destinationKind\":\"mail\"}}]}}", 201);
        AppStart.settle();
        assertEquals("waiting", jobs.sentResults().get(0).result);
        return a;
    }

    /** Another app's request to the device's REST service (a scan, a job's cancel), answered with the code. */
    private static void send(String method, String path, String json, int code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Device.get().rws().url("http") + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(code, c.getResponseCode());
    }

    private static ListView openSentResults(MainActivity a) {
        a.findViewById(R.id.btn_submenu1).performClick();
        waitFor(() -> list(a) != null && list(a).getChildCount() > 0);
        assertNotNull(list(a));
        return list(a);
    }

    /** The list of the sent results screen, once it shows. */
    private static ListView list(MainActivity a) {
        SentResultFragment f = CustomizeLayoutJobTest.find(a.getFragmentManager(), SentResultFragment.class);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(MainActivity a, int id) {
        return a.getString(id);
    }
}
