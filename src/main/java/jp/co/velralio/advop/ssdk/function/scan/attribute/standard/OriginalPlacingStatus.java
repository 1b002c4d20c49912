package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * 自動原稿送り装置に原稿が置かれているか.
 * <p>
 * toString gives the string the device uses, e.g. SET gives "set".
 */
public enum OriginalPlacingStatus implements ScanServiceAttribute {
    NOT_SET("not_set"),
    SET("set");

    private final String value;

    OriginalPlacingStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalPlacingStatus.class;
    }

    /**
     * The name is the simple class name, not a wire key.
     */
    @Override
    public String getName() {
        // Gives "OriginalPlacingStatus", spelled as the class name, so renaming the class changes
        // this name too.
        return OriginalPlacingStatus.class.getSimpleName();
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static OriginalPlacingStatus fromString(String value) {
        for (OriginalPlacingStatus v : values()) {
            // equals is called on the constant's string, so a null argument gives false instead of
            // throwing.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
