/*
 * Runs the scan app's in-process login. login obtains an AuthRestriction, either reused from the
 * incoming parameters or fetched from ScanService with the stored user code, and nests it under
 * KEY_APPAUTH_RESULT. It then picks the panel info strings to return. When login is not permitted,
 * getRestrictPanelInfo fetches restricted panel info and refills mPanelInfoMap, which later logins
 * consult. isLoginPermssion reads the stored restriction back out of that result. Failed attempts
 * are retried every 100 ms until 100 counted failures.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;

/**
 * プロセス内認証管理クラス
 * （プロセス内でのログイン/ログアウト処理を行う）
 */
public class SmartScanCharge extends SmartAppCharge{

    /**
     * Key for the AuthRestriction inside the KEY_APPAUTH_RESULT sub-set; login writes it, while
     * getAuthRestriction and isLoginPermssion read it back.
     */
    public static final String KEY_SCAN_AUTH_RESTRICTION = "SCAN_AUTH_RESTRICTION";

    private final SmartScanService mService;
    private final ScanService mScanService;
    
    /**
     * Maps each restricted panel ID to its fetched info string. getRestrictPanelInfo clears and
     * refills it, and login uses it to spot IDs not yet fetched; setPanelInfoMap can swap the
     * instance.
     */
    private Map<String, String> mPanelInfoMap = new HashMap<String, String>();

    /**
     * コンストラクタ
     * @param service アプリサービス(App)
     * @param scanService ScanService(App)
     */
    public SmartScanCharge(SmartScanService service, ScanService scanService){
        super(service);
        mService     = service;
        mScanService = scanService;
    }

    /**
     * ログイン処理を行う。(親クラス メソッドのオーバライド)
     * @param  prm リセットパラメータ
     * @return 認証結果
     */
    @Override
    protected ParamSet login(ParamSet prm) {
        // Only a CommandContinueException with a status other than 404 raises this count, so only
        // those failures move the loop toward its 100-attempt limit.
        int count = 0;
        ParamSet result = new ParamSet();

        // After 100 counted failures the loop exits and returns the result, which is empty because
        // every failure clears it.
        while(count < 100) {
            try {
                
                // 選択済みパネル情報を引き継ぐ
                if (prm!=null && prm.containsKey(SmartAppCmdId.KEY_SELECTED_PANEL_INFO)) {
                    // Re-added on each attempt because a failed attempt clears the result, which
                    // would otherwise drop the carried selection.
                    String panelInfo = prm.getString(SmartAppCmdId.KEY_SELECTED_PANEL_INFO,null);
                    if (panelInfo != null) {
                        result.putString(SmartAppCmdId.KEY_SELECTED_PANEL_INFO, panelInfo);                        
                    }
                }

                // May throw CommandContinueException or InvalidResponseException, handled by the
                // catch blocks below.
                AuthRestriction auth = getAuthRestriction(prm);
                
                // A null restriction skips this block, so the result carries at most the selected
                // panel info and no KEY_PANEL_INFO.
                if(auth != null){
                    // 認証結果を格納
                    ParamSet reset_result = new ParamSet();
                    reset_result.put(KEY_SCAN_AUTH_RESTRICTION, auth);
                    result.putParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT, reset_result);
                    
                    String[] panelInfo = null;
                    
                    // ログイン不許可の場合
                    if (!auth.getLoginPermission()){
                        
                        // Panel情報が取得できていない場合
                        if (getPanelInfo().length < 1){
                            // 制限するパネルのIDを取得
                            List<String> restrictPanelId = auth.getRestrictionPanelId();
                            // 制限するパネルの情報(json値)を取得
                            List<String> restrictPanelInfo = getRestrictPanelInfo(restrictPanelId);
                            // パネル情報を配列に変換
                            panelInfo = restrictPanelInfo.toArray(new String[restrictPanelInfo.size()]);
                            
                        }
                        
                        // Panel情報が取得できている場合
                        else {
                            // Any restricted ID missing from the cache forces a single-entry
                            // array; e.g. IDs [A, B] with only A cached give
                            // ["personal_authentication"].
                            for (String id : auth.getRestrictionPanelId()){
                                if (!mPanelInfoMap.containsKey(id)){
                                    // 未取得のパネルがある場合は個人認証のみとする
                                    panelInfo = new String[]{"personal_authentication"};
                                }
                            }
                            // Only when every restricted ID is cached does the inherited
                            // getPanelInfo result get reused.
                            if (panelInfo == null){
                                panelInfo = getPanelInfo();
                            }
                        }
                    } else {
                        // A permitted login also records which authentication device the
                        // restriction reports.
                        result.putString("AUTHENTICATION_DEVICE", auth.getAuthenticationDevice());
                        panelInfo = getPanelInfo();
                    }
                    result.putStringArray(SmartAppCmdId.KEY_PANEL_INFO, panelInfo);
                }
                // Reached both on success and when no restriction was obtained; neither case
                // retries.
                break;

            } catch (SmartAppCommand.CommandContinueException ce) {
                // 認証に失敗した場合はリトライさせる
                // ステータスコードが404の場合はリトライ回数に数えない
                if(ce.getStatusCode() != 404){
                    // A 404 retries without counting, so it never uses up the 100-attempt limit.
                    count++;
                }
                // Drops anything this attempt wrote so partial data cannot leak into the next
                // attempt's result.
                result.clear();

                // アクセス間隔を開ける
                try{ Thread.sleep(100);
                } catch(InterruptedException e) {}
                // The sleep above spaces requests 100 ms apart; an interrupted sleep is swallowed
                // and the retry still happens.
                continue;
            } catch(InvalidResponseException ire) {
                // 応答エラーの場合はリトライせずにリターン
                break;
            } catch (Exception e) {
                // 認証に失敗した場合はアクセス間隔を開けてリトライさせる
                e.printStackTrace();
                // Other exceptions clear the result and retry after 100 ms without raising count.
                result.clear();
                try{ Thread.sleep(100);
                } catch(InterruptedException ie) {}
                continue;
            }
        }

