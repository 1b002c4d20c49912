/*
 * Drives the job lifecycle of the app through the JobsState enum. Commands arrive through
 * executeCommand and events through onReceiveEvent, and those whose IDs are in USING_COMMAND or
 * USING_EVENT go to procEvent, which asks the current state for its successor and announces any
 * change with EVENT_NOTIFY_JOBSSTATE. The states call back into the outer instance to create,
 * recover or drop jobs, to lock or unlock the power, offline and logout modes, and to run the
 * abstract hooks a subclass supplies. Jobs sit in a list whose head is the current job, and after
 * the state step each command or event is also forwarded to that job. The list is guarded by a
 * fair read-write lock, while the state itself is held in an AtomicReference.
 */
package jp.co.velralio.advop.smartapp.application;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventReceiver;

/**
 * ジョブ状態管理
 *  １つのジョブの処理状況やイベントを通知する。
 */
public abstract class SmartAppJobs implements SmartAppFunction {
    /**
     * Receives the platform's job-stop notifications; the listener attached in the constructor
     * reacts only to JOB_STOP_ALL_EVENT.
     */
    private JobStopEventReceiver mJobStopEventReceiver;
    /**
     * Guards mJobList: getCurrentJob reads it under the read lock, while addJob and
     * removeCurrentJob change it under the write lock.
     */
    private ReentrantReadWriteLock mReadWriteLock;

    // タグ
    private static final String TAG = "SA:AP:AppJobs";

    // ジョブリストからのジョブID取得失敗
    public static final String FAILED_GET_JOB_LIST = "FAILED_GET_JOB_LIST";

