// Stand-in for the multifunction printer the app runs on: one object that holds what the device
// holds (users and who is logged in, authentication and charge settings, power, offline, panel
// and HDD state (its folder /mnt/hdd), the scanner, the address book, programs, personal files) and starts the device
// parts that the app talks to: the SDK service (broadcasts), the system apps (content providers,
// program info service, launcher, help service, legacy app manager) and the REST web services on
// a loopback port. Used only by the start and the tests: Device.install(app) ... Device.uninstall().
package jp.co.velralio.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.device.rws.RwsServer;

public final class Device {

	/** Permission the SDK service holds when it sends events to apps. */
	public static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
	/** Permission apps hold to send commands to the SDK service. */
	public static final String APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	/** Permission of the system apps' private events. */
	public static final String PRIVATE_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
	/** Permission of the system apps' private commands. */
	public static final String PRIVATE_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
	/** Permission of the program info service. */
	public static final String PROGRAM_INFO_PERMISSION = "jp.co.velralio.advop.programinfoservice.SERVICE";

	/** Power modes (POWER_MODE). */
	public static final int POWER_STANDBY = 0;
	public static final int POWER_LOW = 1;
	public static final int POWER_ENGINE_OFF = 4;
	/** Offline modes (MODE). */
	public static final int ONLINE = 0;
	public static final int OFFLINE = 1;
	/** Panel states (PANEL_STATE). */
	public static final int PANEL_ON = 0;
	public static final int PANEL_OFF = 1;
	public static final int PANEL_SLEEP = 2;

	/** Charge units a device may have (restrict devices). */
	public static final String CHARGE_USER_CODE = "user_code";
	public static final String CHARGE_KEY_COUNTER = "key_counter";
	public static final String CHARGE_KEY_CARD = "key_card";
	public static final String CHARGE_COIN_BOX = "coin_box";

	/** The device's HDD, where apps keep data they share (the job history database, say). */
	public static final File HDD = new File("/mnt/hdd");
	/** Locked from install to uninstall: the HDD's path is the machine's (see lockHdd). */
	private static final File HDD_LOCK = new File(HDD, ".installed");
	private static FileChannel sHddLock;

	private static volatile Device sInstance;

	/**
	 * A user registered on the device. The login name is also the address book entry's login user
	 * name, so the app finds the logged-in user's entry.
	 */
	public static final class User {
		public final String loginName;
		public final String name;
		public final String password;
		/** User code typed on the panel when user code authentication is on; may be null. */
		public final String userCode;
		public final boolean machineAdministrator;
		/** Whether the user may use the scanner. */
		public volatile boolean scannerAllowed = true;

		public User(String loginName, String name, String password, String userCode, boolean machineAdministrator) {
			this.loginName = loginName;
			this.name = name;
			this.password = password;
			this.userCode = userCode;
			this.machineAdministrator = machineAdministrator;
		}

		/** Hash the personalization service files the user's data under. */
		public String hash() {
			return PersonalizationService.hashOf(loginName);
		}
	}

	private final Application mApp;
	/** The context the device parts use: the app's base context, so they stay out of the app's own receiver list. */
	private final Context mContext;
	private final HandlerThread mThread;
	private final Handler mHandler;

	// ---- users and authentication ----
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private User mLoggedIn;
	private boolean mUserAuth;
	private boolean mScannerAuth;
	private boolean mMachineAdminAuth;
	private final List<String> mDisabledApps = new ArrayList<String>();
	private final Set<String> mLogoutLocks = new LinkedHashSet<String>();
	private int mLoginScreenRequests;
	private boolean mOneshotAuth;

	// ---- charge units ----
	private final List<String> mChargeUnits = new ArrayList<String>();

