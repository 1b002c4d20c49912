/*
 * Tracks device-wide conditions for the app as seven independent state machines: power mode,
 * offline mode, panel state, config-change setting, HDD connection, HDD availability and
 * personal-information protection. Each machine is an enum whose constants implement
 * SmartAppState. System events from SystemEventReceiver arrive in onReceiveSystemEvent and are
 * turned into LocalEventId commands carrying the event extras, then handed to the service.
 * executeCommand dispatches those commands, and procEvent feeds each event to every machine and
 * stores the returned state in that machine's AtomicReference. State entry methods report changes
 * through the service's notifyEvent, usually with STATE and a PRE_STATE that getNextState put into
 * the same command's results. lockPowerMode and lockOffline keep per-reason bit sets, so the
 * device is locked on the first reason and unlocked only when none remain.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LockOfflineInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * Registers itself as a SystemEventListener in the constructor, so device events reach
 * onReceiveSystemEvent and app events reach onReceiveEvent; executeCommand is its SmartAppFunction
 * entry point.
 */
public class SmartAppSystem implements SmartAppFunction , SystemEventListener {
	
	private static final String TAG = "SS:AP:AppSystem";
	
	/**
	 * Upper bound shared by two retry loops: the config-change RETRY state compares mRetryCount
	 * against it, and the personal-information-protect retries compare their own counter against
	 * it.
	 */
	private static int RETRY_MAX_COUNT = 100;
	/**
	 * Delay between retries; it is passed to Handler.postDelayed, so the config-change retry waits
	 * 100 milliseconds.
	 */
	private static final int INTERBAL = 100;
	private static int RETRY_INIT_COUNT = 0;
	/**
	 * Static, so the config-change retry count is shared by every SmartAppSystem instance. It is
	 * reset on entry to SETTING, COMPLETED and INVALID, and incremented by the delayed task that
	 * RETRY posts.
	 */
	private static int mRetryCount = RETRY_INIT_COUNT;
	/**
	 * Sentinel meaning no generation count has been seen yet; checkConfigChangeEvent skips
	 * notification while mCurrentGenerationCount still holds it.
	 */
	private static int INIT_GENERATION_COUNT = -1;
	/**
	 * MODE_DETAIL values that OfflineMode.getNextState treats specially: detail 2 is ignored for
	 * another app kind, and detail 6 is always ignored.
	 */
	private static final int OFFLINE_DETAIL_UP = 2;
	private static final int OFFLINE_DETAIL_PAPER_SETTING = 6;
	/**
	 * Values sent as CONFIG_CHANGE_SETTING; the COMPLETED and INVALID entry methods send the first
	 * and third.
	 */
	public static final int STATE_COMPLETED = 0;
	public static final int STATE_SETTING = 1;
	public static final int STATE_INVALID = 2;
	/**
	 * ERROR_CODE values of a connect-state event: 0 completes the setup and 1 to 3 lead to a
	 * retry. Anything else ends in INVALID, including the -99 default used when the key is
	 * missing.
	 */
	public static final int CONNECT_STATE_SUCCESS = 0;
	public static final int CONNECT_STATE_INVALID = 1;
	public static final int CONNECT_STATE_TIMEOUT = 2;
	public static final int CONNECT_STATE_BUSY = 3;
	public static final int CONNECT_STATE_FAILE = -99;
	
	/**
	 * Preference key under which the last personal-information-protect value is persisted; the
	 * three keys after it name fields of the device answer.
	 */
	private static final String KEY_PERSONAL_INFORMATION_PROTECT = "PersonalInformationProtect";
	private static final String KEY_PERSONAL_INFORMATION_PROTECT_RESULT = "RESULT";
	private static final String KEY_PERSONAL_INFORMATION_PROTECT_VALUE = "VALUE";
	private static final String KEY_PERSONAL_INFORMATION_PROTECT_DETAIL = "DETAIL";
	private static final String KEY_CONNECTED = "CONNECTED";
	
	/**
	 * DETAIL values of a failed protect answer: 1 and -4 are treated as connection problems and
	 * retried. -1, which is also the default for a missing key, makes the state OFF.
	 */
	private static final int DETAIL_INVALID_OTHER = -1;
	private static final int DETAIL_INVALID_CONNECT = 1;
	private static final int DETAIL_TIME_OUT = -4;

	/**
	 * Events accepted from onReceiveEvent. The set is built by double-brace initialization, which
	 * creates an anonymous HashSet subclass, hence the serial warning suppression.
	 */
	@SuppressWarnings("serial")
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>(){{
	  add( SmartAppEventId.EVENT_CHANGE_APPSTATE );
	}};
	
	/**
	 * Reason attached to a power-mode change; the numbers are matched against the REASON parameter
	 * of the command.
	 */
	public enum PowerModeReason {
		UNSUPPORTED(-1),
		TIMER(0),
		KEYDOWN(1),
		REQUEST(2),
		;
		private final int mReason;
		
		PowerModeReason( int reason) {
			mReason = reason;
		}
		
		public int getValue() {
			return mReason;
		}
	}
	
