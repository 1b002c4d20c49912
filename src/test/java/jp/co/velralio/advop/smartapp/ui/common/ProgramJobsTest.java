/*
 * Drives MainActivity under Robolectric through the options-menu program jobs: registering,
 * recalling and managing programs, home icons, and default and factory settings. Results are read
 * back from Device's program info service and launcher and from the app's setting holders. start()
 * sets the controller c and the activity a, and the home-icon test replaces a with a second
 * activity. Each UI step ends in settle(), which settles Device work, idles the main looper and
 * settles again, so the next check sees the screen the step produced. Dialog and message texts are
 * read by walking the shown views.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.Ask;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.Launcher;
import jp.co.velralio.device.ProgramInfoService;

/** The program jobs of the options menu (register, recall, manage, home icons) and the defaults. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * Kept for pause, newIntent and resume, and for stopping the activity.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @After
    public void tearDown() {
        // Every test starts its own Device through start(), so it is uninstalled after each one.
        Device.uninstall();
    }

    // ---------------------------------------------------------------------------------- jobs

    /**
     * A new user registers the current settings (and destination) as program 1, with a
     * preset icon, and puts it on the home screen.
     */
    @Test
    public void registerProgram() throws Exception {
        start();
        setColorAndPickYamada();
        choose(R.id.menu_regist);
        slot(1);
        // the name is left empty: OK is disabled and registers nothing
        View ok = a.findViewById(R.id.program_regist_ok_button_base);
        // Clicking the disabled OK must register nothing and must leave the registration screen
        // open.
        assertFalse(ok.isEnabled());
        click(ok);
        assertTrue(programs().isEmpty());
        assertNotNull(a.findViewById(R.id.program_regist_program_name));

        type("Scan to Yamada");
        // preset icon 3 of the program info service
        click(a.findViewById(R.id.program_regist_program_icon).findViewById(R.id.base));
        waitTouchable();
        ((AdapterView<?>) a.findViewById(R.id.program_icon_list_gridview)).performItemClick(null, 3, 3);
        settle();
        click(a.findViewById(R.id.program_icon_list_back_button_base));
        click(a.findViewById(R.id.program_regist_ok_button_base));
        // The confirmation is answered with "Register", then the completion message with "OK".
        assertTrue(dialog(), dialog().contains("Register the program?"));
        dialogButton("Register");
        assertTrue(dialog(), dialog().contains("The program was registered."));
        dialogButton("OK");

        ProgramInfoService.Program p = programs().get(1);
        assertEquals("Scan to Yamada", p.name);
        // The stored settings hold the colour set by setColorAndPickYamada, and the address holds
        // entry 00001, the row picked there.
        assertTrue(p.data, p.data.contains("\"scanColor\":\"color_text_photo\""));
        assertTrue(p.address, p.address.contains("\"ENTRY_ID\":\"00001\""));
        // the first program records the address book's change number
        assertEquals(Device.get().addressBook().allChangeNum(), Device.get().programInfoService().allChangeNum(pkg()));
        List<Launcher.Shortcut> shortcuts = Device.get().launcher().shortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Scan to Yamada", shortcuts.get(0).name);
        assertEquals(1, shortcuts.get(0).intent.getIntExtra("PROGRAM_NO", 0));
        // The icon is stored as Base64 PNG; once decoded it must match preset icon 3 pixel for
        // pixel.
        byte[] png = Base64.decode(p.icon, Base64.DEFAULT);
        assertTrue(presetIcon(3).sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
        assertNotNull(shortcuts.get(0).extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON));
        // Once the program is registered, the registration screen is gone.
        assertNull(a.findViewById(R.id.program_regist_program_name));
    }

    /** After a Reset, recalling program 1 gives exactly the registered settings. */
    @Test
    public void recallProgramGivesTheRegisteredSettings() {
        start();
        setColorAndPickYamada();
        // Snapshots taken before registering, to compare with after the recall.
        Map<String, Object> settings = job().createSettingData(true);
        Map<String, Object> destinations = dest().createSettingData(true);
        register(1, "Scan to Yamada", "Do not register");
        click(a.findViewById(R.id.btn_reset));
        // Reset returns to monochrome_text with no destinations, so the recall has something to
        // restore.
        assertEquals("monochrome_text", job().createSettingData(true).get("scanColor"));
        assertEquals(0, dest().getDestRegistCount("all"));

        choose(R.id.menu_call);
        slot(1);

        assertEquals(settings, job().createSettingData(true));
        assertEquals(destinations, dest().createSettingData(true));
        // The recall toast shows the program number in angle brackets, then the name.
        assertEquals("<1>Scan to Yamada", toast());
        assertNull(a.findViewById(R.id.program_list_gridview));
    }

    /** Program 2 is renamed, then deleted; its home icon follows. */
    @Test
    public void editAndDeleteProgram() {
        start();
        // Answering "Register" puts program 2 on the home screen, as the only shortcut.
        register(2, "Two", "Register");
        choose(R.id.menu_manage);
        slot(2);
        waitTouchable();
        // Row 0 opens the rename.
        click(operation(0));
        type("Deux");
        click(a.findViewById(R.id.program_regist_ok_button_base));
        assertEquals("Deux", programs().get(2).name);
        // The home icon's name follows the rename.
        assertEquals("Deux", Device.get().launcher().shortcuts().get(0).name);

        waitTouchable();
        // Row 1 deletes the program; the program and its shortcut both go.
        click(operation(1));
        assertTrue(dialog(), dialog().contains("Delete the chosen program from the program list?"));
        dialogButton("Delete the chosen program");
        assertTrue(dialog(), dialog().contains("The program was deleted."));
        dialogButton("OK");
        assertTrue(programs().isEmpty());
        assertTrue(Device.get().launcher().shortcuts().isEmpty());
    }

    /**
     * The home icon of program 1 is on the launcher, the launcher's PROGRAM_INFO_ASK is
     * answered, tapping the icon (VIEW with PROGRAM_NO) recalls the program, and in shortcut mode
     * (CREATE_SHORTCUT) the program's shortcut is the activity's result.
     */
    @Test
    public void homeIconRecallsTheProgram() throws Exception {
        start();
        setColorAndPickYamada();
        Map<String, Object> settings = job().createSettingData(true);
        register(1, "Scan to Yamada", "Register");
        Launcher.Shortcut icon = Device.get().launcher().shortcuts().get(0);

        // The launcher asks about the icon's intent under id "ask-1"; the answer names the app's
        // package, and programInfo with the same id gives the shortcut it published.
        Ask ask = Device.get().launcher().askProgramInfo(icon.intent, "ask-1");
        settle();
        assertTrue(ask.await(5000));
        assertEquals(pkg(), ask.resultExtras().getString("APPLI_NAME"));
        Intent info = Device.get().launcher().programInfo("ask-1");
        assertEquals("Scan to Yamada", info.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = info.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(1, shortcut.getIntExtra("PROGRAM_NO", 0));
        assertTrue(shortcut.getLongExtra("create_time", 0) > 0);

        // Reset first, so the icon's VIEW intent, delivered as a new intent, has settings to
        // restore.
        click(a.findViewById(R.id.btn_reset));
        c.pause();
        c.newIntent(icon.intent);
        c.resume();
        settle();
        assertEquals(settings, job().createSettingData(true));
        assertEquals(1, dest().getDestRegistCount("all"));

        // The first activity is stopped, and a new one starts in CREATE_SHORTCUT mode and replaces
        // a.
        c.pause().stop();
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.setClassName(a, MainActivity.class.getName());
        a = Robolectric.buildActivity(MainActivity.class, intent).create().start().postCreate(null).resume()
                .visible().get();
        settle();
        // In shortcut mode, tapping a slot sets the activity's result to the program's VIEW
        // shortcut and finishes.
        slot(1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Scan to Yamada", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, shortcut.getAction());
        assertEquals(1, shortcut.getIntExtra("PROGRAM_NO", 0));
        assertTrue(a.isFinishing());
    }

    /** The launcher asks about another app's link shortcut (no component): the app leaves it unanswered. */
    @Test
    public void launcherAskAboutALinkShortcutIsNotAnswered() throws Exception {
        start();
        // A link intent with no component.
        Ask ask = Device.get().launcher().askProgramInfo(new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/")), "ask-1");
        settle();
        assertTrue(ask.await(5000));
        // No result extras means no receiver answered the ask.
        assertNull(ask.resultExtras());
    }

    /** The current settings become the default a Reset returns to; the factory default comes back. */
    @Test
    public void defaultAndFactorySettings() {
        start();
        setColor("color_text_photo");
        // The colour set just before becomes the default that Reset returns to.
        choose(R.id.menu_default);
        answer("Yes");
        assertTrue(messages(), messages().contains("The default settings were registered."));
        answer("OK");
        setColor("grayscale");
        click(a.findViewById(R.id.btn_reset));
        assertEquals("color_text_photo", job().createSettingData(true).get("scanColor"));

        // Factory settings bring Reset back to monochrome_text, whatever was registered as
        // default.
        choose(R.id.menu_factory);
        answer("Yes");
        assertTrue(messages(), messages().contains("The factory settings were restored."));
        answer("OK");
        assertEquals("monochrome_text", job().createSettingData(true).get("scanColor"));
        setColor("grayscale");
        click(a.findViewById(R.id.btn_reset));
        assertEquals("monochrome_text", job().createSettingData(true).get("scanColor"));
    }

    // --------------------------------------------------------------------------------- rules

    /**
     * Roles: with machine administrator authentication and a protected menu, a user who is not the
     * administrator may recall programs only; the administrator may do everything.
     */
    @Test
    public void rolesRefuseProgramEditingAndDefaults() {
        start();
        // the app only records the first config change count; the next one makes it reload
        Device.get().sdkService().notifyConfigChange(1);
        // Machine administrator authentication and menu protection take effect only when the count
        // moves to 2.
        Device.get().setMachineAdminAuthentication(true);
        Device.get().rws().scanner().configuration().put("menuProtect", "level1");
        Device.get().sdkService().notifyConfigChange(2);
        settle();
        // A user who is not the administrator sees only the recall item.
        assertEquals("[Recall program]", programItems());

        // After the administrator logs in, all five items are visible.
        Device.get().login("admin", "password");
        settle();
        assertEquals("[Register program, Recall program, Manage programs, Register as default,"
                + " Restore factory settings]", programItems());
    }

    /**
     * The change-number check before a program menu: once the address book was restored (its change
     * number moved), the programs lose their destinations and take the new number; a recall then
     * gives the program's settings without destinations.
     */
    @Test
    public void changeNumberCheckClearsDestinationsAfterAddressBookRestore() {
        start();
        // Count 1 is recorded first, so the move to 2 below makes the app reload.
        Device.get().sdkService().notifyConfigChange(1);
        setColorAndPickYamada();
        register(1, "Scan to Yamada", "Do not register");
        click(a.findViewById(R.id.btn_reset));

        // restored elsewhere: the address book's change number moves, and the app reloads
        Device.get().addressBook().remove("00006");
        Device.get().sdkService().notifyConfigChange(2);
        settle();
        // Choosing recall runs the change-number check before the program list appears.
        choose(R.id.menu_call);

        assertEquals(Device.get().addressBook().allChangeNum(), Device.get().programInfoService().allChangeNum(pkg()));
        // The program's destinations were cleared, and it took the address book's new number.
        assertEquals("", programs().get(1).address);
        slot(1);
        // The recall brings back the colour but no destinations.
        assertEquals("color_text_photo", job().createSettingData(true).get("scanColor"));
        assertEquals(0, dest().getDestRegistCount("all"));
    }

    // ------------------------------------------------------------------------------- helpers

    private void start() {
        // Sets c and a; every test calls this first.
        c = AppStart.launch(null);
        a = c.get();
    }

    private String pkg() {
        return a.getPackageName();
    }

    private Map<Integer, ProgramInfoService.Program> programs() {
        return Device.get().programInfoService().programs(pkg());
    }

    private ScanJobSettingDataHolder job() {
        return (ScanJobSettingDataHolder) ((SmartScanApplication) a.getApplication()).getJobSettingHolder();
    }

    private ScanDestinationSettingDataHolder dest() {
        return (ScanDestinationSettingDataHolder) ((SmartScanApplication) a.getApplication())
                .getDestinationSettingDataHolder();
    }

    private void setColor(String color) {
        // Updates scanColor only.
        job().updateSettingData(Collections.<String, Object>singletonMap("scanColor", color));
    }

    /** Full colour, and Yamada picked from the address book on the main screen. */
    private void setColorAndPickYamada() {
        setColor("color_text_photo");
        ((AdapterView<?>) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        settle();
        assertEquals(1, dest().getDestRegistCount("all"));
    }

    /** Registers the current settings into the empty slot, answering the home icon question. */
    private void register(int no, String name, String homeIcon) {
        choose(R.id.menu_regist);
        slot(no);
        // The slot must be empty, or the name screen these steps expect is not shown.
        type(name);
        click(a.findViewById(R.id.program_regist_ok_button_base));
        // The first dialog after OK is answered with homeIcon, then the completion message is
        // closed with OK.
        dialogButton(homeIcon);
        dialogButton("OK");
        assertEquals(name, programs().get(no).name);
    }

    /** A preset icon as the program info service serves it. */
    private Bitmap presetIcon(int no) throws Exception {
        // Preset icons are named preset_icon_0 plus the number, so only a single-digit number
        // fits.
        InputStream in = a.getContentResolver().openInputStream(Uri.parse(
                "content://" + ProgramInfoService.ASSET_AUTHORITY + "/preset_icon_0" + no + ".png"));
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private void settle() {
        AppStart.settle();
        // Idling the main looper 500 ms runs delayed posts; the second settle handles the Device
        // work those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle();
    }

    private void click(View v) {
        v.performClick();
        settle();
    }

    /** The action bar's menu as the activity builds it (MenuFragment adds R.menu.main and hides what the roles refuse). */
    private Menu menu() {
        // The PopupMenu only supplies an empty Menu; it is filled and prepared the way the
        // framework's options panel would be.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void choose(int itemId) {
        Menu menu = menu();
        // A hidden item fails here, before the item is selected.
        assertTrue(menu.findItem(itemId).isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        settle();
    }

    private String programItems() {
        Menu menu = menu();
        StringBuilder sb = new StringBuilder();
        // Titles are collected in menu order, so the role test can compare one string.
        for (int id : new int[] { R.id.menu_regist, R.id.menu_call, R.id.menu_manage, R.id.menu_default,
                R.id.menu_factory }) {
            if (menu.findItem(id).isVisible()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(menu.findItem(id).getTitle());
            }
        }
        return "[" + sb + "]";
    }

    /** Taps a slot of the program list shown. */
    private void slot(int no) {
        GridView grid = (GridView) a.findViewById(R.id.program_list_gridview);
        // Slots are numbered from 1, child views from 0.
        click(grid.getChildAt(no - 1).findViewById(R.id.base));
    }

    /** A row of the program edit screen: 0 edit, 1 delete. */
    private View operation(int row) {
        return ((ListView) a.findViewById(R.id.program_edit_listview)).getChildAt(row).findViewById(R.id.base);
    }

    /**
     * Waits until the screen takes touches again. ProgramEdit's slide-in (ViewFlipper) never ends
     * under Robolectric, so the activity's own 2 s fail-safe gives touch back.
     */
    private void waitTouchable() {
        // At most 25 steps of 100 ms, 2.5 s, which covers the activity's 2 s fail-safe.
        for (int i = 0; i < 25 && !a.isTouchable(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Types the program name and presses the keyboard's Done key. */
    private void type(String name) {
        EditText edit = (EditText) a.findViewById(R.id.program_regist_program_name).findViewById(R.id.text);
        edit.setText(name);
        // Pressing Done is what hands the name over; setText alone does not.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** The texts of the program screens' dialog shown last, or "". */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // Only a dialog still showing counts; otherwise the result is "".
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private void dialogButton(String text) {
        View b = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Fails with the shown dialog's texts when the button is missing.
        assertNotNull("no " + text + " in " + dialog(), b);
        click(b);
    }

    /** The texts of the messages shown (message fragments and dialog fragments). */
    private String messages() {
        StringBuilder sb = new StringBuilder();
        for (View v : messageViews(a.getFragmentManager().getFragments())) {
            texts(v, sb);
        }
        return sb.toString();
    }

    private void answer(String button) {
        for (View v : messageViews(a.getFragmentManager().getFragments())) {
            View b = findText(v, button);
            if (b != null) {
                click(b);
                return;
            }
        }
        // No shown message offered the button.
        throw new AssertionError("no " + button + " in " + messages());
    }

    private static List<View> messageViews(List<Fragment> fragments) {
        List<View> views = new java.util.ArrayList<View>();
        for (Fragment f : fragments) {
            // Fragments not added are skipped, children included.
            if (!f.isAdded()) {
                continue;
            }
            // A dialog fragment counts only while its dialog shows; other fragments count only
            // when tagged MESSAGE_ and holding a view.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                views.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
            } else if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.getView() != null) {
                views.add(f.getView());
            }
            // Child fragments are searched too, so nested messages are found.
            views.addAll(messageViews(f.getChildFragmentManager().getFragments()));
        }
        return views;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast was shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden views and their children add nothing.
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            // Each non-empty text is wrapped in brackets, so the dialog's texts come out as
            // "[title][message][button]".
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static View findText(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        // The first view whose text equals the given one, depth first; hidden views are skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