	// ---- machine ----
	private int mPowerMode = POWER_STANDBY;
	private int mOfflineMode = ONLINE;
	private int mPanelState = PANEL_ON;
	private boolean mHddConnected = true;
	private boolean mHddAvailable = true;
	private boolean mPersonalInformationProtect = false;
	private boolean mShutdownReady = false;
	private boolean mNetworkConnected = true;
	private boolean mConnected = true;
	private boolean mScannerAvailable = true;
	private boolean mUserCustomize = true;
	private boolean mBackKeyEnabled = true;
	private final Set<String> mPowerModeLocks = new LinkedHashSet<String>();
	private final Set<String> mOfflineLocks = new LinkedHashSet<String>();
	private final Map<String, Set<Integer>> mPanelStateLocks = new HashMap<String, Set<Integer>>();

	// ---- what the panel shows (records of the app's requests) ----
	private final List<Intent> mPanelRequests = new ArrayList<Intent>();
	private final Map<Integer, Integer> mCounters = new HashMap<Integer, Integer>();
	private int mLaunches;
	private boolean mLegacyShown;
	private boolean mAlertShown;

	// ---- parts ----
	private final AddressBook mAddressBook;
	private final PersonalizationService mPersonalization;
	private final SdkService mSdkService;
	private final ProgramInfoService mProgramInfo;
	private final Launcher mLauncher;
	private final HelpService mHelp;
	private final LegacyAppManager mLegacyAppManager;
	private final RwsServer mRws;
	private final ImExportTool mImExport;

	private Device(Application app) {
		mApp = app;
		mContext = app.getBaseContext() != null ? app.getBaseContext() : app;
		mThread = new HandlerThread("DeviceStandIn");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		mAddressBook = AddressBook.createDefault();
		addDefaultUsers();
		mPersonalization = new PersonalizationService(this);
		mSdkService = new SdkService(this);
		mProgramInfo = new ProgramInfoService(this);
		mLauncher = new Launcher(this);
		mHelp = new HelpService(this);
		mLegacyAppManager = new LegacyAppManager(this);
		mRws = new RwsServer(this);
		mImExport = new ImExportTool(this);
	}

	/**
	 * Starts the device stand-in for the Robolectric application: registers the SDK service's and
	 * the system apps' receivers and providers, and starts the REST server (System properties
	 * rws.host / rws.port / rws.http.port / rws.https.port point at it). A device installed
	 * earlier is uninstalled first.
	 *
	 * @return the device, whose knobs tests may set
	 */
	public static synchronized Device install(Application app) {
		if (sInstance != null) {
			uninstall();
		}
		lockHdd();
		Device device = new Device(app);
		if (Robo.isPresent()) {
			Robo.grantPermissions(app, APP_EVENT_PERMISSION, APP_CMD_PERMISSION, PRIVATE_EVENT_PERMISSION,
					PRIVATE_CMD_PERMISSION, PROGRAM_INFO_PERMISSION);
		}
		mountHdd();
		device.mPersonalization.install(app);
		device.mSdkService.install(app);
		device.mProgramInfo.install(app);
		device.mLauncher.install(app);
		device.mHelp.install(app);
		device.mLegacyAppManager.install(app);
		device.mImExport.install(app);
		device.mRws.start();
		sInstance = device;
		return device;
	}

	/** Stops the REST server and unregisters everything install() registered. */
	public static synchronized void uninstall() {
		Device device = sInstance;
		sInstance = null;
		if (device == null) {
			return;
		}
		device.mRws.stop();
		device.mImExport.uninstall(device.mApp);
		device.mLegacyAppManager.uninstall(device.mApp);
		device.mHelp.uninstall(device.mApp);
		device.mLauncher.uninstall(device.mApp);
		device.mProgramInfo.uninstall(device.mApp);
		device.mSdkService.uninstall(device.mApp);
		device.mPersonalization.uninstall(device.mApp);
		device.mThread.quitSafely();
		try {
			sHddLock.close();
		} catch (IOException e) {
			// closing releases the lock in any case
		}
	}

