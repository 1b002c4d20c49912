package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Base of the receivers of SDK service events.
 * <p>
 * On construction the receiver registers itself with the application context for the actions of
 * {@link #getActions()}, with the SDK service's event permission, so only the SDK service can reach
 * it. Subscriptions to asynchronous events are asked for with ordered broadcasts whose result
 * Bundle is awaited with {@link SDKServiceResultReceiver}.
 */
public abstract class AbstractEventReceiver extends BroadcastReceiver {

	private static final String TAG = "SS:IM:AbsEvRcvr";

	/** Permission the SDK service holds when it sends events. */
	static final String SDK_SERVICE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

	/** Permission for sending commands to the SDK service. */
	static final String SDK_SERVICE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

	/** Result Bundle keys of the SDK service. */
	static final String KEY_RESULT = "RESULT";
	static final String KEY_ERROR_CODE = "ERROR_CODE";

	/** True while this receiver is registered with the application context. */
	private boolean mRegistered = false;

	/**
	 * Registers the receiver; broadcasts are delivered on the main thread.
	 */
	public AbstractEventReceiver() {
		// A null handler makes registerReceiver deliver on the main thread.
		this(null);
	}

	/**
	 * Registers the receiver; broadcasts are delivered on the handler's thread, or on the main
	 * thread when handler is null.
	 *
	 * @param handler the handler that runs onReceive
	 */
	protected AbstractEventReceiver(Handler handler) {
		// This runs inside the superclass constructor, before the subclass's fields are set. So
		// getActions must not depend on instance fields.
		registerApplicationContext(handler);
	}

	/**
	 * If SmartSDKApplication has no context yet, the instance is built but never registered and
	 * receives nothing.
	 */
	void registerApplicationContext(Handler handler) {
		Context context = SmartSDKApplication.getContext();
		// The instance is left unregistered; mRegistered stays false, so destroy does nothing.
		if (context == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : getActions()) {
			filter.addAction(action);
		}
		// Only senders holding the event permission can reach this receiver.
		context.registerReceiver(this, filter, SDK_SERVICE_RECEIVE_PERMISSION, handler);
		mRegistered = true;
	}

	/**
	 * The actions this receiver listens to.
	 *
	 * @return actions
	 */
	abstract String[] getActions();

	/**
	 * Unregisters the receiver. The instance receives nothing afterwards.
	 */
	public void destroy() {
		// The guard makes a second destroy, or destroy of a receiver never registered, a no-op.
		// unregisterReceiver throws for a receiver that is not registered.
		if (mRegistered) {
			mRegistered = false;
			SmartSDKApplication.getContext().unregisterReceiver(this);
		}
	}

	/**
	 * Start to receive the function's state events.
	 *
	 * @return the connection state answered by the SDK service, or null when it did not answer
	 */
	public abstract AsyncConnectState startReceiveAppStateEvent();

	/**
	 * End receiving the function's state events.
	 *
	 * @return the connection state answered by the SDK service, or null when it did not answer
	 */
	public abstract AsyncConnectState endReceiveAppStateEvent();

	/**
	 * Start to receive job events.
	 *
	 * @return the id of the subscription, or null when it was refused
	 */
	public abstract String startReceiveJobEvent();

	/**
	 * End receiving job events.
	 *
	 * @return the id of the ended subscription, or null when it was refused
	 */
	public abstract String endReceiveJobEvent();

	/**
	 * Start to receive fax information events.
	 *
	 * @return the connection state answered by the SDK service, or null when it did not answer
	 */
	public abstract AsyncConnectState startReceiveFaxInfoEvent();

	/**
	 * End receiving fax information events.
	 *
	 * @return the connection state answered by the SDK service, or null when it did not answer
	 */
	public abstract AsyncConnectState endReceiveFaxInfoEvent();

	/**
	 * Ask the SDK service for the current connection state.
	 *
	 * @return the connection state answered by the SDK service, or null when it did not answer
	 */
	public abstract AsyncConnectState getAsyncConnectState();

	/**
	 * The looper on which the results of ordered broadcasts are delivered. It is not the main
	 * looper, so a caller on the main thread may block waiting for a result.
	 *
	 * @return looper of the result thread
	 */
	public static Looper getResultReceiverLooper() {
		return SmartSDKApplication.getResultReceiverLooper();
	}

	/**
	 * Sends a command to the SDK service as an ordered broadcast and waits for its result Bundle.
	 *
	 * @param intent the command
	 * @return the result Bundle, or null when there is no context or no answer came
	 */
	static Bundle sendCommand(Intent intent) {
		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			return null;
		}
		SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
		// The result comes on the result looper rather than the caller's thread. A caller blocking
		// in getResultExtras would otherwise stop its own result from being delivered.
		Handler handler = new Handler(getResultReceiverLooper());
		Logger.d(TAG, "send:" + intent.toString());
		// The result code starts as RESULT_OK with no data and no extras; only extras set by the
		// SDK service come back.
		context.sendOrderedBroadcast(intent, SDK_SERVICE_SEND_CMD_PERMISSION,
				resultReceiver, handler, Activity.RESULT_OK, null, null);
		Bundle extras = null;
		// An interrupted wait gives null, the same as a wait that timed out.
		try {
			extras = resultReceiver.getResultExtras();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "resp:" + intent.getAction() + " " + extras);
		return extras;
	}

	/**
	 * Turns a result Bundle carrying RESULT and ERROR_CODE into a connection state. A missing
	 * ERROR_CODE counts as BUSY.
	 *
	 * @param extras result Bundle, may be null
	 * @return the connection state, or null for a null Bundle
	 */
	static AsyncConnectState toConnectState(Bundle extras) {
		if (extras == null) {
			return null;
		}
		// A missing RESULT counts as false (DISCONNECTED). A missing ERROR_CODE becomes 1, the
		// ordinal of BUSY.
		return new AsyncConnectState(extras.getBoolean(KEY_RESULT, false),
				extras.getInt(KEY_ERROR_CODE, 1));
	}

	/**
	 * Final receiver of an ordered broadcast: it keeps the result extras and wakes the thread
	 * waiting in {@link #getResultExtras()}.
	 */
	public static final class SDKServiceResultReceiver extends BroadcastReceiver {
		private Bundle resultExtras = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// getResultExtras(true) makes an empty Bundle when the service set none, so any
				// answer ends the wait with a non-null result.
				resultExtras = getResultExtras(true);
				// The notify is done under the same monitor the waiter holds, so it cannot slip in
				// between the waiter's check and its wait.
				notifyAll();
			}
		}

		/**
		 * Waits at most 3 seconds for the result.
		 *
		 * @return the result extras, or null when none arrived in time
		 * @throws InterruptedException when the wait is interrupted
		 */
		public Bundle getResultExtras() throws InterruptedException {
			synchronized (this) {
				// Thirty waits of 100 ms make about 3 s at most. The loop checks resultExtras
				// first, so a result that arrived before the wait returns at once.
				for (int counter = 0; (counter < 30) && (resultExtras == null); counter++) {
					this.wait(100);
				}
				return resultExtras;
			}
		}
	}
}
