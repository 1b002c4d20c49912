package jp.co.velralio.advop.ssdk.function.scan;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NotBeChangedKey;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.RestrictionPanelId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobOcringInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobPrintingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobSendingInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.UpdateJobStatusRequestBody;

/**
 * A scan job on the device.
 * <p>
 * {@link #scan} creates the job from a request attribute set, sending each attribute's name and
 * value as the job settings. From then on the job's events, which reach it through
 * {@link FunctionMessageDispatcher}, are turned into job attributes and handed to the
 * {@link ScanJobListener}s by the state of the job's scanning (the job's own state when the status
 * has no scanning information). After the job has ended (completed, aborted or canceled) no more
 * events are handed on. The other operations change the job on the device; their effect comes back
 * as events.
 */
public class ScanJob {

    private static final String TAG = "SS:SN:ScanJob";

    private static final String HEADER_USER_CODE = "X-Authorization-UserCode";

    /** The handler's job id while this object has no job: it matches no job. */
    private static final String NO_JOB = "";

    /**
     * Listeners may be added or removed while onJobStatus iterates; each delivery goes over a
     * snapshot.
     */
    private final List<ScanJobListener> mListeners = new CopyOnWriteArrayList<ScanJobListener>();

    /**
     * Guards the job id. It is held while a job is being created, so an event of the new job waits
     * until its id is known.
     */
    private final Object mLock = new Object();

    /**
     * Read and written only under mLock.
     */
    private String mJobId = null;

    /**
     * Changed only by register and unregister, which are always called with mLock held.
     */
    private boolean mRegistered = false;

    /** The job's attributes from the last status read. */
    private volatile ScanJobAttributeSet mAttributes = null;

    private final AsyncJobEventHandler mJobEventHandler = new AsyncJobEventHandler() {
        @Override
        public String getJobId() {
            synchronized (mLock) {
                // Never null, so a handler without a job has a string id that matches no job.
                return (mJobId != null) ? mJobId : NO_JOB;
            }
        }

        @Override
        public void onReceiveJobEvent(GetJobStatusResponseBody jobStatus) {
            onJobStatus(jobStatus);
        }
    };

    public ScanJob() {
    }

