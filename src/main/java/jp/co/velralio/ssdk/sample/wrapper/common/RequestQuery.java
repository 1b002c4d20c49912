package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request, in the order they were put; encoded when the request is sent.
 */
public class RequestQuery {

	private final Map<String, String> queries = new LinkedHashMap<String, String>();

	public String put(String name, String value) {
		// Putting a name again replaces its value in its first position; one value per name, so a
		// parameter cannot repeat.
		return queries.put(name, value);
	}

	public String get(String name) {
		return queries.get(name);
	}

	public String remove(String name) {
		return queries.remove(name);
	}

	public Map<String, String> getQueries() {
		// Read-only view that shows later puts.
		return Collections.unmodifiableMap(queries);
	}

	@Override
	public String toString() {
		return queries.toString();
	}
}
