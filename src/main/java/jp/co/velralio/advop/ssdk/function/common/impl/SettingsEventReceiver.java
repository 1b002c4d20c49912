/*
 * Listens for the settings GET_ENABLE_BACKKEY broadcast and hands the reported back-key state to
 * one SettingsEventListener. The constructor registers the receiver on the SmartSDKApplication
 * context, so a listener set afterwards gets each later broadcast.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class SettingsEventReceiver extends BroadcastReceiver {
	private static final String TAG = "SS:IM:StngEvRcvr";

	private static final String ACTION_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";
	private static final String ENABLE_BACKKEY_KEY = "ENABLE";


    /**
     * Only one listener is held. setSettingsEventListener replaces any earlier one, and setting
     * null stops delivery.
     */
    private SettingsEventListener mSettingsEventListener;

	public SettingsEventReceiver() {
		registerApplicationContext();
	}

	public void setSettingsEventListener(
			SettingsEventListener settingsEventListener) {
		this.mSettingsEventListener = settingsEventListener;
	}

	void registerApplicationContext() {
        String[] actions = {
        		ACTION_ENABLE_BACKKEY
        };
        // With no application context yet, the method returns and this instance stays unregistered
        // for the action.
        if (SmartSDKApplication.getContext() == null) {
            return;
        }
        // ブロードキャストのフィルタを作成する
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        SmartSDKApplication.getContext().registerReceiver(this, filter);
    }


    /**
     * {@link android.content.BroadcastReceiver} のコールバックの実装です。
     * @param context コンテキストです。
     * @param intent インテントです。
     */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive:" + action);
		if(ACTION_ENABLE_BACKKEY.equals(action)){
            // Defaults to false when the intent has no extras or lacks the ENABLE key, so a bare
            // broadcast reports the back key as disabled.
            boolean enable = false;
			Bundle extras = intent.getExtras();
			if (null != extras) {
				enable = extras.getBoolean(ENABLE_BACKKEY_KEY,false);
			}
			if(mSettingsEventListener!=null){
				mSettingsEventListener.onBackkeyEnableChange(enable);
			}
		}
	}

}
