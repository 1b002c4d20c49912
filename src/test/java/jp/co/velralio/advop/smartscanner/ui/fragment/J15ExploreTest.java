package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.view.View;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class J15ExploreTest {
    @After public void tearDown() { Device.uninstall(); }

    @Test public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        SmartScanService s = (SmartScanService) ((SmartScanApplication) a.getApplication()).getSmartAppService();
        System.out.println("J15 state " + s.getSmartScanPersonalize().getOneTouchJobState() + " custom " + s.getSmartScanPersonalize().getCustomState());
        System.out.println("J15 db exists " + new File("/mnt/hdd/jp.co.velralio.advop.onetouchjob/jobhistory.db").exists());
        View drawer = a.findViewById(R.id.smartapp_main_drawer);
        View btn = a.findViewById(R.id.btn_history);
        System.out.println("J15 hdd " + s.getSystem().getHddState() + " jobs " + s.getJobs().getJobsState() + " pip " + s.getSystem().getPersonalInformationProtectState()); android.view.View root = a.getFragmentManager().findFragmentByTag("DrawerFragment") == null ? null : a.getFragmentManager().findFragmentByTag("DrawerFragment").getView(); System.out.println("J15 root " + root + " drawer " + drawer + " vis " + (drawer==null?-1:drawer.getVisibility()));
        System.out.println("J15 btn " + btn + " shown " + (btn == null ? false : btn.isShown()));
        if (btn != null) { btn.performClick(); AppStart.settle(5000); }
        for (Fragment f : new Fragment[]{ a.getFragmentManager().findFragmentById(R.id.smartapp_main_popupwindow) }) System.out.println("J15 popup " + f);
        System.out.println(AppStart.describe(a));
    }
}
