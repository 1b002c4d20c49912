package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿面(片面/両面/見開き)の設定値.
 * <p>
 * ジョブ設定のキーは "originalSide"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum OriginalSide implements ScanRequestAttribute {
    /** 片面 */
    ONE_SIDE("one_side"),
    /** 両面 左右開き */
    TOP_TO_TOP("top_to_top"),
    /** 両面 上下開き */
    TOP_TO_BOTTOM("top_to_bottom"),
    /** 見開き */
    SPREAD("spread");

    /**
     * The job setting key, the same for all four constants.
     */
    private static final String ORIGINAL_SIDE = "originalSide";

    private final String value;

    OriginalSide(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSide.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_SIDE;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * 文字列表記から値を返す。一致しない場合(null を含む)は null.
     */
    public static OriginalSide fromString(String value) {
        // Matches on the device string, not the constant name: "top_to_bottom" gives
        // TOP_TO_BOTTOM, "TOP_TO_BOTTOM" gives null. A null argument cannot throw.
        for (OriginalSide v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * デバイスが返す値の一覧から、対応する値の一覧を作成する.
     * <p>
     * A null list gives an immutable empty list; unknown or null strings are dropped.
     *
     * @param values デバイスが返す値の一覧
     * @return 対応する値の一覧
     */
    public static List<OriginalSide> getSupportedValue(List<String> values) {
        List<OriginalSide> list;
        if (values == null) {
            // Callers must copy this list before adding to it, since adding throws
            // UnsupportedOperationException.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<OriginalSide>();
            for (String value : values) {
                OriginalSide v = fromString(value);
                if (v != null) {
                    // Device order and duplicates are kept, e.g. ["spread", "x", "one_side",
                    // "spread"] gives [SPREAD, ONE_SIDE, SPREAD].
                    list.add(v);
                }
            }
        }
        return list;
    }
}
