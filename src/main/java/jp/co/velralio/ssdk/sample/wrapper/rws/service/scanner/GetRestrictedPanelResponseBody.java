package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The information of one restricted panel. The app hands it on as JSON text, so the text of the
 * answer is kept as it came.
 */
public class GetRestrictedPanelResponseBody extends Element implements ResponseBody {

	private final String panelInfo;

	GetRestrictedPanelResponseBody(Map<String, Object> values, String panelInfo) {
		super(values);
		this.panelInfo = panelInfo;
	}

	/**
	 * @return the panel information as the JSON text the device sent
	 */
	public String getPanelInfo() {
		return panelInfo;
	}
}
