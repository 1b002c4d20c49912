/*
 * Holds the detail entries of a scanner status response as a scan service attribute. getInstance
 * returns null for an absent array, so no attribute is created. The constructor copies the entries
 * once into a list that cannot be changed, and getScannerStatusDetails and toString both use that
 * list.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

/**
 * スキャナの状態の詳細(メッセージと追加情報)をまとめたサービス属性クラス.
 */
public final class ScannerStatusDetails implements ScanServiceAttribute {

    private final List<GetScannerStatusResponseBody.ScannerStatusDetail> details;

    /**
     * @param details スキャナ状態の詳細
     * @return サービス属性。details が null の場合は null
     */
    public static ScannerStatusDetails getInstance(GetScannerStatusResponseBody.ScannerStatusDetailArray details) {
        return details == null ? null : new ScannerStatusDetails(details);
    }

    ScannerStatusDetails(GetScannerStatusResponseBody.ScannerStatusDetailArray details) {
        List<GetScannerStatusResponseBody.ScannerStatusDetail> list = new ArrayList<GetScannerStatusResponseBody.ScannerStatusDetail>();
        // The array is only iterated, so the copy keeps the device's order; the entries added are
        // the response objects themselves, not copies of them.
        for (GetScannerStatusResponseBody.ScannerStatusDetail detail : details) {
            list.add(detail);
        }
        this.details = Collections.unmodifiableList(list);
    }

    /**
     * @return 詳細の一覧(変更不可、デバイスの順)
     */
    public List<GetScannerStatusResponseBody.ScannerStatusDetail> getScannerStatusDetails() {
        return details;
    }

    @Override
    public String toString() {
        // The text comes from the entries' own toString.
        return details.toString();
    }

    @Override
    public Class<?> getCategory() {
        return ScannerStatusDetails.class;
    }

    @Override
    public String getName() {
        return ScannerStatusDetails.class.getSimpleName();
    }
}
