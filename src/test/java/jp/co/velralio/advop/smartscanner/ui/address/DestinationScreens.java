package jp.co.velralio.advop.smartscanner.ui.address;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/** The clicks that the destination job tests share: the main screen's top bar and its address book. */
final class DestinationScreens {
    final MainActivity activity;

    DestinationScreens() {
        this(null);
    }

    /** Starts the app on a device that the set-up has put in its state first (may be null). */
    DestinationScreens(Consumer<Device> setUp) {
        // The set-up runs on the device before the activity is created.
        ActivityController<MainActivity> c = AppStart.launch(null, setUp);
        activity = c.get();
    }

    AddressTopFragment top() {
        return (AddressTopFragment) activity.getFragmentManager().findFragmentByTag("TopFragment");
    }

    AddressFragment address() {
        return (AddressFragment) top().getChildFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS");
    }

    AddressBookFragment addressBook() {
        return (AddressBookFragment) top().getChildFragmentManager().findFragmentByTag("FRAGMENT_ADDRESSBOOK");
    }

    ScanDestinationSettingDataHolder holder() {
        return (ScanDestinationSettingDataHolder) ((SmartScanApplication) activity.getApplication())
                .getDestinationSettingDataHolder();
    }

    List<DestinationSettingItem> chosen() {
        // A copy, so later clicks do not change what a test already holds.
        return new ArrayList<DestinationSettingItem>(holder().getDestinationSetting().getItems());
    }

    void click(View v) {
        // Waits out the touch lock before clicking and lets the app settle afterwards, as every
        // helper here does.
        waitForTouch();
        v.performClick();
        settle();
    }

    /** A person cannot touch while the screen is locked; the lock lets go after at most 2 s. */
    void waitForTouch() {
        if (!activity.isTouchable()) {
            // 2100 ms is just past the lock's 2 s, so the lock has let go.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            AppStart.settle();
        }
    }

    /** Lets the app's threads, the device and the screens' short timers run. */
    static void settle() {
        // The first settle runs pending work. The 500 ms runs the screens' short timers. The
        // second settle runs the work those timers start.
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle();
    }

