package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * A page of entries: entryNum matches in all, acquiredNumber of them in entriesData.
 */
public class GetEntryListResponseBody extends Element implements ResponseBody {

	private static final String KEY_ENTRY_NUM = "entryNum";
	private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
	private static final String KEY_ENTRIES_DATA = "entriesData";

	GetEntryListResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Counts all matches, not only those in this page; compare with getAcquiredNumber to tell
	 * whether entriesData is partial.
	 */
	public Integer getEntryNum() {
		return getNumberValue(KEY_ENTRY_NUM);
	}

	public Integer getAcquiredNumber() {
		return getNumberValue(KEY_ACQUIRED_NUMBER);
	}

	/**
	 * @return null when the body has no entriesData
	 */
	public EntryArray getEntriesData() {
		List<Map<String, Object>> list = getArrayValue(KEY_ENTRIES_DATA);
		// A new EntryArray wraps the list on each call; an absent key stays null, not empty.
		return (list == null) ? null : new EntryArray(list);
	}
}
