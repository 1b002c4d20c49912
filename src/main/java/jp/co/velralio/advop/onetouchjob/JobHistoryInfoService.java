/*
 * Runs in the background as an Android service that stores, reads and deletes job history and
 * keeps the history in step with the address book. onCreate registers every request and status
 * receiver, starts JobHistoryThread, and asks for HDD availability and address-book events.
 * onDestroy cancels the retry timer and unregisters the same receivers. Each request receiver
 * validates its intent with requestParamCheck, answers the ordered broadcast at once with a result
 * code and the caller's APP_UUID, aborts the broadcast, and on success queues the work through
 * mThread.threadMsgSend. The receivers share mLocationData (destination, IP address, credentials),
 * the comparison values in mChangeInfo and mPanelState. While the panel is in LCD-off or sleep, or
 * the database is unavailable, address-change and delete-all work is deferred behind flags and
 * sent again when a panel-state or HDD notice arrives.
 */
package jp.co.velralio.advop.onetouchjob;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 履歴の処理を行うService
 */
public class JobHistoryInfoService extends Service {
    /**
     * ログ用タグ
     */
    private static final String TAG = "JobHISrv";

    /**
     * アドレス帳取得リトライ回数の初期値(0)
     */
    private int mAdrBookRetryCnt = 0;

    /**
     * アドレス帳取得リトライ制御用カウントタイマー
     */
    private JobHistoryRetryTimer mAdrRetryTimer = null;

    /**
     * アドレス帳のセッションのリトライフラグ
     */
    private static boolean flgAdrRety;

    /**
     * Returns the process-wide busy flag read by PanelStateReceiver, PowerModeReceiver,
     * AppliOfflineReceiver and SuppressReceiver. It is static, so every instance of the service in
     * the process reads the same value.
     */
    public static boolean isDataAccess() {
		return isDataAccess;
	}

	/**
	 * Only this setter writes isDataAccess. While it is true, this service can answer the monitor
	 * broadcasts with its package name and stop them from reaching later receivers.
	 */
	public static void setDataAccess(boolean isDataAccess) {
		JobHistoryInfoService.isDataAccess = isDataAccess;
	}

	/**
     * 内部データの処理中

        処理の途中でデータが中途半端にならないための
        共通フラグ

        true  : 処理中   
        false : 待機中
     */
    private static boolean isDataAccess;
    
    /**
     * Reports whether address-book registration may still be retried. onCreate sets the flag, and
     * ConnectStateReceiver clears it after a successful session or sets it again on a timeout or
     * busy error.
     */
    public static boolean isAdrRetry() {
		return flgAdrRety;
	}

	/**
     * パネル操作状態
     */
    private int mPanelState = 0;

    /**
     * 保存先情報
     */
    private JobHistoryLocationData  mLocationData = null;
    
    /**
     * 履歴情報保存スレッド
     */
    private JobHistoryThread mThread = null;

    /**
     *  履歴全件の比較値の格納場所
     */
    private JobHistoryAllChangeInfo     mChangeInfo = null;
    
    /**
     * アドレス帳変更の履歴の遅延送信状態
     */
    private boolean mAddressAllChangeDelWait = false;
    
    /**
     * アドレス帳変更の履歴の遅延送信状態(HDD使用可待ち)
     */
    private boolean mDBOpenAddressAllChangeDelWait = false;

    /**
     * 履歴削除の遅延送信状態
     */
    private boolean mIsReciveInitializeLayout = false;
    
    /**
     * ユーザ認証情報取得待ち状態
     */
    private boolean isWaitAuthInfo = false;
    
    /**
     * 保存要求を受信用インテント
     */
    private SaveHistoryReceiver mSaveHistoryReceiver = null;

    /**
     * 読込要求を受信用インテント
     */
    private LoadHistoryReceiver mLoadHistoryReceiver = null;
    
    /**
     * 全件読込要求を受信用インテント
     */
    private LoadHistoryListReceiver mLoadHistoryListReceiver = null;
    
    /**
     * 削除要求を受信用インテント
     */
    private DeleteHistoryReceiver mDeleteHistoryReceiver = null;

    /**
     * 保存場所取得結果を受信用インテント
     */
    private SaveLocationReceiver mSaveLocationReceiver = null;

    /**
     * 保存場所変更要求を受信用インテント
     */
    private ChangeLocationReceiver mChangeLocationReceiver = null;
    
    /**
     * 認証サーバの証明書インポート状態を受信するIntent
     */
    private AuthCerStateReceiver mAuthCerStateReceiver = null;
    
    /**
     * ユーザ認証情報を受信するIntent
     */
    private AuthInfoReceiver mAuthInfoReceiver = null;

    /**
     * パワーモード受け取り用インテント
     */
    private PowerModeReceiver mPowerModeReceiver = null;

    /**
     * アプリ停止要求受け取り用インテント
     */
    private AppliOfflineReceiver mAppliOfflineReceiver = null;
    /**
     * 強制排他要求を受信するIntent
     */
    private SuppressReceiver mSuppressReceiver = null;
    
    /**
     * パネル操作状態取得要求を受信するインテント
     */
    private PanelStateReceiver mPanelStateReceiver = null;

    /**
     * パネル操作状態結果を受信するインテント
     */
    private PanelStateResultReceiver mPanelStateResultReceiver = null;

    /**
     * HDD使用可不可状態を受信するインテント
     */
    private HddAvailabilityReceiver mHddAvailabilityReceiver = null;
    
    /**
     * dirアドレス帳接続可否を受信するインテント
     */
    private ConnectStateReceiver mConnectStateReceiver = null;
    
    /**
     * QuollアドレスをQuollから受信するインテント
     */
    private QuollAddressReceiver mQuollAddressReceiver = null;
    
    /**
     * お気に入り操作要求を受信用インテント
     */
    private UpdateFavoriteInfoReceiver mUpdateFavoriteInfoReceiver = null;
    
    /**
     * one touch jobの読込要求を受信用インテント
     */
    private LoadOnetouchJobHistoryReceiver mLoadOnetouchJobHistoryReceiver = null;
    
    /**
     * one touch jobの全件読込要求を受信用インテント
     */
    private LoadOnetouchJobHistoryListReceiver mLoadOnetouchJobHistoryListReceiver = null;

