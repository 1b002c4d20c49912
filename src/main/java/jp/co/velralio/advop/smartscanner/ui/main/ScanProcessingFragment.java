/*
 * Drives the progress popup shown while a scan job runs. It keeps the scanned-page count and
 * remaining memory taken from job and service attribute sets in a ParamSet, shows them with the
 * registered destination count, and runs one of three frame-flipping animations picked by the mode
 * value. updateView is the entry point for new state: it forwards job attributes to
 * onNotifyJobStatus, which starts, pauses or clears by job state, and it redraws only while the
 * view exists. Counters live in fields rather than in views, so they outlast view destruction, and
 * their reset can be deferred through mIsClearParam.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.common.ProcessingFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;

public class ScanProcessingFragment extends ProcessingFragment {
	private static final String TAG = "SS:MN:ScnPrcssng";

	/**
	 * Holds the most recently created instance; each newInstance call replaces it.
	 */
	private static Fragment mFragment = null;

	private RelativeLayout mScanningPopupView;
	private TextView mSendCountText;
	private TextView mAddrCountText;
	private TextView mMemoryText;
	private TextView mMemoryLabelText;
	private FrameLayout mScanningAnimationContainer;
	/**
	 * Points at whichever of the three flippers below is attached to the animation container, or
	 * null before the first selection and after the view is destroyed.
	 */
	private ViewFlipper mScanningAnimationFlipper = null;
	private ViewFlipper mScanOnlyFlipper = null;
	private ViewFlipper mSendOnlyFlipper = null;
	private ViewFlipper mScanSendFlipper = null;

	/**
	 * Last remaining-memory percentage and scanned-page count, kept outside the views so a
	 * recreated view can show them again.
	 */
	private int mMemory = 0;
	private int mSendCount = 0;

	/**
	 * Set when a counter reset must wait; onDestroyView performs the reset and then clears the
	 * flag.
	 */
	private boolean mIsClearParam = false;

	/**
	 * Mode of the animation now shown versus the mode last requested; updateView swaps the
	 * animation when they differ.
	 */
	int mScanningAnimation = 0;
	int mNextScanningAnimation = 0;

	public static Fragment newInstance() {
		mFragment = new ScanProcessingFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");

		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		mScanningPopupView = (RelativeLayout) rootView;
		ViewGroup baseView = (ViewGroup) rootView.findViewById(R.id.main_send_running_base);
		inflater.inflate(R.layout.view_running, baseView, true);
		mSendCountText = (TextView) mScanningPopupView
				.findViewById(R.id.text_cur_original_num);
		mAddrCountText = (TextView) mScanningPopupView
				.findViewById(R.id.text_total_dest_num);
		mMemoryText = (TextView) mScanningPopupView
				.findViewById(R.id.text_rest_memory_num);
		mMemoryLabelText = (TextView) mScanningPopupView
				.findViewById(R.id.txt_runnning_send_memory);
		mScanningAnimationContainer = (FrameLayout) mScanningPopupView
				.findViewById(R.id.container_anime);
		// The flippers are inflated with a null parent, so setScanningAnimation can attach
		// whichever one the mode needs.
		mScanOnlyFlipper = (ViewFlipper) inflater.inflate(R.layout.flipper_anim_scan, null, false);
		mSendOnlyFlipper = (ViewFlipper) inflater.inflate(R.layout.flipper_anim_send, null, false);
		mScanSendFlipper = (ViewFlipper) inflater.inflate(R.layout.flipper_anim_scan_and_send, null, false);

		// Applies any mode that arrived before the view existed, then fills the texts from the
		// stored counters, since a null param only redraws.
		setScanningAnimation(mNextScanningAnimation);

		updateView(true, null);

		return rootView;
	}

	@Override
	protected void updateView(boolean show, ParamSet param) {
		if (param != null) {
			Object obj = param.get("APP_STATE");
			if (obj != null) {
				if (obj instanceof ScanJobAttributeSet) {
					ScanJobAttributeSet jobAttributes = (ScanJobAttributeSet) obj;
					onNotifyJobStatus(jobAttributes);
				}
				else if (obj instanceof ScanServiceAttributeSet) {
					ScanServiceAttributeSet serviceAttributes = (ScanServiceAttributeSet)obj;
					// Only the memory value is read from service attributes; a set without it
					// leaves the previous percentage.
					ScannerRemainingMemory remainingMemory = (ScannerRemainingMemory) serviceAttributes
							.get(ScannerRemainingMemory.class);
					if (remainingMemory != null) {
						mMemory = remainingMemory.getRemainingMemory();
					}
					Logger.d(TAG, "setScanningAnimation");
				}
			}

			// JOB_STATE is read independently of APP_STATE, so one ParamSet can carry both and
			// both are applied in this order.
			ScanJobAttributeSet jobStateAttributes = (ScanJobAttributeSet) param.get("JOB_STATE");
			if (jobStateAttributes != null) {
				onNotifyJobStatus(jobStateAttributes);
			}

			// The mode is only recorded here; the animation changes below, and only when the view
			// exists and show is true.
			if (param.containsKey("MODE")) {
				mNextScanningAnimation = param.getInt("MODE", 0);
			}
		}

		if (mScanningPopupView != null && show) {
			if (mScanningAnimation != mNextScanningAnimation) {
				setScanningAnimation(mNextScanningAnimation);
			}
			// Memory is shown as a percentage, e.g. mMemory 45 gives "45%".
			mMemoryText.setText(String.valueOf(mMemory) + "%");
			mMemoryLabelText.setVisibility(View.VISIBLE);
			mMemoryText.setVisibility(View.VISIBLE);

			mSendCountText.setText(String.valueOf(mSendCount));

			SmartScanService smartScan = (SmartScanService) getUIManager().getAppService();
			if (smartScan != null) {
				int count = smartScan.getDestinationSettingDataHolder().getDestRegistCount("all");
				// A zero count leaves whatever text the view already had.
				if (count != 0) {
					mAddrCountText.setText(String.valueOf(count));
				}
			}
		}
	}

	// animType: 1 = scan only, 2 = send only, otherwise scan and send
	private void setScanningAnimation(int animType) {
		Logger.d(TAG, "setScanningAnimation():" + animType);

		// The current flipper is stopped and detached first because an Android View can have only
		// one parent, and adding an already attached flipper throws.
		if (mScanningAnimationFlipper != null) {
			mScanningAnimationFlipper.stopFlipping();
			mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
		}

		if (animType == ProcessingFragment.TYPE_SCAN_ONLY) {
			mScanningAnimationFlipper = mScanOnlyFlipper;
		} else if (animType == ProcessingFragment.TYPE_SEND_ONLY) {
			mScanningAnimationFlipper = mSendOnlyFlipper;
		} else {
			mScanningAnimationFlipper = mScanSendFlipper;
		}

		mScanningAnimationContainer.addView(mScanningAnimationFlipper);

		// Each frame is shown for 80 ms.
		mScanningAnimationFlipper.setFlipInterval(80);
		mScanningAnimationFlipper.startFlipping();

		mScanningAnimation = animType;
	}

	private void startAnimation(){
		if (mScanningAnimationFlipper != null
				&& !mScanningAnimationFlipper.isFlipping()) {
			mScanningAnimationFlipper.startFlipping();
		}
	}

	private void stopAnimation() {
		// Stops only when the base class allows it and the send-only animation isn't shown, so the
		// send animation keeps flipping after the job stops.
		if (isStopAnimation() && mScanningAnimationFlipper != null
				&& mScanningAnimation != ProcessingFragment.TYPE_SEND_ONLY
				&& mScanningAnimationFlipper.isFlipping()) {
			mScanningAnimationFlipper.stopFlipping();
		}
	}

	private void onNotifyJobStatus(ScanJobAttributeSet attr) {
		if (attr != null) {
			ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attr.get(ScanJobScanningInfo.class);
			if (scanningInfo != null) {
				mSendCount = Integer.valueOf(scanningInfo.getScannedCount());
			}

			ScanJobState state = (ScanJobState) attr.get(ScanJobState.class);

			// Terminal states end the animation and reset the counters; PROCESSING resumes a
			// paused animation and PROCESSING_STOPPED pauses it.
			switch (state) {
			case ABORTED:
			case CANCELED:
			case COMPLETED:
				// while the send-only animation runs, clearing is deferred until the view is destroyed
				if (ProcessingFragment.TYPE_SEND_ONLY == mScanningAnimation) {
					mIsClearParam = true;
				} else {
					stopAnimation();
					clearProcessingParam();
				}
				break;

			case PROCESSING:
				startAnimation();
				break;

			case PROCESSING_STOPPED:
				stopAnimation();
				break;

			default:
			}
		}
	}

	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView");

		// Detaching the flipper lets the next onCreateView attach freshly inflated flippers to a
		// new container.
		if (mScanningAnimationFlipper != null) {
			mScanningAnimationFlipper.stopFlipping();
			mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
			mScanningAnimationFlipper = null;
		}

		// With mScanningPopupView null, updateView skips all drawing until the view is created
		// again.
		mScanningPopupView = null;
		mSendCountText = null;
		mAddrCountText = null;
		mMemoryText = null;
		mMemoryLabelText = null;
		mScanningAnimationContainer = null;

		// Runs a reset deferred by onNotifyJobStatus or clearProcessingParam; the flag is cleared
		// afterwards in either case.
		if (mIsClearParam) {
			clearProcessingParam();
		}
		mIsClearParam = false;

		super.onDestroyView();
	}

	private void clearProcessingParam() {
		// While the fragment is visible, the counters keep their shown values and the reset is
		// only flagged; otherwise both return to 0, so the next job starts counting from zero.
		if (isVisible()) {
			mIsClearParam = true;
		} else {
			mSendCount = 0;
			mMemory = 0;
		}
	}

}
