/*
 * Extends Element with setters and removers that write into the wrapped map itself, so any other
 * view over that map, and whoever owns it, sees each change; cloneValues gives a separate tree to
 * edit without that sharing.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Element whose values can be set and removed; writes go straight into the wrapped map.
 */
public class WritableElement extends Element {

	public WritableElement(Map<String, Object> values) {
		super(values);
	}

	/**
	 * A null value is stored under the key rather than removing it; getters then read null as for
	 * an absent key, but JsonEncoder writes the key with a JSON null.
	 */
	protected void setStringValue(String key, String value) {
		values.put(key, value);
	}

	protected void setBooleanValue(String key, Boolean value) {
		values.put(key, value);
	}

	protected void setNumberValue(String key, Integer value) {
		values.put(key, value);
	}

	protected <T> void setArrayValue(String key, List<T> value) {
		values.put(key, value);
	}

	protected void setObjectValue(String key, Map<String, Object> value) {
		values.put(key, value);
	}

	protected String removeStringValue(String key) {
		Object value = values.remove(key);
		return (value == null || value instanceof String) ? (String) value : String.valueOf(value);
	}

	protected Boolean removeBooleanValue(String key) {
		return (Boolean) values.remove(key);
	}

	protected Integer removeNumberValue(String key) {
		Object value = values.remove(key);
		// Unlike getNumberValue, text is not parsed: a removed "5" throws ClassCastException,
		// while a Long 7 comes back as 7 through intValue.
		return (value == null) ? null : ((Number) value).intValue();
	}

	@SuppressWarnings("unchecked")
	protected <T> List<T> removeArrayValue(String key) {
		return (List<T>) values.remove(key);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> removeObjectValue(String key) {
		return (Map<String, Object>) values.remove(key);
	}

	/**
	 * A deep copy of the values: nested maps and lists are copied, leaves are shared.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> cloneValues() {
		return (Map<String, Object>) deepCopy(values);
	}

	@SuppressWarnings("unchecked")
	private static Object deepCopy(Object value) {
		if (value instanceof Map) {
			// Every copied map is a LinkedHashMap whatever the source type, and it keeps the
			// source's iteration order; strings, numbers and other leaves are shared.
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				copy.put(e.getKey(), deepCopy(e.getValue()));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				copy.add(deepCopy(o));
			}
			return copy;
		}
		return value;
	}
}
