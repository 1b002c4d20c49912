/*
 * Callbacks through which PanelLayout reports drag start, drag end, order updates and touch-down
 * end for panels.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.view.View;

public interface PanelListener {

    void onPanelItemDragStarted(View view);

    void onPanelItemDragEnded(View view);

    void onPanelItemUpdate();

    boolean isPanelDragStarted(View view);

    void onPanelItemDownEnded();
}
