package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * What a caller adds to an API call: headers, query parameters and a body, each optional.
 */
public class Request {

	/**
	 * Each part may stay null; ApiClient.build skips null parts, so an empty Request sends only
	 * method and path.
	 */
	private RequestHeader header;
	private RequestQuery query;
	private RequestBody body;

	public RequestHeader getHeader() {
		return header;
	}

	public void setHeader(RequestHeader header) {
		this.header = header;
	}

	public RequestQuery getQuery() {
		return query;
	}

	public void setQuery(RequestQuery query) {
		this.query = query;
	}

	public RequestBody getBody() {
		return body;
	}

	public void setBody(RequestBody body) {
		this.body = body;
	}
}
