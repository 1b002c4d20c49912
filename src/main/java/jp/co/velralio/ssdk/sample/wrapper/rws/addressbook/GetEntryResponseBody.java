package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * One entry as the device sends it, with its folderAuthData and userCodeData.
 */
public class GetEntryResponseBody extends Entry implements ResponseBody {

	/**
	 * Same map and getters as Entry; only the ResponseBody marker is added.
	 */
	GetEntryResponseBody(Map<String, Object> values) {
		super(values);
	}
}
