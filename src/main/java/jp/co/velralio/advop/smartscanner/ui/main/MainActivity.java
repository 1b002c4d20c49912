/*
 * Runs the scanner app's main screen. It builds the fixed fragment layout, gets the scan service
 * from the application object or by binding to it, and turns service events into UI events. One
 * registered listener looks each service event up in the generic event map first and then in the
 * scan-specific map; UI events sent back to the activity are routed the same way by
 * getActionReceiver. Each onResume builds a start command that runs at once when the service is
 * known, or from onServiceConnected once the bind completes; onPause cancels a pending start and
 * asks the service to stop the app. The start command's onExecuted finishes startup: it moves
 * mStartupState from START to RUN, restores saved dialogs, applies program or history results and
 * refreshes the option menu, while shown dialog and two-line messages are tracked so
 * onSaveInstanceState can store them.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.onetouchjob.JobHistoryInfoService;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp.AppInfoState;
import jp.co.velralio.advop.smartapp.application.SmartAppAddressbookRegist.AddressRegistState;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge.AppAuthState;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppEventListener;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs.JobsState;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner.OwnerState;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetReason;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup.StartupState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.OfflineMode;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PanelState;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventId.FragmentAnimation;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartapp.ui.common.LegacyFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartapp.ui.widget.SingleTouchFrameLayout;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScan;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanCharge;
import jp.co.velralio.advop.smartscanner.application.SmartScanEventId;
import jp.co.velralio.advop.smartscanner.application.SmartScanJobs;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize.OneTouchJobState;
import jp.co.velralio.advop.smartscanner.application.SmartScanReset;
import jp.co.velralio.advop.smartscanner.application.SmartScanSentResult.State;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.SmartScanStartup;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager;
import jp.co.velralio.advop.smartscanner.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartscanner.ui.address.AddressTopFragment;
import jp.co.velralio.advop.smartscanner.ui.address.ProtectFragment;
import jp.co.velralio.advop.smartscanner.ui.auth.ScanAuthFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.CustomizeMenuFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.FloatFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.MenuFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.OneTouchJobHistoryListFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.OneTouchJobTabFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.OperationFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.ResetFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.ScanSetTopFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.SentResultFragment;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageCreater;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.message.ScanMessageFragment;
import jp.co.velralio.advop.smartscanner.ui.util.DateUtil;
import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AuthenticationStatusNotification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NotBeChangedKey;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SingleSideDualSideMix;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.TestConnectionErrorReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.TestConnectionResult;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody.AdditionalInfo;

/**
 * アプリケーションのメインActivity
 *
 */
