/*
 * Drives MainActivity against a simulated Device and checks how SmartScanService reacts from the
 * device's side. Each test launches the activity, or for the start-trigger test only installs the
 * device and the manifest receivers. It then changes device or lifecycle state and calls
 * AppStart.settle so the app handles the resulting events. Only after that does it assert on the
 * service's system and owner objects, or on the requests the device recorded. The helpers count
 * recorded panel requests and started services, and gather the text of the dialogs shown.
 */
package jp.co.velralio.advop.smartscanner.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

/**
 * What SmartScanService does in the background, each from the device's side: system state,
 * foreground ownership, help, display info, back button, app state and alerts, restore after
 * re-creation, and the start triggers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDutiesJobTest {

    /**
     * Action of the panel request that carries the app's state; both the last-request lookups and
     * the counting in appStats match on it.
     */
    private static final String SET_APP_STAT = "jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT";

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the device one test sets up does not remain for
        // the next.
        Device.uninstall();
    }

    private static SmartScanService service(MainActivity a) {
        // The service is reached through the application, not the activity; either cast throws
        // ClassCastException if the application or its service has another type.
        return (SmartScanService) ((SmartScanApplication) a.getApplication()).getSmartAppService();
    }

    @Test
    public void systemStateFollowsTheDevice() {
        // The second argument sets privacy protection on the device during launch, which is why
        // the state already reads ON before any later change.
        MainActivity a = AppStart.launch(null, d -> d.setPersonalInformationProtect(true)).get();
        SmartAppSystem system = service(a).getSystem();
        Device device = Device.get();
        assertEquals(SmartAppSystem.PersonalInformationProtectState.ON, system.getPersonalInformationProtectState());

        // Three device changes are made before a single settle; the assertions below read the
        // service only after that settle has let the app handle them.
        device.setPowerMode(Device.POWER_LOW, 0);
        device.setPanelState(Device.PANEL_OFF);
        device.setHdd(false, false);
        AppStart.settle();

        assertEquals(SmartAppSystem.PowerMode.LOW, system.getPowerMode());
        assertEquals(SmartAppSystem.PanelState.OFF, system.getPanelState());
        assertEquals(SmartAppSystem.HddState.NOT_CONNECT, system.getHddState());
        assertEquals(SmartAppSystem.HddAvailableState.NOT_AVAILABLE, system.getHddAvailableState());
    }

    @Test
    public void ownerDisplayInfoAndBackButtonFollowTheScreen() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        SmartScanService service = service(c.get());
        Device device = Device.get();
        assertEquals(SmartAppOwner.OwnerState.FOREGROUND, service.getAppOwner().getOwnerState());
        assertTrue(device.sdkService().isDispInfo());

        // Stopping the activity puts the app in the background: ownership must drop to BACKGROUND,
        // display info must be cleared and a back-button removal must have been sent.
        c.pause().stop();
        AppStart.settle();
        assertEquals(SmartAppOwner.OwnerState.BACKGROUND, service.getAppOwner().getOwnerState());
        assertFalse(device.sdkService().isDispInfo());
        assertNotNull(device.lastPanelRequest("android.intent.action.REMOVE_ENABLE_BACK_BUTTON"));

        // Restarting must give ownership back, and the SDK service must report "SCANNER" as the
        // foreground app.
        c.start().resume();
        AppStart.settle();
        assertEquals(SmartAppOwner.OwnerState.FOREGROUND, service.getAppOwner().getOwnerState());
        assertTrue(device.sdkService().isDispInfo());
        assertEquals("SCANNER", device.sdkService().foregroundApp());
    }

    @Test
    public void helpAnswersWithTheGuidanceShown() {
        MainActivity a = AppStart.launch(null).get();
        Device device = Device.get();
        // Opens the submenu and then the guidance screen from it, so the help keyword answered
        // afterwards must be the guidance title.
        a.findViewById(R.id.btn_submenu1).performClick();
        AppStart.settle();
        a.findViewById(R.id.btn_guidance).performClick();
        AppStart.settle();

        device.helpService().askHelpInfo(a.getPackageName());
        AppStart.settle();

        assertEquals(a.getString(R.string.txid_scan_d_sent_result_guidance_title),
                device.helpService().lastHelpInfo().getString("help_keyword"));
    }

    @Test
    public void scannerErrorIsShownAsAlertAndAppState() {
        MainActivity a = AppStart.launch(null).get();
        Device device = Device.get();

        // With the scanner gone, an alert is expected and the app state STAT_ERROR; the default of
        // -1 makes a missing STAT extra fail the check.
        device.setScannerAvailable(false);
        AppStart.settle();
        assertTrue(device.isAlertShown());
        Intent stat = device.lastPanelRequest(SET_APP_STAT);
        assertEquals(SmartSDKApplication.STAT_ERROR, stat.getIntExtra("STAT", -1));

        // A locale change sends the (error) state again, in the new language.
        int sent = appStats(device);
        a.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppStart.settle();
        assertTrue(appStats(device) > sent);

        // Recovery must close the alert and send STAT_NORMAL.
        device.setScannerAvailable(true);
        AppStart.settle();
        assertFalse(device.isAlertShown());
        assertEquals(SmartSDKApplication.STAT_NORMAL, device.lastPanelRequest(SET_APP_STAT).getIntExtra("STAT", -1));
    }

    @Test
    public void aFurtherScannerErrorUpdatesTheAlertShown() {
        AppStart.launch(null);
        Device device = Device.get();
        device.setScannerAvailable(false);
        AppStart.settle();
        assertTrue(device.isAlertShown());

        // The machine goes offline too: the alert shown now tells the new reason.
        device.setOfflineMode(Device.OFFLINE, -1, 0);
        AppStart.settle();
        // The alert already shown is updated, not opened again, and its reason must be "offline".
        Intent update = device.lastPanelRequest("jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.UPDATE_ALERT_DIALOG");
        assertNotNull(update);
        assertEquals("offline", update.getStringExtra("STATE_REASON"));
    }

    private static int appStats(Device device) {
        int n = 0;
        for (Intent request : device.panelRequests()) {
            // The constant is on the left, so a request without an action counts as zero instead
            // of throwing.
            n += SET_APP_STAT.equals(request.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void disabledAppIsRefusedTheForeground() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        // The app is disabled while it is in the foreground and then stopped, so the refusal is
        // checked on the return: owner INVALID, no display info, and the certification warning in
        // a dialog.
        Device.get().setDisabledApps(c.get().getPackageName());
        c.pause().stop();
        AppStart.settle();

        c.start().resume();
        AppStart.settle();

        assertEquals(SmartAppOwner.OwnerState.INVALID, service(c.get()).getAppOwner().getOwnerState());
        assertFalse(Device.get().sdkService().isDispInfo());
        assertTrue(dialogTexts(c.get()).contains(c.get().getString(R.string.txid_scmn_d_certification_warn)));
    }

    /** The texts of the dialogs shown. */
    private static String dialogTexts(MainActivity a) {
        StringBuilder sb = new StringBuilder();
        // Uses the framework fragment manager; dialog fragments whose dialog has not been created
        // are skipped. With no dialog the result is an empty string.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) {
                texts(((android.app.DialogFragment) f).getDialog().getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth first, appending the text of each TextView (buttons included,
     * being TextViews) with a newline; other leaf views add nothing.
     */
    private static void texts(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void settingsComeBackWhenTheHostCreatesTheAppAgain() {
        ActivityController<MainActivity> c = AppStart.launch(null);
        ScanJobSettingDataHolder holder = service(c.get()).getJobSettingHolder();
        // Picks the last colour label so the choice differs from a fresh holder's; an empty list
        // would throw on index -1.
        holder.setSelectedColor(holder.getColorLabelList().get(holder.getColorLabelList().size() - 1));
        Object chosen = holder.getSelectedColorValue();

        // The host stops the app and keeps its saved state; the settings go with the process.
        Bundle saved = new Bundle();
        // The saved state goes into the bundle before destroy, and reset clears the holder, so
        // only the relaunch with that bundle can put the chosen colour back into the same holder.
        c.pause().stop().saveInstanceState(saved).destroy();
        holder.reset();
        AppStart.launch(null, null, saved);

        assertEquals(chosen, holder.getSelectedColorValue());
    }

    @Test
    public void bootShortcutAndStartRequestStartTheService() {
        // No activity is launched: receivers come from the manifest and the device is installed on
        // the bare application, so service starts can come only from the device's messages.
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppStart.registerManifestReceivers(app);
        Device device = Device.install(app);

        device.legacyAppManager().sendBootShortcut(false, true);
        AppStart.settle();
        // Counts are cumulative: the shortcut gives one start, the start request a second.
        assertEquals(1, serviceStarts(device));

        device.sdkService().requestStartService();
        AppStart.settle();
        assertEquals(2, serviceStarts(device));
    }

    private static int serviceStarts(Device device) {
        int n = 0;
        for (Intent started : device.legacyAppManager().startedServices()) {
            // Each recorded intent must name a component; an intent without one would throw here.
            if (SmartScanService.class.getName().equals(started.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }
}
