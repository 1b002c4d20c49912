/*
 * Exposes four boolean flags from a decoded response map, each read by a fixed JSON key through
 * the inherited getBooleanValue. Two cover adding user destinations and two limit destination
 * address use, each split into fax and scan.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetExtendedSecurityResponseBody extends Element implements ResponseBody {

	/**
	 * Public, unlike the other response bodies in this package, so code outside the package can
	 * build one from a map that is already decoded.
	 */
	public GetExtendedSecurityResponseBody(Map<String, Object> values) {
		super(values);
	}

	private static final String KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_FAX = "restrictAddingOfUserDestinationsFax";
	public Boolean getRestrictAddingOfUserDestinationsFax() {
		return getBooleanValue(KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_FAX);
	}

	private static final String KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_SCAN = "restrictAddingOfUserDestinationsScan";
	public Boolean getRestrictAddingOfUserDestinationsScan() {
		return getBooleanValue(KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_SCAN);
	}

	private static final String KEY_DEST_ADDRESS_USE_LIMIT_FAX = "destAddressUseLimitFax";
	public Boolean getDestAddressUseLimitFax() {
		return getBooleanValue(KEY_DEST_ADDRESS_USE_LIMIT_FAX);
	}

	private static final String KEY_DEST_ADDRESS_USE_LIMIT_SCAN = "destAddressUseLimitScan";
	public Boolean getDestAddressUseLimitScan() {
		return getBooleanValue(KEY_DEST_ADDRESS_USE_LIMIT_SCAN);
	}
}
