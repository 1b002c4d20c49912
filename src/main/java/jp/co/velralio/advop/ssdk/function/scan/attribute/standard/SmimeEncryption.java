/*
 * Represents the S/MIME encryption request setting as ON for true and OFF for false, with category
 * SmimeEncryption, name smimeEncryption and the boolean as value. fromBoolean is public here, so
 * callers can convert a single flag as well as a whole list through getSupportedValue.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum SmimeEncryption implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String SMIME_ENCRYPTION = "smimeEncryption";
    
    private final boolean value;
    
    private SmimeEncryption(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return SmimeEncryption.class;
    }

    @Override
    public String getName() {
        return SMIME_ENCRYPTION;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    public static SmimeEncryption fromBoolean(Boolean value) {
        for (SmimeEncryption v : SmimeEncryption.values()) {
            // Equality on the autoboxed stored boolean: Boolean.TRUE gives ON, Boolean.FALSE gives
            // OFF, and null gives null.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<SmimeEncryption> getSupportedValue(List<Boolean> value) {
        List<SmimeEncryption> values;
        // A null list gives an immutable empty list; otherwise elements are converted in order,
        // duplicates kept.
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<>();
            for (Boolean b : value) {
                SmimeEncryption bool = SmimeEncryption.fromBoolean(b);
                // Null elements convert to null and are left out, so [null, true] yields [ON].
                if (bool != null) {
                    values.add(SmimeEncryption.fromBoolean(b));
                }
            }
        }
        return values;
    }

}
