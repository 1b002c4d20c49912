/*
 * Holds the scanning part of a job status: its state, its reasons, two page counts and the time
 * left waiting for the next original. All of these are copied from the device's response when the
 * object is built and fixed after that. The reasons and counts are filled in with defaults so
 * callers need no null checks on them; only the state can still be null.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Collections;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * 読み取り系の情報を持つジョブ属性クラス.
 */
public final class ScanJobScanningInfo implements ScanJobAttribute {

    private final ScanJobState scanningState;
    private final ScanJobStateReasons scanningStateReasons;
    private final int scannedCount;
    private final int validPageCount;
    private final int remainingTimeOfWaitingNextOriginal;

    /**
     * @param scanningInfo ジョブ状態の読み取り系の情報
     * @return ジョブ属性。scanningInfo が null の場合は null
     */
    public static ScanJobScanningInfo getInstance(GetJobStatusResponseBody.ScanningInfo scanningInfo) {
        return scanningInfo == null ? null : new ScanJobScanningInfo(scanningInfo);
    }

    /**
     * Missing counts become 0; missing reasons become an empty set, so the reasons are never null.
     */
    ScanJobScanningInfo(GetJobStatusResponseBody.ScanningInfo scanningInfo) {
        // An absent or unknown status string gives a null state, because fromString has no default
        // value.
        this.scanningState = ScanJobState.fromString(scanningInfo.getJobStatus());
        ScanJobStateReasons reasons = ScanJobStateReasons.getInstance(scanningInfo.getJobStatusReasons());
        // Falls back to an empty reasons object so getScanningStateReasons never returns null. The
        // fallback list is empty, so the reasons constructor's loop runs zero times.
        this.scanningStateReasons = reasons != null ? reasons
                : new ScanJobStateReasons(Collections.<String>emptyList());
        // A missing count becomes 0, so a caller cannot tell a count the device left out from a
        // real zero. For example, a response without scannedCount reads as 0 pages scanned.
        this.scannedCount = intValue(scanningInfo.getScannedCount());
        this.validPageCount = intValue(scanningInfo.getValidPageCount());
        this.remainingTimeOfWaitingNextOriginal = intValue(scanningInfo.getRemainingTimeOfWaitingNextOriginal());
    }

    /**
     * Unboxes with 0 as the default. Without the check, assigning a null Integer to an int field
     * would throw NullPointerException.
     */
    private static int intValue(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * @return 読み取りの状態。デバイスが返さない、または未知の値の場合は null
     */
    public ScanJobState getScanningState() {
        return scanningState;
    }

    /**
     * @return 読み取りの状態の理由(null にならない)
     */
    public ScanJobStateReasons getScanningStateReasons() {
        return scanningStateReasons;
    }

    /**
     * @return 読み取った枚数
     */
    public int getScannedCount() {
        return scannedCount;
    }

    /**
     * @return 送信する(白紙などを除いた)ページ数
     */
    public int getValidPageCount() {
        return validPageCount;
    }

    /**
     * @return 次原稿を待つ残り時間(秒)
     */
    public int getRemainingTimeOfWaitingNextOriginal() {
        return remainingTimeOfWaitingNextOriginal;
    }

    @Override
    public String toString() {
        // Reasons print through their set, for example
        // scanningStateReasons:[wait_for_next_original], because each reason prints as its device
        // string.
        return "{scanningState:" + scanningState + ", scanningStateReasons:" + scanningStateReasons
                + ", scannedCount:" + scannedCount + ", validPageCount:" + validPageCount
                + ", remainingTimeOfWaitingNextOriginal:" + remainingTimeOfWaitingNextOriginal + "}";
    }

    @Override
    public Class<?> getCategory() {
        return ScanJobScanningInfo.class;
    }

    @Override
    public String getName() {
        return ScanJobScanningInfo.class.getSimpleName();
    }
}
