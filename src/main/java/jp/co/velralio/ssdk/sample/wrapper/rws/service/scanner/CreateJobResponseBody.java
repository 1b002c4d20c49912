/*
 * Wraps the parsed job-creation answer map and exposes its jobId; the constructor is
 * package-private, so only code in this package builds it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Answer of the job creation: {"jobId": "..."}.
 */
public class CreateJobResponseBody extends Element implements ResponseBody {

	private static final String KEY_JOB_ID = "jobId";

	CreateJobResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue(KEY_JOB_ID);
	}
}
