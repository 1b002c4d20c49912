package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * RestContext for the device's REST server. The host comes from System property "rws.host"
 * (default "localhost"); the port from "rws.&lt;scheme&gt;.port", else "rws.port", else the
 * scheme's default port (80 for http, 443 for https).
 */
public class BasicRestContext extends RestContext {

	public static final String PROPERTY_HOST = "rws.host";
	public static final String PROPERTY_PORT = "rws.port";
	private static final String DEFAULT_HOST = "localhost";

	private final String scheme;

	/**
	 * Plain http.
	 */
	public BasicRestContext() {
		this(SCHEME_HTTP);
	}

	/**
	 * @param scheme "http" or "https"
	 */
	public BasicRestContext(String scheme) {
		if (scheme == null) {
			throw new NullPointerException("scheme must not be null.");
		}
		this.scheme = scheme;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getHost() {
		// Read on every call, so setting the property later moves the following requests to the
		// new host.
		return System.getProperty(PROPERTY_HOST, DEFAULT_HOST);
	}

	@Override
	public int getPort() {
		// A scheme-specific port wins over the shared one. For example, rws.https.port=8443 with
		// rws.port=8080 gives 8443 for https. A non-numeric value throws NumberFormatException.
		String port = System.getProperty("rws." + scheme + ".port");
		if (port == null) {
			port = System.getProperty(PROPERTY_PORT);
		}
		if (port != null) {
			return Integer.parseInt(port.trim());
		}
		return SCHEME_HTTPS.equalsIgnoreCase(scheme) ? 443 : 80;
	}
}
