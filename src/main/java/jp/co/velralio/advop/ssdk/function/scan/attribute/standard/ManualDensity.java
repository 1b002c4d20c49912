/*
 * Holds the density level sent under "manualDensity" and turns the range the device reports into a
 * MaxMinSupported.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * 手動濃度の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "manualDensity"、値は整数(0 が標準、正で濃く、負で薄く).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class ManualDensity implements ScanRequestAttribute {

    private static final String MANUAL_DENSITY = "manualDensity";

    /**
     * Boxed, so null can be stored and is then sent as null. The constructor does not check the
     * value against the device range.
     */
    private final Integer value;

    public ManualDensity(Integer value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ManualDensity.class;
    }

    @Override
    public String getName() {
        return MANUAL_DENSITY;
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
        // The result is whatever getMaxMinSupported builds from the range; the null case described
        // in the javadoc depends on that method.
        return MaxMinSupported.getMaxMinSupported(range);
    }
}
