/*
 * Builds the JSON request body for an LDAP address-book search. Setters store the server info, an
 * entries filter and the search conditions as keys in the underlying map, and toEntityString
 * encodes that map. Conditions are held as plain maps and turned back into LdapSearchCondition
 * objects only through the nested array.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateLdapSearchRequestBody extends WritableElement implements RequestBody {
	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String KEY_LDAP_SERVERINFO = "ldapServerInfo";
	private static final String KEY_LDAP_ENTRIES_FILTER = "ldapEntriesFilter";
	private static final String KEY_LDAP_SEARCH_CONDITIONS = "ldapSearchConditions";

	public static class LdapSearchConditionArray extends ArrayElement<LdapSearchCondition>{
		protected LdapSearchConditionArray(List<Map<String, Object>> list) {
			super(list);
		}

		/**
		 * Rejects null and stores the map returned by cloneValues rather than the condition
		 * object.
		 */
		public boolean add(LdapSearchCondition value){
			if(value == null) throw new NullPointerException("value must not be null.");
			return this.list.add(value.cloneValues());
		}

		@Override
		protected LdapSearchCondition createElement(Map<String, Object> values) {
			return new LdapSearchCondition(values);
		}
	}

	public CreateLdapSearchRequestBody() {
		super(new HashMap<>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		try {
			// If encoding fails, the trace is printed and the empty JSON object "{}" is returned
			// instead.
			return JsonUtils.getEncoder().encode(this.values);
		} catch (EncodedException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	/**
	 * Copies four fields, password included, into a fresh map under ldapServerInfo; a null value
	 * throws NullPointerException before anything is stored.
	 */
	public void setLdapServerInfo(LdapServerInfo value){
		Map<String, Object> map = Utils.createElementMap();
		map.put("serverName", value.getServerName());
		map.put("searchBase", value.getSearchBase());
		map.put("userId", value.getUserId());
		map.put("password", value.getPassword());

		setObjectValue(KEY_LDAP_SERVERINFO, map);
	}

	public <T>void setLdapEntriesFilter(List<T> value){
		setArrayValue(KEY_LDAP_ENTRIES_FILTER, value);
	}

	public void setLdapSearchConditions(List<LdapSearchCondition> value){
		// set object list
		List<Map<String, Object>> list = Utils.createElementList();
		// The empty list is registered before it is filled. A null argument therefore still leaves
		// an empty array under the key when the loop throws, and a null element stops the loop
		// with earlier conditions already added.
		setArrayValue(KEY_LDAP_SEARCH_CONDITIONS, list);

		// convert to LdapSearchCondition
		LdapSearchConditionArray array = new LdapSearchConditionArray(list);
		for(LdapSearchCondition cond : value) {
			array.add(cond);
		}
	}

}
