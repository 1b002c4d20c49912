// Stand-in for the device's scanner engine: the scan jobs the app creates over REST and the
// sendings they leave (sent results). A job moves pending -> processing (page by page) -> (stopped
// for the next original, for the preview, at the charge limit, or by the user) -> sending (destination
// by destination) -> completed, one step per tick of the engine, and follows the app's commands
// (cancel, continue, end, end_preview, stop_waiting, send_user_code, continue_print). The engine
// has no clock unless a test sets one: the tests step it (step(), advance(); AppStart.settle once
// the app has taken in the last step), and its times (the stopped timeout, the sending queue's
// delay) follow Android's clock, which the tests move. Each change of a job is followed by a JOB_EVENT
// broadcast, each change of the scanner's status by an APP_STATE_EVENT broadcast. The panel's stop
// key stops the scan jobs. A job waiting for the next original or stopped by the stop key, and a
// failed sending until the app confirms it, carry the panel's message (jobStatusDetails). A print
// of the sent results uses the printer, not the scanner: while it is stopped, the printer's message
// for the stop shows in the scanner's status (scannerStatusDetails) until the user clears the cause;
// then a print stopped for paper goes on by itself, others on the app's continue_print.
package jp.co.velralio.device.rws;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.os.SystemClock;

import jp.co.velralio.device.Device;

public final class JobEngine {

	/** Job statuses (jobStatus). */
	public static final String PENDING = "pending";
	public static final String PROCESSING = "processing";
	public static final String PROCESSING_STOPPED = "processing_stopped";
	public static final String COMPLETED = "completed";
	public static final String CANCELED = "canceled";
	public static final String ABORTED = "aborted";

	/** The printer's message for a print stopped with the reason. */
	private static final Map<String, String> PRINT_STOP_MESSAGES = new LinkedHashMap<String, String>();
	static {
		PRINT_STOP_MESSAGES.put("no_paper", "msg_scn_sp_paper_end");
		PRINT_STOP_MESSAGES.put("exit_full", "msg_scn_sp_exit_remove");
	}

	/** Settings a running job keeps; a continue that changes them is refused. */
	static final List<String> NOT_BE_CHANGED_KEYS = Collections.unmodifiableList(Arrays.asList(
			"jobMode", "fileSetting", "pdfSetting", "securedPdfSetting", "destinationSetting", "emailSetting"));

	private enum Phase {
		PENDING, SCANNING, WAIT_NEXT, WAIT_PREVIEW, CHARGE_STOP, PAUSED, SENDING, PRINTING, PRINT_STOP, DONE
	}

	/** A sending a finished job left: one destination, waiting, transmitting, then done. */
	public static final class SentResult {
		public final String id;
		public final String jobId;
		public final String time;
		public final String userName;
		/** The user code or login name the job ran with, or null. */
		public final String owner;
		public final String fileName;
		public final String destination;
		/** "mail" or "folder". */
		public final String mode;
		public final boolean mailEncrypt;
		/** waiting, transmitting, completed, canceled, connect_error, send_error... */
		public volatile String result = "waiting";
		final String server;
		volatile long changedAt = SystemClock.uptimeMillis();

		SentResult(String id, String jobId, String userName, String owner, String fileName, String destination,
				String mode, boolean mailEncrypt, String server) {
			this.id = id;
			this.jobId = jobId;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			this.time = f.format(new Date());
			this.userName = userName;
			this.owner = owner;
			this.fileName = fileName;
			this.destination = destination;
			this.mode = mode;
			this.mailEncrypt = mailEncrypt;
			this.server = server;
		}

		boolean isWaiting() {
			return result.startsWith("waiting");
		}
	}

	/** One scan job. Read its state through {@link #status()}. */
	public final class Job {
		public final String id;
		/** The user code or login name the job was created for, or null. */
		public final String owner;
		final String ownerName;
		/** Run on the key counter, key card or coin box (not on a user code). */
		final boolean onChargeDevice;
		final Map<String, Object> setting;
		private Phase mPhase = Phase.PENDING;
		private Phase mPausedFrom;
		private String mStatus = PENDING;
		private List<String> mReasons = new ArrayList<String>();
		private final Map<String, Object> mScanning = new LinkedHashMap<String, Object>();
		private Map<String, Object> mSending;
		private Map<String, Object> mPrinting;
		private final List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>();
		private int mPagesOfOriginal;
		private boolean mChargeCleared;
		private boolean mPreviewDone;
		private long mWaitUntil;
		private int mSent;
		private int mErrored;
		/** Stopped by the panel's stop key: the panel asks whether to stop or continue. */
		private boolean mStoppedByKey;

