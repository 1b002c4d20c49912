package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Told by JobStopEventReceiver when the stop key or the all-job-stop screen asks this application.
 */
public interface JobStopEventListener {

	/**
	 * ジョブ停止イベント通知.
	 * @param event 受信したイベント
	 */
	void onJobStopEvent(JobStopEventReceiver.JobStopEvent event);
}
