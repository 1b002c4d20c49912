/*
 * Tracks the login and authorization state for one app type and keeps the shared
 * AuthSettingDataHolder in step with data pulled from or pushed by AuthEventReceiver. App commands
 * reach executeCommand, and receiver callbacks reach onReceiveAuthEvent, which maps each AuthEvent
 * to a LocalEventId. Both paths go through procEvent, where the current UserRestrictState constant
 * picks a handler and the result replaces the stored state. REQUEST_APPSTART has to arrive first,
 * since UNKNOWN reacts to nothing else. REQUEST_APPEXIT unregisters the listener. The logout lock
 * is held while at least one LogoutLockReason bit is set.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;

/**
 * SmartAppAuth is responsible for checking the state of login user and providing capability to lock and unlock the Logout button.<br>
 * By using SmartAppAuth, an application can get login user authorization information and any changes in such information through the notification. 
 * SmartAppAuth also controls the Logout button to be active or inactive.
 */
public class SmartAppAuth implements SmartAppFunction, AuthEventListener {

    /**
     * Compared against mAppType. Only COPIER adds color availability to the auth state and makes
     * checkUserRestrictState wait for login user info.
     */
    public static final String APP_TYPE_COPIER  = "COPIER";
    public static final String APP_TYPE_SCANNER = "SCANNER";
    public static final String APP_TYPE_FAX     = "FAX";
    /**
     * Also used by the UserRestrictState constants, which log through it from their static
     * context.
     */
    private static final String TAG = "SS:AP:AppAuth";

    private final SmartAppService mService;
    private final AuthEventReceiver mAuthEventReceiver;
    /**
     * Chooses COPIER-only behaviour in updateAuthState, checkUserRestrictState and
     * changeLoginUserInfo, so it must match one of the APP_TYPE_ constants exactly (equals is
     * case-sensitive).
     */
    private final String mAppType;
    /**
     * One bit per LogoutLockReason ordinal. An empty set means no reason holds the logout lock, so
     * lockLogout calls the receiver only on the empty-to-set and set-to-empty edges.
     */
    private final BitSet mLockReasons = new BitSet();
    /**
     * Comes from the application object, so every SmartAppAuth in the process reads and writes the
     * same holder.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * Only these ids are passed to procEvent by executeCommand. The LocalEventId entries let auth
     * events also arrive as commands.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>()
    {{
        add(SmartAppCmdId.REQUEST_APPSTART);
        add(SmartAppCmdId.REQUEST_APPEXIT);
        add(LocalEventId.NOTIFY_CHANGE_AUTH_STATE);
        add(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING);
        add(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING_DETAIL);
        add(LocalEventId.NOTIFY_RES_LOGIN_USER_INFO);
    }};

    /**
     * Read with getString and stored under the same key. A missing key is stored as null but is
     * never counted as a change.
     */
    private final String[] authStateStrArray = { "USER_ID", "USER_NAME", "MACHINE_ADMIN_PERMISSION", "USER_ADMIN_PERMISSION",
            "DOCUMENT_ADMIN_PERMISSION", "NETWORK_ADMIN_PERMISSION", "CERTIFICATE_USER_PERMISSION", "SUPERVISOR_PERMISSION" };
    /**
     * Read with getBoolean, where a missing key means false, and stored as the string "true" or
     * "false".
     */
    private final String[] authStateBoolArray = { "LOGIN_STATUS", "IS_COPIER_AVAILABLE", "IS_DOCUMENT_SERVER_AVAILABLE",
            "IS_FAX_AVAILABLE", "IS_SCANNER_AVAILABLE", "IS_PRINTER_AVAILABLE", "IS_BROWSER_AVAILABLE" };
    private final String[] authSettingBoolArray = { "USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH", "DOCUMENT_ADMIN_AUTH",
            "NETWORK_ADMIN_AUTH", "USER_AUTH" };

