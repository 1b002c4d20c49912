package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * The authentication restriction the app keeps for the current user, with the same keys as
 * GetAuthRestrictionResponseBody.
 */
public class AuthRestriction extends WritableElement {

	/**
	 * Keys must match GetAuthRestrictionResponseBody's, because a response map may be wrapped here
	 * directly.
	 */
	private static final String KEY_LOGIN_PERMISSION = "loginPermission";
	private static final String KEY_LOGIN_ERROR_REASON = "loginErrorReason";
	private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
	private static final String KEY_AUTHENTICATION_DEVICE = "authenticationDevice";

	public AuthRestriction() {
		super(new HashMap<String, Object>());
	}

	/**
	 * @param values the map to use, e.g. the values of a GetAuthRestrictionResponseBody
	 */
	public AuthRestriction(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return the login permission; false (refused) when none was set
	 */
	public boolean getLoginPermission() {
		Boolean permission = getBooleanValue(KEY_LOGIN_PERMISSION);
		// Null means no value was set; reading it as false keeps a missing answer from granting
		// login.
		return (permission == null) ? false : permission;
	}

	/**
	 * Takes Boolean, so null can be passed; the getter reads a null or missing value as false.
	 */
	public void setLoginPermission(Boolean loginPermission) {
		setBooleanValue(KEY_LOGIN_PERMISSION, loginPermission);
	}

	public String getLoginErrorReason() {
		return getStringValue(KEY_LOGIN_ERROR_REASON);
	}

	public void setLoginErrorReason(String loginErrorReason) {
		setStringValue(KEY_LOGIN_ERROR_REASON, loginErrorReason);
	}

	public List<String> getRestrictionPanelId() {
		return getArrayValue(KEY_RESTRICTION_PANEL_ID);
	}

	/**
	 * The given list replaces any earlier one as a whole.
	 */
	public void setRestrictionPanelId(List<String> restrictionPanelId) {
		setArrayValue(KEY_RESTRICTION_PANEL_ID, restrictionPanelId);
	}

	public String getAuthenticationDevice() {
		return getStringValue(KEY_AUTHENTICATION_DEVICE);
	}

	public void setAuthenticationDevice(String authenticationDevice) {
		setStringValue(KEY_AUTHENTICATION_DEVICE, authenticationDevice);
	}
}
