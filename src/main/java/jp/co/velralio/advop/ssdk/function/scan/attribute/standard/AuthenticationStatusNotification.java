package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * 認証状態が変わったことの通知(ON の間、アプリは認証状態を確かめ直す).
 * <p>
 * toString gives the string the device uses, e.g. ON gives "on".
 */
public enum AuthenticationStatusNotification implements ScanServiceAttribute {
    OFF("off"),
    ON("on");

    private final String value;

    AuthenticationStatusNotification(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public Class<?> getCategory() {
        // Both constants share the enum class as category, so in a set ON replaces OFF and the
        // reverse.
        return AuthenticationStatusNotification.class;
    }

    /**
     * The name is the simple class name, not a wire key.
     */
    @Override
    public String getName() {
        return AuthenticationStatusNotification.class.getSimpleName();
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static AuthenticationStatusNotification fromString(String value) {
        for (AuthenticationStatusNotification v : values()) {
            // The argument goes on the right side of equals, so null gives false instead of a
            // NullPointerException. Matching is case-sensitive, so "ON" gives null.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
