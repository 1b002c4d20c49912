package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Result of an LDAP search: entryNumber matches, acquiredNumber of them in ldapEntriesData,
 * overUpperLimit when the server had more than it returns.
 */
public class GetLdapEntryListResponseBody extends Element implements ResponseBody {

	/**
	 * The total is under entryNumber here but under entryNum in GetEntryListResponseBody; keep the
	 * two spellings apart.
	 */
	private static final String KEY_ENTRY_NUMBER = "entryNumber";
	private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
	private static final String KEY_OVER_UPPER_LIMIT = "overUpperLimit";
	private static final String KEY_LDAP_ENTRIES_DATA = "ldapEntriesData";

	GetLdapEntryListResponseBody(Map<String, Object> values) {
		super(values);
	}

	public Integer getEntryNumber() {
		return getNumberValue(KEY_ENTRY_NUMBER);
	}

	public Integer getAcquiredNumber() {
		return getNumberValue(KEY_ACQUIRED_NUMBER);
	}

	/**
	 * Boolean, not boolean: the value may be null, and unboxing it would throw
	 * NullPointerException.
	 */
	public Boolean getOverUpperLimit() {
		return getBooleanValue(KEY_OVER_UPPER_LIMIT);
	}

	/**
	 * @return null when the body has no ldapEntriesData
	 */
	public LdapEntryArray getLdapEntriesData() {
		List<Map<String, Object>> list = getArrayValue(KEY_LDAP_ENTRIES_DATA);
		return (list == null) ? null : new LdapEntryArray(list);
	}
}
