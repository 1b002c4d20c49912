/*
 * A serializable record pairing the date a manual destination was sent with its
 * DestinationSettingItem. Both values are set once in the constructor and only read afterwards.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import java.io.Serializable;
import java.util.Date;

import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;

public class ManualDestinationHistoryData implements Serializable {

	/**
	 * Kept fixed so serialized records stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = -488605065268605403L;
	
	private Date mSendDate;
	private DestinationSettingItem mDestItem;
	
	public ManualDestinationHistoryData(Date sendDate, DestinationSettingItem destItem) {
		mSendDate = sendDate;
		mDestItem = destItem;
	}
	
	public Date getSendDate() {
		return mSendDate;
	}

	public DestinationSettingItem getDestItem() {
		return mDestItem;
	}
}
