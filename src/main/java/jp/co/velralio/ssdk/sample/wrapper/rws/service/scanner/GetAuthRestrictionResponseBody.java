package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Whether the user may use the scanner: {"loginPermission", "loginErrorReason",
 * "restrictionPanelId":[...], "authenticationDevice"}.
 */
public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

	private static final String KEY_LOGIN_PERMISSION = "loginPermission";
	private static final String KEY_LOGIN_ERROR_REASON = "loginErrorReason";
	private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
	private static final String KEY_AUTHENTICATION_DEVICE = "authenticationDevice";

	public GetAuthRestrictionResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Boxed and passed on as read, so it can be null. Check before unboxing, unlike the boolean
	 * getters of Configuration, which map null to false.
	 */
	public Boolean getLoginPermission() {
		return getBooleanValue(KEY_LOGIN_PERMISSION);
	}

	/**
	 * @return "login_failed", "permission_denied" or another reason when the login is refused
	 */
	public String getLoginErrorReason() {
		return getStringValue(KEY_LOGIN_ERROR_REASON);
	}

	/**
	 * @return the ids of the panels the user must go through, when the login is refused
	 */
	public List<String> getRestrictionPanelId() {
		// Can be null, so callers should check, as getJobStatusDetails does for its list.
		return getArrayValue(KEY_RESTRICTION_PANEL_ID);
	}

	public String getAuthenticationDevice() {
		return getStringValue(KEY_AUTHENTICATION_DEVICE);
	}
}
