/*
 * Starts a JDK HttpServer on a system-chosen loopback port before each test and sets rws.host and
 * rws.port to its address. After each test it stops the server and clears both properties. A test
 * first stores the status and JSON the handler will send through answer, then calls the wrapper
 * and checks the exception it throws.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;

/**
 * The REST wrapper against a real HTTP server on loopback: an answer other than the expected status
 * becomes InvalidResponseException with the decoded errors.
 */
public class AddressbookTest {

	private HttpServer server;
	/**
	 * Volatile because the test thread writes these fields and the server's dispatcher thread
	 * reads them in the handler.
	 */
	private volatile int answerStatus;
	private volatile String answerBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress for
		// rws.port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rws/", exchange -> {
			byte[] out = answerBody.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The byte length is given up front, so the body goes out with a fixed Content-Length
			// rather than chunked.
			exchange.sendResponseHeaders(answerStatus, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.setProperty("rws.host", "127.0.0.1");
		System.setProperty("rws.port", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("rws.host");
		System.clearProperty("rws.port");
	}

	private void answer(int status, String json) {
		answerStatus = status;
		answerBody = json;
	}

	@Test
	public void non200AnswerThrowsWithDecodedErrors() throws Exception {
		answer(403, "{\"errors\":[{\"messageId\":\"error.permission_denied\",\"message\":\"no\"}]}");
		try {
			new Addressbook(new BasicRestContext("http")).getStatus(new Request());
			fail("expected InvalidResponseException");
		} catch (InvalidResponseException e) {
			// Both the 403 status and the first decoded entry of the errors array are carried by
			// the exception.
			assertEquals(403, e.getStatusCode());
			assertTrue(e.hasBody());
			assertEquals("error.permission_denied", e.getBody().getErrors().get(0).getMessageId());
			assertEquals("no", e.getBody().getErrors().get(0).getMessage());
		}
	}
}
