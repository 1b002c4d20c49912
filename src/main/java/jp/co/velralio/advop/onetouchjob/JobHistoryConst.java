/*
 * Central set of compile-time constants shared by the job-history components. It holds Intent
 * action names, most of them paired as a request ACTION_ string and a response RES_ACTION_ string,
 * together with the extra keys carried with them. It also holds integer result and error codes,
 * dialog message IDs, and small enumerations for save location, region, panel state, sort key and
 * function limits. The class has no state and no methods, and every field is public static final
 * with a constant initialiser. The Java compiler therefore copies each value into the classes that
 * read it, so changing a value means rebuilding those callers as well.
 */
package jp.co.velralio.advop.onetouchjob;

/**
 * Constants for the job history.
 */
public class JobHistoryConst {

	// Permission
	public static final String PERMISSION = "jp.co.velralio.advop.onetouchjob.SERVICE";
	/**
	 * Holds the same string as this class's own package declaration.
	 */
	public static final String SETPACKAGE = "jp.co.velralio.advop.onetouchjob";

	// Request/Response
	public static final String ACTION_LOAD_HISTORY_LIST_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_LIST_INFO";
	/**
	 * Response action for ACTION_LOAD_HISTORY_LIST_INFO. Every RES_ACTION_ string in this class is
	 * its request string with RES_ inserted before the last segment, so a change to one side needs
	 * the matching change on the other.
	 */
	public static final String RES_ACTION_LOAD_HISTORY_LIST_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_LIST_INFO";
	public static final String ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_INFO";
	public static final String RES_ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_INFO";
	public static final String ACTION_DELETE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.DELETE_HISTORY_INFO";
	public static final String RES_ACTION_DELETE_HISTORY_INFO = "jp.co.velralio.advop.onetouchjob.RES_DELETE_HISTORY_INFO";
	/**
	 * Unlike the load, delete and get actions around it, neither this action nor
	 * ACTION_CHANGE_SAVE_LOCATON has a RES_ counterpart in this class.
	 */
	public static final String ACTION_HISTORY_UPDATE = "jp.co.velralio.advop.onetouchjob.HISTORY_UPDATE_NOTIFICATION";
	public static final String ACTION_CHANGE_SAVE_LOCATON = "jp.co.velralio.advop.onetouchjob.CHANGE_SAVE_LOCATION";
	public static final String ACTION_GET_SAVE_LOCATION = "jp.co.velralio.advop.onetouchjob.GET_SAVE_LOCATION";
	public static final String RES_ACTION_GET_SAVE_LOCATION = "jp.co.velralio.advop.onetouchjob.RES_GET_SAVE_LOCATION";
	/**
	 * The auth actions sit in a namespace other than this package's own, so they follow that other
	 * namespace's naming rather than the job-history one.
	 */
	public static final String ACTION_GET_AUTH_INFO = "jp.co.velralio.advop.auth.GET_AUTH_INFO";
	public static final String RES_ACTION_GET_AUTH_INFO = "jp.co.velralio.advop.auth.RES_GET_AUTH_INFO";
	/**
	 * The GET_ name and the _ASK name map to different strings: this one ends in
	 * GET_ENABLE_BACKKEY and the _ASK one ends in ENABLE_BACKKEY.
	 */
	public static final String ACTION_RETURNKEY_FUNCTION_SETTING_INFO = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";
	public static final String ACTION_RETURNKEY_FUNCTION_SETTING_INFO_ASK = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";

	public static final String ACTION_CER_STARE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";
	public static final String ACTION_CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";

	public static final String ACTION_START_ACTIVITY = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
	/**
	 * Extra key from the same namespace as ACTION_START_ACTIVITY.
	 */
	public static final String EXTRAS_START_APP_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";

	public static final String ACTION_GET_QUOLL_ADDRESS = "jp.co.velralio.advop.quoll.GET_QUOLL_ADDRESS";

	// Display differentiat for history list
	public static final String INFO_LOGIN_USRID = "INFO_LOGIN_USRID";
	/**
	 * INFO_JOB_HISTORY_ID and EXTRAS_JOB_HISTORY_ID hold the same string, and so do
	 * INFO_LOGIN_USRID and EXTRAS_USER_ID. Either name therefore reads or writes the same Intent
	 * extra.
	 */
	public static final String INFO_JOB_HISTORY_ID = "INFO_JOB_HISTORY_ID";
	public static final String LOGIN_USRID = "LOGIN_USRID";

	public static final String ACTION_START_APP_INFO = "com.android.launcher.action.START_ACTIVTY_INFO";
	public static final String EXTRAS_APP_UUID = "APP_UUID";

	// Result
	public static final int RES_SUCCESS = 0;
	/**
	 * RES_SUCCESS equals RESULT_OK at 0, and RES_ERR_NO_SERVER equals RESULT_INTERNAL_ERR at -99,
	 * so a numeric check against either name gives the same answer.
	 */
	public static final int RES_ERR_PARAME = -1;
	public static final int RES_ERR_NO_SERVER = -99;

