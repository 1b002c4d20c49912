/*
 * Holds the custom original width, the side across the feed direction, as a length string.
 * getValue passes that string through unchanged, and getSupportedValue turns the device's range
 * into the bounds a caller may choose from.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * 原稿サイズをカスタムにする場合の横(送り方向と直角)の長さ(mm).
 * <p>
 * ジョブ設定のキーは "originalSizeCustomHorizontal"、値は長さ(mm)の文字列(例 "210.0").
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class OriginalSizeCustomHorizontal implements ScanRequestAttribute {

    private static final String NAME = "originalSizeCustomHorizontal";

    private final String value;

    /**
     * @param value 長さ(mm)の文字列
     */
    public OriginalSizeCustomHorizontal(String value) {
        // Nothing is parsed or range-checked here. A null, malformed or out-of-range string is
        // returned by getValue exactly as given.
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSizeCustomHorizontal.class;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * デバイスが返す範囲から、指定できる範囲を作成する.
     *
     * @param range デバイスが返す範囲
     * @return 指定できる範囲。range が null の場合は null
     */
    public static MaxMinSupported getSupportedValue(RangeElement range) {
        // Delegates wholly to MaxMinSupported, so these limits follow whatever that shared
        // conversion produces for the range.
        return MaxMinSupported.getMaxMinSupported(range);
    }
}