		Job(String id, Map<String, Object> setting, String owner, String ownerName, boolean onChargeDevice) {
			this.id = id;
			this.setting = setting;
			this.owner = owner;
			this.ownerName = ownerName;
			this.onChargeDevice = onChargeDevice;
			mScanning.put("jobStatus", PENDING);
			mScanning.put("jobStatusReasons", new ArrayList<String>());
			mScanning.put("scannedCount", 0);
			mScanning.put("validPageCount", 0);
			if (isPrintJob()) {
				mPrinting = new LinkedHashMap<String, Object>();
				mPrinting.put("jobStatus", PENDING);
				mPrinting.put("jobStatusReasons", new ArrayList<String>());
			}
		}

		boolean isPrintJob() {
			return "print_sent_result".equals(setting.get("jobMode"));
		}

		public synchronized String jobStatus() {
			return mStatus;
		}

		public synchronized List<String> jobStatusReasons() {
			return new ArrayList<String>(mReasons);
		}

		public synchronized int scannedCount() {
			return (Integer) mScanning.get("scannedCount");
		}

		boolean isActive() {
			return mPhase != Phase.DONE;
		}

		/** Whether the job holds the scanner: a job that only sends its pages has left it, a print never. */
		synchronized boolean holdsScanner() {
			return !isPrintJob() && mPhase != Phase.DONE && mPhase != Phase.SENDING;
		}

		/** The JobStatus answer. */
		public synchronized Map<String, Object> status() {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("jobId", id);
			s.put("jobStatus", mStatus);
			s.put("jobStatusReasons", new ArrayList<String>(mReasons));
			List<Map<String, Object>> details = copyList(mDetails);
			String wait = waitMessage();
			if (wait != null) {
				Map<String, Object> detail = new LinkedHashMap<String, Object>();
				detail.put("message", wait);
				details.add(detail);
			}
			if (!details.isEmpty()) {
				s.put("jobStatusDetails", details);
			}
			if (!isPrintJob()) {
				Map<String, Object> scanning = new LinkedHashMap<String, Object>(mScanning);
				scanning.put("jobStatusReasons", new ArrayList<Object>((List<?>) mScanning.get("jobStatusReasons")));
				if (mPhase == Phase.WAIT_NEXT) {
					long left = Math.max(0, (mWaitUntil - SystemClock.uptimeMillis() + 999) / 1000);
					scanning.put("remainingTimeOfWaitingNextOriginal", (int) left);
				}
				s.put("scanningInfo", scanning);
			}
			if (mSending != null) {
				s.put("sendingInfo", new LinkedHashMap<String, Object>(mSending));
			}
			if (mPrinting != null) {
				s.put("printingInfo", new LinkedHashMap<String, Object>(mPrinting));
			}
			s.put("jobSetting", ScannerApi.deepCopy(setting));
			if (mPhase != Phase.PENDING) {
				s.put("notBeChangedKey", new ArrayList<String>(NOT_BE_CHANGED_KEYS));
			}
			return s;
		}

		/**
		 * The panel's message while the job waits for the next original: a countdown, or (after the
		 * app stopped the countdown) a wait without end; while it is stopped by the stop key, the
		 * question whether to stop it; null otherwise.
		 */
		private String waitMessage() {
			String feed = "sadf".equals(setting.get("scanMethod")) ? "sadf" : "non_sadf";
			if (mPhase == Phase.WAIT_NEXT) {
				return "msg_scn_scan_" + feed + "_ctdn_wait";
			}
			if (mPhase == Phase.PAUSED && mStoppedByKey) {
				return "msg_scn_scan_job_stop";
			}
			if (mPhase == Phase.PAUSED && mPausedFrom == Phase.WAIT_NEXT) {
				return "msg_scn_scan_" + feed + "_ever_wait";
			}
			return null;
		}

		// ---- changes ----

		private void set(String status, String... reasons) {
			mStatus = status;
			mReasons = new ArrayList<String>(Arrays.asList(reasons));
		}

