/*
 * Base class for the app's fragments that links each one to the host activity's UIManager event
 * bus. On attach it registers for the actions its subclass lists in getActions, and
 * onReceiveUIEvent passes each delivered event to the receiver the subclass picks in
 * getActionReceiver. An entering fragment posts UIEVENT_TRANSITION_ENTER or
 * UIEVENT_TRANSITION_EXIT, with itself as PARAM_FRAGMENT, when its animator finishes, or at once
 * if it has none. It also keeps an optional back button that the host can query and click.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;

public abstract class SmartAppFragment extends Fragment
		implements UIEventReceiver {

	private static final String TAG = "SS:UI:AppFrg";

	/**
	 * Null when the host activity is not a UIManager; setViewEnabled and sendUIEvent skip their
	 * work then, but showToast does not check.
	 */
	private UIManager mUIManager;

	/**
	 * Set by registBackkey; while it is null, both back key methods treat the key as unusable.
	 */
	private View mBackkey = null;

	@Override
	public void onAttach(Activity activity) {
		Logger.d(TAG, "onAttach:" + getClass().getSimpleName());
		super.onAttach(activity);
		if (activity instanceof UIManager) {
			mUIManager = (UIManager) activity;
			UIEventFilter filter = new UIEventFilter();
			GenericId actions[] = getActions();
			// A null array skips registration entirely, while an empty array still registers, with
			// a filter that matches nothing.
			if (actions != null) {
				for (GenericId action : actions) {
					filter.addAction(action);
				}
				mUIManager.registerUIEventReceiver(this, filter);
			}
		}
	}

	@Override
	public void onDetach() {
		Logger.d(TAG, "onDetach:" + getClass().getSimpleName());
		super.onDetach();
		if (mUIManager != null) {
			mUIManager.unregisterUIEventReceiver(this);
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Logger.d(TAG, "onCreateAnimator(" + transit + ","
				+ enter + "," + nextAnim + ")");
		Animator animator = null;
		// Only the entering fragment reports: an open transition yields TRANSITION_ENTER and a
		// close transition TRANSITION_EXIT, while leaving fragments and other transits get no
		// animator and no event.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			if (nextAnim != 0) {
				animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
				if (animator != null) {
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						// onAnimationCancel sets this, and Android still calls onAnimationEnd
						// after a cancel, so the flag stops that call from posting a second event.
						private boolean mCanceled = false;

						// End or cancel sends the event, so listeners get exactly one
						// notification even when the animation is interrupted.
						@Override
						public void onAnimationEnd(Animator animation) {
							if (mCanceled) {
								return;
							}
							ParamSet param = new ParamSet();
							param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
							sendUIEvent(new UIEvent(getActivity(),
									UIEventId.UIEVENT_TRANSITION_ENTER, param));
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							mCanceled = true;
							ParamSet param = new ParamSet();
							param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
							sendUIEvent(new UIEvent(getActivity(),
									UIEventId.UIEVENT_TRANSITION_ENTER, param));
						}
					});
					return animator;
				}
			}
			// Reached when nextAnim is 0 or no animator loads; the event is posted at once and
			// null is returned.
			ParamSet param = new ParamSet();
			param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
			sendUIEvent(new UIEvent(getActivity(),
					UIEventId.UIEVENT_TRANSITION_ENTER, param));
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && enter) {
			if (nextAnim != 0) {
				animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
				if (animator != null) {
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						// Same guard as in the open branch, here for the exit event.
						private boolean mCanceled = false;

						@Override
						public void onAnimationEnd(Animator animation) {
							if (mCanceled) {
								return;
							}
							ParamSet param = new ParamSet();
							param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
							sendUIEvent(new UIEvent(getActivity(),
									UIEventId.UIEVENT_TRANSITION_EXIT, param));
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							mCanceled = true;
							ParamSet param = new ParamSet();
							param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
							sendUIEvent(new UIEvent(getActivity(),
									UIEventId.UIEVENT_TRANSITION_EXIT, param));
						}
					});
					return animator;
				}
			}
			ParamSet param = new ParamSet();
			param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
			sendUIEvent(new UIEvent(getActivity(),
					UIEventId.UIEVENT_TRANSITION_EXIT, param));
		}
		return null;
	}

	/**
	 * Read only once, in onAttach, so changes to the returned list take effect only on the next
	 * attach.
	 */
	protected abstract GenericId[] getActions();

	/**
	 * Called for every delivered event; returning null drops that event silently.
	 */
	protected abstract UIEventReceiver getActionReceiver(GenericId action);

	protected UIManager getUIManager() {
		return mUIManager;
	}

	protected void setViewEnabled(View view, boolean enabled) {
		if (mUIManager != null) {
			mUIManager.setViewEnabled(view, enabled);
		}
	}

	@Override
	public void onReceiveUIEvent(UIEvent event) {
		UIEventReceiver receiver = getActionReceiver(event.getAction());
		if (receiver != null) {
			receiver.onReceiveUIEvent(event);
		}
	}

	/**
	 * Does nothing if the host activity was never a UIManager.
	 */
	private void sendUIEvent(UIEvent event) {
		if (getUIManager() != null) {
			getUIManager().sendUIEvent(event);
		}
	}

	/**
	 * There is no null check here, unlike setViewEnabled, so call these only while attached to a
	 * UIManager host.
	 */
	protected void showToast(final String text, final int duration) {
		mUIManager.showToast(text, duration);
	}

	protected void showToast(final int textId, final int duration) {
		mUIManager.showToast(textId, duration);
	}

	/**
	 * slider情報を取得する。Sliderを使用するサービスのみが使用する。
	 * SmartAppFragmentを継承したFragmentのSliderを使用するサービスのみがこのメソッドをoverrideすること。
	 * 詳細はFragmentSliderクラスのコメントを参照
	 * @return Slider情報
	 */
	public FragmentSlider getFragmentSlider() {
		return null;
	}

	/**
	 * バックキーボタンを登録する
	 * @param v Fragmentのルートに配置する戻るボタン
	 */
	protected void registBackkey(View v) {
		mBackkey = v;
	}

	/**
	 * バックキーが有効かどうかを取得する
	 * @return 有効無効 有効:1 無効:0
	 */
	public int checkBackkeyEnable() {
		// Casts the UIManager to SmartAppActivity, so the host must be one; for example, with the
		// setting on and the key registered, visible and enabled the result is 1, and if any one
		// of these fails it is 0.
		if (!((SmartAppActivity) mUIManager).getBackkeySetting() || mBackkey == null
				|| mBackkey.getVisibility() != View.VISIBLE || !mBackkey.isEnabled()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * ハードキー戻るボタンが押下されたときの処理を行う
	 */
	public boolean performResistedBackkeyClick() {
		// Ignores the activity's back key setting, unlike checkBackkeyEnable; if the key is
		// unusable it sounds the buzzer and returns false.
		if (mBackkey == null || mBackkey.getVisibility() != View.VISIBLE
				|| !mBackkey.isEnabled()) {
			Buzzer.onBuzzer(1);
			return false;
		} else {
			mBackkey.performClick();
			return true;
		}
	}
}
