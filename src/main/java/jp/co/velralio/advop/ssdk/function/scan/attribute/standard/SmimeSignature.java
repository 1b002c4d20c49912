/*
 * Represents the S/MIME signature request setting as ON for true and OFF for false, with category
 * SmimeSignature, name smimeSignature and the boolean as value. Constants can be obtained from a
 * single Boolean, from the strings "true" or "false", or in bulk from a list of booleans.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum SmimeSignature implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String SMIME_SIGNATURE = "smimeSignature";
    
    private final boolean value;
    
    private SmimeSignature(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return SmimeSignature.class;
    }

    @Override
    public String getName() {
        return SMIME_SIGNATURE;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    public static SmimeSignature fromBoolean(Boolean value) {
        for (SmimeSignature v : SmimeSignature.values()) {
            // A null argument matches neither autoboxed value, so it yields null.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static SmimeSignature fromString(String value) {
        for (SmimeSignature v : SmimeSignature.values()) {
            // Compares against the text of the stored boolean, so only the exact strings "true"
            // and "false" match; "TRUE", "on" or null all return null.
            if (v.getValue().toString().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<SmimeSignature> getSupportedValue(List<Boolean> value) {
        List<SmimeSignature> values;
        // Null input gives an immutable empty list; otherwise input order and duplicates are kept.
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<>();
            for (Boolean b : value) {
                // Elements that are null convert to null and are skipped, so [true, true, null]
                // yields [ON, ON].
                SmimeSignature bool = SmimeSignature.fromBoolean(b);
                if (bool != null) {
                    values.add(SmimeSignature.fromBoolean(b));
                }
            }
        }
        return values;
    }

}
