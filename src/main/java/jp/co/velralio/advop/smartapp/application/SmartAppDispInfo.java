/*
 * Runs two state machines side by side: a display state (BACKGROUND, FOREGROUND, END) and a
 * back-button state (BACKGROUND, ENABLE, DISABLE). Commands arrive through executeCommand and
 * events through onReceiveEvent. Only ids in USING_COMMAND or USING_EVENT reach procEvent, which
 * hands the same id and parameter to StateUtils.procStateEvent for each machine and stores the
 * returned state. Display entry hooks call the subclass's notify, and back-button entry hooks push
 * the setting to SmartSDKApplication. An all-job-stop flag, raised by
 * EVENT_NOTIFY_ALL_JOB_STOP_SCREEN, lets a following REQUEST_APPSTOP leave the display in
 * FOREGROUND.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * アプリの表示状態と戻るボタンの状態を管理するクラス。
 */
public abstract class SmartAppDispInfo implements SmartAppFunction {

    private static final String TAG = "SA:AP:DispInfo";

    /**
     * Values read from KEY_ENABLE_BACK_BUTTON in a command's params and passed to
     * SmartSDKApplication's back-button calls; any other number maps to no back-button state.
     */
    public static final int VALUE_DISABLE = 0;
    public static final int VALUE_ENABLE = 1;

    private final SmartAppService mService;

    /**
     * 画面の表示状態
     */
    private AtomicReference<DispState> mDispState;

    /**
     * 内部状態に依存しない、戻るボタンの状態オブジェクト
     */
    private AtomicReference<BackKeyState> mBackKeyState;

    /**
     * 全ジョブ停止通知を受け取ったかどうかをチェックするフラグ
     */
    private boolean mIsAllJobStop;

