/*
 * Wraps the GetTestConnectionType response map so callers can read the connection check error
 * reason through the lookup inherited from Element.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * GetTestConnectionType API の Response Body を表現する JavaBean
 */
public class GetTestConnectionTypeResponseBody extends Element implements ResponseBody {

	private static final String KEY_CONNECTION_ERROR_REASON = "connectErrorReason";

	public GetTestConnectionTypeResponseBody(Map<String, Object> map) {
		super(map);
	}

	/**
	 * 接続確認エラーの内容を表す番号を
	 * 取得する。
	 * @return 接続確認エラーの内容を表す番号
	 */
	public String getConnectionErrorReason() {
		// Reads the entry under "connectErrorReason" and returns the error number as a String,
		// without parsing it.
		return getStringValue(KEY_CONNECTION_ERROR_REASON);
	}
}
