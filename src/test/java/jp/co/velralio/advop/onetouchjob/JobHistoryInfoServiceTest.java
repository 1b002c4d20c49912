/*
 * Drives the job history service the way apps and the monitor service do, with ordered broadcasts,
 * and checks both the result code each request gets back and the RES_* answer the service
 * broadcasts afterwards. setUp registers one receiver that collects every answer into mAnswers.
 * answer() waits for the first answer of an action and removes it, and list() clears whatever is
 * left, so answers never read stay behind for later checks. Each test starts only after the
 * service's database file exists and its data-access flag is off. tearDown uninstalls the Device.
 */
package jp.co.velralio.advop.onetouchjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/**
 * The job history service as the apps call it: ordered requests answered with a result code and
 * then a RES_* broadcast to the requesting package, on the database on the device's HDD.
 */
@RunWith(RobolectricTestRunner.class)
public class JobHistoryInfoServiceTest {

    /**
     * Prefix shared by every request and answer action; first() compares P plus the short action
     * name with the intent's action.
     */
    private static final String P = "jp.co.velralio.advop.onetouchjob.";
    /**
     * setUp waits for this file to exist, and the layout-reset test waits for it to disappear.
     */
    private static final File DB = new File(Device.HDD, "jp.co.velralio.advop.onetouchjob/jobhistory.db");

