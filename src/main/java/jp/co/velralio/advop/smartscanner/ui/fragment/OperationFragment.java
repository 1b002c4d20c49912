/*
 * Turns the scan screen's operation events (start, reset, continue, cancel, end, preview, app
 * exit, sensorless confirmations, auto destinations, one-touch job history) into SmartAppCommands
 * for the app service or into further UI events sent through the UI manager. getActions names the
 * event ids this fragment answers, and getActionReceiver looks each one up in an EnumMap of
 * receivers filled when the fragment is constructed. Three inner command classes react when their
 * command completes by closing progress, refreshing the layout or replaying a loaded job history.
 * Loading a job history takes two steps: the load event stores its parameters in a field, and a
 * later continue event reuses them once existing destinations may be discarded. Reset clears job
 * and destination settings and then re-adds the logged-in user's own mail or folder as automatic
 * destinations.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.ScanProcessingFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.EntryKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;

/**
 * The fragment's own state is the pending job-history parameters and the job setting holder last
 * fetched by the reset handler; everything else is read from the UI manager and the application
 * each time a handler runs.
 */
public class OperationFragment extends SmartAppFragment {

    /**
     * Log tag passed to Logger.i by the handlers that log and by setAutoDestination.
     */
    private static final String TAG = "SS:FG:OprtnFg";

    // ジョブ履歴用
    private ParamSet mJobHistoryParam;
    /**
     * Reassigned from the application's job setting holder each time the reset handler runs, and
     * read there right away for the custom-size range check and the user-customize icon list.
     */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /**
     * Takes no arguments, so no state is carried into the new fragment.
     */
    public static Fragment newInstance() {
        return new OperationFragment();
    }

