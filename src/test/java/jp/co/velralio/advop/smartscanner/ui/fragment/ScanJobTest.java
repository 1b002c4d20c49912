package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @After
    public void tearDown() {
        Device.uninstall();
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView && v.isShown()) sb.append(" [" + ((android.widget.TextView) v).getText() + "]");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
    static void dump(MainActivity a, String what) {
        System.out.println("== " + what + " jobs=" + a.getAppService().getJobs().getJobsState() + " job=" + a.getAppService().getJobs().getCurrentJob() + " scan=" + a.getScanServiceAttributes());
        for (Fragment f : a.getFragmentManager().getFragments()) {
            StringBuilder sb = new StringBuilder();
            View v = f.getView();
            if (v == null && f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) v = ((android.app.DialogFragment) f).getDialog().getWindow().getDecorView();
            if (v != null) texts(v, sb);
            System.out.println("FRAG " + f.getTag() + " " + f.getClass().getSimpleName() + sb);
        }
    }

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        SmartScanApplication app = (SmartScanApplication) a.getApplication();
        ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        dest.addDestinationSettingItem(ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(
                "\\\\server\\share", "user", "pw", false));
        dump(a, "BEFORE");
        a.sendUIEvent(new UIEvent(a, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        AppStart.settle(2000);
        View start = a.findViewById(R.id.btn_start);
        System.out.println("START enabled=" + start.isEnabled() + " shown=" + start.isShown());
        start.performClick();
        AppStart.settle(5000);
        System.out.println(AppStart.describe(a));
        for (JobEngine.Job j : Device.get().rws().scanner().jobs().jobs()) {
            System.out.println("JOB " + j.id + " " + j.jobStatus() + " " + j.status());
        }
        dump(a, "AFTER");
        System.out.println("HISTORY " + dest.getManualDestinationHistoryDataManager());
    }
}
