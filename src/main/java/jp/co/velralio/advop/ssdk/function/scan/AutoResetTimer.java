/*
 * Fires the registered listeners once the device has gone unused until an uptime deadline, by
 * posting one self-reposting Runnable to the supplied Handler. startTimer clears a stop reason
 * and, once no reasons remain and the interval is positive, sets the deadline to now plus the
 * interval and posts the runnable if none is pending. stopTimer records a reason bit and moves the
 * deadline into a saved slot, so the pending run finds no deadline and ends without notifying.
 * restartTimer is a throttled startTimer, and setIntervalTime cancels any pending run.
 */
package jp.co.velralio.advop.ssdk.function.scan;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;

/**
 * <p>操作を行わないと、一定時間経過で自動的に初期化処理を呼び出すタイマです。
 *
 */
public final class AutoResetTimer {
    
    private static final String TAG = "SS:SN:AtRstTmr";

    /***
     * タイムアウトとみなす、リセット時刻までの残り時間の余裕。
     */
    private static final long MARGIN = 500L;

    
    private final Handler mHandler;

    private final List<AutoResetTimerEventListener> mTimerEventListeners = new ArrayList<AutoResetTimerEventListener>();

    /**
     *  AutoResetTimer の時間間隔
     */
    private long mInterval = 0L;
    /**
     * AutoResetTimerが拾うべきdispatch移行の時間
     */
    private Long mResetTime = null;
    /**
     * AutoResetTimerが動作しない要因のリスト
     */
    private final BitSet mStopReasons = new BitSet();
    
    /**
     * Gate for restartTimer: cleared when a restart is accepted and set back by a one-shot Timer
     * thread one second later.
     */
    private boolean isOpeEventAvailable = true;
    /**
     * mResetTime 保存領域（タイマー停止時に退避）
     */
    private Long mTempResetTime = null;
    /**
     * Timeout {@link AutoResetTimer#TIMEOUT}
     */
    private Runnable mTimeout = null;
    /**
     * Guards mTimeout, which is non-null only while TIMEOUT is posted and not yet finished, so
     * startTimer never posts it twice.
     */
    private final Object mLockTimeout = new Object();


    // mResetTime に達するまで自身を再投稿し、達したらリスナーを呼ぶ
    Runnable TIMEOUT = new Runnable() {
        @Override
        public synchronized void run() {
            // The deadline is read once into a local, so a concurrent stopTimer or startTimer
            // changing the field cannot split the null check from its use.
            Long resetTime = mResetTime;
            if (resetTime != null) {
                long now = SystemClock.uptimeMillis();
                // Example: deadline 10300, now 9900; 10300 < 10400, so the listeners fire. With
                // now 9700, 10300 is not below 10200, so the runnable is posted again for 10300.
                if (resetTime < now + MARGIN) {
                    // 既に過ぎ去っていればリスナーを呼ぶ
                    synchronized (mLockTimeout) {
                        mTimeout = null;
                    }
                    notifyTimerEventListeners();
                    return;
                } else {
                    // まだであれば、再び設定する
                    mHandler.postAtTime(this, resetTime);
                    return;
                }        
            }
            // A null deadline means stopTimer ran; mTimeout is cleared so a later startTimer posts
            // afresh.
            synchronized (mLockTimeout) {
                mTimeout = null;
            }
        }
    };
    
    /***
     * イベントをリスナーに通知する。<br>
     */
    private void notifyTimerEventListeners() {
        AutoResetTimerEventListener[] timerEventListeners;
        synchronized (mTimerEventListeners) {
            // Listeners are copied under the lock and called outside it, so a callback may add or
            // remove listeners without a ConcurrentModificationException.
            timerEventListeners = mTimerEventListeners.toArray(new AutoResetTimerEventListener[mTimerEventListeners.size()]);
        }
        if (timerEventListeners.length > 0) {
            for (AutoResetTimerEventListener listener : timerEventListeners) {
                listener.onAutoResetTimer();
            }
        }
    }

    /**
     * コンストラクタ
     * @param handler Handler
     */
    public AutoResetTimer(Handler handler) {
        mHandler = handler;
    }

