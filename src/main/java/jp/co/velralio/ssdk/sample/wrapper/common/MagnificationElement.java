package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * The magnification range the device supports, in percent: minValue, maxValue and step (e.g.
 * "0.1" or "1"), read as text.
 */
public class MagnificationElement extends Element {

	private static final String KEY_MIN_VALUE = "minValue";
	private static final String KEY_MAX_VALUE = "maxValue";
	private static final String KEY_STEP = "step";

	public MagnificationElement(Map<String, Object> values) {
		super(values);
	}

	public String getMinValue() {
		// A numeric JSON value comes back as its text: 25 gives "25", 0.1 gives "0.1"; a missing
		// key gives null.
		return getStringValue(KEY_MIN_VALUE);
	}

	public String getMaxValue() {
		return getStringValue(KEY_MAX_VALUE);
	}

	public String getStep() {
		return getStringValue(KEY_STEP);
	}
}
