package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Authentication restrictions of the fax application (startUpInfo key authRestriction).
 */
public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

	/**
	 * No typed getters are defined here; values are reached only through what Element offers.
	 */
	GetAuthRestrictionResponseBody(Map<String, Object> values) {
		super(values);
	}
}
