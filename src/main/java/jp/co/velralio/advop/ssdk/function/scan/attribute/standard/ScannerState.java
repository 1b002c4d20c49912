package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * スキャナの状態.
 * <p>
 * toString gives the string the device uses, e.g. MAINTENANCE gives "maintenance".
 */
public enum ScannerState implements ScanServiceAttribute {
    /**
     * These strings must match the device's exactly; equals is case-sensitive, so "IDLE" gives
     * null from fromString.
     */
    IDLE("idle"),
    PROCESSING("processing"),
    STOPPED("stopped"),
    MAINTENANCE("maintenance");

    private final String value;

    ScannerState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The device string, not the constant name, so name() and toString differ.
        return value;
    }

    @Override
    public Class<?> getCategory() {
        return ScannerState.class;
    }

    /**
     * The name is the simple class name, not a wire key.
     */
    @Override
    public String getName() {
        return ScannerState.class.getSimpleName();
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static ScannerState fromString(String value) {
        for (ScannerState v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
