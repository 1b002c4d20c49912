package jp.co.velralio.advop.smartscanner.application;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class J16ScratchTest {
    @After public void tearDown() { Device.uninstall(); }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append(" [" + ((TextView) v).getText() + "]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
    static void dump(MainActivity a, String what) {
        System.out.println("== " + what);
        for (Fragment f : a.getFragmentManager().getFragments()) {
            StringBuilder sb = new StringBuilder();
            View v = f.getView();
            if (v == null && f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) v = ((android.app.DialogFragment) f).getDialog().getWindow().getDecorView();
            if (v != null) texts(v, sb);
            System.out.println("FRAG " + f.getTag() + " " + f.getClass().getSimpleName() + " added=" + f.isAdded() + sb);
        }
    }

    static <T> T find(android.app.FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            T t = find(f.getChildFragmentManager(), c);
            if (t != null) return t;
        }
        return null;
    }
    static void all(android.app.FragmentManager fm, String ind) {
        for (Fragment f : fm.getFragments()) {
            StringBuilder sb = new StringBuilder();
            if (f.getView() != null) texts(f.getView(), sb);
            System.out.println(ind + f.getClass().getSimpleName() + " tag=" + f.getTag() + " added=" + f.isAdded() + " vis=" + f.isVisible() + sb);
            all(f.getChildFragmentManager(), ind + "  ");
        }
    }
    static View J15(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).replace("\ufeff",""))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = J15(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    @Test public void sent() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        Device d = Device.get();
        d.rws().scanner().jobs().setSendDelayMillis(600000);
        View top = a.getFragmentManager().findFragmentByTag("TopFragment").getView();
        View y = J15(top, "Yamada");
        while (y != null && !y.isClickable()) y = (View) y.getParent();
        y.performClick(); AppStart.settle(2000);
        a.findViewById(R.id.btn_start).performClick(); AppStart.settle(15000);
        for (Object r : d.rws().requests()) System.out.println("J16 REQ " + r);
        for (jp.co.velralio.device.rws.JobEngine.SentResult r : d.rws().scanner().jobs().sentResults()) System.out.println("J16 SR " + r.id + " " + r.destination + " " + r.result);
        a.findViewById(R.id.btn_submenu1).performClick(); AppStart.settle(3000);
        all(a.getFragmentManager(), "");
        dump(a, "sent");
        android.widget.ListView lv = (android.widget.ListView) find(a.getFragmentManager(), jp.co.velralio.advop.smartscanner.ui.fragment.SentResultFragment.class).getView().findViewById(android.R.id.list);
        System.out.println("J16 rows " + lv.getAdapter().getCount() + " stop " + a.findViewById(R.id.btn_sent_stop).isEnabled() + " print " + a.findViewById(R.id.btn_result_print).isEnabled() + " shown " + a.findViewById(R.id.btn_result_print).isShown());
    }
    @Test public void imexport() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        Device d = Device.get();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(a.getApplication()).getRegisteredReceivers()) if (w.broadcastReceiver.getClass().getName().contains("velralio.advop")) System.out.println("J16 recv " + w.broadcastReceiver.getClass().getName() + " " + w.context);
        System.out.println("J16 pm " + a.getPackageManager().queryBroadcastReceivers(new android.content.Intent("jp.co.velralio.isdk.sdkservice.system.ImExport.REQUEST_EXPORT"), 0));
        d.imExport().requestExport(a.getPackageName(), 1);
        AppStart.settle(5000);
        System.out.println("J16 resp " + d.imExport().lastAnswer("RESPONSE_EXPORT") + " result " + d.imExport().lastAnswer("RESULT_EXPORT"));
        jp.co.velralio.device.ImExportTool.Export e = d.imExport().lastExport();
        System.out.println("J16 export " + e);
        if (e != null) for (String l : e.lines()) if (!l.endsWith(",\"\"")) System.out.println("J16 L " + l);
    }
    public void custom() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        SmartScanService s = (SmartScanService) ((SmartScanApplication) a.getApplication()).getSmartAppService();
        Device d = Device.get();
        System.out.println("J16 state0 " + s.getSmartScanPersonalize().getCustomState());
        d.setUserAuthentication(true);
        AppStart.settle(2000);
        d.login("yamada");
        AppStart.settle(3000);
        System.out.println("J16 state1 " + s.getSmartScanPersonalize().getCustomState() + " login=" + ((SmartScanApplication) a.getApplication()).getAuthSettingDataHolder().isLoginState());
        dump(a, "after login");
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle(2000);
        dump(a, "after send settings");
        boolean clicked = shadowOf(a).clickMenuItem(R.id.menu_function_sort);
        AppStart.settle(2000);
        System.out.println("J16 menu clicked " + clicked);
        dump(a, "after menu");
        jp.co.velralio.advop.smartscanner.ui.fragment.CustomizeMenuFragment cm = find(a.getFragmentManager(), jp.co.velralio.advop.smartscanner.ui.fragment.CustomizeMenuFragment.class);
        cm.getView().findViewById(R.id.btn_function_sort).performClick();
        AppStart.settle(2000);
        System.out.println("J16 state2 " + s.getSmartScanPersonalize().getCustomState() + " counters " + d.counter(1) + d.counter(2));
        all(a.getFragmentManager(), "");
        jp.co.velralio.advop.smartapp.ui.widget.PanelLayout pl = (jp.co.velralio.advop.smartapp.ui.widget.PanelLayout) a.findViewById(R.id.main_panel_container);
        View p0 = pl.getChildAt(1);
        System.out.println("J16 panel " + p0 + " id " + ((jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout) p0).getPanelId() + " count " + pl.getChildCount());
        long t = android.os.SystemClock.uptimeMillis();
        p0.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        AppStart.settle(1000);
        p0.dispatchDragEvent(android.view.DragEvent.obtain(android.view.DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, p0, null, null, null, null, false));
        AppStart.settle(1000);
        View dust = a.findViewById(R.id.btn_dust_box);
        System.out.println("J16 dust shown " + dust.isShown());
        dust.dispatchDragEvent(android.view.DragEvent.obtain(android.view.DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, p0, null, null, null, null, false));
        dust.dispatchDragEvent(android.view.DragEvent.obtain(android.view.DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, p0, null, null, null, null, false));
        AppStart.settle(1000);
        p0.dispatchDragEvent(android.view.DragEvent.obtain(android.view.DragEvent.ACTION_DRAG_ENDED, 0, 0, 0, 0, 0, p0, null, null, null, null, true));
        AppStart.settle(1000);
        System.out.println("J16 count after " + pl.getChildCount());
        for (jp.co.velralio.advop.smartapp.common.IconLayoutInfo i : s.getJobSettingHolder().getUserCustomize()) System.out.print(" " + i.getPanelId() + (i.isDusted() ? "D" : ""));
        System.out.println();
        jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment tl = find(a.getFragmentManager(), jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment.class);
        System.out.println("J16 tl " + tl);
        View ok = J15(tl.getView(), "OK");
        while (ok != null && !ok.isClickable()) ok = (View) ok.getParent();
        ok.performClick();
        AppStart.settle(2000);
        System.out.println("J16 state3 " + s.getSmartScanPersonalize().getCustomState() + " counters " + d.counter(1) + d.counter(2));
        System.out.println("J16 file " + d.personalization().readFile(d.personalization().currentUserHash(), "customfile"));
        all(a.getFragmentManager(), "");
    }
}
