// Stand-in plumbing for the device's REST web services: one HTTP request as the handlers see it
// (method, path segments, decoded query, headers, JSON body) and the answer they build.
package jp.co.velralio.device.rws;

import com.sun.net.httpserver.HttpExchange;

import net.arnx.jsonic.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Call {

	public final String method;
	public final String path;
	public final List<String> segments;
	public final Map<String, String> query;
	public final String scheme;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private final byte[] mBody;

	private Call(String method, String path, String rawQuery, String scheme, byte[] body) {
		this.method = method;
		this.path = path;
		List<String> segs = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				segs.add(decode(s));
			}
		}
		this.segments = Collections.unmodifiableList(segs);
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(decode(k), decode(v));
			}
		}
		this.query = Collections.unmodifiableMap(q);
		this.scheme = scheme;
		mBody = body;
	}

	static Call of(HttpExchange exchange, String scheme) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		Call call = new Call(exchange.getRequestMethod().toUpperCase(Locale.ENGLISH),
				exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), scheme, body);
		for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
			if (!h.getValue().isEmpty()) {
				call.mHeaders.put(h.getKey().toLowerCase(Locale.ENGLISH), h.getValue().get(0));
			}
		}
		return call;
	}

	public String header(String name) {
		return mHeaders.get(name.toLowerCase(Locale.ENGLISH));
	}

	public String bodyText() {
		return new String(mBody, StandardCharsets.UTF_8);
	}

	/** Whether the path is exactly these segments ("*" matches any one segment). */
	public boolean is(String... segs) {
		if (segments.size() != segs.length) {
			return false;
		}
		for (int i = 0; i < segs.length; i++) {
			if (!"*".equals(segs[i]) && !segs[i].equals(segments.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Whether the path starts with these segments. */
	public boolean startsWith(String... segs) {
		return segments.size() >= segs.length && segments.subList(0, segs.length).equals(Arrays.asList(segs));
	}

	/**
	 * The JSON object of the body, with numbers as Integer / Long / Double; an empty map for an
	 * empty body.
	 *
	 * @throws ApiError 400 when the body is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> json() throws ApiError {
		String text = bodyText().trim();
		if (text.isEmpty()) {
			return new LinkedHashMap<String, Object>();
		}
		Object o;
		try {
			o = JSON.decode(text);
		} catch (Exception e) {
			throw ApiError.badRequest("error.invalid_json", e.getMessage());
		}
		if (!(o instanceof Map)) {
			throw ApiError.badRequest("error.invalid_json", "not a JSON object");
		}
		return (Map<String, Object>) plain(o);
	}

	/** Turns decoded JSON into plain values (BigDecimal to Integer, Long or Double). */
	@SuppressWarnings("unchecked")
	static Object plain(Object o) {
		if (o instanceof BigDecimal) {
			BigDecimal d = (BigDecimal) o;
			if (d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) {
				long l = d.longValue();
				return (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) ? Integer.valueOf((int) l) : Long.valueOf(l);
			}
			return d.doubleValue();
		}
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				m.put(e.getKey(), plain(e.getValue()));
			}
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) o) {
				l.add(plain(x));
			}
			return l;
		}
		return o;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** An answer: a status with a JSON object, or raw bytes of a content type. */
	public static final class Answer {
		final int status;
		final Object json;
		final byte[] bytes;
		final String contentType;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		private Answer(int status, Object json, byte[] bytes, String contentType) {
			this.status = status;
			this.json = json;
			this.bytes = bytes;
			this.contentType = contentType;
		}

		public static Answer json(int status, Map<String, Object> body) {
			return new Answer(status, body, null, "application/json; charset=utf-8");
		}

		public static Answer ok(Map<String, Object> body) {
			return json(200, body);
		}

		public static Answer bytes(int status, byte[] bytes, String contentType) {
			return new Answer(status, null, bytes, contentType);
		}

		/** Adds a response header. */
		public Answer header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		byte[] content() {
			if (bytes != null) {
				return bytes;
			}
			return json == null ? new byte[0] : JSON.encode(json).getBytes(StandardCharsets.UTF_8);
		}
	}
}
