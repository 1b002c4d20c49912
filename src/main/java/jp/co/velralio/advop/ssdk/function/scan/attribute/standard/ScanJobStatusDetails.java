/*
 * Copies the detail entries of a job status response into a read-only list and offers that list as
 * a job attribute. getInstance maps a missing array to null; otherwise the list keeps the entries
 * in iteration order. The entries themselves are the response's own objects, shared rather than
 * copied.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * スキャンジョブの状態の詳細(メッセージ、操作、追加情報)をまとめたジョブ属性クラス.
 */
public final class ScanJobStatusDetails implements ScanJobAttribute {

    private final List<GetJobStatusResponseBody.JobStatusDetail> details;

    /**
     * ジョブ状態の詳細からジョブ属性を作成する.
     *
     * @param details ジョブ状態の詳細
     * @return ジョブ属性。details が null の場合は null
     */
    public static ScanJobStatusDetails getInstance(GetJobStatusResponseBody.JobStatusDetailArray details) {
        return details == null ? null : new ScanJobStatusDetails(details);
    }

    ScanJobStatusDetails(GetJobStatusResponseBody.JobStatusDetailArray details) {
        List<GetJobStatusResponseBody.JobStatusDetail> list = new ArrayList<GetJobStatusResponseBody.JobStatusDetail>();
        // For-each needs the array type to be Iterable. An empty array gives an empty list, never
        // null.
        for (GetJobStatusResponseBody.JobStatusDetail detail : details) {
            list.add(detail);
        }
        // Wrapping a fresh copy means later changes to the response array do not show here,
        // although the detail objects themselves are shared.
        this.details = Collections.unmodifiableList(list);
    }

    /**
     * @return 詳細の一覧(変更不可、デバイスの順)
     */
    public List<GetJobStatusResponseBody.JobStatusDetail> getJobStatusDetails() {
        return details;
    }

    @Override
    public String toString() {
        // The printed form depends on each detail's own toString.
        return details.toString();
    }

    @Override
    public Class<?> getCategory() {
        return ScanJobStatusDetails.class;
    }

    @Override
    public String getName() {
        return ScanJobStatusDetails.class.getSimpleName();
    }
}
