package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
public class ScanSettingsPart1Test {

    private MainActivity mActivity;

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void explore() {
        mActivity = AppStart.launch(null).get();
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE")) System.out.println("BEFORE " + f.getTag() + " " + texts(f.getView()));
        }
        click(mActivity.findViewById(R.id.bt_feedback_01));
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            System.out.println("FRAG " + f.getClass().getSimpleName() + " tag=" + f.getTag() + " added=" + f.isAdded()
                    + " view=" + (f.getView() != null) + (f instanceof MainPanelFragment ? " panel=" + f.getArguments().getInt("panelType") : ""));
        }
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append('[').append(((android.widget.TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void click(View v) {
        assertNotNull(v);
        v.performClick();
        AppStart.settle(5000);
    }

    static List<Fragment> fragments(FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            fragments(f.getChildFragmentManager(), out);
        }
        return out;
    }
}