    /**
     * @param listener listener of this job's states
     */
    public void addScanJobListener(ScanJobListener listener) {
        // A null listener is ignored, and a listener already present is not added twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * @param listener listener to remove
     */
    public void removeScanJobListener(ScanJobListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Creates a job on the device.
     *
     * @param attributes the job's settings
     * @param userCode the user code, null for none
     * @return true when the device created the job
     * @throws ScanException when the device could not be reached or refused the job
     *         ({@link ScanResponseException})
     */
    public boolean scan(ScanRequestAttributeSet attributes, String userCode) throws ScanException {
        CreateJobRequestBody body = new CreateJobRequestBody();
        putSettings(body.getJobSetting(), attributes);
        Request request = FunctionMessageDispatcher.createRequest();
        if (userCode != null) {
            // The user code goes as a request header, not in the job settings.
            request.getHeader().put(HEADER_USER_CODE, userCode);
        }
        request.setBody(body);

        // The lock is held across the device call, so getJobId, getCurrentJobId and update all
        // wait until the new id is set or the creation fails.
        synchronized (mLock) {
            // Cleared first, so events of the previous job stop matching and a failed creation
            // leaves no job.
            mJobId = null;
            mAttributes = null;
            // Registered before the job exists, so no event of the new job is missed.
            register();
            try {
                String jobId = new Scanner().createJob(request).getBody().getJobId();
                Logger.i(TAG, "created job:" + jobId);
                mJobId = jobId;
            } catch (InvalidResponseException e) {
                throw new ScanResponseException(e);
            } catch (IOException e) {
                // String.valueOf turns a null message into "null" rather than passing null on.
                throw new ScanException(String.valueOf(e.getMessage()), e);
            } finally {
                // Runs on a null id and on any exception, so a failed creation never leaves the
                // handler registered.
                if (mJobId == null) {
                    unregister();
                }
            }
            return mJobId != null;
        }
    }

    /**
     * Follows a job that already exists on the device.
     *
     * @param jobId the job's id
     */
    public void setScanJob(String jobId) {
        synchronized (mLock) {
            mJobId = jobId;
            // Dropped, so the next getJobAttributes reads the new job's status from the device.
            mAttributes = null;
            if (jobId != null) {
                register();
            } else {
                // setScanJob(null) stops following events.
                unregister();
            }
        }
    }

    /**
     * @return the id of the job, or null when there is none
     */
    public String getCurrentJobId() {
        synchronized (mLock) {
            return mJobId;
        }
    }

    /**
     * The job's attributes.
     *
     * @param update true to read the job's status from the device now; otherwise the attributes of
     *        the last event are given, and read only when there are none yet
     * @return the attributes; empty when there is no job or its status could not be read
     */
    public ScanJobAttributeSet getJobAttributes(boolean update) {
        String jobId = getCurrentJobId();
        // The device read below is done outside mLock.
        ScanJobAttributeSet attributes = mAttributes;
        if (jobId != null && (update || attributes == null)) {
            GetJobStatusResponseBody status = FunctionMessageDispatcher.getJobStatus(jobId);
            if (status != null) {
                // When the read fails, the attributes kept earlier are given, or an empty set when
                // there are none.
                attributes = toAttributes(status);
                mAttributes = attributes;
            }
        }
        // A fresh empty set on each call; it is not stored.
        return (attributes != null) ? attributes : new HashScanJobAttributeSet();
    }

    /**
     * Cancels the job.
     *
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean cancelScanJob() throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_CANCEL, null, null);
    }

    /**
     * Scans the next original of a stopped job.
     *
     * @param attributes new settings for the rest of the job, may be null
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean continueScanJob(ScanRequestAttributeSet attributes) throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_CONTINUE, attributes, null);
    }

    /**
     * Ends the scanning of originals; the job goes on with what was scanned.
     *
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean endScanJob() throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_END, null, null);
    }

    /**
     * Ends the preview; the job goes on with the previewed pages.
     *
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean endPreviewScanJob() throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_END_PREVIEW, null, null);
    }

    /**
     * Stops the job to wait until it is continued or ended.
     *
     * @param attributes settings to send with the request, may be null
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean stopedWaitingScanJob(ScanRequestAttributeSet attributes) throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_STOP_WAITING, attributes, null);
    }

    /**
     * Hands the user code to a job stopped for it.
     *
     * @param userCode the user code
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean sendUserCode(String userCode) throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_SEND_USER_CODE, null, userCode);
    }

    /**
     * Resumes the printing of the sent results after a stop.
     *
     * @return true when the device accepted; false when there is no job
     * @throws ScanException when the device could not be reached or refused
     */
    public boolean continuePrintJob() throws ScanException {
        return update(UpdateJobStatusRequestBody.COMMAND_CONTINUE_PRINT, null, null);
    }

    // =============================================================================================
    // internal
    // =============================================================================================

    private boolean update(String command, ScanRequestAttributeSet attributes, String userCode)
            throws ScanException {
        // The id is read once, and the command goes to that job even if another job is set during
        // the call.
        String jobId = getCurrentJobId();
        if (jobId == null) {
            Logger.w(TAG, command + ": no job");
            return false;
        }
        UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
        body.setCommand(command);
        if (attributes != null) {
            putSettings(body.getJobSetting(), attributes);
        }
        if (userCode != null) {
            body.setUserCode(userCode);
        }
        Request request = FunctionMessageDispatcher.createRequest();
        request.setBody(body);
        try {
            GetJobStatusResponseBody status = new Job(jobId).updateJobStatus(request).getBody();
            Logger.i(TAG, command + " job:" + jobId);
            // The answer is kept only if this object still follows the same job, so a job switched
            // meanwhile is not given stale attributes.
            if (status != null && jobId.equals(getCurrentJobId())) {
                mAttributes = toAttributes(status);
            }
            // True once the device answered, even when the answer has no body.
            return true;
        } catch (InvalidResponseException e) {
            throw new ScanResponseException(e);
        } catch (IOException e) {
            throw new ScanException(String.valueOf(e.getMessage()), e);
        }
    }

    private static void putSettings(
            jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobSetting setting,
            ScanRequestAttributeSet attributes) {
        if (attributes == null) {
            return;
        }
        for (ScanRequestAttribute attribute : attributes.getList()) {
            // Attributes are written in getList order, each by its name and value as they stand.
            setting.setValue(attribute.getName(), attribute.getValue());
        }
    }

    private void register() {
        // register runs at most once per registration, so the handler is never added to the
        // dispatcher twice.
        if (!mRegistered) {
            mRegistered = true;
            FunctionMessageDispatcher.getInstance().addAsyncJobEventListener(mJobEventHandler);
        }
    }

    private void unregister() {
        if (mRegistered) {
            mRegistered = false;
            FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(mJobEventHandler);
        }
    }

    /**
     * Hands a status of this job to the listeners, by the state of its scanning.
     */
    private void onJobStatus(GetJobStatusResponseBody status) {
        ScanJobAttributeSet attributes = toAttributes(status);
        // Kept before the listeners are told, so getJobAttributes(false) inside a listener sees
        // this status.
        mAttributes = attributes;

        String state = status.getJobStatus();
        GetJobStatusResponseBody.ScanningInfo scanningInfo = status.getScanningInfo();
        // The scanning state wins over the job's own state. The job's state is used only when the
        // status has no scanning state. For example, a job whose scanning is COMPLETED is handed
        // on as completed, whatever its own state.
        if (scanningInfo != null && scanningInfo.getJobStatus() != null) {
            state = scanningInfo.getJobStatus();
        }
        // A state that matches none of the six below calls no listener, but the attributes are
        // still kept.
        Object jobState = ScanJobState.fromString(state);
        Logger.i(TAG, "job:" + status.getJobId() + " state:" + state);

        boolean ended = (jobState == ScanJobState.COMPLETED)
                || (jobState == ScanJobState.ABORTED)
                || (jobState == ScanJobState.CANCELED);
        if (ended) {
            // Only the handler is removed: mJobId stays, so getCurrentJobId and the update
            // commands still work after the job ends.
            synchronized (mLock) {
                unregister();
            }
        }

        // The event that ends the job is still handed to the listeners. Later events are not.
        ScanJobEvent event = new ScanJobEvent(this, attributes);
        for (ScanJobListener listener : mListeners) {
            // Listeners run outside mLock, so they may call scan or setScanJob.
            if (jobState == ScanJobState.PENDING) {
                listener.jobPending(event);
            } else if (jobState == ScanJobState.PROCESSING) {
                listener.jobProcessing(event);
            } else if (jobState == ScanJobState.PROCESSING_STOPPED) {
                listener.jobProcessingStop(event);
            } else if (jobState == ScanJobState.COMPLETED) {
                listener.jobCompleted(event);
            } else if (jobState == ScanJobState.ABORTED) {
                listener.jobAborted(event);
            } else if (jobState == ScanJobState.CANCELED) {
                listener.jobCanceled(event);
            }
        }
    }

    /**
     * The job attributes of a job status; values the status lacks are left out.
     */
    static ScanJobAttributeSet toAttributes(GetJobStatusResponseBody status) {
        HashScanJobAttributeSet attributes = new HashScanJobAttributeSet();
        // This is the job's own state, not the scanning state, so it can differ from the listener
        // method that was chosen.
        attributes.add(ScanJobState.fromString(status.getJobStatus()));
        attributes.add(ScanJobStateReasons.getInstance(status.getJobStatusReasons()));
        attributes.add(ScanJobStatusDetails.getInstance(status.getJobStatusDetails()));
        attributes.add(RestrictionPanelId.getInstance(status.getRestrictionPanelId()));
        attributes.add(ScanJobScanningInfo.getInstance(status.getScanningInfo()));
        attributes.add(ScanJobOcringInfo.getInstance(status.getOcringInfo()));
        attributes.add(ScanJobSendingInfo.getInstance(status.getSendingInfo()));
        attributes.add(ScanJobPrintingInfo.getInstance(status.getPrintingInfo()));
        attributes.add(JobSetting.getInstance(status.getJobSetting()));
        attributes.add(NotBeChangedKey.getInstance(status.getNotBeChangedKey()));
        return attributes;
    }
}
