package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.MagnificationElement;

/**
 * The magnifications (percent) the scanner accepts: largest, smallest and the step, as text.
 */
public final class MagnificationSupported {

	private final String maxValue;
	private final String minValue;
	private final String step;

	/**
	 * Unlike MaxMinSupported, there is no null-returning factory here. A null range throws
	 * NullPointerException.
	 */
	public MagnificationSupported(MagnificationElement range) {
		maxValue = range.getMaxValue();
		minValue = range.getMinValue();
		step = range.getStep();
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	/**
	 * @return e.g. "1" or "0.1"
	 */
	public String getStep() {
		return step;
	}
}
