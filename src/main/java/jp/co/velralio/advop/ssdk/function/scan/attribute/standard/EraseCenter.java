/*
 * Boolean scan request attribute "eraseCenter" with ON and OFF constants, whose getValue returns
 * the boxed flag. getSupportedValue maps a list of booleans to these constants.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum EraseCenter implements ScanRequestAttribute {

    ON(true),
    OFF(false);

    private final boolean value;
    private static final String NAME_ERASE_CENTER = "eraseCenter";

    EraseCenter(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return EraseCenter.class;
    }

    @Override
    public String getName() {
        return NAME_ERASE_CENTER;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Null input gives an immutable empty list. Otherwise each element maps to ON if true and OFF
     * if false, keeping order and duplicates: [true, false, true] gives [ON, OFF, ON]. A null
     * element throws NullPointerException when unboxed.
     */
    public static List<EraseCenter> getSupportedValue(
            List<Boolean> values) {
        List<EraseCenter> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>();
            for (Boolean value : values)
                list.add(value ? ON : OFF);
        }
        return list;
    }
}
