/*
 * Builds the JSON request body for an address-book search. The entries filter and the search
 * conditions are stored as array values in the underlying map, and toEntityString encodes that map
 * with the JSON encoder. Conditions are kept as maps and wrapped back into SearchCondition only by
 * the nested array.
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

public class CreateSearchRequestBody extends WritableElement implements RequestBody {
	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String ENTRIES_FILTER = "entriesFilter";
	private static final String SEARCH_CONDITIONS = "searchConditions";


	public static final String FILTER_INCLUDE_GROUPS ="includeGroups";

	public static class SearchConditionArray extends ArrayElement<SearchCondition>{

		protected SearchConditionArray(List<Map<String, Object>> list) {
			super(list);
		}

		public boolean add(SearchCondition value){
			if(value == null){
				throw new NullPointerException("value must not be null.");
			}
			// Null is rejected; the list receives the map from cloneValues, which createElement
			// can wrap again as a SearchCondition.
			return this.list.add(value.cloneValues());
		}

		@Override
		protected SearchCondition createElement(Map<String, Object> values) {
			return new SearchCondition(values);
		}
	}

	public CreateSearchRequestBody() {
		super(new HashMap<>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		try {
			// On EncodedException the stack trace is printed and "{}" is returned.
			return JsonUtils.getEncoder().encode(this.values);
		} catch (EncodedException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	public <T>void setSearchFilter(List<T> value){
		setArrayValue(ENTRIES_FILTER, value);
	}

	public void setSearchCondition(List<SearchCondition> value){
		// set object list
		List<Map<String, Object>> list = Utils.createElementList();
		// The list is passed to setArrayValue before the loop fills it. A null argument leaves an
		// empty array under searchConditions before the loop throws.
		setArrayValue(SEARCH_CONDITIONS, list);

		// convert to SearchCondition
		SearchConditionArray array = new SearchConditionArray(list);
		for(SearchCondition cond : value) {
			array.add(cond);
		}
	}

}
