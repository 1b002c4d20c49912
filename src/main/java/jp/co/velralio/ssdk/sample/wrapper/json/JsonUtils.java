/*
 * Writes plain Java values and the Element wrappers as compact JSON through one shared
 * JsonEncoder, whose write method recurses over maps, collections and arrays while appending to a
 * single StringBuilder. The encoder holds no fields, and each encode call starts a builder of its
 * own.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * JSON text from plain Java values.
 */
public final class JsonUtils {

	private static final JsonEncoder ENCODER = new JsonEncoder();

	private JsonUtils() {
	}

	public static JsonEncoder getEncoder() {
		return ENCODER;
	}

	/**
	 * Writes Map (keys as text), Collection, arrays, CharSequence, Character, Number, Boolean,
	 * null, enums (their toString) and Element / ArrayElement (their values) as compact JSON.
	 * Anything else, and NaN or infinite numbers, raise EncodedException.
	 */
	public static class JsonEncoder {

		/**
		 * Package-private, so code outside this package uses the shared instance from getEncoder.
		 */
		JsonEncoder() {
		}

		public String encode(Object value) throws EncodedException {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		private void write(StringBuilder sb, Object value) throws EncodedException {
			if (value == null) {
				sb.append("null");
			} else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
				sb.append(JSONObject.quote(value.toString()));
			} else if (value instanceof Boolean) {
				sb.append(value.toString());
			} else if (value instanceof Number) {
				try {
					// numberToString drops trailing zeros from decimals, so 2.0 is written as 2
					// and 1.50 as 1.5.
					sb.append(JSONObject.numberToString((Number) value));
				} catch (JSONException e) {
					throw new EncodedException("number cannot be encoded: " + value, e);
				}
			} else if (value instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					// Keys pass through String.valueOf, so an Integer key 3 becomes "3" and a null
					// key becomes "null".
					sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (value instanceof Collection) {
				writeArray(sb, ((Collection<?>) value).iterator());
			} else if (value.getClass().isArray()) {
				sb.append('[');
				int length = Array.getLength(value);
				for (int i = 0; i < length; i++) {
					if (i > 0) {
						sb.append(',');
					}
					write(sb, Array.get(value, i));
				}
				sb.append(']');
			} else if (value instanceof Element) {
				write(sb, ((Element) value).getValues());
			} else if (value instanceof ArrayElement) {
				write(sb, ((ArrayElement<?>) value).getList());
			} else {
				// encode does not catch this, so the partly filled builder is dropped and no text
				// is returned.
				throw new EncodedException("cannot encode " + value.getClass().getName());
			}
		}

		private void writeArray(StringBuilder sb, Iterator<?> it) throws EncodedException {
			sb.append('[');
			boolean first = true;
			while (it.hasNext()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, it.next());
			}
			sb.append(']');
		}
	}
}
