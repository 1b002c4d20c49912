package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window that closes itself through dismiss() when the back key is released while it has
 * the focus, so a subclass that animates its dismiss() closes the same way on the back key.
 */
public class BackkeyPopupWindow extends PopupWindow {

	public BackkeyPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		// Lets the content take focus, which the key listener needs in order to receive the back
		// key.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
					dismiss();
				}
				// Both the down and the up of the back key are consumed, so only the dismiss() on
				// release closes the popup.
				return true;
			}
		});
	}
}
