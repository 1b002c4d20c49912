/*
 * Drives one scan-and-send job on the device through the SDK's ScanJob handle. actStartJob builds
 * a request attribute set from the application's job, destination, configuration and auth holders
 * and submits it; later commands continue, cancel, end, stop-wait or resend the user code on the
 * same handle. A listener registered in the constructor receives job push events, caches the
 * latest attribute set in mAttributes and forwards it to the service as job-state and job-ending
 * events tagged with mJobId. Recovery rebinds the handle to an existing job id and reads that
 * job's status over a REST request to decide whether it is still running. Scan exceptions become
 * auth-restriction or error-message events, and init and destroy both detach the listener and drop
 * the handle.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoCorrectJobSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Ocr;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.RestrictionPanelId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobOcringInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobSendingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobListener;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

public class SmartScanJob extends SmartAppJob {
    private static final String TAG = "SC:AP:ScanJob";

    /**
     * ParamSet key under which getjobInfo stores the job status body and from which
     * requestJobRecovery reads it back.
     */
    static final String KEY_JOB_INFO = "job_info";

    private final SmartScanService mAppService;
    /**
     * SDK job handle created in the constructor; initJob sets it to null, so every later call on
     * it needs a new instance of this class.
     */
    private ScanJob mScanJob;
    private ScanJobListener mScanJobListener;
    /**
     * Stays null until a scan request succeeds or recovery supplies an id; the listener copies it
     * into every event, so events arriving earlier carry a null JOBID.
     */
    private String mJobId;
    /**
     * Assigned only in actContinueJob, from the application's job setting holder.
     */
    private ScanJobSettingDataHolder mScanSettingDataHolder;
    protected int mScannedPages;
    /**
     * Set once a stop-wait request succeeds; requestJobStopedWait skips the SDK call while it is
     * true, and requestJobContinue clears it so the next pause can be requested again.
     */
    private boolean mIsStopedWaitingScanJob;
    /**
     * Set by actCancelJob only for an accepted preview cancel; notifyJobEnd reports it once and
     * resets it.
     */
    private boolean mIsPreviewCancel;

    /** 本サービスで管理しているジョブの属性セットを保持します。*/
    private ScanJobAttributeSet mAttributes;


    /**
     * Registering the listener here, before any scan request, lets push events for the job reach
     * the service from the first state change.
     */
    public SmartScanJob(SmartScanService service) {
        super(service);
        mAppService = service;
        mScanJob = new ScanJob();
        mScanJobListener = new ScanJobListenerImpl();

        mJobId = null;
        mIsStopedWaitingScanJob = false;
        mIsPreviewCancel = false;

        // ジョブリスナー登録し、Push通知受信可能状態に設定します。
        mScanJob.addScanJobListener(mScanJobListener);
    }

    /**ジョブ開始*/
    protected void actStartJob() {

        // The holders are fetched from the application on each start, so the request reflects the
        // selections current at the moment the job begins.
        SmartScanApplication scanApplication =
                (SmartScanApplication) mAppService.getApplication();
        ScanJobSettingDataHolder scanSetDataHolder =
                (ScanJobSettingDataHolder) scanApplication.getJobSettingHolder();
        ScanDestinationSettingDataHolder destSetDataHolder =
                (ScanDestinationSettingDataHolder) scanApplication.getDestinationSettingDataHolder();
        ScanConfigurationDataHolder configHolder =
                (ScanConfigurationDataHolder)scanApplication.getConfigurationDataHolder();
        AuthSettingDataHolder auth = scanApplication.getAuthSettingDataHolder();

        // Conditional sub-settings below (custom size lengths, fitting size, dropout setting,
        // erase, OCR and divide settings) are added only when their parent switch is on; the
        // parent value itself is always added.
        ScanRequestAttributeSet requestAttributes = new HashScanRequestAttributeSet();
        // 自動補正ジョブ設定をONとします。
        requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON);

        // Fixes the job to scan and then send, regardless of the user's selections.
        requestAttributes.add(JobMode.SCAN_AND_SEND);
        requestAttributes.add(scanSetDataHolder.getSelectedColorValue());
        requestAttributes.add(scanSetDataHolder.getSelectedSideValue());
        requestAttributes.add(scanSetDataHolder.getSelectedPreview());
        requestAttributes.add(scanSetDataHolder.getSelectedResolutionValue());
        requestAttributes.add(scanSetDataHolder.getSelectedOriginalOrientationValue());
        requestAttributes.add(scanSetDataHolder.getSelectedOriginalReverseOrientation());
        // 原稿サイズ
        ScanSettingData sizedata =  scanSetDataHolder.getSelectedOriginalSize();
        if(sizedata.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString()) ||
                   sizedata.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
            // 横送り方向長さ
            requestAttributes.add(scanSetDataHolder.getCustomXValue());
            // 縦送り方向長さ
            requestAttributes.add(scanSetDataHolder.getCustomYValue());
            requestAttributes.add(scanSetDataHolder.getSelectedOriginalSizeCustomVerticalAutoDetect());
        }
        requestAttributes.add(scanSetDataHolder.getSelectedOriginalSizeValue());
        requestAttributes.add(scanSetDataHolder.getSelectedFileSettingValue());
        requestAttributes.add(scanSetDataHolder.getSelectedScanMethodValue());
        requestAttributes.add(scanSetDataHolder.getSelectedLastPageOneSided());
        requestAttributes.add(scanSetDataHolder.getSelectedSkipBackSide());
        requestAttributes.add(scanSetDataHolder.getSelectedScanStamp());
        requestAttributes.add(scanSetDataHolder.getPdfSetting());

        // Added with its no-argument constructor, so the job uses whatever period that class
        // carries by default.
        requestAttributes.add(new JobStoppedTimeoutPeriod());

        requestAttributes.add(scanSetDataHolder.getMagnification());
        // The fitting size accompanies the magnification only when its value is the string
        // "fitting"; any other magnification sends the mode alone.
        if(scanSetDataHolder.getMagnification().getValue().equals("fitting")){
            requestAttributes.add(scanSetDataHolder.getMagnificationSize());
        }

        requestAttributes.add(scanSetDataHolder.getSelectedDropoutColor());
        // Compared by reference to the DropoutColor.ON constant, so the dropout color setting is
        // added only when the holder returns that same instance.
        if(scanSetDataHolder.getSelectedDropoutColor() == DropoutColor.ON)
        {
            requestAttributes.add(scanSetDataHolder.getSelectedDropoutColorSetting());
        }

        requestAttributes.add(scanSetDataHolder.getSelectedManualDensity());

        requestAttributes.add(scanSetDataHolder.getSelectedAutoDensity());

        //中消し
        requestAttributes.add(scanSetDataHolder.getSelectedEraseCenter());
        // Erase center and erase border below compare by value string rather than by instance.
        if(scanSetDataHolder.getSelectedEraseCenter().getValue().equals(EraseCenter.ON.getValue())) {
            requestAttributes.add(scanSetDataHolder.getEraseCenterSetting());
        }

        //枠消し
        requestAttributes.add(scanSetDataHolder.getSelectedEraseBorder());
        if(scanSetDataHolder.getSelectedEraseBorder().getValue().equals(EraseBorder.ON.getValue())) {
            requestAttributes.add(scanSetDataHolder.getEraseBorderSetting());
        }

        //OCR
        Ocr ocr = scanSetDataHolder.getSelectedOcr();
        requestAttributes.add(ocr);
        if(ocr == Ocr.ON){
            requestAttributes.add(scanSetDataHolder.getOcrSetting());
        }
        // This overload, fed with model name, host name and login user name, is used only to
        // choose the secured PDF setting; it is not added to the request.
        FileSetting file = scanSetDataHolder.
                getSelectedFileSettingValue(scanSetDataHolder.getModelName() , configHolder.getHostName() , auth.getLoginUserName());
        String resource = scanSetDataHolder.getSelectedPdfType().getResource();
        // Exactly one secured PDF attribute is added: for example PDF format with the "pdf_a" type
        // gives the invalid setting, while PDF with any other type, another format, or a null file
        // setting gives the normal one.
        if (file != null && FileSetting.FileFormat.PDF == file.getFileFormat()
                && "pdf_a".equals(resource)) {
            requestAttributes.add(scanSetDataHolder.getSecuredPdfInvalidSetting());
        } else {
            requestAttributes.add(scanSetDataHolder.getSecuredPdfSetting());
        }
        //宛先設定
        DestinationSetting destSet = new DestinationSetting();
        // Items are copied under the holder's destination lock so the list is not changed by
        // another thread while it is iterated.
        synchronized (destSetDataHolder.getDestinationLock()) {
            for(DestinationSettingItem destSetItem
                    : destSetDataHolder.getDestinationSetting().getItems()) {
                destSet.add(destSetItem);
            }
        }
        requestAttributes.add(destSet);

        // EmailSetting
        EmailSetting emailSet = new EmailSetting();
        // The selected values are cast to Boolean, so each holder value must be a Boolean or the
        // cast throws ClassCastException.
        emailSet.setSmimeSignature(
                (Boolean) scanSetDataHolder.getSelectedSmimeSignature().getValue());

        emailSet.setSmimeEncryption(
                (Boolean) scanSetDataHolder.getSelectedSmimeEncryption().getValue());

        emailSet.setReceptionNotice(
                (Boolean)scanSetDataHolder.getSelectedReceptionNotice().getValue());

        //ファイルメール添付方法
        if(scanSetDataHolder.getSelectedFileEmailingMethod() != null) {
            // URLリンクがONかつユーザー指定の場合のみ、選択値を使用。
            String urlLink = configHolder.getScanConfig().getDownloadFileDirectlyFromUrlLink();
            // Read together with the URL-link setting to decide whose emailing method wins; the
            // whole block is skipped when the user has no selection.
            String configMethod = configHolder.getScanConfig().getFlieEmailingMethod();
            String urlLinkOn = ScanConfigurationDataHolder.DownloadFileDirectlyFromUrlLink.ON.getValue();
            String setByUser = ScanConfigurationDataHolder.ConfigFileEmailingMethod.SET_BY_USER.getValue();
            // Example: URL link ON and configured method SET_BY_USER sends the user's selected
            // resource; any other combination sends the configured method, which may itself be
            // null.
            if (urlLink != null && urlLink.equals(urlLinkOn)
                    && configMethod != null && configMethod.equals(setByUser)) {
                emailSet.setFileEmailingMethod(scanSetDataHolder.getSelectedFileEmailingMethod().getResource()
                        .toString());
            } else {
                emailSet.setFileEmailingMethod(configMethod);
            }
        }

        //本文の設定
        if(!scanSetDataHolder.getSelectedEmailBodyType().equals(EmailSetting.Body.NONE.getValue())){
            // NONE adds no body, DIRECT sends the typed text, and any other selected value is
            // passed on as a registered body identifier.
            if(scanSetDataHolder.getSelectedEmailBodyType().equals(EmailSetting.Body.DIRECT.getValue())){
                emailSet.setBody(scanSetDataHolder.getSelectedEmailBody());
            }else{
                emailSet.setRegistrationBody(scanSetDataHolder.getSelectedEmailBodyType());
            }
        }
        //件名
        emailSet.setSubject(scanSetDataHolder.getSelectedEmailSubject());
        // 送信者の名前・電子メールアドレスを電子メール送信時に付加するか
        Entry senderEntry = destSetDataHolder.getSenderEntry();

        Entry loginEntry = auth.getLoginUserEntry();
        // ユーザー認証で電子メールアドレスが登録されていればログインユーザーのアドレスを付ける
        if (auth.getUserCode() != null && loginEntry != null &&  loginEntry.getMailData().getMailAddress() != null){
            emailSet.setSenderEntryId(loginEntry.getEntryId());
        }else if(senderEntry != null){
            emailSet.setSenderEntryId(senderEntry.getEntryId());
        }
        requestAttributes.add(emailSet);
        // 分割
        requestAttributes.add(scanSetDataHolder.getSelectedDivide());
        // 分割 [する]の場合
        if(scanSetDataHolder.getSelectedDivide().getValue().equals(Divide.ON.getValue())){
            requestAttributes.add(scanSetDataHolder.getDivideSetting());
        }

        // ネガポジ反転
        requestAttributes.add(scanSetDataHolder.getSelectedNegativePositiveReversal());
        // 鏡像
        requestAttributes.add(scanSetDataHolder.getSelectedMirrorImage());
        //薄紙
        requestAttributes.add(scanSetDataHolder.getSelectedThinPaper());

        // Logs every attribute except the secured PDF and destination settings, which are skipped
        // by name.
        logPrintScanRequestAttribute((HashScanRequestAttributeSet)requestAttributes);

        boolean result = false;
        try {
            Log.i(TAG, "scan requesting...");
            // The user code from the auth holder is passed as is and may be null when no user is
            // identified.
            result = mScanJob.scan(requestAttributes , auth.getUserCode());
            Log.i(TAG, "scan requested. result=" + result);
            // 宛先履歴登録
            if ( result == true && (!auth.isLoginState()|| (auth.isLoginState() && !auth.getScannerAuth()))) {
                // Takes the service's destination holder under its destination lock before
                // appending the current destinations to the manual history.
                synchronized (mAppService.getDestinationSettingDataHolder().getDestinationLock()) {
                    ScanDestinationSettingDataHolder destSetting =
                            mAppService.getDestinationSettingDataHolder();
                    destSetting.getManualDestinationHistoryDataManager().addHistoryData(destSetting.getDestinationSetting());
                }
            }
        } catch (ScanException e) {
            // A failed request leaves result false, so besides the restriction and error events
            // the else branch below also reports a job-start error.
            e.printStackTrace();
            checkRestrictPanelInfo(e);
            checkErrorDetails(e, true);
        }

        if(result) {
            // On acceptance the job id is captured, the request set is stored as the running job's
            // settings, the pending condition set is cleared and the start counter is incremented.
            mJobId = mScanJob.getCurrentJobId();
            mAppService.notifyEvent(SmartAppJob.LocalEventId.NOTIFY_JOB_RUNNING , null);
            scanSetDataHolder.setScanRequestAttributeSet(requestAttributes);
            scanSetDataHolder.clearScanConditionAttributeSet();
            scanApplication.notifyAppCounter(SmartScanApplication.COUNTER_INDEX_JOB_START);
        } else {
            // ジョブ開始エラー発生時
            ParamSet param = new ParamSet();
            // JOB_START_ERR tells the receiver of NOTIFY_JOB_ENDING that the job never started.
            param.putBoolean("JOB_START_ERR", true);
            mAppService.notifyEvent(SmartAppJob.LocalEventId.NOTIFY_JOB_ENDING, param);
        }
    }

    /**ジョブキャンセル*/
    protected void actCancelJob(SmartAppCommand command) {
        // Reset first so a flag left by an earlier cancel cannot be reported for this one.
        mIsPreviewCancel = false;
        try {
            Log.i(TAG, "scan cancelrequesting...");
            boolean result = mScanJob.cancelScanJob();
            // Only the presence of the PREVIEW_CANCEL key matters, not its value, and the flag is
            // set only when the SDK accepted the cancel.
            if ((result) && (command.getParams().containsKey("PREVIEW_CANCEL"))) {
                mIsPreviewCancel = true;
            }
            Log.i(TAG, "scan cancel requested. result=" + result + " previewCancel=" + mIsPreviewCancel);
        } catch (ScanException e) {
            e.printStackTrace();
        }
    }

    /**ジョブ継続*/
    protected void actContinueJob(SmartAppCommand command) {

        // ジョブ属性セットから、ジョブステータスを取得します。
        boolean result = false;
        // The paused check below reads the scanning info from this attribute set fetched at call
        // time.
        ScanJobAttributeSet attributes = mScanJob.getJobAttributes(false);
        ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo) attributes.get(ScanJobScanningInfo.class);

        // スキャンジョブのステータスが"一時停止中"の場合のみ
        // 設定を更新し、スキャン再開します。
        if (scanningInfo.getScanningState() == ScanJobState.PROCESSING_STOPPED) {
           // グローバル変数に保持した現在のジョブの設定値を取得します。
           mScanSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication)mAppService.getApplication())
                       .getJobSettingHolder();
           // The condition set gathered while the job was paused is sent as the continuation
           // settings; on success it becomes the update set and the pending set is cleared.
           HashScanRequestAttributeSet scanReqAttribute = mScanSettingDataHolder.getScanConditionAttributeSet();

            try {
                Log.i(TAG, "scan continue requesting...");
                result = mScanJob.continueScanJob(scanReqAttribute);
                Log.i(TAG, "scan continue requested. result=" + result);
                if(result) {
                    // 継続成功時、アプリ独自クラスでScanRequestAttributeSetを保持。
                    mScanSettingDataHolder.setUpdateScanRequestAttributeSet(scanReqAttribute);
                    mScanSettingDataHolder.clearScanConditionAttributeSet();
                }
            } catch (ScanException e) {
                e.printStackTrace();
                checkRestrictPanelInfo(e);
                // Passing false means an unclassified error is reported with a null param instead
                // of the generic other-error message.
                checkErrorDetails(e, false);
            } finally {
                // Written in finally so the caller gets false even when the SDK throws; when the
                // job is not paused no RESULT key is written at all.
                command.getResults().putBoolean("RESULT", result);
            }
        }
    }

    /**ジョブエンド*/
    protected void actEndJob() {
        try {
            Log.i(TAG, "scan end requesting...");
            // The result is only logged; a refusal or exception leaves the job state to the
            // listener events.
            boolean result = mScanJob.endScanJob();
            Log.i(TAG, "scan end requested. result=" + result);
        } catch (ScanException e) {
            e.printStackTrace();
        }
    }

    /**プレビューエンド*/
    protected void actEndPreview() {
        try {
            Log.i(TAG, "preview end requesting...");
            boolean result = mScanJob.endPreviewScanJob();
            Log.i(TAG, "preview end requested. result=" + result);
        } catch (ScanException e) {
            e.printStackTrace();
        }
    }

    /**ジョブ一時停止待機*/
    protected void actJobStopedWait() {
        try {
            Log.i(TAG, "scan stoped wait requesting...");
            // On success the flag is raised so repeated stop-wait requests are not sent until the
            // job is continued.
            boolean result = mScanJob.stopedWaitingScanJob(null);
            Log.i(TAG, "scan stoped wait. result=" + result);
            if (result) {
                mIsStopedWaitingScanJob = true;
            }
        } catch (ScanException e) {
            e.printStackTrace();
        }
    }

    // Debug用。スキャン設定のログ
    private void logPrintScanRequestAttribute(HashScanRequestAttributeSet hashAttr){
        // Debug output of the final request set, excluding secured PDF and destination settings by
        // attribute name.
        for(ScanRequestAttribute list : hashAttr.getList()){
            if(!"securedPdfSetting".equals(list.getName()) && !"destinationSetting".equals(list.getName())){
                Logger.i(TAG, "Name:" + list.getName() + ",Value:" + list.getValue());
            }
        }
    }


    /**
     * Releases this job's SDK resources: removes the listener, drops the handle and id, and clears
     * the stored request set when the application is still available.
     */
    protected void initJob() {

        // ScanJobListener解除
        if (mScanJobListener != null) {
            mScanJob.removeScanJobListener(mScanJobListener);
        }

        // After this no SDK call can be made through this instance.
        mScanJob = null;
        mJobId = null;

        // スキャン設定をnullに。
        SmartScanApplication scanApplication = (SmartScanApplication)mAppService.getApplication();
        if(scanApplication != null){
            ScanJobSettingDataHolder scanSetDataHolder
                            = (ScanJobSettingDataHolder) scanApplication.getJobSettingHolder();
            scanSetDataHolder.setScanRequestAttributeSet(null);
        }
    }

    @Override
    protected void init() {
        Logger.d(TAG, "## DEBUG ## init");

        // init and destroy both reduce to initJob, so either leaves the object in the same
        // released state.
        initJob();
    }

    @Override
    protected void destroy() {
        Logger.d(TAG, "## DEBUG ## destroy");

        initJob();
    }

    @Override
    protected String getJobId() {
        Logger.d(TAG, "## DEBUG ## getJobId");
        // Returns null before a successful start or recovery and after initJob.
        return mJobId;
    }

    @Override
    protected void requestJobStart() {
        Logger.d(TAG, "## DEBUG ## requestJobStart");

        // All request building and submission happens synchronously inside actStartJob.
        actStartJob();
    }

    /**
     * Order matters: the id is stored, the handle is rebound to it, and only then is the status
     * fetched, so later events and commands refer to the recovered job.
     */
    @Override
    protected void requestJobRecovery(String jobId) {
        Logger.d(TAG, "## DEBUG ## requestJobRecovery");
        //jobIDの更新
        mJobId =jobId;
        //新しいjobIDをsetScanJob
        mScanJob.setScanJob(mJobId);
        //getScannerJobStatus
        ParamSet jobInfo = getjobInfo(mJobId);
        GetJobStatusResponseBody jobInfoBody  = (GetJobStatusResponseBody)jobInfo.get(KEY_JOB_INFO);

        ParamSet param = new ParamSet();
        if(jobInfoBody != null) {
            GetJobStatusResponseBody.ScanningInfo scanningInfo = jobInfoBody.getScanningInfo();
            if (scanningInfo != null) {
                String jobStatus = scanningInfo.getJobStatus();
                // The attribute set is built from the whole body, while the running-or-ending
                // decision uses only the scanning info's job status string.
                ScanJobAttributeSet attribute = jobStatusResponseToAttributes(jobInfoBody);
                param.put("JOBID", mJobId);
                param.put("JOB_STATE", attribute);
                Logger.d(TAG,"requestJobRecovery SendEvent !!");
                // jobInitRunningステータスへ遷移
                if (jobStatus != null && (jobStatus.equals(ScanJobState.PENDING.toString())
                        || jobStatus.equals(ScanJobState.PROCESSING.toString())
                        || jobStatus.equals(ScanJobState.PROCESSING_STOPPED.toString()))) {
                    // Reached for PENDING, PROCESSING or PROCESSING_STOPPED, compared by their
                    // string forms; the service is first told the job is running, then given its
                    // state.
                    mAppService.notifyEvent(LocalEventId.NOTIFY_JOB_RUNNING, null);
                    mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE, param);
                // jobInitEndingステータスへスライド
                } else {
                    // Any other status, including a null one, is treated as finished: ending is
                    // notified before the state, both with the same param.
                    mAppService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, param);
                    mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE, param);
                }
            }
        }
        // 復帰イベント通知
        mAppService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_JOB_RECOVERY, param);
        ((SmartScanJobs)mAppService.getJobs()).clearRecoveryJobId();
    }

    /**
     *<pre>
     * イベントData部のScanJobAttributeSet作成
     *</pre>
     */
    private ScanJobAttributeSet jobStatusResponseToAttributes(
            GetJobStatusResponseBody response) {
        // A null response yields an empty set; otherwise each section is converted and added
        // through putTo, so sections absent from the response leave no attribute of that class in
        // the set.
        ScanJobAttributeSet jobAttributes = new HashScanJobAttributeSet();
        if (response == null) {
            return jobAttributes;
        }

        putTo(jobAttributes,
                ScanJobState.fromString(response.getJobStatus()));
        putTo(jobAttributes,
                ScanJobStateReasons.getInstance(response.getJobStatusReasons()));
        putTo(jobAttributes,
                ScanJobStatusDetails.getInstance(response.getJobStatusDetails()));
        putTo(jobAttributes,
                RestrictionPanelId.getInstance(response.getRestrictionPanelId()));
        putTo(jobAttributes,
                ScanJobScanningInfo.getInstance(response.getScanningInfo()));
        putTo(jobAttributes,
                ScanJobOcringInfo.getInstance(response.getOcringInfo()));
        putTo(jobAttributes,
                ScanJobSendingInfo.getInstance(response.getSendingInfo()));

        return jobAttributes;
    }

    /**
     * Skips null conversions so the attribute set never holds a null entry.
     */
    private void putTo(ScanJobAttributeSet attributeSet, ScanJobAttribute attribute) {
        if(attribute != null) {
            attributeSet.add(attribute);
        }
    }

    /**
     * スキャンジョブの情報取得
     */
    private ParamSet getjobInfo(String id){

        // Queries the job status with the application's product id in the X-Application-Id header;
        // only a 200 response stores the body, and other status codes or exceptions return an
        // empty set.
        Job job = new Job(id);
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        Request request = new Request();
        request.setHeader(header);

        ParamSet param = new ParamSet();

        try {
            Response<GetJobStatusResponseBody>  response = job.getJobStatus(request);

            if(response.getResponse().getStatusCode() == 200)
                param.put(KEY_JOB_INFO, response.getBody());

        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return param;

    }

    @Override
    protected void requestJobCancel(SmartAppCommand command) {
        Logger.d(TAG, "## DEBUG ## requestJobCancel");
        actCancelJob(command);
    }

    @Override
    protected void requestJobContinue(SmartAppCommand command) {
        Logger.d(TAG, "## DEBUG ## requestJobContinue");
        // Clearing before the continue lets a later pause be followed by a new stop-wait request.
        mIsStopedWaitingScanJob = false;
        actContinueJob(command);
    }

    @Override
    protected void requestJobEnd() {
        Logger.d(TAG, "## DEBUG ## requestJobEnd");
        actEndJob();
    }

    @Override
    protected void requestPreviewEnd() {
        actEndPreview();
    }

    /**
     * Example: after an accepted preview cancel, PREVIEW_CANCEL=true is added, creating the param
     * if it was null, and the flag is cleared so only this one job end carries it.
     */
    @Override
    protected void notifyJobEnd(ParamSet param) {
        Logger.d(TAG, "## DEBUG ## notifyJobEnd");
        if (mIsPreviewCancel) {
            if(param == null) {
                param = new ParamSet();
            }
            param.putBoolean("PREVIEW_CANCEL" , mIsPreviewCancel);
            mIsPreviewCancel = false;
        }
        mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBEND, param);

    }

    @Override
    protected void requestJobStopedWait() {
        Logger.d(TAG, "## DEBUG ## requestJobStopedWait");
        // Guarded by the flag so the stop-wait request is sent at most once per pause.
        if (!mIsStopedWaitingScanJob) {
            actJobStopedWait();
        }
    }

    public boolean checkCloseMessageId() {
        return false;
    }

    public void setAppStatAborted() {
    }

    /**
     * Receives SDK push events; each handler stores the event's attribute set in mAttributes.
     * Canceled, completed and aborted send NOTIFY_JOB_ENDING and then the job state; processing,
     * pending and stopped send only the job state.
     */
    class ScanJobListenerImpl implements ScanJobListener {

        @Override
        public void jobCanceled(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobCanceled");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            // A separate ParamSet is built for each notification, so the two receivers never share
            // one instance.
            mAppService.notifyEvent(SmartAppJob.LocalEventId.NOTIFY_JOB_ENDING,
                    createJobEventParamSet(attributes));
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        @Override
        public void jobCompleted(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobCompleted");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            mAppService.notifyEvent(SmartAppJob.LocalEventId.NOTIFY_JOB_ENDING,
                    createJobEventParamSet(attributes));
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        @Override
        public void jobAborted(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobAborted");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            mAppService.notifyEvent(SmartAppJob.LocalEventId.NOTIFY_JOB_ENDING,
                    createJobEventParamSet(attributes));
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        @Override
        public void jobProcessing(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobProcessing");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        @Override
        public void jobPending(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobPending");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        @Override
        public void jobProcessingStop(ScanJobEvent event) {
            Logger.d(TAG, "## DEBUG ## jobProcessingStop");
            ScanJobAttributeSet attributes = event.getAttributeSet();
            mAttributes = attributes;
            mAppService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                    createJobEventParamSet(attributes));
        }

        /**
         * JOBID is whatever mJobId holds when the event arrives, so events received before the
         * scan request returns carry null.
         */
        private ParamSet createJobEventParamSet(ScanJobAttributeSet attributes) {
            ParamSet rtn = new ParamSet();
            rtn.put("JOBID", mJobId);
            rtn.put("JOB_STATE", attributes);
            return rtn;
        }
    }

    /**
     * Reports in RESULT whether the job is a two-sided one, judged by the job setting in the
     * attribute set from getJobAttributes(true).
     */
    @Override
    protected void requestJobCheck(SmartAppCommand command) {
        //JobSetting等、属性セットから、Original Bothがですかどうか判定します。
        boolean result = false;
        ScanJobAttributeSet attribute = mScanJob.getJobAttributes(true);

        //Original Bothの判定
        JobSetting setting = (JobSetting) attribute.get(JobSetting.class);  //裏面があるモード
        // True only when a JobSetting is present and its skip-back-side value is non-null; a
        // missing setting or value leaves RESULT false.
        if(setting != null) {
            if(setting.getSkipBackSide() != null)                           //Skip Back Sideの指定がある場合（両面スキャナの場合）
                result = true;
        }

        command.getResults().putBoolean("RESULT", result);
    }

    /**
     * Acts only on a ScanResponseException carrying a restriction panel id: it reports login as
     * not permitted with that panel id under KEY_APPAUTH_RESULT and asks for the stored panel info
     * to be cleared.
     */
    private void checkRestrictPanelInfo(ScanException e) {
        if (e instanceof ScanResponseException) {
            ScanResponseException re = (ScanResponseException) e;
            if (re.getRestrictionPanelId() != null) {
                ParamSet param = new ParamSet();
                ParamSet param2 = new ParamSet();
                AuthRestriction auth = new AuthRestriction();
                param2.put("SCAN_AUTH_RESTRICTION", auth);
                auth.setLoginPermission(false);
                auth.setRestrictionPanelId(re.getRestrictionPanelId());
                param.put(SmartAppCmdId.KEY_APPAUTH_RESULT, param2);
                // RestrictionPanel情報の消去
                param.put(SmartAppCmdId.KEY_IS_CLEAR_PANEL_INFO, true);
                mAppService
                        .notifyEvent(SmartScanEventId.EVENT_NOTIFY_ERROR_AUTH_RESTRICTION, param);
            }
        }
    }

    /**
     * Handles what checkRestrictPanelInfo does not: response errors without a panel id and every
     * other exception. Each non-empty detail message is sent as its own event; failing that, a
     * "no_original" value sends one event with a null param and returns; otherwise one generic
     * error event follows.
     */
    private void checkErrorDetails(ScanException e, boolean isShowOtherErr) {
        if (e instanceof ScanResponseException) {
            ScanResponseException re = (ScanResponseException) e;

            if (re.getRestrictionPanelId() == null) {
                boolean isOtherErr = true;
                ErrorResponseBody.MessageDetailsArray errors = re.getMessageDetailsArray();
                if (errors != null) {
                    // Example: two details with messages give two error events and suppress the
                    // generic fallback; details that are all null or empty fall through to it.
                    for (ErrorResponseBody.MessageDetails error : errors) {
                        if (error != null) {
                            String msg = error.getMessage();
                            if (msg != null && !msg.isEmpty()) {
                                ParamSet param = new ParamSet();
                                param.put("ERROR_MESSAGE", msg);
                                param.put("ERROR_ADD_INFO", error.getAdditionalInfoMap());
                                mAppService.notifyEvent(
                                        SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE, param);
                                isOtherErr = false;
                            }
                        }
                    }
                }
                if (isOtherErr) {
                    Map<String, String> map = re.getErrors();
                    if (map != null) {
                        for (String key : map.keySet()) {
                            String value = map.get(key);
                            if ("no_original".equals(value)) {
                                mAppService
                                        .notifyEvent(
                                                SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE,
                                                null);
                                return;
                            }
                        }
                    }
                    ParamSet param = null;
                    // Only the start path (isShowOtherErr true) names the generic other-error
                    // message; continue and user-code failures send the event with a null param.
                    if (isShowOtherErr) {
                        param = new ParamSet();
                        param.put("ERROR_MESSAGE", MessageId.MSG_SCN_OTHER_ERROR
                                .toString());
                    }
                    mAppService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE, param);
                }
            }
        } else {
            // Exceptions that are not response exceptions always produce one error event with a
            // null param.
            mAppService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE, null);
        }
    }

    @Override
    protected void requestJobSendUserCode() {
        Logger.d(TAG, "## DEBUG ## requestJobSendUserCode");
        actSendUserCode();
    }

    /**
     * Sends the stored user code only while the job is paused and a code exists; otherwise nothing
     * is requested, and the result is only logged.
     */
    private void actSendUserCode() {
        boolean result;
        ScanJobAttributeSet attributes = mScanJob.getJobAttributes(false);
        ScanJobScanningInfo scanningInfo = (ScanJobScanningInfo)
                attributes.get(ScanJobScanningInfo.class);
        AuthSettingDataHolder dataHolder = ((SmartScanApplication)
                mAppService.getApplication()).getAuthSettingDataHolder();
        String dataUserCode = dataHolder.getUserCode();
        if (scanningInfo.getScanningState() == ScanJobState.PROCESSING_STOPPED && dataUserCode != null) {
            try {
                Log.i(TAG, "scan SendUserCode requesting...");
                result = mScanJob.sendUserCode(dataUserCode);
                Log.i(TAG, "scan SendUserCode requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                checkRestrictPanelInfo(e);
                checkErrorDetails(e, false);
            }
        }
    }

    /**
     * Based solely on the last pushed attribute set: true only when scanning is stopped with the
     * wait-for-original-preview reason, and false before any event has been received.
     */
    @Override
    protected boolean isWaitForOriginalPreviewOperation(){
        boolean ret = false;
        if(mAttributes != null){
            ScanJobScanningInfo info = (ScanJobScanningInfo)mAttributes.get(ScanJobScanningInfo.class);
            if(info != null && info.getScanningState() == ScanJobState.PROCESSING_STOPPED){
                if(info.getScanningStateReasons().getReasons()
                        .contains(ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)){
                    ret = true;
                }
            }
        }
        return ret;
    }
}
