/*
 * Gives typed read access to an answer that lists earlier sendings. getSentResults reads the
 * "sentResults" list and wraps it in a SentResultsReasonsArray, whose createElement turns each map
 * of that list into a SentResults. Each SentResults then reads its own fields from its map under
 * the keys held in its constants.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Results of earlier sendings: {"sentResults":[{"id","time","userName","fileName","destination",
 * "destinationCount","mode","result","mailEncrypt","operationAuthority"}]}.
 */
public class GetSentResultsResponseBody extends Element implements ResponseBody {

	private static final String KEY_SENT_RESULTS = "sentResults";

	GetSentResultsResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return null when the answer has no sentResults
	 */
	public SentResultsReasonsArray getSentResults() {
		List<Map<String, Object>> list = getArrayValue(KEY_SENT_RESULTS);
		// A new array wrapper is built on every call; nothing is cached in this object.
		return (list == null) ? null : new SentResultsReasonsArray(list);
	}

	public static class SentResultsReasonsArray extends ArrayElement<SentResults> {
		SentResultsReasonsArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected SentResults createElement(Map<String, Object> values) {
			// Builds the view for one map of the list; the map itself is handed over as it is.
			return new SentResults(values);
		}
	}

	/**
	 * One sending.
	 */
	public static class SentResults extends Element {
		private static final String KEY_ID = "id";
		private static final String KEY_TIME = "time";
		private static final String KEY_USER_NAME = "userName";
		private static final String KEY_FILE_NAME = "fileName";
		private static final String KEY_DESTINATION = "destination";
		private static final String KEY_DESTINATION_COUNT = "destinationCount";
		private static final String KEY_MODE = "mode";
		private static final String KEY_RESULT = "result";
		private static final String KEY_MAIL_ENCRYPT = "mailEncrypt";
		private static final String KEY_OPERATION_AUTHORITY = "operationAuthority";

		SentResults(Map<String, Object> values) {
			super(values);
		}

		/**
		 * @return the id that a cancel names
		 */
		public String getId() {
			// The id comes back as a string, so callers compare it as text, not as a number.
			return getStringValue(KEY_ID);
		}

		public String getTime() {
			return getStringValue(KEY_TIME);
		}

		public String getUserName() {
			return getStringValue(KEY_USER_NAME);
		}

		public String getFileName() {
			return getStringValue(KEY_FILE_NAME);
		}

		public String getDestination() {
			return getStringValue(KEY_DESTINATION);
		}

		/**
		 * Read as a string, unlike the Integer counts of the job status, so a caller needing a
		 * number must parse it.
		 */
		public String getDestinationCount() {
			return getStringValue(KEY_DESTINATION_COUNT);
		}

		public String getMode() {
			return getStringValue(KEY_MODE);
		}

		public String getResult() {
			return getStringValue(KEY_RESULT);
		}

		/**
		 * A Boolean object, so unboxing it needs a null check first.
		 */
		public Boolean getMailEncrypt() {
			return getBooleanValue(KEY_MAIL_ENCRYPT);
		}

		/**
		 * @return whether the current user may cancel this sending
		 */
		public Boolean getOperationAuthority() {
			return getBooleanValue(KEY_OPERATION_AUTHORITY);
		}
	}
}
