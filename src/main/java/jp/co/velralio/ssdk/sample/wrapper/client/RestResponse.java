package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One HTTP answer: status, headers and the raw content bytes.
 */
public class RestResponse {

	private final int statusCode;
	private final String reasonPhrase;
	private final Map<String, List<String>> headers;
	private final byte[] content;

	public RestResponse(int statusCode, String reasonPhrase, Map<String, List<String>> headers, byte[] content) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		// Null headers or content become empty values, so the getters never return null.
		this.headers = (headers == null) ? Collections.<String, List<String>>emptyMap() : headers;
		this.content = (content == null) ? new byte[0] : content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public Map<String, List<String>> getHeaders() {
		return Collections.unmodifiableMap(headers);
	}

	/**
	 * First value of a header, matched without regard to case, or null.
	 */
	public String getHeader(String name) {
		for (Map.Entry<String, List<String>> h : headers.entrySet()) {
			// Linear scan. A header present with no values is skipped, and the search goes on.
			if (h.getKey().equalsIgnoreCase(name) && h.getValue() != null && !h.getValue().isEmpty()) {
				return h.getValue().get(0);
			}
		}
		return null;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * The content decoded with the given charset ("" when there is none).
	 */
	public String makeContentString(String charset) throws UnsupportedEncodingException {
		// An unknown charset name throws UnsupportedEncodingException, and a null charset throws
		// NullPointerException.
		return new String(content, charset);
	}

	@Override
	public String toString() {
		return statusCode + " " + reasonPhrase;
	}
}
