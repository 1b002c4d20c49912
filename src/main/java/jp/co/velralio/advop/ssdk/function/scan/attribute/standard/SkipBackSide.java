/*
 * Represents the skip-back-side request setting as ON for true and OFF for false, each with
 * category SkipBackSide, name skipBackSide and its boolean as value. getSupportedValue maps a list
 * of booleans to these constants through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum SkipBackSide implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String SKIP_BACK_SIDE = "skipBackSide";
    
    private final boolean value;
    
    private SkipBackSide(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return SkipBackSide.class;
    }

    @Override
    public String getName() {
        return SKIP_BACK_SIDE;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    private static SkipBackSide fromBoolean(Boolean value) {
        for (SkipBackSide v : SkipBackSide.values()) {
            // The stored boolean is autoboxed before equals, so a null argument matches nothing
            // and the method returns null.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<SkipBackSide> getSupportedValue(List<Boolean> value) {
        List<SkipBackSide> values;
        // Null input yields an immutable empty list; any other list yields a new list in input
        // order with duplicates kept.
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<SkipBackSide>();
            for (Boolean b : value) {
                // Skipping null results drops null elements, so [true, null, false] becomes [ON,
                // OFF].
                SkipBackSide bool = SkipBackSide.fromBoolean(b);
                if (bool != null) {
                    values.add(SkipBackSide.fromBoolean(b));
                }
            }
        }
        return values;
    }

}