		private void scanning(String status, String... reasons) {
			mScanning.put("jobStatus", status);
			mScanning.put("jobStatusReasons", new ArrayList<String>(Arrays.asList(reasons)));
		}

		/** One step of the job; false when nothing changed. */
		synchronized boolean step(long now) {
			switch (mPhase) {
			case PENDING:
				if (isPrintJob()) {
					mPhase = Phase.PRINTING;
					set(PROCESSING);
					mPrinting.put("jobStatus", PROCESSING);
				} else {
					mPhase = Phase.SCANNING;
					set(PROCESSING);
					scanning(PROCESSING);
				}
				return true;
			case SCANNING:
				if (mChargeLimit > 0 && !mChargeCleared && scannedCount() >= mChargeLimit) {
					mPhase = Phase.CHARGE_STOP;
					stopped("charge_unit_limit");
					if (onChargeDevice) {
						// used up: the auth restriction names the charge device until it is ready again
						mApi.mChargeDeviceReady = false;
					}
					return true;
				}
				if (mPagesOfOriginal >= mPagesPerOriginal) {
					originalDone(now);
					return true;
				}
				mScanning.put("scannedCount", scannedCount() + 1);
				mScanning.put("validPageCount", (Integer) mScanning.get("validPageCount") + 1);
				mPagesOfOriginal++;
				return true;
			case WAIT_NEXT:
			case WAIT_PREVIEW:
			case CHARGE_STOP:
			case PAUSED:
				if (mStoppedTimeout && now >= mWaitUntil) {
					if (mPhase == Phase.WAIT_NEXT) {
						// no next original came: the device sends what it has
						startSending();
					} else {
						finish(CANCELED);
					}
					return true;
				}
				return false;
			case SENDING:
				sendOne();
				return true;
			case PRINT_STOP:
				// once paper is loaded the printer feeds again by itself
				if (mPrintError != null || !mReasons.contains("no_paper")) {
					return false;
				}
				resumePrint();
				return true;
			case PRINTING:
				if (mPrintError != null) {
					mPhase = Phase.PRINT_STOP;
					set(PROCESSING_STOPPED, mPrintError);
					mPrinting.put("jobStatus", PROCESSING_STOPPED);
					mPrinting.put("jobStatusReasons", new ArrayList<String>(Collections.singletonList(mPrintError)));
				} else {
					mPrinting.put("jobStatus", COMPLETED);
					mPrinting.put("jobStatusReasons", new ArrayList<String>());
					finish(COMPLETED);
				}
				return true;
			default:
				return false;
			}
		}

		private void stopped(String reason) {
			set(PROCESSING_STOPPED, reason);
			scanning(PROCESSING_STOPPED, reason);
			mWaitUntil = SystemClock.uptimeMillis() + 1000L * stoppedTimeoutSeconds();
		}

		private int stoppedTimeoutSeconds() {
			Object t = setting.get("jobStoppedTimeoutPeriod");
			return t instanceof Number ? ((Number) t).intValue() : 60;
		}

		private void originalDone(long now) {
			mPagesOfOriginal = 0;
			if (Boolean.TRUE.equals(setting.get("originalPreview")) && !mPreviewDone) {
				mPhase = Phase.WAIT_PREVIEW;
				stopped("wait_for_original_preview_operation");
			} else if ("batch".equals(setting.get("scanMethod")) || "sadf".equals(setting.get("scanMethod"))) {
				mPhase = Phase.WAIT_NEXT;
				stopped("wait_for_next_original");
			} else {
				startSending();
			}
		}

		private void startSending() {
			mPhase = Phase.SENDING;
			set(PROCESSING);
			scanning(COMPLETED);
			mSending = new LinkedHashMap<String, Object>();
			mSending.put("jobStatus", PROCESSING);
			mSending.put("jobStatusReasons", new ArrayList<String>());
			mSending.put("totalDestinationCount", destinations().size());
			mSending.put("sentDestinationCount", 0);
			mSending.put("erroredDestinationCount", 0);
		}

