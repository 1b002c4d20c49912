/*
 * Enumerates the output trays for originals sent under "originalOutputExit" and maps the device's
 * list of supported tray strings to constants. getSupportedValue relies on fromString, which
 * matches each constant's string exactly, so a string that differs only in case matches nothing.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿の排出先の設定値.
 * <p>
 * ジョブ設定のキーは "originalOutputExit"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum OriginalOutputExit implements ScanRequestAttribute {
    /** 上トレイ */
    UPPER_TRAY("upper_tray"),
    /** 下トレイ */
    LOWER_TRAY("lower_tray");

    private static final String ORIGINAL_OUTPUT_EXIT = "originalOutputExit";

    private final String value;

    OriginalOutputExit(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        // Both constants report the enum class as their category.
        return OriginalOutputExit.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_OUTPUT_EXIT;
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
    public static OriginalOutputExit fromString(String value) {
        for (OriginalOutputExit v : values()) {
            // A null argument reaches equals as its parameter, not its receiver, so it matches
            // nothing rather than throwing.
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
    public static List<OriginalOutputExit> getSupportedValue(List<String> values) {
        List<OriginalOutputExit> list;
        if (values == null) {
            // A null list gives the shared immutable empty list, so adding to the result then
            // throws UnsupportedOperationException.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<OriginalOutputExit>();
            // Each string is matched on its own, and a repeated string is added again. For
            // example, ["lower_tray","side_tray",null] gives [LOWER_TRAY].
            for (String value : values) {
                OriginalOutputExit v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
