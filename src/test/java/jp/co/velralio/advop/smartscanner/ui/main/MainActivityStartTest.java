/*
 * Launches the main activity through AppStart and checks three things: every tag in
 * AppStart.MAIN_SCREEN is described as shown, the application holds its smart app service, and the
 * scan service reports an idle scanner with at least one supported attribute.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @After
    public void tearDown() {
        // Runs after every test, even one whose assertions failed.
        Device.uninstall();
    }

    @Test
    public void startShowsTheMainScreenWithTheDevicesStartUpData() {
        ActivityController<MainActivity> controller = AppStart.launch(null);
        MainActivity activity = controller.get();

        String screen = AppStart.describe(activity);
        for (String tag : AppStart.MAIN_SCREEN) {
            // The whole screen description is the failure message, so a missing tag shows what the
            // screen did contain.
            assertTrue(screen, screen.contains(tag + ": shown"));
        }
        assertNotNull(((SmartScanApplication) activity.getApplication()).getSmartAppService());
        assertEquals(ScannerState.IDLE, ScanService.getService().getAttributes().get(ScannerState.class));
        assertTrue(ScanService.getService().getSupportedAttributes().size() > 0);
    }
}
