/*
 * Shows the authentication popup dialog and routes UI events to it. onCreateDialog builds an
 * AuthBlueDialog from the device-name array in the arguments and keeps it in mAuthBlueDialog.
 * onCreateView then inflates the content, sets up a FragmentSlider over the view flipper, wires
 * the buttons and, when asked, fires a creation event that carries this fragment, the dialog and
 * the event parameters. Incoming events update the dialog's device name or negative button, or
 * turn a close-auth request into a close-screen event for this fragment. The nested Builder
 * collects arguments, including the device array, and attaches them to a new instance.
 */
package jp.co.velralio.advop.smartscanner.ui.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

/**
 * This class is a specific class which inherits BlueDialogFragment.
 */
public class AuthBlueDialogFragment extends BlueDialogFragment {

    public static final String TAG = "ui:cmn:SBDlg";

    /**
     * Argument key for the device-name array; DeviceSelectFragment reads and writes the same key,
     * so the array passes between the two unchanged.
     */
    public static final String ARGS_DEVICE_ARRAY = "DEVICE_ARRAY";

    /**
     * Set only in onCreateDialog and only when arguments exist; the event handler and onPause call
     * it directly.
     */
    private AuthBlueDialog mAuthBlueDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auth_dialog_blue, container,
                false);

        // mSlider comes from the base class and swaps child fragments inside the dialog's
        // ViewFlipper through the child fragment manager.
        mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper)v.findViewById(R.id.smartapp_bluedialog_container));

        // DialogFragment creates its dialog through onCreateDialog before the view, so this is the
        // AuthBlueDialog built there.
        AuthBlueDialog dialog = (AuthBlueDialog)getDialog();
        Bundle args = getArguments();
        if (args != null) {
            setupButton(dialog, args);
            // Only an id that is a GenericId sends the creation event; any other enum, or a
            // missing id, skips it.
            Enum<?> eventId = (Enum<?>)args.getSerializable(
                    "CREATE_DIALOG_EVENTID");
            if (eventId instanceof GenericId) {
                // The receiver gets this fragment, the dialog and the caller's bundle stored under
                // EVENT_PARAMS, which is passed on as PARAM_BUNDLE.
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", this);
                param.put("DIALOG", dialog);
                param.put("PARAM_BUNDLE", args.getBundle(
                        "EVENT_PARAMS"));
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        (GenericId)eventId, param));
            }
        }
        
        return v;
    }

    @Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog()");
        // Create dialog object.
        Bundle args = getArguments();
        if (args != null) {
            mAuthBlueDialog = new AuthBlueDialog(getActivity(), getUIManager(),
                    args.getStringArray(ARGS_DEVICE_ARRAY));
            return mAuthBlueDialog;
        }
        return null;
    }

    @Override
    public void onReceiveUIEvent(final UIEvent event) {
        super.onReceiveUIEvent(event);

        Object fragmentObject = event.getParam().get("FRAGMENT");
        
        // The class must match exactly, so only the device list closing refreshes the device name;
        // its back button sends this event with itself as FRAGMENT, and events with no FRAGMENT
        // entry fall through.
        if (event.getAction() == UIEventId.UIEVENT_CLOSE_SCREEN
                && fragmentObject != null
                && fragmentObject.getClass() == DeviceSelectFragment.class) {
            // Selects a new device. (Typically, clicked back button.)
            mAuthBlueDialog.setDeviceName();
        } else if (event.getAction() == ScanUIEventId.UIEVENT_CLOSE_AUTH_DIALOG) {
            // Rather than dismissing directly, asks the UI manager to close this fragment with the
            // popup-close animation.
            ParamSet param = new ParamSet();
            param.put("FRAGMENT", this);
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
        } else if (event.getAction() == ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON) {
            mAuthBlueDialog.setNegativeButtonVisibility();
        }

    }

    /**
     * Gets a collection of actions which you will handle onReceiveUIEvent.
     * @return a collection of UIEvents.
     */
    @Override
    protected GenericId[] getActions() {
        // UIEVENT_CLOSE_SCREEN and UIEVENT_CHECK_ENABLE_START_BUTTON feed the branches above; the
        // other two ids reach only the base handler called first.
        return new GenericId[] { UIEventId.UIEVENT_RESTORE_COMPLETED, UIEventId.UIEVENT_CLOSE_SCREEN,
                UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND,
                ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON };
    }

    @Override
    public void onPause() {
        // Before the fragment leaves the foreground, finishes any pending editor action and then
        // clears the typed user code from the dialog.
        super.onPause();

        mAuthBlueDialog.notifyEditorActionDone();
        mAuthBlueDialog.clearInputUserCode();
    }

    /**
     * This class is a builder to build a instance.
     */
    public static class Builder extends BlueDialogFragment.Builder {
        /**
         * Each override only narrows the return type by casting the base builder's result, so
         * chained calls keep access to setPanelId.
         */
        @Override
        public Builder setRestoreDialog(boolean restoreDialog) {
            return (Builder) super.setRestoreDialog(restoreDialog);
        }

        @Override
        public Builder setOpenBuzzer(int buzzerPattern) {
            return (Builder) super.setOpenBuzzer(buzzerPattern);
        }

        @Override
        public Builder setTimeout(long time) {
            return (Builder) super.setTimeout(time);
        }

        @Override
        public Builder setEventParams(Bundle eventParams) {
            return (Builder) super.setEventParams(eventParams);
        }

        @Override
        public Builder setMessage(int messageId, String... args) {
            return (Builder) super.setMessage(messageId, args);
        }

        @Override
        public Builder setMessage(int[] messageIds, String... args) {
            return (Builder) super.setMessage(messageIds, args);
        }

        @Override
        public Builder setPositiveButton(int showName, Enum<?> eventId,
                boolean doDismiss) {
            return (Builder) super.setPositiveButton(showName, eventId, doDismiss);
        }

        @Override
        public Builder setNeutralButton(int showName, Enum<?> eventId,
                boolean doDismiss) {
            return (Builder) super.setNeutralButton(showName, eventId, doDismiss);
        }

        @Override
        public Builder setNegativeButton(int showName, Enum<?> eventId,
                boolean doDismiss) {
            return (Builder) super.setNegativeButton(showName, eventId, doDismiss);
        }

        @Override
        public Builder setCreateEvent(Enum<?> eventId) {
            return (Builder) super.setCreateEvent(eventId);
        }


        @Override
        public Builder setAppState(int state, int next) {
            return (Builder) super.setAppState(state, next);
        }

        /**
         * Stores the device names under the key that onCreateDialog reads back; without this call
         * the dialog receives a null array.
         */
        public Builder setPanelId(String[] panelIds) {
            mParams.putStringArray(ARGS_DEVICE_ARRAY, panelIds);
            return this;
        }

        @Override
        public DialogFragment build() {
            // The fragment returned by the base build is discarded, and a new
            // AuthBlueDialogFragment receives the collected mParams instead.
            super.build();
            DialogFragment f = new AuthBlueDialogFragment();
            f.setArguments(mParams);
            return f;
        }
    }
}
