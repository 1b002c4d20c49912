/*
 * Checked exception for failures in scan handling, carrying a message and optionally the cause.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * スキャン機能の処理で発生した例外.
 */
public class ScanException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScanException(String message) {
        super(message);
    }

    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }
}
