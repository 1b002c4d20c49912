package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelLayout;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize.CustomState;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/**
 * A logged-in user rearranges and hides the function panels of the send settings, takes one back
 * from the hidden list, saves the layout (kept in the user's personal "customfile"), finds it
 * again at the next start, and resets it to the common layout.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeLayoutJobTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        Device.uninstall();
    }

    @Test
    public void userRearrangesHidesSavesAndGetsTheLayoutBackAtTheNextStart() {
        // No custom file on the device, so the app starts with the common layout.
        MainActivity a = startLoggedIn("yamada", null);
        SmartScanService service = service(a);
        Device device = Device.get();
        // Personal files are kept under the user's hash, not under the login name.
        String hash = device.user("yamada").hash();

        // Send settings, then options menu > function sort > sort.
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle();
        customizeMenu(a, R.id.btn_function_sort);
        assertEquals(CustomState.EDIT, service.getSmartScanPersonalize().getCustomState());
        assertEquals(1, device.counter(1));

        // Drag the first panel over the right half of the second (it lands behind the third), then
        // drop the second one and the third one into the dust box.
        PanelLayout panels = (PanelLayout) a.findViewById(R.id.main_panel_container);
        PanelIconLayout first = (PanelIconLayout) panels.getChildAt(0);
        PanelIconLayout second = (PanelIconLayout) panels.getChildAt(1);
        PanelIconLayout third = (PanelIconLayout) panels.getChildAt(2);
        longPressAndDrag(first);
        // x = width - 1 is the second panel's right-most pixel, which lies in its right half.
        drag(second, DragEvent.ACTION_DRAG_LOCATION, first, second.getWidth() - 1);
        drop(panels, first);
        // The first panel now sits third in the stored order (index 2).
        assertEquals(first.getPanelId(), ids(service).get(2).intValue());
        for (PanelIconLayout hidden : new PanelIconLayout[] { second, third }) {
            longPressAndDrag(hidden);
            // Looked up again for each panel, since the dust box only shows while dragging.
            View dustBox = a.findViewById(R.id.btn_dust_box);
            assertTrue(dustBox.isShown());
            drag(dustBox, DragEvent.ACTION_DROP, hidden, 0);
            drop(panels, hidden);
            // A dropped panel is removed from the container.
            assertEquals(-1, panels.indexOfChild(hidden));
        }

        // The hidden list shows both; a long press takes the second one out again.
        a.findViewById(R.id.btn_show_disable_function_buttons).performClick();
        AppStart.settle();
        ViewGroup dust = (ViewGroup) find(a.getFragmentManager(), DustBoxFragment.class).getView()
                .findViewById(R.id.dust_box_panel_container);
        assertEquals(2, dust.getChildCount());
        // A long press in the hidden list puts the panel back among the panels. The drag that
        // follows is started by hand below.
        longPress(panel(dust, second.getPanelId()));
        PanelIconLayout back = panel(panels, second.getPanelId());
        // The system would tell every view that a drag started, so this is sent from the root.
        drag(panels.getRootView(), DragEvent.ACTION_DRAG_STARTED, back, 0);
        drop(panels, back);
        assertFalse(dusted(service, second.getPanelId()));
        assertTrue(dusted(service, third.getPanelId()));

        // OK on the editing message saves the layout for this user.
        click(find(a.getFragmentManager(), jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment.class).getView(), "OK");
        assertEquals(CustomState.IDLE, service.getSmartScanPersonalize().getCustomState());
        assertEquals(1, device.counter(2));
        String saved = device.personalization().readFile(hash, "customfile");
        // The saved text is matched exactly, so any spacing or key order change breaks this.
        assertTrue(saved, saved.contains("{\"panelId\":" + third.getPanelId() + ",\"supported\":true,\"dusted\":true}"));
        List<Integer> layout = ids(service);

        // Next start: the device still has the user's file; the login brings the layout back.
        a = startLoggedIn("yamada", saved);
        service = service(a);
        assertEquals(layout, ids(service));
        assertTrue(dusted(service, third.getPanelId()));
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle();
        panels = (PanelLayout) a.findViewById(R.id.main_panel_container);
        // panel(...) gives null for a hidden panel, and indexOfChild(null) is -1.
        assertEquals(-1, panels.indexOfChild(panel(panels, third.getPanelId())));

        // Layout reset from the customize menu deletes the user's file: the common layout returns.
        customizeMenu(a, R.id.btn_layout_reset);
        click(dialogView(a), "OK");
        // Reset deletes the file, so the common layout has no dusted panels.
        assertNull(Device.get().personalization().readFile(hash, "customfile"));
        assertFalse(dusted(service, third.getPanelId()));
    }

    @Test
    public void aHiddenPanelOtherThanTheFirstComesBackAndStaysAtTheNextStart() {
        MainActivity a = startLoggedIn("yamada", null);
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle();
        customizeMenu(a, R.id.btn_function_sort);

        // Two panels go to the dust box; the later one of the hidden list is taken back.
        PanelLayout panels = (PanelLayout) a.findViewById(R.id.main_panel_container);
        for (int i = 0; i < 2; i++) {
            // Child 0 is taken anew each round, because the earlier one has left the container.
            PanelIconLayout hidden = (PanelIconLayout) panels.getChildAt(0);
            longPressAndDrag(hidden);
            drag(a.findViewById(R.id.btn_dust_box), DragEvent.ACTION_DROP, hidden, 0);
            drop(panels, hidden);
        }
        a.findViewById(R.id.btn_show_disable_function_buttons).performClick();
        AppStart.settle();
        ViewGroup dust = (ViewGroup) find(a.getFragmentManager(), DustBoxFragment.class).getView()
                .findViewById(R.id.dust_box_panel_container);
        // Index 1 of the hidden list is the panel taken back. Index 0 stays hidden.
        int first = ((PanelIconLayout) dust.getChildAt(0)).getPanelId();
        int taken = ((PanelIconLayout) dust.getChildAt(1)).getPanelId();
        longPress(dust.getChildAt(1));
        // The long press closes the hidden list.
        assertNull(find(a.getFragmentManager(), DustBoxFragment.class));
        PanelIconLayout back = panel(panels, taken);
        drag(panels.getRootView(), DragEvent.ACTION_DRAG_STARTED, back, 0);
        drop(panels, back);
        click(find(a.getFragmentManager(), jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment.class).getView(), "OK");
        String saved = Device.get().personalization().readFile(Device.get().user("yamada").hash(), "customfile");

        // Next start: the panel taken back is shown, the other one stays hidden.
        a = startLoggedIn("yamada", saved);
        SmartScanService service = service(a);
        assertFalse(dusted(service, taken));
        assertTrue(dusted(service, first));
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle();
        panels = (PanelLayout) a.findViewById(R.id.main_panel_container);
        assertNotNull(panel(panels, taken));
        assertNull(panel(panels, first));
    }

    @Test
    public void checkDefaultAndCancelLeaveTheLayoutAsItWas() {
        MainActivity a = startLoggedIn("yamada", null);
        SmartScanService service = service(a);
        List<Integer> layout = ids(service);
        a.findViewById(R.id.bt_feedback_01).performClick();
        AppStart.settle();

        // Check default shows the factory layout until Back.
        customizeMenu(a, R.id.btn_check_default);
        assertEquals(CustomState.DEFAULT, service.getSmartScanPersonalize().getCustomState());
        // Back leaves the factory layout and returns to IDLE.
        click(find(a.getFragmentManager(), jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment.class).getView(), "Back");
        assertEquals(CustomState.IDLE, service.getSmartScanPersonalize().getCustomState());

        // A panel hidden while sorting comes back when the sort is cancelled; nothing is saved.
        customizeMenu(a, R.id.btn_function_sort);
        PanelLayout panels = (PanelLayout) a.findViewById(R.id.main_panel_container);
        PanelIconLayout first = (PanelIconLayout) panels.getChildAt(0);
        longPressAndDrag(first);
        drag(a.findViewById(R.id.btn_dust_box), DragEvent.ACTION_DROP, first, 0);
        drop(panels, first);
        assertTrue(dusted(service, first.getPanelId()));
        click(find(a.getFragmentManager(), jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment.class).getView(), "Cancel");
        // This OK confirms the cancel in the dialog that follows.
        click(dialogView(a), "OK");

        assertEquals(CustomState.IDLE, service.getSmartScanPersonalize().getCustomState());
        assertEquals(layout, ids(service));
        assertFalse(dusted(service, first.getPanelId()));
        // A cancelled sort writes no custom file.
        assertNull(Device.get().personalization().readFile(Device.get().user("yamada").hash(), "customfile"));
    }

    /** Starts the app; the user logs in at the panel (user authentication on). */
    static MainActivity startLoggedIn(String login, String customfile) {
        // The file must be on the device before the login, since the login reads it. Each settle
        // lets the app answer one step before the next step starts.
        MainActivity a = AppStart.launch(null).get();
        Device device = Device.get();
        if (customfile != null) {
            device.personalization().writeFile(device.user(login).hash(), "customfile", customfile);
        }
        device.setUserAuthentication(true);
        AppStart.settle();
        assertTrue(device.login(login));
        AppStart.settle();
        return a;
    }

    /** Options menu > function sort, then the customise menu's button. */
    private static void customizeMenu(MainActivity a, int button) {
        // clickMenuItem returns false when the menu item was not handled.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_function_sort));
        AppStart.settle();
        find(a.getFragmentManager(), CustomizeMenuFragment.class).getView().findViewById(button).performClick();
        AppStart.settle();
    }

    static SmartScanService service(MainActivity a) {
        return (SmartScanService) ((SmartScanApplication) a.getApplication()).getSmartAppService();
    }

    private static List<Integer> ids(SmartScanService service) {
        List<Integer> ids = new ArrayList<Integer>();
        for (IconLayoutInfo info : service.getJobSettingHolder().getUserCustomize()) {
            ids.add(info.getPanelId());
        }
        return ids;
    }

    private static boolean dusted(SmartScanService service, int panelId) {
        for (IconLayoutInfo info : service.getJobSettingHolder().getUserCustomize()) {
            if (info.getPanelId() == panelId) {
                return info.isDusted();
            }
        }
        // A panel missing from the stored layout is a test failure, not a false result.
        throw new AssertionError("no panel " + panelId);
    }

    /**
     * The drag ends: every view is told (the dragged panel not, see below), then the dragged
     * panel's listener (its PanelLayout) is told once, as the panel's older Android does also for
     * a view that was moved or removed during the drag.
     */
    private static void drop(PanelLayout panels, View panel) {
        drag(panels.getRootView(), DragEvent.ACTION_DRAG_ENDED, null, 0);
        // The dragged view is passed in again here, because the broadcast above skips it.
        panels.onDrag(panel, DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, 0, 0, 0, 0, 0, panel, null, null, null, null, true));
        AppStart.settle();
    }

    /** A long press on the panel; the system then tells every view that the drag started. */
    private static void longPressAndDrag(PanelIconLayout panel) {
        View root = panel.getRootView();
        longPress(panel);
        drag(root, DragEvent.ACTION_DRAG_STARTED, panel, 0);
    }

    private static void longPress(View panel) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Holding it for 1000 ms is longer than the system's long-press
        // timeout.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppStart.settle();
    }

    /** The panel with the id in the container, or null. */
    private static PanelIconLayout panel(ViewGroup container, int panelId) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Assumes every child is a PanelIconLayout.
            PanelIconLayout p = (PanelIconLayout) container.getChildAt(i);
            if (p.getPanelId() == panelId) {
                return p;
            }
        }
        return null;
    }

    private static void drag(View target, int action, View dragged, float x) {
        // y stays at 5. The result flag is true only for ACTION_DRAG_ENDED.
        target.dispatchDragEvent(DragEvent.obtain(action, x, 5, 0, 0, 0, dragged, null, null, null, null,
                action == DragEvent.ACTION_DRAG_ENDED));
        AppStart.settle();
    }

    static <T> T find(FragmentManager fm, Class<T> c) {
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

    /** The window of the dialog shown last. */
    static View dialogView(MainActivity a) {
        // The first DialogFragment found, searching depth-first through child fragments.
        DialogFragment d = find(a.getFragmentManager(), DialogFragment.class);
        assertNotNull(d);
        return d.getDialog().getWindow().getDecorView();
    }

    /** Clicks the clickable view that shows the text, and lets the app and the device answer. */
    static void click(View root, String text) {
        clickable(root, text).performClick();
        AppStart.settle();
    }

    /** The clickable view that shows the text. */
    static View clickable(View root, String text) {
        View v = byText(root, text);
        // Climbs to the nearest clickable ancestor of the text.
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        // A missing text fails the test with that text as the message.
        assertNotNull(text, v);
        return v;
    }

    private static View byText(View v, String text) {
        // Only views that are shown can match. U+FEFF is removed from the view's text before
        // comparing.
        if (v instanceof TextView && v.isShown()
                && text.equals(String.valueOf(((TextView) v).getText()).replace("\ufeff", ""))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = byText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
