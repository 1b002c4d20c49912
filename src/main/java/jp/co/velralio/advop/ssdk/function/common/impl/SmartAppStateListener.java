/*
 * Callback the app-state receiver invokes when its configured service is already running.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

public interface SmartAppStateListener {
    /**
     * スキャナーサービス接続を確認するリスナーです。
     */
    void setSmartAppState();
}
