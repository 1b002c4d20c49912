/*
 * Tracks an application's start and stop lifecycle as a state machine driven by both commands and
 * events. Commands in USING_COMMAND and events in USING_EVENT go through
 * SmartAppState.StateUtils.procStateEvent, and its result is stored in an atomic reference that
 * starts at START. Each StartupState picks its successor from the id, and for some ids also from
 * isInvalid, isPossibleFastboot or the event's parameters. A null successor keeps the current
 * state. An exit request also calls the detroy hook after the transition step.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * このクラスは、アプリケーションの起動と停止シーケンス処理の為のクラスです。<br/>
 * <p>
 * コマンドとイベントに合わせて起動状態を状態遷移させます。<br/>
 * </p>
 */
public abstract class SmartAppStartup implements SmartAppFunction {

	/* ----------------------------------------------------------------------------------*/
	// 状態定義

	public enum StartupState implements SmartAppState {
		/**
		 * Initial state: a start request goes to RUN, or stays in START while the app is missing
		 * or in INVALID_CONNECT.
		 */
		START {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				SmartAppStartup startup = (SmartAppStartup) func;
				SmartAppState nextState = null;

				// Ids are compared by reference, so only the same constant instance matches.
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					if (startup.isInvalid()) {
						// Returning START from START is a self-transition, so procStateEvent logs
						// it and calls exit and entry; returning null changes nothing silently.
						nextState = START;
					} else {
						nextState = RUN;
					}
				}

				return nextState;
			}
		},

		RUN {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				SmartAppState nextState = null;

				if (event == SmartAppCmdId.REQUEST_APPSTOP) {
					nextState = STOP;
				}

				return nextState;
			}
		},

		STOP {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				SmartAppStartup startup = (SmartAppStartup) func;
				SmartAppState nextState = null;

				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					if (startup.isInvalid()) {
						nextState = START;
					} else {
						nextState = RUN;
					}
				} else if (event == SmartAppEventId.EVENT_DISCONNECTED) {
					// Example: a disconnection while stopped goes to STANDALONE if the subclass
					// allows fast boot, and to DISCONNECT otherwise.
					if (startup.isPossibleFastboot()) {
						nextState = STANDALONE;
					} else {
						nextState = DISCONNECT;
					}
				}

				return nextState;
			}
		},

		DISCONNECT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				SmartAppStartup startup = (SmartAppStartup) func;
				SmartAppState nextState = null;

				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					// From DISCONNECT or STANDALONE, a start request goes through RESTART, which
					// reaches RUN only on a following EVENT_CHANGE_APPSTATE.
					nextState = RESTART;
				} else if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					nextState = STOP;
				} else if (event == SmartAppEventId.EVENT_CHANGE_APPINFO) {
					if (startup.isPossibleFastboot()) {
						nextState = STANDALONE;
					} else {
						// Returning DISCONNECT from DISCONNECT is a self-transition, so exit and
						// entry still run. EVENT_CHANGE_APPINFO is a listed event, so this branch
						// is reached through onReceiveEvent.
						nextState = DISCONNECT;
					}
				}

				return nextState;
			}
		},

		STANDALONE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				SmartAppState nextState = null;

				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					nextState = RESTART;
				} else if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					nextState = STOP;
				} else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					// Only events reach this branch, and onReceiveEvent passes a ParamSet, so the
					// cast holds; the state changes only when isChangeOffline returns true.
					if (SmartAppSystem.isChangeOffline((ParamSet) param)) {
						nextState = DISCONNECT;
					}
				} else if (event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
					SmartAppStartup startup = (SmartAppStartup) func;
					// STANDALONE is left here only when fast boot is no longer possible after a
					// configuration change.
					if (!startup.isPossibleFastboot()) {
						nextState = DISCONNECT;
					}
				}

				return nextState;
			}
		},

		RESTART {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				// RESTART ignores every id but the app-state change, including further start and
				// stop requests.
				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					return RUN;
				} else {
					return null;
				}
			}
		};

		/**
		 * Every constant overrides this, so it only satisfies the interface.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
			return null;
		}

		/**
		 * entry and exit do nothing for every state, so a transition only replaces the stored
		 * value and writes a log line.
		 */
		@Override
		public void entry(SmartAppFunction func, Object param) {}

		@Override
		public void exit(SmartAppFunction func, Object param) {}

	}

	/**
	 * Only these ids go from executeCommand into the state machine. No state reacts to
	 * REQUEST_APPEXIT, so its effect is the detroy call.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPSTOP);
			add(SmartAppCmdId.REQUEST_APPEXIT);
		}
	};

	/**
	 * onReceiveEvent ignores any event outside this set.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
			add(SmartAppEventId.EVENT_DISCONNECTED);
			add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
			add(SmartAppEventId.EVENT_INVALID_APPINFO);
			add(SmartAppEventId.EVENT_CHANGE_APPINFO);
			add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
		}
	};

	private final SmartAppService mService;

	private AtomicReference<StartupState> mStartupState = new AtomicReference<>(StartupState.START);

	public SmartAppStartup(SmartAppService service) {
		mService = service;
	}

	public StartupState getStartupState() {
		return mStartupState.get();
	}

	/**
	 * START and STOP use this to stay in START instead of moving to RUN.
	 */
	protected boolean isInvalid() {
		SmartApp app = mService.getApp();
		return (app == null || app.getAppState() == SmartApp.AppState.INVALID_CONNECT);
	}

	protected void detroy() {
		// アプリ固有の破棄動作を実施
	}

	/**
	 * Chooses between STANDALONE and DISCONNECT on disconnection and on app-info changes.
	 */
	protected abstract boolean isPossibleFastboot();

	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
		// Reads the current state, computes the successor and stores it. A null successor comes
		// back as the current state, so the stored value stays non-null.
		mStartupState.set((StartupState) SmartAppState.StateUtils.procStateEvent(this, mStartupState.get(), event, param));
	}

	/**
	 * コマンドを実行される
	 * <p>
	 * 対象のコマンドを状態遷移に反映し、終了要求の場合は破棄処理を行う
	 * </p>
	 * @param command
	 */
	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		if (USING_COMMAND.contains(command.getCommand())) {
			// A CommandControlException from the transition propagates to the service's
			// CommandHandler; the event path below swallows it instead.
			procEvent(command.getCommand(), command);
		}

		// Runs after the transition step, whether or not the id changed the state.
		if (command.getCommand() == SmartAppCmdId.REQUEST_APPEXIT) {
			detroy();
		}
	}

	/**
	 * イベントが通知される
	 * <p>
	 * 対象のイベントのみ状態遷移に反映する<br/>
	 * </p>
	 * @param event
	 * @param param
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)) {
			try {
				// On an exception, set is never reached, so the state stays as it was.
				procEvent(event, param);
			} catch (SmartAppCommand.CommandControlException ignore) {
			}
		}
	}
}
