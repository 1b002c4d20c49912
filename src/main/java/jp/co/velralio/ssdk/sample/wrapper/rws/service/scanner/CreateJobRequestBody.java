package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Body of the job creation: {"jobSetting": {name: value, ...}}, one entry per scan setting.
 */
public class CreateJobRequestBody extends WritableElement implements RequestBody {

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String KEY_JOB_SETTING = "jobSetting";

	public CreateJobRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		try {
			// Encodes the whole top-level map, so "jobSetting" is only sent once getJobSetting has
			// stored it.
			return JsonUtils.getEncoder().encode(this.values);
		} catch (EncodedException e) {
			e.printStackTrace();
			// An encoding failure is only printed; the request then goes out as an empty object.
			return "{}";
		}
	}

	/**
	 * The job settings; created empty and stored on first use, so writes through the returned
	 * object go into this body.
	 */
	public JobSetting getJobSetting() {
		Map<String, Object> data = getObjectValue(KEY_JOB_SETTING);
		if (data == null) {
			// Stored before wrapping, so every later call wraps the same map and settings made
			// through earlier wrappers are kept.
			data = Utils.createElementMap();
			setObjectValue(KEY_JOB_SETTING, data);
		}
		return new JobSetting(data);
	}

	public JobSetting removeJobSetting() {
		// Null means nothing was set. After removal, getJobSetting starts again from an empty map.
		Map<String, Object> data = removeObjectValue(KEY_JOB_SETTING);
		return (data == null) ? null : new JobSetting(data);
	}
}
