package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * スキャンジョブ(またはその読み取り、送信、OCR の各部分)の状態.
 * <p>
 * toString gives the string the device uses, e.g. ABORTED gives "aborted".
 */
public enum ScanJobState implements ScanJobAttribute {
    /**
     * These strings match the device's values exactly. Changing one makes fromString return null
     * for that status.
     */
    PENDING("pending"),
    PROCESSING("processing"),
    PROCESSING_STOPPED("processing_stopped"),
    COMPLETED("completed"),
    CANCELED("canceled"),
    ABORTED("aborted");

    private final String value;

    ScanJobState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * The same class serves the whole job and its scanning, sending and OCR parts, so the category
     * alone does not tell which part a value came from.
     */
    @Override
    public Class<?> getCategory() {
        return ScanJobState.class;
    }

    /**
     * The name is the simple class name, not a wire key.
     */
    @Override
    public String getName() {
        return ScanJobState.class.getSimpleName();
    }

    /**
     * Null or an unknown string gives null rather than an exception.
     */
    public static ScanJobState fromString(String value) {
        for (ScanJobState v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
