/*
 * Hosts a drawer panel in a fragment that starts hidden and has no content of its own. A
 * UIEVENT_SHOW_DRAWER event that carries a Fragment fades this fragment in and puts that fragment
 * into its child container under the tag "drawer". Tapping the backdrop, or a UIEVENT_CLOSE_SCREEN
 * event for a fragment that lives in this drawer's child manager, goes through removeDrawer, which
 * fades this fragment out and removes the tagged child. The fades come from onCreateAnimator and
 * run only for transactions given the open or close transition.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

public class DrawerFragment extends SmartAppFragment {
    private static final String TAG = "SS:CMN:DRAWER";
    public static final String FRAGMENT_DRAWER = "drawer";

    public static Fragment newInstance() {
        return new DrawerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides itself as soon as it is created, so nothing shows until the first show event. That
        // transaction sets no transition, so onCreateAnimator falls to its default case and the
        // hide is not animated.
        getFragmentManager().beginTransaction().hide(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartapp_drawer, container, false);
        // Tapping outside the drawer content closes the drawer
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDrawer();
            }
        });
        return view;
    }

    @Override
    public android.animation.Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        // Only fading in on an open transition and fading out on a close transition return an
        // animator. Every other case returns null, so it runs without animation.
        switch (transit) {
        case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            if (enter) {
                // Alpha is set to 0 before the animator starts, so the 200 ms fade always starts
                // from fully transparent, even if an earlier fade stopped partway.
                getView().setAlpha(0f);
                ObjectAnimator obj = ObjectAnimator.ofFloat(getView(), "alpha", 1f);
                obj.setDuration(200);
                return obj;
            }
            break;

        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
            if (!enter) {
                // Alpha is set to 1 first, so the fade-out always runs the full range from opaque
                // to transparent.
                getView().setAlpha(1f);
                ObjectAnimator obj = ObjectAnimator.ofFloat(getView(), "alpha", 0f);
                obj.setDuration(200);
                return obj;
            }
            break;
        default:
            break;
        }
        return null;
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CLOSE_SCREEN,
                UIEventId.UIEVENT_SHOW_DRAWER
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        // Returns null for any id that has no entry in the map.
        return mUIEventMap.get(id);
    }

    /**
     * The map is filled by an instance initializer, so its receivers act on this fragment's own
     * managers and views.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{

        put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                // The instanceof test also fails for a missing parameter. The drawer closes only
                // when the fragment belongs to this drawer's child manager, so close events for
                // other screens are ignored.
                if (event.getParam().get("FRAGMENT") instanceof Fragment) {
                    Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                    if (null != fragment && fragment.getFragmentManager() == getChildFragmentManager()) {
                        removeDrawer();
                    }
                }
            }
        });

        put(UIEventId.UIEVENT_SHOW_DRAWER, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                Logger.d(TAG, "UIEVENT_SHOW_DRAWER");
                if (event.getParam().get("FRAGMENT") instanceof Fragment) {
                    // This fragment is shown with the open transition first, so the fade-in runs,
                    // and then the content is placed. Using replace means a second show event
                    // swaps the drawer content instead of stacking it.
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(DrawerFragment.this).commit();
                    FragmentManager fragmentManager = getChildFragmentManager();
                    fragmentManager.beginTransaction()
                    .replace(R.id.smartapp_drawer_container, (Fragment) event.getParam().get("FRAGMENT"), FRAGMENT_DRAWER)
                    .commit();
                }
            }});
    }};

    private void removeDrawer() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Without a child tagged "drawer" this does nothing, so a tap while the drawer is empty
        // has no effect.
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_DRAWER);
        if (null != fragment) {
            // The close transition makes onCreateAnimator return the fade-out. The child is
            // removed in a separate transaction on the child manager.
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(DrawerFragment.this).commit();
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(fragment).commit();
        }
    }
}
