/*
 * Hosts a stack of child fragments in a ViewFlipper-backed FragmentSlider and shows or hides the
 * whole pop-up layer in response to UI events. The base class registers the ids returned by
 * getActions and gets each handler through getActionReceiver from mUIEventMap. Show events push a
 * fragment and fade the root view in on first display. Close events pop one fragment or all of
 * them, and fade the layer out once nothing is left. Wizard headers are shown or dismissed
 * according to which child sits on top, and all four handlers return early while mSlider is null,
 * outside the view's lifetime.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;

/**
 * Fragment class to manage pop-up fragment.
 *
 */
public class PopupFragment extends SmartAppFragment implements Animation.AnimationListener {
    private static final String TAG = "SS:CMN:POP";
    /**
     * Opaque grey painted behind non-transparent pop-ups; always paired with clickable true so the
     * layer consumes touches instead of letting them reach the screen beneath.
     */
    private static final int BACKGROUND_COLOR = 0xFFCCCCCC;

    /**
     * Exists only between onCreateView and onDestroyView; null at any other time.
     */
    private FragmentSlider mSlider;

    /**
     * Type name:Constructor for getting instance.
     */
    public static Fragment newInstance() {
        return new PopupFragment();
    }

    @Override
    public FragmentSlider getFragmentSlider() {
        return mSlider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.smartapp_popupwindow, container, false);
        // Starts hidden so nothing shows until a show event pushes the first fragment and fades
        // the layer in.
        rootView.setVisibility(View.GONE);
        // Set mSlider
        mSlider =  new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper) rootView.findViewById(R.id.smartapp_popupwindow_container));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so handlers for events arriving after the view is gone see null and return
        // without touching getView().
        mSlider = null;
    }

    /**
     * Anonymous EnumMap subclass filled by an instance initialiser, so each inner receiver can
     * reach mSlider, getView() and the helpers of this fragment.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");

                    // The fragment to remove travels in the event parameters under "FRAGMENT"; if
                    // it is absent the event is ignored.
                    Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                    if (mSlider == null || fragment == null || !(fragment instanceof Fragment)) {
                        return;
                    }

                    UIEventId.FragmentAnimation fragAnima = (UIEventId.FragmentAnimation) event.getParam()
                            .get("FRAGMENT_ANIMATION");
                    // The returned count is compared with zero below, where zero starts the
                    // fade-out of the whole layer.
                    int count = mSlider.removeFragment(fragment, fragAnima);

                    // if top is wizard, show wizard header
                    if (getTopFragment() instanceof WizardFragment) {
                        // After the pop, the newly exposed top fragment regains its header if it
                        // is a wizard, unless its arguments hold IS_WIZARD_FRAGMENT false; a
                        // fragment without arguments counts as a wizard.
                        WizardFragment wizard = (WizardFragment) getTopFragment();
                        boolean isWizard = true;
                        Bundle args = wizard.getArguments();
                        if (args != null) {
                            // Boolean for wizard Header
                            isWizard = args.getBoolean("IS_WIZARD_FRAGMENT", true);
                        }
                        if (wizard != null && isWizard) {
                            wizard.showWizardHeader();
                        }
                    }

                    // Hidden only when the slider reports zero and the layer is still shown; the
                    // view is set GONE first and the fade-out then plays on it, and onAnimationEnd
                    // afterwards re-enables touch.
                    if (count == 0 && getView().getVisibility() != View.GONE) {
                        // fade out
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.animation_popup_fadeout);
                        animation.setAnimationListener(PopupFragment.this);
                        getView().setVisibility(View.GONE);
                        getView().startAnimation(animation);
                    }
                }
            }
            );

            put(UIEventId.UIEVENT_SHOW_POPUPWINDOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_SHOW_POPUPWINDOW");

                    Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                    // TRANSPARENT defaults to false, which gives the grey clickable background.
                    boolean isTransparent = event.getParam().getBoolean("TRANSPARENT", false);

                    if (mSlider == null || fragment == null || !(fragment instanceof Fragment)) {
                        return;
                    }

                    UIEventId.FragmentAnimation fragAnima = (UIEventId.FragmentAnimation) event.getParam()
                            .get("FRAGMENT_ANIMATION");
                    int count = 0;
                    // For using bundle arg
                    boolean isWizard = event.getParam().getBoolean("IS_WIZARD_FRAGMENT", true);
                    // Set parameter

                    Bundle args = fragment.getArguments();
                    // The event's IS_WIZARD_FRAGMENT value (default true) is copied into the
                    // fragment's arguments so the close-screen handler can read it when this
                    // fragment is uncovered later; fragments without a bundle keep no copy and
                    // fall back to the true default there.
                    if (args != null) {
                        args.putBoolean("IS_WIZARD_FRAGMENT", isWizard);
                    }

                    // A wizard pushed as a wizard shows its own header; any other fragment first
                    // hides the header of a wizard that is currently on top, then is pushed.
                    if (fragment instanceof WizardFragment && isWizard) {
                        count = mSlider.addFragment(fragment, fragAnima);
                        // show wizard Header
                        ((WizardFragment) fragment).showWizardHeader();
                    } else {
                        // if top is wizard, dismiss wizard Header
                        if (getTopFragment() instanceof WizardFragment) {
                            WizardFragment wizard = (WizardFragment) getTopFragment();
                            if (wizard != null) {
                                wizard.dismissWizardHeader();
                            }
                        }
                        count = mSlider.addFragment(fragment, fragAnima);
                    }

                    // First display
                    if (count > 0 && getView().getVisibility() != View.VISIBLE) {
                        // fade in
                        getView().setVisibility(View.VISIBLE);
                        // Background and clickability are chosen only on first display; later
                        // pushes keep them unless UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT changes
                        // them. For example, TRANSPARENT true leaves no background and makes the
                        // layer non-clickable, so touches pass to the screen below.
                        if (isTransparent) {
                            getView().setBackground(null);
                            getView().setClickable(false);

                        } else {
                            getView().setBackgroundColor(BACKGROUND_COLOR);
                            getView().setClickable(true);
                        }
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.animation_popup_fadein);
                        // This fragment's onAnimationEnd restores touch on the UIManager when the
                        // fade-in finishes.
                        animation.setAnimationListener(PopupFragment.this);
                        getView().startAnimation(animation);
                    }
                }
            }
            );

            put(UIEventId.UIEVENT_CLOSE_POPUPWINDOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLOSE_POPUPWINDOW");
                    if (mSlider == null) {
                        return;
                    }

                    // Unlike the close-screen handler, this fades out regardless of how many
                    // fragments remain.
                    if (getView().getVisibility() != View.GONE) {
                        // fade out
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.animation_popup_fadeout);
                        animation.setAnimationListener(PopupFragment.this);
                        getView().setVisibility(View.GONE);
                        getView().startAnimation(animation);
                    }

                    // Searches the whole child stack, not just the top, so a wizard covered by
                    // other pop-ups also loses its header.
                    WizardFragment wizardFragment = getWizardFragmentFromBackStack();
                    if (wizardFragment != null) {
                        wizardFragment.dismissWizardHeader();
                    }

                    // Empties the slider with the close animation whether or not the fade-out
                    // above ran.
                    mSlider.removeAllFragment(UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                }
            }
            );

            put(UIEventId.UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT");

                    if (mSlider == null) {
                        return;
                    }
                    boolean isTransparent = event.getParam().getBoolean("TRANSPARENT", false);

                    // Same background and clickable pair as first display, but applied at any time
                    // without changing visibility.
                    if (isTransparent) {
                        getView().setBackground(null);
                        getView().setClickable(false);

                    } else {
                        getView().setBackgroundColor(BACKGROUND_COLOR);
                        getView().setClickable(true);
                    }
                }
            }
            );
        }
    };

    @Override
    protected GenericId[] getActions() {
        // Each id listed here must have an entry in mUIEventMap, otherwise getActionReceiver
        // returns null for it.
        return new GenericId[] {
            UIEventId.UIEVENT_CLOSE_SCREEN,
            UIEventId.UIEVENT_SHOW_POPUPWINDOW,
            UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
            UIEventId.UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mUIEventMap.get(action);
    }

    private Fragment getTopFragment() {
        // Children are tagged "CHILD:" plus their stack index, so the top one is count minus one:
        // with three entries it looks up "CHILD:2". An empty stack asks for "CHILD:-1", which
        // matches no fragment and yields null.
        int backStackEntryCount = mSlider.getFragmentSliderManager().getBackStackEntryCount();
        return backStackEntryCount < 0 ? null
                : mSlider.getFragmentSliderManager().findFragmentByTag("CHILD:" + (backStackEntryCount -1));
    }

    private WizardFragment getWizardFragmentFromBackStack() {
        WizardFragment fragment = null;
        int backStackEntryCount = mSlider.getFragmentSliderManager().getBackStackEntryCount();
        // Walks from the top index down to zero and returns the first WizardFragment. With three
        // entries it checks "CHILD:2", "CHILD:1" and "CHILD:0"; it returns null for an empty stack
        // or when no wizard is found.
        for (int i = backStackEntryCount; i > 0 ;i--) {
            if (mSlider.getFragmentSliderManager().findFragmentByTag("CHILD:" + (i - 1))
                    instanceof WizardFragment) {
                fragment = (WizardFragment) mSlider.getFragmentSliderManager().findFragmentByTag("CHILD:" + (i - 1));
                break;
            }
        }
        return fragment;
    }
    ///////////////////////////////////////
    // Animation listener
    ///////////////////////////////////////
    // Update touchable state after animation end
    @Override
    public void onAnimationEnd(Animation arg0) {
        // Every fade-in and fade-out in this class uses this listener, so touch is allowed again
        // once either finishes; skipped when no UIManager is available.
        UIManager uiManager = getUIManager();
        if (uiManager != null) {
            uiManager.setTouchable(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
