/*
 * Two-constant scan attribute "dropoutColor" that sets whether a particular colour is removed from
 * the original while reading, carried as a boolean. getSupportedValue maps reported boolean lists
 * onto the constants through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿の特定の色だけを消して読み込むかの設定値を格納するクラス
 * <ul>
 *  <li>ドロップアウトカラーを消す: {@link #ON}</li>
 *  <li>ドロップアウトカラーを消さない: {@link #OFF}</li>
 * </ul>
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum DropoutColor implements ScanRequestAttribute {
    ON(true),
    OFF(false);

    private static final String DROPOUT_COLOR = "dropoutColor";
    private final boolean value;

    /**
     * コンストラクタ
     *
     * @param bool 設定値
     */
    DropoutColor(boolean bool) {
        this.value = bool;
    }

    @Override
    public Class<?> getCategory() {
        return DropoutColor.class;
    }

    @Override
    public String getName() {
        return DROPOUT_COLOR;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    /**
     * Returns the constant whose boxed value equals the argument; null matches neither constant
     * and yields null.
     */
    private static DropoutColor fromBoolean(Boolean value) {
        for (DropoutColor v : DropoutColor.values()) {
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * A null list gives an immutable empty list; null entries are filtered out, so [false, null]
     * becomes [OFF].
     */
    public static List<DropoutColor> getSupportedValue(List<Boolean> ls) {
        List<DropoutColor> ret;
        if (ls == null) {
            ret = Collections.emptyList();
        } else {
            ret = new ArrayList<>();
            for (Boolean d : ls) {
                DropoutColor c = DropoutColor.fromBoolean(d);
                if (c != null) {
                    ret.add(DropoutColor.fromBoolean(d));
                }
            }
        }

        return ret;
    }
}
