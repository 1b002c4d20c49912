package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Decodes JSON text into plain Java values: objects become Map (key order kept), arrays List,
 * numbers Integer, Long or Double, null null.
 */
public final class GenericJsonDecoder {

	private GenericJsonDecoder() {
	}

	/**
	 * @return null for null text; an empty map for blank text, as the app's JSON library (jsonic)
	 *         decodes it (a program whose destinations were cleared keeps "" as its address)
	 * @throws IllegalArgumentException when the text is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> decodeToMap(String text) {
		// Checked before decode, which would turn blank text into null.
		if (text != null && text.trim().length() == 0) {
			return new LinkedHashMap<String, T>();
		}
		Object value = decode(text);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object: " + text);
		}
		return (Map<String, T>) value;
	}

	/**
	 * A JSON object gives the list of its values in key order (the one-touch job history list
	 * {"job_history_list":[...]} gives a list whose first element is the records' list).
	 *
	 * @return null for null or blank text
	 * @throws IllegalArgumentException when the text is neither a JSON array nor a JSON object
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> decodeToList(String text) {
		Object value = decode(text);
		if (value == null) {
			return null;
		}
		if (value instanceof Map) {
			// Nested values are kept as decoded: {"a":[1,2]} gives a one-item list holding [1,2].
			return new ArrayList<T>(((Map<String, T>) value).values());
		}
		if (!(value instanceof List)) {
			throw new IllegalArgumentException("not a JSON array: " + text);
		}
		return (List<T>) value;
	}

	private static Object decode(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			// Only whitespace may follow the value: "{} " passes, "{} x" raises
			// IllegalArgumentException.
			if (tokener.more() && tokener.nextClean() != 0) {
				throw new IllegalArgumentException("trailing text after JSON value: " + text);
			}
			return toJava(value);
		} catch (JSONException e) {
			// Parse failures surface as IllegalArgumentException, so callers need no org.json
			// types.
			throw new IllegalArgumentException("invalid JSON: " + e.getMessage(), e);
		}
	}

	private static Object toJava(Object value) throws JSONException {
		// JSON null inside an object becomes a null value; the key stays in the map.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			// The LinkedHashMap keeps the order in which JSONObject hands out its keys.
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(obj.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
