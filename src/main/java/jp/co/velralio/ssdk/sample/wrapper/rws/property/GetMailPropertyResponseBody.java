/*
 * Wraps the decoded mail property map and exposes the administrator email address string.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * レスポンスボディ
 */
public class GetMailPropertyResponseBody extends Element implements ResponseBody {

	/**
	 * Package-private; Property.getMailProperty builds it once the status is 200.
	 */
	GetMailPropertyResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * administratorEmailAddress: 管理者メールアドレス
	 */
	private static final String KEY_ADMIN_EMAIL_ADDRESS = "administratorEmailAddress";

	/**
	 * The getter name is shortened, but the map is still read under the administratorEmailAddress
	 * key.
	 */
	public String getAdminEmailAddress() {
		return getStringValue(KEY_ADMIN_EMAIL_ADDRESS);
	}
}
