/*
 * Holds the sending part of a job status: its state, its reasons and three destination counts,
 * converted once from the device's response. Unlike the scanning info, nothing here gets a
 * default, so every getter can return null when the device left that item out.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * 送信系の情報を持つジョブ属性クラス.
 */
public final class ScanJobSendingInfo implements ScanJobAttribute {

    private final ScanJobState sendingState;
    private final ScanJobStateReasons sendingStateReasons;
    /**
     * Kept as Integer rather than int, so a missing count stays null instead of reading as zero.
     * Callers must check for null before doing arithmetic.
     */
    private final Integer totalDestinationCount;
    private final Integer sentDestinationCount;
    private final Integer erroredDestinationCount;

    /**
     * @param sendingInfo ジョブ状態の送信系の情報
     * @return ジョブ属性。sendingInfo が null の場合は null
     */
    public static ScanJobSendingInfo getInstance(GetJobStatusResponseBody.SendingInfo sendingInfo) {
        return sendingInfo == null ? null : new ScanJobSendingInfo(sendingInfo);
    }

    ScanJobSendingInfo(GetJobStatusResponseBody.SendingInfo sendingInfo) {
        // An absent or unknown status string gives a null state rather than an exception.
        this.sendingState = ScanJobState.fromString(sendingInfo.getJobStatus());
        // There is no empty fallback here, so a missing reason list leaves this field null.
        this.sendingStateReasons = ScanJobStateReasons.getInstance(sendingInfo.getJobStatusReasons());
        // The three counts are copied as given. Nothing checks that sent plus errored stays within
        // the total.
        this.totalDestinationCount = sendingInfo.getTotalDestinationCount();
        this.sentDestinationCount = sendingInfo.getSentDestinationCount();
        this.erroredDestinationCount = sendingInfo.getErroredDestinationCount();
    }

    public ScanJobState getSendingState() {
        return sendingState;
    }

    /**
     * @return 送信の状態の理由。デバイスが返さない場合は null
     */
    public ScanJobStateReasons getSendingStateReasons() {
        return sendingStateReasons;
    }

    /**
     * @return 宛先の総数。デバイスが返さない場合は null
     */
    public Integer getTotalDestinationCount() {
        return totalDestinationCount;
    }

    /**
     * @return 送信を終えた宛先の数。デバイスが返さない場合は null
     */
    public Integer getSentDestinationCount() {
        return sentDestinationCount;
    }

    /**
     * @return 送信に失敗した宛先の数。デバイスが返さない場合は null
     */
    public Integer getErroredDestinationCount() {
        return erroredDestinationCount;
    }

    @Override
    public String toString() {
        // A missing count prints as "null", for example totalDestinationCount:null.
        return "{sendingState:" + sendingState + ", sendingStateReasons:" + sendingStateReasons
                + ", totalDestinationCount:" + totalDestinationCount + ", sentDestinationCount:"
                + sentDestinationCount + ", erroredDestinationCount:" + erroredDestinationCount + "}";
    }

    @Override
    public Class<?> getCategory() {
        return ScanJobSendingInfo.class;
    }

    @Override
    public String getName() {
        return ScanJobSendingInfo.class.getSimpleName();
    }
}
