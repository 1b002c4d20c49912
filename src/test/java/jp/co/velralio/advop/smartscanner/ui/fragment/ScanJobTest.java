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
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/** The scan jobs from the main screen, through OperationFragment and the service, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    private MainActivity mActivity;

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void startScansAndSendsWithTheChosenSettingsAndDestination() {
        launch();
        ScanJobSettingDataHolder job = jobHolder();
        for (ScanSettingData color : job.getColorLabelList()) {
            if ("color_text_photo".equals(color.getResource())) {
                job.setSelectedColor(color);
            }
        }
        addFolderDestination("\\\\server\\share");
        engine().setStepMillis(3600000);

        clickStart();
        JobEngine.Job device = lastJob();
        assertEquals("pending", device.jobStatus());
        engine().advance(device.id);
        settle();
        assertTrue(isShown("SCAN_PROCESSING_FRAGMENT"));

        while (engine().advance(device.id)) {
            settle();
        }
        waitFor(3000);
        assertEquals("completed", device.jobStatus());
        Map<String, Object> sent = device.status();
        assertEquals("color_text_photo", ((Map<?, ?>) sent.get("jobSetting")).get("scanColor"));
        assertTrue(String.valueOf(sent.get("jobSetting")).contains("\\\\server\\share"));
        assertFalse(isShown("SCAN_PROCESSING_FRAGMENT"));
        assertEquals(1, Device.get().counter(0));
        assertEquals(1, destHolder().getManualDestinationHistoryDataManager()
                .getManualDestinationHistoryDataList(AddressbookDestinationSetting.DestinationKind.FOLDER).size());
    }

    @Test
    public void waitForTheNextOriginalStopWaitingContinueAndFinish() {
        launch();
        click(R.id.bt_feedback_01); // the scan settings
        clickPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH);
        addFolderDestination("\\\\server\\share");
        clickStart();
        waitFor(1000);
        JobEngine.Job device = lastJob();
        assertEquals("[wait_for_next_original]", device.jobStatusReasons().toString());
        String finish = mActivity.getString(R.string.txid_scan_m_bt_2msg_original_end);
        assertTrue(messages(), messages().contains(finish));

        // a setting changed while the device waits stops its count-down (REQUEST_JOB_STOPED_WAIT)
        clickPanel(MainPanelFragment.PANEL_TYPE_MIRROR_IMAGE);
        waitFor(1000);
        assertEquals("[user_request]", device.jobStatusReasons().toString());
        assertTrue(messages(), messages().contains(finish));

        clickStart(); // Continue: the next original, with the changed setting
        waitFor(1000);
        assertEquals(4, device.scannedCount());
        assertEquals(true, ((Map<?, ?>) device.status().get("jobSetting")).get("mirrorImage"));

        clickMessageButton(finish); // End
        waitFor(3000);
        assertEquals("completed", device.jobStatus());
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
        waitFor(500);

        // the processing screen's stop: the device stops the job and the app asks stop or continue
        Fragment processing = mActivity.getFragmentManager().findFragmentByTag("SCAN_PROCESSING_FRAGMENT");
        processing.getView().findViewById(R.id.stop_button).performClick();
        waitFor(1000);
        assertEquals("[user_request]", device.jobStatusReasons().toString());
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
        assertEquals(SmartAppJobs.JobsState.IDLING, mActivity.getAppService().getJobs().getJobsState());
    }

    // ---------------------------------------------------------------------------------------------

    private void launch() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mActivity = AppStart.launch(null).get();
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
        return Device.get().rws().scanner().jobs();
    }

    private static JobEngine.Job lastJob() {
        List<JobEngine.Job> jobs = engine().jobs();
        return jobs.isEmpty() ? null : jobs.get(jobs.size() - 1);
    }

    /** As the manual entry screen does: a folder destination, then the start key is checked again. */
    private void addFolderDestination(String path) {
        destHolder().addDestinationSettingItem(
                ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(path, "user", "pw", false));
        mActivity.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        settle();
    }

    private void click(int id) {
        View v = mActivity.findViewById(id);
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        waitFor(2500); // the screen's slide, or the touch lock's fail-safe (2 s)
    }

    private void clickStart() {
        View start = mActivity.findViewById(R.id.btn_start);
        assertTrue("start key enabled", start.isEnabled());
        start.performClick();
        settle();
    }

    private static void settle() {
        AppStart.settle(3000);
    }

    /** Lets the screens' own timers run (the processing screen's least showing time, animations). */
    private static void waitFor(long millis) {
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AppStart.settle(1000);
        }
    }

    private boolean isShown(String tag) {
        Fragment f = mActivity.getFragmentManager().findFragmentByTag(tag);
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
        List<Fragment> fragments = new java.util.ArrayList<Fragment>(mActivity.getFragmentManager().getFragments());
        Fragment messages = mActivity.getFragmentManager().findFragmentByTag("MessageFragment");
        fragments.addAll(messages.getChildFragmentManager().getFragments());
        for (Fragment f : fragments) {
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                View v = f.getView();
                if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    v = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
                views.add(v);
            }
        }
        return views;
    }

    static void tree(android.app.FragmentManager fm, String ind) {
        for (Fragment f : fm.getFragments()) {
            System.out.println("XTREE" + ind + f.getClass().getSimpleName() + " tag=" + f.getTag() + " vis=" + f.isVisible() + " added=" + f.isAdded() + " hidden=" + f.isHidden()
                + (f instanceof MainPanelFragment ? " panel " + f.getArguments().getInt("panelType") : ""));
            tree(f.getChildFragmentManager(), ind + "  ");
        }
    }

    /** Taps a setting's panel on the settings top. */
    private void clickPanel(int panelType) {
        Fragment top = mActivity.getFragmentManager().findFragmentByTag("BaseFragment");
        for (Fragment f : top.getChildFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p instanceof MainPanelFragment && p.isVisible() && p.getArguments().getInt("panelType") == panelType) {
                    p.getView().findViewById(R.id.root_view).performClick();
                    settle();
                    return;
                }
            }
        }
        tree(mActivity.getFragmentManager(), "");
        throw new AssertionError("no panel " + panelType);
    }

    /** Clicks the button of a shown message. */
    private void clickMessageButton(String text) {
        for (View v : messageViews()) {
            View button = find(v, text);
            if (button != null) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + messages());
    }

    private static View find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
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
