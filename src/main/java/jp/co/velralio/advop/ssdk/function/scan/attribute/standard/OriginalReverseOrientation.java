/*
 * Enumerates the switch for reading originals upside down, sent under "originalReverseOrientation"
 * as a boolean, and converts the device's list of supported booleans into constants. Because
 * fromBoolean is private, getSupportedValue is the only public conversion from device booleans
 * offered here.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿の天地を反転して読み取るかの設定値.
 * <p>
 * ジョブ設定のキーは "originalReverseOrientation"、値は boolean.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum OriginalReverseOrientation implements ScanRequestAttribute {
    /** 反転する */
    ON(true),
    /** 反転しない */
    OFF(false);

    private static final String ORIGINAL_REVERSE_ORIENTATION = "originalReverseOrientation";

    /**
     * getValue returns this value boxed as a Boolean, and fromBoolean compares against that boxed
     * value.
     */
    private final boolean value;

    OriginalReverseOrientation(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalReverseOrientation.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_REVERSE_ORIENTATION;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * A null value matches no constant and gives null.
     */
    private static OriginalReverseOrientation fromBoolean(Boolean value) {
        for (OriginalReverseOrientation v : values()) {
            // Comparing the constant's boxed value with the argument, rather than the other way
            // round, keeps a null entry from throwing.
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
    public static List<OriginalReverseOrientation> getSupportedValue(List<Boolean> values) {
        List<OriginalReverseOrientation> list;
        if (values == null) {
            // The empty list returned here is immutable, unlike the list built in the other
            // branch.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<OriginalReverseOrientation>();
            for (Boolean value : values) {
                OriginalReverseOrientation v = fromBoolean(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