    /**
     * SmAppServiceからの指令有無に依存するコマンドの判別用Set
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            // The lifecycle commands drive the display machine, while
            // REQUEST_CHANGE_ENABLE_BACK_BUTTON only moves the back-button machine between ENABLE
            // and DISABLE. executeCommand ignores any command not listed here.
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPSTOP);
            add(SmartAppCmdId.REQUEST_APPEXIT);

            add(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON);

        }
    };

    /**
     * SmAppServiceからのイベントのうち、状態遷移に使うものの判別用Set
     */
    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            // The only event routed into the state machines; other events reach onReceiveEvent
            // just for the all-job-stop check.
            add(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP);
        }
    };

    public SmartAppDispInfo(SmartAppService service) {
        // Both machines start in BACKGROUND by direct assignment, so no entry hook runs and
        // neither notify nor removeEnableBackButton is called at construction.
        this.mDispState = new AtomicReference<DispState>(DispState.BACKGROUND);
        this.mBackKeyState = new AtomicReference<BackKeyState>(BackKeyState.BACKGROUND);
        this.mService = service;
        this.mIsAllJobStop = false;
    }

    public DispState getDispState() {
        return mDispState.get();

    }

    private void destroy() {
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws CommandControlException {
        // The whole SmartAppCommand is passed as the state parameter, so transitions can read both
        // its params and its results.
        if (USING_COMMAND.contains(command.getCommand())) {

            procEvent(command.getCommand(), command);

        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        if (USING_EVENT.contains(event)) {
            // A CommandControlException thrown while handling an event is dropped here, whereas
            // executeCommand passes it on to its caller.
            try {
                procEvent(event, param);
            } catch (CommandControlException e) {
                // ignore
            }
        }
        // Checked for every event, whether or not it is in USING_EVENT. The flag is read and
        // cleared by FOREGROUND on REQUEST_APPSTOP, and cleared by every REQUEST_APPSTART.
        if (event.equals(SmartAppEventId.EVENT_NOTIFY_ALL_JOB_STOP_SCREEN)) {
            setAllJobStop(true);
        }
    }

    private void procEvent(GenericId event, Object param) throws CommandControlException {
        // Display state is advanced first, then back-button state, both with the same id and
        // parameter. Each set happens only after procStateEvent returns, so ENABLE and DISABLE
        // still see the previous back-button state when they compare against mBackKeyState.
        mDispState.set((DispState) StateUtils.procStateEvent(this, mDispState.get(), event, param));
        mBackKeyState.set((BackKeyState) StateUtils.procStateEvent(this, mBackKeyState.get(), event, param));
    }

    private boolean isLegacyView() {
        // False when the service has no application object; otherwise the SDK application's own
        // setting decides.
        SmartSDKApplication mApp = (SmartSDKApplication) mService.getApplication();
        boolean isLegacyView = false;
        if (mApp != null) {
            isLegacyView = mApp.isLegacyView();
        }
        return isLegacyView;
    }

    public void setAllJobStop(boolean isAllJobStop) {
        this.mIsAllJobStop = isAllJobStop;
    }

    public boolean isAllJobStop() {
        return this.mIsAllJobStop;
    }

    /**
     * 画面の表示状態
     * <ul>
     * <li>BACKGROUND、FOREGROUND、ENDの間で遷移する
     */
    public enum DispState implements SmartAppState {
        BACKGROUND {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmdId, Object param)
                    throws CommandControlException {

                if (cmdId == SmartAppCmdId.REQUEST_APPSTART) {
                    Logger.i(TAG, "BACKGROUND : REQUEST_APPSTART");
                    final SmartAppCommand command = (SmartAppCommand) param;
                    SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    // Every REQUEST_APPSTART clears the all-job-stop flag before the owner result
                    // is checked, whatever the outcome.
                    mFunc.setAllJobStop(false);

                    ParamSet result = command.getResults();
                    if (result != null) {
                        // Read from the command's results, not its params, with -1 when the key is
                        // absent. Only 0 returns FOREGROUND; a missing key gives -1, falls to the
                        // default and returns null.
                        int ownerResult = result.getInt(SmartAppCmdId.KEY_OWNER_RESULT, -1);

                        Logger.i(TAG, "BACKGROUND : owner result:" + ownerResult);
                        if (ownerResult == 0) {
                            return FOREGROUND;
                        }

                    }

                } else if (cmdId == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP) {

                    Logger.i(TAG, "BACKGROUND : EVENT_NOTIFY_FOREGROUNDAPP");
                    SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    SmartAppOwner owner = mFunc.mService.getAppOwner();
                    // A null owner does not block the move; only an owner whose state is not
                    // FOREGROUND makes this return null.
                    if (owner != null && SmartAppOwner.OwnerState.FOREGROUND != owner.getOwnerState()) {
                        Logger.i(TAG, "BACKGROUND : SmartAppOwner Not FOREGROUND ");
                        return null;
                    }
                    return FOREGROUND;

                }

                return super.getNextState(func, cmdId, param);
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                // Entering BACKGROUND tells the subclass the app is not in front.
                mFunc.notify(false);

            }

        },
        FOREGROUND {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {

                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    Logger.i(TAG, "FOREGROUND : REQUEST_APPSTART");
                    final SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    mFunc.setAllJobStop(false);

                    final SmartAppCommand command = (SmartAppCommand) param;
                    ParamSet result = command.getResults();
                    if (result != null) {
                        int ownerResult = result.getInt(SmartAppCmdId.KEY_OWNER_RESULT, -1);
                        Logger.i(TAG, "FOREGROUND : owner result:" + ownerResult);
                        if (ownerResult == 0) {
                            // A repeated start with owner result 0 returns FOREGROUND again, while
                            // any other result reaches the default and returns null.
                            return FOREGROUND;
                        }
                    }

                } else if (event == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP) {
                    Logger.i(TAG, "FOREGROUND : EVENT_NOTIFY_FOREGROUNDAPP");
                    return FOREGROUND;

                } else if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    Logger.i(TAG, "FOREGROUND : REQUEST_APPSTOP");
                    final SmartAppDispInfo mFunc = (SmartAppDispInfo) func;

                    // レガシーUI確認
                    boolean isLegacyView = mFunc.isLegacyView();

                    // 全ジョブ停止通知を受け取ったかどうかを判断の材料にする
                    boolean isAllJobStop = mFunc.isAllJobStop();

                    Logger.i(TAG, "isLegacyView:" + isLegacyView);
                    Logger.i(TAG, "isAllJobStop:" + isAllJobStop);

                    // The flag is cleared before the decision, so one all-job-stop notice affects
                    // a single REQUEST_APPSTOP. For example, isLegacyView false with isAllJobStop
                    // true skips BACKGROUND and returns null; a later stop, with the flag now
                    // false, returns BACKGROUND.
                    mFunc.setAllJobStop(false);
                    if (!isLegacyView && !isAllJobStop) {
                        return BACKGROUND;
                    }

                } else if (event == SmartAppCmdId.REQUEST_APPEXIT) {
                    final SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    // notify(false) is called here because END's entry only runs destroy and does
                    // not notify.
                    mFunc.notify(false);
                    return END;

                }

                return super.getNextState(func, event, param);

            }

            @Override
            public void entry(SmartAppFunction func, Object param) {

                SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                mFunc.notify(true);

            }

        },
        /**
         * END does not override getNextState, so it returns null for every id.
         */
        END {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                mFunc.destroy();
            }

        };

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {
        }

    } // DispState

    public enum BackKeyState implements SmartAppState {
        BACKGROUND {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {

                BackKeyState state = null;
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    // From BACKGROUND only REQUEST_APPSTART is handled, and the next state comes
                    // from the command's params. For example, an absent KEY_ENABLE_BACK_BUTTON
                    // gives 0 and so DISABLE.
                    state = mFunc.checkRequestEnable((SmartAppCommand) param);

                }

                return state;
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                // Entering BACKGROUND removes the app's back-button setting from
                // SmartSDKApplication.
                SmartSDKApplication.removeEnableBackButton();
            }

        },
        ENABLE {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {

                BackKeyState state = null;
                // From ENABLE, REQUEST_APPSTOP returns BACKGROUND; REQUEST_APPEXIT is not handled
                // here and returns null.
                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    state = BACKGROUND;
                } else if (event == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
                    SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    state = mFunc.checkRequestEnable((SmartAppCommand) param);
                    // A request for 1 yields ENABLE, which equals the stored state, so null is
                    // returned. A request for 0 returns DISABLE, and an out-of-range value already
                    // gives null from checkRequestEnable.
                    if (mFunc.mBackKeyState.get() != state) {
                        return state;
                    } else {
                        state = null;
                    }
                }
                return state;
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartAppCommand command = (SmartAppCommand) param;
                // param is cast to SmartAppCommand, so this entry relies on being reached from a
                // command. REQUEST_APPSTART adds the setting, and
                // REQUEST_CHANGE_ENABLE_BACK_BUTTON changes the existing one.
                if (command.getCommand() == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartSDKApplication.addEnableBackButton(VALUE_ENABLE);
                } else if (command.getCommand() == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
                    SmartSDKApplication.changeEnableBackButton(VALUE_ENABLE);
                }
            }

        },
        DISABLE {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {

                BackKeyState state = null;
                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    state = BACKGROUND;
                } else if (event == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
                    SmartAppDispInfo mFunc = (SmartAppDispInfo) func;
                    state = mFunc.checkRequestEnable((SmartAppCommand) param);
                    // Mirror of ENABLE: a request for 0 matches the stored DISABLE and yields
                    // null, while 1 returns ENABLE.
                    if (mFunc.mBackKeyState.get() != state) {
                        return state;
                    } else {
                        state = null;
                    }
                }
                return state;
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartAppCommand command = (SmartAppCommand) param;
                if (command.getCommand() == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartSDKApplication.addEnableBackButton(VALUE_DISABLE);
                } else if (command.getCommand() == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
                    SmartSDKApplication.changeEnableBackButton(VALUE_DISABLE);
                }
            }

        };

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {
        }

    } // BackKeyState

    private BackKeyState checkRequestEnable(SmartAppCommand command) {

        // A missing key defaults to 0, which equals VALUE_DISABLE, so a command without the key
        // turns the back button off. Values other than 0 or 1, such as 2, return null.
        int enable = command.getParams().getInt(SmartAppCmdId.KEY_ENABLE_BACK_BUTTON, 0);
        if (enable == VALUE_DISABLE) {
            return BackKeyState.DISABLE;
        } else if (enable == VALUE_ENABLE) {
            return BackKeyState.ENABLE;
        } else {
            return null;
        }
    }

    /**
     * Receives true on entering FOREGROUND, and false on entering BACKGROUND or when
     * REQUEST_APPEXIT moves FOREGROUND to END.
     */
    protected abstract void notify(boolean isForeground);

}
