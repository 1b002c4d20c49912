package jp.co.velralio.ssdk.sample.wrapper.json;

/**
 * A value could not be written as JSON.
 */
public class EncodedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of JsonEncoder.encode must handle a value it cannot write.
	 */
	public EncodedException(String message) {
		super(message);
	}

	public EncodedException(String message, Throwable cause) {
		super(message, cause);
	}
}
