package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * Helpers shared by the API classes and their bodies.
 */
public final class Utils {

	private Utils() {
	}

	public static Map<String, Object> createElementMap() {
		// LinkedHashMap, so keys are encoded in the order they were set.
		return new LinkedHashMap<String, Object>();
	}

	public static List<Map<String, Object>> createElementList() {
		return new ArrayList<Map<String, Object>>();
	}

	/**
	 * @param element the decoded content, or null when there was none; it becomes the error body
	 */
	public static InvalidResponseException createInvalidResponseException(RestResponse response,
			Map<String, Object> element) {
		// A null element gives an exception without body; a map, even an empty one, gives a body.
		return new InvalidResponseException(response,
				(element == null) ? null : new ErrorResponseBody(element));
	}
}
