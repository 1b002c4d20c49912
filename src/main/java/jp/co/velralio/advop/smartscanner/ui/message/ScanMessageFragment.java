/*
 * Turns scan-job, printing-job and scanner-service status notifications, and a set of UI events,
 * into dialog and two-line (dropdown) messages, and remembers what is on screen so the same
 * message is not sent twice. UI events are looked up in two enum-keyed receiver maps by
 * getActionReceiver. Most handlers lead into jobStateMessageControler, appStateMessageControler or
 * OriginalMessageControler, and all three end in sendMessageEvent, which asks MessageCreater for a
 * fragment and posts a show event to the UI manager. Shared state covers the last job attribute
 * set and job ID, the shown dialog keys and the single shown two-line key, per-job
 * errored-destination counts, the jobs already handled for a charge limit, and a held-back preview
 * fragment. Several follow-up steps are posted on a Handler after 100 ms or 5 s, so they run later
 * on the looper of the thread that made the call.
 */
package jp.co.velralio.advop.smartscanner.ui.message;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventId.FragmentAnimation;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartapp.ui.common.ProcessingFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanSentResult;
import jp.co.velralio.advop.smartscanner.application.SmartScanSentResult.State;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.address.ProtectBlueDialogFragment;
import jp.co.velralio.advop.smartscanner.ui.auth.AuthBlueDialogFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.SentResultGuidanceFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.preview.PreviewFragment;
import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobPrintingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobResponseError;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobSendingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody.AdditionalInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody.JobStatusDetail;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody.ScannerStatusDetail;

/**
 * MessageFragmentです.
 *
 * MessageCreaterを使用してMessageFragmentを構築し、
 * Messageのユーザーからの入力を受け取る
 * 表示制御を行う Fragment
 */
public class ScanMessageFragment extends SmartAppFragment {

    private static final String TAG = "SS:MG:ScnMsg";

    //カウントダウン用のメッセージオブジェクト
    private CountDownMessage mCountObject = null;

    /**
     * Last fragment built for display by sendMessageEvent, showAuthDialog or showProtectDialog;
     * each of them overwrites it before posting the show event that carries it.
     */
    Object mFragment = null;

    /**
     * Job ID from the latest UIEVENT_CHANGE_STATE; it is overwritten on every such event, so it
     * becomes null when the param has no "JOBID". checkChargeLimit, jobStateMessageControler and
     * PreviewFragment creation read it.
     */
    String mJobId = null;

    /**
     * Latest scan job attribute set from UIEVENT_CHANGE_STATE. The two-line restore handlers and
     * isRestoreProcessingStopMessage read it, and OriginalMessageControler appends response errors
     * to it so that a later restore can find them.
     */
    ScanJobAttributeSet mJobState = null;

    /**
     * Keys of dialog messages that are currently shown. setDispDialogMessage keeps each key once,
     * and the close-complete and override handlers remove keys. sendMessageEvent refuses to resend
     * any key in this list.
     */
    private List<String> mDispDialogMessageList = new ArrayList<String>();

    /**
     * Key of the one two-line message currently shown, or null when none is. sendMessageEvent
     * overwrites it with each new two-line and refuses to resend the same key. The
     * UIEVENT_CLOSE_DROPDOWN_COMPLETE handler clears it.
     */
    private String mDispTwoLineMessage = null;

    /**
     * Set when the white-paper message is first shown, so later white-paper notifications return
     * early. Only the ABORTED, CANCELED and COMPLETED scan states reset it; the delayed close in
     * closeWhitePaperDialog leaves it set.
     */
    boolean mDispWhitePaperMsg = false;

    /**
     * Job IDs whose charge-unit-limit stop has already been handled, so checkChargeLimit sends its
     * request once per job. The list is cleared on the change to next-original wait, and on a
     * main-panel update when the auth state is UNLIMITED.
     */
    List<String> mJobIdList = new ArrayList<String>();

    /**
     * Preview built by showPreview while the app auth state is not UNLIMITED. checkPreviewFragment
     * shows it once a main-panel update reports UNLIMITED, and the next-original-wait handler
     * drops it.
     */
    Fragment mPreviewFragment = null;

    /**
     * Errored-destination count last seen per job ID, used by checkSendDestCount to show a send
     * error only when that count grows. An entry is removed once every destination is finished,
     * and the whole map is cleared when the app finishes.
     */
    Map<String, Integer> mSendJobMap = new HashMap<String, Integer>();

    /**
     * Returns a new instance with no arguments bundle; all state starts from the field
     * initialisers.
     */
    public static Fragment newInstance() {
        return new ScanMessageFragment();
    }

    /**
     * 表示中のダイアログメッセージの一覧を返す
     */
    public List<String> getDispDialogMessage() {
        // Returns the field itself, not a copy, so the handlers' remove calls on the result change
        // the tracked set of shown dialogs directly.
        return mDispDialogMessageList;
    }

    /**
     * ２ラインメッセージが表示されていれば、そのメッセージを返す
     * @return 保持メッセージ 表示していなければnull
     */
    public String getDispTwoLineMessage() {
        return mDispTwoLineMessage;
    }

    /**
     * 表示したダイアログメッセージキーを登録する。
     * @param message 表示するメッセージID
     */
    private void setDispDialogMessage(String message) {
        // Duplicate keys are skipped, so each key is in the list at most once and a single remove
        // clears it.
        if (!mDispDialogMessageList.contains(message)) {
            mDispDialogMessageList.add(message);
        }
    }

    /**
     * 表示した２ラインメッセージキーを登録する。
     * @param message 表示する2ラインメッセージID
     */
    private void setDispTwoLineMessage(String message) {
        // Passing null frees the slot, so the next two-line message may be shown.
        mDispTwoLineMessage = message;
    }

