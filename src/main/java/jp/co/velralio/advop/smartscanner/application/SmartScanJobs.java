/*
 * Supplies the parent job controller with scan-specific parts: job creation, recovery job lookup,
 * app state checks and auto-reset suppression. getRecoveryJobId fetches the device job list
 * through getScanJobList and caches it in mPrmJobList. It then confirms each pending, processing
 * or stopped job with a per-job status query from getjobInfo. The first confirmed ID is cached in
 * mRecoveryJobId. Both caches persist until setPrmJobList or clearRecoveryJobId replace them. Each
 * REST request carries the product ID and, when set, the stored user code.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

/**
 * 実行処理制御クラス
 * スキャンジョブの生成、リカバリジョブの取得、オートリセット抑止を行う。
 */
public class SmartScanJobs extends SmartAppJobs {

    private static final String TAG = "SC:AP:ScanJobs";
    /** KEY_JOB_INFO = ジョブ情報取得レスポンス項目 */
    public static final String KEY_JOB_INFO = "jobInfo";
    /** KEY_JOB_LIST = ジョブ一覧取得レスポンス項目 */
    public static final String KEY_JOB_LIST = "jobList";
    /** mAppService = SmartScanServiceクラス */
    private final SmartScanService mAppService;
    /**
     * Holds the last job list result: null before any fetch, otherwise a set with KEY_JOB_LIST,
     * with FAILED_GET_JOB_LIST, or with neither after other failures.
     */
    private ParamSet mPrmJobList;
    /**
     * Once set, getRecoveryJobId returns it without querying again until clearRecoveryJobId resets
     * it.
     */
    private String mRecoveryJobId = null;
    /**
     * Starts true; stored by the parent override and read back through getNotifyLaunchFlag.
     */
    private boolean mSendNotifyLaunchFlag = true;

    /**
     * コンストラクタ
     * @param service SmartSample(App)サービスクラス
     */
    public SmartScanJobs(SmartScanService service) {
        super(service);
        mAppService = service;
    }

    /**
     * 遷移時の初期化処理を行う。(親クラス メソッドのオーバライド)
     * （本クラスでは何もしない。）
     */
    @Override
    protected void init(){
    }

    /**
     * 遷移時の終了処理を行う。(親クラス メソッドのオーバライド)
     * （本クラスでは何もしない。）
     */
    @Override
    protected void destroy(){
    }

    @Override
    public void setNotifyLaunchFlag(boolean launchFlag) {
        mSendNotifyLaunchFlag = launchFlag;
    }

    public boolean getNotifyLaunchFlag() {
        return mSendNotifyLaunchFlag;
    }

    /**
     * 継続中のJobIDを取得する
     * @return ジョブID
     */
    @Override
    protected String getRecoveryJobId() {
        // Fetches when nothing is cached or the last fetch failed with 401; a cached set holding
        // neither key is kept as is.
        if (mPrmJobList == null || mPrmJobList.containsKey("FAILED_GET_JOB_LIST")) {
            mPrmJobList = getScanJobList();
        }
        // Returns the marker string instead of a job ID, so callers must compare against
        // "FAILED_GET_JOB_LIST".
        if (mPrmJobList.containsKey("FAILED_GET_JOB_LIST")) {
            return "FAILED_GET_JOB_LIST";
        }

        // Checked after the failure test, so a stored ID is returned only while the list is not
        // marked failed.
        if (mRecoveryJobId != null){
            return mRecoveryJobId;
        }

        GetJobListResponseBody scanJobList;
        scanJobList = (GetJobListResponseBody) mPrmJobList.get(KEY_JOB_LIST);
        // No list body (IOException, non-200 or a non-401 error) yields null here, since no ID has
        // been stored yet.
        if (scanJobList == null){
            return mRecoveryJobId;
        }

        // ジョブ一覧から継続中のジョブのJobIdを取得する
        // 「待機中」、「処理中」、「処理停止中」のジョブをリカバリジョブとして処理する
        for (JobInfo scanJob : scanJobList) {
            String chkJobId = scanJob.getJobId();
            String jobStatus = scanJob.getJobStatus();
            // A job qualifies only if both its list entry and a fresh status query report pending,
            // processing or processing-stopped.
            if (jobStatus != null && (jobStatus.equals(ScanJobState.PENDING.toString())
                    ||jobStatus.equals(ScanJobState.PROCESSING.toString())
                    ||jobStatus.equals(ScanJobState.PROCESSING_STOPPED.toString()))) {
                // ジョブIDからジョブステータスを取得するためSmartSDKを使用する
                ParamSet scanJobInfoSet = getjobInfo(chkJobId);
                // If the status query failed, the set is empty, this is null and the job is
                // skipped.
                GetJobStatusResponseBody getJobStatusResponseBody = (GetJobStatusResponseBody)scanJobInfoSet.get(KEY_JOB_INFO);
                if (getJobStatusResponseBody != null) {
                    // 返されたBodyよりジョブステータスを取得
                    GetJobStatusResponseBody.ScanningInfo scanningInfo = getJobStatusResponseBody.getScanningInfo();
                    if (scanningInfo != null) {
                        String chkjobStatus = scanningInfo.getJobStatus();
                        Logger.d(TAG, "RecoveryJobId Status:" + chkjobStatus);
                        if (chkjobStatus != null && (chkjobStatus.equals(ScanJobState.PENDING.toString())
                                ||chkjobStatus.equals(ScanJobState.PROCESSING.toString())
                                ||chkjobStatus.equals(ScanJobState.PROCESSING_STOPPED.toString()))) {
                            Logger.d(TAG, "RecoveryJobId JobId:" + chkJobId);
                            mRecoveryJobId = chkJobId;
                            // The first confirmed job wins; later entries are not examined.
                            break;
                        }
                    }
                }
            }
        }

        return mRecoveryJobId;
    }


