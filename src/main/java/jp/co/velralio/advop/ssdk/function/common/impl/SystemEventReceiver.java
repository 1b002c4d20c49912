/*
 * Connects the app to an SDK service over broadcast intents, both receiving its events and sending
 * it requests. The constructor registers three receivers. One is guarded by the public event
 * permission, one by the private event permission, and one takes the OS locale change unguarded.
 * Incoming actions are turned into SystemEvent values and posted to a Handler bound to the
 * constructing thread, which passes them to every registered SystemEventListener. Plain requests
 * use sendBroadcast, and their replies come back later as events. Blocking requests send an
 * ordered broadcast whose final receiver runs on the shared result-receiver looper, while the
 * caller waits for that receiver's extras. notifyForegroundAppRes adds a second stage: it arms the
 * shared mForegroundAppRes holder, so the later NOTIFY_FOREGROUND_APP_RES wakes the waiting caller
 * instead of reaching listeners. Call destroy to unregister what the constructor registered.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.common.LockOfflineInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver.SDKServiceResultReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener.SystemEvent;

public class SystemEventReceiver {

    private static final String TAG = "SS:IM:SysEvRcvr";

    /**
     * Actions that this class listens for. Each is added to one of the intent filters in the
     * constructor, and most are then mapped to a SystemEvent by getSystemEvent.
     */
    private static final String ACTION_CTL_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY";

    private static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";
    private static final String ACTION_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
    private static final String ACTION_GET_SYSCONFIG_RESULT = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT";
    private static final String ACTION_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";
    private static final String ACTION_RES_GET_PERSONAL_INFORMATION_PROTECT = "jp.co.velralio.isdk.sdkservice.system.RES_GET_PERSONAL_INFORMATION_PROTECT";
    private static final String LOCALE_CHANGED_ACTION = "android.intent.action.LOCALE_CHANGED";

    /**
     * Extra that names the requesting package. It goes on outgoing requests and is also matched
     * against incoming personal-information replies, so only replies meant for this app are
     * forwarded.
     */
    private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * Extra keys sent by lockOfflineDetail when locking. Each lock flag is paired with the
     * _APP_KIND key that follows it, and the values come from the matching LockOfflineInfo
     * getters.
     */
    public static final String KEY_LOCK_SP = "LOCK_SP";
    public static final String KEY_LOCK_UP = "LOCK_UP";
    public static final String KEY_LOCK_EX = "LOCK_EX";
    public static final String KEY_LOCK_SYS = "LOCK_SYS";
    public static final String KEY_LOCK_NET = "LOCK_NET";
    public static final String KEY_LOCK_PAPER = "LOCK_PAPER";
    public static final String KEY_LOCK_ADDRESS_BOOK = "LOCK_ADDRESS_BOOK";
    public static final String KEY_LOCK_SP_APP_KIND = "LOCK_SP_APPLI_KIND";
    public static final String KEY_LOCK_UP_APP_KIND = "LOCK_UP_APPLI_KIND";
    public static final String KEY_LOCK_EX_APP_KIND = "LOCK_EX_APPLI_KIND";
    public static final String KEY_LOCK_SYS_APP_KIND = "LOCK_SYS_APPLI_KIND";
    public static final String KEY_LOCK_NET_APP_KIND = "LOCK_NET_APPLI_KIND";
    public static final String KEY_LOCK_PAPER_APP_KIND = "LOCK_PAPER_APPLI_KIND";
    public static final String KEY_LOCK_ADDRESS_BOOK_APP_KIND = "LOCK_ADDRESS_BOOK_APPLI_KIND";
    /**
     * NETWORK_CONNECTED is received and becomes NETWORK_CONNECTED for listeners.
     * GET_CTL_HDD_AVAILABILITY is sent by reqGetHddAvailable, and its answer comes back as
     * CTL_HDD_AVAILABILITY.
     */
    private static final String ACTION_NETWORK_CONNECTED = "jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED";
    private static final String ACTION_GET_CTL_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY";

    private static final String ACTION_GET_SYSCONFIG = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG";

    /**
     * These three package-private actions each get a dedicated branch in Receiver.onReceive rather
     * than a getSystemEvent mapping.
     */
    static final String ACTION_POWER_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
    static final String ALL_JOB_STOP_SCREEN_ASK = "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";
    static final String ACTION_PANEL_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";

    /**
     * RECEIVE_TRAY_EVENT is the request sent by receiveTrayEvent. TRAY_EVENT is the broadcast that
     * then reaches listeners as TRAY_EVENT.
     */
    static final String ACTION_RECEIVE_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT";
    static final String ACTION_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.TRAY_EVENT";
    /**
     * Paired lock and unlock actions. The static lock methods pick one of each pair from their
     * boolean argument.
     */
    private static final String RECEIVE_LOCK_OFFLINE_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
    private static final String RECEIVE_UNLOCK_OFFLINE_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";
    private static final String RECEIVE_LOCK_POWER_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
    private static final String RECEIVE_UNLOCK_POWER_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";
    private static final String RECEIVE_LOCK_OFFLINE_DETAIL_ACTION = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE_DETAIL";
    private static final String RECEIVE_UNLOCK_OFFLINE_DETAIL_ACTION = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE_DETAIL";

    /**
     * Public and registered on the permission-guarded receiver. A reply is forwarded as
     * OFFLINE_MODE_RESULT only when it carries a MODE extra.
     */
    public static final String RECEIVE_MONITORSERVICE_APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";

    private static final String ACTION_RECEIVE_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";

    private static final String REQ_GET_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY";

    /**
     * The receive permission guards the main receiver, so only senders that hold it can deliver
     * those actions. The send permission is required of the service that receives the commands
     * sent here.
     */
    public static final String SDK_SERVICE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
    public static final String SDK_SERVICE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

    /**
     * Reply to the foreground-app notice. REQUEST_CMP holds the package that asked, and onReceive
     * handles the reply only when that package is this app.
     */
    public static final String ACTION_NOTIFY_FOREGROUND_APP_RES = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES";
    public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_REQUEST_CMP = "REQUEST_CMP";
    public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT = "RESULT";
    public static final String REQ_NOTIFY_FOREGROUND_APP_ACTION = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP";
    public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP = "REQUEST_CMP";
    public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE = "APP_TYPE";
    public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT = "RESULT";

    /**
     * Private command and event permissions. They are used for the private receiver and for the
     * foreground-app, config-change, tray, offline-detail and personal-information requests.
     */
    private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

    private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

    /**
     * Power-mode request sent by reqPowerModeAct with this package's name and STATE 0. The
     * ordered-broadcast reply carries a boolean RESULT.
     */
    public static final String REQ_POWER_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST"; //$NON-NLS-1$
    public static final String REQ_POWER_MODE_ACT_PKG_NAME = "PACKAGE_NAME"; //$NON-NLS-1$
    public static final String REQ_POWER_MODE_ACT_STATE = "STATE"; //$NON-NLS-1$
    public static final String REQ_POWER_MODE_ACT_RESULT = "RESULT"; //$NON-NLS-1$

    private static final String REQ_GET_PERSONAL_INFORMATION_PROTECT = "jp.co.velralio.isdk.sdkservice.system.REQ_GET_PERSONAL_INFORMATION_PROTECT";

    private static final String SDK_SERVICE_POWER_MODE_PREFIX = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";

    private static final String SDK_SERVICE_OFFLINE_MODE_PREFIX = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.";

    /**
     * Holder and monitor shared by notifyForegroundAppRes and Receiver.onReceive. extras is
     * non-null only while a caller is waiting for the second-stage reply. While it is set, the
     * receiver copies the reply into it and calls notifyAll rather than posting to listeners.
     */
    private static class ForegroundAppRes{
        Bundle extras;
    }

    /**
     * 親クラスの参照を持つ、BroadcastReceiverのサブクラス.
     */
    public static final class Receiver extends BroadcastReceiver {
        /**
         * Held weakly so that a registered receiver does not keep the parent reachable. Once the
         * parent is collected, every broadcast is ignored.
         */
        WeakReference<SystemEventReceiver> mParent;

        public Receiver(SystemEventReceiver parent) {
            mParent = new WeakReference<SystemEventReceiver>(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();

            final SystemEventReceiver parent = mParent.get();
            if (parent != null) {
                // Worked out for every action, but used only by the last branch. The specially
                // handled actions above have no mapping, so for them this is null anyway.
                final SystemEvent event = getSystemEvent(action, extras);

                if (ACTION_POWER_MODE_RESULT.equals(action)) {
                    // -1 is the default for a missing POWER_MODE key. Such a broadcast is dropped
                    // and never reaches listeners.
                    final int mode = extras.getInt("POWER_MODE", -1);
                    if (mode != -1) {
                        // Posting moves the listener call onto the thread that built this object,
                        // because the Handler was created with that thread's looper. Listeners
                        // therefore run there rather than inside onReceive.
                        parent.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.onRecieveSystemEvent(SystemEvent.POWER_MODE_RESULT, extras);
                            }
                        });
                    }
                } else if (RECEIVE_MONITORSERVICE_APPLI_OFFLINE_RESULT.equals(action)) {
                    // Same filter as for power mode: with no MODE extra the result is dropped.
                    final int mode = extras.getInt("MODE", -1);

                    if (mode != -1) {
                        parent.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.onRecieveSystemEvent(SystemEvent.OFFLINE_MODE_RESULT, extras);
                            }
                        });
                    }
                } else if (ALL_JOB_STOP_SCREEN_ASK.equals(action)) {
                    Log.i(TAG,"ALL_JOB_STOP_SCREEN_ASK");
                    Bundle intentExtras = intent.getExtras();
                    // This is an ordered broadcast. When the named package is this app, the
                    // receiver answers result=false in the result extras and aborts, so receivers
                    // further down the order never see it and no listener is told.
                    if (SmartSDKApplication.getContext().getPackageName().equals(intentExtras.getString("enable_screen_package_name"))) {
                        Bundle retExtras = new Bundle();
                        retExtras.putBoolean("result", false);
                        setResultExtras(retExtras);
                        abortBroadcast();
                    }
                } else if (ACTION_NOTIFY_FOREGROUND_APP_RES.equals(action)) {
                    // getInt returns 0 when RESULT is absent. Here the value is only logged, and
                    // the whole bundle is what gets passed on.
                    final int result = extras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT);
                    Log.i(TAG,"NOTIFY_FOREGROUND_APP_RES:" + result);
                    final String  packageName = SmartSDKApplication.getContext().getPackageName();
                    final String  request_cmp = extras.getString(REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP);
                    if(packageName.equals(request_cmp)){
                        // Locks the same monitor notifyAllForegroundAppRes waits on. If a caller
                        // is waiting (extras non-null), the reply is merged into its bundle and it
                        // is woken. Otherwise listeners get the reply as
                        // NOTIFY_FOREGROUND_APP_RESULT.
                        synchronized (parent.mForegroundAppRes) {
                            if(parent.mForegroundAppRes.extras != null){
                                parent.mForegroundAppRes.extras.putAll(extras);
                                parent.mForegroundAppRes.notifyAll();
                            }else{
                                parent.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        parent.onRecieveSystemEvent(SystemEvent.NOTIFY_FOREGROUND_APP_RESULT, extras);
                                    }
                                });
                            }
                        }
                    }
                } else if (ACTION_PANEL_STATE_RESULT.equals(action)) {
                    // A missing PANEL_STATE reads as -1, and the event is then not forwarded.
                    final int panelState = extras.getInt("PANEL_STATE", -1);
                    Log.i(TAG,"NOTIFY_PANEL_STATE" + ":" + panelState);
                    if (panelState != -1) {
                        parent.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.onRecieveSystemEvent(SystemEvent.PANEL_STATE_RESULT, extras);
                            }
                        });
                    }
                } else if (event != null) {
                    parent.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parent.onRecieveSystemEvent(event, extras);
                        }
                    });
                }
            }
        }
    }

    private ForegroundAppRes mForegroundAppRes = new ForegroundAppRes();
    private final Context mContext;
    /**
     * Created only when a context was given. With a null context nothing is registered, so this
     * stays null.
     */
    private Handler mHandler;
    /**
     * A plain ArrayList that is notified in insertion order. Duplicates are kept, because
     * addEventListener does not check for them.
     */
    private final List<SystemEventListener> mListeners;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mPrivateReceiver;
    private BroadcastReceiver mOsReceiver;

    /**
     * new Handler() binds to the calling thread's looper and throws if that thread has none, so
     * this must be built on a looper thread. Listener callbacks later run on that same thread.
     */
    public SystemEventReceiver(Context context) {
        mContext = context;
        mListeners = new ArrayList<SystemEventListener>();
        if (mContext != null) {
            mHandler = new Handler();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_POWER_MODE_RESULT);
            filter.addAction(ALL_JOB_STOP_SCREEN_ASK);
            filter.addAction(ACTION_PANEL_STATE_RESULT);
            filter.addAction(ACTION_TRAY_EVENT);
            filter.addAction(ACTION_CONNECT_STATE);
            filter.addAction(ACTION_GET_SYSCONFIG_RESULT);
            filter.addAction(ACTION_SHUTDOWN_READY);
            filter.addAction(ACTION_CTL_HDD_AVAILABILITY);
            filter.addAction(ACTION_NETWORK_CONNECTED);
            filter.addAction(RECEIVE_MONITORSERVICE_APPLI_OFFLINE_RESULT);
            mReceiver = new Receiver(this);
            // With a broadcast permission, only senders holding SDK_SERVICE_RECEIVE_PERMISSION can
            // deliver these actions. The null scheduler makes onReceive run on the main thread.
            mContext.registerReceiver(mReceiver, filter, SDK_SERVICE_RECEIVE_PERMISSION , null);

            IntentFilter filterPrivate = new IntentFilter();
            filterPrivate.addAction(ACTION_NOTIFY_FOREGROUND_APP_RES);
            filterPrivate.addAction(ACTION_CONFIG_CHANGE_EVENT);
            filterPrivate.addAction(ACTION_RES_GET_PERSONAL_INFORMATION_PROTECT);
            mPrivateReceiver = new Receiver(this);
            // Foreground-app replies, config changes and personal-information replies arrive only
            // from senders holding the private permission.
            mContext.registerReceiver(mPrivateReceiver, filterPrivate, PRIVATE_RECEIVE_PERMISSION , null);

            IntentFilter filterOs = new IntentFilter();
            filterOs.addAction(LOCALE_CHANGED_ACTION);
            mOsReceiver = new Receiver(this);
            // The locale change comes from the OS, so no sender permission is asked for.
            mContext.registerReceiver(mOsReceiver, filterOs);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * call this at most once per instance. With a null context it does nothing.
     */
    public void destroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(mPrivateReceiver);
            mContext.unregisterReceiver(mOsReceiver);
        }
    }

    /**
     * Translates an action into the event listeners see, returning null for anything unmapped. The
     * personal-information reply maps only when extras exist and PACKAGE_NAME equals this app's
     * package.
     */
    private static SystemEvent getSystemEvent(String action, Bundle extras) {
        SystemEvent event = null;

        if (ACTION_TRAY_EVENT.equals(action)) {
            event = SystemEvent.TRAY_EVENT;
        } else if (ACTION_CONFIG_CHANGE_EVENT.equals(action)) {
            event = SystemEvent.CONFIG_CHANGE;
        } else if (ACTION_CONNECT_STATE.equals(action)) {
            event = SystemEvent.CONNECT_STATE_MACHINE;
        } else if (ACTION_GET_SYSCONFIG_RESULT.equals(action)) {
            event = SystemEvent.SYSCONFIG_CHANGE;
        } else if (LOCALE_CHANGED_ACTION.equals(action)) {
            event = SystemEvent.LOCALE_CHANGE;
        } else if (ACTION_SHUTDOWN_READY.equals(action)) {
            event = SystemEvent.SHUTDOWN_READY;
        } else if (ACTION_CTL_HDD_AVAILABILITY.equals(action)) {
            event = SystemEvent.HDD_AVAILABILITY;
        } else if (ACTION_NETWORK_CONNECTED.equals(action)) {
            event = SystemEvent.NETWORK_CONNECTED;
        } else if (ACTION_RES_GET_PERSONAL_INFORMATION_PROTECT.equals(action)
                && extras != null
                && SmartSDKApplication.getContext().getPackageName().equals(extras.getString(KEY_PACKAGE_NAME))) {
            event = SystemEvent.PERSONAL_INFORMATION_PROTECT;
        }

        return event;
    }

    /**
     * No duplicate check: a listener added twice is called twice for each event.
     */
    public void addEventListener(SystemEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice needs two calls
     * to be removed.
     */
    public void removeEventListener(SystemEventListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Runs on the Handler thread. The ArrayList iterator is fail-fast, so a listener that adds or
     * removes listeners from inside its callback makes the loop throw
     * ConcurrentModificationException.
     */
    private void onRecieveSystemEvent(SystemEvent event, Bundle extras) {
        Iterator<SystemEventListener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onReceiveSystemEvent(event, extras);
        }
    }

    /**
     * Final receiver for the power-mode ordered broadcast. onReceive runs on the result-receiver
     * looper, stores the extras under this object's monitor and wakes the thread blocked in
     * getResultExtras.
     */
    private class NotifyPowerModeResultReceiver extends BroadcastReceiver {
        private Bundle resultExtras = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                // getResultExtras(true) creates an empty Bundle when no receiver set one. So after
                // delivery the field is non-null even if the reply carried nothing.
                resultExtras = getResultExtras(true);
                Logger.i(TAG, "[BOOTLOG] ### Seq-10 ###");
                notifyAll();
            }
        }

        /**
         * Waits at most once, for 60000 ms. A timeout or spurious wake-up before delivery returns
         * null, which the caller must handle.
         */
        public Bundle getResultExtras() throws InterruptedException {
            synchronized (this) {
                /*
                 * Here, wait() is called, not Thread.sleep().  Calling wait()
                 * releases the locks held on the object, allowing the
                 * onReceive() method to be called.
                 */
                if (resultExtras == null) {
                    this.wait(60000L);
                }
                return resultExtras;
            }
        }
    }

    /**
     * Sends the controller-state request and blocks the caller for up to 60 s. Called on the
     * result-receiver looper's own thread, the reply could not be delivered until the wait times
     * out. A null reply or an interrupt returns quietly. An explicit false or missing RESULT
     * throws CommandContinueException with the value 100.
     */
    public void reqPowerModeAct() throws CommandContinueException {
        Log.i(TAG, "reqPowerModeAct");

        Intent sendIntent = new Intent(REQ_POWER_MODE_ACTION);
        sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
        sendIntent.putExtra(REQ_POWER_MODE_ACT_STATE, 0);

        Bundle resultExtras = null;

        // The reply is delivered on the shared result-receiver looper, so the caller's thread is
        // free to block in wait.
        Handler handler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        NotifyPowerModeResultReceiver resultReceiver = new NotifyPowerModeResultReceiver();
        Logger.i(TAG, "[BOOTLOG] ### Seq-7 ###");
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION,
                resultReceiver, handler, Activity.RESULT_OK, null, null);
        try {
            resultExtras = resultReceiver.getResultExtras();
            if(resultExtras==null) return;
        } catch (InterruptedException e) {
            Logger.e(TAG, "InterruptedException at CONTROLLER_STATE_REQUEST RESULT");
            return;
        }

        Log.i(TAG, "CONTROLLER_STATE_REQUEST result = " + resultExtras.getBoolean(REQ_POWER_MODE_ACT_RESULT, false));
        if (resultExtras.getBoolean(REQ_POWER_MODE_ACT_RESULT, false) == false){
            throw new CommandContinueException(100L);
        }
    }

    /**
     * Does not wait. The answer arrives later as GET_SYSCONFIG_RESULT and reaches listeners as
     * SYSCONFIG_CHANGE.
     */
    public void reqGetSysconfig() {
        Logger.i(TAG, "reqGetSysconfig");

        Intent sendIntent = new Intent(ACTION_GET_SYSCONFIG);
        sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);
    }

    /**
     * Does not wait. The answer arrives as CTL_HDD_AVAILABILITY and reaches listeners as
     * HDD_AVAILABILITY.
     */
    public void reqGetHddAvailable() {
        Logger.i(TAG, "reqGetHddAvailable");
        Intent sendIntent = new Intent(ACTION_GET_CTL_HDD_AVAILABILITY);
        SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);

    }

    /**
     * Same single-wait pattern as NotifyPowerModeResultReceiver: null after 60 s without a reply,
     * and an empty Bundle if a reply came without extras.
     */
    private class NotifyForegroundAppResultReceiver extends BroadcastReceiver {
        private Bundle resultExtras = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                resultExtras = getResultExtras(true);
                notifyAll();
            }
        }

        public Bundle getResultExtras() throws InterruptedException {
            synchronized (this) {
                /*
                 * Here, wait() is called, not Thread.sleep().  Calling wait()
                 * releases the locks held on the object, allowing the
                 * onReceive() method to be called.
                 */
                if (resultExtras == null) {
                    this.wait(60000L);
                }
                return resultExtras;
            }
        }
    }

    /**
     * Runnable form of notifyForegroundApp that keeps its answer in a volatile field, so another
     * thread can read it through getResult. The field stays null until run completes with a reply,
     * and also on interrupt or timeout.
     */
    private class NotifyForegroundAppReqTask implements Runnable {
        private volatile Integer mResult = null;
        private final String mAppType;

        public NotifyForegroundAppReqTask(final String appType) {
            mAppType = appType;
        }

        @Override
        public void run() {
            Intent sendIntent = new Intent(REQ_NOTIFY_FOREGROUND_APP_ACTION);
            NotifyForegroundAppResultReceiver resultReceiver = new NotifyForegroundAppResultReceiver();
            sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP, SmartSDKApplication.getContext().getPackageName());
            sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE, mAppType);
            Bundle resultExtras = null;
            // This local Handler hides the outer mHandler field. It targets the result-receiver
            // looper, not the listener thread.
            Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
            SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION,
                    resultReceiver, mHandler, Activity.RESULT_OK, null, null);
            try {
                resultExtras = resultReceiver.getResultExtras();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            if(resultExtras != null){
                // getInt gives 0 when RESULT is absent, so a reply without it reads as
                // success-valued 0 rather than null.
                int result = resultExtras.getInt(REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT);
                mResult = Integer.valueOf(result);
            }

            Log.i(TAG,"notifyForegroundAppReqTask res:" +  ((mResult == null) ? "null" : mResult));
        }

        public Integer getResult() {
            return mResult;
        }
    }


    /**
     * First stage of the foreground-app handshake. It blocks up to 60 s for the ordered-broadcast
     * reply. It returns null on interrupt or timeout, and otherwise the reply's RESULT, with 0
     * when the key is absent.
     */
    public Integer notifyForegroundApp(String appType) {
        Log.i(TAG,"notifyForegroundApp(" + appType + ")");

        Intent sendIntent = new Intent(REQ_NOTIFY_FOREGROUND_APP_ACTION);
        NotifyForegroundAppResultReceiver resultReceiver = new NotifyForegroundAppResultReceiver();
        sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP, mContext.getPackageName());
        sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE, appType);
        Bundle resultExtras = null;
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);
        try {
            resultExtras = resultReceiver.getResultExtras();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.d(TAG, "test wait owner res1");
            return null;
        }

        Integer mResult = null;
        if(resultExtras != null){
            int result = resultExtras.getInt(REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT);
            mResult = Integer.valueOf(result);
        }

        Log.i(TAG,"notifyForegroundApp: " + mResult);

        return mResult;
    }


    /**
     * Two-stage handshake. The first value comes from notifyForegroundApp. Only when that value is
     * 0 does it wait for the separate NOTIFY_FOREGROUND_APP_RES broadcast and return that
     * broadcast's RESULT instead.
     */
    public Integer notifyForegroundAppRes(String appType) {
        Integer mResult = null;
        // Armed before the request goes out, so a second-stage reply that arrives before the wait
        // begins is still caught in this bundle and not posted to listeners. The local alias keeps
        // the bundle readable after the holder is cleared.
        final Bundle extras = mForegroundAppRes.extras = new Bundle();

        mResult = notifyForegroundApp(appType);

        // A null or non-zero first-stage value is returned as is, without waiting for the second
        // stage.
        if(mResult != null && mResult.intValue() == 0){
            synchronized (mForegroundAppRes) {
                try {

                    // A non-empty bundle means onReceive already merged the reply, so there is no
                    // need to wait. Otherwise it waits once, for up to 60 s.
                    if(mForegroundAppRes.extras.size() == 0){
                        mForegroundAppRes.wait(60000L);
                    }
                    // Disarms the holder so that later replies go to listeners again.
                    mForegroundAppRes.extras = null;
                    // For example, a reply carrying RESULT 3 yields 3. A timeout leaves the bundle
                    // empty and yields null.
                    mResult = extras.containsKey(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT)
                            ? Integer.valueOf(extras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT)) : null;
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }

        Log.i(TAG,"notifyForegroundAppRes: " + mResult);

        return mResult;
    }


    /**
     * Turns config-change events from the service on or off for this product ID. When on, they
     * arrive through the private receiver as CONFIG_CHANGE.
     */
    public void setReceiveConfigChange(boolean isReceiveEvent) {
        Logger.i(TAG, "[BOOTLOG] ### Seq-11 ###");
        Intent sendIntent = new Intent(ACTION_RECEIVE_CONFIG_CHANGE_EVENT);
        sendIntent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId());
        sendIntent.putExtra("RECEIVE_SETTING", isReceiveEvent);
        SmartSDKApplication.getContext().sendBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION);
    }

    private boolean mConnectState;
    private int mConnectError;

    public boolean getConnectState() {
        return mConnectState;
    }

    public int getConnectError() {
        return mConnectError;
    }

    /**
     * Turns tray events on or off and blocks on an SDKServiceResultReceiver for the reply. It
     * returns null when the reply is null or the wait is interrupted. Otherwise it builds a state
     * from RESULT (default false) and ERROR_CODE (default 1); for example, a reply with
     * RESULT=true and no ERROR_CODE gives (true, 1).
     */
    public AsyncConnectState receiveTrayEvent(boolean receiveSetting) {
        AsyncConnectState connState = null;

        Intent sendIntent = new Intent(ACTION_RECEIVE_TRAY_EVENT);
        SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId());
        sendIntent.putExtra("RECEIVE_SETTING", receiveSetting);
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        Log.d(TAG, "send:" + sendIntent.toString());
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);

        Bundle extras = null;
        try {
            extras = resultReceiver.getResultExtras();
            Log.d(TAG, "resp:" + sendIntent.toString());
        } catch (InterruptedException e) {
            // An interrupt leaves extras null, so the method returns null.
            e.printStackTrace();
        }

        if (extras != null) {
            boolean result = extras.getBoolean("RESULT", false);
            int errorCode = extras.getInt("ERROR_CODE", 1);
            connState = new AsyncConnectState(result, errorCode);
        }

        return connState;
    }

    /**
     * Static, so it needs no instance and uses the application context. It returns false when that
     * context is null, when no reply arrives, on interrupt, or when RESULT is false or missing.
     */
    public static boolean lockPowerMode(boolean isLock) {
        boolean result = false;

        if(SmartSDKApplication.getContext() == null) return result;

        // true sends the lock action and false sends the unlock action. Both carry only this
        // package's name.
        String action = (isLock) ? RECEIVE_LOCK_POWER_MODE_ACTION : RECEIVE_UNLOCK_POWER_MODE_ACTION;
        Intent sendIntent = new Intent(action);
        SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        Log.d(TAG, "send:" + sendIntent.toString());
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);

        Bundle extras = null;
        try {
            extras = resultReceiver.getResultExtras();
            Log.d(TAG, "resp:" + sendIntent.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        result = (extras == null) ? false : extras.getBoolean("RESULT", false);

        return result;
    }

    /**
     * Same request-and-wait shape as lockPowerMode, but with the offline-manager lock and unlock
     * actions.
     */
    public static boolean lockOfflineMode(boolean isLock) {
        boolean result = false;

        if(SmartSDKApplication.getContext() == null) return result;

        String action = (isLock) ? RECEIVE_LOCK_OFFLINE_MODE_ACTION : RECEIVE_UNLOCK_OFFLINE_MODE_ACTION;
        Intent sendIntent = new Intent(action);
        SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        Log.d(TAG, "send:" + sendIntent.toString());
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);

        Bundle extras = null;
        try {
            extras = resultReceiver.getResultExtras();
            Log.d(TAG, "resp:" + sendIntent.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        result = (extras == null) ? false : extras.getBoolean("RESULT", false);

        return result;
    }

    /**
     * The lock details are read from info only when isLock is true, so an unlock call never
     * touches info. It uses the private command permission, and a null reply or an interrupt
     * returns false.
     */
    public static boolean lockOfflineDetail(boolean isLock, LockOfflineInfo info) {
        boolean result = false;
        String action = (isLock) ? RECEIVE_LOCK_OFFLINE_DETAIL_ACTION : RECEIVE_UNLOCK_OFFLINE_DETAIL_ACTION;
        Intent sendIntent = new Intent(action);
        SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());

        // Sends all seven lock flags, each followed by its app-kind value, in one request.
        if(isLock) {
            sendIntent.putExtra(KEY_LOCK_SP, info.getLockSp());
            sendIntent.putExtra(KEY_LOCK_SP_APP_KIND, info.getLockSpAppKind());
            sendIntent.putExtra(KEY_LOCK_UP, info.getLockUp());
            sendIntent.putExtra(KEY_LOCK_UP_APP_KIND, info.getLockUpAppKind());
            sendIntent.putExtra(KEY_LOCK_EX, info.getLockEx());
            sendIntent.putExtra(KEY_LOCK_EX_APP_KIND, info.getLockExAppKind());
            sendIntent.putExtra(KEY_LOCK_SYS, info.getLockSys());
            sendIntent.putExtra(KEY_LOCK_SYS_APP_KIND, info.getLockSysAppKind());
            sendIntent.putExtra(KEY_LOCK_NET, info.getLockNet());
            sendIntent.putExtra(KEY_LOCK_NET_APP_KIND, info.getLockNetAppKind());
            sendIntent.putExtra(KEY_LOCK_PAPER, info.getLockPaper());
            sendIntent.putExtra(KEY_LOCK_PAPER_APP_KIND, info.getLockPaperAppKind());
            sendIntent.putExtra(KEY_LOCK_ADDRESS_BOOK, info.getLockAddressBook());
            sendIntent.putExtra(KEY_LOCK_ADDRESS_BOOK_APP_KIND, info.getLockAddressBookAppKind());
        }

        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        Log.d(TAG, "send:" + sendIntent.toString());

        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);

        Bundle extras = null;
        try {
            extras = resultReceiver.getResultExtras();
            // A null reply means the receiver produced no extras, and it is reported as false.
            if( extras == null) {
                Logger.e(TAG, "SystemOfflineLockDetailReqTask:onPostExecute result is null");
                return false;
            }
            result = extras.getBoolean("RESULT", false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return result;
        }

        Logger.i(TAG, "SystemOfflineLockDetailReqTask:onPostExecute result = " + result);

        return result;
    }

    /**
     * Blocking query, separate from the SHUTDOWN_READY broadcasts that reach listeners. It returns
     * false when the context is null, when no reply arrives, on interrupt, or when RESULT is false
     * or missing.
     */
    public boolean reqGetShutdownReady() {
        boolean result = false;

        if(SmartSDKApplication.getContext() == null) return result;

        String action = REQ_GET_SHUTDOWN_READY;
        Intent sendIntent = new Intent(action);
        SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
        Log.d(TAG, "send:" + sendIntent.toString());
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION,
                resultReceiver, mHandler, Activity.RESULT_OK, null, null);

        Bundle extras = null;
        try {
            extras = resultReceiver.getResultExtras();
            if (extras == null) {
                result = false;
            } else {
                Log.d(TAG, "resp:" + extras.toString());
                result = extras.getBoolean("RESULT", false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does not wait. The answer comes back as RES_GET_PERSONAL_INFORMATION_PROTECT on the private
     * receiver and becomes PERSONAL_INFORMATION_PROTECT only if its PACKAGE_NAME matches this app.
     */
    public void reqGetPersonalInformationProtect() {
        Intent sendIntent = new Intent(REQ_GET_PERSONAL_INFORMATION_PROTECT);
        sendIntent.putExtra(KEY_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        SmartSDKApplication.getContext().sendBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION);
    }
}
