package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 読み取りカラーの設定値.
 * <p>
 * ジョブ設定のキーは "scanColor"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum ScanColor implements ScanRequestAttribute {
    /** 白黒 文字 */
    MONOCHROME_TEXT("monochrome_text"),
    /** 白黒 文字・写真 */
    MONOCHROME_TEXT_PHOTO("monochrome_text_photo"),
    /** 白黒 文字(線画) */
    MONOCHROME_TEXT_LINEART("monochrome_text_lineart"),
    /** 白黒 写真 */
    MONOCHROME_PHOTO("monochrome_photo"),
    /** 白黒 図面 */
    MONOCHROME_DRAWING("monochrome_drawing"),
    /** グレースケール */
    GRAYSCALE("grayscale"),
    /** フルカラー 文字・写真 */
    COLOR_TEXT_PHOTO("color_text_photo"),
    /** フルカラー 光沢写真 */
    COLOR_GLOSSY_PHOTO("color_glossy_photo"),
    /** 自動カラー選択 */
    AUTO_COLOR("auto_color");

    /**
     * Job setting key shared by every constant. The constant's own string is the value sent.
     */
    private static final String SCAN_COLOR = "scanColor";

    private final String value;

    ScanColor(String value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ScanColor.class;
    }

    @Override
    public String getName() {
        return SCAN_COLOR;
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
    public static ScanColor fromString(String value) {
        for (ScanColor v : values()) {
            // Calling equals on the constant's string keeps a null argument from throwing. The
            // match is exact and case-sensitive, so "Grayscale" gives null.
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
    public static List<ScanColor> getSupportedValue(List<String> values) {
        List<ScanColor> list;
        if (values == null) {
            // This list is immutable, while the one built below is a new ArrayList. Treat the
            // result as read-only either way.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<ScanColor>();
            // The device's order is kept, and so are repeats, unlike the reason sets.
            for (String value : values) {
                ScanColor v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
