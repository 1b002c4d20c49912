/*
 * Hosts the app's transient overlays: drop-down message fragments shown in its own dropdown
 * container through the child fragment manager, and dialogs, progress bars and wait screens added
 * through the activity-level fragment manager. Incoming UI events are looked up in mUIEventMap and
 * routed to show, close, hide and restore helpers. Those helpers commit normally while the
 * fragment is resumed and allow state loss otherwise. Dialogs are ranked by the order of mMsgTags,
 * so a lower-ranked dialog is detached while a higher-ranked one is present. A small MsgState
 * machine, driven by onStart, onStop and change-state or restart events, shows a please-wait
 * screen until the app service reports that startup is running.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;

/**
 * Fragment that manages the fragments for showing dialogs and drop-downs.
 */
public class MessageFragment extends SmartAppFragment
        implements View.OnTouchListener, ViewGroup.OnHierarchyChangeListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "SS:CMN:MSG";

    /**
     * Argument key holding the ordered dialog tag array given to newInstance; that order becomes
     * the dialog priority used by getTopFragment and getNextFragment, with index 0 ranked highest.
     */
    private static final String ARGS_MSG_TAGS = "MSG_TAGS";
    /**
     * Key read from a dialog's arguments; a value other than SmartAppApplication.STAT_NORMAL makes
     * showDialog strip the same key from any dialog it replaces.
     */
    private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE"; // ApplicationState

    /**
     * Events fed to procEvent: ON_START and ON_STOP come from onStart and onStop, ON_CHANGE_STATE
     * and ON_RESTART from the UIEVENT_CHANGE_STATE and UIEVENT_REQUEST_RESTART receivers.
     */
    private enum LocalStateEvent implements GenericId {
        ON_START, ON_STOP, ON_CHANGE_STATE, ON_RESTART;
    }

    /**
     * State machine for the startup overlay. Each constant picks its successor from the event and,
     * where needed, from the service state through isRunning or isDisconnected; entry and exit
     * hooks hold the side effects. Example: onStart in NONE yields STARTUP, whose entry shows the
     * please-wait screen. A change-state event while startup is not yet RUN keeps STARTUP. One
     * arriving after startup reaches RUN yields RUN, and STARTUP's exit hook is the one that
     * closes the screen.
     */
    private enum MsgState implements StateBase<MessageFragment, NoException> {
        /**
         * Initial state set in onCreate; ON_START is the only event for which it names a next
         * state.
         */
        NONE {
            public StateBase<MessageFragment, NoException> getNextState(
                    MessageFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalStateEvent.ON_START) ? STARTUP : super.getNextState(
                        module, event, param);
            }
        },
        /**
         * Waiting for the app service: only ON_CHANGE_STATE with isRunning true leads on, to RUN;
         * every other event, ON_STOP and ON_RESTART included, returns null here.
         */
        STARTUP {
            public StateBase<MessageFragment, NoException> getNextState(
                    MessageFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalStateEvent.ON_CHANGE_STATE) && module.isRunning() ? RUN
                        : null;
            }

            public void entry(MessageFragment module, Object param)
                    throws NoException {
                module.showPleaseWait();
            }

            public void exit(MessageFragment module, Object param)
                    throws NoException {
                module.closePleaseWait();
            }
        },
        /**
         * Shows the clear-address dialog while active; on ON_CHANGE_STATE it goes to RUN when
         * isRunning is true and back to STARTUP otherwise.
         */
        INIT_DEST {
            public StateBase<MessageFragment, NoException> getNextState(
                    MessageFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalStateEvent.ON_CHANGE_STATE) ? (module.isRunning() ? RUN
                        : STARTUP)
                        : null;
            }

            public void entry(MessageFragment module, Object param)
                    throws NoException {
                module.showClearAddress();
            }

            public void exit(MessageFragment module, Object param)
                    throws NoException {
                module.closeClearAddress();
            }
        },
        /**
         * Normal operation: ON_STOP goes to STOP, and ON_RESTART returns to STARTUP so the
         * please-wait screen is shown again.
         */
        RUN {
            public StateBase<MessageFragment, NoException> getNextState(
                    MessageFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalStateEvent.ON_STOP) ? STOP
                        : (event == LocalStateEvent.ON_RESTART) ? STARTUP : super.getNextState(
                                module, event, param);
            }
        },
        /**
         * Stopped: ON_START resumes RUN directly unless isDisconnected returns true, which it does
         * when the startup state is DISCONNECT or the service is missing, and then STARTUP is
         * chosen; ON_RESTART also goes to STARTUP.
         */
        STOP {
            public StateBase<MessageFragment, NoException> getNextState(
                    MessageFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalStateEvent.ON_START) ? (module.isDisconnected() ? STARTUP
                        : RUN)
                        : (event == LocalStateEvent.ON_RESTART) ? STARTUP :
                                super.getNextState(module, event, param);
            }
        };

        /**
         * Default for all constants: null for every event, so any event a constant does not match
         * yields no next state.
         */
        public StateBase<MessageFragment, NoException> getNextState(
                MessageFragment module, GenericId event, Object param)
                throws NoException {
            return null;
        }

        /**
         * No-op entry and exit defaults; only STARTUP and INIT_DEST override them.
         */
        public void entry(MessageFragment module, Object param)
                throws NoException {
        }

        public void exit(MessageFragment module, Object param)
                throws NoException {
        }
    }

    /**
     * Current state, replaced by each procEvent result; set to NONE in onCreate.
     */
    private MsgState mMsgState;

    /**
     * Dialog tags from the arguments in priority order; showDialogPleaseWait,
     * closeDialogPleaseWait, attachTopFragment and the top/next lookups iterate it, so it must be
     * set before dialog events arrive.
     */
    private List<String> mMsgTags;
    /**
     * Set when showProgressbar adds the progress fragment and cleared when closeProgressbar
     * removes it; it blocks a second add while the first transaction is still pending and the tag
     * lookup cannot see it yet.
     */
    private boolean isShowProgress = false;

    /**
     * Animator for dropdown loop container screen.
     */
    private Animator mDropdownAnimationLoopContainer = null;

    /**
     * Animator for dropdown loop screen.
     */
    private Animator mDropdownAnimationLoop = null;

    /**
     * Stores the dialog tag array under ARGS_MSG_TAGS, so onCreate can rebuild mMsgTags from the
     * arguments, including when the framework recreates the fragment.
     */
    public static Fragment newInstance(String[] msgTags) {
        Bundle arguments = new Bundle();
        arguments.putStringArray(ARGS_MSG_TAGS, msgTags);
        Fragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /*
     * Override
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts the state machine from NONE.
        mMsgState = MsgState.NONE;
        // Removes any please-wait screen or clear-address dialog still registered under its fixed
        // tag in the activity's fragment manager, so nothing from an earlier instance stays on
        // screen while the state machine restarts from NONE.
        closePleaseWait();
        closeClearAddress();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arrays.asList wraps the array as a fixed-size list; indexOf on it gives the rank
            // used by the top/next lookups.
            mMsgTags = Arrays.asList(arguments.getStringArray(ARGS_MSG_TAGS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.smartapp_dropdown, null, false);
        // The backdrop starts hidden; onChildViewAdded and onChildViewRemoved show and hide it as
        // views enter and leave the dropdown container.
        rootView.setVisibility(View.GONE);
        // Touches on the backdrop are handled by onTouch.
        rootView.setOnTouchListener(this);

        ViewGroup dropdown = (ViewGroup) rootView.findViewById(R.id.smartapp_dropdown_container);
        // Listening to the container rather than the root lets the backdrop visibility follow the
        // number of views inside it.
        dropdown.setOnHierarchyChangeListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drives NONE to STARTUP on first start, and STOP back to RUN or STARTUP on later starts.
        procEvent(LocalStateEvent.ON_START, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Moves RUN to STOP; the other states name no next state for this event.
        procEvent(LocalStateEvent.ON_STOP, null);
    }

    @Override
    public void onChildViewAdded(final View parent, final View child) {
        // Any view added to the dropdown container, such as a dropdown fragment's root placed by
        // replace, makes the backdrop visible.
        if (getView().getVisibility() != View.VISIBLE) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChildViewRemoved(final View parent, final View child) {
        final ViewGroup container = (ViewGroup) parent;
        // Hides the backdrop only once the container is empty; with two child views, removing one
        // keeps it visible.
        if (container.getChildCount() == 0 && getView().getVisibility() == View.VISIBLE) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards a touch anywhere on the backdrop as a click on each enabled child of the
        // dropdown container, skipping disabled ones. Returning false means this listener does not
        // consume the event.
        final ViewGroup container = (ViewGroup) getView()
                .findViewById(R.id.smartapp_dropdown_container);
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = container.getChildAt(i);
            if (view.isEnabled()) {
                view.performClick();
            }
        }
        return false;
    }

    /**
     * Event ids this fragment subscribes to; each is resolved to a handler through
     * getActionReceiver.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_REQUEST_RESTART,
                UIEventId.UIEVENT_RESTORE_COMPLETED,
                UIEventId.UIEVENT_CLOSE_SCREEN,
                UIEventId.UIEVENT_TRANSITION_ENTER,
                UIEventId.UIEVENT_TRANSITION_EXIT,
                // Show/hide/close dropdown fragment, dialog, and progress bar
                UIEventId.UIEVENT_SHOW_DROPDOWN,
                UIEventId.UIEVENT_CLOSE_DROPDOWN,
                UIEventId.UIEVENT_HIDE_DROPDOWN,
                UIEventId.UIEVENT_RESTORE_DROPDOWN,
                UIEventId.UIEVENT_SHOW_DIALOG,
                UIEventId.UIEVENT_CLOSE_DIALOG,
                UIEventId.UIEVENT_SHOW_PROGRESSBAR,
                UIEventId.UIEVENT_CLOSE_PROGRESSBAR,
                UIEventId.UIEVENT_EXIT_DROPDOWN_ANIMATION,
                // Destination processing
                UIEventId.UIEVENT_SHOW_DEST_PROCESSING,
                UIEventId.UIEVENT_CLOSE_DEST_PROCESSING,
                UIEventId.UIEVENT_SHOW_DIALOG_PLEASE_WAIT,
                UIEventId.UIEVENT_CLOSE_DIALOG_PLEASE_WAIT
        };
    }

    /**
     * Handler table filled by the instance initializer when the fragment is constructed; each
     * receiver is an anonymous class bound to this fragment that calls its private helpers.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // The event's ParamSet is passed as the state-machine parameter; only
                            // STARTUP and INIT_DEST choose a next state for ON_CHANGE_STATE, by
                            // checking isRunning.
                            procEvent(LocalStateEvent.ON_CHANGE_STATE, event.getParam());
                        }
                    });
                    put(UIEventId.UIEVENT_REQUEST_RESTART, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            procEvent(LocalStateEvent.ON_RESTART, null);
                        }
                    });
                    put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // After a restore, reattaches the highest-ranked present dialog if it
                            // was left detached.
                            attachTopFragment();
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // The instanceof test also rejects a missing FRAGMENT entry, since it
                            // is false for null.
                            if (event.getParam().get(
                                    "FRAGMENT") instanceof Fragment) {
                                Fragment fragment = (Fragment) event.getParam().get(
                                        "FRAGMENT");
                                // Only a fragment owned by this fragment's child manager, that is
                                // a dropdown shown here, is handled; other screens are ignored.
                                if (fragment != null
                                        && fragment.getFragmentManager() == getChildFragmentManager()) {
                                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                                    // remove=false: when resumed the dropdown is hidden with
                                    // animation, and UIEVENT_CLOSE_DROPDOWN_COMPLETE is sent with
                                    // the IS_TIMEOUT flag.
                                    closeDropdown(fragment, false, event.getParam().getBoolean(
                                            "IS_TIMEOUT", false));
                                }
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_TRANSITION_EXIT, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            if (event.getParam().get(
                                    "FRAGMENT") instanceof Fragment) {
                                Fragment fragment = (Fragment) event.getParam().get(
                                        "FRAGMENT");
                                if (fragment != null
                                        && fragment.getFragmentManager() == getChildFragmentManager()) {
                                    Logger.d(TAG, "UIEVENT_TRANSITION_EXIT");
                                    // remove=true: the dropdown is removed without animation and
                                    // no completion event is sent.
                                    closeDropdown(fragment, true, event.getParam().getBoolean(
                                            "IS_TIMEOUT", false));
                                }
                            }
                        }
                    });

                    // Show/hide/close dropdown fragment, dialog, and progress bar
                    put(UIEventId.UIEVENT_SHOW_DROPDOWN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_SHOW_DROPDOWN");
                            // Show fragment.
                            Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                            // showDropdown ignores the request when this tag is null or empty.
                            String tag = event.getParam().getString("FRAGMENT_TAG", null);
                            boolean allowStateLoss = event.getParam().getBoolean(
                                    "FRAGMENT_ALLOW_STATELOSS", false);
                            if (fragment != null) {
                                showDropdown(fragment, tag, allowStateLoss);
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DROPDOWN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWN");
                            String tag = event.getParam().getString("FRAGMENT_TAG", null);
                            // The lookup is by tag in the child manager; if nothing matches,
                            // closeDropdown receives null and does nothing, so no completion event
                            // is sent either.
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                            closeDropdown(fragment, false, event.getParam().getBoolean(
                                    "IS_TIMEOUT", false));
                        }
                    });
                    put(UIEventId.UIEVENT_HIDE_DROPDOWN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_HIDE_DROPDOWN");
                            ParamSet param = event.getParam();
                            Fragment fragment = (Fragment) param.get("FRAGMENT");
                            if (fragment != null) {
                                // IS_RESTORE selects whether the collapse ends by asking for a
                                // two-line restore or by switching the dropdown to its mini view.
                                hideDropdown(fragment, param.getBoolean("IS_RESTORE", false));
                            }
                        }
                    });
                    // Expands a dropdown earlier collapsed through UIEVENT_HIDE_DROPDOWN.
                    put(UIEventId.UIEVENT_RESTORE_DROPDOWN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_HIDE_DROPDOWN");
                            Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                            if (fragment != null) {
                                restoreDropdown(fragment);
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_SHOW_DIALOG, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_SHOW_DIALOG");

                            // Closes an open soft keyboard by reporting the editor action as done
                            // before the dialog appears.
                            if (getUIManager().isOpenSkb()) {
                                getUIManager().notifyEditorActionDone();
                            }

                            DialogFragment fragment = (DialogFragment) event.getParam().get(
                                    "DIALOG_FRAGMENT");
                            String tag = event.getParam().getString("FRAGMENT_TAG", null);
                            boolean allowStateLoss = event.getParam().getBoolean(
                                    "FRAGMENT_ALLOW_STATELOSS", false);
                            // A dialog opts into pausing the auto-reset timer with
                            // AUTO_RESET_TIMER_STOP in its own arguments; the close handler reads
                            // the same flag to restart the timer with the matching reason.
                            if (fragment != null) {
                                Bundle mArgs = fragment.getArguments();
                                Boolean isTimerStop = false;
                                if (mArgs != null) {
                                    isTimerStop = mArgs.getBoolean("AUTO_RESET_TIMER_STOP",
                                            false);
                                }
                                if (isTimerStop) {
                                    SmartAppService service = getUIManager().getAppService();
                                    SmartAppReset appReset = service.getAppReset();
                                    appReset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
                                }

                                showDialog(fragment, tag, allowStateLoss);
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DIALOG, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CLOSE_DIALOG");
                            DialogFragment fragment = (DialogFragment) event.getParam().get(
                                    "DIALOG_FRAGMENT");
                            // Falls back to a lookup by FRAGMENT_TAG in the activity's fragment
                            // manager, where showDialog adds dialogs.
                            if (fragment == null) {
                                String tag = event.getParam().getString("FRAGMENT_TAG",
                                        null);
                                fragment = (DialogFragment) getFragmentManager().findFragmentByTag(
                                        tag);
                            }
                            if (fragment != null) {
                                // PARAM_IS_AUTO_RESET_CLOSE marks a close requested by the auto
                                // reset; such a close goes ahead only for dialogs whose arguments
                                // set AUTO_RESET_CLOSE_DIALOG, or that have no arguments at all.
                                Boolean isAutoReset = event.getParam().getBoolean(
                                        "PARAM_IS_AUTO_RESET_CLOSE", false);
                                Bundle mArgs = fragment.getArguments();
                                if (isAutoReset && mArgs != null) {
                                    Boolean isAutoResetDialogDel =
                                            mArgs.getBoolean(
                                                    "AUTO_RESET_CLOSE_DIALOG", false);
                                    // Returning here leaves the dialog open and the reset timer
                                    // untouched.
                                    if (!isAutoResetDialogDel) {
                                        return;
                                    }
                                }
                                SmartAppService service = getUIManager().getAppService();
                                SmartAppReset appReset = service.getAppReset();
                                Boolean isTimerStop = false;
                                if (mArgs != null) {
                                    isTimerStop = mArgs
                                            .getBoolean("AUTO_RESET_TIMER_STOP", false);
                                }
                                // A dialog that stopped the timer when shown restarts it with the
                                // same DISPLAY_ALERT reason; any other dialog restarts it with a
                                // null reason.
                                if (isTimerStop) {
                                    appReset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
                                } else {
                                    appReset.startTimer(null);
                                }
                                // Runs after the timer restart; closeDialog also attaches the
                                // next-ranked dialog.
                                closeDialog(fragment);
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_SHOW_PROGRESSBAR, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_SHOW_PROGRESSBAR");
                            // IS_BACKGROUND_WHITE is read only when parameters are present;
                            // without them the progress fragment gets false.
                            boolean isNotDispBackground = false;
                            if (event.getParam() != null) {
                                isNotDispBackground = event.getParam().getBoolean(
                                        "IS_BACKGROUND_WHITE", false);
                            }
                            showProgressbar(isNotDispBackground);
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CLOSE_PROGRESSBAR");
                            closeProgressbar();
                        }
                    });

                    put(UIEventId.UIEVENT_EXIT_DROPDOWN_ANIMATION, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Ends the looping animation that hideDropdown starts on a collapsed
                            // dropdown.
                            stopDropdownLoopAnimation();
                        }
                    });

                    // Destination processing
                    put(UIEventId.UIEVENT_SHOW_DEST_PROCESSING, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_SHOW_DEST_PROCESSING");
                            showDestProcessing();
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DEST_PROCESSING, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CLOSE_DEST_PROCESSING");
                            closeDestProcessing();
                        }
                    });
                    put(UIEventId.UIEVENT_SHOW_DIALOG_PLEASE_WAIT, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_SHOW_DIALOG_PLEASE_WAIT");
                            showDialogPleaseWait();
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DIALOG_PLEASE_WAIT, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CLOSE_DIALOG_PLEASE_WAIT");
                            closeDialogPleaseWait();
                        }
                    });
                }
            };

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for an id that has no entry in mUIEventMap.
        return mUIEventMap.get(action);
    }

    /**
     * Shows a dropdown in this fragment's container through replace, so any dropdown already in
     * the container is swapped out. Requires a non-null fragment and a non-empty tag.
     */
    private void showDropdown(Fragment fragment, String tag, boolean allowStateLoss) {
        if (fragment != null && !TextUtils.isEmpty(tag)) {
            // The animation pair is chosen from the incoming fragment's current view before the
            // loop animation stops; a fragment with no view yet gets the default pair.
            int[] animation = getDropdownAnimation(fragment);
            stopDropdownLoopAnimation();

            if (isResumed()) {
                ViewGroup dropdown = (ViewGroup) getView()
                        .findViewById(R.id.smartapp_dropdown_container);
                // Clears any translation left on the container before the new dropdown enters.
                dropdown.setTranslationX(0);
                dropdown.setTranslationY(0);
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .setCustomAnimations(animation[0], animation[1])
                        .replace(R.id.smartapp_dropdown_container, fragment, tag).commit();
            } else if (allowStateLoss) {
                // When not resumed, the caller must opt in with FRAGMENT_ALLOW_STATELOSS; the
                // replace is then committed without a transition and can be lost if state was
                // already saved.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(animation[0], animation[1])
                        .replace(R.id.smartapp_dropdown_container, fragment, tag)
                        .commitAllowingStateLoss();
            } else {
                Logger.i(TAG, "ignore : UIEVENT_SHOW_DROPDOWN");
            }
        }
    }

    /**
     * Closes a dropdown in the child manager. With remove false and this fragment resumed, the
     * fragment is hidden with the close animation and stays in the manager; in every other case it
     * is removed with state loss allowed and no animation. Example: remove false while paused
     * takes the remove branch yet still sends UIEVENT_CLOSE_DROPDOWN_COMPLETE, because that event
     * depends only on remove.
     */
    private void closeDropdown(Fragment fragment, boolean remove, boolean isTimeout) {
        if (fragment != null) {
            int[] animation = getDropdownAnimation(fragment);
            stopDropdownLoopAnimation();

            if (isResumed() && !remove) {
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .setCustomAnimations(animation[0], animation[1])
                        .hide(fragment).commit();
            } else {
                getChildFragmentManager().beginTransaction().remove(fragment)
                        .commitAllowingStateLoss();
            }
            if (!remove) {
                // When getUIManager returns null, no completion event is sent.
                UIManager manager = getUIManager();
                if (manager != null) {
                    ParamSet param = new ParamSet();
                    param.putBoolean("IS_TIMEOUT", isTimeout);
                    manager.sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_CLOSE_DROPDOWN_COMPLETE,
                            param));
                }
            }
        }
    }

    /**
     * Returns the enter and exit animation resources for a dropdown transaction: the default pair,
     * or the mini pair when the fragment's view contains msg_mini_view and it is visible, as it is
     * after a non-restore hideDropdown.
     */
    private int[] getDropdownAnimation(Fragment fragment) {
        int[] animArray = new int[] {
                R.anim.act_dropdown_enter_anim,
                R.anim.act_dropdown_exit_anim
        };

        if (fragment != null) {
            View fragmentRoot = fragment.getView();
            if (fragmentRoot != null) {
                View miniView = fragmentRoot.findViewById(R.id.msg_mini_view);
                if (miniView != null && miniView.getVisibility() == View.VISIBLE) {
                    animArray[0] = R.anim.act_dropdown_mini_enter_anim;
                    animArray[1] = R.anim.act_dropdown_mini_exit_anim;
                }
            }
        }
        return animArray;
    }

    /**
     * Collapses a shown dropdown. The exit animation plays on its view, and when it ends the views
     * are switched and touch is re-enabled with setTouchable(true). When isRestore is false, the
     * mini enter animation and the repeating loop start at once. In that case the view must
     * contain msg_button_view, msg_buttonless_view and msg_mini_view.
     */
    private void hideDropdown(final Fragment fragment, final boolean isRestore) {
        Animator anim = AnimatorInflater.loadAnimator(
                getUIManager().getSmartAppApplication(), R.anim.act_dropdown_exit_anim);
        anim.setTarget(fragment.getView());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator paramAnimator) {
            }

            @Override
            public void onAnimationEnd(Animator paramAnimator) {
                // The view is fetched again at the end because the fragment may have lost it
                // during the animation; without a view only touch is re-enabled.
                View fragmentRoot = fragment.getView();
                if (fragmentRoot != null) {
                    View btnView = fragmentRoot.findViewById(R.id.msg_button_view);
                    View btnLessView = fragmentRoot.findViewById(R.id.msg_buttonless_view);
                    View miniBtn = fragmentRoot.findViewById(R.id.msg_mini_view);
                    if (isRestore) {
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_RESTORE_TWO_LINE,
                                        new ParamSet()));
                    } else {
                        // Stores in the mini view's tag which full view was showing, button or
                        // buttonless, so restoreDropdown brings back that same one.
                        if (btnView.getVisibility() == View.VISIBLE) {
                            miniBtn.setTag(btnView);
                        } else {
                            miniBtn.setTag(btnLessView);
                        }
                        miniBtn.setVisibility(View.VISIBLE);
                        btnView.setVisibility(View.GONE);
                    }
                    // Runs on both paths, so the buttonless view ends hidden either way.
                    btnLessView.setVisibility(View.GONE);
                }
                getUIManager().setTouchable(true);
            }

            @Override
            public void onAnimationCancel(Animator paramAnimator) {
            }

            @Override
            public void onAnimationRepeat(Animator paramAnimator) {
            }
        });
        anim.start();

        if (!isRestore) {
            // Loaded here but started only from the container animator's repeat callback.
            mDropdownAnimationLoop = AnimatorInflater.loadAnimator(
                    getUIManager().getSmartAppApplication(),
                    R.anim.act_dropdown_hide_loop_anim);

            Animator anim_tmp = AnimatorInflater.loadAnimator(
                    getUIManager().getSmartAppApplication(),
                    R.anim.act_dropdown_mini_enter_anim);
            anim_tmp.setTarget(fragment.getView());
            anim_tmp.start();

            startDropdownLoopAnimation(fragment);
        }
    }

    /**
     * Starts the outer loop animator on the fragment's view. On each repeat, the inner animator in
     * mDropdownAnimationLoop is restarted on the same view, so the inner animation plays once per
     * outer cycle. hideDropdown loads the inner animator first; if it is null at a repeat, both
     * loops are stopped.
     */
    private void startDropdownLoopAnimation(final Fragment fragment) {
        mDropdownAnimationLoopContainer = AnimatorInflater.loadAnimator(
                getUIManager().getSmartAppApplication(),
                R.anim.act_dropdown_hide_loop_container_anim);
        mDropdownAnimationLoopContainer.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
                // If the loops were stopped or the fragment lost its view, the loop ends here
                // instead of targeting a missing view.
                if (null != mDropdownAnimationLoop &&
                        null != mDropdownAnimationLoopContainer &&
                        null != fragment &&
                        null != fragment.getView()) {
                    try {
                        mDropdownAnimationLoop.setTarget(fragment.getView());
                        mDropdownAnimationLoop.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Clearing both fields makes the next repeat skip the restart and makes
                        // stopDropdownLoopAnimation do nothing for them.
                        mDropdownAnimationLoopContainer = null;
                        mDropdownAnimationLoop = null;
                    }
                } else {
                    stopDropdownLoopAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator anim) {
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }
        });
        mDropdownAnimationLoopContainer.setTarget(fragment.getView());
        mDropdownAnimationLoopContainer.start();
    }

    /**
     * Ends and forgets both loop animators; calling it again does nothing, because each field is
     * checked for null and then cleared.
     */
    private void stopDropdownLoopAnimation() {
        if (mDropdownAnimationLoopContainer != null) {
            mDropdownAnimationLoopContainer.end();
            mDropdownAnimationLoopContainer = null;
        }
        if (mDropdownAnimationLoop != null) {
            mDropdownAnimationLoop.end();
            mDropdownAnimationLoop = null;
        }
    }

    /**
     * Expands a dropdown collapsed by hideDropdown: it stops the loop and plays the mini exit
     * animation. When that ends, it hides the mini view, shows the full view stored in its tag and
     * plays the enter animation. Expects the mini view's tag to hold a View, which a non-restore
     * hideDropdown sets.
     */
    private void restoreDropdown(final Fragment fragment) {
        stopDropdownLoopAnimation();
        Animator anim = AnimatorInflater.loadAnimator(
                getUIManager().getSmartAppApplication(), R.anim.act_dropdown_mini_exit_anim);
        anim.setTarget(fragment.getView());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator paramAnimator) {
            }

            @Override
            public void onAnimationEnd(Animator paramAnimator) {
                View fragmentRoot = fragment.getView();
                if (fragmentRoot != null) {
                    View miniBtn = fragmentRoot.findViewById(R.id.msg_mini_view);
                    if (miniBtn != null) {
                        // Restore button.
                        miniBtn.setVisibility(View.GONE);
                        ((View) miniBtn.getTag()).setVisibility(View.VISIBLE);
                        Animator pAnim = AnimatorInflater.loadAnimator(
                                getUIManager().getSmartAppApplication(),
                                R.anim.act_dropdown_enter_anim);
                        pAnim.setTarget(fragment.getView());
                        pAnim.start();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator paramAnimator) {
            }

            @Override
            public void onAnimationRepeat(Animator paramAnimator) {
            }
        });
        anim.start();
    }

    /**
     * Adds a dialog to the activity's fragment manager under its tag, ranked against the other
     * dialogs by mMsgTags. A dialog already using the tag is removed in the same transaction and
     * reported with UIEVENT_OVERRIDE_DIALOG. A present lower-ranked dialog is detached, and the
     * new dialog is detached right after being added when a higher-ranked one is present. Example:
     * with tags A, B, C and A showing, showing B adds it detached; closing A later attaches B.
     */
    private void showDialog(DialogFragment fragment, String tag, boolean allowStateLoss) {
        if (fragment != null && !TextUtils.isEmpty(tag)) {
            // 画面遷移中を除く.
            if (isResumed() || allowStateLoss) {
                DialogFragment old = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(tag);
                Fragment top = getTopFragment(tag);
                Fragment next = getNextFragment(tag);
                // The dialog must have arguments; a missing ARGS_APPSTAT_STATE counts as
                // STAT_NORMAL.
                int stat = fragment.getArguments()
                        .getInt(ARGS_APPSTAT_STATE,
                                SmartAppApplication.STAT_NORMAL);
                FragmentTransaction trans = getFragmentManager()
                        .beginTransaction();
                if (old != null) {
                    if (stat != SmartAppApplication.STAT_NORMAL) {
                        // The new dialog carries the app state, so drop it from the old one
                        old.getArguments().remove(ARGS_APPSTAT_STATE);
                    }
                    trans.remove(old);

                    ParamSet param = new ParamSet();
                    // The replaced dialog's EVENT_PARAMS bundle travels with the override event,
                    // so listeners receive the replaced dialog's parameters.
                    Bundle bundle = old.getArguments().getBundle("EVENT_PARAMS");
                    param.put("PARAM_BUNDLE", bundle);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_OVERRIDE_DIALOG, param));
                }
                // Only the first present dialog after this tag is detached; a tag missing from
                // mMsgTags gives index -1, so that search starts at the first tag.
                if (next != null) {
                    trans.detach(next);
                }
                trans.add(fragment, tag);
                if (top != null) {
                    trans.detach(fragment);
                }
                // When resumed, pending transactions run at once so the next tag lookup sees the
                // new dialog; otherwise this point is reached only with allowStateLoss set.
                if (isResumed()) {
                    trans.commit();
                    getFragmentManager().executePendingTransactions();
                } else {
                    trans.commitAllowingStateLoss();
                }
            } else {
                Logger.e(TAG, "ignore : UIEVENT_SHOW_DIALOG");
            }
        }
    }

    /**
     * Removes a dialog and attaches the first present dialog ranked after it, in one transaction.
     * It then sends UIEVENT_CLOSE_DIALOG_COMPLETE with the dialog's EVENT_PARAMS bundle, so the
     * dialog must have arguments.
     */
    private void closeDialog(DialogFragment fragment) {
        if (fragment != null) {
            Fragment next = getNextFragment(fragment.getTag());

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(fragment);
            if (next != null) {
                trans.attach(next);
            }
            if (isResumed()) {
                trans.commit();
                getFragmentManager().executePendingTransactions();
            } else {
                trans.commitAllowingStateLoss();
            }

            UIManager manager = getUIManager();
            if (manager != null) {
                ParamSet param = new ParamSet();
                Bundle bundle = fragment.getArguments().getBundle("EVENT_PARAMS");
                param.put("PARAM_BUNDLE", bundle);
                manager.sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE,
                        param));
            }
        }
    }

    private void showDialogPleaseWait() {
        FragmentManager manager = getFragmentManager();

        // Asks each dialog present under a known tag to show its own please-wait state; every
        // fragment found must be a BlueDialogFragment for the cast.
        for (String i : mMsgTags) {
            BlueDialogFragment dialog = (BlueDialogFragment) manager.findFragmentByTag(i);
            if (dialog != null) {
                dialog.showPleaseWait();
            }
        }
    }

    private void closeDialogPleaseWait() {
        FragmentManager manager = getFragmentManager();

        // Reverses showDialogPleaseWait for each dialog still present under a known tag.
        for (String i : mMsgTags) {
            BlueDialogFragment dialog = (BlueDialogFragment) manager.findFragmentByTag(i);
            if (dialog != null) {
                dialog.closePleaseWait();
            }
        }
    }

    /**
     * Returns the first present dialog ranked above tag, or null. Example: tags A, B, C with only
     * B present: getTopFragment(C) checks A, then B, and returns B. getTopFragment(A) checks
     * nothing and returns null, as does a tag missing from the list.
     */
    private Fragment getTopFragment(String tag) {
        int target = mMsgTags.indexOf(tag);
        FragmentManager manager = getFragmentManager();
        Fragment fragment = null;
        for (int i = 0; i < target; i++) {
            String t = mMsgTags.get(i);
            fragment = manager.findFragmentByTag(t);
            if (fragment != null) {
                break;
            }
            fragment = null;
        }
        return fragment;
    }

    /**
     * Returns the first present dialog ranked below tag, or null. Example: with tags A, B, C and
     * only C present, getNextFragment(A) skips B and returns C.
     */
    private Fragment getNextFragment(String tag) {
        int target = mMsgTags.indexOf(tag);
        final int count = mMsgTags.size();
        FragmentManager manager = getFragmentManager();
        Fragment fragment = null;
        for (int i = target + 1; i < count; i++) {
            String t = mMsgTags.get(i);
            fragment = manager.findFragmentByTag(t);
            if (fragment != null) {
                break;
            }
            fragment = null;
        }
        return fragment;
    }

    /**
     * Finds the highest-ranked present dialog, attaches it if detached, then stops; lower-ranked
     * dialogs are left as they are.
     */
    private void attachTopFragment() {
        FragmentManager manager = getFragmentManager();
        for (String tag : mMsgTags) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }
            if (fragment.isDetached()) {
                manager.beginTransaction().attach(fragment).commit();
            }
            break;
        }
    }

    /*
     * Manage "please wait" screen
     */
    private void showPleaseWait() {
        // Adds the please-wait screen over the activity content under a fixed tag unless one is
        // already registered. State loss is allowed because the state machine reaching this is
        // driven from onStart and onStop.
        Fragment pleaseWait = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait == null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            pleaseWait = PleaseWaitFragment.newInstance();
            trans.add(android.R.id.content, pleaseWait, "smartapp.pleasewait");
            trans.commitAllowingStateLoss();
        }
    }

    private void closePleaseWait() {
        Fragment pleaseWait = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
        }
    }

    /*
     * Manage destination processing
     */
    private void showDestProcessing() {
        // Same pattern as the please-wait screen, under its own tag and with the scanning message,
        // so both can be shown at once.
        Fragment destProcessing = getFragmentManager().findFragmentByTag(
                "smartapp.destProcessing");
        if (destProcessing == null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            destProcessing = PleaseWaitFragment.newInstance(R.string.txid_scmn_dialg_wait_scanning);
            trans.add(android.R.id.content, destProcessing, "smartapp.destProcessing");
            trans.commitAllowingStateLoss();
        }
    }

    private void closeDestProcessing() {
        Fragment destProcessing = getFragmentManager().findFragmentByTag(
                "smartapp.destProcessing");
        if (destProcessing != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(destProcessing);
            trans.commitAllowingStateLoss();
        }
    }

    /*
     * Manage progress bar
     */
    private void showProgressbar(boolean isNotDispBackground) {
        Fragment progress = getFragmentManager().findFragmentByTag("smartapp.progress");
        // show in case progress doesn't exist, and didn't call show yet.
        if (progress == null &&
                !isShowProgress) {
            // Set before committing, so a second request arriving before the add executes is
            // ignored.
            isShowProgress = true;
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            progress = ProgressFragment.newInstance(isNotDispBackground);
            trans.add(android.R.id.content, progress, "smartapp.progress");
            // Running pending transactions while resumed lets closeProgressbar's tag lookup find
            // the fragment at once.
            if (isResumed()) {
                trans.commit();
                getFragmentManager().executePendingTransactions();
            } else {
                trans.commitAllowingStateLoss();
            }
        }
    }

    private void closeProgressbar() {
        Fragment progress = getFragmentManager().findFragmentByTag("smartapp.progress");
        // remove progress, in case it exists, and showProgressbar is called
        if (progress != null &&
                isShowProgress) {
            // Cleared together with the removal, so a later showProgressbar can add a new one.
            isShowProgress = false;
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(progress);
            if (isResumed()) {
                trans.commit();
                getFragmentManager().executePendingTransactions();
            } else {
                trans.commitAllowingStateLoss();
            }
        }
    }

    /*
     * show/close "clear address" dialog
     */
    protected void showClearAddress() {
        // Shown only while resumed; otherwise nothing is added and closeClearAddress finds nothing
        // to dismiss.
        if (isResumed()) {
            DialogFragment dialog = new BlueDialogFragment.Builder().setMessage(
                    R.string.txid_scmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait,
                    new String[0])
                    .build();
            dialog.show(getFragmentManager(), "smartapp.waitClearAddress");
        }
    }

    protected void closeClearAddress() {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                "smartapp.waitClearAddress");
        if (dialog != null) {
            // Allowing state loss lets this run from onCreate and from state exits outside the
            // resumed state.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Reports whether the app service has finished startup: true only when a service exists, the
     * configuration change state is COMPLETED or INVALID, and the startup state is RUN. Example:
     * COMPLETED with startup RUN gives true; any other configuration state is logged and gives
     * false.
     */
    private boolean isRunning() {
        boolean isRunning = false;
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            SmartAppSystem system = service.getSystem();
            SmartAppSystem.ConfigChangeState configChangeState = system.getConfigChangeState();

            if (configChangeState == SmartAppSystem.ConfigChangeState.COMPLETED ||
                    configChangeState == SmartAppSystem.ConfigChangeState.INVALID) {
                SmartAppStartup startup = service.getStartup();
                isRunning = (startup.getStartupState() == SmartAppStartup.StartupState.RUN);
            } else {
                Logger.d(TAG, "Now waitting. Config change state:" + configChangeState);
            }
        }
        return isRunning;
    }

    /**
     * Treats a missing service as disconnected, so STOP restarts into STARTUP rather than RUN.
     */
    private boolean isDisconnected() {
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            SmartAppStartup startup = service.getStartup();
            return (startup.getStartupState() == SmartAppStartup.StartupState.DISCONNECT);
        }
        return true;
    }

    /**
     * Passes the current state and event to the StateBase helper and stores the state it returns;
     * if NoException is thrown, the assignment is skipped and mMsgState keeps its value.
     */
    private void procEvent(GenericId event, Object param) {
        try {
            mMsgState = (MsgState) StateBase.StateUtils.procStateEvent(this, mMsgState,
                    event, param);
        } catch (NoException e) {
        }
    }

}
