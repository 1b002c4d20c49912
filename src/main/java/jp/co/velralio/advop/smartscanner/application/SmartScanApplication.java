/*
 * Holds the scan app's per-process state: onCreate builds the scan-specific data holders, managers
 * and machine status, and registers the import/export listener, the service class and a boot
 * listener. Typed getters return those objects to the shared framework. The SDK version that
 * SmartScan sets during loading drives isSdkV212AndOver(). setAppStat() sends error states upward
 * and lets through only the first normal state after an error.
 */
package jp.co.velralio.advop.smartscanner.application;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.HistoryInfoManager;
import jp.co.velralio.advop.smartapp.application.ImExportManager;
import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ProgramCacheHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.ServiceBootListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ServiceBootReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;

public class SmartScanApplication extends SmartAppApplication {

	/**
	 * Static and unsynchronized, so it holds one flag for the whole process, independent of any
	 * instance.
	 */
	private static boolean isMainActivityInFront = false;
	private static final int APP_STAT_SCAN = 1;
	/**
	 * True after a non-normal state has been sent and until the next normal state clears it;
	 * guarded by mSetAppStateLock.
	 */
	private boolean mIsNotifyAppState = false;

	private ScanJobSettingDataHolder mJobSettingHolder;
	private ScanConfigurationDataHolder mConfigurationDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private MachineStatus mMachineStatus;
	private ScanDestinationSettingDataHolder mScanDestinationSettingDataHolder;
	private ScanHistoryInfoManager mHistoryInfoManager;
	private ScanProgramInfoManager mProgramInfoManager;
	private ScanProgramCacheHolder mProgramCacheHolder;

	/**
	 * Null until SmartScan.execLoad gets a startup body, so the version check reads false before
	 * then.
	 */
	private String mSmartSdkVersion;
	private SmartScanService mSmartScanService;

	private final Object mSetAppStateLock = new Object();
	
	public static final int COUNTER_INDEX_JOB_START = 0;
	public static final int COUNTER_INDEX_CUSTOMIZE_START = 1;
	public static final int COUNTER_INDEX_CUSTOMIZE_END = 2;
	public static final int COUNTER_INDEX_ONETOUCHJOB = 3;

	static {
		// Logger init
		Logger.init("SS");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mJobSettingHolder = new ScanJobSettingDataHolder(this);
		mConfigurationDataHolder = new ScanConfigurationDataHolder(this);
		mScanDestinationSettingDataHolder = new ScanDestinationSettingDataHolder(
				this);
		mAuthSettingDataHolder = new AuthSettingDataHolder("SCANNER");
		mMachineStatus = new MachineStatus();
		mProgramInfoManager = new ScanProgramInfoManager(this);
		mProgramCacheHolder = new ScanProgramCacheHolder();
		mHistoryInfoManager = new ScanHistoryInfoManager(this);

		ImExportManager.setEventListener(new ScanImExportListener(this));

		SmartAppStateReceiver.setServiceName(SmartScanService.class);
		// The boot receiver's user tools address mode goes straight into the MachineStatus created
		// above, so it must be created first.
		ServiceBootReceiver.setServiceBootListener(new ServiceBootListener() {
			@Override
			public void onReceiveUserToolsAddress(boolean mode) {
				mMachineStatus.setUserToolsAddress(mode);
			}
		});

		// Stays null until setSmartAppService() runs; getSmartAppService() returns null before
		// that.
		mSmartScanService = null;
	}

	public void init() {
	}

	public static boolean isMainActivityInFront() {
		return isMainActivityInFront;
	}

	public static void setIsMainActivityInFront(boolean mode) {
		isMainActivityInFront = mode;
	}

	public void setupSdkVersion(String version) {
		mSmartSdkVersion = version;
	}

	@Override
	public boolean isSdkV212AndOver() {
		// Compared part by part as integers, major first and then minor; any parts after the
		// minor one are ignored. A part that is not numeric throws NumberFormatException.
		return ((mSmartSdkVersion != null) && (!mSmartSdkVersion.isEmpty())
				&& isVersionAtLeast(mSmartSdkVersion, 2, 12));
	}

	private static boolean isVersionAtLeast(String version, int major, int minor) {
		// The dot is escaped because split() takes a regular expression.
		String[] parts = version.trim().split("\\.");
		int actualMajor = Integer.parseInt(parts[0].trim());
		if (actualMajor != major) {
			return actualMajor > major;
		}
		return (parts.length > 1) && (Integer.parseInt(parts[1].trim()) >= minor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ConfigurationDataHolder> T getConfigurationDataHolder() {
		// Unchecked casts in these getters: a caller asking for the wrong subtype gets a
		// ClassCastException at its own call site, not here.
		return (T) mConfigurationDataHolder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DestinationSettingDataHolder> T getDestinationSettingDataHolder() {
		return (T) mScanDestinationSettingDataHolder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends AuthSettingDataHolder> T getAuthSettingDataHolder() {
		return (T) mAuthSettingDataHolder;
	}

	public MachineStatus getMachineStatus() {
		return mMachineStatus;
	}

	@Override
	public void setAppStat(String activityName, int stat, int errMessage,
			int errType) {

		synchronized (mSetAppStateLock) {
			if (stat == STAT_NORMAL) {

				if (!mIsNotifyAppState) {
					return;
				}
				mIsNotifyAppState = false;

			} else {

				mIsNotifyAppState = true;

			}
			super.setAppStat(activityName, stat, errMessage, APP_STAT_SCAN,
					errType);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProgramCacheHolder> T getProgramCacheHolder() {
		return (T) mProgramCacheHolder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends HistoryInfoManager> T getHistoryInfoManager() {
		return (T) mHistoryInfoManager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProgramInfoManager> T getProgramInfoManager() {
		return (T) mProgramInfoManager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends JobSettingDataHolder> T getJobSettingHolder() {
		return (T) mJobSettingHolder;
	}

	@Override
	public void setSmartAppService(SmartAppService service) {
		// Unchecked cast: a service of another type throws ClassCastException here.
		mSmartScanService = (SmartScanService) service;

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SmartAppService> T getSmartAppService() {
		return (T) mSmartScanService;
	}

	@Override
	public boolean isNotifyAppState() {
		synchronized (mSetAppStateLock) {
			return mIsNotifyAppState;
		}
	}

}