	/**
	 * Same key string as EXTRAS_REQUEST_APP_NAME further down.
	 */
	public static final String EXTRAS_REQ_APLNAME = "REQUEST_APPLI_NAME";
	public static final String EXTRAS_JOB_HISTORY_ID = "INFO_JOB_HISTORY_ID";
	public static final String EXTRAS_JOB_DATA = "INFO_JOB_DATA";
	public static final String EXTRAS_JOB_LIST_DATA = "INFO_JOB_LIST_DATA";

	/**
	 * These auth keys are lower-case while most extra keys here are upper-case. The exact spelling
	 * matters because Bundle keys are matched case-sensitively.
	 */
	public static final String EXTRAS_AUTH_RESULT = "result";
	public static final String EXTRAS_AUTH_ALL = "all";
	public static final String EXTRAS_AUTH_KIND = "kind";
	public static final String EXTRAS_AUTH_INFO = "req_mod_name";
	public static final String EXTRAS_USER_NAME = "user_name";

	/**
	 * String keys for per-function limit extras; the integer LIMIT_ masks further down are
	 * separate values, not these keys.
	 */
	public static final String EXTRAS_LIMIT_COPY = "limit_func_copy";
	public static final String EXTRAS_LIMIT_SCAN = "limit_func_scan";
	public static final String EXTRAS_LIMIT_FAX = "limit_func_fax";
	public static final String EXTRAS_LIMIT_SYS = "limit_func_sys";

	public static final String EXTRAS_RETURN_FUNC_ENABLE = "ENABLE";

	public static final String EXTRAS_QUOLL_IP_ADDRESS = "addr";

	/** Auth */
	public static final String ACTION_SYS_NOTIFY_AUTH_STATE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

	/** for AppCounter */
	public static final String ACTION_NOTIFY_LAUNCH ="jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH";
	public static final String EXTRAS_RESOURCE_NAME = "RESOURCE_NAME";
	public static final String EXTRAS_RESOURCE_OBJECT = "RESOURCE_OBJECT";
	public static final String EXTRAS_MACHINE_DESTINATION = "MACHINE_DESTINATION";
	public static final String EXTRAS_REQUEST_APP_NAME = "REQUEST_APPLI_NAME";
	public static final String EXTRAS_DO_NOT_COUNT_UP = "DO_NOT_COUNT_UP";

	public static final String EXTRAS_START_REASON ="START_REASON";
	/**
	 * EXTRAS_PACKAGE and REQUESTING_PACKAGE hold the same string, so both names address one extra.
	 */
	public static final String EXTRAS_PACKAGE = "REQUESTING_PACKAGE";
	public static final String EXTRAS_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRAS_USER_ID = "INFO_LOGIN_USRID";

	/** EXTRAS_RESOURCE_NAME Application's name */
	public static final String AUTH_PACKAGE_SIMPLECOPY = "jp.co.velralio.advop.simplecopy";
	/**
	 * Each AUTH_PACKAGE_ value is a distinct package string, and none of them equals SETPACKAGE.
	 */
	public static final String AUTH_PACKAGE_SIMPLESCANNER = "jp.co.velralio.advop.scanner";
	public static final String AUTH_PACKAGE_SMARTSCANNER = "jp.co.velralio.advop.smartscanner";
	public static final String AUTH_PACKAGE_SMARTFAX = "jp.co.velralio.advop.smartfax";
	public static final String AUTH_PACKAGE_SIMPLEFAX = "jp.co.velralio.advop.simplefax";
	public static final String AUTH_PACKAGE_SMARTCOPY = "jp.co.velralio.advop.smartcopy";

	public static final String EXTRAS_RESULT = "RESULT";
	public static final String REQUESTING_PACKAGE = "REQUESTING_PACKAGE";

	/** for MonitorService */
	public static final String ACTION_MONITOR_GET_RESOURCE = "jp.co.velralio.advop.monitorservice.GET_RESOURCE_DETAIL";
	public static final String ACTION_PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
	public static final String ACTION_POWER_ON_HDD = "jp.co.velralio.advop.monitorservice.POWER_ON_HDD";

	/**
	 * PANEL_STATE_ values below are distinct, 0 through 2.
	 */
	public static final String EXTRAS_PANEL_STATE = "PANEL_STATE";

	public static final int PANEL_STATE_ON = 0;
	public static final int PANEL_STATE_OFF = 1;
	public static final int PANEL_STATE_SLEEP = 2;

	// System
	public static final String EXTRAS_COMPONENT_NAME = "COMPONENT_NAME";

