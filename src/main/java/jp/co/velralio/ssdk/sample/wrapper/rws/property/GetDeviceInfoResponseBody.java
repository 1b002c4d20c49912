/*
 * Wraps the device information answer. getDeviceDescription reads the nested deviceDescription
 * object and, when it is present, wraps it in a new DeviceDescription whose getters read its three
 * string keys.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Device information: {"deviceDescription":{"modelName","destination","paperSizeType"}}.
 */
public class GetDeviceInfoResponseBody extends Element implements ResponseBody {

	private static final String KEY_DEVICE_DESCRIPTION = "deviceDescription";

	GetDeviceInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * A static nested class with a package-private constructor, so code outside this package gets
	 * one only through getDeviceDescription.
	 */
	public static class DeviceDescription extends Element {
		private static final String KEY_MODEL_NAME = "modelName";
		private static final String KEY_DESTINATION = "destination";
		private static final String KEY_PAPER_SIZE_TYPE = "paperSizeType";

		DeviceDescription(Map<String, Object> values) {
			super(values);
		}

		public String getModelName() {
			return getStringValue(KEY_MODEL_NAME);
		}

		/**
		 * Market the device is set up for.
		 */
		public String getDestination() {
			return getStringValue(KEY_DESTINATION);
		}

		public String getPaperSizeType() {
			return getStringValue(KEY_PAPER_SIZE_TYPE);
		}
	}

	/**
	 * @return null when the body has no deviceDescription
	 */
	public DeviceDescription getDeviceDescription() {
		Map<String, Object> data = getObjectValue(KEY_DEVICE_DESCRIPTION);
		// A new wrapper is built on each call, and a missing object gives null instead of a
		// wrapper over null.
		return (data == null) ? null : new DeviceDescription(data);
	}
}
