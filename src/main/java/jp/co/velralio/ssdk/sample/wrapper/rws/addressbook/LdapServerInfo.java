/*
 * Collects the server name, search base and credentials for an LDAP search. The only constructor
 * starts from an empty HashMap, and each setter writes, and each getter reads, one string key of
 * that map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * The LDAP server a search goes to and the credentials for it.
 */
public class LdapServerInfo extends WritableElement {

	private static final String KEY_SERVER_NAME = "serverName";
	private static final String KEY_SEARCH_BASE = "searchBase";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_PASSWORD = "password";

	/**
	 * Without a map constructor an instance always begins empty, so a getter called before its
	 * setter reads an unset key.
	 */
	public LdapServerInfo() {
		super(new HashMap<String, Object>());
	}

	public String getServerName() {
		return getStringValue(KEY_SERVER_NAME);
	}

	public void setServerName(String value) {
		setStringValue(KEY_SERVER_NAME, value);
	}

	public String getSearchBase() {
		return getStringValue(KEY_SEARCH_BASE);
	}

	public void setSearchBase(String value) {
		setStringValue(KEY_SEARCH_BASE, value);
	}

	public String getUserId() {
		return getStringValue(KEY_USER_ID);
	}

	public void setUserId(String value) {
		setStringValue(KEY_USER_ID, value);
	}

	public String getPassword() {
		return getStringValue(KEY_PASSWORD);
	}

	public void setPassword(String value) {
		setStringValue(KEY_PASSWORD, value);
	}
}
