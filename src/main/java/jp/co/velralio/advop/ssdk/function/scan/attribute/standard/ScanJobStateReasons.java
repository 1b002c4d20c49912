/*
 * Turns the device's reason strings into a read-only, ordered set of ScanJobStateReason values and
 * offers it as a job attribute that can also be iterated directly. getInstance returns null for a
 * missing list, while the package-private constructor accepts null and gives an empty set. The
 * scanning info uses that constructor path for its empty fallback.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * スキャンジョブの状態の理由をまとめたジョブ属性クラス.
 */
public final class ScanJobStateReasons implements ScanJobAttribute, Iterable<ScanJobStateReason> {

    private final Set<ScanJobStateReason> reasons;

    /**
     * デバイスが返す理由の一覧からジョブ属性を作成する.
     *
     * @param reasons 理由の文字列の一覧
     * @return ジョブ属性。reasons が null の場合は null
     */
    public static ScanJobStateReasons getInstance(List<String> reasons) {
        return reasons == null ? null : new ScanJobStateReasons(reasons);
    }

    /**
     * Unknown or null strings are dropped; the order of the device is kept.
     */
    ScanJobStateReasons(List<String> reasons) {
        // Insertion order keeps the device's order, and repeats collapse: for example, ["other",
        // "other"] gives the single reason OTHER.
        Set<ScanJobStateReason> set = new LinkedHashSet<ScanJobStateReason>();
        // This guard lets the constructor build an empty set from a null list, a case getInstance
        // never reaches.
        if (reasons != null) {
            for (String value : reasons) {
                ScanJobStateReason reason = ScanJobStateReason.fromString(value);
                if (reason != null) {
                    set.add(reason);
                }
            }
        }
        this.reasons = Collections.unmodifiableSet(set);
    }

    /**
     * @return 理由の集合(変更不可)
     */
    public Set<ScanJobStateReason> getReasons() {
        return reasons;
    }

    @Override
    public Iterator<ScanJobStateReason> iterator() {
        // Iterates the unmodifiable view, so calling remove through this iterator throws
        // UnsupportedOperationException.
        return reasons.iterator();
    }

    @Override
    public boolean equals(Object obj) {
        // Set equality ignores order, so [OTHER, USER_REQUEST] equals [USER_REQUEST, OTHER], and
        // hashCode agrees with that.
        return obj instanceof ScanJobStateReasons && reasons.equals(((ScanJobStateReasons) obj).reasons);
    }

    @Override
    public int hashCode() {
        return reasons.hashCode();
    }

    @Override
    public String toString() {
        return reasons.toString();
    }

    @Override
    public Class<?> getCategory() {
        return ScanJobStateReasons.class;
    }

    @Override
    public String getName() {
        return ScanJobStateReasons.class.getSimpleName();
    }
}