    /**
     * アクション定義
     */
    @Override
    protected GenericId[] getActions() {
        // Every event ID this fragment subscribes to. Each one needs a receiver in mUIEventMap or
        // mScanUIEventMap, because getActionReceiver returns null for an ID found in neither map.
        GenericId[] actions = new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE,
                UIEventId.UIEVENT_CLOSE_DROPDOWN_COMPLETE,
                UIEventId.UIEVENT_HIDE_DROPDOWN_CONFIRM,
                UIEventId.UIEVENT_RESTORE_TWO_LINE,
                UIEventId.UIEVENT_OVERRIDE_DIALOG,
                ScanUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW,
                ScanUIEventId.UIEVENT_CLICK_CONTINUE,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
                ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING,
                ScanUIEventId.UIEVENT_PRINTTING_SENT_RESULT_IDLE,
                ScanUIEventId.UIEVENT_PRINTTING_SENT_RESULT,
                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                ScanUIEventId.UIEVENT_SENDING_JOB_MESSAGE,
                ScanUIEventId.UIEVENT_PRINTING_JOB_MESSAGE,
                ScanUIEventId.UIEVENT_CREATE_DIALOG,
                ScanUIEventId.UIEVENT_CREATE_2LINE,
                ScanUIEventId.UIEVENT_SHOW_AUTH_DIALOG,
                ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
                ScanUIEventId.UIEVENT_SHOW_PROTECT_DIALOG,
                ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
                ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL,
                ScanUIEventId.UIEVENT_SHOW_JOB_RESERVE,
                ScanUIEventId.UIEVENT_CLOSE_JOB_RESERVE,
                ScanUIEventId.UIEVENT_CLICK_CANCEL,
                ScanUIEventId.UIEVENT_CLICK_APP_FINISH,
                ScanUIEventId.UIEVENT_CHECK_ADJUSTED_MSG,
                ScanUIEventId.UIEVENT_NOTIFY_HELP_SERVICE_ASK
        };
        return actions;
    }

    /**
     * アクション定義から受け取った場合に行う処理
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver uiEventReceiver = null;

        // The base map is tried first. EnumMap.get returns null for a key of another enum type, so
        // a ScanUIEventId misses here and is then found in mScanUIEventMap.
        uiEventReceiver = mUIEventMap.get(action);
        if (uiEventReceiver == null) {
            uiEventReceiver = mScanUIEventMap.get(action);
        }

        return uiEventReceiver;
    }

    /**
     * Receivers for the platform-level UIEventId events, filled by an instance initialiser of an
     * anonymous EnumMap subclass when the fragment is constructed.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            //状態通知
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent aEvent) {
                    ParamSet aParam = aEvent.getParam();
                    //状態取得とメッセージ表示
                    if (aParam != null) {
                        // Both states are read, but one event handles only one of them: a job
                        // state wins over an app state. The job ID is stored even when neither
                        // state is present.
                        Object objJobState = aParam.get("JOB_STATE");
                        Object objAppState = aParam.get("APP_STATE");
                        mJobId = (String) aParam.get("JOBID");
                        if (objJobState != null) {
                            // The job state is cached before it is processed, because later
                            // restore handlers and isRestoreProcessingStopMessage work from this
                            // cached copy.
                            mJobState = (ScanJobAttributeSet) objJobState;
                            onNotifyScanningJobStatus(mJobState);
                        } else if (objAppState != null) {
                            ScanServiceAttributeSet attribute = (ScanServiceAttributeSet) objAppState;
                            appStateMessageControler(attribute);
                        }
                    }
                }
            });

            //Dialog終了通知
            put(UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Only dialogs that carry a PARAM_BUNDLE are handled. A missing key, or a
                    // send-job-state error key, clears the warning message held by the scan
                    // service.
                    Bundle paramBundle = event.getParam().getBundle("PARAM_BUNDLE");
                    if (paramBundle != null) {
                        String message = paramBundle.getString("CREATE_DISP_MESSAGE_KEY", null);
                        if (message == null || MessageCreater.isSendJobStateErrorMsg(message)) {
                            SmartScanService service = (SmartScanService) getUIManager().getAppService();
                            if (service != null) {
                                service.setNotifyWarnSendJobStateMsg(null);
                            }
                        }
                        // A closed send-job-state error dialog leads to UIEVENT_SEND_CONFIRM,
                        // which is passed the same param set the close event carried.
                        if (MessageCreater.isSendJobStateErrorMsg(message)) {
                            Logger.i(TAG, "UIEVENT_CLOSE_DIALOG_COMPLETE SendJobStateError");
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SEND_CONFIRM, event.getParam()));
                        }
                        // Removing the key lets the same dialog message be shown again by
                        // sendMessageEvent.
                        getDispDialogMessage().remove(message);
                    }
                }
            });

            //TwoLine終了通知
            put(UIEventId.UIEVENT_CLOSE_DROPDOWN_COMPLETE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Any running countdown is destroyed first, because the two-line that showed
                    // it has closed.
                    clearCountDownObj();
                    boolean isTimerOut = event.getParam().getBoolean("IS_TIMEOUT", false);
                    // When the two-line timed out while the job is stopped with pages already
                    // scanned, the cached job state is replayed with a null job ID to bring a
                    // message back; otherwise the two-line slot is freed.
                    if (isTimerOut && isRestoreProcessingStopMessage()) {
                        jobStateMessageControler(mJobState, null, false);
                    } else {
                        //TwoLineが閉じたので、次のメッセージ表示を許す
                        setDispTwoLineMessage(null);
                    }
                }
            });

            //TwoLine 非表示確認
            put(UIEventId.UIEVENT_HIDE_DROPDOWN_CONFIRM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The param is passed on as given, with IS_RESTORE added only when a stopped
                    // job with scanned pages allows the message to come back; the
                    // UIEVENT_HIDE_DROPDOWN receiver decides what to do with it.
                    ParamSet eventParam = event.getParam();
                    //処理停止中のジョブなら復旧を許可させる
                    if (isRestoreProcessingStopMessage()) {
                        // Added only when isRestoreProcessingStopMessage returns true: the cached
                        // job is PROCESSING_STOPPED with a scanned count above zero.
                        eventParam.put("IS_RESTORE", true);
                    }
                    //TwoLineの表示を閉じる
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_HIDE_DROPDOWN, eventParam));
                }
            });

            //TwoLine 復旧通知
            put(UIEventId.UIEVENT_RESTORE_TWO_LINE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Map<String, Object> msgInfo = null;
                    if (mJobState != null) {
                        //最新の2ラインタイプのメッセージがあれば、復旧する。
                        ScanJobStatusDetails statusDetails = (ScanJobStatusDetails) mJobState.get(ScanJobStatusDetails.class);
                        // Status details are walked in order. A wait message is shown again at
                        // once and ends the handler; otherwise the first detail for which
                        // createMessage returns info stops the walk.
                        if (statusDetails != null) {
                            for (JobStatusDetail detail : statusDetails.getJobStatusDetails()) {
                                MessageId msgId = MessageId.fromString(detail.getMessage());
                                if (MessageId.MSG_SCN_SCAN_NON_SADF_EVER_WAIT == msgId
                                        || MessageId.MSG_SCN_SCAN_SADF_EVER_WAIT == msgId) {
                                    sendMessageEvent(msgId.toString(), null, false);
                                    return;
                                }
                                // The message is built here only to learn whether a recent
                                // displayable message exists; the returned info is not shown.
                                // isSaveMessage is false, so nothing is saved.
                                msgInfo = MessageCreater.createMessage(detail.getMessage(), detail.getAdditionalInfo(), false);
                                if (msgInfo != null) {
                                    break;
                                }
                            }
                        }

                        //最新のエラーレスポンスメッセージがあればそれを復旧する
                        ScanJobResponseError error = (ScanJobResponseError) mJobState.get(ScanJobResponseError.class);
                        // A response error on the cached state replaces whatever the detail walk
                        // found, so it also counts as a recent message.
                        if (error != null) {
                            msgInfo = MessageCreater.createMessage(error.getMessage(), error.getAdditionalInfo(), false);
                        }
                    }
                    //読み取り待ちメッセージ
                    String message = MessageId.MSG_SCN_SCAN_NON_SADF_EVER_WAIT.toString();
                    // The application is needed for the feed start method and the machine-width
                    // setting that choose between the two wait messages.
                    SmartScanApplication application = (SmartScanApplication) getUIManager().getSmartAppApplication();
                    //原稿未セットの自動開始時はSADF待ちメッセージにする
                    ScanServiceAttributeSet serviceAttr = ((ScanUIManager) getUIManager()).getScanServiceAttributes();
                    // The original placing status stays null when the scan service attributes are
                    // missing, and then the SADF wait message is never chosen.
                    OriginalPlacingStatus placingStatus = null;
                    if (serviceAttr != null) {
                        placingStatus = (OriginalPlacingStatus) serviceAttr.get(OriginalPlacingStatus.class);
                    }

                    // The SADF wait message is chosen only when all three hold: feed start method
                    // "auto", a wide machine, and no original set. Any other mix keeps the
                    // non-SADF wait message.
                    if ("auto".equals(application.getMachineStatus().getFeedStartMethod())
                            && ((ScanJobSettingDataHolder) application.getJobSettingHolder()).isWideMachine()
                            && placingStatus == OriginalPlacingStatus.NOT_SET) {
                        message = MessageId.MSG_SCN_SCAN_SADF_EVER_WAIT.toString();
                    }
                    //2ラインで一番新しいメッセージがない場合
                    if (msgInfo == null) {
                        //読み取り待ちを開始する。
                        sendMessageEvent(message, null, false);
                    } else {
                        //タイムアウト付きで読み取り待ちを表示する
                        sendMessageEvent(message, MessageCreater.createAdditionalInfo("time_out", "5000"), false);
                    }
                }
            });

            //ダイアログ上書き時に表示中メッセージから外す
            put(UIEventId.UIEVENT_OVERRIDE_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // When a dialog is replaced by another, its key is dropped from the shown list
                    // so it is not blocked as a duplicate later.
                    Bundle paramBundle = event.getParam().getBundle("PARAM_BUNDLE");
                    if (paramBundle != null) {
                        String message = paramBundle.getString("CREATE_DISP_MESSAGE_KEY", null);
                        getDispDialogMessage().remove(message);
                    }
                }
            });
        }
    };

    /**
     * Receivers for the scanner-specific ScanUIEventId events, filled in an instance initialiser
     * when the fragment is constructed.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
        {
            //プレビューの開始ボタンが押下されたことを通知
           put(ScanUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   // isClientWare is true, so showProcessing picks TYPE_SEND_ONLY whatever the
                   // preview setting, with a SHOW_MINI of 3000.
                   showProcessing(3000, true);
               }
           });

           //はい＆Enterボタン押下
           put(ScanUIEventId.UIEVENT_CLICK_CONTINUE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   //全てのTwoLineを閉じる
                   for (String tag : ScanUIManager.MESSAGE_TAGS) {
                       // One UIEVENT_CLOSE_DROPDOWN is sent for each tag in MESSAGE_TAGS.
                       // mDispTwoLineMessage is not touched here; the
                       // UIEVENT_CLOSE_DROPDOWN_COMPLETE handler clears it.
                       ParamSet param = new ParamSet();
                       param.put("FRAGMENT_TAG", tag);
                       getUIManager().sendUIEvent(
                               new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
                   }
               }
           });


           //Reset Button押下
           put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   //ResetButtonを選択すると、TwoLine表示は全てクリアされる。
                   closeAllTwoLineMessage();
               }
           });

           //SentResultの印刷をキャンセル依頼
           put(ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   // Only forwards a command to the scan service; the print state itself lives in
                   // the service.
                   ScanUIManager scanUIManager = (ScanUIManager) getUIManager();
                   scanUIManager.getScanService()
                           .executeCommand(new SmartCancelSentResultPrittingCommand());
               }
           });

           //SentResultの印刷終了依頼
           put(ScanUIEventId.UIEVENT_PRINTTING_SENT_RESULT_IDLE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   ScanUIManager scanUIManager = (ScanUIManager) getUIManager();
                   // Asks the scan service to return sent-result printing to idle;
                   // sendMessageEvent reads that print state when it decides on the cancel button.
                   scanUIManager.getScanService()
                           .executeCommand(new SmartSentResultPrittingIdleCommand());
               }
           });

           //原稿関連のメッセージを表示
           put(ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   // The param may carry ORIGINAL_MSG, ORIGINAL_ADDINFO_KEY and an
                   // IS_RESPONSE_ERROR marker, all read by OriginalMessageControler.
                   OriginalMessageControler(aEvent.getParam());
               }
           });

           //送信中のメッセージを表示
           put(ScanUIEventId.UIEVENT_SENDING_JOB_MESSAGE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   // bIsSending is true, so in jobStateMessageControler a normal (non-confirm,
                   // non-countdown, non-sensorless) message ends processing instead of being
                   // shown. The job ID from the param drives the per-job destination counting.
                   ScanJobAttributeSet aJobState = (ScanJobAttributeSet) aEvent.getParam()
                           .get("SENDING_JOB_INFO");
                   String aJobId = aEvent.getParam().getString("JOBID", null);
                   jobStateMessageControler(aJobState, aJobId, true);
               }
           });

           //印刷中のメッセージを表示
           put(ScanUIEventId.UIEVENT_PRINTING_JOB_MESSAGE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aEvent) {
                   // Both the event and its param are null-checked, so an empty event is ignored.
                   if (aEvent != null && aEvent.getParam() != null) {
                       ScanJobAttributeSet aJobState = (ScanJobAttributeSet) aEvent.getParam()
                                                                                   .get("PRINTING_JOB_INFO");
                       onNotifyPrintingJobStatus(aJobState);
                   }
               }
           });

           //Dialogを製作する
           put(ScanUIEventId.UIEVENT_CREATE_DIALOG, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   Logger.i(TAG, " UIEVENT_CREATE_DIALOG");
                   ParamSet param = event.getParam();
                   if (param != null) {
                       // Feedback is applied only when a BlueDialog is passed. The key is
                       // registered whenever a bundle exists, even without a dialog.
                       BlueDialog dialog = (BlueDialog) param.get("DIALOG");
                       Bundle bundle = param.getBundle("PARAM_BUNDLE");
                       if (dialog != null) {
                           MessageCreater.setFeedback(getActivity(), bundle, dialog);
                       }

                       if (bundle != null) {
                           //表示したメッセージを登録する
                           String message = (String) bundle.get("CREATE_DISP_MESSAGE_KEY");
                           Logger.i(TAG, " Disp Dialog Message :" + message);
                           // Registering the key here adds it to the shown list for dialogs built
                           // outside sendMessageEvent; duplicates are ignored.
                           setDispDialogMessage(message);
                       }
                   }
               }
           });

           //2LINEメッセージを製作する
           put(ScanUIEventId.UIEVENT_CREATE_2LINE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   Logger.i(TAG, " UIEVENT_CREATE_2LINE :" + getDispTwoLineMessage());
                   // Any earlier countdown is destroyed first, so at most one CountDownMessage
                   // exists at a time.
                   clearCountDownObj();
                   ParamSet param = event.getParam();
                   if (param != null) {
                       TwoLineFragment.Setter setter = (TwoLineFragment.Setter) event.getParam()
                               .get("2LINE");
                       Bundle bundle = param.getBundle("PARAM_BUNDLE");
                       // Both the two-line setter and the bundle are required; if either is
                       // missing, nothing is drawn.
                       if (setter != null && bundle != null) {
                           String feedbackTag = bundle.getString("ARGS_FEEDBACK_TAG", "");
                           // The "MESSAGE_CONTDOWN" feedback tag selects a live countdown object,
                           // which needs setup (setter plus SADF-wait flag) before create(bundle).
                           // Any other tag gets a one-off feedback from MessageCreater.
                           if (feedbackTag.equals("MESSAGE_CONTDOWN")) {
                               //カウントダウン表示用にオブジェクト作成
                               mCountObject = new CountDownMessage(getUIManager(),getActivity());
                               mCountObject.setup(setter, bundle.getBoolean("ARGS_FEEDBACK_SADF_WAIT", false));
                               mCountObject.create(bundle);
                           } else {
                               MessageCreater.setTwoLineFeedback(getActivity(), bundle, setter);
                           }
                       }
                   }
               }
           });

           //認証ダイアログを表示する。
           put(ScanUIEventId.UIEVENT_SHOW_AUTH_DIALOG, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   showAuthDialog(event.getParam());
               }
           });

           //全てのダイアログを閉じる
           put(ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // The flag defaults to false when the event or its param is missing, and it is
                   // then passed with each close event.
                   boolean isAutoResetClose = false;
                   if (event != null) {
                       ParamSet param = event.getParam();
                       if (param != null) {
                           isAutoResetClose = param.getBoolean("PARAM_IS_AUTO_RESET_CLOSE", false);
                       }
                   }
                   closeAllDialog(isAutoResetClose);
               }
           });

           //プロテクト解除のダイアログを表示する。
           put(ScanUIEventId.UIEVENT_SHOW_PROTECT_DIALOG, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   showProtectDialog(event.getParam());
               }
           });

           //次原稿待ちへの移行
           put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // Nothing happens unless the param sets CHANGE_NEXT_WAIT_FOR_ORIGINAL to true.
                   // Then the charge-limit job list and the held preview are dropped before any
                   // two-lines are closed.
                   if (event.getParam().getBoolean("CHANGE_NEXT_WAIT_FOR_ORIGINAL", false)) {
                       //ジョブIDリストをクリアする
                       mJobIdList.clear();
                       //保留中のプレビュー画面を破棄する
                       mPreviewFragment = null;
                       // When the job start failed (JOB_START_ERR), the two-lines stay open, so
                       // whatever they show stays visible.
                       if (!event.getParam().getBoolean("JOB_START_ERR", false)) {
                           //全てのTwoLineを閉じる
                           for (String tag : ScanUIManager.MESSAGE_TAGS) {
                               ParamSet param = new ParamSet();
                               param.put("FRAGMENT_TAG", tag);
                               getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
                           }
                       }

                   }

               }
           });

           //課金状態によりMainPanelを更新する
           put(ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {

                    // Nothing happens unless the charge reports UNLIMITED. Clearing mJobIdList
                    // afterwards lets checkChargeLimit act again for jobs already handled.
                    SmartAppCharge.AppAuthState appAuthState =
                            getUIManager().getAppService().getCharge().getAppAuthState();

                   if (SmartAppCharge.AppAuthState.UNLIMITED == appAuthState) {
                       // Shows the preview held by showPreview while the auth state was not
                       // UNLIMITED, unless a preview is already in the popup.
                       checkPreviewFragment();
                       //ジョブIDリストをクリアする
                       mJobIdList.clear();
                   }
               }
           });

           //キャンセル押下
           put(ScanUIEventId.UIEVENT_CLICK_CANCEL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent aUIEvent) {
                    // Closes the job-reserve dialog, closes processing with FORCE true, and passes
                    // true to setTouchableLong; UIEVENT_CLOSE_JOB_RESERVE runs the same three
                    // steps.
                    closeJobReserve();
                    closeProcessing(true);
                    getUIManager().setTouchableLong(true);
                }
            });

           //ジョブ予約メッセージを表示
           put(ScanUIEventId.UIEVENT_SHOW_JOB_RESERVE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // The reserve message goes through OriginalMessageControler and so through
                   // sendMessageEvent's duplicate checks.
                   showJobReserve();
               }
           });

           //ジョブ予約メッセージを閉じる
           put(ScanUIEventId.UIEVENT_CLOSE_JOB_RESERVE, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // Same three steps as the cancel handler, in the same order.
                   closeJobReserve();
                   closeProcessing(true);
                   getUIManager().setTouchableLong(true);
               }
           });

           //アプリ終了時に送信ジョブ情報をクリア
           put(ScanUIEventId.UIEVENT_CLICK_APP_FINISH, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // Forgets every per-job errored-destination count, so checkSendDestCount starts
                   // from zero for any job ID it sees later.
                   mSendJobMap.clear();
               }
           });

           //解像度調整メッセージ表示中なら、復旧するか閉じる
           put(ScanUIEventId.UIEVENT_CHECK_ADJUSTED_MSG, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent event) {
                   // Acts only while one of the two resolution-adjusted two-lines is shown. A
                   // stopped job with scanned pages gets its job message replayed; otherwise every
                   // two-line is closed.
                   MessageId id = MessageId.fromString(mDispTwoLineMessage);
                   if (id == MessageId.MSG_SCN_RESOLUTION_TOO_LOW_FOR_RATIO_AND_ADJUSTED
                       || id == MessageId.MSG_SCN_RESOLUTION_TOO_HIGH_FOR_RATIO_AND_ADJUSTED) {
                       if (isRestoreProcessingStopMessage()) {
                           jobStateMessageControler(mJobState, null, false);
                       } else {
                           closeAllTwoLineMessage();
                       }
                   }
               }
           });

           // get alert info from displayed messages and response to library
           put(ScanUIEventId.UIEVENT_NOTIFY_HELP_SERVICE_ASK, new UIEventReceiver() {
               @Override
               public void onReceiveUIEvent(UIEvent aUIEvent) {
                   ParamSet paramSet = new ParamSet();
                   List<String> messageList = getDispDialogMessage();
                   // If any dialog is shown, its keys alone decide the reply; the sent-result
                   // guidance popup is checked only when no dialog key is tracked.
                   if (messageList.size() != 0) {
                       for (String message : messageList) {
                           switch (MessageId.fromString(message)) {
                               // send confirm error
                               case MSG_SCN_DELI_CERTIFI_ERR:
                                   // error_id is a single key, so when several matching dialogs
                                   // are shown the last one in the list wins: with [CNCT_ERR,
                                   // CERTIFI_ERR] the reply carries
                                   // "txid_scan_d_deli_certifi_err".
                                   paramSet.putString("error_id", "txid_scan_d_deli_certifi_err");
                                   break;

                               case MSG_SCN_DELI_CNCT_ERR:
                                   paramSet.putString("error_id", "txid_scan_d_deli_cnct_err");
                                   break;

                               default:
                                   break;
                           }
                       }
                   } else {
                       // Popup children are looked up by the tags "CHILD:0" to "CHILD:n-1", and
                       // the first SentResultGuidanceFragment found supplies the keyword.
                       PopupFragment popupFragment =
                               (PopupFragment) getFragmentManager().findFragmentById(R.id.smartapp_main_popupwindow);
                       if (popupFragment != null) {
                           int sliderCnt = popupFragment.getFragmentSlider().getSliderCount();
                           for (int idx = 0; idx < sliderCnt; idx++) {
                               String itemTag = "CHILD:" + idx;
                               Fragment frg = popupFragment.getFragmentSlider().getFragmentSliderManager().findFragmentByTag(itemTag);
                               if (frg instanceof SentResultGuidanceFragment) {
                                   // for en locale
                                   Configuration current = new Configuration(getResources().getConfiguration());
                                   // The current configuration is copied before the change so it
                                   // can be put back after the English title string is read.
                                   Configuration dest = new Configuration(getResources().getConfiguration());
                                   dest.setLocale(Locale.ENGLISH);
                                   // The resources are switched to English only for the getString
                                   // call below and restored straight after it, so the keyword is
                                   // always the English title whatever the device language.
                                   getResources().updateConfiguration(dest, null);
                                   String keyword = getResources().getString(R.string.txid_scan_d_sent_result_guidance_title);
                                   paramSet.putString("help_keyword", keyword);
                                   // restore locale
                                   getResources().updateConfiguration(current, null);
                                   break;
                               }
                           }
                       }
                   }
                   // The reply is sent on every call, even with an empty ParamSet when no known
                   // dialog or guidance page is shown.
                   SmartAppCommand command = new SmartAppCommand(
                           SmartAppCmdId.REQUEST_HELP_SERVICE_INFO_RES, paramSet);
                   getUIManager().getAppService().executeCommand(command);
               }
           });

        }
    };

    /**
     * 送信エラーと原稿取り除き以外のダイアログを全て閉じる
     */
    private void closeAllDialog(boolean isAutoResetClose) {
        // Sends one UIEVENT_CLOSE_DIALOG per message tag, passing the auto-reset flag with each.
        // The send-job-state error and original-remove dialogs are skipped and stay open.
        for (String tag : ScanUIManager.MESSAGE_TAGS) {
            if ("MESSAGE_SEND_JOB_STATE_ERROR".equals(tag)
                    || "MESSAGE_ORG_REMOVE".equals(tag)) {
                continue;
            }
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", tag);
            param.put("PARAM_IS_AUTO_RESET_CLOSE", isAutoResetClose);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }
    }

    /**
     * 全てのTwoLineメッセージを閉じる
     */
    private void closeAllTwoLineMessage() {
        // Sends UIEVENT_CLOSE_DROPDOWN for every message tag. The two-line key is cleared later,
        // by the close-complete handler.
        for (String tag : ScanUIManager.MESSAGE_TAGS) {
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", tag);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
        }
    }


    /**
     * カウントダウンオブジェクトの破棄を行う
     */
    private void clearCountDownObj() {
        if (mCountObject != null) {
            // The field is nulled after destroy, so a second call does nothing.
            mCountObject.destroy();
            mCountObject = null;
        }
    }

    /**
     * スキャナーのステータスメッセージを閉じる
     * @param detailInfo ステータス詳細
     * @param state 本体状態
     */
    private void closeStatusMessage(ScannerStatusDetails detailInfo, ScannerState state) {
        // Both flags start true, so a null detailInfo closes the not-confirm messages when the
        // scanner is IDLE, and always closes the original-remove dialog.
        boolean mCloseMessageConfirm = true;
        boolean mCloseOrgRemove = true;

        if (detailInfo != null) {
            for (ScannerStatusDetail detail : detailInfo.getScannerStatusDetails()) {
                String message = detail.getMessage();
                // original remove message is still shown
                if (MessageId.MSG_SCN_ORG_REMOVE == MessageId.fromString(message)
                        || MessageId.MSG_SCN_REMOTE_SCAN_INIT_ORG_REMOVE == MessageId.fromString(message)) {
                    // Either original-remove message in the details keeps the original-remove
                    // dialog open.
                    mCloseOrgRemove = false;
                }

                // The first non-empty message other than SCAN_READY blocks closing the not-confirm
                // messages and ends the loop. Only details up to that one are checked for
                // original-remove, so one listed later does not keep that dialog open.
                if (message != null && !message.isEmpty()) {
                    //読み取り可能メッセージは対象外
                    if (MessageId.MSG_SCN_SCAN_READY == MessageId.fromString(message)) {
                        continue;
                    }
                    mCloseMessageConfirm = false;
                    break;
                }
            }
        }

        // scanner state is idle and close user not confirm message.
        if (mCloseMessageConfirm && state == ScannerState.IDLE) {
            // An SP_PRINT_LIMIT dialog in the shown list keeps both not-confirm tags open even
            // when the scanner is idle with no messages. Example: details [SCAN_READY, ""], IDLE,
            // no print-limit dialog: both tags are closed as dropdown and as dialog.
            List<String> dispStatusList = getDispDialogMessage();
            if (!(dispStatusList.size() != 0 &&
                    dispStatusList.contains(MessageId.MSG_SCN_SP_PRINT_LIMIT.toString()))) {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT_TAG", "MESSAGE_USER_NOT_CONFIRM");
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
                // The same param object is reused with its tag switched to the fatal not-confirm
                // tag for the second pair of close events.
                param.put("FRAGMENT_TAG", "MESSAGE_FATAL_NOT_CONFIRM");
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
            }
        }

        // close original remove message
        if (mCloseOrgRemove) {
            // Runs independently of the idle check, so the original-remove dialog closes whenever
            // no original-remove message was seen.
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", "MESSAGE_ORG_REMOVE");
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }

    }

    /**
     * 処理中のジョブからメッセージが無ければ、ユーザ確認不要メッセージを消す
     * @param detailInfo ジョブ情報
     */
    private void closeJobMessage(ScanJobStatusDetails detailInfo) {
        // Closes the job not-confirm messages only when no status detail carries a non-empty
        // message; an empty detail list counts as none. Callers must pass a non-null detailInfo.
        boolean mCloseMessageConfirm = true;
        for (JobStatusDetail detail : detailInfo.getJobStatusDetails()) {
            String message = detail.getMessage();
            if (message != null && !message.isEmpty()) {
                mCloseMessageConfirm = false;
                break;
            }
        }

        // The same tag is closed both as a dropdown and as a dialog, since either kind may have
        // been used for it.
        if (mCloseMessageConfirm) {
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", "MESSAGE_JOB_USER_NOT_CONFIRM");
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }
    }

    /**
     * ジョブ警告ダイアログを閉じる
     */
    private void closeJobWarninglDialog() {
        // Used when the scan job is canceled. It closes every tagged dialog except user confirm,
        // all-blank page, auth and send-job-state error, which stay for the user to answer.
        for (String tag : ScanUIManager.MESSAGE_TAGS) {
            //ユーザー確認、全白原稿、認証、送信エラーのダイアログは閉じない
            if ("MESSAGE_USER_CONFIRM".equals(tag)
                    || "MESSAGE_ALL_BLANK_PAGE".equals(tag)
                    || "MESSAGE_AUTH".equals(tag)
                    || "MESSAGE_SEND_JOB_STATE_ERROR".equals(tag)) {
                continue;
            }
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", tag);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }

    }

    /**
     * メッセージIDに対応するメッセージを表示する。
     * @param message メッセージID
     * @param addInfo 追加情報
     * @param isSaveMessage メッセージIDを保存するか
     */
    private void sendMessageEvent(String message, AdditionalInfo addInfo, boolean isSaveMessage) {
        // A null key does nothing. Sent-result messages are adjusted first; then the message is
        // built, checked for duplicates, given side effects (white-paper timer, job-stop wait
        // command), and routed as a dialog or a two-line.
        if (message != null) {
            //DeliveryResult処理
            if (MessageCreater.isSentResultMsg(message)) {
                // While sent-result printing is not IDLE, the result-printing message is dropped,
                // and any other sent-result message gets is_cancel_print_button "true", added to
                // existing info or in a new info.
                SmartScanService service = (SmartScanService) getUIManager().getAppService();
                SmartScanSentResult sentResult = service.getSmartScanSentResult();
                State state = sentResult.getPrintState();
                //非アイドル状態の場合
                if (state != State.IDLE) {
                    if (MessageId.fromString(message) == MessageId.MSG_SCN_DELI_RES_PRINTING) {
                        //印刷中は本メッセージを表示しない
                        return;
                    }
                    //キャンセルボタン付きで表示する
                    if (addInfo != null && addInfo.size() != 0) {
                        MessageCreater.addAdditionalInfo(addInfo,
                                "is_cancel_print_button", "true");
                    } else {
                        addInfo =
                                MessageCreater.createAdditionalInfo(
                                        "is_cancel_print_button", "true");
                    }
                }
            }
            //現在のメッセージを製作
            Map<String, Object> info = MessageCreater.createMessage(message, addInfo,
                    isSaveMessage);

            // No RET_FRAGMENT means MessageCreater has no screen for this key, so only a log line
            // is written.
            if (info == null || info.get("RET_FRAGMENT") == null) {
                Logger.i(TAG, "Not Find Fragment:Message:" + message);
                return;
            }

            //同じメッセージを連続で通知しない
            if (getDispDialogMessage().contains(message) || message.equals(getDispTwoLineMessage())) {
                // Stops repeats: a key already tracked as a shown dialog, or equal to the current
                // two-line key, is not sent again.
                Logger.i(TAG, " equals message");
                return;
            }

            // The white-paper message shows once until the job ends, and is closed by tag 5000 ms
            // after it is shown; the flag is not reset by that close.
            if (MessageId.fromString(message) == MessageId.MSG_SCN_WHITE_PAPER) {
                if (mDispWhitePaperMsg) {
                    return;
                }
                mDispWhitePaperMsg = true;
                // create close white paper delay handler
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWhitePaperDialog();
                    }
                }, 5000);
            }

            // This message also asks the scan service to wait for the job to stop.
            // appStateMessageControler skips this key, so only job, original and restore paths
            // reach this command.
            if (MessageId.MSG_SCN_LOGOUT_ORG_END_COPY == MessageId.fromString(message)) {
                setJobStopedWaitCommand();
            }


            //Fragmentを取得
            Object fragment = info.get("RET_FRAGMENT");
            // mFragment is set before the two-line block check below, so it changes even when that
            // check returns.
            mFragment = fragment;
            String keyName = "FRAGMENT";
            UIEventId event = UIEventId.UIEVENT_SHOW_DROPDOWN;
            //BlueDialog
            if (mFragment instanceof DialogFragment) {
                //表示をしたDialogを登録
                setDispDialogMessage(message);
                //BlueDialogの設定
                keyName = "DIALOG_FRAGMENT";
                // Dialog fragments are keyed DIALOG_FRAGMENT and shown with UIEVENT_SHOW_DIALOG;
                // their key is registered first so that repeats are refused.
                event = UIEventId.UIEVENT_SHOW_DIALOG;
                //表示したメッセージの保存
                if (isSaveMessage) {
                    // With isSaveMessage, the key and its additional info (as a list) are sent in
                    // UIEVENT_SAVE_MESSAGE so the message can be stored; two-lines are never saved
                    // this way.
                    Bundle bundle = new Bundle();
                    bundle.putString("CREATE_MESSAGE_KEY", message);
                    bundle.putSerializable("CREATE_MESSAGE_ADDINFO_KEY",
                            MessageCreater.changeAdditionalInfoToList(addInfo));

                    ParamSet param = new ParamSet();
                    param.put("PARAM_BUNDLE", bundle);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SAVE_MESSAGE, param));
                }
            // TwoLine
            } else {
                //上書きしないTwoLineを表示中なら表示しない
                if (MessageId.MSG_SCN_ROW_SUBSTITUTE_OF_SETTING_BUTTON == MessageId.fromString(getDispTwoLineMessage())
                        || MessageId.MSG_SCN_SHOWING_DEFAULT_LAYOUT == MessageId.fromString(getDispTwoLineMessage())) {
                    // While the row-substitute or default-layout two-line is shown, no other
                    // two-line replaces it; only closing it frees the slot.
                    return;
                }
                //現在のメッセージで上書き
                setDispTwoLineMessage(message);
                // Two-lines are keyed FRAGMENT and shown with UIEVENT_SHOW_DROPDOWN, after their
                // key has replaced the previous two-line key.
                keyName = "FRAGMENT";
                event = UIEventId.UIEVENT_SHOW_DROPDOWN;
            }

            //MessageTag
            Object tag = info.get("RET_TAG");
            // With no RET_TAG from MessageCreater, the fragment is shown under the user-confirm
            // tag, and later closes by that tag will close it.
            if (tag == null) {
                tag = "MESSAGE_USER_CONFIRM";
            }
            //表示依頼を送信
            ParamSet param = new ParamSet();
            // FRAGMENT_ALLOW_STATELOSS is always true here, as in the auth and protect dialogs.
            param.put(keyName, mFragment);
            param.put("FRAGMENT_TAG", tag);
            param.put("FRAGMENT_ALLOW_STATELOSS", true);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), event, param));

        }
    }

    /**
     * ジョブステータスをメッセージ表示へ変換する。
     *
     * @param attribute ジョブステータス
     * @param jobId ジョブID
     * @param bIsSending 送信中メッセージならtrue
     */
    private void jobStateMessageControler(ScanJobAttributeSet attribute, String jobId, boolean bIsSending) {
        // A null attribute set does nothing. A response error takes priority over status details;
        // otherwise each status detail is filtered and enriched before it reaches
        // sendMessageEvent.
        if (attribute == null) {
            return;
        }

        boolean isSaveMessage = true;
        // job scan and sending information
        ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attribute.get(ScanJobScanningInfo.class);
        // Saving starts on, and is turned off when the scanning state is PENDING, PROCESSING or
        // PROCESSING_STOPPED; with no scanning info it stays on.
        if (scanningInfo != null) {
            //処理停止中であればメッセージ保持の対象としない
            if (scanningInfo.getScanningState() == ScanJobState.PROCESSING_STOPPED) {
                isSaveMessage = false;
            }
            //待機中、処理中であればメッセージ保持の対象としない
            if (scanningInfo.getScanningState() == ScanJobState.PENDING
             || scanningInfo.getScanningState() == ScanJobState.PROCESSING) {
                isSaveMessage = false;
            }
        }
        ScanJobResponseError responseError = (ScanJobResponseError) attribute.get(ScanJobResponseError.class);
        // When a response error is present, only it is shown, never saved, and the status details
        // are not looked at.
        if (responseError != null) {
            String message = responseError.getMessage();
            AdditionalInfo addInfo = responseError.getAdditionalInfo();
            sendMessageEvent(message, addInfo, false);
        } else {
            // job error status
            ScanJobStatusDetails detailInfo = (ScanJobStatusDetails) attribute.get(ScanJobStatusDetails.class);
            // closeJobMessage runs first, so an empty detail list closes the job not-confirm
            // messages even though nothing new is shown.
            if (detailInfo != null) {
                //ジョブに関する情報が空の場合、ユーザー確認不要メッセージを消す
                closeJobMessage(detailInfo);
                // Per detail: skip it if checkJobStatusMessage rejects it; send-confirm messages
                // need an action; countdown messages get remaining_time_of_waiting_next_original;
                // ADF sensorless messages get scanned_count; other messages end the method while
                // sending. Each kept message then marks its error layout and is sent.
                for (JobStatusDetail detail : detailInfo.getJobStatusDetails()) {
                    String message = detail.getMessage();
                    AdditionalInfo addInfo = detail.getAdditionalInfo();
                    Logger.i(TAG, "[Job]detail Message:" + message);

                    //現在のジョブから表示するか判断
                    if (checkJobStatusMessage(scanningInfo, message) == false) {
                        continue;
                    }
                    //SendConfirmへの対応
                    if (isSendConfirm(message)) {
                        // A send-confirm message with no action closes the send-error and
                        // all-blank dialogs and moves on to the next detail.
                        String action = detail.getAction();
                        //アクションが必要なメッセージのみ表示する
                        if (action != null && !action.isEmpty()) {
                            //全白原稿、メールサイズ超過は宛先数を確認しない
                            MessageId tmpMessageId = MessageId.fromString(message);
                            // All-blank and both mail-size-over messages skip the destination
                            // count check. Every send-confirm message shown here has its
                            // additional info replaced by just JOBID.
                            if (tmpMessageId == MessageId.MSG_SCN_SCAN_ALL_BLANK_PAGE
                                   || tmpMessageId == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER
                                   || tmpMessageId == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER) {
                                addInfo = MessageCreater.createAdditionalInfo("JOBID", jobId);
                            } else {
                                //新たなエラー宛先がなければ、表示しない
                                if (!checkSendDestCount(jobId, (ScanJobSendingInfo)
                                        attribute.get(ScanJobSendingInfo.class))) {
                                    // Returns from the whole method, so later details are not
                                    // processed. With a null job ID checkSendDestCount returns
                                    // false, so such messages end processing on the printing and
                                    // timeout-restore paths.
                                    return;
                                }
                                addInfo = MessageCreater.createAdditionalInfo("JOBID", jobId);
                            }
                        } else {
                            //アクション不要なら送信エラーと全白原稿のダイアログを閉じる
                            ParamSet param = new ParamSet();
                            param.put("FRAGMENT_TAG", "MESSAGE_SEND_JOB_STATE_ERROR");
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
                            param.put("FRAGMENT_TAG", "MESSAGE_ALL_BLANK_PAGE");
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
                            continue;
                        }


                    } else if (isCountDownMessage(message)) {
                        //カウントダウンメッセージの場合
                        addInfo = MessageCreater.createAdditionalInfo(
                                "remaining_time_of_waiting_next_original", String
                                .valueOf(scanningInfo.getRemainingTimeOfWaitingNextOriginal()));
                    } else if (isAdfSensorlessMessage(message)) {
                        //読み取り枚数を追加情報にする
                        if (scanningInfo != null) {
                            // The sensorless branch checks scanningInfo for null and keeps the
                            // detail's own info when it is missing; the countdown branch just
                            // before it reads scanningInfo without that check.
                            addInfo = MessageCreater.createAdditionalInfo(
                                    "scanned_count", String
                                    .valueOf(scanningInfo.getScannedCount()));
                        }
                    } else {//それ以外の通常メッセージ
                        //送信中、表示しない
                        if (bIsSending) {
                            // While sending, the first normal message ends the method, so no later
                            // detail is shown either.
                            return;
                        }
                        //保持するメッセージ
                        if (MessageId.MSG_SCN_BACK_ORG_SHEET_NUM_ADDRESS_SELECT == MessageId.fromString(message)) {
                            // isSaveMessage is one variable for the whole loop, so once this
                            // message turns it on, every later detail in the same call is saved
                            // too.
                            isSaveMessage = true;
                        }
                    }

                    //エラーに関係する設定アイコンを通知する
                    checkJobErrorLayout(message);

                    //メッセージ製作
                    sendMessageEvent(message, addInfo, isSaveMessage);
                }
            }
        }
    }

    /**
     * スキャンジョブメッセージIDに関係するユーザカスタマイズのアイコンを通知する
     * @param message メッセージID
     */
    private void checkJobErrorLayout(String message) {
        // Maps a few error messages to panel IDs, gathers the user-customised icon layouts whose
        // isDusted() is true and whose panel ID is listed, and reports them. Unknown or null IDs
        // send nothing.
        MessageId id = MessageId.fromString(message);
        if (id != null) {
            List<Integer> jobDataList = new ArrayList<Integer>();
            // Some messages list one panel ID and others several; the IDs are matched against
            // IconLayoutInfo.getPanelId() only.
            switch (id) {
                case MSG_SCN_SCAN_SIZE_UNKNOWN:
                case MSG_SCN_ORG_SIZE_TOO_LARGE:
                case MSG_SCN_ADF_SENSORLESS_ORG_SIZE_SET:
                    jobDataList.add(5);
                    break;

                case MSG_SCN_SCAN_FRAME_SIZE_OVER_ROTATE:
                case MSG_SCN_AMS_DIRCT_CONFM:
                case MSG_SCN_APS_DIRCT_CONFM:
                case MSG_SCN_CHK_DIR_ORGBACK:
                    jobDataList.add(8);
                    break;

                case MSG_SCN_SCAN_MAG_REDUCE_AND_RESTART:
                case MSG_SCN_SCAN_MAG_PART_CANNOT_READ:
                    jobDataList.add(12);
                    break;

                case MSG_SCN_SCAN_MAG_MAX_SIZE_OVER_RESTART:
                case MSG_SCN_SCAN_MAG_MAX_SIZE_OVER_BACK_ORG_AND_RESTART:
                case MSG_SCN_SCAN_MAG_MIN_SIZE_UNDER_RESTART:
                    jobDataList.add(3);
                    jobDataList.add(12);
                    break;

                case MSG_SCN_SIZE_DPX_ORG_NO_SEL:
                    jobDataList.add(5);
                    jobDataList.add(4);
                    break;

                case MSG_SCN_SCAN_FRAME_SIZE_OVER_RESTART:
                case MSG_SCN_SCAN_FRAME_SIZE_OVER_ORGBACK:
                    jobDataList.add(3);
                    jobDataList.add(5);
                    jobDataList.add(1);
                    break;

                default:
                    break;
            }

            //対象パネルがある場合
            if (jobDataList.size() != 0) {
                // The user customisation comes from the scan job setting holder of the
                // application.
                ScanJobSettingDataHolder scanHolder =
                        (ScanJobSettingDataHolder) getUIManager().getSmartAppApplication().getJobSettingHolder();

                List<IconLayoutInfo> layoutInfoList = new ArrayList<IconLayoutInfo>();

                for (IconLayoutInfo layoutInfo : scanHolder.getUserCustomize()) {
                    if (layoutInfo.isDusted() && jobDataList.contains(layoutInfo.getPanelId())) {
                        layoutInfoList.add(layoutInfo);
                    }
                }

                if (layoutInfoList.size() != 0) {
                    final ParamSet targetLayerParam  = new ParamSet();
                    targetLayerParam.put("ICON_LAYOUT_INFO_LIST", layoutInfoList);

                    //0.1秒後に通知する
                    Handler h = new Handler();
                    // The layout list is posted 100 ms later, after the message event sent right
                    // after this call; the final ParamSet is captured by the Runnable.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_JOB_ERROR_LAYOUT, targetLayerParam)
                            );
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * 課金上限によるジョブ停止かを確認し、必要な処理を行う
     *
     * @param scanningInfo JOB状態
     * @param jobId JOBID
     * @param isCheckOnly チェックだけで処理を行わない
     * @return 課金上限によるジョブ停止ならtrue
     */
    private boolean checkChargeLimit(ScanJobScanningInfo scanningInfo, String jobId, boolean isCheckOnly) {
        // Without isCheckOnly, a job already in mJobIdList is skipped and false is returned. With
        // isCheckOnly, the first CHARGE_UNIT_LIMIT reason returns true at once, and the list is
        // neither read nor changed.
        boolean retBool = false;
        if (!mJobIdList.contains(jobId) || isCheckOnly) {
            AuthSettingDataHolder auth = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

            for (ScanJobStateReason tmpReason : scanningInfo.getScanningStateReasons()) {
                if (tmpReason == ScanJobStateReason.CHARGE_UNIT_LIMIT) {
                    if (isCheckOnly) {
                        return true;
                    }
                    //ユーザーコードが未設定の場合
                    if (auth.getUserCode() == null) {
                        // Without a user code, the auth-clear step is posted to run later. It acts
                        // only if the charge reports UNLIMITED at that time, then shows the
                        // progress bar and sends UIEVENT_AUTH_CLEAR with the clear-panel flag.
                        Handler h = new Handler();
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                SmartAppCharge.AppAuthState appAuthState =
                                        getUIManager().getAppService().getCharge().getAppAuthState();

                                if (SmartAppCharge.AppAuthState.UNLIMITED == appAuthState) {
                                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
                                    ParamSet clearP = new ParamSet();
                                    clearP.putBoolean(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, true);
                                    getUIManager().sendUIEvent(new UIEvent(getActivity()
                                            , ScanUIEventId.UIEVENT_AUTH_CLEAR, clearP));
                                }
                            }
                        });
                    } else {
                        // With a user code set, the app service is asked to send it for the job
                        // instead.
                        getUIManager().getAppService().executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_SEND_USER_CODE));
                    }
                    // Recording the job makes later notifications for it skip this block. Example:
                    // a first stop of job "A" with the limit sends the request and adds "A"; a
                    // second stop of "A" returns false.
                    mJobIdList.add(jobId);
                    retBool = true;
                    break;
                }
            }
        }
        return retBool;
    }

    /**
     * サービスステータスをメッセージ表示へ変換する。
     * @param attribute サービスステータス
     */
    private void appStateMessageControler(ScanServiceAttributeSet attribute) {
        // Stale status messages are closed before new ones are shown, so a message that left the
        // status list disappears even when no new message follows.
        if (attribute != null) {
            // service state showing dialog
            ScannerStatusDetails detailInfo = (ScannerStatusDetails) attribute.get(ScannerStatusDetails.class);
            ScannerState state = (ScannerState) attribute.get(ScannerState.class);

            // 不要になったステータスメッセージを閉じる
            closeStatusMessage(detailInfo, state);

            if (detailInfo != null) {
                for (ScannerStatusDetail detail : detailInfo.getScannerStatusDetails()) {
                    String message = detail.getMessage();
                    // Null messages are skipped, and scanner status messages are always sent
                    // unsaved.
                    if (message != null) {
                        AdditionalInfo addInfo = detail.getAdditionalInfo();
                        Logger.i(TAG, "[APP]detail Message:" + message);
                        //アドレス帳更新中メッセージはオフライン時のみ表示する
                        if (MessageId.fromString(message) == MessageId.MSG_SCN_ADDRESS_TBL_UPDATING) {
                            // The address-table-updating message is shown only when the
                            // WARNING-severity reasons include OFFLINE; with no reasons attribute,
                            // it is skipped.
                            ScannerStateReasons reasons = (ScannerStateReasons) attribute.get(ScannerStateReasons.class);
                            if (reasons == null || reasons.scannerStateReasonSet(Severity.WARNING).contains(ScannerStateReason.OFFLINE) == false) {
                                continue;
                            }
                        }

                        // Skipped for scanner status, so the job-stop wait command that
                        // sendMessageEvent sends for this key is not sent from this path.
                        if (MessageId.MSG_SCN_LOGOUT_ORG_END_COPY == MessageId.fromString(message)) {
                            continue;
                        }

                        sendMessageEvent(message, addInfo, false);
                    }
                }
            }
        }
    }

    /**
     * 原稿関連のメッセージを表示する。
     * @param param メッセージパラメータ
     */
    private void OriginalMessageControler(ParamSet param) {
        if (param != null) {
            String message = (String) param.get("ORIGINAL_MSG");
            AdditionalInfo addInfo = (AdditionalInfo) param
                    .get("ORIGINAL_ADDINFO_KEY");

            Logger.i(TAG, "[ORIGINAL]detail Message:" + message);
            // レスポンスエラーの場合は保持しているジョブ状態に追加する
            if (param.containsKey("IS_RESPONSE_ERROR") && mJobState != null) {
                // Only the presence of IS_RESPONSE_ERROR matters, not its value. The error is
                // appended only when a job state is cached, so the two-line restore handler can
                // find it later.
                mJobState.add(new ScanJobResponseError(message, addInfo));
            }
            // Original messages are never saved and go through the same duplicate checks as every
            // other message.
            sendMessageEvent(message, addInfo, false);

        }
    }

    /**
     * 読み取り中のジョブ状態から、処理中・完了等の状態変化を取り出して処理を行う。
     * @param attributes 読み取りジョブ状態
     */
    private void onNotifyScanningJobStatus(ScanJobAttributeSet attributes) {
        if (attributes != null) {
            final ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attributes.get(ScanJobScanningInfo.class);
            // Lifecycle steps run first and jobStateMessageControler runs afterwards for every
            // state, except when PROCESSING_STOPPED is waiting on a preview. scanningInfo is read
            // here without a null check.
            switch (scanningInfo.getScanningState()) {
                case ABORTED:
                    // The ABORTED, CANCELED and COMPLETED states re-arm the white-paper message.
                    // CANCELED also closes the job-reserve dialog, the job warning dialogs and any
                    // preview.
                    mDispWhitePaperMsg = false;
                    closeDestProcessing();
                    closeProcessing(true);
                    break;

                case CANCELED:
                    mDispWhitePaperMsg = false;
                    closeJobReserve();
                    closeDestProcessing();
                    closeProcessing(true);
                    closeJobWarninglDialog();

                    // プレビュー画面を閉じる
                    closePreview();

                    break;

                case COMPLETED:
                    mDispWhitePaperMsg = false;
                    closeDestProcessing();
                    // COMPLETED is the only end state that passes FORCE false to closeProcessing;
                    // ABORTED and CANCELED pass true.
                    closeProcessing(false);
                    break;

                case PENDING:
                    closeJobReserve();
                    break;

                case PROCESSING:
                    closeJobReserve();
                    closeDestProcessing();
                    // A processing state removes the job-reserve and destination-processing
                    // screens and shows the processing screen with a SHOW_MINI of 2000.
                    showProcessing(2000, false);
                    break;

                case PROCESSING_STOPPED:
                    // A charge limit stop sends the user code, or asks for one (once per job).
                    checkChargeLimit(scanningInfo, mJobId, false);
                    // A user-requested stop of all jobs skips the delayed processing close. In
                    // every other stop, the close waits 100 ms and then re-checks the same
                    // scanning info.
                    if (!containsUserRequestAndAllJobStop(attributes)) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The check-only call ignores mJobIdList. A charge-limit stop
                                // force-closes processing, a stop waiting for the next original
                                // (with or without continue) uses FORCE true, and any other stop
                                // uses FORCE false.
                                if (checkChargeLimit(scanningInfo, null, true)) {
                                    ParamSet param = new ParamSet();
                                    param.put("FORCE", true);
                                    getUIManager().sendUIEvent(
                                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROCESSING, param));
                                } else {
                                    // show next original wait message, need close processing
                                    if (scanningInfo.getScanningStateReasons() != null
                                            && (scanningInfo.getScanningStateReasons().getReasons().contains(
                                                    ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL)
                                                    || scanningInfo.getScanningStateReasons().getReasons().contains(
                                                            ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE))) {
                                        closeProcessing(true);
                                    } else {
                                        closeProcessing(false);
                                    }
                                }
                            }
                        }, 100);
                    }
                    // When a preview operation is awaited, the preview replaces the message, and
                    // the method returns before jobStateMessageControler.
                    if (!jobProcessingStop(attributes)) {
                        return;
                    }
                    break;
                default:
                    break;
            }

            jobStateMessageControler(attributes, mJobId, false);
        }
    }

    /**
     * 印刷状態から、処理中・完了等の状態変化を取り出して処理を行う。
     * @param attributes 印刷ジョブ状態
     */
    private void onNotifyPrintingJobStatus(ScanJobAttributeSet attributes) {
        if (attributes != null) {
            ScanJobPrintingInfo printingInfo = (ScanJobPrintingInfo) attributes.get(ScanJobPrintingInfo.class);
            // Every printing state except PROCESSING closes the print progress with FORCE true.
            // PROCESSING opens it only for a sent-result printing message.
            switch (printingInfo.getPrintingState()) {
                case ABORTED:
                case CANCELED:
                case COMPLETED:
                case PENDING:
                case PROCESSING_STOPPED:
                    closePrintProcessing(true);
                    break;
                case PROCESSING:
                    // 送信結果印刷中メッセージの場合
                    if (isPrintProcessingMsg(attributes)) {
                        // 印刷が始まるときに全ダイアログを閉じる
                        closeAllDialog(false);

                        // Dialogs are closed first, except send-job error and original-remove, so
                        // the print progress is not hidden behind them; then it opens with a
                        // SHOW_MINI of 0.
                        showPrintProcessing(0);
                    }
                    break;
                default:
                    break;
            }

            // Called with a null job ID, so send-confirm messages that need a destination count
            // end processing here.
            jobStateMessageControler(attributes, null, false);
        }
    }

    private boolean isPrintProcessingMsg(ScanJobAttributeSet attributes) {
        // True if any status detail is the auto or manual sent-result printing message; the loop
        // goes on after a match, but the result stays true.
        boolean ret = false;
        ScanJobStatusDetails statusDetails = (ScanJobStatusDetails) attributes.get(ScanJobStatusDetails.class);
        if (statusDetails != null) {
            for (JobStatusDetail detail : statusDetails.getJobStatusDetails()) {
                String msg = detail.getMessage();
                if (msg != null
                        && (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_RES_PRINTING
                                || MessageId.fromString(
                                        msg) == MessageId.MSG_SCN_DELI_RES_PRINTING)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * ユーザー要求による全ジョブ停止が通知されたかを検索する。
     * @param attributes 読み取りジョブ状態
     * @return 全ジョブを停止した場合
     */
    private boolean containsUserRequestAndAllJobStop(ScanJobAttributeSet attributes) {
        // Missing reasons or missing details give false.
        ScanJobStateReasons stateReasons = (ScanJobStateReasons) attributes.get(ScanJobStateReasons.class);
        ScanJobStatusDetails statusDetails = (ScanJobStatusDetails) attributes.get(ScanJobStatusDetails.class);
        if (stateReasons == null || statusDetails == null) {
            return false;
        }

        Set<ScanJobStateReason> reasons = stateReasons.getReasons();
        for (JobStatusDetail detail : statusDetails.getJobStatusDetails()) {
            if (MessageId.fromString(detail.getMessage()) == MessageId.MSG_SCN_SCAN_ALL_OWN_JOB_STOP) {
                //停止理由がユーザー要求のみの場合
                if (reasons.size() == 1 && reasons.contains(ScanJobStateReason.USER_REQUEST)) {
                    // True only when USER_REQUEST is the single reason. Example: reasons
                    // {USER_REQUEST, WAIT_FOR_NEXT_ORIGINAL} with an all-own-job-stop detail give
                    // false.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * プレビュー操作待ちの場合にプレビュー画面を表示する。
     * @param attributes 読み取りジョブ状態
     * @return プレビューを表示した場合はfalse, それ以外はtrue
     */
    public boolean jobProcessingStop(ScanJobAttributeSet attributes) {
        // Returns false only when WAIT_FOR_ORIGINAL_PREVIEW_OPERATION is among the reasons, after
        // asking showPreview for the preview.
        ScanJobStateReasons jobStates = (ScanJobStateReasons) attributes.get(ScanJobStateReasons.class);
        ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attributes.get(ScanJobScanningInfo.class);

        if (jobStates != null) {
            Set<ScanJobStateReason> reasons = jobStates.getReasons();
            if (reasons.contains(ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)) {
                // The valid page count is used when it is non-zero, otherwise the scanned count:
                // valid 0 and scanned 3 give showPreview(3).
                if (scanningInfo.getValidPageCount() != 0) {
                    showPreview(scanningInfo.getValidPageCount());
                } else {
                    showPreview(scanningInfo.getScannedCount());
                }
                return false;
            }
        }
        return true;
    }

    private void showPreview(int validPages) {
        Logger.d(TAG, "showPreview()");
        // Does nothing when a preview is already in the popup. When the auth state is not
        // UNLIMITED, the preview is only built and held, replacing any earlier held one, and the
        // main-panel update shows it later.
        if (!isShowPreviewFragment()) {
            SmartAppCharge.AppAuthState appAuthState =
                    getUIManager().getAppService().getCharge().getAppAuthState();
            if (SmartAppCharge.AppAuthState.UNLIMITED != appAuthState) {
                mPreviewFragment = PreviewFragment.newInstance(mJobId, validPages);
            } else {
                // プレビュー画面を表示させる
                ParamSet param  = new ParamSet();
                // A new PreviewFragment for the cached job ID opens in the popup window with the
                // popup-open animation.
                param.put("FRAGMENT", PreviewFragment.newInstance(mJobId, validPages));
                param.put("FRAGMENT_ANIMATION", FragmentAnimation.ANIMATION_POPUP_OPEN);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
            }
        }
    }

    private void closePreview() {
        // プレビュー画面を閉じる
        if (isShowPreviewFragment()) {
            // The close event is sent only when a preview child exists in the popup.
            getUIManager()
                    .sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLOSE_PREVIEW, new ParamSet()));
        }
    }

    private void checkPreviewFragment() {
        // 保留中のプレビュー画面を表示させる
        if (!isShowPreviewFragment()) {
            // A held preview is shown only when no preview is already in the popup;
            // mPreviewFragment keeps its value after being shown.
            if (mPreviewFragment != null) {

                ParamSet param  = new ParamSet();
                param.put("FRAGMENT", mPreviewFragment);
                param.put("FRAGMENT_ANIMATION", FragmentAnimation.ANIMATION_POPUP_OPEN);
                getUIManager().sendUIEvent(new UIEvent(getActivity()
                        , UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

            }
        }
    }

    /**
     * 印刷処理中の進捗表示を表示する。
     * @param showMini 表示する時間
     */
    private void showPrintProcessing(int showMini) {
        ParamSet param = new ParamSet();
        param.put("SHOW_MINI", showMini);
        // The progress bar is closed before the print processing screen opens; showProcessing uses
        // the same order.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
        getUIManager().sendUIEvent(new UIEvent(getActivity()
                , ScanUIEventId.UIEVENT_SHOW_PRINT_PROCESSING, param));
    }

    /**
     * 印刷処理中の進捗表示を閉じる。
     * @param bForce 強制的に閉じる場合true
     */
    private void closePrintProcessing(boolean bForce) {
        ParamSet param = new ParamSet();
        param.put("FORCE", bForce);
        getUIManager().sendUIEvent(new UIEvent(getActivity()
                , ScanUIEventId.UIEVENT_CLOSE_PRINT_PROCESSING, param));
    }

    /**
     * 進捗処理メッセージを表示する。
     */
    private void showProcessing(int showMini, boolean isClientWare) {
        Logger.d(TAG, "showProcessing()");

        ParamSet param = new ParamSet();
        param.putInt("SHOW_MINI", showMini);
        // The activity must be attached, since the application and its job settings come from
        // getActivity().
        SmartScanApplication application = (SmartScanApplication) getActivity().getApplication();
        ScanJobSettingDataHolder settingHolder  = (ScanJobSettingDataHolder) application.getJobSettingHolder();
        // Client-ware starts always use send-only mode. Otherwise preview ON gives scan-only mode,
        // and anything else gives scan-and-send mode.
        if (isClientWare) {
            param.putInt("MODE", ProcessingFragment.TYPE_SEND_ONLY);
        } else if (settingHolder.getSelectedPreview() == OriginalPreview.ON) {
            param.putInt("MODE", ProcessingFragment.TYPE_SCAN_ONLY);   // プレビュー
        } else {
            param.putInt("MODE", ProcessingFragment.TYPE_SCAN_AND_SEND);
        }
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROCESSING, param));
    }

    /**
     * 進捗処理メッセージを閉じる。
     */
    private void closeProcessing(boolean bForce) {
        ParamSet param = new ParamSet();
        param.put("FORCE", bForce);
        // The progress bar close is sent before the processing close, and FORCE is passed only
        // with the processing close.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
        getUIManager().sendUIEvent(new UIEvent(getActivity(),UIEventId.UIEVENT_CLOSE_PROCESSING, param));
    }

    /**
     * 送信準備中を閉じる
     */
    private void closeDestProcessing() {
        // Closes the destination-processing screen with an empty param; it runs on aborted,
        // canceled, completed and processing scan states.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DEST_PROCESSING
                , new ParamSet()));
    }

    /**
     * ジョブ予約を表示する。
     */
    private void showJobReserve() {
        Logger.d(TAG, "showJobReserve()");
        ParamSet param = new ParamSet();
        // No additional info or response-error marker is set, so this reaches sendMessageEvent as
        // a plain, unsaved message.
        param.put("ORIGINAL_MSG", MessageId.MSG_SCN_START_RESERVE_DLG_MESSAGE.toString());
        OriginalMessageControler(param);
    }

    /**
     * ジョブ予約を閉じる
     */
    private void closeJobReserve() {
        Logger.d(TAG, "closeJobReserve()");
        ParamSet param = new ParamSet();
        // Closes the reserve dialog by its tag; the receiver decides what to do when none is open.
        param.put("FRAGMENT_TAG", "MESSAGE_JOB_RESERVE");
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                UIEventId.UIEVENT_CLOSE_DIALOG, param));
    }

    /**
     * 認証ダイアログを表示する。
     * @param param
     */
    private void showAuthDialog(ParamSet param) {
        // The panel array defaults to empty when absent; it is logged, then read again for the
        // dialog.
        String[] panelSets = param.getStringArray("PANEL_ARRAY", new String[] {});
        for (String panel : panelSets) {
            Logger.i("showAuthDialog", panel.toString());
        }

        SmartAppJob job = getUIManager().getAppService().getJobs().getCurrentJob();

        AuthBlueDialogFragment.Builder builder = new AuthBlueDialogFragment.Builder();
        builder.setPositiveButton(R.string.txid_scmn_b_job_start, ScanUIEventId.UIEVENT_AUTH_CHECK, false)
            .setPanelId(param.getStringArray("PANEL_ARRAY", new String[] {}))
            .setAutoResetTimerStop(true);

        // A reset button (UIEVENT_CLICK_CANCEL) is added only while the current job is RUNNING;
        // the start button always sends UIEVENT_AUTH_CHECK.
        if (job != null && job.getJobState() == SmartAppJob.JobState.RUNNING) {
            builder.setNegativeButton(R.string.txid_scan_d_bt_job_reset, ScanUIEventId.UIEVENT_CLICK_CANCEL, true);
        }
        mFragment = builder.build();

        ParamSet params = new ParamSet();
        // Shown directly rather than through sendMessageEvent, so the auth dialog is not added to
        // the shown-dialog list and is not checked for duplicates.
        params.put("DIALOG_FRAGMENT", mFragment);
        params.put("FRAGMENT_TAG", "MESSAGE_AUTH");
        params.put("FRAGMENT_ALLOW_STATELOSS", true);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, params));
    }

    /**
     * プロテクト解除のダイアログを表示する。
     * @param param
     */
    private void showProtectDialog(ParamSet param) {
        // A missing ORIGINAL_MSG becomes "" before the lookup. Each of the three recognised
        // messages sets its own text, buttons and dialog type, and no button sends an event.
        MessageId message
                = MessageId.fromString(param.getString("ORIGINAL_MSG", ""));

        ProtectBlueDialogFragment.Builder builder = new ProtectBlueDialogFragment.Builder();
        builder.setAutoResetClose(true);
        if (MessageId.MSG_TITLE_PROTECT_CODE_INPUT == message) {
            // 保護コード入力
            builder.setMessage(R.string.txid_scan_d_input_protect_code)
                .setPositiveButton(R.string.txid_scmn_b_job_start, null, false)
                .setNegativeButton(R.string.txid_scmn_b_011, null, false)
                .setDialogType(ProtectBlueDialogFragment.ARGS_TYPE_PROTECTION);
        } else if (MessageId.MSG_SCN_FOLDER_PASSWORD_INPUT == message) {
            // フォルダパスワード入力
            builder.setMessage(R.string.txid_scan_d_input_folder_password)
                .setPositiveButton(R.string.txid_scmn_b_005, null, false)
                .setNegativeButton(R.string.txid_scmn_b_011, null, false)
                .setDialogType(ProtectBlueDialogFragment.ARGS_TYPE_FOLDER_PASSWORD);
        } else if (MessageId.MSG_SCN_LDAP_SEARCH_LOGIN == message) {
            // 外部サーバー参照時、ログインユーザー名・パスワード入力
            builder.setMessage(R.string.txid_scmn_d_enter_name_pswd)
                .setPositiveButton(R.string.txid_scmn_b_login, null, false)
                .setNegativeButton(R.string.txid_scmn_b_011, null, false)
                .setDialogType(ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN);
        }

        // Also bypasses sendMessageEvent, so this dialog is shown under the protect tag without
        // being tracked as a shown dialog.
        mFragment = builder.build();

        ParamSet params = new ParamSet();
        params.put("DIALOG_FRAGMENT", mFragment);
        params.put("FRAGMENT_TAG", "MESSAGE_PROTECT");
        params.put("FRAGMENT_ALLOW_STATELOSS", true);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, params));
    }

    /**
     * ジョブ状態から表示するメッセージか判断する
     * 白紙メッセージは処理中・処理停止中のみ、送信結果メッセージは印刷上限のみ表示する
     * @param info 読み取りジョブ情報
     * @param msg メッセージ
     * @return 表示するならtrue
     */
    private boolean checkJobStatusMessage(ScanJobScanningInfo info, String msg) {
        // A white-paper message passes only in PROCESSING or PROCESSING_STOPPED, and a null
        // message always passes this part. Example: WHITE_PAPER with the job COMPLETED gives
        // false.
        boolean isWhitePaperOk = msg == null
                || MessageId.fromString(msg) != MessageId.MSG_SCN_WHITE_PAPER
                || (info != null
                        && (info.getScanningState() == ScanJobState.PROCESSING
                                || info.getScanningState() == ScanJobState.PROCESSING_STOPPED));
        // Of the sent-result messages, only the SP print-limit message is shown from job status;
        // the rest are rejected here.
        return isWhitePaperOk
                && (!MessageCreater.isSentResultMsg(msg)
                        || MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PRINT_LIMIT);
    }

    /**
     * 送信確認＆アクションが必要なメッセージの取得
     * @param message メッセージ
     * @return アクションが必要なメッセージならtrue
     */
    private boolean isSendConfirm(String message) {
        // Ten message IDs count as send confirmations: the delivery errors, all-blank page and
        // both mail-size-over messages.
        MessageId mId = MessageId.fromString(message);
        return  (MessageId.MSG_SCN_DELI_HOST_ERROR == mId
                || MessageId.MSG_SCN_DELI_BUFFER_FULL_CANCEL == mId
                || MessageId.MSG_SCN_DELI_CNCT_ERR == mId
                || MessageId.MSG_SCN_DELI_CERTIFI_ERR == mId
                || MessageId.MSG_SCN_DELI_HDD_FULL == mId
                || MessageId.MSG_SCN_DELI_SEND_ERR == mId
                || MessageId.MSG_SCN_DELI_HOST_ERROR_RETRY == mId
                || MessageId.MSG_SCN_SCAN_ALL_BLANK_PAGE == mId
                || MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER == mId
                || MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER == mId);
    }

    /**
     * ジョブIDごとにエラー宛先数が増えたか確認する
     * @param jobId ジョブID
     * @param sendingInfo 送信情報
     * @return 新たなエラー宛先があればtrue
     */
    private boolean checkSendDestCount(String jobId, ScanJobSendingInfo sendingInfo) {
        boolean ret = false;
        // A null job ID or null sending info gives false, so the message is not shown.
        if (jobId == null || sendingInfo == null) {
            return ret;
        }
        Integer cDest = sendingInfo.getSentDestinationCount();
        Integer cDestErr = sendingInfo.getErroredDestinationCount();
        Integer tDest = sendingInfo.getTotalDestinationCount();
        Integer preErrCount = mSendJobMap.get(jobId);

        // If any of the three counts is missing, the result is true and the map is not touched.
        if (cDest != null && cDestErr != null && tDest != null) {
            //最初のエラーの場合
            if (preErrCount == null) {
                // The first sight of a job starts it at zero, so any errored destination at all
                // counts as new.
                preErrCount = 0;
                mSendJobMap.put(jobId, preErrCount);
            }
            //前回からエラー宛先が増えたか判断
            if (preErrCount < cDestErr) {
                // Example: total 5, sent 2, errored 1 on first sight gives 0 < 1, so true, and 1
                // is stored. A second report with errored 1 gives false. Sent 3, errored 2 gives
                // true.
                ret = true;
            }

            // 全ての宛先の送信が終わった場合、記録を削除する
            if (tDest <= cDest + cDestErr) {
                // Once sent plus errored reaches the total (3 + 2 >= 5 in the example), the job's
                // entry is removed; otherwise the current errored count is stored for the next
                // comparison.
                mSendJobMap.remove(jobId);
            } else {
                mSendJobMap.put(jobId, cDestErr);
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * プレビューのFragmentが表示されているか
     * @return 表示されていればtrue
     */
    private boolean isShowPreviewFragment() {
        boolean ret = false;

        // Walks the popup's slider children by the tags "CHILD:0" to "CHILD:n-1" and stops at the
        // first PreviewFragment; with no popup, the result is false.
        PopupFragment popupFragment =
                (PopupFragment) getFragmentManager().findFragmentById(R.id.smartapp_main_popupwindow);
        if (popupFragment != null) {
            int sliderCnt = popupFragment.getFragmentSlider().getSliderCount();
            for (int i = 0; i < sliderCnt; i++) {
                String itemTag = "CHILD:" + i;
                Fragment fragChild =
                        popupFragment.getFragmentSlider().getFragmentSliderManager().findFragmentByTag(itemTag);
                if (fragChild instanceof PreviewFragment) {
                    ret = true;
                    break;
                }

            }
        }

        return ret;
    }

    /**
     * カウントダウンメッセージの判定
     * @param message メッセージID
     * @return カウントダウンメッセージならtrue
     */
    private boolean isCountDownMessage(String message) {
        // True for the SADF and non-SADF countdown wait messages, which get the remaining-wait
        // time as additional info.
        MessageId mId = MessageId.fromString(message);
        return MessageId.MSG_SCN_SCAN_SADF_CTDN_WAIT == mId
                || MessageId.MSG_SCN_SCAN_NON_SADF_CTDN_WAIT == mId;
    }

    /**
     * ADFセンサーレス原稿サイズ設定メッセージの判定
     * @param message メッセージID
     * @return ADFセンサーレス原稿サイズ設定メッセージならtrue
     */
    private boolean isAdfSensorlessMessage(String message) {
        // Matches only the ADF sensorless original-size message, which gets the scanned count as
        // additional info.
        MessageId mId = MessageId.fromString(message);
        return MessageId.MSG_SCN_ADF_SENSORLESS_ORG_SIZE_SET == mId;
    }

    /**
     * 白紙メッセージを閉じる。
     */
    private void closeWhitePaperDialog() {
        // Run 5000 ms after the white-paper message is shown; it closes by tag and leaves
        // mDispWhitePaperMsg set.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_WHITE_PAPER");
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
    }

    /**
     * 一時停止中に2ラインが復旧可能なメッセージかを判断する。
     * @return 復旧可能ならtrue
     */
    private boolean isRestoreProcessingStopMessage() {
        // True only when the cached job is PROCESSING_STOPPED and has scanned at least one page;
        // no cached state or no scanning info gives false.
        if (mJobState != null) {
            //保存されているJOB状態を取得
            ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) mJobState.get(ScanJobScanningInfo.class);
            if (scanningInfo != null && scanningInfo.getScannedCount() > 0) {
                //最新のJOBが処理停止状態なら
                if (scanningInfo.getScanningState() == ScanJobState.PROCESSING_STOPPED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Command with no parameters that asks the scan service to cancel sent-result printing.
     */
    private class SmartCancelSentResultPrittingCommand extends SmartAppCommand {
        public SmartCancelSentResultPrittingCommand() {
            super(SmartAppCmdId.REQUEST_CANCEL_SENT_RESULT_PRINTTING);
        }
    }

    /**
     * Command with no parameters that asks the scan service to set sent-result printing to idle.
     */
    private class SmartSentResultPrittingIdleCommand extends SmartAppCommand {
        public SmartSentResultPrittingIdleCommand() {
            super(SmartAppCmdId.REQUEST_PRINT_SENT_RESULT_IDLE);
        }
    }

    private void setJobStopedWaitCommand() {
        // Sent to the scan service when sendMessageEvent shows the logout message about ending
        // original copy.
        SmartJobWaitStopCommand command = new SmartJobWaitStopCommand();
        ScanUIManager uiManager = (ScanUIManager) getUIManager();
        uiManager.getScanService().executeCommand(command);
    }

    /**
     * ジョブ停止待ちを要求するコマンド
     */
    private class SmartJobWaitStopCommand extends SmartAppCommand {
        /**
         * Carries only its command ID; sent to the scan service by setJobStopedWaitCommand.
         */
        public SmartJobWaitStopCommand() {
            super(SmartAppCmdId.REQUEST_JOB_STOPED_WAIT);
        }
    }

}
