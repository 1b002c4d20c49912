/*
 * A broadcast receiver that passes each received intent to the manual destination history
 * manager's retry handling. The manager is reached through the application object, so the
 * application context must be a SmartScanApplication whose destination setting holder is a
 * ScanDestinationSettingDataHolder, or the casts throw ClassCastException.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;

public class ManualDestinationHistoryDataReceiver extends BroadcastReceiver {

	public static final String CNAME = "ManualDestinationHistoryDataReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(CNAME, "onReceive!");
		ManualDestinationHistoryDataManager manager = ((ScanDestinationSettingDataHolder)((SmartScanApplication)context.getApplicationContext()).getDestinationSettingDataHolder()).getManualDestinationHistoryDataManager();
		manager.onReceiveRetry(intent);
	}
}
