package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * REST API of one scan job: its status, changes to it (cancel, continue, end ...) and the page
 * images (thumbnails) of the preview.
 */
public class Job extends ApiClient {

	private static final String REST_PATH_JOB = "/rws/service/scanner/jobs/";
	private static final String REST_PATH_THUMBNAILS = "/thumbnails/";

	private final String jobId;

	/**
	 * @param jobId id of the job, as the job creation answered it
	 */
	public Job(String jobId) {
		// The job id is kept as given and put into the path unchanged by every call.
		super();
		this.jobId = jobId;
	}

	public Job(RestContext restContext, String jobId) {
		super(restContext);
		this.jobId = jobId;
	}

	public String getJobId() {
		return jobId;
	}

	/**
	 * GET: the job's current status.
	 */
	public Response<GetJobStatusResponseBody> getJobStatus(Request request)
			throws IOException, InvalidResponseException {
		// The body is decoded before the status is checked, so an error answer's JSON goes into
		// the exception.
		RestResponse restResponse = execute(build("GET", REST_PATH_JOB + jobId, request));
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetJobStatusResponseBody>(restResponse, new GetJobStatusResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * PUT: changes the job (body UpdateJobStatusRequestBody). The answer is the job's status after
	 * the change.
	 */
	public Response<GetJobStatusResponseBody> updateJobStatus(Request request)
			throws IOException, InvalidResponseException {
		// Like getJobStatus, the body is decoded for every status; only 200 counts as success.
		RestResponse restResponse = execute(build("PUT", REST_PATH_JOB + jobId, request));
		Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetJobStatusResponseBody>(restResponse, new GetJobStatusResponseBody(element));
		default:
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}

	/**
	 * GET: the image of one scanned page (1 = first page). The success answer is the image itself,
	 * so only an error answer is decoded as JSON.
	 */
	public Response<GetThumbnailResponseBody> getThumbnail(Request request, int pageNo)
			throws IOException, InvalidResponseException {
		// E.g. jobId "12", pageNo 1 gives "/rws/service/scanner/jobs/12/thumbnails/1".
		RestResponse restResponse = execute(build("GET", REST_PATH_JOB + jobId + REST_PATH_THUMBNAILS + pageNo, request));
		switch (restResponse.getStatusCode()) {
		case 200: // 200 - OK
			return new Response<GetThumbnailResponseBody>(restResponse, new GetThumbnailResponseBody(restResponse));
		default:
			// Decoding is left to this branch because a 200 body is image bytes, not JSON.
			Map<String, Object> element = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));
			throw Utils.createInvalidResponseException(restResponse, element);
		}
	}
}
