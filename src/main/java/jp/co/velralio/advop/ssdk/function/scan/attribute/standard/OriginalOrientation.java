/*
 * Enumerates the original orientations sent under "originalOrientation" and filters the device's
 * list of supported strings down to matching constants. fromString compares exactly and
 * case-sensitively, and getSupportedValue calls it on each device string.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿セット方向の設定値.
 * <p>
 * ジョブ設定のキーは "originalOrientation"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum OriginalOrientation implements ScanRequestAttribute {
    /** 読める向き */
    READABLE("readable"),
    /** 読めない向き */
    UNREADABLE("unreadable");

    private static final String ORIGINAL_ORIENTATION = "originalOrientation";

    private final String value;

    OriginalOrientation(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        // The category is the enum class, shared by both constants.
        return OriginalOrientation.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_ORIENTATION;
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
    public static OriginalOrientation fromString(String value) {
        for (OriginalOrientation v : values()) {
            // equals is called on the constant's string, so a null argument matches nothing
            // instead of throwing.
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
    public static List<OriginalOrientation> getSupportedValue(List<String> values) {
        List<OriginalOrientation> list;
        if (values == null) {
            // The shared empty list cannot be added to, so callers that modify the result must
            // copy it first.
            list = Collections.emptyList();
        } else {
            // Device order is kept and duplicates are not removed. For example,
            // ["unreadable","READABLE","readable"] gives [UNREADABLE, READABLE], because matching
            // is case-sensitive.
            list = new ArrayList<OriginalOrientation>();
            for (String value : values) {
                OriginalOrientation v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
