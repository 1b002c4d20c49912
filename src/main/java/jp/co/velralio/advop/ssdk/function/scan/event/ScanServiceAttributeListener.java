package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.EventListener;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;

/**
 * Told by {@link jp.co.velralio.advop.ssdk.function.scan.ScanService} of scanner status changes,
 * connection state changes and reset events. Only attribute updates must be handled; the other
 * notices do nothing unless overridden.
 */
public abstract class ScanServiceAttributeListener implements EventListener {

    /**
     * スキャナ状態変化通知.
     * @param event 新しい状態から作った属性セットを持つイベント
     */
    public abstract void attributeUpdate(ScanServiceAttributeEvent event);

    /**
     * 接続状態変化通知.
     * @param connectState 接続状態
     */
    public void changeConnectState(AsyncConnectState connectState) {
    }

    /**
     * リセット設定通知.
     * @param reason リセット理由
     */
    public void resetSetting(String reason) {
    }

    /**
     * リセットタイマ通知.
     * @param state "counting" または "not_counting"
     */
    public void resetTimer(String state) {
    }
}
