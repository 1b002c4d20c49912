package jp.co.velralio.advop.smartscanner.ui.message;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class MessageCreater {
    private static Map<MessageId,Object> DialogMap;
    private static Map<MessageId,Object> TwoLineMap;
    private static Map<MessageId,Object> ScanDialogMap;


    /**
     * Looks up the builder for messageId in DialogMap, then TwoLineMap, then ScanDialogMap, and
     * the first match wins. If none of the three maps holds the id, the result is null rather than
     * an empty map. Otherwise the map holds "RET_TAG" and "RET_FRAGMENT", and "RET_FRAGMENT" is
     * null when the builder returns neither builder type.
     */
    public static Map<String, Object> createMessage(String messageId, GetJobStatusResponseBody.AdditionalInfo additionalInfo, boolean isSaveMessage){
        MessageId id = MessageId.fromString(messageId);
        Map<String, Object> map = null;

        MessageBuilder builder = (MessageBuilder) DialogMap.get(id);
        if (builder == null) {
            builder = (MessageBuilder) TwoLineMap.get(id);
        }
        if (builder == null) {
            builder = (MessageBuilder) ScanDialogMap.get(id);
        }

        if(builder != null){
            map = new HashMap<>();

            Bundle param = new Bundle();
            Fragment fragment = null;

            // The builder's kind of object decides everything below. A BlueDialogFragment.Builder
            // becomes a dialog, a TwoLineFragment.Builder becomes a two-line notice, and anything
            // else leaves the fragment null.
            Object chkFragment = builder.createMessage();
            // createFeedback runs before the message keys are added, so it fills param with the
            // FEEDBACK_* entries that setFeedback and setTwoLineFeedback later read back.
            builder.createFeedback(additionalInfo, param, chkFragment);
            String retTag = builder.createTag();
            // The original id and a list copy of additionalInfo are stored only when the message
            // is to be saved. "CREATE_DISP_MESSAGE_KEY" below is stored every time.
            if ( isSaveMessage ) {
                param.putString("CREATE_MESSAGE_KEY", messageId);
                param.putSerializable("CREATE_MESSAGE_ADDINFO_KEY", changeAdditionalInfoToList(additionalInfo));
            }
            param.putString("CREATE_DISP_MESSAGE_KEY", messageId);

            if(chkFragment instanceof BlueDialogFragment.Builder){
                // createAuthDialog is called only for dialog builders, after the feedback is
                // filled in and before the event parameters are attached.
                builder.createAuthDialog(additionalInfo,(BlueDialogFragment.Builder)chkFragment);

                ((BlueDialogFragment.Builder) chkFragment).setCreateEvent(ScanUIEventId.UIEVENT_CREATE_DIALOG);
                ((BlueDialogFragment.Builder) chkFragment).setEventParams(param);
                // 「機器の状態」にエラーが発生したことを設定しダイアログを表示
                if ( isNotifyErrJobStateMsg(messageId) ) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                } else if (isSendJobStateErrorMsg(messageId)) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                } else if (isSentResultPrintErrMsg(messageId)) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                }
                // The three checks above set the same error state, so a message id that appears in
                // more than one list is still marked only once.
                fragment = ((BlueDialogFragment.Builder) chkFragment).build();
            }else if(chkFragment instanceof TwoLineFragment.Builder){
                ((TwoLineFragment.Builder)chkFragment).setCreateEvent(ScanUIEventId.UIEVENT_CREATE_2LINE);
                ((TwoLineFragment.Builder)chkFragment).setEventParams(param);
                fragment = ((TwoLineFragment.Builder)chkFragment).build();
            }
            map.put("RET_TAG", retTag);
            map.put("RET_FRAGMENT", fragment);
        }
        return map;
    }




    /**
     * 2ライン通知画面　表示時のフィードバック設定<br>
     * 通知2ライン画面に対して、フィードバックの設定をする
     * @param activity
     * @param param　設定情報
     * @param setter 設定先
     */
    public static void setTwoLineFeedback(Activity activity,Bundle param, TwoLineFragment.Setter setter){
        // Nothing happens when param is null or has no "FEEDBACK_TYPE". Types other than 0 and 1
        // are ignored.
        if(param!= null && param.containsKey("FEEDBACK_TYPE")){
            switch (param.getInt("FEEDBACK_TYPE")){
                case 0:{
                    // Type 0 appends the feedback text to the first line only. Titles {a, b} give
                    // line 0 = a + text and line 1 = b. A missing text is added as "null".
                    int addTopTitle[]= param.getIntArray("FEEDBACK_TITLE");
                    String addTopFeedBack   = param.getString("FEEDBACK_TEXT");

                    if(addTopTitle != null){
                        for(int i =0 ; i < addTopTitle.length ; i++){
                            if(i == 0){
                                setter.setLineText(i, activity.getString(addTopTitle[i]) + addTopFeedBack);
                            }else{
                                setter.setLineText(i, activity.getString(addTopTitle[i]));
                            }
                        }
                    }
                }
                break;
                case 1:{
                    int addLastTitle[]= param.getIntArray("FEEDBACK_TITLE");
                    String addLastGeedBack  = param.getString("FEEDBACK_TEXT");

                    if(addLastTitle != null){
                        for(int i =0 ; i < addLastTitle.length ; i++){
                            // Type 1 appends the feedback text to the last line only. With three
                            // titles, only line 2 gets the text.
                            if(i == addLastTitle.length -1 ){
                                setter.setLineText(i, activity.getString(addLastTitle[i]) + addLastGeedBack);
                            }else{
                                setter.setLineText(i, activity.getString(addLastTitle[i]));
                            }
                        }
                    }
                }
                break;

                default:break;
            }
        }
    }

    /**
     * 通知ダイアログ表示時のフィードバック設定<br>
     * 通知ダイアログに対して、フィードバックの設定をする
     * @param activity
     * @param param 設定情報
     * @param dialog 設定先
     */
    public static void setFeedback(Activity activity, Bundle param,BlueDialog dialog){
        // Each case reads its own keys, and a type with no case is ignored. The keys must match
        // what createFeedback and createPeperSizeArray put into the Bundle.
        if( param!= null && param.containsKey("FEEDBACK_TYPE")){
            switch (param.getInt("FEEDBACK_TYPE")){
                case 1:{
                    // Type 1 shows nothing without a title resource. The text may be a string
                    // resource id (Integer) or a literal String, and any other type is dropped.
                    int title       = param.getInt("FEEDBACK_TITLE",-1);
                    Object text = param.get("FEEDBACK_TEXT");
                    if(title != -1) {
                        if(text instanceof Integer) {
                            dialog.addFeedback(1,
                                    activity.getString(title),
                                    activity.getString((Integer) text));
                        }else if(text instanceof String) {
                            dialog.addFeedback(1,
                                    activity.getString(title),(String)text);
                        }
                    }
                }
                break;
                case 2:{
                    ScanJobSettingDataHolder jobSettingDataHolder = (ScanJobSettingDataHolder) (((SmartScanApplication) activity.getApplication()).getJobSettingHolder());
                    // The tray key is read as "TEEDBACK_TRAY", so a writer must use exactly this
                    // spelling. Nothing is shown when the tray or the paper size can't be
                    // resolved.
                    int trayId      = getTrayIdRes(param.getString("TEEDBACK_TRAY"),jobSettingDataHolder.isWideMachine());
                    ScanSettingData data = getPaperSizeData(activity, param.getString("FEEDBACK_PAPER_SIZE", ""));

                    if( trayId != -1 && data != null ){
                        dialog.addFeedback(2,trayId,
                                null, data.getFeedbackTextResId(),ImageResource.getImageDrawable(null,activity.getResources(),data.getFeedbackIconResId()));
                    }
                }
                break;
                case 3:{
                    // Type 3 holds at most 8 sizes, matching the 8-slot array from
                    // createPeperSizeArray. A null entry ends the list, and unknown sizes are
                    // skipped without leaving a gap.
                    int[] resIdSizeList = new int[8];
                    Drawable[] iconList = new Drawable[8];
                    int count = 0;
                    // The loop assumes "FEEDBACK_PAPER_SIZE_ARRAY" is present, because a missing
                    // array throws here.
                    for(String paperSize : param.getStringArray("FEEDBACK_PAPER_SIZE_ARRAY")){
                        if(paperSize == null){
                            break;
                        }
                        ScanSettingData dataArray = getPaperSizeData(activity, paperSize);
                        if ( dataArray != null ) {
                            resIdSizeList[count] = dataArray.getFeedbackTextResId();
                            iconList[count] = ImageResource.getImageDrawable(null,activity.getResources(),dataArray.getFeedbackIconResId());
                            count++;
                        }
                    }
                    dialog.addFeedback(3,resIdSizeList,iconList);
                }
                break;
                case 4:{
                    String body = activity.getString(param.getInt("FEEDBACK_BODY"));
                    String feedBack = param.getString("FEEDBACK_TEXT");
                    // Type 4 joins the body resource text and the feedback text directly, with no
                    // separator.
                    dialog.setMessage(body + feedBack);
                }
                break;
                // フィードバック複数行表示
                // Feedback multiple lines display
                case 5:{
                    int srcTitle[]      = param.getIntArray("FEEDBACK_TITLE");
                    String multiText[]  = param.getStringArray("FEEDBACK_TEXT");
                    // Type 5 needs "FEEDBACK_TITLE", because a missing array throws. A title id of
                    // 0 leaves that line's title null.
                    String dstTitle[]   = new String[srcTitle.length];

                    for(int i=0; i<srcTitle.length; i++) {
                        if ( srcTitle[i] != 0 ) {
                            dstTitle[i] = activity.getString(srcTitle[i]);
                        }
                    }

                    if ( dstTitle != null && multiText != null ) {
                        dialog.addFeedback(5,dstTitle,multiText);
                    }
                }
                break;
                default:break;
            }
        }
    }

    /**
     * Copies the "paper_size" values into a fixed array of 8. Unused slots stay null, which is the
     * end marker for feedback type 3. More than 8 values would overflow the array. If several
     * "paper_size" entries exist, each one overwrites from index 0.
     */
    private static void createPeperSizeArray(GetJobStatusResponseBody.AdditionalInfo additionalInfo,Bundle bundle){
        String[] paperSizeArray = new String[8];
        for(GetJobStatusResponseBody.InfoData infoData : additionalInfo){
            List<String> list = infoData.getValue();

            if("paper_size".equals(infoData.getId()) && list != null){
                int count =0;
                for(String paperSize : list){
                    paperSizeArray[count] = paperSize;
                    count++;
                }
            }
        }
        bundle.putInt("FEEDBACK_TYPE",3);
        bundle.putStringArray("FEEDBACK_PAPER_SIZE_ARRAY",paperSizeArray);
    }

    /**
     * Returns -1 for an unknown or null tray id. tray1 to tray5 use roll-feed names on wide
     * machines. The shared names below (bypass, lct, tray6 to tray11) are checked afterwards and
     * apply on both kinds of machine.
     */
    private static int getTrayIdRes(String trayId, boolean isWide){
        int rtn = -1;

        if ( isWide ){
            // 大胴のトレイ種類と判った場合
            if("tray1".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed1;
            }else if("tray2".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed2;
            }else if("tray3".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed3;
            }else if("tray4".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed4;
            }else if("tray5".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed5;
            }
        }
        else {
            if("tray1".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray1;
            }else if("tray2".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray2;
            }else if("tray3".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray3;
            }else if("tray4".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray4;
            }else if("tray5".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray5;
            }
        }

        if("bypass".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_bypass;
        }else if("lct".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_lct;
        }else if("tray6".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray6;
        }else if("tray7".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray7;
        }else if("tray8".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray8;
        }else if("tray9".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray9;
        }else if("tray10".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray10;
        }else if("tray11".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray11;
        }

        return rtn;
    }

    /**
     * Paper sizes are upper-cased with the English locale so that locale case rules don't change
     * the lookup key. paperSize must not be null.
     */
    private static ScanSettingData getPaperSizeData(Activity activity,String paperSize){
        ScanJobSettingDataHolder jobSetting = ((ScanJobSettingDataHolder)((SmartScanApplication)activity.getApplication()).getJobSettingHolder());
        return jobSetting.searchLoadData(paperSize.toUpperCase(Locale.ENGLISH),jobSetting.getAllPaperEmptySizeList(),null);
    }

    /**
     * These ids mark the device state as an error when the dialog is built.
     * MSG_SCN_DELI_MAIL_SIZE_OVER(_CER) is also in isSendJobStateErrorMsg.
     */
    public static boolean isNotifyErrJobStateMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PAGE_FULL_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MEM_FULL_REQ_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND_CER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SCAN_DOC_DIV_SEND_STORAGE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PAGENO_LIMIT_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MEM_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_FILE_SIZE_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER)) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isSendJobStateErrorMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_SEND_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_CNCT_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_CERTIFI_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HDD_FULL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_BUFFER_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HOST_ERROR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HOST_ERROR_RETRY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SCAN_ALL_BLANK_PAGE)) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isSentResultPrintErrMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_LINGER_STPL_KEY_RESET) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PRINT_LIMIT)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * This list is the print-error list plus the two RES_PRINTING ids, which are results but not
     * errors.
     */
    public static boolean isSentResultMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_LINGER_STPL_KEY_RESET) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_RES_PRINTING) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_RES_PRINTING) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PRINT_LIMIT)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * A null addInfo gives an empty list, and null entries are skipped. Each element is a copy of
     * one entry's values so it can be stored with putSerializable.
     */
    public static ArrayList<Map<String, Object>> changeAdditionalInfoToList(GetJobStatusResponseBody.AdditionalInfo addInfo) {
        ArrayList<Map<String, Object>> ret = new  ArrayList<Map<String, Object>>();

        if ( addInfo != null ) {
            for(GetJobStatusResponseBody.InfoData infoData : addInfo){
                if ( infoData != null ) {
                    ret.add(infoData.cloneValues());
                }
            }
        }
        return ret;
    }

    /**
     * Builds additional info holding one entry with a single key/value pair.
     */
    public static GetJobStatusResponseBody.AdditionalInfo createAdditionalInfo(String key, String value){
        List<Map<String,Object>> list = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put(key,value);
        list.add(map);

        GetJobStatusResponseBody.AdditionalInfo addInfo = new GetJobStatusResponseBody.AdditionalInfo(list);

        return addInfo;
    }

    public static void addAdditionalInfo(GetJobStatusResponseBody.AdditionalInfo info, String key, String value){
        Map<String,Object> map = new HashMap<>();
        map.put(key,value);
        info.addAdditionalInfo(map);
    }

    /**
     * The default builder returns null for everything, so an entry that does not override
     * createMessage produces no fragment.
     */
    static class MessageBuilder{
        Object createMessage(){
            return null;
        }
        void createAuthDialog(GetJobStatusResponseBody.AdditionalInfo additionalInfo,BlueDialogFragment.Builder builder){ }
        String createTag(){ return null; }
        void createFeedback(GetJobStatusResponseBody.AdditionalInfo additionalInfo,Bundle param,Object builder){ }
    }
}
