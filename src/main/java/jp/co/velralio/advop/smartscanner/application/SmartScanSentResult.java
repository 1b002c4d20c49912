/*
 * Lists and cancels a scanner's sent-result entries through request/response wrapper calls, and
 * runs the printing of a sent-result report as an event-driven state machine. executeCommand sends
 * each command id either to a fetch, cancel or confirm helper or to procPrintEvent.
 * PrinttingEventReceiver turns asynchronous job-status events into print-state events through
 * jobStatusResponseToAttributes and printJobTrasition. The State enum holds the transition table,
 * and procPrintEvent runs exit, assignment, change notification and entry. Entry actions start,
 * continue or cancel the job held in mScanJob. On app start the receiver is registered and a job
 * already printing on the device is restored from the job list, so the machine can begin outside
 * IDLE.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PrintJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PrintJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobPrintingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CancelSentResultRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetSentResultsResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.UpdateJobStatusRequestBody;

public class SmartScanSentResult implements SmartAppFunction {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "ScanSentRes";

    /**
     * ParamSet keys: sentResults is written into a command's results by getSentResult; jobInfo and
     * jobList are written by getjobInfo and getScanJobList and read back by restorePrintJob.
     */
    public static final String KEY_SENT_RESULTS = "sentResults";
    public static final String KEY_JOB_INFO = "jobInfo";
    public static final String KEY_JOB_LIST = "jobList";
    public static final String REASON = "reason";
    public static final String KEY_SCAN_STATUS = "scannerStatus";
    

    /**
     * Owning service; it supplies the application and its auth data, job cache, event
     * notification, delayed runs on the command thread and routing of commands back to this
     * object.
     */
    private SmartScanService mService;
    /**
     * Non-null only between the APPSTART that registered it and the next APPEXIT, so a second
     * APPSTART does not add a second listener.
     */
    private PrinttingEventReceiver mReceiver = null;
    /**
     * Job that continue and cancel act on; printSentResult replaces it with a new job, and
     * restorePrintJob rebinds it to a job id found on the device.
     */
    private ScanJob mScanJob;
    /**
     * Current print state; only procPrintEvent assigns it after construction, and getPrintState
     * exposes it.
     */
    private State mState = State.IDLE;

    // ////////////////////////////////////////////////////////
    // public function.
    // ////////////////////////////////////////////////////////
    public SmartScanSentResult(SmartScanService service) {
        mService = service;
        mState = State.IDLE;
    }

    // ////////////////////////////////////////////////////////
    // implements SmartAppFunction.
    // ////////////////////////////////////////////////////////
    @Override
    public void executeCommand(SmartAppCommand cmd) throws SmartAppCommand.CommandControlException {
        // The cast assumes every command routed here carries a SmartAppCmdId; the switch then
        // picks a helper or a print-state event.
        SmartAppCmdId commandID = (SmartAppCmdId) cmd.getCommand();
        switch (commandID) {
        case REQUEST_GET_SENT_RESULT:
            // Fills the command's own results ParamSet, so the caller reads the sent results from
            // the same command object after execution.
            getSentResult(cmd.getResults());
            break;
        case REQUEST_SENT_CANCEL:
            cancelSentResult(cmd);
            break;
        case REQUEST_PRINT_SENT_RESULT:
            // Print requests become state-machine events; the current state decides whether they
            // do anything, and in a state that does not accept them they are ignored.
            procPrintEvent(SmartScanPrintEvent.REQUEST_PRINT_JOB_START);
            break;
        // Idle
        case REQUEST_PRINT_SENT_RESULT_IDLE:
            procPrintEvent(SmartScanPrintEvent.REQUEST_JOB_PRINT_STATE_IDLE);
            break;
        case REQUEST_CANCEL_SENT_RESULT_PRINTTING:
            procPrintEvent(SmartScanPrintEvent.REQUEST_PRINT_JOB_CANCEL);
            break;
        // The receiver is registered once per start (until APPEXIT) and only for a user with
        // login or admin rights. After that the print state is restored from the device job list.
        case REQUEST_APPSTART:
            AuthSettingDataHolder authSettingDataHolder = (((SmartAppApplication) mService
                    .getApplication()).getAuthSettingDataHolder());
            if (authSettingDataHolder.isFunctionAvailableUserLogin() || authSettingDataHolder.isMachineAdministrator()) {
                if (mReceiver == null) {
                    mReceiver = new PrinttingEventReceiver();
                    FunctionMessageDispatcher.getInstance().addAsyncJobEventListener(mReceiver);
                }
                restorePrintJob();
            }
            break;
        case REQUEST_SEND_CONFIRM:
            // The JOBID parameter may be absent, in which case requestSendConfirm logs and returns
            // without a request.
            requestSendConfirm(cmd.getParams().getString("JOBID", null));
            break;
        case REQUEST_CONTINUE_PRINT:
            procPrintEvent(SmartScanPrintEvent.REQUEST_PRINT_JOB_CONTINUE);
            break;
        case REQUEST_RETRY_PRINT:
            procPrintEvent(SmartScanPrintEvent.REQUEST_PRINT_JOB_RETRY);
            break;
        case REQUEST_APPEXIT:
            // If APPSTART did not register a receiver, mReceiver is still null here. The field is
            // cleared, so a later APPSTART registers a receiver again.
            FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(mReceiver);
            mReceiver = null;
            break;
        default:
            break;
        }
    }

    @Override
    public void onReceiveEvent(GenericId eventID, ParamSet params) {
        // Re-runs the restore when the job list is reported ready; every other event id is
        // ignored.
        if (eventID == SmartAppEventId.EVENT_NOTIFY_GET_RESTORE_JOB_LIST) {
            restorePrintJob();
        }
    }

    private void restorePrintJob() {
        // Job queueから印刷待ちがあるかチェックする
        SmartScanJobs smartScanJobs = (SmartScanJobs) mService.getJobs();
        // The job list is cached in the service's SmartScanJobs; it is fetched again only when no
        // list is cached or the cached one is marked FAILED_GET_JOB_LIST (a 401 earlier). An empty
        // set from any other failure stays cached.
        ParamSet prmJobList = smartScanJobs.getPrmJobList();
        if (prmJobList == null || prmJobList.containsKey("FAILED_GET_JOB_LIST")) {
            prmJobList = getScanJobList();
            smartScanJobs.setPrmJobList(prmJobList);
        }
        // An empty ParamSet from a failed fetch gives a null list here, so nothing is restored.
        GetJobListResponseBody jobList = (GetJobListResponseBody) prmJobList.<Object> get(
                KEY_JOB_LIST);
        if (jobList != null) {
            for (JobInfo response : jobList) {
                String jobId = response.getJobId();
                String jobStatus = response.getJobStatus();
                // Only jobs whose status text equals PROCESSING or PROCESSING_STOPPED are checked;
                // finished or pending jobs cannot have a print to resume.
                if (jobStatus != null && (jobStatus.equals(ScanJobState.PROCESSING.toString())
                        || jobStatus.equals(ScanJobState.PROCESSING_STOPPED.toString()))) {
                    GetJobStatusResponseBody jobstatus = (GetJobStatusResponseBody) getjobInfo(jobId).get(
                            KEY_JOB_INFO);
                    // A job with no printing info is a scan-only job and is skipped; when several
                    // jobs match, mScanJob ends up bound to the last one.
                    if (jobstatus != null && jobstatus.getPrintingInfo() != null) {
                        mScanJob = new ScanJob();
                        mScanJob.setScanJob(jobId);
                        ScanJobAttributeSet attributeSet = jobStatusResponseToAttributes(jobstatus);
                        // From IDLE only PROCESSING, PROCESSING_STOPPED and ABORTED printing
                        // states lead to a new state; other printing states are ignored by the
                        // machine.
                        printJobTrasition(attributeSet);
                    }
                }
            }
        }
    }

    /**
     * Returns a ParamSet holding the job's status body under KEY_JOB_INFO only on HTTP 200; any
     * other status or a caught exception leaves it empty, so the caller's get returns null.
     */
    private ParamSet getjobInfo(String id) {
        Job job = new Job(id);
        RequestHeader rh = new RequestHeader();
        rh.put("X-Application-Id", SmartSDKApplication.getProductId());
        Request request = new Request();
        request.setHeader(rh);
        ParamSet prm = new ParamSet();
        try {
            Response<GetJobStatusResponseBody> cancelResponse = job.getJobStatus(request);
            if(cancelResponse.getResponse().getStatusCode() == 200) {
                prm.put(KEY_JOB_INFO, cancelResponse.getBody());
            }
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prm;
    }

    private ParamSet getScanJobList() {
        // Sends only the application id and, when known, the user code; unlike the sent-result
        // calls there is no X-Target header.
        Logger.i(TAG,"[BOOTLOG] ### Seq-67 start ###");
        ParamSet prmJobList = new ParamSet();

        AuthSettingDataHolder authSettingDataHolder = (((SmartScanApplication) mService
                .getApplication()).getAuthSettingDataHolder());
        String userCode = authSettingDataHolder.getUserCode();

        Scanner scanner = new Scanner();
        Request request = new Request();

        RequestHeader rh = new RequestHeader();
        rh.put("X-Application-Id", SmartSDKApplication.getProductId());
        if (userCode != null) {
            rh.put("X-Authorization-UserCode", userCode);
        }
        request.setHeader(rh);

        try {
            Response<GetJobListResponseBody> jobListRes = scanner.getJobList(request);
            // A non-200 reply leaves the set without KEY_JOB_LIST, which restorePrintJob treats as
            // an empty list.
            if(jobListRes.getResponse().getStatusCode() == 200) {
                prmJobList.put(KEY_JOB_LIST, jobListRes.getBody());
                Logger.i(TAG,"[BOOTLOG] ### Seq-67 end ###");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            // Only a 401 sets the FAILED_GET_JOB_LIST marker, which makes the next restorePrintJob
            // fetch the list again instead of using the cached set.
            if (e.getStatusCode() == 401) {
                prmJobList.put("FAILED_GET_JOB_LIST", true);
            }
            e.printStackTrace();
        }

        return prmJobList;
    }

    /**
     * Writes the response body into results under KEY_SENT_RESULTS on HTTP 200; on any other
     * status or exception results is left unchanged, so a missing key signals failure to the
     * caller.
     */
    private void getSentResult(ParamSet results) {
        AuthSettingDataHolder authSettingDataHolder = (((SmartScanApplication) mService
                .getApplication()).getAuthSettingDataHolder());
        String userCode = authSettingDataHolder.getUserCode();

        Scanner scanner = new Scanner();
        Request request = new Request();

        RequestHeader rh = new RequestHeader();
        rh.put("X-Application-Id", SmartSDKApplication.getProductId());
        // X-Target Internal is sent on both sent-result calls; the user code header is added only
        // when the auth data has one.
        rh.put("X-Target", "Internal");
        if (userCode != null) {
            rh.put("X-Authorization-UserCode", userCode);
        }
        request.setHeader(rh);

        try {
            Response<GetSentResultsResponseBody> resultsRes = scanner.getSentResult(request);
            if (resultsRes.getResponse().getStatusCode() == 200) {
                results.put(KEY_SENT_RESULTS, resultsRes.getBody());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a List of String ids under jobIdList; with no list nothing is sent and no RESULT is
     * written.
     */
    private void cancelSentResult(SmartAppCommand cmd) {
        ParamSet params = cmd.getParams();
        @SuppressWarnings("unchecked")
        List<String> sentIdList = (List<String>) params.get("jobIdList");
        if (sentIdList != null) {
            boolean result = true;

            AuthSettingDataHolder authSettingDataHolder = (((SmartScanApplication) mService
                    .getApplication()).getAuthSettingDataHolder());
            String userCode = authSettingDataHolder.getUserCode();

            Scanner scanner = new Scanner();
            Request req = new Request();

            // header
            RequestHeader rh = new RequestHeader();
            rh.put("X-Application-Id", SmartSDKApplication.getProductId());
            rh.put("X-Target", "Internal");
            if (userCode != null) {
                rh.put("X-Authorization-UserCode", userCode);
            }
            req.setHeader(rh);

            // body
            CancelSentResultRequestBody body = new CancelSentResultRequestBody();
            // One request cancels every id in the list with the command word cancel.
            body.setCommand("cancel");
            body.setId(sentIdList);
            req.setBody(body);

            Logger.i(TAG, "requestStartScanJob:body [" + body.toEntityString() + "]");
            try {
                Logger.i(TAG, " cancelSentResult Start");
                // The response is not examined, so RESULT stays true whenever no exception is
                // thrown.
                scanner.cancelSentresult(req);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
                // A failure counts every id as failed: with three ids and an IOException the
                // results get SENT_CANCEL_NG_NUM 3 and RESULT false.
                cmd.getResults().putInt("SENT_CANCEL_NG_NUM", sentIdList.size());
            } catch (InvalidResponseException e) {
                e.printStackTrace();
                result = false;
                cmd.getResults().putInt("SENT_CANCEL_NG_NUM", sentIdList.size());
            }
            Logger.i(TAG, " cancelSentResult End Result:" + result);
            cmd.getResults().putBoolean("RESULT", result);

        }
    }

    private void requestSendConfirm(String jobId) {
        if (jobId == null) {
            Logger.i(TAG, "Can not confirm, because jobId is null .");
            return;
        }

        // The body carries jobStatusDetails as a one-element list holding the map action to the
        // list containing confirm, that is [{action: [confirm]}].
        UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();

        Map<String, Object> map = new HashMap<>();
        ArrayList<String> action = new ArrayList<>();
        action.add("confirm");
        map.put("action", action);

        List<Map<String, Object>> jobStatusDetails = new ArrayList<>();
        jobStatusDetails.add(map);

        body.setJobStatusDetails(jobStatusDetails);
        
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());

        Request req = new Request();
        req.setBody(body);
        req.setHeader(header);

        // Every exception, not only the two declared ones, is logged and swallowed, so the caller
        // gets no failure signal.
        try {
            Job job = new Job(jobId);
            job.updateJobStatus(req);
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////
    // SmartScanPrintEvent.
    // ////////////////////////////////////////////////////////
    public enum SmartScanPrintEvent {
        /**
         * CHANGE events come from the device's printing state through printJobTrasition; REQUEST
         * events come from commands or from state entry actions.
         */
        CHANGE_JOB_PRINT_STATE_PENDING,
        CHANGE_JOB_PRINT_STATE_PROCESSING,
        CHANGE_JOB_PRINT_STATE_CANCELED,
        CHANGE_JOB_PRINT_STATE_COMPLETED,
        CHANGE_JOB_PRINT_STATE_STOPPED_WAIT,
        CHANGE_JOB_PRINT_STATE_ABORTED,
        REQUEST_PRINT_JOB_START,
        REQUEST_PRINT_JOB_CANCEL,
        REQUEST_JOB_PRINT_STATE_IDLE,
        REQUEST_PRINT_JOB_CONTINUE,
        REQUEST_PRINT_JOB_RETRY,
    }

    private class PrinttingEventReceiver implements AsyncJobEventHandler {

        /**
         * Events without printing info belong to scan-only work and are dropped; the rest are
         * logged with their reasons, converted to attributes and fed through the same path that
         * restorePrintJob uses.
         */
        @Override
        public void onReceiveJobEvent(GetJobStatusResponseBody jobStatusContext) {
            GetJobStatusResponseBody.PrintingInfo printingInfo = jobStatusContext.getPrintingInfo();
            if (printingInfo != null) {
                Logger.i(TAG, "<< PrintjobEvent jobStatus[" + printingInfo.getJobStatus() + "]");
                List<String> reason = printingInfo.getJobStatusReasons();
                if (reason != null) {
                    for (String str : reason) {
                        if (str != null) {
                            Logger.d(TAG, "jobStatusReason[" + str + "]");
                        }
                    }
                }
                ScanJobAttributeSet attributeSet = jobStatusResponseToAttributes(jobStatusContext);
                printJobTrasition(attributeSet);
            }
        }

        @Override
        public String getJobId() {
            return null;
        }
    }

    private void printJobTrasition(ScanJobAttributeSet attributeSet) {
        // Reads the printing info that jobStatusResponseToAttributes added from the response.
        ScanJobPrintingInfo printingInfo = (ScanJobPrintingInfo) attributeSet
                .get(ScanJobPrintingInfo.class);
        switch (printingInfo.getPrintingState()) {
        case ABORTED:
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_ABORTED,
                   paramSetBuilder(attributeSet));
            break;

        case CANCELED:
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_CANCELED,
                    paramSetBuilder(attributeSet));
            break;

        case COMPLETED:
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_COMPLETED,
                    paramSetBuilder(attributeSet));
            break;

        case PENDING:
            // PENDING is the only case sent without the attribute ParamSet, so its state sees a
            // null objEv.
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_PENDING);
            break;

        case PROCESSING:
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_PROCESSING,
                    paramSetBuilder(attributeSet));
            break;

        case PROCESSING_STOPPED:
            procPrintEvent(SmartScanPrintEvent.CHANGE_JOB_PRINT_STATE_STOPPED_WAIT,
                    paramSetBuilder(attributeSet));
            // Runs after the transition so that, if the stop is a full output tray, the delayed
            // continue arrives while the machine is already in PRINT_JOB_STOPPED_WAITING.
            checkPrintingStatusReason(attributeSet);
            break;

        default:
            Logger.i(TAG, "PrintingInfo Err");
            break;
        }
    }

    // 排紙トレイ満杯で停止した場合、一定時間後に印刷継続を要求する
    private void checkPrintingStatusReason(ScanJobAttributeSet attributeSet) {
        // Each level is null-checked because any part of the printing info may be missing from the
        // response.
        if (attributeSet != null) {
            ScanJobPrintingInfo scanJobPrintingInfo = (ScanJobPrintingInfo) attributeSet.get(ScanJobPrintingInfo.class);
            if(scanJobPrintingInfo != null) {
                PrintJobStateReasons printJobStateReasons = scanJobPrintingInfo.getPrintingStateReasons();
                if(printJobStateReasons != null) {
                    Set<PrintJobStateReason> reason = printJobStateReasons.getReasons();
                    if(reason != null && reason.contains(PrintJobStateReason.EXIT_FULL)) {
                        // After 5000 ms a REQUEST_CONTINUE_PRINT command is routed back to this
                        // object's executeCommand, moving PRINT_JOB_STOPPED_WAITING to
                        // PRINT_JOB_CONTINUE_WAITING, whose entry asks the device to continue.
                        mService.runDelayOnCommandThread(new Runnable() {
                            @Override
                            public void run() {
                                SmartScanContinuePrintCommand command = new SmartScanContinuePrintCommand(null);
                                mService.executeFunctionCommand(mService.getSmartScanSentResult(), command);
                            }
                        }, 5000);
                    }
                }
            }
        }
    }

    /**
     * Wraps the attributes under PRINTING_JOB_INFO; this ParamSet is the objEv that state entries
     * cast and forward with EVENT_NOTIFY_PRINTTING.
     */
    private ParamSet paramSetBuilder(ScanJobAttributeSet attributeSet) {
        ParamSet param = new ParamSet();
        param.put("PRINTING_JOB_INFO", attributeSet);
        return param;
    }

    /**
     * A null response gives an empty set; otherwise job state, state reasons, status details and
     * printing info are each added when the response yields one.
     */
    private ScanJobAttributeSet jobStatusResponseToAttributes(GetJobStatusResponseBody response) {
        ScanJobAttributeSet jobAttributes = new HashScanJobAttributeSet();
        if (response != null) {
            putTo(jobAttributes, ScanJobState.fromString(response.getJobStatus()));
            putTo(jobAttributes, ScanJobStateReasons.getInstance(response.getJobStatusReasons()));
            putTo(jobAttributes, ScanJobStatusDetails.getInstance(response.getJobStatusDetails()));
            putTo(jobAttributes, ScanJobPrintingInfo.getInstance(response.getPrintingInfo()));
        }
        return jobAttributes;
    }

    /**
     * Skips null attributes so the set never holds a null entry.
     */
    private void putTo(ScanJobAttributeSet as, ScanJobAttribute attribute) {
        if (attribute != null) {
            as.add(attribute);
        }
    }

    // ////////////////////////////////////////////////////////
    // SmartScanEventId / SmartScanFunction.
    // ////////////////////////////////////////////////////////
    private void actShowScanSentResultPrint(SmartScanEventId eventID, ParamSet param) {
        // Forwards the state's ParamSet unchanged to the service's listeners.
        mService.notifyEvent(eventID, param);
    }

    /**
     * Always creates a new ScanJob in print-sent-result mode with a JobStoppedTimeoutPeriod
     * created by its no-argument constructor, then starts it with the current user code. Returns
     * the scan call's result, or false after reporting the error when it throws;
     * WATING_PRINT_JOB_START returns to IDLE on false.
     */
    private boolean printSentResult() {
        boolean result = false;
        mScanJob = new ScanJob();
        ScanRequestAttributeSet attributeSet = new HashScanRequestAttributeSet();
        attributeSet.add(JobMode.PRINT_SENT_RESULT);
        attributeSet.add(new JobStoppedTimeoutPeriod());
         Logger.d(TAG, ">> printSentResult Start");

        try {
            AuthSettingDataHolder userinfo = null;
            SmartScanApplication application = (SmartScanApplication) mService.getApplication();
            AuthSettingDataHolder auth = application.getAuthSettingDataHolder();
            userinfo = auth;
            result = mScanJob.scan(attributeSet, userinfo.getUserCode());
        }
        catch (ScanException e) {
            e.printStackTrace();
            checkErrorDetails(e);
        }
         Logger.d(TAG, "<< printSentResult End");

        return result;
    }

    /**
     * Does nothing without mScanJob. On a 400 reply it pauses 100 ms and sends
     * REQUEST_RETRY_PRINT; in PRINT_JOB_CONTINUE_WAITING that event re-enters the same state,
     * whose entry calls this method again. If the state has moved on, the retry event is ignored.
     */
    private void continuePrintSentResult() {
        if (mScanJob != null) {
            Logger.d(TAG, ">> continuePrintSentResult Start");

            try {
                mScanJob.continuePrintJob();
            }
            catch (ScanException e) {
                e.printStackTrace();
                if (e instanceof ScanResponseException) {
                    // response code=400の場合、リトライコマンドを発行する
                    if (((ScanResponseException) e).getStatusCode() == 400) {
                        // スレッドを一定時間待機させる。
                        try {
                            Thread.sleep(100);           
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // retry
                        SmartScanRetryPrintCommand command = new SmartScanRetryPrintCommand(null);
                        mService.executeFunctionCommand(mService.getSmartScanSentResult(), command);
                        return;
                    }
                }
                // Reached for every failure except a 400 reply, which skips error reporting and
                // retries instead.
                checkErrorDetails(e);
            }

            Logger.d(TAG, "<< continuePrintSentResult End");
        }
    }

    /**
     * Picks the message to show: MSG_SCN_PRINT_FAILED by default, replaced by the last detail
     * entry with a non-empty message. For details with messages empty, x and y the result is y,
     * with y's additional info.
     */
    private void checkErrorDetails(ScanException e) {
        String notifyMsg = MessageId.MSG_SCN_PRINT_FAILED.toString();
        List<Map<String, Object>> addInfo = null;
        // 印刷失敗後のエラーハンドリング
        if (e instanceof ScanResponseException) {
            ScanResponseException re = (ScanResponseException) e;
            ErrorResponseBody.MessageDetailsArray errors = re.getMessageDetailsArray();
            if (errors != null) {
                for (ErrorResponseBody.MessageDetails error : errors) {
                    if (error != null) {
                        String getMsg = error.getMessage();
                        if (getMsg != null && !getMsg.isEmpty()) {
                            notifyMsg = getMsg;
                            addInfo = error.getAdditionalInfoMap();
                        }
                    }
                }
            }
        }
        ParamSet param = new ParamSet();
        param.put("ERROR_MESSAGE", notifyMsg);
        // ERROR_ADD_INFO is present only when the chosen detail carried additional info.
        if (addInfo != null) {
            param.put("ERROR_ADD_INFO", addInfo);
        }

        mService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_JOB_ERROR_MESSAGE, param);
    }

    /**
     * Assumes mScanJob is set. It is reached only from WATING_PRINT_JOB_CANCEL, which in turn is
     * reached only from states entered after a job was started or restored. When the cancel fails
     * the error is reported and the machine goes back to IDLE.
     */
    private void printSentResultCancel() {
        try {
            // On success no event is sent here; the state waits for CANCELED or ABORTED from the
            // receiver.
            mScanJob.cancelScanJob();
        }
        catch (ScanException e) {
            e.printStackTrace();
            checkErrorDetails(e);
            procPrintEvent(SmartScanPrintEvent.REQUEST_JOB_PRINT_STATE_IDLE);
        }
    }

    /**
     * 印刷中に再度印刷継続要求を受信するための用リトライコマンド
     */
    private class SmartScanRetryPrintCommand extends SmartAppCommand {
        /**
         * Built with null params and sent through mService.executeFunctionCommand, so it reaches
         * executeCommand as REQUEST_RETRY_PRINT.
         */
        public SmartScanRetryPrintCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_RETRY_PRINT, params);
        }
    }

    /**
     * 印刷継続要求コマンド
     */
    private class SmartScanContinuePrintCommand extends SmartAppCommand {
        /**
         * Built with null params by the full-tray timer and routed to executeCommand as
         * REQUEST_CONTINUE_PRINT.
         */
        public SmartScanContinuePrintCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_CONTINUE_PRINT, params);
        }
    }


    // ////////////////////////////////////////////////////////
    // enum State
    // ////////////////////////////////////////////////////////
    public enum State {
        // ////////////////////////////////////////////////
        // IDLE
        IDLE {
            // IDLE is the rest state. Besides the start request it accepts PROCESSING,
            // STOPPED_WAIT and ABORTED so that a job restored at app start, or reported by the
            // receiver, moves the machine straight into the matching state.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case REQUEST_PRINT_JOB_START:
                    newState = WATING_PRINT_JOB_START;
                    break;
                case CHANGE_JOB_PRINT_STATE_STOPPED_WAIT:
                    newState = PRINT_JOB_STOPPED_WAITING;
                    break;
                case CHANGE_JOB_PRINT_STATE_PROCESSING:
                    newState = PRINT_JOB_PROCESSING;
                    break;
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_ABORTED
        PRINT_JOB_ABORTED {
            // An aborted job stays here until an explicit REQUEST_JOB_PRINT_STATE_IDLE; every
            // other event is ignored.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case REQUEST_JOB_PRINT_STATE_IDLE:
                    newState = IDLE;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // Shows the abort to listeners using the attribute ParamSet passed with the ABORTED
            // event.
            public void entry(SmartScanSentResult context, Object objEv) {
                context.actShowScanSentResultPrint(
                        SmartScanEventId.EVENT_NOTIFY_PRINTTING, (ParamSet) objEv);
            }
        },
        // ////////////////////////////////////////////////
        // WATING_PRINT_JOB_START
        WATING_PRINT_JOB_START {
            // Waits for the device to report PENDING after the job is started; a failed start
            // sends the machine back to IDLE.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case REQUEST_JOB_PRINT_STATE_IDLE:
                    newState = IDLE;
                    break;
                case CHANGE_JOB_PRINT_STATE_PENDING:
                    newState = PRINT_JOB_PENDING;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // The nested IDLE event runs inside this entry, after procPrintEvent has already set
            // mState to this state.
            public void entry(SmartScanSentResult context, Object objEv) {
                boolean result = context.printSentResult();
                if (!result) {
                    // 状態更新
                    context.procPrintEvent(SmartScanPrintEvent.REQUEST_JOB_PRINT_STATE_IDLE);
                }
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_PENDING
        PRINT_JOB_PENDING {
            // Has no entry action, so reaching PENDING sends only the state-change notification
            // and no printing notification.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case CHANGE_JOB_PRINT_STATE_PROCESSING:
                    newState = PRINT_JOB_PROCESSING;
                    break;
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                case CHANGE_JOB_PRINT_STATE_CANCELED:
                    newState = PRINT_JOB_CANCELED;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_PROCESSING
        PRINT_JOB_PROCESSING {
            // PROCESSING maps to itself, so every repeated processing event runs exit and entry
            // again and sends a fresh printing notification with the latest attributes.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case CHANGE_JOB_PRINT_STATE_STOPPED_WAIT:
                    newState = PRINT_JOB_STOPPED_WAITING;
                    break;
                case CHANGE_JOB_PRINT_STATE_PROCESSING:
                    newState = PRINT_JOB_PROCESSING;
                    break;
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                case CHANGE_JOB_PRINT_STATE_CANCELED:
                    newState = PRINT_JOB_CANCELED;
                    break;
                case CHANGE_JOB_PRINT_STATE_COMPLETED:
                    newState = PRINT_JOB_COMPLETED;
                    break;
                case REQUEST_PRINT_JOB_CANCEL:
                    newState = WATING_PRINT_JOB_CANCEL;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // Forwards the latest attributes, such as progress from the device, to listeners.
            public void entry(SmartScanSentResult context, Object objEv) {
                context.actShowScanSentResultPrint(
                        SmartScanEventId.EVENT_NOTIFY_PRINTTING, (ParamSet) objEv);
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_COMPLETED
        PRINT_JOB_COMPLETED {

            // Normally left at once by its own entry; any event other than
            // REQUEST_JOB_PRINT_STATE_IDLE is ignored.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case REQUEST_JOB_PRINT_STATE_IDLE:
                    newState = IDLE;
                    break;
                default:
                    // 不正なイベント
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // Moves to IDLE before notifying, so listeners handling the completed notification
            // already see getPrintState return IDLE.
            public void entry(SmartScanSentResult context, Object objEv) {
                // 状態更新
                context.procPrintEvent(SmartScanPrintEvent.REQUEST_JOB_PRINT_STATE_IDLE);
                context.actShowScanSentResultPrint(
                        SmartScanEventId.EVENT_NOTIFY_PRINTTING, (ParamSet) objEv);
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_STOPPED_WAITING
        PRINT_JOB_STOPPED_WAITING {
            // STOPPED_WAIT maps to itself so each stop report updates listeners;
            // REQUEST_PRINT_JOB_CONTINUE from the user or the full-tray timer moves to
            // PRINT_JOB_CONTINUE_WAITING.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case CHANGE_JOB_PRINT_STATE_STOPPED_WAIT:
                    newState = PRINT_JOB_STOPPED_WAITING;
                    break;
                case CHANGE_JOB_PRINT_STATE_PROCESSING:
                    newState = PRINT_JOB_PROCESSING;
                    break;
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                case CHANGE_JOB_PRINT_STATE_CANCELED:
                    newState = PRINT_JOB_CANCELED;
                    break;
                case REQUEST_PRINT_JOB_CANCEL:
                    newState = WATING_PRINT_JOB_CANCEL;
                    break;
                case REQUEST_PRINT_JOB_CONTINUE:
                    newState = PRINT_JOB_CONTINUE_WAITING;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            public void entry(SmartScanSentResult context, Object objEv) {
                context.actShowScanSentResultPrint(
                        SmartScanEventId.EVENT_NOTIFY_PRINTTING, (ParamSet) objEv);
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_CONTINUE_WAITING
        PRINT_JOB_CONTINUE_WAITING {
            // Retry maps back to this state so its entry re-sends the continue request after a 400
            // reply; device events then move the machine on.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case CHANGE_JOB_PRINT_STATE_STOPPED_WAIT:
                    newState = PRINT_JOB_STOPPED_WAITING;
                    break;
                case CHANGE_JOB_PRINT_STATE_PROCESSING:
                    newState = PRINT_JOB_PROCESSING;
                    break;
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                case CHANGE_JOB_PRINT_STATE_CANCELED:
                    newState = PRINT_JOB_CANCELED;
                    break;
                case REQUEST_PRINT_JOB_CANCEL:
                    newState = WATING_PRINT_JOB_CANCEL;
                    break;
                case REQUEST_PRINT_JOB_RETRY:
                    newState = PRINT_JOB_CONTINUE_WAITING;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // Each entry into this state, including each retry, asks the device once to continue
            // the stopped job.
            public void entry(SmartScanSentResult context, Object objEv) {
                context.continuePrintSentResult();
            }
        },
        // ////////////////////////////////////////////////
        // WATING_PRINT_JOB_CANCEL
        WATING_PRINT_JOB_CANCEL {
            // Left by the device reporting ABORTED or CANCELED, or by IDLE when the cancel call
            // fails.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case CHANGE_JOB_PRINT_STATE_ABORTED:
                    newState = PRINT_JOB_ABORTED;
                    break;
                case CHANGE_JOB_PRINT_STATE_CANCELED:
                    newState = PRINT_JOB_CANCELED;
                    break;
                case REQUEST_JOB_PRINT_STATE_IDLE:
                    newState = IDLE;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }
            public void entry(SmartScanSentResult context, Object objEv) {
                context.printSentResultCancel();
            }
        },
        // ////////////////////////////////////////////////
        // PRINT_JOB_CANCELED
        PRINT_JOB_CANCELED {
            // Like PRINT_JOB_COMPLETED, normally left immediately by its own entry.
            @Override
            public State getNextState(SmartScanPrintEvent ev, Object objEv) {
                State newState = null;
                switch (ev) {
                case REQUEST_JOB_PRINT_STATE_IDLE:
                    newState = IDLE;
                    break;
                default:
                    newState = super.getNextState(ev, objEv);
                }
                return newState;
            }

            // The nested call sets IDLE before listeners get the canceled notification.
            public void entry(SmartScanSentResult context, Object objEv) {
                // 状態更新
                context.procPrintEvent(SmartScanPrintEvent.REQUEST_JOB_PRINT_STATE_IDLE);
                context.actShowScanSentResultPrint(
                        SmartScanEventId.EVENT_NOTIFY_PRINTTING, (ParamSet) objEv);
            }
        }
        ;

        /**
         * Fallback for every state: all events reach the break and null is returned, which
         * procPrintEvent treats as an ignored event with no exit, entry or notification.
         */
        public State getNextState(SmartScanPrintEvent ev, Object objEv) {
            // defaultは謎のイベントと判断し、何もしない。
            State newState = null;
            switch (ev) {
            case CHANGE_JOB_PRINT_STATE_ABORTED:
            case CHANGE_JOB_PRINT_STATE_CANCELED:
            case CHANGE_JOB_PRINT_STATE_COMPLETED:
            case CHANGE_JOB_PRINT_STATE_PENDING:
            case CHANGE_JOB_PRINT_STATE_PROCESSING:
            case CHANGE_JOB_PRINT_STATE_STOPPED_WAIT:
            case REQUEST_JOB_PRINT_STATE_IDLE:
            case REQUEST_PRINT_JOB_CANCEL:
            case REQUEST_PRINT_JOB_START:
            case REQUEST_PRINT_JOB_CONTINUE:
            case REQUEST_PRINT_JOB_RETRY:
            default:
                break;
            }
            return newState;
        }

        /**
         * Default entry does nothing; states without a UI update or device action, such as IDLE
         * and PRINT_JOB_PENDING, keep it.
         */
        public void entry(SmartScanSentResult context, Object objEv) {
        }

        /**
         * No state overrides exit, so this call in procPrintEvent currently has no effect.
         */
        public void exit(Object objEv) {
        }
    }

    /**
     * Sends the event with a null objEv; entries that cast objEv then receive a null ParamSet.
     */
    private void procPrintEvent(SmartScanPrintEvent ev) {
        procPrintEvent(this, ev, null);
    }

    private void procPrintEvent(SmartScanPrintEvent ev, Object objEv) {
        procPrintEvent(this, ev, objEv);
    }

    /**
     * Event step of the print state machine. The current state decides the next state; a null
     * result means the event is ignored and nothing else runs. The order exit, assign, notify,
     * entry is required. An entry may itself call procPrintEvent (WATING_PRINT_JOB_START,
     * WATING_PRINT_JOB_CANCEL, PRINT_JOB_COMPLETED, PRINT_JOB_CANCELED), and that nested call must
     * see the new mState, not the old one.
     */
    private void procPrintEvent(SmartScanSentResult context, SmartScanPrintEvent ev, Object objEv) {
        Logger.i(TAG, ">evtp :" + ev);
        Logger.i(TAG, "CurrentState:" + mState);
        // Example: in PRINT_JOB_PROCESSING a COMPLETED event yields PRINT_JOB_COMPLETED; the state
        // is assigned and announced, then its entry nests an IDLE event that assigns IDLE and
        // announces again before the printing notification is sent.
        State newState = mState.getNextState(ev, objEv);
        if (newState != null) {
            Logger.i(TAG, "evtp :" + ev + " NewState:" + mState + " > " + newState);
            // この順番を変えない。
            mState.exit(objEv);
            mState = newState;
            notifyChangePrintJobState();
            mState.entry(context, objEv);
        }
    }

    /**
     * Sent with null params on every accepted transition, self-transitions included; the new state
     * is read through getPrintState.
     */
    private void notifyChangePrintJobState() {
        mService.notifyEvent(SmartScanEventId.EVENT_NOTIFY_CHANGE_PRINTJOB_STATE, null);
    }

    public State getPrintState() {
        return mState;
    }
}