	/**
	 * Takes the HDD until uninstall(): a test run in another process on this machine (another
	 * build, say) waits here until this one's device is uninstalled, as each empties the HDD.
	 */
	private static void lockHdd() {
		HDD.mkdirs();
		try {
			sHddLock = FileChannel.open(HDD_LOCK.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			sHddLock.lock();
		} catch (IOException e) {
			throw new IllegalStateException("cannot lock " + HDD_LOCK, e);
		}
	}

	/**
	 * Mounts a fresh HDD at the path the apps use on the device ({@link #HDD}): the folder exists
	 * and holds nothing that an earlier test left there but the lock (lockHdd).
	 */
	private static void mountHdd() {
		deleteContents(HDD);
		HDD.mkdirs();
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.equals(HDD_LOCK)) {
				continue;
			}
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	/** The installed device, or null. */
	public static Device get() {
		return sInstance;
	}

	private void addDefaultUsers() {
		addUser(new User("admin", "Administrator", "password", null, true));
		for (Map<String, Object> entry : mAddressBook.entries()) {
			String login = AddressBook.loginNameOf(entry);
			if (login != null && !mUsers.containsKey(login)) {
				addUser(new User(login, (String) entry.get("name"), "password", AddressBook.userCodeOf(entry), false));
			}
		}
	}

	// =====================================================================================
	// parts
	// =====================================================================================

	/** The context the device's parts register and send with. */
	public Context context() {
		return mContext;
	}

	Handler handler() {
		return mHandler;
	}

	public AddressBook addressBook() {
		return mAddressBook;
	}

	public PersonalizationService personalization() {
		return mPersonalization;
	}

	public SdkService sdkService() {
		return mSdkService;
	}

	public ProgramInfoService programInfoService() {
		return mProgramInfo;
	}

	public Launcher launcher() {
		return mLauncher;
	}

	public HelpService helpService() {
		return mHelp;
	}

	public LegacyAppManager legacyAppManager() {
		return mLegacyAppManager;
	}

	public ImExportTool imExport() {
		return mImExport;
	}

	public RwsServer rws() {
		return mRws;
	}

	/** Runs on the device's own thread (where its receivers run), in order. */
	public void post(Runnable r) {
		mHandler.post(r);
	}

	/** Sends an event broadcast to the apps holding the permission (null for none). */
	void sendEvent(Intent intent, String permission) {
		if (permission == null) {
			mContext.sendBroadcast(intent);
		} else {
			mContext.sendBroadcast(intent, permission);
		}
	}

	// =====================================================================================
	// users and authentication
	// =====================================================================================

	public synchronized void addUser(User user) {
		mUsers.put(user.loginName, user);
	}

	public synchronized User user(String loginName) {
		return mUsers.get(loginName);
	}

	public synchronized User userByCode(String userCode) {
		if (userCode == null) {
			return null;
		}
		for (User u : mUsers.values()) {
			if (userCode.equals(u.userCode)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(mUsers.values());
	}

	/** The logged-in user, or null. */
	public synchronized User loggedInUser() {
		return mLoggedIn;
	}

	/**
	 * Logs a registered user in, as the panel's login screen would, and notifies the apps of the
	 * new authentication state.
	 *
	 * @return false when there is no such user or the password is wrong
	 */
	public boolean login(String loginName, String password) {
		synchronized (this) {
			User u = mUsers.get(loginName);
			if (u == null || (u.password != null && !u.password.equals(password))) {
				return false;
			}
			mLoggedIn = u;
		}
		mSdkService.notifyAuthStateChanged();
		return true;
	}

	/** Logs a registered user in without a password (the user's card, say). */
	public boolean login(String loginName) {
		User u = user(loginName);
		return u != null && login(loginName, u.password);
	}

	/**
	 * Logs the user out, as the panel's logout key would.
	 *
	 * @return false when an app holds the logout lock (the key does nothing then) or nobody is
	 *         logged in
	 */
	public boolean logout() {
		synchronized (this) {
			if (mLoggedIn == null || !mLogoutLocks.isEmpty()) {
				return false;
			}
			mLoggedIn = null;
		}
		mSdkService.notifyAuthStateChanged();
		return true;
	}

	/**
	 * Turns user authentication (login required to use the machine and the scanner) on or off, and
	 * notifies the apps of the changed settings and state. Off by default.
	 */
	public void setUserAuthentication(boolean required) {
		synchronized (this) {
			mUserAuth = required;
			mScannerAuth = required;
			if (!required) {
				mLoggedIn = null;
			}
		}
		mSdkService.notifyAuthSettingChanged();
		mSdkService.notifyAuthStateChanged();
	}

	/** Turns machine administrator authentication on or off. Off by default. */
	public void setMachineAdminAuthentication(boolean on) {
		synchronized (this) {
			mMachineAdminAuth = on;
		}
		mSdkService.notifyAuthSettingChanged();
	}

	/** Lists the apps the device disallows (their package names). */
	public void setDisabledApps(String... packages) {
		synchronized (this) {
			mDisabledApps.clear();
			Collections.addAll(mDisabledApps, packages);
		}
		mSdkService.notifyAuthStateChanged();
	}

	/** Whether the administrator disabled the app (setDisabledApps). */
	public synchronized boolean isDisabled(String packageName) {
		return mDisabledApps.contains(packageName);
	}

	public synchronized boolean isUserAuthentication() {
		return mUserAuth;
	}

	public synchronized boolean isLogoutLocked() {
		return !mLogoutLocks.isEmpty();
	}

	synchronized void lockLogout(String holder, boolean lock) {
		if (lock) {
			mLogoutLocks.add(holder);
		} else {
			mLogoutLocks.remove(holder);
		}
	}

	synchronized void loginScreenRequested() {
		mLoginScreenRequests++;
	}

	/** How many times an app asked the panel to show the login screen. */
	public synchronized int loginScreenRequests() {
		return mLoginScreenRequests;
	}

	synchronized void setOneshotAuth(boolean on) {
		mOneshotAuth = on;
	}

	/** Whether an app asked for one-shot authentication and has not cancelled it. */
	public synchronized boolean isOneshotAuthRequested() {
		return mOneshotAuth;
	}

	/** GET_AUTH_STATE answer and SYS_NOTIFY_AUTH_STATE_CHANGED extras. */
	synchronized Bundle authState() {
		Bundle b = new Bundle();
		User u = mLoggedIn;
		boolean loggedIn = u != null;
		boolean admin = loggedIn && u.machineAdministrator;
		boolean available = loggedIn ? (admin || u.scannerAllowed) : !mUserAuth;
		b.putString("USER_ID", loggedIn ? u.loginName : null);
		b.putString("USER_NAME", loggedIn ? u.name : null);
		b.putBoolean("LOGIN_STATUS", loggedIn);
		b.putBoolean("IS_COPIER_AVAILABLE", loggedIn || !mUserAuth);
		b.putBoolean("IS_DOCUMENT_SERVER_AVAILABLE", loggedIn || !mUserAuth);
		b.putBoolean("IS_FAX_AVAILABLE", loggedIn || !mUserAuth);
		b.putBoolean("IS_SCANNER_AVAILABLE", available);
		b.putBoolean("IS_PRINTER_AVAILABLE", loggedIn || !mUserAuth);
		b.putBoolean("IS_BROWSER_AVAILABLE", loggedIn || !mUserAuth);
		b.putString("MACHINE_ADMIN_PERMISSION", admin ? "all" : "none");
		b.putString("USER_ADMIN_PERMISSION", "none");
		b.putString("DOCUMENT_ADMIN_PERMISSION", "none");
		b.putString("NETWORK_ADMIN_PERMISSION", "none");
		b.putString("CERTIFICATE_USER_PERMISSION", loggedIn && !admin ? "all" : "none");
		b.putString("SUPERVISOR_PERMISSION", "none");
		b.putStringArrayList("DISABLE_APP_LIST", new ArrayList<String>(mDisabledApps));
		return b;
	}

	/** GET_AUTH_SETTING answer and SYS_NOTIFY_AUTH_SETTING_CHANGED extras. */
	synchronized Bundle authSetting() {
		Bundle b = new Bundle();
		b.putBoolean("USER_ADMIN_AUTH", false);
		b.putBoolean("MACHINE_ADMIN_AUTH", mMachineAdminAuth);
		b.putBoolean("DOCUMENT_ADMIN_AUTH", false);
		b.putBoolean("NETWORK_ADMIN_AUTH", false);
		b.putBoolean("USER_AUTH", mUserAuth);
		return b;
	}

	/** GET_AUTH_SETTING_DETAIL answer and SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL extras. */
	synchronized Bundle authSettingDetail() {
		Bundle b = authSetting();
		b.putBoolean("COPIER_AUTH", mUserAuth);
		b.putBoolean("SCANNER_AUTH", mScannerAuth);
		HashMap<String, Boolean> color = new HashMap<String, Boolean>();
		for (String c : new String[] { "autocolor", "fullcolor", "twocolor", "singlecolor", "monochro" }) {
			color.put(c, mUserAuth);
		}
		b.putSerializable("COPIER_COLOR_AUTH", color);
		return b;
	}

	/** SYS_RES_LOGIN_USER_INFO extras: the functions the logged-in user may use. */
	synchronized Bundle loginUserInfo() {
		Bundle b = new Bundle();
		User u = mLoggedIn;
		b.putBoolean("RESULT", u != null);
		if (u != null) {
			b.putString("USER_ID", u.loginName);
			b.putString("USER_NAME", u.name);
			String scanner = (u.machineAdministrator || u.scannerAllowed) ? "all" : "none";
			b.putString("COPIER_PERMISSION", "all");
			b.putString("DOCUMENT_SERVER_PERMISSION", "all");
			b.putString("FAX_PERMISSION", "all");
			b.putString("SCANNER_PERMISSION", scanner);
			b.putString("PRINTER_PERMISSION", "all");
			b.putString("BROWSER_PERMISSION", "all");
		}
		return b;
	}

	// =====================================================================================
	// charge units (sign-in and charge are answered over REST as a device would)
	// =====================================================================================

	/**
	 * Sets the charge units fitted to the device (CHARGE_USER_CODE, CHARGE_KEY_COUNTER,
	 * CHARGE_KEY_CARD, CHARGE_COIN_BOX). None by default.
	 */
	public synchronized void setChargeUnits(String... units) {
		mChargeUnits.clear();
		Collections.addAll(mChargeUnits, units);
	}

	public synchronized List<String> chargeUnits() {
		return new ArrayList<String>(mChargeUnits);
	}

	// =====================================================================================
	// machine state
	// =====================================================================================

	public synchronized int powerMode() {
		return mPowerMode;
	}

	/**
	 * Changes the power mode (POWER_STANDBY, POWER_LOW, POWER_ENGINE_OFF...) and notifies the apps.
	 * A change to a saving mode is refused while an app holds the power mode lock.
	 *
	 * @param reason 0 timer, 1 key, 2 request
	 * @return false when refused
	 */
	public boolean setPowerMode(int mode, int reason) {
		synchronized (this) {
			if (mode != POWER_STANDBY && !mPowerModeLocks.isEmpty()) {
				return false;
			}
			mPowerMode = mode;
		}
		mSdkService.notifyPowerMode(reason);
		return true;
	}

	public synchronized boolean isPowerModeLocked() {
		return !mPowerModeLocks.isEmpty();
	}

	synchronized void lockPowerMode(String holder, boolean lock) {
		if (lock) {
			mPowerModeLocks.add(holder);
		} else {
			mPowerModeLocks.remove(holder);
		}
	}

	public synchronized int offlineMode() {
		return mOfflineMode;
	}

	/**
	 * Takes the machine offline or online (ONLINE, OFFLINE...) and notifies the apps. Going offline
	 * is refused while an app holds the offline lock.
	 *
	 * @param detail MODE_DETAIL of the notice (2 user tools, 6 paper setting...), -1 none
	 * @param appliKind APPLI_KIND of the notice (the app that went offline), 0 machine
	 * @return false when refused
	 */
	public boolean setOfflineMode(int mode, int detail, int appliKind) {
		synchronized (this) {
			if (mode != ONLINE && !mOfflineLocks.isEmpty()) {
				return false;
			}
			mOfflineMode = mode;
		}
		mSdkService.notifyOfflineMode(detail, appliKind);
		mSdkService.notifyScannerStateChanged();
		return true;
	}

	public synchronized boolean isOfflineLocked() {
		return !mOfflineLocks.isEmpty();
	}

	synchronized void lockOffline(String holder, boolean lock) {
		if (lock) {
			mOfflineLocks.add(holder);
		} else {
			mOfflineLocks.remove(holder);
		}
	}

	public synchronized int panelState() {
		return mPanelState;
	}

	/**
	 * Turns the panel on, off or to sleep and notifies the apps. Refused while an app holds the lock
	 * of that panel state.
	 *
	 * @return false when refused
	 */
	public boolean setPanelState(int state) {
		synchronized (this) {
			for (Set<Integer> locks : mPanelStateLocks.values()) {
				if (locks.contains(state)) {
					return false;
				}
			}
			mPanelState = state;
		}
		mSdkService.notifyPanelState();
		return true;
	}

	/** Whether some app holds the lock of the given panel state (PANEL_OFF, PANEL_SLEEP). */
	public synchronized boolean isPanelStateLocked(int state) {
		for (Set<Integer> locks : mPanelStateLocks.values()) {
			if (locks.contains(state)) {
				return true;
			}
		}
		return false;
	}

	synchronized boolean lockPanelState(String holder, int state, boolean lock) {
		if (lock) {
			if (state == mPanelState && state != PANEL_ON) {
				// the panel is already in that state: it cannot be kept out of it
				return false;
			}
			Set<Integer> locks = mPanelStateLocks.get(holder);
			if (locks == null) {
				locks = new LinkedHashSet<Integer>();
				mPanelStateLocks.put(holder, locks);
			}
			locks.add(state);
		} else {
			Set<Integer> locks = mPanelStateLocks.get(holder);
			if (locks != null) {
				locks.remove(state);
			}
		}
		return true;
	}

	public synchronized boolean isHddConnected() {
		return mHddConnected;
	}

	public synchronized boolean isHddAvailable() {
		return mHddAvailable;
	}

	/** Sets whether the HDD is fitted and usable, and notifies the apps. */
	public void setHdd(boolean connected, boolean available) {
		synchronized (this) {
			mHddConnected = connected;
			mHddAvailable = connected && available;
		}
		mSdkService.notifyHdd();
	}

	public synchronized boolean isPersonalInformationProtect() {
		return mPersonalInformationProtect;
	}

	/** Sets the personal information protection setting (answered when an app asks). Off by default. */
	public synchronized void setPersonalInformationProtect(boolean on) {
		mPersonalInformationProtect = on;
	}

	public synchronized boolean isShutdownReady() {
		return mShutdownReady;
	}

	/** Sets whether the machine is ready to shut down (the apps end then; not by default); a change to ready is notified. */
	public void setShutdownReady(boolean ready) {
		boolean notify;
		synchronized (this) {
			notify = ready && !mShutdownReady;
			mShutdownReady = ready;
		}
		if (notify) {
			mSdkService.notifyShutdownReady();
		}
	}

	public synchronized boolean isNetworkConnected() {
		return mNetworkConnected;
	}

	/** Connects or disconnects the network; a connection is notified. */
	public void setNetworkConnected(boolean connected) {
		synchronized (this) {
			mNetworkConnected = connected;
		}
		if (connected) {
			mSdkService.notifyNetworkConnected();
		}
	}

	/** Whether the SDK service is connected to the scanner function. */
	public synchronized boolean isConnected() {
		return mConnected;
	}

	/** Connects or disconnects the SDK service from the scanner function and notifies the apps. */
	public void setConnected(boolean connected) {
		synchronized (this) {
			mConnected = connected;
		}
		mSdkService.notifyConnectState();
	}

	/** Whether the scanner can take jobs (it is idle or busy, not in an error). */
	public synchronized boolean isScannerAvailable() {
		return mScannerAvailable;
	}

	/**
	 * Puts the scanner in or out of an error (cover open, say): the scanner status over REST follows
	 * and the apps get the scanner state event.
	 */
	public void setScannerAvailable(boolean available) {
		synchronized (this) {
			mScannerAvailable = available;
		}
		mSdkService.notifyScannerStateChanged();
	}

	public synchronized boolean isUserCustomize() {
		return mUserCustomize;
	}

	/** Allows or forbids user customization of the apps' screens and notifies the apps. On by default. */
	public void setUserCustomize(boolean enabled) {
		synchronized (this) {
			mUserCustomize = enabled;
		}
		mSdkService.notifyUserCustomize();
	}

	public synchronized boolean isBackKeyEnabled() {
		return mBackKeyEnabled;
	}

	/** Enables or disables the panel's back key and notifies the apps. */
	public void setBackKeyEnabled(boolean enabled) {
		synchronized (this) {
			mBackKeyEnabled = enabled;
		}
		mSdkService.notifyBackKey();
	}

	// =====================================================================================
	// the panel's records of the apps' requests
	// =====================================================================================

	synchronized void recordPanelRequest(Intent intent) {
		mPanelRequests.add(new Intent(intent));
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.endsWith(".NOTIFY_LAUNCH")) {
			mLaunches++;
		} else if (action.endsWith(".COUNT_UP")) {
			int index = intent.getIntExtra("COUNTER_INDEX", -1);
			Integer n = mCounters.get(index);
			mCounters.put(index, n == null ? 1 : n + 1);
		} else if (action.endsWith(".DISPLAY_ALERT_DIALOG")) {
			mAlertShown = true;
		} else if (action.endsWith(".HIDE_ALERT_DIALOG")) {
			mAlertShown = false;
		}
	}

	synchronized void setLegacyShown(boolean shown) {
		mLegacyShown = shown;
	}

	/** The requests the apps sent to the panel (alert dialogs, app state, LED, back button...), oldest first. */
	public synchronized List<Intent> panelRequests() {
		return new ArrayList<Intent>(mPanelRequests);
	}

	/** The last panel request with the action, or null. */
	public synchronized Intent lastPanelRequest(String action) {
		for (int i = mPanelRequests.size() - 1; i >= 0; i--) {
			if (action.equals(mPanelRequests.get(i).getAction())) {
				return mPanelRequests.get(i);
			}
		}
		return null;
	}

	/** How often the app counter of the index was counted up. */
	public synchronized int counter(int index) {
		Integer n = mCounters.get(index);
		return n == null ? 0 : n;
	}

	/** How often apps announced their launch. */
	public synchronized int launches() {
		return mLaunches;
	}

	/** Whether the panel shows the device's own (legacy) address book screen for an app. */
	public synchronized boolean isLegacyShown() {
		return mLegacyShown;
	}

	/** Whether an app's alert dialog is shown on the panel. */
	public synchronized boolean isAlertShown() {
		return mAlertShown;
	}
}
