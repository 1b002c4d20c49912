/*
 * Specialises the processing popup for printing: after the base view is built, it inflates the
 * print content into the popup base and starts a frame-flipping animation. Job state arrives in
 * the APP_STATE and JOB_STATE parameters of updateView. onNotifyJobStatus shows the stop button
 * and runs the animation while printing is PROCESSING. It hides both for completed, aborted,
 * cancelled or stopped jobs, or when no printing info is present.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PrintJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobPrintingInfo;

public class PrintProcessingFragment extends PrintProcessingBaseFragment {
	private static final String TAG = "SS:MN:PrntPr";
	
	private RelativeLayout mPrintingPopupView = null;
	private FrameLayout mPrintingAnimationContainer;
	private ViewFlipper mPrintingAnimationFlipper = null;
	/**
	 * Static, so it holds only the instance created by the latest newInstance call.
	 */
	private static Fragment mFragment;
	
	public static Fragment newInstance() {
		mFragment = new PrintProcessingFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView print");
		View parent = super.onCreateView(inflater, container, savedInstanceState);
		mPrintingPopupView = (RelativeLayout) parent;

		ViewGroup viewBase = (ViewGroup)parent.findViewById(R.id.main_send_running_base);
		inflater.inflate(R.layout.view_print_running, viewBase, true);

		mPrintingAnimationContainer = (FrameLayout) mPrintingPopupView.findViewById(R.id.container_anime);
		setPrintingAnimation();
		// Called with a null param, which updateView passes over, so the initial view stays as
		// inflated.
		updateView(true, null);

		return parent;
	}

	/**
	 * APP_STATE is used only when it is a ScanJobAttributeSet, while JOB_STATE is cast directly.
	 * When both are present the status is applied twice, APP_STATE first, so JOB_STATE decides the
	 * final view.
	 */
	protected void updateView(boolean open, ParamSet param) {
		ScanJobAttributeSet attrSet;

		if (param != null) {
			Object stateParamObj = param.get("APP_STATE");
			if (stateParamObj != null) {
				if (stateParamObj instanceof ScanJobAttributeSet) {
					attrSet = (ScanJobAttributeSet) stateParamObj;
					onNotifyJobStatus(attrSet);
				}
			}
			attrSet = (ScanJobAttributeSet)param.get("JOB_STATE");
			if (attrSet!=null) {
				onNotifyJobStatus(attrSet);
			}
		}
	}

	private void setPrintingAnimation() {
		Logger.d(TAG, "setScanningAnimation()");

		LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
		// Inflated from the application context with no parent, then added to the container by
		// hand.
		mPrintingAnimationFlipper = (ViewFlipper)inflater.inflate(R.layout.flipper_anim_print, null, false);
		mPrintingAnimationContainer.addView(mPrintingAnimationFlipper);
		// 80 ms per frame, about 12.5 frames per second.
		mPrintingAnimationFlipper.setFlipInterval(80);
		mPrintingAnimationFlipper.startFlipping();
	}
	
	private void startAnimation() {
		// The isFlipping checks make repeated start or stop calls from status updates harmless.
		if (mPrintingAnimationFlipper != null && !mPrintingAnimationFlipper.isFlipping()) {
			mPrintingAnimationFlipper.startFlipping();
		}
	}

	private void stopAnimation() {
		if (mPrintingAnimationFlipper != null && mPrintingAnimationFlipper.isFlipping()) {
			mPrintingAnimationFlipper.stopFlipping();
		}
	}

	private void onNotifyJobStatus(ScanJobAttributeSet attributeSet) {

		if (attributeSet != null) {
			ScanJobPrintingInfo jobInfo = (ScanJobPrintingInfo) attributeSet.get(ScanJobPrintingInfo.class);
			// A job set without printing info is treated like a finished job.
			if (jobInfo == null) {
				hideStopButton();
				stopAnimation();
				return;
			} else {
				PrintJobState printState =  jobInfo.getPrintingState();
				
				switch (printState) {
				case PROCESSING:
					//show stop button and animation
					showStopButton();
					startAnimation();
					break;
				case COMPLETED:
					hideStopButton();
					stopAnimation();
					break;
				case ABORTED:
					hideStopButton();
					stopAnimation();
					break;
				case CANCELED:
					hideStopButton();
					stopAnimation();
					break;
				case PROCESSING_STOPPED:
					hideStopButton();
					stopAnimation();
					break;
				// Any other state leaves the button and animation as they are.
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView");
		// The flipper is stopped and removed before its references are cleared, so the next
		// onCreateView builds a fresh one.
		if (mPrintingAnimationFlipper != null) {
			mPrintingAnimationFlipper.stopFlipping();
			mPrintingAnimationContainer.removeView(mPrintingAnimationFlipper);
			mPrintingAnimationFlipper = null;
		}
		mPrintingPopupView = null;
		mPrintingAnimationContainer = null;
		super.onDestroyView();
	}

}
