package jp.co.velralio.advop.ssdk.function.common.impl;

import java.util.LinkedHashMap;

/**
 * The listener interface for collecting asynchronous event.
 */
public interface AsyncEventListener {

    /**
     * Called when asynchronous connect state is received.
     * Usually called with broadcast receiver.
     */
    void onReceiveConnectState();

    /**
     * Called when asynchronous state is received.
     * Usually called with broadcast receiver.
     *
     * @param state The map of authentication
     */
    void onReceiveAuthStateEvent(LinkedHashMap<String, String> state);

    /**
     * Called when asynchronous auth setting change is received.
     * Usually called with broadcast receiver.
     *
     * @param state The map of settings
     */
    void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> state);

    /**
     * Called when asynchronous app event is received.
     * Usually called with broadcast receiver.
     *
     * @param appId The app id
     */
    void onReceiveAppEvent(String appId);

    /**
     * Called when asynchronous job event is received.
     * Usually called with broadcast receiver.
     *
     * @param jobId The job id
     */
    void onReceiveJobEvent(String jobId);

    /**
     * Called when asynchronous fax receive event is received.
     * Usually called with broadcast receiver.
     *
     * @param faxInfob The fax id
     */
    void onReceiveFaxReceiveEvent(String faxInfob);
    
    /**
     * Called when asynchronous reset setting event is received.
     * Usually called with broadcast receiver.
     *
     * @param uid the user id
     */
    void onReceiveResetSettingEvent(String uid);
    
    /**
     * Called when asynchronous reset timer event is received.
     * Usually called with broadcast receiver.
     *
     * @param extras the extra information
     */
    void onReceiveResetTimerEvent(String extras);
}
