package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * A range the scanner accepts for a setting: its largest and smallest values and the step between
 * values, as text (e.g. "432", "128", "0.1").
 */
public final class MaxMinSupported {

	private final String maxValue;
	private final String minValue;
	private final String step;

	public MaxMinSupported(String maxValue, String minValue, String step) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.step = step;
	}

	/**
	 * @return the range the device reported, or null when it reported none
	 */
	public static MaxMinSupported getMaxMinSupported(RangeElement range) {
		return (range == null) ? null
				: new MaxMinSupported(range.getMaxValue(), range.getMinValue(), range.getStep());
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getStep() {
		return step;
	}

	@Override
	public String toString() {
		// For example: {maxValue:432, minValue:128, step:0.1}
		return "{maxValue:" + maxValue + ", minValue:" + minValue + ", step:" + step + "}";
	}
}
