package jp.co.velralio.advop.ssdk.function.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartSDKApplication.class)
public class ScanServiceTest {

    private Device device;
    private final ScanService service = ScanService.getService();

    @Before
    public void setUp() {
        device = Device.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        service.removeAllListener();
        Device.uninstall();
    }

    @Test
    public void scannerStatusChangeReachesTheAttributeListener() throws Exception {
        final CountDownLatch current = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        ScanServiceAttributeListener listener = new ScanServiceAttributeListener() {
            @Override
            public void attributeUpdate(ScanServiceAttributeEvent event) {
                current.countDown();
                if (event.getAttributes().get(ScannerState.class) == ScannerState.STOPPED) {
                    stopped.countDown();
                }
            }
        };
        AsyncConnectState state = service.addScanServiceAttributeListener(listener, null);
        assertEquals(AsyncConnectState.STATE.CONNECTED, state.getState());
        // once connected the listener is told the current status
        assertTrue(current.await(10, TimeUnit.SECONDS));

        // the scanner goes into an error
        device.setScannerAvailable(false);

        assertTrue(stopped.await(10, TimeUnit.SECONDS));
    }
}
