/*
 * Reads the settings of one LDAP server slot as strings, each getter looking up one fixed key. Its
 * package-private constructor means only this package builds it, and GetLdapResponseBody extends
 * it to read ldapInfoRegistered alongside these keys.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Settings of one LDAP server registered in the device.
 */
public class Ldap extends Element {

	/**
	 * These keys are private, so a subclass cannot reuse them; GetLdapResponseBody declares its
	 * own key constant for the field it adds.
	 */
	private static final String KEY_SERVER_DISPLAY_NAME = "serverDisplayName";
	private static final String KEY_SERVER_NAME = "serverName";
	private static final String KEY_DN = "dn";
	private static final String KEY_USER_NAME = "userName";
	/**
	 * bind is read through getStringValue like every other key here, so callers compare it with
	 * equals rather than as a number or flag.
	 */
	private static final String KEY_BIND = "bind";
	private static final String KEY_ATTRIBUTE1_DISPLAY_NAME = "attribute1DisplayName";
	private static final String KEY_ATTRIBUTE2_DISPLAY_NAME = "attribute2DisplayName";
	private static final String KEY_ATTRIBUTE3_DISPLAY_NAME = "attribute3DisplayName";

	Ldap(Map<String, Object> values) {
		super(values);
	}

	public String getServerDisplayName() {
		return getStringValue(KEY_SERVER_DISPLAY_NAME);
	}

	public String getServerName() {
		return getStringValue(KEY_SERVER_NAME);
	}

	/**
	 * Search base.
	 */
	public String getDn() {
		return getStringValue(KEY_DN);
	}

	public String getUserName() {
		return getStringValue(KEY_USER_NAME);
	}

	/**
	 * Authentication method of the bind.
	 */
	public String getBind() {
		return getStringValue(KEY_BIND);
	}

	public String getAttribute1DisplayName() {
		return getStringValue(KEY_ATTRIBUTE1_DISPLAY_NAME);
	}

	public String getAttribute2DisplayName() {
		return getStringValue(KEY_ATTRIBUTE2_DISPLAY_NAME);
	}

	public String getAttribute3DisplayName() {
		return getStringValue(KEY_ATTRIBUTE3_DISPLAY_NAME);
	}
}
