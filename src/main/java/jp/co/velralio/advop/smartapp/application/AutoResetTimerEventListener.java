package jp.co.velralio.advop.smartapp.application;

/**
 * AutoResetTimerタイマーイベントリスナー.
 * AutoResetTimerのタイマー時間が経過した際に通知されるリスナーです
 */
public interface AutoResetTimerEventListener {
    /**
     * タイマーイベント通知.
     * このメソッドはAutoResetTimerのタイマー時間が経過した際に通知されます。
     */
    void onAutoResetTimer();
}
