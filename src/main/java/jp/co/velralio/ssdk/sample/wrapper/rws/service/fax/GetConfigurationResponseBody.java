/*
 * Wraps the fax configuration map as a response body; it declares no getters of its own, and its
 * package-private constructor keeps creation inside this package.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Configuration of the fax application (startUpInfo key configuration).
 */
public class GetConfigurationResponseBody extends Element implements ResponseBody {

	GetConfigurationResponseBody(Map<String, Object> values) {
		super(values);
	}
}
