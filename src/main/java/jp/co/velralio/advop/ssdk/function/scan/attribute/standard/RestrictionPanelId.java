package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * ジョブを続けるために利用者が通る必要のあるパネル(認証画面など)の ID を保持するジョブ属性クラス.
 */
public final class RestrictionPanelId implements ScanJobAttribute {

    private final List<String> value;

    /**
     * @param value パネル ID の一覧
     * @return ジョブ属性。value が null の場合は null
     */
    public static RestrictionPanelId getInstance(List<String> value) {
        // A null list gives no attribute, rather than an attribute holding null.
        return value == null ? null : new RestrictionPanelId(value);
    }

    RestrictionPanelId(List<String> value) {
        // Stored as given, not copied.
        this.value = value;
    }

    /**
     * @return パネル ID の一覧
     */
    public List<String> getValue() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for a null list instead of throwing.
        return String.valueOf(value);
    }

    @Override
    public Class<?> getCategory() {
        return RestrictionPanelId.class;
    }

    @Override
    public String getName() {
        // The name is the simple class name, not a job setting key.
        return RestrictionPanelId.class.getSimpleName();
    }
}
