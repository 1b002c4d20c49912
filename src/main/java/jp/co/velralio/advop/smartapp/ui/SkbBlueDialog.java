/*
 * Hosts a soft keyboard in a dialog through its own SkbManager. While the keyboard is being
 * dismissed, it swallows touches. When the keyboard is open, a touch outside the registered target
 * view fires the editor's done action and starts a touch lock of up to TOUCH_LOCK_TIMEOUT ms.
 * Touches are consumed until an ACTION_UP arrives or the lock expires, and then normal dispatch
 * resumes. Opening the keyboard stops the app service's reset timer with reason SKB_EXEC, and
 * closeSkb restarts it.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

public class SkbBlueDialog extends BlueDialog {

	/** Timeout to reenable inside touch event after disabling it. **/
	private static long TOUCH_LOCK_TIMEOUT = 2000;
	
	private boolean mSkbClosing = false;
	private long mSkbClosingLockTimeout = 0;
	private SkbManager mSkbManager;
	private SmartAppActivity mActivity;
	
	public SkbBlueDialog(Activity activity) {
		super(activity);
		// Keyboard state for this dialog lives in this SkbManager, separate from the one the
		// activity keeps.
		mSkbManager = new SkbManager(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The cast throws ClassCastException unless the activity is a SmartAppActivity, which is
		// needed for getAppService.
		mActivity = (SmartAppActivity)activity;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		
		// The outside touch is consumed because ret stays true, so it never reaches the dialog's
		// views.
		if(isOpenSkb() && !mSkbManager.isInsideTargetView(ev)) {
			notifyEditorActionDone();
			mSkbClosing = true;
			mSkbClosingLockTimeout = SystemClock.uptimeMillis() + TOUCH_LOCK_TIMEOUT;
		} else if(mSkbClosing) {
            long now = SystemClock.uptimeMillis();

            // Example: an outside ACTION_DOWN at uptime 5000 sets the deadline to 7000. The
            // following MOVE events are swallowed, and the first ACTION_UP clears the flag while
            // itself still being consumed. If that UP is lost, the first event after 7000 clears
            // the flag instead.
            if (ev.getAction() == MotionEvent.ACTION_UP ||
					now > mSkbClosingLockTimeout) {
				mSkbClosing = false;
			}
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		
		return ret;
	}
    public boolean isOpenSkb() {
        return mSkbManager.isOpenSkb();
    }
    
    public void openSkb(EditText edit, View targetView) {
    	mSkbManager.askOpenSkb(edit, targetView, null);
    	
    	SmartAppService appService = mActivity.getAppService();
		SmartAppReset appReset = appService.getAppReset();
		appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    
    public void openSkb(EditText edit, View targetView, Integer inputType) {
    	mSkbManager.askOpenSkb(edit, targetView, inputType);
    	
    	SmartAppService appService = mActivity.getAppService();
		SmartAppReset appReset = appService.getAppReset();
		appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    
    public void closeSkb() {
    	mSkbManager.askCloseSkb();
    	
    	SmartAppService appService = mActivity.getAppService();
		SmartAppReset appReset = appService.getAppReset();
		appReset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    
    public void notifyEditorActionDone() {
    	mSkbManager.notifyEditorActionDone();
    }
}
