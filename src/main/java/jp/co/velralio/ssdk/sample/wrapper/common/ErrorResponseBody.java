/*
 * Reads a decoded error map through getters that wrap its nested lists and objects on demand;
 * Utils.createInvalidResponseException builds it for InvalidResponseException. Each wrapper holds
 * the very list or map from the body, so nothing is copied, and a change made through getList or
 * getValues shows in the body.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * Body of an error answer: {"errors":[{"messageId","message"}], "restrictionPanelId":[...],
 * "messageDetails":[{"message","additionalInfoMap":[{...}]}]}, each key optional.
 */
public class ErrorResponseBody extends Element implements ResponseBody {

	private static final String KEY_ERRORS = "errors";
	private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
	private static final String KEY_MESSAGE_DETAILS = "messageDetails";

	public ErrorResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * One item of the errors list; getStringValue hands a numeric messageId such as 1001 back as
	 * the text "1001".
	 */
	public static class Errors extends Element {
		private static final String KEY_MESSAGE_ID = "messageId";
		private static final String KEY_MESSAGE = "message";

		public Errors(Map<String, Object> values) {
			super(values);
		}

		public String getMessageId() {
			return getStringValue(KEY_MESSAGE_ID);
		}

		public String getMessage() {
			return getStringValue(KEY_MESSAGE);
		}
	}

	/**
	 * The package-private constructor leaves getErrors as the way to get one; get and iteration
	 * wrap a fresh Errors over each item map.
	 */
	public static class ErrorsArray extends ArrayElement<Errors> {
		ErrorsArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected Errors createElement(Map<String, Object> values) {
			return new Errors(values);
		}
	}

	public static class MessageDetails extends Element {
		private static final String KEY_MESSAGE = "message";
		private static final String KEY_ADDITIONAL_INFO_MAP = "additionalInfoMap";

		public MessageDetails(Map<String, Object> values) {
			super(values);
		}

		public String getMessage() {
			return getStringValue(KEY_MESSAGE);
		}

		/**
		 * The items stay raw maps with no typed view; a value under the key that is not a list
		 * fails with ClassCastException.
		 */
		public List<Map<String, Object>> getAdditionalInfoMap() {
			return getArrayValue(KEY_ADDITIONAL_INFO_MAP);
		}
	}

	public static class MessageDetailsArray extends ArrayElement<MessageDetails> {
		MessageDetailsArray(List<Map<String, Object>> list) {
			super(list);
		}

		@Override
		protected MessageDetails createElement(Map<String, Object> values) {
			return new MessageDetails(values);
		}
	}

	/**
	 * @return null when the body has no errors key
	 */
	public ErrorsArray getErrors() {
		List<Map<String, Object>> list = getArrayValue(KEY_ERRORS);
		return (list == null) ? null : new ErrorsArray(list);
	}

	/**
	 * The element type is not checked, so an id that is not text fails only where it is read as a
	 * String.
	 */
	public List<String> getRestrictionPanelId() {
		return getArrayValue(KEY_RESTRICTION_PANEL_ID);
	}

	/**
	 * @return null when the body has no messageDetails key
	 */
	public MessageDetailsArray getMessageDetails() {
		List<Map<String, Object>> list = getArrayValue(KEY_MESSAGE_DETAILS);
		return (list == null) ? null : new MessageDetailsArray(list);
	}
}
