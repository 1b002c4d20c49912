package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Body of a job change: a command (COMMAND_*), with new job settings for a continue, the user code
 * for a send of the user code, or the job status details answering a detail's action.
 */
public class UpdateJobStatusRequestBody extends WritableElement implements RequestBody {

	/**
	 * This matches toEntityString, which always gives JSON text.
	 */
	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String KEY_COMMAND = "command";
	private static final String KEY_JOB_SETTING = "jobSetting";
	private static final String KEY_USER_CODE = "userCode";
	private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";

	/** Cancels the job. */
	public static final String COMMAND_CANCEL = "cancel";
	/** Scans the next original (optionally with new job settings) after a stop. */
	public static final String COMMAND_CONTINUE = "continue";
	/** Ends the scanning of originals; the job goes on to send what was scanned. */
	public static final String COMMAND_END = "end";
	/** Ends the preview; the job goes on to send the previewed pages. */
	public static final String COMMAND_END_PREVIEW = "end_preview";
	/** Stops the job to wait (processing_stopped) until a continue or an end. */
	public static final String COMMAND_STOP_WAITING = "stop_waiting";
	/** Hands the user code to a job stopped for it. */
	public static final String COMMAND_SEND_USER_CODE = "send_user_code";
	/** Resumes the printing of the sent results after a stop. */
	public static final String COMMAND_CONTINUE_PRINT = "continue_print";

	public UpdateJobStatusRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		try {
			// The whole values map is encoded, so exactly the keys set are sent. A removed key is
			// not sent.
			return JsonUtils.getEncoder().encode(this.values);
		} catch (EncodedException e) {
			// If encoding fails, the request goes out as "{}", with no command, instead of
			// failing.
			e.printStackTrace();
			return "{}";
		}
	}

	public String getCommand() {
		return getStringValue(KEY_COMMAND);
	}

	public void setCommand(String command) {
		setStringValue(KEY_COMMAND, command);
	}

	public String removeCommand() {
		return removeStringValue(KEY_COMMAND);
	}

	/**
	 * The new job settings; created empty and stored on first use.
	 */
	public JobSetting getJobSetting() {
		// Merely reading this stores an empty "jobSetting":{} in the body, which is then sent.
		// Call removeJobSetting to drop it.
		Map<String, Object> data = getObjectValue(KEY_JOB_SETTING);
		if (data == null) {
			data = Utils.createElementMap();
			setObjectValue(KEY_JOB_SETTING, data);
		}
		return new JobSetting(data);
	}

	public JobSetting removeJobSetting() {
		Map<String, Object> data = removeObjectValue(KEY_JOB_SETTING);
		// This returns null when no job setting was stored.
		return (data == null) ? null : new JobSetting(data);
	}

	public String getUserCode() {
		return getStringValue(KEY_USER_CODE);
	}

	public void setUserCode(String userCode) {
		setStringValue(KEY_USER_CODE, userCode);
	}

	public String removeUserCode() {
		return removeStringValue(KEY_USER_CODE);
	}

	/**
	 * @param jobStatusDetails e.g. [{"action":["confirm"]}]; stored as given
	 */
	public void setJobStatusDetails(List<Map<String, Object>> jobStatusDetails) {
		// The list is not checked against the command.
		setArrayValue(KEY_JOB_STATUS_DETAILS, jobStatusDetails);
	}

	public List<Map<String, Object>> getJobStatusDetails() {
		return getArrayValue(KEY_JOB_STATUS_DETAILS);
	}

	public List<Map<String, Object>> removeJobStatusDetails() {
		return removeArrayValue(KEY_JOB_STATUS_DETAILS);
	}
}
