package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Capability of the fax application (startUpInfo key capability).
 */
public class GetCapabilityResponseBody extends Element implements ResponseBody {

	/**
	 * Defines no getters of its own; everything is read through Element.
	 */
	GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}
}
