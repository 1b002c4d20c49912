/*
 * Base Android service that runs commands and events for its registered functions on worker
 * threads and reports the results back on the thread that created it. Command requests and search
 * requests each go to their own worker thread. There a CommandHandler runs a command against every
 * registered function, or against one chosen function, and then posts completion to the main
 * handler. The main handler calls the command's onAborted, onCanceled or onExecuted. Events first
 * pass through the subclass's isNotifyAppState, then reach every function on a worker thread and
 * after that every listener on the main thread. onCreate must run before any execute, notify or
 * run method, because it creates every handler.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.Service;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * このクラスは、スマートSDKのアプリケーションのサービスのための基底クラスです。<br/>
 * 
 * <h1>アプリケーションサービスの役割</h1>
 * <p>
 * アプリケーションの保持する機能（以下、機能）を所持し、命令（以下、コマンド）をコントロールします。<br/>
 * 機能から発せられたイベントを画面処理部に振り分けたり、画面からの命令を機能に仲介する等イベントもコントロールします。<br/>
 * 
 * <ul>
 * <li>機能（SmartAppFunction）の保持と提供</li>
 * <li>機能からのイベントの通知／画面部(SmartAppActivity）からコマンドを受け取り、各機能に対して通知</li>
 * </ul>
 * </p>
 */
public abstract class SmartAppService extends Service {

	private static final String TAG = "SS:AP:AppSrv";
	
	/**
	 * Message codes handled by CommandHandler on the two worker threads.
	 */
	private static final int EXECUTE_COMMAND = 0x101;
	private static final int EXECUTE_FUNC_COMMAND = 0x102;

	/**
	 * Message codes handled by MainHandler; NOTIFY_EVENT is shared, so on a worker thread it means
	 * delivery to functions and on the main thread delivery to listeners.
	 */
	private static final int COMMAND_COMPLETED = 0x201;
	private static final int NOTIFY_EVENT = 0x202;

	// 対応する機能はここに追加する
	private List<SmartAppFunction> mFunctions;
	/**
	 * Listeners receive events on the main thread, only after every function has seen them.
	 */
	private List<SmartAppEventListener> mListeners;
	
	/**
	 * Bound to the looper of the thread that ran onCreate; it receives completion and
	 * listener-event messages.
	 */
	private Handler mMainHandler;

	private Thread mMainThread;

	/**
	 * Commands and searches each have their own thread, so a slow or retrying search does not hold
	 * up the command queue, and the reverse is also true. Within one queue, messages run one at a
	 * time in the order they were posted.
	 */
	private Handler mCommandHandler;
	private HandlerThread mCommandExecutor;
	private Handler mSearchHandler;
	private HandlerThread mSearchExecutor;

