/*
 * Collects the parts of one request for RestContext.execute. That method calls getPathAndQuery to
 * build the URL, copies getHeaders onto the connection and sends getEntity when it is not null.
 * Queries and headers keep the order in which they were added.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: method, path, query parameters, headers and an optional entity.
 */
public class RestRequest {

	private final String method;
	private final String path;
	private final Map<String, String> queries = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private byte[] entity;
	private String contentType;

	public RestRequest(String method, String path) {
		if (method == null || path == null) {
			throw new NullPointerException("method and path must not be null.");
		}
		this.method = method;
		this.path = path;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Adding a name that is already present replaces its value, so a parameter can appear only
	 * once.
	 */
	public void addQuery(String name, String value) {
		queries.put(name, value);
	}

	public Map<String, String> getQueries() {
		return Collections.unmodifiableMap(queries);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return Collections.unmodifiableMap(headers);
	}

	public void setEntity(byte[] entity, String contentType) {
		this.entity = entity;
		this.contentType = contentType;
	}

	public byte[] getEntity() {
		return entity;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The path followed by the URL-encoded (UTF-8) query string, if any.
	 */
	public String getPathAndQuery() {
		if (queries.isEmpty()) {
			return path;
		}
		StringBuilder sb = new StringBuilder(path);
		// If the path already carries a query, the new parameters are joined with '&': path
		// "/a?x=1" with query y=2 gives "/a?x=1&y=2".
		char sep = path.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> q : queries.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(q.getKey(), "UTF-8"));
				// A null value writes the name alone, e.g. "?flag".
				if (q.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(q.getValue(), "UTF-8"));
				}
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return method + " " + getPathAndQuery();
	}
}