    /** The texts of the messages shown (dialogs and two-line messages). */
    String messages() {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only added fragments count, so dialogs already dismissed but still in the manager
            // are skipped.
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                texts(view(f), sb);
            }
        }
        return sb.toString();
    }

    /** Clicks the button with that text in the messages shown. */
    void answer(String button) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("MESSAGE_") && f.isAdded()) {
                View b = findText(view(f), button);
                if (b != null) {
                    click(b);
                    return;
                }
            }
        }
        throw new AssertionError("no " + button + " in " + messages());
    }

    /** Enters the code into the protect-code dialog and presses its start key. */
    void enterProtectCode(String code) {
        View d = view(byTag("MESSAGE_PROTECT"));
        click(d.findViewById(R.id.dialog_listbtn1));
        type(d.findViewById(R.id.dialog_status_feedback_edit_phone_password), code);
        click(d.findViewById(R.id.blue_dialog_button3));
    }

    /** A fragment's view, or its dialog's window for a dialog fragment. */
    static View view(Fragment f) {
        View v = f.getView();
        if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
            // A dialog fragment may have no view of its own; its content is then in the dialog
            // window's decor view.
            v = ((DialogFragment) f).getDialog().getWindow().getDecorView();
        }
        return v;
    }

    static void texts(View v, StringBuilder sb) {
        // Hidden views are skipped, so the text is what a person sees.
        if (v == null || !v.isShown()) {
            return;
        }
        // Empty texts are left out, and each other text is bracketed: "[Connection
        // succeeded.][OK]".
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Types into an edit field and presses the keyboard's Done key. */
    void type(View edit, String text) {
        ((EditText) edit).setText(text);
        ((EditText) edit).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** The top bar's service menu: btn_mail or btn_folder. */
    void chooseService(int buttonId) {
        click(top().getView().findViewById(R.id.select_service));
        // The service buttons are in the top fragment's popup window, not in its view.
        click(top().mPopupWindow.getContentView().findViewById(buttonId));
    }

    /** Clicks the caption tab that shows the text. */
    void tab(String caption) {
        View v = findText(addressBook().getView(), caption);
        if (v == null) {
            throw new AssertionError("no tab " + caption);
        }
        click(v);
    }

    /** The address area's add key, then the menu entry with that title. */
    void addMenu(String title) {
        AddressFragment a = address();
        click(a.getView().findViewById(R.id.address_add));
        View b = findText(a.mPopupView, title);
        if (b == null) {
            StringBuilder sb = new StringBuilder();
            texts(a.mPopupView, sb);
            throw new AssertionError("no " + title + " in " + sb);
        }
        // The text found may be a label inside a menu row. This climbs to the ancestor that takes
        // clicks, stopping at the popup's direct child.
        while (b.getParent() != a.mPopupView && !b.hasOnClickListeners()) {
            b = (View) b.getParent();
        }
        click(b);
    }

    /** Clicks the list row at that position, as a finger does on the row's view. */
    void clickRow(AbsListView list, int position) {
        waitForTouch();
        // getChildAt() counts only visible rows, hence the offset. A row scrolled out of view
        // gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The list's item listener gets the row's real view, position and id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The texts a fragment shows. */
    static String texts(Fragment f) {
        StringBuilder sb = new StringBuilder();
        texts(view(f), sb);
        return sb.toString();
    }

    /** Fills the rows of the folder entry screen in order, each through its inline editor. */
    void fillFolderRows(FolderDirectSecondFragment f, String... values) {
        ListView rows = (ListView) f.getView().findViewById(R.id.listview_1row);
        for (int i = 0; i < values.length; i++) {
            // A null leaves that row as it is.
            if (values[i] != null) {
                clickRow(rows, i);
                // The row's inline editor is found by getChildAt(i), which holds only while every
                // row is visible; the tests use a tall screen for this.
                type(rows.getChildAt(i).findViewById(R.id.item_manual_edit), values[i]);
            }
        }
    }

    /** Folder mode, the menu's manual entry, the protocol's row, then the folder's rows typed in. */
    FolderDirectSecondFragment typeFolder(int protocolRow, String... values) {
        chooseService(R.id.btn_folder);
        addMenu("Manual entry");
        FolderDirectTopFragment top = find(FolderDirectTopFragment.class);
        clickRow((ListView) top.getView().findViewById(R.id.listview_1row), protocolRow);
        FolderDirectSecondFragment f = find(FolderDirectSecondFragment.class);
        fillFolderRows(f, values);
        return f;
    }

    /** The names the address book list shows. */
    List<String> shownEntries() {
        List<String> names = new ArrayList<String>();
        AddressBookFragment ab = addressBook();
        for (int i = 0; i < ab.mAdapter.getCount(); i++) {
            // Read from the adapter, so rows scrolled out of view are included too.
            names.add(ab.mAdapter.getItem(i).getKeyDisplay());
        }
        return names;
    }

    /** Clicks the list row of the entry shown under that name. */
    void pick(String keyDisplay) {
        AddressBookFragment ab = addressBook();
        int pos = shownEntries().indexOf(keyDisplay);
        if (pos < 0) {
            throw new AssertionError(keyDisplay + " not in " + shownEntries());
        }
        // The listener gets only the position: no view, and id 0.
        ab.mList.performItemClick(null, pos, 0);
        settle();
    }

    static View findText(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        // The whole text must match exactly.
        if (v instanceof TextView && ((TextView) v).getText() != null && text.contentEquals(((TextView) v).getText())) {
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

    /** The added fragment of that class, wherever it is shown (popups hold theirs as children). */
    <T extends Fragment> T find(Class<T> cls) {
        return find(activity.getFragmentManager().getFragments(), cls);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            // Removing fragments are skipped so that a closing screen is not returned. The search
            // is depth-first, and the first match wins.
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return cls.cast(f);
            }
            // Popups hold their fragments as children, so child managers are searched too.
            T c = find(f.getChildFragmentManager().getFragments(), cls);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    Fragment byTag(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }
}
