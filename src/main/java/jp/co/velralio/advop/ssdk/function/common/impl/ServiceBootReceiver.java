/*
 * Reacts to the BOOT_SHORTCUT broadcast by reporting one extra to a static listener, then uses the
 * static mIsBoot flag to decide whether to start SmartScanService. The flag is shared by all
 * instances and is set only from a BOOT_SHORTCUT intent.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;

public class ServiceBootReceiver  extends BroadcastReceiver {
	
	private static final String BOOT_SHORTCUT = "jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT";
	private static final String TAG = "SS:IM:SrvBtRcvr";
	private static boolean mIsBoot = false;
	private static ServiceBootListener mServiceBootListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(BOOT_SHORTCUT.equals(action)){
            //ユーザーツール起動から取得するデータ
            boolean isBoot = intent.getBooleanExtra("27", false);
            if(mServiceBootListener != null){
                mServiceBootListener.onReceiveUserToolsAddress(isBoot);
            }

            
            // すでにサービスが起動されている場合は処理せずに抜ける
			if(mIsBoot){
				return;
			}

			//ShortcutSettings
			mIsBoot = intent.getBooleanExtra("5", false);
		}
		
		// Example: a first BOOT_SHORTCUT with "5"=true sets the flag and starts the service, while
		// a later one only notifies the listener and returns early. An intent with "5"=false
		// starts nothing.
		if (mIsBoot) {
			Logger.i(TAG, "startService");
			Intent serviceIntent = new Intent(context, SmartScanService.class);
			context.startService(serviceIntent);
		}
        
    }
	
	public static void setServiceBootListener(ServiceBootListener listener){
		mServiceBootListener = listener;
	}
}
