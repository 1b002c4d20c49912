package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class J13ScratchTest {
    @After
    public void tearDown() { Device.uninstall(); }

    static void dump(View v, String ind, StringBuilder sb) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { id = "?" + v.getId(); }
        sb.append(ind).append(v.getClass().getSimpleName()).append(' ').append(id)
          .append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", sb);
    }

    @Test
    public void scratch() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        Fragment top = a.getFragmentManager().findFragmentByTag("TopFragment");
        StringBuilder sb = new StringBuilder();
        dump(top.getView(), "", sb);
        System.out.println("DUMP\n" + sb);
        AddressBookFragment ab = (AddressBookFragment) top.getChildFragmentManager().findFragmentByTag("FRAGMENT_ADDRESSBOOK");
        System.out.println("AB count=" + ab.mAdapter.getCount() + " num=" + ab.mAdapter.mEntryNum + " hidden=" + ab.isHidden() + " shown=" + ab.mListShown + " state=" + ((jp.co.velralio.advop.smartscanner.application.SmartScanService) ((jp.co.velralio.advop.smartscanner.application.SmartScanApplication) a.getApplication()).getSmartAppService()).getAppAddress().getAddressState());
    }
}
