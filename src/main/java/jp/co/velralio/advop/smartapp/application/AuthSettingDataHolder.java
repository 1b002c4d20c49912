/*
 * Holds one application's authentication settings and login state in string-keyed maps that the
 * constructor seeds with defaults, and answers the checks AccessRoles uses. Setters write only
 * keys that are already seeded and log and ignore any others, so each map keeps a fixed key set;
 * getters return false or null for unseeded keys. Setting checks read the detail map, while login
 * and admin checks compare state strings against "true", "false" and ALL_PERMISSION. The app type
 * given at construction picks the availability flag that isFunctionAvailableUserLogin reads, and
 * the login user info ParamSet is static, so every instance shares it.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * 認証管理クラス.
 *
 */
public class AuthSettingDataHolder implements AuthSettingData {

	/** ログタグ. */
	private static final String TAG = "SS:AP:AuthDtHldr";

	/** ユーザーID */
	public static final String USER_ID = "USER_ID";

	/** ユーザー名 */
	public static final String USER_NAME = "USER_NAME";

	/** ログイン状態. */
	public static final String LOGIN_STATUS = "LOGIN_STATUS";

	/** コピーアプリ利用可能. */
	public static final String IS_COPIER_AVAILABLE = "IS_COPIER_AVAILABLE";

	/** ドキュメントサーバー利用可能. */
	public static final String IS_DOCUMENT_SERVER_AVAILABLE = "IS_DOCUMENT_SERVER_AVAILABLE";

	/** FAXアプリ利用可能. */
	public static final String IS_FAX_AVAILABLE = "IS_FAX_AVAILABLE";

	/** スキャナーアプリ利用可能. */
	public static final String IS_SCANNER_AVAILABLE = "IS_SCANNER_AVAILABLE";

	/** プリンターアプリ利用可能. */
	public static final String IS_PRINTER_AVAILABLE = "IS_PRINTER_AVAILABLE";

	/** ブラウザアプリ利用可能. */
	public static final String IS_BROWSER_AVAILABLE = "IS_BROWSER_AVAILABLE";

	/** 装置管理者の認証設定. */
	public static final String MACHINE_ADMIN_AUTH = "MACHINE_ADMIN_AUTH";

	/** 装置管理者権限設定. */
	public static final String MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";

	/** ユーザー管理者の認証設定. */
	public static final String USER_ADMIN_AUTH = "USER_ADMIN_AUTH";

	/** ユーザー管理者権限設定. */
	public static final String USER_ADMIN_PERMISSION = "USER_ADMIN_PERMISSION";

	/** ユーザー認証機能の有無. */
	public static final String USER_AUTH = "USER_AUTH";

	/** コピーアプリ情報. */
	public static final String COPIER_AUTH = "COPIER_AUTH";

	/** コピーアプリカラー権限設定. */
	public static final String COPIER_COLOR_AUTH = "COPIER_COLOR_AUTH";

	/** コピーアプリ権限設定：フルカラー. */
	public static final String COPIER_COLOR_AUTH_FULLCOLOR = "fullcolor";

	/** コピーアプリ権限設定：自動カラー. */
	public static final String COPIER_COLOR_AUTH_AUTOCOLOR = "autocolor";

	/** コピーアプリ権限設定：ツートーンカラー. */
	public static final String COPIER_COLOR_AUTH_TWOCOLOR = "twocolor";

	/** コピーアプリ権限設定：シングルカラー. */
	public static final String COPIER_COLOR_AUTH_SINGLECOLOR = "singlecolor";

	/** コピーアプリ権限設定：モノクロ. */
	public static final String COPIER_COLOR_AUTH_MONOCHRO = "monochro";

	/** スキャナーアプリ情報. */
	public static final String SCANNER_AUTH = "SCANNER_AUTH";

	/** コピーアプリ権限設定. */
	public static final String COPIER_PERMISSION = "COPIER_PERMISSION";

	/** ドキュメントサーバー権限設定. */
	public static final String DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";

	/** FAXアプリ権限設定. */
	public static final String FAX_PERMISSION = "FAX_PERMISSION";

