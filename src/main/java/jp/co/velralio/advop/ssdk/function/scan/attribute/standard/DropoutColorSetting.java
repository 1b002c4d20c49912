/*
 * Composite scan attribute "dropoutColorSetting" that pairs which colour to remove with how
 * strongly to remove it. Each choice is an enum whose constants carry a lowercase wire string.
 * getValue writes the chosen strings into a map under "eraseColor" and "eraseColorLevel". Each
 * enum's fromString and getSupportedValue map reported string lists back to constants, and unlike
 * the boolean attributes, unmatched strings are kept as null entries.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 読み込み時にドロップアウトカラーを消す設定を格納するクラス
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */

public final class DropoutColorSetting implements ScanRequestAttribute {
    private static final String DROPOUT_COLOR_SETTING = "dropoutColorSetting";
    private static final String ERASE_COLOR = "eraseColor";
    private static final String ERASE_COLOR_LEVEL = "eraseColorLevel";
    /**
     * Either field is null when the constructor receives null; getValue then omits that key, and
     * the matching getter returns null.
     */
    private EraseColor eraseColor = null;
    private EraseColorLevel eraseColorLevel = null;

    /**
     * ドロップアウトカラーの色設定
     *
     */
    public enum EraseColor {
        CHROMATIC_COLOR("chromatic_color"),
        RED("red"),
        GREEN("green"),
        BLUE("blue");

        private final String value;

        /**
         * コンストラクタ
         *
         * @param val 値
         */
        EraseColor(String val) {
            this.value = val;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Exact, case-sensitive match on the wire string, so "Red" or null returns null.
         */
        public static EraseColor fromString(String value) {
            for (EraseColor v : EraseColor.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * A null list gives an immutable empty list; otherwise every element keeps its position,
         * so ["red", "pink"] becomes [RED, null] and the result size equals the input size.
         */
        public static List<EraseColor> getSupportedValue(List<String> ls) {
            List<EraseColor> ret;
            if (ls == null) {
                ret = Collections.emptyList();
            } else {
                ret = new ArrayList<>();
                for (String l : ls) {
                    ret.add(EraseColor.fromString(l));
                }
            }
            return ret;

        }
    }

    /**
     * ドロップアウトカラーの色彩レベル設定
     *
     */
    public enum EraseColorLevel {
        LEVEL1("level1"),
        LEVEL2("level2"),
        LEVEL3("level3"),
        LEVEL4("level4"),
        LEVEL5("level5");

        private final String value;

        /**
         * コンストラクタ
         *
         * @param val 値
         */
        EraseColorLevel(String val) {
            this.value = val;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Case-sensitive match on the wire string; "level6" or null returns null.
         */
        public static EraseColorLevel fromString(String value) {
            for (EraseColorLevel v : EraseColorLevel.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Works like EraseColor.getSupportedValue: unmatched strings become null entries instead
         * of being dropped.
         */
        public static List<EraseColorLevel> getSupportedValue(List<String> ls) {
            List<EraseColorLevel> ret;
            if (ls == null) {
                ret = Collections.emptyList();
            } else {
                ret = new ArrayList<>();
                for (String l : ls) {
                    ret.add(EraseColorLevel.fromString(l));
                }
            }
            return ret;
        }
    }

    /**
     *
     * @param eraseColor ドロップアウトカラーの色設定
     * @param eraseColorLevel ドロップアウトカラーの色彩レベル設定
     */
    public DropoutColorSetting(EraseColor eraseColor, EraseColorLevel eraseColorLevel) {
        this.eraseColor = eraseColor;
        this.eraseColorLevel = eraseColorLevel;
    }

    @Override
    public Class<?> getCategory() {
        return DropoutColorSetting.class;
    }

    @Override
    public String getName() {
        return DROPOUT_COLOR_SETTING;
    }

    @Override
    public Object getValue() {
        // Builds a new map on each call; RED with LEVEL2 gives {eraseColor="red",
        // eraseColorLevel="level2"}.
        Map<String, Object> values = new HashMap<String, Object>();
        if (this.eraseColor != null) {
            values.put(ERASE_COLOR, this.eraseColor.getValue());
        }
        if (this.eraseColorLevel != null) {
            values.put(ERASE_COLOR_LEVEL, this.eraseColorLevel.getValue());
        }
        return values;
    }

    public EraseColor getEraseColor() {
        return this.eraseColor;
    }

    public EraseColorLevel getEraseColorLevel() {
        return this.eraseColorLevel;
    }
}
