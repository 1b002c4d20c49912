/*
 * Defines the two places an original can be read from, and each constant is itself a complete job
 * setting under one shared key. fromString maps a device string back to a constant, and
 * getSupportedValue runs each string of a device list through fromString to build the choices the
 * device offers.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿を読み取る装置の設定値.
 * <p>
 * ジョブ設定のキーは "scanDevice"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum ScanDevice implements ScanRequestAttribute {
    /** 自動原稿送り装置 */
    ADF("adf"),
    /** 原稿ガラス */
    FLATBED("flatbed");

    /**
     * Shared by both constants, so getName returns the same key whichever device is chosen.
     */
    private static final String SCAN_DEVICE = "scanDevice";

    private final String value;

    ScanDevice(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ScanDevice.class;
    }

    @Override
    public String getName() {
        return SCAN_DEVICE;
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
    public static ScanDevice fromString(String value) {
        // Checks the two constants in order with an exact, case-sensitive match, so "adf" gives
        // ADF but "ADF" gives null. Calling equals on the constant's string means a null argument
        // cannot throw.
        for (ScanDevice v : values()) {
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
    public static List<ScanDevice> getSupportedValue(List<String> values) {
        List<ScanDevice> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // Each non-null input gets a new modifiable list in the device's order. The null
            // branch instead returns the shared empty list, which rejects add with
            // UnsupportedOperationException.
            list = new ArrayList<ScanDevice>();
            for (String value : values) {
                ScanDevice v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
