/*
 * Boolean scan request attribute "lastPageOneSided" with ON and OFF constants. getSupportedValue
 * turns a list of booleans into constants by matching each one against the constants' boxed
 * values.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum LastPageOneSided implements ScanRequestAttribute {

    ON(true),
    OFF(false);

    private final boolean value;

    LastPageOneSided(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return LastPageOneSided.class;
    }

    private static final String LAST_PAGE_ONE_SIDED = "lastPageOneSided";

    @Override
    public String getName() {
        return LAST_PAGE_ONE_SIDED;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Compares each constant's boxed value with equals: true finds ON, false finds OFF, and null
     * matches neither, so null is returned.
     */
    private static LastPageOneSided fromBoolean(Boolean i) {
        for (LastPageOneSided lastPageOneSided : values()) {
            if (lastPageOneSided.getValue().equals(i)) {
                return lastPageOneSided;
            }
        }
        return null;
    }

    /**
     * Null input gives an immutable empty list. Null elements are skipped rather than throwing, so
     * [true, null, false] gives [ON, OFF].
     */
    public static List<LastPageOneSided> getSupportedValue(
            List<Boolean> values) {
        List<LastPageOneSided> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<LastPageOneSided>();
            for (Boolean value : values) {
                LastPageOneSided lastPageOneSided = fromBoolean(value);
                if (lastPageOneSided != null) {
                    list.add(fromBoolean(value));
                }
            }
        }
        return list;
    }
}
