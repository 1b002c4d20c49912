/*
 * Drives an application's connection lifecycle and app-info lifecycle as two parallel state
 * machines fed by the same ids. Commands arrive through executeCommand and events through
 * onReceiveEvent; each is checked against a fixed id set and passed to procEvent, which advances
 * the connection state (AppState) and then the info state (AppInfoState) with the same id. The
 * enum constants choose the next state and call back into the abstract connect, reconnect, load
 * and reload that subclasses supply, then post outcomes as events through the service. A broadcast
 * receiver registered at construction turns user-customize broadcasts into local commands, and
 * destroy unregisters it.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;

/**
 * スマートアプリ
 */
public abstract class SmartApp implements SmartAppFunction, SystemEventListener {

	private static final String TAG = "SS:AP:SmrtApp";

	/**
	 * Action sent as an ordered broadcast by getUserCustomize; NOTIFY_USER_CUSTOMIZE below is the
	 * action the constructor's receiver listens for.
	 */
	private static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
	private static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";


	/**
	 * ユーザーカスタマイズ情報キー
	 */
	public static String KEY_USER_CUSTOMIZE = "USER_CUSTOMIZE";


	/**
	 * サービスオブジェクト
	 */
	private final SmartAppService mService;

	/**
	 * 状態
	 */
	private AtomicReference<AppState> mAppState = new AtomicReference<AppState>(AppState.NOT_CONNECT);

	/**
	 * アプリ情報状態
	 */
	private AtomicReference<AppInfoState> mAppInfoState = new AtomicReference<AppInfoState>(AppInfoState.NOT_LOADED);

	/**
	 * 状態遷移対象受信イベント一覧
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			// Only these command ids reach procEvent from executeCommand; any other command is
			// ignored without touching either state machine.
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_SERVICE_BOOT);
			add(SmartAppCmdId.REQUEST_RELOAD);
			add(LocalCmdId.NOTIFY_CONNECT);
			add(LocalCmdId.NOTIFY_CHANGE_APPSTATE);
			add(LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE);
		}
	};

	/**
	 * 状態遷移対象イベント一覧
	 */
	private static Set<GenericId> USING_EVEMT = new HashSet<GenericId>() {
		{
			// Only these event ids reach procEvent from onReceiveEvent; others are dropped.
			add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
			add(SmartAppEventId.EVENT_CHANGE_APPINFO);
			add(SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS);
			add(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE);
			add(SmartAppEventId.EVENT_CHANGE_POWERMODE);
		}
	};

	/**
	 * Holds the most recent reload command so a newer request or an offline change can cancel it;
	 * it is set only by requestReloadCommand and never cleared.
	 */
	private SmartAppCommand mReloadCommand;

	/**
	 * Volatile, so the null written by destroy is visible to other threads; that null makes a
	 * repeated destroy a no-op.
	 */
	private volatile BroadcastReceiver mReceiver;

