/*
 * Wraps a list of address book entry maps as an ArrayElement whose createElement turns each map
 * into an Entry.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

public class EntryArray extends ArrayElement<Entry> {

	EntryArray(List<Map<String, Object>> list) {
		super(list);
	}

	@Override
	protected Entry createElement(Map<String, Object> values) {
		return new Entry(values);
	}
}
