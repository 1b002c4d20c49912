/*
 * Wraps a decoded system parameter map and reads three values by key. Two come back as strings,
 * and one is read through the inherited getNumberValue and returned as an Integer.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * レスポンスボディ
 */
public class GetSystemParameterResponseBody extends Element implements ResponseBody {

	/**
	 * Package-private, so only classes in this package can create it from a decoded map.
	 */
	GetSystemParameterResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * displayLengthUnit: 表示単位
	 */
	private static final String KEY_DISPLAY_LENGTH_UNIT = "displayLengthUnit";

	public String getDisplayLengthUnit() {
		return getStringValue(KEY_DISPLAY_LENGTH_UNIT);
	}

	/**
	 * feedStartMethod: 給紙部種指定
	 */
	private static final String KEY_FEED_START_METHOD = "feedStartMethod";

	public String getFeedStartMethod() {
		return getStringValue(KEY_FEED_START_METHOD);
	}

	/**
	 * originalFeedDelay2: 原稿給紙転写紙タイミング
	 */
	private static final String KEY_ORIGINAL_FEED_DELAY2 = "originalFeedDelay2";

	/**
	 * Read through getNumberValue rather than as a string, so the value comes back as an Integer.
	 */
	public Integer getOriginalFeedDelay2() {
		return getNumberValue(KEY_ORIGINAL_FEED_DELAY2);
	}
}
