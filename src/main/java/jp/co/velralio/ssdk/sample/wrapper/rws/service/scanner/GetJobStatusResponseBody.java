package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * Status of one scan job:
 * {"jobId", "jobStatus", "jobStatusReasons":[...], "jobStatusDetails":[{"message","action",
 * "additionalInfo":[{...}]}], "restrictionPanelId":[...], "scanningInfo":{...}, "sendingInfo":{...},
 * "ocringInfo":{...}, "printingInfo":{...}, "jobSetting":{...}, "notBeChangedKey":[...]}, each key
 * optional. The nested infos hold the state of one part of the job (scanning, sending, OCR,
 * printing of the sent results).
 */
public class GetJobStatusResponseBody extends Element implements ResponseBody {

	private static final String KEY_JOB_ID = "jobId";
	private static final String KEY_JOB_STATUS = "jobStatus";
	private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";
	private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";
	private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
	private static final String KEY_SCANNING_INFO = "scanningInfo";
	private static final String KEY_SENDING_INFO = "sendingInfo";
	private static final String KEY_OCRING_INFO = "ocringInfo";
	private static final String KEY_PRINTING_INFO = "printingInfo";
	private static final String KEY_JOB_SETTING = "jobSetting";
	private static final String KEY_NOT_BE_CHANGED_KEY = "notBeChangedKey";

