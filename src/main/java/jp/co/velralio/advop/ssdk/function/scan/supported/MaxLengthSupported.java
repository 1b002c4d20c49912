package jp.co.velralio.advop.ssdk.function.scan.supported;

/**
 * The longest text the scanner accepts for a setting (e.g. a subject or a password).
 */
public final class MaxLengthSupported {

	private final int maxLength;

	public MaxLengthSupported(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * @return the length the device reported, or null when it reported none
	 */
	public static MaxLengthSupported getMaxLengthSupported(Integer maxLength) {
		return (maxLength == null) ? null : new MaxLengthSupported(maxLength);
	}

	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public String toString() {
		return String.valueOf(maxLength);
	}
}
