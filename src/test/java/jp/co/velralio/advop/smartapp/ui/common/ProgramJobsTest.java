package jp.co.velralio.advop.smartapp.ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.ProgramInfoService;

@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    private MainActivity a;

    @After
    public void tearDown() {
        Device.uninstall();
    }

    static void texts(View v, StringBuilder sb) {
        if (v == null || !v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private void settle() {
        AppStart.settle(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppStart.settle(3000);
    }

    private Menu menu() {
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void choose(int itemId) {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId));
        settle();
    }

    private void slot(int no) {
        GridView grid = (GridView) a.findViewById(R.id.program_list_gridview);
        grid.getChildAt(no - 1).findViewById(R.id.base).performClick();
        android.widget.ViewFlipper fl = (android.widget.ViewFlipper) a.findViewById(R.id.program_list_flipper);
        for (int j = 0; j < 30 && fl != null; j++) {
            StringBuilder sb = new StringBuilder("STEP " + j + " t=" + android.os.SystemClock.uptimeMillis() + " in=" + fl.getInAnimation() + " out=" + fl.getOutAnimation() + " fl=" + fl.getDisplayedChild());
            for (int k = 0; k < fl.getChildCount(); k++) { View c = fl.getChildAt(k); android.view.animation.Animation an = c.getAnimation(); sb.append(" | " + k + " vis=" + c.getVisibility() + " anim=" + (an == null ? "null" : an.getClass().getSimpleName() + " started=" + an.hasStarted() + " ended=" + an.hasEnded() + " start=" + an.getStartTime())); }
            System.out.println(sb);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        settle();
    }

    private void dialogButton() {
        ShadowDialog.getLatestDialog().findViewById(R.id.program_dialog_right_button).performClick();
        settle();
    }

    private String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private String messages() {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                View v = f.getView();
                if (v == null && f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) v = ((android.app.DialogFragment) f).getDialog().getWindow().getDecorView();
                sb.append(f.getTag()).append(':');
                texts(v, sb);
            }
        }
        return sb.toString();
    }

    private void register(int no, String name) {
        choose(R.id.menu_regist);
        slot(no);
        EditText edit = (EditText) a.findViewById(R.id.program_regist_program_name).findViewById(R.id.text);
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        a.findViewById(R.id.program_regist_ok_button_base).performClick();
        settle();
    }

    private ScanJobSettingDataHolder job() {
        return (ScanJobSettingDataHolder) ((SmartScanApplication) a.getApplication()).getJobSettingHolder();
    }

    private ScanDestinationSettingDataHolder dest() {
        return (ScanDestinationSettingDataHolder) ((SmartScanApplication) a.getApplication()).getDestinationSettingDataHolder();
    }

    static View findText(View v, String text) {
        if (v == null || !v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = findText(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    private void answer(String button) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                View v = f.getView();
                if (v == null && f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) v = ((android.app.DialogFragment) f).getDialog().getWindow().getDecorView();
                View b = findText(v, button);
                if (b != null) { b.performClick(); settle(); return; }
            }
        }
        throw new AssertionError("no " + button + " in " + messages());
    }

    @Test
    public void explore2() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        a = AppStart.launch(null).get();
        View tv = new View(a); ((ViewGroup) a.findViewById(android.R.id.content)).addView(tv, 50, 50);
        android.view.animation.Animation an = android.view.animation.AnimationUtils.loadAnimation(a, R.anim.program_popup_fadein);
        an.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            public void onAnimationStart(android.view.animation.Animation x) { System.out.println("ANIM start"); }
            public void onAnimationEnd(android.view.animation.Animation x) { System.out.println("ANIM end"); }
            public void onAnimationRepeat(android.view.animation.Animation x) { }
        });
        tv.startAnimation(an);
        for (int j = 0; j < 20; j++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); System.out.println("ANIM step " + an.hasStarted() + " " + an.hasEnded()); }
        job().updateSettingData(Collections.<String, Object>singletonMap("scanColor", "color_text_photo"));
        choose(R.id.menu_default);
        System.out.println("MSGS1 " + messages());
        answer("Yes");
        System.out.println("MSGS2 " + messages());
        job().updateSettingData(Collections.<String, Object>singletonMap("scanColor", "grayscale"));
        a.findViewById(R.id.btn_reset).performClick();
        settle();
        System.out.println("AFTER RESET color=" + job().createSettingData(true).get("scanColor"));
        choose(R.id.menu_factory);
        System.out.println("MSGS3 " + messages());
        answer("Yes");
        System.out.println("MSGS4 " + messages() + " color=" + job().createSettingData(true).get("scanColor"));
        register(2, "Two");
        dialogButton();
        dialogButton();
        System.out.println("SHORTCUTS " + Device.get().launcher().shortcuts().size());
        choose(R.id.menu_manage);
        slot(2);
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        System.out.println("EDITSCREEN " + sb);
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.program_edit_listview);
        System.out.println("LIST children " + list.getChildCount() + " touch=" + a.isTouchable());
        android.widget.ViewFlipper fl = (android.widget.ViewFlipper) a.findViewById(R.id.program_list_flipper);
        for (int k = 0; k < fl.getChildCount(); k++) { View c = fl.getChildAt(k); android.view.animation.Animation an = c.getAnimation(); System.out.println("CHILD " + k + " vis=" + c.getVisibility() + " anim=" + an + (an == null ? "" : " started=" + an.hasStarted() + " ended=" + an.hasEnded() + " start=" + an.getStartTime())); }
        System.out.println("now=" + android.os.SystemClock.uptimeMillis() + " flipper attached=" + fl.isAttachedToWindow() + " shown=" + fl.isShown() + " w=" + fl.getWidth());
        list.getChildAt(0).findViewById(R.id.base).performClick();
        settle();
        EditText edit = (EditText) a.findViewById(R.id.program_regist_program_name).findViewById(R.id.text);
        edit.setText("Deux");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        a.findViewById(R.id.program_regist_ok_button_base).performClick();
        settle();
        System.out.println("DIALOG " + dialog());
        for (Map.Entry<Integer, ProgramInfoService.Program> e : Device.get().programInfoService().programs(a.getPackageName()).entrySet()) System.out.println("P " + e.getKey() + " " + e.getValue().name);
        for (jp.co.velralio.device.Launcher.Shortcut sc : Device.get().launcher().shortcuts()) System.out.println("SC " + sc.name + " " + sc.intent.getIntExtra("PROGRAM_NO", -1));
        sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        System.out.println("SCREEN " + sb);
        list = (android.widget.ListView) a.findViewById(R.id.program_edit_listview);
        list.getChildAt(1).findViewById(R.id.base).performClick();
        settle();
        System.out.println("DIALOG " + dialog());
        dialogButton();
        System.out.println("DIALOG " + dialog());
        System.out.println("PROGRAMS " + Device.get().programInfoService().programs(a.getPackageName()).keySet() + " SC " + Device.get().launcher().shortcuts().size());
        dialogButton();
        sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        System.out.println("SCREEN " + sb);
    }

    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        a = AppStart.launch(null).get();
        job().updateSettingData(Collections.<String, Object>singletonMap("scanColor", "color_text_photo"));
        ((AdapterView<?>) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        settle();
        System.out.println("DEST " + dest().createSettingData(true) + " count=" + dest().getDestRegistCount("all"));
        Map<String, Object> jobAtRegist = job().createSettingData(true);
        register(1, "Scan to Yamada");
        System.out.println("DIALOG1 " + dialog());
        dialogButton();
        System.out.println("DIALOG2 " + dialog());
        dialogButton();
        System.out.println("ALLCHG " + Device.get().programInfoService().allChangeNum(a.getPackageName()) + " ab=" + Device.get().addressBook().allChangeNum());
        a.findViewById(R.id.btn_reset).performClick();
        settle();
        System.out.println("AFTER RESET color=" + job().createSettingData(true).get("scanColor") + " dest=" + dest().getDestRegistCount("all") + " msgs=" + messages());
        choose(R.id.menu_call);
        System.out.println("MSGS " + messages());
        slot(1);
        System.out.println("AFTER CALL color=" + job().createSettingData(true).get("scanColor") + " dest=" + dest().createSettingData(true) + " msgs=" + messages());
        System.out.println("EQUAL " + jobAtRegist.equals(job().createSettingData(true)));
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        System.out.println("SCREEN " + sb);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
