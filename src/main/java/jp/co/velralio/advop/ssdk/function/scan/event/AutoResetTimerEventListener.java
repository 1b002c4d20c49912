package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.EventListener;

/**
 * Told by {@link jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer} when its reset time has
 * come.
 */
public interface AutoResetTimerEventListener extends EventListener {

    /**
     * 自動リセット時間経過通知.
     */
    void onAutoResetTimer();
}