	public SmartAppService() {
		super();
		// Synchronized lists let functions and listeners be added or removed from any thread while
		// the worker and main threads take snapshots of them.
		mFunctions = Collections.synchronizedList(new ArrayList<SmartAppFunction>());
		mListeners = Collections.synchronizedList(new ArrayList<SmartAppEventListener>());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// serviceのライフサイクル上のスレッド
		mMainThread = Thread.currentThread();
		mMainHandler = new MainHandler(this);
		
		// コマンド実行スレッド Activityとは非同期で処理する為
		mCommandExecutor = new HandlerThread("CommandExecutorThread");
		mCommandExecutor.start();
		// The looper exists only after start(), so start must come before the handler is built.
		mCommandHandler = new CommandHandler(this, mCommandExecutor.getLooper());

		mSearchExecutor = new HandlerThread("SearchExecutorThread");
		mSearchExecutor.start();
		// Uses the same handler class as the command queue, so search requests get the same retry,
		// cancel and completion handling.
		mSearchHandler = new CommandHandler(this, mSearchExecutor.getLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// quit drops messages that are still queued, so pending commands on either thread are
		// neither run nor completed after destroy.
		stopCommandThread();
		stopSearchThread();
	}
	
	public void stopCommandThread() {
		mCommandExecutor.quit();
	}

	public void stopSearchThread() {
		mSearchExecutor.quit();
	}

	public void addEventListener(SmartAppEventListener listener) {
		mListeners.add(listener);
	}
	
	public void removeEventListener(SmartAppEventListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * イベント通知先のリスナーの一覧を取得する
	 */
	private SmartAppEventListener[] getEventListener() {
		synchronized (mFunctions) {
			// Copies into an array so that delivery iterates without holding the lock, and a
			// listener may add or remove listeners while events are being delivered.
			return mListeners.toArray(new SmartAppEventListener[mListeners.size()]);
		}
	}	
	
	/**
	 * イベントを通知する
	 * 
	 * @param event
	 * @param param
	 */
	public void notifyEvent(GenericId event, ParamSet param) {
    	// The subclass hook runs synchronously on the caller's thread before the event is queued,
    	// so functions see its state changes when they handle the event.
    	isNotifyAppState(event, param);
		Pair<GenericId, ParamSet> eventParam = Pair.create(event, param);
		// Queued behind any pending commands on the command thread, so functions see commands and
		// events in the order they were posted to that thread.
		mCommandHandler.sendMessage(mCommandHandler.obtainMessage(NOTIFY_EVENT, eventParam));
	}

	/**
	 * コマンドを実行する
	 * 
	 * @param command
	 */
	public void executeCommand(SmartAppCommand command) {
		mCommandHandler.sendMessage(mCommandHandler.obtainMessage(EXECUTE_COMMAND, command));
	}

	public void executeFunctionCommand(SmartAppFunction func, SmartAppCommand command) {
		Pair<SmartAppFunction, SmartAppCommand> funcCmd = Pair.create(func, command);
		// Only the given function runs the command; the pair carries both to the worker thread,
		// where the EXECUTE_FUNC_COMMAND branch unpacks them.
		mCommandHandler.sendMessage(mCommandHandler.obtainMessage(EXECUTE_FUNC_COMMAND, funcCmd));
	}
	
	/**
	 * イベントを通知する
	 * 
	 * @param event
	 * @param param
	 */
	public void notifyEventSearch(GenericId event, ParamSet param) {
		isNotifyAppState(event, param);
		Pair<GenericId, ParamSet> eventParam = Pair.create(event, param);
		// The search variants mirror the command ones, but their work is ordered only against
		// other search work.
		mSearchHandler.sendMessage(mSearchHandler.obtainMessage(NOTIFY_EVENT, eventParam));
	}

	/**
	 * コマンドを実行する
	 * 
	 * @param command
	 */
	public void executeCommandSearch(SmartAppCommand command) {
		mSearchHandler.sendMessage(mSearchHandler.obtainMessage(EXECUTE_COMMAND, command));
	}

	public void executeFunctionCommandSearch(SmartAppFunction func, SmartAppCommand command) {
		Pair<SmartAppFunction, SmartAppCommand> funcCmd = Pair.create(func, command);
		mSearchHandler.sendMessage(mSearchHandler.obtainMessage(EXECUTE_FUNC_COMMAND, funcCmd));
	}
	
	/**
	 * メインスレッドに実行させる
	 */
	public void runOnMainThread(Runnable action) {
		if (mMainThread == Thread.currentThread()) {
			// Already on the lifecycle thread, so the action runs at once; from any other thread
			// it is queued and runs later.
			action.run();
		} else {
			mMainHandler.post(action);
		}
	}

	/**
	 * コントロールスレッドに実行させる
	 */
	public void runOnCommandThread(Runnable action) {
		// HandlerThread is itself a Thread, so this test is true only when called from the command
		// worker.
		if (mCommandExecutor == Thread.currentThread()) {
			action.run();
		} else {
			mCommandHandler.post(action);
		}
	}

	/**
	 * コントロールスレッドに実行させる
	 */
	public void runDelayOnCommandThread(Runnable act, long delayMillis) {
		// Always posted, even from the command thread, so the action runs after delayMillis and
		// after any messages queued ahead of it.
		mCommandHandler.postDelayed(act, delayMillis);
	}
	
	/**
	 * SmartAppFunction の追加
	 */
	protected void addFunction(SmartAppFunction function) {
		// A command already iterating a snapshot does not see functions added afterwards; they
		// take part from the next snapshot on.
		mFunctions.add(function);
	}

	private SmartAppFunction[] getFunctions() {
		synchronized (mFunctions) {
			// The snapshot is taken under the list lock so that the size and the copy agree while
			// other threads add functions.
			return mFunctions.toArray(new SmartAppFunction[mFunctions.size()]);
		}
	}
	
	private static class CommandHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep the service alive; once the service is
		 * collected, commands and events are dropped with no completion callback.
		 */
		private final WeakReference<SmartAppService> mService;

		public CommandHandler(SmartAppService service, Looper looper) {
			super(looper);

			mService = new WeakReference<SmartAppService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXECUTE_FUNC_COMMAND:
			{
				if (msg.obj instanceof Pair) {
					@SuppressWarnings("unchecked")
					Pair<SmartAppFunction, SmartAppCommand> funcCmd
						= (Pair<SmartAppFunction, SmartAppCommand>) msg.obj;
					SmartAppFunction func = funcCmd.first;
					SmartAppCommand command = funcCmd.second;

					try {
						// On success, completion is posted inside onExecuteCommand; after an
						// exception it is posted by notifyAborted, so each of these paths posts it
						// exactly once.
						onExecuteCommand(command, func);
					} catch (SmartAppCommand.CommandContinueException e) {
						// A canceled command stops retrying here, and this path posts no
						// completion for it.
						if (command.isCanceled()) {
							break;
						}

    					int tryCount = command.getRetryCount();
    					Logger.i(TAG, "retryCount:" + tryCount);
    					// Example: at a count of 99, a non-404 retry raises the count to 100, so
    					// the next CommandContinueException aborts the command instead of
    					// re-posting it.
    					if (tryCount < 100) {
							// A 404 status re-posts without raising the count, so those retries do
							// not use up the limit of 100.
							if (e.getStatusCode() != 404) {
								command.retryCountUp();
							}
    						// The looper recycles msg after handleMessage returns, so a copy is
    						// re-posted instead; the exception supplies the delay.
    						sendMessageDelayed(Message.obtain(msg), e.getDelayMillis());
    						break;
    					} else {
    						// Falls through to the break after the catch blocks. Completion is
    						// posted after abort, so onAborted is called from this path.
    						command.abort(e);
    						notifyAborted(command);
    					}
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
						// Any other exception aborts the command, and completion is reported as
						// well.
						command.abort(e);
						notifyAborted(command);
					}
				}
				break;
			}

			case EXECUTE_COMMAND:
			{
				if (msg.obj instanceof SmartAppCommand) {
					SmartAppCommand command = (SmartAppCommand) msg.obj;

					try {
						// Applies the same cancel, retry and abort rules as the single-function
						// branch, but to a command run on every function.
						onExecuteCommand(command);
					} catch (SmartAppCommand.CommandContinueException e) {
						if (command.isCanceled()) {
							break;
						}

						int tryCount = command.getRetryCount();
						Logger.i(TAG, "retryCount:" + tryCount);
						if (tryCount < 100) {
							if (e.getStatusCode() != 404) {
								command.retryCountUp();
							}
							sendMessageDelayed(Message.obtain(msg), e.getDelayMillis());
							break;
						} else {
							command.abort(e);
							notifyAborted(command);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
						command.abort(e);
						notifyAborted(command);
					}
				}

				break;
			}

			case NOTIFY_EVENT:
			{
				if (msg.obj instanceof Pair) {
					@SuppressWarnings("unchecked")
					Pair<GenericId, ParamSet> eventSet = (Pair<GenericId, ParamSet>) msg.obj;
					// Runs on whichever worker thread the event was posted to, so command events
					// and search events are delivered independently.
					onNotifyEvent(eventSet.first, eventSet.second);
				}
				break;
			}
			default:
				break;
			}
		}

		private void onExecuteCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
			SmartAppService service = mService.get();
			if (service != null) {
				// Iterates a snapshot. If one function throws, the remaining functions and
				// notifyCommandCompleted are skipped, and the caller's catch blocks report
				// completion. A retry runs the command again on every function from the start.
				for (SmartAppFunction func : service.getFunctions()) {
					func.executeCommand(command);
				}

				// Posted only after every function has returned normally; the main thread then
				// picks the callback from the command's own flags.
				service.notifyCommandCompleted(command);
			}
		}

		private void onExecuteCommand(SmartAppCommand command, SmartAppFunction func) throws SmartAppCommand.CommandControlException {
			SmartAppService service = mService.get();
			if (service != null) {
				Logger.d(TAG, "command(func): " + func.getClass().getSimpleName());
				func.executeCommand(command);

				service.notifyCommandCompleted(command);
			}
		}

		/**
		 * Called after abort; it sends the same completion message as success, and
		 * onCommandCompleted then chooses onAborted because isAborted is set.
		 */
		private void notifyAborted(SmartAppCommand command) {
			SmartAppService service = mService.get();
			if (service != null) {
				service.notifyCommandCompleted(command);
			}
		}

		private void onNotifyEvent(GenericId event, ParamSet params) {
			SmartAppService service = mService.get();
			if (service != null) {
				// Functions see the event on the worker thread first; delivery to listeners is
				// then queued on the main thread.
				for (SmartAppFunction func : service.getFunctions()) {
					func.onReceiveEvent(event, params);
				}

				service.notifyEventToMain(event, params);
			}
		}
		
	}

