/*
 * Posts a stored Runnable to the main thread each time a touch on the view ends, without consuming
 * the event.
 */
package jp.co.velralio.advop.smartscanner.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class ListViewOntouchListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 指を離したときに登録された処理をメインスレッドで実行
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            mHandler.post(mRunnable);
        }
        // Returning false lets the view go on handling the touch normally.
        return false;
    }

    public void setRunnable(final Runnable r) {
        mRunnable = r;
    }
}
