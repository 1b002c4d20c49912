package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * One LDAP server of the device, with whether that slot holds a server at all.
 */
public class GetLdapResponseBody extends Ldap implements ResponseBody {

	private static final String KEY_LDAP_INFO_REGISTERED = "ldapInfoRegistered";

	GetLdapResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * A string, not a Boolean, so compare the text rather than test it as a flag.
	 */
	public String getLdapInfoRegistered() {
		return getStringValue(KEY_LDAP_INFO_REGISTERED);
	}
}
