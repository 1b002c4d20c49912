package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;

/**
 * LongClickRepeatAdapter
 * view button and long press
 * wrapper class (add click event)
 */
public class LongClickRepeatAdapter 
{	
	/**
	 * Default delay between repeated clicks while a long press is held.
	 */
	private static final int REPEAT_INTERVAL = 300; // msec
	/**
	 * These statics are shared by every blessed view, so only one long press at a time is tracked
	 * correctly.
	 */
	private static boolean resetTenCounterFlag = false;
	private static int sLongClickCount = 0;

	/**
	 * Mutable holder so the anonymous listeners and the runnable can share one flag for this view.
	 */
	private static class BooleanWrapper {
		public boolean value;
		public BooleanWrapper(boolean value) {
			this.value = value;
		}
	}
	
	/**
	 * Add long press method to a specified view
	 * @param view    a view
	 */
	public static void bless(final View view) {
		bless(REPEAT_INTERVAL, view);
	}
	/**
	 * Add long press method to a specified view
	 * @param view			  A view
	 * @param repeatInterval  Repeat interval of long press
	 */
	public static void bless(final int repeatInterval, final View view) {
		final Handler handler = new Handler();
		final BooleanWrapper isContinue = new BooleanWrapper(false);
		final Runnable repeatRunnable = new Runnable() {
			@Override
			public void run() {
				// stop repeating when the main activity is no longer in front
				if (SmartScanApplication.isMainActivityInFront() == false) {
					resetTenCounterFlag = true;
					isContinue.value = false;
					sLongClickCount = 0;
				}
				// A view disabled mid-press also stops the repeat; the runnable is not posted
				// again once either check fails.
				if (isContinue.value && view.isEnabled()) {
					view.performClick();
					
					handler.postDelayed(this, repeatInterval);
				}
			}
		};
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isContinue.value = true;
				// A new long press clears the reset flag and the counter, so counting starts again
				// from zero.
				resetTenCounterFlag = false;
				sLongClickCount = 0;
				handler.post(repeatRunnable);
				
				return true;
			}
		});
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A view that is no longer pressed is treated like a release. Returning false lets
				// normal touch handling, and so the long-click detection, go on.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || view.isPressed() == false) {
					resetTenCounterFlag = true;
					isContinue.value = false;
					sLongClickCount = 0;
				}
				return false;
			}
		});
	}
	/**
	 * True once the last long press has ended or been cancelled.
	 */
	public static boolean getResetTenCounterFlag() {
		return resetTenCounterFlag;
	}

	public static void upLongClickCount() {
		sLongClickCount++;
	}
	public static int getLongClickCount() {
		return sLongClickCount;
	}
}
