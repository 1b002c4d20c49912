/*
 * Maps the scan stamp request setting to two constants, ON for true and OFF for false, each
 * reporting the category ScanStamp, the name scanStamp and its boolean as value. getSupportedValue
 * turns a list of booleans into the matching constants through fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum ScanStamp implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String SCAN_STAMP = "scanStamp";
    
    private final boolean value;
    
    private ScanStamp(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return ScanStamp.class;
    }

    @Override
    public String getName() {
        return SCAN_STAMP;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    private static ScanStamp fromBoolean(Boolean value) {
        for (ScanStamp v : ScanStamp.values()) {
            // getValue autoboxes the stored boolean, so equals matches a Boolean of the same
            // state; a null element matches neither constant and yields null.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<ScanStamp> getSupportedValue(List<Boolean> value) {
        List<ScanStamp> values;
        // Null input gives an immutable empty list; otherwise order and duplicates are kept and
        // null elements are dropped, so [true, null, true] yields [ON, ON].
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<ScanStamp>();
            for (Boolean b : value) {
                ScanStamp bool = ScanStamp.fromBoolean(b);
                if (bool != null) {
                    values.add(ScanStamp.fromBoolean(b));
                }
            }
        }
        return values;
    }

}
