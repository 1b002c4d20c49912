/*
 * Connects the app to the auth service through broadcasts in both directions. Incoming auth
 * broadcasts are matched by action in onReceive, and each one is passed to every registered
 * AuthEventListener together with an AuthEvent constant and the intent's extras. Outgoing requests
 * take one of two forms. Some are plain broadcasts whose outcome, if any, comes back later through
 * onReceive: the login screen, login user info and one-shot auth. Others are ordered broadcasts
 * whose final result extras are read back before the method returns: state, setting, setting
 * detail and lock/unlock logout. Every outgoing call first needs SmartSDKApplication.getContext()
 * to be non-null, and the listener list is the only instance state.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Auth events receiver.
 * <p>
 * Receive Auth broadcast events from SystemServer. It also provides methods to call auth methods.
 */
public class AuthEventReceiver extends AbstractEventReceiver {

	/** Log tag */
	private static final String TAG = "SS:IM:AuthEvRcvr";

	/** Auth related action */
	public static final String AUTH_SETTING_CHANGED_ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED";
	public static final String AUTH_STATE_CHANGED_ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

	/**
	 * Reply to REQUEST_AUTH_LOGIN_USER_INFO, which requestLoginUserInfo sends; it comes back
	 * through onReceive and reaches listeners as AUTH_RES_LOGIN_USER_INFO.
	 */
	public static final String AUTH_LOGIN_USER_INFO_ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO";
	/**
	 * The three GET_* actions are sent as ordered broadcasts by getAuthState, getAuthSetting and
	 * getAuthSettingDetail, which return the reply extras directly rather than through listeners.
	 */
	public static final String RECEIVE_AUTH_GET_STATE_ACTION = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE";
	public static final String RECEIVE_AUTH_GET_SETTING_ACTION = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING";
	public static final String RECEIVE_AUTH_GET_SETTING_DETAIL_ACTION = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL";
	public static final String AUTH_SETTING_CHANGED_DETAIL_ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
	private static final String AUTH_CANCEL_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN";
	private static final String RECEIVE_AUTH_DISPLAY_LOGIN_SCREEN_ACTION = "jp.co.velralio.isdk.sdkservice.auth.DISPLAY_LOGIN_SCREEN";
	public static final String REQUEST_AUTH_LOGIN_USER_INFO = "jp.co.velralio.isdk.sdkservice.auth.REQUEST_LOGIN_USER_INFO";
	/**
	 * Request/response pairs: reqOneshotAuth sends REQ_ONESHOT_AUTH and the answer arrives as
	 * SYS_RES_ONESHOT_AUTH; reqCancelOneshotAuth sends REQ_CANCEL_ONESHOT_AUTH and the answer
	 * arrives as SYS_RES_CANCEL_ONESHOT_AUTH.
	 */
	private static final String REQ_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.REQ_ONESHOT_AUTH";
	private static final String SYS_RES_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH";
	private static final String REQ_CANCEL_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.REQ_CANCEL_ONESHOT_AUTH";
	private static final String SYS_RES_CANCEL_ONESHOT_AUTH_ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_CANCEL_ONESHOT_AUTH";
    /**
     * lockLogout picks one of these two actions from its mode flag, true meaning LOCK_LOGOUT.
     */
    private static final String RECEIVE_AUTH_LOCK_LOGOUT_ACTION = "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT";
    private static final String RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION = "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT";
    
	/** Intent parameter name */
	public static final String AUTH_PACKAGE_NAME = "PACKAGE_NAME";

	/** Permission for sending commands to SystemServer */
	private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

	/** Auth callback Listener */
	private final List<AuthEventListener> mListeners = new ArrayList<AuthEventListener>();