	private static class MainHandler extends Handler {
		private final WeakReference<SmartAppService> mService;

		public MainHandler(SmartAppService service) {
			// With no looper given, the handler binds to the current thread's looper, here the
			// thread running onCreate.
			super();

			mService = new WeakReference<SmartAppService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMAND_COMPLETED:
				if (msg.obj instanceof SmartAppCommand) {
					SmartAppCommand command = (SmartAppCommand) msg.obj;
					onCommandCompleted(command);
				}
				break;
				
			case NOTIFY_EVENT:
				if (msg.obj instanceof Pair) {
					@SuppressWarnings("unchecked")
					Pair<GenericId, ParamSet> event = (Pair<GenericId, ParamSet>) msg.obj;
					onNotifyEvent(event.first, event.second);
				}
				break;
				
			default:
				break;
			}
		}

		/**
		 * コマンドの実行完了通知
		 * 
		 * @param command
		 */
		private void onCommandCompleted(SmartAppCommand command) {
			// Reached after successful execution or after an abort, so isAborted here may reflect
			// an exception as well as a flag set during execution.
			Logger.i(TAG, "onCommandCompleted: " + command.getCommand());
			
			// 実行完了のコールバック
			if (command.isAborted()) {
				// Aborted is checked first, so a command that is both aborted and canceled gets
				// only onAborted.
				command.onAborted();
			} else if (command.isCanceled()) {
				command.onCanceled();
			} else {
				command.onExecuted();
			}
		}
		
