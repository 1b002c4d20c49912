package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The REST wrapper against a real HTTP server on loopback: requests carry method, path, query,
 * headers and JSON body; answers become typed bodies or InvalidResponseException.
 */
public class AddressbookTest {

	private HttpServer server;
	private volatile String seenMethod, seenUri, seenAppId, seenContentType, seenBody;
	private volatile int answerStatus;
	private volatile String answerBody;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rws/", exchange -> {
			seenMethod = exchange.getRequestMethod();
			seenUri = exchange.getRequestURI().toString();
			seenAppId = exchange.getRequestHeaders().getFirst("X-Application-Id");
			seenContentType = exchange.getRequestHeaders().getFirst("Content-Type");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] b = new byte[1024];
				for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
			}
			seenBody = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			byte[] out = answerBody.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
	public void getEntryListSendsHeaderAndQueryAndReadsEntries() throws Exception {
		answer(200, "{\"entryNum\":3,\"acquiredNumber\":1,\"entriesData\":[{\"entryId\":\"e1\","
				+ "\"registrationNumber\":7,\"entryKind\":[\"address\"],"
				+ "\"mailData\":{\"mailAddress\":\"a@example.com\"}}]}");
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", "app-1");
		request.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put("loginUserName", "user one");
		request.setQuery(query);

		Response<GetEntryListResponseBody> res =
				new Addressbook(new BasicRestContext("http")).getEntryList(request);

		assertEquals("GET", seenMethod);
		assertEquals("/rws/addressbook/entries?loginUserName=user+one", seenUri);
		assertEquals("app-1", seenAppId);
		assertEquals(200, res.getStatusCode());
		assertEquals(Integer.valueOf(3), res.getBody().getEntryNum());
		Entry entry = res.getBody().getEntriesData().get(0);
		assertEquals("e1", entry.getEntryId());
		assertEquals(Integer.valueOf(7), entry.getRegistrationNumber());
		assertTrue(entry.getEntryKind().contains(Entry.EntryKind.ADDRESS.getValue()));
		assertEquals("a@example.com", entry.getMailData().getMailAddress());
	}

	@Test
	public void ldapSearchPostsJsonBodyAndReadsLdapEntries() throws Exception {
		answer(200, "{\"entryNumber\":1,\"acquiredNumber\":1,\"overUpperLimit\":false,"
				+ "\"ldapEntriesData\":[{\"name\":\"Ann\",\"emailAddress\":\"ann@example.com\"}]}");
		LdapSearchCondition cond = new LdapSearchCondition();
		cond.setSearchItem("name");
		cond.setMatchMethod("includeOneWord");
		cond.setSearchData("Ann");
		CreateLdapSearchRequestBody body = new CreateLdapSearchRequestBody();
		body.setLdapSearchConditions(Arrays.asList(cond));
		Request request = new Request();
		RequestQuery query = new RequestQuery();
		query.put("_method", "SEARCH");
		request.setQuery(query);
		request.setBody(body);

		Response<GetLdapEntryListResponseBody> res =
				new Addressbook(new BasicRestContext("http")).searchLdapGet(request);

		assertEquals("POST", seenMethod);
		assertEquals("/rws/addressbook/ldap/entries?_method=SEARCH", seenUri);
		assertEquals("application/json; charset=utf-8", seenContentType);
		Map<String, Object> sent = GenericJsonDecoder.decodeToMap(seenBody);
		List<Map<String, Object>> conds = (List<Map<String, Object>>) sent.get("ldapSearchConditions");
		assertEquals("Ann", conds.get(0).get("searchData"));
		assertFalse(res.getBody().getOverUpperLimit());
		LdapEntry found = res.getBody().getLdapEntriesData().get(0);
		assertEquals("ann@example.com", found.getEmailAddress());
	}

	@Test
	public void non200AnswerThrowsWithDecodedErrors() throws Exception {
		answer(403, "{\"errors\":[{\"messageId\":\"error.permission_denied\",\"message\":\"no\"}]}");
		try {
			new Addressbook(new BasicRestContext("http")).getStatus(new Request());
			fail("expected InvalidResponseException");
		} catch (InvalidResponseException e) {
			assertEquals(403, e.getStatusCode());
			assertTrue(e.hasBody());
			assertEquals("error.permission_denied", e.getBody().getErrors().get(0).getMessageId());
			assertEquals("no", e.getBody().getErrors().get(0).getMessage());
		}
	}
}
