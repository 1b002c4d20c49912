/*
 * Maps each supported scan resolution to the string sent under the job setting key
 * "scanResolution". It also turns the device's list of resolution strings back into constants.
 * fromString finds a constant by linear search over values(). getSupportedValue builds on
 * fromString, so both return nothing for a string they do not know.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 読み取り解像度の設定値.
 * <p>
 * ジョブ設定のキーは "scanResolution"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum ScanResolution implements ScanRequestAttribute {
    /** 100dpi */
    DPI_100("dpi_100"),
    /** 150dpi */
    DPI_150("dpi_150"),
    /** 200dpi */
    DPI_200("dpi_200"),
    /** 300dpi */
    DPI_300("dpi_300"),
    /** 400dpi */
    DPI_400("dpi_400"),
    /** 600dpi */
    DPI_600("dpi_600");

    private static final String SCAN_RESOLUTION = "scanResolution";

    private final String value;

    ScanResolution(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ScanResolution.class;
    }

    @Override
    public String getName() {
        return SCAN_RESOLUTION;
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
    public static ScanResolution fromString(String value) {
        // The constant's own value is the receiver of equals, so a null argument matches nothing
        // and gives null rather than a NullPointerException.
        for (ScanResolution v : values()) {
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
    public static List<ScanResolution> getSupportedValue(List<String> values) {
        List<ScanResolution> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // Only the non-null branch returns a list that can be changed.
            list = new ArrayList<ScanResolution>();
            for (String value : values) {
                ScanResolution v = fromString(value);
                // Unknown strings are dropped and order and duplicates are kept, so ["dpi_200",
                // "dpi_999", "dpi_600"] gives [DPI_200, DPI_600].
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