	/**
	 * Maps the command's REASON by linear search. A missing key gives -1, and any unmatched number
	 * also falls back to UNSUPPORTED, so the result is never null.
	 */
	private static PowerModeReason changePowerModeReason(SmartAppCommand command) {
		PowerModeReason ret = PowerModeReason.UNSUPPORTED;
		Integer v = command.getParams().getInt("REASON", -1);

		for(PowerModeReason reason : PowerModeReason.values() ) {
			if( v == reason.getValue()) {
				ret = reason;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Power mode machine. A POWER_MODE number selects the constant whose mNumber equals it, so -1
	 * or -2 from the device would select UNKNOWN or REQUESTING as well.
	 */
	public enum PowerMode implements SmartAppState {
		UNKNOWN(-1) {
			
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppSystem system;
				SmartAppState ret = null;
				
				// On app start from UNKNOWN, it asks the device for standby and moves to
				// REQUESTING. REQUESTING keeps the shared getNextState below, so the device's
				// power-mode result moves it on.
				if( event == SmartAppCmdId.REQUEST_APPSTART ) {
					system = (SmartAppSystem) func;
					system.requestPowerModeStandby();
					ret = REQUESTING;
				} 
				else if( event == LocalEventId.NOTIFY_CHANGE_POWERMODE 
				   	  && param instanceof SmartAppCommand ) {
					ret = changePowerMode(this, (SmartAppCommand) param);
				}
				return ret;
			}

			// Empty, so entering UNKNOWN sends no power-mode change event.
			@Override
			public void entry(SmartAppFunction func, Object param) {
			}

		},
		REQUESTING(-2) {

			// Empty, so entering REQUESTING after the standby request sends no change event.
			@Override
			public void entry(SmartAppFunction func, Object param) {
			
			}
		},	
		STANDBY(0),
		LOW(1),
		HEATER_OFF(2),
		NIGHT(3),
		ENGINE_OFF(4),
		CONTROLLER_STR(5),
		;

		private final int mNumber;
		/**
		 * Reason of the last change into this constant. Enum constants are single instances, so
		 * the value is shared by every SmartAppSystem and overwritten on each entry.
		 */
		private PowerModeReason mReason;
		
		PowerMode(int number) {
			mNumber = number;
		}

		/**
		 * A null return means this state proposes no change. On REQUEST_APPSTART it re-requests
		 * standby only while inactive. executeCommand runs procEvent before setting mActive, so
		 * the first start after construction or after REQUEST_APPSTOP sends the request, and a
		 * repeated start without a stop does not.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws SmartAppCommand.CommandControlException {

			PowerMode ret = null;
			SmartAppSystem system;
			
			if( event == SmartAppCmdId.REQUEST_APPSTART ) {
				system = (SmartAppSystem) func;
				if(!system.mActive) {
					system.requestPowerModeStandby();
				}
			}
			else if( event == LocalEventId.NOTIFY_CHANGE_POWERMODE 
			    && param instanceof SmartAppCommand ) {
				ret = changePowerMode(this, (SmartAppCommand) param);
			}
			return ret;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			SmartAppCommand command;
			SmartAppSystem system;
			
			if( param instanceof SmartAppCommand ) {
				command = (SmartAppCommand)param;
				// Sets mReason before notifying, so getReason on the new state matches the reason
				// just reported.
				mReason = changePowerModeReason(command);
				system = (SmartAppSystem) func;
				// PRE_STATE comes from the results that changePowerMode filled on this same
				// command during getNextState.
				system.notifyChangePowerMode( this, (PowerMode) command.getResults().get("PRE_STATE"), mReason);
				
			}
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}

		/**
		 * Records the current state as PRE_STATE before the lookup, even when the lookup fails. A
		 * missing POWER_MODE gives -99, which matches no constant, so the result is null.
		 */
		private static PowerMode changePowerMode(PowerMode state, SmartAppCommand command) {
			
			PowerMode ret = null;
			
			command.getResults().put("PRE_STATE", state);
			Integer v = command.getParams().getInt("POWER_MODE", -99);

			for (PowerMode powerMode : PowerMode.values()) {
				if (v.equals(powerMode.mNumber)) {
					ret = powerMode;
					break;
				}
			}
			return ret;
		}

		public int getValue() {
			return mNumber;
		}
		
		public PowerModeReason getReason() {
			return mReason;
		}

	};

	/**
	 * Offline mode machine; mOfflineMode starts it at ONLINE rather than UNKNOWN.
	 */
	public enum OfflineMode implements SmartAppState {
		UNKNOWN(-1), 
		ONLINE(0), 
		OFFLINE(1), 
		CONDITIONAL_OFFLINE(2), 
		CTLREBOOT_OFFLINE(3);

		private final int mNumber;

		OfflineMode(int number) {
			mNumber = number;
		}

		/**
		 * Mode changes are accepted only while the address-book registration is IDLE and no
		 * lockOffline reason is held; otherwise every event returns null.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) {
			OfflineMode ret = null;
			
			SmartAppSystem system = (SmartAppSystem) func;
			
			SmartAppAddressbookRegist.AddressRegistState registStat = system.mService.getAddressbookRegist().getAddressRegistState();
			
			if(    registStat == SmartAppAddressbookRegist.AddressRegistState.IDLE
				&& system.mOfflineModeLockReasons.isEmpty() ) {
				
				if( event == LocalEventId.NOTIFY_CHANGE_OFFLINEMODE 
				    && param instanceof SmartAppCommand ) {
					SmartAppCommand command = (SmartAppCommand) param;
					
					ParamSet params = command.getParams();
					
					int detail = params.getInt("MODE_DETAIL", -1);
					int kind = params.getInt("APPLI_KIND", -1);
					
					Logger.i(TAG, "detail:" + detail);
					Logger.i(TAG, "kind:" + kind);
					
					// Example: with mApliId 5, MODE_DETAIL 2 is ignored for APPLI_KIND 3 but
					// processed for kind 0 or 5. MODE_DETAIL 6 is ignored for every kind.
					// Returning here also skips writing PRE_STATE.
					if ((OFFLINE_DETAIL_UP == detail && system.mApliId != kind && kind != 0)
					||  OFFLINE_DETAIL_PAPER_SETTING == detail) {
						return ret;
					}
					ParamSet result = command.getResults();
					result.put("PRE_STATE", this);
					
					// A missing MODE gives -99, which matches no constant, so the result stays
					// null.
					Integer v = command.getParams().getInt("MODE", -99);

					for (OfflineMode mode : OfflineMode.values()) {
						if (v.equals(mode.mNumber)) {
							ret = mode;
							break;
						}
					}
				}
			}

			return ret;
		}

		/**
		 * Passes the new mode and the PRE_STATE stored by getNextState to notifyChangeOfflineMode,
		 * which also closes dialogs when the mode returns to online.
		 */
		@Override
		public void entry(SmartAppFunction func, Object param) {
			SmartAppCommand command;
			SmartAppSystem system;
			
			if( param instanceof SmartAppCommand ) {
				command = (SmartAppCommand)param;
				system = (SmartAppSystem) func;
				
				system.notifyChangeOfflineMode( this, (OfflineMode) command.getResults().get("PRE_STATE"));
			}
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}

		public int getValue() {
			return mNumber;
		}
	};

	/**
	 * Panel state machine driven only by NOTIFY_CHANGE_PANELSTATE. PANEL_STATE is matched against
	 * mNumber, and a missing or unknown value yields null.
	 */
	public enum PanelState implements SmartAppState {
		UNKNOWN(-1),
		ON(0),
		OFF(1),
		SLEEP(2),
		;

		private final int mNumber;

		PanelState(int number) {
			mNumber = number;
		}

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) {
			PanelState ret = null;
			if( event == LocalEventId.NOTIFY_CHANGE_PANELSTATE 
			&& param instanceof SmartAppCommand ) {
				SmartAppCommand command = (SmartAppCommand) param;
			
				command.getResults().put("PRE_STATE", this);

				Integer v = command.getParams().getInt("PANEL_STATE",-99);

				for (PanelState state : PanelState.values()) {
					if (v.equals(state.mNumber)) {
						ret = state;
						break;
					}
				}
			}
			return ret;
		}

		/**
		 * Reports the new panel state together with the PRE_STATE that getNextState wrote on the
		 * same command.
		 */
		@Override
		public void entry(SmartAppFunction func, Object param) {
			SmartAppCommand command;
			SmartAppSystem system;
			
			if( param instanceof SmartAppCommand ) {
				command = (SmartAppCommand)param;
				system = (SmartAppSystem) func;
				system.notifyChangePanelState( this, (PanelState) command.getResults().get("PRE_STATE"));
			}			
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}

		public int getValue() {
			return mNumber;
		}
	};

	/**
	 * Config-change setting machine. It turns on config-change reception once the app is not
	 * DISCONNECT, retries failed connect results after a delay, and ends in COMPLETED or INVALID,
	 * both of which report through notifyConfigChangeStateChange.
	 */
	public enum ConfigChangeState implements SmartAppState {
		UNKNOWN {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				ConfigChangeState ret = null;

				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartAppSystem system = (SmartAppSystem) func;
					// checkAppState is true unless the app state is DISCONNECT; a disconnected app
					// waits in WAITING for EVENT_CHANGE_APPSTATE.
					ret = system.checkAppState() ? SETTING : WAITING;
				}

				return ret;
			}
		},
		SETTING {

			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				ConfigChangeState ret = null;

				if (event == LocalEventId.NOTIFY_CONNECT_STAET_MACHINE) {
					SmartAppSystem system = (SmartAppSystem) func;

					// A disconnected app falls back to WAITING before the error code is looked at.
					if( !system.checkAppState() ) {
						ret = ConfigChangeState.WAITING;
					}
					else if (param instanceof SmartAppCommand) {
						SmartAppCommand command = (SmartAppCommand) param;

						int code = command.getParams().getInt("ERROR_CODE",
								CONNECT_STATE_FAILE);

						switch (code) {
						case CONNECT_STATE_SUCCESS:
							ret = ConfigChangeState.COMPLETED;
							break;
						case CONNECT_STATE_INVALID:
						case CONNECT_STATE_TIMEOUT:
						case CONNECT_STATE_BUSY:
							ret = ConfigChangeState.RETRY;
							break;
						default:
							ret = ConfigChangeState.INVALID;
							break;
						}
					}
				}
				return ret;
			}
			
