/*
 * Enables or disables a view and shows the state by opacity: full alpha when enabled, 0.3 when
 * disabled. Null, INVISIBLE and GONE views are left unchanged.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * KeyAvailability
 * enable/disable one Button or ImageView and set animation. 
 */
public class KeyAvailability {
	public static void setKeyAvailability(View v, boolean isEnable) {
		if (v != null && v.getVisibility() != View.INVISIBLE && v.getVisibility() != View.GONE) {
			// Clear the pressed state first so a view disabled mid-press is not left drawn
			// pressed.
			if (v.isPressed() && !isEnable) {
				v.setPressed(false);
			}
			v.setEnabled(isEnable);

			if (isEnable) {
				AlphaAnimation anim = new AlphaAnimation(1.0F, 1.0F);
				// Zero duration with fill-after applies the alpha at once and keeps it after the
				// animation ends.
				anim.setDuration(0);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				v.startAnimation(anim);
			} else {
				AlphaAnimation anim = new AlphaAnimation(0.3F, 0.3F);
				anim.setDuration(0);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				v.startAnimation(anim);
			}
		}
	}
}
