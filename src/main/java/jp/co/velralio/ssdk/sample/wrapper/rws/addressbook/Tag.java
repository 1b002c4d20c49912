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
		private static final String KEY_TAG_PRIORITY = "tagPriority_";
		private static final int PRIORITY_NUM = 10;

		/**
		 * An entry id of the tag, as the device sends it.
		 */
		public static class EntryPriority {
			private final String entryId;

			private EntryPriority(String entryId) {
				this.entryId = entryId;
			}

			public String getEntryId() {
				return entryId;
			}
		}

		TagsEntryList(Map<String, Object> values) {
			super(values);
		}

		/**
		 * All entry ids of priorities 1 to 10, in that order.
		 */
		public List<EntryPriority> getAllTagPriority() {
			List<EntryPriority> all = new ArrayList<EntryPriority>();
			for (int i = 1; i <= PRIORITY_NUM; i++) {
				List<String> ids = getArrayValue(KEY_TAG_PRIORITY + i);
				if (ids != null) {
					for (String id : ids) {
						if (id != null) {
							all.add(new EntryPriority(id));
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
