package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The properties an application needs at start-up in one answer; each getter wraps the nested
 * object under its key in a new body (an absent object reads as an empty one).
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

	private static final String KEY_DEVICE_ROOT = "deviceRoot";
	private static final String KEY_EXTENDED_SECURITY_ROOT = "extendedSecurityRoot";
	private static final String KEY_SYSTEM_PARAMETERS_ROOT = "systemParametersRoot";

	GetStartUpInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Each getter builds a new body over the nested map, so the three parts can be handled with
	 * the same code as their separate requests.
	 */
	public GetDeviceInfoResponseBody getDeviceRoot() {
		return new GetDeviceInfoResponseBody(getObjectValue(KEY_DEVICE_ROOT));
	}

	public GetExtendedSecurityResponseBody getExtendedSecurityRoot() {
		return new GetExtendedSecurityResponseBody(getObjectValue(KEY_EXTENDED_SECURITY_ROOT));
	}

	public GetSystemParameterResponseBody getSystemParametersRoot() {
		return new GetSystemParameterResponseBody(getObjectValue(KEY_SYSTEM_PARAMETERS_ROOT));
	}
}
