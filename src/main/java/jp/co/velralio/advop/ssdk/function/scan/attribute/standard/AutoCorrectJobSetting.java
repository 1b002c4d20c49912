/*
 * Two-valued job setting for device auto-correction: each constant holds the boolean sent as its
 * value, and getSupportedValue maps the device's list of booleans back to constants.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * ジョブ設定の矛盾をデバイスが自動補正するかの設定値.
 * <p>
 * ジョブ設定のキーは "autoCorrectJobSetting"、値は boolean.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum AutoCorrectJobSetting implements ScanRequestAttribute {
    /** 自動補正する */
    AUTO_CORRECT_ON(true),
    /** 自動補正しない */
    AUTO_CORRECT_OFF(false);

    private static final String AUTO_CORRECT_JOB_SETTING = "autoCorrectJobSetting";

    private final boolean value;

    AutoCorrectJobSetting(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return AutoCorrectJobSetting.class;
    }

    @Override
    public String getName() {
        return AUTO_CORRECT_JOB_SETTING;
    }

    @Override
    public Object getValue() {
        // Autoboxed to a Boolean, which fromBoolean relies on when it calls equals.
        return value;
    }

    /**
     * A null value matches no constant and gives null.
     */
    private static AutoCorrectJobSetting fromBoolean(Boolean value) {
        for (AutoCorrectJobSetting v : values()) {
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
    public static List<AutoCorrectJobSetting> getSupportedValue(List<Boolean> values) {
        // Keeps input order and duplicates: [true, null, false, true] gives [AUTO_CORRECT_ON,
        // AUTO_CORRECT_OFF, AUTO_CORRECT_ON].
        List<AutoCorrectJobSetting> list;
        if (values == null) {
            // Callers must not add to this result, since the empty list rejects changes; the other
            // branch returns a fresh mutable list.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<AutoCorrectJobSetting>();
            for (Boolean value : values) {
                AutoCorrectJobSetting v = fromBoolean(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