    /**
     * Each of the 18 ids returned here has a matching put in mScanUIEventMap; an id added here
     * without a receiver would make getActionReceiver return null for it.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { ScanUIEventId.UIEVENT_CLICK_STARTBUTTON,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, ScanUIEventId.UIEVENT_CLICK_CONTINUE,
                ScanUIEventId.UIEVENT_CLICK_CANCEL, ScanUIEventId.UIEVENT_CLICK_END,
                ScanUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW,
                ScanUIEventId.UIEVENT_CLICK_CANCELBUTTON_PREVIEW,
                ScanUIEventId.UIEVENT_CLICK_APP_FINISH, ScanUIEventId.UIEVENT_SEND_CONFIRM,
                ScanUIEventId.UIEVENT_SENSORLESS_CONFIRM,
                ScanUIEventId.UIEVENT_SENSORLESS_SELECT_SCAN_SIZE,
                ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
                ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION,
                ScanUIEventId.UIEVENT_TRANSITION_TO_HOME,
                ScanUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE,
                ScanUIEventId.UIEVENT_LOAD_JOBHISTORY, ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_CONTINUE,
                ScanUIEventId.UIEVENT_INIT_TOUCHABLE };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        // EnumMap.get returns null for any id that is not a key, including GenericId values that
        // are not ScanUIEventId constants.
        return mScanUIEventMap.get(id);
    }

    /**
     * Anonymous EnumMap subclass whose instance initializer fills the map during field
     * initialization, before the fragment is attached; the receivers therefore call getActivity
     * and getUIManager only when an event arrives, never while the map is being built.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_STARTBUTTON");
                    // Progress is shown before the start command is issued, and the
                    // destination-processing screen is added on top only for large destination
                    // lists (see showDestProcessing).
                    showProgress();
                    showDestProcessing();
                    getUIManager().getAppService().executeCommand(
                            new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
                }
            });
            // The preview's start button ends the preview with a command; unlike the normal start
            // button it shows no progress here.
            put(ScanUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_STARTBUTTON_PREVIEW");
                    getUIManager().getAppService().executeCommand(
                            new SmartAppCommand(SmartAppCmdId.REQUEST_PREVIEW_END));
                }
            });
            // Reset cancels a running job, clears job and destination settings, re-applies
            // automatic destinations, resets the UI, closes any popup, warns about the custom size
            // when needed, and may reopen the one-touch history list.
            put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_RESETBUTTON");
                    // cancel execution of scan job
                    SmartAppJobs smartappJobs = getUIManager().getAppService().getJobs();
                    // The cancel command is sent only while jobs are RUNNING; in any other state
                    // reset goes straight to clearing settings.
                    if (smartappJobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
                        getUIManager().getAppService().executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
                    }

                    // clear the data of scan job
                    getUIManager().getSmartAppApplication().getJobSettingHolder().reset();
                    ((ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                            .getDestinationSettingDataHolder()).setSenderEntry(null);
                    ((ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                            .getDestinationSettingDataHolder()).reset();
                    // Must run after the destination holder is reset, otherwise the reset would
                    // wipe the automatic destinations just added for the logged-in user.
                    setAutoDestination();

                    // initialize UI
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    // The job-setting update above and this base-setting reset refresh the screens
                    // from the holders that were just cleared.
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_RESET_BASE_SETTING, null));
                    ParamSet param2 = new ParamSet();
                    // Any open popup is closed with the popup-close animation so the reset screen
                    // is not hidden behind it.
                    param2.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param2));

                    ParamSet paramset = null;
                    // Fetched here through the activity's application rather than through the UI
                    // manager, and kept in the field for the loop below.
                    mScanJobSettingDataHolder =
                            (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
                                    .getApplication()).getJobSettingHolder();
                    // checkAdfRange receives the stored custom X and Y ranges and the machine's
                    // display length unit; a null anywhere in that chain becomes a null result
                    // instead of an exception.
                    try {
                        paramset =
                                mScanJobSettingDataHolder.checkAdfRange(
                                        Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange()),
                                        Double.valueOf(mScanJobSettingDataHolder.getCustomSizeYRange()),
                                        ((SmartScanApplication) getActivity().getApplication())
                                                .getMachineStatus().getDisplayLengthUnit());
                    } catch (NullPointerException e) {
                        paramset = null;
                    }
                    // A non-null ParamSet from the range check is forwarded as an original
                    // message; null means nothing is shown.
                    if (paramset != null) {
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(),
                                        ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, paramset));
                    }
                    // Clears the redisplay flag on each user-customize icon so none is marked for
                    // redisplay after reset.
                    for (IconLayoutInfo info : mScanJobSettingDataHolder.getUserCustomize()) {
                        info.setIsReDisplay(false);
                    }

                    // 認証ユーザがログインしていればワンタッチ履歴の登録一覧を表示
                    AuthSettingDataHolder authDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
                    // The job state is read again here, after the cancel command may have been
                    // issued, and the history list is offered only when jobs are not running and
                    // the user may log in or is a machine administrator.
                    if ((smartappJobs.getJobsState() != SmartAppJobs.JobsState.RUNNING) && (authDataHolder.isFunctionAvailableUserLogin() || authDataHolder.isMachineAdministrator())) {
                        SmartScanPersonalize personalize = ((SmartScanService) getUIManager().getAppService()).getSmartScanPersonalize();
                        // Only the ON_STARTUP and ON_STARTUP_SHORTCUT one-touch states open the
                        // list; any other state skips it.
                        if ((SmartScanPersonalize.OneTouchJobState.ON_STARTUP == personalize.getOneTouchJobState()) || (SmartScanPersonalize.OneTouchJobState.ON_STARTUP_SHORTCUT == personalize.getOneTouchJobState())) {
                            // The list is opened only while the HDD state is CONNECT.
                            if (SmartAppSystem.HddState.CONNECT == getUIManager().getAppService().getSystem().getHddState()) {
                                ParamSet param = event.getParam();
                                // A null parameter set or a missing flag shows the list; the
                                // job-history handlers below pass false so their internal reset
                                // does not reopen it.
                                if ((param == null) || param.getBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", true)) {
                                    // Touch is switched off while the popup opens; within this map
                                    // only the INIT_TOUCHABLE receiver switches it back on.
                                    getUIManager().setTouchable(false);
                                    ParamSet params = new ParamSet();
                                    params.put("FRAGMENT", OneTouchJobHistoryListFragment.newInstance());
                                    params.put("TRANSPARENT", false);
                                    params.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
                                }
                            }
                        }
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_CONTINUE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_CONTINUE");
                    // The progress shown here is closed by RequestJobContinueCommand only when its
                    // results lack a RESULT key.
                    showProgress();
                    getUIManager().getAppService().executeCommand(new RequestJobContinueCommand());
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_CANCEL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Unlike reset, this sends the cancel command whatever the current job state
                    // is.
                    Logger.i(TAG, "UIEVENT_CLICK_CANCEL");
                    getUIManager().getAppService().executeCommand(
                            new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_CANCELBUTTON_PREVIEW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_CANCELBUTTON_PREVIEW");
                    ParamSet param = new ParamSet();
                    // The PREVIEW_CANCEL flag is what separates a preview cancel from the plain
                    // cancel above, which sends the same command id with no parameters.
                    param.putBoolean("PREVIEW_CANCEL", true);
                    getUIManager().getAppService().executeCommand(
                            new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL, param));
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_END, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_END");
                    getUIManager().getAppService().executeCommand(
                            new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_END));
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_APP_FINISH, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CLICK_APP_FINISH");
                    // Records a normal, non-job exit status under the activity's class name before
                    // anything is torn down.
                    getUIManager().getSmartAppApplication().setAppStat(
                            getActivity().getComponentName().getClassName(),
                            SmartAppApplication.STAT_NORMAL, SmartAppApplication.NO_RES_ID,
                            SmartAppApplication.TYPE_NOT_JOB);
                    // In shortcut mode the app-exit command is skipped, but the activity below is
                    // finished in both modes.
                    if (!((ScanUIManager) getUIManager()).isShortcutMode()) {
                        getUIManager().getAppService().executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_APPEXIT));
                    }
                    getActivity().finish();
                }
            });
            put(ScanUIEventId.UIEVENT_SEND_CONFIRM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The job id is read from a Bundle stored under PARAM_BUNDLE; with no bundle
                    // no command is sent, and a bundle without JOBID sends a null id.
                    Bundle temp = (Bundle) event.getParam().get("PARAM_BUNDLE");
                    if (temp != null) {
                        ParamSet param = new ParamSet();
                        param.putString("JOBID", temp.getString("JOBID", null));
                        getUIManager().getAppService().executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_SEND_CONFIRM, param));
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_SENSORLESS_CONFIRM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Only warns about originals left behind; no screen changes for this event.
                    checkScannedCount((Bundle) event.getParam().get("PARAM_BUNDLE"));
                }
            });
            put(ScanUIEventId.UIEVENT_SENSORLESS_SELECT_SCAN_SIZE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The scanned-count warning is sent first; the size menu below is opened only
                    // if it is not already showing.
                    checkScannedCount((Bundle) event.getParam().get("PARAM_BUNDLE"));

                    // Check if user setting size of scan is opened
                    SmartAppFragment fragment =
                            (SmartAppFragment) getFragmentManager().findFragmentById(
                                    R.id.smartapp_main_setting);
                    if (fragment != null) {
                        FragmentSlider slider = fragment.getFragmentSlider();
                        if (slider != null) {
                            // Slider children are tagged "CHILD:0" to "CHILD:n-1"; with a slider
                            // count of 2 the loop checks "CHILD:0" and "CHILD:1" and returns as
                            // soon as either is the scan-size menu.
                            int childCount = slider.getSliderCount();
                            for (int i = 0; i < childCount; i++) {
                                Fragment child =
                                        slider.getFragmentSliderManager().findFragmentByTag(
                                                "CHILD:" + i);
                                if (child instanceof ScanSetMenuScanSizeFragment) {
                                    // If user setting size of scan is opened, do nothing
                                    return;
                                }
                            }
                        }
                    }

                    // If user setting size of scan is not opened, open user setting size of scan
                    ParamSet param = new ParamSet();
                    // Reached when there is no main setting fragment, no slider, or no scan-size
                    // child, and opens the scan-size menu with a slide-in animation.
                    param.put("FRAGMENT", ScanSetMenuScanSizeFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    getUIManager()
                            .sendUIEvent(
                                    new UIEvent(getActivity(),
                                            UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                }
            });
            put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    boolean isNextWaitForOriginal =
                            param.getBoolean("CHANGE_NEXT_WAIT_FOR_ORIGINAL", true);
                    // The remaining waiting time defaults to 0 when absent and is passed on
                    // unchanged in the bundle.
                    int time = param.getInt("REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL", 0);
                    if (isNextWaitForOriginal == false) {
                        // 次の原稿待ち自動終了をONにしOFFになった場合トップ画面に遷移
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("CHANGE_NEXT_WAIT_FOR_ORIGINAL", isNextWaitForOriginal);
                        bundle.putInt("REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL", time);
                        // The keys that must stay unchanged are copied only when present;
                        // putStringArrayList needs an ArrayList, so the stored list is cast to
                        // one.
                        List<String> notBeChangedKey = (List<String>)param.get("NOT_BE_CHANGED_KEY");
                        if (notBeChangedKey != null) {
                            bundle.putStringArrayList("NOT_BE_CHANGED_KEY", (ArrayList<String>)notBeChangedKey);
                        }
                        moveToSettingTop(bundle);
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_SET_AUTO_DESTINATION, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Adds the automatic destinations without resetting the destination holder
                    // first, so they are added on top of whatever is already registered.
                    setAutoDestination();
                }
            });
            put(ScanUIEventId.UIEVENT_TRANSITION_TO_HOME, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Opens the home screen and tags the intent with an INTENT_REASON extra of
                    // APPLICATION_START_FAIL.
                    Intent intentHome = new Intent(Intent.ACTION_MAIN);
                    intentHome.addCategory(Intent.CATEGORY_HOME);
                    intentHome.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
                    startActivity(intentHome);
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The command shows a progress bar as soon as it is constructed, before
                    // executeCommand runs it.
                    getUIManager().getAppService().executeCommand(new RequestResetCustomCommand());
                }
            });
            put(ScanUIEventId.UIEVENT_LOAD_JOBHISTORY, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Stored before any check so the continue handler can reuse the same
                    // parameters once the user has seen the cancellation message.
                    mJobHistoryParam = event.getParam();
                    // 宛先が登録されている場合はワンタッチ履歴をキャンセルするメッセージを表示する
                    ScanDestinationSettingDataHolder datahold = (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
                    // With one or more registered destinations the history is not loaded yet; a
                    // message is shown instead, and the load waits for
                    // UIEVENT_LOAD_JOBHISTORY_CONTINUE.
                    if (datahold.getDestRegistCount("all") > 0) {
                        ParamSet param = new ParamSet();
                        param.put("ORIGINAL_MSG", MessageId.MSG_SCN_ONETOUCH_HISTORY_WILL_BE_CANCELED.toString());
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                    // 宛先が登録されていない場合はワンタッチ履歴実行中の設定を行う
                    } else {
                        ParamSet param = new ParamSet();
                        // Reset is requested with the history-list flag set to false so the list
                        // popup is not reopened, and it is sent before the load command is
                        // created.
                        param.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, param));
                        getUIManager().getAppService().executeCommand(new LoadJobHistoryCommand(mJobHistoryParam));
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_CONTINUE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // ワンタッチ履歴実行中の設定を行う
                    ParamSet param = new ParamSet();
                    param.putBoolean("IS_SHOW_ONETOUCH_JOB_HISTORY_LIST", false);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, param));
                    // Uses whatever mJobHistoryParam holds, so it relies on an earlier
                    // UIEVENT_LOAD_JOBHISTORY having stored it; without one the command gets null.
                    getUIManager().getAppService().executeCommand(new LoadJobHistoryCommand(mJobHistoryParam));
                }
            });
            put(ScanUIEventId.UIEVENT_INIT_TOUCHABLE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Turns touch back on after the reset handler switched it off to open the
                    // history popup.
                    getUIManager().setTouchable(true);
                }
            });
        }
    };

    /**
     * カスタマイズリセットコマンド
     */
    private class RequestResetCustomCommand extends SmartAppCommand {
        /**
         * Progress is shown at construction time, so building this command is enough to display it
         * even before execution.
         */
        public RequestResetCustomCommand() {
            super(SmartAppCmdId.REQUEST_RESET_CUSTOM);

            // プログレス表示
            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR,
                            new ParamSet()));
        }

        /**
         * The same empty ParamSet goes with both events: first the layout refresh, then the
         * progress bar opened by the constructor is closed.
         */
        @Override
        protected void onExecuted() {
            ParamSet param = new ParamSet();
            OperationFragment.this.getUIManager()
                    .sendUIEvent(
                            new UIEvent(OperationFragment.this.getActivity(), ScanUIEventId.UIEVENT_REFRESH_LAYOUT,
                                    param));
            // プログレス削除
            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, param));
        }
    }

    /**
     * 読み込みコマンド
     */
    private class LoadJobHistoryCommand extends SmartAppCommand {
        /**
         * Sends a restart request as soon as the command is built, before the history is loaded.
         */
        public LoadJobHistoryCommand(ParamSet param) {
            super(SmartAppCmdId.REQUEST_LOAD_JOBHISTORY, param);

            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_REQUEST_RESTART, null));
        }

        /**
         * On success the state change is sent first, then the command's own results go out as the
         * job-history result so the screen returns to the settings of the last scan, and a
         * guidance toast is shown with a duration value of 2000.
         */
        @Override
        protected void onExecuted() {

            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
            // 成功の場合は、ジョブ履歴をLoadして、最終スキャン直後の状態に戻す
            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_RESULT,
                            getResults()));

            OperationFragment.this.getUIManager().showToast(
                    OperationFragment.this.getResources().getString(R.string.txid_scmn_history_toast_guid),
                    2000);
        }

        /**
         * On abort the command's results are sent as an original message, followed by the same
         * state change as on success.
         */
        @Override
        protected void onAborted() {
            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                            getResults()));
            OperationFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
        }
    }

    /**
     * Completes the continue request started by the continue button handler, which showed progress
     * before executing it.
     */
    private class RequestJobContinueCommand extends SmartAppCommand {
        public RequestJobContinueCommand() {
            super(SmartAppCmdId.REQUEST_JOB_CONTINUE);
        }

        @Override
        protected void onExecuted() {
            // 結果が返らなかった場合、プログレスバーを閉じる
            if (!getResults().containsKey("RESULT")) {
                // プログレス削除
                OperationFragment.this.getUIManager().sendUIEvent(
                        new UIEvent(OperationFragment.this.getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR,
                                new ParamSet()));
                // タッチ可能にする
                OperationFragment.this.getUIManager().setTouchableLong(true);
            }
        }
    }

    /** プログレス表示 **/
    private void showProgress() {
        // Sends an empty parameter set; the matching close comes from the command callbacks, not
        // from this method.
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
    }

    /** 送信先選択中表示 **/
    private void showDestProcessing() {

        // 300以上の宛先が登録されていた場合送信先処理中画面を表示する
        int destCount =
                ((ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                        .getDestinationSettingDataHolder()).getDestRegistCount("all");
        if (destCount >= 300) {
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DEST_PROCESSING,
                            new ParamSet()));
        }
    }

    /** トップ画面に遷移 **/
    private void moveToSettingTop(final Bundle bundle) {
        // 処理中画面の表示中にのみトップ画面に遷移
        ScanProcessingFragment scanProcessingFragment = (ScanProcessingFragment) getFragmentManager().findFragmentByTag("SCAN_PROCESSING_FRAGMENT");
        final BaseFragment main = (BaseFragment) getFragmentManager().findFragmentById(R.id.smartapp_main_setting);
        if (scanProcessingFragment != null && scanProcessingFragment.isVisible() && !(main != null && main.getFragmentSlider().getSliderCount() == 2)) {

            ParamSet param = new ParamSet();
            // The base settings are reset with FLOAT_IS_RESET false before the delayed move to the
            // top screen.
            param.putBoolean("FLOAT_IS_RESET", false);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_RESET_BASE_SETTING, param));

            // The Handler posts to the calling thread's looper, and the 100 ms delay lets the
            // reset above take effect before the job state and slider are checked again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 他の処理で画面遷移を行っておらずジョブ実行中であればトップ画面に遷移
                    if (main == null || main.getFragmentSlider().getSliderCount() != 2
                            && SmartAppJobs.JobsState.RUNNING == getUIManager().getAppService().getJobs().getJobsState()) {
                        ParamSet param = new ParamSet();
                        // The received bundle carries the waiting flag, remaining time and
                        // optional unchanged keys to the top screen, which opens without
                        // animation.
                        param.put("FRAGMENT", ScanSetTopFragment.newInstance(bundle));
                        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_NON);
                        getUIManager()
                                .sendUIEvent(
                                        new UIEvent(getActivity(),
                                                UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                    }
                }
            }, 100);
        }
    }

    /**
     * A null bundle is ignored; otherwise scanned_count is read as a string with "0" as default,
     * so "3" shows the message and a missing key or "0" does not.
     */
    private void checkScannedCount(Bundle temp) {
        if (temp != null) {
            int count = Integer.valueOf(temp.getString("scanned_count", "0"));
            // 原稿検知ユニットタイムアウト後に原稿が残っている場合にメッセージを出す
            if (count > 0) {
                ParamSet param = new ParamSet();
                param.put("ORIGINAL_MSG", MessageId.MSG_SCN_SCAN_NON_SADF_EVER_WAIT.toString());
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                param));
            }
        }
    }

    /**
     * Adds the logged-in user's own mail address and folder as destinations, but only when the
     * configuration supports it, a user is logged in, the user has an address-book entry, and that
     * entry is of the ADDRESS kind.
     */
    private void setAutoDestination(){
        Logger.i(TAG, "setAutoDestination");
        ScanConfigurationDataHolder scanConf = (ScanConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();
        AuthSettingDataHolder authDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = authDataHolder.getLoginUserEntry();
        ScanDestinationSettingDataHolder scanDestinationHolder = (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
        if(scanConf.isSupportAutoDestinationSet()){
            if(authDataHolder.isLoginState()){
                if(entry != null){
                    List<String> entryKindNameList = entry.getEntryKind();
                    if (entryKindNameList != null
                            && entryKindNameList.contains(EntryKind.ADDRESS.getValue())) {
                        // Mail and folder are checked separately, so one call can add zero, one or
                        // two destinations.
                        if((scanConf.getAutoMailDestinationSet() != ScanConfigurationDataHolder.AutoDestinationSet.OFF)){
                            // An empty or null mail address adds nothing even when automatic mail
                            // destinations are enabled.
                            String email = entry.getMailData().getMailAddress();
                            if (email != null && !email.isEmpty()) {
                                //auto set to scan destination
                                AddressbookDestinationSetting setting =
                                        ScanDestinationSettingDataHolder
                                        .createAddressbookDestinationSetting(AddressbookDestinationSetting.DestinationKind.MAIL,
                                                AddressbookDestinationSetting.MailToCcBcc.TO, entry);
                                scanDestinationHolder.addDestinationSettingItem(setting);
                            }
                        }
                        if((scanConf.getAutoFolderDestinationSet() != ScanConfigurationDataHolder.AutoDestinationSet.OFF)){
                            // The variable named path holds the folder protocol type: SMB needs a
                            // non-empty path and FTP a non-empty server name, and any other
                            // protocol adds no folder destination.
                            String path = entry.getFolderData().getProtocolType();
                            if("SMB".equals(path)){
                                String folderPath = entry.getFolderData().getPath();
                                if (folderPath != null && !folderPath.isEmpty()) {
                                    //auto set to scan destination
                                    AddressbookDestinationSetting setting =
                                            ScanDestinationSettingDataHolder
                                            .createAddressbookDestinationSetting(AddressbookDestinationSetting.DestinationKind.FOLDER,
                                                    AddressbookDestinationSetting.MailToCcBcc.TO, entry);
                                    scanDestinationHolder.addDestinationSettingItem(setting);
                                }

                            }else if("FTP".equals(path)){
                                // For FTP the server name, not the path, decides whether the
                                // folder destination is added.
                                String folderPath = entry.getFolderData().getServerName();
                                if (folderPath != null && !folderPath.isEmpty()) {
                                    //auto set to scan destination
                                    AddressbookDestinationSetting setting =
                                            ScanDestinationSettingDataHolder
                                            .createAddressbookDestinationSetting(AddressbookDestinationSetting.DestinationKind.FOLDER,
                                                    AddressbookDestinationSetting.MailToCcBcc.TO, entry);
                                    scanDestinationHolder.addDestinationSettingItem(setting);
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
