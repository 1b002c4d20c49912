/*
 * Client for the property REST endpoints. Each getter builds a GET request for a fixed path from
 * the caller's Request, runs it through the inherited ApiClient, decodes the UTF-8 body as a JSON
 * map and wraps that map in a typed response body. Any status other than 200 becomes an
 * InvalidResponseException built from the raw response and the decoded map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

public class Property extends ApiClient {

	public Property() {
		super();
	}

	public Property(RestContext restContext) {
		super(restContext);
	}

	private static final String REST_PATH_LDAP = "/rws/property/ldap";
	public Response<GetLdapPropertyResponseBody> getLdapInfo(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_LDAP, request);
		RestResponse restResponse = execute(restRequest);
		// The body is decoded before the status is checked, so the error path can also pass the
		// decoded map to the exception.
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetLdapPropertyResponseBody>(restResponse, new GetLdapPropertyResponseBody(element));
		default:
			// Every non-200 status, including other 2xx codes, is thrown rather than returned.
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	private static final String REST_PATH_EMAIL = "/rws/property/email";
	public Response<GetMailPropertyResponseBody> getMailProperty(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_EMAIL, request);
		RestResponse restResponse = execute(restRequest);
		// Uses the same decode-then-check order as getLdapInfo.
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetMailPropertyResponseBody>(restResponse, new GetMailPropertyResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}
}
