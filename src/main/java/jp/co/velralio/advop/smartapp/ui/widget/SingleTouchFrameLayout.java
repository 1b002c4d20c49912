/*
 * Frame layout that takes over any gesture with more than one pointer, so its children get only
 * single-touch input unless a process-wide flag allows multi-touch.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SingleTouchFrameLayout extends FrameLayout {

    /**
     * Static, so one setting covers every instance in the process.
     */
    private static boolean MultiTouchable = false;

    public SingleTouchFrameLayout(Context context) {
        super(context);
    }

    public SingleTouchFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SingleTouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With one pointer, or with multi-touch allowed, the result of super.onTouchEvent decides
        // interception. Otherwise returning true takes the gesture away from the children.
        if (event.getPointerCount() <= 1 || MultiTouchable) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public static void setMultiTouchable(boolean isEnable) {
        SingleTouchFrameLayout.MultiTouchable = isEnable;
    }

    public static boolean getMultiTouchable() {
        return SingleTouchFrameLayout.MultiTouchable;
    }
}