    private Application mApp;
    /**
     * Every answer the receiver catches, in order of arrival; answer() removes what it returns and
     * list() clears the rest, so an empty list means nothing unread came back.
     */
    private final List<Intent> mAnswers = new ArrayList<Intent>();
    /**
     * Incremented after each use in saveRequest, so every saved request carries a later start time
     * than the one before.
     */
    private long mStartTime = 1000000L;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        AppStart.registerManifestReceivers(mApp);
        // Device must be installed before the service is started below; tearDown uninstalls it
        // again.
        Device.install(mApp);
        IntentFilter filter = new IntentFilter();
        // Only these nine actions are recorded, the update notification included; any other
        // broadcast never reaches mAnswers.
        for (String a : new String[] { "RES_SAVE_HISTORY_INFO", "RES_LOAD_HISTORY_INFO", "RES_LOAD_HISTORY_LIST_INFO",
                "RES_DELETE_HISTORY_INFO", "RES_UPDATE_FAVORITE_INFO", "RES_LOAD_HISTORY_ONETOUCH_JOB_INFO",
                "RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO", "RES_GET_SAVE_LOCATION", "HISTORY_UPDATE_NOTIFICATION" }) {
            filter.addAction(P + a);
        }
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAnswers.add(intent);
            }
        }, filter);
        // the device starts the service; it asks the device whether the HDD is usable, then its
        // worker creates the database (it accesses data until then)
        mApp.startService(new Intent(mApp, JobHistoryInfoService.class));
        // settle keeps running pending work until the condition holds; the text names what was
        // awaited if it never does.
        AppStart.settle(() -> DB.exists() && !JobHistoryInfoService.isDataAccess(), "the job history database");
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void savedJobComesBackFromEachLoad() throws Exception {
        // save() already checked the request's result code; this checks the RESULT extra of the
        // RES_SAVE_HISTORY_INFO answer itself.
        assertEquals(0, save("yamada", "{\"job\":1}", "send_job").getIntExtra("RESULT", -1));
        // Each save is followed by an update notice carrying the saving user.
        assertEquals("yamada", answer("HISTORY_UPDATE_NOTIFICATION").getStringExtra("INFO_LOGIN_USRID"));

        // "dsp 1" comes from saveRequest, which keeps only the digits of {"job":1}, giving "1".
        JSONObject row = list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA").getJSONObject(0);
        assertEquals("dsp 1", row.getString("disp_data"));
        assertTrue(row.getBoolean("own"));
        // A single row is loaded by the "no" the list gave it.
        Intent load = request("LOAD_HISTORY_INFO", "yamada", "INFO_JOB_HISTORY_ID", row.getString("no"));
        assertEquals(0, load.getIntExtra("RESULT", -1));
        assertEquals("{\"job\":1}", answer("RES_LOAD_HISTORY_INFO").getStringExtra("INFO_JOB_DATA"));

        // list() strips "_APP" from the action to find the answer,
        // RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO.
        JSONObject oneTouch = list("LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", "yamada",
                "INFO_ONETOUCH_JOB_LIST_DATA").getJSONObject(0);
        // saveRequest names the destination "Yamada" only for job 1.
        assertEquals("Yamada", oneTouch.getJSONObject("disp_data").getString("dest_name"));
        assertFalse(oneTouch.getBoolean("favorite_info"));
        request("LOAD_HISTORY_ONETOUCH_JOB_INFO", "yamada", "INFO_ONETOUCH_JOB_HISTORY_ID", oneTouch.getString("no"));
        // The save set no INFO_ONETOUCH_JOB_DATA, yet the one-touch load answers with the job
        // data.
        assertEquals("{\"job\":1}", answer("RES_LOAD_HISTORY_ONETOUCH_JOB_INFO").getStringExtra("INFO_ONETOUCH_JOB_DATA"));
    }

    @Test
    public void requestWithoutItsParametersIsRefusedAndNotAnswered() {
        Intent save = saveRequest("yamada", "{\"job\":1}", "send_job");
        // With its job data removed, the save is refused with result code -1.
        save.removeExtra("INFO_JOB_DATA");
        assertEquals(-1, send(save).getIntExtra("RESULT", 0));
        // No history id is given, so the load is refused as well.
        assertEquals(-1, request("LOAD_HISTORY_INFO", "yamada", null, null).getIntExtra("RESULT", 0));
        // the service's worker answers in order: the next request's answer comes first
        assertEquals(0, request("LOAD_HISTORY_LIST_INFO", "yamada", null, null).getIntExtra("RESULT", -1));
        // Consumes the list answer; the refused requests must have produced no answer at all.
        answer("RES_LOAD_HISTORY_LIST_INFO");
        assertTrue(mAnswers.toString(), mAnswers.isEmpty());
    }

    @Test
    public void sameJobAgainKeepsOneRowAndEachUserKeepsTen() throws Exception {
        // The same job saved twice leaves a single row.
        save("yamada", "{\"job\":0}", "send_job");
        save("yamada", "{\"job\":0}", "send_job");
        assertEquals(1, list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA").length());
        // Jobs 1 to 10 make eleven different jobs for the user, so the oldest, job 0, must fall
        // out.
        for (int i = 1; i <= 10; i++) {
            save("yamada", "{\"job\":" + i + "}", "send_job");
        }
        JSONArray rows = list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA");
        assertEquals(10, rows.length());
        assertFalse(rows.toString().contains("dsp 0"));
    }

    @Test
    public void sameOneTouchJobAgainKeepsOneOneTouchRow() throws Exception {
        // Each round consumes its answer so the next round waits for a fresh one.
        for (int i = 0; i < 2; i++) {
            Intent save = saveRequest("yamada", "{\"job\":1}", "send_job");
            save.putExtra("INFO_ONETOUCH_JOB_DATA", "{\"job\":1,\"dest\":\"Yamada\"}");
            // -99 is the initial code send() starts with; it would show that no receiver set a
            // code.
            assertEquals(0, send(save).getIntExtra("RESULT", -99));
            answer("RES_SAVE_HISTORY_INFO");
        }
        assertEquals(1, list("LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", "yamada", "INFO_ONETOUCH_JOB_LIST_DATA").length());
    }

    @Test
    public void favouriteOutlivesTheUsersLimitInTheOneTouchList() throws Exception {
        // Ten saves fill the user's history up to the limit.
        for (int i = 1; i <= 10; i++) {
            save("yamada", "{\"job\":" + i + "}", "send_job");
        }
        // Row 0 of the one-touch list is taken as the oldest, job 1 with destination "Yamada".
        String oldest = list("LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", "yamada", "INFO_ONETOUCH_JOB_LIST_DATA")
                .getJSONObject(0).getString("no");
        Intent favourite = new Intent(P + "UPDATE_FAVORITE_INFO");
        favourite.putExtra("INFO_FAVORITE", true);
        request(favourite, "yamada", "INFO_ONETOUCH_JOB_HISTORY_ID", oldest);
        // The favourite answer carries the updated one-touch list, with the favoured row placed
        // last.
        JSONArray favoured = new JSONObject(answer("RES_UPDATE_FAVORITE_INFO").getStringExtra("INFO_ONETOUCH_JOB_LIST_DATA"))
                .getJSONArray("job_history_list");
        JSONObject last = favoured.getJSONObject(favoured.length() - 1);
        assertEquals(oldest, last.getString("no"));
        assertTrue(last.getBoolean("favorite_info"));

        // The eleventh job pushes the user past ten rows.
        save("yamada", "{\"job\":11}", "send_job");
        String oneTouch = list("LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", "yamada", "INFO_ONETOUCH_JOB_LIST_DATA").toString();
        // The favoured job 1 stays, job 11 is added, and job 2, now the oldest row that is not a
        // favourite, is dropped; the closing quote makes the match exact.
        assertTrue(oneTouch, oneTouch.contains("Yamada") && oneTouch.contains("dest 11") && !oneTouch.contains("dest 2\""));
        String plain = list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA").toString();
        // The plain list keeps no favourites, so job 1 is gone there; the quote after "dsp 1"
        // keeps "dsp 11" from matching.
        assertTrue(plain, plain.contains("dsp 11") && !plain.contains("dsp 1\""));
    }

    @Test
    public void deleteRemovesTheRowsAndAnswersWhatIsLeft() throws Exception {
        save("yamada", "{\"job\":1}", "send_job");
        save("yamada", "{\"job\":2}", "send_job");
        String first = list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA").getJSONObject(0).getString("no");
        Intent delete = new Intent(P + "DELETE_HISTORY_INFO");
        // Ids for a delete go in as a String array.
        delete.putExtra("INFO_JOB_HISTORY_ID", new String[] { first });
        assertEquals(0, request(delete, "yamada", null, null).getIntExtra("RESULT", -1));
        // The delete answers with the rows that remain, under "jobhistorylist".
        JSONArray left = new JSONObject(answer("RES_DELETE_HISTORY_INFO").getStringExtra("INFO_JOB_LIST_DATA"))
                .getJSONArray("jobhistorylist");
        assertEquals(1, left.length());
        assertEquals("dsp 2", left.getJSONObject(0).getString("disp_data"));
    }

    @Test
    public void addressBookChangePurgesSendJobsAndLayoutResetDropsTheHistory() throws Exception {
        // Sets entry 00003 as frequent first, so that clearing the flag later is the address book
        // change.
        Device.get().addressBook().setFrequent("00003", true);
        AppStart.settle();
        // One send job and one print job, so the purge can be told apart from a full clear.
        save("yamada", "{\"job\":1}", "send_job");
        save("yamada", "{\"job\":2}", "print_job");

        // After this change only the print job is expected to remain.
        Device.get().addressBook().setFrequent("00003", false);
        AppStart.settle();
        // the purge's notice names no user (a save's names its user)
        while (answer("HISTORY_UPDATE_NOTIFICATION").hasExtra("INFO_LOGIN_USRID")) {
            continue;
        }
        JSONArray left = list("LOAD_HISTORY_LIST_INFO", "yamada", "INFO_JOB_LIST_DATA");
        assertEquals(1, left.length());
        assertEquals("print_job", left.getJSONObject(0).getString("job_type"));

        // Resetting the launcher layout must delete the database file.
        Device.get().launcher().initializeLayout();
        AppStart.settle(() -> !DB.exists(), "the history to be dropped");
    }

    @Test
    public void busyDatabaseHoldsOffSleepOfflineAndSuppress() {
        // While data access is flagged, the monitor's asks are answered with the app's package
        // name, and suppress is answered with false for that package.
        JobHistoryInfoService.setDataAccess(true);
        assertEquals(mApp.getPackageName(), ask("POWER_MODE_ASK", "POWER_MODE", 5).getString("RESPONCE_APPLI_NAME"));
        assertEquals(mApp.getPackageName(), ask("APPLI_OFFLINE_ASK", "MODE", 3).getString("RESPONCE_APPLI_NAME"));
        assertFalse(ask("SUPPRESS_ASK", null, 0).getBoolean(mApp.getPackageName(), true));

        // With the flag cleared, the asks come back with no result extras.
        JobHistoryInfoService.setDataAccess(false);
        assertNull(ask("POWER_MODE_ASK", "POWER_MODE", 5));
        assertNull(ask("SUPPRESS_ASK", null, 0));
    }

    @Test
    public void saveLocationIsTheHddAndAServerWithoutAddressRefusesLoads() {
        Intent get = new Intent(P + "GET_SAVE_LOCATION");
        // Without REQUESTING_PACKAGE the request is refused with -1.
        assertEquals(-1, send(get).getIntExtra("RESULT", 0));
        get.putExtra("REQUESTING_PACKAGE", mApp.getPackageName());
        assertEquals(0, send(get).getIntExtra("RESULT", -1));
        Intent location = answer("RES_GET_SAVE_LOCATION");
        assertEquals(0, location.getIntExtra("RESULT", -1));
        // Location 0 is the one answered on a fresh start.
        assertEquals(0, location.getIntExtra("INFO_SAVE_LOCATION", -1));

        Intent change = new Intent(P + "CHANGE_SAVE_LOCATION");
        // After the location is changed to 1, a list load is refused with -2.
        change.putExtra("INFO_SAVE_LOCATION", 1);
        mApp.sendBroadcast(change);
        AppStart.settle();
        assertEquals(-2, request("LOAD_HISTORY_LIST_INFO", "yamada", null, null).getIntExtra("RESULT", 0));
    }

    // ---------------------------------------------------------------------------------------

    /** Saves a job as an app does: the request is taken (result code 0); returns the answer. */
    private Intent save(String user, String jobData, String jobType) {
        // The request must be taken with code 0; -99 would mean that no code was set.
        assertEquals(0, send(saveRequest(user, jobData, jobType)).getIntExtra("RESULT", -99));
        return answer("RES_SAVE_HISTORY_INFO");
    }

    private Intent saveRequest(String user, String jobData, String jobType) {
        // Keeps only the digits, so {"job":10} gives "10"; the display strings built from it tell
        // the rows apart.
        String n = jobData.replaceAll("\\D", "");
        Intent save = new Intent(P + "SAVE_HISTORY_INFO");
        save.putExtra("REQUESTING_PACKAGE", mApp.getPackageName());
        save.putExtra("INFO_LOGIN_USRID", user);
        save.putExtra("INFO_ACTIVITY_NAME", "MainActivity");
        save.putExtra("INFO_JOB_START_TIME", mStartTime++);
        save.putExtra("INFO_JOB_TYPE", jobType);
        save.putExtra("INFO_JOB_LIST_DSP", "dsp " + n);
        save.putExtra("INFO_JOB_DATA", jobData);
        // Only job 1 gets the destination name "Yamada"; every other job gets "dest n".
        save.putExtra("INFO_ONETOUCH_JOB_LIST_DSP", "{\"dest_name\":\"" + (n.equals("1") ? "Yamada" : "dest " + n) + "\"}");
        return save;
    }

    /** The list a load answers, as the rows of its JSON. */
    private JSONArray list(String action, String user, String key) throws Exception {
        assertEquals(0, request(action, user, null, null).getIntExtra("RESULT", -1));
        // One-touch list actions end in "_APP" but their answers do not, so the suffix is removed
        // before waiting.
        Intent answer = answer("RES_" + action.replace("_APP", ""));
        // Notices and any other answers pending are dropped, so later answer() calls see only new
        // ones.
        mAnswers.clear();
        JSONObject data = new JSONObject(answer.getStringExtra(key));
        // The one-touch lists use "job_history_list"; the plain and delete lists use
        // "jobhistorylist".
        return data.getJSONArray(data.has("job_history_list") ? "job_history_list" : "jobhistorylist");
    }

    private Intent request(String action, String user, String idKey, String id) {
        return request(new Intent(P + action), user, idKey, id);
    }

    private Intent request(Intent intent, String user, String idKey, String id) {
        intent.putExtra("REQUESTING_PACKAGE", mApp.getPackageName());
        intent.putExtra("INFO_LOGIN_USRID", user);
        intent.putExtra("APP_UUID", "1");
        // idKey is null for requests that carry no history id.
        if (idKey != null) {
            intent.putExtra(idKey, id);
        }
        return send(intent);
    }

    /** Sends an ordered request; the result code comes back as extra RESULT, the result extras as extras. */
    private Intent send(Intent intent) {
        // An array, so the anonymous receiver can hand the intent back.
        final Intent[] result = new Intent[1];
        // The final receiver runs after every other receiver; -99 is the initial result code.
        mApp.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                Intent r = new Intent();
                // false: nothing is created when no receiver added result extras.
                Bundle extras = getResultExtras(false);
                if (extras != null) {
                    r.putExtras(extras);
                }
                r.putExtra("RESULT", getResultCode());
                result[0] = r;
            }
        }, null, -99, null, null);
        // The broadcast is only delivered while settling; the assert fails if the final receiver
        // never ran.
        AppStart.settle();
        assertNotNull("no result for " + intent.getAction(), result[0]);
        return result[0];
    }

    /** Asks as the device's monitor service does; returns the result extras (null when none). */
    private Bundle ask(String action, String key, int value) {
        // Asks use the monitor service's action prefix, not P.
        Intent ask = new Intent("jp.co.velralio.advop.monitorservice." + action);
        if (key != null) {
            ask.putExtra(key, value);
        }
        Bundle extras = send(ask).getExtras();
        // The RESULT extra that send() added is removed, so only the service's own extras are
        // counted.
        extras.remove("RESULT");
        return extras.isEmpty() ? null : extras;
    }

    /** The first answer of the action, once the service's worker has sent it. */
    private Intent answer(String action) {
        // Waits until an answer of that action has arrived.
        AppStart.settle(() -> first(action) != null, "the answer " + action);
        Intent i = first(action);
        // Removed, so the next call for the same action finds the next answer.
        mAnswers.remove(i);
        return i;
    }

    private Intent first(String action) {
        // Iterates over a copy, because the receiver may add answers meanwhile.
        for (Intent i : new ArrayList<Intent>(mAnswers)) {
            if ((P + action).equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
