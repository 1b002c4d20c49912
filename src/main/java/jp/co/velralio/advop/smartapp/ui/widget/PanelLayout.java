/*
 * Keeps a grid of PanelIconLayout children that the user reorders by dragging, and the layout
 * itself is the drag listener of every child. The drag's local state marks the dragged child. When
 * the drag starts, that child is hidden in its slot. As the pointer moves over another child, the
 * dragged child is removed and put back at the hovered position. When the drag ends, it is shown
 * again. Registered PanelListener objects are told of the start, the end and the final update, and
 * the application's reset timer is stopped for as long as the drag lasts.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;

public class PanelLayout extends GridLayout implements View.OnDragListener {

    private static final String TAG = "SA:UI:WG:PnlLyout";

    /**
     * Set once from the configuration's layout direction. It decides which half of a hovered child
     * means "insert after it".
     */
    boolean mIsRtl = false;
    /**
     * A copy-on-write list, so each loop over it works on a snapshot. A listener added or removed
     * inside a callback does not disturb the loop in progress.
     */
    private List<PanelListener> mListeners = new CopyOnWriteArrayList<PanelListener>();
    private SmartAppApplication mApplication;

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context must be a SmartAppApplication or this cast throws. It is kept to
        // reach the reset timer during drags.
        mApplication = ((SmartAppApplication) context.getApplicationContext());
        if (View.LAYOUT_DIRECTION_RTL == context.getResources().getConfiguration().getLayoutDirection()) {
            mIsRtl = true;
        }

        // getLayoutTransition is null unless a transition was set on this layout. When one exists,
        // appear and disappear animations are turned off, so the remove-and-re-add steps during a
        // drag do not animate; change animations stay on.
        LayoutTransition layoutTransition = getLayoutTransition();
        if (layoutTransition != null) {
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        }
        setUseDefaultMargins(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only PanelIconLayout children are accepted, because handleDragEntered casts the dragged
        // child to that type.
        if (!(child instanceof PanelIconLayout)) {
            throw new RuntimeException("This child is not PanelIconLayout :" + child);
        }
        // Every child gets this layout as its drag listener, so onDrag runs once per child for
        // each drag event. Re-adds during a drag pass through here again.
        child.setOnDragListener(this);
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    /**
     * Each listener is asked, but only the last one's answer is kept. With no listeners the result
     * is false.
     */
    public boolean isPanelDragStarted(View view) {
        boolean rtn = false;
        for (PanelListener listener : mListeners) {
            rtn = listener.isPanelDragStarted(view);
        }
        return rtn;
    }

    public void notifyDownEnded() {
        for (PanelListener listener : mListeners) {
            listener.onPanelItemDownEnded();
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Every child receives every event, so comparing v with the local state picks the role.
        // Only the dragged child handles start and end, so each listener hears them once. The
        // other children handle location updates and pull the dragged child next to themselves.
        switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            if (v == event.getLocalState()) {
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemDragStarted(v);
                }
                handleDragStarted(v);
                // The reset timer is stopped for the drag and restarted at drag end with the same
                // reason.
                mApplication.getSmartAppService().getAppReset()
                        .stopTimer(SmartAppReset.ResetStopReason.PANEL_DRAGGING);
            }
            break;
        case DragEvent.ACTION_DRAG_LOCATION:
            if (v != event.getLocalState()) {
                handleDragEntered(v, event);
            }
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            if (v == event.getLocalState()) {
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemDragEnded(v);
                }
                // Visibility is restored before onPanelItemUpdate, so listeners see the final
                // order with the panel visible.
                handleDragEnded(v, event);
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemUpdate();
                }
                mApplication.getSmartAppService().getAppReset()
                        .startTimer(SmartAppReset.ResetStopReason.PANEL_DRAGGING);
            }
            break;
        default:
            break;
        }
        // Returning true, above all for ACTION_DRAG_STARTED, keeps the view receiving the rest of
        // the drag's events.
        return true;
    }

    public void trash(View view) {
        removeView(view);
    }

    /**
     * Duplicates are ignored, so a listener is called once per event however often it registers.
     */
    public void registerListener(PanelListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(PanelListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Hides the dragged child but keeps its slot. It is removed and put back at the same index as
     * INVISIBLE, which still takes up layout space, so a gap shows where it was. Nothing happens
     * if v is not a child.
     */
    private void handleDragStarted(final View v) {
        int childIndex = indexOfChild(v);
        if (childIndex >= 0) {
            int idx = indexOfChild(v);
            removeView(v);
            v.setVisibility(View.INVISIBLE);
            addView(v, idx);
        }
    }

    private void handleDragEnded(final View v, final DragEvent event) {
        int childIndex = indexOfChild(v);
        if (childIndex >= 0) {
            int idx = indexOfChild(v);
            removeView(v);
            v.setVisibility(View.VISIBLE);
            addView(v, idx);
        }
    }

    private void handleDragEntered(final View v, final DragEvent event) {
        int enteredIndex = indexOfChild(v);
        int oldIndex = indexOfChild((View) event.getLocalState());
        if ((enteredIndex >= 0 && oldIndex >= 0)) {
            // A pointer on the trailing half of the hovered child (right half in left-to-right,
            // left half in right-to-left) means insert after it. Otherwise the target is the
            // hovered index, and nothing moves if the dragged child already sits just before it.
            if (((!mIsRtl && event.getX() > (v.getWidth() / 2)) || (mIsRtl && event.getX() < (v.getWidth() / 2)))) {
                enteredIndex++;
            } else if (oldIndex == enteredIndex - 1) {
                return;
            }
            // With 9 children, hovering the trailing half of index 8 gives 9, which is clamped to
            // 8. That index equals the count after the dragged child is removed, so addView
            // appends.
            if (enteredIndex > getChildCount() - 1) {
                enteredIndex = getChildCount() - 1;
            }

            PanelIconLayout draggingView = (PanelIconLayout) event.getLocalState();
            int rest;
            // panel id 10 is kept aligned to the start of a row of three
            if (draggingView.getPanelId() == 10) {
                // Worked example: moving backward from 8 onto index 4 gives rest 1 and a target of
                // 3. Moving forward from 0 onto index 5 with 9 children gives rest 2; since 5+2 <
                // 9, the target becomes 6.
                rest = enteredIndex % 3;
                if (rest != 0) {
                    if (enteredIndex < oldIndex) {
                        enteredIndex -= rest;
                    } else if (enteredIndex + rest < getChildCount()) {
                        enteredIndex += rest - 1;
                    }
                }
            }

            // Removing first shifts the later children down by one, so enteredIndex counts
            // positions in the list without the dragged child.
            removeView(draggingView);
            addView(draggingView, enteredIndex);
        }
    }
}
