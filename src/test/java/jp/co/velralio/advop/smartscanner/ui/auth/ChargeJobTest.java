/*
 * Each test launches MainActivity against a simulated device set up with charge units, or with
 * user authentication, then drives the app's dialogs, found by their fragment tags, and checks the
 * app's AppAuthState, the requests the device recorded, and its jobs. The app answers
 * asynchronously, so every step waits with waitFor until the expected state shows before acting on
 * it. The helpers at the end find a dialog's window by tag, search fragments recursively through
 * child fragment managers, find the clickable ancestor of a label, and flatten a view tree's texts
 * for containment checks.
 */
package jp.co.velralio.advop.smartscanner.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.velralio.advop.smartscanner.ui.fragment.SentResultJobTest.waitFor;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.velralio.advop.smartapp.application.SmartAppCharge.AppAuthState;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;
import jp.co.velralio.device.rws.ScannerApi;

/**
 * The device counts scans with a charge unit: the app starts restricted (LIMITED) and asks for
 * the user code or the key device in its auth dialog; only what the device accepts lifts the
 * restriction. With user authentication the device refuses a logged-in user without scanner rights.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobTest {

    @After
    public void tearDown() {
        // Removes the simulated device, so the next test launches against a fresh one.
        Device.uninstall();
    }

    @Test
    public void userCodeUnlocksTheScanner() {
        // The configurator enables only the user-code charge unit before the app starts; get()
        // gives the launched activity.
        MainActivity a = AppStart.launch(null, d -> d.setChargeUnits(Device.CHARGE_USER_CODE)).get();
        assertEquals(AppAuthState.LIMITED, state(a));

        enterUserCode(a, "1001");
        // Unlocking follows the device's answer asynchronously, so the assertion waits for it.
        waitFor(() -> state(a) == AppAuthState.UNLIMITED);

        assertEquals(AppAuthState.UNLIMITED, state(a));
        // The accepted code is kept in the application's auth setting holder.
        assertEquals("1001", ((SmartScanApplication) a.getApplication()).getAuthSettingDataHolder().getUserCode());
    }

    @Test
    public void keyCounterChosenAndInsertedUnlocksTheScanner() {
        // Both charge units are enabled, so the auth dialog offers choosing a device.
        MainActivity a = AppStart.launch(null,
                d -> d.setChargeUnits(Device.CHARGE_USER_CODE, Device.CHARGE_KEY_COUNTER)).get();
        assertEquals(AppAuthState.LIMITED, state(a));

        // Choose a device > key counter.
        dialog(a, AUTH).findViewById(R.id.dialog_listbtn1).performClick();
        // Waits until the device list fragment exists and is resumed, because its list view is
        // used right after.
        waitFor(() -> find(a.getFragmentManager(), DeviceSelectFragment.class) != null
                && find(a.getFragmentManager(), DeviceSelectFragment.class).isResumed());
        ListView devices = (ListView) find(a.getFragmentManager(), DeviceSelectFragment.class).getView()
                .findViewById(R.id.list_view);
        // The key counter's row is found by its label rather than by a fixed position; if several
        // rows match, the last one wins.
        int counter = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter with no recycled view, so rows not laid out
            // on screen are checked as well.
            View row = devices.getAdapter().getView(i, null, devices);
            if (texts(row).contains(a.getString(R.string.txid_scmn_f_key_counter))) {
                counter = i;
            }
        }
        devices.performItemClick(devices.getChildAt(counter), counter, counter);
        // Leaving the device list returns to the auth dialog, which then shows the key counter
        // guidance.
        find(a.getFragmentManager(), DeviceSelectFragment.class).getView().findViewById(R.id.dialog_back_btn).performClick();
        String guidance = a.getString(R.string.txid_media_cmn_d_use_follow_func_set_key_counter);
        waitFor(() -> texts(dialog(a, AUTH)).contains(guidance));
        assertTrue(texts(dialog(a, AUTH)).contains(guidance));

        // The user puts the key counter in; the device tells the app to check again.
        Device.get().rws().scanner().setChargeDeviceReady(true);
        // The device's ready signal makes the app check again, and that check unlocks it.
        waitFor(() -> state(a) == AppAuthState.UNLIMITED);

        assertEquals(AppAuthState.UNLIMITED, state(a));
    }

    @Test
    public void aJobStoppedAtTheKeyCountersLimitGoesOnWhenTheCounterIsBack() {
        // Only the key counter counts and it is ready at launch; the charge limit set here makes
        // the first job stop with charge_unit_limit, as asserted below.
        MainActivity a = AppStart.launch(null, d -> {
            d.setChargeUnits(Device.CHARGE_KEY_COUNTER);
            d.rws().scanner().setChargeDeviceReady(true);
            d.rws().scanner().jobs().setChargeLimit(1);
        }).get();
        ScannerApi scanner = Device.get().rws().scanner();
        // With the counter ready at launch, the app is already unlocked.
        assertEquals(AppAuthState.UNLIMITED, state(a));
        ((ScanDestinationSettingDataHolder) ((SmartScanApplication) a.getApplication()).getDestinationSettingDataHolder())
                .addDestinationSettingItem(ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(
                        "\\\\server\\share", "user", "pw", false));
        // The destination is added straight to the holder, so this event makes the app re-check
        // whether Start can be enabled.
        a.sendUIEvent(new UIEvent(a, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        waitFor(() -> a.findViewById(R.id.btn_start).isEnabled());
        a.findViewById(R.id.btn_start).performClick();

        // The job stops at the limit: the app asks for the key counter.
        String insert = a.getString(R.string.txid_scmn_d_set_key_counter);
        // Waits for the confirmation dialog carrying the insert request, not just any
        // confirmation.
        waitFor(() -> shown(a, CONFIRM) && texts(dialog(a, CONFIRM)).contains(insert));
        JobEngine.Job job = scanner.jobs().jobs().get(0);
        assertEquals("[charge_unit_limit]", job.jobStatusReasons().toString());

        // The user puts the key counter back, confirms (OK) and presses Start: the job goes on.
        scanner.setChargeDeviceReady(true);
        clickable(dialog(a, CONFIRM), a.getString(R.string.txid_scmn_b_007)).performClick();
        // Start is pressed only once the app is unlocked again and the dialog is gone.
        waitFor(() -> state(a) == AppAuthState.UNLIMITED && !shown(a, CONFIRM));
        a.findViewById(R.id.btn_start).performClick();
        waitFor(() -> !job.jobStatus().startsWith("processing"));

        assertEquals("completed", job.jobStatus());
        // Two scanned pages show the stopped job went on instead of a new one being started.
        assertEquals(2, job.scannedCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a cut message shows
    public void aWrongUserCodeIsShownAndTheRightOneThenUnlocks() {
        MainActivity a = AppStart.launch(null, d -> d.setChargeUnits(Device.CHARGE_USER_CODE)).get();

        // "31" is not accepted, so a confirmation dialog opens and the app stays LIMITED.
        enterUserCode(a, "31");
        waitFor(() -> shown(a, CONFIRM));
        assertTrue(texts(dialog(a, CONFIRM)).contains(a.getString(R.string.txid_scmn_d_uncorrect_user_code)));
        TextView message = (TextView) dialog(a, CONFIRM).findViewById(R.id.blue_dialog_guidance30dot);
        // Native graphics measure the real text; if the laid-out lines were taller than the view,
        // the message would be cut.
        assertTrue("the message's lines fit its view", message.getLayout().getHeight() <= message.getHeight());
        assertEquals(AppAuthState.LIMITED, state(a));

        // OK: the auth dialog asks for the code again.
        clickable(dialog(a, CONFIRM), a.getString(R.string.txid_scmn_b_007)).performClick();
        // OK closes the confirmation and reopens the auth dialog, where the right code is then
        // entered.
        waitFor(() -> shown(a, AUTH) && !shown(a, CONFIRM));
        enterUserCode(a, "1001");
        waitFor(() -> state(a) == AppAuthState.UNLIMITED && !shown(a, AUTH));

        assertEquals(AppAuthState.UNLIMITED, state(a));
        // Once unlocked, the auth dialog fragment is removed, not just hidden.
        assertNull(a.getFragmentManager().findFragmentByTag(AUTH));
    }

    @Test
    public void userCodeOfAUserWithoutScannerRightsIsRefused() {
        MainActivity a = AppStart.launch(null, d -> {
            d.setChargeUnits(Device.CHARGE_USER_CODE);
            // The simulated user loses scanner rights before launch; the code entered below is
            // refused on that ground, as the assertions show.
            d.user("suzuki").scannerAllowed = false;
        }).get();
        // Counted before entering the code, so the check below sees only requests this entry
        // caused.
        int asked = requests(AUTH_RESTRICTION);

        enterUserCode(a, "1002");
        waitFor(() -> shown(a, CONFIRM));

        assertTrue(requests(AUTH_RESTRICTION) > asked);
        assertTrue(texts(dialog(a, CONFIRM)).contains(a.getString(R.string.txid_scmn_d_certification_warn)));
        assertEquals(AppAuthState.LIMITED, state(a));
    }

    @Test
    public void aLoggedInUserWithoutScannerRightsIsRefusedAtStart() {
        // Launched without a configurator; user authentication and the login are switched on
        // afterwards on the running device.
        MainActivity a = AppStart.launch(null).get();
        Device device = Device.get();
        device.setUserAuthentication(true);
        device.user("suzuki").scannerAllowed = false;
        assertTrue(device.login("suzuki")); // at the panel, without leaving the app
        // the app resets its settings for the user, then reads the user's address book entry
        waitFor(() -> requests("GET /rws/addressbook/entries?loginUserName=suzuki") > 0);
        SmartScanApplication app = (SmartScanApplication) a.getApplication();

        ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder()).addDestinationSettingItem(
                ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting("\\\\server\\share", "user", "pw", false));
        a.sendUIEvent(new UIEvent(a, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        waitFor(() -> a.findViewById(R.id.btn_start).isEnabled());
        a.findViewById(R.id.btn_start).performClick();
        waitFor(() -> shown(a, "MESSAGE_ERROR"));

        // The app sent one job request, which the device refused without creating a job.
        assertEquals(1, requests("POST /rws/service/scanner/jobs"));
        assertTrue(device.rws().scanner().jobs().jobs().isEmpty());
        assertTrue(texts(dialog(a, "MESSAGE_ERROR")).contains(a.getString(R.string.txid_scmn_d_009)));
    }

    private static final String AUTH = "MESSAGE_AUTH";
    private static final String CONFIRM = "MESSAGE_USER_CONFIRM";
    /**
     * Written as "METHOD /path", the form requests() matches exactly.
     */
    private static final String AUTH_RESTRICTION = "GET /rws/service/scanner/authRestriction";

    private static AppAuthState state(MainActivity a) {
        // The state is read from the app service's charge object each time, so callers always see
        // the current value.
        return a.getAppService().getCharge().getAppAuthState();
    }

    /** How many times the device was asked the request ("METHOD /path"). */
    private static int requests(String request) {
        // Counts exact matches in the device's request log; a request recorded three times gives
        // 3, and a request differing only in its query string is not counted.
        int n = 0;
        for (String r : Device.get().rws().requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    /** In the auth dialog: the user code row, the code, done, then "Start job". */
    private static void enterUserCode(MainActivity a, String code) {
        // Clicking the row opens its editor; the done action ends entry before the start button is
        // pressed by its label.
        View dialog = dialog(a, AUTH);
        View row = dialog.findViewById(R.id.dialog_listbtn3);
        row.performClick();
        EditText edit = (EditText) row.findViewById(R.id.dialog_status_feedback_edit_phone_password);
        edit.setText(code);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        clickable(dialog, a.getString(R.string.txid_scmn_b_job_start)).performClick();
    }

    /** The window of the dialog with the tag (MESSAGE_AUTH: the auth dialog). */
    private static View dialog(MainActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when no fragment has that tag.
        assertNotNull(tag, d);
        // The dialog window's decor view holds the whole dialog, so later searches cover every
        // button and text in it.
        return d.getDialog().getWindow().getDecorView();
    }

    private static boolean shown(MainActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        // False when the fragment is absent, its dialog is not yet created, or the dialog is
        // hidden.
        return d != null && d.getDialog() != null && d.getDialog().isShowing();
    }

    private static <T> T find(FragmentManager fm, Class<T> c) {
        // Depth-first: each fragment is checked before its children, and the first instance found
        // is returned; null when none matches.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            T t = find(f.getChildFragmentManager(), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static View clickable(View v, String text) {
        // The text must match exactly; the view is then replaced by its first clickable ancestor,
        // or null if none is clickable.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            while (v != null && !v.isClickable()) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = clickable(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Each TextView's text, EditText content included, is followed by a newline, children in
        // order, so "A" and "B" in one group give "A\nB\n"; other views add nothing.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
