package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * What the app needs at start-up, in one answer: {"capability":{...}, "status":{...},
 * "configuration":{...}, "authRestriction":{...}, "smartSDKVersion"}. Each getter wraps the nested
 * map in a new object, or gives null when the key is absent.
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

	private static final String KEY_CAPABILITY = "capability";
	private static final String KEY_STATUS = "status";
	private static final String KEY_CONFIGURATION = "configuration";
	private static final String KEY_AUTH_RESTRICTION = "authRestriction";
	private static final String KEY_SMART_SDK_VERSION = "smartSDKVersion";

	public GetStartUpInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Each call wraps the nested map in a new Capability; callers comparing objects should compare
	 * values.
	 */
	public Capability getCapability() {
		Map<String, Object> map = getObjectValue(KEY_CAPABILITY);
		return (map == null) ? null : new Capability(map);
	}

	/**
	 * Reads key "status", not "scannerStatus"; the nested object has the shape of the scanner
	 * status answer.
	 */
	public GetScannerStatusResponseBody getScannerStatus() {
		Map<String, Object> map = getObjectValue(KEY_STATUS);
		return (map == null) ? null : new GetScannerStatusResponseBody(map);
	}

	public Configuration getConfiguration() {
		Map<String, Object> map = getObjectValue(KEY_CONFIGURATION);
		return (map == null) ? null : new Configuration(map);
	}

	/**
	 * The nested "authRestriction" object has the shape of the auth restriction answer, so that
	 * class is reused.
	 */
	public GetAuthRestrictionResponseBody getAuthRestriction() {
		Map<String, Object> map = getObjectValue(KEY_AUTH_RESTRICTION);
		return (map == null) ? null : new GetAuthRestrictionResponseBody(map);
	}

	/**
	 * @return version of the device's SDK, e.g. "2.10"
	 */
	public String getSmartSDKVersion() {
		// A string, so compare versions by parts: as strings "2.10" sorts before "2.9", though 10
		// > 9.
		return getStringValue(KEY_SMART_SDK_VERSION);
	}
}
