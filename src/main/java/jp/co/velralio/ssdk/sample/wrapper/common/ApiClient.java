package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * Base of the REST API classes: turns a method, a path and a Request into a RestRequest and runs
 * it through the RestContext.
 */
public abstract class ApiClient {

	/**
	 * Entity text is always encoded as UTF-8, whatever charset the content type names.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final RestContext restContext;

	/**
	 * Uses a BasicRestContext with its default scheme.
	 */
	public ApiClient() {
		// Each client built this way gets its own context.
		this(new BasicRestContext());
	}

	public ApiClient(RestContext restContext) {
		// Fails at construction, so execute never meets a null context.
		if (restContext == null) {
			throw new NullPointerException("restContext must not be null.");
		}
		this.restContext = restContext;
	}

	public RestContext getRestContext() {
		return restContext;
	}

	/**
	 * @param request may be null; its header, query and body are each optional
	 */
	protected RestRequest build(String method, String path, Request request) {
		// Headers go in before queries, each in the order the caller put them.
		RestRequest restRequest = new RestRequest(method, path);
		if (request != null) {
			if (request.getHeader() != null) {
				for (Map.Entry<String, String> h : request.getHeader().getHeaders().entrySet()) {
					restRequest.addHeader(h.getKey(), h.getValue());
				}
			}
			if (request.getQuery() != null) {
				for (Map.Entry<String, String> q : request.getQuery().getQueries().entrySet()) {
					restRequest.addQuery(q.getKey(), q.getValue());
				}
			}
			RequestBody body = request.getBody();
			if (body != null) {
				String entity = body.toEntityString();
				// A null entity text still sends an empty body with the body's content type,
				// rather than no entity at all.
				restRequest.setEntity(entity == null ? new byte[0] : entity.getBytes(UTF_8), body.getContentType());
			}
		}
		return restRequest;
	}

	protected RestResponse execute(RestRequest request) throws IOException {
		return restContext.execute(request);
	}
}
