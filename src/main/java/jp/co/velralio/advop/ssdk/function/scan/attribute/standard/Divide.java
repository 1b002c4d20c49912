/*
 * Two-constant scan attribute that sets whether originals on the glass are read one sheet at a
 * time, sent under the name "divide" with a boolean value. getSupportedValue turns a reported list
 * of booleans into the matching constants through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿台の原稿を1枚ずつ分割して読み込むかの設定を格納クラス
 * <ul>
 *  <li>分割: {@link #ON}</li>
 *  <li>一括: {@link #OFF}</li>
 * </ul>
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum Divide implements ScanRequestAttribute {
    /**
     * 分割する
     */
    ON(true),
    /**
     * 一括する
     */
    OFF(false);

    private static final String DIVIDE = "divide";
    private final boolean value;

    /**
     * コンストラクタ
     *
     * @param bool 設定値
     */
    Divide(boolean bool) {
        this.value = bool;
    }

    @Override
    public Class<?> getCategory() {
        return Divide.class;
    }

    @Override
    public String getName() {
        return DIVIDE;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    /**
     * Compares the boxed field with the argument using Boolean.equals, so a null argument matches
     * no constant and yields null.
     */
    private static Divide fromBoolean(Boolean value) {
        for (Divide v : Divide.values()) {
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * A null list gives an immutable empty list; otherwise null elements are dropped and order is
     * kept, so [true, null, false] becomes [ON, OFF].
     */
    public static List<Divide> getSupportedValue(List<Boolean> ls) {
        List<Divide> ret;
        if (ls == null) {
            ret = Collections.emptyList();
        } else {
            ret = new ArrayList<>();
            for (Boolean l : ls) {
                Divide d = Divide.fromBoolean(l);
                if (d != null) {
                    ret.add(Divide.fromBoolean(l));
                }
            }
        }

        return ret;
    }

}