        return result;
    }

    /**
     * 認証が必要かどうかの判断を返す。(親クラス メソッドのオーバライド)
     * アプリ各々の設定より取得するとき使う
     * @return 真の場合は認証必要
     */
    @Override
    protected boolean isAuthenticationRequired() {
        // Casts assume a SmartScanApplication with a ScanConfigurationDataHolder; any other type
        // throws ClassCastException.
        SmartScanApplication app = (SmartScanApplication) mService.getApplication();
        ScanConfigurationDataHolder config = (ScanConfigurationDataHolder) app.getConfigurationDataHolder();
        return config.getAuthenticationRequired();
    }

    /**
     * ログイン許可の判断を返す。(親クラス メソッドのオーバライド)
     * ログイン実行後のログイン許可結果を取得するとき使う
     * @param prm ログイン実行後に取得したリセットパラメータ
     * @return 真の場合はログイン許可
     */
    @Override
    protected boolean isLoginPermssion(ParamSet prm) {
        // Defaults to permitted, so a missing auth result or restriction counts as allowed; prm
        // itself must be non-null.
        boolean result = true;
        ParamSet reset_result = prm.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT);

        if (reset_result != null){
            Object obj = reset_result.get(KEY_SCAN_AUTH_RESTRICTION);
            if (obj != null){
                result = ((AuthRestriction) obj).getLoginPermission();
            }
        }
        return result;
    }

    /**
     * 制限機能情報を取得する。
     * @param  prm ログインパラメータ
     * @return 制限機能情報（取得できない場合はnull）
     * @throws SmartAppCommand.CommandContinueException 
     * @throws InvalidResponseException 
     */
    private AuthRestriction getAuthRestriction(ParamSet prm) throws SmartAppCommand.CommandContinueException, InvalidResponseException {
        AuthRestriction auth;
        SmartScanApplication app = (SmartScanApplication)mService.getApplication();
        // Reuses a restriction already in prm unless "IsRestoreUserCode" is present, in which case
        // a fresh one is fetched from the service.
        if (prm != null && prm.containsKey(SmartAppCmdId.KEY_APPAUTH_RESULT) && !prm.containsKey("IsRestoreUserCode")) {
            ParamSet reset_result = prm.getParamSet(SmartAppCmdId.KEY_APPAUTH_RESULT);
            
            if (reset_result != null){
                Object obj = reset_result.get(KEY_SCAN_AUTH_RESTRICTION);
                if (obj != null){
                    auth = (AuthRestriction)obj;
                } else {
                    // A null return makes login stop without panel info.
                    auth = null;
                }
            } else {
                auth = null;
            }
        } else {
            // The user code stays null unless the inherited isUsercode check passes, and
            // getScanAuth receives it either way.
            String userCode = null;
            if(isUsercode()){
                AuthSettingDataHolder authData = app.getAuthSettingDataHolder();
                userCode = authData.getUserCode();
            }
            auth = mScanService.getScanAuth(userCode);
        }
        return auth;
    }

    /*
     * 現在利用できないパネルの情報を取得する
     *    引  数: アプリケーション固有のパネルID(String値)
     *    返り値: パネル情報取得結果（String型, JSONモデル）
     */
    public List<String> getRestrictPanelInfo(List<String> panelIDs) throws SmartAppCommand.CommandContinueException {
        List<String> panel_info_list = new ArrayList<String>();

        // Cleared first so the cache reflects only this call's IDs.
        mPanelInfoMap.clear();

        if (panelIDs != null){
            for (String id : panelIDs) {
                String panel_info = null;
                try {
                    panel_info = mScanService.getScanRestrictPanel(id);
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    int statuscode=e.getStatusCode();
                    switch(statuscode){
                    // These three statuses stop fetching and return an empty list with an emptied
                    // cache, so login then returns an empty panel array.
                    case 400: //Bad Request
                    case 401: //Unauthorized
                    case 403: //Forbidden
                        panel_info_list.clear(); // 情報の取得をやめる(取得失敗)
                        mPanelInfoMap.clear();
                        return panel_info_list;
                    default:
                        // Any other status becomes a CommandContinueException so login retries; it
                        // counts toward the limit unless it is 404.
                        throw new SmartAppCommand.CommandContinueException(100L, statuscode); // その他はリトライ
                    }
                }
                panel_info_list.add(panel_info);
                mPanelInfoMap.put(id, panel_info);
                // Stops after four entries; e.g. six IDs leave IDs five and six uncached, so a
                // later login that reaches its cached branch returns only personal authentication.
                if (4==panel_info_list.size()){ // 取得したパネル数が4に達した場合
                    break;
                }                              
            }
        }

        return panel_info_list;
    }

    /**
     * Returns the live map, so a caller's changes affect later login checks.
     */
    public Map<String, String> getPanelInfoMap() {
        return mPanelInfoMap;
    }

    /**
     * Replaces the cache reference; later getRestrictPanelInfo calls clear and refill the supplied
     * map itself.
     */
    public void setPanelInfoMap(Map<String, String> mmPanelInfoMap) {
        this.mPanelInfoMap = mmPanelInfoMap;
    }
}
