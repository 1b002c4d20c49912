package jp.co.velralio.advop.ssdk.function.attribute;

/**
 * 状態の理由の重大度.
 * <p>
 * toString gives the string the device uses, e.g. ERROR gives "error".
 */
public enum Severity {
    REPORT("report"),
    WARNING("warning"),
    ERROR("error");

    private final String value;

    Severity(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // This is the device string, not the constant's name, so fromString(x.toString()) gives x
        // back.
        return value;
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static Severity fromString(String value) {
        for (Severity v : values()) {
            // The enum's own value is the receiver of equals, so a null argument gives false
            // rather than an exception.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
