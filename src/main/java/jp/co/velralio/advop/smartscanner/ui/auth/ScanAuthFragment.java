/*
 * Runs the scanner app's authentication dialog as a two-state machine (NOT_SHOWING and SHOWING)
 * fed by UI events and by the result of a change-authentication command. The mapped UI events
 * either send a ChangeAuthenicationCommand built from the shared AuthSettingDataHolder or ask the
 * state machine to close the dialog. When a command finishes, onExecuted reads the app auth state
 * and the restriction result, then closes the dialog, shows a device-specific message, or runs
 * checkAuthRestriction to pick a message from the panel info. Every state change goes through
 * procEvent, and onCreateView must run first so the holder and the starting state are set.
 */
package jp.co.velralio.advop.smartscanner.ui.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * Authentication dialog controller.
 */
public class ScanAuthFragment extends SmartAppFragment {

    // authentication dialog states.
    private static enum AuthDialogState implements StateBase<ScanAuthFragment, NoException> {
        /**
         * Dialog closed. For a machine administrator, or when user login is unavailable, every
         * event yields null here, so the dialog cannot be opened from this state.
         */
        NOT_SHOWING {
            @Override
            public StateBase<ScanAuthFragment, NoException> getNextState(ScanAuthFragment module, GenericId event, Object param) throws NoException {
                StateBase<ScanAuthFragment, NoException> ret = null;
                // machine administrator.
                if (module.mAuthSettingDataHolder.isMachineAdministrator()) {
                    ret = null;
                }
                // user login authentication function is disabled.
                else if (!module.mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                    ret = null;
                }
                // authentication required.
                else if (event == LocalEventId.SHOW_AUTH_DIALOG) {
                    // The param given with the event reaches SHOWING.entry, where it is either a
                    // device name or a message ParamSet.
                    ret = SHOWING;
                }
                // event to close dialog.
                else if (event == LocalEventId.CLOSE_AUTH_DIALOG) {
                    // non authenticate mode.
                    if (SmartAppCharge.AppAuthState.LIMITED != module.getUIManager().getAppService().getCharge().getAppAuthState()) {
                        // Only when the app auth state is not LIMITED, a close request for the
                        // MESSAGE_AUTH dialog is still sent while the state stays NOT_SHOWING,
                        // since ret remains null.
                        ParamSet params = new ParamSet();
                        params.put("FRAGMENT_TAG", "MESSAGE_AUTH");
                        // close authentication dialog if it is open.
                        module.getUIManager().sendUIEvent(new UIEvent(module.getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
                    }
                }
                return ret;
            }
            @Override
            public void entry(ScanAuthFragment module, Object param) throws NoException {
                // On entering NOT_SHOWING in LIMITED mode, online and not an administrator,
                // authentication is requested again with an empty ParamSet, so the command carries
                // the current restrict device and KEY_IS_CLEAR_PANEL_INFO false.
                if(SmartAppCharge.AppAuthState.LIMITED == module.getUIManager().getAppService().getCharge().getAppAuthState()){
                    boolean method = SmartAppSystem.OfflineMode.ONLINE == module.getUIManager().getAppService().getSystem().getOfflineMode()
                            && !module.getUIManager().getSmartAppApplication().getAuthSettingDataHolder().isMachineAdministrator();
                    if(method){
                        module.getUIManager().getAppService().executeCommand(module.new ChangeAuthenicationCommand(new ParamSet()));
                    }
                }
            }
            @Override
            public void exit(ScanAuthFragment module, Object param) throws NoException {
            }
        },
        SHOWING {
            @Override
            public StateBase<ScanAuthFragment, NoException> getNextState(ScanAuthFragment module, GenericId event, Object param) throws NoException {
                StateBase<ScanAuthFragment, NoException> ret = null;
                // event to close dialog.
                if (event == LocalEventId.CLOSE_AUTH_DIALOG) {
                    ret = NOT_SHOWING;
                }
                // a new show request replaces what is shown (e.g. by the message for a refused code).
                else if (event == LocalEventId.SHOW_AUTH_DIALOG) {
                    ret = SHOWING;
                }
                return ret;
            }
            @Override
            public void entry(ScanAuthFragment module, Object param) throws NoException {
                // A ParamSet comes from showOriginalMessage and a String from
                // checkAuthRestriction. A null param takes the else branch, and
                // showAuthDialog(null) then shows the press-key message.
                if (param instanceof ParamSet) {
                    // show the given message.
                    module.getUIManager().sendUIEvent(new UIEvent(module.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, (ParamSet) param));
                } else {
                    // show authentication dialog for the given device.
                    module.showAuthDialog((String) param);
                }
            }
            @Override
            public void exit(ScanAuthFragment module, Object param) throws NoException {
                // Leaving SHOWING always sends the MESSAGE_AUTH close request, so every path out
                // of SHOWING dismisses the dialog.
                ParamSet params = new ParamSet();
                params.put("FRAGMENT_TAG", "MESSAGE_AUTH");
                // close authentication dialog if it is open.
                module.getUIManager().sendUIEvent(new UIEvent(module.getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
            }
        },
    }

    /**
     * Events used only by this fragment's state machine, passed through procEvent.
     */
    private static enum LocalEventId implements GenericId {
        SHOW_AUTH_DIALOG, // request to show authentication dialog.
        CLOSE_AUTH_DIALOG, // request to close authentication dialog.
    }

    /**
     * Suffix that putPanelArray adds to panel names, e.g. "key_card" becomes "key_card_func".
     */
    private static final String FUNC = "_func";
    /**
     * Current dialog state, replaced by the result of every procEvent call and reset in
     * onCreateView.
     */
    private AuthDialogState mAuthDialogState;

    /**
     * Shared holder for the user code and current restrict device. The receivers below change it
     * before sending commands, and the command reads the device from it.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;
    /**
     * Receivers keyed by UI event and looked up by getActionReceiver. Each key here must also
     * appear in getActions to be delivered.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
        {
            // Authentication check request.
            put(ScanUIEventId.UIEVENT_AUTH_CHECK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The param may be null. Null skips the check-only branch and the clear flag,
                    // and the command is then built without a result or a clear flag.
                    ParamSet param = event.getParam();
                    //マシンから認証終了通知を受けた時、panelInfoをサービスに渡さずに認証判定
                    if(param != null && param.getBoolean("AUTH_CHECK_ONLY", false)){
                        // Authenticates the user
                        checkAuthRestriction();
                    }else{
                        // The clear-panel flag is set only when the dialog is closed and the
                        // current job is RUNNING, so the command tells the service to clear the
                        // panel info.
                        SmartAppJob job = getUIManager().getAppService().getJobs().getCurrentJob();
                        if ((mAuthDialogState == AuthDialogState.NOT_SHOWING) && job != null && job.getJobState() == SmartAppJob.JobState.RUNNING && param != null) {
                            param.putBoolean(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, true);
                        }
                        // Request authentication change with the paramSet.
                        getUIManager().getAppService().executeCommand(new ChangeAuthenicationCommand(param));
                    }
                }
            });
            // Authentication clear request.
            put(ScanUIEventId.UIEVENT_AUTH_CLEAR, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // cancel authentication.
                    mAuthSettingDataHolder.setUserCode(null);
                    // Clearing the restrict device makes the command send a null
                    // KEY_SELECTED_PANEL_INFO.
                    mAuthSettingDataHolder.setCurRestrictDevice(null);
                    getUIManager().getAppService().executeCommand(new ChangeAuthenicationCommand(event.getParam()));
                }
            });
            // Retry user code input.
            put(ScanUIEventId.UIEVENT_RETRY_USER_CODE_INPUT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // show user code authentication page.
                    mAuthSettingDataHolder.setUserCode(null);
                    // Only the user code is cleared. The restrict device is kept, so the command
                    // requests the same device again.
                    getUIManager().getAppService().executeCommand(new ChangeAuthenicationCommand(event.getParam()));
                }
            });
            // Request to close the authentication dialog.
            put(ScanUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // close progress bar and authentication dialog.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                    // In SHOWING this moves to NOT_SHOWING and its exit closes the dialog. In
                    // NOT_SHOWING it only sends the close request when the state is not LIMITED.
                    procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                }
            });
            // Request to close all dialogs.
            put(ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Same close path as above, but the progress bar is left alone.
                    procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                }
            });
        }
    };

    /**
     * Create a new instance of ScanAuthFragment.
     *
     * @return A newly created ScanAuthFragment.
     */
    public static Fragment newInstance() {
        return new ScanAuthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize members.
        mAuthSettingDataHolder = ((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder();
        // Each view creation restarts the state machine in NOT_SHOWING without running any entry
        // action.
        mAuthDialogState = AuthDialogState.NOT_SHOWING;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Passes the event to the current state and stores the state that procStateEvent returns.
     * NoException is declared but ignored.
     */
    private void procEvent(GenericId event, Object param) {
        try {
            mAuthDialogState = (AuthDialogState) StateBase.StateUtils.procStateEvent(this, mAuthDialogState, event, param);
        } catch (NoException ignore) {
        }
    }

    @Override
    protected GenericId[] getActions() {
        // The five events this fragment subscribes to. Each has a receiver in mScanUIEventMap.
        return new GenericId[] {
                ScanUIEventId.UIEVENT_AUTH_CHECK,
                ScanUIEventId.UIEVENT_AUTH_CLEAR,
                ScanUIEventId.UIEVENT_RETRY_USER_CODE_INPUT,
                ScanUIEventId.UIEVENT_CLOSE_AUTH_DIALOG,
                ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get returns null for an action that has no receiver in the map.
        return mScanUIEventMap.get(action);
    }

    /**
     * Inner command, so it uses the fragment's activity and UI manager both when it is built and
     * when it finishes.
     */
    private class ChangeAuthenicationCommand extends SmartAppCommand {
        public ChangeAuthenicationCommand(ParamSet param) {
            // The selected panel info always comes from the holder's current restrict device. The
            // auth result is copied only if present, and the clear flag defaults to false. A null
            // param leaves both of those out.
            super(SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION);
            // Set the requested panel information in the argument of the command,
            AuthSettingDataHolder authSettingDataHolder = ((SmartScanApplication) getActivity().getApplication())
                    .getAuthSettingDataHolder();
            getParams().put(SmartAppCmdId.KEY_SELECTED_PANEL_INFO, authSettingDataHolder.getCurRestrictDevice());
            if (param != null) {
                if (param.containsKey(SmartAppCmdId.KEY_APPAUTH_RESULT)) {
                    getParams().put(SmartAppCmdId.KEY_APPAUTH_RESULT, param.get(SmartAppCmdId.KEY_APPAUTH_RESULT));
                }
                getParams().put(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, param.getBoolean(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, false));
            }
        }
        @Override
        protected void onExecuted() {
            // UNLIMITED closes the dialog and then either shows the device message and stops, or
            // closes the progress bar and goes on to read the result. LIMITED goes straight to the
            // result. Any other state only closes the progress bar.
            SmartAppCharge.AppAuthState authState = getUIManager().getAppService().getCharge().getAppAuthState();
            if(SmartAppCharge.AppAuthState.UNLIMITED == authState){
                procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                // Get execution result.
                if ("other".equals(this.getResults().getString("AUTHENTICATION_DEVICE", null))
                        && mAuthSettingDataHolder.getUserCode() != null) {
                    ParamSet param = new ParamSet();
                    param.put("ORIGINAL_MSG", MessageId.MSG_SCN_AUTHENTICATED_BY_DEVICE.toString());
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                    // The user code is cleared after the device message, so the next UNLIMITED
                    // result shows the progress-bar close path instead.
                    mAuthSettingDataHolder.setUserCode(null);
                    return;
                }else{
                    // Close the progress bar.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
                }
            }else if(SmartAppCharge.AppAuthState.LIMITED != authState){
                // Close the progress bar.
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                return;
            }
            // A missing result or restriction leaves auth null, and then no message is shown.
            ParamSet results = getResults().getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT);
            AuthRestriction auth = null;
            if(results != null){
                auth = (AuthRestriction) results.get("SCAN_AUTH_RESTRICTION");
            }
            // If the result of authentication failed
            if (auth != null &&  !auth.getLoginPermission()){
                // "login_failed" and "permission_denied" show fixed messages without a back key.
                // Any other refusal reason falls back to the device-based choice in
                // checkAuthRestriction.
                if("login_failed".equals(auth.getLoginErrorReason())){
                    // Authentication failed
                    showOriginalMessage(MessageId.MSG_INPUT_USER_CODE_INCORRECT, false,
                            getUIManager().getAppService().getCharge().getPanelInfo());
                }else if("permission_denied".equals(auth.getLoginErrorReason())){
                    // There is no authorization to use this function
                    showOriginalMessage(MessageId.MSG_CERTIFICATION_WARN_USERCODE, false,
                            getUIManager().getAppService().getCharge().getPanelInfo());
                }else{
                    checkAuthRestriction();
                }
            }
        }
    }

    /**
     * Picks what to show from the panel info and the current restrict device. A null or empty
     * panel array shows nothing.
     */
    private void checkAuthRestriction() {
        String panelArray[] = getUIManager().getAppService().getCharge().getPanelInfo();
        if (panelArray == null) {
            return;
        }
        String deviceName = mAuthSettingDataHolder.getCurRestrictDevice();
        // The back key is offered unless exactly one panel exists.
        boolean isBackKey = true;
        if (panelArray.length == 0) {
            return;
        }
        // Example: the panel is ["key_card"] and no device is set, so deviceName becomes
        // "key_card" and isBackKey false, and MSG_SET_KEY_CARD_FUNC is shown without a back key.
        if (panelArray.length == 1) {
            isBackKey = false;
            if (deviceName == null) {
                deviceName = panelArray[0];
            }
        }
        // If any panel is a personal authentication entry, with or without the suffix, nothing is
        // shown.
        for(int i = 0; i < panelArray.length; i++) {
            if ("personal_authentication".equals(panelArray[i]) || "personal_authentication_func".equals(panelArray[i])) {
                return;
            }
        }
        if("key_counter_func".equals(deviceName) ||
           "key_counter".equals(deviceName)) { // key counter
            showOriginalMessage(MessageId.MSG_SET_KEY_COUNTER_FUNC, isBackKey, panelArray);
        }else if("key_card_func".equals(deviceName) ||
                 "key_card".equals(deviceName)) { // key card
            showOriginalMessage(MessageId.MSG_SET_KEY_CARD_FUNC, isBackKey, panelArray);
        }else if("coin_box_func".equals(deviceName) ||
                "coin_box".equals(deviceName)) { // coin box
            showOriginalMessage(MessageId.MSG_PUT_FEE_COIN_BOX_FUNC, isBackKey, panelArray);
        }else{
            // To display message according to panes.
            procEvent(LocalEventId.SHOW_AUTH_DIALOG, deviceName);
        }
    }

    /**
     * Builds the dialog parameters from the current panel info. A null or empty array shows
     * nothing.
     */
    private void showAuthDialog(String deviceName) {
        String panelArray[] = getUIManager().getAppService().getCharge().getPanelInfo();
        if (panelArray == null || panelArray.length == 0) {
            return;
        }
        ParamSet param = new ParamSet();
        putPanelArray(panelArray, param);
        if("user_code_func".equals(deviceName) ||
           "user_code".equals(deviceName)){
            // set operation message.
            param.putString("ORIGINAL_MSG", MessageId.MSG_INPUT_USER_CODE_FUNC.toString());
            // set current restrict device to user code func
            mAuthSettingDataHolder.setCurRestrictDevice("user_code_func");
            // set additional info.
            boolean isBackKey = false;
            // Example: ["user_code","key_card"] has length 2, so the back key is offered. A single
            // user-code panel gets none.
            if(1 < panelArray.length){
                isBackKey = true;
            }
            param.put("ORIGINAL_ADDINFO_KEY", createAdditionalInfo(isBackKey));
        } else{
            // set operation message.
            param.putString("ORIGINAL_MSG", MessageId.MSG_PRESS_KEY_AND_FOLLOW_INSTRUCT.toString());
        }
        // show authentication dialog.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_AUTH_DIALOG, param));
    }

    /**
     * Wraps a message into a ParamSet and sends it through the state machine, so SHOWING.entry
     * shows it as an original message instead of the auth dialog.
     */
    private void showOriginalMessage(MessageId messageId, boolean isBackKey, String panelArray[]) {
        ParamSet param = new ParamSet();
        putPanelArray(panelArray, param);
        param.put("ORIGINAL_MSG", messageId.toString());
        param.put("ORIGINAL_ADDINFO_KEY", createAdditionalInfo(isBackKey));

        procEvent(LocalEventId.SHOW_AUTH_DIALOG, param);
    }

    /**
     * Create additionalInfo.
     *
     * @param isBackKey true if back key option need to be added to message dialog. otherwise false.
     *
     * @return additionalInfo.
     */
    public static GetJobStatusResponseBody.AdditionalInfo createAdditionalInfo(boolean isBackKey) {
        // A single-entry list whose map holds only the IS_BACK_KEY flag.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("IS_BACK_KEY", isBackKey);
        list.add(map);
        GetJobStatusResponseBody.AdditionalInfo info = new GetJobStatusResponseBody.AdditionalInfo(list);
        return info;
    }

    /**
     * Changes the given array itself, so the caller's array also ends up with suffixed names.
     */
    private void putPanelArray(String panelArray[], ParamSet param) {
        // append "_func" to each panel name up to the first null entry.
        for (int i = 0; i < panelArray.length; i ++) {
            if (panelArray[i] == null) {
                break;
            }
            // Names that already contain "_func" are left as they are, and entries after the first
            // null are never touched.
            if (panelArray[i].indexOf(FUNC) == -1) {
                panelArray[i] = panelArray[i].concat(FUNC);
            }
        }
        param.putStringArray("PANEL_ARRAY", panelArray);
    }
}
