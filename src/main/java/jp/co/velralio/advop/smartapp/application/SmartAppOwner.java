/*
 * Tracks whether this app type holds the foreground, driving an OwnerState machine from commands
 * and system events. executeCommand passes accepted commands to procEvent, which feeds the current
 * state, event and command to StateUtils and stores the state it returns. Ownership is requested
 * through the system receiver, and the result code is written into the command's results under
 * OWNER_RESULT. While NOT_OWNER, onReceiveEvent queues a NOTIFY_FOREGROUNDAPP command, and that
 * command's onExecuted reads OWNER_RESULT to raise a foreground or invalid-application event.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

public class SmartAppOwner implements SmartAppFunction {

	private static final String TAG = "SS:AP:SmrtAppOwn";
	public static final String APP_TYPE_SCANNER = "SCANNER";
	public static final String APP_TYPE_COPIER = "COPIER";
	public static final String APP_TYPE_FAX = "FAX";

	/**
	 * Each state's getNextState returns null for events it does not handle; the shared fallback
	 * below handles only REQUEST_APPEXIT.
	 */
	public static enum OwnerState implements SmartAppState {
		BACKGROUND {
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				SmartAppOwner owner = (SmartAppOwner) func;
				SmartAppState state = null;

				// A canceled start stays in BACKGROUND; without a connection the owner waits in
				// NOT_OWNER for a later NOTIFY_FOREGROUNDAPP.
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartAppCommand command = (SmartAppCommand) param;
					if (command.isCanceled()) {
						state = BACKGROUND;
					} else if (owner.isConnected()) {
						// While a request is in flight the state stays null, so a second start
						// does not ask the system again.
						if (!owner.mIsForegroundRequest) {
							state = owner.requestForegroundApp(command.getResults());
						}
					} else {
						state = OwnerState.NOT_OWNER;
					}
				} else {
					state = super.getNextState(func, event, param);
				}

				return state;
			}

			public void entry(final SmartAppFunction func, final Object param) {
				super.entry(func, param);
				SmartAppOwner owner = (SmartAppOwner) func;

				// Entry clears the in-flight flag through the shared entry, then resets retries
				// and cancels any pending foreground command.
				owner.resetForegroundApp();
			}
		},

		NOT_OWNER {
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				SmartAppOwner owner = (SmartAppOwner) func;
				SmartAppState state = null;

				if (event == SmartAppCmdId.REQUEST_APPSTOP) {
					state = OwnerState.BACKGROUND;
				} else if (event == LocalEventId.NOTIFY_FOREGROUNDAPP) {
					SmartAppCommand command = (SmartAppCommand) param;

					if (owner.isConnected()) {
						if (!owner.mIsForegroundRequest) {
							state = owner.requestForegroundApp(command.getResults());
						}
					} else {
						// Do nothing
					}
				} else {
					state = super.getNextState(func, event, param);
				}

				return state;
			}
		},

		FOREGROUND {
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				SmartAppState state = null;

				// Stopping returns to BACKGROUND, whose entry resets the retry count.
				if (event == SmartAppCmdId.REQUEST_APPSTOP) {
					state = BACKGROUND;
				} else {
					state = super.getNextState(func, event, param);
				}

				return state;
			}
		},

		INVALID {
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				SmartAppState state = null;

				if (event == SmartAppCmdId.REQUEST_APPSTOP) {
					state = BACKGROUND;
				} else {
					state = super.getNextState(func, event, param);
				}
				return state;
			}
		},

		END {
		};

		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) throws CommandControlException {
			SmartAppOwner owner = (SmartAppOwner) func;
			SmartAppState state = null;

			// APPEXIT is accepted from every state that defers here and ends in END.
			if (event == SmartAppCmdId.REQUEST_APPEXIT) {
				owner.destroy();
				state = END;
			}

			return state;
		}

		/**
		 * States that do not override entry clear mIsForegroundRequest on entering.
		 */
		public void entry(final SmartAppFunction func, final Object param) {
			SmartAppOwner owner = (SmartAppOwner) func;

			owner.mIsForegroundRequest = false;
		}

		public void exit(final SmartAppFunction func, final Object param) {
			// Do Nothing
		}
	}

	/**
	 * Only these ids reach the state machine; executeCommand drops any other command.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPSTOP);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(LocalEventId.NOTIFY_FOREGROUNDAPP);
		}
	};

	protected static enum LocalEventId implements GenericId {
		NOTIFY_FOREGROUNDAPP;
	}

	private final SmartAppService mService;
	private final SystemEventReceiver mSystemEventReceiver;

	private final String mAppType;
	private AtomicReference<OwnerState> mOwnerState = new AtomicReference<SmartAppOwner.OwnerState>(
			OwnerState.BACKGROUND);

	/**
	 * Counts retryable results since BACKGROUND was last entered; only BACKGROUND's entry resets
	 * it.
	 */
	private int mRetryCount = 0;
	/**
	 * Set while the system is being asked for the foreground, so duplicate start or notify events
	 * are skipped.
	 */
	private boolean mIsForegroundRequest = false;
	/**
	 * The latest queued NOTIFY_FOREGROUNDAPP command, kept so it can be canceled before a new one
	 * or on entering BACKGROUND.
	 */
	private SmartAppCommand mForegroundCommand = null;




	public SmartAppOwner(final SmartAppService service,
			final SystemEventReceiver system, final String appType) {
		mService = service;
		mSystemEventReceiver = system;
		mAppType = appType;
	}

	public OwnerState getOwnerState() {
		return mOwnerState.get();
	}

	protected boolean isConnected() {
		SmartApp app = mService.getApp();
		SmartAppSystem system = mService.getSystem();
		// Connected means app and system exist, the app state is APPSTATE or UNKNOWN, and the
		// power mode value is below ENGINE_OFF's.
		boolean isConnected = ((null != app) && (null != system)) &&
				((app.getAppState() == SmartApp.AppState.APPSTATE) || (app.getAppState() == SmartApp.AppState.UNKNOWN)) &&
				(system.getPowerMode().getValue() < SmartAppSystem.PowerMode.ENGINE_OFF.getValue());

		return isConnected;
	}

	/**
	 * Maps the system's result code to the next state and records it in the command's results for
	 * onExecuted.
	 */
	private OwnerState requestForegroundApp(final ParamSet param) throws CommandControlException {
		Integer result = null;

		Logger.i(TAG, "[BOOTLOG] ### Seq-61 ###");
		
		mIsForegroundRequest = true;

		result = mSystemEventReceiver.notifyForegroundAppRes(mAppType);

		if (result != null) {
			if (result == 0) {
				param.put("OWNER_RESULT", result);
				Logger.i(TAG, "[BOOTLOG] ### Seq-66 ###");
				return OwnerState.FOREGROUND;
			} else if (result == -4) {
				return OwnerState.NOT_OWNER;
			} else if ((result == -1) || (result == 1) || (result == 2)) {
				// Results -1, 1 and 2 retry via CommandContinueException(1000L); calls 1 to 99
				// throw, the 100th gives 100, which fails the check and falls through to INVALID.
				if (++mRetryCount < 100) {
					mIsForegroundRequest = false;
					throw new CommandContinueException(1000L);
				}
			} else if ((result == -5) || (result == 7)) {
				mIsForegroundRequest = false;
				param.put("OWNER_RESULT", result);
				return OwnerState.BACKGROUND;
			}
		} else {
			// A null result is recorded as -99, which onExecuted reports as an invalid
			// application.
			result = -99;
		}

		param.put("OWNER_RESULT", result);
		return OwnerState.INVALID;
	}

	private void resetForegroundApp() {
		mRetryCount = 0;
		if (mForegroundCommand != null) {
			mForegroundCommand.cancel();
		}
	}

	private void notifyForegroundApp(final ParamSet params) {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP, params);
	}

	private void notifyInvalidForegroundApp(final ParamSet params) {
		mService.notifyEvent(SmartAppEventId.EVENT_INVALID_APPLICATION, params);
	}

	/**
	 * Canceling the previous command first leaves at most one NOTIFY_FOREGROUNDAPP held here.
	 */
	private void sendCmdNotifyForegroundApp() {
		if (mForegroundCommand != null) {
			mForegroundCommand.cancel();
		}

		mForegroundCommand = new SmartAppCommand(LocalEventId.NOTIFY_FOREGROUNDAPP) {
			@Override
			protected void onExecuted() {
				// Codes 0 raise the foreground event; -4, -5 and 7 raise none; all others, such as
				// -99 or an exhausted retry, raise the invalid event.
				if (getResults().containsKey("OWNER_RESULT")) {
					int result = getResults().getInt("OWNER_RESULT", 0);
					if (result == 0) {
						SmartAppOwner.this.notifyForegroundApp(getResults());
					} else if ((result != -4) && (result != -5) && (result != 7)) {
						SmartAppOwner.this.notifyInvalidForegroundApp(getResults());
					}
				}
			}
		};

		mService.executeFunctionCommand(this, mForegroundCommand);
	}

	private void destroy() {

	}

	public void executeCommand(final SmartAppCommand command) throws CommandControlException {
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}
	}

	public void onReceiveEvent(final GenericId event, final ParamSet param) {
		// Only a NOT_OWNER owner with a live connection retries; an app-state change or the panel
		// switching to ON triggers it.
		if ((getOwnerState() == OwnerState.NOT_OWNER) && isConnected()) {
			if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
				sendCmdNotifyForegroundApp();
			} else if (event == SmartAppEventId.EVENT_CHANGE_PANELSTATE) {
				SmartAppSystem.PanelState preState = (SmartAppSystem.PanelState)param.get("PRE_STATE"); 
				SmartAppSystem.PanelState state = (SmartAppSystem.PanelState)param.get("STATE");
				if ((preState != null) && (state != null)) {
					// Fires when the previous panel value is at least OFF's and the new value
					// equals ON's; a missing PRE_STATE or STATE is ignored.
					if ((SmartAppSystem.PanelState.OFF.getValue() <= preState.getValue()) &&
							(SmartAppSystem.PanelState.ON.getValue() == state.getValue())) {
						sendCmdNotifyForegroundApp();
					}
				}
			}
		}
	}

	private void procEvent(final GenericId event, final Object param)
			throws CommandControlException {
		// The state returned by StateUtils for the current state and event is stored.
		mOwnerState.set((OwnerState) SmartAppState.StateUtils.procStateEvent(
				this, mOwnerState.get(), event, param));
	}
}
