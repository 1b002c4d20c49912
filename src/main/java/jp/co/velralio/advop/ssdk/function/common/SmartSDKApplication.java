package jp.co.velralio.advop.ssdk.function.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

public class SmartSDKApplication extends Application {
	
	private static String TAG = "SSDKApp";
	/**
	 * SDKアプリ起動申告を行う際に使用するBroadcast Intentのアクション名
	 *
	 * Action name of broadcast intent used for notifying the startup of Smart SDK Application
	 */
	static final String NOTIFY_LAUNCH = "jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH";
	/**
	 * SDKアプリのカウントアップを通知する際に使用するBroadcast Intentのアクション名
	 *
	 * 前提として、SDKアプリは起動後{@link #NOTIFY_LAUNCH}アクションにより、起動申告を行っている必要がある。
	 *
	 * Action name of broadcast intent used for notifying the counter up of Smart SDK Application.
	 * In advance, a Smart SDK Application must notify startup using {@link #NOTIFY_LAUNCH} via broadcast intent.
	 */
	static final String NOTIFY_COUNT_UP = "jp.co.velralio.isdk.sdkservice.system.AppCounter.COUNT_UP";
	/**
	 * Socket通信のアドレス帳をSDK動作中に利用する際に使用するBroadcast Intentのアクション名
	 *
	 * Action name of broadcast intent used for using socket communication
	 */
	static final String ACTION_CHANGE_TO_LEGACY = "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY";
	/**
	 * Socket通信のアドレス帳をSDK動作中に利用し終わった際に使用するBroadcast Intentのアクション名
	 *
	 * Action name of broadcast intent used for returning from socket communication to SDK
	 */
	static final String ACTION_RETURN_FROM_LEGACY = "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY";
	
	private static final String PRIVATE_SEND_CMD_PERMISSION = 
			"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

	private static final String SDK_SERVICE_SEND_CMD_PERMISSION = 
			"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	/**
	 * 自SDKアプリのContext
	 *
	 */
	private static Context mApplicationContext = null;
	private static final Object contextLock = new Object();
		
	private static String mProductId = null;

	/**
	 * Application Launch処理
	 *
	 * - Applicationコンテキストをスレッドセーフな状態で取得します
	 * - APKから機種IDを取得します
	 *   meta dataの中のproductIdをcontextから取得します
	 * - BroadcastIntentの結果を受け取るための、HandlerThreadを作成します。
	 *   ただし、生成のタイミングは後のコマンド発行時です。
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Applicationコンテキストは他のコンポーネント(foregroundのActivityや、他のServiceからも取得する)
		// ので、スレッドセーフにしておく
		synchronized (contextLock) {
			// Written under contextLock so threads waiting in getContext() see the value once
			// woken.
			mApplicationContext = getApplicationContext();
			// Wakes any thread blocked in getContext() waiting for the context to be set.
			contextLock.notifyAll();
		}
		
		ApplicationInfo info = null;
		// create productId
		try {
			info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// A missing productId entry gives "0". If the manifest has no meta-data at all,
			// metaData is null and blank is set to productId.
			mProductId = (info.metaData != null)
					? String.valueOf(info.metaData.getInt("productId", 0)) : "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// if unexpected exception occurred, blank is set to productId.
			mProductId = "";
		}
	}

	private final List<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();

	/**
	 * Application Terminate処理
	 *
	 * - 登録されたBroadcastReceiverの登録を解除します。
	 */
	@Override
	public void onTerminate(){
		super.onTerminate();
		synchronized(receiverList){
			// unregisterReceiver removes the receiver from receiverList, so iterate over a copy that
			// holds each receiver once (one registered with two filters is listed twice)
			for(BroadcastReceiver receiver : new java.util.LinkedHashSet<BroadcastReceiver>(receiverList)){
				unregisterReceiver(receiver);
			}
		}
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String perm, Handler schedule){
		// Every receiver registered through this four-argument overload is tracked so that
		// onTerminate can unregister it.
		Intent retIntent = super.registerReceiver(receiver, filter, perm, schedule);
		synchronized(receiverList){
			receiverList.add(receiver);
		}
		return retIntent;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver){
		// If the receiver is not registered, the super call throws before the list is touched, so
		// the list stays unchanged. Both happen under the list's lock, so onTerminate on another
		// thread never unregisters a receiver twice.
		synchronized(receiverList){
			super.unregisterReceiver(receiver);
			// one unregister call drops every filter the receiver was registered with
			receiverList.removeAll(java.util.Collections.singleton(receiver));
		}
	}

