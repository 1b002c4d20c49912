/*
 * Holds the custom original width used when reading through the automatic document feeder, as a
 * length string that getValue returns unchanged. The static helper turns the device's feeder range
 * into the bounds a caller may choose from.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * 自動原稿送り装置で読み取る場合のカスタムサイズの横の長さ(mm).
 * <p>
 * ジョブ設定のキーは "originalSizeCustomHorizontalAdfRange"、値は長さ(mm)の文字列(例 "210.0").
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class OriginalSizeCustomHorizontalAdfRange implements ScanRequestAttribute {

    private static final String NAME = "originalSizeCustomHorizontalAdfRange";

    private final String value;

    /**
     * @param value 長さ(mm)の文字列
     */
    public OriginalSizeCustomHorizontalAdfRange(String value) {
        // The string is stored without parsing or a bounds check. Keeping it within the range from
        // getSupportedValue is left to the caller.
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSizeCustomHorizontalAdfRange.class;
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
        // Delegates wholly to MaxMinSupported, the same conversion the flatbed width uses, so both
        // report limits in the same form.
        return MaxMinSupported.getMaxMinSupported(range);
    }
}