	public GetJobStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue(KEY_JOB_ID);
	}

	/**
	 * @return "pending", "processing", "processing_stopped", "completed", "canceled" or "aborted"
	 */
	public String getJobStatus() {
		return getStringValue(KEY_JOB_STATUS);
	}

	public List<String> getJobStatusReasons() {
		return getArrayValue(KEY_JOB_STATUS_REASONS);
	}

	/**
	 * @return null when the status has no details
	 */
	public JobStatusDetailArray getJobStatusDetails() {
		// A missing key gives null, not an empty array, so callers must check for null before
		// iterating.
		List<Map<String, Object>> list = getArrayValue(KEY_JOB_STATUS_DETAILS);
		return (list == null) ? null : new JobStatusDetailArray(list);
	}

	public List<String> getRestrictionPanelId() {
		return getArrayValue(KEY_RESTRICTION_PANEL_ID);
	}

	/**
	 * @return null when the job has no scanning part
	 */
	public ScanningInfo getScanningInfo() {
		// Each call builds a new wrapper and none is cached, so compare the values, not the
		// wrapper objects.
		Map<String, Object> map = getObjectValue(KEY_SCANNING_INFO);
		return (map == null) ? null : new ScanningInfo(map);
	}

	/**
	 * @return null when the job has no sending part
	 */
	public SendingInfo getSendingInfo() {
		Map<String, Object> map = getObjectValue(KEY_SENDING_INFO);
		return (map == null) ? null : new SendingInfo(map);
	}

	/**
	 * @return null when the job has no OCR part
	 */
	public OcringInfo getOcringInfo() {
		Map<String, Object> map = getObjectValue(KEY_OCRING_INFO);
		return (map == null) ? null : new OcringInfo(map);
	}

	/**
	 * @return null when the job has no printing part
	 */
	public PrintingInfo getPrintingInfo() {
		Map<String, Object> map = getObjectValue(KEY_PRINTING_INFO);
		return (map == null) ? null : new PrintingInfo(map);
	}

	/**
	 * @return the settings the job runs with, or null when the status has none
	 */
	public JobSetting getJobSetting() {
		// The settings come back as the same JobSetting type that CreateJobRequestBody sends.
		Map<String, Object> map = getObjectValue(KEY_JOB_SETTING);
		return (map == null) ? null : new JobSetting(map);
	}

	/**
	 * @return the names of the settings a continue could not change, or null
	 */
	public List<String> getNotBeChangedKey() {
		return getArrayValue(KEY_NOT_BE_CHANGED_KEY);
	}

	/**
	 * State of one part of the job: {"jobStatus", "jobStatusReasons":[...]}.
	 */
	public static class InfoBase extends Element {
		/**
		 * Same key strings as the top-level status, so a part reports its state in the same form
		 * as the whole job.
		 */
		private static final String KEY_JOB_STATUS = "jobStatus";
		private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";

		InfoBase(Map<String, Object> values) {
			super(values);
		}

		public String getJobStatus() {
			return getStringValue(KEY_JOB_STATUS);
		}

		public List<String> getJobStatusReasons() {
			return getArrayValue(KEY_JOB_STATUS_REASONS);
		}
	}

	/**
	 * Scanning part: besides the state, the pages scanned so far ("scannedCount"), the pages kept
	 * ("validPageCount") and the seconds left to place the next original
	 * ("remainingTimeOfWaitingNextOriginal").
	 */
	public static class ScanningInfo extends InfoBase {
		private static final String KEY_SCANNED_COUNT = "scannedCount";
		private static final String KEY_VALID_PAGE_COUNT = "validPageCount";
		private static final String KEY_REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL = "remainingTimeOfWaitingNextOriginal";

		ScanningInfo(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Boxed: null when the count is absent, so unbox only after a check.
		 */
		public Integer getScannedCount() {
			return getNumberValue(KEY_SCANNED_COUNT);
		}

		public Integer getValidPageCount() {
			return getNumberValue(KEY_VALID_PAGE_COUNT);
		}

		/**
		 * Seconds left to place the next original. Like the counts, it is null when the key is
		 * absent.
		 */
		public Integer getRemainingTimeOfWaitingNextOriginal() {
			return getNumberValue(KEY_REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL);
		}
	}

	/**
	 * Sending part: besides the state, the destination counts ("totalDestinationCount",
	 * "sentDestinationCount", "erroredDestinationCount").
	 */
	public static class SendingInfo extends InfoBase {
		private static final String KEY_TOTAL_DESTINATION_COUNT = "totalDestinationCount";
		private static final String KEY_SENT_DESTINATION_COUNT = "sentDestinationCount";
		private static final String KEY_ERRORED_DESTINATION_COUNT = "erroredDestinationCount";

		SendingInfo(Map<String, Object> values) {
			super(values);
		}

		/**
		 * All three counts are boxed and null when absent, so check each before adding them up.
		 */
		public Integer getTotalDestinationCount() {
			return getNumberValue(KEY_TOTAL_DESTINATION_COUNT);
		}

		public Integer getSentDestinationCount() {
			return getNumberValue(KEY_SENT_DESTINATION_COUNT);
		}

		public Integer getErroredDestinationCount() {
			return getNumberValue(KEY_ERRORED_DESTINATION_COUNT);
		}
	}

	/**
	 * OCR part.
	 */
	public static class OcringInfo extends InfoBase {
		OcringInfo(Map<String, Object> values) {
			super(values);
		}
	}

	/**
	 * Printing part (printing of the sent results).
	 */
	public static class PrintingInfo extends InfoBase {
		PrintingInfo(Map<String, Object> values) {
			super(values);
		}
	}

	/**
	 * One detail of the job status: a message id, the action the user may take on it and
	 * additional information for the message.
	 */
	public static class JobStatusDetail extends Element {
		private static final String KEY_MESSAGE = "message";
		private static final String KEY_ACTION = "action";
		private static final String KEY_ADDITIONAL_INFO = "additionalInfo";

		/**
		 * Public, unlike the other wrappers here, so a detail can be built from a map outside this
		 * package.
		 */
		public JobStatusDetail(Map<String, Object> values) {
			super(values);
		}

		public String getMessage() {
			return getStringValue(KEY_MESSAGE);
		}

		public String getAction() {
			return getStringValue(KEY_ACTION);
		}

		/**
		 * @return null when the detail has no additional information
		 */
		public AdditionalInfo getAdditionalInfo() {
			List<Map<String, Object>> list = getArrayValue(KEY_ADDITIONAL_INFO);
			return (list == null) ? null : new AdditionalInfo(list);
		}
	}

	public static class JobStatusDetailArray extends ArrayElement<JobStatusDetail> {
		/**
		 * One JobStatusDetail per map of the "jobStatusDetails" list.
		 */
		JobStatusDetailArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected JobStatusDetail createElement(Map<String, Object> values) {
			return new JobStatusDetail(values);
		}
	}

	/**
	 * Additional information of a message: a list of entries, each a map such as
	 * {"id":"paper_size","value":["a4"]} or {"JOBID":"12"}.
	 */
	public static class AdditionalInfo extends ArrayElement<InfoData> {

		/**
		 * @param list the entries, used as given (not copied)
		 */
		public AdditionalInfo(List<Map<String, Object>> list) {
			// Entries added with addAdditionalInfo land in the list passed here, so that list must
			// be modifiable.
			super(list);
		}

		/**
		 * Adds one entry at the end.
		 */
		public void addAdditionalInfo(Map<String, Object> info) {
			// An unmodifiable list makes List.add throw UnsupportedOperationException.
			list.add(info);
		}

		@Override
		protected InfoData createElement(Map<String, Object> values) {
			return new InfoData(values);
		}
	}

	/**
	 * One entry of the additional information.
	 */
	public static class InfoData extends WritableElement {
		private static final String KEY_ID = "id";
		private static final String KEY_VALUE = "value";

		public InfoData(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Entries of the {"JOBID":"12"} form have no "id" key, so read those with getValue(key).
		 */
		public String getId() {
			return getStringValue(KEY_ID);
		}

		/**
		 * @return the "value" list of an {"id","value"} entry
		 */
		public List<String> getValue() {
			return getArrayValue(KEY_VALUE);
		}

		/**
		 * @return the value stored under any key of the entry
		 */
		public Object getValue(String key) {
			// Raw value, not converted: {"JOBID":"12"} gives the String "12". Null comes both for
			// an absent key and for a key mapped to null, so use contains to tell them apart.
			return values.get(key);
		}

		/**
		 * Tells a key mapped to null apart from an absent key, which getValue(key) cannot do.
		 */
		public boolean contains(String key) {
			return values.containsKey(key);
		}
	}
}
