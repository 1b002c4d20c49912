/*
 * Calls the device property endpoints. Each public method uses ApiClient's build to make a GET
 * request for its fixed path with the caller's Request, sends it with execute, and decodes the
 * content as UTF-8 text into a map. Only after that does it look at the status code. A 200 wraps
 * the map in the typed body inside a Response that also keeps the raw RestResponse. Any other code
 * throws the exception Utils.createInvalidResponseException makes from the response and the map.
 * Apart from static path constants the methods keep no state of their own, so they can be called
 * in any order.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;
import java.util.Locale;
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
 * Device properties: the same flow as Property, GET, decode UTF-8 JSON, accept only 200.
 */
public class DeviceProperty extends ApiClient {

	/**
	 * Leaves the choice of RestContext to ApiClient's no-argument constructor.
	 */
	public DeviceProperty() {
		super();
	}

	public DeviceProperty(RestContext restContext) {
		super(restContext);
	}

	private static final String REST_PATH_DEVICE_INFO = "/rws/property/deviceInfo";
	public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_DEVICE_INFO, request);
		RestResponse restResponse = execute(restRequest);
		// Decoding happens before the switch so that the error branch can hand the decoded body to
		// the exception; an error reply is therefore parsed the same way as a success.
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		// Only 200 counts as success; any other code, including other 2xx codes such as 204, falls
		// to default and throws.
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetDeviceInfoResponseBody>(restResponse, new GetDeviceInfoResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	private static final String REST_PATH_EXTENDED_SECURITY = "/rws/property/extendedSecurity";
	public Response<GetExtendedSecurityResponseBody> getExtendedSecurity(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_EXTENDED_SECURITY, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetExtendedSecurityResponseBody>(restResponse, new GetExtendedSecurityResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	private static final String REST_PATH_SYSTEM_PARAMETERS = "/rws/property/systemParameters";
	public Response<GetSystemParameterResponseBody> getSystemParameters(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_SYSTEM_PARAMETERS, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetSystemParameterResponseBody>(restResponse, new GetSystemParameterResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	private static final String REST_PATH_START_UP_INFO = "/rws/property/startUpInfo";
	/**
	 * One call returns device info, extended security and system parameters together, and
	 * GetStartUpInfoResponseBody splits them by key into the same body types the three single
	 * calls above return.
	 */
	public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
			throws IOException, InvalidResponseException {

		RestRequest restRequest = build("GET", REST_PATH_START_UP_INFO, request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetStartUpInfoResponseBody>(restResponse, new GetStartUpInfoResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * LDAP server number ldapNumber (1 to 5) of the device.
	 */
	private static final String REST_PATH_LDAP_SERVER = "/rws/property/ldap/%d";
	public Response<GetLdapResponseBody> getLdap(Request request, int ldapNumber)
			throws IOException, InvalidResponseException {

		// Locale.ENGLISH keeps %d in ASCII digits whatever the default locale is, so ldapNumber 2
		// always gives "/rws/property/ldap/2". The number is inserted as given, with no range
		// check here.
		RestRequest restRequest = build("GET", String.format(Locale.ENGLISH, REST_PATH_LDAP_SERVER, ldapNumber), request);
		RestResponse restResponse = execute(restRequest);
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetLdapResponseBody>(restResponse, new GetLdapResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}
}
