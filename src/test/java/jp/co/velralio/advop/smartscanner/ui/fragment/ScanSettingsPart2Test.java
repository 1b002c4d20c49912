package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingsPart2Test {

    @After
    public void tearDown() {
        Device.uninstall();
    }

    private static void all(android.app.FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            all(f.getChildFragmentManager(), out);
        }
    }

    @Test
    public void explore() {
        MainActivity a = AppStart.launch(null).get();
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle(3000);
        List<Fragment> fs = new ArrayList<>();
        all(a.getFragmentManager(), fs);
        for (Fragment f : fs) {
            System.out.println("FRAG " + f.getClass().getSimpleName() + " tag=" + f.getTag() + " args=" + f.getArguments()
                    + " shown=" + (f.getView() != null && f.getView().isShown()));
        }
    }
}
