/*
 * Embeds a FragmentSlider in a ViewFlipper and drives it from UI events: one event removes a given
 * child fragment, one adds one, and one clears all children with the reset animation. getActions
 * lists the three event ids, and getActionReceiver maps each to its handler in mUIEventMap. The
 * slider exists only from onCreateView until onDestroyView, so every handler checks it for null
 * before use.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventId.FragmentAnimation;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

public class BaseFragment extends SmartAppFragment {

	private static final String TAG = "SS:CMN:BASE";
	/**
	 * Created in onCreateView and cleared in onDestroyView; events that arrive while it is null
	 * are dropped by the handlers.
	 */
	private FragmentSlider mSlider;

	public static Fragment newInstance() {
		return new BaseFragment();
	}

	@Override
	public FragmentSlider getFragmentSlider() {
		return mSlider;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.smartapp_base_setting, container, false);
		ViewFlipper flipper = (ViewFlipper)rootView.findViewById(R.id.smartapp_base_setting_container);
		// The slider uses the child fragment manager, so the fragments it adds are children of
		// this fragment and live inside the flipper.
		mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(), flipper);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped together with the view so the handlers stop touching a flipper that is no longer
		// shown.
		mSlider = null;
	}

	@Override
	protected GenericId[] getActions() {
		// Each id listed here needs a matching key in mUIEventMap, or getActionReceiver returns
		// null for it.
		return new GenericId[] {
				UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
				UIEventId.UIEVENT_RESET_BASE_SETTING,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Ids with no entry in the map give null.
		return mUIEventMap.get(action);
	}

	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");

					// The event must carry the target under "FRAGMENT"; "FRAGMENT_ANIMATION" is
					// read only once a fragment is present and may be absent.
					Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
					if(mSlider != null && fragment != null && (fragment instanceof Fragment)) {
						FragmentAnimation animation = (FragmentAnimation)event.getParam().get("FRAGMENT_ANIMATION");
						mSlider.removeFragment(fragment, animation);
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_SHOW_BASE_SETTING");

					Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
					if(mSlider != null && fragment != null && (fragment instanceof Fragment)) {
						FragmentAnimation animation = (FragmentAnimation)event.getParam().get("FRAGMENT_ANIMATION");
						mSlider.addFragment(fragment, animation);
					}
				}
			});
			put(UIEventId.UIEVENT_RESET_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_RESET_BASE_SETTING");
					if(mSlider != null) {
						// The reset animation is fixed here, unlike the other two handlers, which
						// take theirs from the event.
						mSlider.removeAllFragment(FragmentAnimation.ANIMATION_RESET);
					}

				}
			});
		}
	};
}