	/**
	 * The customize receiver is registered as soon as super(service) runs, so each instance must
	 * be balanced by destroy, which REQUEST_APPEXIT triggers.
	 */
	public SmartApp(SmartAppService service) {
		mService = service;
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFY_USER_CUSTOMIZE);
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (NOTIFY_USER_CUSTOMIZE.equals(action)) {
					Bundle extras = intent.getExtras();
					// Broadcasts without extras are dropped and issue no command.
					if (extras != null) {
						ParamSet params = new ParamSet();
						// A missing ENABLE extra reads as false, so an extras bundle without it
						// still issues a command that turns customizing off.
						params.putBoolean(KEY_USER_CUSTOMIZE, extras.getBoolean("ENABLE", false));
						SmartAppCommand command = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE, params);
						// Routed through the service with this app as the target function; the id
						// is in USING_COMMAND, and LOADED and INVALID_LOAD apply it via
						// setUserCustomize.
						mService.executeFunctionCommand(SmartApp.this, command);
					}
				}
			}
		};

		// With a null permission and a null scheduler, any sender is accepted and onReceive runs
		// on the main thread.
		mService.registerReceiver(mReceiver, filter, null, null);
	}

	/**
	 * 通信状態取得
	 * @return 通信状態
	 */
	public final AppState getAppState() {
		return mAppState.get();
	}

	/**
	 * アプリ情報状態取得
	 * @return アプリ情報状態
	 */
	public final AppInfoState getAppInfoState() {
		return mAppInfoState.get();
	}

	/**
	 * アプリ執行終了
	 */
	protected void destroy() {
		if (mReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; the trace is printed and the field is still cleared.
				mService.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mReceiver = null;
		}
	}

	/**
	 * Hook with an empty body; LOADED and INVALID_LOAD call it for each tray status event, passing
	 * null when the TRAY_STATUS entry is absent.
	 */
	protected void updateTrayStatus(String trayStatus) {

	}

	/*
	 * ユーザーカスタマイズ設定
	 */
	protected void setUserCustomize(boolean userCustomize) {
		// The service's application must be a SmartAppApplication or the cast throws. The flag is
		// stored in the configuration holder before the event is posted, so listeners find the new
		// value already saved; the event itself carries no parameters.
		SmartAppApplication app = (SmartAppApplication)mService.getApplication();
		app.getConfigurationDataHolder().setUserCustomize(userCustomize);
		ParamSet param = new ParamSet();
		param.putBoolean(KEY_USER_CUSTOMIZE, userCustomize);
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, null);
	}
	/*
	 * ユーザーカスタマイズ取得
	 */
	protected Bundle getUserCustomize() {
		// Sends GET_USER_CUSTOMIZE with result code 0 and no initial data or extras; a null or
		// empty reply is normalized to null, so callers need only a null check.
		Bundle bundle = setReceiveOrderedBroadcast(GET_USER_CUSTOMIZE, 0, null, null);
		if (bundle == null || bundle.isEmpty()) {
			Logger.i(TAG, "GET_USER_CUSTOMIZE: empty");
			bundle = null;
		} else {
			Logger.i(TAG, "GET_USER_CUSTOMIZE:" + bundle);
		}
		return bundle;
	}
	/**
	 * ブロードキャスト結果を取得
	 *
	 * @param intent ブロードキャスト要求
	 * @param initialCode
	 * @param initialData
	 * @param initialExtras
	 * @return ブロードキャスト結果
	 */
	private static Bundle setReceiveOrderedBroadcast(String intent,
			int initialCode, String initialData, Bundle initialExtras) {
		// Returns null when the action or the SDK context is null, or when reading the result is
		// interrupted; otherwise returns whatever extras the result receiver reports.
		Bundle result = null;

		if (intent != null && SmartSDKApplication.getContext() != null) {

			Intent getIntent = new Intent(intent);
			AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
			// The final result receiver is scheduled on a Handler over the looper that
			// AbstractEventReceiver supplies.
			Handler mHandler = new Handler(
					AbstractEventReceiver.getResultReceiverLooper());

			// No receiver permission is required of recipients; initialCode, initialData and
			// initialExtras seed the ordered chain, which each receiver may change.
			SmartSDKApplication
					.getContext()
					.sendOrderedBroadcast(getIntent, null, resultReceiver,
							mHandler, initialCode, initialData, initialExtras);

			try {
				// getResultExtras declares InterruptedException; on interruption the trace is
				// printed and null is returned.
				result = resultReceiver.getResultExtras();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		return result;

	}

	/**
	 * Called from NOT_CONNECT on REQUEST_APPSTART and REQUEST_SERVICE_BOOT; for app start its
	 * result is always returned as the next state, while for service boot only UNKNOWN or APPSTATE
	 * are passed on.
	 */
	protected abstract AppState connect() throws CommandControlException;

	/**
	 * Entry action of APPSTATE.
	 */
	protected abstract void notifyChangeAppState();

	/**
	 * Called from DISCONNECT when the connection returns and from APPSTATE when power mode drops
	 * below the engine-off level; its result is returned as the next state.
	 */
	protected abstract AppState reconnect() throws CommandControlException;

	/**
	 * Entry action of INVALID_CONNECT.
	 */
	protected void notifyInvalidConnect() {
		mService.notifyEvent(SmartAppEventId.EVENT_CONNECTION_INVALID, null);
	}

	/**
	 * Called from NOT_LOADED on REQUEST_APPSTART with the command's result set, so an
	 * implementation can add its own results beside KEY_APPINFO_RESULT; returning LOADED triggers
	 * notifyAppInfo.
	 */
	protected abstract AppInfoState load(ParamSet results)
			throws CommandControlException;

	/**
	 * STATE is always LOADED; the callers in this class pass the state being left as PRE_STATE:
	 * NOT_LOADED, LOADING or INVALID_LOAD.
	 */
	protected void notifyAppInfo(AppInfoState preState) {
		ParamSet param = new ParamSet();
		param.put("STATE", AppInfoState.LOADED);
		param.put("PRE_STATE", preState);
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_APPINFO, param);
	}
	
	/**
	 * Carries the same STATE and PRE_STATE payload as notifyAppInfo, but posts it under
	 * EVENT_CHANGE_CONFIG_CHANGE_APPINFO.
	 */
	protected void notifyConfigChangeAppInfo(AppInfoState preState) {
		ParamSet param = new ParamSet();
		param.put("STATE", AppInfoState.LOADED);
		param.put("PRE_STATE", preState);
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO,
				param);
	}

	/**
	 * Called from LOADING on REQUEST_RELOAD and from INVALID_LOAD on REQUEST_APPSTART, in both
	 * cases only after the login-or-administrator check passes.
	 */
	protected abstract AppInfoState reload() throws CommandControlException;

	/**
	 * Entry action of INVALID_LOAD, run before any command that caused the entry is aborted.
	 */
	protected void notifyInvalidAppInfo() {
		mService.notifyEvent(SmartAppEventId.EVENT_INVALID_APPINFO, null);
	}

	/**
	 * UNKNOWN counts as connected along with APPSTATE, so a connect that ended in UNKNOWN still
	 * reports true; NOT_CONNECT, INVALID_CONNECT and DISCONNECT give false. The state is read from
	 * the app the service returns.
	 */
	public boolean isConnectState() {
		AppState appState = mService.getApp().getAppState();

		boolean connectState = false;

		switch (appState) {
		case APPSTATE:
		case UNKNOWN:
			connectState = true;
			break;
		default:
			connectState = false;

		}
		return connectState;
	}

	/**
	 * Entry action of DISCONNECT.
	 */
	protected void notifyDisconnect() {
		mService.notifyEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
	}

	@Override
	public void onReceiveSystemEvent(SystemEvent event, Bundle result) {
		// Only tray events are forwarded, and their result bundle must be non-null. The bundle's
		// TRAY_EVENT string is republished as EVENT_NOTIFY_TRAY_STATUS under TRAY_STATUS, an id in
		// USING_EVEMT that LOADED and INVALID_LOAD hand to updateTrayStatus.
		if (event == SystemEvent.TRAY_EVENT) {
			ParamSet param = new ParamSet();
			param.put("TRAY_STATUS", result.getString("TRAY_EVENT"));
			mService.notifyEvent(
					SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS, param);
		}
	}

	@Override
	public void executeCommand(SmartAppCommand command)
			throws CommandControlException {
		// The command object itself becomes the state parameter, which is why handlers cast param
		// to SmartAppCommand for command ids; a CommandControlException from connect, load and the
		// like propagates to the caller.
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		// Event parameters arrive as a ParamSet, which handlers cast from param; a
		// CommandControlException raised while handling is caught here, so event delivery never
		// sees it.
		if (USING_EVEMT.contains(event)) {
			try {
				procEvent(event, param);
			} catch (CommandControlException ex) {

			}
		}
	}

	/**
	 * 状態遷移処理
	 * @param event 事象
	 * @param param 事象対象
	 */
	private void procEvent(GenericId event, Object param)
			throws CommandControlException {
		// Connection state advances before info state, so on REQUEST_APPSTART connect() runs and
		// KEY_APPSTATE_RESULT is written before load(); if this first step throws, mAppInfoState
		// is left unchanged. Each field is replaced with what procStateEvent returns for its
		// current state.
		mAppState.set((AppState) SmartAppState.StateUtils.procStateEvent(this,
				mAppState.get(), event, param));
		mAppInfoState.set((AppInfoState) SmartAppState.StateUtils.procStateEvent(this,
				mAppInfoState.get(), event, param));

		// Cleanup runs only after both machines have seen REQUEST_APPEXIT, and it unregisters the
		// customize receiver.
		if (event == SmartAppCmdId.REQUEST_APPEXIT) {
			this.destroy();
		}
	}

	/**
	 * The earlier reload command is cancelled first, so only the newest request is tracked;
	 * REQUEST_RELOAD is handled only by LOADING.
	 */
	private void requestReloadCommand() {
		cancelReloadCommand();
		mReloadCommand = new SmartAppCommand(SmartAppCmdId.REQUEST_RELOAD);
		mService.executeCommand(mReloadCommand);
	}

	/**
	 * Does nothing before the first reload request; the field stays set after cancelling.
	 */
	private void cancelReloadCommand() {
		if (mReloadCommand != null) {
			mReloadCommand.cancel();
		}
	}

	/**
	 * アプリ通信状態
	 */
	public enum AppState implements SmartAppState {
		/**
		 * Initial state. A cancelled app-start command leaves the state unchanged and writes no
		 * result; otherwise KEY_APPSTATE_RESULT is true only when connect returns APPSTATE.
		 */
		NOT_CONNECT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartApp app = (SmartApp) func;
					SmartAppCommand command = (SmartAppCommand) param;
					if (!command.isCanceled()) {
						AppState state = app.connect();
						command.getResults().putBoolean(
								SmartAppCmdId.KEY_APPSTATE_RESULT,
								state == AppState.APPSTATE);
						return state;
					}
				} else if (event == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
					SmartApp app = (SmartApp) func;
					// At service boot, a connect that ends in neither UNKNOWN nor APPSTATE yields
					// null instead of its state, and, unlike app start, no KEY_APPSTATE_RESULT is
					// written.
					AppState state = app.connect();
					if (state == AppState.UNKNOWN || state == AppState.APPSTATE){
						return state;
					} else {
						return null;
					}
				}
				return null;
			}
		},
		/**
		 * Has no transitions of its own: the default getNextState returns null for every event.
		 */
		INVALID_CONNECT {
			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartApp app = (SmartApp) func;
				app.notifyInvalidConnect();
			}
		},
		DISCONNECT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				// Only a NOTIFY_CONNECT whose STATE param is a CONNECTED AsyncConnectState leads
				// out, via reconnect; a missing STATE or any other connect state gives null.
				if (event == LocalCmdId.NOTIFY_CONNECT) {
					SmartApp app = (SmartApp) func;
					SmartAppCommand command = (SmartAppCommand) param;
					AsyncConnectState state = (AsyncConnectState) command
							.getParams().get("STATE");
					if (state != null
							&& state.getState() == AsyncConnectState.STATE.CONNECTED) {
						AppState appstatus = app.reconnect();

						return appstatus;
					}
				}
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartApp app = (SmartApp) func;
				app.notifyDisconnect();
			}
		},
		UNKNOWN {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				// NOTIFY_CHANGE_APPSTATE promotes UNKNOWN to APPSTATE, and a DISCONNECTED notice
				// moves it to DISCONNECT.
				if (event == LocalCmdId.NOTIFY_CHANGE_APPSTATE) {
					return AppState.APPSTATE;
				} else if (event == LocalCmdId.NOTIFY_CONNECT) {
					SmartAppCommand command = (SmartAppCommand) param;
					AsyncConnectState state = (AsyncConnectState) command
							.getParams().get("STATE");
					if (state != null
							&& state.getState() == AsyncConnectState.STATE.DISCONNECTED) {
						return AppState.DISCONNECT;
					}
				}
				return null;
			}
		},
		APPSTATE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				if (event == LocalCmdId.NOTIFY_CHANGE_APPSTATE) {
					return AppState.APPSTATE;
				} else if (event == LocalCmdId.NOTIFY_CONNECT) {
					SmartAppCommand command = (SmartAppCommand) param;
					AsyncConnectState state = (AsyncConnectState) command
							.getParams().get("STATE");
					if (state != null
							&& state.getState() == AsyncConnectState.STATE.DISCONNECTED) {
						return AppState.DISCONNECT;
					}
				} else if (event == SmartAppEventId.EVENT_CHANGE_POWERMODE) {
					SmartAppSystem.PowerMode preState = (SmartAppSystem.PowerMode) ((ParamSet) param)
							.get("PRE_STATE");
					SmartAppSystem.PowerMode state = (SmartAppSystem.PowerMode) ((ParamSet) param)
							.get("STATE");

					if (preState != null && state != null) {
						// Reconnects only when moving from the ENGINE_OFF level or above to below
						// it. With ENGINE_OFF's value written as k, a change from k to k-1
						// reconnects, while k+1 to k or k-1 to k-2 does not. A missing PRE_STATE
						// or STATE skips the check.
						if (SmartAppSystem.PowerMode.ENGINE_OFF.getValue() <= preState
								.getValue()
								&& state.getValue() < SmartAppSystem.PowerMode.ENGINE_OFF
										.getValue()) {
							SmartApp app = (SmartApp) func;
							AppState appstatus = app.reconnect();

							return appstatus;
						}
					}
				}
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartApp app = (SmartApp) func;
				app.notifyChangeAppState();
			}
		};

		/**
		 * Defaults for constants that do not override them: no transition, and no entry or exit
		 * action.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) throws CommandControlException {
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	/**
	 * アプリ情報状態
	 */
	public enum AppInfoState implements SmartAppState {
		NOT_LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				// Only REQUEST_APPSTART leads out. KEY_APPINFO_RESULT records whether load
				// returned LOADED, and notifyAppInfo reports NOT_LOADED as the previous state.
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartApp app = (SmartApp) func;
					SmartAppCommand command = (SmartAppCommand) param;

					AppInfoState state = app.load(command.getResults());
					command.getResults().putBoolean(
							SmartAppCmdId.KEY_APPINFO_RESULT,
							state == AppInfoState.LOADED);
					if (state == AppInfoState.LOADED) {
						app.notifyAppInfo(this);
					}
					return state;
				}
				return null;
			}
		},
		LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {

				
				if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					// A null param is ignored, but a STATE that is absent or anything but ONLINE
					// cancels any pending reload and moves to LOADING, which then waits for
					// ONLINE.
					if (param != null) {
						SmartAppSystem.OfflineMode state = (SmartAppSystem.OfflineMode) ((ParamSet) param).get("STATE");

						if (!SmartAppSystem.OfflineMode.ONLINE.equals(state)) {
							SmartApp app = (SmartApp) func;
							app.cancelReloadCommand();
							return AppInfoState.LOADING;
						}
					}
				} else if (event == SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS) {
					// Tray status and user-customize changes are applied without a state change,
					// returning null.
					SmartApp app = (SmartApp) func;
					String trayStatus = ((ParamSet) param).getString("TRAY_STATUS", null);
					app.updateTrayStatus(trayStatus);
				} else if (event == LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE) {
					SmartApp app = (SmartApp) func;
					SmartAppCommand appcmd =(SmartAppCommand) param;
					Boolean userCustomize = appcmd.getParams().getBoolean(KEY_USER_CUSTOMIZE, false);
					app.setUserCustomize(userCustomize);
				} else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
					SmartApp app = (SmartApp) func;
					// A configuration change issues a reload command and moves to LOADING, the
					// state that processes REQUEST_RELOAD.
					app.requestReloadCommand();
					return AppInfoState.LOADING;
				}
				return null;
			}
		},
		LOADING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					Logger.i(TAG, "param:" + param);
					SmartAppSystem.OfflineMode state = (SmartAppSystem.OfflineMode) ((ParamSet) param).get("STATE");

					// Returning ONLINE re-requests a reload, staying in LOADING, when function
					// login is available or the user is machine administrator; otherwise info
					// becomes INVALID_LOAD. Any non-ONLINE mode is ignored here.
					if (SmartAppSystem.OfflineMode.ONLINE.equals(state)) {
						SmartApp app = (SmartApp) func;
						AuthSettingDataHolder authSetting = ((SmartAppApplication) app.mService
								.getApplication()).getAuthSettingDataHolder();

						if (authSetting.isFunctionAvailableUserLogin()
								|| authSetting.isMachineAdministrator()) {
							app.requestReloadCommand();
						} else {
							return AppInfoState.INVALID_LOAD;
						}
					}
				} else if (event == SmartAppCmdId.REQUEST_RELOAD) {
					SmartApp app = (SmartApp) func;
					AuthSettingDataHolder authSetting = ((SmartAppApplication) app.mService
							.getApplication()).getAuthSettingDataHolder();

					// The same login-or-administrator check guards the reload itself; a reload not
					// returning LOADED passes its result on without notification.
					if (authSetting.isFunctionAvailableUserLogin()
							|| authSetting.isMachineAdministrator()) {
						AppInfoState nextState = app.reload();
						if (nextState == AppInfoState.LOADED) {
							app.notifyAppInfo(this);
						}
						return nextState;
					} else {
						return AppInfoState.INVALID_LOAD;
					}
				}
				return null;
			}
		},
		INVALID_LOAD {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId event, Object param) throws CommandControlException {
				// App start retries through reload, not load, under the same check; failing the
				// check returns INVALID_LOAD again.
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartApp app = (SmartApp) func;
					AuthSettingDataHolder authSetting = ((SmartAppApplication) app.mService
							.getApplication()).getAuthSettingDataHolder();

					if (authSetting.isFunctionAvailableUserLogin()
							|| authSetting.isMachineAdministrator()) {
						AppInfoState nextState = app.reload();
						if (nextState == AppInfoState.LOADED) {
							app.notifyAppInfo(this);
						}
						return nextState;
					} else {
						return AppInfoState.INVALID_LOAD;
					}
				} else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					// Offline, tray, customize and config-change handling match LOADED.
					if (param != null) {
						SmartAppSystem.OfflineMode state = (SmartAppSystem.OfflineMode) ((ParamSet) param).get("STATE");

						if (!SmartAppSystem.OfflineMode.ONLINE.equals(state)) {
							SmartApp app = (SmartApp) func;
							app.cancelReloadCommand();
							return AppInfoState.LOADING;
						}
					}
				} else if (event == SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS) {
					SmartApp app = (SmartApp) func;
					String trayStatus = ((ParamSet) param).getString(
							"TRAY_STATUS", null);
					app.updateTrayStatus(trayStatus);
				} else if (event == LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE) {
					SmartApp app = (SmartApp) func;
					SmartAppCommand appcmd =(SmartAppCommand) param;
					Boolean userCustomize = appcmd.getParams().getBoolean(KEY_USER_CUSTOMIZE, false);
					app.setUserCustomize(userCustomize);
				} else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
					SmartApp app = (SmartApp) func;
					app.requestReloadCommand();
					return AppInfoState.LOADING;
				}
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartApp app = (SmartApp) func;
				app.notifyInvalidAppInfo();

				// A SmartAppCommand that drove the entry, such as an app start or a reload, is
				// aborted with a fresh Exception; event-driven entries carry a ParamSet and abort
				// nothing.
				if (param instanceof SmartAppCommand) {
					((SmartAppCommand) param).abort(new Exception());
				}
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId event, Object param) throws CommandControlException {
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	/**
	 * コマンド列挙
	 *
	 */
	protected enum LocalCmdId implements GenericId {

		/**
		 * 受信状態通知
		 */
		NOTIFY_CONNECT,
		/**
		 * 状態変更
		 */
		NOTIFY_CHANGE_APPSTATE,
		/**
		 * ユーザーカスタマイズ変更
		 */
		NOTIFY_CHANGE_USER_CUSTOMIZE,
	}
}
