package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A successful answer: the raw response and its typed body.
 */
public class Response<T> {

	private final RestResponse response;
	private final T body;

	public Response(RestResponse response, T body) {
		this.response = response;
		this.body = body;
	}

	public RestResponse getResponse() {
		return response;
	}

	public int getStatusCode() {
		// Needs the response given to the constructor to be non-null.
		return response.getStatusCode();
	}

	public T getBody() {
		return body;
	}
}
