package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

/**
 * スキャナの状態の理由.
 * <p>
 * toString gives the string the device uses, e.g. ADDRESSBOOK_REGISTRATION_FAILED gives "addressbook_registration_failed".
 */
public enum ScannerStateReason {
    /**
     * Matching is exact and case-sensitive; a reason string in any other form gives null and is
     * dropped by ScannerStateReasons.
     */
    OFFLINE("offline"),
    ADDRESSBOOK_REGISTRATION_SCREEN("addressbook_registration_screen"),
    ADDRESSBOOK_REGISTRATION_CANCELED("addressbook_registration_canceled"),
    ADDRESSBOOK_REGISTRATION_FAILED("addressbook_registration_failed");

    private final String value;

    ScannerStateReason(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static ScannerStateReason fromString(String value) {
        for (ScannerStateReason v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