    /**
     * The same five keys as authSettingBoolArray plus COPIER_AUTH and SCANNER_AUTH. Missing keys
     * default to false.
     */
    private final String[] authSettingDetailBoolArray = { "USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH", "DOCUMENT_ADMIN_AUTH",
            "NETWORK_ADMIN_AUTH", "USER_AUTH", "COPIER_AUTH", "SCANNER_AUTH" };
    /**
     * Keys inside the nested color map. Both updateAuthState and updateAuthSettingDetail use them,
     * each reading that map under a different outer key.
     */
    private final String[] authSettingDetailCopyColorAuthArray = { "autocolor", "fullcolor", "twocolor", "singlecolor", "monochro" };

    // Internal identifier for event
    protected enum LocalEventId implements GenericId {
        /**
         * The first three are produced from AUTH_STATE_CHANGED, AUTH_SETTING_CHANGED and
         * AUTH_SETTING_CHANGED_DETAIL, and the last from AUTH_RES_LOGIN_USER_INFO.
         */
        NOTIFY_CHANGE_AUTH_STATE,
        NOTIFY_CHANGE_AUTH_SETTING,
        NOTIFY_CHANGE_AUTH_SETTING_DETAIL,
        NOTIFY_RES_LOGIN_USER_INFO
    }

    /**
     * The status of the execution of the function regarding to authorities
     */
    public enum UserRestrictState implements SmartAppState {
        /**
         * No information.
         */
        UNKNOWN {
            // Leaves UNKNOWN only on REQUEST_APPSTART. Auth events arriving before start fall to
            // the shared handler, which ignores them and returns null, so the holder stays
            // untouched until start.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {
                Logger.d(TAG, "UserRestrictState UNKNOWN");
                SmartAppState state;
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    // May throw CommandContinueException when the receiver has no auth state yet.
                    // The exception propagates out of executeCommand.
                    state = auth.initAuthState();
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },
        /**
         * The function is available.
         */
        AVAILABLE {
            // Handles the three change events. A late NOTIFY_RES_LOGIN_USER_INFO is not handled
            // here, so a login info response arriving in this state is not stored.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {
                Logger.d(TAG, "UserRestrictState AVAILABLE");
                SmartAppState state;
                if (event == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthState((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSetting((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING_DETAIL) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSettingDetail((ParamSet) param);
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },
        /**
         * Function is unavailable because user is not logged in or does not have the authority to use the function
         */
        UNAVAILABLE {
            // Same dispatch as AVAILABLE and AVAILABLE_LIMIT. A change to how these events are
            // handled has to be made in all three constants.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {
                Logger.d(TAG, "UserRestrictState UNAVAILABLE");
                SmartAppState state;
                if (event == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthState((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSetting((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING_DETAIL) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSettingDetail((ParamSet) param);
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },
        /**
         * Function can be used with limitations.
         */
        AVAILABLE_LIMIT {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {
                Logger.d(TAG, "UserRestrictState AVAILABLE_LIMIT");
                SmartAppState state;
                if (event == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthState((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSetting((ParamSet) param);
                } else if (event == LocalEventId.NOTIFY_CHANGE_AUTH_SETTING_DETAIL) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeAuthSettingDetail((ParamSet) param);
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },
        /**
         * In process of acquiring the information.
         */
        REQUESTING_LOGIN_USER_INFO {
            // Only the login user info response leaves this state. Auth state and setting changes
            // that arrive while waiting go to the shared handler, which neither stores them nor
            // changes state.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {
                Logger.d(TAG, "UserRestrictState REQUESTING_LOGIN_USER_INFO");
                SmartAppState state;
                if (event == LocalEventId.NOTIFY_RES_LOGIN_USER_INFO) {
                    SmartAppAuth auth = (SmartAppAuth) func;
                    state = auth.changeLoginUserInfo((ParamSet) param);
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        };

        /**
         * Shared fallback for every constant. On REQUEST_APPSTART carrying IS_GET_AUTH_STATE it
         * refreshes the holder without a state change. UNKNOWN never reaches that branch, because
         * it handles REQUEST_APPSTART itself.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws SmartAppCommand.CommandControlException {
            SmartAppAuth auth = (SmartAppAuth) func;
            if (event == SmartAppCmdId.REQUEST_APPEXIT) {
                auth.destroy();
            } else if (event == SmartAppCmdId.REQUEST_APPSTART) {
                SmartAppCommand command = (SmartAppCommand) param;
                if (command.getParams().containsKey("IS_GET_AUTH_STATE")) {
                    Bundle extras = auth.mAuthEventReceiver.getAuthState();
                    if (extras == null) {
                        throw new SmartAppCommand.CommandContinueException(100L);
                    }
                    // The change flag is ignored here, so unlike changeAuthState no
                    // EVENT_CHANGE_AUTH_STATE is sent and no recheck happens.
                    auth.updateAuthState(new ParamSet(extras));
                }
            }
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {
        }
    }

    /**
     * The reason why logout button is locked/unlocked
     */
    public enum LogoutLockReason {
        /**
         * Lock/Unlock by starting and finishing the JOB
         */
        JOB_EXEC,
    }

    /**
     * Starts at UNKNOWN and is replaced only in procEvent.
     */
    private AtomicReference<UserRestrictState> mUserRestrictState = new AtomicReference<>(UserRestrictState.UNKNOWN);

    public UserRestrictState getUserRestrictState() {
        return mUserRestrictState.get();
    }

    /**
     * @param     service Service instance which has this object.(Not null)
     * @param     auth AuthEventReceiver instance to get Auth related information.(Not null)
     * @param     appType type of application.(COPIER/SCANNER/FAX)
     */
    public SmartAppAuth(SmartAppService service, AuthEventReceiver auth, String appType) {
        mService = service;
        mAuthEventReceiver = auth;
        // Registers before REQUEST_APPSTART has run, so callbacks can arrive while the state is
        // still UNKNOWN. They are then dropped, as noted there.
        mAuthEventReceiver.addAuthEventListener(this);
        mAppType = appType;
        // The cast requires the service's application to be a SmartAppApplication.
        mAuthSettingDataHolder = ((SmartAppApplication)mService.getApplication()).getAuthSettingDataHolder();
    }

    /**
     * Locks/Unlocks the logout button.
     *
     * @param isLock true:Lock, false:Unlock
     * @param reason the reason why this lock/unlock is performed
     * @return true:succeeded, false:failed
     */
    public boolean lockLogout(boolean isLock, LogoutLockReason reason) {
        // Does nothing and returns true unless the holder reports a logged-in user.
        boolean result = true;
        if(mAuthSettingDataHolder.isLoginState()){
            if (isLock) {
                // The receiver is asked to lock only when no reason is held yet. If any bit is
                // already set, the call just logs, does not record the new reason and returns
                // true.
                if (mLockReasons.isEmpty()) {
                    if (AuthEventReceiver.lockLogout(true)) {
                        mLockReasons.set(reason.ordinal());
                        Logger.i(TAG, "logout lock Success!!");
                    } else {
                        // The reason bit is recorded even when the lock request fails, so a later
                        // unlock with this reason still clears it and calls the receiver.
                        mLockReasons.set(reason.ordinal());
                        Logger.i(TAG, "logout lock Failure!!");
                        result = false;
                    }
                } else {
                    Logger.i(TAG, "LOGIN_STATUS is false");
                }
            } else {
                // Clearing a bit that is not set is harmless. With JOB_EXEC as the only reason,
                // every unlock while logged in empties the set and calls lockLogout(false).
                mLockReasons.clear(reason.ordinal());
                if (mLockReasons.isEmpty()) {
                    if (AuthEventReceiver.lockLogout(false)) {
                        Logger.i(TAG, "logout unlock Success!!");
                    } else {
                        Logger.i(TAG, "logout unlock Failure!!");
                        result = false;
                    }
                } else {
                    Logger.i(TAG, "LOGIN_STATUS is false");
                }
            }
        }
        return result;
    }

    /**
     * Reached through REQUEST_APPEXIT in the shared state handler. After it, receiver callbacks no
     * longer reach this object.
     */
    private void destroy() {
        mAuthEventReceiver.removeAuthEventListener(this);
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        // Commands outside USING_COMMAND are ignored and do not touch the state.
        if (USING_COMMAND.contains(command.getCommand())) {
            procEvent(command.getCommand(), command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Do nothing
    }

    @Override
    public void onReceiveAuthEvent(AuthEvent event, Bundle extras) {
        // Each Bundle is wrapped in a ParamSet. Other AuthEvent values are ignored, and a
        // CommandControlException is printed rather than passed back to the receiver.
        try {
            if (event == AuthEvent.AUTH_STATE_CHANGED) {
                procEvent(LocalEventId.NOTIFY_CHANGE_AUTH_STATE, new ParamSet(extras));
            } else if (event == AuthEvent.AUTH_SETTING_CHANGED) {
            	procEvent(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING, new ParamSet(extras));
            } else if (event == AuthEvent.AUTH_SETTING_CHANGED_DETAIL) {
            	procEvent(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING_DETAIL, new ParamSet(extras));
            } else if (event == AuthEvent.AUTH_RES_LOGIN_USER_INFO) {
            	procEvent(LocalEventId.NOTIFY_RES_LOGIN_USER_INFO, new ParamSet(extras));
            }
        } catch (SmartAppCommand.CommandControlException e) {
            e.printStackTrace();
        }
    }

    private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
        // StateUtils.procStateEvent calls the current constant's handler, and whatever it returns
        // becomes the new stored state. The read and the write here are two separate steps.
        mUserRestrictState.set((UserRestrictState)SmartAppState.StateUtils.procStateEvent(this, mUserRestrictState.get(), event, param));
    }

    /**
     * Update authorization state data in AuthSettingDataHolder
     * @param param authorization state data
     * @return true: at least one non-null value differs from the stored one.<br>
     *         false: otherwise
     */
    private boolean updateAuthState(ParamSet param) {
        // Builds every key in a fixed order (strings, booleans, copier colors,
        // IS_AVAILABLE_APPLICATION), then compares and stores them. The return value is true if
        // any non-null value differs from the holder.
        boolean rtn = false;
        LinkedHashMap<String, String> authStateMap = new LinkedHashMap<>();

        for (String authStateStr: authStateStrArray) {
            authStateMap.put(authStateStr, param.getString(authStateStr, null));
        }

        for (String authStateBool: authStateBoolArray) {
            authStateMap.put(authStateBool, String.valueOf(param.getBoolean(authStateBool, false)));
        }

        if ( mAppType.equals(APP_TYPE_COPIER) ) {
            try {
                // A missing or wrongly typed color map is skipped silently. A color key missing
                // inside the map becomes the string "null", which is non-null and so can count as
                // a change.
                HashMap<String, Boolean> copierColorAuth = (HashMap<String, Boolean>)param.get("COPIER_COLOR_AVAILABILITIES");
                if (copierColorAuth != null) {
                    for (String authStateColor: authSettingDetailCopyColorAuthArray) {
                        authStateMap.put(authStateColor, String.valueOf(copierColorAuth.get(authStateColor)));;
                    }
                }
            }catch(Exception e) {
            }
        }

        // Defaults to true. It becomes false when any DISABLE_APP_LIST entry contains this package
        // name as a substring; for example, an entry "a.b.app,c.d" matches package "a.b.app".
        authStateMap.put("IS_AVAILABLE_APPLICATION", String.valueOf(true));
        ArrayList<String> disableAppList = (ArrayList<String>)param.get("DISABLE_APP_LIST");
        if (disableAppList != null) {
            for (String list : disableAppList) {
                if (-1 != list.indexOf(mService.getPackageName())) {
                    Logger.i(TAG, "IS_AVAILABLE_APPLICATION : false");
                    authStateMap.put("IS_AVAILABLE_APPLICATION", String.valueOf(false));
                    break;
                }
            }
        }

        Set<Map.Entry<String, String>> entrySet = authStateMap.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String, String> entry = it.next();
            // After the first difference the remaining comparisons are skipped, but the loop still
            // writes every entry, including nulls.
            if(!rtn) {
                if (entry.getValue() != null && !entry.getValue().equals(mAuthSettingDataHolder.getDataAuthState(entry.getKey()))) {
                    rtn = true;
                }
            }
            mAuthSettingDataHolder.setDataAuthState(entry.getKey(), entry.getValue());
        }
        // Reset after every update, whether or not anything changed.
        mAuthSettingDataHolder.isAuthChecked = false;
        return rtn;
    }

    /**
     * Update authorization setting data in AuthSettingDataHolder
     * @param param authorization setting data
     */
    private void updateAuthSetting(ParamSet param) {
        // Missing keys are written as false, and every call rewrites all five settings with no
        // change detection.
        LinkedHashMap<String, Boolean> authSettingMap = new LinkedHashMap<>();

        for (String authStateBool: authSettingBoolArray) {
            authSettingMap.put(authStateBool, param.getBoolean(authStateBool, false));
        }

        Set<Map.Entry<String, Boolean>> entrySet = authSettingMap.entrySet();
        Iterator<Map.Entry<String, Boolean>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String, Boolean> entry = it.next();
            mAuthSettingDataHolder.setDataAuthSetting(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Update authorization setting detail data in AuthSettingDataHolder
     * @param param authorization setting detail data
     */
    private void updateAuthSettingDetail(ParamSet param) {
        LinkedHashMap<String, Boolean> authSettingDetailMap = new LinkedHashMap<>();

        for (String authStateBool: authSettingDetailBoolArray) {
            authSettingDetailMap.put(authStateBool, param.getBoolean(authStateBool, false));
        }

        try {
            // Unlike updateAuthState, this reads the color map for every app type. Missing colors
            // are stored as a null Boolean, and cast failures are swallowed.
            HashMap<String, Boolean> copierColorAuth = (HashMap<String, Boolean>)param.get("COPIER_COLOR_AUTH");
            if (copierColorAuth != null) {
                for (String authStateColor: authSettingDetailCopyColorAuthArray) {
                    authSettingDetailMap.put(authStateColor, copierColorAuth.get(authStateColor));;
                }
            }
        }catch(Exception e) {
        }

        Set<Map.Entry<String, Boolean>> entrySet = authSettingDetailMap.entrySet();
        Iterator<Map.Entry<String, Boolean>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String, Boolean> entry = it.next();
            mAuthSettingDataHolder.setDataAuthSettingDetail(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Update Login User Info
     * @param param login user info
     */
    private void updateLoginUserInfo(ParamSet param) {
        // The whole ParamSet is handed to the holder, where changeLoginUserInfo reads
        // COPIER_PERMISSION from it.
        mAuthSettingDataHolder.setLoginUserInfo(param);
    }

    /**
     * Loads the state first, then the setting details, then decides the state, so that
     * checkUserRestrictState sees fresh data. A null Bundle throws before anything is stored.
     */
    private UserRestrictState initAuthState() throws SmartAppCommand.CommandContinueException {
        Bundle extras = mAuthEventReceiver.getAuthState();
        if (extras == null) {
            Logger.d(TAG, "initAuthState:getAuthState ret null");
            throw new SmartAppCommand.CommandContinueException(100L);
        }
        updateAuthState(new ParamSet(extras));
        Logger.i(TAG, "[BOOTLOG] ### Seq-13 ###");
        initAuthSettingDetail();
        return checkUserRestrictState();
    }

    /**
     * Returns null when nothing changed. Otherwise it rechecks the state, which for a logged-in
     * copier also sends requestLoginUserInfo, and then notifies listeners with an empty ParamSet.
     */
    private UserRestrictState changeAuthState(ParamSet param) {
		UserRestrictState ret = null;
        if (updateAuthState(param)) {
            ret = checkUserRestrictState();
		    mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_AUTH_STATE, new ParamSet());
        }
		return ret;
    }

    /**
     * Reads the auth settings once. A null Bundle is only logged, and the holder keeps its
     * previous values.
     */
    private void initAuthSetting() {
        Bundle extras = mAuthEventReceiver.getAuthSetting();
        if (extras == null) {
            Logger.d(TAG, "initAuthState:getAuthState ret null");
        }
        else {
            updateAuthSetting(new ParamSet(extras));
            Logger.i(TAG,"[BOOTLOG] ### Seq-15 ###");
        }
    }

    /**
     * Always stores and rechecks, without notifying listeners, because updateAuthSetting reports
     * no change flag.
     */
    private UserRestrictState changeAuthSetting(ParamSet param) {
        updateAuthSetting(param);
        return checkUserRestrictState();
    }

    /**
     * A null Bundle is only logged, so initAuthState still goes on to the state check using older
     * detail values.
     */
    private void initAuthSettingDetail() {
        Bundle extras = mAuthEventReceiver.getAuthSettingDetail();
        if (extras == null) {
            Logger.d(TAG, "initAuthState:getAuthState ret null");
        }
        else {
            updateAuthSettingDetail(new ParamSet(extras));
        }
    }

    private UserRestrictState changeAuthSettingDetail(ParamSet param) {
        updateAuthSettingDetail(param);
        return checkUserRestrictState();
    }

    /**
     * For a logged-in COPIER it sends requestLoginUserInfo and waits in
     * REQUESTING_LOGIN_USER_INFO. In every other case the holder's isFunctionAvailableUserLogin
     * picks AVAILABLE or UNAVAILABLE.
     */
    private UserRestrictState checkUserRestrictState() {
        UserRestrictState ret;
        if(APP_TYPE_COPIER.equals(mAppType)) {
            if(mAuthSettingDataHolder.isLoginState()) {
                mAuthEventReceiver.requestLoginUserInfo();
                ret = UserRestrictState.REQUESTING_LOGIN_USER_INFO;
            } else {
                if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                    ret = UserRestrictState.AVAILABLE;
                } else {
                    ret = UserRestrictState.UNAVAILABLE;
                }
            }
        } else {
            if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                ret = UserRestrictState.AVAILABLE;
            } else {
                ret = UserRestrictState.UNAVAILABLE;
            }
        }
        return ret;
    }

    /**
     * COPIER_PERMISSION "all" gives AVAILABLE and "none" gives UNAVAILABLE. Any other value,
     * including null, gives AVAILABLE_LIMIT. Only COPIER reaches REQUESTING_LOGIN_USER_INFO
     * through checkUserRestrictState, so the null return applies to other app types only.
     */
    private UserRestrictState changeLoginUserInfo(ParamSet param) {
        UserRestrictState ret = null;
        updateLoginUserInfo(param);
        if(APP_TYPE_COPIER.equals(mAppType)){
            if("all".equals(mAuthSettingDataHolder.getLoginUserInfoString("COPIER_PERMISSION"))){
                ret = UserRestrictState.AVAILABLE;
            } else if("none".equals(mAuthSettingDataHolder.getLoginUserInfoString("COPIER_PERMISSION"))) {
                ret = UserRestrictState.UNAVAILABLE;
            } else {
                ret = UserRestrictState.AVAILABLE_LIMIT;
            }
        }
        return ret;
    }

    /**
     * Displays the login screen.
     */
    public void displayLoginScreen() {
        // Forwards to the receiver and does not change the state. A resulting login is expected to
        // come back through onReceiveAuthEvent.
        mAuthEventReceiver.displayLoginScreen();
    }

    /**
     * Requests a one-time authentication.
     */
    public void reqOneshotAuth() {
        // Forwards to the receiver. Any result arrives later as an auth event, not as a return
        // value.
        mAuthEventReceiver.reqOneshotAuth();
    }

    /**
     * Requests a one-time authentication cancellation.
     */
    public void reqCancelOneshotAuth() {
        // Forwards to the receiver, with no local state or lock-reason change.
        mAuthEventReceiver.reqCancelOneshotAuth();
    }

}
