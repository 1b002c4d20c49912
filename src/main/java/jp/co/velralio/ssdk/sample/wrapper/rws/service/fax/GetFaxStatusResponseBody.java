package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Status of the fax application (startUpInfo key status).
 */
public class GetFaxStatusResponseBody extends Element implements ResponseBody {

	/**
	 * No typed getters; the status map is read through Element alone.
	 */
	GetFaxStatusResponseBody(Map<String, Object> values) {
		super(values);
	}
}