    /**
     * ジョブクラスを生成して返却する。
     * @return 生成したジョブクラス
     */
    @Override
    protected SmartAppJob createJob(){
        Logger.d(TAG, "## DEBUG ## createJob");
        // Each call builds a new SmartScanJob bound to this service.
        SmartScanJob conductor = new SmartScanJob(mAppService);

        return conductor;
    }

    /**
     * スキャンジョブ一覧取得<br>
     * 【API情報】<br>
     * デバイスのスキャンジョブ一覧を取得する<br>
     * 【引数】<br>
     * なし<br>
     * 【戻り値】<br>
     * SmartScanJobs.KEY_JOB_LIST ：GetJobListResponseBody<br>
     * 　・ジョブ一覧を含む<br>
     * FAILED_GET_JOB_LIST　：Boolean<br>
     * 　・401（未ログイン）で取得が失敗した場合のみ<br>
     * @return 実行結果（戻り値参照）
     */
    private ParamSet getScanJobList() {
        Logger.i(TAG, "[BOOTLOG] ### Seq-67 start ###"); //ブートログ

        SmartAppApplication smartAppApplication = (SmartAppApplication)mAppService.getApplication();
        AuthSettingDataHolder authDataHolder = smartAppApplication.getAuthSettingDataHolder();
        // May be null, in which case the user code header is left out.
        String userCode = authDataHolder.getUserCode();
        Scanner scanner = new Scanner();
        ParamSet retParam = new ParamSet();

        RequestHeader requestHeader = new RequestHeader();
        requestHeader.put("X-Application-Id",SmartSDKApplication.getProductId());

        if(userCode != null){
            requestHeader.put("X-Authorization-UserCode",userCode);
        }

        Request request = new Request();
        request.setHeader(requestHeader);

        try {
            Response<GetJobListResponseBody> response = scanner.getJobList(request);
            int statusCode = response.getResponse().getStatusCode();
            // A non-200 status leaves the returned set empty.
            if (statusCode == 200) {
                GetJobListResponseBody body = response.getBody();
                retParam.put(KEY_JOB_LIST, body);
                Logger.i(TAG, "[BOOTLOG] ### Seq-67 end ###"); //ブートログ
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            // Only a 401 sets the failure flag; other errors and IOExceptions return an empty set,
            // which getRecoveryJobId treats as having no list.
            if (e.getStatusCode() == 401) {
                retParam.put("FAILED_GET_JOB_LIST",true);
            }
            e.printStackTrace();
        }
        return retParam;
    }

    /**
     * スキャンジョブ個別情報取得
     * 【API情報】
     * 各ジョブの詳細情報を取得する
     * 【引数】
     * id ：String型
     * 　・ジョブID
     * 【戻り値】
     * jobInfo ：GetJobStatusResponseBody
     * 　・ジョブ情報を含む
     */
    private ParamSet getjobInfo(String id) {
        // Builds the same headers as getScanJobList; any failure or non-200 status returns an
        // empty set without KEY_JOB_INFO.
        SmartAppApplication smartAppApplication = (SmartAppApplication)mAppService.getApplication();
        AuthSettingDataHolder authDataHolder = smartAppApplication.getAuthSettingDataHolder();
        String userCode = authDataHolder.getUserCode();
        Job job = new Job(id);
        ParamSet retParam = new ParamSet();

        RequestHeader requestHeader = new RequestHeader();
        requestHeader.put("X-Application-Id",SmartSDKApplication.getProductId());

        if(userCode != null){
            requestHeader.put("X-Authorization-UserCode",userCode);
        }

        Request request = new Request();
        request.setHeader(requestHeader);

        try {
            Response<GetJobStatusResponseBody> response = job.getJobStatus(request);
            int statusCode = response.getResponse().getStatusCode();
            if (statusCode == 200) {
                GetJobStatusResponseBody body = response.getBody();
                retParam.put(KEY_JOB_INFO, body);
            }
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retParam;
    }

    /**
     * JobListをセットする。
     * @param prmJobList JobList
     */
    public void setPrmJobList(ParamSet prmJobList){
        // A non-null set supplied here is used by getRecoveryJobId without fetching, unless it
        // carries the failure flag.
        mPrmJobList = prmJobList;
    }

    /**
     * JobID情報をクリアする。
     *
     */
    public void clearRecoveryJobId(){
        // Clearing makes the next getRecoveryJobId rescan the cached list instead of returning the
        // stored ID.
        mRecoveryJobId = null;
    }

    /**
     * JobListを取得する。
     * @return JobList
     */
    public ParamSet getPrmJobList(){
        return mPrmJobList;
    }

    /**
     * リカバリJobID取得
     * @return リカバリJobID
     */
    public String getRecoveryJobid(){
        // getRecoveryJobId()で取得して保持しているJobIDを返す
        return mRecoveryJobId;
    }

    /**
     * App状態を確認する
     * NGの場合、JOB未実行とする
     * ・エラーレベルがエラー又はFATALエラー
     * ・エラーメッセージがオリジナル原稿が取り除かれていない場合
     * @param param デバイス情報
     */
    @Override
    public boolean isAppState(ParamSet param) {
        // Defaults to true, so a missing KEY_APP_STATE or a null attribute set means the job may
        // run; param must be non-null.
        boolean result = true;
        ScanServiceAttributeSet devInfo = null;

        if (param.containsKey(SmartScanEventId.KEY_APP_STATE)) {
            devInfo = (ScanServiceAttributeSet) param.get(SmartScanEventId.KEY_APP_STATE);

            if (devInfo == null) {
                return result;
            }

            // Either attribute may be absent; a null error level fails both comparisons below.
            OccuredErrorLevel errLvl = (OccuredErrorLevel) devInfo.get(OccuredErrorLevel.class);
            ScannerStatusDetails statusDetails = (ScannerStatusDetails) devInfo.get(ScannerStatusDetails.class);

            // ERROR/FATAL_ERRORの場合
            if (errLvl == OccuredErrorLevel.ERROR || errLvl == OccuredErrorLevel.FATAL_ERROR) {
                return false;
            }
            if (statusDetails != null) {
                // Any detail whose message maps to MSG_SCN_ORG_REMOVE makes the state NG, just
                // like an ERROR or FATAL_ERROR level.
                for (GetScannerStatusResponseBody.ScannerStatusDetail detail : statusDetails.getScannerStatusDetails()) {
                    // オリジナル原稿が取り除かれていない場合
                    if (MessageId.MSG_SCN_ORG_REMOVE == MessageId.fromString(detail.getMessage())) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * オートリセット抑止開始
     */
    @Override
    protected void startAutoResetTimer() {
        // リセット抑止ON
        mAppService.getAutoResetTimer().startTimer(SmartAppReset.ResetStopReason.JOB_RUNNING);
    }

    /**
     * オートリセット抑止停止
     */
    @Override
    protected void stopAutoResetTimer() {
        // リセット抑止OFF
        mAppService.getAutoResetTimer().stopTimer(SmartAppReset.ResetStopReason.JOB_RUNNING);
    }

}
