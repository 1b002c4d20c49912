/*
 * Keeps the scan app's panel icon layout and its one-touch job mode in step with login state and
 * storage, and answers one-touch job history requests. Filtered commands and events pass through
 * two state machines in turn. CustomState loads, edits, saves, resets and restores the layout in
 * the scan job setting holder. OneTouchJobState reads and writes the one-touch mode and forwards
 * history commands to the history manager. Per-user data sits in accessor files keyed by the
 * current user hash, shared data in the common setting or default SharedPreferences, and a storage
 * reporting BUSY becomes a CommandContinueException carrying a retry delay.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;

public class SmartScanPersonalize implements SmartAppFunction {
	/**
	 * Preference key for the one-touch mode when no ordinary user is logged in; the value is the
	 * enum constant's toString text, which getOneTouchJobSetting compares against when reading it
	 * back.
	 */
	private static final String KEY_ONETOUCH_JOB_SETTING = "onetouchJobSetting";

	/**
	 * Exception message from the accessor that marks storage as busy; each catch that sees it
	 * throws CommandContinueException so the step is retried after a delay instead of failing.
	 */
	private static final String KEY_BUSY = "BUSY";

	/**
	 * Message setOneTouchJobSetting checks to pick the HDD error text rather than the machine-busy
	 * text when saving the mode fails.
	 */
	private static final String KEY_HDD_NOT_READY = "HDD_NOT_READY";

	/**
	 * Only command ids in this set reach procEvent; executeCommand drops every other command
	 * without touching either state machine.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			this.add(SmartAppCmdId.REQUEST_APPSTART);
			this.add(SmartAppCmdId.REQUEST_START_CUSTOM);
			this.add(SmartAppCmdId.REQUEST_SAVE_CUSTOM);
			this.add(SmartAppCmdId.REQUEST_CANCEL_CUSTOM);
			this.add(SmartAppCmdId.REQUEST_RESET_CUSTOM);
			this.add(SmartAppCmdId.REQUEST_DEFAULT_CUSTOM);
			this.add(SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING);
			this.add(SmartAppCmdId.REQUEST_LOAD_JOBHISTORY);
			this.add(SmartAppCmdId.REQUEST_GET_JOBHISTORY_LIST);
			this.add(SmartAppCmdId.REQUEST_GET_JOBHISTORY_DETAILE);
			this.add(SmartAppCmdId.REQUEST_UPDATE_JOBHISTORY_FAVORITE);
		}
	};

	/**
	 * Event ids that onReceiveEvent forwards to procEvent; all other events are ignored.
	 */
	private static Set<GenericId> USING_EVEMT = new HashSet<GenericId>() {
		{
			this.add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);
			this.add(SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE);
			this.add(SmartAppEventId.EVENT_NOTIFY_RESET);
		}
	};

	/**
	 * Layout state machine. Constants that override getNextState handle their own ids and fall
	 * back to super, which is the enum-level getNextState shared by all constants, so auth and
	 * customize-change events are handled the same way in every state.
	 */
	public static enum CustomState implements SmartAppState {
		INITIAL {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,GenericId id,
					Object param) throws CommandControlException {
				// App start and auth change both try to load the layout for the current access
				// role; IDLE is reached only when setUserCustomize succeeds.
				if (SmartAppCmdId.REQUEST_APPSTART == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					if (inst.setUserCustomize()) {
						return IDLE;
					}
				} else if (SmartAppEventId.EVENT_CHANGE_AUTH_STATE == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					if (inst.setUserCustomize()) {
						return IDLE;
					}
				}
				// For REQUEST_APPSTART the shared handler returns null, so a failed load leaves
				// the machine in INITIAL until a later auth or customize-change event.
				return super.getNextState(func, id, param);
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				// The common setting is applied first so the panel has a layout before any
				// per-user load succeeds; super.entry then broadcasts the state update.
				inst.mJobSetting.setCommonSetting();
				super.entry(func, param);
			}
		},
		IDLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,GenericId id,
					Object param) throws CommandControlException {
				// Reset stays in IDLE: resetUserCustomize changes storage, then the shared handler
				// returns null for this id, so no state change follows.
				if (SmartAppCmdId.REQUEST_START_CUSTOM == id) {
					return EDIT;
				} else if (SmartAppCmdId.REQUEST_DEFAULT_CUSTOM == id) {
					return DEFAULT;
				} else if (SmartAppCmdId.REQUEST_RESET_CUSTOM == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					inst.resetUserCustomize();
				}
				return super.getNextState(func, id, param);
			}
		},
		EDIT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId id, Object param) throws CommandControlException {
				// Save counts the end of a customize session and persists the list currently in
				// the holder; non-BUSY errors inside saveUserCustomize restore the backup taken on
				// entry, and the machine returns to IDLE unless a BUSY retry is thrown first.
				if (SmartAppCmdId.REQUEST_SAVE_CUSTOM == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					inst.mApplication.notifyAppCounter(SmartScanApplication.COUNTER_INDEX_CUSTOMIZE_END);
					inst.saveUserCustomize(inst.mJobSetting.getUserCustomize());
					return IDLE;
				} else if ((SmartAppCmdId.REQUEST_CANCEL_CUSTOM == id)
						|| (SmartAppEventId.EVENT_NOTIFY_RESET == id)) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					// Cancel and a reset event discard the edits by copying mIconLayoutInfoBk back
					// into the holder.
					inst.restoreCustomize();
					return IDLE;
				} else if (SmartAppCmdId.REQUEST_DEFAULT_CUSTOM == id) {
					return DEFAULT;
				} else if (SmartAppCmdId.REQUEST_APPSTART == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					SmartAppCommand acmd = (SmartAppCommand) param;
					ParamSet params = acmd.getParams();
					// A restart carrying a program number or job data in its boot bundle abandons
					// the edit and reinstates the backup. Other restarts fall to the shared
					// handler, which returns null, so editing continues.
					Bundle boot = params.getBundle(SmartAppCmdId.KEY_BOOT_PARAMS);
					if ((boot != null) && (boot.containsKey("PROGRAM_NO")
							|| boot.containsKey("INFO_JOB_DATA"))) {
						List<IconLayoutInfo> redisplayInfoList = new ArrayList<IconLayoutInfo>();
						// Fresh objects are built from the four fields so the list handed to the
						// holder shares no elements with mIconLayoutInfoBk.
						for (IconLayoutInfo layoutInfo : inst.mIconLayoutInfoBk) {
							IconLayoutInfo redisplayInfo = new IconLayoutInfo(layoutInfo.getPanelId(),
									layoutInfo.isSupported(),
									layoutInfo.isDusted(),
									layoutInfo.isReDisplay());
							redisplayInfoList.add(redisplayInfo);
						}
						inst.mJobSetting.setUserCustomize(redisplayInfoList);
						return IDLE;
					}
				} else if (SmartAppCmdId.REQUEST_LOAD_JOBHISTORY == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					List<IconLayoutInfo> redisplayInfoList = new ArrayList<IconLayoutInfo>();
					for(IconLayoutInfo layoutInfo: inst.mIconLayoutInfoBk){
						IconLayoutInfo redisplayInfo = new IconLayoutInfo(layoutInfo.getPanelId(),
								layoutInfo.isSupported(),
								layoutInfo.isDusted(),
								layoutInfo.isReDisplay());
						redisplayInfoList.add(redisplayInfo);
					}
					inst.mJobSetting.setUserCustomize(redisplayInfoList);
					return IDLE;
				}
				return super.getNextState(func, id, param);
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				// Counts the start of a customize session, then snapshots the current layout field
				// by field into mIconLayoutInfoBk, which restoreCustomize and the redisplay
				// branches depend on. Example: a layout of 5 icons adds 5 new backup entries.
				inst.mApplication.notifyAppCounter(SmartScanApplication.COUNTER_INDEX_CUSTOMIZE_START);
				List<IconLayoutInfo> userCustomize = inst.mJobSetting.getUserCustomize();
				for(IconLayoutInfo layoutInfo: userCustomize){
					IconLayoutInfo bkLayoutInfo = new IconLayoutInfo(layoutInfo.getPanelId(),
							layoutInfo.isSupported(),
							layoutInfo.isDusted(),
							layoutInfo.isReDisplay());
					inst.mIconLayoutInfoBk.add(bkLayoutInfo);
				}
				super.entry(func, param);
			}

			@Override
			public void exit(SmartAppFunction func, Object param) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				// Clearing on exit means leaving EDIT for DEFAULT drops the snapshot, and a cancel
				// from DEFAULT goes to IDLE without restoring anything.
				inst.mIconLayoutInfoBk.clear();
			}
		},
		DEFAULT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId id, Object param) throws CommandControlException {
				// DEFAULT has no save branch. Cancel, a reset event, job history loading or a
				// restart with program or job boot data return to IDLE, and other ids go to the
				// shared handler.
				if (SmartAppCmdId.REQUEST_CANCEL_CUSTOM == id) {
					return IDLE;
				} else if (SmartAppEventId.EVENT_NOTIFY_RESET == id) {
					return IDLE;
				} else if (SmartAppCmdId.REQUEST_APPSTART == id) {
					SmartAppCommand acmd = (SmartAppCommand) param;
					ParamSet params = acmd.getParams();
					Bundle boot = params.getBundle(SmartAppCmdId.KEY_BOOT_PARAMS);
					if ((boot != null) && (boot.containsKey("PROGRAM_NO")
							|| boot.containsKey("INFO_JOB_DATA"))) {
						return IDLE;
					}
				} else if (SmartAppCmdId.REQUEST_LOAD_JOBHISTORY == id) {
					return IDLE;
				}
				return super.getNextState(func, id, param);
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				// The reset timer is stopped with the DISPLAY_DEFAULT reason both on entry to and
				// on exit from this state.
				inst.mService.getAppReset().stopTimer(SmartAppReset.ResetStopReason.DISPLAY_DEFAULT);
				super.entry(func, param);
			}

			@Override
			public void exit(SmartAppFunction func,Object param) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				inst.mService.getAppReset().stopTimer(SmartAppReset.ResetStopReason.DISPLAY_DEFAULT);
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId id,
				Object param) throws CommandControlException {
			// When user customization is configured, user authentication is set and nobody is
			// logged in, the layout goes back to INITIAL to wait for a login. Otherwise the layout
			// is reloaded for the new role, listeners are told, and the machine goes to IDLE
			// whatever setUserCustomize returned.
			if ((SmartAppEventId.EVENT_CHANGE_AUTH_STATE == id) || (SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE == id)) {
				SmartScanPersonalize inst = (SmartScanPersonalize) func;
				if (inst.mConfig.getUserCustomize() && !inst.mAuth.isLoginState() && inst.mAuth.isUserAuthSetting()) {
					return INITIAL;
				} else {
					inst.setUserCustomize();
					inst.mService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE,
							new ParamSet());
					return IDLE;
				}
			}
			// null is returned for every other id, including ids a constant passed on without
			// handling.
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			SmartScanPersonalize inst = (SmartScanPersonalize) func;
			// Each state broadcasts EVENT_NOTIFY_UPDATE_CUSTOM_STATE on entry, since IDLE inherits
			// this method and the other three call it through super.entry.
			inst.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_UPDATE_CUSTOM_STATE,
					new ParamSet());
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	/**
	 * One-touch job mode machine. Only UNKNOWN overrides getNextState; the other five constants
	 * share the enum-level handler, and entering any state persists that state as the new setting.
	 */
	public static enum OneTouchJobState implements SmartAppState {
		UNKNOWN {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId id,
					Object param) throws CommandControlException {
				if (SmartAppCmdId.REQUEST_APPSTART == id) {
					SmartScanPersonalize inst = (SmartScanPersonalize)func;
					// The mode is read only when the HDD is not reported as NOT_CONNECT; otherwise
					// the machine stays UNKNOWN, as the shared handler returns null for app start.
					if (SmartAppSystem.HddState.NOT_CONNECT != inst.mService.getSystem().getHddState()) {
						return inst.getOneTouchJobSetting();
					}
				}
				return super.getNextState(func, id, param);
			}
		},
		OFF,
		ON,
		ON_STARTUP,
		ON_SHORTCUT,
		ON_STARTUP_SHORTCUT;

		@Override
		public SmartAppState getNextState(SmartAppFunction func,GenericId id,
				Object param) throws CommandControlException {
			SmartScanPersonalize inst = (SmartScanPersonalize) func;
			if (SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING == id) {
				SmartAppCommand acmd = (SmartAppCommand)param;
				ParamSet params = acmd.getParams();
				// The requested mode arrives under "STATE" in the command params; asking for the
				// current mode falls through to return null.
				OneTouchJobState state = (OneTouchJobState)params.get("STATE");
				if (state != inst.getOneTouchJobState()) {
					return state;
				}
			} else if (SmartAppCmdId.REQUEST_LOAD_JOBHISTORY == id) {
				SmartAppCommand acmd = (SmartAppCommand)param;
				// Both history-load and history-detail commands go to loadJobHistory, which
				// branches on the command id; history commands never change the mode.
				inst.loadJobHistory(acmd);
			} else if (SmartAppCmdId.REQUEST_GET_JOBHISTORY_DETAILE == id) {
				SmartAppCommand acmd = (SmartAppCommand)param;
				inst.loadJobHistory(acmd);
			} else if (SmartAppCmdId.REQUEST_UPDATE_JOBHISTORY_FAVORITE == id) {
				SmartAppCommand acmd = (SmartAppCommand)param;
				inst.updateFavoliteJobHistory(acmd);
			} else if (SmartAppCmdId.REQUEST_GET_JOBHISTORY_LIST == id) {
				SmartAppCommand acmd = (SmartAppCommand)param;
				inst.getJobHistoryList(acmd);
			} else if (SmartAppEventId.EVENT_CHANGE_AUTH_STATE == id) {
				AuthSettingDataHolder auth = ((SmartScanApplication)inst.mService.getApplication()).getAuthSettingDataHolder();
				// After an auth change the mode is re-read for the new user, but only if user
				// login is available or the user is a machine administrator, and the HDD is not
				// reported as NOT_CONNECT.
				if ((auth.isFunctionAvailableUserLogin() || auth.isMachineAdministrator())
					&& SmartAppSystem.HddState.NOT_CONNECT != inst.mService.getSystem().getHddState()) {
					return inst.getOneTouchJobSetting();
				}
			}
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			// Retry while the storage reports busy, up to 100 attempts
			for (int i = 0; i < 100; i++) {
				try {
					SmartScanPersonalize inst = (SmartScanPersonalize) func;
					// param is a SmartAppCommand when entry follows a command such as
					// REQUEST_UPDATE_ONETOUCH_SETTING, so save failures can be reported on it;
					// otherwise failures other than BUSY are dropped.
					if (param instanceof SmartAppCommand) {
						inst.setOneTouchJobSetting(this, (SmartAppCommand) param);
					} else {
						inst.setOneTouchJobSetting(this, null);
					}
					// The change notification is sent only after a save attempt that did not ask
					// for a retry; if all 100 attempts hit BUSY the loop ends without it. Example:
					// with the 100 ms delay setOneTouchJobSetting requests, that is about 10
					// seconds of sleeping.
					inst.mService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
							new ParamSet());
					return;
				} catch (CommandContinueException e) {
					try {
						Thread.sleep(e.getDelayMillis());
					} catch (InterruptedException e1) {
					}
				}
			}
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	/**
	 * Current states of the two machines, replaced by procEvent after each handled id; starting at
	 * INITIAL and UNKNOWN makes the first app start trigger loading.
	 */
	private AtomicReference<CustomState> mCustomState = new AtomicReference<CustomState>(CustomState.INITIAL);
	private AtomicReference<OneTouchJobState> mOneTouchJobState = new AtomicReference<OneTouchJobState>(OneTouchJobState.UNKNOWN);

	private final SmartScanService mService;
	/**
	 * Snapshot of the layout taken when EDIT is entered; filled by EDIT.entry, cleared by
	 * EDIT.exit, and read by restoreCustomize and EDIT's redisplay branches.
	 */
	private List<IconLayoutInfo> mIconLayoutInfoBk = new ArrayList<IconLayoutInfo>();
	private PersonalizationServiceAccessor mAccessor;
	private SharedPreferences mPref;
	private SmartScanApplication mApplication;
	private ConfigurationDataHolder mConfig;
	private AuthSettingDataHolder mAuth;
	private ScanJobSettingDataHolder mJobSetting;

	public CustomState getCustomState() {
		return mCustomState.get();
	}

	public OneTouchJobState getOneTouchJobState() {
		return mOneTouchJobState.get();
	}

	/**
	 * Takes the accessor, holders and default preferences from the service once, at construction.
	 */
	public SmartScanPersonalize(SmartScanService service) {
		mService = service;
		mAccessor = new PersonalizationServiceAccessor(service.getApplicationContext());
		mApplication = (SmartScanApplication) mService.getApplication();
		mAuth = mApplication.getAuthSettingDataHolder();
		mConfig = mService.getConfigurationDataHolder();
		mJobSetting = mService.getJobSettingHolder();

		mPref = PreferenceManager.getDefaultSharedPreferences(mService.getApplicationContext());
	}

	/**
	 * Returns false when the layout could not be set up, which keeps CustomState in INITIAL. The
	 * access role decides the source, and a role matching no case leaves the holder untouched and
	 * returns true.
	 */
	private boolean setUserCustomize() throws CommandContinueException {
		boolean rtn = true;
		int layoutType = AccessRoles.getLayoutType(mAuth, mConfig);
		switch (layoutType) {
		case AccessRoles.TYPE_NOT_AVAILABLE:
			// With no layout access, scanner authentication makes the result false so INITIAL
			// waits for an auth change, yet the common layout is still applied.
			if (mAuth.getScannerAuth()) {
				rtn = false;
			}
			mJobSetting.setCommonSetting();
			break;
		case AccessRoles.TYPE_COMMON_SETTING:
			mJobSetting.setCommonSetting();
			break;
		case AccessRoles.TYPE_USER_CUSTOMIZE:
			try {
				String appName = mService.getPackageName();
				String userHash;
				userHash = this.mAccessor.getCurrentUserHash(appName);
				// The per-user layout is the JSON file "customfile" under the current user's hash,
				// decoded by getIconLayoutInfoList.
				String setting = this.mAccessor.getFile(userHash, "customfile");
				mJobSetting.setUserCustomize(SmartScanPersonalize.getIconLayoutInfoList(setting));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mJobSetting.setCommonSetting();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// BUSY becomes a retry after 500 ms; any other state error shows the HDD load
				// message and falls back to the common layout.
				if (KEY_BUSY.equals(e.getMessage())) {
					throw new CommandContinueException(500);
				} else {
					mJobSetting.setCommonSetting();
					this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_LOAD_HDD_ERROR);
					rtn = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mJobSetting.setCommonSetting();
				this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_LOAD_HDD_ERROR);
				rtn = false;
			}
			break;
		}
		return rtn;
	}

	/**
	 * Writes the edited layout where the current role keeps it and, on success, makes it the
	 * holder's user layout. On a non-BUSY failure the holder gets the EDIT backup back and a save
	 * error is shown.
	 */
	private void saveUserCustomize(List<IconLayoutInfo> iconLayoutInfoList) throws CommandContinueException {
		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		AuthSettingDataHolder auth = application.getAuthSettingDataHolder();
		ConfigurationDataHolder config = mService.getConfigurationDataHolder();
		ScanJobSettingDataHolder jobSetting = mService.getJobSettingHolder();
		int layoutType = AccessRoles.getLayoutType(auth, config);
		if (layoutType == AccessRoles.TYPE_USER_CUSTOMIZE) {
			try {
				String appName = mService.getPackageName();
				String userHash = this.mAccessor.getCurrentUserHash(appName);
				this.mAccessor.saveFile(ScanJobSettingDataHolder.encJsonData(iconLayoutInfoList), userHash, "customfile");
				jobSetting.setUserCustomize(iconLayoutInfoList);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (KEY_BUSY.equals(e.getMessage())) {
					throw new CommandContinueException(500);
				} else {
					restoreCustomize();
					this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_SAVE_HDD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				restoreCustomize();
				this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_SAVE_HDD_ERROR);
			}
		} else {
			// Without per-user layouts the edit overwrites the shared common setting, so it
			// affects every user of that role.
			SmartSDKApplication.lockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
			jobSetting.saveCommonSetting(iconLayoutInfoList);
			SmartSDKApplication.unlockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
			jobSetting.setUserCustomize(iconLayoutInfoList);
		}
	}

	/**
	 * Per-user roles lose their saved file and fall back to the common layout; other roles get the
	 * common setting overwritten with the factory setting, which is then applied.
	 */
	private void resetUserCustomize() throws CommandContinueException {
		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		AuthSettingDataHolder auth = application.getAuthSettingDataHolder();
		ConfigurationDataHolder config = mService.getConfigurationDataHolder();
		ScanJobSettingDataHolder jobSetting = mService.getJobSettingHolder();
		int layoutType = AccessRoles.getLayoutType(auth, config);
		if (layoutType == AccessRoles.TYPE_USER_CUSTOMIZE) {
			try {
				String appName = mService.getPackageName();
				String userHash = this.mAccessor.getCurrentUserHash(appName);
				// Deleting comes before applying, so on a failure the holder keeps the user's
				// layout and only the error message is shown.
				this.mAccessor.deleteUserCustomize(userHash);
				jobSetting.setUserCustomize(jobSetting.getCommonSetting());
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (KEY_BUSY.equals(e.getMessage())) {
					throw new CommandContinueException(500);
				} else {
					this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_SAVE_HDD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.notifyUserCustomizeError(MessageId.MSG_SCN_CUSTOMIZE_SAVE_HDD_ERROR);
			}
		} else {
			SmartSDKApplication.lockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
			jobSetting.saveCommonSetting(jobSetting.getFactorySetting());
			SmartSDKApplication.unlockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
			jobSetting.setUserCustomize(jobSetting.getCommonSetting());
		}
	}

	@Override
	public void executeCommand(SmartAppCommand command) throws CommandControlException {

		// Commands not in USING_COMMAND are ignored silently.
		if (USING_COMMAND.contains(command.getCommand())) {
			this.procEvent(command.getCommand(), command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId id, ParamSet params) {

		if (USING_EVEMT.contains(id)) {
			try {
				// Events have no command to abort, so a CommandControlException from either
				// machine is swallowed here.
				this.procEvent(id, params);
			} catch (CommandControlException e) {
			}
		}
	}

	private void procEvent(GenericId id, Object param) throws CommandControlException{
		// The layout machine runs before the one-touch machine for the same id; if it throws, the
		// one-touch machine never sees the id and neither state reference is replaced.
		this.mCustomState.set((CustomState)SmartAppState.StateUtils.procStateEvent(this, this.mCustomState.get(), id, param));
		this.mOneTouchJobState.set((OneTouchJobState)SmartAppState.StateUtils.procStateEvent(this, this.mOneTouchJobState.get(), id, param));
	}

	/**
	 * Decodes a JSON list of objects into layout entries, one IconLayoutInfo per object, in list
	 * order.
	 */
	public static List<IconLayoutInfo> getIconLayoutInfoList(String setting) {
		List<Map<String, Object>> list = GenericJsonDecoder.decodeToList(setting);
		List<IconLayoutInfo> iconLayoutInfoList = new ArrayList<IconLayoutInfo>();
		for(Map<String, Object> map: list){
			iconLayoutInfoList.add(new IconLayoutInfo(map));
		}
		return iconLayoutInfoList;
	}

	private void notifyUserCustomizeError(MessageId message) {
		ParamSet param = new ParamSet();
		// The message id travels under "ERROR_MESSAGE" in the event's params.
		param.put("ERROR_MESSAGE", message);
		mService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_ERROR_USER_CUSTOMIZE, param);
	}

	/**
	 * Reinstates the layout captured by EDIT.entry, building new objects so the holder's list and
	 * the backup share no elements.
	 */
	private void restoreCustomize() {
		List<IconLayoutInfo> iconLayoutInfoList = new ArrayList<IconLayoutInfo>();
		for(IconLayoutInfo layoutInfo: mIconLayoutInfoBk){
			IconLayoutInfo daspInfo = new IconLayoutInfo(layoutInfo.getPanelId(),
					layoutInfo.isSupported(),
					layoutInfo.isDusted(),
					layoutInfo.isReDisplay());
			iconLayoutInfoList.add(daspInfo);
		}
		mJobSetting.setUserCustomize(iconLayoutInfoList);
	}

	/**
	 * Stores the mode under the same source rule as getOneTouchJobSetting: an ordinary logged-in
	 * user gets the per-user "oneTouchJob" file, while anyone else, including a logged-in
	 * administrator, uses default SharedPreferences.
	 */
	private void setOneTouchJobSetting(OneTouchJobState state, SmartAppCommand command) throws CommandContinueException {
		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		AuthSettingDataHolder auth = application.getAuthSettingDataHolder();
		if (auth.isLoginState() && !auth.isMachineAdministrator()) {
			String appName = mService.getPackageName();
			String userHash = this.mAccessor.getCurrentUserHash(appName);
			try {
				this.mAccessor.saveFile(state.toString(), userHash, "oneTouchJob");
			} catch (IllegalStateException e) {
				if (KEY_BUSY.equals(e.getMessage())) {
					// BUSY asks entry to retry after 100 ms; other failures are reported only when
					// a command is at hand, by setting ORIGINAL_MSG and aborting it.
					throw new CommandContinueException(100);
				} else if (command != null) {
					if (KEY_HDD_NOT_READY.equals(e.getMessage())) {
						command.getResults().put("ORIGINAL_MSG",
								MessageId.MSG_SCN_ONETOUCH_HISTORY_LOAD_HDD_ERROR.toString());
					} else {
						command.getResults().put("ORIGINAL_MSG",
								MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY.toString());
					}
					command.abort(e);
				}
			} catch (Exception e) {
				if (command != null) {
					command.getResults().put("ORIGINAL_MSG", MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY.toString());
					command.abort(e);
				}
			}
		} else {
			SmartSDKApplication.lockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(KEY_ONETOUCH_JOB_SETTING, state.toString());
			// commit writes synchronously, so the value is stored before the panel state is
			// unlocked.
			editor.commit();
			SmartSDKApplication.unlockPanelState(SmartSDKApplication.PANEL_STATE_SLEEP);
		}
	}

	/**
	 * Returns the stored mode passed through checkOneTouchJobState, so null means the machine
	 * already holds it. A missing preference or a missing per-user file both default to
	 * ON_SHORTCUT.
	 */
	private OneTouchJobState getOneTouchJobSetting() throws CommandContinueException {
		String oneTouchJobSetting;
		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		AuthSettingDataHolder auth = application.getAuthSettingDataHolder();
		try {
			if (auth.isLoginState() && !auth.isMachineAdministrator()) {
				final String appName = mService.getPackageName();
				String userHash = this.mAccessor.getCurrentUserHash(appName);
				oneTouchJobSetting = this.mAccessor
						.getFile(userHash, "oneTouchJob");
			} else {
				if (!mPref.contains(KEY_ONETOUCH_JOB_SETTING)) {
					return checkOneTouchJobState(OneTouchJobState.ON_SHORTCUT);
				}
				oneTouchJobSetting = mPref.getString(KEY_ONETOUCH_JOB_SETTING, null);
			}
			// Values are compared with the enum's toString text, matching what
			// setOneTouchJobSetting writes. "OFF", null, or any text matching none of the four ON
			// forms falls through to OFF. Example: a stored "ON" while the current state is ON
			// gives null, so nothing changes.
			if (OneTouchJobState.ON_STARTUP.toString().equals(oneTouchJobSetting)) {
				return checkOneTouchJobState(OneTouchJobState.ON_STARTUP);
			}
			else if (OneTouchJobState.ON_SHORTCUT.toString().equals(oneTouchJobSetting)) {
				return checkOneTouchJobState(OneTouchJobState.ON_SHORTCUT);
			}
			else if (OneTouchJobState.ON_STARTUP_SHORTCUT.toString().equals(oneTouchJobSetting)) {
				return checkOneTouchJobState(OneTouchJobState.ON_STARTUP_SHORTCUT);
			}
			else if (OneTouchJobState.ON.toString().equals(oneTouchJobSetting)) {
				return checkOneTouchJobState(OneTouchJobState.ON);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return checkOneTouchJobState(OneTouchJobState.ON_SHORTCUT);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (KEY_BUSY.equals(e.getMessage())) {
				// BUSY propagates as a retry request after 500 ms; other errors are logged and end
				// in OFF below.
				throw new CommandContinueException(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkOneTouchJobState(OneTouchJobState.OFF);
	}

	// Returns null when the state is unchanged, so no transition happens
	private OneTouchJobState checkOneTouchJobState(
			OneTouchJobState settingsState) {
		if(this.getOneTouchJobState() == settingsState){
			return null;
		}
		return settingsState;
	}

	/**
	 * Fetches the one-touch job list as one string and copies it into the command results under
	 * the same key; a null bundle leaves the results unchanged.
	 */
	private void getJobHistoryList(SmartAppCommand command) {
		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		ScanHistoryInfoManager manager =
				(ScanHistoryInfoManager) application.getHistoryInfoManager();
		try{
			manager.open();
			Bundle bundle = manager.loadHistoryOnetouchJobList();
			manager.close();
			if (null != bundle) {
				String dataList = bundle.getString("INFO_ONETOUCH_JOB_LIST_DATA");
				command.getResults().putString("INFO_ONETOUCH_JOB_LIST_DATA", dataList);
			}
		} catch (HistoryInfoException e) {
			// Code -1 selects the list HDD error text, -99 the no-history-app text, and any other
			// code the machine-busy text; the command is then aborted.
			if (e.getCode() == -1) {
				command.getResults().put("ORIGINAL_MSG",
						MessageId.MSG_SCN_ONETOUCH_HISTORY_LIST_HDD_ERROR.toString());
			} else if (e.getCode() == -99) {
				command.getResults().put("ORIGINAL_MSG",
						MessageId.MSG_SCN_NOT_EXIST_JOB_HISTORY_APP.toString());
			} else {
				command.getResults().put("ORIGINAL_MSG",
						MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY.toString());
			}
			command.abort(e);
		}
	}

	private void loadJobHistory(SmartAppCommand command) {
		ParamSet param = command.getParams();
		// A missing history id becomes the empty string and is still passed to the manager.
		final String infoId = param.getString("INFO_ONETOUCH_JOB_HISTORY_ID", "");

		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		ScanHistoryInfoManager manager =
				(ScanHistoryInfoManager) application.getHistoryInfoManager();
		try {
			manager.open();
			Bundle bundle = manager.loadHistoryOnetouchJobInfo(infoId);
			manager.close();
			if (null != bundle) {
				String infoJobHistory = bundle.getString("INFO_ONETOUCH_JOB_DATA");
				// Only REQUEST_LOAD_JOBHISTORY applies the history: it counts a one-touch use and
				// returns modeSave.loadHistory's result code. REQUEST_GET_JOBHISTORY_DETAILE only
				// reads the job and destination settings out of the same data.
				if (SmartAppCmdId.REQUEST_LOAD_JOBHISTORY == command.getCommand()) {
					this.mApplication.notifyAppCounter(SmartScanApplication.COUNTER_INDEX_ONETOUCHJOB);
					SmartScanModeSave modeSave = (SmartScanModeSave) this.mService.getModeSave();
					int result = modeSave.loadHistory(infoJobHistory);
					command.getResults().putInt(SmartAppCmdId.KEY_LOAD_HISTORY_RESULT, result);
				} else if (SmartAppCmdId.REQUEST_GET_JOBHISTORY_DETAILE == command.getCommand()) {
					SmartScanModeSave modeSave = (SmartScanModeSave) this.mService.getModeSave();
					command.getResults().put("HISTORY_JOB_SETTING", modeSave.getSettingDataMap(infoJobHistory));
					command.getResults().put("HISTORY_DEST_SETTING", modeSave.getDestinationSetting(infoJobHistory));
				}
			}
		} catch (HistoryInfoException e) {
			// Code -1 chooses the load or detail HDD error depending on the command; other codes
			// give machine busy.
			if (e.getCode() == -1) {
				if (SmartAppCmdId.REQUEST_LOAD_JOBHISTORY == command.getCommand()) {
					command.getResults().put("ORIGINAL_MSG", MessageId.MSG_SCN_ONETOUCH_HISTORY_LOAD_HDD_ERROR.toString());
				} else {
					command.getResults().put("ORIGINAL_MSG", MessageId.MSG_SCN_ONETOUCH_HISTORY_DETAIL_HDD_ERROR.toString());
				}
			} else {
				command.getResults().put("ORIGINAL_MSG", MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY.toString());
			}
			command.abort(e);
		}
	}

	/**
	 * Sets or clears the favourite flag of one history entry, false when INFO_FAVORITE is absent,
	 * and returns the refreshed list data in the results the same way getJobHistoryList does.
	 */
	private void updateFavoliteJobHistory(SmartAppCommand command) {
		ParamSet param = command.getParams();
		final boolean isFavolite = param.getBoolean("INFO_FAVORITE", false);
		final String infoId = param.getString("INFO_ONETOUCH_JOB_HISTORY_ID", "");

		SmartScanApplication application = (SmartScanApplication)mService.getApplication();
		ScanHistoryInfoManager manager =
				(ScanHistoryInfoManager) application.getHistoryInfoManager();
		try{
			manager.open();
			Bundle bundle = manager.updateFavoliteJobHistory(isFavolite, infoId);
			manager.close();
			if (null != bundle) {
				String dataList = bundle.getString("INFO_ONETOUCH_JOB_LIST_DATA");
				command.getResults().putString("INFO_ONETOUCH_JOB_LIST_DATA", dataList);
			}
		} catch (HistoryInfoException e) {
			// Code -1 maps to the favourite HDD error text and any other code to machine busy.
			if (e.getCode() == -1) {
				command.getResults().put("ORIGINAL_MSG",
						MessageId.MSG_SCN_ONETOUCH_HISTORY_FAVORITE_HDD_ERROR.toString());
			} else {
				command.getResults().put("ORIGINAL_MSG",
						MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY.toString());
			}
			command.abort(e);
		}
	}
}