	/**
	 * OnReceive callback.
	 * <p>
	 * Receive auth intents and notify listeners.
	 * 
	 * @param context
	 *            The context.
	 * @param intent
	 *            The intent.
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(TAG, "onReceive()");
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		Logger.i(TAG, "action = [" + action +"]");

		// A broadcast without extras is dropped, even when its action is known, so listeners are
		// never handed a null Bundle. An action outside the seven branches is ignored.
		if (extras != null) {
			if (AUTH_SETTING_CHANGED_ACTION.equals(action)) {
				notifyAuthSettingResult(extras);
			} else if (AUTH_SETTING_CHANGED_DETAIL_ACTION.equals(action)) {
				notifyAuthSettingDetailResult(extras);
            } else if (AUTH_STATE_CHANGED_ACTION.equals(action)) {
				notifyAuthStateResult(extras);
			} else if (AUTH_LOGIN_USER_INFO_ACTION.equals(action)) {
				notifyResLoginUserInfo(extras);
			} else if (AUTH_CANCEL_DISPLAY_LOGIN_SCREEN.equals(action)) {
				notifyAuthCancelDisplayLoginScreen(extras);
			} else if (SYS_RES_ONESHOT_AUTH.equals(action)) {
				notifyAuthOneshotResult(extras);
			} else if (SYS_RES_CANCEL_ONESHOT_AUTH_ACTION.equals(action)) {
				notifyAuthCancelOneshotResult(extras);
			} 
		}
	}

    /**
     * Add auth event listener.
     * <p>
     * Add auth event listener.
     * 
     * @param listener
     *            The auth event listener
     * @see #removeAuthEventListener(AuthEventListener)
     */
    public void addAuthEventListener(AuthEventListener listener) {
        // Duplicates are not checked, so a listener added twice receives each event twice.
        mListeners.add(listener);
    }

