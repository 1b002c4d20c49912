/*
 * Enables or disables a visible view and shows that state through its opacity. A zero-length alpha
 * animation with fill-after holds the view at full opacity when enabled, or at 30% when disabled.
 */
package jp.co.velralio.advop.smartapp.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class KeyAvailability {

	public static void setKeyAvailability(View v, boolean isAvailable) {

		// Null, invisible and gone views are left untouched, so their enabled state does not
		// change either.
		if (null == v || View.INVISIBLE == v.getVisibility() || View.GONE == v.getVisibility()) {
			return;
		}

		// isAvailable is false and PRESS_DOWN: do PRESS_UP
        if (v.isPressed() && !isAvailable) {
        	v.setPressed(false);
        }

        v.setEnabled(isAvailable);

		if (isAvailable) {
			// An alpha of 1 to 1 restores full opacity and replaces any earlier dimming animation
			// on the view.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillBefore(false);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
        } else {
        	AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillBefore(false);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
        }
	}
}
