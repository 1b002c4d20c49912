/*
 * Shows and closes a processing popup fragment in response to UI events, and offers a stop button
 * that sends a stop request. The receivers for two ScanUIEventIds and one UIEventId sit in two
 * EnumMaps, and getActions lists those three actions. show attaches the fragment and may arm a
 * timed close. hide closes at once when forced or when no timer is pending, and closeSelf fades
 * the popup out and detaches the fragment when that animation ends or is cancelled. Subclasses
 * override updateView to show job state.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.larvalabs.svgandroid.SVGParser;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;

public class PrintProcessingBaseFragment extends SmartAppFragment {
	private static final String TAG = "SS:MN:PrntProcBs";

	private static final long TOUCH_LOCK_TIMEOUT = 2000; // Long tap防止用のlock時間(ms)
	static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";

	private RelativeLayout mScanningPopupView = null;
	/**
	 * Uptime of the last accepted stop tap. Starting at 0 lets the first tap through once uptime
	 * has reached 2000 ms.
	 */
	private long mTouchLockTime = 0;
	/**
	 * Non-null only while a timed close posted by show is pending; closeSelf clears it. hide uses
	 * it to decide whether a non-forced close may run now.
	 */
	private Handler mHandler;
	Animator mStopShowAnimation;
	Animator mStopHideAnimation;
	Animator mCloseAnimation;
	/**
	 * Set as soon as a show or hide animation starts, not when it finishes, so repeated calls
	 * asking for the same state do nothing.
	 */
	boolean mStopButtonVisibility = false;

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			closeSelf();
		}
	};

	/**
	 * Double-brace initialisation creates an anonymous EnumMap subclass whose instance initialiser
	 * registers receivers that call this fragment's own methods.
	 */
	private Map <ScanUIEventId,UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {{
		put(ScanUIEventId.UIEVENT_SHOW_PRINT_PROCESSING, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = event.getParam();
				int mini = 0;
				if (param != null) {
					// SHOW_MINI is a delay in ms before an automatic close; when it is absent or 0
					// no timer is armed.
					mini = param.getInt("SHOW_MINI", 0);
				}
				show(mini, event.getParam());
			}
		});

		put(ScanUIEventId.UIEVENT_CLOSE_PRINT_PROCESSING, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = event.getParam();
				boolean bForce = false;
				if (param != null) {
					// Without FORCE, a pending timed close keeps the popup up until its timeout
					// fires.
					bForce = param.getBoolean("FORCE", false);
				}
				hide(bForce);
			}
		});
	}};

	private Map <UIEventId,UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
		put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = event.getParam();
				// Passes the current visibility so the subclass can tell an update to a shown
				// popup from one to a hidden popup.
				updateView(isVisible(), param);
			}
		});

	}};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				ScanUIEventId.UIEVENT_SHOW_PRINT_PROCESSING,
				ScanUIEventId.UIEVENT_CLOSE_PRINT_PROCESSING,
				UIEventId.UIEVENT_CHANGE_STATE,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// mUIEventMap is checked first; an action found in neither map yields null.
		UIEventReceiver rec = mUIEventMap.get(action);
		if (rec == null) {
			rec = mScanUIEventMap.get(action);
		}
		return rec;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		View parent = inflater.inflate(R.layout.smartapp_running, container, false);
		mScanningPopupView = (RelativeLayout) parent;

		ImageView pictStop = (ImageView)parent.findViewById(R.id.pict_stop);
		pictStop.setImageDrawable(getImageDrawable(pictStop, getResources(), R.raw.icon_pict_stop_red));

		RelativeLayout stopButton = (RelativeLayout) parent.findViewById(R.id.stop_button);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final long tapTime = SystemClock.uptimeMillis();
				// Taps within 2000 ms of the last accepted tap are dropped. For example, after a
				// tap accepted at 10000, a tap at 11500 is ignored and one at 12000 goes through
				// and becomes the new lock start.
				if (tapTime >= mTouchLockTime + TOUCH_LOCK_TIMEOUT) {
					mTouchLockTime = tapTime;
					Intent intent = new Intent(PRESSED_STOP_BUTTON);
					intent.putExtra("state", 2);
					// The stop request goes out twice: as a broadcast with the PRESSED_STOP_BUTTON
					// action and as a UIEVENT_CLICK_STOPBUTTON event.
					getActivity().sendBroadcast(intent);

					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLICK_STOPBUTTON, null));
					Buzzer.play(0);
				}
			}
		});

		View viewBase = parent.findViewById(R.id.main_send_running_base);
		Animator anime = AnimatorInflater.loadAnimator(getActivity(), R.animator.animation_popup_fadein);
		anime.setTarget(viewBase);
		anime.start();

		// The visibility flag is false for a new view because onDestroyView resets it, so the
		// enter animation runs on every view creation.
		showStopButton();
		return mScanningPopupView;
	}

	// separate according to scanning and transfer
	protected void updateView(boolean open, ParamSet param) {};

	/**
	 * Cancels any running show or hide animator first, so only one animator drives the button;
	 * their listeners null their own fields. Touch is turned back on through
	 * setTouchableLong(true) when the enter animation ends or is cancelled.
	 */
	protected void showStopButton() {
		if (mScanningPopupView != null && !mStopButtonVisibility) {
			if (mStopShowAnimation != null) {
				mStopShowAnimation.cancel();
			}
			if (mStopHideAnimation != null) {
				mStopHideAnimation.cancel();
			}
			View stopButton = mScanningPopupView.findViewById(R.id.stop_button);
			mStopShowAnimation = AnimatorInflater.loadAnimator(getActivity(), R.animator.act_stop_button_enter_anim);
			mStopShowAnimation.setTarget(stopButton);
			mStopShowAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator paramAnimator) {
				}
				@Override
				public void onAnimationRepeat(Animator paramAnimator) {
				}
				@Override
				public void onAnimationEnd(Animator paramAnimator) {
					mStopShowAnimation = null;
					getUIManager().setTouchableLong(true);
				}
				@Override
				public void onAnimationCancel(Animator paramAnimator) {
					mStopShowAnimation = null;
					getUIManager().setTouchableLong(true);
				}
			});
			mStopShowAnimation.start();
			mStopButtonVisibility = true;
		}
	}

	/**
	 * Mirrors showStopButton with the exit animation, but its listeners only clear the field and
	 * leave touch handling alone.
	 */
	protected void hideStopButton() {
		if (mScanningPopupView != null && mStopButtonVisibility) {
			if (mStopShowAnimation != null) {
				mStopShowAnimation.cancel();
			}
			if (mStopHideAnimation != null) {
				mStopHideAnimation.cancel();
			}
			View stopButton = mScanningPopupView.findViewById(R.id.stop_button);
			mStopHideAnimation = AnimatorInflater.loadAnimator(getActivity(), R.animator.act_stop_button_exit_anim);
			mStopHideAnimation.setTarget(stopButton);
			mStopHideAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator paramAnimator) {
				}
				@Override
				public void onAnimationRepeat(Animator paramAnimator) {
				}
				@Override
				public void onAnimationEnd(Animator paramAnimator) {
					mStopHideAnimation = null;
				}
				@Override
				public void onAnimationCancel(Animator paramAnimator) {
					mStopHideAnimation = null;
				}
			});
			mStopHideAnimation.start();
			mStopButtonVisibility = false;
		}
	}

	/**
	 * Tries to parse the raw resource as SVG into a picture drawable. On any exception it logs and
	 * falls back to an ordinary drawable. The view's layer type is set to software before parsing,
	 * whatever the result.
	 */
	public Drawable getImageDrawable(View view, Resources res, int id) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Drawable drawable = null;
		try {
			drawable = SVGParser.getSVGFromResource(res, id).createPictureDrawable();
		} catch (Exception e) {
			Logger.i(TAG, "SVGParser.getSVGFromResource Failure!!");
			e.printStackTrace();
		}
		if (drawable==null) {
			//SVGがparseできなかった場合には通常のDrawableとして読み込む
			drawable = res.getDrawable(id);
		}
		return drawable;
	}

	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView");
		// With no view reference, showStopButton, hideStopButton and closeSelf do nothing until a
		// new view is created. The flag is reset to match the fresh button.
		mScanningPopupView = null;
		mStopButtonVisibility = false;
		super.onDestroyView();
	}

	/**
	 * Does nothing while no view exists.
	 */
	private void closeSelf() {
		Logger.d(TAG, "closeSelf()");
		if (mScanningPopupView != null) {
			View viewBase = mScanningPopupView.findViewById(R.id.main_send_running_base);
			Animator animeJ = AnimatorInflater.loadAnimator(getActivity(), R.animator.animation_popup_fadeout);
			animeJ.setTarget(viewBase);
			mCloseAnimation = animeJ;
			animeJ.start();
			animeJ.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator paramAnimator) {
				}
				@Override
				public void onAnimationRepeat(Animator paramAnimator) {
				}
				@Override
				public void onAnimationEnd(Animator paramAnimator) {
					FragmentManager mgr = getFragmentManager();
					FragmentTransaction tran = mgr.beginTransaction();
					tran.detach(PrintProcessingBaseFragment.this);
					// A plain commit is used only while resumed; otherwise commitAllowingStateLoss
					// lets the detach go through after state has been saved.
					// executePendingTransactions applies it at once.
					if (isResumed()) {
						tran.commit();
					} else {
						tran.commitAllowingStateLoss();
					}
					mgr.executePendingTransactions();
					getUIManager().setTouchableLong(true);
				}
				@Override
				public void onAnimationCancel(Animator paramAnimator) {
					FragmentManager mgr = getFragmentManager();
					FragmentTransaction tran = mgr.beginTransaction();
					tran.detach(PrintProcessingBaseFragment.this);
					if (isResumed()) {
						tran.commit();
					} else {
						tran.commitAllowingStateLoss();
					}
					mgr.executePendingTransactions();
					getUIManager().setTouchableLong(true);
				}
			});
			hideStopButton();
			// Clearing mHandler lets a later non-forced hide close the popup; the posted timeout
			// is removed first.
			if (mHandler != null) {
				mHandler.removeCallbacks(mTimeout);
			}
			mHandler = null;
		}
	}

	/**
	 * A running fade-out is ended first. Ending it fires its end listener, which detaches the
	 * fragment, so the attach below brings the fragment back.
	 */
	private void show(int mini, ParamSet param){
		if (mCloseAnimation != null && mCloseAnimation.isRunning()) {
			mCloseAnimation.end();
		}
		if (!isVisible()) {
			FragmentManager mgr = getFragmentManager();
			FragmentTransaction tran = mgr.beginTransaction();
			tran.attach(this);
			if (isResumed()) {
				tran.commit();
			} else {
				tran.commitAllowingStateLoss();
			}
			mgr.executePendingTransactions();
		}
		updateView(true, param);

		// With mini = 3000 at uptime 50000, the close is posted for 53000. A pending timeout is
		// removed first, so only the latest delay counts. A value of 0 or less leaves any existing
		// timer untouched.
		if (mini > 0) {
			long time = SystemClock.uptimeMillis() + mini;
			if (mHandler != null) {
				mHandler.removeCallbacks(mTimeout);
			}
			mHandler = new Handler();
			mHandler.postAtTime(mTimeout, time);
		}
	}

	/**
	 * A non-forced hide is ignored while a timed close is pending, so the timer closes the popup.
	 */
	private void hide(boolean force){
		if (force) {
			closeSelf();
		} else  if (mHandler == null) {
			closeSelf();
		}
	}
}
