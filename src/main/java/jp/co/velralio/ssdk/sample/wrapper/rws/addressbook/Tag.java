package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * An address book tag (index caption) with its entries by priority.
 */
public class Tag extends Element {

	private static final String KEY_TAG_ID = "tagId";
	private static final String KEY_KEY_DISPLAY = "keyDisplay";
	private static final String KEY_TAGS_ENTRY_LIST = "tagsEntryList";

	/**
	 * Entry ids of a tag under the keys tagPriority_1 to tagPriority_10.
	 */
	public static class TagsEntryList extends Element {
		/**
		 * Keys are built by appending 1 to PRIORITY_NUM, e.g. "tagPriority_" + 3 gives
		 * "tagPriority_3".
		 */
		private static final String KEY_TAG_PRIORITY = "tagPriority_";
		private static final int PRIORITY_NUM = 10;

		/**
		 * An entry id of the tag; the lists hold the ids as the device sends them, so they compare
		 * equal to the id strings.
		 */
		public static class EntryPriority {
			private EntryPriority() {
			}
		}

		TagsEntryList(Map<String, Object> values) {
			super(values);
		}

		/**
		 * All entry ids of priorities 1 to 10, in that order.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List<EntryPriority> getAllTagPriority() {
			// A raw list lets the ids go in unchanged yet come out typed as EntryPriority. No
			// element is ever an EntryPriority, so casting one to it throws.
			List all = new ArrayList();
			for (int i = 1; i <= PRIORITY_NUM; i++) {
				List<Object> ids = getArrayValue(KEY_TAG_PRIORITY + i);
				if (ids != null) {
					for (Object id : ids) {
						// Absent priority keys and null ids are skipped, so the result can be
						// empty but never null.
						if (id != null) {
							all.add(id);
						}
					}
				}
			}
			return all;
		}
	}

	public Tag(Map<String, Object> values) {
		super(values);
	}

	public Integer getTagId() {
		return getNumberValue(KEY_TAG_ID);
	}

	public String getKeyDisplay() {
		return getStringValue(KEY_KEY_DISPLAY);
	}

	public TagsEntryList getTagsEntryList() {
		return new TagsEntryList(getObjectValue(KEY_TAGS_ENTRY_LIST));
	}
}