		private void onNotifyEvent(GenericId event, ParamSet params) {
			SmartAppService service = mService.get();
			if (service != null) {
				// Listeners are snapshotted on the main thread at delivery time, not when the
				// event was posted.
				for (SmartAppEventListener l : service.getEventListener()) {
					l.onReceiveEvent(event, params);
				}
			}
		}
		
	}
	
	// ---------------------------------------------------------------------------

	private void notifyCommandCompleted(SmartAppCommand command) {
		// onCommandCompleted is reached only through this message, so command callbacks run on the
		// main handler's thread and never on a worker thread.
		mMainHandler.sendMessage(mMainHandler.obtainMessage(COMMAND_COMPLETED, command));
	}
	
	private void notifyEventToMain(GenericId event, ParamSet param) {
    	Pair<GenericId, ParamSet> eventParam = Pair.create(event, param);
    	mMainHandler.sendMessage(mMainHandler.obtainMessage(NOTIFY_EVENT, eventParam));
	}

	/**
	 * イベントの通知前にアプリ状態を反映する
	 */
	public abstract void isNotifyAppState(GenericId event, ParamSet params);

	/**
	 * スマートSDKの基本機能を取得する
	 */
	public abstract <T extends SmartApp> T getApp();

	/**
	 * スマートSDKのシステム機能を取得する
	 */
	public abstract <T extends SmartAppSystem> T getSystem();

	/**
	 * スマートSDKのモード保存機能を取得する
	 */
	public abstract <T extends SmartAppModeSave> T getModeSave();

	/**
	 * スマートSDKのアプリ起動機能を取得する
	 */
	public abstract <T extends SmartAppStartup> T getStartup();

	/**
	 * スマートSDKのアプリリセット機能を取得する
	 */
	public abstract <T extends SmartAppReset> T getAppReset();

	/**
	 * スマートSDKのアプリ認証機能を取得する
	 */
	public abstract <T extends SmartAppAuth> T getAuth();

	/**
	 * スマートSDKのジョブ情報機能を取得する
	 */
	public abstract <T extends SmartAppJobs> T getJobs();
	
	/**
	 * スマートSDKの表示情報機能を取得する
	 */
	public abstract <T extends SmartAppDispInfo> T getDispInfo();
	
	/**
	 * スマートSDKのアドレス帳登録機能を取得する
	 */
	public abstract<T extends SmartAppAddressbookRegist> T getAddressbookRegist();
	
	/**
	 * スマートSDKの課金機能を取得する
	 */
	public abstract <T extends SmartAppCharge> T getCharge();
	/**
	 * スマートSDKのアプリオーナーID機能を取得する
	 */
	public abstract <T extends SmartAppOwner> T getAppOwner();
}
