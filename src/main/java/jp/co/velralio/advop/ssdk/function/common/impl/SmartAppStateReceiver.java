/*
 * Makes sure the service class given to setServiceName is running whenever any broadcast reaches
 * this receiver. It searches the running services reported by ActivityManager for that class. If
 * it finds a match, it notifies the registered SmartAppStateListener and stops. Otherwise it
 * starts the service with an explicit intent and does not call the listener. The service class and
 * listener are static, so they are shared by every instance and must be set before a broadcast
 * arrives.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;

public class SmartAppStateReceiver extends BroadcastReceiver {
	private static final String TAG = "SS:IM:SAEvRcvr";
	private static Class mService;
	private static SmartAppStateListener mListener;
	public static final String START_SERVICE_SMARTCOPY = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTCOPY";
	public static final String START_SERVICE_SMARTFAX = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTFAX";
	public static final String START_SERVICE_SMARTSCANNER = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTSCANNER";
	
	private static final String RUNNING_SERVICE_PACKEGE_NAME = ".application.";

    /**
     * {@link android.content.BroadcastReceiver} のコールバックの実装です。
     * @param context コンテキストです。
     * @param intent インテントです。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		Logger.i(TAG, action);
		
		// すでに起動済みかどうか確認
		ActivityManager runManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are examined, and a null list goes straight to starting the
		// service.
		List<ActivityManager.RunningServiceInfo> runServiceList = runManager.getRunningServices(100);
		if ( null != runServiceList ) {
			Iterator<ActivityManager.RunningServiceInfo> itr = runServiceList.iterator();
			while (itr.hasNext()) {
			    ActivityManager.RunningServiceInfo info =  itr.next();
			    // For a service whose simple name is SmartScanService this builds
			    // ".application.SmartScanService", which matches only a service whose short class
			    // name is exactly that string.
			    String className = RUNNING_SERVICE_PACKEGE_NAME + mService.getSimpleName();
			    if (info.service.getShortClassName().equals(className)) {
			    	Logger.i(TAG, "already Service Connected");
			    	// 既に起動済みの場合
			    	if (mListener != null) {
			    		mListener.setSmartAppState();
			    	}
			    	return;
			    }
			}
		}
		
		// 未起動の場合、サービス起動
		Intent serviceIntent = new Intent(context, mService);
        context.startService(serviceIntent);
    }

    public static void setServiceName(Class service){
    	mService = service;
    }
    
    public static void registAppStateListener(SmartAppStateListener listener){
    	mListener = listener;
    }
    
    public static void removeAppStateListener(){
    	mListener = null;
    }

}
