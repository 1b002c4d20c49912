package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Change counters of the address book; a changed value means the book was edited.
 */
public class GetStatusResponseBody extends Element implements ResponseBody {

	private static final String KEY_ALL_CHANGE_NUM = "allChangeNum";
	private static final String KEY_GENERATION_NUM = "generationNum";

	GetStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Both counters are read as strings; compare a later read with an earlier one by equals, not
	 * as numbers.
	 */
	public String getAllChangeNum() {
		return getStringValue(KEY_ALL_CHANGE_NUM);
	}

	public String getGenerationNum() {
		return getStringValue(KEY_GENERATION_NUM);
	}
}