		private void sendOne() {
			List<Map<String, Object>> dests = destinations();
			int index = mSent + mErrored;
			if (index < dests.size()) {
				if (mFailSending > 0) {
					mFailSending--;
					mErrored++;
					mSending.put("erroredDestinationCount", mErrored);
					// the panel asks the user to confirm the failed sending
					Map<String, Object> detail = new LinkedHashMap<String, Object>();
					detail.put("message", "msg_scn_deli_send_err");
					detail.put("action", new ArrayList<String>(Collections.singletonList("confirm")));
					mDetails.add(detail);
				} else {
					addSentResult(this, dests.get(index));
					mSent++;
					mSending.put("sentDestinationCount", mSent);
				}
			}
			if (mSent + mErrored >= dests.size()) {
				if (mErrored > 0 && mSent == 0) {
					mSending.put("jobStatus", ABORTED);
					mSending.put("jobStatusReasons", new ArrayList<String>(Collections.singletonList("other")));
					mSupplementary = "send_error";
					finish(ABORTED, "other");
				} else {
					mSending.put("jobStatus", COMPLETED);
					finish(COMPLETED);
				}
			}
		}

		private void finish(String status, String... reasons) {
			mPhase = Phase.DONE;
			set(status, reasons);
			if (!isPrintJob()) {
				String scanState = (String) mScanning.get("jobStatus");
				if (!COMPLETED.equals(scanState)) {
					scanning(CANCELED.equals(status) ? CANCELED : status);
				}
			}
			if (mSending != null && PROCESSING.equals(mSending.get("jobStatus"))) {
				mSending.put("jobStatus", status);
			}
			if (mPrinting != null && !COMPLETED.equals(mPrinting.get("jobStatus"))) {
				mPrinting.put("jobStatus", status);
			}
		}

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> destinations() {
			Object d = setting.get("destinationSetting");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (d instanceof List) {
				for (Object o : (List<Object>) d) {
					if (o instanceof Map) {
						list.add((Map<String, Object>) o);
					}
				}
			}
			return list;
		}

		/**
		 * Carries out an app's command (UpdateJobStatusRequestBody.COMMAND_*).
		 *
		 * @throws ApiError 400 when the job is not in a state the command fits
		 */
		@SuppressWarnings("unchecked")
		synchronized void command(String command, Map<String, Object> change, String userCode,
				List<Map<String, Object>> details) throws ApiError {
			if (command == null) {
				if (details != null) {
					// the user confirmed the detail shown
					mDetails.clear();
					return;
				}
				if (change != null && !change.isEmpty()) {
					applyChange(change);
					return;
				}
				throw ApiError.badRequest("error.invalid_parameter", "no command");
			}
			if ("cancel".equals(command)) {
				requireActive(command);
				finish(CANCELED);
			} else if ("continue".equals(command)) {
				// the next original is scanned, also after the app stopped the wait (Start on the panel),
				// and a job stopped at the charge device's limit goes on once the device is ready again
				boolean charged = mPhase == Phase.CHARGE_STOP && onChargeDevice && mApi.mChargeDeviceReady;
				if (mPhase == Phase.WAIT_NEXT || mPhase == Phase.PAUSED || charged) {
					if (change != null) {
						applyChange(change);
					}
					mChargeCleared |= charged;
					mPausedFrom = null;
					mStoppedByKey = false;
					mPhase = Phase.SCANNING;
					set(PROCESSING);
					scanning(PROCESSING);
				} else {
					throw wrongState(command);
				}
			} else if ("end".equals(command)) {
				if (mPhase == Phase.WAIT_NEXT || (mPhase == Phase.PAUSED && mPausedFrom == Phase.WAIT_NEXT)) {
					startSending();
				} else {
					throw wrongState(command);
				}
			} else if ("end_preview".equals(command)) {
				if (mPhase != Phase.WAIT_PREVIEW) {
					throw wrongState(command);
				}
				mPreviewDone = true;
				startSending();
			} else if ("stop_waiting".equals(command)) {
				if (mPhase != Phase.SCANNING && mPhase != Phase.WAIT_NEXT) {
					throw wrongState(command);
				}
				mPausedFrom = mPhase;
				mPhase = Phase.PAUSED;
				stopped("user_request");
			} else if ("send_user_code".equals(command)) {
				if (mPhase != Phase.CHARGE_STOP) {
					throw wrongState(command);
				}
				Device.User user = mDevice.userByCode(userCode);
				if (user == null) {
					throw ApiError.forbidden("error.permission_denied", "login_failed");
				}
				if (!user.scannerAllowed) {
					throw ApiError.forbidden("error.permission_denied", "permission_denied");
				}
				mChargeCleared = true;
				mPhase = Phase.SCANNING;
				set(PROCESSING);
				scanning(PROCESSING);
			} else if ("continue_print".equals(command)) {
				// refused while the cause of the stop is still there
				if (mPhase != Phase.PRINT_STOP || mPrintError != null) {
					throw wrongState(command);
				}
				resumePrint();
			} else {
				throw ApiError.badRequest("error.invalid_parameter", "unknown command " + command);
			}
		}

