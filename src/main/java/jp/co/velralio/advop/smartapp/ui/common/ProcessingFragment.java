/*
 * Shows a processing overlay with a stop button, attaching the fragment on a show event and
 * detaching it after a fade-out when it closes. A show may carry a minimum display time in
 * milliseconds (SHOW_MINI); a later non-forced close then waits on a Handler until that uptime
 * before calling closeSelf. The fields mIsShowProcessing, mCloseTime, mHandler and mCloseAnimation
 * are shared by show, hide and closeSelf, and a new show cancels any pending timed close and
 * finishes a running fade-out. The stop button broadcasts an intent and sends a UI event, at most
 * once per two seconds, and its enter and exit animators report touch as re-enabled when they
 * finish. Subclasses react to state through updateView, which is empty here.
 */
package jp.co.velralio.advop.smartapp.ui.common;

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

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * Running window class.
 *
 */
public class ProcessingFragment extends SmartAppFragment {
    private static final String TAG = "SS:CMN:ProcFrg";

    /**
     * Type display:SCAN and SEND
     */
    public static final int TYPE_SCAN_AND_SEND = 0;
    /**
     * Type display:SCAN only
     */
    public static final int TYPE_SCAN_ONLY = 1;
    /**
     * Type display:SEND only
     */
    public static final int TYPE_SEND_ONLY = 2;
    /**
     * Type display:Print
     */
    public static final int TYPE_PRINT = 3;

    /**
     * Running enter and exit animators of the stop button; both are cancelled before a new one
     * starts and are nulled on end or cancel, so at most one of them runs.
     */
    Animator mStopShowAnimation;
    Animator mStopHideAnimation;

    /**
     * Broadcast action sent on an accepted stop click, with the extra "state" set to 2.
     */
    static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
    /**
     * Root view, null outside the view's lifetime; showStopButton, hideStopButton and closeSelf do
     * nothing while it is null.
     */
    private RelativeLayout mScanningPopupView;

    // Minimum time between stop button clicks (2000ms)
    private static final long TOUCH_LOCK_TIMEOUT = 2000;
    /**
     * Uptime of the last accepted stop click; starting at 0 lets the first click through once
     * uptime has reached 2000 ms.
     */
    private long mTouchLockTime = 0;
    /**
     * Keeps repeated show or hide calls from restarting the same button animation.
     */
    boolean mStopButtonVisibility = false;
    /**
     * Whether the next view creation shows the stop button; a SEND-only show clears it and
     * closeSelf sets it back to true.
     */
    boolean mIsStopButton = true;

    /**
     * Set by a show event and cleared by a close event, so a close with no show before it does
     * nothing.
     */
    boolean mIsShowProcessing = false;
    /**
     * Uptime in milliseconds before which a non-forced close must wait; null means there is no
     * minimum.
     */
    Long mCloseTime = null;

    /**
     * Non-null only while a delayed close is posted or has been posted.
     */
    private Handler mHandler;

    /**
     * Fade-out animator started by closeSelf.
     */
    private Animator mCloseAnimation;

