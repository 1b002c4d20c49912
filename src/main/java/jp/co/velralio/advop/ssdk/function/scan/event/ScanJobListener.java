package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.EventListener;

/**
 * Told by {@link jp.co.velralio.advop.ssdk.function.scan.ScanJob} of each state its job reaches,
 * with the job's attributes at that moment.
 */
public interface ScanJobListener extends EventListener {

    /**
     * ジョブが待機中になった.
     * @param event イベント
     */
    void jobPending(ScanJobEvent event);

    /**
     * ジョブが処理中になった.
     * @param event イベント
     */
    void jobProcessing(ScanJobEvent event);

    /**
     * ジョブが一時停止した.
     * @param event イベント
     */
    void jobProcessingStop(ScanJobEvent event);

    /**
     * ジョブが完了した.
     * @param event イベント
     */
    void jobCompleted(ScanJobEvent event);

    /**
     * ジョブが異常終了した.
     * @param event イベント
     */
    void jobAborted(ScanJobEvent event);

    /**
     * ジョブがキャンセルされた.
     * @param event イベント
     */
    void jobCanceled(ScanJobEvent event);
}
