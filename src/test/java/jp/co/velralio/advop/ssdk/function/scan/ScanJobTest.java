package jp.co.velralio.advop.ssdk.function.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobListener;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartSDKApplication.class)
public class ScanJobTest {

    /** Records the states the job reports, in order. */
    static class Recorder implements ScanJobListener {
        final List<String> states = new ArrayList<String>();
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        volatile ScanJobEvent last;

        private synchronized void on(String state, ScanJobEvent event) {
            // consecutive repeats (one per scanned page) count once
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
                states.add(state);
            }
            last = event;
        }

        public void jobPending(ScanJobEvent e) { on("pending", e); }
        public void jobProcessing(ScanJobEvent e) { on("processing", e); }
        public void jobProcessingStop(ScanJobEvent e) { on("stopped", e); stopped.countDown(); }
        public void jobCompleted(ScanJobEvent e) { on("completed", e); ended.countDown(); }
        public void jobAborted(ScanJobEvent e) { on("aborted", e); ended.countDown(); }
        public void jobCanceled(ScanJobEvent e) { on("canceled", e); ended.countDown(); }
    }

    private Device device;
    private final ScanJob job = new ScanJob();
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        device = Device.install(RuntimeEnvironment.getApplication());
        // slow enough that each state is read before the next one
        device.rws().scanner().jobs().setStepMillis(300);
        job.addScanJobListener(recorder);
    }

    @After
    public void tearDown() {
        job.removeScanJobListener(recorder);
        Device.uninstall();
    }

    private HashScanRequestAttributeSet request() {
        HashScanRequestAttributeSet attributes = new HashScanRequestAttributeSet();
        attributes.add(JobMode.SCAN_AND_SEND);
        attributes.add(ScanColor.MONOCHROME_TEXT);
        MailAddressManualDestinationSetting mail = new MailAddressManualDestinationSetting();
        mail.setMailAddress("user@example.com");
        DestinationSetting destinations = new DestinationSetting();
        destinations.add(mail);
        attributes.add(destinations);
        return attributes;
    }

    @Test
    public void jobFromAttributesRunsToCompletedTellingTheListenerInOrder() throws Exception {
        assertTrue(job.scan(request(), null));

        assertTrue(recorder.ended.await(10, TimeUnit.SECONDS));
        List<String> expected = new ArrayList<String>();
        expected.add("pending");
        expected.add("processing");
        expected.add("completed");
        assertEquals(expected, recorder.states);
        ScanJobScanningInfo scanning = recorder.last.getAttributeSet().get(ScanJobScanningInfo.class);
        assertEquals(ScanJobState.COMPLETED, scanning.getScanningState());

        // the device got each attribute under its name
        @SuppressWarnings("unchecked")
        Map<String, Object> setting = (Map<String, Object>) device.rws().scanner().jobs()
                .job(job.getCurrentJobId()).status().get("jobSetting");
        assertEquals("scan_and_send", setting.get("jobMode"));
        assertEquals("monochrome_text", setting.get("scanColor"));
        assertEquals(1, ((List<?>) setting.get("destinationSetting")).size());
    }

    @Test
    public void cancelOfAStoppedJobEndsItCanceled() throws Exception {
        HashScanRequestAttributeSet attributes = request();
        // the job stops after the first original to wait for the next one
        attributes.add(ScanMethod.BATCH);
        assertTrue(job.scan(attributes, null));
        assertTrue(recorder.stopped.await(10, TimeUnit.SECONDS));

        assertTrue(job.cancelScanJob());

        assertTrue(recorder.ended.await(10, TimeUnit.SECONDS));
        assertEquals("canceled", recorder.states.get(recorder.states.size() - 1));
        assertEquals("canceled", device.rws().scanner().jobs().job(job.getCurrentJobId()).jobStatus());
    }
}
