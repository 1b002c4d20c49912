/*
 * Keeps header names and values in insertion order, so ApiClient.build adds them to the
 * RestRequest in that order; putting a name again replaces its value but keeps its first position,
 * and names differing only in case stay separate.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP headers of a request, in the order they were put.
 */
public class RequestHeader {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public String put(String name, String value) {
		return headers.put(name, value);
	}

	public String get(String name) {
		return headers.get(name);
	}

	public String remove(String name) {
		return headers.remove(name);
	}

	public Map<String, String> getHeaders() {
		return Collections.unmodifiableMap(headers);
	}

	@Override
	public String toString() {
		return headers.toString();
	}
}
