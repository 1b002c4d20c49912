/*
 * Builds or reads one LDAP search condition. The no-argument constructor starts from an empty
 * HashMap that the setters fill, the map constructor wraps values already decoded, and each getter
 * and setter pair shares one key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * One condition of an LDAP search: searchItem, matchMethod, searchData.
 */
public class LdapSearchCondition extends WritableElement {

	private static final String KEY_SEARCH_ITEM = "searchItem";
	private static final String KEY_MATCH_METHOD = "matchMethod";
	private static final String KEY_SEARCH_DATA = "searchData";

	/**
	 * A new empty HashMap for each instance, so conditions built this way never share values.
	 */
	public LdapSearchCondition() {
		super(new HashMap<String, Object>());
	}

	public LdapSearchCondition(Map<String, Object> values) {
		super(values);
	}

	public String getSearchItem() {
		return getStringValue(KEY_SEARCH_ITEM);
	}

	public void setSearchItem(String value) {
		setStringValue(KEY_SEARCH_ITEM, value);
	}

	public String getMatchMethod() {
		return getStringValue(KEY_MATCH_METHOD);
	}

	public void setMatchMethod(String value) {
		setStringValue(KEY_MATCH_METHOD, value);
	}

	public String getSearchData() {
		return getStringValue(KEY_SEARCH_DATA);
	}

	public void setSearchData(String value) {
		setStringValue(KEY_SEARCH_DATA, value);
	}
}
