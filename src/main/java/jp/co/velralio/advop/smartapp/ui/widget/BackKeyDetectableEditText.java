/*
 * An EditText that reports a back-key release, caught before the input method sees it, as a Done
 * editor action, and that swallows long key presses; all three constructors apply the same setup.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.common.Logger;

public class BackKeyDetectableEditText extends EditText {

	private static final String TAG = "SS:WG:BKET";

	public BackKeyDetectableEditText(Context context) {
		super(context);
		final int id = getId();
		// Pointing every focus direction at the view's own id keeps directional focus moves on
		// this field.
		setNextFocusForwardId(id);
		setNextFocusUpId(id);
		setNextFocusDownId(id);
		setNextFocusRightId(id);
		setNextFocusLeftId(id);

		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public BackKeyDetectableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int id = getId();
		setNextFocusForwardId(id);
		setNextFocusUpId(id);
		setNextFocusDownId(id);
		setNextFocusRightId(id);
		setNextFocusLeftId(id);

		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public BackKeyDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final int id = getId();
		setNextFocusForwardId(id);
		setNextFocusUpId(id);
		setNextFocusDownId(id);
		setNextFocusRightId(id);
		setNextFocusLeftId(id);

		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	// Detect back key press before the IME handles it.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The mask keeps only the low action bits, so the check against ACTION_UP holds even if
		// higher bits are set.
		final int action = (event.getAction() & 0xff);
		// Only the key release triggers, so one press fires the Done action once rather than on
		// both down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			Logger.d(TAG, "BackKey Pressed");
			// Notify EditorAction which is same with the action pressing enter key
			onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		// The event still goes to the superclass, so default back-key handling runs after the Done
		// action.
		return super.onKeyPreIme(keyCode, event);
	}

	// Consume all long presses
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Returning true marks every long press as handled, so the default long-press behaviour
		// never runs.
		return true;
	}

}
