/*
 * Turns the bodyTextList array of the e-mail capability into BodyText objects, with createElement
 * wrapping each map; EmailSettingCapability.getBodyTextList builds it only after a null check.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

/**
 * The e-mail body texts registered in the device, [{"id","name","text":[...]}].
 */
public class BodyTextArray extends ArrayElement<BodyText> {

	BodyTextArray(List<Map<String, Object>> list) {
		super(list);
	}

	@Override
	protected BodyText createElement(Map<String, Object> values) {
		return new BodyText(values);
	}
}
