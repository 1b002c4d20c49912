/*
 * Calls the address book endpoints: each method builds a RestRequest from the caller's Request
 * with ApiClient.build, runs it with execute, reads the content as UTF-8 text and decodes it with
 * GenericJsonDecoder.decodeToMap before the status is checked. A 200 wraps that map in the
 * method's typed body; any other status throws InvalidResponseException carrying the map as an
 * ErrorResponseBody. Because decoding comes first, content that is not a JSON object raises
 * IllegalArgumentException whatever the status.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.io.IOException;
import java.net.URLEncoder;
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

/**
 * The device's address book API. Every call decodes the answer before looking at the status and
 * accepts only 200.
 */
public class Addressbook extends ApiClient {

	/**
	 * Uses ApiClient's default, a BasicRestContext.
	 */
	public Addressbook() {
		super();
	}

	public Addressbook(RestContext restContext) {
		super(restContext);
	}

	private static final String REST_PATH_CAPABILITY = "/rws/addressbook/capability";
	public Response<GetCapabilityResponseBody> getCapability(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_CAPABILITY, request);
		RestResponse restResponse = execute(restRequest);
		// Blank content decodes to an empty map rather than null, so an empty 200 answer is still
		// given a map, an empty one.
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		// Only 200 counts as success: a 201 or 204 also lands in default and throws.
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetCapabilityResponseBody>(restResponse, new GetCapabilityResponseBody(element));
		default:
			// When makeContentString gave null the map is null and the exception has no body;
			// blank content still gives an ErrorResponseBody over an empty map.
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	private static final String REST_PATH_STATUS = "/rws/addressbook/status";
	public Response<GetStatusResponseBody> getStatus(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_STATUS, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetStatusResponseBody>(restResponse, new GetStatusResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * Entries filtered by the request's query (e.g. loginUserName).
	 */
	private static final String REST_PATH_ENTRIES = "/rws/addressbook/entries";
	public Response<GetEntryListResponseBody> getEntryList(Request request)
			throws IOException, InvalidResponseException {

		// Same path as searchGet; only the method and the body differ.
		RestRequest restRequest = build("GET", REST_PATH_ENTRIES, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetEntryListResponseBody>(restResponse, new GetEntryListResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * Searches entries with the CreateSearchRequestBody of the request. The body travels with POST
	 * on the entries path; callers add the query _method themselves.
	 */
	public Response<GetEntryListResponseBody> searchGet(Request request)
			throws IOException, InvalidResponseException {

		// build turns the search body into UTF-8 bytes with its own content type; the answer is
		// read as the same GetEntryListResponseBody as getEntryList.
		RestRequest restRequest = build("POST", REST_PATH_ENTRIES, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetEntryListResponseBody>(restResponse, new GetEntryListResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * One entry; the id is URL-encoded into the path.
	 */
	private static final String REST_PATH_ENTRY = "/rws/addressbook/entries/%s";
	public Response<GetEntryResponseBody> getEntry(Request request, String entryId)
			throws IOException, InvalidResponseException {

		// URLEncoder uses form encoding, so an id "a b/c" becomes "a+b%2Fc"; a null entryId throws
		// NullPointerException before any request is sent.
		String path = String.format(REST_PATH_ENTRY, URLEncoder.encode(entryId, "UTF-8"));
		RestRequest restRequest = build("GET", path, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetEntryResponseBody>(restResponse, new GetEntryResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * Searches an LDAP server through the device with the CreateLdapSearchRequestBody of the
	 * request (POST; callers add the query _method=SEARCH).
	 */
	private static final String REST_PATH_LDAP_ENTRIES = "/rws/addressbook/ldap/entries";
	public Response<GetLdapEntryListResponseBody> searchLdapGet(Request request)
			throws IOException, InvalidResponseException {

		// The search body goes out as the entity exactly as in searchGet, but on the LDAP path.
		RestRequest restRequest = build("POST", REST_PATH_LDAP_ENTRIES, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			// Success is typed as an LDAP entry list, not as the address book's
			// GetEntryListResponseBody.
			return new Response<GetLdapEntryListResponseBody>(restResponse, new GetLdapEntryListResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}
}
