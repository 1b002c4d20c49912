/*
 * Composite scan attribute "divideSetting" that holds how many sheets are merged per split read
 * and a DivisionCheck flag for the confirmation dialog. getValue builds a map keyed "perSheets"
 * and "divisionCheck" from these two parts. The nested DivisionCheck enum converts reported
 * boolean lists into constants the same way Divide does.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public final class DivideSetting implements ScanRequestAttribute {
    private static final String DIVIDE_SETTING = "divideSetting";
    private static final String PER_SHEETS = "perSheets";
    private static final String DIVISION_CHECK = "divisionCheck";
    /**
     * The constructor always replaces this null with a new PerSheets, so the perSheets key is
     * always present in getValue's map.
     */
    private PerSheets perSheets = null;
    private DivisionCheck divisionCheck = null;

    public enum DivisionCheck {
        ON(true),
        OFF(false);
        private final boolean value;

        DivisionCheck(boolean b) {
            this.value = b;
        }

        public Object getValue() {
            return this.value;
        }

        /**
         * Boolean.equals against the boxed field; a null argument or no match returns null.
         */
        public static DivisionCheck fromBoolean(Boolean value) {
            for (DivisionCheck v : DivisionCheck.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * A null list gives an immutable empty list; null elements are skipped and order is kept.
         */
        public static List<DivisionCheck> getSupportedValue(List<Boolean> ls) {
            List<DivisionCheck> ret;
            if (ls == null) {
                ret = Collections.emptyList();
            } else {
                ret = new ArrayList<>();
                for (Boolean l : ls) {
                    DivisionCheck d = DivisionCheck.fromBoolean(l);
                    if (d != null) {
                        ret.add(DivisionCheck.fromBoolean(l));
                    }
                }
            }

            return ret;
        }
    }

    /**
     * コンストラクタ
     *
     * @param perSheets 分割読み込みで原稿を統合する枚数
     * @param divisionCheck 分割読み込みかの確認ダイアログを出すかの設定値
     */
    public DivideSetting(int perSheets, DivisionCheck divisionCheck) {
        this.perSheets = new PerSheets(perSheets);
        // divisionCheck may be null, in which case getValue leaves out its key.
        this.divisionCheck = divisionCheck;
    }

    @Override
    public Class<?> getCategory() {
        return DivideSetting.class;
    }

    @Override
    public String getName() {
        return DIVIDE_SETTING;
    }

    @Override
    public Object getValue() {
        // Builds a new map on each call, so changing the map does not change this setting; for
        // example, perSheets 3 with ON gives {perSheets=3, divisionCheck=true}.
        Map<String, Object> values = new HashMap<String, Object>();
        if (this.perSheets != null) {
            values.put(PER_SHEETS, this.perSheets.getValue());
        }
        if (this.divisionCheck != null) {
            values.put(DIVISION_CHECK, this.divisionCheck.getValue());
        }
        return values;
    }

    public PerSheets getPerSheets() {
        return this.perSheets;
    }

    public DivisionCheck getDivisionCheck() {
        return this.divisionCheck;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing DivideSetting. Calling setValue
     * on the instance returned by getPerSheets changes what later getValue calls report.
     */
    public class PerSheets {
        private int value = 0;

        public PerSheets(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }

        public void setValue(int i) {
            this.value = i;
        }
    }

}
