package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Status of the scanner: {"scannerStatus", "scannerStatusReasons":[{"reason","severity"}],
 * "scannerStatusDetails":[{"message","additionalInfo":[{...}]}], "scannerStatusSupplementary",
 * "occuredErrorLevel", "originalPlacingStatus", "remainingMemory", "authenticationStatusNotification",
 * "testConnectionResult", "testConnectionErrorReason"}, each key optional.
 */
public class GetScannerStatusResponseBody extends Element implements ResponseBody {

	/**
	 * Each constant must match the answer's key exactly, spelling included; a changed key silently
	 * reads as absent.
	 */
	private static final String KEY_SCANNER_STATUS = "scannerStatus";
	private static final String KEY_SCANNER_STATUS_REASONS = "scannerStatusReasons";
	private static final String KEY_SCANNER_STATUS_DETAILS = "scannerStatusDetails";
	private static final String KEY_SCANNER_STATUS_SUPPLEMENTARY = "scannerStatusSupplementary";
	/**
	 * The key is spelled "occured" as here; correcting it would stop the value from being read.
	 */
	private static final String KEY_OCCURED_ERROR_LEVEL = "occuredErrorLevel";
	private static final String KEY_ORIGINAL_PLACING_STATUS = "originalPlacingStatus";
	private static final String KEY_REMAINING_MEMORY = "remainingMemory";
	private static final String KEY_AUTHENTICATION_STATUS_NOTIFICATION = "authenticationStatusNotification";
	private static final String KEY_TEST_CONNECTION_RESULT = "testConnectionResult";
	private static final String KEY_TEST_CONNECTION_ERROR_REASON = "testConnectionErrorReason";

	/**
	 * Public, and the same shape is reused for the nested "status" object of the start-up answer.
	 */
	public GetScannerStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return "idle", "processing", "stopped" or "maintenance"
	 */
	public String getScannerStatus() {
		return getStringValue(KEY_SCANNER_STATUS);
	}

	/**
	 * @return null when the status has no reasons
	 */
	public ScannerStatusReasonArray getScannerStatusReasons() {
		List<Map<String, Object>> list = getArrayValue(KEY_SCANNER_STATUS_REASONS);
		return (list == null) ? null : new ScannerStatusReasonArray(list);
	}

	/**
	 * @return null when the status has no details
	 */
	public ScannerStatusDetailArray getScannerStatusDetails() {
		List<Map<String, Object>> list = getArrayValue(KEY_SCANNER_STATUS_DETAILS);
		return (list == null) ? null : new ScannerStatusDetailArray(list);
	}

	/**
	 * @return the kind of the error the scanner is in ("none", "send_error", "scan_error" ...)
	 */
	public String getScannerStatusSupplementary() {
		return getStringValue(KEY_SCANNER_STATUS_SUPPLEMENTARY);
	}

	/**
	 * @return "error" or "fatal_error" while an error is present
	 */
	public String getOccuredErrorLevel() {
		return getStringValue(KEY_OCCURED_ERROR_LEVEL);
	}

	/**
	 * @return "set" when originals are placed in the feeder, else "not_set"
	 */
	public String getOriginalPlacingStatus() {
		return getStringValue(KEY_ORIGINAL_PLACING_STATUS);
	}

	/**
	 * @return memory left for scanning, in percent
	 */
	public Integer getRemainingMemory() {
		return getNumberValue(KEY_REMAINING_MEMORY);
	}

	/**
	 * @return "on" when the authentication status changed and the app must check it again
	 */
	public String getAuthenticationStatusNotification() {
		return getStringValue(KEY_AUTHENTICATION_STATUS_NOTIFICATION);
	}

	/**
	 * @return "success" or "error" once a connection test has ended
	 */
	public String getTestConnectionResult() {
		return getStringValue(KEY_TEST_CONNECTION_RESULT);
	}

	/**
	 * Read together with getTestConnectionResult; it is the reason for a failed test.
	 */
	public String getTestConnectionErrorReason() {
		return getStringValue(KEY_TEST_CONNECTION_ERROR_REASON);
	}

	/**
	 * One reason of the scanner status with its severity ("report", "warning" or "error").
	 */
	public static class ScannerStatusReason extends Element {
		private static final String KEY_REASON = "reason";
		private static final String KEY_SEVERITY = "severity";

		ScannerStatusReason(Map<String, Object> values) {
			super(values);
		}

		public String getReason() {
			return getStringValue(KEY_REASON);
		}

		public String getSeverity() {
			return getStringValue(KEY_SEVERITY);
		}
	}

	/**
	 * Each map of the list is wrapped as a ScannerStatusReason when read, through createElement.
	 */
	public static class ScannerStatusReasonArray extends ArrayElement<ScannerStatusReason> {
		ScannerStatusReasonArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected ScannerStatusReason createElement(Map<String, Object> values) {
			return new ScannerStatusReason(values);
		}
	}

	/**
	 * One detail of the scanner status: a message id and additional information for it.
	 */
	public static class ScannerStatusDetail extends Element {
		private static final String KEY_MESSAGE = "message";
		private static final String KEY_ADDITIONAL_INFO = "additionalInfo";

		ScannerStatusDetail(Map<String, Object> values) {
			super(values);
		}

		public String getMessage() {
			return getStringValue(KEY_MESSAGE);
		}

		/**
		 * @return null when the detail has no additional information
		 */
		public GetJobStatusResponseBody.AdditionalInfo getAdditionalInfo() {
			List<Map<String, Object>> list = getArrayValue(KEY_ADDITIONAL_INFO);
			return (list == null) ? null : new GetJobStatusResponseBody.AdditionalInfo(list);
		}
	}

	/**
	 * Each map of the list is wrapped as a ScannerStatusDetail when read, through createElement.
	 */
	public static class ScannerStatusDetailArray extends ArrayElement<ScannerStatusDetail> {
		ScannerStatusDetailArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected ScannerStatusDetail createElement(Map<String, Object> values) {
			return new ScannerStatusDetail(values);
		}
	}
}
