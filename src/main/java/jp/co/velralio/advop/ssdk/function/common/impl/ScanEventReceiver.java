package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Receiver of the scanner function's asynchronous events from the SDK service.
 * <p>
 * It subscribes to the scanner's state, job and reset events with ordered broadcasts, and hands
 * each event broadcast to its {@link AsyncEventListener}. Events carry only ids; the listener reads
 * the details from the device.
 */
public class ScanEventReceiver extends AbstractEventReceiver {

	private static final String TAG = "SS:IM:ScnEvRcvr";

	private static final String PREFIX = "jp.co.velralio.isdk.sdkservice.scanner.";

	/** Subscriptions (ordered broadcasts) */
	static final String ACTION_RECEIVE_APP_STATE_EVENT = PREFIX + "AsyncAppState.RECEIVE_APP_STATE_EVENT";
	static final String ACTION_RECEIVE_JOB_EVENT = PREFIX + "AsyncJobEvent.RECEIVE_JOB_EVENT";
	static final String ACTION_RECEIVE_RESET_EVENT = PREFIX + "AsyncResetEvent.RECEIVE_RESET_EVENT";
	static final String ACTION_GET_CONNECT_STATE = PREFIX + "AsyncConnection.GET_CONNECT_STATE";
	static final String ACTION_DISP_INFO = PREFIX + "ScannerService.DISP_INFO";

	/** Events */
	static final String ACTION_APP_STATE_EVENT = PREFIX + "AsyncAppState.APP_STATE_EVENT";
	static final String ACTION_JOB_EVENT = PREFIX + "AsyncJobEvent.JOB_EVENT";
	static final String ACTION_CONNECT_STATE = PREFIX + "AsyncConnection.CONNECT_STATE";
	static final String ACTION_RESET_SETTING = PREFIX + "AsyncResetEvent.RESET_SETTING";
	static final String ACTION_RESET_TIMER = PREFIX + "AsyncResetEvent.RESET_TIMER";

	/** Extras */
	static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	static final String KEY_PRODUCT_ID = "PRODUCT_ID";
	static final String KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
	static final String KEY_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final String KEY_DISP_INFO = "DISP_INFO";
	static final String KEY_APP_ID = "APP_ID";
	static final String KEY_JOB_ID = "JOB_ID";
	static final String KEY_RESET_SETTING = "RESET_SETTING";
	static final String KEY_RESET_TIMER = "RESET_TIMER";

	/**
	 * Set after registration, so a broadcast arriving before the constructor ends finds it null
	 * and is dropped.
	 */
	private volatile AsyncEventListener mListener;

	/**
	 * @param listener the listener told of each event
	 * @param handler the handler whose thread runs onReceive, null for the main thread
	 */
	public ScanEventReceiver(AsyncEventListener listener, Handler handler) {
		super(handler);
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		Logger.i(TAG, "action = [" + action + "]");
		// The field is read once, so a single event uses one listener throughout.
		AsyncEventListener listener = mListener;
		if (listener == null) {
			return;
		}
		// The connect state event needs no extras. The other events are dropped when they carry no
		// extras.
		if (ACTION_CONNECT_STATE.equals(action)) {
			listener.onReceiveConnectState();
		} else if (extras != null) {
			if (ACTION_JOB_EVENT.equals(action)) {
				String jobId = extras.getString(KEY_JOB_ID);
				// A job event without a job id is dropped. The app and reset events are passed on
				// even when their string is null.
				if (jobId != null) {
					listener.onReceiveJobEvent(jobId);
				}
			} else if (ACTION_APP_STATE_EVENT.equals(action)) {
				listener.onReceiveAppEvent(extras.getString(KEY_APP_ID));
			} else if (ACTION_RESET_SETTING.equals(action)) {
				listener.onReceiveResetSettingEvent(extras.getString(KEY_RESET_SETTING));
			} else if (ACTION_RESET_TIMER.equals(action)) {
				listener.onReceiveResetTimerEvent(extras.getString(KEY_RESET_TIMER));
			}
		}
	}

	@Override
	String[] getActions() {
		// Called from the superclass constructor, so only static constants may be used here. Every
		// action handled in onReceive must be listed.
		return new String[] { ACTION_APP_STATE_EVENT, ACTION_JOB_EVENT, ACTION_CONNECT_STATE,
				ACTION_RESET_SETTING, ACTION_RESET_TIMER };
	}

	@Override
	public AsyncConnectState startReceiveAppStateEvent() {
		// RECEIVE_SETTING true starts the subscription; the end methods send false on the same
		// action.
		return toConnectState(sendCommand(createSetting(ACTION_RECEIVE_APP_STATE_EVENT, true)));
	}

	@Override
	public AsyncConnectState endReceiveAppStateEvent() {
		return toConnectState(sendCommand(createSetting(ACTION_RECEIVE_APP_STATE_EVENT, false)));
	}

	@Override
	public String startReceiveJobEvent() {
		return toSubscriptionId(sendCommand(createSetting(ACTION_RECEIVE_JOB_EVENT, true)));
	}

	@Override
	public String endReceiveJobEvent() {
		return toSubscriptionId(sendCommand(createSetting(ACTION_RECEIVE_JOB_EVENT, false)));
	}

	/**
	 * Gives the same null as a service that did not answer.
	 */
	@Override
	public AsyncConnectState startReceiveFaxInfoEvent() {
		// not supporting
		return null;
	}

	@Override
	public AsyncConnectState endReceiveFaxInfoEvent() {
		// not supporting
		return null;
	}

	@Override
	public AsyncConnectState getAsyncConnectState() {
		return toConnectState(sendCommand(createCommand(ACTION_GET_CONNECT_STATE)));
	}

	/**
	 * Start or end receiving the reset setting and reset timer events.
	 *
	 * @param receiveSetting true to start, false to end
	 * @return true when the SDK service accepted
	 */
	public boolean receiveResetEvent(boolean receiveSetting) {
		Bundle extras = sendCommand(createSetting(ACTION_RECEIVE_RESET_EVENT, receiveSetting));
		// A missing answer or a missing RESULT counts as refused.
		return extras != null && extras.getBoolean(KEY_RESULT, false);
	}

	/**
	 * Tell the scanner whether the app is shown on the panel.
	 *
	 * @param showOn true when shown
	 * @return true when the SDK service accepted
	 */
	public boolean requestDispInfo(boolean showOn) {
		Intent intent = createCommand(ACTION_DISP_INFO);
		intent.putExtra(KEY_DISP_INFO, showOn);
		Bundle extras = sendCommand(intent);
		return extras != null && extras.getBoolean(KEY_RESULT, false);
	}

	private static Intent createCommand(String action) {
		Intent intent = new Intent(action);
		Context context = SmartSDKApplication.getContext();
		// Without a context the package name extra is left out, but the product id is always sent.
		if (context != null) {
			intent.putExtra(KEY_PACKAGE_NAME, context.getPackageName());
		}
		intent.putExtra(KEY_PRODUCT_ID, SmartSDKApplication.getProductId());
		return intent;
	}

	private static Intent createSetting(String action, boolean receiveSetting) {
		Intent intent = createCommand(action);
		intent.putExtra(KEY_RECEIVE_SETTING, receiveSetting);
		return intent;
	}

	private static String toSubscriptionId(Bundle extras) {
		if (extras == null || !extras.getBoolean(KEY_RESULT, false)) {
			return null;
		}
		// An accepted answer without an id gives "" rather than null, so null keeps meaning
		// refused.
		return extras.getString(KEY_SUBSCRIPTION_ID, "");
	}
}
