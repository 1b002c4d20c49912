/*
 * Answers the launcher's ordered PROGRAM_INFO_ASK broadcast with an application name supplied by
 * the application's ProgramInfoManager. The nested Receiver passes the incoming intent to the
 * manager. When a non-empty name comes back, it returns that name under APPLI_NAME in the result
 * extras and ends delivery.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 *  Launcherからのイベント通知を受け取るクラスです。
 */
public class LauncherEventReceiver {
    private static final String TAG = "SS:IM:LncrEvRcvr";

    private static final String ACTION_PROGRAM_INFO_ASK = "com.android.launcher.action.PROGRAM_INFO_ASK";
    private static final String EXTRAS_APPLI_NAME = "APPLI_NAME";

    /**
     * LauncherからのBroadcastを受信するクラスです。
     */
    public static final class Receiver extends BroadcastReceiver {
        /**
         * Broadcastを受け取るコールバックメソッドです。
         * @param context コンテキストです。
         * @param intent インテントです。
         * ProgramInfoManager.askProgramInfoから返ってきたアプリ名をエクストラ情報にセットし、
         * 元のBroadcast送信者に返します。
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive:" + intent.getAction());

            if (ACTION_PROGRAM_INFO_ASK.equals(intent.getAction())) {
                // The cast requires the receiving app's application object to be a
                // SmartSDKApplication.
                SmartSDKApplication application = (SmartSDKApplication) context.getApplicationContext();
                ProgramInfoManager mgr = application.getProgramInfoManager();
                if (mgr != null) {
                    String name = mgr.askProgramInfo(intent);
                    // A null or empty name, or a missing manager, leaves the result untouched, so
                    // the broadcast continues to later receivers.
                    if (!TextUtils.isEmpty(name)) {
                        Bundle extras = new Bundle();
                        extras.putString(EXTRAS_APPLI_NAME, name);
                        setResultExtras(extras);
                        abortBroadcast();
                    }
                }
            }
        }
    }
}
