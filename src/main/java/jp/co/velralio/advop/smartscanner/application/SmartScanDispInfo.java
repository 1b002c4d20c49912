/*
 * Passes display on/off requests to ScanService. notify posts a Runnable to a new Handler, which
 * calls requestDispInfo between boot log lines.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.os.Handler;

import jp.co.velralio.advop.smartapp.application.SmartAppDispInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;

/**
 * 表示情報変更通知クラス<br>
 * 表示情報をスキャナへ通知して情報変更を行う。
 * このクラスを初期化後、{@link #notify(boolean)}の呼び出しにより情報の変更を依頼する。
 * notify実行時にHandlerへ通知処理を投入する。<br>
 */
public class SmartScanDispInfo extends SmartAppDispInfo {

    private static final String TAG = "SS:AP:DispInfo";
    /**
     * ScannerAppService
     */
    private final ScanService mScanService;

    /**
     * コンストラクタ
     * @param service SmartAPPサービス	
     * @param scanService スキャナアプリサービス
     */
    public SmartScanDispInfo(SmartScanService service, ScanService scanService) {
        super(service);
        mScanService = scanService;
    }

    /**
     * 表示情報変更を通知する。
     * @param show_on 表示ON/OFF
     */
    @Override
    protected void notify(final boolean show_on){
        Logger.d(TAG, "Notify disp info:"+show_on);

        // A no-argument Handler binds to the calling thread's Looper, so notify must run on a
        // thread with one. The request then runs later on that thread, not inline.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "[BOOTLOG] ### Seq-68 start ###");//ブートログ
                mScanService.requestDispInfo(show_on);
                Logger.i(TAG, "[BOOTLOG] ### Seq-68 end ###");//ブートログ
            }
        });
    }
}
