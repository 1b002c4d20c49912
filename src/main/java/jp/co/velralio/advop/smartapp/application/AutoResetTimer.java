/*
 * Counts down a resettable interval on an Android Handler and notifies listeners when it expires.
 * startTimer posts one TIMEOUT runnable at uptime plus the interval, and later calls only push
 * mResetTime back. The pending runnable reposts itself until the deadline is within MARGIN of now.
 * mTimeout is a token: non-null means nothing is posted. Stop reasons block starts until every one
 * is cleared.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class AutoResetTimer {
    private static final String TAG = "SS:AP:AtRstTmr";

    private final List<AutoResetTimerEventListener> mTimerEventListeners = new ArrayList<AutoResetTimerEventListener>();
    private long mInterval = 0L;
    private Long mResetTime = null;
    private Long mTempResetTime = null;
    private final BitSet mStopReasons = new BitSet();
    /**
     * Example: with interval 3000, a start at 1000 and a restart at 2000 give one post at 4000.
     * There 5000 >= 4500, so it reposts at 5000, where 5000 < 5500 fires.
     */
    private static final long MARGIN = 500L;
    private final Handler mHandler;

    Runnable TIMEOUT = new Runnable() {

        @Override
        public void run() {
            if (null != mResetTime) {
                long now = SystemClock.uptimeMillis();
                // The reset time was pushed back while waiting: wait again
                if (mResetTime >= now + MARGIN) {
                    Log.i(TAG, "### DEBUG ### re-post");
                    mHandler.postAtTime(this, mResetTime);
                    return;
                } else {
                    Log.i(TAG, "### DEBUG ### timeout");
                    mTimeout = TIMEOUT;
                    notifyTimerEventListeners();
                    return;
                }
            }

            // Stopped, so mResetTime is null: hand back the token without notifying, so the next
            // startTimer can post again.
            mTimeout = TIMEOUT;
        }
    };

    Runnable mTimeout = TIMEOUT;

    public AutoResetTimer(Handler handler) {
        mHandler = handler;
    }

    public boolean addAutoResetTimerEventListener(
            AutoResetTimerEventListener listener) {

        if (null == listener) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!mTimerEventListeners.contains(listener)) {
            mTimerEventListeners.add(listener);
        }
        return true;
    }

    public boolean removeAutoResetTimerEventListener(
            AutoResetTimerEventListener listener) {

        boolean result = false;
        if (null == listener) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!mTimerEventListeners.contains(listener)) {
            result = false;
        } else {
            mTimerEventListeners.remove(listener);
            result = true;
        }
        return result;
    }

    private void notifyTimerEventListeners() {
        // Iterates a copy so a listener may add or remove listeners during the callback.
        for (AutoResetTimerEventListener listener : new ArrayList<AutoResetTimerEventListener>(mTimerEventListeners)) {
            listener.onAutoResetTimer();
        }
    }

    public void setIntervalTime(long time) {
        mInterval = time;
        // Drops any pending post and restores the token, so the next startTimer schedules afresh
        // with the new interval.
        mHandler.removeCallbacks(TIMEOUT);
        mTimeout = TIMEOUT;
    }

    public void startTimer(Enum<?> reason) {

        if (null != reason) {
            mStopReasons.clear(reason.ordinal());
        }

        // Posts only when every stop reason is cleared and the interval is positive.
        if (!mStopReasons.isEmpty() || mInterval <= 0L) {
            return;
        }

        mResetTime = SystemClock.uptimeMillis() + mInterval;
        if (null != mTimeout) {
            Log.i(TAG, "### DEBUG ### startTimer: post ");
            mHandler.postAtTime(mTimeout, mResetTime);
            mTimeout = null;
        }
    }

    public Long getTimeoutMillis() {

        Long result = Long.valueOf(0L);
        if (mInterval <= 0L) {
            // A non-positive interval means no timeout; with neither time set the result is 0.
            result = Long.MAX_VALUE;
        } else {
            if (null != mResetTime) {
                result = mResetTime;
            } else if (null != mTempResetTime) {
                result = mTempResetTime;
            }
        }
        return result;
    }

    public void startTimer() {
        startTimer(null);
    }

    public void stopTimer(Enum<?> reason) {
        Log.i(TAG, "### DEBUG ### stopTimer");
        // reason must be non-null. The pending runnable is not removed; when it finds mResetTime
        // null it only restores the token.
        mStopReasons.set(reason.ordinal());
        mTempResetTime = SystemClock.uptimeMillis() + mInterval;
        mResetTime = null;
    }

    public boolean getStopReason(Enum<?> reason) {
        Log.i(TAG, "### DEBUG ### getStopReason");
        return mStopReasons.get(reason.ordinal());

    }

}
