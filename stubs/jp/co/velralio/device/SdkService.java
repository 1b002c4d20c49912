// Stand-in for the device's SDK service: the system service that apps reach by broadcasts. It
// answers their ordered broadcasts (auth state and settings, logout lock, panel state lock, power
// and offline locks, sysconfig, HDD, personal information protection, foreground app, event
// subscriptions...) from the Device's state with a result Bundle (RESULT, ERROR_CODE...), and sends
// the event broadcasts the apps subscribe to (connection state, auth changes, power, offline and
// panel state, scanner state, job events, reset events, change-to-legacy results).
package jp.co.velralio.device;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SdkService {

	private static final String AUTH = "jp.co.velralio.isdk.sdkservice.auth.";
	private static final String SYSTEM = "jp.co.velralio.isdk.sdkservice.system.";
	private static final String PANEL = "jp.co.velralio.isdk.sdkservice.panel.";
	private static final String SCANNER = "jp.co.velralio.isdk.sdkservice.scanner.";

	// ---- auth ----
	static final String GET_AUTH_STATE = AUTH + "GET_AUTH_STATE";
	static final String GET_AUTH_SETTING = AUTH + "GET_AUTH_SETTING";
	static final String GET_AUTH_SETTING_DETAIL = AUTH + "GET_AUTH_SETTING_DETAIL";
	static final String LOCK_LOGOUT = AUTH + "LOCK_LOGOUT";
	static final String UNLOCK_LOGOUT = AUTH + "UNLOCK_LOGOUT";
	static final String DISPLAY_LOGIN_SCREEN = AUTH + "DISPLAY_LOGIN_SCREEN";
	static final String REQUEST_LOGIN_USER_INFO = AUTH + "REQUEST_LOGIN_USER_INFO";
	static final String REQ_ONESHOT_AUTH = AUTH + "REQ_ONESHOT_AUTH";
	static final String REQ_CANCEL_ONESHOT_AUTH = AUTH + "REQ_CANCEL_ONESHOT_AUTH";
	static final String AUTH_STATE_CHANGED = AUTH + "SYS_NOTIFY_AUTH_STATE_CHANGED";
	static final String AUTH_SETTING_CHANGED = AUTH + "SYS_NOTIFY_AUTH_SETTING_CHANGED";
	static final String AUTH_SETTING_CHANGED_DETAIL = AUTH + "SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
	static final String RES_LOGIN_USER_INFO = AUTH + "SYS_RES_LOGIN_USER_INFO";
	static final String RES_ONESHOT_AUTH = AUTH + "SYS_RES_ONESHOT_AUTH";
	static final String RES_CANCEL_ONESHOT_AUTH = AUTH + "SYS_RES_CANCEL_ONESHOT_AUTH";
	static final String CANCEL_DISPLAY_LOGIN_SCREEN = AUTH + "NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN";

	// ---- system ----
	static final String CONTROLLER_STATE_REQUEST = SYSTEM + "PowerMode.CONTROLLER_STATE_REQUEST";
	static final String POWER_MODE_RESULT = SYSTEM + "PowerMode.POWER_MODE_RESULT";
	static final String LOCK_POWER_MODE = SYSTEM + "PowerMode.LOCK_POWER_MODE";
	static final String UNLOCK_POWER_MODE = SYSTEM + "PowerMode.UNLOCK_POWER_MODE";
	static final String LOCK_OFFLINE = SYSTEM + "OfflineManager.LOCK_OFFLINE";
	static final String UNLOCK_OFFLINE = SYSTEM + "OfflineManager.UNLOCK_OFFLINE";
	static final String LOCK_OFFLINE_DETAIL = SYSTEM + "OfflineManager.LOCK_OFFLINE_DETAIL";
	static final String UNLOCK_OFFLINE_DETAIL = SYSTEM + "OfflineManager.UNLOCK_OFFLINE_DETAIL";
	static final String APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
	static final String GET_SHUTDOWN_READY = SYSTEM + "SystemManager.GET_SHUTDOWN_READY";
	static final String SHUTDOWN_READY = SYSTEM + "SystemManager.SHUTDOWN_READY";
	static final String GET_SYSCONFIG = SYSTEM + "SystemManager.GET_SYSCONFIG";
	static final String GET_SYSCONFIG_RESULT = SYSTEM + "SystemManager.GET_SYSCONFIG_RESULT";
	static final String NETWORK_CONNECTED = SYSTEM + "SystemManager.NETWORK_CONNECTED";
	static final String GET_CTL_HDD_AVAILABILITY = SYSTEM + "Hdd.GET_CTL_HDD_AVAILABILITY";
	static final String CTL_HDD_AVAILABILITY = SYSTEM + "Hdd.CTL_HDD_AVAILABILITY";
	static final String REQ_GET_PERSONAL_INFORMATION_PROTECT = SYSTEM + "REQ_GET_PERSONAL_INFORMATION_PROTECT";
	static final String RES_GET_PERSONAL_INFORMATION_PROTECT = SYSTEM + "RES_GET_PERSONAL_INFORMATION_PROTECT";
	static final String RECEIVE_CONFIG_CHANGE_EVENT = SYSTEM + "AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";
	static final String CONFIG_CHANGE_EVENT = SYSTEM + "AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
	static final String SYSTEM_CONNECT_STATE = SYSTEM + "AsyncConnection.CONNECT_STATE";
	static final String RECEIVE_TRAY_EVENT = SYSTEM + "AsyncTrayEvent.RECEIVE_TRAY_EVENT";
	static final String TRAY_EVENT = SYSTEM + "AsyncTrayEvent.TRAY_EVENT";
	static final String RECEIVE_ADDRESSBOOK_EVENT = SYSTEM + "AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT";
	static final String ADDRESSBOOK_EVENT = SYSTEM + "AsyncAddressbookEvent.ADDRESSBOOK_EVENT";
	static final String ADDRESSBOOK_CONNECT_STATE = SYSTEM + "AsyncAddressbookConnection.CONNECT_STATE";
	static final String NOTIFY_LAUNCH = SYSTEM + "AppCounter.NOTIFY_LAUNCH";
	static final String COUNT_UP = SYSTEM + "AppCounter.COUNT_UP";

	// ---- panel ----
	static final String LOCK_PANEL_STATE = PANEL + "LOCK_PANEL_STATE";
	static final String UNLOCK_PANEL_STATE = PANEL + "UNLOCK_PANEL_STATE";
	static final String PANEL_STATE_RESULT = PANEL + "PANEL_STATE_RESULT";
	static final String NOTIFY_FOREGROUND_APP = PANEL + "NOTIFY_FOREGROUND_APP";
	static final String NOTIFY_FOREGROUND_APP_RES = PANEL + "NOTIFY_FOREGROUND_APP_RES";
	static final String CHANGE_TO_LEGACY = PANEL + "CHANGE_TO_LEGACY";
	static final String CHANGE_TO_LEGACY_RESULT = PANEL + "CHANGE_TO_LEGACY_RESULT";
	static final String RETURN_FROM_LEGACY = PANEL + "RETURN_FROM_LEGACY";
	static final String RETURN_FROM_LEGACY_RESULT = PANEL + "RETURN_FROM_LEGACY_RESULT";
	static final String SET_SMART_APP_STAT = PANEL + "SET_SMART_APP_STAT";
	/** NOTIFY_FOREGROUND_APP answer for an app the administrator disabled (setDisabledApps). */
	static final int FOREGROUND_REFUSED = -3;
	static final String LED_WRITE = PANEL + "LED.LED_WRITE";
	static final String DISPLAY_ALERT_DIALOG = PANEL + "intent.AlertDialog.DISPLAY_ALERT_DIALOG";
	static final String UPDATE_ALERT_DIALOG = PANEL + "intent.AlertDialog.UPDATE_ALERT_DIALOG";
	static final String HIDE_ALERT_DIALOG = PANEL + "intent.AlertDialog.HIDE_ALERT_DIALOG";
	static final String ADD_ENABLE_BACK_BUTTON = "android.intent.action.ADD_ENABLE_BACK_BUTTON";
	static final String REMOVE_ENABLE_BACK_BUTTON = "android.intent.action.REMOVE_ENABLE_BACK_BUTTON";
	static final String CHANGE_ENABLE_BACK_BUTTON = "android.intent.action.CHANGE_ENABLE_BACK_BUTTON";

	// ---- settings ----
	static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
	static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";
	static final String ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";
	static final String GET_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";

	// ---- scanner function (the scan library's protocol) ----
	static final String RECEIVE_APP_STATE_EVENT = SCANNER + "AsyncAppState.RECEIVE_APP_STATE_EVENT";
	static final String RECEIVE_JOB_EVENT = SCANNER + "AsyncJobEvent.RECEIVE_JOB_EVENT";
	static final String RECEIVE_RESET_EVENT = SCANNER + "AsyncResetEvent.RECEIVE_RESET_EVENT";
	static final String GET_CONNECT_STATE = SCANNER + "AsyncConnection.GET_CONNECT_STATE";
	static final String DISP_INFO = SCANNER + "ScannerService.DISP_INFO";
	static final String APP_STATE_EVENT = SCANNER + "AsyncAppState.APP_STATE_EVENT";
	static final String JOB_EVENT = SCANNER + "AsyncJobEvent.JOB_EVENT";
	static final String SCANNER_CONNECT_STATE = SCANNER + "AsyncConnection.CONNECT_STATE";
	static final String RESET_SETTING = SCANNER + "AsyncResetEvent.RESET_SETTING";
	static final String RESET_TIMER = SCANNER + "AsyncResetEvent.RESET_TIMER";

	/** ERROR_CODE of a command the service accepted. */
	static final int NO_ERROR = 0;
	/** ERROR_CODE of a command the service could not carry out now. */
	static final int BUSY = 1;

	private final Device mDevice;
	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

	// subscriptions of the apps, by kind
	private volatile boolean mAppStateEvents;
	private volatile boolean mJobEvents;
	private volatile boolean mResetEvents;
	private volatile boolean mTrayEvents;
	private volatile boolean mConfigChangeEvents;
	private volatile boolean mAddressbookEvents;
	private volatile boolean mDispInfo;
	private volatile String mJobSubscriptionId;
	private volatile String mForegroundApp;

	SdkService(Device device) {
		mDevice = device;
	}

	void install(Application app) {
		// commands that need the SDK service's command permission
		register(app, Device.APP_CMD_PERMISSION, GET_AUTH_STATE, GET_AUTH_SETTING,
				GET_AUTH_SETTING_DETAIL, LOCK_LOGOUT, UNLOCK_LOGOUT, LOCK_PANEL_STATE, CONTROLLER_STATE_REQUEST,
				LOCK_POWER_MODE, UNLOCK_POWER_MODE, LOCK_OFFLINE, UNLOCK_OFFLINE, GET_SHUTDOWN_READY, GET_SYSCONFIG,
				GET_CTL_HDD_AVAILABILITY, RECEIVE_ADDRESSBOOK_EVENT, RECEIVE_APP_STATE_EVENT, RECEIVE_JOB_EVENT,
				RECEIVE_RESET_EVENT, GET_CONNECT_STATE, DISP_INFO);
		// commands of the system apps' private channel
		register(app, Device.PRIVATE_CMD_PERMISSION, NOTIFY_FOREGROUND_APP, RECEIVE_TRAY_EVENT,
				LOCK_OFFLINE_DETAIL, UNLOCK_OFFLINE_DETAIL, RECEIVE_CONFIG_CHANGE_EVENT,
				REQ_GET_PERSONAL_INFORMATION_PROTECT, DISPLAY_LOGIN_SCREEN, REQ_ONESHOT_AUTH, REQ_CANCEL_ONESHOT_AUTH,
				NOTIFY_LAUNCH, CHANGE_TO_LEGACY, RETURN_FROM_LEGACY);
		// requests sent without a permission
		register(app, null, REQUEST_LOGIN_USER_INFO, UNLOCK_PANEL_STATE, COUNT_UP,
				SET_SMART_APP_STAT, LED_WRITE, DISPLAY_ALERT_DIALOG, UPDATE_ALERT_DIALOG, HIDE_ALERT_DIALOG,
				ADD_ENABLE_BACK_BUTTON, REMOVE_ENABLE_BACK_BUTTON, CHANGE_ENABLE_BACK_BUTTON, GET_USER_CUSTOMIZE,
				ENABLE_BACKKEY);
	}

	void uninstall(Application app) {
		for (BroadcastReceiver r : mReceivers) {
			try {
				mDevice.context().unregisterReceiver(r);
			} catch (IllegalArgumentException e) {
				// already gone
			}
		}
		mReceivers.clear();
	}

	/**
	 * One receiver per action: Robolectric keeps a receiver's pending result in the receiver, so
	 * two broadcasts in flight to one receiver would mix their results.
	 */
	private void register(Application app, String permission, String... actions) {
		for (String action : actions) {
			IntentFilter filter = new IntentFilter(action);
			// The device answers first, before any app that listens to the same action.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			BroadcastReceiver receiver = new CommandReceiver();
			mDevice.context().registerReceiver(receiver, filter, permission, mDevice.handler());
			mReceivers.add(receiver);
		}
	}

	// =====================================================================================
	// state the tests may look at
	// =====================================================================================

	/** Whether an app subscribed to the scanner's state events. */
	public boolean isAppStateEventReceived() {
		return mAppStateEvents;
	}

	/** Whether an app subscribed to job events. */
	public boolean isJobEventReceived() {
		return mJobEvents;
	}

	/** Whether an app subscribed to the reset events. */
	public boolean isResetEventReceived() {
		return mResetEvents;
	}

	/** Whether an app told the scanner it is shown on the panel. */
	public boolean isDispInfo() {
		return mDispInfo;
	}

	/** The app type the foreground app announced last, or null. */
	public String foregroundApp() {
		return mForegroundApp;
	}

	// =====================================================================================
	// events
	// =====================================================================================

	void notifyAuthStateChanged() {
		Intent intent = new Intent(AUTH_STATE_CHANGED);
		intent.putExtras(mDevice.authState());
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	void notifyAuthSettingChanged() {
		Intent setting = new Intent(AUTH_SETTING_CHANGED);
		setting.putExtras(mDevice.authSetting());
		post(setting, Device.APP_EVENT_PERMISSION);
		Intent detail = new Intent(AUTH_SETTING_CHANGED_DETAIL);
		detail.putExtras(mDevice.authSettingDetail());
		post(detail, Device.APP_EVENT_PERMISSION);
	}

	void notifyPowerMode(int reason) {
		Intent intent = new Intent(POWER_MODE_RESULT);
		intent.putExtra("POWER_MODE", mDevice.powerMode());
		intent.putExtra("REASON", reason);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	void notifyOfflineMode(int detail, int appliKind) {
		Intent intent = new Intent(APPLI_OFFLINE_RESULT);
		intent.putExtra("MODE", mDevice.offlineMode());
		intent.putExtra("MODE_DETAIL", detail);
		intent.putExtra("APPLI_KIND", appliKind);
		post(intent, null);
	}

	void notifyPanelState() {
		Intent intent = new Intent(PANEL_STATE_RESULT);
		intent.putExtra("PANEL_STATE", mDevice.panelState());
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	void notifyHdd() {
		post(hddAvailability(), Device.APP_EVENT_PERMISSION);
		post(sysconfig(), Device.APP_EVENT_PERMISSION);
	}

	void notifyShutdownReady() {
		post(new Intent(SHUTDOWN_READY), Device.APP_EVENT_PERMISSION);
	}

	void notifyNetworkConnected() {
		Intent intent = new Intent(NETWORK_CONNECTED);
		intent.putExtra("CONNECTED", true);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	void notifyUserCustomize() {
		Intent intent = new Intent(NOTIFY_USER_CUSTOMIZE);
		intent.putExtra("ENABLE", mDevice.isUserCustomize());
		post(intent, null);
	}

	void notifyBackKey() {
		Intent intent = new Intent(GET_ENABLE_BACKKEY);
		intent.putExtra("ENABLE", mDevice.isBackKeyEnabled());
		post(intent, null);
	}

	/** The connection to the scanner function changed. */
	void notifyConnectState() {
		post(new Intent(SCANNER_CONNECT_STATE), Device.APP_EVENT_PERMISSION);
		Intent system = new Intent(SYSTEM_CONNECT_STATE);
		boolean connected = mDevice.isConnected();
		system.putExtra("STATE", connected);
		system.putExtra("ERROR_CODE", connected ? NO_ERROR : BUSY);
		post(system, Device.APP_EVENT_PERMISSION);
	}

	/**
	 * The scanner's status changed (read it over REST first). Sent to the apps subscribed to the
	 * scanner's state events.
	 */
	public void notifyScannerStateChanged() {
		if (!mAppStateEvents) {
			return;
		}
		Intent intent = new Intent(APP_STATE_EVENT);
		intent.putExtra("APP_ID", "scanner");
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	/**
	 * A job's status changed; the REST job status already shows the new state. Sent in order to the
	 * apps subscribed to job events.
	 */
	public void notifyJobChanged(String jobId) {
		if (!mJobEvents) {
			return;
		}
		Intent intent = new Intent(JOB_EVENT);
		intent.putExtra("JOB_ID", jobId);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	/**
	 * The system reset setting fired (reason "charge_unit_limit", "other"...), sent to the apps
	 * subscribed to reset events.
	 */
	public void notifyResetSetting(String reason) {
		if (!mResetEvents) {
			return;
		}
		Intent intent = new Intent(RESET_SETTING);
		intent.putExtra("RESET_SETTING", reason);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	/** The system reset timer started ("counting") or stopped ("not_counting"). */
	public void notifyResetTimer(String value) {
		if (!mResetEvents) {
			return;
		}
		Intent intent = new Intent(RESET_TIMER);
		intent.putExtra("RESET_TIMER", value);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	/** A paper tray changed (paper added, tray opened...), sent to the apps subscribed to tray events. */
	public void notifyTrayEvent(String trayEvent) {
		if (!mTrayEvents) {
			return;
		}
		Intent intent = new Intent(TRAY_EVENT);
		intent.putExtra("TRAY_EVENT", trayEvent);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	/**
	 * The device's settings were changed from a remote (generation count), sent to the apps
	 * subscribed to config changes.
	 */
	public void notifyConfigChange(int generationCount) {
		if (!mConfigChangeEvents) {
			return;
		}
		Intent intent = new Intent(CONFIG_CHANGE_EVENT);
		intent.putExtra("CONFIG_CHANGE_EVENT",
				"{\"event\":\"config_change_from_remote\",\"data\":{\"count\":" + generationCount + "}}");
		post(intent, Device.PRIVATE_EVENT_PERMISSION);
	}

	/** The address book changed (all change info), sent to the apps subscribed to address book events. */
	public void notifyAddressbookChanged() {
		if (!mAddressbookEvents) {
			return;
		}
		Intent intent = new Intent(ADDRESSBOOK_EVENT);
		intent.putExtra("ADDRESSBOOK_EVENT",
				"{\"event\":\"addressbook_changed\",\"data\":{\"allChangeInfo\":\""
						+ mDevice.addressBook().allChangeNum() + "\"}}");
		post(intent, null);
	}

	/**
	 * The SDK service asks the app to start its service (START_SERVICE_SMARTSCANNER), as it does
	 * when the machine boots.
	 */
	public void requestStartService() {
		post(new Intent(SYSTEM + "START_SERVICE_SMARTSCANNER"), null);
	}

	/** The panel's login screen was closed without a login. */
	public void cancelLoginScreen() {
		Intent intent = new Intent(CANCEL_DISPLAY_LOGIN_SCREEN);
		intent.putExtra("RESULT", true);
		post(intent, Device.APP_EVENT_PERMISSION);
	}

	private void post(final Intent intent, final String permission) {
		mDevice.post(new Runnable() {
			@Override
			public void run() {
				mDevice.sendEvent(intent, permission);
			}
		});
	}

	private Intent hddAvailability() {
		Intent intent = new Intent(CTL_HDD_AVAILABILITY);
		intent.putExtra("HDD_AVAILABLE", mDevice.isHddAvailable());
		return intent;
	}

	private Intent sysconfig() {
		Intent intent = new Intent(GET_SYSCONFIG_RESULT);
		intent.putExtra("HDD_CONNECT", mDevice.isHddConnected() ? 1 : 0);
		return intent;
	}

	// =====================================================================================
	// commands
	// =====================================================================================

	/** Answers the apps' commands on the device's thread. */
	private final class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			String pkg = extras.getString("PACKAGE_NAME", "");
			Bundle result = new Bundle();
			boolean answered = true;
			if (GET_AUTH_STATE.equals(action)) {
				result = mDevice.authState();
			} else if (GET_AUTH_SETTING.equals(action)) {
				result = mDevice.authSetting();
			} else if (GET_AUTH_SETTING_DETAIL.equals(action)) {
				result = mDevice.authSettingDetail();
			} else if (LOCK_LOGOUT.equals(action) || UNLOCK_LOGOUT.equals(action)) {
				boolean lock = LOCK_LOGOUT.equals(action);
				// the logout key can only be locked while somebody is logged in
				boolean ok = !lock || mDevice.loggedInUser() != null;
				if (ok) {
					mDevice.lockLogout(pkg, lock);
				}
				result.putBoolean("RESULT", ok);
			} else if (LOCK_PANEL_STATE.equals(action)) {
				result.putBoolean("RESULT", mDevice.lockPanelState(pkg, extras.getInt("PANEL_STATE", -1), true));
			} else if (UNLOCK_PANEL_STATE.equals(action)) {
				mDevice.lockPanelState(pkg, extras.getInt("PANEL_STATE", -1), false);
				answered = false;
			} else if (CONTROLLER_STATE_REQUEST.equals(action)) {
				// the app asks the controller to wake up; the power mode follows as an event
				result.putBoolean("RESULT", true);
				mDevice.setPowerMode(Device.POWER_STANDBY, 2);
			} else if (LOCK_POWER_MODE.equals(action) || UNLOCK_POWER_MODE.equals(action)) {
				mDevice.lockPowerMode(pkg, LOCK_POWER_MODE.equals(action));
				result.putBoolean("RESULT", true);
			} else if (LOCK_OFFLINE.equals(action) || UNLOCK_OFFLINE.equals(action)
					|| LOCK_OFFLINE_DETAIL.equals(action) || UNLOCK_OFFLINE_DETAIL.equals(action)) {
				boolean lock = LOCK_OFFLINE.equals(action) || LOCK_OFFLINE_DETAIL.equals(action);
				// an offline machine cannot be locked online
				boolean ok = !lock || mDevice.offlineMode() == Device.ONLINE;
				if (ok) {
					mDevice.lockOffline(pkg, lock);
				}
				result.putBoolean("RESULT", ok);
			} else if (GET_SHUTDOWN_READY.equals(action)) {
				result.putBoolean("RESULT", mDevice.isShutdownReady());
			} else if (GET_SYSCONFIG.equals(action)) {
				post(sysconfig(), Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (GET_CTL_HDD_AVAILABILITY.equals(action)) {
				post(hddAvailability(), Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (REQ_GET_PERSONAL_INFORMATION_PROTECT.equals(action)) {
				Intent res = new Intent(RES_GET_PERSONAL_INFORMATION_PROTECT);
				res.putExtra("PACKAGE_NAME", pkg);
				res.putExtra("RESULT", true);
				res.putExtra("VALUE", mDevice.isPersonalInformationProtect() ? 1 : 0);
				post(res, Device.PRIVATE_EVENT_PERMISSION);
				answered = false;
			} else if (NOTIFY_FOREGROUND_APP.equals(action) && mDevice.isDisabled(extras.getString("REQUEST_CMP"))) {
				// the administrator disabled the app: the panel refuses it the foreground
				result.putInt("RESULT", FOREGROUND_REFUSED);
			} else if (NOTIFY_FOREGROUND_APP.equals(action)) {
				String requester = extras.getString("REQUEST_CMP");
				mForegroundApp = extras.getString("APP_TYPE");
				result.putInt("RESULT", 0);
				// the panel brings the app to the front and confirms it
				Intent res = new Intent(NOTIFY_FOREGROUND_APP_RES);
				res.putExtra("REQUEST_CMP", requester);
				res.putExtra("RESULT", 0);
				post(res, Device.PRIVATE_EVENT_PERMISSION);
			} else if (RECEIVE_TRAY_EVENT.equals(action)) {
				mTrayEvents = extras.getBoolean("RECEIVE_SETTING", false);
				putConnectState(result);
			} else if (RECEIVE_CONFIG_CHANGE_EVENT.equals(action)) {
				mConfigChangeEvents = extras.getBoolean("RECEIVE_SETTING", false);
				// the subscription's outcome comes back as the connection state
				Intent res = new Intent(SYSTEM_CONNECT_STATE);
				res.putExtra("STATE", mDevice.isConnected());
				res.putExtra("ERROR_CODE", mDevice.isConnected() ? NO_ERROR : BUSY);
				post(res, Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (RECEIVE_ADDRESSBOOK_EVENT.equals(action)) {
				mAddressbookEvents = extras.getBoolean("RECEIVE_SETTING", false);
				putConnectState(result);
				setResultCode(Activity.RESULT_OK);
				Intent res = new Intent(ADDRESSBOOK_CONNECT_STATE);
				res.putExtra("STATE", mDevice.isConnected());
				res.putExtra("ERROR_CODE", mDevice.isConnected() ? NO_ERROR : 2);
				post(res, null);
			} else if (RECEIVE_APP_STATE_EVENT.equals(action)) {
				boolean on = extras.getBoolean("RECEIVE_SETTING", false);
				if (mDevice.isConnected()) {
					mAppStateEvents = on;
				}
				putConnectState(result);
			} else if (RECEIVE_JOB_EVENT.equals(action)) {
				boolean on = extras.getBoolean("RECEIVE_SETTING", false);
				boolean ok = mDevice.isConnected();
				if (ok) {
					if (on && mJobSubscriptionId == null) {
						mJobSubscriptionId = UUID.randomUUID().toString();
					}
					result.putString("SUBSCRIPTION_ID", mJobSubscriptionId);
					mJobEvents = on;
					if (!on) {
						mJobSubscriptionId = null;
					}
				}
				putConnectState(result);
			} else if (RECEIVE_RESET_EVENT.equals(action)) {
				mResetEvents = extras.getBoolean("RECEIVE_SETTING", false);
				result.putBoolean("RESULT", true);
				result.putInt("ERROR_CODE", NO_ERROR);
			} else if (GET_CONNECT_STATE.equals(action)) {
				putConnectState(result);
			} else if (DISP_INFO.equals(action)) {
				mDispInfo = extras.getBoolean("DISP_INFO", false);
				result.putBoolean("RESULT", true);
			} else if (DISPLAY_LOGIN_SCREEN.equals(action)) {
				mDevice.loginScreenRequested();
				answered = false;
			} else if (REQUEST_LOGIN_USER_INFO.equals(action)) {
				Intent res = new Intent(RES_LOGIN_USER_INFO);
				res.putExtras(mDevice.loginUserInfo());
				post(res, Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (REQ_ONESHOT_AUTH.equals(action)) {
				mDevice.setOneshotAuth(true);
				Intent res = new Intent(RES_ONESHOT_AUTH);
				res.putExtra("PACKAGE_NAME", pkg);
				res.putExtra("RESULT", true);
				post(res, Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (REQ_CANCEL_ONESHOT_AUTH.equals(action)) {
				mDevice.setOneshotAuth(false);
				Intent res = new Intent(RES_CANCEL_ONESHOT_AUTH);
				res.putExtra("RESULT", true);
				post(res, Device.APP_EVENT_PERMISSION);
				answered = false;
			} else if (CHANGE_TO_LEGACY.equals(action) || RETURN_FROM_LEGACY.equals(action)) {
				boolean change = CHANGE_TO_LEGACY.equals(action);
				mDevice.setLegacyShown(change);
				mDevice.recordPanelRequest(intent);
				Intent res = new Intent(change ? CHANGE_TO_LEGACY_RESULT : RETURN_FROM_LEGACY_RESULT);
				res.putExtra("PACKAGE_NAME", pkg);
				res.putExtra("RESULT", 0);
				post(res, Device.PRIVATE_EVENT_PERMISSION);
				answered = false;
			} else if (GET_USER_CUSTOMIZE.equals(action)) {
				result.putBoolean("ENABLE", mDevice.isUserCustomize());
			} else if (ENABLE_BACKKEY.equals(action)) {
				notifyBackKey();
				answered = false;
			} else {
				// requests the panel only shows or counts
				mDevice.recordPanelRequest(intent);
				answered = false;
			}
			if (answered && isOrderedBroadcast()) {
				setResultExtras(result);
			}
		}

		private void putConnectState(Bundle result) {
			boolean connected = mDevice.isConnected();
			result.putBoolean("RESULT", connected);
			result.putInt("ERROR_CODE", connected ? NO_ERROR : BUSY);
		}
	}
}
