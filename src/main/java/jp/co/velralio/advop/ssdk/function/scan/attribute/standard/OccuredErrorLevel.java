package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * スキャナで発生しているエラーの程度.
 * <p>
 * toString gives the string the device uses, e.g. FATAL_ERROR gives "fatal_error".
 */
public enum OccuredErrorLevel implements ScanServiceAttribute {
    /** A condition below an error, e.g. while the device shows its address book registration screen. */
    WARNING("warning"),
    ERROR("error"),
    FATAL_ERROR("fatal_error");

    /**
     * fromString and toString use only this string, so renaming a constant does not change what
     * the device sees.
     */
    private final String value;

    OccuredErrorLevel(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public Class<?> getCategory() {
        return OccuredErrorLevel.class;
    }

    /**
     * The name is the simple class name, not a wire key.
     */
    @Override
    public String getName() {
        // Gives "OccuredErrorLevel", spelled as the class name, so renaming the class changes this
        // name too.
        return OccuredErrorLevel.class.getSimpleName();
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static OccuredErrorLevel fromString(String value) {
        for (OccuredErrorLevel v : values()) {
            // equals is called on the constant's string, so a null argument gives false instead of
            // throwing.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