    // 状態
    public enum JobsState implements SmartAppState {
        /** 初期化中 */
        INITIALIZING {
            // Only REQUEST_APPSTART is handled here. It decides from the login settings and from
            // the command's results whether to stay, go idle, wait, or recover a job. Any other ID
            // falls to the shared transition, which matches only REQUEST_APPEXIT.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppJobs jobs = (SmartAppJobs) func;

                if (cmd == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppApplication app = (SmartAppApplication) jobs.mService.getApplication();
                    AuthSettingDataHolder holder = app.getAuthSettingDataHolder();
                    // Returning INITIALIZING keeps the machine here, so a later REQUEST_APPSTART
                    // runs this whole check again.
                    if (!holder.isFunctionAvailableUserLogin() && !holder.isMachineAdministrator()) {
                        // ユーザーログインでの機能利用不可かつ管理者でない場合、処理を続行しない
                        return INITIALIZING;
                    }
                    // An administrator goes straight to IDLING without calling init or
                    // requestJobRecovery, even though the recovery ID is looked up only further
                    // down.
                    if (holder.isMachineAdministrator()) {
                        // 管理者の場合、ジョブの復旧は行わない
                        return IDLING;
                    }
                    
                    SmartAppCommand command = (SmartAppCommand) arg;
                    boolean connectstate = false;
                    // The recovery ID is read before the connection check. It is interpreted three
                    // ways below: FAILED_GET_JOB_LIST means the lookup failed, null means there is
                    // nothing to recover, and any other value is a job ID to restore.
                    String jobId = jobs.getRecoveryJobId();
                    // A result set without KEY_APPSTATE_RESULT counts as not connected and leads
                    // to WAITING.
                    connectstate = command.getResults().getBoolean(SmartAppCmdId.KEY_APPSTATE_RESULT,
                            false);
                    if (connectstate) {
                        // 起動処理実施
                        jobs.init();
                        Logger.d(TAG, "Recovery job:" + jobId);
                        // equals is called on the constant, so a null jobId yields false here and
                        // reaches the null branch below.
                        if (FAILED_GET_JOB_LIST.equals(jobId)) {
                            // ジョブ状態が取得できない場合、WAITINGに遷移
                            ret = WAITING;
                        } else if (jobId != null) {
                            // ジョブ復旧
                            jobs.requestJobRecovery(jobId);
                            ret = RUNNING;
                        } else {
                            // With nothing to recover, the modes are unlocked before the machine
                            // moves to IDLING.
                            jobs.unlockMode();
                            ret = IDLING;
                        }
                    } else {
                        ret = WAITING;
                    }
                } else {
                    ret = super.getNextState(func, cmd, arg);
                }
                return ret;
            }
        },
        /** 待機時（ジョブ未登録） */
        WAITING {
            // Repeats the recovery decision from INITIALIZING each time the app state changes or
            // the restore job list arrives, but only while isConnectState holds. Unlike
            // INITIALIZING, it does not consult the login settings and does not unlock modes on
            // the idle path.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppJobs jobs = (SmartAppJobs) func;
                if (cmd == SmartAppEventId.EVENT_CHANGE_APPSTATE
                        || cmd == SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST) {
                    // For example, EVENT_CHANGE_APPSTATE arriving while disconnected goes to the
                    // shared transition, which returns null because it matches only
                    // REQUEST_APPEXIT.
                    if (jobs.isConnectState()) {
                        // 起動処理実施
                        jobs.init();
                        String jobId = jobs.getRecoveryJobId();
                        Logger.d(TAG, "Recovery job:" + jobId);
                        if (FAILED_GET_JOB_LIST.equals(jobId)) {
                            // ジョブ状態が取得できない場合、WAITINGに遷移
                            ret = WAITING;
                        } else if (jobId != null) {
                            // ジョブ復旧
                            jobs.requestJobRecovery(jobId);
                            ret = RUNNING;
                        } else {
                            ret = IDLING;
                        }
                    } else {
                        ret = super.getNextState(func, cmd, arg);
                    }
                } else if (cmd == SmartAppCmdId.REQUEST_JOB_START) {
                    // A job request made while waiting is parked in RESERVING instead of being
                    // rejected.
                    ret = RESERVING;
                } else {
                    ret = super.getNextState(func, cmd, arg);
                }

                return ret;
            }

        },
        /** アイドリング時（ジョブ未登録） */
        IDLING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppJobs jobs = (SmartAppJobs) func;
                // lockMode runs before requestJobStart, so the power, offline and logout locks are
                // already held when the new job receives its start command.
                if (cmd == SmartAppCmdId.REQUEST_JOB_START) {
                    Logger.d(TAG, "IDLING job state:" + jobs.isConnectState());
                    // 起動済みかつフォアグラウンドの場合のみジョブ開始、それ以外はRESERVINGへ遷移
                    if (jobs.isStartupRun() && jobs.isForeground()) {
                    	jobs.lockMode();
                        jobs.requestJobStart();
                        ret = RUNNING;
                    } else {
                        ret = RESERVING;
                    }
                } else {
                    ret = super.getNextState(func, cmd, arg);
                }
                return ret;
            }
            // Side effects on becoming idle: the auto-reset timer starts, the start button is
            // re-enabled through an event, and the JOB_EXEC locks taken by lockMode are released.
            @Override
            public void entry(SmartAppFunction func, Object arg) {
                SmartAppJobs jobs = (SmartAppJobs) func;
                // 自動初期化タイマ開始
                jobs.startAutoResetTimer();
                
                // 「開始」ボタン有効化
                jobs.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHECK_ENABLE_START_BUTTON,
                        new ParamSet());
                // モードをアンロック
                jobs.unlockMode();
            }
        },
        /** ジョブ実行中（ジョブあり） */
        RUNNING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppJobs jobs = (SmartAppJobs) func;
                // CONFIRM_JOB_END drops the head job, and the machine moves to IDLING only when
                // the list is then empty. For example, with two jobs listed one remains, so ret
                // stays null and the shared transition returns null for CONFIRM_JOB_END.
                if (cmd == SmartAppCmdId.CONFIRM_JOB_END) {
                    int jobs_size = jobs.requestJobEnd();
                    Log.i(TAG, "RUNNIG:requesu Job End. count =" + jobs_size);
                    if (jobs_size <= 0) {
                        ret = IDLING;
                    }
                }
                if (ret == null) {
                    ret = super.getNextState(func, cmd, arg);
                }
                return ret;
            }
            // Stops the auto-reset timer that IDLING's entry started, so it is not running while a
            // job executes.
            @Override
            public void entry(SmartAppFunction func, Object arg) {
                SmartAppJobs jobs = (SmartAppJobs) func;

                // 自動初期化タイマ停止
                jobs.stopAutoResetTimer();
            }
        },
        /** ジョブ予約（起動イベント待ち） */
        RESERVING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppJobs jobs = (SmartAppJobs) func;
                // A cancel removes the head job if there is one. It returns to IDLING when
                // isConnectState holds (APPSTATE or UNKNOWN) and to WAITING otherwise.
                if (cmd == SmartAppCmdId.REQUEST_JOB_CANCEL) {
                    jobs.requestJobEnd();
                    ret = jobs.isConnectState() ? IDLING : WAITING;
                } else if (cmd == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
                    if (!jobs.isAppState((ParamSet) arg)) {
                        // アプリの状態が変更された場合は終了
                        jobs.requestJobEnd();
                        // 画面をリセット
                        jobs.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CLOSE_JOB_RESERVE,
                                new ParamSet());
                        ret = WAITING;
                    } else {
                        // If the app state still matches but startup is not RUN or the owner is
                        // not in the foreground, ret stays null. The shared transition then also
                        // returns null for this event.
                        if (jobs.isStartupRun() && jobs.isForeground()) {
                            // 起動イベント受信時はジョブ開始
                            jobs.init();
                            // モードをロック
                            jobs.lockMode();
                            jobs.requestJobStart();
                            ret = RUNNING;
                        }
                    }
                } else if (cmd == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP) {
                    // Only the startup state is checked for this event; isForeground is not
                    // consulted here.
                    if (jobs.isStartupRun()) {
                        // 起動イベント受信時はジョブ開始
                        jobs.init();
                        // モードをロック
                        jobs.lockMode();
                        jobs.requestJobStart();
                        ret = RUNNING;
                    }
                } else if (cmd == SmartAppEventId.EVENT_INVALID_APPLICATION) {
                    jobs.requestJobEnd();
                    // 画面をリセット
                    jobs.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CLOSE_JOB_RESERVE,
                            new ParamSet());
                    ret = WAITING;
                } else if (cmd == SmartAppCmdId.REQUEST_APPSTART) {
                    // A missing OWNER_RESULT reads as -1 and keeps the reservation. Only the value
                    // 0, together with startup RUN, starts the job. A null results set leaves ret
                    // null, so the shared transition decides.
                    SmartAppCommand smartappcmd = (SmartAppCommand) arg;
                    ParamSet ret_param = smartappcmd.getResults();
                    if (ret_param != null) {
                        int owner_result = ret_param.getInt("OWNER_RESULT", -1);
                        Logger.i(TAG, "RESERVING : owner result:" + owner_result);
                        if (owner_result == 0) {
                            if (jobs.isStartupRun()) {
                                // 起動済みの場合はジョブ開始
                                jobs.init();
                                // モードをロック
                                jobs.lockMode();
                                jobs.requestJobStart();
                                ret = RUNNING;
                            } else {
                                // 受信待ち
                                ret = RESERVING;
                            }
                        } else {
                            // 受信待ち
                            ret = RESERVING;
                        }
                    }
                } else if (cmd == SmartAppEventId.EVENT_NOTIFY_RESET) {
                    // A reset moves the machine from the reservation to IDLING without calling
                    // requestJobEnd, so the job list is left as it is.
                    ret = IDLING;
                }
                if (ret == null) {
                    ret = super.getNextState(func, cmd, arg);
                }
                return ret;
            }
            // Stops the auto-reset timer and tells the screen to show the job reservation view.
            @Override
            public void entry(SmartAppFunction func, Object arg) {
                SmartAppJobs jobs = (SmartAppJobs) func;

                // 自動初期化タイマ停止
                jobs.stopAutoResetTimer();

                // 予約待ちに遷移時に画面に通知
                jobs.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_SHOW_JOB_RESERVE,
                        new ParamSet());

            }
        },
        /** ジョブ破棄 */
        END {
            // END answers null to every ID, REQUEST_APPEXIT included, because it never delegates
            // to the shared transition.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                    throws SmartAppCommand.CommandControlException {
                return null;
            }
            // Hands teardown to the subclass's destroy.
            @Override
            public void entry(SmartAppFunction func, Object arg) {
                SmartAppJobs jobs = (SmartAppJobs) func;
                jobs.destroy();
            }
        };

        // 共通遷移先
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object arg)
                throws SmartAppCommand.CommandControlException {
            SmartAppState ret = null;
            // This is the shared fallback. Only REQUEST_APPEXIT produces a state: it unlocks the
            // modes and returns END. Every other ID returns null.
            if (cmd == SmartAppCmdId.REQUEST_APPEXIT) {
                SmartAppJobs jobs = (SmartAppJobs) func;
                // モードをアンロック
                jobs.unlockMode();
                ret = END;
            }
            return ret;
        }
        /**
         * By default, entering and leaving a state does nothing. IDLING, RUNNING, RESERVING and
         * END override entry where they need side effects.
         */
        @Override
        public void entry(SmartAppFunction func, Object arg) {
        }
        @Override
        public void exit(SmartAppFunction func, Object arg) {
        }

    }

    // 状態
    private final AtomicReference<JobsState> mJobsState;

    // コンテキスト
    private final SmartAppService mService;

    // ジョブリスト
    private final List<SmartAppJob> mJobList;

    // 本クラスで使用するIDの一覧
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            // 本クラスを使用するコマンドIDを宣言
            add(SmartAppCmdId.REQUEST_APPSTART);
            // Only these command IDs advance the state machine in executeCommand. Every command,
            // listed or not, is still forwarded to the current job.
            add(SmartAppCmdId.REQUEST_APPEXIT);
            add(SmartAppCmdId.REQUEST_JOB_START);
            add(SmartAppCmdId.REQUEST_JOB_CANCEL);
            add(SmartAppCmdId.CONFIRM_JOB_END);
        };
    };

    /**
     * Events outside this set never reach procEvent from onReceiveEvent.
     */
    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            // 本クラスを使用するイベントIDを宣言
            add(SmartAppEventId.EVENT_NOTIFY_STARTUP_CHANGE);
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
            add(SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST);
            add(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP);
            add(SmartAppEventId.EVENT_NOTIFY_RESET);
            add(SmartAppEventId.EVENT_INVALID_APPLICATION);
        };
    };

    /**
     * コンストラクタ
     * 
     * @param service SmartAppサービス
     */
    public SmartAppJobs(SmartAppService service) {
        this.mService = service;
        // Every instance starts in INITIALIZING with an empty job list.
        mJobsState = new AtomicReference<JobsState>(JobsState.INITIALIZING);
        mJobList = new ArrayList<SmartAppJob>();

        // 全ジョブ停止イベント受信
        mJobStopEventReceiver = new JobStopEventReceiver();
        mJobStopEventReceiver.setJobStopEventListener(new JobStopEventListener() {
            @Override
            public void onJobStopEvent(JobStopEventReceiver.JobStopEvent jobstopEvent) {
                // A stop-all event is ignored while the current job waits for its original-preview
                // operation. With no job, or a job not waiting, the launch flag is cleared and the
                // all-job-stop screen event is sent.
                if (JobStopEventReceiver.JobStopEvent.JOB_STOP_ALL_EVENT.equals(jobstopEvent)) {
                    SmartAppJob job = getCurrentJob();
                    if (job == null || job.isWaitForOriginalPreviewOperation() == false) {
                        setNotifyLaunchFlag(false);
                        notifyAllJobStop();
                    }
                }
            }
        });
        // A fair lock grants access roughly in arrival order, so a stream of readers cannot hold
        // off addJob or removeCurrentJob.
        mReadWriteLock = new java.util.concurrent.locks.ReentrantReadWriteLock(true);
    }

    /**
     * The state step runs before forwarding, so the job found afterwards reflects any job the step
     * added or removed. For example, REQUEST_JOB_START in IDLING with startup RUN and foreground
     * creates a job, and this same command is then also handed to it. A CommandControlException
     * from the step propagates and skips the forwarding.
     */
    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        // 自身の状態を進める
        if (USING_COMMAND.contains(command.getCommand())) {
            procEvent(command.getCommand(), command);
        }

        // 現在のジョブ状態に応じて、ジョブにコマンドを受け渡す
        SmartAppJob currentJob = getCurrentJob();
        if (currentJob != null) {
            currentJob.executeCommand(command);
        }
    }

    /**
     * Unlike executeCommand, a CommandControlException from the state step is printed and
     * swallowed, so the event still reaches the current job.
     */
    @Override
    public void onReceiveEvent(final GenericId event, ParamSet param) {
        // 自身の状態を進める
        if (USING_EVENT.contains(event)) {
            try {
                procEvent(event, param);
            } catch (SmartAppCommand.CommandControlException e) {
                // 例外が発生しても飲み込む
                e.printStackTrace();
            }
        }

        // 現在のジョブ状態に応じて、ジョブにコマンドを受け渡す
        SmartAppJob currentJob = getCurrentJob();
        if (currentJob != null) {
            currentJob.onReceiveEvent(event, param);
        }
    }

    /**
     * Subclass test of an EVENT_CHANGE_APPSTATE payload. RESERVING reads false as the app having
     * left its expected state.
     */
    public abstract boolean isAppState(ParamSet param);
    
    /**
     * ジョブ状態取得
     *
     * @return ジョブ状態
     */
    public JobsState getJobsState() {
        return mJobsState.get();
    }

    /**
     * 現在実行中のジョブ取得
     *
     * @return 現在実行中のジョブ
     */
    public SmartAppJob getCurrentJob() {
        // The head of mJobList is the current job. The result is null when the list is empty, and
        // callers such as executeCommand then skip forwarding.
        SmartAppJob job = null;
        mReadWriteLock.readLock().lock();
        try {
            if (mJobList.size() > 0) {
                job = mJobList.get(0);
            }
        } finally {
            mReadWriteLock.readLock().unlock();
        }
        return job;
    }

    /**
     * コネクト状態取得
     */
    private boolean isConnectState() {
        // UNKNOWN counts as connected, just like APPSTATE. Every other AppState gives false.
        boolean ret = false;
        SmartApp app = mService.getApp();
        SmartApp.AppState state = app.getAppState();
        switch (state) {
        case APPSTATE: // コネクト状態
        case UNKNOWN: // 状態不明
            ret = true;
            break;
        default:
            break;
        }
        
        return ret;
    }

    /**
     * スタートアップ状態がRUNか否か取得
     *
     */
    private boolean isStartupRun() {
        Logger.d(TAG, "isStartupRun()");
        boolean ret = false;
        SmartAppStartup startup = mService.getStartup();
        SmartAppStartup.StartupState state = startup.getStartupState();
        if (state == SmartAppStartup.StartupState.RUN) {
            ret = true;
        }
        return ret;
    }

    /**
     * Foreground状態か否か取得
     *
     */
    private boolean isForeground() {
        boolean ret = false;
        SmartAppOwner app_owner = mService.getAppOwner();
        SmartAppOwner.OwnerState state = app_owner.getOwnerState();
        if (state == SmartAppOwner.OwnerState.FOREGROUND) {
            ret = true;
        }
        return ret;
    }

    /**
     * イベント処理、状態確認
     *
     * @param event イベントID
     * @param param 引数
     * @throws SmartAppCommand.CommandControlException コマンド処理エラー発生時
     */
    private void procEvent(GenericId event, Object param)
            throws SmartAppCommand.CommandControlException {
        // The successor comes from StateUtils.procStateEvent using the current state. The change
        // is announced before mJobsState is updated, and nothing is announced when the state stays
        // the same.
        JobsState oldState = mJobsState.get();
        JobsState newState = (JobsState) SmartAppState.StateUtils.procStateEvent(this, oldState, event, param);

        if (oldState != newState) {
            // 状態変化時のみ、状態変化の通知を行う
            notifyChangeJobsState(oldState, newState);
        }
        // 状態をセット
        mJobsState.set(newState);
    }

    /**
     * Listeners receive both enum values, under the keys STATE and PRE_STATE.
     */
    private void notifyChangeJobsState(final JobsState pre_state, final JobsState new_state) {
        final ParamSet param = new ParamSet();
        param.put("STATE", new_state);
        param.put("PRE_STATE", pre_state);
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSSTATE, param);
    }
    
    /**
     * 全ジョブ停止
     */
    private void notifyAllJobStop() {
        final ParamSet param = new ParamSet();
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ALL_JOB_STOP_SCREEN, param);
    }
    
    /**
     * ジョブ開始依頼
     */
    private void requestJobStart() {
        // The new job is appended before it is sent LocalCommandId.REQUEST_JOB_START. If the list
        // was empty, it becomes the current job that later commands are forwarded to.
        Logger.i(TAG, "requestJobStart.");
        SmartAppJob job = createJob();
        addJob(job);
        Logger.d(TAG, "Add job:" + mJobList.size());
        ParamSet param = new ParamSet();
        SmartAppCommand command = new SmartAppCommand(SmartAppJob.LocalCommandId.REQUEST_JOB_START,
                param);
        mService.executeFunctionCommand(job, command);
    }

    /**
     * ジョブ復旧依頼
     *
     * @param jobId 復旧するジョブID
     */
    private void requestJobRecovery(String jobId) {
        // Works like requestJobStart, except that the job receives REQUEST_JOB_RECOVERY with the
        // ID to restore under JOBID.
        SmartAppJob job = createJob();
        addJob(job);
        Logger.d(TAG, "Add recovery job:" + mJobList.size());
        ParamSet param = new ParamSet();
        param.put("JOBID", jobId);
        SmartAppCommand command = new SmartAppCommand(
                SmartAppJob.LocalCommandId.REQUEST_JOB_RECOVERY,
                param);
        mService.executeFunctionCommand(job, command);
    }

    /**
     * ジョブ終了依頼
     */
    private int requestJobEnd() {
        // Returns how many jobs remain after removing the head. RUNNING compares that count with
        // zero to decide whether to go idle.
        removeCurrentJob();
        Logger.d(TAG, "Remove job:" + mJobList.size());
        return mJobList.size();
    }

    /**
     * モードロック
     */
    private void lockMode() {
        // Takes three locks, all with reason JOB_EXEC, and unlockMode releases the same three with
        // the same reason. A null system or auth just skips its share.
        SmartAppAuth auth = mService.getAuth();
        SmartAppSystem system = mService.getSystem();
        // Powerモードのロック
        if (system != null) {
            system.lockPowerMode(true,
                    SmartAppSystem.PowerModeLockReason.JOB_EXEC);
            system.lockOffline(true,
                    SmartAppSystem.OfflineLockReason.JOB_EXEC);
        }
        // ログアウトのロック
        if (auth != null) {
            auth.lockLogout(true,
                    SmartAppAuth.LogoutLockReason.JOB_EXEC);
        }
    }

    /**
     * モードアンロック
     */
    private void unlockMode() {
        SmartAppAuth auth = mService.getAuth();
        SmartAppSystem system = mService.getSystem();

        // Powerモードのロック解除
        if (system != null) {
            system.lockPowerMode(false,
                    SmartAppSystem.PowerModeLockReason.JOB_EXEC);
            system.lockOffline(false,
                    SmartAppSystem.OfflineLockReason.JOB_EXEC);
        }
        // ログアウトのロック解除
        if (auth != null) {
            auth.lockLogout(false,
                    SmartAppAuth.LogoutLockReason.JOB_EXEC);
        }
    }

    /**
     * ジョブ追加
     *
     * @param job ジョブ
     */
    private void addJob(SmartAppJob job) {
        // Appends at the tail, so a job added while another is listed waits behind the current
        // head.
        mReadWriteLock.writeLock().lock();
        try {
            mJobList.add(job);
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
    }

    /**
     * 現在実行中ジョブ削除
     */
    private void removeCurrentJob() {
        
        // On an empty list nothing is removed, so calling requestJobEnd repeatedly is harmless.
        mReadWriteLock.writeLock().lock();
        try {
            if (mJobList.size() > 0) {
                mJobList.remove(0);
            }
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
    }

    /**
     * 初期化
     */
    protected abstract void init();

    /**
     * ジョブ作成
     */
    protected abstract SmartAppJob createJob();

    /**
     * 破棄
     */
    protected abstract void destroy();

    /**
     * 自動初期化タイマ開始
     */
    protected abstract void startAutoResetTimer();

    /**
     * 自動初期化タイマ停止
     */
    protected abstract void stopAutoResetTimer();

    /**
     * ラウンチ通知設定
     */
    protected abstract void setNotifyLaunchFlag(boolean value);

    /**
     * ジョブ復旧ID取得
     */
    protected abstract String getRecoveryJobId();
}