public class MainActivity extends SmartAppActivity
implements ScanUIManager {
    /** ログ識別 */
    private static final String TAG = "SS:MN:MnAct";

    /**
     * フレームメインレイアウト
     */
    private View mMainLayout;

    /**
     * フレームリセットレイアウト
     */
    private View mResetLayout;

    /**
     * Activity起動開始 UIイベント通知用
     */
    private Runnable mStartAndConnected = null;

    /**
     * アプリケーション本体
     */
    private SmartScanService mSmartApp;

    /**
     * アプリケーション本体連携値（スキャナ）
     */
    private ScanServiceAttributeSet mScanAttributes = null;

    /**
     * アプリケーション開始コマンド
     */
    private SmartAppCommand mAppStart;

    /**
     * Activityクラス維持情報
     */
    private Bundle mSavedInstanceState = null;

    /**
     * アプリケーション起動状態
     */
    private StartupState mStartupState;

    /**
     * まとめて送信のショートカット表示判別
     */
    private boolean mIsShortcutMode = false;

    /**
     * 起動パラメータ
     */
    private Bundle mBootParams = null;

    /** ダイアログ復旧用メッセージを保持するキー */
    private static final String KEY_DIALOG_MESSAGE = "DialogMessage";

    /**
     * Bundle keys under which onSaveInstanceState stores the ID of the shown two-line message and
     * its additional-info list; restoreMessage reads both back from mSavedInstanceState after the
     * activity is recreated.
     */
    private static final String KEY_2LINE_MESSAGE = "2LineMessage";
    private static final String KEY_2LINE_ADD_INFO = "2LineAddInfo";

    /** ダイアログ復旧用タイマー保持するキー */
    private static final String KEY_TIMER = "Timer";

    /** 表示中ダイアログメッセージの保存用 */
    private Map<String, ArrayList<Map<String, Object>>> mSaveMessageDialog
    = new HashMap<String, ArrayList<Map<String, Object>>>();

    /** 2行メッセージ復旧用の変数 */
    private String mSaveMessage2Line = null;
    /**
     * Additional-info list paired with mSaveMessage2Line. setSave2LineMessage sets both fields
     * together, and UIEVENT_CLOSE_DROPDOWN_COMPLETE clears both together, so the ID and its info
     * never drift apart.
     */
    private ArrayList<Map<String, Object>> mSave2LineAdditionalInfo = null;

    /** スキャン送信処理完了表示を一時的に抑止するための変数*/
    private boolean mIsSend = false;

    /** DSM宛先変更 */
    private boolean mIsDsm = true;

    /** operationパネルOn時にLAUNCHを通知するために保持するフラグ */
    private boolean mCountPanelOn = false;

    /** ONLINE復帰したかを判別するために利用 */
    private boolean mIsOnline = false;

    /** プログラム呼び出し */
    private Bundle mProgramCallParams = null;

    private static final String FRAGMENT_PLEASEWAIT = "pleaseWait";

    /**
     * Tags used in onCreate's transaction and later passed to findFragmentByTag by showFragment,
     * hideFragment, the option-menu methods and the state checks; renaming one string in only one
     * place makes those lookups return null.
     */
    private static final String TAG_TOP_FRAGMENT = "TopFragment";
    private static final String TAG_BASE_FRAGMENT = "BaseFragment";
    private static final String TAG_FLOAT_FRAGMENT = "FloatFragment";
    private static final String TAG_RESET_FRAGMENT = "ResetFragment";
    private static final String TAG_DRAWER_FRAGMENT = "DrawerFragment";
    private static final String TAG_POPUP_FRAGMENT = "PopupFragment";
    private static final String TAG_MESSAGE_FRAGMENT = "MessageFragment";
    private static final String TAG_OPERATION_FRAGMENT = "OperationFragment";
    private static final String TAG_LEGACY_FRAGMENT = "LegacyFragment";
    private static final String TAG_MENU_FRAGMENT = "MenuFragment";
    private static final String TAG_SCAN_MESSAGE_FRAGMENT = "ScanMessageFragment";
    private static final String TAG_AUTH_FRAGMENT = "AuthFragment";
    private static final String TAG_PROTECT_FRAGMENT = "ProtectFragment";

    /** 履歴復元結果コードと表示メッセージの対応 */
    private static final Map<Integer, String> HISTORY_RESULT_MAP;
    static {
        // Maps a history-restore result code to the message to show. updateHistoryResult shows the
        // mapped message for codes 1, 2 and 3, runs the certificate check for any other code, and
        // treats -1 as no result at all.
        HISTORY_RESULT_MAP = new HashMap<Integer, String>();
        HISTORY_RESULT_MAP.put(1, MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_SETTING.toString());
        HISTORY_RESULT_MAP.put(2, MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_DEST.toString());
        HISTORY_RESULT_MAP.put(3, MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_DEST_SETTING.toString());
    }

    /** サービスをbindしたかどうか */
    private boolean mIsBind =false;

    /**
     * Stores the saved state and boot extras for onResume, starts JobHistoryInfoService, and gets
     * the scan service. When the application object already holds the service, the listener is
     * registered at once; otherwise the activity binds and mServiceConnection completes the setup
     * later. One transaction then places every fragment that later code finds by tag; the two
     * processing fragments are added and detached in the same commit, so they exist but stay off
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "[BOOTLOG] ### Seq-6 start ###");
        mSavedInstanceState = savedInstanceState;
        // Kept so onResume and onRestart can see whether the launch asked for a program call
        // (PROGRAM_NO) or a history restore (INFO_JOB_DATA); onNewIntent replaces it when a new
        // intent arrives.
        mBootParams = getIntent().getExtras();
        Logger.d(TAG, "Boot bundle:" + mBootParams);

        setContentView(R.layout.smartapp_main);
        Intent JobhistoryIntent =
            new Intent(MainActivity.this, JobHistoryInfoService.class);
        // Started here and stopped again in execStopService when the activity is destroyed in
        // normal mode or after binding in shortcut mode.
        startService(JobhistoryIntent);

        /*
         * 本体アプリケーションを取得する
         */
        mMainLayout = findViewById(R.id.smartapp_main_layout);
        mResetLayout = findViewById(R.id.smartapp_main_resetback);
        SmartScanApplication app = (SmartScanApplication) getApplication();
        SmartScanService service = (SmartScanService) app.getSmartAppService();

        // A non-null service means the application already holds it, so no bind is made and
        // mIsBind stays false; onDestroy and execStopService use mIsBind to decide whether to
        // unbind and, in shortcut mode, whether to stop the service at all.
        if (service == null) {
            Logger.i(TAG, " bindService start");
            final Intent intent = new Intent(this, SmartScanService.class);
            // bindService reports whether the bind was requested. mSmartApp stays null until
            // onServiceConnected, so code that can run before then, such as onPause and the
            // dispatch methods, checks it first.
            mIsBind = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
            Logger.i(TAG, " bindService end");

        } else {
            Logger.i(TAG, "already Service Connected");
            mSmartApp = service;
            // Seeds the scanner attributes so checks that read mScanAttributes have a value before
            // the first EVENT_CHANGE_APPSTATE; in the bind path they stay null until that event or
            // the start command's completion.
            mScanAttributes = ((SmartScan) mSmartApp.getApp()).getServiceAttributeSet();
            addEventListener();
        }
        // START marks startup as unfinished. SmartAppStartCommand.onExecuted replaces it with RUN
        // only when the service reports RUN while the app owns the foreground, and many handlers
        // skip their screen reset while it is still START.
        mStartupState = StartupState.START;

        /*
         * フレームレイアウトは起動時に表示してはいけないビューを含んでいる可能性があるので、 フラグメントを明示的に表示させる。
         */
        Fragment popup = PopupFragment.newInstance();
        Fragment scanProcessingFragment = ScanProcessingFragment.newInstance();
        Fragment printProcessingFragment = PrintProcessingFragment.newInstance();

        // replace() puts each visible fragment into its layout slot, while add() without a
        // container registers a fragment that has no slot, so it can still be found by tag and
        // shown or hidden by changeShortcutMode and the option-menu methods.
        getFragmentManager()
        .beginTransaction()
        .replace(R.id.smartapp_main_setting,      BaseFragment.newInstance(),          TAG_BASE_FRAGMENT)
        .replace(R.id.smartapp_base_setting_container, AddressTopFragment.newInstance(), TAG_TOP_FRAGMENT)
        .replace(R.id.smartapp_main_float,        FloatFragment.newInstance(),         TAG_FLOAT_FRAGMENT)
        .replace(R.id.smartapp_main_reset,        new ResetFragment(),                 TAG_RESET_FRAGMENT)
        .replace(R.id.smartapp_main_drawer,       OneTouchJobTabFragment.newInstance(), TAG_DRAWER_FRAGMENT)
        .replace(R.id.smartapp_main_popupwindow,  popup                                         , TAG_POPUP_FRAGMENT)
        .add(                                     OperationFragment.newInstance(),     TAG_OPERATION_FRAGMENT)// operationは非表示なので、 register
        .add(                                     LegacyFragment.newInstance("SCANNER"), TAG_LEGACY_FRAGMENT)// legacyは非表示なので、 register
        .add(                                     MenuFragment.newInstance(),          TAG_MENU_FRAGMENT)
        .add(                                     ScanMessageFragment.newInstance(),   TAG_SCAN_MESSAGE_FRAGMENT)
        .add(                                     ScanAuthFragment.newInstance(),      TAG_AUTH_FRAGMENT)
        .add(                                     ProtectFragment.newInstance(),      TAG_PROTECT_FRAGMENT)
        .add(R.id.smartapp_main_processing,       scanProcessingFragment          , "SCAN_PROCESSING_FRAGMENT")
        .add(R.id.smartapp_main_processing,       printProcessingFragment         , "PRINT_PROCESSING_FRAGMENT")
        .replace(R.id.smartapp_main_2line,        MessageFragment.newInstance(MESSAGE_TAGS), TAG_MESSAGE_FRAGMENT)
        .detach(scanProcessingFragment)// detachは非表示処理
        .detach(printProcessingFragment)
        .commit();


        // 戻るキー無効Fragmentタグ登録
        registBackkeyFragmentTag(TAG_POPUP_FRAGMENT);
        // Both the popup and the base fragment tags are registered with the back-key list kept by
        // the superclass.
        registBackkeyFragmentTag(TAG_BASE_FRAGMENT);
        Logger.i(TAG, "[BOOTLOG] ### Seq-6 end ###");
    }
    /**
     * アプリケーション本体連携用（スキャナ）
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Only a SmartScanService.LocalBinder is accepted; any other binder leaves mSmartApp null.
        // The listener is registered before the deferred onResume work runs, so events raised by
        // that start command reach this activity. The Runnable is cleared after its single run, so
        // a later connection does not start the app a second time.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.i(TAG, " onServiceConnected");
            if (service instanceof SmartScanService.LocalBinder) {
                /* サービスクラスへダウンキャストする。 */
                SmartScanService.LocalBinder mb = (SmartScanService.LocalBinder) service;
                // インタフェースを取得出来るようにする。
                mSmartApp = mb.getService();
                addEventListener();
                if (mStartAndConnected != null) {
                    Logger.i(TAG, " onServiceConnected run");
                    mStartAndConnected.run();
                    mStartAndConnected = null;
                }
                // Tells the UI fragments that the service is now reachable, after any deferred
                // start command has been sent.
                sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CONNECT_SERVICE, new ParamSet()));
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; the null checks on mSmartApp in onPause, the dispatch
            // methods and isShowOptionMenu then treat the service as gone until onServiceConnected
            // sets it again.
            Logger.i(TAG, "onServiceDisconnected()");
            mSmartApp = null;
        }
    };

        // ======================================================================
        // イベント通知用リスナー
        // ======================================================================
    private SmartAppEventListener mAppEventListener = new SmartAppEventListener() {

        // The single listener given to the service. It looks the event up in mSmartAppEventMap
        // first and falls back to mSmartScanEventMap only when no generic handler exists; an event
        // found in neither map is logged and dropped. EnumMap.get returns null for a key of the
        // other enum type, so asking the wrong map is harmless.
        @Override
        public void onReceiveEvent(GenericId event, ParamSet param) {
            Logger.i(TAG, "onReceiveEvent: " + event);
            SmartAppEventListener listener = mSmartAppEventMap.get(event);
            if (listener != null) {
                listener.onReceiveEvent(event, param);
            } else {
                SmartAppEventListener nextListener = mSmartScanEventMap.get(event);
                if (nextListener != null) {
                    nextListener.onReceiveEvent(event, param);
                }
            }
        }
    };

        /**
         * Handlers for generic service events, filled in the instance initializer of an anonymous
         * EnumMap subclass. As a field initializer it runs while MainActivity is constructed, so
         * each handler reads the activity's fields when the event arrives, not when it was
         * registered.
         */
        private Map<SmartAppEventId, SmartAppEventListener> mSmartAppEventMap = new EnumMap<SmartAppEventId, SmartAppEventListener>(
                SmartAppEventId.class) {
            {
                put(SmartAppEventId.EVENT_CONNECTION_INVALID, new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // An invalid connection only shows the 'cannot use application' dialog; no
                        // app status is changed here.
                        showDialogMessage(MessageId.MSG_SCN_NOTUSE_APPLICATION, null);
                    }
                });

                put(SmartAppEventId.EVENT_INVALID_APPINFO, new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // Ignored entirely in shortcut mode. A user without login function rights
                        // who is not machine administrator gets the 'cannot use' warning when
                        // logged in, or a restart request when not logged in. Users who pass that
                        // check see the DSM destination limit error when mIsDsm is false, and
                        // otherwise the generic 'cannot use' dialog.
                        if (!mIsShortcutMode) {
                            AuthSettingDataHolder auth = ((SmartAppApplication) getApplication())
                                    .getAuthSettingDataHolder();
                            if (!auth.isFunctionAvailableUserLogin() && !auth.isMachineAdministrator()) {
                                if (auth.isLoginState()) {
                                    // 機器設定権限がないユーザはダイアログ表示
                                    AdditionalInfo addinfo = null;
                                    if (auth.isLoginState()) {
                                        // The role name 'not_admin_user' puts the login user name
                                        // into the warning; any other role name is shown as it is.
                                        if ("not_admin_user".equals(auth.getRestrictRoleName())) {
                                            addinfo = MessageCreater.createAdditionalInfo(
                                                    "user_name", auth
                                                            .getLoginUserName());
                                        } else {
                                            addinfo = MessageCreater.createAdditionalInfo(
                                                    "user_name", auth
                                                            .getRestrictRoleName());
                                        }
                                    }
                                    showDialogMessage(
                                            MessageId.MSG_CERTIFICATION_WARN_CANNT_USE,
                                            addinfo);
                                } else {
                                    // 未ログイン状態の場合リトライ
                                    sendUIEvent(new UIEvent(MainActivity.this,
                                            UIEventId.UIEVENT_REQUEST_RESTART, new ParamSet()));
                                }
                            } else {
                                if (!mIsDsm) {
                                    showDialogMessage(
                                            MessageId.MSG_SCN_DSM_DESTINATION_LIMIT_ERR,
                                            null);
                                } else {
                                    showDialogMessage(
                                            MessageId.MSG_SCN_NOTUSE_APPLICATION,
                                            null);
                                    SmartAppOwner.OwnerState state =
                                            mSmartApp.getAppOwner().getOwnerState();
                                    // Only after startup has finished and while the app owns the
                                    // foreground is the application status also set to error;
                                    // during startup the dialog alone is shown.
                                    if (mStartupState != StartupState.START && state == OwnerState.FOREGROUND) {
                                        // フォアグランド時に使用不可になった場合はエラーセットのみ行う
                                        setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_012, SmartSDKApplication.TYPE_NOT_JOB);
                                    }
                                }
                            }
                        }
                    }
                });

                // Main handler for scanner attribute changes. It warns when the scanner is busy
                // while this app's jobs are idle, triggers auto start when an original has just
                // been placed, stores the new attributes, shows any history-restore result and
                // forwards the state with alert-dialog info. It then checks address-book
                // registration errors, re-authentication and connection-test results, all against
                // the attributes just stored.
                put(SmartAppEventId.EVENT_CHANGE_APPSTATE, new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {

                        ScannerState state = null;
                        // APP_STATE may be absent; attr is then null, the busy-scanner and
                        // connection-test checks are skipped, and mScanAttributes is set to null
                        // as well.
                        ScanServiceAttributeSet attr = (ScanServiceAttributeSet) param.get("APP_STATE");

                        if (OwnerState.FOREGROUND == mSmartApp.getAppOwner().getOwnerState()) {
                            SmartAppJobs.JobsState jobsState = mSmartApp.getJobs().getJobsState();
                            if (attr != null) {
                                state = attr.get(ScannerState.class);
                            }
                            // PROCESSING or STOPPED while this app's jobs are IDLING means the
                            // scanner is busy although this app runs no job, so the 'scan in use'
                            // dialog is shown.
                            if (state != null
                                    && (ScannerState.PROCESSING == state || ScannerState.STOPPED == state)
                                    && JobsState.IDLING == jobsState) {
                                // スキャン動作中画面へ遷移
                                showDialogMessage(MessageId.MSG_SCN_SCAN_USED, null);

                            }
                        }

                        // isPlacing runs before the new attributes are stored below, so it
                        // compares the previous mScanAttributes with attr and, with isPre true,
                        // fires only when the original status changes to SET.
                        if ("auto".equals(((SmartScanApplication) getApplication()).getMachineStatus()
                                .getFeedStartMethod())
                                && isPlacing(attr, true)) {
                            // 給紙方式自動通知
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_CHECK_AUTO_START, new ParamSet()));
                        }
                        // Must come after isPlacing, which needs the old value, and before
                        // getAlertDialogInfo, isAddressbookRegistError and checkAuthStatusNotify,
                        // which read the new one.
                        mScanAttributes = attr;
                        // 前回の復元実行結果を画面表示
                        if (param.containsKey("LOAD_HISTORY_RESULT")) {
                            int result = param.getInt("LOAD_HISTORY_RESULT", -1);
                            updateHistoryResult(result);
                        }

                        // The alert-dialog summary is added to the same ParamSet that is
                        // forwarded, so fragments receive both the raw APP_STATE and the
                        // ALERT_DIALOG entries in one event.
                        param.putParamSet("ALERT_DIALOG", getAlertDialogInfo(mScanAttributes));
                        UIEvent intent = new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CHANGE_STATE, param);
                        sendUIEvent(intent);
                        // Raises EVENT_NOTIFY_ERROR_ADDRESS_REGIST through the service; its
                        // handler further down this map shows the registration error and closes
                        // the progress bar.
                        if (isAddressbookRegistError(mScanAttributes)) {
                            mSmartApp.notifyEvent(
                                    SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
                                    new ParamSet());
                        }
                        // checkAuthStatusNotify reads the attributes stored above and treats a
                        // null set as no notification.
                        if (checkAuthStatusNotify()) {
                            // ユーザコードをnullに設定
                            AuthSettingDataHolder authSetting =
                            ((SmartScanApplication) getApplication()).getAuthSettingDataHolder();
                            // The user code and restricted device are cleared before
                            // UIEVENT_AUTH_CHECK is sent, so the check starts with no user code
                            // held.
                            authSetting.setUserCode(null);
                            authSetting.setCurRestrictDevice(null);
                            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_AUTH_CHECK, new ParamSet()));
                        }

                        // 接続テストの結果を取得して、
                        // sdkへ結果を通知する
                        if (attr != null) {
                            // ジョブ属性群から接続テストの結果(標準属性)を取得する
                            TestConnectionResult cntResult = attr.get(TestConnectionResult.class);
                            // A test result appears only when the scanner reports one; it is
                            // forwarded with notifyEventSearch rather than notifyEvent, and the
                            // error reason is attached only when the scanner reports it.
                            if (cntResult != null) {
                                // 接続テストの結果を通知する。
                                Logger.i(TAG, " ### connect Result : " + cntResult);
                                ParamSet cntParam = new ParamSet();
                                cntParam.put("TEST_CNT_RESULT", cntResult);

                                TestConnectionErrorReason reason = attr.get(TestConnectionErrorReason.class);
                                if (reason != null) {
                                    cntParam.put("TEST_CNT_ERR_REASON", reason);
                                }
                                mSmartApp.notifyEventSearch(
                                        SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION,
                                        cntParam);
                            }
                        }

                    }
                });

                // オートリセット通知イベント登録
                put(SmartAppEventId.EVENT_NOTIFY_RESET, new SmartAppEventListener() {

                    // Reacts to a reset. A charge-unit-limit reset with a held user code only
                    // closes the preview and returns. Otherwise, after startup, the soft keyboard
                    // is closed and a reset-button click is sent. For every reset other than a
                    // unit reset, all dialogs are closed when the system is online or the
                    // scanner's warnings lack OFFLINE, and touch is re-enabled.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        Logger.i(TAG, "RESET_EVENT onReceive Call!");

                        // リセットが行われた際の動作
                        @SuppressWarnings("unchecked")
                        Set<ResetReason> reasonSet = (Set<ResetReason>) param.get("RESET_REASONS");
                        // unit stays false when RESET_REASONS is missing, so a missing set behaves
                        // like an ordinary reset.
                        boolean unit = false;
                        if (reasonSet != null) {
                            if (reasonSet.contains(ResetReason.CHARGE_UNIT_LIMIT)) {
                                unit = true;
                            }
                        }
                        // Skipped while mStartupState is still START, so a reset reported during
                        // startup does not reset the screen.
                        if (mStartupState != StartupState.START) {
                            if (unit) {
                                // 課金ユーザ切り替えの場合
                                AuthSettingDataHolder auth = ((SmartScanApplication) mSmartApp.getApplication())
                                        .getAuthSettingDataHolder();
                                if (auth.getUserCode() != null) {
                                    sendUIEvent(new UIEvent(MainActivity.this,
                                            ScanUIEventId.UIEVENT_CLOSE_PREVIEW, new ParamSet()));
                                    // Returning here also skips closing the dialogs and
                                    // re-enabling touch below.
                                    return;
                                }
                            }
                            // 以下の処理は、起動完了後のみ実行する
                            // リセット処理
                            // SKBを開いた場合は閉じる
                            if (isOpenSkb()) {
                                // The soft keyboard is closed before the reset click is sent, so
                                // it is not left open over the reset screen.
                                closeSkb();
                            }
                            // リセットを行う
                            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, null));
                        }

                        if (!unit) {
                            // reasonSet1 holds the scanner's WARNING-level reasons; it stays null
                            // when no attributes or reasons are known, and then only an ONLINE
                            // mode lets the dialogs close.
                            SmartAppSystem.OfflineMode offlineMode = mSmartApp.getSystem().getOfflineMode();
                            Set<ScannerStateReason> reasonSet1 = null;
                            if (mScanAttributes != null) {
                                ScannerStateReasons reasons = mScanAttributes.get(ScannerStateReasons.class);
                                if (reasons != null) {
                                    reasonSet1 = reasons.scannerStateReasonSet(Severity.WARNING);
                                }
                            }
                            if (offlineMode == SmartAppSystem.OfflineMode.ONLINE ||
                                    (reasonSet1 != null && !reasonSet1.contains(ScannerStateReason.OFFLINE))) {
                                // 全てのダイアログを消す
                                ParamSet setParam = new ParamSet();
                                if (reasonSet != null) {
                                    // PARAM_IS_AUTO_RESET_CLOSE tells the dialog-closing receiver
                                    // that the close came from the auto-reset timer.
                                    if (reasonSet.contains(ResetReason.AUTO_RESET_TIMER)) {
                                        setParam.putBoolean("PARAM_IS_AUTO_RESET_CLOSE", true);
                                    }
                                }
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, setParam));
                            }
                            // Reached for every reset that is not a unit reset, whether or not
                            // startup has finished.
                            setTouchableLong(true);
                        }
                    }
                });

                // EVENT_NOTIFY_JOBSSTATE
                put(SmartAppEventId.EVENT_NOTIFY_JOBSSTATE, new SmartAppEventListener() {
                    // A change of the overall jobs state changes whether the menu may show, since
                    // isShowOptionMenu requires IDLING, so the menu is re-evaluated.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        Logger.i(TAG, "EVENT_NOTIFY_JOBSSTATE onReceive Call!");
                        //Option Menu更新
                        upDateOptionMenu();
                    }
                });

                // EVENT_NOTIFY_JOBEND
                put(SmartAppEventId.EVENT_NOTIFY_JOBEND, new SmartAppEventListener() {
                    // Runs when a scan job ends: re-enables touch, resets destinations and job
                    // settings after a completed job when configured, sets single/dual-side mix ON
                    // for undivided SADF or batch scans, restores the start button, clears
                    // mIsSend, reopens the one-touch history list when configured, and finally
                    // sends CONFIRM_JOB_END to the service after all the UI events above.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        Logger.i(TAG, "EVENT_NOTIFY_JOBEND onReceive Call!");
                        setTouchableLong(true);

                        SmartScanApplication app = (SmartScanApplication) getApplication();
                        ScanConfigurationDataHolder config = (ScanConfigurationDataHolder) app.getConfigurationDataHolder();
                        ScanDestinationSettingDataHolder destSetting = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
                        ScanJobSettingDataHolder jobSetting = (ScanJobSettingDataHolder) app.getJobSettingHolder();

                        // 完了時は非表示設定はリセット
                        if(config.getResetSecretJobSettings() && param != null){
                            // Settings are reset only when the configuration asks for secret job
                            // settings to be reset and the job state reports COMPLETED; a job that
                            // ends in any other state keeps its destinations and settings.
                            Object job = param.get("JOB_STATE");
                            if(job != null){
                                ScanJobAttributeSet attr = ((ScanJobAttributeSet)job);
                                ScanJobScanningInfo jobState = attr.get(ScanJobScanningInfo.class);

                                if(jobState != null){
                                    ScanJobState state = jobState.getScanningState();
                                    if(state == ScanJobState.COMPLETED){

                                        // 送り先のリセット
                                        destSetting.reset();
                                        destSetting.setSenderEntry(null);

                                        // ジョブ設定のリセット
                                        jobSetting.setDefJobEnd();

                                        // The UI re-applies the automatic destination and
                                        // reinitialises the address tags, since the destination
                                        // holder was just emptied.
                                        sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION, new ParamSet()));
                                        sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_INIT_ADDRESS_TAG, new ParamSet()));
                                    }
                                }
                            }
                        }

                        // 分割なしでSADF/バッチの場合は片面両面混載をONにする
                        ScanMethod selectMethod = jobSetting.getSelectedScanMethodValue();
                        Divide selectDivide = jobSetting.getSelectedDivide();
                        // Example: Divide OFF with ScanMethod BATCH sets the mix ON; Divide OFF
                        // with any method other than SADF or BATCH, or any Divide value but OFF,
                        // leaves the mix setting as it was.
                        if (Divide.OFF == selectDivide && (ScanMethod.SADF == selectMethod
                                || ScanMethod.BATCH == selectMethod)) {
                            jobSetting.setSelectedSingleSideDualSideMix(SingleSideDualSideMix.ON);
                        }
                        sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                        // ベースフレームの原稿スタートボタン表示色変更
                        Boolean param0 = new Boolean(true);
                        // true switches the start button back from the waiting-for-next-original
                        // form that sendWaitNextForOriginalEvent sets with false; JOB_START_ERR is
                        // copied through only when the event carried a ParamSet, defaulting to
                        // false.
                        ParamSet prm = new ParamSet();
                        prm.put("CHANGE_NEXT_WAIT_FOR_ORIGINAL", param0);
                        if (param != null) {
                            prm.put("JOB_START_ERR", param.getBoolean("JOB_START_ERR", false));
                        }
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, prm));

                        // Clears the suppression set by sendWaitNextForOriginalEvent, so the next
                        // start completion may again send UIEVENT_UPDATE_PREVIEW_SETTING.
                        mIsSend = false;

                        // ONETOUCH画面を表示する項目
                        SmartScanPersonalize personalize = mSmartApp.getSmartScanPersonalize();
                        // The one-touch history list pops up again only when personalisation opens
                        // it on startup, normal or shortcut, and the HDD is connected; onExecuted
                        // applies the same rule after the first start.
                        if ((OneTouchJobState.ON_STARTUP == personalize.getOneTouchJobState()
                             || OneTouchJobState.ON_STARTUP_SHORTCUT == personalize.getOneTouchJobState())
                          && mSmartApp.getSystem().getHddState() == SmartAppSystem.HddState.CONNECT) {
                            ParamSet params = new ParamSet();
                            params.put("FRAGMENT", OneTouchJobHistoryListFragment.newInstance());
                            params.put("TRANSPARENT", false);
                            params.put("FRAGMENT_ANIMATION",
                                    FragmentAnimation.ANIMATION_POPUP_OPEN);
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
                        }

                        // ジョブ終了確認コマンド発行
                        mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.CONFIRM_JOB_END));
                    }
                });

                // EVENT_NOTIFY_JOBSTATE
                put(SmartAppEventId.EVENT_NOTIFY_JOBSTATE, new SmartAppEventListener() {
                    // Per-job state update: first checks whether the job is paused waiting for the
                    // next original, then forwards the event with alert-dialog info. The alert
                    // info comes from the last stored scanner attributes, not from the job
                    // attributes in param.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                    // 原稿位置の有無(stop中)を判断 stop中&原稿無しの場合、ベースフレームの原稿スタートボタン表示色変更
                        sendWaitNextForOriginalEvent(param);

                        param.putParamSet("ALERT_DIALOG", getAlertDialogInfo(mScanAttributes));
                        UIEvent intent = new UIEvent(MainActivity.this, UIEventId.UIEVENT_CHANGE_STATE, param);
                        sendUIEvent(intent);

                    }
                });

                // オフラインモード変更イベント
                put(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE, new SmartAppEventListener() {

                    // A return to online resets the screen after startup and raises mIsOnline,
                    // which EVENT_CHANGE_APPINFO reads and clears once app info is reloaded. Any
                    // other change whose STATE is OFFLINE or ranks above it shows the progress bar
                    // as a waiting display.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        SmartAppSystem.OfflineMode state = (OfflineMode) param.get("STATE");
                        if (SmartAppSystem.isChangeOnline(param)) {
                            // 復帰する場合のみ実行
                            if (mStartupState != StartupState.START) {
                                // リセット処理
                                // リセットを行う
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, null));
                            }
                            // 認証・初期コール後再通信完了になるまでは状態を更新しない
                            mIsOnline = true;
                        } else {
                            // Relies on the getValue ordering of OfflineMode: every mode whose
                            // value is at least OFFLINE's counts as offline here.
                            if (state != null && OfflineMode.OFFLINE.getValue() <= state.getValue()) {
                                // 再通信待ち表示
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
                            }
                        }
                    }
                });

                // 定義体更新イベント
                put(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE, new SmartAppEventListener() {

                    // A configuration update resets the screen only after startup; during startup
                    // nothing is done here.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        Logger.d(TAG, "EVENT_NOTIFY_CONFIG_CHANGE");
                        if (mStartupState != StartupState.START) {
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, null));
                        }
                    }
                });

                // 定義体設定状態変更通知
                put(SmartAppEventId.EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE, new SmartAppEventListener() {

                    // CONFIG_CHANGE_SETTING defaults to 0 when absent. The state is forwarded to
                    // the UI in every case, and STATE_INVALID additionally shows the 'cannot use'
                    // dialog; a null param is ignored.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        if (param != null) {
                            int res = param.getInt("CONFIG_CHANGE_SETTING", 0);
                            Logger.d(TAG, "EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE:" + res);
                            UIEvent intent = new UIEvent(MainActivity.this, UIEventId.UIEVENT_CHANGE_STATE, param);
                            sendUIEvent(intent);
                            if (res == SmartAppSystem.STATE_INVALID) {
                                // 設定状態がエラー
                                showDialogMessage(MessageId.MSG_SCN_NOTUSE_APPLICATION, null);
                            }
                        }
                    }
                });

                // アドレス帳更新完了
                put(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END, new SmartAppEventListener() {

                    // After the address book reloads, all dialogs are closed, and a program call
                    // parked in mProgramCallParams by requestCallProgram or onExecuted is carried
                    // out by callProgram.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, new ParamSet()));
                        if (mProgramCallParams != null) {
                            if (mProgramCallParams.containsKey("PROGRAM_NO")) {
                                // プログラム呼び出し
                                callProgram();
                            }
                        }
                    }
                });

                // 認証・アプリ資格機能変更通知
                put(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, new SmartAppEventListener() {

                    // Handled only when online and outside shortcut mode. A param carrying
                    // AUTH_CHECK_ONLY is passed to an auth check; any other param, or none, sends
                    // an auth clear instead.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        if (OfflineMode.ONLINE == mSmartApp.getSystem().getOfflineMode()
                                && !isShortcutMode()) {
                            // 認証チェックのみ行う
                            if (param != null && param.containsKey("AUTH_CHECK_ONLY")) {
                                sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_AUTH_CHECK, param));
                            } else {
                                sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_AUTH_CLEAR, new ParamSet()));
                            }
                        }
                    }
                });

                // ldapAuthenticationSettings取得通知
                put(SmartAppEventId.EVENT_NOTIFY_GET_LDAP_PROPERTY_END, new SmartAppEventListener() {

                    // Forwards the LDAP settings result to the UI with the service's param
                    // unchanged.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_GET_LDAP_PROPERTY_END, param));
                    }
                });

                // LDAP検索完了通知
                put(SmartAppEventId.EVENT_NOTIFY_SEARCH_LDAP_END, new SmartAppEventListener() {

                    // Forwards the LDAP search result to the UI with the service's param
                    // unchanged.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_SEARCH_LDAP_END, param));
                    }
                });

                //operationデバイス状態更新
                put(SmartAppEventId.EVENT_CHANGE_PANELSTATE, new SmartAppEventListener() {

                    // OFF or SLEEP closes an open soft keyboard. ON delivers a launch notification
                    // that sendNotifyLaunch postponed by setting mCountPanelOn; the flag is
                    // cleared before notifying, so the notification is sent once per postponement.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        if (param != null) {
                            if (param.get("STATE") == PanelState.OFF
                                    || param.get("STATE") == PanelState.SLEEP) {
                                if (isOpenSkb()) {
                                    closeSkb();
                                }
                            }
                            if (PanelState.ON == param.get("STATE")) {
                                if (mCountPanelOn) {
                                    mCountPanelOn = false;
                                    SmartScanApplication apli =
                                            (SmartScanApplication) mSmartApp.getApplication();
                                    if (apli != null) {
                                        apli.notifyLaunch();
                                        Logger.i(TAG, "PanelState.ON notifyLaunch");
                                    }
                                }
                            }
                        }
                    }
                });

                // When app info finishes loading, job settings are refreshed; if the load follows
                // a return to online, the waiting progress bar is closed, addresses refreshed and,
                // in the foreground, checkAppState runs. The automatic destination is re-applied
                // on every load. mIsOnline is cleared for any STATE, so only the first app-info
                // event after going online counts as the return.
                put(SmartAppEventId.EVENT_CHANGE_APPINFO, new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        AppInfoState state = (AppInfoState) param.get("STATE");
                        if (state == AppInfoState.LOADED) {
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
                            if (mIsOnline) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_PROGRESSBAR, param));
                                // アドレス更新
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_UPDATE_ADDRESS, param));
                                if (OwnerState.FOREGROUND == mSmartApp.getAppOwner().getOwnerState()) {
                                    checkAppState(mScanAttributes);
                                }
                            }
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION, param));
                        }
                        mIsOnline = false;
                    }
                });

                // A configuration-change reload only requests an auth check; AUTH_CHECK_ONLY is
                // added to the same param the UI receives.
                put(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO, new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        AppInfoState state = (AppInfoState) param.get("STATE");
                        if (state == AppInfoState.LOADED) {
                            // 認証チェックのみ行う
                            param.putBoolean("AUTH_CHECK_ONLY", true);
                            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_AUTH_CHECK, param));
                        }
                    }
                });

                // Acts only after startup and while no address-book registration is running;
                // otherwise the event is dropped without a dialog or status change.
                put(SmartAppEventId.EVENT_INVALID_APPLICATION, new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        AddressRegistState registState = mSmartApp.getAddressbookRegist().getAddressRegistState();
                        if (mStartupState != StartupState.START
                                && registState == AddressRegistState.IDLE) {
                            // アドレス帳データが取得完了している場合のみ実行
                            // フォアグランド時に使用不可になった場合はエラーセットのみ行う
                            setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_012, SmartSDKApplication.TYPE_NOT_JOB);
                            showDialogMessage(MessageId.MSG_SCN_NOTUSE_APPLICATION, null);
                        }
                    }
                });

                // After startup, a change of authentication state resets the screen first and then
                // refreshes the addresses.
                put(SmartAppEventId.EVENT_CHANGE_AUTH_STATE, new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        if (mStartupState != StartupState.START) {
                            // 起動完了後のみ実行
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, null));

                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_UPDATE_ADDRESS, param));
                        }
                    }
                });

                // EVENT_NOTIFY_CHANGE_ADDRESS
                put(SmartAppEventId.EVENT_NOTIFY_CHANGE_ADDRESS,
                        new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // アドレス帳データ変更通知
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, param));

                    }
                });

                // EVENT_NOTIFY_ERROR_ADDRESS_REGIST
                put(SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
                        new SmartAppEventListener() {
                    // Touch is re-enabled first, then the error message and
                    // UIEVENT_ERROR_ADDRESSBOOK_REGIST are sent. The progress bar is closed 500 ms
                    // later through a Handler bound to the calling thread's looper.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // アドレス帳更新エラー表示
                        setTouchable(true);// タッチイベント禁止解除
                        ParamSet params = new ParamSet();
                        params.put("ORIGINAL_MSG",
                                MessageId.MSG_SCN_NOT_ADDRESS_REGIST.toString());
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));

                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST, null));

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // プログレスバーを閉じる
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
                            }
                        }, 500);
                    }
                });


                // EVENT_NOTIFY_CHANGE_LOCALE
                put(SmartAppEventId.EVENT_NOTIFY_CHANGE_LOCALE, new SmartAppEventListener() {
                    // A locale change closes drop-down animations, redraws job settings with the
                    // new locale and calls ImageResource.clearCatsh so images are loaded again.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_EXIT_DROPDOWN_ANIMATION, new ParamSet()));
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new ParamSet()));
                        ImageResource.clearCatsh();
                    }
                });

                // EVENT_NOTIFY_SHUTDOWN_READY(本アプリを終了する)
                put(SmartAppEventId.EVENT_NOTIFY_SHUTDOWN_READY, new SmartAppEventListener() {
                    // Passes the service's param to the UI's app-finish handling, which ends the
                    // app.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CLICK_APP_FINISH, param));
                    }
                });

                // EVENT_NOTIFY_FOREGROUNDAPP
                put(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP,
                        new SmartAppEventListener() {

                    // On becoming the foreground app the state is forwarded with alert info, the
                    // option menu re-evaluated (it needs the FOREGROUND owner state), the progress
                    // bar closed, and checkAppState run on the last stored scanner attributes.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        param.putParamSet("ALERT_DIALOG", getAlertDialogInfo(mScanAttributes));
                        UIEvent intent = new UIEvent(MainActivity.this, UIEventId.UIEVENT_CHANGE_STATE, param);
                        sendUIEvent(intent);

                        {
                            //Option Menu更新
                            upDateOptionMenu();
                            //プログレスバークローズ
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                        }

                        // フォアグランド時のステータスチェック
                        checkAppState(mScanAttributes);
                    }
                });

                //EVENT_NOTIFY_SHOW_JOB_RESERVE
                put(SmartAppEventId.EVENT_NOTIFY_SHOW_JOB_RESERVE,
                        new SmartAppEventListener() {

                    // Forwards the job-reserve display request to the UI with the service's param.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_SHOW_JOB_RESERVE, param));
                    }
                });

                //EVENT_NOTIFY_CLOSE_JOB_RESERVE
                put(SmartAppEventId.EVENT_NOTIFY_CLOSE_JOB_RESERVE,
                        new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CLOSE_JOB_RESERVE, param));
                    }
                });

                //EVENT_NOTIFY_CHECK_ENABLE_START_BUTTON
                put(SmartAppEventId.EVENT_NOTIFY_CHECK_ENABLE_START_BUTTON,
                        new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, param));
                    }
                });

                //EVENT_NOTIFY_CHANGE_CHARGE_UNLIMITED(メインパネルを更新)
                put(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_UNLIMITED,
                        new SmartAppEventListener() {

                    // The unlimited and the not-unlimited charge change both send the same
                    // main-panel update with the event's param.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL, param));
                    }
                });

                //EVENT_NOTIFY_CHANGE_CHARGE_NOT_UNLIMITED
                put(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_NOT_UNLIMITED,
                        new SmartAppEventListener() {

                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL, param));
                    }
                });

                // EVENT_NOTIFY_GET_LOGIN_USER_COMPLETED
                put(SmartAppEventId.EVENT_NOTIFY_GET_LOGIN_USER_COMPLETED,
                        new SmartAppEventListener() {
                    // Once the login user is known, the automatic destination is re-applied and
                    // then the job settings are redrawn.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION, param));
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
                    }
                });

                // EVENT_NOTIFY_GET_RESTORE_JOB_LIST
                put(SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST,
                        new SmartAppEventListener() {
                    // checkAppState runs on the last stored scanner attributes, which may be null;
                    // it then skips the busy-scanner check and goes on to the DSM check.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // フォアグランド時のステータスチェック
                        checkAppState(mScanAttributes);
                    }
                });

                // EVENT_NOTIFY_GET_RESTORE_JOB_LIST
                put(SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST,
                        new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // フォアグランド時のステータスチェック
                        checkAppState(mScanAttributes);
                    }
                });
                // EVENT_NOTIFY_CLOSE_ALL_DIALOG
                put(SmartAppEventId.EVENT_NOTIFY_CLOSE_ALL_DIALOG,
                        new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, param));
                    }
                });

                // EVENT_NOTIFY_HELP_SERVICE_INFO_ASK
                put(SmartAppEventId.EVENT_NOTIFY_HELP_SERVICE_INFO_ASK,
                        new SmartAppEventListener() {
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_NOTIFY_HELP_SERVICE_ASK, param));
                    }
                });

                // EVENT_DISCONNECTED
                put(SmartAppEventId.EVENT_DISCONNECTED, new SmartAppEventListener() {
                    // Closes the dialog registered under the MESSAGE_ORG_REMOVE tag when the
                    // service disconnects.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // メッセージダイアログを閉じる
                        ParamSet params = new ParamSet();
                        params.put("FRAGMENT_TAG",
                                "MESSAGE_ORG_REMOVE");
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CLOSE_DIALOG, params));
                    }
                });

                // カスタムメニューの状態更新
                put(SmartAppEventId.EVENT_NOTIFY_UPDATE_CUSTOM_STATE, new SmartAppEventListener() {
                    // Re-evaluates the option menu, which stays hidden in the EDIT and DEFAULT
                    // custom states, forwards the new state and re-enables touch. Both the main
                    // and reset layouts are recoloured: light gray #cccccc for IDLE, darker gray
                    // #777777 for EDIT; any other state leaves the colour as it was.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        // Option Menu更新
                        upDateOptionMenu();
                        // カスタム状態更新通知
                        sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
                                param));
                        setTouchable(true);// タッチイベント禁止解除

                        SmartScanPersonalize personal = mSmartApp.getSmartScanPersonalize();
                        // カスタム状態に応じて背景色を変更
                        switch (personal.getCustomState()) {
                        case IDLE:
                            mMainLayout.setBackgroundColor(Color.parseColor("#cccccc"));
                            mResetLayout.setBackgroundColor(Color.parseColor("#cccccc"));
                            break;
                        case EDIT:
                            mMainLayout.setBackgroundColor(Color.parseColor("#777777"));
                            mResetLayout.setBackgroundColor(Color.parseColor("#777777"));
                            break;
                        default:
                            break;
                        }
                    }
                });

                // 個人情報保護対応
                put(SmartAppEventId.EVENT_PERSONAL_INFORMATION_PROTECT, new SmartAppEventListener() {

                    // Forwards the personal-information protection request to the UI with the
                    // service's param.
                    @Override
                    public void onReceiveEvent(GenericId event, ParamSet param) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT, param));
                    }
                });
            }
        };

        // ======================================================================

        // イベント通知用リスナー(スキャン)
        private Map<SmartScanEventId, SmartAppEventListener> mSmartScanEventMap = new EnumMap<SmartScanEventId, SmartAppEventListener>(
                SmartScanEventId.class) {
                    {
                        // Scan-specific handlers, consulted by mAppEventListener only when
                        // mSmartAppEventMap has no entry for the event. The dialog and drop-down
                        // events are registered with empty bodies, so they reach a handler here
                        // and cause no action.
                        put(SmartScanEventId.EVENT_NOTIFY_SHOW_DIALOG, new SmartAppEventListener() {
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                            }
                        });

                        put(SmartScanEventId.EVENT_NOTIFY_CLOSE_DIALOG, new SmartAppEventListener() {
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                            }
                        });

                        put(SmartScanEventId.EVENT_NOTIFY_CLOSE_DROPDOWN, new SmartAppEventListener() {
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                            }
                        });

                        // 印刷ジョブ受信通知
                        put(SmartScanEventId.EVENT_NOTIFY_PRINTTING, new SmartAppEventListener() {

                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // Forwards the received print job to the UI as a printing message.
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_PRINTING_JOB_MESSAGE, param));
                            }
                        });

                        // 使用停止エラー
                        put(SmartScanEventId.EVENT_NOTIFY_ERROR_AUTH_RESTRICTION,
                                new SmartAppEventListener() {

                            // On a use-restriction error the processing display is closed, the
                            // progress bar shown and the UI asked to clear the user code, in that
                            // order.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_PROCESSING, new ParamSet()));
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
                                // userCode消去指示
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_AUTH_CLEAR, param));
                            }
                        });

                        // DSM宛先変更通知
                        put(SmartScanEventId.EVENT_NOTIFY_DSM_DESTINATION_LIMIT,
                                new SmartAppEventListener() {

                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // IS_DSM defaults to true when absent. The stored flag selects the
                                // DSM limit message in EVENT_INVALID_APPINFO and onAborted and
                                // gates the DSM branch of checkAppState.
                                mIsDsm = param.getBoolean("IS_DSM", true);
                            }
                        });

                        // 接続テスト結果
                        put(SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION_RESULT,
                                new SmartAppEventListener() {

                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // Forwards the connection-test result to the UI with the service's
                                // param.
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_TEST_CONNECTION_RESULT, param));
                            }
                        });
                        // JOB開始レスポンス異常通知
                        put(SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE,
                                new SmartAppEventListener() {

                            // Job-start response error: every processing, progress and
                            // destination-processing display is closed and touch re-enabled before
                            // the error dialog, so the screen is usable again. An ERROR_MESSAGE
                            // that MessageId does not recognise falls back to MSG_SCN_OTHER_ERROR,
                            // and IS_RESPONSE_ERROR marks the dialog as coming from a response.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // 宛先登録処理中表示の削除
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_DEST_PROCESSING, new ParamSet()));

                                // プログレスバー表示の削除
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));

                                // 処理中表示の削除
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_PROCESSING, new ParamSet()));
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_CLOSE_PRINT_PROCESSING,
                                        new ParamSet()));

                                setTouchableLong(true); // タッチイベント禁止解除

                                if (param != null) {
                                    String errStr = param.getString("ERROR_MESSAGE", null);
                                    if (errStr != null) {
                                        AdditionalInfo addinfo = null;
                                        // 追加情報取得
                                        @SuppressWarnings("unchecked")
                                        List<Map<String, Object>> saveDialogInfo = (List<Map<String, Object>>) param
                                        .get("ERROR_ADD_INFO");
                                        // ERROR_ADD_INFO arrives here as a raw list and is wrapped
                                        // into AdditionalInfo, whereas EVENT_NOTIFY_SHOW_MESSAGE
                                        // receives it already as an AdditionalInfo.
                                        if (saveDialogInfo != null) {
                                            addinfo = new AdditionalInfo(saveDialogInfo);
                                        }
                                        MessageId id = MessageId.fromString(errStr);
                                        if (id == null) {
                                            id = MessageId.MSG_SCN_OTHER_ERROR;
                                        }
                                        ParamSet params = new ParamSet();
                                        params.put("ORIGINAL_MSG", id.toString());
                                        if (addinfo != null) {
                                            params.put("ORIGINAL_ADDINFO_KEY", addinfo);
                                        }
                                        params.put("IS_RESPONSE_ERROR", true);
                                        sendUIEvent(new UIEvent(MainActivity.this,
                                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
                                    }
                                }
                            }
                        });

                        // メッセージ表示通知
                        put(SmartScanEventId.EVENT_NOTIFY_SHOW_MESSAGE, new SmartAppEventListener() {

                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // Only the dialog is shown; processing displays and touch state
                                // stay as they are. An unrecognised message string falls back to
                                // MSG_SCN_OTHER_ERROR.
                                String errStr = param.getString("ERROR_MESSAGE", null);
                                if (errStr != null) {
                                    // 追加情報の取得
                                    AdditionalInfo addinfo = (AdditionalInfo) param
                                            .get("ERROR_ADD_INFO");
                                    MessageId id = MessageId.fromString(errStr);
                                    if (id == null) {
                                        id = MessageId.MSG_SCN_OTHER_ERROR;
                                    }
                                    showDialogMessage(id, addinfo);
                                }
                            }
                        });

                        // ジョブリカバリ対応
                        put(SmartScanEventId.EVENT_NOTIFY_JOB_RECOVERY, new SmartAppEventListener() {
                            // For a recovered job paused waiting for the next original, the scan
                            // settings screen is shown without the waiting display and touch is
                            // re-enabled 200 ms later; for any other recovered state it is
                            // re-enabled with delay 0, still posted. A param without job state
                            // leaves touch as it is.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                ScanJobScanningInfo scanningInfo = getScanningInfo(param);
                                if (scanningInfo != null) {
                                    long delay = 0;
                                    if (isWaitNextForOriginal(scanningInfo, getStatusDetails(param))) {
                                        ParamSet params = new ParamSet();

                                        // 次原稿待ち表示なしでスキャン設定画面を表示
                                        Bundle paramsBundle = new Bundle();
                                        paramsBundle.putBoolean("CHANGE_NEXT_WAIT_FOR_ORIGINAL",
                                                false);

                                        params.put("FRAGMENT",
                                                ScanSetTopFragment
                                                .newInstance(paramsBundle));
                                        params.put("FRAGMENT_ANIMATION",
                                                FragmentAnimation.ANIMATION_NON);
                                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_SHOW_BASE_SETTING, params));
                                        delay = 200;
                                    }
                                    Handler handler = new Handler();
                                    // タッチ無効を少し遅らせて解除する。
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setTouchable(true);// タッチイベント禁止解除
                                        }
                                    }, delay);
                                }

                            }
                        });
                        // 印刷ジョブ状態変更通知
                        put(SmartScanEventId.EVENT_NOTIFY_CHANGE_PRINTJOB_STATE, new SmartAppEventListener() {
                            // The print state feeds isShowOptionMenu, which needs it to be IDLE,
                            // so the menu is re-evaluated.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // Option Menu更新
                                upDateOptionMenu();
                            }
                        });

                        // 送信処理中受信通知
                        put(SmartScanEventId.EVENT_NOTIFY_SENDING_JOB, new SmartAppEventListener() {

                            // Forwards the sending state to the UI as a sending message.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // 送信中メッセージ表示
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_SENDING_JOB_MESSAGE, param));
                            }
                        });

                        // ユーザーカスタマイズ変更通知
                        put(SmartScanEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, new SmartAppEventListener() {
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // レイアウト再描画
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                            }
                        });

                        // 個人化のエラーメッセージ表示 EVENT_NOTIFY_ERROR_USER_CUSTOMIZE
                        put(SmartScanEventId.EVENT_NOTIFY_ERROR_USER_CUSTOMIZE, new SmartAppEventListener() {
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                // ERROR_MESSAGE is a MessageId object here, not a string as in the
                                // other message events; the layout is redrawn after the dialog is
                                // requested.
                                MessageId errMessageId = (MessageId) param.get("ERROR_MESSAGE");
                                showDialogMessage(errMessageId, null);

                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                            }
                        });

                        // ワンタッチジョブ状態変更通知
                        put(SmartScanEventId.EVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
                                new SmartAppEventListener() {
                            // Forwards the one-touch job state change to the UI with the service's
                            // param.
                            @Override
                            public void onReceiveEvent(GenericId event, ParamSet param) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
                                        param));
                            }
                        });
                    }
        };

        // ======================================================================
        // UIイベント通知用リスナー
        // ======================================================================
        // UIイベントマップ
        private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
                UIEventId.class) {
                    {

                        // プログラム呼び出しM/C実行
                        put(UIEventId.UIEVENT_CALL_PROGRAM, new UIEventReceiver() {

                            // UI events for this activity, looked up by getActionReceiver before
                            // mScanUIEventMap; every ID in this map is listed in getActions. For a
                            // program call, PROGRAM_NO defaults to 0 when missing and
                            // requestCallProgram still runs with that number.
                            @Override
                            public void onReceiveUIEvent(UIEvent event) {
                                ParamSet params = event.getParam();
                                if (params == null) {
                                    Logger.e(TAG, "Can't call program. param is null");
                                } else {
                                    int no = params.getInt("PROGRAM_NO", 0);
                                    Logger.d(TAG, "Call program:" + no);
                                    requestCallProgram(no);

                                }
                            }
                        });

                        // ダイアログクローズ完了
                        put(UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE, new UIEventReceiver() {

                            @Override
                            public void onReceiveUIEvent(UIEvent event) {
                                // A closed dialog is removed from mSaveMessageDialog under its
                                // CREATE_DISP_MESSAGE_KEY, so onSaveInstanceState no longer stores
                                // it for restoring; a missing bundle or unknown ID changes
                                // nothing.
                                Bundle b = event.getParam().getBundle("PARAM_BUNDLE");
                                if (b != null) {
                                    String msgID = b.getString("CREATE_DISP_MESSAGE_KEY",
                                            null);
                                    Map<String, ArrayList<Map<String, Object>>> saveDialogInfo
                                    = getSaveDialogMessage();
                                    if (saveDialogInfo.containsKey(msgID)) {
                                        // 保存済みメッセージから削除
                                        Logger.d(TAG, "UIEVENT_CLOSE_DIALOG_COMPLETE:"
                                                + msgID);
                                        getSaveDialogMessage().remove(msgID);
                                    }
                                }
                            }
                        });

                        // 2行メッセージクローズ完了
                        put(UIEventId.UIEVENT_CLOSE_DROPDOWN_COMPLETE, new UIEventReceiver() {
                            @Override
                            public void onReceiveUIEvent(UIEvent event) {
                                // getSave2LineMessage always returns a Pair, so the check that
                                // matters is first: a stored two-line message is cleared together
                                // with its info when the drop-down closes.
                                Pair<String, ArrayList<Map<String, Object>>> twoline =
                                        getSave2LineMessage();
                                if (twoline != null) {
                                    if (twoline.first != null) {
                                        Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWN_COMPLETE:"
                                                + twoline.first);
                                        setSave2LineMessage(null, null);
                                    }
                                }
                            }
                        });

                        // ダイアログ上書き時
                        put(UIEventId.UIEVENT_OVERRIDE_DIALOG, new UIEventReceiver() {

                            @Override
                            public void onReceiveUIEvent(UIEvent event) {
                                // When a new dialog replaces a shown one, the replaced message is
                                // dropped from the saved map; HashMap.remove of a missing or null
                                // key does nothing.
                                Bundle b = event.getParam().getBundle("PARAM_BUNDLE");
                                if (b != null) {
                                    String msgID = b.getString("CREATE_DISP_MESSAGE_KEY",
                                            null);
                                    getSaveDialogMessage().remove(msgID);
                                }
                            }
                        });
                    }
                };

                // UIイベントマップ(スキャン)
                private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
                        ScanUIEventId.class) {
                            {
                                // プログラム呼び出し続行
                                put(ScanUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM, new UIEventReceiver() {

                                    // Scan UI events, consulted after mUIEventMap. Continuing a
                                    // program call first empties the destination holder and
                                    // re-applies the automatic destination, then callProgram runs
                                    // with the number parked in mProgramCallParams.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder)
                                                ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
                                        dest.reset();
                                        sendUIEvent(new UIEvent(MainActivity.this,
                                                ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION, new ParamSet()));
                                        callProgram();
                                    }
                                });


                                // エラーメッセージを保持
                                put(ScanUIEventId.UIEVENT_SAVE_MESSAGE, new UIEventReceiver() {
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        // Records a dialog about to be shown so restoreMessage can
                                        // show it again after recreation. setSaveDialogMessage
                                        // keeps the first info list for an ID and ignores later
                                        // ones with the same ID; a bundle without
                                        // CREATE_MESSAGE_KEY is ignored.
                                        ParamSet p = event.getParam();
                                        if (p != null) {
                                            Bundle b = p.getBundle("PARAM_BUNDLE");
                                            if (b != null) {
                                                String msgID = b.getString("CREATE_MESSAGE_KEY");
                                                @SuppressWarnings("unchecked")
                                                ArrayList<Map<String, Object>> saveDialogInfo =
                                                (ArrayList<Map<String, Object>>) b.getSerializable
                                                ("CREATE_MESSAGE_ADDINFO_KEY");
                                                if (msgID != null) {
                                                    Logger.d(TAG, "SAVE_MESSAGE Message:" + msgID);
                                                    setSaveDialogMessage(msgID, saveDialogInfo);
                                                }
                                            }
                                        }
                                    }
                                });

                                // Only one two-line message is kept: a newer one replaces the
                                // stored ID and info outright, unlike dialog messages where the
                                // first entry wins.
                                put(ScanUIEventId.UIEVENT_CREATE_2LINE, new UIEventReceiver() {
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ParamSet p = event.getParam();
                                        if (p != null) {
                                            Bundle b = p.getBundle("PARAM_BUNDLE");
                                            if (b != null) {
                                                String msgID = b.getString("CREATE_MESSAGE_KEY");
                                                @SuppressWarnings("unchecked")
                                                ArrayList<Map<String, Object>> saveDialogInfo =
                                                (ArrayList<Map<String, Object>>) b.getSerializable
                                                ("CREATE_MESSAGE_ADDINFO_KEY");
                                                if (msgID != null) {
                                                    Logger.d(TAG, "CREATE_2LINE Message:" + msgID);
                                                    setSave2LineMessage(msgID, saveDialogInfo);
                                                }
                                            }
                                        }
                                    }
                                });

                                // セキュリティ署名を閉じる(証明書がインポートされていない)
                                put(ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE, new UIEventReceiver() {
                                    // Without an imported certificate, S/MIME signing is switched
                                    // off, job settings redrawn and the next pending certificate
                                    // confirmation shown. getComfirmManager returns null until
                                    // updateHistoryResult or updateProgramResult has created the
                                    // manager, so the chain can only continue after one of them
                                    // ran.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ScanJobSettingDataHolder job = (ScanJobSettingDataHolder)
                                                ((SmartScanApplication) getApplication()).getJobSettingHolder();
                                        if (job != null) {
                                            job.setSelectedSmimeSignature(SmimeSignature.fromBoolean(false));
                                            sendUIEvent(new UIEvent(MainActivity.this,
                                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                            CallComfirmManager confirm = getComfirmManager();
                                            if (confirm != null) {
                                                confirm.comfirmCertNextMessage();
                                            }
                                        }
                                    }
                                });

                                // セキュリティ暗号化を閉じる(証明書がインポートされていない)
                                put(ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER, new UIEventReceiver() {
                                    // Same sequence as the signature case, applied to S/MIME
                                    // encryption.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ScanJobSettingDataHolder job = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication()).getJobSettingHolder();
                                        if (job != null) {
                                            job.setSelectedSmimeEncryption(SmimeEncryption.fromBoolean(false));
                                            sendUIEvent(new UIEvent(MainActivity.this,
                                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                            CallComfirmManager confirm = getComfirmManager();
                                            if (confirm != null) {
                                                confirm.comfirmCertNextMessage();
                                            }
                                        }
                                    }
                                });

                                // セキュリティ暗号化を閉じる するためにアドレスをクリア
                                put(ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR, new UIEventReceiver() {
                                    // Encryption stays selected; the destinations are cleared
                                    // instead, the job settings redrawn, and the next certificate
                                    // confirmation follows.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
                                        if (dest != null) {
                                            dest.reset();
                                            sendUIEvent(new UIEvent(MainActivity.this,
                                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                            CallComfirmManager confirm = getComfirmManager();
                                            if (confirm != null) {
                                                confirm.comfirmCertNextMessage();
                                            }
                                        }
                                    }
                                });

                                // セキュリティ暗号化設定後に、確認画面を表示
                                put(ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER,
                                        new UIEventReceiver() {
                                    // After the encryption setting is confirmed, the confirmation
                                    // chain moves on to the next certificate message.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        CallComfirmManager confirm = getComfirmManager();
                                        if (confirm != null) {
                                            confirm.comfirmCertNextMessage();
                                        }
                                    }
                                });

                                // セキュリティ署名設定後に、確認画面を表示
                                put(ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE, new UIEventReceiver() {
                                    // After the signature setting is confirmed, the confirmation
                                    // chain moves on to the next certificate message.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        CallComfirmManager confirm = getComfirmManager();
                                        if (confirm != null) {
                                            confirm.comfirmCertNextMessage();
                                        }
                                    }
                                });

                                // プログラム呼び出しM/Cデジタル署名未選択確認画面のYesCancel
                                put(ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {

                                    // mIsCallProgramDigitCheck is raised when a program or history
                                    // load starts a certificate confirmation; in that case the
                                    // digital-signature PDF setting is switched off once and the
                                    // flag cleared. Returning early when the job holder is null
                                    // also skips the next confirmation message.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        if (mIsCallProgramDigitCheck) {
                                            // プログラム呼び出しM/Cデジタル署名未選択確認画面のNOを押下時
                                            mIsCallProgramDigitCheck = false;
                                            ScanJobSettingDataHolder job = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication()).getJobSettingHolder();
                                            if (job == null) {
                                                return;
                                            }
                                            job.setIsDigitalSignaturePdf(false);
                                            sendUIEvent(new UIEvent(MainActivity.this,
                                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                        }

                                        // 次の証明書確認メッセージを表示
                                        CallComfirmManager confirm = getComfirmManager();
                                        if (confirm != null) {
                                            confirm.comfirmCertNextMessage();
                                        }
                                    }
                                });

                                // プログラム呼び出しM/Cデジタル署名選択確認画面のYesCancel
                                put(ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {

                                    // Keeping the digital signature needs no setting change; only
                                    // the next confirmation is shown.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        // 次の証明書確認メッセージを表示
                                        CallComfirmManager confirm = getComfirmManager();
                                        if (confirm != null) {
                                            confirm.comfirmCertNextMessage();
                                        }
                                    }
                                });

                                // スプレッドカードを閉じる
                                put(ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD, new UIEventReceiver() {
                                    // Closes the option menu through the standard Activity method.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        closeOptionsMenu();
                                    }
                                });

                                // 前回の復元実行結果を取得
                                put(ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_RESULT, new UIEventReceiver() {
                                    // -1 means no result; updateHistoryResult decides how every
                                    // other code is shown.
                                    @Override
                                    public void onReceiveUIEvent(UIEvent event) {
                                        ParamSet param = event.getParam();
                                        if (param.containsKey("LOAD_HISTORY_RESULT")) {
                                            int result = param.getInt("LOAD_HISTORY_RESULT", -1);
                                            updateHistoryResult(result);
                                        }
                                    }
                                });
                            }
                };

    /**
     * Lists the UI event IDs this activity receives; the generic ones are served from mUIEventMap
     * and the scan ones from mScanUIEventMap through getActionReceiver.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                // UIイベント
                UIEventId.UIEVENT_CALL_PROGRAM,
                UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE,
                UIEventId.UIEVENT_CLOSE_DROPDOWN_COMPLETE,
                UIEventId.UIEVENT_OVERRIDE_DIALOG,
                //UIEVENT_SCAN
                ScanUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM,
                ScanUIEventId.UIEVENT_SAVE_MESSAGE,
                ScanUIEventId.UIEVENT_CREATE_2LINE,
                ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
                ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE,
                ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER,
                ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR,
                ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER,
                ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE,
                ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE,
                ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE,
                ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD,
                ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_RESULT,
        };
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.SmartAppActivity#getActionReceiver(jp.co.velralio.advop.smartapp.common.GenericId)
     * 戻り値：処理要求待ち受けUIEventReceiverオブジェクト
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        // Looks in the generic map first, then the scan map. EnumMap.get returns null for a key of
        // the other enum type, so the two lookups never clash, and an ID in neither map yields
        // null.
        UIEventReceiver receiver = mUIEventMap.get(id);
        if (receiver == null) {
            receiver = mScanUIEventMap.get(id);
        }
        return receiver;
    }


    /**
     * A new launch intent for the existing activity replaces the boot parameters and the activity
     * intent, so the next onResume and checkIntentNotifyLaunch read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i(TAG, "onNewIntent:" + intent);
        super.onNewIntent(intent);
        mBootParams = intent.getExtras();
        setIntent(intent);
        Logger.d(TAG, "Boot bundle:" + mBootParams);
    }


    /**
     * Tears down by mode. In normal mode the listener is removed and the service stopped whenever
     * it is known, and the manual destination history manager is shut down even without a service.
     * In shortcut mode the service is told to exit and stopped only when this activity bound it,
     * so a service taken from the application object keeps running.
     */
    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        if (!mIsShortcutMode) {
            if (mSmartApp != null) {
                mSmartApp.removeEventListener(mAppEventListener);
                execStopService();
            }
            // アドレス帳履歴マネージャの後処理
            ScanDestinationSettingDataHolder destSettingDataHolder = (ScanDestinationSettingDataHolder)
                    ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
            ManualDestinationHistoryDataManager udm = destSettingDataHolder.getManualDestinationHistoryDataManager();
            udm.onDestroy();
        } else {
            if (mSmartApp != null) {
                mSmartApp.removeEventListener(mAppEventListener);
                // バインドしている場合はアプリ終了を要求してサービスを停止する
                if (mIsBind) {
                    mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPEXIT));
                    execStopService();
                }
            }
        }

        super.onDestroy();
    }
    /**
     * Serviceに対して、リソースの開放指示(unbind,stop,remove)を行う
     */
    private void execStopService() {
        // Unbinds only if this activity bound. The application's service is then stopped and its
        // reference cleared, so the next activity binds afresh, followed by the Android service,
        // the command thread, the search thread and the job-history service. mSmartApp itself
        // keeps its reference.
        if (mIsBind) {
            unbindService(mServiceConnection);
        }
        SmartScanService service = (SmartScanService) ((SmartScanApplication) getApplication()).getSmartAppService();
        service.stopService();
        ((SmartScanApplication) getApplication()).setSmartAppService(null);
        Intent intent = new Intent(this, SmartScanService.class);
        stopService(intent);
        mSmartApp.stopCommandThread();
        mSmartApp.stopSearchThread();
        Intent JobhistoryIntent =
            new Intent(MainActivity.this, JobHistoryInfoService.class);
        stopService(JobhistoryIntent);
    }

    /**
     * アプリケーション本体連携用リスナー設定処理
     */
    private void addEventListener() {
        // Registers the single dispatching listener; called once per service acquisition, from
        // onCreate or onServiceConnected.
        mSmartApp.addEventListener(mAppEventListener);
    }


    /** スリープ復帰/すべてのジョブ停止を自アプリにも通知 */
    private void sendNotifyLaunch() {
        // Decides whether this resume counts as a launch. If the jobs' notify-launch flag is still
        // false, the flag is set and nothing is sent. Otherwise the launch is notified now, or,
        // when the panel is not on, postponed by setting mCountPanelOn until
        // EVENT_CHANGE_PANELSTATE reports ON.
        if (checkIntentNotifyLaunch()) {
            //フラグがfalseならばすべてのジョブが停止したとして、１回のみ実行
            SmartScanJobs jobs = (SmartScanJobs) mSmartApp.getJobs();
            if (jobs != null && !jobs.getNotifyLaunchFlag()) {
                Logger.d(TAG, "sendNotifyLaunch All JobStop");
                jobs.setNotifyLaunchFlag(true);
            } else {
                //操作パネルがONでない場合は、パネルON時にLAUNCHを通知する。
                SmartAppSystem system = mSmartApp.getSystem();
                if (system != null) {
                    PanelState state = system.getPanelState();
                    // Relies on the getValue ordering of PanelState: any state whose value exceeds
                    // ON's counts as panel not on.
                    if (PanelState.ON.getValue() < state.getValue()) {
                        Logger.d(TAG, "sendNotifyLaunch PanelState:" + state);
                        mCountPanelOn = true;
                        return;
                    }
                }
                SmartScanApplication apli = (SmartScanApplication) mSmartApp.getApplication();
                if (apli != null) {
                    apli.notifyLaunch();
                }
                Logger.i(TAG, "sendNotifyLaunch");
            }
        }
    }

    /**
     * 起動理由からLAUNCH通知を行うかどうかを判定する
     * @return true:通知する
     */
    private boolean checkIntentNotifyLaunch() {
        // Defaults to true; only extras with START_REASON or DO_NOT_COUNT_UP can make it false.
        // Example: START_REASON 'RETURN_FROM_LEGACY' returns false and, if an address-book
        // registration login was active and nobody is logged in, sends the UI home; the
        // registration login flag is cleared either way. Any other reason with DO_NOT_COUNT_UP
        // false returns true. A missing reason reads as an empty string.
        boolean ret = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null
                    && (extras.containsKey("START_REASON")
                            || extras.containsKey("DO_NOT_COUNT_UP"))) {
                Logger.d(TAG, "extras : " + extras);
                String reason = extras.getString("START_REASON", "");
                boolean notCountUp = extras.getBoolean("DO_NOT_COUNT_UP");
                if (reason.equals("STATE_INFO")
                        || reason.equals("HIDE_ALERT_DIALOG")
                        || reason.equals("RETURN_FROM_LEGACY")
                        || notCountUp ) {
                    Logger.i(TAG, "Intent Check Reason:" + reason + " NotCntUp : " + notCountUp);
                    ret = false;
                    // レガシー画面から戻った場合にアドレス帳登録ログイン状態がTrueの場合
                    // メイン画面へ遷移する
                    if (reason.equals("RETURN_FROM_LEGACY")) {
                        if (mSmartApp.getAddressbookRegist().getRegistLoginState()) {
                            //ログインしていない場合は、メイン画面へ遷移
                            if (!(((SmartScanApplication) getApplication()).getAuthSettingDataHolder().isLoginState())) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        ScanUIEventId.UIEVENT_TRANSITION_TO_HOME, new ParamSet()));
                            }
                        }
                        mSmartApp.getAddressbookRegist().setRegistLoginState(false);
                    }
                }
            }
        }
        return ret;
    }


    /**
     * When restarting with a program call while the app is not connected, the program is loaded
     * from the cache and its result shown; a RESULT_CODE of -1, or none, is ignored. Touch is
     * re-enabled on every restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mBootParams != null) {
            boolean isConnectState = mSmartApp.getApp().isConnectState();
            boolean isProgramCall = mBootParams.containsKey("PROGRAM_NO");

            if (!isConnectState && isProgramCall) {
                // プログラム
                // キャッシュからプログラムを読み込む
                SmartAppModeSave save = mSmartApp.getModeSave();
                int prog = mBootParams.getInt("PROGRAM_NO", 0);

                ParamSet result = save.loadProgramCache(prog);

                int rc = result.getInt("RESULT_CODE", -1);
                if (rc != -1) {
                    updateProgramResult(result);
                }
            }
        }

        // タッチ操作の有効化
        setTouchableLong(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the start command inside a Runnable so it runs now when the service is known, or from
     * onServiceConnected once the bind completes. The shortcut mode and the in-front flag are set
     * at once regardless, so touch dispatch and the fragment layout follow the intent before the
     * service connects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        Runnable r = new Runnable() {

            @Override
            public void run() {
                ParamSet params = new ParamSet();
                SmartScanApplication app = (SmartScanApplication) getApplication();
                ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
                // Boot parameters go into the start command only when no destinations are
                // registered; with destinations present, onExecuted later shows the 'destinations
                // will be cancelled' message for a program call instead.
                if( dest.getDestRegistCount("all") == 0){
                    params.put(SmartAppCmdId.KEY_BOOT_PARAMS, mBootParams);
                }

                // After recreation, the job, destination, auth and timer values stored by
                // onSaveInstanceState are handed to the start command under the same keys. onPause
                // clears mSavedInstanceState, so this happens only on the first resume after
                // recreation.
                if (mSavedInstanceState != null) {
                    String jobSetting    = (String) mSavedInstanceState.get("ScanSetting");
                    String destSetting   = (String) mSavedInstanceState.get("AddressSetting");
                    String restrict      = (String) mSavedInstanceState.get("RestrictDevice");
                    String[] restrictArray = mSavedInstanceState.getStringArray("RestrictDeviceArray");
                    String restrictMap = mSavedInstanceState.getString("RestrictDeviceMap");
                    String userCode      = (String) mSavedInstanceState.get("UserCode");
                    Long   timer         = (Long) mSavedInstanceState.get(KEY_TIMER);

                    params.putString("ScanSetting", jobSetting);
                    params.putString("AddressSetting", destSetting);
                    params.putString("RestrictDevice", restrict);
                    params.putStringArray("RestrictDeviceArray", restrictArray);
                    params.putString("RestrictDeviceMap", restrictMap);
                    params.putString("UserCode", userCode);
                    params.put(KEY_TIMER, timer);
                }

                sendNotifyLaunch();

                if (mBootParams != null) {

                    if (mBootParams.containsKey("PROGRAM_NO")) {

                        // onStartProgram and onStartHistory remove their key from mBootParams and
                        // sound the buzzer when loading is refused.
                        onStartProgram(mBootParams);

                    }
                    if (mBootParams.containsKey("INFO_JOB_DATA")) {

                        onStartHistory(mBootParams);

                    }
                }

                AppAuthState authState;
                String[] panel = mSmartApp.getCharge().getPanelInfo();
                authState = mSmartApp.getCharge().getAppAuthState();
                if (panel != null && panel.length > 0 && AppAuthState.UNLIMITED != authState) {
                    // パネル情報があり無制限でない場合はプログレスバーを表示
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
                }

                if (AppInfoState.INVALID_LOAD == mSmartApp.getApp().getAppInfoState() ) {
                    // アプリ情報のロードに失敗している場合はリスタート要求
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_REQUEST_RESTART, new ParamSet()));
                }

                if (isShowCertificationMessage()) {
                    // ダイアログ表示復帰
                    params.putBoolean("IS_GET_AUTH_STATE", true);

                }

                // Shortcut mode is chosen by the CREATE_SHORTCUT intent action; ENABLE_BACK_BUTTON
                // passes the back-key state the superclass reports for the top fragment.
                boolean isShortMode = "android.intent.action.CREATE_SHORTCUT"
                        .equals(getIntent().getAction());
                params.putBoolean("IS_SHORTCUT_MODE", isShortMode);
                params.putInt("ENABLE_BACK_BUTTON", checkBackkeyEnableInTopFragment());

                // mAppStart is kept so onPause can cancel a start that has not finished before
                // sending REQUEST_APPSTOP.
                mAppStart = new SmartAppStartCommand(params);
                mSmartApp.executeCommand(mAppStart);
                // Option Menu更新
                upDateOptionMenu();

            }
        };
        if (mSmartApp != null) {
            r.run();
        } else {
            // Kept until onServiceConnected runs it once; onPause clears it, so a bind completing
            // after the pause does not start the app.
            mStartAndConnected = r;
        }
        boolean isShortMode = "android.intent.action.CREATE_SHORTCUT"
                .equals(getIntent().getAction());
        // changeShortcutMode acts only on a change of mode, so repeated resumes in the same mode
        // leave the fragments alone.
        changeShortcutMode(isShortMode);
        // MainActivityの前面表示状態を保持
        SmartScanApplication.setIsMainActivityInFront(true);
    }


    /**
     * Marks the activity as not in front, which makes dispatchTouchEvent consume touches, shows a
     * wait dialog over a certificate message, cancels any pending start command and asks the
     * service to stop the app. Clearing mStartAndConnected and mSavedInstanceState keeps a later
     * connection or resume from replaying this cycle's start or restoring saved state again.
     */
    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");

        super.onPause();
        // MainActivityの前面表示状態を保持
        SmartScanApplication.setIsMainActivityInFront(false);
        if (isShowCertificationMessage()) {
            // 証明書チェックメッセージ表示中はwait表示を行う
            sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_SHOW_DIALOG_PLEASE_WAIT,
                    null));
        }
        if (mSmartApp != null) {
            if (mAppStart != null) {
                mAppStart.cancel();
                mAppStart = null;
            }
            // アプリ停止コマンド発行
            mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP));
        }
        mStartAndConnected = null;
        mSavedInstanceState = null;
    }


    /**
     * Stores nothing while startup is unfinished, so a recreation during startup starts without
     * saved settings. Otherwise the job and destination settings are JSON-encoded, the auth
     * restriction, user code, panel info and auto-reset timeout stored, and the shown dialogs and
     * two-line message saved for restoreMessage; onResume feeds the setting keys back to the start
     * command.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mStartupState == StartupState.START) {
            return;
        }

        Logger.d(TAG, " onSaveInstanceState");

        String jobSetting = null;
        String destSetting = null;
        String restrict = null;
        String[] restrictArray = null;
        String restrictMap = null;
        String userCode = null;

        // isCign is a local false, so createSettingData and createRestoreSettingData are both
        // called with false.
        boolean isCign = false;
        ScanJobSettingDataHolder jobDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication())
                .getJobSettingHolder();

        // jobSetting取得
        Map<String, Object> jobSettingMap = jobDataHolder.createSettingData(isCign);
        jobDataHolder.addPdfSecuritySetting(jobSettingMap);
        jobSetting = getJsonData(jobSettingMap);

        // destSetting取得
        ScanDestinationSettingDataHolder destDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getApplication())
                .getDestinationSettingDataHolder();
        Map<String, Object> destSettingMap = destDataHolder.createRestoreSettingData(isCign);
        destSetting = getJsonData(destSettingMap);

        AuthSettingDataHolder authDataHolder = ((SmartScanApplication) getApplication())
                .getAuthSettingDataHolder();

        // 自動リセット用の制限対象機器取得
        restrict = authDataHolder.getCurRestrictDevice();

        if (mSmartApp != null) {
            SmartScanCharge charge = (SmartScanCharge) mSmartApp.getCharge();
            restrictArray = charge.getPanelInfo();
            // restrictArray and restrictMap stay null without a service; getJsonData turns an
            // encoding failure into '{}' rather than null.
            restrictMap = getJsonData(charge.getPanelInfoMap());
        }

        // userCode取得
        userCode = authDataHolder.getUserCode();

        outState.putString("ScanSetting", jobSetting);
        outState.putString("AddressSetting", destSetting);
        outState.putString("RestrictDevice", restrict);
        outState.putString("UserCode", userCode);
        outState.putStringArray("RestrictDeviceArray", restrictArray);
        outState.putString("RestrictDeviceMap", restrictMap);
        if (mSmartApp != null) {
            outState.putLong(KEY_TIMER, mSmartApp.getAutoResetTimer().getTimeoutMillis());
        }

        Map<String, ArrayList<Map<String, Object>>> saveDialogInfo = getSaveDialogMessage();
        // An empty dialog map is not stored, so restoreMessage finds no KEY_DIALOG_MESSAGE and
        // restores no dialogs. The cast works because HashMap is Serializable; its contents must
        // be serializable as well for the bundle to be written.
        if (saveDialogInfo.size() != 0) {
            outState.putSerializable(KEY_DIALOG_MESSAGE, (Serializable) saveDialogInfo);
        }

        Pair<String, ArrayList<Map<String, Object>>> msg = getSave2LineMessage();
        if (msg != null) {
            // first is null when no two-line message is stored; the info list is stored even when
            // it is null.
            if (msg.first != null) {
                outState.putString(KEY_2LINE_MESSAGE, msg.first);
                outState.putSerializable(KEY_2LINE_ADD_INFO, msg.second);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key makes Android rebuild the options menu before the key is handled normally.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            invalidateOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *ダイアログを復旧する
     */
    @SuppressWarnings("unchecked")
    private void restoreMessage() {
        // Replays dialogs saved by onSaveInstanceState: each saved ID is registered again in
        // mSaveMessageDialog and shown as UIEVENT_ORIGINAL_MESSAGE with its additional info, then
        // the two-line message likewise. It does nothing once onPause has cleared
        // mSavedInstanceState; the start command's onExecuted calls it unless the service reports
        // RESTART.
        if (mSavedInstanceState != null) {
            Map<String, ArrayList<Map<String, Object>>> errorList =
                    (Map<String, ArrayList<Map<String, Object>>>)
                    mSavedInstanceState.getSerializable(KEY_DIALOG_MESSAGE);
            if (errorList != null) {
                Logger.i(TAG, "restoreDialog:" + errorList.toString());
                for (String msgID : errorList.keySet()) {
                    // Registering each ID again keeps the restored dialog in the saved map, so a
                    // second recreation before it is closed restores it once more.
                    ArrayList<Map<String, Object>> saveDialogInfo = errorList.get(msgID);
                    ParamSet addParam = new ParamSet();
                    // 退避対象を最新の状態に保持する
                    setSaveDialogMessage(msgID, saveDialogInfo);
                    if (saveDialogInfo != null) {
                        // 追加情報すべてをパラメータにセット
                        AdditionalInfo addinfo = new AdditionalInfo(saveDialogInfo);
                        addParam.put("ORIGINAL_ADDINFO_KEY", addinfo);
                    }
                    addParam.put("ORIGINAL_MSG", msgID);
                    sendUIEvent(new UIEvent(MainActivity.this,
                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
                }
            }

            String twoLineMsg = mSavedInstanceState.getString(KEY_2LINE_MESSAGE);
            if (twoLineMsg != null) {
                Logger.i(TAG, "restore2line:" + twoLineMsg);
                ParamSet addParam = new ParamSet();
                ArrayList<Map<String, Object>> saveDialogInfo =
                        (ArrayList<Map<String, Object>>) mSavedInstanceState
                        .getSerializable(KEY_2LINE_ADD_INFO);
                setSave2LineMessage(twoLineMsg, saveDialogInfo);
                if (saveDialogInfo != null) {
                    AdditionalInfo addinfo = new AdditionalInfo(saveDialogInfo);
                    addParam.put("ORIGINAL_ADDINFO_KEY", addinfo);
                }
                addParam.put("ORIGINAL_MSG", twoLineMsg);
                sendUIEvent(new UIEvent(MainActivity.this,
                        ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
            }
        }
    }

    /**
     * JSONにエンコードする
     */
    private String getJsonData(Object data) {
        // Returns '{}' instead of null when encoding throws EncodedException, so callers get a
        // JSON object text even on that failure.
        String json = null;
        try {
            json = JsonUtils.getEncoder().encode(data);
        } catch (EncodedException e) {
            Log.e(TAG, "Json encode error");
            json = "{}";
        }
        return json;
    }

    /**
     * Every key event of any action reaches this before normal dispatch; without a service no
     * timer is touched.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // 自動リセットタイマーをリスタートする。
        if (mSmartApp != null) {
            SmartScanReset reset = (SmartScanReset) mSmartApp.getAppReset();
            reset.startTimer(null);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Down, up and move events restart the auto-reset timer. The event is then consumed without
     * delivery when the activity is not in front, when touch is disabled, or when multi-touch is
     * off and a pointer-down, down or move arrives with more than one pointer. Returning true
     * tells Android the event was handled, so views never see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 自動リセットタイマーをリセットする。
        if (mSmartApp != null) {
            List<Integer> list = Arrays.asList(
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_MOVE
            );
            // getAction() keeps the pointer index bits, so a secondary pointer's
            // ACTION_POINTER_DOWN never equals these three codes and does not restart the timer.
            if (list.contains(ev.getAction())) {
                ((SmartScanReset) mSmartApp.getAppReset()).startTimer(null);
            }
        }

        boolean ret;
        if (!SmartScanApplication.isMainActivityInFront()) {
            Log.d(TAG, "dispatchTouchEvent:not touchable on MainActivity in Back");
            ret = true;
        } else if (!isTouchable()) {
            Log.d(TAG, "dispatchTouchEvent:not touchable");
            ret = true;
        } else if (!SingleTouchFrameLayout.getMultiTouchable()
                && ev.getPointerCount() > 1
                && (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            Log.d(TAG, "dispatchTouchEvent:not multitouchable:getAction()["
                    + ev.getAction() + "]");
            ret = true;
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    /**
     * オプションメニューを表示するかどうか
     * @return true:表示する
     */
    private boolean isShowOptionMenu() {

        // The menu shows only if all hold: service known, app in the foreground, startup RUN, jobs
        // IDLING, print state IDLE, no SentResultFragment as base, no program edit screen, custom
        // state neither EDIT nor DEFAULT, and no one-touch history or customise menu among the
        // popup's slider children. Each failed check is logged and the result stays false.
        boolean ret = false;

        if (mSmartApp == null) {
            Logger.i(TAG, " not show option Service is null ");
        } else {
            OwnerState owner = mSmartApp.getAppOwner().getOwnerState();
            if (owner != OwnerState.FOREGROUND) {
                Logger.i(TAG, " not show option menu Owner : " + owner);
            } else {

                SmartScanStartup startup = (SmartScanStartup) mSmartApp.getStartup();
                // Reads the service's startup state, not mStartupState, so the menu follows the
                // service even before onExecuted updates the field.
                if (startup.getStartupState() != StartupState.RUN) {
                    Logger.i(TAG, " not show option menu StartupState : " + startup);
                } else {

                    JobsState state = mSmartApp.getJobs().getJobsState();
                    if (state != JobsState.IDLING) {
                        Logger.i(TAG, " not show option menu JobsState : " + state);
                    } else {

                        State print = mSmartApp.getSmartScanSentResult().getPrintState();
                        if (print != State.IDLE) {
                            Logger.i(TAG, " not show option menu PrintState : " + print);
                        } else {

                            Fragment fragment = findShowingFlagmentByTag(TAG_BASE_FRAGMENT);
                            if (fragment != null && fragment instanceof SentResultFragment) {
                                Logger.i(TAG, " not show option menu Show SentResultFragment");
                            } else {

                                if (!isProgramEditDisplay()) {

                                    boolean nextFlag = true;

                                    SmartScanPersonalize personal = mSmartApp.getSmartScanPersonalize();
                                    if (SmartScanPersonalize.CustomState.EDIT == personal.getCustomState()
                                            || SmartScanPersonalize.CustomState.DEFAULT == personal.getCustomState()) {
                                        Logger.i(TAG, " not show option menu Show Custom");
                                        nextFlag = false;
                                    }
                                    if (nextFlag) {
                                        PopupFragment popup = (PopupFragment) getFragmentManager().findFragmentByTag(TAG_POPUP_FRAGMENT);
                                        // Slider children are found by tags 'CHILD:0' up to
                                        // 'CHILD:<count-1>'; with 2 slides, CHILD:0 and CHILD:1
                                        // are checked, and the first match stops the search.
                                        for (int i = 0; i < popup.getFragmentSlider().getSliderCount(); i++) {
                                            Fragment f = popup.getFragmentSlider().getFragmentSliderManager().findFragmentByTag("CHILD:" + i);
                                            if (f instanceof OneTouchJobHistoryListFragment
                                                    || f instanceof CustomizeMenuFragment) {
                                                nextFlag = false;
                                                break;
                                            }
                                        }
                                        if (nextFlag) {
                                            ret = true;
                                        }
                                    }
                                } else {
                                    Logger.i(TAG, " not show option menu Show Program");
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Public so fragments and handlers can re-evaluate the menu after any state change that
     * isShowOptionMenu depends on.
     */
    @Override
    public void upDateOptionMenu() {
        if (isShowOptionMenu()) {
            showOptionMenu();
        } else {
            hideOptionMenu();
        }
    }
    /**
     * 表示中のダイアログメッセージ一覧を取得
     * @return 表示中のメッセージ一覧
     */
    private List<String> getDispMessage() {

        // Returns the messages the scan message fragment reports as shown, or null when that
        // fragment is missing or of another type; callers treat null as no dialog.
        List<String> dispMessage = null;

        // ダイアログ表示の場合
        Fragment messageFragment = getFragmentManager()
                .findFragmentByTag(TAG_SCAN_MESSAGE_FRAGMENT);
        if (messageFragment instanceof ScanMessageFragment) {
            ScanMessageFragment scanMessage = (ScanMessageFragment) messageFragment;
            if (scanMessage != null) {
                dispMessage = scanMessage.getDispDialogMessage();
            }
        }
        return dispMessage;
    }

    /** 送信ジョブ状態の警告メッセージを表示 */
    private void sendNotifyWarnSendJobStateMsg() {
        // The service's warning is sent once for each shown message that is not itself a
        // send-job-state error, so with no dialog on screen nothing is sent; a null warning sends
        // nothing.
        List<String> msgList = getDispMessage();
        if(msgList != null){
            for(String msg : msgList){
                if(!MessageCreater.isSendJobStateErrorMsg(msg)){
                    Message addWarnMsg = mSmartApp.getNotifyWarnSendJobStateMsg();
                    if(addWarnMsg != null){
                        ParamSet addParam = new ParamSet();
                        addParam.put("ORIGINAL_MSG",               addWarnMsg.getMessage());
                        addParam.put("ORIGINAL_ADDINFO_KEY", addWarnMsg.getAdditionalInfo());

                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
                    }
                }
            }
        }
    }

    /**
     * 証明書チェックメッセージを表示しているかを返す
     * @return true:表示している
     */
    private boolean isShowCertificationMessage() {

        // True when either certificate warning, admin confirm or cannot use, is among the shown
        // dialogs; strings MessageId does not recognise map to null and never match.
        boolean ret = false;

        List<String> msgList = getDispMessage();
        if (msgList != null) {
            for (String msg : msgList) {
                MessageId msgId = MessageId.fromString(msg);
                if (MessageId.MSG_CERTIFICATION_WARN_ADMIN_CONFIRM == msgId
                        || MessageId.MSG_CERTIFICATION_WARN_CANNT_USE == msgId) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }


    /**
     * 宛先登録画面を表示
     */
    void showAddressBook() {
        // Opens the address book at tab 0 under the FRAGMENT_ADDRESSBOOK tag; onExecuted calls it
        // at the end of each start that is not a restart.
        ParamSet params = new ParamSet();
        params.putString("FRAGMENT_TAG",
                "FRAGMENT_ADDRESSBOOK");
        params.putInt("ADDRESSBOOK_TAG",
                0);

        sendUIEvent(new UIEvent(MainActivity.this,
                ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK, params));
    }

    /**
     * 原稿位置の有無(stop中)を判断 stop中&原稿無しの場合、ベースフレームの原稿スタートボタン表示色変更
     * @param p
     */
    private void sendWaitNextForOriginalEvent(ParamSet p) {
        // 表示色変更通知
        ScanJobScanningInfo scanningInfo = getScanningInfo(p);
        // When the job pauses waiting for the next original, auto feed mode with an original set
        // also triggers auto start. In every such pause the start button is switched to its
        // waiting form, mIsSend is set to suppress the next preview update, and the remaining wait
        // time and the setting keys that may not change go to the UI. Passing mScanAttributes as
        // the new set with isPre false reduces the placing check to 'an original is set now'.
        if (scanningInfo != null && isWaitNextForOriginal(scanningInfo, getStatusDetails(p))) {
            // 給紙方式自動通知
            if ("auto".equals(((SmartScanApplication) getApplication()).getMachineStatus()
                    .getFeedStartMethod())
                    && null != scanningInfo.getScanningStateReasons()
                        && (scanningInfo.getScanningStateReasons()
                                .getReasons().contains(ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL)
                                || scanningInfo.getScanningStateReasons()
                                .getReasons()
                                .contains(ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE))
                    && isPlacing(mScanAttributes, false)) {
                // 給紙方式自動通知
                sendUIEvent(new UIEvent(MainActivity.this,
                        ScanUIEventId.UIEVENT_CHECK_AUTO_START, new ParamSet()));
            }

            Boolean param0 = new Boolean(false);
            // Stays true until EVENT_NOTIFY_JOBEND clears it; onExecuted skips
            // UIEVENT_UPDATE_PREVIEW_SETTING meanwhile.
            mIsSend = true;
            ParamSet prm = new ParamSet();
            prm.put("CHANGE_NEXT_WAIT_FOR_ORIGINAL", param0);
            prm.put("REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL",
                    scanningInfo.getRemainingTimeOfWaitingNextOriginal());
            // 設定キー取得
            prm.put("NOT_BE_CHANGED_KEY", getNotBeChangedKey(p));
            sendUIEvent(new UIEvent(MainActivity.this,
                    ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, prm));
        }
    }

    /**
     * 次原稿待ちによる一時停止中であるかを判断する
     * @param scanningInfo
     * @param details
     * @return true:次原稿待ちによる一時停止中
     */
    private boolean isWaitNextForOriginal(ScanJobScanningInfo scanningInfo,
            ScanJobStatusDetails details) {
        // True only for PROCESSING_STOPPED. With no reasons, or reasons that include none of the
        // listed causes, the pause counts as waiting for the next original. Any listed cause makes
        // it false, except that USER_REQUEST counts as waiting unless a status detail carries a
        // job-stop message. Example: reasons {MEMORY_OVER} give false; {USER_REQUEST} with no stop
        // detail gives true.
        boolean ret = false;

        if ((scanningInfo != null)
                && (scanningInfo.getScanningState()
                        == ScanJobState.PROCESSING_STOPPED)) {
            if (scanningInfo.getScanningStateReasons() != null
                    && (scanningInfo.getScanningStateReasons()
                        .getReasons()
                        .contains(ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)
                        || scanningInfo.getScanningStateReasons()
                        .getReasons()
                        .contains(ScanJobStateReason.SMIME_WARNING)
                        || scanningInfo.getScanningStateReasons()
                        .getReasons()
                        .contains(ScanJobStateReason.MEMORY_OVER)
                        || scanningInfo.getScanningStateReasons()
                        .getReasons()
                        .contains(ScanJobStateReason.EXCEEDED_MAX_EMAIL_SIZE)
                        || scanningInfo.getScanningStateReasons()
                                .getReasons()
                                .contains(ScanJobStateReason.EXCEEDED_MAX_PAGE_COUNT)
                        || scanningInfo.getScanningStateReasons()
                                .getReasons()
                                .contains(ScanJobStateReason.MAY_NOT_DIVIDE_CORRECTLY)
                        || scanningInfo.getScanningStateReasons()
                                .getReasons()
                                .contains(ScanJobStateReason.EXCEEDED_MAX_PAGE_NO)
                        || scanningInfo.getScanningStateReasons()
                                .getReasons()
                                .contains(ScanJobStateReason.USER_REQUEST))) {
                // Example: {USER_REQUEST, MEMORY_OVER} enters here and gives true unless a detail
                // message maps to MSG_SCN_SCAN_JOB_STOP or MSG_SCN_SCAN_ALL_OWN_JOB_STOP; null
                // details count as no stop request.
                if (scanningInfo.getScanningStateReasons()
                            .getReasons().contains(ScanJobStateReason.USER_REQUEST)) {
                    //「停止」はWaitOrigロジックに入れない。
                    boolean isJobStopRequest = false;
                    if (details != null) {
                        for (GetJobStatusResponseBody.JobStatusDetail detail
                                : details.getJobStatusDetails()) {
                            if ((MessageId.fromString(detail.getMessage()) == MessageId.MSG_SCN_SCAN_JOB_STOP)
                                    || (MessageId.fromString(detail.getMessage()) == MessageId.MSG_SCN_SCAN_ALL_OWN_JOB_STOP)) {
                                isJobStopRequest = true;
                                break;
                            }
                        }
                    }
                    if (!isJobStopRequest) {
                        ret = true;
                    }
                }
            } else {
                ret = true;
            }

        }
        return ret;
    }

    /**
     * ジョブ状態を返す
     * @param p
     * @return ジョブ状態/null:ジョブ状態なし
     */
    private ScanJobScanningInfo getScanningInfo(ParamSet p) {
        // Reads JOB_STATE as a ScanJobAttributeSet; a missing param or key gives null, which
        // callers treat as no job state.
        ScanJobScanningInfo ret = null;
        if (p != null) {
            Object obj = p.get("JOB_STATE");
            if (obj != null) {
                ScanJobAttributeSet attr = (ScanJobAttributeSet) obj;
                ret = attr.get(ScanJobScanningInfo.class);
            }
        }
        return ret;
    }

    /**
     * EVENT_NOTIFY_JOBSTATEからジョブステータス詳細を取得する
     * @param p
     * @return ジョブステータス詳細(取得できない場合はnull)
     */
    private ScanJobStatusDetails getStatusDetails(ParamSet p) {
        // Same lookup as getScanningInfo for the status details; null makes isWaitNextForOriginal
        // skip the job-stop search.
        ScanJobStatusDetails ret = null;

        if (p != null) {
            Object obj = p.get("JOB_STATE");
            if (obj != null) {
                ScanJobAttributeSet attr = (ScanJobAttributeSet) obj;
                ret = attr.get(ScanJobStatusDetails.class);
            }
        }

        return ret;
    }

    /**
     * EVENT_NOTIFY_JOBSTATEから設定キーを取得する
     * @param p
     * @return 設定キーリスト(取得できない場合は空リスト)
     */
    private List<String> getNotBeChangedKey(ParamSet p) {
        // Returns an empty list rather than null when anything is missing, so NOT_BE_CHANGED_KEY
        // always carries a list; otherwise the attribute's own list is returned.
        List<String> ret = new ArrayList<String>();

        if (p != null) {
            Object obj = p.get("JOB_STATE");
            if (obj != null) {
                ScanJobAttributeSet attr = (ScanJobAttributeSet) obj;
                NotBeChangedKey keys = attr.get(NotBeChangedKey.class);
                if (keys != null) {
                    ret = keys.getValue();
                }
            }
        }

        return ret;
    }

    /**
     * Both service getters return the same object, typed for scan-specific or generic callers; it
     * is null until the service is known.
     */
    @Override
    public SmartScanService getScanService() {
        return mSmartApp;
    }


    @Override
    public SmartAppService getAppService() {
        return mSmartApp;
    }

    /**
     * Last attributes stored by EVENT_CHANGE_APPSTATE, onCreate or onExecuted; may be null.
     */
    @Override
    public ScanServiceAttributeSet getScanServiceAttributes() {
        return mScanAttributes;
    }

    /**
     * エラーダイアログ表示を取得
     *
     * @param scanAttribute
     * @return
     */
    private ParamSet getAlertDialogInfo(ScanServiceAttributeSet scanAttribute) {

        // Returns null for null attributes and an empty ParamSet when no error level is reported.
        // For ERROR or FATAL_ERROR it holds STATE and the first reason in the set's iteration
        // order; for lower levels it holds STATE and ADDRESSBOOK_REGISTRATION_SCREEN only when
        // that reason is present. Missing state or reasons become empty strings, so level ERROR
        // with no reasons gives an empty STATE_REASON.
        ParamSet alertDialog = null;
        if (scanAttribute != null) {
            OccuredErrorLevel error = scanAttribute.get(OccuredErrorLevel.class);
            alertDialog = new ParamSet();
            ScannerState scanState = scanAttribute.get(ScannerState.class);
            ScannerStateReasons stateReason = scanAttribute.get(ScannerStateReasons.class);
            if (error != null) {
                if (error == OccuredErrorLevel.ERROR || error == OccuredErrorLevel.FATAL_ERROR) {
                    alertDialog
                            .putString("STATE",
                                    scanState != null ? scanState.toString() : "");
                    alertDialog
                            .putString("STATE_REASON",
                                    (stateReason != null && stateReason.getReasons().size() > 0) ?
                                            stateReason.getReasons().toArray()[0].toString() : "");
                } else {
                    if (stateReason != null) {
                        for (ScannerStateReason reason : stateReason.getReasons()) {
                            if (reason == ScannerStateReason.ADDRESSBOOK_REGISTRATION_SCREEN) {
                                alertDialog.putString("STATE",
                                        scanState != null ? scanState.toString() : "");
                                alertDialog.put("STATE_REASON",
                                        reason.toString());
                            }
                        }
                    }
                }
            }
        }
        return alertDialog;
    }

    /**
     * アドレス帳の取得異常
     */
    private boolean isAddressbookRegistError(ScanServiceAttributeSet scanAttribute) {
        // Checked only while an address-book registration is running. The first matching reason
        // decides: CANCELED closes the progress bar and returns false, FAILED closes it and
        // returns true; with neither reason nothing is sent.
        boolean result = false;
        // アドレス帳更新中のみERROR判定を行う
        if (scanAttribute != null
                && AddressRegistState.IDLE != mSmartApp.getAddressbookRegist().getAddressRegistState()) {
            ScannerStateReasons stateReason = scanAttribute
                    .get(ScannerStateReasons.class);
            if (stateReason != null) {
                for (ScannerStateReason reason : stateReason.getReasons()) {
                    // 一部登録キャンセルの場合はERROR扱いとはしないため、
                    // 本メソッドで返す結果はfalseとする。
                    if (reason == ScannerStateReason.ADDRESSBOOK_REGISTRATION_CANCELED) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                        return result;
                    }

                    if (reason == ScannerStateReason.ADDRESSBOOK_REGISTRATION_FAILED) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                        result = true;
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 認証状態通知を確認し、再認証が必要かを判断する
     */
    private boolean checkAuthStatusNotify() {
        // Re-authentication is needed when the scanner reports notification ON, the user is not
        // machine administrator, and either no user code is held or the app's auth state is
        // LIMITED; the progress bar is shown before returning true.
        boolean ret = false;
        AuthenticationStatusNotification notify = mScanAttributes != null ? mScanAttributes
                .get(AuthenticationStatusNotification.class) : null;
        AuthSettingDataHolder mAuth = ((SmartScanApplication) getApplication())
                .getAuthSettingDataHolder();
        if (AuthenticationStatusNotification.ON == notify
                && (mAuth.getUserCode() == null || AppAuthState.LIMITED == mSmartApp.getCharge()
                .getAppAuthState()) && !mAuth.isMachineAdministrator()) {
            // プログレスバーを表示
            sendUIEvent(new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));

            ret = true;
        }
        return ret;
    }

    /**
     * ダイアログを表示
     *
     * @param id
     * @param info
     */
    private void showDialogMessage(MessageId id,
            AdditionalInfo info) {
        // Every dialog in this activity goes through UIEVENT_ORIGINAL_MESSAGE with the MessageId
        // string; id must be non-null because toString is called on it, and info is attached only
        // when given.
        ParamSet param = new ParamSet();
        param.put("ORIGINAL_MSG", id.toString());
        if (info != null) {
            // 追加情報を追加
            param.put("ORIGINAL_ADDINFO_KEY", info);
        }
        sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
    }

    /**
     * Reports the app status to the application under this activity's class name; callers pass
     * STAT_ERROR with a message resource, or STAT_NORMAL with NO_RES_ID.
     */
    private void setAppState(int state, int stringId, int type) {
        SmartScanApplication app = (SmartScanApplication) getApplication();
        app.setAppStat(MainActivity.class.getName(), state, stringId, type);
    }

    /**
     * フォアグランド時のステータスチェック
     * @param attributes
     */
    private void checkAppState(ScanServiceAttributeSet attributes) {
        // Three outcomes: a scanner busy while this app's jobs are idle shows 'scan in use'.
        // Otherwise, if DSM is allowed and the configuration is missing or permits non-DSM
        // destinations, a machine administrator not yet checked gets the admin confirm warning
        // once, until isAuthChecked is cleared elsewhere. In every other case the DSM destination
        // limit error is shown.
        Logger.i(TAG, "checkAppState call");
        SmartAppJobs.JobsState jobsState = mSmartApp.getJobs().getJobsState();
        ScannerState scanState = null;
        if (attributes != null) {
            scanState = (ScannerState) attributes.get(ScannerState.class);
        }
        AuthSettingDataHolder auth = ((SmartScanApplication) mSmartApp
                .getApplication()).getAuthSettingDataHolder();
        ScanConfigurationDataHolder scanConfig = (ScanConfigurationDataHolder) ((SmartScanApplication) mSmartApp
                .getApplication()).getConfigurationDataHolder();
        if (scanState != null
                && (ScannerState.PROCESSING == scanState || ScannerState.STOPPED == scanState)
                && JobsState.IDLING == jobsState) {
            // スキャン動作中
            showDialogMessage(MessageId.MSG_SCN_SCAN_USED, null);
        }else  if(mIsDsm && (scanConfig.getScanConfig() == null || scanConfig.getScanConfig().getNonDsmDestination())) {
            // DSMによるチェック
            if (!auth.isAuthChecked && auth.isMachineAdministrator()) {
                // The restricted device is cleared before the warning, and the warning shows the
                // restricted role name.
                auth.setCurRestrictDevice(null);
                AdditionalInfo addinfo = MessageCreater.createAdditionalInfo(
                        "user_name", auth.getRestrictRoleName());
                auth.isAuthChecked = true;
                showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_ADMIN_CONFIRM,
                        addinfo);
            }
        } else {
            showDialogMessage(MessageId.MSG_SCN_DSM_DESTINATION_LIMIT_ERR, null);
        }
    }

    /**
     * プログラム呼び出しM/C実行
     * @param no プログラムNo
     */
    private void requestCallProgram(int no) {

        // With destinations already registered, the number is parked in mProgramCallParams and a
        // 'destinations will be cancelled' message shown; UIEVENT_CONTINUE_CALL_PROGRAM later runs
        // callProgram with it. Without destinations the boot params go into the start command,
        // after a reset when startup has finished. Either way a restart is requested and a new
        // start command sent, in the first case with no boot params.
        Bundle bootParams = new Bundle();
        bootParams.putInt("PROGRAM_NO", no);
        mBootParams = bootParams;
        ParamSet params = new ParamSet();
        ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
        if ( dest.getDestRegistCount("all") > 0 ) {
            mProgramCallParams = bootParams;
            ParamSet params2 = new ParamSet();
            params2.put("ORIGINAL_MSG", MessageId.MSG_SCN_PROGRAM_DEST_WILL_BE_CANCELLED.toString());
            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params2));
        } else{
            params.put(SmartAppCmdId.KEY_BOOT_PARAMS, mBootParams);
            // 起動完了後はリセットを行う
            if (mStartupState != StartupState.START) {
                {
                    ParamSet addParam = new ParamSet();
                    addParam.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                    sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, addParam));
                }
            }
        }
        mAppStart = new SmartAppStartCommand(params);
        sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        if (mSmartApp != null) {
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * まとめて送信のショートカット表示判別
     * @return
     */
    @Override
    public boolean isShortcutMode() {
        return mIsShortcutMode;
    }

    /**
     * Background task that polls for the machine model name every 3 seconds until a non-empty name
     * is found and stores it in the job setting holder; a name already stored ends the loop at
     * once. Exceptions from the service are ignored and the poll repeats. onPostExecute runs on
     * the main thread and, for names containing either listed code, shows 'cannot use' and sets
     * the app status.
     */
    private class CheckModelNameTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... p) {

            ScanJobSettingDataHolder jobDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication()).getJobSettingHolder();
            String modelName =  jobDataHolder.getModelName();

            // There is no retry limit: the task keeps polling until a name arrives, and an
            // interrupt is printed and polling continues.
            while (modelName == null || modelName.isEmpty()) {

                try {
                    modelName = mSmartApp.getMachineStatus().getModelName();
                } catch (Exception e) {
                }


                if (modelName == null || modelName.isEmpty()) {
                    try {
                        Thread.sleep(3*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    jobDataHolder.setModelName(modelName);
                    break;
                }
            }

            return modelName;
        }

        // Handle the results.
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                Logger.i(TAG, "modelName:" + result);
                // Each listed code is searched anywhere in the model name with indexOf, so a name
                // that merely contains it matches.
                if (result.indexOf("C306Z") != -1 || result.indexOf("C406Z") != -1) {
                    showDialogMessage(MessageId.MSG_SCN_NOTUSE_APPLICATION, null);
                    setAppState(SmartAppApplication.STAT_NORMAL, SmartAppApplication.NO_RES_ID, SmartAppApplication.TYPE_NOT_JOB);
                }
            }
        }

    }

    /**
     * REQUEST_APPSTART command whose callbacks finish startup on the activity side: onExecuted on
     * completion, onAborted and onCanceled for the other outcomes, with onPause cancelling it.
     * Results come from getResults.
     */
    private class SmartAppStartCommand extends SmartAppCommand{

        public SmartAppStartCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_APPSTART, params);
        }

        /**
         * Shortcut mode only closes the progress bar and refreshes state; during shutdown the app
         * is finished. Otherwise the send-job-state warning is raised, a wait dialog over a
         * certificate message closed, and either users without rights get the 'cannot use' warning
         * or startup is completed as below.
         */
        @Override
        protected void onExecuted() {
            Logger.i(TAG, "AppStart End.");
            Logger.i(TAG, "[BOOTLOG] ### Seq-73 ###");

            if (mIsShortcutMode) {
                // タッチ操作の有効化
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
            } else if (mSmartApp.getSystem().getShutdownState()) {
                // シャットダウン時の場合(本アプリを終了させる)
                sendUIEvent(new UIEvent(MainActivity.this,
                        ScanUIEventId.UIEVENT_CLICK_APP_FINISH, new ParamSet()));

            } else {

                sendNotifyWarnSendJobStateMsg();
                AuthSettingDataHolder auth = ((SmartAppApplication) getApplication()).getAuthSettingDataHolder();

                if (isShowCertificationMessage() && auth.isLoginState()) {
                    // 証明書チェックメッセージの表示中の場合はwait表示を閉じる
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_CLOSE_DIALOG_PLEASE_WAIT, null));
                }

                if (!auth.isFunctionAvailableUserLogin() && !auth.isMachineAdministrator()) {
                    //権限がない場合は、メッセージを表示
                    AdditionalInfo addinfo = null;
                    if (auth.isLoginState()) {
                        if ("not_admin_user".equals(auth.getRestrictRoleName())) {
                            addinfo = MessageCreater.createAdditionalInfo("user_name", auth.getLoginUserName());
                        } else {
                            addinfo = MessageCreater.createAdditionalInfo("user_name", auth.getRestrictRoleName());
                        }
                    }
                    showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_CANNT_USE, addinfo);
                } else {
                    StartupState state = mSmartApp.getStartup().getStartupState();
                    OwnerState owner = mSmartApp.getAppOwner().getOwnerState();
                    AppInfoState appInfo = mSmartApp.getApp().getAppInfoState();
                    // First completion only (mStartupState still START) with app info loaded: job
                    // settings are redrawn, touch is locked while a job is being recovered, and
                    // the one-touch history list opens when configured.
                    if (StartupState.START == mStartupState
                            && AppInfoState.LOADED == appInfo
                        ) {
                        sendUIEvent(new UIEvent(MainActivity.this,
                                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new ParamSet()));
                        // ジョブリカバリ中の場合、タッチ操作を無効にする
                        SmartScanJobs jobs = (SmartScanJobs) mSmartApp.getJobs();
                        if (jobs.getRecoveryJobid() != null) {
                            // Touch stays locked until EVENT_NOTIFY_JOB_RECOVERY re-enables it.
                            setTouchableLong(false);
                        }
                        // ONETOUCH画面を表示する項目
                        SmartScanPersonalize personalize = mSmartApp.getSmartScanPersonalize();
                        if ((OneTouchJobState.ON_STARTUP == personalize.getOneTouchJobState()
                             || OneTouchJobState.ON_STARTUP_SHORTCUT == personalize.getOneTouchJobState())
                          && mSmartApp.getSystem().getHddState() == SmartAppSystem.HddState.CONNECT) {
                            ParamSet params = new ParamSet();
                            params.put("FRAGMENT", OneTouchJobHistoryListFragment.newInstance());
                            params.put("TRANSPARENT", false);
                            params.put("FRAGMENT_ANIMATION",
                                    FragmentAnimation.ANIMATION_POPUP_OPEN);
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
                        }
                    }
                    // RUNかつフォアグランドの場合のみ起動状態を更新する
                    if (state == StartupState.RUN && owner == OwnerState.FOREGROUND  ) {
                        // mStartupState leaves START only here; a start that completes in the
                        // background or in another state keeps startup marked unfinished, and the
                        // first-completion block above runs again next time.
                        mStartupState = state;
                    }

                    // リスタートでない場合のみ実行
                    if (state != StartupState.RESTART) {
                        restoreMessage();

                        // mIsSend is true while the job waits for the next original, and the
                        // preview settings are then left as they are.
                        if (!mIsSend) {// 送信完了表示を抑制していない場合
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, null));
                        }
                        // APP_STATE from the command results wins; otherwise the app's current
                        // attribute set is used and put into params, so the UIEVENT_CHANGE_STATE
                        // below always carries it.
                        ParamSet params = getResults();
                        if (params.containsKey("APP_STATE")) {
                            mScanAttributes = (ScanServiceAttributeSet) params
                                    .get("APP_STATE");
                        } else {
                            mScanAttributes = ((SmartScan) mSmartApp.getApp())
                                    .getServiceAttributeSet();
                            params.put("APP_STATE", mScanAttributes);
                        }
                        // 前回の復元実行結果を画面表示
                        if (params.containsKey(SmartAppCmdId.KEY_LOAD_HISTORY_RESULT)) {
                            int result = params.getInt(
                                    SmartAppCmdId.KEY_LOAD_HISTORY_RESULT, -1);
                            updateHistoryResult(result);
                        } else {
                            // Without a history result, a history boot request shows the
                            // 'destinations will be cancelled' message instead.
                            if (mBootParams != null) {
                                if (mBootParams.containsKey("INFO_JOB_DATA")) {
                                    ParamSet addParam = new ParamSet();
                                    addParam.put("ORIGINAL_MSG", MessageId.MSG_SCN_HISTORY_DEST_WILL_BE_CANCELLED.toString());
                                    sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
                                }
                            }
                        }
                        params.putParamSet("ALERT_DIALOG",
                                getAlertDialogInfo(mScanAttributes));
                        UIEvent intent = new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CHANGE_STATE, params);
                        sendUIEvent(intent);
                        // PROGRAM_ALL_CHANGENUM_RESULT defers the program: a please-wait message
                        // is shown and an address-book reload requested, and
                        // EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END then runs callProgram. Any other
                        // program result is applied at once by updateProgramResult, which removes
                        // PROGRAM_NO from mBootParams, so the message branch below runs only when
                        // the program was not loaded here.
                        boolean isAllChangenum = false;
                        if (params.containsKey(SmartAppCmdId.KEY_LOAD_PROGRAM_RESULT)) {
                            ParamSet programParam = params
                                    .getParamSet(SmartAppCmdId.KEY_LOAD_PROGRAM_RESULT);
                            if (programParam != null
                                    && programParam
                                            .containsKey("PROGRAM_ALL_CHANGENUM_RESULT")) {
                                isAllChangenum = true;
                            } else {
                                updateProgramResult(programParam);
                            }
                        }
                        if (mBootParams != null) {
                            if (mBootParams.containsKey("PROGRAM_NO")) {
                                mProgramCallParams = mBootParams;
                                if (isAllChangenum) {
                                    showDialogMessage(
                                            MessageId.MSG_SCN_MANAGED_OR_RESTORED_PLS_WAIT, null);
                                    mSmartApp
                                            .notifyEvent(
                                                    SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED,
                                                    new ParamSet());
                                } else {
                                    showDialogMessage(
                                            MessageId.MSG_SCN_PROGRAM_DEST_WILL_BE_CANCELLED, null);
                                }
                            }
                        }
                        /*
                         * 宛先登録を表示
                         */
                        showAddressBook();
                    }

                    // Skipped while a return to online is pending; EVENT_CHANGE_APPINFO runs the
                    // same check once app info is reloaded.
                    if (mScanAttributes != null && !mIsOnline) {
                        checkAppState(mScanAttributes);
                    }

                    // After recreation, the base settings are reset and any leftover preview
                    // fragment is removed with a fade.
                    if (mSavedInstanceState != null) {
                        Logger.d(TAG, "SavedInstanceState != null");
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_RESET_BASE_SETTING, null));
                        // プレビュー画面を閉ざす
                        Fragment preview = getFragmentManager().findFragmentById(R.id.smartapp_main_preview);
                        if (preview != null) {
                            preview.getFragmentManager().beginTransaction()
                                   .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                                   .setCustomAnimations(
                                           R.animator.animation_popup_fadein,
                                           R.animator.animation_popup_fadeout)
                                   .remove(preview)
                                   .commit();
                        }
                    }

                    // 無制限または機器管理者で、ONLINEかつアドレス帳登録中でない場合は再通信表示解除
                    if (getResults().getInt("OWNER_RESULT", -1) == 0
                            && (AppAuthState.UNLIMITED  == mSmartApp.getCharge().getAppAuthState()
                                || auth.isMachineAdministrator())
                            && OfflineMode.ONLINE == mSmartApp.getSystem().getOfflineMode()
                            && AddressRegistState.IDLE == mSmartApp.getAddressbookRegist().getAddressRegistState()) {
                        // The progress bar shown in onResume for limited panel info is closed here
                        // only when all conditions hold; otherwise it stays until another event
                        // closes it.
                        sendUIEvent(new UIEvent(MainActivity.this,
                                UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                    }

                    // Option Menu更新
                    upDateOptionMenu();
                    // 手動宛先履歴を読み込む
                    ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
                    // The manual destination history is loaded on the service's command thread
                    // rather than here, and only while isHistoryCreated is false.
                    final ManualDestinationHistoryDataManager udm = dest.getManualDestinationHistoryDataManager();
                    if (!udm.isHistoryCreated()) {
                        mSmartApp.runOnCommandThread(new Runnable() {

                            @Override
                            public void run() {
                                udm.loadHistory();
                            }
                        });
                    }
                    // 機種名を非同期で確認する
                    CheckModelNameTask checkModelNameTask = new CheckModelNameTask();
                    // THREAD_POOL_EXECUTOR lets the polling task run beside other AsyncTasks
                    // instead of occupying the default serial executor.
                    checkModelNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        /**
         * Mirrors the refusal branch of EVENT_INVALID_APPINFO: users without rights get the
         * 'cannot use' warning, others the DSM limit error or the 'cannot use' dialog, with the
         * error status set only after startup in the foreground. Shortcut mode only closes the
         * progress bar and refreshes state.
         */
        @Override
        protected void onAborted() {
            if (mIsShortcutMode) {
                // タッチ操作の有効化
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
            } else {
                AuthSettingDataHolder auth = ((SmartAppApplication) getApplication()).getAuthSettingDataHolder();
                if (isShowCertificationMessage() && auth.isLoginState()) {
                    // 証明書チェックメッセージの表示中の場合はwait表示を閉じる
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_CLOSE_DIALOG_PLEASE_WAIT, null));
                }

                if (!auth.isFunctionAvailableUserLogin() && !auth.isMachineAdministrator()) {
                    //権限がない場合は、メッセージを表示
                    AdditionalInfo addinfo = null;
                    if (auth.isLoginState()) {
                        if ("not_admin_user".equals(auth.getRestrictRoleName())) {
                            addinfo = MessageCreater.createAdditionalInfo("user_name", auth.getLoginUserName());
                        } else {
                            addinfo = MessageCreater.createAdditionalInfo("user_name", auth.getRestrictRoleName());
                        }
                    }
                    showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_CANNT_USE, addinfo);
                } else {
                    if (!mIsDsm) {
                        showDialogMessage(MessageId.MSG_SCN_DSM_DESTINATION_LIMIT_ERR, null);
                    } else {
                        showDialogMessage(MessageId.MSG_SCN_NOTUSE_APPLICATION, null);
                        OwnerState owner = mSmartApp.getAppOwner().getOwnerState();
                        if (mStartupState != StartupState.START
                                && owner == OwnerState.FOREGROUND) {
                            // フォアグランド時に使用不可になった場合はエラーセットのみ行う
                            setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_012, SmartSDKApplication.TYPE_NOT_JOB);
                        }
                    }
                }
            }
        }

        /**
         * A start cancelled by onPause still applies history and program results it had already
         * produced; a program result with PROGRAM_ALL_CHANGENUM_RESULT is not applied here.
         */
        @Override
        protected void onCanceled() {
            // 証明書チェックメッセージダイアログの表示を閉じる
            AuthSettingDataHolder auth = ((SmartAppApplication) getApplication()).getAuthSettingDataHolder();
            if (isShowCertificationMessage() && auth.isLoginState()) {
                // 証明書チェックメッセージの表示中の場合はwait表示を閉じる
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CLOSE_DIALOG_PLEASE_WAIT, null));
            }

            ParamSet params = getResults();
            // 前回の復元実行結果を保持
            if (params.containsKey(SmartAppCmdId.KEY_LOAD_HISTORY_RESULT)) {
                int result = params.getInt(SmartAppCmdId.KEY_LOAD_HISTORY_RESULT, -1);
                updateHistoryResult(result);
            }

            if (params.containsKey(SmartAppCmdId.KEY_LOAD_PROGRAM_RESULT)) {
                ParamSet programParam = params.getParamSet(SmartAppCmdId.KEY_LOAD_PROGRAM_RESULT);
                if (programParam != null
                        && !programParam
                                .containsKey("PROGRAM_ALL_CHANGENUM_RESULT")) {
                    updateProgramResult(programParam);
                }
            }
        }

    }

    /**
     * ComfirmManager生成
     * @return CallComfirmManager
     */
    private CallComfirmManager createComfirmManager() {
        // Creates the manager on first use and reuses it; getComfirmManager returns null until
        // this has run, which is why every caller of the getter checks for null.
        if (mComfirmManager == null) {
            mComfirmManager = new CallComfirmManager(this, MainActivity.this);
        }
        return mComfirmManager;
    }

    /**
     * ComfirmManager取得
     * @return CallComfirmManager
     */
    private CallComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    /**
     * ComfirmManagerCallクラス
     */
    private class CallComfirmManager extends CertificationManager {

        /**
         * CertificationManager bound to this activity as both parent and UI manager. When the base
         * class calls upDate, mIsCallProgramDigitCheck is cleared, so a later 'not selected'
         * answer no longer switches the digital-signature PDF off.
         */
        public CallComfirmManager(Activity parent, UIManager uiManager) {
            super(parent, uiManager, 6);
        }

        @Override
        protected void upDate() {
            mIsCallProgramDigitCheck = false;
        }

    }

    /** CallComfirmManager */
    CallComfirmManager mComfirmManager = null;

    /**
     * 前回の復元実行結果を画面表示
     * @param result 復元結果コード
     */
    private void updateHistoryResult(int result) {
        // -1 means nothing to show. For any other code the popup closes, base settings reset and
        // job settings redraw; codes 1 to 3 then show their mapped message, while any other code
        // runs the certificate check instead. Finally the ADF custom-size range is checked and the
        // defaults compared.
        if (result == -1) {
            Logger.d(TAG, "Can't load HistoryInfo");
        } else {
            ParamSet param2 = new ParamSet();
            param2.put("FRAGMENT_ANIMATION",
                    FragmentAnimation.ANIMATION_POPUP_CLOSE);
            sendUIEvent(new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param2));
            sendUIEvent(new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_RESET_BASE_SETTING, param2));

            ParamSet setParam = new ParamSet();
            sendUIEvent(new UIEvent(MainActivity.this,
                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, setParam));


            // エラーを表示
            String msg = HISTORY_RESULT_MAP.get(result);
            if (msg != null) {
                ParamSet msgParam = new ParamSet();
                msgParam.put("ORIGINAL_MSG", msg);
                sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
            } else {
                // 証明書チェック
                CallComfirmManager confirm = createComfirmManager();
                // When comfirmCertification returns true the flag is raised, and
                // UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE reads it.
                if (confirm.comfirmCertification()) {
                    mIsCallProgramDigitCheck = true;
                }
            }

            ParamSet addParam = null;
            ScanJobSettingDataHolder mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication()).getJobSettingHolder();
            try {

                // A NullPointerException anywhere while gathering the sizes or the length unit
                // skips the range check and leaves addParam null, so no range message is shown.
                addParam = mScanJobSettingDataHolder.checkAdfRange(
                        Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange()),
                        Double.valueOf(mScanJobSettingDataHolder.getCustomSizeYRange()),
                        ((SmartScanApplication) getApplication()).getMachineStatus().getDisplayLengthUnit());
            } catch ( NullPointerException e) {
            }

            if (addParam != null) {
                sendUIEvent(new UIEvent(MainActivity.this,
                        ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
            }

            mScanJobSettingDataHolder.checkChangeDefault();
        }
    }

    /**
     * プログラム結果を画面表示
     * @param param プログラム読み込み結果
     */
    private void updateProgramResult(ParamSet param) {
        // Applies a program-load result. PROGRAM_NO is removed from mBootParams first, so
        // onExecuted no longer treats the call as pending. RESULT_CODE -1, or none, shows a
        // generic error; otherwise settings redraw, the popup closes, base settings reset, flagged
        // destination errors show for a non-zero code, a toast names the program when in front,
        // and the certificate and ADF range checks follow.
        if (param != null) {

            if (mBootParams != null) {
                mBootParams.remove("PROGRAM_NO");
            }

            int rc = param.getInt(
                    "RESULT_CODE", -1);
            if (rc == -1) {
                Logger.d(TAG, "Can't load program");
                showDialogMessage(MessageId.MSG_SCN_OTHER_ERROR, null);
            } else {
                ParamSet setParam = new ParamSet();

                sendUIEvent(new UIEvent(MainActivity.this,
                        ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, setParam));

                ParamSet param2 = new ParamSet();
                param2.put("FRAGMENT_ANIMATION",
                        FragmentAnimation.ANIMATION_POPUP_CLOSE);

                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param2));
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_RESET_BASE_SETTING, null));

                if (rc != 0) {
                    // エラーを表示
                    ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getApplication()).getDestinationSettingDataHolder();
                    Map<MessageId, Boolean> map = dest.getCallProgramErrorMessage();
                    // Each MessageId whose flag is true is shown as its own dialog.
                    for (MessageId key : map.keySet()) {
                        if (map.get(key)) {
                            showDialogMessage(key, null);
                        }
                    }
                }
                if (SmartScanApplication.isMainActivityInFront()) {
                    int no = param.getInt("PROGRAM_NO", 0);
                    String name = param.getString("PROGRAM_NAME", "");
                    // Example: program 12 named 'Weekly' gives '<12>Weekly', passed to showToast
                    // with 2000.
                    String msg = "<" + no + ">" + name;
                    showToast(msg, 2000);
                }

                // 証明書チェック
                CallComfirmManager confirm = createComfirmManager();
                if (confirm.comfirmCertification()) {
                    // プログラム呼び出しM/Cデジタル署名チェックのYesNo押下時メッセージ表示フラグ
                    mIsCallProgramDigitCheck = true;
                }

                ParamSet addParam = null;
                ScanJobSettingDataHolder mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getApplication()).getJobSettingHolder();
                try {

                    addParam = mScanJobSettingDataHolder.checkAdfRange(
                            Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange()),
                            Double.valueOf(mScanJobSettingDataHolder.getCustomSizeYRange()),
                            ((SmartScanApplication) getApplication()).getMachineStatus().getDisplayLengthUnit());
                } catch ( NullPointerException e) {
                }

                if (addParam != null) {
                    sendUIEvent(new UIEvent(MainActivity.this,
                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, addParam));
                }

                mScanJobSettingDataHolder.checkChangeDefault();
            }
        }
    }

    /** プログラム呼び出し後の証明書チェックでデジタル署名確認中かどうか */
    private boolean mIsCallProgramDigitCheck = false;

    /**
     * プログラム呼び出し出来るかどうか
     * @param no プログラムNo
     * @return true:可/false:不可
     */
    private boolean isEnableLoadProgram(int no) {

        // Refuses numbers of 0 or below, a missing service, running or reserving jobs, any shown
        // dialog, a visible legacy screen, or an open program edit screen; only when all checks
        // pass is it true. Example: number 3 with jobs IDLING and nothing displayed returns true.
        boolean result = false;

        if (no <= 0) {
            Logger.d(TAG, "Can't load program. invalid no:" + no);
        } else if (mSmartApp == null) {
            Logger.d(TAG, "Can't judge load program. can't get service");
        }  else {
            SmartAppJobs.JobsState jobsState = mSmartApp.getJobs().getJobsState();
            if (SmartAppJobs.JobsState.RUNNING.equals(jobsState)
                    || SmartAppJobs.JobsState.RESERVING.equals(jobsState)) {
                Logger.d(TAG, "Can't load program. job running:" + jobsState);
            } else {
                // ダイアログが表示されている場合はFalse
                Fragment messageFragment = getFragmentManager().findFragmentByTag(
                        TAG_SCAN_MESSAGE_FRAGMENT);
                if (messageFragment instanceof ScanMessageFragment) {
                    ScanMessageFragment scanMessage = (ScanMessageFragment) messageFragment;
                    if (scanMessage != null && scanMessage.getDispDialogMessage().size() != 0) {

                        // ダイアログが表示されている場合はFalse
                        Logger.d(TAG, "Can't judge load program. dialog disp");
                        return result;
                    }
                }

                // LEGACYが表示されている場合はFalse
                LegacyFragment legacy = (LegacyFragment) getFragmentManager().findFragmentByTag(
                        TAG_LEGACY_FRAGMENT);
                if (legacy.isLegacyDispState()) {
                    Logger.d(TAG, "Can't judge load program. legacy disp");
                } else if (isProgramEditDisplay()) {
                    // プログラム新規登録・削除が表示されている場合
                    Logger.d(TAG, "Can't judge load program. program edit disp");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 履歴呼び出し出来るかどうか
     * @param data 履歴データ
     * @return true:可/false:不可
     */
    private boolean isEnableLoadHistory(String data) {

        // Same checks as isEnableLoadProgram, with a null history string taking the place of an
        // invalid number.
        boolean result = false;
        if (data == null) {
            Logger.d(TAG, "Can't load hisotry. data is null");
        } else if (mSmartApp == null) {
            Logger.d(TAG, "Can't judge load hisotry. can't get service");
        }  else {
            SmartAppJobs.JobsState jobsState = mSmartApp.getJobs().getJobsState();
            if (SmartAppJobs.JobsState.RUNNING.equals(jobsState)
                    || SmartAppJobs.JobsState.RESERVING.equals(jobsState)) {
                Logger.d(TAG, "Can't load hisotry. job running:" + jobsState);
            } else {
                // ダイアログが表示されている場合はFalse
                Fragment messageFragment = getFragmentManager().findFragmentByTag(
                        TAG_SCAN_MESSAGE_FRAGMENT);
                if (messageFragment instanceof ScanMessageFragment) {
                    ScanMessageFragment scanMessage = (ScanMessageFragment) messageFragment;
                    if (scanMessage != null && scanMessage.getDispDialogMessage().size() != 0) {

                        // ダイアログが表示されている場合はFalse
                        Logger.d(TAG, "Can't judge load hisotry. dialog disp");
                        return result;
                    }
                }

                // LEGACYが表示されている場合はFalse
                LegacyFragment legacy = (LegacyFragment) getFragmentManager().findFragmentByTag(
                        TAG_LEGACY_FRAGMENT);
                if (legacy.isLegacyDispState()) {
                    Logger.d(TAG, "Can't judge load hisotry. legacy disp");
                } else if (isProgramEditDisplay()) {
                    // プログラム新規登録・削除が表示されている場合
                    Logger.d(TAG, "Can't judge load hisotry. program edit disp");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
    *プログラム編集画面を表示しているかどうか
    */
    private boolean isProgramEditDisplay() {
        // Counts the views in the popup's ViewFlipper and checks the child fragments tagged
        // 'CHILD:0' up to 'CHILD:<n-1>' for a ProgramFragment. It uses the popup's child fragment
        // manager, whereas isShowOptionMenu uses the slider's manager and count.
        boolean result = false;
        PopupFragment popup = (PopupFragment) getFragmentManager()
                .findFragmentByTag(TAG_POPUP_FRAGMENT);
        ViewFlipper flipper = (ViewFlipper) popup.getActivity().findViewById(
                R.id.smartapp_popupwindow_container);
        int cnt = flipper.getChildCount();
        for (int i = 0; i < cnt; i++) {
            Fragment f = popup.getChildFragmentManager().findFragmentByTag("CHILD:" + i);
            if (f instanceof ProgramFragment) {
                // プログラム新規登録・削除が表示されている場合
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * プログラム呼び出し
     */
    private void callProgram() {
        // Requests a restart; with a service it then moves the parked program number into
        // mBootParams and clears the park, resets the screen after startup, and sends a new start
        // command carrying the boot params. Without a service only the restart request is sent.
        sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        if (mSmartApp != null) {
            ParamSet params = new ParamSet();

            if (mProgramCallParams != null) {
                if (mProgramCallParams.containsKey("PROGRAM_NO")) {
                    if (mBootParams != null) {
                        int program = mProgramCallParams.getInt("PROGRAM_NO");
                        // Merging into existing boot params keeps their other extras, such as
                        // INFO_JOB_DATA, while replacing the program number.
                        mBootParams.putInt("PROGRAM_NO", program);
                    } else {
                        mBootParams = mProgramCallParams;
                    }
                    mProgramCallParams = null;
                }
            }
            if (mStartupState != StartupState.START) {
                {
                    ParamSet addParam = new ParamSet();
                    addParam.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                    sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, addParam));
                }
            }
            params.put(SmartAppCmdId.KEY_BOOT_PARAMS, mBootParams);
            mAppStart = new SmartAppStartCommand(params);
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * ProgramCall
     *
     * @param bootParams
     */
    private void onStartProgram(Bundle bootParams) {
        // When loading is refused, PROGRAM_NO is removed so the start command and onExecuted
        // ignore the request, and the buzzer is sounded. When allowed, a reset is sent only if no
        // destinations are registered and startup has finished, then the protect dialog is closed
        // and a restart requested.
        int no = bootParams.getInt("PROGRAM_NO", 0);
        if (!isEnableLoadProgram(no)) {
            // プログラム呼び出しにでき無い場合
            // 本アプリで処理しない場合は無効にする
            bootParams.remove("PROGRAM_NO");
            // ビープ音を鳴らす
            Buzzer.onBuzzer(1);
        } else {
            ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) mSmartApp
                    .getDestinationSettingDataHolder();
            if (dest.getDestRegistCount("all") == 0 && mStartupState != StartupState.START) {
                ParamSet addParam = new ParamSet();
                addParam.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                sendUIEvent(new UIEvent(MainActivity.this,ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, addParam));
            }
            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));
            sendUIEvent(new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_REQUEST_RESTART, null));
        }
    }

    /**
     * HistoryCall
     *
     * @param bootParams
     */
    private void onStartHistory(Bundle bootParams) {
        // History counterpart of onStartProgram, driven by the INFO_JOB_DATA string instead of a
        // program number.
        String param = bootParams.getString("INFO_JOB_DATA");
        if (!isEnableLoadHistory(param)) {
            bootParams.remove("INFO_JOB_DATA");
            Buzzer.onBuzzer(1);
        } else {
            ScanDestinationSettingDataHolder dest = (ScanDestinationSettingDataHolder) mSmartApp
                    .getDestinationSettingDataHolder();
            if (dest.getDestRegistCount("all") == 0 && mStartupState != StartupState.START) {
                ParamSet addParam = new ParamSet();
                addParam.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                sendUIEvent(new UIEvent(MainActivity.this,ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, addParam));
            }
            sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));
            sendUIEvent(new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_REQUEST_RESTART, null));
        }
    }

    /**
     * 本体の仕向けに応じた時刻書式を取得する
     *
     * @return util
     */
    @Override
    public DateUtil getDateUtil() {

        // Builds a new DateUtil on each call from the app resources and the machine's destination
        // setting, so the format follows the current machine setting.
        SmartScanApplication app = (SmartScanApplication) getSmartAppApplication();
        final String destination = app.getMachineStatus().getDestination();

        DateUtil date_util = new DateUtil(getResources(), destination);

        return date_util;

    }

        /**
         * The menu is a fragment shown by tag; nothing happens while finishing or destroyed or
         * when the fragment is missing, and showFragment adds nothing when it is already visible,
         * so an empty transaction is committed then.
         */
        @Override
        public void showOptionMenu() {
            Fragment fragment = getFragmentManager().findFragmentByTag(TAG_MENU_FRAGMENT);
            if (!isFinishing() && fragment != null && !isDestroyed()) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                showFragment(trans, TAG_MENU_FRAGMENT);
                trans.commit();
            }
        }

        /**
         * Counterpart of showOptionMenu that hides the menu fragment through hideFragment.
         */
        @Override
        public void hideOptionMenu() {
            Fragment fragment = getFragmentManager().findFragmentByTag(TAG_MENU_FRAGMENT);
            if (!isFinishing() && fragment != null && !isDestroyed()) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                hideFragment(trans, TAG_MENU_FRAGMENT);
                trans.commit();
            }
        }

        /**
         * ショートカットモードの切り替えを行う
         * @param isShortcutMode ショートカットモード(今回値)
         */
        private void changeShortcutMode(boolean isShortcutMode) {
            // Acts only on a change of mode. Entering shortcut mode hides every main fragment
            // except the popup, scan message, protect and processing fragments in one transaction,
            // then opens the program-call popup. Leaving it shows the same ten fragments again.
            // The flag is stored last, so both transitions compare against the previous mode.
            Logger.d(TAG, "changeShortcutMode:" + isShortcutMode);
            if (!mIsShortcutMode && isShortcutMode) {
                // ショートカットモードに変更
                // フラグメントを表示・非表示
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                hideFragment(trans, TAG_BASE_FRAGMENT);
                hideFragment(trans, TAG_TOP_FRAGMENT);
                hideFragment(trans, TAG_FLOAT_FRAGMENT);
                hideFragment(trans, TAG_RESET_FRAGMENT);
                hideFragment(trans, TAG_MESSAGE_FRAGMENT);
                hideFragment(trans, TAG_OPERATION_FRAGMENT);
                hideFragment(trans, TAG_LEGACY_FRAGMENT);
                hideFragment(trans, TAG_MENU_FRAGMENT);
                hideFragment(trans, TAG_AUTH_FRAGMENT);
                hideFragment(trans, TAG_DRAWER_FRAGMENT);

                trans.commit();

                // ショートカットモード時に強制的に開くUIを表示
                // プログラム呼び出し画面を表示
                ParamSet param = new ParamSet();
                Fragment f = ProgramFragment.newInstance(
                        "call", "homeIcon");
                param.put("FRAGMENT", f);
                param.put("FRAGMENT_ANIMATION",
                        FragmentAnimation.ANIMATION_POPUP_OPEN);
                sendUIEvent(new UIEvent(MainActivity.this,
                        UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

            }
            if (mIsShortcutMode && !isShortcutMode) {
                // ノーマルモードに変更
                // フラグメントを表示・非表示
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                showFragment(trans, TAG_BASE_FRAGMENT);
                showFragment(trans, TAG_TOP_FRAGMENT);
                showFragment(trans, TAG_FLOAT_FRAGMENT);
                showFragment(trans, TAG_RESET_FRAGMENT);
                showFragment(trans, TAG_MESSAGE_FRAGMENT);
                showFragment(trans, TAG_OPERATION_FRAGMENT);
                showFragment(trans, TAG_LEGACY_FRAGMENT);
                showFragment(trans, TAG_MENU_FRAGMENT);
                showFragment(trans, TAG_AUTH_FRAGMENT);
                showFragment(trans, TAG_DRAWER_FRAGMENT);
                trans.commit();
            }
            Logger.d(TAG, "shortcutMode:" + mIsShortcutMode + "->" + isShortcutMode);
            mIsShortcutMode = isShortcutMode;
        }

        /**
         * フラグメントを表示状態に変更する
         * @param trans FragmentTransaction
         * @param tag Fragmentタグ
         */
        private void showFragment(FragmentTransaction trans, String tag) {
            // Queues a show only for an existing hidden fragment, so repeated calls add nothing;
            // the caller commits the transaction.
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isHidden()) {
                Logger.d(TAG, "Show fragment:" + tag);
                trans.show(fragment);
            }
        }

        /**
         * フラグメントを非表示状態に変更する
         * @param trans FragmentTransaction
         * @param tag Fragmentタグ
         */
        private void hideFragment(FragmentTransaction trans, String tag) {
            // Queues a hide only for an existing visible fragment; the caller commits the
            // transaction.
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && !fragment.isHidden()) {
                Logger.d(TAG, "Hide fragment:" + tag);
                trans.hide(fragment);
            }
        }

        /** ダイアログメッセージを保存する */
        private void setSaveDialogMessage(
                String str, ArrayList<Map<String, Object>> saveDialogInfo) {
            // First info wins: an ID already saved keeps its stored list, so restoreMessage
            // registering an ID again does not overwrite it. HashMap also accepts a null ID.
            if (!mSaveMessageDialog.containsKey(str)) {
                mSaveMessageDialog.put(str, saveDialogInfo);
            }
        }

        /**
         * Replaces the single stored two-line message; passing (null, null) clears it.
         */
        private void setSave2LineMessage(
                String str, ArrayList<Map<String, Object>> saveDialogInfo) {
            mSaveMessage2Line = str;
            mSave2LineAdditionalInfo = saveDialogInfo;
        }

        /**
         * Returns the live map, so removals by callers change the saved state directly.
         */
        private Map<String, ArrayList<Map<String, Object>>> getSaveDialogMessage() {
            return mSaveMessageDialog;
        }

        /**
         * Always a new Pair, never null; first is null when nothing is stored.
         */
        private Pair<String, ArrayList<Map<String, Object>>> getSave2LineMessage() {
            return Pair.create(mSaveMessage2Line, mSave2LineAdditionalInfo);
        }

        /**
         * Decides whether an original has just been placed so auto start may fire. It is false
         * during startup, without both attribute sets, with the soft keyboard open, when the top
         * popup slide is anything but an address list, when any message dialog fragment exists,
         * when the scanner is neither IDLE nor STOPPED, or outside the foreground. With isPre true
         * the stored status must not be SET and the new one SET, so a placement that stays SET
         * fires once; with isPre false only the new one must be SET.
         */
        private boolean isPlacing(ScanServiceAttributeSet attr, boolean isPre){
            // 原稿がセットされたかを判断する
            boolean isPlacing = false;
            if (mStartupState == StartupState.START) {
                // アプリ起動中はfalse
                isPlacing = false;
            } else {
                if (mScanAttributes != null && attr != null) {
                    if (isOpenSkb()) {
                        // SKB表示中の場合はblock
                        return false;
                    } else {
                        // 表示ダイアログなし＆スキャナ状態確認
                        PopupFragment popup = (PopupFragment) getFragmentManager()
                                .findFragmentById(R.id.smartapp_main_popupwindow);
                        if (popup != null) {
                            int cnt = popup.getFragmentSlider().getSliderCount();
                            if (cnt > 0) {
                                Fragment f = popup.getFragmentSlider().getFragmentSliderManager()
                                        .findFragmentByTag("CHILD:" + (cnt - 1));
                                if (f != null && !(f instanceof AddressListFragment)) {
                                    return false;
                                }
                            }
                        }
                        // Any fragment found under one of the message tags counts as a shown
                        // dialog and blocks auto start.
                        for (String tag : MESSAGE_TAGS) {
                            DialogFragment f = (DialogFragment) getFragmentManager()
                                    .findFragmentByTag(tag);
                            if (f != null) {
                                return false;
                            }
                        }
                        if ((ScannerState.IDLE != attr.get(ScannerState.class))
                                && (ScannerState.STOPPED != attr.get(ScannerState.class))) {
                            return false;
                        }
                        OwnerState state = mSmartApp.getAppOwner().getOwnerState();
                        if (OwnerState.FOREGROUND != state) {
                            return false;
                        }
                        OriginalPlacingStatus old = mScanAttributes.get(OriginalPlacingStatus.class);
                        OriginalPlacingStatus current = attr.get(OriginalPlacingStatus.class);
                        // 前回値を確認する場合は、未セットからセットに変わった時のみtrue
                        isPlacing = (old != OriginalPlacingStatus.SET || !isPre)
                                && current == OriginalPlacingStatus.SET;
                    }
                }
            }
            return isPlacing;
        }
        /**
         * In auto feed-start mode, opening the soft keyboard first stops auto start; isPlacing
         * also refuses while the keyboard is open.
         */
        @Override
        public void openSkb(EditText edit, View layout) {
            if ("auto"
            .equals(((SmartScanApplication) getApplication()).getMachineStatus().getFeedStartMethod())) {
                sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_STOP_AUTO_START, new ParamSet()));
            }
            super.openSkb(edit, layout);
        }
        /**
         * Same stop-then-open order for the overload that also takes a size.
         */
        @Override
        /* @see jp.co.velralio.advop.smartapp.ui.SmartAppActivity#openSkb(android.widget.EditText, android.view.View, java.lang.Integer) */
        public void openSkb(EditText edit, View layout, Integer size) {
            if ("auto".equals(
                    ((SmartScanApplication) getApplication()).getMachineStatus().getFeedStartMethod())) {
                sendUIEvent(new UIEvent(MainActivity.this, ScanUIEventId.UIEVENT_STOP_AUTO_START, new ParamSet()));
            }
            super.openSkb(edit, layout, size);
        }
        /**
         * True when the scan message fragment reports at least one shown dialog; a missing
         * fragment counts as none.
         */
        @Override
        /** ダイアログ表示のチェック */
        public boolean isShowDialog() {
            List<String> list = getDispMessage();
            return (list != null && !list.isEmpty());
        }
}
