/*
 * Runs scan jobs end to end under Robolectric. Each test launches MainActivity through AppStart
 * and sets the job and destination holders directly or through the screens' panels and keys. It
 * then moves time forward with waitFor and settle while the device's JobEngine steps its jobs.
 * Assertions read the engine's last job, the RWS request log, the holders and the texts of the
 * messages shown. mController and mActivity must be set before any helper runs, by launch() or by
 * a test's own AppStart.launch call, because tearDown stops the activity through mController.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/**
 * The scan jobs from the main screen: the screens' keys, OperationFragment, SmartScanService's
 * commands, the scan library and the device stand-in (its job engine's state is what is checked).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    /**
     * Set by launch() or by the tests that launch with a device setup lambda. tearDown needs it in
     * every test.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @After
    public void tearDown() {
        // the app stops its service when the screen goes, so nothing of this test answers the next
        mController.pause().stop().destroy();
        // The Device is uninstalled only after the activity is destroyed, so the app's shutdown
        // still finds the device it started with.
        Device.uninstall();
    }

    @Test
    public void startScansAndSendsWithTheChosenSettingsAndDestination() {
        launch();
        ScanJobSettingDataHolder job = jobHolder();
        // The loop selects the label whose resource is "color_text_photo". If no label matches,
        // the default colour is sent and the scanColor assertion below fails.
        for (ScanSettingData color : job.getColorLabelList()) {
            if ("color_text_photo".equals(color.getResource())) {
                job.setSelectedColor(color);
            }
        }
        // The Java literal stands for the UNC path \\server\share, which the later check finds
        // inside the sent jobSetting text.
        addFolderDestination("\\\\server\\share");
        // With each engine step set to an hour, far longer than any wait in this test, the job's
        // state changes here come from the advance calls.
        engine().setStepMillis(3600000);

        clickStart();
        JobEngine.Job device = lastJob();
        // Right after the start key, before any advance, the device reports the job as pending.
        assertEquals("pending", device.jobStatus());
        engine().advance(device.id);
        settle();
        assertTrue(isShown("SCAN_PROCESSING_FRAGMENT"));

        // advance is called, with a settle after each call, for as long as it returns true.
        while (engine().advance(device.id)) {
            settle();
        }
        // The three-second wait outlasts the processing screen's least showing time, so its
        // absence can then be asserted.
        waitFor(3000);
        assertEquals("completed", device.jobStatus());
        Map<String, Object> sent = device.status();
        // The settings the app sent are read from the device's job status, not from the app's
        // holders.
        assertEquals("color_text_photo", ((Map<?, ?>) sent.get("jobSetting")).get("scanColor"));
        assertTrue(String.valueOf(sent.get("jobSetting")).contains("\\\\server\\share"));
        assertFalse(isShown("SCAN_PROCESSING_FRAGMENT"));
        assertEquals(1, Device.get().counter(0));
        // the history is written on the app's own executor
        AppStart.settle(() -> destHolder().getManualDestinationHistoryDataManager()
                .getManualDestinationHistoryDataList(AddressbookDestinationSetting.DestinationKind.FOLDER).size() == 1,
                "the folder in the destination history");
    }

    @Test
    public void waitForTheNextOriginalStopWaitingContinueAndFinish() {
        launch();
        click(R.id.bt_feedback_01); // the scan settings
        // The batch scan method makes the device wait for the next original after each one instead
        // of finishing the job.
        clickPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH);
        addFolderDestination("\\\\server\\share");
        clickStart();
        waitFor(1000);
        JobEngine.Job device = lastJob();
        // jobStatusReasons is a list, so its toString gives the bracketed form compared here.
        assertEquals("[wait_for_next_original]", device.jobStatusReasons().toString());
        // The message's text is looked up from the app's own resources. The checks then use the
        // same string the app shows.
        String finish = mActivity.getString(R.string.txid_scan_m_bt_2msg_original_end);
        assertTrue(messages(), messages().contains(finish));

        // a setting changed while the device waits stops its count-down (REQUEST_JOB_STOPED_WAIT)
        clickPanel(MainPanelFragment.PANEL_TYPE_MIRROR_IMAGE);
        waitFor(1000);
        // user_request is the reason after the count-down stops, and the end message stays on
        // screen.
        assertEquals("[user_request]", device.jobStatusReasons().toString());
        assertTrue(messages(), messages().contains(finish));

        clickStart(); // Continue: the next original, with the changed setting
        waitFor(1000);
        assertEquals(4, device.scannedCount());
        // The changed mirror setting must reach the device for the continued original.
        assertEquals(true, ((Map<?, ?>) device.status().get("jobSetting")).get("mirrorImage"));

        clickMessageButton(finish); // End
        waitFor(3000);
        assertEquals("completed", device.jobStatus());
        // messages() is empty only when no message view with non-empty text is shown.
        assertEquals("", messages());
    }

    @Test
    public void stopButtonAndStopKeyStopTheJobWhichThenContinuesOrIsCanceled() {
        launch();
        addFolderDestination("\\\\server\\share");
        engine().setStepMillis(3600000);
        clickStart();
        JobEngine.Job device = lastJob();
        engine().advance(device.id);
        waitFor(2000); // the stop button takes no click in its first 2 s

        // the processing screen's stop: the device stops the job and the app asks stop or continue
        Fragment processing = mActivity.getFragmentManager().findFragmentByTag("SCAN_PROCESSING_FRAGMENT");
        // The click goes straight to the view, which is possible only after the two-second wait
        // noted above.
        processing.getView().findViewById(R.id.stop_button).performClick();
        waitFor(1000);
        assertEquals("[user_request]", device.jobStatusReasons().toString());
        // Continue resumes the stopped job, which the device then reports as processing again.
        clickMessageButton(mActivity.getString(R.string.txid_scan_d_continue));
        waitFor(500);
        assertEquals("processing", device.jobStatus());

        // the panel's stop key, then Stop: the job is canceled
        Device.get().legacyAppManager().pressStopKey(mActivity.getPackageName());
        waitFor(1000);
        assertEquals("[user_request]", device.jobStatusReasons().toString());
        clickMessageButton(mActivity.getString(R.string.txid_scan_d_stop));
        waitFor(3000);
        assertEquals("canceled", device.jobStatus());
        assertFalse(isShown("SCAN_PROCESSING_FRAGMENT"));
        // After the cancel the app's jobs are back to IDLING, so a new job could start.
        assertEquals(SmartAppJobs.JobsState.IDLING, mActivity.getAppService().getJobs().getJobsState());
    }

    @Test
    public void previewShowsTheScannedPagesThenCancelOrSend() {
        launch();
        addFolderDestination("\\\\server\\share");
        // With preview on, the device stops after scanning and waits for a preview operation.
        click(R.id.btn_preview);

        clickStart();
        waitFor(2000);
        JobEngine.Job canceled = lastJob();
        assertEquals("[wait_for_original_preview_operation]", canceled.jobStatusReasons().toString());
        Fragment preview = previewFragment();
        // The preview's page total shows the number of pages the device scanned.
        assertEquals("2", ((TextView) preview.getView().findViewById(R.id.text_total_page)).getText().toString());
        // the preview's own thread fetches the shown page
        AppStart.settle(() -> Device.get().rws().requests().contains("GET /rws/service/scanner/jobs/" + canceled.id
                + "/thumbnails/1"), "the first page's thumbnail");
        // Cancel in the preview cancels the device job and closes the preview.
        preview.getView().findViewById(R.id.btn_cancel).performClick();
        waitFor(3000);
        assertEquals("canceled", canceled.jobStatus());
        assertEquals(null, previewFragment());

        // The second start creates a new device job, so lastJob now returns a different job from
        // the one canceled.
        clickStart();
        waitFor(2000);
        JobEngine.Job sent = lastJob();
        previewFragment().getView().findViewById(R.id.img_start).performClick(); // Send
        waitFor(3000);
        assertEquals("completed", sent.jobStatus());
        assertEquals(null, previewFragment());
    }

    @Test
    public void aJobStoppedAtTheChargeLimitGoesOnWithTheUserCode() {
        launch();
        // the user code typed into the app's user code box (AuthBlueDialog stores it so)
        app().getAuthSettingDataHolder().setUserCode("1001");
        // A charge limit of 1 stops the job partway. The job then completes with 2 pages, and a
        // PUT to the job's own URL must appear in the request log.
        engine().setChargeLimit(1);
        addFolderDestination("\\\\server\\share");
        clickStart();
        waitFor(3000);
        JobEngine.Job device = lastJob();
        assertEquals("completed", device.jobStatus());
        assertEquals(2, device.scannedCount());
        assertTrue(Device.get().rws().requests().contains("PUT /rws/service/scanner/jobs/" + device.id));
    }

    @Test
    public void resetCancelsTheJobAndClearsTheSettingsAndDestinations() {
        launch();
        click(R.id.bt_feedback_01);
        clickPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH);
        addFolderDestination("\\\\server\\share");
        // The sender is a copy built from the address book entry "00001". The reset must clear it.
        destHolder().setSenderEntry(new Entry(Device.get().addressBook().entry("00001")));
        clickStart();
        waitFor(1000);
        JobEngine.Job device = lastJob();

        // The reset happens while the batch job waits. It cancels the device job, empties the
        // destinations and sets the scan method back to "normal".
        click(R.id.btn_reset);
        assertEquals(null, destHolder().getSenderEntry());
        assertEquals("canceled", device.jobStatus());
        assertEquals(0, destHolder().getDestRegistCount("all"));
        assertEquals("normal", jobHolder().getSelectedScanMethod().getResource());
        assertEquals("", messages());
    }

    @Test
    public void theDevicesResetAndTheAutoResetTimerResetTheSettings() {
        launch();
        addFolderDestination("\\\\server\\share");
        // The device's reset notice alone, with no touch in the app, clears the destinations.
        Device.get().sdkService().notifyResetSetting("other");
        waitFor(1000);
        assertEquals(0, destHolder().getDestRegistCount("all"));

        addFolderDestination("\\\\server\\share");
        touch(); // the person's last touch: the auto reset timer starts again
        // 59 s after the touch, which is under the device's 60 s auto reset time, the destination
        // is still kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        settle();
        assertEquals(1, destHolder().getDestRegistCount("all"));
        waitFor(2000); // the device's auto reset time (configuration autoResetTimer 60 s) is over
        assertEquals(0, destHolder().getDestRegistCount("all"));
    }

    @Test
    public void theLoggedInUsersOwnMailAndFolderAreSetAsDestinations() {
        // The lambda sets the configuration and logs yamada in before the app starts, so the app
        // sets the user's destinations on its first screen.
        mController = AppStart.launch(null, d -> {
            d.rws().scanner().configuration().put("autoMailDestinationSet", "on");
            d.rws().scanner().configuration().put("autoFolderDestinationSet", "on");
            d.setUserAuthentication(true);
            d.login("yamada");
        });
        mActivity = mController.get();
        waitFor(1000);
        assertEquals(1, destHolder().getDestRegistCount("mail"));
        assertEquals(1, destHolder().getDestRegistCount("folder"));

        click(R.id.btn_reset); // after a reset they are set again
        // After the reset both are set again, one mail and one folder, which makes 2 in all.
        assertEquals(2, destHolder().getDestRegistCount("all"));
    }

    @Test
    public void aFailedSendingIsShownAndConfirmed() {
        launch();
        // The engine is told to fail the sending, and the job then ends as aborted.
        engine().failSending(1);
        addFolderDestination("\\\\server\\share");
        clickStart();
        waitFor(3000);
        JobEngine.Job device = lastJob();
        assertEquals("aborted", device.jobStatus());
        String error = mActivity.getString(R.string.txid_scan_d_deli_send_err_check_dest);
        assertTrue(messages(), messages().contains(error));

        clickMessageButton(mActivity.getString(R.string.txid_scmn_b_007)); // OK: the send confirm
        waitFor(1000);
        // OK on the send confirm clears jobStatusDetails on the device job.
        assertEquals(null, device.status().get("jobStatusDetails"));
        assertEquals("", messages());
    }

    @Test
    public void theDevicesRefusalsShowTheAppsMessages() throws Exception {
        launch();
        addFolderDestination("\\\\server\\share");

        // memory over: the device refuses the job, the app shows its error and can start again
        Device.get().rws().scanner().setRemainingMemory(0);
        waitFor(500);
        clickStart();
        waitFor(1000);
        // No device job exists, so the device refused the job before creating one.
        assertEquals(null, lastJob());
        assertTrue(messages(), messages().contains(mActivity.getString(R.string.txid_scmn_d_009)));
        assertEquals(SmartAppJobs.JobsState.IDLING, mActivity.getAppService().getJobs().getJobsState());
        clickMessageButton(mActivity.getString(R.string.txid_scmn_b_007));
        // The memory is restored, so the second part fails only because another job holds the
        // scanner.
        Device.get().rws().scanner().setRemainingMemory(100);

        // another function's job holds the scanner
        engine().setStepMillis(3600000);
        // The job is built with the scanner wrapper's own request types: a scan_and_send job with
        // one manual mail destination. It is then created directly, bypassing the app.
        CreateJobRequestBody other = new CreateJobRequestBody();
        other.getJobSetting().setValue("jobMode", "scan_and_send");
        Map<String, Object> mail = new java.util.HashMap<String, Object>();
        mail.put("destinationKind", "mail");
        mail.put("mailAddressInfo", java.util.Collections.singletonMap("mailAddress", "a@example.com"));
        other.getJobSetting().setValue("destinationSetting", java.util.Collections.singletonList(
                java.util.Collections.singletonMap("manualDestinationSetting", mail)));
        Request request = new Request();
        request.setBody(other);
        new Scanner().createJob(request);
        waitFor(1000);
        assertTrue(messages(), messages().contains(mActivity.getString(R.string.txid_scan_d_scn_scan_used)));
        // The start key stays disabled while the scanner is in use.
        assertFalse(mActivity.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startIsRefusedWithoutDestinationSenderOrFreePageNumbers() {
        // a device that does not send mail in the administrator's name
        mController = AppStart.launch(null, d -> ((Map<String, Object>) d.rws().scanner().capability()
                .get("emailSettingCapability")).put("adminAddressAsSender", false));
        mActivity = mController.get();
        assertFalse("no destination: the start key is off", mActivity.findViewById(R.id.btn_start).isEnabled());

        // a mail destination with no sender: the sender list opens instead of a job
        destHolder().addDestinationSettingItem(ScanDestinationSettingDataHolder.createMailAddressManualDestinationSetting(
                "someone@example.com", AddressbookDestinationSetting.MailToCcBcc.TO));
        // The start key is checked again as the screens do after a change. Without this event the
        // key would stay disabled.
        mActivity.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        clickStart();
        waitFor(1000);
        assertEquals(null, lastJob());
        // The sender list appears as a visible child of PopupFragment instead of a job being
        // started.
        assertTrue(isInPopup(ScanSetSenderFragment.class));
        mController.get().onBackPressed();
        // The wait after Back lets the popup close before the next part.
        waitFor(2500);

        // two-sided pages from the last file number (4 digits: 9999) would overflow it
        destHolder().reset();
        addFolderDestination("\\\\server\\share");
        for (ScanSettingData side : jobHolder().getSideLabelList()) {
            if ("top_to_top".equals(side.getResource())) {
                jobHolder().setSelectedSide(side);
            }
        }
        // Two-sided pages starting from 9999 would go past the last number, so the start is
        // refused with the page number message.
        jobHolder().setSelectedStartNo("9999");
        clickStart();
        waitFor(1000);
        assertEquals(null, lastJob());
        assertTrue(messages(), messages().contains(mActivity.getString(R.string.txid_scan_d_deli_pageno_limit_cannot_send)));
    }

    // ---------------------------------------------------------------------------------------------

    private void launch() {
        mController = AppStart.launch(null);
        // Both fields are set here, which every helper and tearDown rely on.
        mActivity = mController.get();
    }

    private SmartScanApplication app() {
        return (SmartScanApplication) mActivity.getApplication();
    }

    private ScanJobSettingDataHolder jobHolder() {
        return (ScanJobSettingDataHolder) app().getJobSettingHolder();
    }

    private ScanDestinationSettingDataHolder destHolder() {
        return (ScanDestinationSettingDataHolder) app().getDestinationSettingDataHolder();
    }

    private static JobEngine engine() {
        // All jobs created on the device's scanner go through this engine.
        return Device.get().rws().scanner().jobs();
    }

    private static JobEngine.Job lastJob() {
        List<JobEngine.Job> jobs = engine().jobs();
        // Returns null when the device holds no job, otherwise the last element of the list. The
        // refusal tests use the null to show no job was created.
        return jobs.isEmpty() ? null : jobs.get(jobs.size() - 1);
    }

    /** As the manual entry screen does: a folder destination, then the start key is checked again. */
    private void addFolderDestination(String path) {
        // The folder goes straight into the destination holder with the user "user", password "pw"
        // and a false flag.
        destHolder().addDestinationSettingItem(
                ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(path, "user", "pw", false));
        mActivity.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        settle();
    }

    /** A tap beside the screen's views. */
    private void touch() {
        long now = android.os.SystemClock.uptimeMillis();
        // Both events go through the activity's dispatchTouchEvent at (-100, -100), outside every
        // view. The activity sees the touch, but no button is pressed.
        mActivity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, -100, -100, 0));
        mActivity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, -100, -100, 0));
    }

    private void click(int id) {
        View v = mActivity.findViewById(id);
        // The click is refused unless the view is shown and enabled, as a person could only tap
        // such a view.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        waitFor(2500); // the screen's slide, or the touch lock's fail-safe (2 s)
    }

    private void clickStart() {
        View start = mActivity.findViewById(R.id.btn_start);
        // The message names the failing check when the key is disabled.
        assertTrue("start key enabled", start.isEnabled());
        start.performClick();
        settle();
    }

    private static void settle() {
        AppStart.settle();
    }

    /** Lets the screens' own timers run (the processing screen's least showing time, animations). */
    private static void waitFor(long millis) {
        // Time moves in 500 ms steps with a settle after each, rounded up. For example,
        // waitFor(1000) makes 2 steps, waitFor(2500) makes 5, waitFor(700) makes 2 steps or 1000
        // ms, and waitFor(0) makes none.
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AppStart.settle();
        }
    }

    private boolean isShown(String tag) {
        Fragment f = mActivity.getFragmentManager().findFragmentByTag(tag);
        // isVisible is false for a fragment that is not added, is hidden or has no shown view, so
        // a screen left in the manager does not count.
        return f != null && f.isVisible();
    }

    /** The texts of the messages shown (dialogs and two-line messages). */
    private String messages() {
        StringBuilder sb = new StringBuilder();
        for (View v : messageViews()) {
            texts(v, sb);
        }
        return sb.toString();
    }

    /** The message dialogs, and the two-line messages MessageFragment shows. */
    private List<View> messageViews() {
        List<View> views = new java.util.ArrayList<View>();
        // The activity's fragments are copied into a new list, so MessageFragment's children can
        // be added to it.
        List<Fragment> fragments = new java.util.ArrayList<Fragment>(mActivity.getFragmentManager().getFragments());
        Fragment messages = mActivity.getFragmentManager().findFragmentByTag("MessageFragment");
        fragments.addAll(messages.getChildFragmentManager().getFragments());
        for (Fragment f : fragments) {
            // Only added fragments whose tag starts with "MESSAGE_" count as messages.
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                View v = f.getView();
                // A dialog fragment with no content view is read through its dialog's decor view.
                if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    v = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
                // The view can still be null. find and texts both skip a null view.
                views.add(v);
            }
        }
        return views;
    }

    /** The preview screen, shown in the popup. */
    private Fragment previewFragment() {
        Fragment popup = mActivity.getFragmentManager().findFragmentByTag("PopupFragment");
        for (Fragment f : popup.getChildFragmentManager().getFragments()) {
            // Only a visible PreviewFragment counts, so null means the preview has closed.
            if (f instanceof jp.co.velralio.advop.smartscanner.ui.preview.PreviewFragment && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private boolean isInPopup(Class<?> screen) {
        Fragment popup = mActivity.getFragmentManager().findFragmentByTag("PopupFragment");
        for (Fragment f : popup.getChildFragmentManager().getFragments()) {
            if (screen.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a setting's panel on the settings top. */
    private void clickPanel(int panelType) {
        // Panels are searched two levels below BaseFragment, among the children of its children,
        // and a panel is matched by its "panelType" argument.
        Fragment top = mActivity.getFragmentManager().findFragmentByTag("BaseFragment");
        for (Fragment f : top.getChildFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p instanceof MainPanelFragment && p.isVisible() && p.getArguments().getInt("panelType") == panelType) {
                    // The click goes to the panel's root_view, and it is done only on the first
                    // matching panel.
                    p.getView().findViewById(R.id.root_view).performClick();
                    settle();
                    return;
                }
            }
        }
        // Reached when no visible panel has that type, so a missing panel fails the test here.
        throw new AssertionError("no panel " + panelType);
    }

    /** Clicks the button of a shown message. */
    private void clickMessageButton(String text) {
        for (View v : messageViews()) {
            // The shown messages are searched in order, and the first view showing exactly the
            // text is clicked.
            View button = find(v, text);
            if (button != null) {
                button.performClick();
                settle();
                return;
            }
        }
        // The failure message lists the texts of all shown messages.
        throw new AssertionError("no button " + text + " in " + messages());
    }

    private static View find(View v, String text) {
        // Hidden views and their children are skipped, so a button in a closed message is never
        // found.
        if (v == null || !v.isShown()) {
            return null;
        }
        // contentEquals compares the text exactly, without removing the wrapping characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v == null || !v.isShown()) {
            return;
        }
        // Empty texts are left out, so messages() returns "" when no message text is shown.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
