/*
 * Holds the decoded address book capability answer and reads its "application" list through
 * getArrayValue; the package-private constructor means only code in this package creates it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetCapabilityResponseBody extends Element implements ResponseBody {

	private static final String KEY_APPLICATION = "application";

	GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Applications that use the address book, e.g. "scanner", "fax".
	 */
	public List<String> getApplication() {
		return getArrayValue(KEY_APPLICATION);
	}
}
