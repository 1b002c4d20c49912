/*
 * Turns the device's list of print-job reason strings into a read-only set of PrintJobStateReason
 * values, in first-seen order with repeats removed. Instances compare and hash only by that set,
 * so two reason lists that differ just in order or repeats give equal objects.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 送信結果の印刷ジョブの状態の理由をまとめたクラス.
 */
public final class PrintJobStateReasons {

    private final Set<PrintJobStateReason> reasons;

    /**
     * デバイスが返す理由の一覧から作成する.
     *
     * @param reasons 理由の文字列の一覧
     * @return 理由をまとめたオブジェクト。reasons が null の場合は null
     */
    public static PrintJobStateReasons getInstance(List<String> reasons) {
        return reasons == null ? null : new PrintJobStateReasons(reasons);
    }

    /**
     * Unknown or null strings are dropped; the order of the device is kept.
     */
    PrintJobStateReasons(List<String> reasons) {
        // LinkedHashSet keeps the first occurrence of each reason in list order. For example, a
        // string that appears twice adds only one entry.
        Set<PrintJobStateReason> set = new LinkedHashSet<PrintJobStateReason>();
        // The list itself is not null-checked here. Callers other than getInstance must pass a
        // non-null list, or the loop throws NullPointerException.
        for (String value : reasons) {
            PrintJobStateReason reason = PrintJobStateReason.fromString(value);
            if (reason != null) {
                set.add(reason);
            }
        }
        // The unmodifiable view lets getReasons hand out the set without copying, and callers
        // cannot change an instance's reasons.
        this.reasons = Collections.unmodifiableSet(set);
    }

    /**
     * @return 理由の集合(変更不可)
     */
    public Set<PrintJobStateReason> getReasons() {
        return reasons;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PrintJobStateReasons && reasons.equals(((PrintJobStateReasons) obj).reasons);
    }

    @Override
    public int hashCode() {
        return reasons.hashCode();
    }

    @Override
    public String toString() {
        return reasons.toString();
    }
}
