/*
 * Follows the same pattern as LdapSearchCondition with one more field. matchOption is kept as a
 * list of strings through getArrayValue and setArrayValue, while searchItem, matchMethod and
 * searchData stay single strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * One condition of an address book search: searchItem, matchMethod, matchOption, searchData.
 */
public class SearchCondition extends WritableElement {

	private static final String KEY_SEARCH_ITEM = "searchItem";
	private static final String KEY_MATCH_METHOD = "matchMethod";
	private static final String KEY_MATCH_OPTION = "matchOption";
	private static final String KEY_SEARCH_DATA = "searchData";

	/**
	 * Starts from a fresh empty HashMap, so each condition built through the setters has its own
	 * values.
	 */
	public SearchCondition() {
		super(new HashMap<String, Object>());
	}

	public SearchCondition(Map<String, Object> values) {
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

	/**
	 * Returns a list rather than a string, so one condition can carry several options at once.
	 */
	public List<String> getMatchOption() {
		return getArrayValue(KEY_MATCH_OPTION);
	}

	public void setMatchOption(List<String> value) {
		setArrayValue(KEY_MATCH_OPTION, value);
	}

	public String getSearchData() {
		return getStringValue(KEY_SEARCH_DATA);
	}

	public void setSearchData(String value) {
		setStringValue(KEY_SEARCH_DATA, value);
	}
}
