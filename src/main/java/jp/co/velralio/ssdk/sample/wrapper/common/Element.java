package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only typed view over one JSON object held as a Map; subclasses add a getter per key.
 */
public class Element {

	/**
	 * The wrapped map itself (not a copy), so views over the same map see the same data.
	 */
	protected final Map<String, Object> values;

	public Element(Map<String, Object> values) {
		// A null map becomes a private empty map, so every getter reads null.
		this.values = (values == null) ? new HashMap<String, Object>() : values;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	protected String getStringValue(String key) {
		Object value = values.get(key);
		if (value == null || value instanceof String) {
			return (String) value;
		}
		// numbers and booleans are handed back in their text form
		return String.valueOf(value);
	}

	protected Boolean getBooleanValue(String key) {
		Object value = values.get(key);
		// Text is read by Boolean.valueOf: only "true" in any case gives TRUE, "yes" or "1" give
		// FALSE.
		if (value instanceof String) {
			return Boolean.valueOf((String) value);
		}
		return (Boolean) value;
	}

	protected Integer getNumberValue(String key) {
		Object value = values.get(key);
		if (value == null || value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof String) {
			// Surrounding blanks are trimmed, so " 12 " gives 12; non-numeric text raises
			// NumberFormatException.
			return Integer.valueOf(((String) value).trim());
		}
		// Other numbers are truncated: 3.7 gives 3.
		return ((Number) value).intValue();
	}

	@SuppressWarnings("unchecked")
	protected <T> List<T> getArrayValue(String key) {
		// Unchecked: the item type is not checked until an item is used.
		return (List<T>) values.get(key);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> getObjectValue(String key) {
		return (Map<String, Object>) values.get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
