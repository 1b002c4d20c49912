package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

/**
 * スキャナの状態の理由を、重大度とともにまとめたサービス属性クラス.
 */
public final class ScannerStateReasons implements ScanServiceAttribute {

    /**
     * Parallel with severities: entry i there is the severity of entry i here, and both lists have
     * the same length.
     */
    private final List<ScannerStateReason> reasons;
    private final List<Severity> severities;

    /**
     * @param reasons スキャナ状態の理由の一覧
     * @return サービス属性。reasons が null の場合は null
     */
    public static ScannerStateReasons getInstance(GetScannerStatusResponseBody.ScannerStatusReasonArray reasons) {
        return reasons == null ? null : new ScannerStateReasons(reasons);
    }

    /**
     * Reasons unknown to this library are dropped; a reason whose severity is unknown or absent is
     * kept with a null severity, so it is listed by getReasons but by no severity set.
     */
    ScannerStateReasons(GetScannerStatusResponseBody.ScannerStatusReasonArray reasons) {
        List<ScannerStateReason> reasonList = new ArrayList<ScannerStateReason>();
        List<Severity> severityList = new ArrayList<Severity>();
        for (GetScannerStatusResponseBody.ScannerStatusReason item : reasons) {
            ScannerStateReason reason = ScannerStateReason.fromString(item.getReason());
            if (reason != null) {
                reasonList.add(reason);
                // Added only together with a reason, which keeps the two lists index-aligned.
                severityList.add(Severity.fromString(item.getSeverity()));
            }
        }
        this.reasons = Collections.unmodifiableList(reasonList);
        // Left modifiable because no method exposes it.
        this.severities = severityList;
    }

    /**
     * @return 理由の一覧(変更不可、デバイスの順)
     */
    public List<ScannerStateReason> getReasons() {
        return reasons;
    }

    /**
     * 指定した重大度の理由を返す.
     *
     * @param severity 重大度
     * @return その重大度の理由の集合(該当しない場合は空)
     */
    public Set<ScannerStateReason> scannerStateReasonSet(Severity severity) {
        // LinkedHashSet keeps device order and folds a reason listed twice at the same severity
        // into one entry.
        Set<ScannerStateReason> set = new LinkedHashSet<ScannerStateReason>();
        for (int i = 0; i < reasons.size(); i++) {
            // A null argument selects the reasons whose severity was unknown or absent.
            if (severities.get(i) == severity) {
                set.add(reasons.get(i));
            }
        }
        return set;
    }

    @Override
    public String toString() {
        return reasons.toString();
    }

    @Override
    public Class<?> getCategory() {
        return ScannerStateReasons.class;
    }

    @Override
    public String getName() {
        return ScannerStateReasons.class.getSimpleName();
    }
}
