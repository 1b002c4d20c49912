package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * The listener interface for collecting user authentication event.
 */
public interface AuthEventListener {

    /**
     * Enum for authentication event.
     *
     * The event the client can receive data from.
     */
    public enum AuthEvent {
        /**
         * Listeners receive one of these constants together with a Bundle whose contents depend on
         * the event.
         */
        AUTH_STATE_CHANGED,
        AUTH_SETTING_CHANGED,
        AUTH_SETTING_CHANGED_DETAIL,
        AUTH_RES_LOGIN_USER_INFO,
        AUTH_CANCEL_DISPLAY_LOGIN_SCREEN,
        /**
         * This constant name is spelled AUTU, and callers must use it exactly as written.
         */
        AUTU_ONESHOT_AUTH,
        AUTH_CANCEL_ONESHOT_AUTH
    }

    /**
     * Called when auth info is received.
     * Usually called with broadcast receiver.
     *
     * @param e the event
     * @param b the user information
     */
    public void onReceiveAuthEvent(AuthEvent e, Bundle b);
}
