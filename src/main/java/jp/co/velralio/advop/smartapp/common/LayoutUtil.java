/*
 * Adjusts one view when the application configuration has a right-to-left layout direction. It
 * end-aligns non-centred text and swaps the start and end margins, then forces the view itself to
 * left-to-right.
 */
package jp.co.velralio.advop.smartapp.common;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;

public class LayoutUtil {

	public static void changeRtlLayout(View target) {

		if (null != target) {
			Configuration config = SmartAppApplication.getContext().getResources().getConfiguration();
			int direction = config.getLayoutDirection();
			// A value of 1 is the right-to-left direction. In left-to-right configurations the
			// view is not changed.
			if (1 == direction) {
				// Only gravity exactly equal to CENTER is kept. A combined gravity such as
				// CENTER_VERTICAL|START is not equal to it and becomes END.
				if ((target instanceof TextView) && (Gravity.CENTER != ((TextView) target).getGravity())) {
					((TextView) target).setGravity(Gravity.END);
					target.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

				} else if ((target instanceof EditText) && (Gravity.CENTER != ((EditText) target).getGravity())){
					((EditText) target).setGravity(Gravity.END);
					target.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				}
				// The cast requires margin layout params. For example, start 8 and end 0 become
				// start 0 and end 8.
				ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) target.getLayoutParams());
				if (null != params){
					int start = params.getMarginStart();
					int end = params.getMarginEnd();
					params.setMarginEnd(start);
					params.setMarginStart(end);
					target.setLayoutParams(params);
				}
				// With the direction now LTR, the swapped start margin sits on the left, the same
				// side the original end margin had under RTL.
				target.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
		}
	}
}