			@Override
			public void entry(SmartAppFunction func, Object param) {
				// Starting a setup resets the shared retry count and turns on config-change
				// reception; its result arrives as NOTIFY_CONNECT_STAET_MACHINE.
				mRetryCount = RETRY_INIT_COUNT;
				SmartAppSystem system = (SmartAppSystem) func;
				
				system.mSystemEventReceiver.setReceiveConfigChange(true);
			}
		},
		COMPLETED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				ConfigChangeState ret = null;

				// On exit it turns reception off but returns null, so the machine stays in
				// COMPLETED.
				if (event == SmartAppCmdId.REQUEST_APPEXIT) {
					SmartAppSystem system = (SmartAppSystem) func;

					system.mSystemEventReceiver.setReceiveConfigChange(false);

				}
				
				return ret;
			}
			
			@Override
			public void entry(SmartAppFunction func, Object param) {
				// Resets the shared retry count and reports STATE_COMPLETED.
				mRetryCount = RETRY_INIT_COUNT;
				SmartAppSystem system = (SmartAppSystem) func;

				ParamSet send = new ParamSet();
				send.put("CONFIG_CHANGE_SETTING", STATE_COMPLETED);

				system.notifyConfigChangeStateChange(send);
			}

		},
		RETRY {

			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				ConfigChangeState ret = null;

				if (event == LocalEventId.NOTIFY_CONNECT_STAET_MACHINE) {
					SmartAppSystem system = (SmartAppSystem) func;
					
					if( !system.checkAppState() ) {
						ret = ConfigChangeState.WAITING;
					}
					else if (param instanceof SmartAppCommand) {
						SmartAppCommand command = (SmartAppCommand) param;

						int code = command.getParams().getInt("ERROR_CODE",
								CONNECT_STATE_FAILE);

						switch (code) {
						case CONNECT_STATE_SUCCESS:
							ret = ConfigChangeState.COMPLETED;
							break;
						case CONNECT_STATE_INVALID:
						case CONNECT_STATE_TIMEOUT:
						case CONNECT_STATE_BUSY:
							// Once mRetryCount has reached RETRY_MAX_COUNT (100), a retryable code
							// ends in INVALID instead of another RETRY. The count rises only in
							// the delayed task posted by entry, so it counts re-arms of reception
							// rather than received codes.
							ret = RETRY_MAX_COUNT <= mRetryCount ? ConfigChangeState.INVALID : ConfigChangeState.RETRY;
							break;
						default:
							ret = ConfigChangeState.INVALID;
							break;
						}
					}
				}
				return ret;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				final SmartAppSystem system = (SmartAppSystem) func;
				// Re-arms reception after INTERBAL milliseconds on mHandler's thread rather than
				// at once, and increments the shared count in the same task.
				system.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						system.mSystemEventReceiver.setReceiveConfigChange(true);
						mRetryCount++;
					}
				}, SmartAppSystem.INTERBAL);

			}

		},
		/**
		 * Moves to SETTING only on EVENT_CHANGE_APPSTATE, which arrives through onReceiveEvent,
		 * and only if the app is no longer DISCONNECT.
		 */
		WAITING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				
				ConfigChangeState ret = null;
	
				if( event == SmartAppEventId.EVENT_CHANGE_APPSTATE ) {
					SmartAppSystem system = (SmartAppSystem) func;
					if( system.checkAppState() ) {
						ret = ConfigChangeState.SETTING;
					}
				}
				return ret;
			}
		},
		/**
		 * Terminal state: getNextState always returns null, so no event leaves INVALID.
		 */
		INVALID {
			@Override
			public void entry(SmartAppFunction func, Object param) {
				// Resets the shared retry count and reports STATE_INVALID.
				mRetryCount = RETRY_INIT_COUNT;
				ParamSet send = new ParamSet();
				send.put("CONFIG_CHANGE_SETTING", STATE_INVALID);

				SmartAppSystem system = (SmartAppSystem) func;
				
				system.notifyConfigChangeStateChange(send);
			}

			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				return null;
			}
		};

		/**
		 * Default no-op entry and exit for the constants that do not override them.
		 */
		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	};
	
	/**
	 * HDD availability machine. App start sends a query only while the state is UNKNOWN and
	 * returns null, so the state stays UNKNOWN until NOTIFY_HDD_AVAILABILITY arrives. A missing
	 * HDD_AVAILABLE counts as false, giving NOT_AVAILABLE.
	 */
	public enum HddAvailableState implements SmartAppState {
		NOT_AVAILABLE(0), 
		AVAILABLE(1),
		UNKNOWN(2);

		private final int mNumber;

		HddAvailableState(int number) {
			mNumber = number;
		}

		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) {
			HddAvailableState ret = null;

			if (event == SmartAppCmdId.REQUEST_APPSTART) {
				SmartAppSystem system = (SmartAppSystem) func;
				if( system.mHddAvailableState.get() == UNKNOWN ) {
					system.mSystemEventReceiver.reqGetHddAvailable();
				}
			}
			else if (event == LocalEventId.NOTIFY_HDD_AVAILABILITY) {
				if (param instanceof SmartAppCommand) {
					SmartAppCommand command = (SmartAppCommand) param;
					ret = command.getParams().getBoolean("HDD_AVAILABLE", false) ? AVAILABLE : NOT_AVAILABLE;
				}
			}

			return ret;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}

	};

	public enum HddState implements SmartAppState {
		NOT_CONNECT(0), 
		CONNECT(1),
		UNKNOWN(2);

		private final int mNumber;

		HddState(int number) {
			mNumber = number;
		}

		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) {
			HddState ret = null;

			if (event == SmartAppCmdId.REQUEST_APPSTART) {
				SmartAppSystem system = (SmartAppSystem) func;
				if( system.mHddState.get() == UNKNOWN ) {
					system.mSystemEventReceiver.reqGetSysconfig();
					// Unlike HddAvailableState, app start sets CONNECT right after sending the
					// sysconfig query; the next NOTIFY_SYSCONFIG_CHANGE replaces it with the
					// HDD_CONNECT value.
					ret = CONNECT;
				}
			}
			else if (event == LocalEventId.NOTIFY_SYSCONFIG_CHANGE) {
				if (param instanceof SmartAppCommand) {
					SmartAppCommand command = (SmartAppCommand) param;

					// A missing HDD_CONNECT gives -99, which matches no constant, so the result is
					// null.
					Integer v = command.getParams().getInt("HDD_CONNECT", -99);

					for (HddState state : HddState.values()) {
						if (v.equals(state.mNumber)) {
							ret = state;
							break;
						}
					}

				}
			}

			return ret;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}

	};
	
	/**
	 * Personal-information-protect machine. The device answer carries RESULT, VALUE and DETAIL.
	 * Successful values are persisted in preferences, so a later app start can begin from the
	 * stored state.
	 */
	public enum PersonalInformationProtectState implements SmartAppState {
		UNKNOWN(-1) {

			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				// App start always sends a query. Without a stored value it falls through to the
				// shared getNextState, which returns null for this event. A stored value that
				// matches no constant also yields null.
				if( event == SmartAppCmdId.REQUEST_APPSTART ) {
					SmartAppSystem system = (SmartAppSystem) func;
					
					system.mSystemEventReceiver.reqGetPersonalInformationProtect();
					
					// Use the last stored value until the device answers
					if( system.mPreferences.contains(KEY_PERSONAL_INFORMATION_PROTECT) ) {
						return super.getState(system.mPreferences.getInt(KEY_PERSONAL_INFORMATION_PROTECT, OFF.mValue));
					}
				}
				
				return super.getNextState(func, event, param);
			}

		},
		OFF(0),
		/**
		 * Entering ON raises EVENT_PERSONAL_INFORMATION_PROTECT with no parameters; no other
		 * constant of this enum sends an event on entry.
		 */
		ON(1) {
			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppSystem system = (SmartAppSystem) func;
				
				system.mService.notifyEvent(SmartAppEventId.EVENT_PERSONAL_INFORMATION_PROTECT, null);
			}
		},
		INVALID_CONNECT(2) {

			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) {
				// The shared transition runs first, so a protect answer received here is handled
				// as in any other state.
				SmartAppState ret = super.getNextState(func, event, param);
	
				if( event == LocalEventId.NOTIFY_NETWORK_CONNECTED  ) {
					SmartAppSystem system = (SmartAppSystem) func;
					SmartAppCommand command = (SmartAppCommand) param;
					
					// mNetworkConnected is assigned only here, so it reflects the last
					// NOTIFY_NETWORK_CONNECTED seen while in INVALID_CONNECT; a missing CONNECTED
					// counts as false.
					system.mNetworkConnected = command.getParams().getBoolean(KEY_CONNECTED, false);
					
					if( system.mNetworkConnected ) {
						system.mSystemEventReceiver.reqGetPersonalInformationProtect();
					}
				}
				
				return ret;
			}

		},
		;

		private final int mValue;
		
		PersonalInformationProtectState(int value) {
			mValue = value;
		}
		
		/**
		 * Handles NOTIFY_PERSONAL_INFORMATION_PROTECT for every constant that does not override
		 * it; any other event returns null.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) {
			PersonalInformationProtectState ret = null;
			
			if( event == LocalEventId.NOTIFY_PERSONAL_INFORMATION_PROTECT  ) {
				final SmartAppSystem system = (SmartAppSystem) func;
				
				SmartAppCommand command = (SmartAppCommand) param;
				
				ParamSet params = command.getParams();
				
				if( params.getBoolean(KEY_PERSONAL_INFORMATION_PROTECT_RESULT, false) ) {
					system.mPersonalInformationProtectRetryCount = RETRY_INIT_COUNT;
					// VALUE defaults to OFF when missing; a value that matches no constant gives
					// null and nothing is stored.
					ret = getState(params.getInt(KEY_PERSONAL_INFORMATION_PROTECT_VALUE, OFF.mValue));
					
					// mPersonalInformationProtectState still holds the old state here, because
					// procEvent stores the result only after this returns, so preferences are
					// written only when the value changes.
					if( null != ret && ret != system.mPersonalInformationProtectState.get() ) {
						system.mPreferences.edit().putInt(KEY_PERSONAL_INFORMATION_PROTECT, ret.mValue).apply();
					}
				}
				else {
					int detail = params.getInt(KEY_PERSONAL_INFORMATION_PROTECT_DETAIL, DETAIL_INVALID_OTHER);
					
					// Connection failures are retried only while the network is known to be up.
					// Otherwise the state waits in INVALID_CONNECT until its
					// NOTIFY_NETWORK_CONNECTED handler sends a new query.
					if( detail == DETAIL_INVALID_CONNECT || detail == DETAIL_TIME_OUT) {
						if( system.mNetworkConnected ) {
							
							// The counter is reset on a successful answer, so after more than
							// RETRY_MAX_COUNT retries in a row, e.g. the 102nd failure with a
							// maximum of 100, the state becomes OFF.
							if( system.mPersonalInformationProtectRetryCount > RETRY_MAX_COUNT) {
								ret = OFF;
							}
							else {
								system.mPersonalInformationProtectRetryCount++;
				
								// The retry query is run by the service on its command thread
								// after the INTERBAL delay, not directly from here.
								system.mService.runDelayOnCommandThread(new Runnable() {
									@Override
									public void run() {
										system.mSystemEventReceiver.reqGetPersonalInformationProtect();
									}
								}, INTERBAL);
								
								ret = INVALID_CONNECT;
							}
						}
						else {
							ret = INVALID_CONNECT;
						}
					}
					else {
						// Any other DETAIL, including a missing one, settles on OFF without
						// retrying.
						ret = OFF;
					}
				}
			}
			
			return ret;
		}

		/**
		 * Linear lookup by mValue; returns null when no constant matches.
		 */
		private PersonalInformationProtectState getState( int value ) {
			PersonalInformationProtectState ret = null;
			
			for( PersonalInformationProtectState state : PersonalInformationProtectState.values() ) {
				if( state.mValue == value ) {
					ret = state;
					break;
				}
			}

			return ret;
		}
		
		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
		
	};


	/**
	 * Default shared preferences of the application context, used to keep the
	 * personal-information-protect value across app starts.
	 */
	private final SharedPreferences mPreferences; 
	
	/**
	 * Bits indexed by the ordinal of the lock reason; an empty set means no lock reason is
	 * recorded.
	 */
	private final BitSet mPowerModeLockReasons = new BitSet();
	private final BitSet mOfflineModeLockReasons = new BitSet();
	
	private final SmartAppService mService;
	private final SystemEventReceiver mSystemEventReceiver;
	
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it posts to the
	 * Looper of the constructing thread; it carries the config-change retry delay.
	 */
	private Handler mHandler;
	/**
	 * Current state of each machine, replaced in procEvent by the result of procStateEvent; the
	 * getters read these directly.
	 */
	private AtomicReference<PowerMode> mPowerMode = new AtomicReference<PowerMode>(PowerMode.UNKNOWN);
	private AtomicReference<OfflineMode> mOfflineMode = new AtomicReference<OfflineMode>(OfflineMode.ONLINE);
	private AtomicReference<PanelState> mPanelState = new AtomicReference<PanelState>(PanelState.UNKNOWN);
	private AtomicReference<ConfigChangeState> mConfigState = new AtomicReference<ConfigChangeState>(ConfigChangeState.UNKNOWN);
	private AtomicReference<HddState> mHddState = new AtomicReference<HddState>(HddState.UNKNOWN);
	private AtomicReference<HddAvailableState> mHddAvailableState = new AtomicReference<HddAvailableState>(HddAvailableState.UNKNOWN);
	private final AtomicReference<PersonalInformationProtectState> mPersonalInformationProtectState = new AtomicReference<PersonalInformationProtectState>(PersonalInformationProtectState.UNKNOWN);

	/**
	 * Starts true so the first app start queries shutdown readiness. Afterwards it holds the query
	 * result and is set true again by NOTIFY_SHUTDOWN_READY, so a false answer stops queries on
	 * later starts until that event arrives.
	 */
	private boolean mShutdownState = true;

	private boolean mNetworkConnected = false;

	private int mPersonalInformationProtectRetryCount = RETRY_INIT_COUNT;
	
	/**
	 * App kind compared with APPLI_KIND in OfflineMode.getNextState.
	 */
	private final int mApliId;
	
	/**
	 * True after REQUEST_APPSTART has been processed and false after REQUEST_APPSTOP; PowerMode
	 * reads it to decide whether to request standby.
	 */
	private boolean mActive;
	
	/**
	 * Last generation count from a remote config change, or INIT_GENERATION_COUNT before the first
	 * one.
	 */
	private int mCurrentGenerationCount = INIT_GENERATION_COUNT;

	/**
	 * Commands that executeCommand passes to every state machine through procEvent when it does
	 * not handle them itself.
	 */
	@SuppressWarnings("serial")
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {{
		add( LocalEventId.NOTIFY_CHANGE_POWERMODE );
		add( LocalEventId.NOTIFY_CHANGE_OFFLINEMODE );
		add( LocalEventId.NOTIFY_CHANGE_PANELSTATE );
		add( LocalEventId.NOTIFY_CONNECT_STAET_MACHINE );
		add( LocalEventId.NOTIFY_SYSCONFIG_CHANGE );
		add( LocalEventId.NOTIFY_HDD_AVAILABILITY );
		add( LocalEventId.NOTIFY_PERSONAL_INFORMATION_PROTECT );
		add( LocalEventId.NOTIFY_NETWORK_CONNECTED );
	}};
	
	/**
	 * The listener registered here is removed again on REQUEST_APPEXIT.
	 */
	public SmartAppSystem(SmartAppService service, SystemEventReceiver system, int apliId) {
		
		this.mService = service;
		this.mSystemEventReceiver = system;
		mApliId = apliId;
		this.mSystemEventReceiver.addEventListener(this);
		
		mHandler = new Handler();
		mActive = false;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mService.getApplicationContext());
	}
	
	public PowerMode getPowerMode() {
		return mPowerMode.get();
	}

	public OfflineMode getOfflineMode() {
		return mOfflineMode.get();
	}

	public PanelState getPanelState() {
		return mPanelState.get();
	}

	public HddState getHddState() {
		return mHddState.get();
	}
	
	public HddAvailableState getHddAvailableState() {
		return mHddAvailableState.get();
	}
	
	/**
	 * True only for a change from a non-ONLINE mode into ONLINE, e.g. OFFLINE to ONLINE; ONLINE to
	 * ONLINE gives false.
	 */
	public static boolean isChangeOnline(ParamSet param) {
		OfflineMode state = (OfflineMode)param.get("STATE");
		OfflineMode preState = (OfflineMode)param.get("PRE_STATE");

		return preState != OfflineMode.ONLINE && state == OfflineMode.ONLINE ? true : false;
	}
	
	/**
	 * Example: ONLINE to CONDITIONAL_OFFLINE gives true, while OFFLINE to CTLREBOOT_OFFLINE gives
	 * false.
	 */
	public static boolean isChangeOffline(ParamSet param) {
		OfflineMode state = (OfflineMode)param.get("STATE");
		OfflineMode preState = (OfflineMode)param.get("PRE_STATE");
		
//      オンラインからオンライン以外に切り替わった場合
		return preState == OfflineMode.ONLINE && state != OfflineMode.ONLINE ? true : false;
	}
	
	public boolean getShutdownState() {
		return mShutdownState;
	}
	
	public PersonalInformationProtectState getPersonalInformationProtectState() {
		return mPersonalInformationProtectState.get();
	}
	
	private boolean checkAppState() {
		return mService.getApp().getAppState() != SmartApp.AppState.DISCONNECT;
	}
	
	private void requestPowerModeStandby() throws SmartAppCommand.CommandContinueException {
		mSystemEventReceiver.reqPowerModeAct();
	}
	
	private void requestGetShutdownReady() {
		mShutdownState = mSystemEventReceiver.reqGetShutdownReady();
	}
	
	private void notifyChangePowerMode(PowerMode state, PowerMode preState, PowerModeReason reason) {
		ParamSet params = new ParamSet();
		params.put("STATE", state);
		params.put("PRE_STATE", preState);
		params.put("POWER_MODE_REASON", reason);
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_POWERMODE, params);
		
	}
	
	public void notifyChangeOfflineMode(OfflineMode state, OfflineMode preState) {
		ParamSet params = new ParamSet();
		
		params.put("STATE", state);
		params.put("PRE_STATE", preState);
		
		// When the mode returns to ONLINE, all dialogs are closed before the mode-change event is
		// sent.
		if( isChangeOnline(params) ) {
			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CLOSE_ALL_DIALOG, params);
		}
		
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE, params);
	}
	
	public void notifyChangePanelState(PanelState state, PanelState preState) {
		ParamSet params = new ParamSet();
		params.put("STATE", state);
		params.put("PRE_STATE", preState);
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_PANELSTATE, params);
	}
	
	public void notifyConfigChange() {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE, null);
	}
	
	public void notifyConfigChangeStateChange(ParamSet param) {
		mService.notifyEvent(SmartAppEventId.EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE, param);
	}
	
	public void notifyLocaleChange() {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_LOCALE, null);
	}
	
	public void notifyShutdownReady() {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_SHUTDOWN_READY, null);
	}

	/**
	 * Decodes the CONFIG_CHANGE_EVENT JSON and returns true only when a config_change_from_remote
	 * event carries a generation count different from the last one seen. Example: counts 5, 5, 6
	 * in turn give false (first seen), false, true, and each count read is stored.
	 */
	private boolean checkConfigChangeEvent(ParamSet extras) {
		Logger.d(TAG, "start checkConfigChangeEvent:" + extras);
		boolean ret = false;

		String param = extras.getString("CONFIG_CHANGE_EVENT",null);
		
		if( null != param ) {
			Map<String,Object> paramMap = GenericJsonDecoder.decodeToMap(param);
			if( null != paramMap ) {
				
				if( "config_change_from_remote".equals(paramMap.get("event")) ) {
					Map<String, Object>data = (Map<String, Object>)paramMap.get("data");
	
					if( null != data ) {
						int count = INIT_GENERATION_COUNT;
						
						Object value = data.get("count");
						
						if( null != value ) {
							// The decoder may give the number as Integer or BigDecimal; any other
							// type is logged and returns false without updating the stored count.
							if( value instanceof Integer ) {
								count = (int)value;
							}
							else if( value instanceof BigDecimal) {
								BigDecimal x = (BigDecimal)value;
								count = x.intValue();
							}
							else {
								if( null != value ) {
									Logger.e(TAG, "Unknown data type:" + value.getClass().toString() );
								}
								return ret;
							}
							Logger.d(TAG, "Cur:" + mCurrentGenerationCount + " new:" + count );
							// The first count only primes mCurrentGenerationCount and never
							// triggers a notification.
							if( mCurrentGenerationCount != INIT_GENERATION_COUNT ) {
								if( mCurrentGenerationCount != count ) {
									ret = true;
								}
							}
							mCurrentGenerationCount = count;
						}
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * 
	 * @param isLock パワーモードのLock解除(falseの場合)、Lock(trueの場合)を設定する
	 * @param reason lockの要因
	 * @return trueがLock状態的表す。
	 * 		   falseがLockされていない状態を表す。
	 */
	public boolean lockPowerMode( boolean isLock , PowerModeLockReason reason ) {
		// Only the first reason calls the device, and its bit is recorded whether or not the call
		// succeeds. A failed lock therefore still counts as held, and later lock calls return true
		// without calling the device until the reason is cleared.
		boolean ret;
		if (isLock) {
			if (mPowerModeLockReasons.isEmpty()) {
				if (SystemEventReceiver.lockPowerMode(true)) {
					mPowerModeLockReasons.set(reason.ordinal());
					ret = true;
					Logger.i(TAG, "Power Mode lock Success!!");
				} else {
					mPowerModeLockReasons.set(reason.ordinal());
					ret = false;
					Logger.i(TAG, "Power Mode lock Failure!!");
				}
			} else {
				ret = true;
				Logger.i(TAG, " Power Mode lock is false");
			}
		} else {
			// Unlock clears this reason and calls the device only when no reason remains; the
			// result is false only when that device unlock succeeds.
			mPowerModeLockReasons.clear(reason.ordinal());
			if (mPowerModeLockReasons.isEmpty()) {
				if(SystemEventReceiver.lockPowerMode(false)) {
					ret = false;
					Logger.i(TAG, "Power Mode unlock Success!!");
				}
				else {
					ret = true;
					Logger.i(TAG, "Power Mode unlock Failure!!");
				}
				
			} else {
				ret = true;
				Logger.i(TAG, " Power Mode unlock is false");
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * @param isLock オフラインモードのLock解除(falseの場合)
	 * 		  ,Lock(trueの場合)を設定する
	 * @param reason lockの要因
	 * @return trueがLock状態的表す。
	 * 		   falseがLockされていない状態を表す。 
	 */		  
	public boolean lockOffline(boolean isLock, OfflineLockReason reason) {
		boolean ret;
		if (isLock) {		
			// Only the first reason reaches the device; later reasons are just recorded in
			// the set.
			if (mOfflineModeLockReasons.isEmpty()) {
				// The lock request is built only for the first reason, and its settings are the
				// same whatever the reason.
				LockOfflineInfo info = new LockOfflineInfo();
				info.setLockUp(true);
				info.setLockUpAppKind(new int[] {0, 7});

				if (SystemEventReceiver.lockOfflineDetail(true, info)) {
					mOfflineModeLockReasons.set(reason.ordinal());
					ret = true;
					Logger.i(TAG, "Offline Mode lock Success!!");
				} else {
					// The reason is recorded even when the device refuses, so OfflineMode keeps
					// ignoring mode changes while it is held.
					mOfflineModeLockReasons.set(reason.ordinal());
					ret = false;
					Logger.i(TAG, "Offline Mode lock Failure!!");
				}
			} else {
				mOfflineModeLockReasons.set(reason.ordinal());
				ret = true;
				Logger.i(TAG, " Offline lock is false");
			}
		} else {
			// Releasing clears only this reason. The device is unlocked, with no detail info, once
			// the set is empty, and true is returned while any reason remains or when the unlock
			// fails.
			mOfflineModeLockReasons.clear(reason.ordinal());
			if (mOfflineModeLockReasons.isEmpty()) {
				if (SystemEventReceiver.lockOfflineDetail(false, null)) {
					ret = false;
					Logger.i(TAG, "Offline Mode unlock Success!!");
				} else {
					ret = true;
					Logger.i(TAG, "Offline Mode unlock Failure!!");
				}
			} else {
				ret = true;
				Logger.i(TAG, " Offline unlock is false");
			}
		}
		return ret;
	}
	
	/**
	 * Detaches from the receiver so no further system events are delivered here.
	 */
	private void detroy() {
		this.mSystemEventReceiver.removeEventListener(this);
	}
	
	public ConfigChangeState getConfigChangeState() {
		return mConfigState.get();
	}
		
	/**
	 * Dispatches one command. Start, stop, exit, config, locale and shutdown-ready are handled
	 * here, any other id in USING_COMMAND goes to every state machine, and ids in neither are
	 * ignored.
	 */
	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		GenericId eventId = command.getCommand();
		
		if( eventId == SmartAppCmdId.REQUEST_APPSTART ) {
			// procEvent runs before mActive is set, so PowerMode still sees the previous activity
			// flag.
			procEvent(SmartAppCmdId.REQUEST_APPSTART, command);
			mActive = true;
			if(mShutdownState) {
				requestGetShutdownReady();
			}
		}
		else if( eventId == SmartAppCmdId.REQUEST_APPSTOP ) {
			mActive = false;
		}
		else if( eventId == SmartAppCmdId.REQUEST_APPEXIT ) {
			// The machines see the exit first, letting COMPLETED turn off config-change reception,
			// and only then is the listener removed.
			procEvent(SmartAppCmdId.REQUEST_APPEXIT, command);
			detroy();
		}
		
		else if( eventId == LocalEventId.NOTIFY_CONFIG_CHANGE ) {
			// Config changes bypass the state machines and are reported only when the generation
			// count has changed.
			if(checkConfigChangeEvent(command.getParams())) {
				notifyConfigChange();
			}
		}
		else if( eventId == LocalEventId.NOTIFY_LOCALE_CHANGE ) {
			notifyLocaleChange();
		}
		else if( eventId == LocalEventId.NOTIFY_SHUTDOWN_READY ) {
			// Marks shutdown as ready, so the next app start queries readiness again.
			mShutdownState = true;
			notifyShutdownReady();
		}
		else if( USING_COMMAND.contains(eventId) ){
			procEvent(eventId, command);
		}
	}

	/**
	 * Only EVENT_CHANGE_APPSTATE is passed on, with the ParamSet as parameter. A
	 * CommandControlException is logged and dropped, since onReceiveEvent declares no checked
	 * exceptions.
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		
		if( USING_EVENT.contains(event) ) {
			try {
				procEvent(event, param);
			} catch (SmartAppCommand.CommandControlException e) {
				Logger.e(TAG, "onReceiveEvent()");
			}
		}
	}

	/**
	 * Maps each known system event to a LocalEventId and hands the service a command for this
	 * function, carrying the extras as a ParamSet; unmapped events are dropped.
	 */
	@Override
	public void onReceiveSystemEvent(SystemEvent event, Bundle extras) {
		LocalEventId outEvent = null;

		switch (event) {
		case POWER_MODE_RESULT:
			outEvent = LocalEventId.NOTIFY_CHANGE_POWERMODE;
			break;
		case OFFLINE_MODE_RESULT:
			outEvent = LocalEventId.NOTIFY_CHANGE_OFFLINEMODE;
			break;
		case PANEL_STATE_RESULT:
			outEvent = LocalEventId.NOTIFY_CHANGE_PANELSTATE;
			break;
		case CONFIG_CHANGE:
			outEvent = LocalEventId.NOTIFY_CONFIG_CHANGE;
			break;
		case CONNECT_STATE_MACHINE:
			outEvent = LocalEventId.NOTIFY_CONNECT_STAET_MACHINE;
			break;
		case SYSCONFIG_CHANGE:
			outEvent = LocalEventId.NOTIFY_SYSCONFIG_CHANGE;
			break;
		case LOCALE_CHANGE:
			outEvent = LocalEventId.NOTIFY_LOCALE_CHANGE;
			break;
		case SHUTDOWN_READY:
			outEvent = LocalEventId.NOTIFY_SHUTDOWN_READY;
			break;
		case HDD_AVAILABILITY:
			outEvent = LocalEventId.NOTIFY_HDD_AVAILABILITY;
			break;
		case PERSONAL_INFORMATION_PROTECT:
			outEvent = LocalEventId.NOTIFY_PERSONAL_INFORMATION_PROTECT;
			break;
		case NETWORK_CONNECTED:
			outEvent = LocalEventId.NOTIFY_NETWORK_CONNECTED;
			break;
		default:
			break;
		}

		if (null != outEvent) {
			mService.executeFunctionCommand(this,
					new SmartAppCommand(outEvent, new ParamSet(extras)));
		}
	}

	/**
	 * Runs only the config-change machine with a null parameter, printing any
	 * CommandControlException instead of throwing it.
	 */
	private void procEvent(GenericId event) {
		try {
			mConfigState.set((SmartAppSystem.ConfigChangeState) SmartAppState.StateUtils.procStateEvent(this, mConfigState.get(), event, null));
		} catch (SmartAppCommand.CommandControlException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Feeds one event to all seven machines in a fixed order and stores each result; if one
	 * machine throws, the machines after it do not see the event. Only PowerMode, OfflineMode and
	 * PanelState write PRE_STATE, each for its own event, so one command never carries two.
	 */
	private void procEvent(GenericId event, Object param ) throws SmartAppCommand.CommandControlException {
		mPowerMode.set((SmartAppSystem.PowerMode) SmartAppState.StateUtils.procStateEvent(this, mPowerMode.get(), event, param));
		mOfflineMode.set((SmartAppSystem.OfflineMode) SmartAppState.StateUtils.procStateEvent(this, mOfflineMode.get(), event, param));
		mPanelState.set((SmartAppSystem.PanelState) SmartAppState.StateUtils.procStateEvent(this, mPanelState.get(), event, param));
		mConfigState.set((SmartAppSystem.ConfigChangeState) SmartAppState.StateUtils.procStateEvent(this, mConfigState.get(), event, param));
		mHddState.set((SmartAppSystem.HddState) SmartAppState.StateUtils.procStateEvent(this, mHddState.get(), event, param));
		mHddAvailableState.set((SmartAppSystem.HddAvailableState) SmartAppState.StateUtils.procStateEvent(this, mHddAvailableState.get(), event, param));
		mPersonalInformationProtectState.set((SmartAppSystem.PersonalInformationProtectState) SmartAppState.StateUtils.procStateEvent(this, mPersonalInformationProtectState.get(), event, param));
	}

	
	/**
	 * Internal command ids produced by onReceiveSystemEvent and consumed by executeCommand.
	 */
	protected enum LocalEventId implements GenericId {
		NOTIFY_CHANGE_POWERMODE, // PowerModeが切り替わった
		NOTIFY_CHANGE_OFFLINEMODE, // OFFLINEモードが切り替わった
		NOTIFY_CHANGE_PANELSTATE, // 操作パネルの状態が変化した。
		NOTIFY_CONFIG_CHANGE, // 設定が変更された
		NOTIFY_CONNECT_STAET_MACHINE, // カウンタマシンの状態変化を通知する
		NOTIFY_SYSCONFIG_CHANGE, // システム設定内容変更
		NOTIFY_LOCALE_CHANGE, // ロケール変更通知
		NOTIFY_SHUTDOWN_READY, // シャットダウン処理の準備不可から可に状態が変更した通知
		NOTIFY_HDD_AVAILABILITY, // ハードディスクの利用可否状態
		NOTIFY_PERSONAL_INFORMATION_PROTECT,
		NOTIFY_NETWORK_CONNECTED,
		
	}
	
	/**
	 * Lock reasons whose ordinals index the lock bit sets, so reordering the constants changes
	 * which bit each reason uses.
	 */
	public static enum PowerModeLockReason {
		JOB_EXEC, // コピー、プリント、スキャン実行中
	}
	
	public static enum OfflineLockReason {
		JOB_EXEC, // コピー、プリント、スキャン実行中
		CHECK_PROTECTION, // ジョブ承認中
	}

	
}
