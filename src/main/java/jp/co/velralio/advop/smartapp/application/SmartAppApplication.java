/*
 * Abstract application base that other components reach through getApplication to obtain data
 * holders, the SmartAppService and app-state reporting, all left to subclasses. Its one concrete
 * feature is getUserCustomize, which sends an ordered broadcast and reads the extras collected by
 * a result receiver. It returns null when nothing comes back.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;

public abstract class SmartAppApplication extends SmartSDKApplication{

	private static final String TAG = "SS:AP:SmrtAppApp";
	
    /**
     * 利用者 カスタマイズ取得.
     *
     * @return Bundle　利用者カスタマイズ
     */
    public Bundle getUserCustomize() {
    	final String mAction = GET_USER_CUSTOMIZE;
    	// The broadcast starts with result code 0 and no initial data or extras, so any extras in
    	// the reply come from the broadcast's receivers.
    	Bundle bundle = setReceiveOrderedBroadcast(mAction, 0, null, null);
    	// An empty bundle is turned into null, so callers only need a null check.
    	if((bundle == null) || bundle.isEmpty()) {
    		Logger.i(TAG, "GET_USER_CUSTOMIZE: empty");
    		bundle = null;
    	} else {
    		Logger.i(TAG, "GET_USER_CUSTOMIZE:" + bundle);
    	}
    	return bundle;
    }


	private static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";
	private static final String GET_USER_CUSTOMIZE  =  "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
	/**
	 * Returns null when the action is null, when there is no context, or when reading the result
	 * is interrupted (the trace is printed). Otherwise it returns whatever extras the result
	 * receiver reports.
	 */
	private static Bundle setReceiveOrderedBroadcast(String intentAction, int initialCode, String initialData, Bundle initialExtras) {
		if (intentAction == null) {
			return null;
		}
		Bundle b = null;
		if (SmartSDKApplication.getContext() != null) {
			Intent i = new Intent(intentAction);
			AbstractEventReceiver.SDKServiceResultReceiver mSDKServiceResultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
			// The Handler passed to sendOrderedBroadcast decides which looper runs the final
			// result receiver, here the looper supplied by AbstractEventReceiver.
			Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
			SmartSDKApplication.getContext().sendOrderedBroadcast(i, null, mSDKServiceResultReceiver, mHandler, initialCode, initialData, initialExtras);
			try {
				b = mSDKServiceResultReceiver.getResultExtras();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

    /**
     * T is inferred from the caller's assignment, so callers get a typed holder without writing a
     * cast, and each subclass decides the concrete type.
     */
    public abstract <T extends ProgramCacheHolder> T getProgramCacheHolder();
    public abstract <T extends HistoryInfoManager> T getHistoryInfoManager();
    public abstract <T extends ConfigurationDataHolder> T getConfigurationDataHolder();
	public abstract <T extends DestinationSettingDataHolder> T getDestinationSettingDataHolder();
	public abstract <T extends AuthSettingDataHolder> T getAuthSettingDataHolder();

    public abstract boolean isNotifyAppState();
    public abstract boolean isSdkV212AndOver();

    // SmartAppService設定
	public abstract <T extends SmartAppService> T getSmartAppService();
	public abstract void setSmartAppService(SmartAppService service);

	// ジョブ設定
    public abstract <T extends JobSettingDataHolder> T getJobSettingHolder();

    public abstract void setAppStat(String type, int state, int subState, int option);
}