	/** System.reset */
	public static final String ACTION_SYSTEM_RESET_INFO = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	// Result codes
	public static final int RESULT_OK = 0;
	/**
	 * RESULT_PARAM_ERR and RESULT_ACCESS_ERR are both -1, and RESULT_RUNTIME_ERR and
	 * RESULT_IP_ADDRESS_ERR are both -2. A received code can only be mapped to one of these names
	 * by knowing which request it answers.
	 */
	public static final int RESULT_PARAM_ERR = -1;
	public static final int RESULT_RUNTIME_ERR = -2;
	public static final int RESULT_ACCESS_ERR = -1;
	public static final int RESULT_IP_ADDRESS_ERR = -2;
	/**
	 * From here the codes step down by one, -3 to -7, with no overlap among themselves.
	 */
	public static final int RESULT_USER_ACCESS_ERR = -3;
	public static final int RESULT_ADR_SESSION_ERR = -4;
	public static final int RESULT_QUOLL_ACCESS_ERR = -5;
	public static final int RESULT_QUOLL_DEL_JOB_ERR = -6;
	public static final int RESULT_QUOLL_NO_EXIST_ERR = -7;

	/**
	 * Value -99, the same as RES_ERR_NO_SERVER.
	 */
	public static final int RESULT_INTERNAL_ERR = -99;

	// Delete History ID

	public static final String DELETE_HISTORY_ID = "DELETE_HISTORY_ID";

	// log
	public static final int LOG_MAX_LEN = 3000;

	/**
	 * Region codes run 0 to 5 in steps of one, so an array indexed by them needs six entries.
	 */
	public static final int DESTINATION_DOM = 0;
	public static final int DESTINATION_NA = 1;
	public static final int DESTINATION_EU = 2;
	public static final int DESTINATION_CH = 3;
	public static final int DESTINATION_TW = 4;
	public static final int DESTINATION_ASIA = 5;

	// Save Location
	public static final int DATA_SAVE_HDD = 0;
	/**
	 * Only 0 and 1 are defined, so any other save-location value matches neither constant.
	 */
	public static final int DATA_SAVE_QUOLL = 1;

	public static final String EXTRAS_IP_ADDRESS = "INFO_IP_ADDRESS";
	public static final String EXTRAS_SAVE_LOCATION = "INFO_SAVE_LOCATION";

	// Limit Function State
	public static final int LIMIT_COPY = 1;
	/**
	 * LIMIT_ values are separate bits (1, 2 and 4), so they can be OR-ed into one int and tested
	 * with AND. For example, copy plus fax gives 1 | 4 = 5, and 5 & LIMIT_SCAN is 0.
	 */
	public static final int LIMIT_SCAN = 2;
	public static final int LIMIT_FAX = 4;

	// Dialog Meesage
	public static final String DIALOG_DISP_MESSAGE = "DIALOG_DISP_MESSAGE";
	/**
	 * D_ IDs run 0 to 12 with no repeats, so a new message needs a number not yet taken, such as
	 * 13.
	 */
	public static final int D_MESSAGE_NONE = 0;
	public static final int D_DELETE_HISTORY_CONFIRM = 1;
	public static final int D_DELETE_HISTORY_FAILUER = 2;
	public static final int D_UNAVAILABLE_HISTORY = 3;
	public static final int D_UNSETUP_QUOLL_IP = 4;
	/**
	 * Several messages come as a plain and a _FOR_ADMIN pair on adjacent numbers, such as 4 and 5
	 * or 6 and 7.
	 */
	public static final int D_UNSETUP_QUOLL_IP_FOR_ADMIN = 5;
	public static final int D_QUOLL_LOAD_HISTORY_ERROR = 6;
	public static final int D_QUOLL_LOAD_HISTORY_ERROR_FOR_ADMIN = 7;
	public static final int D_QUOLL_DELETE_HISTORY_ERROR = 8;
	public static final int D_QUOLL_DELETE_HISTORY_ERROR_FOR_ADMIN = 9;
	public static final int D_LOAD_FAILURE = 10;
	public static final int D_STARTING_HDD = 11;
	public static final int D_QUOLL_SELECT_HISTORY_NO_EXIST = 12;

	// Sort keys
	public static final int SORT_KEY_USER = 0;
	/**
	 * Only two sort keys exist, 0 and 1.
	 */
	public static final int SORT_KEY_DATE = 1;
	public static final int PROGRESS_TIMER = 90000;

	public static final String PREFERENCES_EDIT="edit_preference";
	public static final String PREFERENCES_LIST="list_preference";

	// Date format, Asia
	public static final String FORMAT_DATE_TYPE_ASIA = "yyyydd HH:mm";
	// Date format, US
	public static final String FORMAT_DATE_TYPE_US= "ddyyyy hh:mma";
	// Date format, EU
	public static final String FORMAT_DATE_TYPE_EU= "ddyyyy HH:mm";

	public static final String FORMAT_DATE_AM = "AM";
	public static final String FORMAT_DATE_PM = "PM";

	/**
	 * Same string as the namespace prefix of ACTION_GET_QUOLL_ADDRESS.
	 */
	public static final String PACKAGENAME_QUOLL = "jp.co.velralio.advop.quoll";

}