	/** スキャナーアプリ権限設定. */
	public static final String SCANNER_PERMISSION = "SCANNER_PERMISSION";

	public static final String PRINTER_PERMISSION = "PRINTER_PERMISSION";

	public static final String BROWSER_PERMISSION = "BROWSER_PERMISSION";

	/** ネットワーク管理者　認証設定. */
	public static final String NETWORK_ADMIN_AUTH = "NETWORK_ADMIN_AUTH";

	/** ネットワーク管理者権限設定. */
	public static final String NETWORK_ADMIN_PERMISSION = "NETWORK_ADMIN_PERMISSION";

	/** ドキュメント管理者　認証設定. */
	public static final String DOCUMENT_ADMIN_AUTH = "DOCUMENT_ADMIN_AUTH";

	/** ドキュメント管理者権限設定. */
	public static final String DOCUMENT_ADMIN_PERMISSION = "DOCUMENT_ADMIN_PERMISSION";

	/** ユーザーコード権限設定. */
	public static final String USER_CODE = "user_code";

	/** ユーザーコード機能権限設定. */
	public static final String USER_CODE_FUNC = "user_code_func";

	/** コイン料金カウンター. */
	public static final String COIN_BOX = "coin_box";

	/** コイン料金カウンター機能権限設定. */
	public static final String COIN_BOX_FUNC = "coin_box_func";

	/** IC会計カード. */
	public static final String KEY_CARD = "key_card";

	/** IC会計カード機能権限設定. */
	public static final String KEY_CARD_FUNC = "key_card_func";

	/** 料金カウンター. */
	public static final String KEY_COUNTER = "key_counter";

	/** 料金カウンター機能権限設定. */
	public static final String KEY_COUNTER_FUNC = "key_counter_func";

	/** コイン料金カウンター・用紙サイズ. */
	public static final String COIN_BOX_PAPER_SIZE = "coin_box_paper_size";

	/** コイン料金カウンター・用紙サイズ機能権限設定. */
	public static final String COIN_BOX_PAPER_SIZE_FUNC = "coin_box_paper_size_func";

	/** 個人認証. */
	public static final String PERSONAL_AUTHENTICATION = "personal_authentication";

	/** 個人認証機能権限設定. */
	public static final String PERSONAL_AUTHENTICATION_FUNC = "personal_authentication_func";

	/** スキャナー利用制限デバイス配列. */
	public static final String[] SCANNER_USE_RESTRICT_DEVICE_ARRAY = {
		KEY_COUNTER, KEY_COUNTER_FUNC, KEY_CARD, KEY_CARD_FUNC,
		USER_CODE, USER_CODE_FUNC, COIN_BOX, COIN_BOX_FUNC
	};

	/** 利用不可アプリリスト. */
	public static final String DISABLE_APP_LIST = "DISABLE_APP_LIST";

	/** 結果. */
	public static final String RESULT = "RESULT";

	/** ユーザーステータス. */
	public static final String NOT_LOGIN_USER = "not_login_user";

	/** ユーザーステータス. */
	public static final String NOT_ADMIN_USER = "not_admin_user";

	/** スーパーバイザー. */
	public static final String SUPERVISOR = "supervisor";

	/** 装置管理者. */
	public static final String MACHINE_ADMINISTRATOR = "machine_administrator";

	/** ネットワーク管理者. */
	public static final String NETWORK_ADMINISTRATOR = "network_administrator";

	/** ファイル管理者. */
	public static final String FILE_ADMINISTRATOR = "file_administrator";

	/** ユーザー管理者. */
	public static final String USER_ADMINISTRATOR = "user_administrator";

	/** その他. */
	public static final String THE_OTHERS = "the_others";

	/**
	 * Permission state value that every admin, supervisor and certificate check here treats as
	 * granted; seeded permission entries start as NONE_PERMISSION.
	 */
	public static final String ALL_PERMISSION = "all";
	public static final String NONE_PERMISSION = "none";