	/**
	 * 自身のApplicationContextの取得
	 * 未設定の場合は最大5秒間設定を待ちます
	 * @return ApplicationContext
	 */
	public synchronized static Context getContext() {
		synchronized (contextLock) {
			if (mApplicationContext == null) {
				try {
					// Waits at most 5 seconds for onCreate to publish the context; if it is still
					// unset, or the wait is interrupted, null is returned.
					contextLock.wait(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		return mApplicationContext;
	}

	public static String getProductId() {
		return mProductId;
	}

	/**
	 * App intent for SDKService
	 */
	private static String DISPLAY_ALERT_DIALOG = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.DISPLAY_ALERT_DIALOG";
	private static String UPDATE_ALERT_DIALOG = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.UPDATE_ALERT_DIALOG";
	private static String HIDE_ALERT_DIALOG = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.HIDE_ALERT_DIALOG";
	private static String SET_SMART_APP_STAT = "jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT";
	/**
	 * stat
	 */
	public static int STAT_NORMAL = 0;
	public static int STAT_ERROR = 1;
	public static int STAT_WARNING = 2;
	/**
	 * err_type
	 */
	public static int TYPE_JOB = 0;
	public static int TYPE_NOT_JOB = 1;
	/**
	 * ERR_MESSAGE_ID
	 */
	public static int NO_RES_ID = -1;
	/**
	 * hardware led
	 */
	private static String LED_WRITE = "jp.co.velralio.isdk.sdkservice.panel.LED.LED_WRITE";
	/**
	 * Lock panel state
	 */
	private static String LOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE";
	private static String UNLOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE";

	// Legacy view is enabling by SDKApp
	private boolean mIsLegacyView = false;
	// Intent of SET_APP_STAT. This is used for after Legacy view back.
	private Intent mAppStatIntent = null;

	/**
	 * SDKServiceにアラートダイアログの表示を要求する
	 * @param appType
	 * @param state
	 * @param reason
	 */
	public void displayAlertDialog(String appType, String state,
			String reason) {
		// Set value that Legacy view is enabling by SDKApp
		setLegacyView(true);
		// Create intent
		Intent intent = new Intent(DISPLAY_ALERT_DIALOG);
		// Put values
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		// displayAlertDialog and updateAlertDialog put the same extras, so the receiver reads both
		// the same way.
		intent.putExtra("APP_TYPE", appType);
		intent.putExtra("STATE", state);
		intent.putExtra("STATE_REASON", reason);
		// Send broadcast
		mApplicationContext.sendBroadcast(intent);
		Logger.i(TAG, "DISPLAY_ALERT_DIALOG:"
				+ intent.getExtras().getString("STATE_REASON"));
	}
	/**
	 * SDKアプリが起動した際に、SDKServiceにその情報を送る
	 */
	public void notifyLaunch() {
		// Put action and package name into bundle "intent"
		Intent intent = new Intent(NOTIFY_LAUNCH);
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		
		// ADD AUTHORITY
		mApplicationContext.sendBroadcast(intent, PRIVATE_SEND_CMD_PERMISSION);
		
		Logger.i(TAG,
				"NOTIFY LAUNCH:"
						+ intent.getExtras().getString("PACKAGE_NAME"));
	}

	/**
	 * SDKServiceにcounterUp通知を送る
	 * @param index SDKServiceに识别させるカウンタのインデックス
	 */
	public void notifyAppCounter(int index) {
		// Put action and package name into bundle "intent"
		Intent intent = new Intent(NOTIFY_COUNT_UP);
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("COUNTER_INDEX", index);
		
		// The NOTIFY_COUNT_UP documentation requires NOTIFY_LAUNCH to have been sent first.
		mApplicationContext.sendBroadcast(intent);
		
		Logger.i(TAG, "NOTIFY COUNTUP(" + index + ")");
	}

	/**
	 * SDKServiceに Displayアドレス帳へ切り替えを通知する
	 */
	public void displayAddressbookRegist() {
		// Set value that Legacy view is enabling by SDKApp
		setLegacyView(true);
		// Put action and package name into bundle "intent"
		Intent intent = new Intent(ACTION_CHANGE_TO_LEGACY);
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		
		// ADD AUTHORITY
		getContext().sendBroadcast(intent, PRIVATE_SEND_CMD_PERMISSION);
		Logger.i(TAG, "displayAddressbookRegist");
	}

	/**
	 * SDKServiceにアラートダイアログの更新を要求する
	 * @param appType
	 * @param state
	 * @param reason
	 */
	public void updateAlertDialog(String appType, String state,
			String reason) {
		// Create intent
		Intent intent = new Intent(UPDATE_ALERT_DIALOG);
		// Put values
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("APP_TYPE", appType);
		intent.putExtra("STATE", state);
		intent.putExtra("STATE_REASON", reason);
		// Send broadcast
		mApplicationContext.sendBroadcast(intent);
		Logger.i(TAG, "UPDATE_ALERT_DIALOG:"
				+ intent.getExtras().getString("STATE_REASON"));
	}

	/**
	 * SDKServiceにアラートダイアログの非表示を要求する
	 * @param appType
	 * @param activityName
	 */
	public void hideAlertDialog(String appType, String activityName) {
		// Create intent
		Intent intent = new Intent(HIDE_ALERT_DIALOG);
		// Put values
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("ACTIVITY_NAME", activityName);
		// Send broadcast
		mApplicationContext.sendBroadcast(intent);
		Logger.i(TAG, "HIDE_ALERT_DIALOG:"
				+ intent.getExtras().getString("ACTIVITY_NAME"));

		// Set value that Legacy view is disabled
		setLegacyView(false);
	}

	/**
	 * SDKServiceに Displayアドレス帳からの復帰を通知する
	 */
	public void hideAddressbookRegist(String activityName) {
		// Put action and package name into bundle "intent"
		Intent intent = new Intent(ACTION_RETURN_FROM_LEGACY);
		intent.putExtra("PACKAGE_NAME", getContext().getPackageName());
		// 終了処理を行う可能性のあるアクティビティクラス名を入れる
		intent.putExtra("ACTIVITY_NAME", activityName);

		getContext().sendBroadcast(intent, PRIVATE_SEND_CMD_PERMISSION);
		
		Logger.i(TAG, "hideAddressbookRegist");
		// The flag is cleared after the return broadcast has been sent.
		setLegacyView(false);
	}

	/**
	 * プログラムがLegacyView状態であるかを指定する
	 * @param isLegacyView プログラムがLegacyView状態であるかのフラグ
	 */
	public void setLegacyView(boolean isLegacyView) {
		Logger.d(TAG, "Set legacy view:" + isLegacyView);
		mIsLegacyView = isLegacyView;
	}

	/**
	 * プログラムがLegacyView状態であるかを戻す
	 * @return プログラムがLegacyView状態であるかのフラグ
	 */
	public boolean isLegacyView() {
		return mIsLegacyView;
	}

	/**
	 * SDKServiceにLED点灯要求を送る
	 * @param ctrlFlag
	 */
	public void backMenuLedWrite(int ctrlFlag) {
		Intent intent = new Intent(LED_WRITE);
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		// LED number 0 is the back-menu LED.
		intent.putExtra("LED_NO", 0); // Back menu
		intent.putExtra("CTRL_FLAG", ctrlFlag);
		Logger.i(TAG,"PACKAGE_NAME = " + mApplicationContext.getPackageName());
		Logger.i(TAG,"LED_NO = "+0);
		Logger.i(TAG,"CTRL_FLAG = " + ctrlFlag);
		mApplicationContext.sendBroadcast(intent);
	}

	/**
	 * SDKServiceにアプリステータスの変更を通知する
	 * @param activityName activityName
	 * @param stat 状态设置无效/异常/警告/正常
	 * @param errMessageId 要显示的String ID
	 * @param appType APPの类型のint值
	 * @param errType 错误类型
	 */
	public void setAppStat(String activityName, int stat, int errMessageId,
			int appType, int errType) {
		Intent intent = new Intent(SET_SMART_APP_STAT);

		String errMessage = "";
		// NO_RES_ID skips the resource lookup and sends an empty message; any other value must be
		// a valid string resource id, or getString throws.
		if (errMessageId != NO_RES_ID) {
			// Get error massage by id
			errMessage = getString(errMessageId);
		}

		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("ACTIVITY_NAME", activityName);
		intent.putExtra("STAT", stat);
		intent.putExtra("ERR_MESSAGE_ID", errMessageId);
		intent.putExtra("ERR_MESSAGE", errMessage);
		intent.putExtra("APP_TYPE", appType);
		intent.putExtra("ERR_TYPE", errType);
		// Save intent for after using socket communication (Legacy view).
		mAppStatIntent = intent;

		Logger.i(TAG,"PACKAGE_NAME = " + mApplicationContext.getPackageName());
		Logger.i(TAG,"ACTIVITY_NAME = " + activityName);
		Logger.i(TAG,"STAT = " + stat);
		Logger.i(TAG,"ERR_MESSAGE = " + errMessage);
		Logger.i(TAG,"APP_TYPE = " + appType);
		Logger.i(TAG,"ERR_TYPE = " + errType);
		mApplicationContext.sendBroadcast(intent);
		Logger.i(TAG,
				"SET_APP_STAT:"
						+ intent.getExtras().getString("ERR_MESSAGE"));
	}

	/**
	 * ProgramInfoManagerの取得
	 * @see ProgramInfoManager
	 */
	public <T extends ProgramInfoManager> T getProgramInfoManager() {
		return null;
	}

	/**
	 * パネルの状態を固定する。
	 * @param panelState パネルの状態
	 * @return 処理の結果。true=成功　false=失敗
	 */
	public static boolean lockPanelState(int panelState) {
		boolean ret = false;

		// Create intent
		Intent intent = new Intent(LOCK_PANEL_STATE);
		// Put values
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("PANEL_STATE", panelState);

		SDKServiceResultReceiver myResultReceiver = new SDKServiceResultReceiver();
		// add receive authority:
		Handler mHandler = new Handler(getResultReceiverLooper());
		// The ordered broadcast's final result is delivered to myResultReceiver on the dedicated
		// looper, not the main thread, so the blocking wait below cannot starve its own reply when
		// called from the main thread.
		mApplicationContext.sendOrderedBroadcast(intent,
				SDK_SERVICE_SEND_CMD_PERMISSION, 
				myResultReceiver, mHandler, 0, null, new Bundle());

		// Wait for the result
		Bundle bundle = null;
		try {
			bundle = myResultReceiver.getResultExtras();
		} catch ( InterruptedException ex) {
			ex.printStackTrace();
		}
		// A timeout or interrupt leaves bundle null and the method reports false, the same as an
		// explicit failure.
		if (bundle != null) {
			ret = bundle.getBoolean("RESULT", false);
			Logger.i(TAG, "LOCK_PANEL_STATE:" + panelState + "  RESULT:" + ret);
		}
		return ret;
	}

	/**
	 * パネルのLock状態を解除する。
	 * @param panelState パネルの状態
	 */
	public static void unlockPanelState(int panelState) {

		// Create intent
		Intent intent = new Intent(UNLOCK_PANEL_STATE);
		// Put values
		intent.putExtra("PACKAGE_NAME", mApplicationContext.getPackageName());
		intent.putExtra("PANEL_STATE", panelState);

		mApplicationContext.sendBroadcast(intent);
		Logger.i(TAG, "UNLOCK_PANEL_STATE:" + panelState);
	}

	/**
	 * Broadcastの返信を受け取るためのスレッド。
	 */
	protected static HandlerThread broadcastResultReceiveThread = null;
	public static synchronized Looper getResultReceiverLooper() {
		// The thread is created lazily on first use and reused for every later call; synchronized
		// keeps two callers from starting two threads.
		if (broadcastResultReceiveThread == null) {
			broadcastResultReceiveThread = new HandlerThread(
					"getResultReceiverHandler");
			broadcastResultReceiveThread.start();
		}
		return broadcastResultReceiveThread.getLooper();
	}

	public static final class SDKServiceResultReceiver extends
			BroadcastReceiver {
		private Bundle resultExtras = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// Runs on the result looper thread while the caller blocks in getResultExtras();
				// setting the field and notifying under the same lock lets the waiting loop end
				// early.
				resultExtras = getResultExtras(true);
				notifyAll();
			}
		}

		public Bundle getResultExtras() throws InterruptedException {
			synchronized (this) {
				// 3秒間値が受け取られるのを待つ
				// 3秒しても返事が無ければ、スルーする。
				for ( int counter = 0; (counter < 30) && (resultExtras == null); counter++ ) {
					this.wait(100);
				}
				return resultExtras;
			}
		}
	}

	/**
	 * Get intent which is set by setAppStat.
	 * @return intent of SET_APP_STAT
	 */
	public Intent getAppStatIntent() {
		return mAppStatIntent;
	}

	static private final String ACTION_ADD_ENABLE_BACK_BUTTON = 
			"android.intent.action.ADD_ENABLE_BACK_BUTTON";
	static private final String ACTION_REMOVE_ENABLE_BACK_BUTTON = 
			"android.intent.action.REMOVE_ENABLE_BACK_BUTTON";
	static private final String ACTION_CHANGE_ENABLE_BACK_BUTTON = 
			"android.intent.action.CHANGE_ENABLE_BACK_BUTTON";
	
	static private final String KEY_ENABLE = "ENABLE";
	static private final String KEY_TYPE = "TYPE";
	static private final String KEY_PACKAGE = "PACKAGE";

	/**
	 * システムにBack Buttonを有効にする設定の要求をします
	 * @param enable ENABLEに設定する値
	 */
	public static void addEnableBackButton(int enable) {
		Logger.i(TAG, "addEnableBackButton :" + enable);
		Intent intent = new Intent(ACTION_ADD_ENABLE_BACK_BUTTON);
		intent.putExtra(KEY_ENABLE, enable);
		// All three back-button requests send TYPE 0 together with the package name.
		intent.putExtra(KEY_TYPE, 0);
		intent.putExtra(KEY_PACKAGE, mApplicationContext.getPackageName());
		getContext().sendBroadcast(intent);
	}

	/**
	 * システムにBack Buttonを無効にする設定の要求をします
	 */
	public static void removeEnableBackButton() {
		Logger.i(TAG, "removeEnableBackButton");
		Intent intent = new Intent(ACTION_REMOVE_ENABLE_BACK_BUTTON);
		intent.putExtra(KEY_TYPE, 0);
		intent.putExtra(KEY_PACKAGE, mApplicationContext.getPackageName());
		getContext().sendBroadcast(intent);
	}
	/**
	 * システムにBack Buttonの状態を変更する設定の要求をします
	 * @param state ENABLEに設定する値
	 */
	public static void changeEnableBackButton(int state) {
		Logger.i(TAG, "changeEnableBackButton :" + state);
		Intent intent = new Intent(ACTION_CHANGE_ENABLE_BACK_BUTTON);
		intent.putExtra(KEY_ENABLE, state);
		intent.putExtra(KEY_TYPE, 0);
		intent.putExtra(KEY_PACKAGE, mApplicationContext.getPackageName());
		getContext().sendBroadcast(intent);
	}

	public static final int PANEL_STATE_OFF = 1;
	public static final int PANEL_STATE_SLEEP = 2;
}
