package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Receiver for HelpService.
 *
 */
public class HelpServiceEventReceiver {

	/** Log tag */
	private static final String TAG = "SS:IM:HlpSvRcvr";

	/** package name key. */
	private static final String KEY_PACKAGE_NAME	= "package_name";

	/** app_id key. */
	private static final String KEY_APP_ID			= "app_id";

	/** help keyword key. */
	public static final String KEY_HELP_KEYWORD		= "help_keyword";

	/** error id key. */
	public static final String KEY_ERROR_ID			= "error_id";

	/** contents url id key. */
	public static final String KEY_CONTENTS_URL		= "contents_url";

	/** Action: app start. */
	private static final String ACTION_APP_START	= "jp.co.velralio.advop.helpservice.APP_START";

	/** Action: app end. */
	private static final String ACTION_APP_END		= "jp.co.velralio.advop.helpservice.APP_END";

	/** Action: help info ask. */
	private static final String ACTION_HELP_INFO_ASK = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";

	/** Action: help info response. */
	private static final String ACTION_HELP_INFO_RES = "jp.co.velralio.advop.helpservice.HELP_INFO_RES";

	/** Registered context. */
	private Context mContext;

	/** Registered listener. */
	private HelpServiceEventListener mListener;

	/** Intent : HELP_INFO_ASK */
	private BroadcastReceiver mReceiver;

	/**
	 * Constructor.
	 * <p>
	 * Register the receiver for help info requests.
	 *
	 * @param context
	 *            the context to register with
	 *
	 */
	public HelpServiceEventReceiver(Context context) {
		mContext = context;

		// With a null context nothing is registered and mReceiver stays null, so destroy() skips
		// unregistering.
		if (mContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_HELP_INFO_ASK);
			// Receiver holds this object weakly, so registration does not keep it alive. Once it
			// is collected, asks are ignored.
			mReceiver = new Receiver(this);
			mContext.registerReceiver(mReceiver, filter);
		}

	}

	/**
	 * Unloading and releasing processing is performed. The instance is unusable after this.
	 *
	 */
	public void destroy() {
		removeHelpServiceListener();
		if (mContext != null) {
			// Android throws IllegalArgumentException when unregistering a receiver that is not
			// registered, so call destroy() only once.
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * @param listener
	 *            HelpServiceEventListener
	 */
	public void addHelpServiceListener(HelpServiceEventListener listener) {
		// Only one listener is kept; a new one replaces the previous one.
		mListener = listener;
	}

	/**
	 * Remove HelpService listener.
	 * <p>
	 */
	public void removeHelpServiceListener() {
		mListener = null;
	}

	public void reqStartHelpService() {
		Logger.i(TAG, "reqStartHelpService");
		Intent reqIntent = new Intent(ACTION_APP_START);
		// Uses the application context, not mContext, so this works even when constructed with a
		// null context.
		reqIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName() );
		SmartSDKApplication.getContext().sendBroadcast(reqIntent);
	}

	public void reqEndHelpService() {
		Logger.i(TAG, "reqEndHelpService");
		Intent reqIntent = new Intent(ACTION_APP_END);
		reqIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
		SmartSDKApplication.getContext().sendBroadcast(reqIntent);
	}

	public void reqHelpInfoRes(ParamSet paramSet) {
		Logger.i(TAG, "reqHelpInfoRes");
		// paramSet must not be null, since it is read before anything is sent.
		Logger.i(TAG, paramSet.toString());
		Intent sendIntent = new Intent(ACTION_HELP_INFO_RES);

		sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
		// app_id is always "scanner". Keys missing from paramSet are sent as null extras.
		sendIntent.putExtra(KEY_APP_ID, "scanner");

		sendIntent.putExtra(KEY_HELP_KEYWORD, paramSet.getString(KEY_HELP_KEYWORD, null));
		sendIntent.putExtra(KEY_ERROR_ID, paramSet.getString(KEY_ERROR_ID, null));
		sendIntent.putExtra(KEY_CONTENTS_URL, paramSet.getString(KEY_CONTENTS_URL, null));

		SmartSDKApplication.getContext().sendBroadcast(sendIntent);
	}

	/**
	 * Notify the HelpService event.
	 * <p>
	 * Notify help service event to listener.
	 *
	 */
	private void onReceiveHelpServiceEvent() {
		// An ask that arrives while no listener is set is dropped, not queued.
		if (mListener != null) {
			mListener.onReceiveHelpServiceEvent();
		}
	}

	/**
	 * Receiver from Broadcast. (static inner class)
	 */
	private static final class Receiver extends BroadcastReceiver {
		WeakReference<HelpServiceEventReceiver>       mParent;
		/**
		 * Constructor.
		 *
		 */
		public Receiver(HelpServiceEventReceiver parent) {
			mParent = new WeakReference<HelpServiceEventReceiver>(parent);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String action = intent.getAction();

			Logger.i(TAG, "onReceive :"+action);

			HelpServiceEventReceiver This = mParent.get();
			if ( This != null )
			{
				if (ACTION_HELP_INFO_ASK.equals(action)) {
					if (extras != null) {
						String packageName = extras.getString(KEY_PACKAGE_NAME);
						// Only asks naming this app's package are passed on. A missing
						// package_name compares unequal and is ignored.
						if ( SmartSDKApplication.getContext().getPackageName().equals(packageName) ) {
							This.onReceiveHelpServiceEvent();
		                }
					}
				}
			}

		}
	}

}
