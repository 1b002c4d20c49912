package jp.co.velralio.advop.ssdk.function.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversions shared by the function library.
 */
public final class Conversions {

    private Conversions() {
    }

    /**
     * An unmodifiable copy of a list the device reported, so a supported-value snapshot cannot be
     * changed afterwards; null gives an immutable empty list.
     */
    public static <T> List<T> getList(List<T> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        // The list is copied first, so later changes to the caller's list do not show through the
        // unmodifiable wrapper.
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }
}
