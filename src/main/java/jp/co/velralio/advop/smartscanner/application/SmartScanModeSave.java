/*
 * Links saved setting history to scan jobs. It decides when a job's history is registered: at
 * start unless preview is on, at completion only when preview is on. It also applies a history
 * JSON to the job and destination setting holders. History JSON decodes to a map holding
 * JOB_SETTING and DEST_SETTING sub-maps, which the getters below extract separately.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * モード保存クラス
 * 設定値保存機能からジョブの実行単位へのインターフェース
 */
public class SmartScanModeSave extends SmartAppModeSave{
    private static final    String      TAG              = "SS:AP:MdSv";
    /**
     * Top-level key of the job settings sub-map in decoded history JSON.
     */
    private static final    String      KEY_JOBSETTING   = "JOB_SETTING";		// ジョブ設定値格納マップキー
    /**
     * Top-level key of the destination settings sub-map in decoded history JSON.
     */
    private static final    String      KEY_DESTSETTING  = "DEST_SETTING";		// 宛先設定値格納マップキー
    private final           SmartScanService       mService;			// サービス
    private final           SmartScanApplication   mApplication;		// アプリケーション

    /**
     * コンストラクタ
     * @param service サービス
     */
    public SmartScanModeSave(SmartScanService service) {
        super (service);
        mApplication = (SmartScanApplication) service.getApplication();

        mService     = service;
    }

    /**
     * 履歴を登録するかどうかを判断する。
     * 履歴は処理中の段階で登録する
     * @return 真の場合は履歴を登録する
     */
    @Override
    protected boolean isRegistHistoryJobStart() {
        // Registers at job start by default; with preview ON registration is left to
        // isRegistHistoryJobEnd.
        boolean result = true;

        // プレビューを使用しているか否か
        ScanJobSettingDataHolder jobDataHolder =
                (ScanJobSettingDataHolder)mApplication.getJobSettingHolder();
        // プレビュー使用時は処理中段階では登録しない
        if(OriginalPreview.ON == jobDataHolder.getSelectedPreview()){
            result = false;
        }

        // 後の処理用に履歴情報を先に作成
        ScanHistoryInfoManager histInfoManager =
                (ScanHistoryInfoManager)mApplication.getHistoryInfoManager();
        // Runs whatever the result, so history data exists before a start or end registration uses
        // it.
        histInfoManager.createJobData();

        return result;
    }

    /**
     * 履歴を登録するかどうかを判断する。
     * @param prm ジョブステータスを含むパラメータ
     * @return 真の場合は履歴を登録する
     */
    @Override
    protected boolean isRegistHistoryJobEnd(ParamSet prm) {
        // Null parameters or a missing job state mean no registration.
        boolean result = false;

        if(prm==null){
            return result;
        }
        Object jobStatus = prm.get(SmartScanEventId.KEY_JOB_STATE);

        if(jobStatus==null){
            return result;
        }

        // The job state value must be a ScanJobAttributeSet or this cast throws.
        ScanJobAttributeSet scanJobattr = (ScanJobAttributeSet) jobStatus;
        ScanJobScanningInfo scanJobSeccessInfo = null;

        if(scanJobattr == null)	{
            return result;
        }

        scanJobSeccessInfo = (ScanJobScanningInfo) scanJobattr.get(ScanJobScanningInfo.class);

        // ジョブが完了しているか否か
        ScanJobSettingDataHolder jobDataHolder =
                (ScanJobSettingDataHolder)mApplication.getJobSettingHolder();
        // Registers only when scanning completed and preview is ON, the case
        // isRegistHistoryJobStart leaves out.
        if( scanJobSeccessInfo.getScanningState() == ScanJobState.COMPLETED ){

            //JOB完了でかつプレビューの場合
            if(OriginalPreview.ON == jobDataHolder.getSelectedPreview()){
                result = true;
            }
        }

        return result;
    }

    /**
     * 履歴をロードする。
     * @param data 履歴データ(JSON)
     * @return    0:成功
     *             3:失敗
     *             1:ジョブ設定失敗
     *             2:宛先設定失敗
     *            -1:パラメータ不正
     */
    @Override
    protected int loadHistory(String data) {
        if(data == null){
            // パラメータエラーのため実施しない
            Logger.d(TAG, "Can't load hisotry, invalid param");
            // A null input returns -1 before any decoding.
            return -1;
        }

        Map<String, Object> historyMap = GenericJsonDecoder.decodeToMap(data);
        Map<String, Object> jobSettingMap  = (Map<String, Object>)historyMap.get(KEY_JOBSETTING);
        Map<String, Object> destSettingMap = (Map<String, Object>)historyMap.get(KEY_DESTSETTING);
        // Marks the decoded destination map before it reaches the holder, unlike
        // getDestinationSetting, which passes it unmarked.
        destSettingMap.put("isCallDestination" ,true);

        int result = 0;
        ScanJobSettingDataHolder jobSettingHolder           = (ScanJobSettingDataHolder)mApplication.getJobSettingHolder();
        ScanDestinationSettingDataHolder destSettingHolder  = (ScanDestinationSettingDataHolder)mApplication.getDestinationSettingDataHolder();

        // Both updates run whatever the first result, so destination settings are applied even if
        // job settings fail.
        boolean jobSettingResult = jobSettingHolder.updateSettingData(jobSettingMap);
        boolean destSettingResult = destSettingHolder.updateSettingData(destSettingMap, mService);

        // どちらも失敗
        if(!jobSettingResult && !destSettingResult){
            // Result codes: both fail 3, job only 1, destination only 2, neither 0; e.g. job true
            // and destination false gives 2.
            result = 3;
        // ジョブ設定失敗
        }else if(!jobSettingResult && destSettingResult){
            result = 1;
        // 宛先設定失敗
        }else if(jobSettingResult && !destSettingResult){
            result = 2;
        }

        Logger.d(TAG,"[HISTORY]upDate Result:"+result);

        return result;
    }

    /**
     * Decodes the history and returns its job settings sub-map without applying it.
     */
    public Map<String, Object> getSettingDataMap(String data){
        Map<String, Object> historyMap = GenericJsonDecoder.decodeToMap(data);
        return (Map<String, Object>)historyMap.get(KEY_JOBSETTING);
    }

    /**
     * Builds a DestinationSetting from the history's destination sub-map via the holder, without
     * updating settings as loadHistory does.
     */
    public DestinationSetting getDestinationSetting(String data){
        Map<String, Object> historyMap = GenericJsonDecoder.decodeToMap(data);
        Map<String, Object> destSettingMap = (Map<String, Object>)historyMap.get(KEY_DESTSETTING);

        ScanDestinationSettingDataHolder destSettingHolder  = (ScanDestinationSettingDataHolder)mApplication.getDestinationSettingDataHolder();
        return destSettingHolder.loadHistoryData(destSettingMap, mService);
    }
}
