/*
 * Runs as the scanner app's Android service: it builds the app's function objects, registers them
 * with the base service, and turns scanner and job status into an app-level normal or error state.
 * onCreate creates the event receivers, the shared ScanService and the auto-reset timer, then the
 * function objects that depend on them, then calls addFunction on each and finally
 * super.onCreate(). Scanner status reaches setAppState from three places: the app-state listener,
 * the boot command run by onStartCommand, and EVENT_CHANGE_APPSTATE. Job status reaches
 * JobEventReceiver, which may raise a sending-job event and then calls setJobState.
 * mNotifyAppErrState lets setAppState know whether a later pass should put the state back to
 * normal.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppAddress;
import jp.co.velralio.advop.smartapp.application.SmartAppAddressbookRegist;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppAssist;
import jp.co.velralio.advop.smartapp.application.SmartAppAuth;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppDispInfo;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppLdap;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageCreater;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpServiceEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobSendingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusSupplementary;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

public class SmartScanService extends SmartAppService {

	private static final String TAG = "SS:AP:SmtScnSrvc";

	private SmartScanApplication mApplication;

	private SystemEventReceiver mSystemEventReceiver;
	private AuthEventReceiver mAuthEventReceiver;
	private AddressbookEventReceiver mAddressbookEventReceiver;
	private HelpServiceEventReceiver mHelpServiceEventReceiver;

	private SmartAppSystem mAppSystem;
	private SmartAppAuth mAppAuth;
	private SmartScan mScan;
	private SmartAppOwner mAppOwner;
	private SmartScanStartup mScanStartup;
	private SmartScanJobs mScanJobs;
	private SmartScanReset mScanReset;
	private SmartAppAddress mAppAddress;
	private SmartAppModeSave mModeSave;
	private SmartAppAddressbookRegist mAddressbookRegist;
	private SmartScanRestoreSetting mRestore;
	private SmartScanCharge mCharge;
	private SmartScanDispInfo mDispInfo;
	private SmartAppLdap mAppLdap;
	private SmartAppAssist mAppAssist;
	private SmartScanTestConnection mTestConnection;
	private SmartScanValidateCertification mValidateCertification;

	private SmartScanSentResult mScanSentResult;
	private SmartScanPersonalize mPersonalize;

	/**
	 * Last startId given to onStartCommand. onCreate sets it to null, so stopService calls
	 * stopSelf only after at least one start request.
	 */
	private Integer mStartServiceId = null;

	// スキャンサービス
	private ScanService mScanService;

	// 自動リセットタイマ
	private AutoResetTimer mAutoResetTimer;

	/**
	 * Built in onCreate, or in onStartCommand if still null. onDestroy sets it back to null.
	 */
	private JobEventReceiver mReceiver = null;

	/**
	 * Set by setAppState whenever it raises STAT_ERROR, and cleared when it restores STAT_NORMAL.
	 * setJobState never touches it.
	 */
	private boolean mNotifyAppErrState = false;

	/**
	 * Guards mNotifyWarnSendJobStateMsg, which setJobState writes from job events and which
	 * callers read through the getter.
	 */
	private final Object lock = new Object();
	private Message mNotifyWarnSendJobStateMsg = null;

    /**
     * Hands back the service object itself, so clients that bind get the same instance and all its
     * getters.
     */
    public class LocalBinder extends Binder {
        public SmartScanService getService() {
            return SmartScanService.this;
        }
    }

    @Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId)用にIDを保持する
        mStartServiceId = startId;
    	// The boot command runs only while the app is NOT_CONNECT. Later start requests just
    	// record the new startId. START_NOT_STICKY means the system does not restart the service
    	// by itself after killing it.
    	if (SmartApp.AppState.NOT_CONNECT == this.mScan.getAppState()) {
    		Logger.i(TAG, "onStartCommand ServiceBoot start");
    		executeCommand(new ServiceBootCommand());

            if (mReceiver == null) {
            	mReceiver = new JobEventReceiver();
            }

            Logger.i(TAG, "onStartCommand ServiceBoot end");
    	}
        return Service.START_NOT_STICKY;
	}

	/**
	 * stopSelf(startId) stops the service only if no newer start request has come in. mScan and
	 * mAppAddress are destroyed either way, and also when no start request was ever recorded.
	 */
	public void stopService() {
		if (mStartServiceId != null) {
			stopSelf(mStartServiceId);
		}

		mScan.destroy();
		mAppAddress.destroy();
	}

	@Override
	public void onCreate() {
	    // Order matters. The application is initialised and linked to this service first.
	    // Receivers, ScanService and the timer come before the function objects whose constructors
	    // take them. super.onCreate() runs only after every addFunction call.
	    Logger.i(TAG, "onCreate start");

		// APのインスタンス生成、初期化
		mApplication = (SmartScanApplication) this.getApplication();
		mApplication.init();
        mApplication.setSmartAppService(this);

		// SystemEventReceiverの生成、初期化
		mSystemEventReceiver = new SystemEventReceiver(this);
		mAuthEventReceiver = new AuthEventReceiver();
		mAddressbookEventReceiver = new AddressbookEventReceiver(this);
		mHelpServiceEventReceiver = new HelpServiceEventReceiver(this);

		// ScanServiceの取得
		mScanService = ScanService.getService();

        //自動リセットタイマの生成
        mAutoResetTimer = new AutoResetTimer(new Handler());
		// APのインスタンス生成
		mAppSystem = new SmartAppSystem(this, mSystemEventReceiver, 7);
		mAppAuth = new SmartAppAuth(this, mAuthEventReceiver,
				"SCANNER");

		mScan = new SmartScan(this, mScanService);

		mAppOwner = new SmartAppOwner(this, mSystemEventReceiver,
				"SCANNER");

		mScanStartup = new SmartScanStartup(this);
		mScanJobs = new SmartScanJobs(this);
        mScanReset = new SmartScanReset(this, mAutoResetTimer, mScanService);
		mAppAddress = new SmartAppAddress(this);
        mAppLdap = new SmartAppLdap(this, "SCANNER");
		mScanSentResult = new SmartScanSentResult(this);
		mModeSave = new SmartScanModeSave(this);
		mAddressbookRegist = new SmartAppAddressbookRegist(this, mAddressbookEventReceiver);
		mRestore = new SmartScanRestoreSetting(this);
		mCharge = new SmartScanCharge(this, mScanService);
		mDispInfo = new SmartScanDispInfo(this, mScanService);
		mAppAssist = new SmartAppAssist(this, mHelpServiceEventReceiver);
		mTestConnection = new SmartScanTestConnection(this);
		mValidateCertification = new SmartScanValidateCertification(this);

		mPersonalize = new SmartScanPersonalize(this);

        if (mReceiver == null) {
        	mReceiver = new JobEventReceiver();
        }
        // Cleared so that a stopService call before any onStartCommand skips stopSelf.
        mStartServiceId = null;
        // All 19 function objects created above are passed to addFunction, in the order shown
        // here.
        addFunction(mAppSystem);
		addFunction(mAppAuth);
		addFunction(mScan);
		addFunction(mAppOwner);
		addFunction(mScanStartup);
		addFunction(mScanJobs);
		addFunction(mScanReset);
		addFunction(mAppAddress);
		addFunction(mAppLdap);
		addFunction(mScanSentResult);
		addFunction(mModeSave);
		addFunction(mAddressbookRegist);
		addFunction(mRestore);
		addFunction(mCharge);
		addFunction(mDispInfo);
		addFunction(mTestConnection);
		addFunction(mValidateCertification);
		addFunction(mAppAssist);
		addFunction(mPersonalize);

        // Scanner state changes pushed by the platform end up in setAppState through
        // ScanAppStateListener.
        SmartAppStateReceiver.registAppStateListener(new ScanAppStateListener());

		super.onCreate();
		Logger.i(TAG, "onCreate end");
	}

	@Override
	public void onDestroy() {
		// Receivers and listeners are released after the base class has shut down. The job
		// receiver is also removed from the shared dispatcher, then cleared, so
		// getJobEventReceiver returns null from then on.
		super.onDestroy();

		// LISTENER解除
		mSystemEventReceiver.destroy();
		mAddressbookEventReceiver.destroy();
		mAuthEventReceiver.destroy();
		mHelpServiceEventReceiver.destroy();

        SmartAppStateReceiver.removeAppStateListener();

        FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(mReceiver);
        mReceiver = null;
	}

	// getter
	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppSystem> T getSystem() {
		// These getters do unchecked casts, so the caller's assignment target picks T. For
		// example, SmartScanStartup assigns getApp() to SmartScan. If the target does not match
		// the stored object's type, a ClassCastException is thrown at the call site.
		return (T) mAppSystem;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppAuth> T getAuth() {
		return (T) mAppAuth;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartApp> T getApp() {
		return (T) mScan;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppOwner> T getAppOwner() {
		return (T) mAppOwner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppStartup> T getStartup() {
		return (T) mScanStartup;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppJobs> T getJobs() {
		return (T) mScanJobs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppReset>T getAppReset() {
		return (T) mScanReset;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppCharge>T getCharge() {
		return (T) mCharge;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppModeSave>T getModeSave() {
		return (T) mModeSave;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppDispInfo>T getDispInfo() {
		return (T) mDispInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppAddressbookRegist>T getAddressbookRegist() {
		return (T) mAddressbookRegist;
	}

	public SmartAppAddress getAppAddress () {
		return mAppAddress;
	}

	// AutoResetTimer getter
    public AutoResetTimer getAutoResetTimer() {
    	return mAutoResetTimer;
    }

	public SmartScanTestConnection getTestConnection() {
		return mTestConnection;
	}

	public SmartScanValidateCertification getValidateCertification() {
		return mValidateCertification;
	}

	public SmartScanSentResult getSmartScanSentResult() {
		return mScanSentResult;
	}

	public SmartScanPersonalize getSmartScanPersonalize() {
		return mPersonalize;
	}

    public ScanJobSettingDataHolder getJobSettingHolder() {
    	// The holders come from the application and are cast to scanner-specific types. This
    	// assumes SmartScanApplication returns those types.
    	return (ScanJobSettingDataHolder) mApplication.getJobSettingHolder();
    }
    public ScanConfigurationDataHolder getConfigurationDataHolder() {
    	return (ScanConfigurationDataHolder) mApplication.getConfigurationDataHolder();
    }
    public ScanDestinationSettingDataHolder getDestinationSettingDataHolder() {
    	return (ScanDestinationSettingDataHolder)mApplication.getDestinationSettingDataHolder();
    }

    public MachineStatus getMachineStatus() {
		return mApplication.getMachineStatus();
    }

    /**
     * Checks are made in order and the first match wins. (1) A status detail whose message is a
     * sent-result print error, while the print state is IDLE, the supplementary value is
     * PRINT_ERROR and the message is not MSG_SCN_SP_PRINT_LIMIT, gives an error. (2) SEND_ERROR
     * gives an error. (3) SCAN_ERROR or FILE_DIVIDE_ERROR gives an error only while jobs are
     * RUNNING. (4) PRINT, MEDIA_WRITE and MEDIA_CHECK errors leave the state unchanged. (5)
     * OTHER_ERROR gives an error. Anything else, or null attributes, reaches the reset at the end.
     */
    private void setAppState() {
		ScanServiceAttributeSet attributes = mScan.getServiceAttributeSet();
		if (attributes != null) {
	        ScannerStatusSupplementary supplem = (ScannerStatusSupplementary) attributes.get(ScannerStatusSupplementary.class);
			ScannerStatusDetails details = (ScannerStatusDetails) attributes.get(ScannerStatusDetails.class);

			if (details != null) {
				List<GetScannerStatusResponseBody.ScannerStatusDetail> scannerStatusDetails = details.getScannerStatusDetails();
				// Details whose message is null are skipped. The method returns at the first
				// detail that matches, so later details are not checked.
				for (GetScannerStatusResponseBody.ScannerStatusDetail detail : scannerStatusDetails) {
					String message = detail.getMessage();
					if (message != null) {
						SmartScanSentResult.State printState = this.getSmartScanSentResult().getPrintState();
				        // 転写中でなく、大量部数印刷上限エラーでない印刷エラーの場合は状態を異常にする
						if (printState == SmartScanSentResult.State.IDLE
								&& MessageCreater.isSentResultPrintErrMsg(message)
								&& ScannerStatusSupplementary.PRINT_ERROR == supplem
								&& MessageId.fromString(message) != MessageId.MSG_SCN_SP_PRINT_LIMIT) {
							mApplication.setAppStat(MainActivity.class.getName(),
									SmartSDKApplication.STAT_ERROR,
									R.string.txid_scmn_g_status_error_detail,
									SmartSDKApplication.TYPE_JOB);
							mNotifyAppErrState = true;
							Logger.i(TAG, " Notify Print Error ");
							return;
						}
					}
				}
			}

			// 各アプリにエラー通知をするかどうか
			// (プリンタ固有のエラーの場合は通知しない)
			// Notification that other errors relevant to the app
			if (ScannerStatusSupplementary.SEND_ERROR == supplem) {
				mApplication.setAppStat(MainActivity.class.getName(),
						SmartSDKApplication.STAT_ERROR,
						R.string.txid_scmn_g_status_error_detail,
						SmartSDKApplication.TYPE_JOB);
				mNotifyAppErrState = true;
				Logger.i(TAG, " Notify Send Error ");
				return;
			} else if (ScannerStatusSupplementary.SCAN_ERROR == supplem
					|| ScannerStatusSupplementary.FILE_DIVIDE_ERROR == supplem) {
				SmartAppJobs jobs = getJobs();
				if (jobs != null && jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
					mApplication.setAppStat(MainActivity.class.getName(),
							SmartSDKApplication.STAT_ERROR,
							R.string.txid_scmn_g_status_error_detail,
							SmartSDKApplication.TYPE_JOB);
					mNotifyAppErrState = true;
					Logger.i(TAG, " Notify Scan Error ");
				}
				// This returns even when no job is running. An earlier error state is therefore
				// not reset, and mNotifyAppErrState stays as it was.
				return;
			} else if (ScannerStatusSupplementary.PRINT_ERROR == supplem
					|| ScannerStatusSupplementary.MEDIA_WRITE_ERROR == supplem
					|| ScannerStatusSupplementary.MEDIA_CHECK_ERROR == supplem) {
				// Returning here also skips the reset below, so any error raised earlier stays in
				// place.
				Logger.i(TAG, " Not Notify Error ");
				// Don't notify errors that are inherent to the printing device
				return;
			} else if (ScannerStatusSupplementary.OTHER_ERROR == supplem) {
				mApplication.setAppStat(MainActivity.class.getName(),
						SmartSDKApplication.STAT_ERROR,
						R.string.txid_scmn_g_status_error_detail,
						SmartSDKApplication.TYPE_JOB);
				mNotifyAppErrState = true;
				Logger.i(TAG, " Notify Other Error ");
				return;
			}
		}
		// Only reached for null attributes or an unlisted supplementary value. STAT_ERROR set by
		// setJobState does not set the flag, so this path clears it only if setAppState had raised
		// an error itself.
		if (mNotifyAppErrState) {
			// 状態を正常にする
			mApplication.setAppStat(MainActivity.class.getName(),
					SmartSDKApplication.STAT_NORMAL, SmartSDKApplication.NO_RES_ID,
					SmartSDKApplication.TYPE_NOT_JOB);
			mNotifyAppErrState = false;
		}
	}

    /**
     * Looks at each status detail that has a message, in this order. (1) While jobs are RUNNING, a
     * notify-error message gives an error. (2) While the print state is not IDLE, a print-error
     * message gives an error. (3) On a COMPLETED scan with a send-job-state error message, a
     * non-empty action gives an error and stores a warning message. An empty or null action
     * restores normal and clears the warning. Paths 1, 2 and the error case of 3 return at once.
     * The normal case of 3 moves on to the next detail.
     */
    private void setJobState(ScanJobAttributeSet attribute, String jobId) {
		if (attribute != null) {
			ScanJobStatusDetails details = (ScanJobStatusDetails) attribute.get(ScanJobStatusDetails.class);
			if (details != null) {
				List<GetJobStatusResponseBody.JobStatusDetail> jobDetails = details.getJobStatusDetails();
				for (GetJobStatusResponseBody.JobStatusDetail detail : jobDetails) {
					String msg = detail.getMessage();
					if (msg != null) {
						// スキャン履歴などの不要なジョブ状態の通知を SmartScan でも受け取るので、条件に合わない場合は状態を更新しない
						// (状態を更新するのは SmartScan が動いている場合のみ)
						SmartAppJobs jobs = getJobs();
						// A null jobs object or a non-RUNNING state skips only this check. The
						// print-error and completed-scan checks below still run.
						if (jobs != null && jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
							if (MessageCreater.isNotifyErrJobStateMsg(msg)) {
								mApplication.setAppStat(MainActivity.class.getName(),
										SmartSDKApplication.STAT_ERROR,
										R.string.txid_scmn_g_status_error_detail,
										SmartSDKApplication.TYPE_JOB);
								return;
							}
						}
				        SmartScanSentResult.State printState = this.getSmartScanSentResult().getPrintState();
				        // 転写中の場合は状態を異常にする
						if (printState != SmartScanSentResult.State.IDLE
								&& MessageCreater.isSentResultPrintErrMsg(msg)) {
							mApplication.setAppStat(MainActivity.class.getName(),
									SmartSDKApplication.STAT_ERROR,
									R.string.txid_scmn_g_status_error_detail,
									SmartSDKApplication.TYPE_JOB);
							return;
						}

						// Scanning info comes from the job-level attribute set, so it is the same
						// for every detail in the loop.
						ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attribute.get(ScanJobScanningInfo.class);
						if (scanningInfo != null && ScanJobState.COMPLETED == scanningInfo.getScanningState()) {
							// ジョブが完成状態ならば中断されたジョブかどうか判断する
							if (MessageCreater.isSendJobStateErrorMsg(msg)) {
								String action = detail.getAction();
								// Whether the detail carries an action is the only thing that
								// decides between the error path and the normal path.
								if (action != null && ! action.isEmpty()) {
									mApplication.setAppStat(MainActivity.class.getName(),
											SmartSDKApplication.STAT_ERROR,
											R.string.txid_scmn_g_status_error_detail,
											SmartSDKApplication.TYPE_JOB);

									// アプリから渡されたジョブIDは持っていないので
									// アプリ側は JobsInfo を元に判断すればいい
									GetJobStatusResponseBody.AdditionalInfo addInfo = MessageCreater.createAdditionalInfo("JOBID", jobId);

									// JobStatusは持たない
									Message msgObj = new Message();
									msgObj.setMessage(msg);
									msgObj.setAdditionalInfo(addInfo);
									setNotifyWarnSendJobStateMsg(msgObj);
									return;
								}
								else {
									// ユーザが操作して復帰可能なエラーは通知しない
									// 各アプリにエラー通知をするかどうか(送信失敗のエラーの場合は通知しない)
									mApplication.setAppStat(MainActivity.class.getName(),
											SmartAppApplication.STAT_NORMAL, SmartAppApplication.NO_RES_ID,
											SmartSDKApplication.TYPE_NOT_JOB);
									// Drops any warning stored by an earlier event. The loop then
									// goes on, so a later detail can still set an error.
									setNotifyWarnSendJobStateMsg(null);
								}
							}
						}
					}
				}
			}
		}
	}

	public void setNotifyWarnSendJobStateMsg(Message msg) {
    	synchronized(lock) {
			mNotifyWarnSendJobStateMsg = msg;
    	}
	}

	public Message getNotifyWarnSendJobStateMsg() {
    	synchronized(lock) {
			return mNotifyWarnSendJobStateMsg;
    	}
	}

	@Override
	public void stopCommandThread() {
		super.stopCommandThread();
	}

	@Override
	public void stopSearchThread() {
		super.stopSearchThread();
	}

	@Override
	public void isNotifyAppState(GenericId event, ParamSet param) {
		// Only these two events are acted on; every other event id is ignored.
		if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
			setAppState();
		}
		else if (event == SmartAppEventId.EVENT_NOTIFY_CHANGE_LOCALE) {
            // On a locale change, a stored non-normal state is sent again with the same status,
            // message resource id and type. A normal state is not sent again. Bundle.getInt
            // returns 0 for a missing key.
            Intent intent = ((SmartScanApplication)this.getApplication()).getAppStatIntent();
            if (intent != null) {
            	Bundle bundle = intent.getExtras();
                if (bundle != null) {
                	if (bundle.getInt("STAT") != SmartAppApplication.STAT_NORMAL) {
                		mApplication.setAppStat(MainActivity.class.getName(),
                    			bundle.getInt("STAT"),
                    			bundle.getInt("ERR_MESSAGE_ID"),
                    			bundle.getInt("ERR_TYPE"));
                	}
                }
            }
		}
	}

	/**
	 * Null before onCreate has built the receiver and after onDestroy.
	 */
	public AsyncJobEventHandler getJobEventReceiver () {
		return mReceiver;
	}

    /**
     * For every non-null job event it builds an attribute set, raises EVENT_NOTIFY_SENDING_JOB
     * when the job has reached sending or OCR, and then always passes the set to setJobState.
     */
    private class JobEventReceiver implements AsyncJobEventHandler {

        @Override
        public void onReceiveJobEvent (GetJobStatusResponseBody event) {
			if (event != null) {
				Logger.i(TAG, "Service Receive event:" + event);
				ScanJobAttributeSet attributeSet = jobStatusResponseToAttributes( event );

				boolean isSendEvent = false;
				GetJobStatusResponseBody.ScanningInfo scanningInfo = event.getScanningInfo();
				GetJobStatusResponseBody.SendingInfo sendingInfo = event.getSendingInfo();
				GetJobStatusResponseBody.OcringInfo ocrInfo = event.getOcringInfo();
				// With no scanning info, the event counts as a sending event whenever sending or
				// OCR info is present. With scanning info, the job status must also equal
				// COMPLETED's string form. A null or any other status suppresses the notification
				// even when sending info is present.
				if (scanningInfo == null) {
	                // 開始済みのジョブなのでsendingInfo、または、ocrInfoがnullでない場合はジョブ状態通知
	                if (sendingInfo != null || ocrInfo != null) {
	                	isSendEvent = true;
	                }
				} else {
	                String jobStatus = scanningInfo.getJobStatus();
	                // 完了状態で、送信、または、OCR中の場合はジョブ状態通知
	                if (jobStatus != null && jobStatus.equals(ScanJobState.COMPLETED.toString())) {
	                	if (sendingInfo != null || ocrInfo != null) {
	                		isSendEvent = true;
			                }
	                }
				}
                if (isSendEvent) {
        			ParamSet param = new ParamSet();
        			param.put("SENDING_JOB_INFO", attributeSet);
        			param.put("JOBID", event.getJobId());
                    notifyEvent(SmartScanEventId.EVENT_NOTIFY_SENDING_JOB, param);
                }
    			// This runs for every non-null event, whether or not a sending notification was
    			// raised.
    			setJobState(attributeSet, event.getJobId());
            }
        }

		@Override
		public String getJobId() {
			return null;
		}

		/**
		 * A null response gives an empty set. Each attribute is added only if its factory returned
		 * non-null. OCR info is not copied here; onReceiveJobEvent reads it straight from the
		 * event.
		 */
		private ScanJobAttributeSet jobStatusResponseToAttributes(GetJobStatusResponseBody response) {
			ScanJobAttributeSet jobAttributes = new HashScanJobAttributeSet();

			if ( response != null ) {
				putTo( jobAttributes, ScanJobState.fromString( response.getJobStatus() ) );
				putTo( jobAttributes, ScanJobStateReasons.getInstance( response.getJobStatusReasons() ) );
				putTo( jobAttributes, ScanJobStatusDetails.getInstance( response.getJobStatusDetails() ) );
				putTo( jobAttributes, ScanJobSendingInfo.getInstance( response.getSendingInfo() ) );
				putTo( jobAttributes, ScanJobScanningInfo.getInstance( response.getScanningInfo() ) );
			}

			return jobAttributes;
		}

	    private void putTo( ScanJobAttributeSet attributeSet, ScanJobAttribute attribute ) {
	        if ( attribute != null ) {
	        	attributeSet.add( attribute );
	        }
	    }
    }

    private class ScanAppStateListener implements SmartAppStateListener {
        @Override
        public void setSmartAppState(){
        	setAppState();
        }
    }

    /**
     * Once the boot request command has run, the scanner status is read again through setAppState.
     */
    private class ServiceBootCommand extends SmartAppCommand {
        public ServiceBootCommand() {
            super(SmartAppCmdId.REQUEST_SERVICE_BOOT);
        }

        @Override
        protected void onExecuted() {
        	Logger.i(TAG, "onExecuted" );
        	setAppState();
        }
    }
}
