/*
 * Holds the OCR part of a job status, its state and its reasons, converted once from the device's
 * response and fixed afterwards. getInstance is the null-tolerant entry point, and either part can
 * still end up null.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * OCR 系の情報を持つジョブ属性クラス.
 */
public final class ScanJobOcringInfo implements ScanJobAttribute {

    private final ScanJobState ocringState;
    private final ScanJobStateReasons ocringStateReasons;

    /**
     * @param ocringInfo ジョブ状態の OCR 系の情報
     * @return ジョブ属性。ocringInfo が null の場合は null
     */
    public static ScanJobOcringInfo getInstance(GetJobStatusResponseBody.OcringInfo ocringInfo) {
        return ocringInfo == null ? null : new ScanJobOcringInfo(ocringInfo);
    }

    ScanJobOcringInfo(GetJobStatusResponseBody.OcringInfo ocringInfo) {
        // An absent or unrecognised status string leaves the state null instead of throwing,
        // because fromString has no default.
        this.ocringState = ScanJobState.fromString(ocringInfo.getJobStatus());
        // Unlike the scanning info, no empty fallback is made, so a missing reason list stays
        // null.
        this.ocringStateReasons = ScanJobStateReasons.getInstance(ocringInfo.getJobStatusReasons());
    }

    public ScanJobState getOcringState() {
        return ocringState;
    }

    /**
     * @return OCR の状態の理由。デバイスが返さない場合は null
     */
    public ScanJobStateReasons getOcringStateReasons() {
        return ocringStateReasons;
    }

    @Override
    public String toString() {
        // String concatenation prints a null part as "null", so a missing state reads as
        // ocringState:null.
        return "{ocringState:" + ocringState + ", ocringStateReasons:" + ocringStateReasons + "}";
    }

    @Override
    public Class<?> getCategory() {
        return ScanJobOcringInfo.class;
    }

    @Override
    public String getName() {
        return ScanJobOcringInfo.class.getSimpleName();
    }
}
