/*
 * Wraps the magnification string sent under "magnification", which is either a percentage or the
 * FITTING marker.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 変倍の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "magnification"、値は倍率(%)の文字列、または用紙サイズに合わせる場合の
 * {@link #FITTING}("fitting"、サイズは {@link MagnificationSize} で指定する).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class Magnification implements ScanRequestAttribute {

    private static final String MAGNIFICATION = "magnification";

    /** 用紙サイズに合わせて変倍する場合の値 */
    public static final String FITTING = "fitting";

    private final String value;

    /**
     * @param value 倍率(%)の文字列(例 "100"、"70.7")、または "fitting"
     */
    public Magnification(String value) {
        // The string is stored as given: there is no check that it parses as a percentage or
        // equals FITTING, and null stays null.
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return Magnification.class;
    }

    @Override
    public String getName() {
        return MAGNIFICATION;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the stored string itself, so toString gives null for an object constructed with
        // null.
        return value;
    }
}