	/**
	 * State map key; when it equals ALL_PERMISSION, getRestrictRoleName returns SUPERVISOR
	 * regardless of the other admin permissions.
	 */
	public static final String SUPERVISOR_PERMISSION = "SUPERVISOR_PERMISSION";
	/**
	 * State map key that must equal ALL_PERMISSION, together with LOGIN_STATUS "true", before
	 * getLoginUserName or getLoginUserID return anything but null.
	 */
	public static final String CERTIFICATE_USER_PERMISSION = "CERTIFICATE_USER_PERMISSION";
	public static final int MAX_RESTRICT_DEVICE_NUM = 4;

	/**
	 * State map key seeded as "true"; isFunctionAvailableUserLogin requires both it and the
	 * per-app availability flag to be "true".
	 */
	public static final String IS_AVAILABLE_APPLICATION = "IS_AVAILABLE_APPLICATION";
	public static final String COPIER_COLOR_AVAILABILITIES = "COPIER_COLOR_AVAILABILITIES";

	/**
	 * Compared with mAppType by isFunctionAvailableUserLogin; any other app type selects no
	 * availability key, so that check then returns false.
	 */
	public static final String APP_TYPE_COPIER = "COPIER";
	public static final String APP_TYPE_SCANNER = "SCANNER";
	public static final String APP_TYPE_FAX = "FAX";

	/** アプリケーション種別. */
	private final String mAppType;

	/** ログインユーザー情報. */
	private static ParamSet mLoginUserInfo = new ParamSet();

	/** 認証設定詳細. */
	private Bundle mAuthSettingDetail = new Bundle();

	/** 制限デバイスリスト. */
	private List<String> mRestrictDeviceList = new ArrayList<String>();

	/**
	 * Only stored and returned through setIsRestrictDeviceGet and getIsRestrictDevaiceGet.
	 */
	private boolean isRestrictDeviceGet;

	private jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mLoginUserEntry;

	/** 認証設定情報Map. */
	private LinkedHashMap<String, Boolean> mAuthSettingMap;

	/** 認証状態Map. */
	private LinkedHashMap<String, String> mAuthStateMap;

	/**
	 * Seeded with the five admin and user authentication keys plus the copier, colour and scanner
	 * keys. isUserAuthSetting, isMachineAdminAuthSetting, getScannerAuth and
	 * isUserAdminAuthSetting read this map, not mAuthSettingMap, so setDataAuthSetting does not
	 * change their results.
	 */
	private LinkedHashMap<String, Boolean> mAuthSettingDetailMap;

	/** return restrict auth key list. */
	private LinkedHashMap<String, String> mRestrictRoleAuthMap;

	/** return restrict role name list. */
	private LinkedHashMap<String, String> mRestrictRoleNameMap;

	/** ユーザーコード. */
	private String mUserCode = null;

	/** restrictDevice name. */
	private String mCurRestrictDevice = null;

	/** check user authorition. */
	public boolean isUserCodeAuthOnly = false;

	/** isAuthUpdated. */
	public boolean isAuthUpdated = false;

	/** isAuthChecked. */
	public boolean isAuthChecked = false;

	/** isAuthRestrictChecked. */
	public boolean isAuthRestrictChecked = false;

	/** user code auth. */
	public boolean mUserCodeAuth = false;

