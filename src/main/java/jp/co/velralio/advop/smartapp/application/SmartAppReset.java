/*
 * Runs the automatic reset of a SmartApp with two enum state machines that both see the same
 * commands and events. EventResetState decides whether reset notifications may go out: not yet
 * connected, enabled, disabled after a disconnect, or held while pending reasons remain.
 * AppResetState tracks whether the app is in front or in the background and whether the reset
 * timer counts. Commands arrive through executeCommand and service events through onReceiveEvent,
 * and both end in procEvent. Timer expiry, panel-off and power-mode changes become NOTIFY_RESET
 * commands handed to the service, and the collected reasons leave as one EVENT_NOTIFY_RESET from
 * ENABLE's entry. Timer calls are posted to the service main thread, and subclasses supply the
 * timer interval and the connect step.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PanelState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PowerMode;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PowerModeReason;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;

/**
 * 自動リセット機能の抽象クラスです。<br>
 * @see SmartAppFunction
 * @see AutoResetTimerEventListener
 */
public abstract class SmartAppReset implements SmartAppFunction, AutoResetTimerEventListener {

	/**
	 * {@link ParamSet}にReasonをPutするときのKeyです。<br>
	 */
	public static final String PARAMS_PENDING_REASON = "PENDING_REASON";
	
	/**
	 * {@link ParamSet}にReasonをPutするときのKeyです。<br>
	 */
	public static final String PARAMS_RESET_REASON = "RESET_REASON";
	
	/**
	 * {@link ParamSet}にReasonをPutするときのKeyです。<br>
	 */
	public static final String PARAMS_RESET_REASONS = "RESET_REASONS";
	
	/**
	 * 自動リセットのPendingとなる理由を列挙する列挙型です。<br>
	 */
    private enum PendingReason {
    	/**
    	 * SmartAppのストップがRequestされていることを示します。
    	 */
        APP_STOP,
        
        /**
         * 処理中であることを示します。
         */
        PROCESSING
    }

    /**
     * 自動リセットの理由を列挙する列挙型です。
     */
    public enum ResetReason {
    	/**
    	 * 自動リセットタイマーのタイマーイベントです。
    	 */
        AUTO_RESET_TIMER,
        /**
         * SmartAppからのアプリ・リセットです。<br>
         */
        APP_RESET,
        /**
         * 使用頻度がアプリの制限量をこえました。<br>
         */
        CHARGE_UNIT_LIMIT,
        /**
         * その他です。<br>
         */
        OTHER,
        /**
         * PowerModeが変化しました。<br>
         */
        CHNAGE_POWER_MODE,
        /**
         * パネルが消灯しました。<br>
         */
        PANEL_OFF
    }
    
    /**
     * 自動リセットタイマを停止する理由を列挙する列挙型です。<br>
     */
    public enum ResetStopReason {
    	/**
    	 * アプリがBUSY状態です。<br>
    	 */
        APP_BUSY,
        /**
         * ADDRESS情報を取得しています。<br>
         */
        GET_ADDRESS,
        /**
         * アプリで表示APIを使用しています。<br>
         */
        DISPLAY_ALERT,
        /**
         * Activityが変化しました。<br>
         */
        ACTIVITY_CHANGE,
        /**
         * SKBを実行しました。<br>
         */
        SKB_EXEC,
        /**
         * ギャラリーが開始されました。<br>
         */
        START_GALLERY,
        /**
         * タイマーのカウント制御イベントによるものです。<br>
         */
        RESET_TIMER_EVENT,
        /**
         * アプリで検索を行っています。<br>
         */
        SEARCH,
        /**
         * 他アプリと接続状態の確認中です。<br>
         */
        TEST_CONNECT,
        /**
         * ジョブを実行中です。<br>
         */
        JOB_RUNNING,
        /**
         * パネルのデフォルト画面へ画面遷移しました。<br>
         */
        DISPLAY_DEFAULT,
        /**
         * パネルのドラッグ中です。<br>
         */
        PANEL_DRAGGING
    }

    /**
     * Service that runs timer work on its main thread, supplies app, startup and system state, and
     * receives both the reset notifications and the NOTIFY_RESET commands built here.
     */
    private final SmartAppService mService;
    
