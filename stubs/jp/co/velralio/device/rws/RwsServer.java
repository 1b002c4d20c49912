// Stand-in for the device's REST web services (/rws/...): an HTTP and an HTTPS server on
// ephemeral 127.0.0.1 ports, serving the address book, the device properties and the scanner
// service (start-up info, status, capability, configuration, auth restriction, restricted panels,
// jobs, thumbnails, sent results, connection test, certificate validation, address book
// registration screen) from the Device's state. Starting it sets the System properties rws.host,
// rws.port, rws.http.port and rws.https.port that the app's REST client reads.
package jp.co.velralio.device.rws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.co.velralio.device.Device;

public final class RwsServer {

	public static final String PROPERTY_HOST = "rws.host";
	public static final String PROPERTY_PORT = "rws.port";
	public static final String PROPERTY_HTTP_PORT = "rws.http.port";
	public static final String PROPERTY_HTTPS_PORT = "rws.https.port";
	private static final String[] PROPERTIES = { PROPERTY_HOST, PROPERTY_PORT, PROPERTY_HTTP_PORT, PROPERTY_HTTPS_PORT };

	/** An injected failure: the next matching request gets this error instead of its answer. */
	private static final class Fault {
		final String method;
		final String pathPrefix;
		final ApiError error;

		Fault(String method, String pathPrefix, ApiError error) {
			this.method = method;
			this.pathPrefix = pathPrefix;
			this.error = error;
		}
	}

	interface Api {
		/** The answer, or null when the path is not this API's. */
		Call.Answer handle(Call call) throws ApiError;
	}

	private final Device mDevice;
	private final DeviceProperties mProperties = new DeviceProperties();
	private final AddressbookApi mAddressbook;
	private final PropertyApi mProperty;
	private final ScannerApi mScanner;
	private final List<Api> mApis = new ArrayList<Api>();
	private final List<Fault> mFaults = new ArrayList<Fault>();
	private final Map<String, String> mOldProperties = new HashMap<String, String>();
	private final List<String> mRequests = new ArrayList<String>();
	private HttpServer mHttp;
	private HttpsServer mHttps;
	private ExecutorService mExecutor;

	public RwsServer(Device device) {
		mDevice = device;
		mAddressbook = new AddressbookApi(device, mProperties);
		mProperty = new PropertyApi(mProperties);
		mScanner = new ScannerApi(device, mProperties);
		mApis.add(mAddressbook);
		mApis.add(mProperty);
		mApis.add(mScanner);
	}

	/** Starts both servers on ephemeral loopback ports and points the rws.* properties at them. */
	public synchronized void start() {
		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
				private int mCount;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DeviceRws-" + (++mCount));
					t.setDaemon(true);
					return t;
				}
			});
			mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			mHttp.createContext("/", new Handler("http"));
			mHttp.setExecutor(mExecutor);
			Tls tls = Tls.get();
			tls.trustInJvm();
			mHttps = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
			mHttps.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext));
			mHttps.createContext("/", new Handler("https"));
			mHttps.setExecutor(mExecutor);
			mHttp.start();
			mHttps.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("cannot start the device's REST server", e);
		}
		for (String p : PROPERTIES) {
			mOldProperties.put(p, System.getProperty(p));
		}
		System.setProperty(PROPERTY_HOST, "127.0.0.1");
		System.setProperty(PROPERTY_HTTP_PORT, String.valueOf(httpPort()));
		System.setProperty(PROPERTY_HTTPS_PORT, String.valueOf(httpsPort()));
		System.setProperty(PROPERTY_PORT, String.valueOf(httpsPort()));
	}

	/** Stops the servers and restores the rws.* properties. */
	public synchronized void stop() {
		mScanner.stop();
		if (mHttp != null) {
			mHttp.stop(0);
			mHttp = null;
		}
		if (mHttps != null) {
			mHttps.stop(0);
			mHttps = null;
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		for (Map.Entry<String, String> p : mOldProperties.entrySet()) {
			if (p.getValue() == null) {
				System.clearProperty(p.getKey());
			} else {
				System.setProperty(p.getKey(), p.getValue());
			}
		}
		mOldProperties.clear();
	}

	public synchronized int httpPort() {
		return mHttp == null ? -1 : mHttp.getAddress().getPort();
	}

	public synchronized int httpsPort() {
		return mHttps == null ? -1 : mHttps.getAddress().getPort();
	}

	/** Base URL of the server for a scheme ("http" or "https"), e.g. https://127.0.0.1:12345. */
	public String url(String scheme) {
		return scheme + "://127.0.0.1:" + ("https".equals(scheme) ? httpsPort() : httpPort());
	}

	/** The device's settings served under /rws/property (LDAP servers, e-mail, security...). */
	public DeviceProperties properties() {
		return mProperties;
	}

	/** The scanner service: jobs, sent results, the scanner's state. */
	public ScannerApi scanner() {
		return mScanner;
	}

	/**
	 * Makes the next request of the method (null for any) whose path starts with the prefix answer
	 * with this error (the device's error body) instead; each call adds one failure.
	 */
	public synchronized void failNext(String method, String pathPrefix, int status, String messageId, String message) {
		mFaults.add(new Fault(method, pathPrefix, new ApiError(status, messageId, message)));
	}

	/** "METHOD path?query" of every request served, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	private synchronized ApiError takeFault(Call call) {
		for (Iterator<Fault> it = mFaults.iterator(); it.hasNext();) {
			Fault f = it.next();
			if ((f.method == null || f.method.equalsIgnoreCase(call.method)) && call.path.startsWith(f.pathPrefix)) {
				it.remove();
				return f.error;
			}
		}
		return null;
	}

	private synchronized void record(HttpExchange exchange) {
		String q = exchange.getRequestURI().getRawQuery();
		mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + (q == null ? "" : "?" + q));
	}

	private final class Handler implements HttpHandler {
		private final String mScheme;

		Handler(String scheme) {
			mScheme = scheme;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Call.Answer answer;
			try {
				record(exchange);
				Call call = Call.of(exchange, mScheme);
				answer = dispatch(call);
			} catch (ApiError e) {
				answer = Call.Answer.json(e.status, e.body());
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = Call.Answer.json(500,
						new ApiError(500, "error.other_internal_error", String.valueOf(e)).body());
			}
			byte[] content = answer.content();
			exchange.getResponseHeaders().set("Content-Type", answer.contentType);
			for (Map.Entry<String, String> h : answer.headers.entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			exchange.sendResponseHeaders(answer.status, content.length == 0 ? -1 : content.length);
			OutputStream out = exchange.getResponseBody();
			try {
				out.write(content);
			} finally {
				out.close();
			}
		}

		private Call.Answer dispatch(Call call) throws ApiError {
			ApiError fault = takeFault(call);
			if (fault != null) {
				throw fault;
			}
			if (!call.startsWith("rws")) {
				throw ApiError.notFound(call.path);
			}
			for (Api api : mApis) {
				Call.Answer a = api.handle(call);
				if (a != null) {
					return a;
				}
			}
			throw ApiError.notFound(call.method + " " + call.path);
		}
	}
}
