package jp.co.velralio.advop.smartscanner.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import jp.co.velralio.advop.smartapp.application.SmartAppCharge.AppAuthState;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/**
 * The device counts scans with a charge unit: the app starts restricted (LIMITED) and asks for
 * the user code or the key device in its auth dialog; only what the device accepts lifts the
 * restriction.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobTest {

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void userCodeUnlocksTheScanner() {
        MainActivity a = AppStart.launch(null, d -> d.setChargeUnits(Device.CHARGE_USER_CODE)).get();
        assertEquals(AppAuthState.LIMITED, state(a));

        enterUserCode(a, "1001");

        assertEquals(AppAuthState.UNLIMITED, state(a));
        assertEquals("1001", ((SmartScanApplication) a.getApplication()).getAuthSettingDataHolder().getUserCode());
    }

    @Test
    public void keyCounterChosenAndInsertedUnlocksTheScanner() {
        MainActivity a = AppStart.launch(null,
                d -> d.setChargeUnits(Device.CHARGE_USER_CODE, Device.CHARGE_KEY_COUNTER)).get();
        assertEquals(AppAuthState.LIMITED, state(a));

        // Choose a device > key counter.
        dialog(a).findViewById(R.id.dialog_listbtn1).performClick();
        AppStart.settle();
        ListView devices = (ListView) find(a.getFragmentManager(), DeviceSelectFragment.class).getView()
                .findViewById(R.id.list_view);
        int counter = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            if (texts(row).contains(a.getString(R.string.txid_scmn_f_key_counter))) {
                counter = i;
            }
        }
        devices.performItemClick(devices.getChildAt(counter), counter, counter);
        find(a.getFragmentManager(), DeviceSelectFragment.class).getView().findViewById(R.id.dialog_back_btn).performClick();
        AppStart.settle();
        assertTrue(texts(dialog(a)).contains(a.getString(R.string.txid_media_cmn_d_use_follow_func_set_key_counter)));

        // The user puts the key counter in; the device tells the app to check again.
        Device.get().rws().scanner().setChargeDeviceReady(true);
        AppStart.settle();

        assertEquals(AppAuthState.UNLIMITED, state(a));
    }

    @Test
    public void userCodeOfAUserWithoutScannerRightsIsRefused() {
        MainActivity a = AppStart.launch(null, d -> {
            d.setChargeUnits(Device.CHARGE_USER_CODE);
            d.user("suzuki").scannerAllowed = false;
        }).get();

        enterUserCode(a, "1002");
        assertEquals(AppAuthState.LIMITED, state(a));

        enterUserCode(a, "9999");
        assertEquals(AppAuthState.LIMITED, state(a));
        assertTrue(dialog(a).isShown());
    }

    private static AppAuthState state(MainActivity a) {
        return a.getAppService().getCharge().getAppAuthState();
    }

    /** In the auth dialog: the user code row, the code, done, then "Start job". */
    private static void enterUserCode(MainActivity a, String code) {
        View dialog = dialog(a);
        View row = dialog.findViewById(R.id.dialog_listbtn3);
        row.performClick();
        EditText edit = (EditText) row.findViewById(R.id.dialog_status_feedback_edit_phone_password);
        edit.setText(code);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        clickable(dialog, a.getString(R.string.txid_scmn_b_job_start)).performClick();
        AppStart.settle();
    }

    /** The window of the auth dialog. */
    private static View dialog(MainActivity a) {
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("MESSAGE_AUTH");
        assertNotNull(d);
        return d.getDialog().getWindow().getDecorView();
    }

    private static <T> T find(FragmentManager fm, Class<T> c) {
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
