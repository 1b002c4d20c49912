package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * An answer with another status than the API expects; carries the response and, when the answer
 * had a JSON object as content, its decoded error body.
 */
public class InvalidResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final RestResponse response;
	private final ErrorResponseBody body;

	public InvalidResponseException(RestResponse response, ErrorResponseBody body) {
		// The message embeds the response's text form.
		super("Invalid response: " + response);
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

	public boolean hasBody() {
		// False only when the content decoded to null; blank content still gives an empty body.
		return body != null;
	}

	public ErrorResponseBody getBody() {
		return body;
	}
}