		private void resumePrint() {
			mPhase = Phase.PRINTING;
			set(PROCESSING);
			mPrinting.put("jobStatus", PROCESSING);
			mPrinting.put("jobStatusReasons", new ArrayList<String>());
		}

		private void applyChange(Map<String, Object> change) throws ApiError {
			for (String key : change.keySet()) {
				if (NOT_BE_CHANGED_KEYS.contains(key) && !ScannerApi.sameValue(change.get(key), setting.get(key))) {
					throw ApiError.badRequest("error.not_be_changed_key", key);
				}
			}
			mApi.validateSetting(change, false);
			setting.putAll(ScannerApi.deepCopy(change));
		}

		/** The stop key: a scanning or waiting job stops until the app continues or cancels it. */
		synchronized boolean stopByKey() {
			if (isPrintJob() || (mPhase != Phase.PENDING && mPhase != Phase.SCANNING && mPhase != Phase.WAIT_NEXT)) {
				return false;
			}
			mPausedFrom = mPhase;
			mPhase = Phase.PAUSED;
			mStoppedByKey = true;
			stopped("user_request");
			return true;
		}

		private void requireActive(String command) throws ApiError {
			if (mPhase == Phase.DONE) {
				throw wrongState(command);
			}
		}

		private ApiError wrongState(String command) {
			return ApiError.badRequest("error.invalid_job_status", command + " in " + mStatus);
		}
	}

	private final Device mDevice;
	private final ScannerApi mApi;
	private final Map<String, Job> mJobs = new LinkedHashMap<String, Job>();
	private final List<SentResult> mSentResults = new ArrayList<SentResult>();
	private final Set<String> mUnreachableServers = new HashSet<String>();
	private int mNextJobId = 1;
	private int mNextSentId = 1;
	private volatile long mStepMillis;
	private volatile long mSendDelayMillis = 3000;
	private volatile int mPagesPerOriginal = 2;
	private volatile int mChargeLimit;
	private volatile int mFailSending;
	private volatile String mPrintError;
	private volatile boolean mStoppedTimeout = true;
	volatile String mSupplementary = "none";
	private ScheduledExecutorService mClock;
	private ScheduledFuture<?> mTick;

	JobEngine(Device device, ScannerApi api) {
		mDevice = device;
		mApi = api;
	}

