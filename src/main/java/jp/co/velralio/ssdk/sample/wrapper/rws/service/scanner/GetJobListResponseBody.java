package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The jobs the scanner holds (the "jobList" array of the answer); empty when the answer has none.
 */
public class GetJobListResponseBody extends ArrayElement<JobInfo> implements ResponseBody {

	/**
	 * Package-private: built in this package from the "jobList" array, one JobInfo per map.
	 */
	GetJobListResponseBody(List<Map<String, Object>> list) {
		super(list);
	}

	@Override
	protected JobInfo createElement(Map<String, Object> values) {
		return new JobInfo(values);
	}
}