	/**
	 * コンストラクタ.
	 *
	 * @param appType COPIER/SCANNER/FAX
	 */
	public AuthSettingDataHolder(String appType) {
		// Fixed for the life of the holder; here it only decides which availability key
		// isFunctionAvailableUserLogin reads.
		mAppType = appType;

		// Each map is an anonymous LinkedHashMap subclass whose initializer seeds its keys; these
		// seeded keys are the only ones the matching setter accepts.
		mAuthSettingMap = new LinkedHashMap<String, Boolean>() {{
			put(USER_ADMIN_AUTH, false);
			put(MACHINE_ADMIN_AUTH, false);
			put(DOCUMENT_ADMIN_AUTH, false);
			put(NETWORK_ADMIN_AUTH, false);
			put(USER_AUTH, false);
		}};

		// Defaults describe a logged-out user: LOGIN_STATUS is "false", every availability flag is
		// "false" and every permission is NONE_PERMISSION. USER_ID and USER_NAME are present with
		// null values so that they can be set later.
		mAuthStateMap = new LinkedHashMap<String, String>() {{
			put(USER_ID, null);
			put(USER_NAME, null);
			put(LOGIN_STATUS, String.valueOf(false));
			put(IS_COPIER_AVAILABLE, String.valueOf(false));
			put(IS_DOCUMENT_SERVER_AVAILABLE, String.valueOf(false));
			put(IS_FAX_AVAILABLE, String.valueOf(false));
			put(IS_SCANNER_AVAILABLE, String.valueOf(false));
			put(IS_PRINTER_AVAILABLE, String.valueOf(false));
			put(IS_BROWSER_AVAILABLE, String.valueOf(false));
			put(MACHINE_ADMIN_PERMISSION, NONE_PERMISSION);
			put(USER_ADMIN_PERMISSION, NONE_PERMISSION);
			put(DOCUMENT_ADMIN_PERMISSION, NONE_PERMISSION);
			put(NETWORK_ADMIN_PERMISSION, NONE_PERMISSION);
			put(CERTIFICATE_USER_PERMISSION, NONE_PERMISSION);
			put(SUPERVISOR_PERMISSION, NONE_PERMISSION);
			put(IS_AVAILABLE_APPLICATION, String.valueOf(true));
		}};

		mAuthSettingDetailMap = new LinkedHashMap<String, Boolean>() {{
			put(USER_ADMIN_AUTH, false);
			put(MACHINE_ADMIN_AUTH, false);
			put(DOCUMENT_ADMIN_AUTH, false);
			put(NETWORK_ADMIN_AUTH, false);
			put(USER_AUTH, false);
			put(COPIER_AUTH, false);
			put(COPIER_COLOR_AUTH_AUTOCOLOR, false);
			put(COPIER_COLOR_AUTH_FULLCOLOR, false);
			put(COPIER_COLOR_AUTH_TWOCOLOR, false);
			put(COPIER_COLOR_AUTH_SINGLECOLOR, false);
			put(COPIER_COLOR_AUTH_MONOCHRO, false);
			put(SCANNER_AUTH, false);
		}};

	    // Its insertion order is the priority order getRestrictRoleName walks: machine, network,
	    // user, then document administrator.
	    mRestrictRoleAuthMap = new LinkedHashMap<String, String>() {{
			put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMIN_AUTH);
			put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMIN_AUTH);
			put(USER_ADMIN_PERMISSION, USER_ADMIN_AUTH);
			put(DOCUMENT_ADMIN_PERMISSION, DOCUMENT_ADMIN_AUTH);
		}};

		// Keyed by the same permission keys, it gives the role name returned for the first
		// permission found equal to ALL_PERMISSION.
		mRestrictRoleNameMap = new LinkedHashMap<String, String>() {{
			put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMINISTRATOR);
			put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMINISTRATOR);
			put(USER_ADMIN_PERMISSION, USER_ADMINISTRATOR);
			put(DOCUMENT_ADMIN_PERMISSION, FILE_ADMINISTRATOR);
		}};

	}

	/**
	 * [内部メソッド]-認証設定情報Mapに対して値を格納.
	 *
	 * @param key  設定値のキー
	 * @param auth 設定値
	 */
	public void setDataAuthSetting(String key, boolean auth) {
		// Unknown keys are logged and dropped, so a misspelt key leaves every setting at its
		// previous value.
		if (mAuthSettingMap.containsKey(key)) {
			mAuthSettingMap.put(key, auth);
		} else {
			Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
		}
	}

	/**
	 * [内部メソッド]-認証状態Mapに対して値を格納.
	 *
	 * @param key  設定値のキー
	 * @param auth 設定値
	 */
	public void setDataAuthState(String key, String auth) {
		// Storing null is accepted for an existing key; getDataAuthState then returns null, just
		// as it does for a missing key.
		if (mAuthStateMap.containsKey(key)) {
			mAuthStateMap.put(key, auth);
		} else {
			Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
		}
	}

	/**
	 * [内部メソッド]-ユーザーコードをセットする.
	 *
	 * @param userCode ユーザーコード
	 */
	public void setUserCode(String userCode) {
		mUserCode = userCode;
	}

	/**
	 * [内部メソッド]-制限デバイスをセットする.
	 *
	 * @param restrictDevice 制限デバイス
	 */
	public void setCurRestrictDevice(String restrictDevice) {
		mCurRestrictDevice = restrictDevice;
	}

	/**
	 * [内部メソッド]-ユーザーコード権限をセットする.
	 *
	 * @param auth ユーザーコード権限
	 */
	public void setUserCodeAuth(boolean auth) {
		mUserCodeAuth = auth;
	}

	/**
	 * [内部メソッド]-認証設定詳細情報を格納.
	 *
	 * @param key key
	 * @param auth value
	 */
	public void setDataAuthSettingDetail(String key, boolean auth) {
		if (mAuthSettingDetailMap.containsKey(key)) {
			mAuthSettingDetailMap.put(key, auth);
		} else {
			Logger.i(TAG, "AuthSettingDetailMap contains no mapping [" + key + "]");
		}
	}

	/**
	 * [内部メソッド]-認証設定詳細情報を取得.
	 *
	 * @param key key
	 * @return true：認証有り、false：認証無し
	 */
	public boolean getDataAuthSettingDetail(String key) {
		boolean result = false;
		if (mAuthSettingDetailMap.containsKey(key)) {
			// Unboxing never meets null here, because the seeded values are false and the setter
			// only stores primitives.
			result = mAuthSettingDetailMap.get(key);
		} else {
			Log.i(TAG, "mAuthSettingDetailMap contains no mapping [" + key + "]");
		}
		return result;
	}

	/**
	 * [内部メソッド]-認証設定情報求める.
	 *
	 * @param key key
	 * @return true：認証有り、false：認証無し
	 */
	public boolean getDataAuthSetting(String key) {
		boolean result = false;
		if (mAuthSettingMap.containsKey(key)) {
			result = mAuthSettingMap.get(key);
		} else {
			Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
		}
		return result;
	}

	/**
	 * [内部メソッド]-認証状態求める.
	 *
	 * @param key key
	 * @return 認証状態、キーが無い場合はnull
	 */
	public String getDataAuthState(String key) {
		// null means either an unseeded key or a seeded key holding null, such as USER_ID before
		// it is set; callers cannot tell these apart.
		String result = null;
		if (mAuthStateMap.containsKey(key)) {
			result = mAuthStateMap.get(key);
		} else {
			Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
		}
		return result;
	}

	/**
	 * 制限ロール名取得.
	 *
	 * @return 制限ロール名
	 */
	public String getRestrictRoleName() {
		// Starts as NOT_ADMIN_USER and takes the first role, in mRestrictRoleAuthMap order, whose
		// permission equals ALL_PERMISSION; e.g. user admin "all" plus document admin "all" gives
		// user_administrator.
		String result = NOT_ADMIN_USER;
		for (Map.Entry<String, String> entry : mRestrictRoleAuthMap.entrySet()) {
			String authState = getDataAuthState(entry.getKey());
			if (authState != null && authState.equals(ALL_PERMISSION)) {
				result = mRestrictRoleNameMap.get(entry.getKey());
				if (result == null) {
					result = NOT_ADMIN_USER;
				}
				break;
			}
		}
		// Checked after the loop so that supervisor wins: machine admin "all" plus supervisor
		// "all" returns SUPERVISOR.
		String superAuthState = getDataAuthState(SUPERVISOR_PERMISSION);
		if (superAuthState != null && superAuthState.equals(ALL_PERMISSION)) {
			result = SUPERVISOR;
		}
		return result;
	}

	/**
	 * ログインユーザー名取得.
	 *
	 * @return ログインユーザー名
	 */
	public String getLoginUserName() {
		String result = null;
		String loginStatus = getDataAuthState(LOGIN_STATUS);
		String certUserPermission = getDataAuthState(CERTIFICATE_USER_PERMISSION);

		// Requires LOGIN_STATUS to be exactly "true", which is stricter than isLoginState, where
		// anything but "false" counts.
		if (loginStatus != null && certUserPermission != null
				&& loginStatus.equals("true")
				&& certUserPermission.equals(ALL_PERMISSION)) {
			result = getDataAuthState(USER_NAME);
		}

		return result;
	}

	/**
	 * ログインユーザーID取得.
	 *
	 * @return ログインユーザーID
	 */
	public String getLoginUserID() {
		String result = null;
		String loginStatus = getDataAuthState(LOGIN_STATUS);
		String certUserPermission = getDataAuthState(CERTIFICATE_USER_PERMISSION);

		if (loginStatus != null && certUserPermission != null
				&& loginStatus.equals("true")
				&& certUserPermission.equals(ALL_PERMISSION)) {
			result = getDataAuthState(USER_ID);
		}

		return result;
	}

	/**
	 * ユーザーコード取得.
	 *
	 * @return ユーザーコード
	 */
	public String getUserCode() {
		return mUserCode;
	}

	/**
	 * 制限デバイス取得.
	 *
	 * @return 制限デバイス
	 */
	public String getCurRestrictDevice() {
		return mCurRestrictDevice;
	}

	/**
	 * ユーザーコード権限取得.
	 *
	 * @return ユーザーコード権限
	 */
	public boolean getUserCodeAuth() {
		return mUserCodeAuth;
	}

	/* (非 Javadoc)
	 * @see AuthSettingData#isUserAuthSetting()
	 */
	@Override
	public boolean isUserAuthSetting() {
		// Reads the detail map, so it reflects setDataAuthSettingDetail(USER_AUTH, ...) and not
		// setDataAuthSetting.
		return getDataAuthSettingDetail(USER_AUTH);
	}

	/* (非 Javadoc)
	 * @see AuthSettingData#isMachineAdminAuthSetting()
	 */
	@Override
	public boolean isMachineAdminAuthSetting() {
		return getDataAuthSettingDetail(MACHINE_ADMIN_AUTH);
	}

	/**
	 * スキャナー認証設定の有無取得.
	 *
	 * @return true：認証有り、false：認証無し
	 */
	public boolean getScannerAuth() {
		return getDataAuthSettingDetail(SCANNER_AUTH);
	}


	/* (非 Javadoc)
	 * @see AuthSettingData#isMachineAdminLogin()
	 */
	@Override
	public boolean isMachineAdminLogin() {
		boolean ret = false;
		String adminPermission = getDataAuthState(MACHINE_ADMIN_PERMISSION);
		// Reads only the permission string, not LOGIN_STATUS, so an "all" left in place still
		// counts as a machine administrator login.
		if(adminPermission != null && adminPermission.equals(ALL_PERMISSION)) {
			ret = true;
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see AuthSettingData#isMachineAdministrator()
	 */
	@Override
	public boolean isMachineAdministrator() {
		boolean isAdmin = false;
		String loginStatus = getDataAuthState(LOGIN_STATUS);
		// Unlike isMachineAdminLogin, this also needs a login and goes through
		// getRestrictRoleName, so a supervisor permission of "all" makes it false even when the
		// machine admin permission is "all".
		if(loginStatus != null && !loginStatus.equals("false")) {
			String role = getRestrictRoleName();
			if (role != null && role.equals(MACHINE_ADMINISTRATOR)) {
				isAdmin = true;
			}
		}
		return isAdmin;
	}

	/* (非 Javadoc)
	 * @see AuthSettingData#isFunctionAvailableUserLogin()
	 */
	@Override
	public boolean isFunctionAvailableUserLogin() {
		String key = null;
		boolean ret = false;

		// Picks the availability flag for this holder's app type. For an unknown type the key
		// stays null, getDataAuthState logs the missing key and returns null, and the result is
		// false.
		if (APP_TYPE_COPIER.equals(mAppType)) {
			key = IS_COPIER_AVAILABLE;
		} else if (APP_TYPE_SCANNER.equals(mAppType)) {
			key = IS_SCANNER_AVAILABLE;
		} else if (APP_TYPE_FAX.equals(mAppType)) {
			key = IS_FAX_AVAILABLE;
		}

		String authState = getDataAuthState(key);
		String appAuthState = getDataAuthState(IS_AVAILABLE_APPLICATION);
		// Both comparisons call equals on the literal, so a null state gives false instead of
		// throwing.
		if ("true".equals(authState) && "true".equals(appAuthState)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * ユーザー管理者認証有無取得.
	 *
	 * @return true：ユーザー管理者認証あり、false：ユーザー管理者認証無し
	 */
	public boolean isUserAdminAuthSetting() {
		return getDataAuthSettingDetail(USER_ADMIN_AUTH);
	}
	/**
	 * ユーザー管理者ログインの有無取得.
	 *
	 * @return true：ユーザー管理者ログインあり、false：ユーザー管理者ログイン無し
	 */
	public boolean isUserAdminLogin() {
		boolean ret = false;
		String adminPermission = getDataAuthState(USER_ADMIN_PERMISSION);

		// As with isMachineAdminLogin, only the permission string is checked, not the login
		// status.
		if(adminPermission != null && adminPermission.equals(ALL_PERMISSION)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * [内部メソッド]-制限デバイス格納.
	 *
	 * @param value 制限デバイス
	 */
	public void addRestrictDevice(String value) {
		// No duplicate or size check is made; values are appended in call order.
		mRestrictDeviceList.add(value);
	}

	/**
	 * [内部メソッド]-制限デバイスリスト取得.
	 *
	 * @return 制限デバイスリスト
	 */
	public List<String> getRestrictDevice() {
		// Returns the held list itself, so changes made by callers affect this holder, and
		// clearRestrictDeviceValues empties that same list.
		return mRestrictDeviceList;
	}

	/**
	 * Description : [内部メソッド]-制限デバイスリスト初期化.
	 *
	 */
	public void clearRestrictDeviceValues() {
		mRestrictDeviceList.clear();
	}

	/**
	 * set restrict device.
	 * @param value is restrict device get
	 */
	public void setIsRestrictDeviceGet(boolean value) {
		isRestrictDeviceGet = value;
	}

	/**
	 * get restrict device.
	 * @return device is get
	 */
	public boolean getIsRestrictDevaiceGet() {
		return isRestrictDeviceGet;
	}

	/**
	 * Description : [公共メソッド]-ログイン状態を取得.
	 * @return ログイン状態：true or false
	 */
	public boolean isLoginState() {
		boolean authState = false;
		String authString = getDataAuthState(LOGIN_STATUS);
		// Any non-null value other than "false" counts as logged in; the seeded default "false"
		// and a null value both give false.
		if (authString != null && !authString.equals("false")) {
			authState = true;
		}
		return authState;
	}

	/**
	 * Description : ログインユーザー情報をセット.
	 * @param map map
	 */
	public void setLoginUserInfo(ParamSet map) {
		// mLoginUserInfo is static, so this replaces the info seen by every instance. For null, it
		// clears the ParamSet currently held in place, which may be an object a caller passed
		// earlier.
		if(map != null) {
			mLoginUserInfo = map;
		} else {
			mLoginUserInfo.clear();
		}
	}

	/**
	 * Description : ログインユーザー情報の真偽値を取得.
	 * @param key key
	 * @return 値、無い場合はfalse
	 */
	public boolean getLoginUserInfoBoolean(String key) {
		// Reads the shared static ParamSet, so the value reflects the last setLoginUserInfo call
		// made on any instance.
		return mLoginUserInfo.getBoolean(key, false);
	}

	/**
	 * Description : ログインユーザー情報の文字列を取得.
	 * @param key key
	 * @return 値、無い場合はnull
	 */
	public String getLoginUserInfoString(String key) {
		return mLoginUserInfo.getString(key, null);
	}

	/**
	 * Description : ログインユーザーEntryをセット.
	 * @param entry ログインユーザーEntry
	 */
	public void setLoginUserEntry(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		mLoginUserEntry = entry;
	}

	/**
	 * Description : ログインユーザーEntryを取得.
	 * @return ログインユーザーEntry
	 */
	public jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry getLoginUserEntry() {
		return mLoginUserEntry;
	}

}
