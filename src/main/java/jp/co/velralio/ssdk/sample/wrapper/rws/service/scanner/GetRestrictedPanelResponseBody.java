package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The information of one restricted panel. The app names a panel by its id ("user_code",
 * "key_counter", "key_card", "coin_box", "personal_authentication") and adds "_func" to it, so
 * getPanelInfo gives that id.
 */
public class GetRestrictedPanelResponseBody extends Element implements ResponseBody {

	/**
	 * Package-private, so only code in this package builds it from a decoded answer map.
	 */
	GetRestrictedPanelResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return the panel's id (panelId of the answer)
	 */
	public String getPanelInfo() {
		// The value of "panelId" as the answer holds it; no "_func" suffix is added or removed
		// here.
		return getStringValue("panelId");
	}
}
