package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One job of the job list: {"jobId", "jobStatus"}.
 */
public class JobInfo extends Element {

	private static final String KEY_JOB_ID = "jobId";
	private static final String KEY_JOB_STATUS = "jobStatus";

	/**
	 * Package-private; built from one map of the job list answer.
	 */
	JobInfo(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue(KEY_JOB_ID);
	}

	/**
	 * @return the job's state, as GetJobStatusResponseBody.getJobStatus
	 */
	public String getJobStatus() {
		// Compare with the same state names as the job status answer uses.
		return getStringValue(KEY_JOB_STATUS);
	}
}