    /**
     * Posted by hide at mCloseTime to perform a delayed close.
     */
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            closeSelf();
        }
    };

    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_SHOW_PROCESSING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_SHOW_PROCESSING");

                    int showMin = 0;
                    ParamSet param = event.getParam();
                    if (param != null) {
                        // SHOW_MINI defaults to 0, which sets no minimum display time.
                        showMin = param.getInt("SHOW_MINI", 0);
                    }
                    mIsShowProcessing = true;
                    show(showMin, param);
                }
            });

            put(UIEventId.UIEVENT_CLOSE_PROCESSING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLOSE_PROCESSING");
                    boolean bForce = false;
                    ParamSet param = event.getParam();
                    if (param != null) {
                        // FORCE closes at once even if the minimum display time has not passed.
                        bForce = param.getBoolean("FORCE", false);
                    }
                    if (mIsShowProcessing) {
                        mIsShowProcessing = false;
                        hide(bForce);
                    }
                }
            });

            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CHANGE_STATE");
                    ParamSet param = event.getParam();
                    // The current visibility and the event parameters are handed to updateView for
                    // subclasses to redraw state.
                    updateView(isVisible(), param);
                }
            });

        }
    };

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
            UIEventId.UIEVENT_SHOW_PROCESSING,
            UIEventId.UIEVENT_CLOSE_PROCESSING,
            UIEventId.UIEVENT_CHANGE_STATE,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mUIEventMap.get(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.smartapp_running, container, false);
        mScanningPopupView = (RelativeLayout) rootView;
        ImageView pictStop = (ImageView) rootView.findViewById(R.id.pict_stop);
        // The stop icon is loaded from SVG, falling back to a plain drawable if parsing fails.
        pictStop.setImageDrawable(getImageDrawable(pictStop, getResources(), R.raw.icon_pict_stop_red));

        RelativeLayout stopButton = (RelativeLayout) mScanningPopupView.findViewById(R.id.stop_button);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                // Ignore the click event if it happens too quickly
                if (now >= mTouchLockTime + TOUCH_LOCK_TIMEOUT) {
                    // Example: a click at uptime 10000 is accepted; one at 11500 is ignored
                    // because it is before 12000; one at 12000 is accepted again.
                    mTouchLockTime = now;

                    Intent intent = new Intent(PRESSED_STOP_BUTTON);
                    intent.putExtra("state", 2);
                    getActivity().sendBroadcast(intent);
                    // Other components learn of the stop through the broadcast, and in-app
                    // receivers learn of it through the UI event.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLICK_STOPBUTTON, null));
                    Logger.d(TAG, "sendBroadcast()");
                    Buzzer.play(0);
                }
            }
        });

        View viewBase = rootView.findViewById(R.id.main_send_running_base);
        // The base panel fades in each time the view is created.
        Animator anime = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.animation_popup_fadein);
        anime.setTarget(viewBase);
        anime.start();

        // A SEND-only show hides the button immediately; otherwise it slides in through
        // showStopButton.
        if (mIsStopButton) {
            showStopButton();
        } else {
            stopButton.setVisibility(View.GONE);
        }

        return mScanningPopupView;
    }

    /**
     * Update the view.
     *
     * @param visible
     *            If it is true, the view is displayed.
     */
    protected void updateView(boolean visible, ParamSet params) {
    }

    /**
     * Display a stop button.
     */
    protected void showStopButton() {
        // The flag check keeps a second call from replaying the enter animation while the button
        // is already shown.
        if (mScanningPopupView != null && mStopButtonVisibility == false) {

            if (mStopShowAnimation != null) {
                mStopShowAnimation.cancel();
            }
            if (mStopHideAnimation != null) {
                mStopHideAnimation.cancel();
            }

            View stopBase = mScanningPopupView.findViewById(R.id.stop_button);

            // A fresh animator is inflated on each call because the previous one was cancelled or
            // has finished.
            mStopShowAnimation = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.act_stop_button_enter_anim);
            mStopShowAnimation.setTarget(stopBase);

            mStopShowAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator paramAnimator) {
                    // Nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                    // Nothing to do
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {
                    mStopShowAnimation = null;
                    // Touch is reported as allowed again whether the enter animation completes or
                    // is cancelled.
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
     * Hide the stop button.
     */
    protected void hideStopButton() {
        // Only hides a button that is marked visible, mirroring showStopButton.
        if (mScanningPopupView != null && mStopButtonVisibility == true) {

            if (mStopShowAnimation != null) {
                mStopShowAnimation.cancel();
            }
            if (mStopHideAnimation != null) {
                mStopHideAnimation.cancel();
            }

            View stopBase = mScanningPopupView.findViewById(R.id.stop_button);

            mStopHideAnimation = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.act_stop_button_exit_anim);
            mStopHideAnimation.setTarget(stopBase);

            mStopHideAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator paramAnimator) {
                    // Nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                    // Nothing to do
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
     * Get drawable from SVG data.
     *
     * @param view
     *            View to be set drawable
     * @param r
     *            Resources
     * @param id
     *            ID
     *
     * @return drawable
     */
    public Drawable getImageDrawable(View view, Resources r, int id) {
        // Hardware-accelerated canvases may not draw Picture objects, so the view is switched to a
        // software layer before the SVG picture drawable is set.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Drawable dret = null;
        try {
            SVG svg = SVGParser.getSVGFromResource(r, id);
            dret = svg.createPictureDrawable();
        } catch (Exception e) {
            Logger.i(TAG, "SVGParser.getSVGFromResource Failure!!");
            e.printStackTrace();
        }
        // Reached when SVG parsing threw any exception; the resource is then loaded as an ordinary
        // drawable.
        if (dret == null) {
            dret = r.getDrawable(id);
        }
        return dret;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView");
        mScanningPopupView = null;
        // Reset so that showStopButton in the next onCreateView plays the enter animation again.
        mStopButtonVisibility = false;
        super.onDestroyView();
    }

    private void closeSelf() {
        Logger.d(TAG, "closeSelf()");
        // Without a view nothing happens, and the pending handler and close time are left as they
        // are.
        if (mScanningPopupView != null) {
            View viewBase = mScanningPopupView.findViewById(R.id.main_send_running_base);
            Animator animeJ = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.animation_popup_fadeout);
            animeJ.setTarget(viewBase);
            // Kept so that show can end a running fade-out early; ending it runs the listener
            // below, which detaches the fragment, and show then attaches it again because it is no
            // longer visible.
            mCloseAnimation = animeJ;
            animeJ.start();

            animeJ.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Nothing to do
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    Logger.d(TAG, "onAnimationEnd()");
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        // The detach uses commit while resumed and commitAllowingStateLoss
                        // otherwise, then executes at once so the fragment is gone before touch is
                        // re-enabled.
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.detach(ProcessingFragment.this);
                        if (isResumed()) {
                            fragmentTransaction.commit();
                        } else {
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        fragmentManager.executePendingTransactions();
                        getUIManager().setTouchableLong(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    Logger.d(TAG, "onAnimationCancel()");
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Cancel takes the same path as end so the fragment is still detached and
                        // touch restored.
                        fragmentTransaction.detach(ProcessingFragment.this);
                        if (isResumed()) {
                            fragmentTransaction.commit();
                        } else {
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        fragmentManager.executePendingTransactions();
                        getUIManager().setTouchableLong(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                    // Nothing to do
                }
            });

            hideStopButton();

            // Restores the default so the next show displays the stop button unless it is
            // SEND-only again.
            mIsStopButton = true;
            if (mHandler != null) {
                // Drops any pending delayed close so it cannot fire after this close.
                mHandler.removeCallbacks(mTimeout);
            }
            mHandler = null;
            mCloseTime = null;
        }
    }

    private void show(int showMin, ParamSet params) {
        if (params != null) {
            // MODE defaults to 0, TYPE_SCAN_AND_SEND; only TYPE_SEND_ONLY clears the stop button
            // flag, and other modes leave it unchanged.
            int mode = params.getInt("MODE", 0);
            if (mode == ProcessingFragment.TYPE_SEND_ONLY) {
                mIsStopButton = false;
            }
        }

        // A close that was waiting for its minimum time is cancelled, since the overlay is being
        // shown again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeout);
            mHandler = null;
        }
        if (mCloseAnimation != null && mCloseAnimation.isRunning()) {
            mCloseAnimation.end();
        }

        // The fragment is attached only when not already visible, committing with state loss
        // allowed when not resumed, and applied immediately so updateView sees the view.
        if (isVisible() == false) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.attach(this);
            if (isResumed()) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
            fragmentManager.executePendingTransactions();
        }
        updateView(true, params);

        if (showMin > 0) {
            // Example: SHOW_MINI 3000 received at uptime 50000 sets mCloseTime to 53000. A show
            // without a minimum leaves any earlier mCloseTime in place.
            mCloseTime = new Long(SystemClock.uptimeMillis() + showMin);
        }
    }

    private void hide(boolean bForce) {
        if (bForce) {
            closeSelf();
        } else {
            // In case of finite time.
            if (mCloseTime != null && mCloseTime.compareTo(new Long(SystemClock.uptimeMillis())) == 1) {
                // Reached only when mCloseTime is later than now, since Long.compareTo yields 1 in
                // that case. Continuing the example, a close at 51000 posts mTimeout for 53000,
                // while a close at 54000 falls to the branch below and closes at once.
                mHandler = new Handler();
                mHandler.postAtTime(mTimeout, mCloseTime.longValue());
            } else {
                // In case of infinity time or time expired.
                closeSelf();
            }
        }
    }

    /**
     * Judge whether animation is stopped.
     *
     * @return true:It is stopped. false:It is not stopped.
     */
    protected boolean isStopAnimation() {
        // True when there is no minimum time or it has already been reached, for instance at or
        // after uptime 53000 in the example above.
        return mCloseTime == null || mCloseTime.compareTo(new Long(SystemClock.uptimeMillis())) != 1;
    }
}
