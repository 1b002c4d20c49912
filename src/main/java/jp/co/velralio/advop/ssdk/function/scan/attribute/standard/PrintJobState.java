package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

/**
 * 送信結果の印刷ジョブの状態.
 * <p>
 * toString gives the string the device uses, e.g. ABORTED gives "aborted".
 */
public enum PrintJobState {
    /**
     * These are the same strings as ScanJobState, but the type is separate: a PrintJobState never
     * equals a ScanJobState with the same text.
     */
    PENDING("pending"),
    PROCESSING("processing"),
    PROCESSING_STOPPED("processing_stopped"),
    COMPLETED("completed"),
    CANCELED("canceled"),
    ABORTED("aborted");

    private final String value;

    PrintJobState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static PrintJobState fromString(String value) {
        for (PrintJobState v : values()) {
            // Calling equals on the constant's string keeps a null argument from throwing.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
