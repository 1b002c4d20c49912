/*
 * Keeps an app's charge and authorization state as a four-state machine over AppAuthState and
 * moves it in response to commands and system events. executeCommand and onReceiveEvent check each
 * incoming id against a fixed set and pass the ones that match to procEvent. procEvent hands the
 * current state, the id and the argument to SmartAppState.StateUtils.procStateEvent and stores
 * what it returns. The state handlers call the subclass's login and isLoginPermssion, read and
 * reset the shared mPanelInfo, and ask the service about foreground ownership, address book
 * registration and job state. They report changes through EVENT_NOTIFY_CHANGE_CHARGE and related
 * events, and they often write mAppAuthState directly before returning, after which procEvent
 * writes it again.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * Subclasses supply login and isLoginPermssion. This class decides when to call them and how to
 * turn their results into UNLIMITED, LIMITED, PENDING or UNKNOWN.
 */
public abstract class SmartAppCharge implements SmartAppFunction {
    /**
     * Log tag shared by every Logger call in this class, including calls inside the enum
     * constants.
     */
    private final static String TAG = "SS:AP:SmrtAppChr";

    /**
     * Each constant overrides getNextState for the events it handles. Any event a constant does
     * not match leaves the local state null, and that null is what it returns. Only UNLIMITED also
     * overrides entry and exit.
     */
    public enum AppAuthState implements SmartAppState {
        /**
         * Starting state. It changes only on REQUEST_APPSTART or an app info change, and both of
         * those may run login.
         */
        UNKNOWN() {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                // Stays null for any event or branch below that does not assign a state.
                SmartAppState state = null;

                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppCharge app = (SmartAppCharge) func;

                    // The cast requires the service's application to be a SmartAppApplication; any
                    // other type fails with ClassCastException.
                    AuthSettingDataHolder sdh = ((SmartAppApplication) app.mService
                            .getApplication()).getAuthSettingDataHolder();
                    boolean isChargeUnit = sdh.isFunctionAvailableUserLogin();
                    // Example: with isFunctionAvailableUserLogin false and isMachineAdministrator
                    // false, the result is UNKNOWN and login is never called. If either flag is
                    // true, the code goes on to the address book and login checks.
                    if (((isChargeUnit == false) && (sdh.isMachineAdministrator() == false))) {
                        // 課金単位が機器ログイン以外、かつMachine Administrator権限がOFFの場合
                        state = UNKNOWN;
                    } else {

                        // For REQUEST_APPSTART the argument is the SmartAppCommand itself, as
                        // executeCommand passes it.
                        SmartAppCommand appcmd = (SmartAppCommand) param;

                        // While an address book registration is REQUESTING, login is put off and
                        // the state waits in PENDING.
                        if (app.isRequestAddressbookRegist()) {
                            state = PENDING;
                        } else {
                            Logger.d(TAG, "UNKNOWN:REQUEST_APPSTART");
                            Logger.i(TAG, "[BOOTLOG] ### Seq-69 ###");
                            // The command's result set is passed to login as its input here. The
                            // change-authentication handlers pass getParams() instead.
                            ParamSet loginResult = app.login(appcmd
                                    .getResults());

                            Logger.i(TAG, "[BOOTLOG] ### Seq-72 ###");

                            // The auth result and panel info are copied into the command results
                            // and into mPanelInfo only when login returned an auth result.
                            // Otherwise mPanelInfo keeps the value it held before this call, and
                            // that older value is what checkPanelInfo tests below.
                            if (loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT) != null) {
                                appcmd.getResults().putParamSet(
                                        SmartAppCmdId.KEY_APPAUTH_RESULT,
                                        loginResult
                                                .getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT));
                                appcmd.getResults().putStringArray(
                                        SmartAppCmdId.KEY_PANEL_INFO,
                                        loginResult.getStringArray(
                                                SmartAppCmdId.KEY_PANEL_INFO, null));
                                app.mPanelInfo = loginResult.getStringArray(
                                        SmartAppCmdId.KEY_PANEL_INFO, null);
                            }

                            if (app.isLoginPermssion(loginResult)) {
                                app.mAppAuthState.set(UNLIMITED);
                            } else {
                                // A panel list that contains "personal_authentication" is
                                // rejected. The panel info and the copied auth result are dropped
                                // and CommandContinueException is thrown, so no state is returned
                                // and this handler has not written mAppAuthState.
                                if (app.checkPanelInfo(app.mPanelInfo) == false) {
                                    app.mPanelInfo = null;
                                    appcmd.getResults().remove(SmartAppCmdId.KEY_APPAUTH_RESULT);
                                    throw new SmartAppCommand.CommandContinueException(100L);
                                }
                                app.mAppAuthState.set(LIMITED);
                                // AUTH_CHECK_ONLY set to true sets this notice apart from the app
                                // info paths, which send an empty ParamSet.
                                ParamSet params = new ParamSet();
                                params.putBoolean("AUTH_CHECK_ONLY", true);
                                app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, params);
                            }
                            // Returns the value just stored, which is either UNLIMITED or LIMITED.
                            state = app.getAppAuthState();
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    Logger.d(TAG, "UNKNOWN:" + event.toString());
                    SmartAppCharge app = (SmartAppCharge) func;
                    ParamSet params = (ParamSet) param;
                    // PRE_STATE is read from the event's ParamSet. Only NOT_LOADED is handled
                    // specially; any other value, including null, goes on to recompute.
                    SmartApp.AppInfoState preAppInfoState = (SmartApp.AppInfoState) params.get("PRE_STATE");
                    if (preAppInfoState == SmartApp.AppInfoState.NOT_LOADED) {
                        // PRE_STATEがNOT_LOADED
                        state = null;
                    } else {
                        // Panel info is cleared first so an old list cannot carry over. In this
                        // state it is filled again only when permission is denied and login
                        // returned an auth result.
                        app.mPanelInfo = null;
                        if (app.isRequestAddressbookRegist()) {
                            // アドレス帳の登録要求中
                            state = PENDING;
                        } else {
                            // login gets null here because app info events carry no command
                            // parameters.
                            ParamSet loginResult = app.login(null);
                            if (app.isLoginPermssion(loginResult)) {
                                app.mAppAuthState.set(UNLIMITED);
                            } else {
                                if (loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT) != null) {
                                    // The auth result and panel list are written back into the
                                    // event's own ParamSet.
                                    params.putParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT, loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT));
                                    params.putStringArray(SmartAppCmdId.KEY_PANEL_INFO, loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null));
                                    app.mPanelInfo = loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                                    // 権限無いがパネル情報あり
                                }
                                app.mAppAuthState.set(LIMITED);
                                // Example: permission is denied and login returned no auth result,
                                // so mPanelInfo stays null. LIMITED is stored and returned without
                                // any EVENT_NOTIFY_CHANGE_CHARGE. A non-empty panel list would
                                // instead fall through to the notification.
                                if (app.mPanelInfo == null || app.mPanelInfo.length == 0) {
                                    // 権限なし。パネル情報もない場合
                                    return app.getAppAuthState();
                                }
                            }

                            // Reached when permission was granted, or when a denied login still
                            // returned panel entries.
                            app.mService.notifyEvent(
                                    SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE,
                                            new ParamSet());
                            state = app.getAppAuthState();
                        }
                    }
                }
                return state;
            }
        },
        /**
         * State with full permission. It leaves this state on app info changes, authentication
         * changes, some resets and some power mode transitions. entry and exit announce
         * CHANGE_CHARGE_UNLIMITED and CHANGE_CHARGE_NOT_UNLIMITED.
         */
        UNLIMITED() {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                SmartAppState state = null;

                // Handled the same way as UNKNOWN's app info branch.
                if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    Logger.d(TAG, "UNLIMITED:" + event.toString());
                    SmartAppCharge app = (SmartAppCharge) func;
                    ParamSet params = (ParamSet) param;
                    SmartApp.AppInfoState preAppInfoState = (SmartApp.AppInfoState) params.get("PRE_STATE");
                    if (preAppInfoState == SmartApp.AppInfoState.NOT_LOADED) {
                        // PRE_STATEがNOT_LOADED
                        state = null;
                    } else {
                        app.mPanelInfo = null;
                        if (app.isRequestAddressbookRegist()) {
                            // アドレス帳の登録要求中
                            state = PENDING;
                        } else {
                            ParamSet loginResult = app.login(null);
                            if (app.isLoginPermssion(loginResult)) {
                                app.mAppAuthState.set(UNLIMITED);
                            } else {
                                if (loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT) != null) {
                                    params.putParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT, loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT));
                                    params.putStringArray(SmartAppCmdId.KEY_PANEL_INFO, loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null));
                                    app.mPanelInfo = loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                                    // 権限無いがパネル情報あり
                                }

                                app.mAppAuthState.set(LIMITED);

                                if (app.mPanelInfo == null || app.mPanelInfo.length == 0) {
                                    // 権限なし。パネル情報もない場合
                                    return app.getAppAuthState();
                                }
                            }

                            app.mService.notifyEvent(
                                    SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE,
                                            new ParamSet());
                            state = app.getAppAuthState();
                        }
                    }
                } else if (event ==
                        SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION) {

                    SmartAppCharge app = (SmartAppCharge) func;
                    SmartAppCommand appcmd = (SmartAppCommand) param;

                    // KEY_IS_CLEAR_PANEL_INFO defaults to false when it is missing, so the panel
                    // info is kept unless the caller asks to clear it.
                    if (appcmd.getParams().getBoolean(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, false)) {
                        app.mPanelInfo = null;
                    }

                    if (app.isRequestAddressbookRegist()) {
                        state = PENDING;
                    } else {
                        // Here the command's parameters, not its results, are the input to login.
                        ParamSet loginResult = app.login(appcmd.getParams());
                        String[] panelInfo = loginResult
                                .getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                        // A panel list with personal_authentication drops the state to UNKNOWN
                        // without changing mPanelInfo or the command results.
                        if (app.checkPanelInfo(panelInfo) == false) {
                            state = UNKNOWN;
                        } else {
                            app.mPanelInfo = panelInfo;
                            // These four values are copied with no null checks, whatever login
                            // returned for each key. The LIMITED handler copies each one only when
                            // it is present.
                            appcmd.getResults().putParamSet(
                                    SmartAppCmdId.KEY_APPAUTH_RESULT,
                                    loginResult
                                            .getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT));
                            appcmd.getResults().putStringArray(
                                    SmartAppCmdId.KEY_PANEL_INFO,
                                    loginResult.getStringArray(
                                            SmartAppCmdId.KEY_PANEL_INFO, null));
                            appcmd.getResults().putString(
                                    SmartAppCmdId.KEY_SELECTED_PANEL_INFO,
                                    loginResult.getString(
                                            SmartAppCmdId.KEY_SELECTED_PANEL_INFO, null));
                            appcmd.getResults().putString("AUTHENTICATION_DEVICE",
                                    loginResult.getString("AUTHENTICATION_DEVICE", null));

                            // フォアグランドアプリではない場合
                            if (app.isForegroundApp() == false) {
                                // An app in the background waits in PENDING after login, and
                                // mAppAuthState is not written.
                                state = PENDING;
                            } else {
                                if (app.isLoginPermssion(loginResult)) {
                                    app.mAppAuthState.set(UNLIMITED);
                                } else {
                                    app.mAppAuthState.set(LIMITED);
                                }
                                state = app.getAppAuthState();
                            }
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_RESET) {
                    SmartAppCharge app = (SmartAppCharge) func;
                    // A reset that arrives while jobs are RUNNING is ignored, and null is
                    // returned.
                    if (SmartAppJobs.JobsState.RUNNING == app.mService.getJobs().getJobsState()) {
                        return null;
                    }

                    // RESET_REASONを取得する
                    @SuppressWarnings("unchecked")
                    Set<SmartAppReset.ResetReason> reset_reasons = (Set<SmartAppReset.ResetReason>) ((ParamSet) param)
                            .get("RESET_REASONS");

                    // If the RESET_REASONS entry is missing, all filtering is skipped and the
                    // state is always downgraded.
                    if (reset_reasons != null) {

                        // Because && binds tighter than ||, this reads as (CHARGE_UNIT_LIMIT
                        // present and a user code entered) or isSdkV212AndOver. Example: with
                        // reasons {OTHER, AUTO_RESET_TIMER} and isSdkV212AndOver true,
                        // AUTO_RESET_TIMER is present, so the state is downgraded. With that flag
                        // false and no CHARGE_UNIT_LIMIT, the else branch finds OTHER and returns
                        // null.
                        if (reset_reasons.contains(SmartAppReset.ResetReason.CHARGE_UNIT_LIMIT) && app.isInputUserCode()
                                || ((SmartAppApplication) app.mService.getApplication()).isSdkV212AndOver()) {
                            // リセット要因が自動リセットタイマー以外の場合
                            if (!reset_reasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)) {
                                return null;
                            }
                        } else {
                            // リセット要因がその他の場合
                            if (reset_reasons.contains(SmartAppReset.ResetReason.OTHER)) {
                                return null;
                            }
                        }
                    }

                    // The downgrade is written straight to mAppAuthState, and the local state
                    // stays null for the return.
                    app.mAppAuthState.set(LIMITED);
                    app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                } else if (event == SmartAppEventId.EVENT_CHANGE_POWERMODE) {
                    SmartAppCharge app = (SmartAppCharge) func;

                    ParamSet params = (ParamSet) param;
                    // STATE, PRE_STATE and POWER_MODE_REASON are read from the event's ParamSet.
                    SmartAppSystem.PowerMode powerState = (SmartAppSystem.PowerMode) params
                            .get("STATE");
                    SmartAppSystem.PowerMode preState = (SmartAppSystem.PowerMode) params
                            .get("PRE_STATE");
                    SmartAppSystem.PowerModeReason reason = (SmartAppSystem.PowerModeReason) params
                            .get("POWER_MODE_REASON");

                    // There are two triggers: STANDBY to LOW for any reason except TIMER, or a
                    // move from a value below NIGHT's to NIGHT's value or above. Example: STANDBY
                    // to LOW with reason TIMER fails the first test. It then downgrades only if
                    // STANDBY's value is below NIGHT's and LOW's value is at least NIGHT's.
                    if ((preState == SmartAppSystem.PowerMode.STANDBY
                            && powerState == SmartAppSystem.PowerMode.LOW
                            && reason != SmartAppSystem.PowerModeReason.TIMER)
                            || (preState.getValue() < SmartAppSystem.PowerMode.NIGHT
                                                        .getValue()
                            && SmartAppSystem.PowerMode.NIGHT
                                    .getValue() <= powerState
                                    .getValue())) {
                        app.mAppAuthState.set(LIMITED);
                        app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                    }
                }

                return state;
            }

            // The request for the restore job list goes out only while jobs are INITIALIZING or
            // WAITING, and always before the UNLIMITED notice.
            @Override
            public void entry(SmartAppFunction func, Object param) {

                SmartAppCharge app = (SmartAppCharge) func;

                // ジョブが初期化中または待機中の場合、リストアジョブ一覧の取得を通知する
                if (SmartAppJobs.JobsState.INITIALIZING == app.mService.getJobs()
                        .getJobsState()
                        || SmartAppJobs.JobsState.WAITING == app.mService.getJobs()
                                .getJobsState()) {
                    app.mService.notifyEvent(
                            SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST,
                            new ParamSet());
                }

                app.mService.notifyEvent(
                        SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_UNLIMITED,
                        new ParamSet());
            }

            // Counterpart of entry: announces that the state is no longer UNLIMITED.
            @Override
            public void exit(SmartAppFunction func, Object param) {
                SmartAppCharge app = (SmartAppCharge) func;

                app.mService.notifyEvent(
                        SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_NOT_UNLIMITED,
                        new ParamSet());
            }
        },
        /**
         * Restricted state. It handles authentication changes, app info changes, auth state
         * changes and resets. A reset here only sends the notice again and leaves the state as it
         * is.
         */
        LIMITED() {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                SmartAppState state = null;

                if (event == SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION) {
                    Logger.d(TAG, "LIMITED:REQUEST_CHANGE_AUTHENTICATION");
                    SmartAppCharge app = (SmartAppCharge) func;
                    SmartAppCommand appcmd = (SmartAppCommand) param;

                    // As in UNLIMITED, panel info is cleared only when the command asks for it.
                    if (appcmd.getParams().getBoolean(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, false)) {
                        app.mPanelInfo = null;
                    }

                    if (app.isRequestAddressbookRegist()) {
                        state = PENDING;
                    } else {
                        ParamSet loginResult = app.login(
                                appcmd.getParams());
                        String[] panelInfo = loginResult
                                .getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                        // A personal_authentication panel sends the state back to UNKNOWN.
                        if (app.checkPanelInfo(panelInfo) == false) {
                            state = UNKNOWN;
                        } else {
                            app.mPanelInfo = panelInfo;

                            // Each value is copied only when login supplied it, so keys missing
                            // from the login result are never written to the command results.
                            if (loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT) != null) {
                                appcmd.getResults().putParamSet(
                                        SmartAppCmdId.KEY_APPAUTH_RESULT,
                                        loginResult
                                                .getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT));
                                appcmd.getResults().putStringArray(
                                        SmartAppCmdId.KEY_PANEL_INFO,
                                        loginResult.getStringArray(
                                                SmartAppCmdId.KEY_PANEL_INFO, null));
                            }
                            if (loginResult.getString(SmartAppCmdId.KEY_SELECTED_PANEL_INFO, null) != null) {
                                appcmd.getResults().putString(
                                        SmartAppCmdId.KEY_SELECTED_PANEL_INFO,
                                        loginResult.getString(
                                                SmartAppCmdId.KEY_SELECTED_PANEL_INFO, null));
                            }

                            if (loginResult.getString("AUTHENTICATION_DEVICE", null) != null) {
                                appcmd.getResults().putString(
                                        "AUTHENTICATION_DEVICE",
                                        loginResult.getString("AUTHENTICATION_DEVICE", null));
                            }

                            // フォアグランドアプリではない場合
                            if (app.isForegroundApp() == false) {
                                // An app in the background waits in PENDING, and mAppAuthState is
                                // not written.
                                state = PENDING;
                            } else {
                                if (app.isLoginPermssion(loginResult)) {
                                    app.mAppAuthState.set(UNLIMITED);
                                } else {
                                    app.mAppAuthState.set(LIMITED);
                                }
                                state = app.getAppAuthState();
                            }
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    Logger.d(TAG, "LIMITED:" + event.toString());
                    SmartAppCharge app = (SmartAppCharge) func;
                    ParamSet params = (ParamSet) param;
                    SmartApp.AppInfoState preAppInfoState = (SmartApp.AppInfoState) params.get("PRE_STATE");
                    if (preAppInfoState == SmartApp.AppInfoState.NOT_LOADED) {
                        state = null;
                    } else {
                        app.mPanelInfo = null;
                        if (app.isRequestAddressbookRegist()) {
                            // アドレス帳の登録要求中
                            state = PENDING;
                        } else {
                            ParamSet loginResult = app.login(null);
                            // In this state the auth result is copied before the permission check,
                            // so a granted login also refreshes mPanelInfo and the event's
                            // ParamSet.
                            ParamSet appParams = loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT);
                            Logger.d(TAG, "appParams =" + appParams);
                            Logger.d(TAG, "params =" + params);
                            if (appParams != null) {
                                params.putParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT, appParams);
                                params.putStringArray(SmartAppCmdId.KEY_PANEL_INFO, loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null));
                                app.mPanelInfo = loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                            }

                            if (app.isLoginPermssion(loginResult)) {
                                app.mAppAuthState.set(UNLIMITED);
                            } else {
                                app.mAppAuthState.set(LIMITED);

                                // Example: permission is denied and there is no panel list, so
                                // LIMITED is returned without a charge-change notice.
                                if (app.mPanelInfo == null || app.mPanelInfo.length == 0) {
                                    // 権限なし。パネル情報もない場合
                                    return app.getAppAuthState();
                                }
                            }

                            app.mService.notifyEvent(
                                    SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE,
                                            new ParamSet());
                            state = app.getAppAuthState();
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_CHANGE_AUTH_STATE) {
                    // Sends the charge-change notice again and returns the current state
                    // unchanged.
                    SmartAppCharge app = (SmartAppCharge) func;
                    app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                    state = app.getAppAuthState();
                } else if (event == SmartAppEventId.EVENT_NOTIFY_RESET) {
                    SmartAppCharge app = (SmartAppCharge) func;
                    // Uses the same job and reset-reason filter as UNLIMITED.
                    if (SmartAppJobs.JobsState.RUNNING == app.mService.getJobs().getJobsState()) {
                        return null;
                    }

                    // RESET_REASONを取得する
                    @SuppressWarnings("unchecked")
                    Set<SmartAppReset.ResetReason> reset_reasons = (Set<SmartAppReset.ResetReason>) ((ParamSet) param)
                            .get("RESET_REASONS");

                    if (reset_reasons != null) {

                        if (reset_reasons.contains(SmartAppReset.ResetReason.CHARGE_UNIT_LIMIT) && app.isInputUserCode()
                                || ((SmartAppApplication) app.mService.getApplication()).isSdkV212AndOver()) {
                            // リセット要因が自動リセットタイマー以外の場合
                            if (!reset_reasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)) {
                                return null;
                            }
                        } else {
                            // リセット要因がその他の場合
                            if (reset_reasons.contains(SmartAppReset.ResetReason.OTHER)) {
                                return null;
                            }
                        }
                    }

                    // Passing the filter only sends the notice. The state is already LIMITED, so
                    // nothing is written.
                    app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                }

                return state;
            }
        },
        /**
         * Waiting state, entered while an address book registration is pending or the app is in
         * the background. The start, foreground and registration-end events lead only to LIMITED.
         * An app info change runs login again and can reach UNLIMITED.
         */
        PENDING() {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                SmartAppState state = null;

                if (event == SmartAppCmdId.REQUEST_APPSTART) {

                    SmartAppCharge app = (SmartAppCharge) func;
                    // If the app is still in the background, REQUEST_APPSTART leaves the local
                    // state null.
                    if (app.isForegroundApp()) {
                        app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                        state = LIMITED;
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP) {

                    SmartAppCharge app = (SmartAppCharge) func;
                    // The foreground notice moves to LIMITED without calling isForegroundApp.
                    app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                    state = LIMITED;
                } else if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    Logger.d(TAG, "LIMITED:" + event.toString());
                    SmartAppCharge app = (SmartAppCharge) func;
                    ParamSet params = (ParamSet) param;
                    // Same app info handling as LIMITED, including copying the auth result before
                    // the permission check.
                    SmartApp.AppInfoState preAppInfoState = (SmartApp.AppInfoState) params.get("PRE_STATE");
                    if (preAppInfoState == SmartApp.AppInfoState.NOT_LOADED) {
                        // PRE_STATEがNOT_LOADED
                        state = null;
                    } else {
                        app.mPanelInfo = null;
                        if (app.isRequestAddressbookRegist()) {
                            // アドレス帳の登録要求中
                            state = PENDING;
                        } else {
                            ParamSet loginResult = app.login(null);
                            ParamSet appParams = loginResult.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT);
                            Logger.d(TAG, "appParams =" + appParams);
                            Logger.d(TAG, "params =" + params);
                            if (appParams != null) {
                                params.putParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT, appParams);
                                params.putStringArray(SmartAppCmdId.KEY_PANEL_INFO, loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null));
                                app.mPanelInfo = loginResult.getStringArray(SmartAppCmdId.KEY_PANEL_INFO, null);
                            }

                            if (app.isLoginPermssion(loginResult)) {
                                app.mAppAuthState.set(UNLIMITED);
                            } else {
                                app.mAppAuthState.set(LIMITED);

                                if (app.mPanelInfo == null || app.mPanelInfo.length == 0) {
                                    // 権限なし。パネル情報もない場合
                                    return app.getAppAuthState();
                                }
                            }

                            app.mService.notifyEvent(
                                    SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE,
                                            new ParamSet());
                            state = app.getAppAuthState();
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_END_ADDRESSBOOK_REGIST) {

                    SmartAppCharge app = (SmartAppCharge) func;
                    // The end of registration leads to LIMITED only for the app in the foreground;
                    // otherwise it returns null.
                    if (app.isForegroundApp()) {
                        app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, null);
                        state = LIMITED;
                    }
                }

                return state;
            }
        };

        /**
         * Defaults for constants that do not override them: no next state, and no entry or exit
         * action.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws SmartAppCommand.CommandControlException {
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
     * Current state, starting at UNKNOWN. Both the state handlers and procEvent write it, and
     * getAppAuthState reads it.
     */
    private AtomicReference<AppAuthState> mAppAuthState = new AtomicReference<AppAuthState>(
            AppAuthState.UNKNOWN);

    /**
     * The service is used for application settings, event notices, the job state, the app owner
     * and the address book registration state.
     */
    private final SmartAppService mService;

    public SmartAppCharge(SmartAppService service) {
        mService = service;
    }

    public AppAuthState getAppAuthState() {
        return mAppAuthState.get();
    }

    /**
     * Commands that executeCommand forwards; any other command id is ignored. Double-brace
     * initialization makes this an anonymous HashSet subclass.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPEXIT);
            add(SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION);
        }
    };

    /**
     * Events that onReceiveEvent forwards; all other events are dropped before they reach the
     * state handlers.
     */
    private static Set<GenericId> USING_EVEMT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
            add(SmartAppEventId.EVENT_NOTIFY_RESET);
            add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP);
            add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);
            add(SmartAppEventId.EVENT_CHANGE_POWERMODE);
        }
    };

    /**
     * ユーザーコード認証の場合true
     *
     * @return true=ユーザーコード認証、false=ユーザーコード認証以外
     */
    public boolean isUsercode() {
        boolean ret = false;

        // Returns true on the first entry equal to USER_CODE or USER_CODE_FUNC. Example:
        // {"user_code_func"} matches the second test and returns true. A null mPanelInfo becomes
        // an empty array and gives false.
        if (getPanelInfo() != null) {
            for (String dev : getPanelInfo()) {

                if (USER_CODE.equals(dev)) {
                    return true;
                }

                if (USER_CODE_FUNC.equals(dev)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Declared volatile so a write on one thread is seen by others. Login paths set it, and app
     * info changes and KEY_IS_CLEAR_PANEL_INFO clear it.
     */
    private volatile String[] mPanelInfo = null;

    /**
     * The panel entries that isUsercode recognizes.
     */
    public static final String USER_CODE = "user_code";
    public static final String USER_CODE_FUNC = "user_code_func";

    /**
     * Returns an empty array in place of null. A non-null value is the stored array itself, not a
     * copy.
     */
    public String[] getPanelInfo() {
        return (mPanelInfo == null) ? new String[0] : mPanelInfo;
    }

    /**
     * Stores the reference exactly as given, so the caller and this object share the same array.
     */
    public void setPanelInfo(String[] panelInfo) {
        mPanelInfo = panelInfo;
    }

    // 認証不要のアプリではfalse
    protected abstract boolean isAuthenticationRequired();

    // ログイン結果から利用権限の有無を判定
    protected abstract boolean isLoginPermssion(ParamSet paramSet);

    // 認証処理
    protected abstract ParamSet login(ParamSet params) throws SmartAppCommand.CommandControlException;

    @Override
    public void executeCommand(SmartAppCommand command)
            throws SmartAppCommand.CommandControlException {
        // The command id becomes the event, and the command object becomes the parameter that the
        // state handlers cast to SmartAppCommand.
        if (USING_COMMAND.contains(command.getCommand())) {
            procEvent(command.getCommand(), command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        if (USING_EVEMT.contains(event)) {
            // A CommandControlException from a handler is caught and dropped here, so callers of
            // events never see it and procEvent's assignment is skipped.
            try {
                procEvent(event, param);
            } catch (SmartAppCommand.CommandControlException e) {
            }
        }
    }

    private void procEvent(GenericId event, Object param)
            throws SmartAppCommand.CommandControlException {
        // Reads the current state and passes it, with the event and parameter, to procStateEvent.
        // The returned SmartAppState is cast to AppAuthState and stored. The read and the write
        // are two separate operations on the AtomicReference.
        mAppAuthState.set((AppAuthState) SmartAppState.StateUtils.procStateEvent(this,
                mAppAuthState.get(), event, param));
    }

    private boolean checkPanelInfo(String[] panelInfo) {
        // Returns false only when some entry equals "personal_authentication"; null and empty
        // arrays pass. Example: {"user_code", "personal_authentication"} gives false.
        if (panelInfo != null) {
            for (String panel : panelInfo) {
                if ("personal_authentication".equals(panel)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isForegroundApp() {
        // With no service, the app counts as being in the background.
        if (mService != null) {
            SmartAppOwner owner = mService.getAppOwner();
            if (owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private boolean isInputUserCode() {
        AuthSettingDataHolder auth = ((SmartAppApplication) mService.getApplication())
                .getAuthSettingDataHolder();
        // True whenever the auth settings hold a non-null user code.
        if (auth.getUserCode() != null) {
            return true;
        }
        return false;
    }

    private boolean isRequestAddressbookRegist() {
        SmartAppAddressbookRegist.AddressRegistState state = mService.getAddressbookRegist().getAddressRegistState();
        // Only the REQUESTING state counts as pending; any other registration state lets login go
        // ahead.
        return SmartAppAddressbookRegist.AddressRegistState.REQUESTING == state ? true : false;
    }
}
