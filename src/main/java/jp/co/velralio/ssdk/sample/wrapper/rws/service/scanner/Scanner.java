package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * REST API of the scanner service: start-up information, status, capability, configuration,
 * authentication restriction, restricted panels, jobs, sent results, connection test, certificate
 * validation and the address book registration screen.
 * <p>
 * Every call decodes the body as UTF-8 JSON before looking at the status, so an error answer hands
 * its decoded content to the InvalidResponseException.
 */
public class Scanner extends ApiClient {

	/**
	 * The no-argument form leaves the RestContext to ApiClient; the other form passes it on as
	 * given.
	 */
	public Scanner() {
		super();
	}

	public Scanner(RestContext restContext) {
		super(restContext);
	}

	/**
	 * All paths share the /rws/service/scanner prefix. getRestrictedPanel adds "/" and the panel
	 * id to REST_PATH_RESTRICTED_PANELS. createJob and getJobList use the same REST_PATH_JOBS and
	 * differ only by method.
	 */
	private static final String REST_PATH_START_UP_INFO = "/rws/service/scanner/startUpInfo";
	private static final String REST_PATH_STATUS = "/rws/service/scanner/status";
	private static final String REST_PATH_CAPABILITY = "/rws/service/scanner/capability";
	private static final String REST_PATH_CONFIGURATION = "/rws/service/scanner/configuration";
	private static final String REST_PATH_AUTH_RESTRICTION = "/rws/service/scanner/authRestriction";
	private static final String REST_PATH_RESTRICTED_PANELS = "/rws/service/scanner/restrictedPanels";
	private static final String REST_PATH_JOBS = "/rws/service/scanner/jobs";
	private static final String REST_PATH_SENT_RESULTS = "/rws/service/scanner/sentResults";
	private static final String REST_PATH_TEST_CONNECTION = "/rws/service/scanner/testConnection";
	private static final String REST_PATH_VALIDATE_CERTIFICATION = "/rws/service/scanner/validateCertification";
	private static final String REST_PATH_ADDRESSBOOK_REGISTRATION_SCREEN = "/rws/service/scanner/addressbookRegistrationScreen";

	/**
	 * Only getJobList unwraps its answer. The other calls hand the whole decoded map to their body
	 * classes.
	 */
	private static final String KEY_JOB_LIST = "jobList";

	/**
	 * GET: capability, status, configuration and authentication restriction in one answer.
	 */
	public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_START_UP_INFO, request));
		// This runs before the switch so that the default branch can pass the decoded error
		// content on.
		Map<String, Object> element = decode(restResponse);
		// Only 200 counts as success. Any other status, including another 2xx, throws.
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetStartUpInfoResponseBody>(restResponse, new GetStartUpInfoResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the scanner's current status.
	 */
	public Response<GetScannerStatusResponseBody> getStatus(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_STATUS, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetScannerStatusResponseBody>(restResponse, new GetScannerStatusResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: what the scanner supports.
	 */
	public Response<Capability> getCapability(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_CAPABILITY, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<Capability>(restResponse, new Capability(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the scanner settings made by the administrator.
	 */
	public Response<Configuration> getConfiguration(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_CONFIGURATION, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<Configuration>(restResponse, new Configuration(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: whether the user (header X-Authorization-UserCode, none for the guest) may use the
	 * scanner, and which panels are restricted.
	 */
	public Response<GetAuthRestrictionResponseBody> getAuthRestriction(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_AUTH_RESTRICTION, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetAuthRestrictionResponseBody>(restResponse, new GetAuthRestrictionResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the information of one restricted panel. The answer is a JSON object which is handed
	 * back as text in the body's getPanelInfo.
	 */
	public Response<GetRestrictedPanelResponseBody> getRestrictedPanel(Request request, String panelId)
			throws IOException, InvalidResponseException {
		// The panel id is joined as the last path segment as it stands.
		RestResponse restResponse = execute(build("GET", REST_PATH_RESTRICTED_PANELS + "/" + panelId, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetRestrictedPanelResponseBody>(restResponse, new GetRestrictedPanelResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * POST: starts a scan job. The answer carries the new job's id.
	 */
	public Response<CreateJobResponseBody> createJob(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("POST", REST_PATH_JOBS, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		// Only 201 is success here; a 200 answer throws.
		case 201: // 201 - Created
			return new Response<CreateJobResponseBody>(restResponse, new CreateJobResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the jobs the scanner holds, as {"jobList":[{"jobId","jobStatus"}]}.
	 */
	public Response<GetJobListResponseBody> getJobList(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_JOBS, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (element == null) ? null : (List<Map<String, Object>>) element.get(KEY_JOB_LIST);
			return new Response<GetJobListResponseBody>(restResponse, new GetJobListResponseBody(list));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the results of the sendings of earlier jobs.
	 */
	public Response<GetSentResultsResponseBody> getSentResult(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("GET", REST_PATH_SENT_RESULTS, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetSentResultsResponseBody>(restResponse, new GetSentResultsResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * PUT: cancels sendings still waiting (body CancelSentResultRequestBody); the answer holds the
	 * sent results after the cancel.
	 */
	public Response<GetSentResultsResponseBody> cancelSentresult(Request request)
			throws IOException, InvalidResponseException {
		// This is the same path as getSentResult with PUT, so both answers are read by
		// GetSentResultsResponseBody.
		RestResponse restResponse = execute(build("PUT", REST_PATH_SENT_RESULTS, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetSentResultsResponseBody>(restResponse, new GetSentResultsResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * POST: starts a connection test to a folder destination (body CreateTestConnectionRequestBody).
	 * The result comes later in the scanner status (testConnectionResult, testConnectionErrorReason).
	 */
	public Response<GetTestConnectionTypeResponseBody> testConnection(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("POST", REST_PATH_TEST_CONNECTION, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		// 202 only says the test was accepted. The answer holds no test result.
		case 202: // 202 - Accepted
			return new Response<GetTestConnectionTypeResponseBody>(restResponse, new GetTestConnectionTypeResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * POST: checks the certificates needed for S/MIME or a digitally signed PDF (body
	 * PostValidateCertificationRequestBody).
	 */
	public Response<PostValidateCertificationResponseBody> validateCertification(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("POST", REST_PATH_VALIDATE_CERTIFICATION, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<PostValidateCertificationResponseBody>(restResponse, new PostValidateCertificationResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * POST: shows the device's address book registration screen filled with the body
	 * (CreateAddressbookRegistRequestBody). The outcome comes later in the scanner status reasons.
	 */
	public Response<Element> addressbookRegistrationScreen(Request request)
			throws IOException, InvalidResponseException {
		RestResponse restResponse = execute(build("POST", REST_PATH_ADDRESSBOOK_REGISTRATION_SCREEN, request));
		Map<String, Object> element = decode(restResponse);
		switch (restResponse.getStatusCode()) {
		// The accepted answer is wrapped as a plain Element, without a body class of its own.
		case 202: // 202 - Accepted
			return new Response<Element>(restResponse, new Element(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * Decoded before the status is looked at, so error answers hand their content to the
	 * exception; an empty body gives an empty map.
	 */
	private static Map<String, Object> decode(RestResponse restResponse) throws IOException {
		// The body is always read as UTF-8, whatever charset the answer declares.
		return GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
	}
}
