package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A range the device supports: minValue, maxValue and step, read as text.
 */
public class RangeElement extends Element {

	private static final String KEY_MIN_VALUE = "minValue";
	private static final String KEY_MAX_VALUE = "maxValue";
	private static final String KEY_STEP = "step";

	public RangeElement(Map<String, Object> values) {
		super(values);
	}

	public String getMinValue() {
		// Numbers are read as text, so 1 gives "1"; a missing key gives null, so callers parse and
		// check.
		return getStringValue(KEY_MIN_VALUE);
	}

	public String getMaxValue() {
		return getStringValue(KEY_MAX_VALUE);
	}

	public String getStep() {
		return getStringValue(KEY_STEP);
	}
}