	synchronized void start() {
		if (mClock == null) {
			mClock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DeviceScanner");
					t.setDaemon(true);
					return t;
				}
			});
		}
		schedule();
	}

	synchronized void stop() {
		if (mClock != null) {
			mClock.shutdownNow();
			mClock = null;
			mTick = null;
		}
	}

	private void schedule() {
		if (mTick != null) {
			mTick.cancel(false);
			mTick = null;
		}
		if (mClock != null && mStepMillis > 0) {
			mTick = mClock.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					try {
						tick();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, mStepMillis, mStepMillis, TimeUnit.MILLISECONDS);
		}
	}

	// =====================================================================================
	// knobs
	// =====================================================================================

	/**
	 * Time of one step of a job on the engine's own (wall) clock. 0 (the default) stops the clock:
	 * a job then moves one step each time {@link #step()} or {@link #advance(String)} is called.
	 */
	public synchronized void setStepMillis(long millis) {
		mStepMillis = millis;
		schedule();
	}

	/** Pages in one original (default 2). */
	public void setPagesPerOriginal(int pages) {
		mPagesPerOriginal = pages;
	}

	/**
	 * The charge unit's limit: a job stops (charge_unit_limit) after this many pages until the app
	 * sends a registered user code; a job run on the key counter, key card or coin box leaves it not
	 * ready, and goes on with the app's continue once it is ready again. 0 (default) for none.
	 */
	public void setChargeLimit(int pages) {
		mChargeLimit = pages;
	}

	/** Makes the next n destinations fail to be sent (a job with no destination sent is aborted). */
	public void failSending(int destinations) {
		mFailSending = destinations;
	}

	/**
	 * Makes the printer stop the next print of sent results with the reason ("no_paper",
	 * "exit_full"...); the cause stays until {@link #clearPrintError()}.
	 */
	public void failNextPrint(String reason) {
		mPrintError = reason;
	}

	/** The user clears the printer's stop: loads paper, empties the output tray. */
	public void clearPrintError() {
		mPrintError = null;
	}

	/** Whether stopped jobs end after their jobStoppedTimeoutPeriod (default true). */
	public void setStoppedTimeout(boolean on) {
		mStoppedTimeout = on;
	}

	/** Folder servers that cannot be reached: their sendings and connection tests fail. */
	public synchronized void setUnreachableServers(String... servers) {
		mUnreachableServers.clear();
		mUnreachableServers.addAll(Arrays.asList(servers));
	}

	synchronized boolean isUnreachable(String server) {
		return server != null && mUnreachableServers.contains(server);
	}

	// =====================================================================================
	// jobs
	// =====================================================================================

	synchronized Job create(Map<String, Object> setting, String owner, String ownerName, boolean onChargeDevice) {
		String id = String.valueOf(mNextJobId++);
		Job job = new Job(id, setting, owner, ownerName, onChargeDevice);
		String before = mApi.scannerStatus();
		mJobs.put(id, job);
		changed(job, before);
		return job;
	}

	public synchronized Job job(String id) {
		return mJobs.get(id);
	}

	public synchronized List<Job> jobs() {
		return new ArrayList<Job>(mJobs.values());
	}

	/** Whether a job holds the scanner (the scanner is processing). */
	synchronized boolean anyActive() {
		for (Job j : mJobs.values()) {
			if (j.holdsScanner()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a job is stopped (for the next original, a preview, a user code or by the user). */
	synchronized boolean anyStopped() {
		for (Job j : mJobs.values()) {
			if (j.holdsScanner() && PROCESSING_STOPPED.equals(j.jobStatus())) {
				return true;
			}
		}
		return false;
	}

	/** The printer's messages for the stopped prints (the scanner status's scannerStatusDetails). */
	synchronized List<Map<String, Object>> printerMessages() {
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		for (Job j : mJobs.values()) {
			String message = j.isActive() && PROCESSING_STOPPED.equals(j.jobStatus())
					? PRINT_STOP_MESSAGES.get(j.jobStatusReasons().get(0)) : null;
			if (message != null) {
				details.add(new LinkedHashMap<String, Object>(Collections.singletonMap("message", message)));
			}
		}
		return details;
	}

	/** The panel's stop key (taken by the app): the running scan jobs stop. */
	public synchronized void stopByKey() {
		for (Job job : new ArrayList<Job>(mJobs.values())) {
			String before = mApi.scannerStatus();
			if (job.stopByKey()) {
				changed(job, before);
			}
		}
	}

	/** Moves a job one step (used when the clock is off). */
	public synchronized boolean advance(String jobId) {
		Job job = mJobs.get(jobId);
		if (job == null) {
			return false;
		}
		String before = mApi.scannerStatus();
		boolean changed = job.step(SystemClock.uptimeMillis());
		if (changed) {
			changed(job, before);
		}
		return changed;
	}

	synchronized void command(Job job, String command, Map<String, Object> change, String userCode,
			List<Map<String, Object>> details) throws ApiError {
		String before = mApi.scannerStatus();
		job.command(command, change, userCode, details);
		changed(job, before);
	}

	/**
	 * With the clock off: one step of every running job and of the sending queue, as a tick of the
	 * clock would do; false when nothing changed (or a clock runs, which steps the engine itself).
	 */
	public synchronized boolean step() {
		return mStepMillis <= 0 && tick();
	}

	private synchronized boolean tick() {
		long now = SystemClock.uptimeMillis();
		boolean changed = false;
		for (Job job : new ArrayList<Job>(mJobs.values())) {
			if (job.isActive()) {
				String before = mApi.scannerStatus();
				if (job.step(now)) {
					changed(job, before);
					changed = true;
				}
			}
		}
		return transmit(now, false) || changed;
	}

	/**
	 * The sending queue: the oldest waiting sending starts after the send delay, a transmitting
	 * one ends after it (completed, or connect_error for an unreachable server). Whether one changed.
	 */
	private boolean transmit(long now, boolean all) {
		boolean changed = false;
		for (SentResult r : mSentResults) {
			if (!all && now - r.changedAt < mSendDelayMillis) {
				if ("waiting".equals(r.result) || "transmitting".equals(r.result)) {
					return changed;
				}
				continue;
			}
			if ("waiting".equals(r.result)) {
				r.result = "transmitting";
				r.changedAt = now;
				changed = true;
				if (!all) {
					return changed;
				}
			}
			if ("transmitting".equals(r.result) && (all || now - r.changedAt >= mSendDelayMillis)) {
				r.result = isUnreachable(r.server) ? "connect_error" : "completed";
				r.changedAt = now;
				changed = true;
				if (!all) {
					return changed;
				}
			}
		}
		return changed;
	}

	/** Sends every waiting sending now (they become completed or connect_error). */
	public synchronized void transmitAll() {
		transmit(SystemClock.uptimeMillis(), true);
	}

	/** Time a sending waits before it is transmitted, and takes to transmit (default 3000 ms). */
	public void setSendDelayMillis(long millis) {
		mSendDelayMillis = millis;
	}

	/**
	 * Tells the apps, in order: the job changed, and the scanner's status if it changed too (a
	 * print's change may change the printer's messages in it).
	 */
	private void changed(Job job, String statusBefore) {
		mDevice.sdkService().notifyJobChanged(job.id);
		if (!statusBefore.equals(mApi.scannerStatus()) || job.isPrintJob()) {
			mDevice.sdkService().notifyScannerStateChanged();
		}
	}

	// =====================================================================================
	// sent results
	// =====================================================================================

	@SuppressWarnings("unchecked")
	private synchronized void addSentResult(Job job, Map<String, Object> dest) {
		String mode = "mail";
		String destination = null;
		String server = null;
		Map<String, Object> ab = (Map<String, Object>) dest.get("addressbookDestinationSetting");
		Map<String, Object> manual = (Map<String, Object>) dest.get("manualDestinationSetting");
		if (ab != null) {
			Map<String, Object> entry = mDevice.addressBook().entry(String.valueOf(ab.get("entryId")));
			boolean folder = "folder".equals(ab.get("destinationKind"));
			mode = folder ? "folder" : "mail";
			if (entry != null) {
				Map<String, Object> data = (Map<String, Object>) entry.get(folder ? "folderData" : "mailData");
				destination = data == null ? (String) entry.get("name") : (String) data.get(folder ? "path" : "mailAddress");
				server = data == null ? null : (String) data.get("serverName");
			}
		} else if (manual != null) {
			String kind = String.valueOf(manual.get("destinationKind"));
			if ("mail".equals(kind)) {
				Map<String, Object> info = (Map<String, Object>) manual.get("mailAddressInfo");
				destination = info == null ? null : (String) info.get("mailAddress");
			} else {
				mode = "folder";
				Map<String, Object> info = (Map<String, Object>) manual.get(kind + "AddressInfo");
				if (info != null) {
					destination = (String) info.get("path");
					server = info.get("serverName") != null ? (String) info.get("serverName") : serverOfPath(destination);
				}
			}
		}
		Map<String, Object> email = (Map<String, Object>) job.setting.get("emailSetting");
		boolean encrypt = email != null && Boolean.TRUE.equals(email.get("smimeEncryption"));
		Map<String, Object> file = (Map<String, Object>) job.setting.get("fileSetting");
		String fileName = file == null ? null : (String) file.get("fileName");
		if (fileName == null || fileName.isEmpty()) {
			fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
		}
		mSentResults.add(new SentResult(String.valueOf(mNextSentId++), job.id, job.ownerName, job.owner, fileName,
				destination, mode, encrypt, server));
	}

	/** "\\server\share\dir" or "//server/share" gives "server". */
	static String serverOfPath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		int slash = p.indexOf('/');
		return slash < 0 ? p : p.substring(0, slash);
	}

	public synchronized List<SentResult> sentResults() {
		return new ArrayList<SentResult>(mSentResults);
	}

	synchronized SentResult sentResult(String id) {
		for (SentResult r : mSentResults) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	static List<Map<String, Object>> copyList(List<Map<String, Object>> list) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list) {
			copy.add(ScannerApi.deepCopy(m));
		}
		return copy;
	}
}
