/*
 * Holds the constants that this package's components and the apps they talk to must agree on:
 * package names, Intent extra keys, request actions and their reply actions, result codes, request
 * kinds, save-location values and panel and disk states. Nothing here holds state. Each value is a
 * compile-time constant, so Java copies the value into every caller, and a change reaches only
 * code compiled again against it. Senders and receivers must use exactly the same strings, so a
 * changed key or action breaks the link silently instead of failing to compile.
 */
package jp.co.velralio.advop.onetouchjob;

public class Const {

	/* アプリ名 */
    public static final String APP_NAME_SIMPLE_FAX = "jp.co.velralio.advop.simplefax";
    public static final String APP_NAME_SIMPLE_COPY = "jp.co.velralio.advop.simplecopy";
    public static final String APP_NAME_SIMPLE_SCAN = "jp.co.velralio.advop.scanner";
    public static final String APP_NAME_SMART_FAX = "jp.co.velralio.advop.smartfax";
    public static final String APP_NAME_SMART_COPY = "jp.co.velralio.advop.smartcopy";
    public static final String APP_NAME_SMART_SCAN = "jp.co.velralio.advop.smartscanner";

    /* Extras定義 */
    public static final String EXTRAS_PACKAGE = "REQUESTING_PACKAGE";
    /**
     * The key text is matched exactly, spelling included, against what the other side puts into or
     * reads from the Intent, so it must stay exactly as written.
     */
    public static final String EXTRAS_APPLI_NAME = "RESPONCE_APPLI_NAME";
    public static final String EXTRAS_JOB_TYPE = "INFO_JOB_TYPE";
    public static final String EXTRAS_USER_ID = "INFO_LOGIN_USRID";
    public static final String EXTRAS_START_TIME = "INFO_JOB_START_TIME";
    public static final String EXTRAS_ACTIVITY = "INFO_ACTIVITY_NAME";
    public static final String EXTRAS_LIST_DSP = "INFO_JOB_LIST_DSP";
    public static final String EXTRAS_JOB_HISTORY_ID = "INFO_JOB_HISTORY_ID";
    public static final String EXTRAS_JOB_DATA = "INFO_JOB_DATA";
    public static final String EXTRAS_JOB_LIST_DATA = "INFO_JOB_LIST_DATA";
    public static final String EXTRAS_INFO_FAVORITE = "INFO_FAVORITE";
	public static final String EXTRAS_ALL_CHANGE_INFO = "ALL_CHANGE_INFO";
	/** オンタッチジョブ対応 **/
    public static final String EXTRAS_ONETOUCH_JOB_HISTORY_ID = "INFO_ONETOUCH_JOB_HISTORY_ID";
	public static final String EXTRAS_ONETOUCH_JOB_LIST_DSP = "INFO_ONETOUCH_JOB_LIST_DSP";
	public static final String EXTRAS_ONETOUCH_JOB_DATA = "INFO_ONETOUCH_JOB_DATA";
	public static final String EXTRAS_ONETOUCH_JOB_LIST_DATA = "INFO_ONETOUCH_JOB_LIST_DATA";


	/** 保存先情報 **/
	public static final String EXTRAS_SAVE_LOCATION = "INFO_SAVE_LOCATION";
	/**
	 * Holds the address for DATA_SAVE_QUOLL. The save-location reply sends an empty string under
	 * this key when the location is DATA_SAVE_HDD.
	 */
	public static final String EXTRAS_IP_ADDRESS = "INFO_IP_ADDRESS";

    /**
     * Extra keys are case-sensitive, so "result" here and "RESULT" under EXTRAS_RESULT are two
     * different extras.
     */
    public static final String EXTRAS_AUTH_RESULT = "result";
    public static final String EXTRAS_USER_NAME = "user_name";
    public static final String EXTRAS_PASSWORD = "password";
    public static final String EXTRAS_REQ_MODE_NAME = "req_mod_name";
    public static final String EXTRAS_RECEIVE_SETTING = "RECEIVE_SETTING";
    /**
     * GetSaveLocationBroadcastReceiver.sendLocation puts its int result code under this key,
     * alongside EXTRAS_SAVE_LOCATION and EXTRAS_IP_ADDRESS.
     */
    public static final String EXTRAS_RESULT = "RESULT";