    /**
     * HDD使用可不可状態を受信するリザルトレシーバ
     */
    private BroadcastReceiver mResultHddReceiver = new BroadcastReceiver() {

        // Runs as the final receiver of the ordered broadcast sent by controlerHDDCheck, so it
        // sees the result extras left by whichever receivers answered. It records availability
        // through setAvailable, then retries the two kinds of work that wait for the database: the
        // address-change delete and the delete-all started by a layout initialisation.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true makes getResultExtras create an empty Bundle when none was set, so a
            // missing answer reads is_available as false.
            Bundle result = getResultExtras(true);
            if(result == null) {
                JLog.w(TAG, "controlerHDD - is_available = false");
                setAvailable(false);
            }else {
                JLog.i(TAG, "controlerHDD - is_available = true");
                setAvailable(result.getBoolean("is_available"));
            }

            // This flag is set by sendKindAddressChangeInfo when the database was unavailable.
            // Calling it again re-checks both the panel state and availability, so the work is
            // sent only if both now allow it.
            if(mDBOpenAddressAllChangeDelWait){
                JLog.i(TAG, "DBOpenAddressAllChangeDelWait : sendKindAddressChangeInfo");
                sendKindAddressChangeInfo();
                }
            
            if(mIsReciveInitializeLayout){
            	JLog.i(TAG, "DataAllDel : sendKindDeleteAllData");
            	// The flag is cleared before the call, so this is the last attempt. If the panel
            	// is asleep or the database is still unavailable, sendKindDeleteAllData only logs,
            	// and nothing sets the flag again.
            	mIsReciveInitializeLayout = false;
            	sendKindDeleteAllData();
            }
        }

    };

    /**
     * 保存場所結果を受信するリザルトレシーバ
     */
    private BroadcastReceiver mResultLocationReceiver = new BroadcastReceiver() {

        // Final receiver of the ordered broadcast from getLocationData, which starts with result
        // code -99. Unless some receiver set RESULT_OK, the destination falls back to HDD with an
        // empty IP address. A successful answer is handled by SaveLocationReceiver instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            JLog.i(TAG, "mResultLocationReceiver - getResultCode = " + resultCode);
            if(resultCode != Const.RESULT_OK){
                mLocationData.setDestination(Const.DATA_SAVE_HDD);
                mLocationData.setIpAddress("");
                JLog.i(TAG, "mResultLocationReceiver - setDestination = 0");
            }
        }
    };

    /**
     * アドレス帳のイベント結果を受信する
     */
    private BroadcastReceiver mResultAddressBookReceiver = new BroadcastReceiver() {

        // Final receiver of the ordered broadcast from setAddressBookEvent. STATE and ERROR_CODE
        // are only logged. The retry decision depends solely on the result code and the retry
        // state.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean state = bundle.getBoolean("STATE");
            int errorcode = bundle.getInt("ERROR_CODE");
            JLog.i(TAG,"mResultAddressBookReceiver - isState = " + state + " / errorCode = " + errorcode);

            int resultcode = getResultCode();
            JLog.i(TAG,"mResultAddressBookReceiver - getResultCode : " +resultcode);
            
            // 結果コードが初期値(-99)のまま返ってきた場合はリトライする
            if((resultcode == -99) &&
            		flgAdrRety && (Const.ADRRETRYNUM > mAdrBookRetryCnt)){
            	// A result code still at its initial -99 means no receiver accepted the
            	// registration. A retry is armed only while flgAdrRety is set and fewer than
            	// Const.ADRRETRYNUM attempts have been made. The timer's onFinish calls
            	// setAddressBookEvent again, whose result comes back here, so each failed round
            	// adds one to the count until ConnectStateReceiver resets it.
            	mAdrRetryTimer.start();
                mAdrBookRetryCnt++;
                
            	JLog.i(TAG, "AdrRetryTimer Start - Cnt = " + mAdrBookRetryCnt);
            }
            
            JLog.change_status(true);
        }
    };

    /* (非 Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    /* (非 Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        JLog.i(TAG,"onCreate");
        // Address-change sends deferred by the panel state do not carry over into a new service
        // instance.
        mAddressAllChangeDelWait = false;
        
        // Restores the persisted comparison values: one for the HDD copy, one for the Quoll copy
        // and the current address-book value. Receivers compare these strings to decide whether
        // stored history must be cleared.
        mChangeInfo =
                new JobHistoryAllChangeInfo(JobHistoryInfoService.this);
        String allChangeInfo = mChangeInfo.allChangeInfoFileRead();

        JLog.i(TAG,"allChangeInfo : " + allChangeInfo);
        JSONObject json;

		try {
			// Empty file content means nothing has been persisted yet. All three values then start
			// empty, which judgeAdrressBookEvent treats as the first registration and uses to seed
			// all of them.
			if(allChangeInfo.length() == 0){
	            mChangeInfo.setAllChangeInfoHdd("");
	            mChangeInfo.setAllChangeInfoQuoll("");
	            mChangeInfo.setAllChangeInfoNow("");
			}
			else{
				// If parsing fails or a key is missing, the JSONException is logged and the
				// setters after the failing read are skipped. For example, when
				// all_change_info_quoll is absent, only the HDD value is set here.
				json = new JSONObject(allChangeInfo);
				mChangeInfo.setAllChangeInfoHdd(json.getString("all_change_info_hdd"));
				mChangeInfo.setAllChangeInfoQuoll(json.getString("all_change_info_quoll"));
				mChangeInfo.setAllChangeInfoNow(json.getString("all_change_info_now"));
			}
		} catch (JSONException e) {
			JLog.e(TAG,"onCreate - " + e);
		}
        
        // Broadcasts reach these receivers on the main thread, the same thread running onCreate.
        // So none can run before onCreate returns, and mLocationData and mThread, created below,
        // exist by the time any receiver uses them.
        registerSaveHistoryReceiver();
        registerLoadHistoryReceiver();
        registerLoadHistoryListReceiver();
        registerDeleteHistoryReceiver();
        registerSaveLocationReceiver();
        registerChangeLocationReceiver();
        registerAuthCerStateReceiver();
        registerAuthInfoReceiver();
        registerPowerModeReceiver();
        registerAppliOfflineReceiver();
        registerSuppressReceiver();
        registerPanelStateReceiver();
        registerPanelStateResultReceiver();
        registerHddAvailabilityReceiver();
        registerConnectStateReceiver();
        registerQuollAddressReceiver();
        registerUpdateFavoriteInfoReceiver();
        registerLoadOnetouchJobHistoryReceiver();
        registerLoadOnetouchJobHistoryListReceiver();

        // The default location object must exist before controlerHDDCheck, because setAvailable
        // hands it to the thread.
        mLocationData = new JobHistoryLocationData();

        // All database and remote storage work runs on this thread. The receivers only queue
        // messages to it with threadMsgSend and never wait for the outcome.
        mThread = new JobHistoryThread(JobHistoryInfoService.this);
        mThread.start();

        // Countdown length and tick interval are equal, so the timer does nothing until onFinish
        // fires once, after Const.ADREVENT_TIMER milliseconds.
        mAdrRetryTimer = new JobHistoryRetryTimer(Const.ADREVENT_TIMER, Const.ADREVENT_TIMER);
        // Set before the first registration so that an unanswered result in
        // mResultAddressBookReceiver can arm a retry.
        flgAdrRety = true;
        
        setAddressBookEvent();

        // History goes to HDD with no IP address until SaveLocationReceiver or
        // ChangeLocationReceiver reports another destination.
        mLocationData.setDestination(Const.DATA_SAVE_HDD);
        mLocationData.setIpAddress("");

        // The answer arrives later in mResultHddReceiver, which enables the database and sends any
        // waiting work.
        controlerHDDCheck();

    }

    /* (非 Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The static receivers AddrssBookEventReceiver and InitializeLayoutEventReceiver reach the
        // running service through this method, passing their data as extras on the start intent.
        JLog.i(TAG, "onStartCommand");
        String allChangeInfo = null;
        // With START_STICKY the system can restart the service with a null intent, so both extras
        // are read only when an intent is present.
        if(intent != null) {
            allChangeInfo = intent.getStringExtra("ALL_CHANGE_INFO");
        }

        if(allChangeInfo != null) {
            JLog.i(TAG, "judgeAdrressBookEvent");
            // Present only when AddrssBookEventReceiver found that the address-book value differs
            // from the persisted HDD value, or that nothing is persisted yet.
            judgeAdrressBookEvent(allChangeInfo);
        }
        
        if((intent != null) && intent.getBooleanExtra("INITIALIZE_LAYOUT", Boolean.FALSE)) {
			JLog.i(TAG, "INITIALIZE_LAYOUT Delete All History Data");
			// The flag is set before the call. If the database is unavailable,
			// sendKindDeleteAllData logs that it is waiting, and the next HDD notice retries. If
			// the panel is asleep the flag also stays set for that retry.
			mIsReciveInitializeLayout = true;
			sendKindDeleteAllData();
		}
        
        // Asks the system to recreate the service after it is killed. Redelivery then comes with a
        // null intent, handled above.
        return START_STICKY;
    }

    /* (非 Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        JLog.i(TAG, "onDestroy");

        // Cancelling first stops a pending onFinish from calling setAddressBookEvent on a
        // destroyed service.
        if(mAdrRetryTimer != null) {
        	mAdrRetryTimer.cancel();
        	mAdrRetryTimer = null;
        }
        
        // Mirrors the registrations in onCreate one for one. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two lists must
        // stay paired.
        unregisterSaveHistoryReceiver();
        unregisterLoadHistoryReceiver();
        unregisterLoadHistoryListReceiver();
        unregisterDeleteHistoryReceiver();
        unregisterSaveLocationReceiver();
        unregisterChangeLocationReceiver();
        unregisterAuthCerStateReceiver();
        unregisterAuthInfoReceiver();
        unregisterPowerModeReceiver();
        unregisterAppliOfflineReceiver();
        unregisterSuppressReceiver();
        unregisterPanelStateReceiver();
        unregisterPanelStateResultReceiver();
        unregisterHddAvailabilityReceiver();
        unregisterConnectStateReceiver();
        unregisterQuollAddressReceiver();
        unregisterUpdateFavoriteInfoReceiver();
        unregisterLoadOnetouchJobHistoryReceiver();
        unregisterLoadOnetouchJobHistoryListReceiver();
    }

    /**
     * 保存要求を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 保存要求を行う
     */
    private void registerSaveHistoryReceiver() {
        // Each register method creates a new receiver, filters it on one action string and keeps
        // the instance in a field so the paired unregister method can remove exactly that object.
        mSaveHistoryReceiver = new SaveHistoryReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.SAVE_HISTORY_INFO");

        registerReceiver(mSaveHistoryReceiver, filter);
    }

    /**
     * 保存要求を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterSaveHistoryReceiver() {
        // Clearing the field after unregistering leaves a null, so a second call would fail rather
        // than silently reuse the old object.
        unregisterReceiver(mSaveHistoryReceiver);
        mSaveHistoryReceiver = null;
    }

    /**
     * 読込要求を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 読込要求を行う
     */
    private void registerLoadHistoryReceiver() {
        mLoadHistoryReceiver = new LoadHistoryReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_INFO");

        registerReceiver(mLoadHistoryReceiver, filter);
    }

    /**
     * 読込要求を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterLoadHistoryReceiver() {
        unregisterReceiver(mLoadHistoryReceiver);
        mLoadHistoryReceiver = null;
    }

    /**
     * 全件読込要求を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 全件読込要求を行う
     */
    private void registerLoadHistoryListReceiver() {
        mLoadHistoryListReceiver = new LoadHistoryListReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_LIST_INFO");

        registerReceiver(mLoadHistoryListReceiver, filter);
    }

    /**
     * 全件読込要求を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterLoadHistoryListReceiver() {
        unregisterReceiver(mLoadHistoryListReceiver);
        mLoadHistoryListReceiver = null;
    }

    /**
     * 削除要求を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 削除要求を行う
     */
    private void registerDeleteHistoryReceiver() {
        mDeleteHistoryReceiver = new DeleteHistoryReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.DELETE_HISTORY_INFO");

        registerReceiver(mDeleteHistoryReceiver, filter);
    }

    /**
     * 削除要求を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterDeleteHistoryReceiver() {
        unregisterReceiver(mDeleteHistoryReceiver);
        mDeleteHistoryReceiver = null;
    }

    /**
     * 保存場所取得結果を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 保存場所取得結果
     */
    private void registerSaveLocationReceiver() {
        mSaveLocationReceiver = new SaveLocationReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.RES_GET_SAVE_LOCATION");

        registerReceiver(mSaveLocationReceiver, filter);
    }

    /**
     * 保存場所取得結果を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterSaveLocationReceiver() {
        unregisterReceiver(mSaveLocationReceiver);
        mSaveLocationReceiver = null;
    }

    /**
     * 保存場所変更要求を受けるインテントレシーバを登録する<br>
     * IntentFilterは、<br>
     * 保存場所変更要求
     */
    private void registerChangeLocationReceiver() {
        mChangeLocationReceiver = new ChangeLocationReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.CHANGE_SAVE_LOCATION");

        // Registered with a permission string, so only broadcasters holding that permission can
        // change the save location.
        registerReceiver(mChangeLocationReceiver, filter,
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", null);
    }

    /**
     * 保存場所変更要求を受けるインテントレシーバを破棄する<br>
     */
    private void unregisterChangeLocationReceiver() {
        unregisterReceiver(mChangeLocationReceiver);
        mChangeLocationReceiver = null;
    }

    /**
     * 証明書インポート状態を受信するIntentを登録する<br>
     * IntentFilterは、<br>
     * 証明書インポート状態の送信
     */
    private void registerAuthCerStateReceiver() {
        mAuthCerStateReceiver = new AuthCerStateReceiver();
        IntentFilter filter = new IntentFilter("jp.co.velralio.advop.auth.CER_STATE");
        registerReceiver(mAuthCerStateReceiver, filter);
    }

    /**
     * 証明書インポート状態を受信するIntentを破棄する
     */
    private void unregisterAuthCerStateReceiver() {
        unregisterReceiver(mAuthCerStateReceiver);
        mAuthCerStateReceiver = null;
    }

    /**
     * 証明書インポート状態を受け取るIntent<br>
     * 保存先がQuollならユーザ名/パスワードを取得するIntentを送信する
     */
    public class AuthCerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Credentials are needed only for the Quoll destination. For HDD the certificate
            // notice is ignored.
            int location = mLocationData.getDestination();
            JLog.i(TAG,"AuthCerStateReceiver - location : " + location);
            if( location == Const.DATA_SAVE_QUOLL ){
                sendAuthInfo();
            }
        }
    }

    /**
     * ユーザ認証情報の取得要求を送信する
     */
    private void sendAuthInfo() {
        // Set before the broadcast so that AuthInfoReceiver accepts the reply to this request.
        // Replies that arrive when no request is pending are ignored.
        isWaitAuthInfo = true;
        Intent sendintent = new Intent("jp.co.velralio.advop.auth.GET_AUTH_INFO");
        sendintent.putExtra("req_mod_name",
                getApplicationContext().getPackageName());
        // A plain broadcast, so the answer comes back asynchronously as RES_GET_AUTH_INFO rather
        // than as a result on this call.
        sendBroadcast(sendintent);
        JLog.i(TAG,"sendAuthInfo - sendBroadcast");
    }

    /**
     * ユーザ認証情報を受信するIntentを登録する<br>
     */
    private void registerAuthInfoReceiver() {
        mAuthInfoReceiver = new AuthInfoReceiver();
        IntentFilter filter = new IntentFilter("jp.co.velralio.advop.auth.RES_GET_AUTH_INFO");
        registerReceiver(mAuthInfoReceiver, filter);
    }

    /**
     * ユーザ認証情報を受信するIntentを破棄する
     */
    private void unregisterAuthInfoReceiver() {
        unregisterReceiver(mAuthInfoReceiver);
        mAuthInfoReceiver = null;
    }

    /**
     * ユーザ認証情報を受け取るIntent<br>
     * ユーザ名/パスワードを保存する
     */
    public class AuthInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared on the first reply, whether or not it reports success, so one
            // request stores one answer.
            if(isWaitAuthInfo == true){
                isWaitAuthInfo = false;
                boolean result = intent.getBooleanExtra("result",false);
                JLog.i(TAG,"AuthInfoReceiver - result : " + result);
                if( result ){
                    String username = intent.getStringExtra("user_name");
                    String password = intent.getStringExtra("password");
                    mLocationData.setUserName(username);
                    mLocationData.setPassword(password);
                }
                else{
                    // A failed lookup stores empty credentials instead of keeping those from an
                    // earlier Quoll configuration.
                    mLocationData.setUserName("");
                    mLocationData.setPassword("");
                }
            }
        }
    }

    /**
     * reqNo == 1 SaveリクエストからjobHistoryDataを生成する<br>
     * reqNo == 2 LoadリクエストからjobHistoryDataを生成する<br>
     * reqNo == 3 Load AllリクエストからjobHistoryDataを生成する<br>
     * reqNo == 4 DeleteリクエストからjobHistoryDataを生成する<br>
     * reqNo == 6 FavoriteリクエストからjobHistoryDataを生成する<br>
     * reqNo == 7 One touch jobのLoadリクエストからjobHistoryDataを生成する
     * @param intent リクエストのIntent
     * @param reqNo リクエストNo
     * @return 生成したjobHistoryData、生成に失敗した場合はnull
     */
    private JobHistoryData requestParamCheck(Intent intent, int reqNo) {

        // Builds the request object step by step. A missing or empty required extra returns null,
        // which every caller turns into result code -1. A missing IP address for the Quoll
        // destination does not return null. It stores -1 for a save and -2 for the other kinds in
        // the result field, so callers can answer with a distinct code.
        JobHistoryData jobhistorydata = new JobHistoryData();

        // 呼び出し元パッケージ名を抽出
        String packagename =
                intent.getStringExtra
                ("REQUESTING_PACKAGE");
        // The requesting package is required for every request kind, before the switch runs.
        if ( packagename == null || packagename.length() == 0 ) {
            return null;
        }
        jobhistorydata.setPackagename(packagename);

        // ログインユーザIDを抽出
        String userid =
                intent.getStringExtra
                ("INFO_LOGIN_USRID");
        // A missing or empty login ID is stored as ":GUEST:", so anonymous history is kept under
        // one shared user.
        if ( userid == null || userid.length() == 0 ) {

            // ユーザIDなし場合はゲスト扱い
            jobhistorydata.setUserID(":GUEST:");
        }
        else{
            jobhistorydata.setUserID(userid);
        }

        // Read once for all kinds but used only by the favorite and one-touch load cases.
        String onetouchHistoryID = intent.getStringExtra("INFO_ONETOUCH_JOB_HISTORY_ID");
        
        int result = 0;

        // 呼び出し元リクエストに応じて処理
        switch (reqNo) {
        case Const.KIND_SAVE_HISTORY_INFO:
            // アクティビティ名を抽出
            String activityname =
                    intent.getStringExtra
                    ("INFO_ACTIVITY_NAME");
            if ( activityname == null || activityname.length() == 0 ) {
                return null;
            }
            jobhistorydata.setActivityName(activityname);

            // ジョブスタート時間を抽出
            long jobstarttime =
                    intent.getLongExtra
                    ("INFO_JOB_START_TIME", -1L);
            // -1L is the "absent" default of getLongExtra, so a start time of exactly -1 is
            // rejected like a missing one.
            if ( jobstarttime == -1L ) {
                return null;
            }
            jobhistorydata.setStartTime(jobstarttime);

            // ジョブタイプを抽出
            String jobtype =
                    intent.getStringExtra
                    ("INFO_JOB_TYPE");
            if ( jobtype == null || jobtype.length() == 0 ) {
                return null;
            }
            jobhistorydata.setJobType(jobtype);

            // リストダイジェストを抽出
            String listdsp =
                    intent.getStringExtra
                    ("INFO_JOB_LIST_DSP");
            if ( listdsp == null || listdsp.length() == 0 ) {
                return null;
            }
            jobhistorydata.setListDsp(listdsp);

            // データを抽出
            String data =
                    intent.getStringExtra
                    ("INFO_JOB_DATA");
            if ( data == null || data.length() == 0 ) {
                return null;
            }
            jobhistorydata.setJobData(data);

            // 保存先情報チェック
            if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                String ipaddress = mLocationData.getIpAddress();
                if ( ipaddress == null || ipaddress.length() == 0 ) {
                    result = -1;
                    JLog.e(TAG, "requestParamCheck - ipaddress error");
                }
            }
            
            // One touch job用リストダイジェストを抽出
            String onetouchJobListDsp =
                    intent.getStringExtra
                    ("INFO_ONETOUCH_JOB_LIST_DSP");
            // The one-touch fields are optional. When the one-touch list is present but
            // INFO_ONETOUCH_JOB_DATA is missing or empty, the ordinary job data is stored as the
            // one-touch data.
            if ( null != onetouchJobListDsp && onetouchJobListDsp.length() != 0 ) {
                jobhistorydata.setOnetouchJobListDsp(onetouchJobListDsp);

                // One touch job用データを抽出(なければジョブデータを使う)
                String onetouchJobData =
                        intent.getStringExtra
                        ("INFO_ONETOUCH_JOB_DATA");
                if ( null == onetouchJobData || onetouchJobData.length() == 0 ) {
                    onetouchJobData = data;
                }
                jobhistorydata.setOnetouchJobData(onetouchJobData);
            }
            
            break;

        case Const.KIND_LOAD_HISTORY_INFO:
            // 履歴IDを抽出
            String historyID =
                    intent.getStringExtra
                    ("INFO_JOB_HISTORY_ID");
            if ( historyID == null || historyID.length() == 0 ) {
                return null;
            }

            // On HDD the ID is kept as an int, so it must parse as one. Other destinations keep
            // the string as received.
            if(mLocationData.getDestination() == Const.DATA_SAVE_HDD){
                jobhistorydata.setHistoryID(Integer.parseInt(historyID));
            }
            else{
                jobhistorydata.setStrHistoryID(historyID);
            }

            // 保存先情報チェック
            if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                String ipaddress = mLocationData.getIpAddress();
                if ( ipaddress == null || ipaddress.length() == 0 ) {
                    result = -2;
                    JLog.e(TAG, "requestParamCheck - ipaddress error");
                }
            }
            
            break;

        // A list load needs no ID. It only checks that a Quoll destination has an IP address.
        case Const.KIND_LOAD_HISTORY_LIST_INFO:
            // 保存先情報チェック
            if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                String ipaddress = mLocationData.getIpAddress();
                JLog.i(TAG, "requestParamCheck - ipaddress : " + ipaddress);
                if ( ipaddress == null || ipaddress.length() == 0 ) {
                    result = -2;
                    JLog.e(TAG, "requestParamCheck - ipaddress error");
                }
            }
            break;
        case Const.KIND_DELETE_HISTORY_INFO:
            // 履歴IDを抽出
            String[] historyIDs =
                    intent.getStringArrayExtra
                    ("INFO_JOB_HISTORY_ID");
            if ( historyIDs == null || historyIDs.length == 0 ) {
                return null;
            }

            // Each array entry is parsed separately for HDD. For example, {"3","7"} becomes {3,7}.
            // Other destinations keep the string array.
            if(mLocationData.getDestination() == Const.DATA_SAVE_HDD){
                int[] iHistoryIDs = new int[historyIDs.length];
                for(int i = 0; i<historyIDs.length; i++){
                    iHistoryIDs[i] = Integer.parseInt(historyIDs[i]);
                }
                jobhistorydata.setArrayHistoryID(iHistoryIDs);
            }
            else{
                jobhistorydata.setStrArrayHistoryID(historyIDs);
            }

            // 保存先情報チェック
            if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                String ipaddress = mLocationData.getIpAddress();
                if ( ipaddress == null || ipaddress.length() == 0 ) {
                    result = -2;
                    JLog.e(TAG, "requestParamCheck - ipaddress error");
                }
            }
            
            break;

        // A missing INFO_FAVORITE extra reads as false. Turning favorite on stamps the current
        // time, and turning it off stores 0.
        case Const.KIND_UPDATE_FAVORITE_INFO:
            // お気に入り情報を抽出
            boolean favoriteInfo =
                    intent.getBooleanExtra
                    ("INFO_FAVORITE", false);
            jobhistorydata.setFavoriteInfo(favoriteInfo);
            if ( favoriteInfo ) {
                jobhistorydata.setFavoriteTime(System.currentTimeMillis());
            } else {
                jobhistorydata.setFavoriteTime(0L);
            }
            
            // 履歴IDを抽出
            if ( onetouchHistoryID == null || onetouchHistoryID.length() == 0 ) {
                return null;
            }
            jobhistorydata.setHistoryID(Integer.parseInt(onetouchHistoryID));
            
            break;
            
        // A one-touch load is also keyed by the int one-touch ID. The destination check for this
        // kind is done in LoadOnetouchJobHistoryReceiver.
        case Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO:
            // 履歴IDを抽出
            if ( onetouchHistoryID == null || onetouchHistoryID.length() == 0 ) {
                return null;
            }
            jobhistorydata.setHistoryID(Integer.parseInt(onetouchHistoryID));
            
            break;
        // Any other kind gets only the package and user, and result stays 0.
        default:
            break;
        }
        jobhistorydata.setResult(result);

        return jobhistorydata;
    }

    /**
     * パネル操作状態要求受信用インテント
     * パネル操作状態を送信する
     */
    public class PanelStateReceiver extends BroadcastReceiver {
        /**
         * Answers the monitor's question before the panel goes to LCD-off or sleep. While data
         * access is in progress, it writes this package's name into the result extras and aborts
         * the ordered broadcast, so later receivers do not get it and the sender can see which app
         * answered.
         */
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int panelmode = bundle.getInt("PANEL_STATE");
            // Other panel states are never answered, even while data access is in progress.
            if((panelmode == Const.HDD_PANEL_LCDOFF) ||
                    (panelmode == Const.HDD_PANEL_SLEEP)){
                if(isDataAccess){
                    Bundle bundle2 = getResultExtras(true);
                    bundle2.putString("RESPONCE_APPLI_NAME",
                            getApplicationContext().getPackageName());
                    abortBroadcast();
                    JLog.i(TAG, "PanelStateReceiver - abortBroadcast");
                }
            }
        }
    }

    /**
     * パネル操作状態要求受信用インテントを登録する<br>
     * IntentFilterは、<br>
     * パネル操作状態要求
     */
    private void registerPanelStateReceiver() {
        mPanelStateReceiver = new PanelStateReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK");

        registerReceiver(mPanelStateReceiver, filter);
    }

    /**
     * パネル操作状態要求受信用インテントを破棄する<br>
     */
    private void unregisterPanelStateReceiver() {
        unregisterReceiver(mPanelStateReceiver);
        mPanelStateReceiver = null;
    }

    /**
     * パネル操作状態受信用インテント
     */
    public class PanelStateResultReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int panelmode = bundle.getInt("PANEL_STATE");
            // The stored state is read by callDeleteSendJob, sendKindAddressChangeInfo,
            // sendKindDeleteAllData and judgeAdrressBookEvent to decide whether to send now or
            // defer.
            mPanelState = panelmode;
            JLog.i(TAG, "PanelStateResultReceiver - mPanelState : " + mPanelState);
            // Each new panel state retries a deferred address-change send. If the panel is still
            // in LCD-off or sleep, sendKindAddressChangeInfo just sets the flag again.
            if(mAddressAllChangeDelWait){
                JLog.i(TAG, "AddressAllChangeDelWait : sendKindAddressChangeInfo");
                sendKindAddressChangeInfo();
                }
        }
    }

    /**
     * パネル操作状態結果受信用インテントを登録する<br>
     * IntentFilterは、<br>
     * パネル操作状態結果
     */
    private void registerPanelStateResultReceiver() {
        mPanelStateResultReceiver = new PanelStateResultReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT");

        registerReceiver(mPanelStateResultReceiver, filter);
    }

    /**
     * パネル操作状態結果受信用インテントを破棄する<br>
     */
    private void unregisterPanelStateResultReceiver() {
        unregisterReceiver(mPanelStateResultReceiver);
        mPanelStateResultReceiver = null;
    }

    /**
     * パワーモード要求受信用インテント
     * 処理中であれば応答してブロードキャストを止める
     */
    public class PowerModeReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int power_mode = bundle.getInt("POWER_MODE");
            // Because && binds tighter than ||, the broadcast is answered and stopped either when
            // POWER_MODE is 5 with data access in progress on the HDD destination, or whenever
            // JobHistoryAllChangeInfo.isLocalDataAccess is true, whatever the mode.
            if((power_mode == 5) &&
                    isDataAccess &&
                    (Const.DATA_SAVE_HDD ==
                    mLocationData.getDestination())||
                    JobHistoryAllChangeInfo.isLocalDataAccess){
                Bundle bundle2 = getResultExtras(true);
                bundle2.putString("RESPONCE_APPLI_NAME",
                        getApplicationContext().getPackageName());
                abortBroadcast();
                JLog.i(TAG, "PowerModeReceiver - abortBroadcast");
            }
        }
    }

    /**
     * パワーモード要求受信用インテントを登録する<br>
     * IntentFilterは、<br>
     * パワーモード要求
     */
    private void registerPowerModeReceiver() {
        mPowerModeReceiver = new PowerModeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.POWER_MODE_ASK");

        registerReceiver(mPowerModeReceiver, filter);
    }

    /**
     * パワーモード要求受信用インテントを破棄する<br>
     */
    private void unregisterPowerModeReceiver() {
        unregisterReceiver(mPowerModeReceiver);
        mPowerModeReceiver = null;
    }

    /**
     * アプリ停止要求受信用インテント
     * 処理中であれば応答してブロードキャストを止める
     */
    public class AppliOfflineReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int offline_mode = bundle.getInt("MODE");
            // Answers only a MODE of 3 while data access is in progress on the HDD destination.
            // Requests for the Quoll destination always pass through.
            if((offline_mode == 3) &&
                isDataAccess &&
                (Const.DATA_SAVE_HDD ==
                mLocationData.getDestination())){
                Bundle bundle2 = getResultExtras(true);
                bundle2.putString("RESPONCE_APPLI_NAME",
                        getApplicationContext().getPackageName());
                abortBroadcast();
                JLog.i(TAG, "AppliOfflineReceiver - abortBroadcast");
            }
        }
    }

    /**
     * アプリ停止要求受信用インテントを登録する<br>
     * IntentFilterは、<br>
     * アプリ停止要求
     */
    private void registerAppliOfflineReceiver() {
        mAppliOfflineReceiver = new AppliOfflineReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK");

        registerReceiver(mAppliOfflineReceiver, filter);
    }

    /**
     * アプリ停止要求受信用インテントを破棄する<br>
     */
    private void unregisterAppliOfflineReceiver() {
        unregisterReceiver(mAppliOfflineReceiver);
        mAppliOfflineReceiver = null;
    }
    
    /**
     * 強制排他要求受信用インテント
     */
    public class SuppressReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Unlike the other monitor receivers, this one does not abort. It adds a false entry
            // under its own package name to the shared result extras, so the sender can collect
            // answers from every receiver in the chain.
            if(isDataAccess){
                Bundle bundle = getResultExtras(true);
                bundle.putBoolean(getApplicationContext().getPackageName(), false);
                JLog.i(TAG, "SuppressReceiver - BundleSet");
            }
        }
    }

    /**
     * 強制排他要求受信用インテントを登録する<br>
     * IntentFilterは、<br>
     * 強制排他要求
     */
    private void registerSuppressReceiver() {
        mSuppressReceiver = new SuppressReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.SUPPRESS_ASK");

        registerReceiver(mSuppressReceiver, filter);
    }

    /**
     * 強制排他要求受信用インテントを破棄する<br>
     */
    private void unregisterSuppressReceiver() {
        unregisterReceiver(mSuppressReceiver);
        mSuppressReceiver = null;
    }

    /**
     * HDD状態通知を受け取るIntent<br>
     * 内部HDDの使用可否を保存する
     */
    public class HddAvailabilityReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Handles the unsolicited availability notice. The follow-up is the same as in
            // mResultHddReceiver: record availability, then retry the address-change and
            // delete-all work that waits for the database.
            Bundle result = intent.getExtras();
            setAvailable(result.getBoolean("is_available"));
            JLog.i(TAG, "HddAvailabilityReceiver - setAcailable : "+result.getBoolean("is_available"));
            if(mDBOpenAddressAllChangeDelWait){
                JLog.i(TAG, "DBOpenAddressAllChangeDelWait : sendKindAddressChangeInfo");
                sendKindAddressChangeInfo();
            }
            if(mIsReciveInitializeLayout){
            	JLog.i(TAG, "DataAllDel : sendKindDeleteAllData");
            	mIsReciveInitializeLayout = false;
            	sendKindDeleteAllData();
            }
            
        }
    }

    /**
     * HDD状態通知を受け取るIntentを登録する<br>
     * IntentFilterは、<br>
     * HDD状態通知
     */
    private void registerHddAvailabilityReceiver() {
        mHddAvailabilityReceiver = new HddAvailabilityReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY");

        registerReceiver(mHddAvailabilityReceiver, filter);
    }

    /**
     * HDD状態通知を受け取るIntentを破棄する<br>
     */
    private void unregisterHddAvailabilityReceiver() {
        unregisterReceiver(mHddAvailabilityReceiver);
        mHddAvailabilityReceiver = null;
    }

    /**
     * コントローラーHDD使用可不可を取得する
     */
    protected void controlerHDDCheck() {
        Intent intent = new Intent("jp.co.velralio.advop.monitorservice.GET_CTL_HDD_AVAILABILITY");
        // Initial result code 0. The answer is read by mResultHddReceiver once every receiver of
        // the ordered broadcast has run.
        sendOrderedBroadcast(intent, null, mResultHddReceiver, null, 0, null, null);

        JLog.i(TAG, "controlerHDDCheck - sendOrderedBroadcast");
    }

    /**
     * HDD使用可不可を設定し、利用可なら履歴スレッドへ要求を送る
     * @param is_available HDDの使用可不可
     */
    protected void setAvailable(boolean is_available) {
        // The static flag in JobHistoryInfoDatabase is what the receivers test with isAvailable.
        // Every true report queues a database-create message, so repeated notices queue it
        // repeatedly.
        JobHistoryInfoDatabase.setAvailable(is_available);
        if(is_available) {
        	mThread.threadMsgSend(Const.KIND_DATABSE_CREAE, null, mLocationData, null);
        }
    }

    /**
     * 保存場所を取得する
     */
    private void getLocationData(){

        Intent intent = new Intent("jp.co.velralio.advop.onetouchjob.GET_SAVE_LOCATION");
        intent.putExtra("REQUESTING_PACKAGE", getApplicationContext().getPackageName());
        // Starts with result code -99, so mResultLocationReceiver can tell whether any receiver
        // set RESULT_OK.
        sendOrderedBroadcast(intent, null, mResultLocationReceiver, null, -99, null, null);
        JLog.i(TAG, "getLocationData - sendOrderedBroadcast");

    }

    /**
     * 保存場所を取得する結果を受け取るIntent<br>
     */
    public class SaveLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("RESULT", -1);

            JLog.i(TAG, "SaveLocationReceiver - result = " + result);

            // Example: RESULT equal to RESULT_OK with INFO_SAVE_LOCATION equal to DATA_SAVE_QUOLL
            // stores the Quoll destination and its IP address. Any other RESULT, including a
            // missing extra read as -1, falls back to HDD with an empty address.
            if(result == Const.RESULT_OK){
                int location = intent.getIntExtra("INFO_SAVE_LOCATION", Const.DATA_SAVE_HDD);

                mLocationData.setDestination(location);

                String ipAddress = intent.getStringExtra
                        ("INFO_IP_ADDRESS");
                mLocationData.setIpAddress(ipAddress);
                JLog.i(TAG, "SaveLocationReceiver - setDestination : "+location);

            }else{
                mLocationData.setDestination(Const.DATA_SAVE_HDD);
                mLocationData.setIpAddress("");
                JLog.i(TAG, "SaveLocationReceiver - setDestination : 0");
            }

            // The destination is read after the update. Every location result triggers an HDD
            // re-check, and only a Quoll destination asks for credentials.
            int srcDestination = mLocationData.getDestination();
            controlerHDDCheck();
            if(srcDestination == Const.DATA_SAVE_QUOLL){
                sendAuthInfo();
            }
        }
    }

    /**
     * 保存場所変更を受け取るIntent<br>
     */
    public class ChangeLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 保存場所取得
            int location = intent.getIntExtra("INFO_SAVE_LOCATION", Const.DATA_SAVE_HDD);
            // A missing extra means HDD. The IP address is updated only for Quoll, so a switch to
            // HDD leaves the previous address in mLocationData.
            mLocationData.setDestination(location);
            JLog.i(TAG, "ChangeLocationReceiver - location : "+location);

            if(location == Const.DATA_SAVE_QUOLL){
                String ipAddress = intent.getStringExtra
                        ("INFO_IP_ADDRESS");
                mLocationData.setIpAddress(ipAddress);
                sendAuthInfo();
            }
        }
    }

    /**
     * 履歴保存要求を受け取るレシーバー<br>
     */
    public class SaveHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts at -1 and becomes 0 only when the request was built and no IP error was
            // recorded.
            int resultParamCheck = -1;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_SAVE_HISTORY_INFO);
            if(jobhistorydata != null && jobhistorydata.getResult() != -1){
                  resultParamCheck = 0;
                  // A current address-book value that differs from the Quoll value means the Quoll
                  // copy was recorded under an older address book, so its delete job is queued
                  // before the save below.
                  if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                      if(!mChangeInfo.getAllChangeInfoNow().equals(mChangeInfo.getAllChangeInfoQuoll())){
                          JLog.i(TAG, "LoadHistoryListReceiver - AllChangeInfoNow = " +
                                  mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoQuoll = " +
                                  mChangeInfo.getAllChangeInfoQuoll());
                          callDeleteSendJob(Const.DATA_SAVE_QUOLL);
                      }
                  }
            }

            // The HDD copy is checked whenever the database is available, even when validation
            // failed or the destination is Quoll.
            if(JobHistoryInfoDatabase.isAvailable() && !mChangeInfo.getAllChangeInfoNow().equals(mChangeInfo.getAllChangeInfoHdd())){
                JLog.i(TAG, "LoadHistoryListReceiver - AllChangeInfoNow = " + mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoHDD = " + mChangeInfo.getAllChangeInfoHdd());
                callDeleteSendJob(Const.DATA_SAVE_HDD);
            }
            
            JLog.i(TAG, "SaveHistoryReceiver - resultParamCheck : "+ resultParamCheck);
            // The reply is sent synchronously before the work is queued, so the result code
            // reflects only validation and never the outcome of storage. Aborting keeps the
            // request from reaching any other receiver.
            setResultCode(resultParamCheck);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を保存する
            if (resultParamCheck == 0) {
                mThread.threadMsgSend(Const.KIND_SAVE_HISTORY_INFO, jobhistorydata, mLocationData, null);
            }
        }
    }

    /**
     * 履歴読込要求を受け取るレシーバー<br>
     */
    public class LoadHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultParamCheck = -1;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_LOAD_HISTORY_INFO);
            if(jobhistorydata != null){
                // Example: Quoll without an IP address gives -2. The comparison below can still
                // replace that with -1, and unlike the list load, a mismatch here queues no delete
                // job.
                if(jobhistorydata.getResult() != -2){
                    resultParamCheck = 0;
                }
                else{
                    resultParamCheck = -2;
                }

                // The stored copy for the active destination must match the current address-book
                // value. Otherwise the load is refused with -1 so that stale entries are not
                // returned.
                if(mLocationData.getDestination() == Const.DATA_SAVE_HDD){
                    if(!mChangeInfo.getAllChangeInfoHdd().
                            equals(mChangeInfo.getAllChangeInfoNow())){
                        resultParamCheck = -1;
                    }
                }
                else{
                    if(!(mChangeInfo.getAllChangeInfoQuoll().
                            equals(mChangeInfo.getAllChangeInfoNow()))){
                        resultParamCheck = -1;
                    }
                }
            }

            // The caller's APP_UUID is returned as result data and passed to the thread, which
            // lets the asynchronous answer be matched to this request.
            String appUuid = intent.getStringExtra("APP_UUID");

            JLog.i(TAG, "LoadHistoryReceiver - resultParamCheck - "+ resultParamCheck);
            JLog.i(TAG, "LoadHistoryReceiver - appUuid - "+ appUuid);
            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を読み込む
            if (resultParamCheck == 0 ) {      
                mThread.threadMsgSend(Const.KIND_LOAD_HISTORY_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }

    /**
     * 履歴全件読込要求を受け取るレシーバー<br>
     */
    public class LoadHistoryListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultParamCheck = -1;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_LOAD_HISTORY_LIST_INFO);
            if(jobhistorydata != null){
                // -2 is kept only when the Quoll IP address is missing. With a valid request, a
                // stale Quoll copy queues its delete job but the list load still goes ahead.
                if(jobhistorydata.getResult() != -2){
                    resultParamCheck = 0;

                    if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                        if(!mChangeInfo.getAllChangeInfoNow().
                                equals(mChangeInfo.getAllChangeInfoQuoll())){
                            JLog.i(TAG, "LoadHistoryListReceiver - AllChangeInfoNow = " +
                                    mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoQuoll = " +
                                    mChangeInfo.getAllChangeInfoQuoll());
                            callDeleteSendJob(Const.DATA_SAVE_QUOLL);
                        }
                    }
                }
                else{
                    resultParamCheck = -2;
                }
            }

            // As in the save path, the HDD copy is checked independently of the request result and
            // the destination.
            if(JobHistoryInfoDatabase.isAvailable() && !mChangeInfo.getAllChangeInfoNow().equals(mChangeInfo.getAllChangeInfoHdd())){
                JLog.i(TAG, "LoadHistoryListReceiver - AllChangeInfoNow = " + mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoHDD = " + mChangeInfo.getAllChangeInfoHdd());
                callDeleteSendJob(Const.DATA_SAVE_HDD);
            }

            String appUuid = intent.getStringExtra("APP_UUID");

            JLog.i(TAG, "LoadHistoryListReceiver - resultParamCheck : "+ resultParamCheck);
            JLog.i(TAG, "LoadHistoryListReceiver - appUuid : "+ appUuid);
            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を読み込む
            if (resultParamCheck == 0) {
            	mThread.threadMsgSend(Const.KIND_LOAD_HISTORY_LIST_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }

    /**
     * 履歴削除要求を受け取るレシーバー<br>
     */
    public class DeleteHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts at 0. A missing ID list gives -1, and a missing Quoll IP address gives -2. No
            // address-book comparison is made before deleting.
            int resultParamCheck = 0;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_DELETE_HISTORY_INFO);
            if(jobhistorydata == null){
                resultParamCheck = -1;

            } else if(jobhistorydata.getResult() == -2){
                resultParamCheck = -2;
            }

            String appUuid = intent.getStringExtra("APP_UUID");
            JLog.i(TAG, "DeleteHistoryReceiver - resultParamCheck : "+ resultParamCheck);
            JLog.i(TAG, "DeleteHistoryReceiver - appUuid : "+ appUuid);
            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を削除する
            if (resultParamCheck == 0) {
            	mThread.threadMsgSend(Const.KIND_DELETE_HISTORY_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }
    
    /**
     * dirアドレス帳接続可否を受け取るIntent<br>
     */
    public class ConnectStateReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean state = bundle.getBoolean("STATE");
            int errorcode = bundle.getInt("ERROR_CODE");
            JLog.i(TAG,"ConnectStateReceiver - isState = " + state + " / errorCode = " + errorcode);
            // On failure, only timeout and busy errors arm a retry, within the same
            // Const.ADRRETRYNUM limit used by mResultAddressBookReceiver. Other error codes leave
            // the retry state unchanged.
            if(!state) {
            	// セッション接続エラー
            	if( (errorcode == Const.ADDRESSBOOK_ERR_TIMEOUT) ||
            			(errorcode == Const.ADDRESSBOOK_ERR_BUSY) ){
            		flgAdrRety = true;
            		if(Const.ADRRETRYNUM > mAdrBookRetryCnt) {
                    	mAdrRetryTimer.start();
                        mAdrBookRetryCnt++;
                        
                    	JLog.i(TAG, "AdrRetryTimer Start - Cnt = " + mAdrBookRetryCnt);
                    }
            	}
            }
            else {
            	// A successful session clears the retry flag, so mResultAddressBookReceiver stops
            	// retrying. It also cancels any pending timer and resets the count for the next
            	// failure sequence.
            	flgAdrRety = false;
            	mAdrRetryTimer.cancel();
                mAdrBookRetryCnt = 0;
                
            	JLog.i(TAG, "ConnectStateReceiver - flgAdrRety : " + flgAdrRety);
            	JLog.i(TAG, "ConnectStateReceiver - session success");
            }
        }
    }

    /**
     * dirアドレス帳接続可否を受け取るIntentを登録する
     */
    private void registerConnectStateReceiver() {
        mConnectStateReceiver = new ConnectStateReceiver();
        IntentFilter filter = new IntentFilter("jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE");
        registerReceiver(mConnectStateReceiver, filter);
    }

    /**
     * dirアドレス帳接続可否を受け取るIntentを破棄する
     */
    private void unregisterConnectStateReceiver() {
        unregisterReceiver(mConnectStateReceiver);
        mConnectStateReceiver = null;
    }
    
    /**
     * QuollアドレスをQuollから受け取るIntent<br>
     */
    public class QuollAddressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            JLog.i(TAG, "QuollAddressReceiver - onReceive");
            if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                // The address is read from the ordered broadcast's result extras, not the intent
                // extras, and is stored only when the destination is Quoll.
                Bundle resultExtras = getResultExtras(false);
                String ipaddress = resultExtras.getString("INFO_IP_ADDRESS");
                mLocationData.setIpAddress(ipaddress);
                JLog.i(TAG, "QuollAddressReceiver - setIpAddress : " + ipaddress);
            }
        }
    }
    
    /**
     * QuollアドレスをQuollから受け取るIntentを登録する
     */
    private void registerQuollAddressReceiver() {
        mQuollAddressReceiver = new QuollAddressReceiver();
        IntentFilter filter = new IntentFilter("jp.co.velralio.advop.quoll.NOTIFY_QUOLL_ADDRESS_CHANGED");
        registerReceiver(mQuollAddressReceiver, filter);
    }

    /**
     * Quollアドレスを受け取るIntentを破棄する
     */
    private void unregisterQuollAddressReceiver() {
        unregisterReceiver(mQuollAddressReceiver);
        mQuollAddressReceiver = null;
    }
    
    /**
     * アドレス帳イベントを受け取るIntent<br>
     */
    public static class AddrssBookEventReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Static, so it can run without a service instance. It reads the persisted file itself
            // and starts the service only when there is something to reconcile.
            Intent localIntent = new Intent(context, JobHistoryInfoService.class);

            String strEvent = intent.getStringExtra("ADDRESSBOOK_EVENT");

            try {
                JobEvent jobEvent = new JobEvent();

                JSONObject json = new JSONObject(strEvent);
                // The event's "data" member is itself a JSON string, decoded with JSONIC into
                // JobEventData to obtain the address-book value.
                jobEvent.setData(JSON.decode(json.getString("data"), JobEventData.class));

                String allChangeInfo = jobEvent.getData().getAllChangeInfo();
                JLog.i(TAG, "strEvent " + strEvent);
                JLog.i(TAG, "allChangeInfo " + allChangeInfo);

                JobHistoryAllChangeInfo jobHistoryAllChangeInfo = new JobHistoryAllChangeInfo(context);
                String str = jobHistoryAllChangeInfo.allChangeInfoFileRead();

                // Nothing persisted yet: the value is always forwarded so that
                // judgeAdrressBookEvent can seed the stored values.
                if(str.length() == 0){
                    localIntent.putExtra("ALL_CHANGE_INFO", allChangeInfo);
                    context.startService(localIntent);
                }
                else {
                    JSONObject json_tmp = new JSONObject(str);
                    JLog.i(TAG, "getAllChangeInfoHdd " + json_tmp.getString("all_change_info_hdd"));

                    // Forwarded only when it differs from the persisted HDD value. For example, a
                    // stored "A" and an incoming "B" start the service, while an incoming "A" does
                    // nothing.
                    if (json_tmp.getString("all_change_info_hdd") == null ||
                            !(json_tmp.getString("all_change_info_hdd").equals(allChangeInfo))) {
                        localIntent.putExtra("ALL_CHANGE_INFO", allChangeInfo);
                        context.startService(localIntent);
                    }
                }
            } catch (net.arnx.jsonic.JSONException e) {
                // JSONIC decode errors and org.json errors are caught separately. Both log the raw
                // event, and the service is not started.
                JLog.e(TAG, "AddrssBookEventReceiver - " + e + " Json = " + strEvent);
            } catch (JSONException e) {
                JLog.e(TAG, "AddrssBookEventReceiver - " + e + " Json = " + strEvent);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * アドレス帳の初期化通知を受け取るIntent
     */
    public static class InitializeLayoutEventReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

     	   JLog.i(TAG, "InitializeLayoutEventReceiver" + intent);
     	   // The delete-all request is carried as an extra on the start intent and handled in
     	   // onStartCommand.
     	   Intent localIntent = new Intent(context, JobHistoryInfoService.class);
     	   localIntent.putExtra("INITIALIZE_LAYOUT", Boolean.TRUE);
            
            context.startService(localIntent);

        }
    }

    /**
     * アドレス帳変更に伴う履歴削除Jobを呼び出す
     * @param destination 要求される送信先
     */
    private void callDeleteSendJob(int destination){
        // A separate location object aims the delete job at the requested destination without
        // changing mLocationData, and carries the current address-book value.
        JobHistoryLocationData locationData = new JobHistoryLocationData();
        locationData.setAllChangeInfo(mChangeInfo.getAllChangeInfoNow());
        if(destination == Const.DATA_SAVE_HDD){
            locationData.setDestination(Const.DATA_SAVE_HDD);
        } else{
            locationData.setDestination(Const.DATA_SAVE_QUOLL);
            locationData.setIpAddress(mLocationData.getIpAddress());
        }
        // パネル操作中は送信を遅延する
        if(mPanelState == Const.HDD_PANEL_LCDOFF ||
                mPanelState == Const.HDD_PANEL_SLEEP){
            mAddressAllChangeDelWait = true;
            }
        else{
                mThread.threadMsgSend(Const.KIND_ADDRESS_INFO_CHANGE, null, locationData, null);
            }
        }

    /**
     * アドレス帳変更の履歴を送信するjobを呼び出す
     */
    private void sendKindAddressChangeInfo(){
        // Both flags are recomputed on every call. For example, panel awake and database
        // unavailable leaves mDBOpenAddressAllChangeDelWait set, and the job waits for the next
        // HDD notice.
        if(mPanelState == Const.HDD_PANEL_LCDOFF ||
                mPanelState == Const.HDD_PANEL_SLEEP){
            mAddressAllChangeDelWait = true;
            }
        else{
            mAddressAllChangeDelWait = false;
            }
        if(JobHistoryInfoDatabase.isAvailable()){
            mDBOpenAddressAllChangeDelWait = false;
            }
        else{
            mDBOpenAddressAllChangeDelWait = true;
            }
        // The job is queued only when neither the panel nor the database blocks it.
        if(!(mAddressAllChangeDelWait) && !(mDBOpenAddressAllChangeDelWait)){
            mThread.threadMsgSend(Const.KIND_ADDRESS_INFO_CHANGE, null, mLocationData, null);
                }
        }

    /**
     * 履歴全件削除Jobを呼び出す
     */
    private void sendKindDeleteAllData(){
        // While the panel is asleep, only a log entry is made and mIsReciveInitializeLayout keeps
        // its value, so a pending request can still be retried by an HDD notice.
        if (mPanelState == Const.HDD_PANEL_LCDOFF ||
                mPanelState == Const.HDD_PANEL_SLEEP) {
            JLog.i(TAG, "failed DeleteAllData - mPanelState = " + mPanelState);
        } else {
            if (JobHistoryInfoDatabase.isAvailable()) {
                mIsReciveInitializeLayout = false;
                mThread.threadMsgSend(Const.KIND_DELETE_ALL_DATA, null, mLocationData, null);
            } else {
                // With the database unavailable, the flag decides the outcome. A request from
                // onStartCommand keeps waiting for an HDD notice, while a retry that has already
                // cleared the flag is dropped.
                if(mIsReciveInitializeLayout){
                    JLog.i(TAG, "waiting DeleteAllData - HDD Available notget");
                } else {
                    JLog.i(TAG, "cansel DeleteAllData - HDDisAvailable = " + JobHistoryInfoDatabase.isAvailable());
                }
            }
        }
    }
    
    /**
     * One touch jobの履歴読込要求を受け取るレシーバー<br>
     */
    public class LoadOnetouchJobHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultParamCheck = -1;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO);
            if(jobhistorydata != null){
                if(jobhistorydata.getResult() != -2){
                    resultParamCheck = 0;
                }
                else{
                    resultParamCheck = -2;
                }

                // One-touch history is served only from HDD. Any other destination is answered
                // with -1, as is an HDD copy that no longer matches the current address-book
                // value.
                if(mLocationData.getDestination() == Const.DATA_SAVE_HDD){
                    if(!mChangeInfo.getAllChangeInfoHdd().
                            equals(mChangeInfo.getAllChangeInfoNow())){
                        resultParamCheck = -1;
                    }
                }
                else{
                    resultParamCheck = -1;
                }
            }

            String appUuid = intent.getStringExtra("APP_UUID");

            JLog.i(TAG, "LoadOnetouchJobHistoryReceiver - resultParamCheck - "+ resultParamCheck);
            JLog.i(TAG, "LoadOnetouchJobHistoryReceiver - appUuid - "+ appUuid);
            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を読み込む
            if (resultParamCheck == 0 ) {      
                mThread.threadMsgSend(Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }
    
    /**
     * 1touch jobの履歴全件読込要求を受け取るレシーバー<br>
     */
    public class LoadOnetouchJobHistoryListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultParamCheck = -1;

            // パラメータチェックを行う
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
            if(jobhistorydata != null){
                // Handled like LoadHistoryListReceiver. requestParamCheck has no specific checks
                // for this kind, so in practice only the package check can fail.
                if(jobhistorydata.getResult() != -2){
                    resultParamCheck = 0;

                    if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                        if(!mChangeInfo.getAllChangeInfoNow().
                                equals(mChangeInfo.getAllChangeInfoQuoll())){
                            JLog.i(TAG, "LoadOnetouchJobHistoryListReceiver - AllChangeInfoNow = " +
                                    mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoQuoll = " +
                                    mChangeInfo.getAllChangeInfoQuoll());
                            callDeleteSendJob(Const.DATA_SAVE_QUOLL);
                        }
                    }
                }
                else{
                    resultParamCheck = -2;
                }
            }

            if(JobHistoryInfoDatabase.isAvailable() && !mChangeInfo.getAllChangeInfoNow().equals(mChangeInfo.getAllChangeInfoHdd())){
                JLog.i(TAG, "LoadOnetouchJobHistoryListReceiver - AllChangeInfoNow = " + mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoHDD = " + mChangeInfo.getAllChangeInfoHdd());
                callDeleteSendJob(Const.DATA_SAVE_HDD);
            }

            String appUuid = intent.getStringExtra("APP_UUID");

            JLog.i(TAG, "LoadOnetouchJobHistoryListReceiver - resultParamCheck : "+ resultParamCheck);
            JLog.i(TAG, "LoadOnetouchJobHistoryListReceiver - appUuid : "+ appUuid);
            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、履歴情報を読み込む
            if (resultParamCheck == 0) {
            	mThread.threadMsgSend(Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }
    
    /**
     * お気に入り操作要求を受け取るレシーバー<br>
     */
    public class UpdateFavoriteInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultParamCheck = 0;

            // リクエストのパラメータをチェック
            JobHistoryData jobhistorydata = requestParamCheck(intent, Const.KIND_UPDATE_FAVORITE_INFO);
            // The favorite case never sets a non-zero result, so -1 here comes from a missing
            // package or one-touch history ID.
            if(jobhistorydata == null || jobhistorydata.getResult() == -1){
                resultParamCheck = -1;
            }

            // Only the HDD copy is reconciled before a favorite update, whatever the destination.
            if(JobHistoryInfoDatabase.isAvailable() && !mChangeInfo.getAllChangeInfoNow().equals(mChangeInfo.getAllChangeInfoHdd())){
                JLog.i(TAG, "UpdateFavoriteInfoReceiver - AllChangeInfoNow = " + mChangeInfo.getAllChangeInfoNow() + " / AllChangeInfoHDD = " + mChangeInfo.getAllChangeInfoHdd());
                callDeleteSendJob(Const.DATA_SAVE_HDD);
            }
            

            String appUuid = intent.getStringExtra("APP_UUID");

            setResultCode(resultParamCheck);
            setResultData(appUuid);
            abortBroadcast();

            // パラメータチェック結果が成功の場合、お気に入り情報を更新する
            if (resultParamCheck == 0) {
                mThread.threadMsgSend(Const.KIND_UPDATE_FAVORITE_INFO, jobhistorydata, mLocationData, appUuid);
            }
        }
    }
    
    /**
     * お気に入り操作要求を受け取るレシーバを生成する
     */
    private void registerUpdateFavoriteInfoReceiver() {
        mUpdateFavoriteInfoReceiver = new UpdateFavoriteInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.velralio.advop.onetouchjob.UPDATE_FAVORITE_INFO");
        registerReceiver(mUpdateFavoriteInfoReceiver, filter);
    }
    
    /**
     * お気に入り操作要求を受け取るレシーバを破棄する
     */
    private void unregisterUpdateFavoriteInfoReceiver() {
        unregisterReceiver(mUpdateFavoriteInfoReceiver);
        mUpdateFavoriteInfoReceiver = null;
    }
    
    
    /**
     * one touch jobの履歴読込要求を受け取るレシーバを生成する
     */
    private void registerLoadOnetouchJobHistoryReceiver() {
        mLoadOnetouchJobHistoryReceiver = new LoadOnetouchJobHistoryReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_INFO");

        registerReceiver(mLoadOnetouchJobHistoryReceiver, filter);
    }

    /**
     * one touch jobの履歴読込要求を受け取るレシーバを破棄する
     */
    private void unregisterLoadOnetouchJobHistoryReceiver() {
        unregisterReceiver(mLoadOnetouchJobHistoryReceiver);
        mLoadOnetouchJobHistoryReceiver = null;
    }

    /**
     * one touch jobの全件読込要求を受け取るレシーバを生成する
     */
    private void registerLoadOnetouchJobHistoryListReceiver() {
        mLoadOnetouchJobHistoryListReceiver = new LoadOnetouchJobHistoryListReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP");

        registerReceiver(mLoadOnetouchJobHistoryListReceiver, filter);
    }

    /**
     * one touch jobの全件読込要求を受け取るレシーバを破棄する
     */
    private void unregisterLoadOnetouchJobHistoryListReceiver() {
        unregisterReceiver(mLoadOnetouchJobHistoryListReceiver);
        mLoadOnetouchJobHistoryListReceiver = null;
    }
    
    /**
     * アドレス帳リトライを行うカウントタイマークラス
     */
    public class JobHistoryRetryTimer extends CountDownTimer {
    	/**
         * コンストラクター
         *
         * @param millisInFuture
         *            タイマを止めるまでの時間(ミリ秒)
         * @param countDownInterval
         *            時間間隔
         */
    	public JobHistoryRetryTimer(long millisInFuture, long countDownInterval) {
    		// Only the end of the countdown matters. onTick is left empty.
    		super(millisInFuture, countDownInterval);
    	}
    	
    	@Override
        public void onFinish() {
    		// アドレス帳イベント設定
            if(mAdrRetryTimer != null) {
            	// Cancels before re-registering. The result of the new registration arrives in
            	// mResultAddressBookReceiver, which may start this timer again, so the retries
            	// repeat up to Const.ADRRETRYNUM times.
            	mAdrRetryTimer.cancel();
            }
            
    		setAddressBookEvent();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * アドレス帳のイベントを登録する
     */
    private void setAddressBookEvent() {
        // The product ID comes from the productId meta-data of this package. Missing meta-data or
        // a value of 0 sends an empty string, and 1234 would be sent as "1234".
        String productID = "";
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int num = (app.metaData != null) ? app.metaData.getInt("productId") : 0;
            if(num != 0) {
                productID = String.valueOf(num);
            }

            Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT");
            intent.putExtra("PRODUCT_ID", productID);
            intent.putExtra("RECEIVE_SETTING", true);
            // Receivers must hold the SDK command permission to get this registration. The initial
            // code -99 lets mResultAddressBookReceiver detect that no receiver answered.
            sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
                    mResultAddressBookReceiver, null, -99, null, null);

            JLog.i(TAG, "setAddressBookEvent - sendOrderedBroadcast");
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's own info cannot be found, nothing is sent and no retry is armed.
            JLog.e(TAG, "getApplicationInfo = " + e);
        }
    }

    /**
     * アドレス帳イベントのJSON判定をする
     * @param allChangeInfo 変更の履歴情報
     */
    private void judgeAdrressBookEvent(String allChangeInfo) {
        	try{
            JLog.i(TAG, "JudgeAddrssBookEvent - mChangeInfo.getAllChangeInfoHdd() = "
            		+ mChangeInfo.getAllChangeInfoHdd()
            		+ " / Quoll = " + mChangeInfo.getAllChangeInfoQuoll());
            
        	// Both tests read the HDD value, so this branch runs whenever the stored HDD value is
        	// empty. It seeds the HDD, Quoll and current values with the incoming one and persists
        	// them, with no delete.
        	if((mChangeInfo.getAllChangeInfoHdd().length() == 0) &&
                   (mChangeInfo.getAllChangeInfoHdd().length() == 0)){
                //初回起動時のみここに入る
                JLog.i(TAG, "JudgeAddrssBookEvent - Initial Registration _ allChangeInfo = " + allChangeInfo);
               mChangeInfo.setAllChangeInfoHdd(allChangeInfo);
               mChangeInfo.setAllChangeInfoQuoll(allChangeInfo);
               mChangeInfo.setAllChangeInfoNow(allChangeInfo);
               mChangeInfo.allChangeInfoFileWrite();
            }
            else if(mLocationData.getDestination() == Const.DATA_SAVE_HDD){
                if(!(mChangeInfo.getAllChangeInfoHdd().equals(allChangeInfo))){
                    JLog.i(TAG, "JudgeAddrssBookEvent - allChangeInfo Changed _ allChangeInfo = " + allChangeInfo + " / PanelState = " + mPanelState);
                    mLocationData.setAllChangeInfo(allChangeInfo);
                    mChangeInfo.setAllChangeInfoQuoll(allChangeInfo);
                    sendKindAddressChangeInfo();
                }
            }
            else if(mLocationData.getDestination() == Const.DATA_SAVE_QUOLL){
                // Quoll destination: the HDD copy is reconciled through a separate location object
                // aimed at HDD, so mLocationData keeps pointing at Quoll.
                if(!(mChangeInfo.getAllChangeInfoHdd().equals(allChangeInfo))){
                    JLog.i(TAG, "JudgeAddrssBookEvent - allChangeInfo Changed _ allChangeInfo = " + allChangeInfo + " / PanelState = " + mPanelState);

                    JobHistoryLocationData locationData = new JobHistoryLocationData();
                    locationData.setDestination(Const.DATA_SAVE_HDD);
                    locationData.setAllChangeInfo(allChangeInfo);

                    if(mPanelState == Const.HDD_PANEL_LCDOFF ||
                            mPanelState == Const.HDD_PANEL_SLEEP){
                        mAddressAllChangeDelWait = true;
                    }
                    else{
                        mThread.threadMsgSend(Const.KIND_ADDRESS_INFO_CHANGE, null, locationData, null);
                    }
                }
                // The Quoll copy is compared separately, so one event can queue two jobs, one per
                // destination.
                if(!(mChangeInfo.getAllChangeInfoQuoll().equals(allChangeInfo))){
                    JLog.i(TAG, "JudgeAddrssBookEvent - allChangeInfo Changed _ allChangeInfo = " + allChangeInfo + " / PanelState = " + mPanelState);
                    mLocationData.setAllChangeInfo(allChangeInfo);

                    if(mPanelState == Const.HDD_PANEL_LCDOFF ||
                            mPanelState == Const.HDD_PANEL_SLEEP){
                        mAddressAllChangeDelWait = true;
                    }
                    else{
                        // Without an IP address the Quoll job is only logged. No flag is set, so
                        // no later notice sends it.
                        if(mLocationData.getIpAddress() == null || mLocationData.getIpAddress().length() == 0){
                        	JLog.i(TAG, "JudgeAddrssBookEvent - ipaddr : " + mLocationData.getIpAddress());
                        } else {
                        	mThread.threadMsgSend(Const.KIND_ADDRESS_INFO_CHANGE, null, mLocationData, null);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        	// A null value in any of these reads ends the method with a log entry, and the jobs
        	// queued before it stay queued.
        	JLog.e(TAG, "JudgeAddrssBookEvent - " + e);
        }
    }
}
