/*
 * Wraps the decoded map from the LDAP property endpoint and returns its ldapSearch string, with
 * constants for the two documented values.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * レスポンスボディ
 */
public class GetLdapPropertyResponseBody extends Element implements ResponseBody {

	/**
	 * Package-private; Property.getLdapInfo creates it from the decoded body of a 200 reply.
	 */
	GetLdapPropertyResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * ldapSearch: 利用する（"on"）/利用しない（"off"）
	 */
	private static final String KEY_LDAP_SEARCH = "ldapSearch";
	public static final String LDAP_SEARCH_ON = "on";
	public static final String LDAP_SEARCH_OFF = "off";

	public String getLdapSearch() {
		return getStringValue(KEY_LDAP_SEARCH);
	}
}