    /**
     * Remove auth event listener.
     * <p>
     * Remove auth event listener.
     * 
     * @param listener
     *            The auth event listener
     * @see #addAuthEventListener(AuthEventListener)
     */
    public void removeAuthEventListener(AuthEventListener listener) {
        // ArrayList.remove(Object) removes only the first occurrence, so a listener that was added
        // twice must be removed twice.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

	/**
	 * Notify auth state listener.
	 * <p>
	 * Notify auth state to listener.
	 * 
	 * @param extras
	 *            Received Broadcast extras data.
	 */
	public void notifyAuthStateResult(Bundle extras) {
		// Listeners run synchronously on the thread that delivers onReceive, in the order they
		// were added. A listener that adds or removes listeners from inside this callback changes
		// the ArrayList mid-iteration, and the iterator then throws
		// ConcurrentModificationException.
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_STATE_CHANGED, extras);
		}
	}

	/**
	 * Notify auth setting listener.
	 * <p>
	 * Notify auth setting to lister.
	 * 
	 * @param extras
	 *            Received Broadcast extras data.
	 */
	public void notifyAuthSettingResult(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_SETTING_CHANGED, extras);
		}
	}

	/**
	 * Notify auth setting listener.
	 * <p>
	 * Notify auth setting to lister.
	 * 
	 * @param extras
	 *            Received Broadcast extras data.
	 */
	public void notifyAuthSettingDetailResult(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_SETTING_CHANGED_DETAIL, extras);
		}
	}

	/**
	 * Reached from AUTH_LOGIN_USER_INFO_ACTION, which answers requestLoginUserInfo.
	 */
	public void notifyResLoginUserInfo(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_RES_LOGIN_USER_INFO, extras);
		}
	}

	/**
	 * The event constant is used exactly as spelled, AUTU_ONESHOT_AUTH; it carries the
	 * SYS_RES_ONESHOT_AUTH reply extras.
	 */
	private void notifyAuthOneshotResult(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTU_ONESHOT_AUTH, extras);
		}
	}

	/**
	 * Carries the reply to reqCancelOneshotAuth.
	 */
	private void notifyAuthCancelOneshotResult(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_CANCEL_ONESHOT_AUTH, extras);
		}
	}

	/**
	 * Reached from the auth service's notice that the login screen display was cancelled; its
	 * action is private, so only onReceive calls this.
	 */
	public void notifyAuthCancelDisplayLoginScreen(Bundle extras) {
		for (AuthEventListener listener : mListeners) {
			listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_CANCEL_DISPLAY_LOGIN_SCREEN, extras);
		}
	}

	/**
	 * Start to receive app state broadcasts.
	 * <p>
	 * Not supported by this receiver.
	 * 
	 * @return always null.
	 */
	@Override
	public AsyncConnectState startReceiveAppStateEvent() {
		// not supporting
		return null;
	}

	/**
	 * End receiving app state broadcasts.
	 * <p>
	 * Not supported by this receiver.
	 * 
	 * @return always null.
	 */
	@Override
	public AsyncConnectState endReceiveAppStateEvent() {
		// not supporting
		return null;
	}

	/**
	 * Like the app-state methods above, the job, fax-info and connect-state hooks are all stubs
	 * that return null.
	 */
	@Override
	public String startReceiveJobEvent() {
		// not supporting
		return null;
	}

	@Override
	public String endReceiveJobEvent() {
		// not supporting
		return null;
	}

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
		// not supporting
		return null;
	}

	/**
	 * Send the given lock/unlock logout action for the given key.
	 * 
	 * @return True if succeeded, false if failed (unregistered, etc.)
	 */
	public boolean setReceiveAuthLockLogout(String lockKey,String action) {
        // Starts as false, so any early exit or missing reply counts as failure.
        boolean result = false;
        // Both arguments are required; a null in either returns false before anything is sent.
        if (lockKey == null || action == null){
            return false;
        }
        Context context = SmartSDKApplication.getContext();
        if (context == null) {
            return false;
        }
        // The caller supplies the action, so the same code can send lock or unlock. lockKey goes
        // into the PACKAGE_NAME extra, whereas lockLogout puts the app's own package name there.
        Intent sendIntent = new Intent(action);
        final SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra(AUTH_PACKAGE_NAME, lockKey);
        // The result callback is scheduled on the looper from getResultReceiverLooper, not on the
        // caller's thread.
        Handler mHandler= new Handler(getResultReceiverLooper());
        // Only receivers holding APP_CMD_PERMISSION get the ordered broadcast. resultReceiver runs
        // last and sees the result extras as left by the other receivers. The initial code is
        // RESULT_OK, with no initial data or extras.
        SmartSDKApplication.getContext().sendOrderedBroadcast(
                        sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, mHandler, Activity.RESULT_OK, null, null);
        try{
            // getResultExtras declares InterruptedException. A null Bundle, or one without a
            // "RESULT" boolean, yields false; for example, a reply of {RESULT=true} returns true.
            Bundle mBdl = resultReceiver.getResultExtras();
            if (mBdl == null){
                result = false;
            }
            else{
                result = mBdl.getBoolean("RESULT", false);
            }
        }catch (InterruptedException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
	/**
	 * Get the current auth state.
	 * 
	 * @return auth state.
	 */
	public Bundle getAuthState() {
		Bundle result = null;

		// Boot-sequence log marker; the auth-setting query logs the matching Seq-14 marker.
		Logger.i(TAG, "[BOOTLOG] ### Seq-12 ###");

		Context context = SmartSDKApplication.getContext();
		if (context != null) {
			Intent sendIntent = new Intent(RECEIVE_AUTH_GET_STATE_ACTION);
			final SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
			Handler mHandler= new Handler(getResultReceiverLooper());
			SmartSDKApplication.getContext().sendOrderedBroadcast(
							sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, mHandler, Activity.RESULT_OK, null, null);
            try{
                // The whole reply Bundle is returned unchanged. The method returns null when there
                // is no context, no reply extras, or an interruption.
                Bundle mBdl = resultReceiver.getResultExtras();
                if (mBdl != null){
                    result = mBdl;
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
		}

		return result;
	}

	/**
	 * Get the current auth setting.
	 * 
	 * @return auth setting.
	 */
	public Bundle getAuthSetting() {
		// Same ordered-broadcast exchange as getAuthState, with the GET_AUTH_SETTING action.
		Bundle result = null;

		Logger.i(TAG, "[BOOTLOG] ### Seq-14 ###");

		Context context = SmartSDKApplication.getContext();
		if (context != null) {
			Intent sendIntent = new Intent(RECEIVE_AUTH_GET_SETTING_ACTION);
			final SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
			Handler mHandler= new Handler(getResultReceiverLooper());
			SmartSDKApplication.getContext().sendOrderedBroadcast(
							sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, mHandler, Activity.RESULT_OK, null, null);
            try{
                Bundle mBdl = resultReceiver.getResultExtras();
                if (mBdl != null){
                    result = mBdl;
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
		}
		return result;
	}
	
	/**
	 * Get the detailed auth setting.
	 * 
	 * @return auth setting.
	 */
	public Bundle getAuthSettingDetail() {
		// Same exchange again with GET_AUTH_SETTING_DETAIL, and with no boot log marker.
		Bundle result = null;

		Context context = SmartSDKApplication.getContext();
		if (context != null) {
			Intent sendIntent = new Intent(RECEIVE_AUTH_GET_SETTING_DETAIL_ACTION);
			final SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
			Handler mHandler= new Handler(getResultReceiverLooper());
			SmartSDKApplication.getContext().sendOrderedBroadcast(
							sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, mHandler, Activity.RESULT_OK, null, null);
            try{
                Bundle mBdl = resultReceiver.getResultExtras();
                if (mBdl != null){
                    result = mBdl;
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
		}

		return result;
	}

	/**
	 * Request display of the login screen.
	 * 
	 * @return success to send Intent or not.
	 */
	public boolean displayLoginScreen() {

		boolean result = false;

		Context context = SmartSDKApplication.getContext();
		if (context != null) {
			Intent sendIntent = new Intent(RECEIVE_AUTH_DISPLAY_LOGIN_SCREEN_ACTION);
			// A plain broadcast limited to holders of the permission string that
			// PRIVATE_SEND_CMD_PERMISSION also holds. It is not the permission the ordered queries
			// use.
			SmartSDKApplication.getContext().sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION");
			// True means only that the broadcast was sent; nothing confirms that a login screen
			// appeared.
			result = true;
		}

		return result;
	}
    
    /**
     * Execute to lock/unlock user lock feature.
     * 
     * @return True if succeeded, false if failed (unregistered, etc.)
     * @param mode lock:true , unlock:false.
     */
    public static boolean lockLogout(boolean mode) {
        // Static, so it needs no receiver instance; it identifies the caller by its own package
        // name.
        boolean result = false;

        Context context = SmartSDKApplication.getContext();
        if (context == null) {
            return false;
        }
        // Example: lockLogout(false) sends UNLOCK_LOGOUT and returns the "RESULT" flag from the
        // reply, or false if there is none.
        Intent sendIntent = new Intent(mode ? AuthEventReceiver.RECEIVE_AUTH_LOCK_LOGOUT_ACTION
                : AuthEventReceiver.RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION);

        final SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra(AUTH_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Handler mHandler = new Handler(getResultReceiverLooper());
        Log.d(TAG, "send:" +  sendIntent.toString());
        // Same ordered exchange and result reading as setReceiveAuthLockLogout.
        SmartSDKApplication.getContext().sendOrderedBroadcast(
                sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver,
                mHandler, Activity.RESULT_OK, null, null);
        try {
            Bundle mBdl = resultReceiver.getResultExtras();
            Log.d(TAG, "resp:" +  sendIntent.toString());
            if (mBdl == null) {
                result = false;
            } else {
                result = mBdl.getBoolean("RESULT", false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

	/**
	 * Request the login user info; the response arrives as a broadcast.
	 */
	public void requestLoginUserInfo() {

		// Returns silently with no context; the reply only reaches code that registered a
		// listener, as AUTH_RES_LOGIN_USER_INFO.
		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			return;
		}

		Intent sendIntent = new Intent(AuthEventReceiver.REQUEST_AUTH_LOGIN_USER_INFO);

		sendIntent.putExtra(AUTH_PACKAGE_NAME, context.getPackageName());
		// Sent with no receiver permission, unlike the other outgoing requests here.
		context.sendBroadcast(sendIntent);
	}

	/**
	 * Returns true as soon as the request is sent; the auth outcome arrives later through
	 * onReceive as AUTU_ONESHOT_AUTH.
	 */
	public boolean reqOneshotAuth() {

		boolean result = false;

		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			Log.e(TAG, "Context is null");
			return false;
		}

		Log.i(TAG, "Request oneShot auth");

		Intent mIntent = new Intent(REQ_ONESHOT_AUTH);
		// The package name identifies which app asked for the one-shot auth.
		mIntent.putExtra(AUTH_PACKAGE_NAME, context.getPackageName());
		context.sendBroadcast(mIntent, PRIVATE_SEND_CMD_PERMISSION);
		result = true;

		return result;
	}

	/**
	 * Unlike reqOneshotAuth, this adds no package name extra. The reply arrives as
	 * AUTH_CANCEL_ONESHOT_AUTH.
	 */
	public boolean reqCancelOneshotAuth() {

		boolean result = false;

		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			Log.e(TAG, "Context is null");
			return false;
		}

		Log.i(TAG, "Request cancel oneShot auth");

		Intent mIntent = new Intent(REQ_CANCEL_ONESHOT_AUTH);
		context.sendBroadcast(mIntent, PRIVATE_SEND_CMD_PERMISSION);
		result = true;

		return result;
	}

	/**
	 * Keep this list in step with the branches in onReceive: an action in only one of the two is
	 * either never handled or ignored.
	 */
	@Override
	String[] getActions(){
		// Seven actions, matching the seven branches of onReceive one for one.
		String r[] = new String[]{AUTH_SETTING_CHANGED_ACTION, AUTH_STATE_CHANGED_ACTION, AUTH_LOGIN_USER_INFO_ACTION,
                    AUTH_SETTING_CHANGED_DETAIL_ACTION, AUTH_CANCEL_DISPLAY_LOGIN_SCREEN,SYS_RES_ONESHOT_AUTH, SYS_RES_CANCEL_ONESHOT_AUTH_ACTION};
		return r;
	}

	/**
	 * The listener list is not cleared here; only the base class cleanup runs.
	 */
	@Override
	public void destroy() {
	    super.destroy();
	}
}
