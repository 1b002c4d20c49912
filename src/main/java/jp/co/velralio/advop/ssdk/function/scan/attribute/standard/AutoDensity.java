package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 自動濃度の設定値.
 * <p>
 * ジョブ設定のキーは "autoDensity"、値は boolean.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum AutoDensity implements ScanRequestAttribute {
    /** 自動濃度にする */
    ON(true),
    /** 自動濃度にしない */
    OFF(false);

    private static final String AUTO_DENSITY = "autoDensity";

    private final boolean value;

    AutoDensity(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        // One category for both constants, so a set holds either ON or OFF, never both.
        return AutoDensity.class;
    }

    @Override
    public String getName() {
        return AUTO_DENSITY;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * A null value matches no constant and gives null.
     */
    private static AutoDensity fromBoolean(Boolean value) {
        for (AutoDensity v : values()) {
            // getValue is a boxed non-null Boolean, so a null value never matches and no exception
            // is thrown.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * デバイスが返す値の一覧から、対応する値の一覧を作成する.
     * <p>
     * A null list gives an immutable empty list; null entries are dropped.
     */
    public static List<AutoDensity> getSupportedValue(List<Boolean> values) {
        List<AutoDensity> list;
        if (values == null) {
            // This branch gives an immutable list, the other a modifiable one; callers that add to
            // the result must not rely on either.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<AutoDensity>();
            // Order and duplicates follow the input: [false, true, false] gives [OFF, ON, OFF].
            for (Boolean value : values) {
                AutoDensity v = fromBoolean(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
