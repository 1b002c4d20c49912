package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class ScanJobStatusAttributesTest {

    private static final String JOB_STATUS = "{\"jobId\":\"7\",\"jobStatus\":\"processing_stopped\","
            + "\"jobStatusReasons\":[\"wait_for_next_original\"],"
            + "\"jobStatusDetails\":[{\"message\":\"scan_wait_next\",\"action\":\"continue\","
            + "\"additionalInfo\":[{\"id\":\"paper_size\",\"value\":[\"iso_a4\",\"jis_b5\"]}]}],"
            + "\"scanningInfo\":{\"jobStatus\":\"processing_stopped\","
            + "\"jobStatusReasons\":[\"wait_for_next_original\",\"not_known_here\"],"
            + "\"scannedCount\":3,\"validPageCount\":2,\"remainingTimeOfWaitingNextOriginal\":45},"
            + "\"sendingInfo\":{\"jobStatus\":\"pending\",\"totalDestinationCount\":2}}";

    @Test
    public void jobStatusJsonBecomesJobAttributes() {
        GetJobStatusResponseBody body =
                new GetJobStatusResponseBody(GenericJsonDecoder.<Object>decodeToMap(JOB_STATUS));

        ScanJobAttributeSet set = new HashScanJobAttributeSet();
        set.add(ScanJobState.fromString(body.getJobStatus()));
        set.add(ScanJobStateReasons.getInstance(body.getJobStatusReasons()));
        set.add(ScanJobStatusDetails.getInstance(body.getJobStatusDetails()));
        set.add(RestrictionPanelId.getInstance(body.getRestrictionPanelId()));
        set.add(ScanJobScanningInfo.getInstance(body.getScanningInfo()));
        set.add(ScanJobSendingInfo.getInstance(body.getSendingInfo()));
        set.add(ScanJobOcringInfo.getInstance(body.getOcringInfo()));

        assertEquals("7", body.getJobId());
        assertEquals(ScanJobState.PROCESSING_STOPPED, set.get(ScanJobState.class));
        // absent parts of the status give no attribute at all
        assertNull(set.get(RestrictionPanelId.class));
        assertNull(set.get(ScanJobOcringInfo.class));

        ScanJobScanningInfo scanning = set.get(ScanJobScanningInfo.class);
        assertEquals(ScanJobState.PROCESSING_STOPPED, scanning.getScanningState());
        // an unknown reason is dropped, a known one kept
        assertEquals(Collections.singleton(ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL),
                scanning.getScanningStateReasons().getReasons());
        assertEquals(3, scanning.getScannedCount());
        assertEquals(2, scanning.getValidPageCount());
        assertEquals(45, scanning.getRemainingTimeOfWaitingNextOriginal());

        ScanJobSendingInfo sending = set.get(ScanJobSendingInfo.class);
        assertEquals(ScanJobState.PENDING, sending.getSendingState());
        assertEquals(Integer.valueOf(2), sending.getTotalDestinationCount());
        assertNull(sending.getSentDestinationCount());

        GetJobStatusResponseBody.JobStatusDetail detail =
                set.get(ScanJobStatusDetails.class).getJobStatusDetails().get(0);
        assertEquals("scan_wait_next", detail.getMessage());
        assertEquals("continue", detail.getAction());
        GetJobStatusResponseBody.InfoData info = detail.getAdditionalInfo().get(0);
        assertEquals("paper_size", info.getId());
        assertEquals("jis_b5", info.getValue().get(1));
    }

    @Test
    public void attributeWithoutCategoryIsKeptUnderItsClass() {
        ScanJobAttributeSet set = new HashScanJobAttributeSet();
        GetJobStatusResponseBody.AdditionalInfo info = new GetJobStatusResponseBody.AdditionalInfo(null);
        set.add(new ScanJobResponseError("scan_error", info));

        ScanJobResponseError error = set.get(ScanJobResponseError.class);
        assertEquals("scan_error", error.getMessage());
        assertTrue(error.getAdditionalInfo() == info);
    }
}
