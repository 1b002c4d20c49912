package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * One panel of a PanelLayout. It carries the id of the panel it shows, and watches the touches
 * that go to its content: a long press asks the PanelLayout whether a drag may start
 * (isPanelDragStarted) and, if so, starts dragging this panel; a press released before that
 * tells the PanelLayout that the press ended (notifyDownEnded). The touches still reach the
 * content.
 */
public class PanelIconLayout extends FrameLayout {

    private int mPanelId;

    private boolean mLongPressed = false;
    private float mDownX;
    private float mDownY;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            PanelLayout panel = getPanelLayout();
            if (panel != null && panel.isPanelDragStarted(PanelIconLayout.this)) {
                startDrag(null, new View.DragShadowBuilder(PanelIconLayout.this), PanelIconLayout.this, 0);
            }
        }
    };

    public PanelIconLayout(Context context) {
        super(context);
    }

    public PanelIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelIconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPanelId() {
        return mPanelId;
    }

    public void setPanelId(int panelId) {
        mPanelId = panelId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLongPressed = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
            break;
        case MotionEvent.ACTION_UP:
            removeCallbacks(mLongPress);
            if (!mLongPressed) {
                PanelLayout panel = getPanelLayout();
                if (panel != null) {
                    panel.notifyDownEnded();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger that slides away is not a long press.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop) {
                removeCallbacks(mLongPress);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(mLongPress);
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the content does not take the press, the later events of the gesture come here
        // instead of through onInterceptTouchEvent, so they are watched the same way.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(ev);
        }
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLongPress);
        super.onDetachedFromWindow();
    }

    private PanelLayout getPanelLayout() {
        ViewParent parent = getParent();
        return (parent instanceof PanelLayout) ? (PanelLayout) parent : null;
    }
}
