/*
 * Subclasses supply scheme, host and port, and execute reads them anew for every request. It
 * builds the URL from them and the request's path and query, sends headers and any entity, then
 * reads status, body and headers into a RestResponse. The two timeouts are per-context settings
 * applied to each new connection, so changing them affects only later calls. The connection is
 * disconnected in every case, including when sending or reading throws.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where and how REST requests are sent: scheme, host, port and timeouts. Executes a RestRequest
 * over HTTP(S) with HttpURLConnection; https uses the JVM's default SSL context.
 */
public abstract class RestContext {

	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";

	/**
	 * Both defaults are 60000 ms, that is 60 seconds.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	private static final int DEFAULT_SO_TIMEOUT = 60000;

	private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	private int soTimeout = DEFAULT_SO_TIMEOUT;

	public abstract String getScheme();

	public abstract String getHost();

	public abstract int getPort();

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Read timeout in milliseconds for the socket (0 waits forever).
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * Sends the request and reads the whole answer, whatever its status.
	 */
	public RestResponse execute(RestRequest request) throws IOException {
		URL url = new URL(getScheme(), getHost(), getPort(), request.getPathAndQuery());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setUseCaches(false);
			// Redirects are not followed, so a 3xx answer comes back to the caller with its own
			// status and headers.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(request.getMethod());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] entity = request.getEntity();
			if (entity != null) {
				if (request.getContentType() != null) {
					conn.setRequestProperty("Content-Type", request.getContentType());
				}
				conn.setDoOutput(true);
				// Fixed-length streaming sends the body with its exact length instead of buffering
				// it inside the connection first.
				conn.setFixedLengthStreamingMode(entity.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(entity);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			// For a status of 400 or more, HttpURLConnection.getInputStream throws, so the error
			// stream is read instead. It may be null, and readAll then returns an empty array, so
			// a 404 still yields a RestResponse rather than an exception.
			InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			byte[] content = readAll(in);

			Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				// the status line comes with a null key
				if (h.getKey() != null) {
					headers.put(h.getKey(), h.getValue());
				}
			}
			return new RestResponse(status, conn.getResponseMessage(), headers, content);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
