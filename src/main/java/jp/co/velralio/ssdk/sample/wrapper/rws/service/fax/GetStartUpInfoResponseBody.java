/*
 * Wraps a startup-info response map and exposes four nested sections; each getter looks up one key
 * and wraps that value in its own response type.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStartUpInfoResponseBody extends Element implements ResponseBody{

	private static final String KEY_CAPABILITY = "capability";
	private static final String KEY_STATUS = "status";
	private static final String KEY_CONFIGURATION = "configuration";
	private static final String KEY_AUTH_RESTRICTION = "authRestriction";
	
	/**
	 * Package-private, so only code in this package builds instances.
	 */
	GetStartUpInfoResponseBody(Map<String, Object> obj) {
		super(obj);
	}	
	
	public GetCapabilityResponseBody getCapability(){
		// Builds a new wrapper on every call; nothing is cached between calls.
		return new GetCapabilityResponseBody(getObjectValue(KEY_CAPABILITY));
	}
	
	public GetFaxStatusResponseBody getFaxStatus(){
		// This section comes from the "status" key.
		return new GetFaxStatusResponseBody(getObjectValue(KEY_STATUS));
	}
	
	public GetConfigurationResponseBody getConfiguration(){
		return new GetConfigurationResponseBody(getObjectValue(KEY_CONFIGURATION));
	}
	
	public GetAuthRestrictionResponseBody getAuthRestriction(){
		return new GetAuthRestrictionResponseBody(getObjectValue(KEY_AUTH_RESTRICTION));
	}
}
