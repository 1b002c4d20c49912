/*
 * Views one address book group through its map. All four values are read by key, but only
 * entryNumAcl has a setter, so it is the only value this class lets a caller change.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * A group of the address book: member entry ids and member counts.
 */
public class Group extends WritableElement {

	/**
	 * Every getter and setter looks values up by these strings, so they must match the JSON field
	 * names exactly.
	 */
	private static final String KEY_ENTRY_LIST = "entryList";
	private static final String KEY_ENTRY_NUM = "entryNum";
	private static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
	private static final String KEY_ENTRY_NUM_ALL = "entryNumAll";

	public Group(Map<String, Object> values) {
		super(values);
	}

	public List<String> getEntryList() {
		return getArrayValue(KEY_ENTRY_LIST);
	}

	public Integer getEntryNum() {
		return getNumberValue(KEY_ENTRY_NUM);
	}

	public Integer getEntryNumAcl() {
		return getNumberValue(KEY_ENTRY_NUM_ACL);
	}

	public void setEntryNumAcl(Integer value) {
		setNumberValue(KEY_ENTRY_NUM_ACL, value);
	}

	public Integer getEntryNumAll() {
		return getNumberValue(KEY_ENTRY_NUM_ALL);
	}
}
