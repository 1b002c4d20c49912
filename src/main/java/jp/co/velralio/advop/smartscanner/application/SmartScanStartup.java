/*
 * Replaces the base startup's fast-boot check with one for the scanner. It reads the app object
 * and the charge object from the SmartScanService given at construction.
 */
package jp.co.velralio.advop.smartscanner.application;

import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Logger;

public class SmartScanStartup extends SmartAppStartup {

    private final SmartScanService mService;

    public SmartScanStartup(SmartScanService service) {
		super(service);
		mService = service;
	}

    /*
     * 高速起動用チェック処理のオーバライド
     *
     * 以下の条件に一つでも合致した場合、falseを返す
     * ｏアプリ情報のロードが完了していない時
     * ｏ課金機能が取得できない時
     * ｏユーザコード使用時、またはパネル情報が2つ以上の時
     */
	@Override
    protected boolean isPossibleFastboot() {
    	Logger.d("DBG", "## DEBUG ## isPossibleFastboot");

        // Every check runs even after one has already failed. For example: info LOADED, a charge
        // object present, no user code and one panel entry give true. Two panel entries, or a null
        // charge object, give false.
        boolean ret = true;

        SmartScan scan = mService.getApp();
        if (scan.getAppInfoState() != SmartApp.AppInfoState.LOADED) {
            ret = false;
        }

        SmartAppCharge charge = mService.getCharge();
        if (charge != null) {
	        if (charge.isUsercode() || charge.getPanelInfo().length > 1) {
	            ret = false;
	        }
        } else {
            ret = false;
        }

    	return ret;
    }
}