    /**
     * コマンド処理用のイベント状態<br>
     */
    public enum EventResetState implements SmartAppState {
        /** 初期状態 */
        NOT_CONNECT {
            // Only REQUEST_APPSTART leaves this state on its own: it connects through the
            // subclass, arms the timer with the subclass interval and moves to ENABLE.
            // REQUEST_APPEXIT reaches END through the shared handler, and any other event gets
            // null.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                final SmartAppReset reset = ((SmartAppReset) func);

                SmartAppState state = null;

                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    reset.connect();
                    reset.initAutoResetTimer();
                    state = ENABLE;
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },

        /** リセット機能の使用可能状態 */
        ENABLE {
            // Entering ENABLE sends the reasons gathered so far; for example, AUTO_RESET_TIMER and
            // PANEL_OFF collected while PENDING go out together in one notification when the
            // machine returns here.
            @Override
            public void entry(SmartAppFunction func, Object param) {
                final SmartAppReset reset = ((SmartAppReset) func);
                reset.notifyReset();
            }

            // App info or configuration changes re-arm the timer with a freshly read interval. A
            // disconnect moves to DISABLE. NOTIFY_RESET only records its reason and stays in
            // ENABLE. NOTIFY_PENDING_RESET records its pending reason and moves to PENDING.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                final SmartAppReset reset = ((SmartAppReset) func);

                SmartAppState state = null;

                if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    reset.initAutoResetTimer();
                    state = ENABLE;
                } else if (event == SmartAppEventId.EVENT_DISCONNECTED) {
                    state = DISABLE;
                } else if (event == LocalEventId.NOTIFY_RESET) {
                    final SmartAppCommand command = (SmartAppCommand) param;
                    // A missing reason in the params is dropped by addResetReason, so the state
                    // stays ENABLE without adding anything.
                    reset.addResetReason((ResetReason) command.getParams().get(
                            PARAMS_RESET_REASON));

                    state = ENABLE;
                } else if (event == LocalEventId.NOTIFY_PENDING_RESET) {
                    final SmartAppCommand command = (SmartAppCommand) param;
                    // The pending reason is stored before the move to PENDING. With a null reason
                    // nothing is stored, and the next NOTIFY_ENABLE_RESET finds the set empty and
                    // returns to ENABLE.
                    reset.addPendingReason((PendingReason) command.getParams().get(
                            PARAMS_PENDING_REASON));

                    state = PENDING;
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },

        /** リセット機能の使用禁止状態 */
        DISABLE {
            // Leaving DISABLE re-arms the timer with the subclass interval, whichever event causes
            // the exit, so counting starts fresh after re-enabling.
            @Override
            public void exit(SmartAppFunction func, Object param) {
                final SmartAppReset reset = ((SmartAppReset) func);
                reset.initAutoResetTimer(); // 遷移ごとに、時間カウントで初期化
            }

            // REQUEST_APPSTART re-enables only if the startup state is RUN; otherwise it falls
            // through to the shared handler and gets null. A reboot-completed or app-state event
            // re-enables without that check.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                final SmartAppReset reset = ((SmartAppReset) func);

                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    if (reset.isRunning()) {
                        return ENABLE;
                    }
                } else if (event == SmartAppEventId.EVENT_REBOOT_COMPLETED
                        || event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
                    // The app state is sent again once the service is connected again.
                    return ENABLE;
                }
                return super.getNextState(func, event, param);
            }
        },

        /** リセット機能保留状態(Pending) */
        PENDING {
            // While pending, NOTIFY_RESET reasons are only collected, not sent; ENABLE's entry
            // sends them once the machine is back in ENABLE. Other events, including a further
            // NOTIFY_PENDING_RESET, go to the shared handler.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                final SmartAppReset reset = ((SmartAppReset) func);

                SmartAppState state = null;

                if (event == LocalEventId.NOTIFY_ENABLE_RESET) {
                    final SmartAppCommand command = (SmartAppCommand) param;
                    // Returns ENABLE only when this removal empties the pending set, otherwise
                    // null. For example, with APP_STOP and PROCESSING pending, removing PROCESSING
                    // gives null, and removing APP_STOP afterwards gives ENABLE.
                    state = reset.removePendingReason((PendingReason) command.getParams().get(
                            PARAMS_PENDING_REASON));
                } else if (event == LocalEventId.NOTIFY_RESET) {
                    final SmartAppCommand command = (SmartAppCommand) param;
                    reset.addResetReason((ResetReason) command.getParams().get(
                            PARAMS_RESET_REASON));
                    state = PENDING;
                } else if (event == SmartAppEventId.EVENT_CHANGE_APPINFO
                        || event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    // The timer is re-armed with a new interval, but state stays null here because
                    // this branch does not consult the shared handler.
                    reset.initAutoResetTimer();
                } else {
                    state = super.getNextState(func, event, param);
                }

                return state;
            }
        },

        /** 完了状態 */
        END;

        /**
         * Default entry and exit do nothing; only ENABLE overrides entry and only DISABLE
         * overrides exit.
         */
        @Override
        public void entry(SmartAppFunction func, Object param) {}

        @Override
        public void exit(SmartAppFunction func, Object param) {}

        /**
         * Shared fallback for every state: REQUEST_APPEXIT leads to END from any state, including
         * END itself, and every other unhandled event yields null.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws CommandControlException {
            if (event == SmartAppCmdId.REQUEST_APPEXIT) {
                return END;
            }
            return null;
        }
    }

    /**
     * コマンド処理用のApp状態です。<br>
     */
    public enum AppResetState implements SmartAppState {
        /** 初期状態 */
        NOT_COUNTING {
            // App start moves straight to COUNTING without a timer call. On the first start, the
            // event machine's NOT_CONNECT branch has already armed the timer for the same
            // REQUEST_APPSTART.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    return COUNTING;
                }
                return super.getNextState(func, event, param);
            }
        },

        /** アプリ実行中(タイマーカウント中) */
        COUNTING {
            // App stop moves to the background and keeps the count. Timer-count events start or
            // stop the timer with RESET_TIMER_EVENT as the reason, and the stop moves to STOP.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                final SmartAppReset reset = ((SmartAppReset) func);

                SmartAppState state = null;

                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    state = BACKGROUND_COUNTING;
                } else if (event == LocalEventId.NOTIFY_TIMER_COUNTING) {
                    reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
                    state = COUNTING;
                } else if (event == LocalEventId.NOTIFY_TIMER_NOT_COUNTING) {
                    reset.stopTimer(ResetStopReason.RESET_TIMER_EVENT);
                    state = STOP;
                } else {
                    state = super.getNextState(func, event, param);
                }
                return state;
            }
        },

        /** アプリ実行中(タイマーカウントなし) */
        STOP {
            // Counting is off in the foreground. App stop keeps it off in BACKGROUND_STOP, and
            // NOTIFY_TIMER_COUNTING restarts the timer and returns to COUNTING. A repeated
            // NOTIFY_TIMER_NOT_COUNTING goes to the shared handler.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
            	final SmartAppReset reset = ((SmartAppReset) func);
                SmartAppState state = null;
                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    state = BACKGROUND_STOP;
                } else if (event == LocalEventId.NOTIFY_TIMER_COUNTING) {
                	reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
                	state = COUNTING;
                } else {
                    return super.getNextState(func, event, param);
                }
                return state;
            }
        },

        /** アプリ非実行中(タイマーカウント中) */
        BACKGROUND_COUNTING {
            // Only app start is handled here, returning to COUNTING; timer-count events in this
            // state go to the shared handler.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    return COUNTING;
                }
                return super.getNextState(func, event, param);
            }
        },

        /** アプリ非実行中(タイマーカウントなし) */
        BACKGROUND_STOP {
            // App start returns to the foreground without counting (STOP), while
            // NOTIFY_TIMER_COUNTING restarts the timer and stays in the background as
            // BACKGROUND_COUNTING.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
            	final SmartAppReset reset = ((SmartAppReset) func);
                SmartAppState state = null;
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    state = STOP;
                } else if (event == LocalEventId.NOTIFY_TIMER_COUNTING) {
                	reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
                	state = BACKGROUND_COUNTING;
                } else {
                    return super.getNextState(func, event, param);
                }
                return state;
            }
        },

        /** 完了状態 */
        END;
        
        @Override
        public void entry(SmartAppFunction func, Object param) {}

        @Override
        public void exit(SmartAppFunction func, Object param) {}

        /**
         * Same fallback as the event machine: REQUEST_APPEXIT gives END and anything else gives
         * null. Every state passes app exit down to this, so one procEvent call drives both
         * machines to END.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws CommandControlException {
            if (event == SmartAppCmdId.REQUEST_APPEXIT) {
                return END;
            }
            return null;
        }
    }
    
    /**
     * Command ids that executeCommand passes to procEvent; NOTIFY_CONNECT is not listed, so a
     * command with that id is ignored.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPSTOP);
            add(SmartAppCmdId.REQUEST_APPEXIT);
            add(LocalEventId.NOTIFY_ENABLE_RESET);
            add(LocalEventId.NOTIFY_PENDING_RESET);
            add(LocalEventId.NOTIFY_RESET);
            add(LocalEventId.NOTIFY_TIMER_COUNTING);
            add(LocalEventId.NOTIFY_TIMER_NOT_COUNTING);
        }
    };

    /**
     * Service events routed into the state machines; panel-state and power-mode events are not
     * listed and are handled directly in onReceiveEvent instead.
     */
    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_REBOOT_COMPLETED);
            add(SmartAppEventId.EVENT_DISCONNECTED);
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);// アプリ設定値変更
        }
    };

    /**
     * ローカルイベントの種別<br>
     */
    protected enum LocalEventId implements GenericId {
        /** 自動リセット機能の使用許可イベント */
        NOTIFY_ENABLE_RESET,
        /** 自動リセット機能の使用禁止イベント(Pending処理) */
        NOTIFY_PENDING_RESET,
        /** 自動リセット機能の実行イベント */
        NOTIFY_RESET,
        /** タイマーをカウントさせるイベント */
        NOTIFY_TIMER_COUNTING,
        /** タイマーをカウントさせないイベント */
        NOTIFY_TIMER_NOT_COUNTING,
        /** コネクト処理イベント */
        NOTIFY_CONNECT,
    };
    
    /**
     * Current positions of the two machines, replaced on every procEvent call; volatile, so a read
     * from another thread sees the latest assignment.
     */
    private volatile EventResetState mEventResetState = EventResetState.NOT_CONNECT;
    private volatile AppResetState mAppResetState = AppResetState.NOT_COUNTING;
    
    /**
     * Timer whose expiry calls onAutoResetTimer; this object is registered as its listener in the
     * constructor and removed in destroy.
     */
    private final AutoResetTimer mAutoResetTimer;
    
    /**
     * Reasons waiting to be reported. As an EnumSet it holds each reason once, so two PANEL_OFF
     * requests before a flush leave one entry.
     */
    private Set<ResetReason> mResetReasons = EnumSet.noneOf(ResetReason.class);
    
    /**
     * Reasons that hold the event machine in PENDING; removePendingReason returns ENABLE only once
     * this set is empty.
     */
    private Set<PendingReason> mPendingReason = EnumSet.noneOf(PendingReason.class);
    
    /**
     * コンストラクタです。<br>
     * @param service 自動リセットが実行されるSmartAppServiceのインスタンス
     * @param timer 自動リセットのイベントを管理するインスタンス
     * @see AutoResetTimer
     */
    public SmartAppReset(SmartAppService service, AutoResetTimer timer) {
        mService = service;
        mAutoResetTimer = timer;
        mAutoResetTimer.addAutoResetTimerEventListener(this);
    }
    
    /**
     * メインスレッドからタイマーを開始します。<br>
     * @param reason タイマー開始の理由
     */
    public void startTimer(final ResetStopReason reason) {
    	// The reason-tagged start is handed to the service to run on its main thread instead of
    	// being called on the caller's thread; the reason is captured as a final parameter for the
    	// Runnable.
    	mService.runOnMainThread(new Runnable() {
    		@Override public void run() {
    			mAutoResetTimer.startTimer(reason);
    		}
    	});
    }
    
    /**
     * メインスレッドからタイマーを停止します。<br>
     * @param reason タイマー停止の理由
     */
    public void stopTimer(final ResetStopReason reason) {
    	// Works like startTimer, but hands over the reason-tagged stop.
    	mService.runOnMainThread(new Runnable() {
    		@Override public void run() {
    			mAutoResetTimer.stopTimer(reason);
    		}
    	});
    }
    
    /**
     * Reads the interval from the subclass on the calling thread, then on the main thread sets it
     * and starts the timer with the no-argument start. NOT_CONNECT, ENABLE, PENDING and DISABLE's
     * exit all arm the timer this way.
     */
    private void initAutoResetTimer() {
        final long time = getAutoResetTime();

        mService.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAutoResetTimer.setIntervalTime(time);
                mAutoResetTimer.startTimer();
            }
        });
    }
    
    /**
     * アプリがロードされているかを判定します。<br>
     * @return 正常にロードされている場合true
     * @see SmartAppService#getApp();
     */
    protected boolean isLoaded() {
        // True only when an app exists and its info state is LOADED; a null app gives false.
        SmartApp app = mService.getApp();
        return app != null && app.getAppInfoState() == SmartApp.AppInfoState.LOADED;
    }
    
    /**
     * アプリが実行中であるかを判定します。<br>
     * @return 実行中であればtrue
     * @see SmartAppService#getStartup();
     */
    protected boolean isRunning() {
        // DISABLE uses this to allow re-enabling on app start; a null startup counts as not
        // running.
        SmartAppStartup startup = mService.getStartup();
        return startup != null && startup.getStartupState() == SmartAppStartup.StartupState.RUN;
    }
    
    private void addResetReason(ResetReason resetReason) {
        // A null reason, as when the params lack PARAMS_RESET_REASON, is dropped here, since
        // adding null to an EnumSet throws NullPointerException.
        if (resetReason != null) {
            mResetReasons.add(resetReason);
        }
    }
    
    private void notifyReset() {
        // Nothing is sent when no reason was collected, so entering ENABLE on start or after
        // re-enabling stays silent.
        if (mResetReasons.size() != 0) {
            ParamSet params = new ParamSet();
            // A copy is sent because the set is cleared right after; the receiver keeps all the
            // reasons, such as {AUTO_RESET_TIMER, PANEL_OFF}, while this object starts again from
            // empty.
            params.put(PARAMS_RESET_REASONS, EnumSet.copyOf(mResetReasons));
            mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_RESET, params);

            mResetReasons.clear();
        }
    }
    
    /**
     * 自動リセットがPendingとなることを通知します。<br>
     * @param pendingReason 自動リセットがPendingとなる理由
     */
    protected void addPendingReason(PendingReason pendingReason) {
    	// A null pending reason is dropped for the same reason as in addResetReason, so an EnumSet
    	// never receives null.
    	if (pendingReason != null) {
    		mPendingReason.add(pendingReason);
    	}
    }
    
    /**
     * すべてのPending状態が解除された場合、EventResetState#ENABLEを返します。
     * @param pendingReason 自動リセットのPending状態を解除する理由
     * @return すべてのPending状態が解除されたかを示す値。<br>
     * 		解除されている場合ENABLEを、未だPending状態の場合nullを返します。
     */
    protected EventResetState removePendingReason(PendingReason pendingReason) {
    	// EnumSet treats removal of null or of an absent reason as a no-op, yet the emptiness
    	// check still runs, so a NOTIFY_ENABLE_RESET without a reason returns ENABLE when nothing
    	// else is pending.
    	mPendingReason.remove(pendingReason);
    	
    	EventResetState nextState = null;
    	if (mPendingReason.size() == 0) {//Pendingが解除されたか判定
    		nextState = EventResetState.ENABLE;
    	}
    	return nextState;
    }
    
    /**
     * 自動リセットタイマーのリスナー登録を解除します。<br>
     */
    protected void destroy() {
    	// procEvent calls this once both machines reach END; afterwards this object is no longer
    	// registered with the timer.
    	mAutoResetTimer.removeAutoResetTimerEventListener(this);
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws CommandControlException {
        GenericId cmdId = command.getCommand();

        // Commands not in USING_COMMAND are ignored. For accepted ones, the command itself is
        // passed as the param, and states cast it back to SmartAppCommand to read
        // PARAMS_RESET_REASON or PARAMS_PENDING_REASON.
        if (USING_COMMAND.contains(cmdId)) {
            procEvent(command.getCommand(), command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Listed events go through both state machines; the panel and power-mode checks below run
        // on their own.
        if (USING_EVENT.contains(event)) {
            try {
                procEvent(event, param);
            } catch (CommandControlException e) {
                // 状態遷移からのエラー時は、インスタンスに関しても何もしない
            }
        }
        if (event == SmartAppEventId.EVENT_CHANGE_PANELSTATE) {
            // The new panel state is read from the STATE key; a missing value is not OFF and so
            // triggers nothing.
            SmartAppSystem.PanelState state = (SmartAppSystem.PanelState) param.get("STATE");
            if (state == PanelState.OFF) {
            	SmartAppSystem system = mService.getSystem();
            	PowerMode powerMode = system.getPowerMode();
            	PowerModeReason reason = powerMode.getReason();
            	// Panel off leads to a reset when the device is in LOW power for a reason other
            	// than TIMER, or in a mode whose getValue() is at least NIGHT's. The request goes
            	// to the service as a NOTIFY_RESET command with PANEL_OFF.
            	if ((powerMode == PowerMode.LOW && reason != PowerModeReason.TIMER) || powerMode.getValue() >= PowerMode.NIGHT.getValue()) {
	                ParamSet params = new ParamSet();
	                params.put(PARAMS_RESET_REASON, ResetReason.PANEL_OFF);
	                SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
	                
	                mService.executeFunctionCommand(SmartAppReset.this, command);		
            	}
            }
        }
        if (event == SmartAppEventId.EVENT_CHANGE_POWERMODE) {
        	SmartAppSystem system = mService.getSystem();
        	PanelState panelState = system.getPanelState();
        	// Here the current panel state (OFF or SLEEP) gates the check, while the mode
        	// transition itself comes from the event params through isChangePowerModeReset.
        	if ((panelState == PanelState.OFF || panelState == PanelState.SLEEP) && isChangePowerModeReset(param)) {
	        	ParamSet params = new ParamSet();
	        	params.put(PARAMS_RESET_REASON, ResetReason.CHNAGE_POWER_MODE);
	        	SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
	        	
	        	mService.executeFunctionCommand(SmartAppReset.this, command);
        	}
        }
    }
    
    /**
     * Decides from PRE_STATE, STATE and POWER_MODE_REASON in the event params whether a power-mode
     * change should reset; the result is false when either mode is missing.
     */
    private boolean isChangePowerModeReset(ParamSet param) {
    	boolean ret = false;
    	PowerModeReason reason = (PowerModeReason) param.get("POWER_MODE_REASON");
        PowerMode preState = (PowerMode) param.get("PRE_STATE");
        PowerMode state = (PowerMode) param.get("STATE");
        if (preState != null && state != null) {
	        // Since && binds tighter than ||, there are two alternatives. One is a move from
	        // STANDBY or below into LOW not caused by TIMER, where a null reason counts as not
	        // TIMER. The other is a move from below NIGHT's value to NIGHT's value or above, so
	        // any pre-state below NIGHT going to NIGHT returns true whatever the reason.
	        if ((preState.getValue() <= PowerMode.STANDBY.getValue()
	    			&& state == PowerMode.LOW
	    			&& reason != PowerModeReason.TIMER)
	        		|| preState.getValue() < PowerMode.NIGHT.getValue()
	        		&& PowerMode.NIGHT.getValue() <= state.getValue()) {
	    		ret = true;
	    	}
        }
    	return ret;
    }

    @Override
    public void onAutoResetTimer() {
        // Timer expiry becomes a NOTIFY_RESET with AUTO_RESET_TIMER given to the service, the same
        // form the panel and power-mode paths use.
        ParamSet params = new ParamSet();
        params.put(PARAMS_RESET_REASON, ResetReason.AUTO_RESET_TIMER);
        SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);

        mService.executeFunctionCommand(SmartAppReset.this, command);
    }
    
    private void procEvent(GenericId event, Object param) throws CommandControlException {
        // The event machine advances before the app machine, with the same event and param. The
        // first REQUEST_APPSTART therefore connects and arms the timer, then moves the app machine
        // from NOT_COUNTING to COUNTING.
        mEventResetState = (EventResetState) StateUtils.procStateEvent(this,
                mEventResetState, event, param);
        mAppResetState = (AppResetState) StateUtils.procStateEvent(this,
                mAppResetState, event, param);

        // Cleanup needs both machines at END, which REQUEST_APPEXIT gives from any state through
        // the shared fallbacks.
        if (mEventResetState == EventResetState.END
                && mAppResetState == AppResetState.END) {
            destroy();
        }
    }
    
    /**
     * 自動リセットのタイマ値を提供します。<br>
     * @return 自動リセットタイマ値
     */
    protected abstract long getAutoResetTime();

    /**
     * 接続処理を行います。<br>
     */
    protected abstract void connect();
}