	public static final String EXTRAS_ERROR_CODE = "ERROR_CODE";
	public static final String EXTRAS_AVAILABLE = "is_available";
	public static final String EXTRAS_STATE = "STATE";

	/** アクション定義 **/
    public static final String ACTION_SAVE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.SAVE_HISTORY_INFO";
    public static final String ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_INFO";
    public static final String ACTION_LOAD_HISTORY_LIST_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_LIST_INFO";
    public static final String ACTION_DELETE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.DELETE_HISTORY_INFO";
    public static final String ACTION_UPDATE_FAVORITE_INFO = "jp.co.velralio.advop.onetouchjob.UPDATE_FAVORITE_INFO";
    public static final String ACTION_GET_SAVE_LOCATION = "jp.co.velralio.advop.onetouchjob.GET_SAVE_LOCATION";
	public static final String ACTION_HISTORY_UPDATE_NOTIFICATION = "jp.co.velralio.advop.onetouchjob.HISTORY_UPDATE_NOTIFICATION";
	public static final String ACTION_CHANGE_SAVE_LOCATION = "jp.co.velralio.advop.onetouchjob.CHANGE_SAVE_LOCATION";
	/** オンタッチジョブ対応 **/
    public static final String ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_INFO";
    public static final String ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP";

    public static final String ACTION_CTLHDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY";
    public static final String ACTION_GET_CTLHDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_HDD_AVAILABILITY";
    public static final String ACTION_INITIALIZE_LAYOUT = "com.android.launcher.action.INITIALIZE_LAYOUT";
    public static final String EXTRAS_INITIALIZE_LAYOUT = "INITIALIZE_LAYOUT";
    public static final String ACTION_AUTH_CER_STARE = "jp.co.velralio.advop.auth.CER_STATE";
    public static final String ACTION_GET_AUTH_INFO = "jp.co.velralio.advop.auth.GET_AUTH_INFO";

    public static final String ACTION_POWER_MODE= "jp.co.velralio.advop.monitorservice.POWER_MODE_ASK";
    public static final String ACTION_APPLI_OFFLINE_ASK = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK";
	public static final String ACTION_PANEL_STATE_ASK = "jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK";
	public static final String ACTION_PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
    public static final String ACTION_SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
    public static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE";
    public static final String ACTION_RECEIVE_ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT";
    public static final String ACTION_ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.ADDRESSBOOK_EVENT";

	/**
	 * GetSaveLocationBroadcastReceiver sends this as an ordered broadcast and reads the address
	 * from the "addr" string in the result extras.
	 */
	public static final String ACTION_GET_QUOLL_ADDRESS = "jp.co.velralio.advop.quoll.GET_QUOLL_ADDRESS";
    public static final String NOTIFY_QUOLL_ADDRESS_CHANGED = "jp.co.velralio.advop.quoll.NOTIFY_QUOLL_ADDRESS_CHANGED";

	/** レスポンスアクション定義 **/
	public static final String RES_ACTION_SAVE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.RES_SAVE_HISTORY_INFO";
	/**
	 * Each reply action from here through RES_ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO shares its
	 * suffix with a request action above. The list reply further down has no _APP ending, unlike
	 * its request.
	 */
	public static final String RES_ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_INFO";
	public static final String RES_ACTION_LOAD_HISTORY_LIST_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_LIST_INFO";
	public static final String RES_ACTION_DELETE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.RES_DELETE_HISTORY_INFO";
	public static final String RES_ACTION_UPDATE_FAVORITE_INFO = "jp.co.velralio.advop.onetouchjob.RES_UPDATE_FAVORITE_INFO";
	/**
	 * GetSaveLocationBroadcastReceiver sends its reply under this action, and only to the package
	 * named by EXTRAS_PACKAGE in the request.
	 */
	public static final String RES_ACTION_GET_SAVE_LOCATION = "jp.co.velralio.advop.onetouchjob.RES_GET_SAVE_LOCATION";
	/** オンタッチジョブ対応 **/
	public static final String RES_ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_INFO";
	public static final String RES_ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO";
    public static final String RES_ACTION_GET_AUTH_INFO = "jp.co.velralio.advop.auth.RES_GET_AUTH_INFO";

