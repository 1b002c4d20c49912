/*
 * Drives the one-touch job history through the app's real screens under Robolectric. Each test
 * launches MainActivity with AppStart and then acts through view clicks, options-menu calls or a
 * new intent. It checks the result in the destination holder, the user's personalization file, the
 * history database on the HDD, or the views that are shown. The helpers find fragments depth-first
 * through the child fragment managers and locate views by their displayed text after plain()
 * strips the app's wrapping characters. texts() gathers every text of a view tree, adapter rows
 * included, into a bracketed string that serves both as search text and as assertion message.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/**
 * One-touch job history as a person uses it: jobs run from the main screen show in the history
 * list (drawer tab or menu), rows can be made favourites, shown in detail and recalled; the list's
 * settings are kept per user; personal information protection keeps it from users without rights.
 */
@RunWith(RobolectricTestRunner.class)
public class OneTouchJobHistoryTest {

    @After
    public void tearDown() {
        // JUnit calls @After methods after every test, failed ones too, so the Device is
        // uninstalled before the next test launches its own.
        Device.uninstall();
    }

    @Test
    public void jobRunFromTheMainScreenIsListedMadeFavouriteShownAndRecalled() {
        MainActivity a = AppStart.launch(null).get();
        pickAddressAndStart(a, "Yamada");
        // The reset brings the destination count to 0, so the count of 1 seen after recalling the
        // row can only come from the history.
        click(a.findViewById(R.id.btn_reset));
        assertEquals(0, destinations(a).getDestRegistCount("all"));

        click(a.findViewById(R.id.btn_history));
        OneTouchJobHistoryListFragment list = find(a, OneTouchJobHistoryListFragment.class);
        ListView rows = (ListView) list.getView().findViewById(R.id.list_settings);
        // texts(rows) walks the list's adapter, so on failure the message shows every row's text,
        // not only the rows on screen.
        assertEquals(texts(rows), 1, rows.getAdapter().getCount());
        // texts wraps each text view's whole text in brackets, so "[Yamada]" matches only a view
        // whose entire text is Yamada, not one where the name is part of a longer text.
        assertTrue(texts(row(rows, 0)), texts(row(rows, 0)).contains("[Yamada]"));
        // the row on screen has room for it: the destination view wraps its text to its width
        assertTrue(rows.getChildAt(0).findViewById(R.id.txt_dest).getWidth() > 0);

        click(row(rows, 0).findViewById(R.id.btn_favorites));
        // row() builds a new view from the adapter, so the selected state seen here must come from
        // the adapter's data and not from the view that was clicked.
        assertTrue(row(rows, 0).findViewById(R.id.btn_favorites).isSelected());

        click(row(rows, 0).findViewById(R.id.btn_detail));
        OneTouchJobDetailFragment detail = find(a, OneTouchJobDetailFragment.class);
        assertTrue(texts(detail.getView()), texts(detail.getView()).contains("Yamada"));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tab2).getVisibility()); // one tab at a time
        click(detail.getView().findViewById(R.id.btn_close));

        // The item id comes from the list itself, as a real tap would pass it. The idle of 300 ms
        // then lets delayed work posted by the click run before the settle.
        rows.performItemClick(row(rows, 0), 0, rows.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppStart.settle();
        assertEquals(1, destinations(a).getDestRegistCount("all"));
        // The recalled destination shows the full name. describe() is the failure message, and
        // plain() removes the wrapping characters before the search.
        assertTrue(AppStart.describe(a), plain(AppStart.describe(a)).contains("[Yamada Taro]"));
    }

    @Test
    public void historyAsStartExtraBringsTheJobsDestinationsBack() {
        // The controller is kept because the job data is later delivered to the same activity as a
        // new intent.
        ActivityController<MainActivity> c = AppStart.launch(null);
        MainActivity a = c.get();
        pickAddressAndStart(a, "Yamada");
        click(a.findViewById(R.id.btn_reset));
        // the job history service's worker writes the row
        AppStart.settle(() -> savedJobData() != null, "the job's history row");
        // The JOBDATA column is read back as stored, so the intent carries exactly what the
        // history row holds.
        String jobData = savedJobData();

        Intent history = new Intent();
        history.putExtra("INFO_JOB_DATA", jobData);
        // The activity is paused before newIntent and resumed after it, as the framework does for
        // an intent sent to a running activity.
        c.pause().newIntent(history).resume();
        AppStart.settle();
        assertEquals(1, destinations(a).getDestRegistCount("all"));
    }

    @Test
    public void listSettingsAreKeptInTheLoggedInUsersPersonalFile() {
        MainActivity a = AppStart.launch(null).get();
        // User authentication stays off here. The login is what ties the list settings to yamada's
        // personal file.
        Device.get().login("yamada");
        AppStart.settle();
        click(a.findViewById(R.id.btn_history));
        click(find(a, OneTouchJobHistoryListFragment.class).getView().findViewById(R.id.btn_settings));

        View settings = find(a, OneTouchJobSettingFragment.class).getView();
        click(settings.findViewById(R.id.btn_shortcut));
        // The shortcut is toggled and then OK saves it. The saved value "ON" also hides the
        // history button on the main screen, which the last assertion checks.
        click(settings.findViewById(R.id.btn_ok));

        Device device = Device.get();
        assertEquals("ON", device.personalization().readFile(device.user("yamada").hash(), "oneTouchJob"));
        assertFalse(a.findViewById(R.id.btn_history).isShown());
    }

    @Test
    public void personalInformationProtectionKeepsTheHistoryFromAGuest() {
        // The lambda configures the device before the app starts, so the app reads personal
        // information protection as on from its first screen.
        MainActivity a = AppStart.launch(null, d -> d.setPersonalInformationProtect(true)).get();
        // A PopupMenu supplies an empty Menu. onCreatePanelMenu fills it with the activity's
        // options items, and onPreparePanel can then be called on it again after each state
        // change.
        android.view.Menu menu = new android.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);

        // a guest: no history tab or menu item, and a tap on the item is refused with the alert tone
        assertFalse(a.findViewById(R.id.btn_history).isShown());
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.menu_history).isVisible());
        // The number of tones played before the selection is kept, so get(tones) is the first tone
        // played after it.
        int tones = org.robolectric.shadows.ShadowToneGenerator.getPlayedTones().size();
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_history));
        AppStart.settle();
        assertNull(find(a, OneTouchJobHistoryListFragment.class));
        assertEquals(android.media.ToneGenerator.TONE_PROP_NACK,
                org.robolectric.shadows.ShadowToneGenerator.getPlayedTones().get(tones).type());

        // the scanner needs a login now, and a user with the scanner right has one: the item opens the history
        Device.get().setUserAuthentication(true);
        // The login happens after authentication is switched on. The next onPreparePanel must then
        // show the item that was hidden for the guest.
        Device.get().login("yamada");
        AppStart.settle();
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.menu_history).isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_history));
        AppStart.settle();
        // the list is read on the app's command thread; its progress view goes when it has been
        View progress = find(a, OneTouchJobHistoryListFragment.class).getView().findViewById(R.id.layout_progress);
        AppStart.settle(() -> progress.getVisibility() != View.VISIBLE, "the history list to load");
        // The wait only stops once the progress view is no longer VISIBLE. The assertion pins the
        // state down to GONE, not INVISIBLE.
        assertEquals(View.GONE, progress.getVisibility());
    }

    // ---------------------------------------------------------------------------------------

    private static void pickAddressAndStart(MainActivity a, String name) {
        // The name is searched only inside TopFragment's view, so an equal text elsewhere on
        // screen is not picked up.
        View entry = findText(a.getFragmentManager().findFragmentByTag("TopFragment").getView(), name);
        // The walk climbs from the matched text view up to the adapter's item view, because
        // performItemClick and getPositionForView need the direct child of the AdapterView.
        while (!(entry.getParent() instanceof AdapterView)) {
            entry = (View) entry.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) entry.getParent();
        int position = grid.getPositionForView(entry);
        grid.performItemClick(entry, position, grid.getItemIdAtPosition(position));
        AppStart.settle();
        click(a.findViewById(R.id.btn_start));
        AppStart.settle();
    }

    /** The job data of the history row on the HDD, as the device's job history app hands it over; null for none. */
    private static String savedJobData() {
        // The database is opened read-only, so polling it while the history worker writes does not
        // change it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Device.HDD, "jp.co.velralio.advop.onetouchjob/jobhistory.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only the first row is read, and null is returned when the table has no rows.
        // try-with-resources closes the cursor, and finally closes the database on every path.
        try (Cursor c = db.query("jobhistory", new String[] { "JOBDATA" }, null, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Clicks, lets the screen's animations end (they give the touch back) and settles. */
    private static void click(View v) {
        v.performClick();
        AppStart.settle();
        // A second settle follows the one-second idle, so the work that the animations post when
        // they end is run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
    }

    private static ScanDestinationSettingDataHolder destinations(MainActivity a) {
        return (ScanDestinationSettingDataHolder) ((SmartScanApplication) a.getApplication())
                .getDestinationSettingDataHolder();
    }

    private static View row(ListView rows, int position) {
        // The view is built anew from the adapter with no view to reuse, so it reflects the
        // adapter's current data rather than the list's child on screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(MainActivity a, Class<T> type) {
        // The cast holds because find returns only fragments for which type.isInstance is true.
        return (T) find(a.getFragmentManager(), type);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Fragments that are not added, or that are being removed, are skipped, so a screen
            // that is closing is not taken for the one shown.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return f;
            }
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        // The text is compared after plain(), so the name matches even when the view shows it with
        // the wrapping characters.
        if (v instanceof TextView && text.equals(plain(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append('[').append(plain(((TextView) v).getText())).append(']');
        }
        // An AdapterView is walked through its adapter, so every item counts, including those not
        // laid out. The else branch keeps its on-screen children from being counted a second time.
        if (v instanceof AdapterView) {
            ListAdapter adapter = (ListAdapter) ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) v), sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The app's text views put zero-width characters between letters and no-break spaces for wrapping. */
    private static String plain(CharSequence text) {
        return String.valueOf(text).replace("\ufeff", "").replace('\u00a0', ' ');
    }
}
