/*
 * Represents the request setting for mixing single-sided and dual-sided pages as two constants, ON
 * for true and OFF for false. Each reports the category SingleSideDualSideMix, the name
 * singleSideDualSideMix and its boolean as value, and getSupportedValue converts a list of
 * booleans into constants.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum SingleSideDualSideMix implements ScanRequestAttribute {
    ON(true),
    OFF(false);
    
    private static final String SINGLE_SIDE_DUAL_SIDE_MIX = "singleSideDualSideMix";
    
    private final boolean value;
    
    private SingleSideDualSideMix(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return SingleSideDualSideMix.class;
    }

    @Override
    public String getName() {
        return SINGLE_SIDE_DUAL_SIDE_MIX;
    }

    @Override
    public Object getValue() {
        return value;
    }
    
    /**
     * Compares the autoboxed stored boolean with the argument, so Boolean.TRUE gives ON,
     * Boolean.FALSE gives OFF and null gives null.
     */
    private static SingleSideDualSideMix fromBoolean(Boolean value) {
        for (SingleSideDualSideMix v : SingleSideDualSideMix.values()) {
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
    
    public static List<SingleSideDualSideMix> getSupportedValue(List<Boolean> value) {
        List<SingleSideDualSideMix> values;
        // Null input returns an immutable empty list, so callers must not add to the result in
        // that case; otherwise a new list keeps input order and duplicates.
        if (value == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<SingleSideDualSideMix>();
            for (Boolean b : value) {
                // Null elements produce no constant and are skipped, so [false, null] yields
                // [OFF].
                SingleSideDualSideMix bool = SingleSideDualSideMix.fromBoolean(b);
                if (bool != null) {
                    values.add(SingleSideDualSideMix.fromBoolean(b));
                }
            }
        }
        return values;
    }

}
