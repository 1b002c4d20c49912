package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

/**
 * スキャンジョブの状態の理由.
 * <p>
 * toString gives the string the device uses, e.g. OTHER gives "other".
 */
public enum ScanJobStateReason {
    /**
     * Each string must match the device text exactly. A reason not listed here is dropped by
     * ScanJobStateReasons, not mapped to OTHER.
     */
    WAIT_FOR_NEXT_ORIGINAL("wait_for_next_original"),
    WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE("wait_for_next_original_and_continue"),
    WAIT_FOR_ORIGINAL_PREVIEW_OPERATION("wait_for_original_preview_operation"),
    USER_REQUEST("user_request"),
    CHARGE_UNIT_LIMIT("charge_unit_limit"),
    MEMORY_OVER("memory_over"),
    SMIME_WARNING("smime_warning"),
    EXCEEDED_MAX_EMAIL_SIZE("exceeded_max_email_size"),
    EXCEEDED_MAX_PAGE_COUNT("exceeded_max_page_count"),
    EXCEEDED_MAX_PAGE_NO("exceeded_max_page_no"),
    MAY_NOT_DIVIDE_CORRECTLY("may_not_divide_correctly"),
    OTHER("other");

    private final String value;

    ScanJobStateReason(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static ScanJobStateReason fromString(String value) {
        for (ScanJobStateReason v : values()) {
            // Calling equals on the constant's string is what keeps a null argument from throwing.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
