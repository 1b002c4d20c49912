/*
 * Defines the two ways of reading originals, and each constant is itself a complete job setting
 * under one shared key. fromString maps a device string back to a constant, and getSupportedValue
 * filters a device list through fromString to build the methods the device offers.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿の読み取り方法(一括/SADF)の設定値.
 * <p>
 * ジョブ設定のキーは "scanMethod"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum ScanMethod implements ScanRequestAttribute {
    /** 一括 */
    BATCH("batch"),
    /** SADF */
    SADF("sadf");

    /**
     * Shared by both constants, so getName returns the same key whichever method is chosen.
     */
    private static final String SCAN_METHOD = "scanMethod";

    private final String value;

    ScanMethod(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ScanMethod.class;
    }

    @Override
    public String getName() {
        return SCAN_METHOD;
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
    public static ScanMethod fromString(String value) {
        // Exact, case-sensitive match against the two constants, so "sadf" gives SADF but "SADF"
        // gives null. Because equals is called on the constant's string, a null argument returns
        // null instead of throwing.
        for (ScanMethod v : values()) {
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
    public static List<ScanMethod> getSupportedValue(List<String> values) {
        List<ScanMethod> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // Each non-null input gets a new modifiable list in the device's order. The null
            // branch's shared empty list rejects add with UnsupportedOperationException, so
            // callers should not change the result.
            list = new ArrayList<ScanMethod>();
            for (String value : values) {
                ScanMethod v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