    public static final String EXTRAS_MODE = "MODE";
    public static final String EXTRAS_PRODUCT_ID = "PRODUCT_ID";
    public static final String EXTRAS_ADDRESSBOOK_EVENT = "ADDRESSBOOK_EVENT";
    public static final String EXTRAS_APP_UUID = "APP_UUID";
    public static final String EXTRAS_POWER_MODE = "POWER_MODE";
    public static final String EXTRAS_PANEL_STATE = "PANEL_STATE";

	/* 各種定義 */
    public static final String LOGIN_GUSETUSER = ":GUEST:";					/** ゲストユーザ                  */
    /**
     * All of these are int except HISTORYNUM, which is long, so arithmetic that mixes it with them
     * is done in long.
     */
    public static final int USERIDNUM = 10;									/** 端末ログインユーザ数          */
    public static final long HISTORYNUM = 1000;								/** ジョブ履歴保存数(トータル)    */
    public static final int NEWESTNUM = 10;									/** ジョブ履歴保存数(最新の)      */

    /* エラーコード定義 */
    public static final int RESULT_OK = 0;									/** OK                            */
    /**
     * This shares -1 with RESULT_PARAM_ERR, and RESULT_RUNTIME_ERR shares -2 with
     * RESULT_IP_ADDRESS_ERR, so a receiver that sees only the number cannot tell which of each
     * pair was set.
     */
    public static final int RESULT_ACCESS_ERR = -1;							/** アクセスエラー                */
    public static final int RESULT_PARAM_ERR = -1;							/** 引数不正                      */
    public static final int RESULT_RUNTIME_ERR = -2;						/** 実行時エラー                  */
    public static final int RESULT_IP_ADDRESS_ERR = -2;						/** IPアドレス設定エラー          */
    public static final int RESULT_USER_ACCESS_ERR = -3;					/** ユーザアクセスエラー          */
    public static final int RESULT_ADR_SESSION_ERR = -4;					/** アドレス帳セッションエラー    */
    /**
     * The product is folded to 30000 at compile time.
     */
    public static final int ADREVENT_TIMER = 30 * 1000;
    /**
     * The ADDRESSBOOK_ERR_ values are positive and form a separate set from the zero-or-negative
     * RESULT_ codes above.
     */
    public static final int ADDRESSBOOK_ERR_TIMEOUT = 2;
    public static final int ADDRESSBOOK_ERR_BUSY = 3;
    public static final int ADRRETRYNUM = 20;								/** アドレス帳リトライ回数    */

	/* 種別 */
	public static final int KIND_DATABSE_CREAE = 0;
	/**
	 * The KIND_ values run from 0 to 9 with no gaps or repeats, so each request kind has exactly
	 * one number.
	 */
	public static final int KIND_SAVE_HISTORY_INFO = 1;
	public static final int KIND_LOAD_HISTORY_INFO = 2;
	public static final int KIND_LOAD_HISTORY_LIST_INFO = 3;
	public static final int KIND_DELETE_HISTORY_INFO = 4;
	public static final int KIND_ADDRESS_INFO_CHANGE = 5;
	public static final int KIND_UPDATE_FAVORITE_INFO = 6;
	/** オンタッチジョブ対応　種別に追加 **/
	public static final int KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO = 7;
	public static final int KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO = 8;
	public static final int KIND_DELETE_ALL_DATA = 9;

	/** 保存先識別 **/
	public static final int DATA_SAVE_HDD = 0;
	/**
	 * GetSaveLocationBroadcastReceiver compares only against DATA_SAVE_HDD. Any other stored
	 * number, for example "2", is treated as DATA_SAVE_QUOLL.
	 */
	public static final int DATA_SAVE_QUOLL = 1;

    /**
     * The state values skip 4: the panel states are 0 to 2 and the disk states are 3 and 5.
     */
    public static final int HDD_PANEL_LCDON = 0;              /** パネル状態(LCD ON)                         **/
	public static final int HDD_PANEL_LCDOFF = 1;             /** パネル状態(LCD OFF)                        **/
	public static final int HDD_PANEL_SLEEP = 2;              /** パネル状態(スリープ)                       **/
	public static final int HDD_CONTROL_MODE = 3;             /** HDD状態(制御中)                            **/
	public static final int HDD_SAVE_MODE = 5;				  /** HDD状態(蓄積中)					         **/

}
