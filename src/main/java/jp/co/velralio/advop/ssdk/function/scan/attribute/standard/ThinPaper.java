/*
 * Represents the thin-paper request setting as ON for true and OFF for false, each with category
 * ThinPaper, name thinPaper and its boolean as value. getSupportedValue maps a list of booleans to
 * these constants through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum ThinPaper implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String THIN_PAPER = "thinPaper";
    
    private final boolean value;
    
    private ThinPaper(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ThinPaper.class;
    }

    @Override
    public String getName() {
        return THIN_PAPER;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    private static ThinPaper fromBoolean(Boolean value) {
        for (ThinPaper v : ThinPaper.values()) {
            // The autoboxed stored boolean is compared with equals, so a null argument matches
            // nothing and the method returns null.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<ThinPaper> getSupportedValue(List<Boolean> value) {
        List<ThinPaper> values;
        // Null input returns an immutable empty list; any other list yields a new list in input
        // order with duplicates kept.
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<ThinPaper>();
            for (Boolean b : value) {
                // Null elements yield no constant and are dropped, so [false, null, true] becomes
                // [OFF, ON].
                ThinPaper bool = ThinPaper.fromBoolean(b);
                if (bool != null) {
                    values.add(ThinPaper.fromBoolean(b));
                }
            }
        }
        return values;
    }
}