    /**
     * Autoresetの時間をセットする
     * @param time リセットする時間
     */
    public void setIntervalTime(long time) {
        mInterval = time;
        Log.i(TAG, "set interval time:" + time / 1000);
        synchronized (mLockTimeout) {
            // Only the pending run is cancelled; the new interval is used from the next
            // startTimer.
            if (mTimeout != null) {
                mHandler.removeCallbacks(mTimeout);
                mTimeout = null;
            }
        }
    }

    /***
     * タイムアウトリスナーを登録する。<br>
     * @see AutoResetTimerEventListener
     * @param listener リスナー 本API用に定義された{@link AutoResetTimerEventListener}
     * @return 登録状況。 既に登録済みの場合も true。
     */
    public boolean addAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (mTimerEventListeners) {
            // A duplicate is ignored but still reported as true.
            if (!mTimerEventListeners.contains(listener)) {
                mTimerEventListeners.add(listener);
            }
        }
        return true;
    }

    /***
     * タイムアウトリスナーを削除する。<br>
     * @see AutoResetTimerEventListener
     * @param listener リスナー 本API用に定義された{@link AutoResetTimerEventListener}
     * @return 削除状況。 登録されていない場合は false。
     */
    public boolean removeAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (mTimerEventListeners) {
            if (!mTimerEventListeners.contains(listener)) {
                return false;
            }
            mTimerEventListeners.remove(listener);
        }
        return true;
    }

    // Stop系APIで設定した外乱要因を解除する。
    /**
     * 外乱要因を解除してタイマーを開始する
     * @param reason   外乱要因
     */
    public synchronized void startTimer(Enum<?> reason) {
        // The bit index is the enum ordinal, so constants of different enum types with the same
        // ordinal share one bit.
        if (reason != null) {
            mStopReasons.clear(reason.ordinal());
        }
        if (mStopReasons.isEmpty() && mInterval > 0) {
            // Each accepted call moves the deadline forward; if a run is already pending, it sees
            // the later deadline and reposts itself to it.
            mResetTime = SystemClock.uptimeMillis() + mInterval;
            synchronized (mLockTimeout) {
                if (mTimeout == null) {
                    mTimeout = TIMEOUT;
                    mHandler.postAtTime(mTimeout, mResetTime);
                } else {
                    Log.i(TAG, "startTimer: already running");
                }
            }
        }
    }

    /**
     * 外乱要因なし
     */
    public void startTimer() {
        startTimer(null);
    }

    /**
     * タイマーを一時停止する。
     *
     * @param reason 理由
     */
    public synchronized void stopTimer(Enum<?> reason) {
        // リセット動作を停止す
        mStopReasons.set(reason.ordinal());
        // The deadline is kept so getTimeoutMillis can still report it while the timer is stopped.
        mTempResetTime = mResetTime;
        mResetTime = null;
    }

    /**
     * タイマーを再起動する。
     *
     */

    public synchronized void restartTimer() {
        // Calls within one second of an accepted restart are dropped without starting the timer.
        if (isOpeEventAvailable) {
            isOpeEventAvailable = false;
            startTimer();

            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isOpeEventAvailable = true;
                }
            };
            timer.schedule(task, 1 * 1000);
        }
    }

    /**
     * タイムアウト時間を取得する。
     * @return タイムアウト時間
     */
    public Long getTimeoutMillis() {
        // Result: Long.MAX_VALUE when the interval is not positive, else the active deadline, else
        // the saved one, else 0; deadlines are uptime milliseconds.
        Long time = 0L;
        if (mInterval <= 0) {
            time = Long.MAX_VALUE;
        } else if (mResetTime != null) {
            time = mResetTime;
        } else if (mTempResetTime != null) {
            time = mTempResetTime;
        }
        return time;
    }

    /**
     * 確認
     * @param reason 理由
     * @return 停止要因として設定されているか
     */
    public boolean getStopReason(Enum<?> reason) {
        // Returns false for a reason never set, or one cleared by startTimer.
        return mStopReasons.get(reason.ordinal());
    }
}
