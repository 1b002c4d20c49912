package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * Handler of job events, registered with {@link FunctionMessageDispatcher}.
 */
public interface AsyncJobEventHandler {

  /**
   * The job whose events this handler wants.
   *
   * @return job id, or null for the events of every job
   */
  String getJobId();

  /**
   * Called with the job status read after a job event.
   *
   * @param jobStatus the job status
   */
  void onReceiveJobEvent(GetJobStatusResponseBody jobStatus);
}
