/*
 * Relays two permission-guarded broadcast results to registered listeners. The constructor
 * registers a receiver only when it is given a context. The nested Receiver holds its parent
 * weakly and reads the integer RESULT extra. It drops events where that extra is absent or -1. It
 * posts the rest to a Handler, so listeners are called on the thread that built this object. A
 * caller must call destroy to unregister the receiver.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiver for collecting abook event.
 */
public class AddressbookEventReceiver {

    private static final String TAG = "SS:IM:AddEvRcvr";

    /**
     * Both actions go into the same filter, and onReceive tells them apart by comparing the intent
     * action with these constants.
     */
    static final String ACTION_CHANGE_TO_LEGACY_RESULT      = "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY_RESULT";
    static final String ACTION_RETURN_FROM_LEGACY_RESULT    = "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY_RESULT";

    public static final String REQ_CHANGE_TO_LEGACY_ACT_PKG_NAME    = "PACKAGE_NAME";
    public static final String REQ_CHANGE_TO_LEGACY_ACT_ACT_NAME    = "ACTIVITY_NAME";
    public static final String REQ_CHANGE_TO_LEGACY_ACT_START_REASON= "START_REASON";
    /**
     * Both actions read their integer result under this key, and the value -1 is treated as "no
     * result".
     */
    public static final String REQ_CHANGE_TO_LEGACY_ACT_RESULT      = "RESULT";

    /***
     * private permission string for local receiving broadcast
     */
    private static final String PRIVATE_RECEIVE_PERMISSION =
            "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

    /**
     * When this is null, no receiver or handler is created, so no events arrive and destroy does
     * nothing.
     */
    private final Context mContext;
    /**
     * Listeners are notified in the order they were added.
     */
    private final List<AddressbookEventListener> mListeners;
    private BroadcastReceiver mReceiver;
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param context The context
     */
    public AddressbookEventReceiver(Context context) {
        mContext = context;
        mListeners = new ArrayList<AddressbookEventListener>();
        // register broadcast receiver.
        if (mContext != null) {
            // Handler() binds to the calling thread's Looper, so that thread needs a Looper, and
            // every listener callback later runs on it.
            mHandler = new Handler();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CHANGE_TO_LEGACY_RESULT);
            filter.addAction(ACTION_RETURN_FROM_LEGACY_RESULT);
            // private receive permission
            mReceiver = new Receiver(this);
            // Only senders holding the permission can deliver these broadcasts, and the null
            // scheduler makes onReceive run on the main thread.
            mContext.registerReceiver(mReceiver, filter, PRIVATE_RECEIVE_PERMISSION,
                    null);
        }
    }

    /**
     * Destroy the receiver.
     * release broadcast receiver.
     */
    public void destroy() {
        if (mContext != null) {
            // Call this only once, because a second unregisterReceiver call for the same receiver
            // throws.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Add event listener.
     *
     * @param l The event listener.
     */
    public void addEventListener(AddressbookEventListener l) {
        // Duplicates are kept, and each copy is notified.
        mListeners.add(l);
    }

    /**
     * Remove event listener.
     *
     * @param l The event listener
     */
    public void removeEventListener(AddressbookEventListener l) {
        if (mListeners.contains(l)) {
            // This removes only the first matching entry.
            mListeners.remove(l);
        }
    }

    private void onReceiveChangeToLegacy(int result) {
        for (AddressbookEventListener l : mListeners) {
            l.onChangeToLegacyResult(result);
        }
    }

    private void onReceiveReturnFromLegacy(int result) {
        for (AddressbookEventListener l : mListeners) {
            l.onReturnFromLegacyResult(result);
        }
    }

    /** The Receiver. **/
    public static final class Receiver extends BroadcastReceiver {

        /**
         * A weak reference means a registered receiver does not keep the parent alive, and once
         * the parent is collected, broadcasts are ignored.
         */
        WeakReference<AddressbookEventReceiver> mParent;

        public Receiver(AddressbookEventReceiver parent) {
            this.mParent = new WeakReference<AddressbookEventReceiver>(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Copying into a Bundle, or using an empty one when there are no extras, lets getInt
            // fall back to -1.
            Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            final String action = intent.getAction();
            final AddressbookEventReceiver parent = mParent.get();
            if(parent != null) {
            	if (ACTION_CHANGE_TO_LEGACY_RESULT.equals(action)) {
            		// For example, RESULT=0 posts 0 to every listener, while a missing RESULT
            		// becomes -1 and is dropped.
            		int result = extras.getInt(REQ_CHANGE_TO_LEGACY_ACT_RESULT, -1);
            		if (result != -1) {
            			parent.mHandler.post(new Runnable() {
            				@Override
            				public void run() {
            					parent.onReceiveChangeToLegacy(result);
            				}
            			});
            		}
            	}
            	else if (ACTION_RETURN_FROM_LEGACY_RESULT.equals(action)) {
            		int result = extras.getInt(REQ_CHANGE_TO_LEGACY_ACT_RESULT, -1);
            		if (result != -1) {
            			parent.mHandler.post(new Runnable() {
            				@Override
            				public void run() {
            					parent.onReceiveReturnFromLegacy(result);
            				}
            			});
            		}
            	}
            }
        }
    }
}
