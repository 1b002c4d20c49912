// Stand-in for the device's REST scanner service (/rws/service/scanner/...): start-up info,
// status, capability, configuration, authentication restriction (user code and charge units),
// restricted panels, jobs (create, list, status, commands, thumbnails; run by JobEngine), sent
// results and their cancel, connection test, certificate validation and the address book
// registration screen, each answer computed from the request and the Device's state.
package jp.co.velralio.device.rws;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.device.AddressBook;
import jp.co.velralio.device.Device;

public final class ScannerApi implements RwsServer.Api {

	static final String HEADER_USER_CODE = "X-Authorization-UserCode";

	/** Certificate states of address book entries and of the device (setCertificate). */
	public static final String CERT_OK = "certificate_ok";
	public static final String CERT_NONE = "no_certificate";
	public static final String CERT_INVALID = "invalid_certificate";
	public static final String CERT_EXPIRED = "expiration";
	public static final String CERT_NEAR_EXPIRATION = "near_expiration";

	private final Device mDevice;
	private final DeviceProperties mProps;
	private final JobEngine mJobs;
	private final Map<String, Object> mCapability = defaultCapability();
	private final Map<String, Object> mConfiguration = defaultConfiguration();
	private final Map<String, String> mCertificates = new HashMap<String, String>();
	private String mDeviceCertificate = CERT_OK;
	/** When each certificate set near_expiration runs out (key: entry id, "" the device's own). */
	private final Map<String, Long> mExpirations = new HashMap<String, Long>();
	private boolean mOriginalPlaced = true;
	private int mRemainingMemory = 100;
	/** Set by the user (setChargeDeviceReady), cleared by the job engine at a charge limit. */
	volatile boolean mChargeDeviceReady;
	/** The charge device changed and no app has read the auth restriction since. */
	private boolean mAuthChanged;
	private String mTestConnectionResult;
	private String mTestConnectionErrorReason;
	private String mRegistrationReason;
	private Map<String, Object> mRegistrationRequest;

	ScannerApi(Device device, DeviceProperties props) {
		mDevice = device;
		mProps = props;
		mJobs = new JobEngine(device, this);
		mJobs.start();
	}

	void stop() {
		mJobs.stop();
	}

	/** The scanner engine: its jobs, sent results and knobs (step time, charge limit, failures). */
	public JobEngine jobs() {
		return mJobs;
	}

	/** The capability the scanner reports (a live map: tests may change entries). */
	public Map<String, Object> capability() {
		return mCapability;
	}

	/** The configuration the scanner reports (a live map: tests may change entries). */
	public Map<String, Object> configuration() {
		return mConfiguration;
	}

	// =====================================================================================
	// knobs
	// =====================================================================================

	/** Whether an original is placed on the scanner (originalPlacingStatus). */
	public synchronized void setOriginalPlaced(boolean placed) {
		mOriginalPlaced = placed;
		mDevice.sdkService().notifyScannerStateChanged();
	}

	public synchronized void setRemainingMemory(int percent) {
		mRemainingMemory = percent;
		mDevice.sdkService().notifyScannerStateChanged();
	}

	/**
	 * Whether the fitted charge device (key counter, key card, coin box) is ready to count. A
	 * change is notified to the apps: the status tells them to check the authentication again
	 * (authenticationStatusNotification "on" until an app reads the auth restriction).
	 */
	public void setChargeDeviceReady(boolean ready) {
		synchronized (this) {
			mChargeDeviceReady = ready;
			mAuthChanged = true;
		}
		mDevice.sdkService().notifyScannerStateChanged();
	}

	/** The certificate state of an address book entry (default: none). */
	public synchronized void setCertificate(String entryId, String state) {
		mCertificates.put(entryId, state);
		mExpirations.put(entryId, expiration(state));
	}

	/** The state of the device's own certificate (default: ok). */
	public synchronized void setDeviceCertificate(String state) {
		mDeviceCertificate = state;
		mExpirations.put("", expiration(state));
	}

	/** A certificate set near_expiration runs out 30 days later (null for other states). */
	private static Long expiration(String state) {
		return CERT_NEAR_EXPIRATION.equals(state) ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : null;
	}

	private static String rfc3339(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	/**
	 * The panel's address book registration screen was closed: registered (the entry the app asked
	 * for is added), canceled or failed.
	 */
	@SuppressWarnings("unchecked")
	public void finishRegistrationScreen(String outcome) {
		synchronized (this) {
			if (mRegistrationRequest == null) {
				return;
			}
			Map<String, Object> req = mRegistrationRequest;
			mRegistrationRequest = null;
			if ("registered".equals(outcome)) {
				mRegistrationReason = null;
				AddressBook book = mDevice.addressBook();
				Map<String, Object> mail = (Map<String, Object>) req.get("mailAddressInfo");
				// The app sends an empty ldapName for a mail address without one: the entry takes the address.
				String name = req.get("ldapName") instanceof String && !"".equals(req.get("ldapName"))
						? (String) req.get("ldapName") : null;
				if (mail != null) {
					String address = (String) mail.get("mailAddress");
					book.addAddress(name != null ? name : address, name != null ? name : address, address, false);
				} else {
					for (String kind : new String[] { "smb", "ftp", "ncp" }) {
						Map<String, Object> info = (Map<String, Object>) req.get(kind + "AddressInfo");
						if (info != null) {
							String path = (String) info.get("path");
							String server = info.get("serverName") != null ? (String) info.get("serverName")
									: JobEngine.serverOfPath(path);
							int port = info.get("port") instanceof Number ? ((Number) info.get("port")).intValue()
									: ("ftp".equals(kind) ? 21 : 445);
							book.addFolder(name != null ? name : path, name != null ? name : path, kind, server, path, port);
						}
					}
				}
			} else {
				mRegistrationReason = "failed".equals(outcome) ? "addressbook_registration_failed"
						: "addressbook_registration_canceled";
			}
		}
		mDevice.sdkService().notifyScannerStateChanged();
	}

	// =====================================================================================
	// routing
	// =====================================================================================

	@Override
	public Call.Answer handle(Call c) throws ApiError {
		if (!c.startsWith("rws", "service", "scanner")) {
			return null;
		}
		if (!mDevice.isConnected()) {
			// the SDK service has lost the scanner function
			throw new ApiError(503, "error.service_unavailable", "the scanner service is not connected");
		}
		boolean get = "GET".equals(c.method);
		if (c.is("rws", "service", "scanner", "startUpInfo") && get) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("capability", deepCopy(mCapability));
			body.put("status", status());
			body.put("configuration", configurationNow());
			body.put("authRestriction", authRestriction(c));
			// This stub always reports 2.12, whereas a device reports the SDK version it runs.
			body.put("smartSDKVersion", "2.12");
			return Call.Answer.ok(body);
		} else if (c.is("rws", "service", "scanner", "status") && get) {
			return Call.Answer.ok(status());
		} else if (c.is("rws", "service", "scanner", "capability") && get) {
			return Call.Answer.ok(deepCopy(mCapability));
		} else if (c.is("rws", "service", "scanner", "configuration") && get) {
			return Call.Answer.ok(configurationNow());
		} else if (c.is("rws", "service", "scanner", "authRestriction") && get) {
			return Call.Answer.ok(authRestriction(c));
		} else if (c.is("rws", "service", "scanner", "restrictedPanels", "*") && get) {
			return Call.Answer.ok(restrictedPanel(c.segments.get(4)));
		} else if (c.is("rws", "service", "scanner", "jobs")) {
			if ("POST".equals(c.method)) {
				return createJob(c);
			} else if (get) {
				return jobList(c);
			}
		} else if (c.is("rws", "service", "scanner", "jobs", "*")) {
			JobEngine.Job job = mJobs.job(c.segments.get(4));
			if (job == null) {
				throw ApiError.notFound("job " + c.segments.get(4));
			}
			if (get) {
				return Call.Answer.ok(job.status());
			} else if ("PUT".equals(c.method)) {
				return updateJob(c, job);
			}
		} else if (c.is("rws", "service", "scanner", "jobs", "*", "thumbnails", "*") && get) {
			return thumbnail(c.segments.get(4), c.segments.get(6));
		} else if (c.is("rws", "service", "scanner", "sentResults")) {
			if (get) {
				return Call.Answer.ok(sentResults(c));
			} else if ("PUT".equals(c.method)) {
				return cancelSentResults(c);
			}
		} else if (c.is("rws", "service", "scanner", "testConnection") && "POST".equals(c.method)) {
			return testConnection(c.json());
		} else if (c.is("rws", "service", "scanner", "validateCertification") && "POST".equals(c.method)) {
			return Call.Answer.ok(validateCertification(c.json()));
		} else if (c.is("rws", "service", "scanner", "addressbookRegistrationScreen") && "POST".equals(c.method)) {
			return registrationScreen(c.json());
		}
		throw ApiError.notFound(c.method + " " + c.path);
	}

	/** The configuration as reported: authenticationRequired follows Device.setUserAuthentication. */
	private Map<String, Object> configurationNow() {
		Map<String, Object> c = deepCopy(mConfiguration);
		c.put("authenticationRequired", mDevice.isUserAuthentication());
		return c;
	}

	// =====================================================================================
	// status, auth restriction, panels
	// =====================================================================================

	/**
	 * "stopped" while the scanner is in an error or offline or a job is stopped, "processing" while
	 * a job scans, else "idle" (also while jobs send what they scanned or print the sent results).
	 */
	String scannerStatus() {
		if (!mDevice.isScannerAvailable() || mDevice.offlineMode() != Device.ONLINE) {
			return "stopped";
		}
		if (mJobs.anyStopped()) {
			return "stopped";
		}
		return mJobs.anyActive() ? "processing" : "idle";
	}

	Map<String, Object> status() {
		// read outside this object's lock: the engine holds its own lock while it asks for the status
		String scannerStatus = scannerStatus();
		List<Map<String, Object>> printer = mJobs.printerMessages();
		String supplementary = mJobs.mSupplementary;
		if (!mDevice.isScannerAvailable() && "none".equals(supplementary)) {
			// the scanner stopped on an error of its own
			supplementary = "other_error";
		}
		synchronized (this) {
			Map<String, Object> s = status(scannerStatus, supplementary);
			if (!printer.isEmpty()) {
				s.put("scannerStatusDetails", printer);
			}
			return s;
		}
	}

	private Map<String, Object> status(String scannerStatus, String supplementary) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("scannerStatus", scannerStatus);
		List<Object> reasons = new ArrayList<Object>();
		if (mDevice.offlineMode() != Device.ONLINE) {
			reasons.add(reason("offline", "error"));
		}
		if (!mDevice.isScannerAvailable()) {
			reasons.add(reason("other", "error"));
		}
		if (mRegistrationRequest != null) {
			reasons.add(reason("addressbook_registration_screen", "report"));
		} else if (mRegistrationReason != null) {
			reasons.add(reason(mRegistrationReason, "report"));
		}
		s.put("scannerStatusReasons", reasons);
		s.put("scannerStatusSupplementary", supplementary);
		if (!mDevice.isScannerAvailable()) {
			s.put("occuredErrorLevel", "error");
		} else if (mRegistrationRequest != null || mRegistrationReason != null) {
			// the address book registration screen is a condition below an error
			s.put("occuredErrorLevel", "warning");
		}
		s.put("originalPlacingStatus", mOriginalPlaced ? "set" : "not_set");
		s.put("remainingMemory", mRemainingMemory);
		s.put("authenticationStatusNotification", mAuthChanged ? "on" : "off");
		if (mTestConnectionResult != null) {
			s.put("testConnectionResult", mTestConnectionResult);
			if (mTestConnectionErrorReason != null) {
				s.put("testConnectionErrorReason", mTestConnectionErrorReason);
			}
		}
		return s;
	}

	private static Map<String, Object> reason(String reason, String severity) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("reason", reason);
		r.put("severity", severity);
		return r;
	}

	/** The user a request runs for: the user code's owner, else the user logged in at the panel. */
	private Device.User userOf(Call c) {
		String code = c.header(HEADER_USER_CODE);
		if (code != null && !code.isEmpty()) {
			return mDevice.userByCode(code);
		}
		return mDevice.loggedInUser();
	}

	/**
	 * Whether the scanner may be used: with user authentication the panel user must be logged in;
	 * a logged-in user needs the scanner right (or is the machine administrator); with a user code
	 * unit the request must carry a registered user code; with a key counter, key card or coin box
	 * the device must be ready.
	 */
	synchronized Map<String, Object> authRestriction(Call c) {
		mAuthChanged = false;
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		List<String> units = mDevice.chargeUnits();
		String code = c.header(HEADER_USER_CODE);
		Device.User user = mDevice.loggedInUser();
		if (mDevice.isUserAuthentication() && user == null) {
			a.put("loginPermission", false);
			a.put("restrictionPanelId", new ArrayList<String>(Arrays.asList("personal_authentication")));
			return a;
		}
		if (user != null && !user.machineAdministrator && !user.scannerAllowed) {
			a.put("loginPermission", false);
			a.put("loginErrorReason", "permission_denied");
			a.put("restrictionPanelId", new ArrayList<String>(units));
			return a;
		}
		if (units.isEmpty()) {
			a.put("loginPermission", true);
			a.put("authenticationDevice", mDevice.isUserAuthentication() ? "personal_authentication" : "none");
			return a;
		}
		if (units.contains(Device.CHARGE_USER_CODE) && code != null && !code.isEmpty()) {
			Device.User u = mDevice.userByCode(code);
			if (u == null) {
				a.put("loginPermission", false);
				a.put("loginErrorReason", "login_failed");
				a.put("restrictionPanelId", new ArrayList<String>(units));
			} else if (!u.scannerAllowed) {
				a.put("loginPermission", false);
				a.put("loginErrorReason", "permission_denied");
				a.put("restrictionPanelId", new ArrayList<String>(units));
			} else {
				a.put("loginPermission", true);
				a.put("authenticationDevice", Device.CHARGE_USER_CODE);
			}
			return a;
		}
		boolean device = false;
		for (String u : units) {
			if (!Device.CHARGE_USER_CODE.equals(u)) {
				device = true;
			}
		}
		if (device && mChargeDeviceReady) {
			a.put("loginPermission", true);
			a.put("authenticationDevice", "other");
			return a;
		}
		a.put("loginPermission", false);
		a.put("restrictionPanelId", new ArrayList<String>(units));
		return a;
	}

	private Map<String, Object> restrictedPanel(String panelId) throws ApiError {
		if (!mDevice.chargeUnits().contains(panelId) && !"personal_authentication".equals(panelId)) {
			throw ApiError.notFound("panel " + panelId);
		}
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("panelId", panelId);
		p.put("panelName", panelId);
		return p;
	}

	// =====================================================================================
	// jobs
	// =====================================================================================

	@SuppressWarnings("unchecked")
	private Call.Answer createJob(Call c) throws ApiError {
		Map<String, Object> body = c.json();
		Object js = body.get("jobSetting");
		if (!(js instanceof Map)) {
			throw ApiError.badRequest("error.invalid_parameter", "jobSetting");
		}
		Map<String, Object> setting = (Map<String, Object>) js;
		if ("stopped".equals(scannerStatus())) {
			throw new ApiError(503, "error.device_unavailable", "the scanner is stopped");
		}
		Map<String, Object> auth = authRestriction(c);
		if (Boolean.FALSE.equals(auth.get("loginPermission"))) {
			throw ApiError.forbidden("error.permission_denied", "restricted")
					.withRestrictionPanels((List<String>) auth.get("restrictionPanelId"));
		}
		validateSetting(setting, true);
		if (mRemainingMemory <= 0) {
			throw ApiError.forbidden("error.memory_over", "memory_over");
		}
		Device.User user = userOf(c);
		String code = c.header(HEADER_USER_CODE);
		String owner = (code != null && !code.isEmpty()) ? code : (user == null ? null : user.loginName);
		JobEngine.Job job = mJobs.create(deepCopy(setting), owner, user == null ? "" : user.name,
				"other".equals(auth.get("authenticationDevice")));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("jobId", job.id);
		return Call.Answer.json(201, answer);
	}

	private Call.Answer jobList(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (JobEngine.Job j : mJobs.jobs()) {
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("jobId", j.id);
			info.put("jobStatus", j.jobStatus());
			list.add(info);
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("jobList", list);
		return Call.Answer.ok(body);
	}

	@SuppressWarnings("unchecked")
	private Call.Answer updateJob(Call c, JobEngine.Job job) throws ApiError {
		Map<String, Object> body = c.json();
		Object command = body.get("command");
		Object change = body.get("jobSetting");
		Object userCode = body.get("userCode");
		if (userCode == null) {
			userCode = c.header(HEADER_USER_CODE);
		}
		Object details = body.get("jobStatusDetails");
		mJobs.command(job, command == null ? null : String.valueOf(command),
				change instanceof Map ? (Map<String, Object>) change : null,
				userCode == null ? null : String.valueOf(userCode),
				details instanceof List ? (List<Map<String, Object>>) details : null);
		return Call.Answer.ok(job.status());
	}

	private Call.Answer thumbnail(String jobId, String page) throws ApiError {
		JobEngine.Job job = mJobs.job(jobId);
		if (job == null) {
			throw ApiError.notFound("job " + jobId);
		}
		int n;
		try {
			n = Integer.parseInt(page);
		} catch (NumberFormatException e) {
			throw ApiError.badRequest("error.invalid_parameter", "page " + page);
		}
		if (n < 1 || n > job.scannedCount()) {
			throw ApiError.notFound("page " + n + " of job " + jobId);
		}
		boolean color = job.setting.get("scanColor") != null && String.valueOf(job.setting.get("scanColor")).contains("color");
		int rgb = color ? (0x3060a0 + n * 0x101010) & 0xffffff : (0x808080 + n * 0x080808) & 0xffffff;
		// The thumbnail is a 60 by 85 PNG made from a colour computed from the page number and the
		// colour mode, not an image of the scanned page as a device sends.
		Call.Answer a = Call.Answer.bytes(200, Images.png(60, 85, rgb), "image/png");
		// an original laid upside down comes out turned
		a.header("X-Rotate", "unreadable".equals(job.setting.get("originalOrientation")) ? "180" : "0");
		return a;
	}

	/**
	 * Checks a job setting against the capability: values must be among those supported, ranges
	 * kept, destinations registered and within the broadcast limits.
	 *
	 * @param whole true for a new job (destinations are required)
	 */
	@SuppressWarnings("unchecked")
	void validateSetting(Map<String, Object> s, boolean whole) throws ApiError {
		String[][] lists = { { "jobMode", "jobModeList" }, { "scanColor", "scanColorList" },
				{ "originalSide", "originalSideList" }, { "originalOrientation", "originalOrientationList" },
				{ "scanResolution", "scanResolutionList" }, { "scanMethod", "scanMethodList" },
				{ "scanDevice", "scanDeviceList" }, { "originalOutputExit", "originalOutputExitList" },
				{ "originalSize", "originalSizeList" } };
		for (String[] l : lists) {
			Object v = s.get(l[0]);
			List<Object> supported = (List<Object>) mCapability.get(l[1]);
			if (v != null && (supported == null || !supported.contains(v))) {
				throw ApiError.badRequest("error.invalid_parameter", l[0] + "=" + v);
			}
		}
		Map<String, Object> file = (Map<String, Object>) s.get("fileSetting");
		if (file != null && file.get("fileFormat") != null) {
			Map<String, Object> cap = (Map<String, Object>) mCapability.get("fileSettingCapability");
			if (!((List<Object>) cap.get("fileFormatList")).contains(file.get("fileFormat"))) {
				throw ApiError.badRequest("error.invalid_parameter", "fileFormat=" + file.get("fileFormat"));
			}
		}
		Object density = s.get("manualDensity");
		if (density instanceof Number) {
			int d = ((Number) density).intValue();
			if (d < -3 || d > 3) {
				throw ApiError.badRequest("error.invalid_parameter", "manualDensity=" + d);
			}
		}
		Object magnification = s.get("magnification");
		if (magnification != null && !"fitting".equals(magnification)) {
			try {
				double m = Double.parseDouble(String.valueOf(magnification));
				if (m < 25 || m > 400) {
					throw ApiError.badRequest("error.invalid_parameter", "magnification=" + magnification);
				}
			} catch (NumberFormatException e) {
				throw ApiError.badRequest("error.invalid_parameter", "magnification=" + magnification);
			}
		}
		Object dest = s.get("destinationSetting");
		boolean print = "print_sent_result".equals(s.get("jobMode"));
		if (dest == null) {
			if (whole && !print) {
				throw ApiError.badRequest("error.no_destination", "destinationSetting");
			}
			return;
		}
		if (!(dest instanceof List)) {
			throw ApiError.badRequest("error.invalid_parameter", "destinationSetting");
		}
		List<Object> dests = (List<Object>) dest;
		if (whole && dests.isEmpty() && !print) {
			throw ApiError.badRequest("error.no_destination", "destinationSetting");
		}
		Map<String, Object> dcap = (Map<String, Object>) mCapability.get("destinationSettingCapability");
		Map<String, Object> max = (Map<String, Object>) dcap.get("maxBroadcastNumber");
		if (dests.size() > ((Number) max.get("totals")).intValue()) {
			throw ApiError.badRequest("error.exceeded_max_broadcast_number", String.valueOf(dests.size()));
		}
		for (Object o : dests) {
			checkDestination(o);
		}
	}

	@SuppressWarnings("unchecked")
	private void checkDestination(Object o) throws ApiError {
		if (!(o instanceof Map)) {
			throw ApiError.badRequest("error.invalid_parameter", "destination");
		}
		Map<String, Object> d = (Map<String, Object>) o;
		Map<String, Object> ab = (Map<String, Object>) d.get("addressbookDestinationSetting");
		Map<String, Object> manual = (Map<String, Object>) d.get("manualDestinationSetting");
		if (ab != null) {
			String id = ab.get("entryId") == null ? null : String.valueOf(ab.get("entryId"));
			Map<String, Object> entry = id == null ? null : mDevice.addressBook().entry(id);
			if (entry == null) {
				throw ApiError.badRequest("error.invalid_destination", "entry " + id);
			}
			boolean folder = "folder".equals(ab.get("destinationKind"));
			if (entry.get(folder ? "folderData" : "mailData") == null && !AddressBook.isGroup(entry)) {
				throw ApiError.badRequest("error.invalid_destination", "entry " + id + " has no " + ab.get("destinationKind"));
			}
		} else if (manual != null) {
			if (mProps.destAddressUseLimitScan()) {
				throw ApiError.forbidden("error.permission_denied", "restrict_use_of_destinations");
			}
			String kind = String.valueOf(manual.get("destinationKind"));
			if ("mail".equals(kind)) {
				Map<String, Object> info = (Map<String, Object>) manual.get("mailAddressInfo");
				String address = info == null ? null : (String) info.get("mailAddress");
				if (address == null || address.isEmpty()) {
					throw ApiError.badRequest("error.invalid_destination", "mailAddress " + address);
				}
			} else if ("smb".equals(kind) || "ftp".equals(kind) || "ncp".equals(kind)) {
				Map<String, Object> info = (Map<String, Object>) manual.get(kind + "AddressInfo");
				if (info == null || info.get("path") == null) {
					throw ApiError.badRequest("error.invalid_destination", kind + " path");
				}
			} else {
				throw ApiError.badRequest("error.invalid_destination", "destinationKind " + kind);
			}
		} else {
			throw ApiError.badRequest("error.invalid_destination", "destinationType " + d.get("destinationType"));
		}
	}

	// =====================================================================================
	// sent results
	// =====================================================================================

	private Map<String, Object> sentResults(Call c) {
		Device.User user = userOf(c);
		String code = c.header(HEADER_USER_CODE);
		List<Object> list = new ArrayList<Object>();
		for (JobEngine.SentResult r : mJobs.sentResults()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", r.id);
			m.put("time", r.time);
			m.put("userName", r.userName);
			m.put("fileName", r.fileName);
			m.put("destination", r.destination);
			m.put("destinationCount", "1");
			m.put("mode", r.mode);
			m.put("result", r.result);
			m.put("mailEncrypt", r.mailEncrypt);
			m.put("operationAuthority", mayOperate(r, user, code));
			list.add(m);
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("sentResults", list);
		return body;
	}

	/** The sending's own user, an administrator, or anybody on a device without users. */
	private boolean mayOperate(JobEngine.SentResult r, Device.User user, String code) {
		if (r.owner == null) {
			return true;
		}
		if (user != null && (user.machineAdministrator || r.owner.equals(user.loginName))) {
			return true;
		}
		return code != null && r.owner.equals(code);
	}

	@SuppressWarnings("unchecked")
	private Call.Answer cancelSentResults(Call c) throws ApiError {
		Map<String, Object> body = c.json();
		if (!"cancel".equals(body.get("command"))) {
			throw ApiError.badRequest("error.invalid_parameter", "command " + body.get("command"));
		}
		Object ids = body.get("id");
		if (!(ids instanceof List)) {
			throw ApiError.badRequest("error.invalid_parameter", "id");
		}
		Device.User user = userOf(c);
		String code = c.header(HEADER_USER_CODE);
		List<JobEngine.SentResult> targets = new ArrayList<JobEngine.SentResult>();
		for (Object id : (List<Object>) ids) {
			JobEngine.SentResult r = mJobs.sentResult(String.valueOf(id));
			if (r == null) {
				throw ApiError.notFound("sent result " + id);
			}
			if (!mayOperate(r, user, code)) {
				throw ApiError.forbidden("error.permission_denied", "sent result " + id);
			}
			if (!r.isWaiting()) {
				throw ApiError.badRequest("error.invalid_status", "sent result " + id + " is " + r.result);
			}
			targets.add(r);
		}
		for (JobEngine.SentResult r : targets) {
			r.result = "canceled";
		}
		return Call.Answer.ok(sentResults(c));
	}

	// =====================================================================================
	// connection test, certificates, registration screen
	// =====================================================================================

	@SuppressWarnings("unchecked")
	private Call.Answer testConnection(Map<String, Object> body) throws ApiError {
		Map<String, Object> info = (Map<String, Object>) body.get("connectionInfo");
		if (info == null) {
			throw ApiError.badRequest("error.invalid_parameter", "connectionInfo");
		}
		String kind = String.valueOf(info.get("destinationKind"));
		Map<String, Object> address = (Map<String, Object>) info.get(kind + "AddressInfo");
		if (address == null || address.get("path") == null) {
			throw ApiError.badRequest("error.invalid_parameter", kind + "AddressInfo");
		}
		String path = String.valueOf(address.get("path"));
		final String server = address.get("serverName") != null ? String.valueOf(address.get("serverName"))
				: JobEngine.serverOfPath(path);
		synchronized (this) {
			mTestConnectionResult = null;
			mTestConnectionErrorReason = null;
		}
		// No connection is attempted in this stub. Success depends only on there being a non-empty
		// server name that the job engine does not mark unreachable, whereas a device actually
		// tries to reach the server.
		final boolean ok = server != null && !server.isEmpty() && !mJobs.isUnreachable(server);
		// the device answers at once and reports the outcome in its status a moment later
		mDevice.post(new Runnable() {
			@Override
			public void run() {
				synchronized (ScannerApi.this) {
					mTestConnectionResult = ok ? "success" : "error";
					mTestConnectionErrorReason = ok ? null : "server_error_connection_fail";
				}
				mDevice.sdkService().notifyScannerStateChanged();
			}
		});
		return Call.Answer.json(202, new LinkedHashMap<String, Object>());
	}

	/**
	 * The device's check of S/MIME certificates. A problem is answered as certificate_error_machine
	 * (the device's own certificate, for a signature) or certificate_error_address (a destination's,
	 * for encryption), with the state as certificateValidateReason: expiration, near_expiration,
	 * no_certificate or invalid_certificate. For destinations an expired one is named first, then a
	 * missing or invalid one, then one that expires soon (with the nearest one and the count).
	 */
	@SuppressWarnings("unchecked")
	private synchronized Map<String, Object> validateCertification(Map<String, Object> body) throws ApiError {
		boolean cipher = Boolean.TRUE.equals(body.get("cipher"));
		boolean signature = Boolean.TRUE.equals(body.get("signature"));
		List<Object> dests = body.get("addressbookDestinationSetting") instanceof List
				? (List<Object>) body.get("addressbookDestinationSetting") : new ArrayList<Object>();
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (signature && !CERT_OK.equals(mDeviceCertificate)) {
			r.put("certificateValidateResult", "certificate_error_machine");
			r.put("certificateValidateReason", mDeviceCertificate);
			if (CERT_NEAR_EXPIRATION.equals(mDeviceCertificate)) {
				r.put("nearestExpirationTime", rfc3339(mExpirations.get("")));
			}
			return r;
		}
		String reason = null;
		String nearest = null;
		int expired = 0;
		int near = 0;
		if (cipher) {
			for (Object o : dests) {
				Map<String, Object> d = (Map<String, Object>) o;
				String id = String.valueOf(d.get("entryId"));
				if (mDevice.addressBook().entry(id) == null) {
					throw ApiError.badRequest("error.invalid_destination", "entry " + id);
				}
				String state = mCertificates.containsKey(id) ? mCertificates.get(id) : CERT_NONE;
				if (CERT_EXPIRED.equals(state)) {
					expired++;
					reason = CERT_EXPIRED;
				} else if (CERT_NONE.equals(state) || CERT_INVALID.equals(state)) {
					if (!CERT_EXPIRED.equals(reason)) {
						reason = state;
					}
				} else if (CERT_NEAR_EXPIRATION.equals(state)) {
					near++;
					if (nearest == null || mExpirations.get(id) < mExpirations.get(nearest)) {
						nearest = id;
					}
					if (reason == null) {
						reason = CERT_NEAR_EXPIRATION;
					}
				}
			}
		}
		if (reason == null) {
			r.put("certificateValidateResult", "certificate_ok");
			return r;
		}
		r.put("certificateValidateResult", "certificate_error_address");
		r.put("certificateValidateReason", reason);
		if (CERT_NEAR_EXPIRATION.equals(reason)) {
			r.put("nearestExpirationEntryId", nearest);
			r.put("nearestExpirationTime", rfc3339(mExpirations.get(nearest)));
			r.put("expirationEntryIdNumber", near);
		} else if (CERT_EXPIRED.equals(reason)) {
			r.put("expirationEntryIdNumber", expired);
		}
		return r;
	}

	private Call.Answer registrationScreen(Map<String, Object> body) throws ApiError {
		if (body.get("mailAddressInfo") == null && body.get("smbAddressInfo") == null
				&& body.get("ftpAddressInfo") == null && body.get("ncpAddressInfo") == null) {
			throw ApiError.badRequest("error.invalid_parameter", "no address to register");
		}
		synchronized (this) {
			if (mRegistrationRequest != null) {
				throw new ApiError(409, "error.busy", "the registration screen is already shown");
			}
			mRegistrationRequest = deepCopy(body);
			mRegistrationReason = null;
		}
		mDevice.sdkService().notifyScannerStateChanged();
		return Call.Answer.json(202, new LinkedHashMap<String, Object>());
	}

	/** Whether the panel shows the address book registration screen. */
	public synchronized boolean isRegistrationScreenShown() {
		return mRegistrationRequest != null;
	}

	// =====================================================================================
	// defaults
	// =====================================================================================

	private static Map<String, Object> range(String min, String max, String step) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("minValue", min);
		r.put("maxValue", max);
		r.put("step", step);
		return r;
	}

	private static List<Object> list(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	private static Map<String, Object> defaultCapability() {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		List<Object> bools = list(true, false);
		c.put("autoCorrectJobSettingList", list(true, false));
		c.put("jobModeList", list("scan_and_send", "print_sent_result"));
		c.put("originalSizeList", list("auto", "mixed", "custom_size", "iso_a3", "iso_a4", "iso_a4_landscape",
				"iso_a5", "iso_a5_landscape", "jis_b4", "jis_b5", "jis_b5_landscape", "na_letter",
				"na_letter_landscape", "na_legal", "ledger"));
		c.put("originalSizeCustomVerticalAutoDetectList", list(true, false));
		c.put("scanDeviceList", list("adf", "flatbed"));
		c.put("scanMethodList", list("batch", "sadf"));
		c.put("originalOutputExitList", list("upper_tray", "lower_tray"));
		c.put("originalSideList", list("one_side", "top_to_top", "top_to_bottom", "spread"));
		c.put("originalOrientationList", list("readable", "unreadable"));
		c.put("originalReverseOrientationList", list(true, false));
		c.put("originalPreviewList", list(true, false));
		c.put("scanColorList", list("monochrome_text", "monochrome_text_photo", "monochrome_text_lineart",
				"monochrome_photo", "grayscale", "color_text_photo", "color_glossy_photo", "auto_color"));
		c.put("scanResolutionList", list("dpi_100", "dpi_150", "dpi_200", "dpi_300", "dpi_400", "dpi_600"));
		c.put("autoDensityList", list(true, false));
		for (String k : new String[] { "ocrList", "dropoutColorList", "eraseCenterList", "eraseBorderList",
				"lastPageOneSidedList", "skipBackSideList", "scanStampList", "divideList", "mirrorImageList",
				"negativePositiveReversalList", "thinPaperList" }) {
			c.put(k, new ArrayList<Object>(bools));
		}
		c.put("originalSizeCustomHorizontalRange", range("32.0", "432.0", "0.1"));
		c.put("originalSizeCustomVerticalRange", range("32.0", "1260.0", "0.1"));
		c.put("originalSizeCustomHorizontalAdfRange", range("32.0", "297.0", "0.1"));
		c.put("originalSizeCustomVerticalAdfRange", range("32.0", "1260.0", "0.1"));
		c.put("manualDensityRange", range("-3", "3", "1"));
		c.put("magnificationRange", range("25", "400", "1"));
		Map<String, Object> mag = new LinkedHashMap<String, Object>();
		mag.put("sizeList", list("iso_a3", "iso_a4", "iso_a5", "jis_b4", "jis_b5", "na_letter", "na_legal", "custom_size"));
		mag.put("customShortEdgeRange", range("32.0", "297.0", "0.1"));
		mag.put("customLongEdgeRange", range("32.0", "432.0", "0.1"));
		mag.put("customXRange", range("32.0", "432.0", "0.1"));
		mag.put("customYRange", range("32.0", "297.0", "0.1"));
		c.put("magnificationSize", mag);
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put("fileFormatList", list("tiff_jpeg", "pdf"));
		file.put("multiPageFormatList", list(true, false));
		file.put("fileNameMaxLength", 64);
		file.put("startNoRange", range("1", "9999", "1"));
		c.put("fileSettingCapability", file);
		Map<String, Object> pdf = new LinkedHashMap<String, Object>();
		pdf.put("pdfTypeList", list("pdf_normal", "pdf_high_compress", "pdf_a"));
		pdf.put("highCompressionPdfHighqualityModeList", list(true, false));
		pdf.put("digitalSignaturePdfList", list(true, false));
		c.put("pdfSettingCapability", pdf);
		Map<String, Object> ocr = new LinkedHashMap<String, Object>();
		ocr.put("ocrLanguageList", list("japanese", "english"));
		ocr.put("omitBlankPageList", list(true, false));
		ocr.put("autoFileNameList", list(true, false));
		c.put("ocrSettingCapability", ocr);
		Map<String, Object> secured = new LinkedHashMap<String, Object>();
		secured.put("encryptionList", list(true, false));
		secured.put("encryptionPasswordMaxLength", 32);
		secured.put("encryptionLevelList", list("rc4_40bit", "rc4_128bit", "aes_128bit", "aes_256bit"));
		secured.put("documentSecurityList", list(true, false));
		secured.put("documentSecurityPasswordMaxLength", 32);
		secured.put("allowPrintList", list("allow", "low_resolution", "deny"));
		secured.put("allowEditList", list(true, false));
		secured.put("allowCopyAndExtractList", list(true, false));
		c.put("securedPdfSettingCapability", secured);
		Map<String, Object> email = new LinkedHashMap<String, Object>();
		email.put("subjectMaxLength", 128);
		email.put("bodyMaxLength", 1024);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("id", "1");
		body.put("name", "Scan");
		body.put("text", list("Please find the scanned document attached."));
		email.put("bodyTextList", list(body));
		email.put("smimeSignatureList", list(true, false));
		email.put("smimeEncryptionList", list(true, false));
		email.put("receptionNoticeList", list(true, false));
		email.put("fileEmailingMethodList", list("attach_to_email", "send_url_link", "auto_detect"));
		email.put("adminAddressAsSender", true);
		c.put("emailSettingCapability", email);
		Map<String, Object> dest = new LinkedHashMap<String, Object>();
		dest.put("destinationKindList", list("mail", "smb", "ftp", "ncp"));
		Map<String, Object> max = new LinkedHashMap<String, Object>();
		max.put("mails", 500);
		max.put("folders", 50);
		max.put("manualMails", 100);
		max.put("manualFolders", 10);
		max.put("totals", 500);
		dest.put("maxBroadcastNumber", max);
		dest.put("ftpCharacterCodeList", list("ascii", "sjis", "euc"));
		c.put("destinationSettingCapability", dest);
		Map<String, Object> dropout = new LinkedHashMap<String, Object>();
		dropout.put("eraseColorList", list("red", "green", "blue"));
		dropout.put("eraseColorLevel", list("level1", "level2", "level3", "level4", "level5"));
		c.put("dropoutColorSettingCapability", dropout);
		Map<String, Object> center = new LinkedHashMap<String, Object>();
		center.put("eraseWidthRange", range("2", "99", "1"));
		c.put("eraseCenterSettingCapability", center);
		Map<String, Object> border = new LinkedHashMap<String, Object>();
		for (String side : new String[] { "Left", "Right", "Top", "Bottom" }) {
			border.put("eraseWidth" + side + "Range", range("2", "99", "1"));
		}
		c.put("eraseBorderSettingCapability", border);
		Map<String, Object> divide = new LinkedHashMap<String, Object>();
		divide.put("perSheetsRange", range("1", "999", "1"));
		divide.put("divisionCheckList", list(true, false));
		c.put("divideSettingCapability", divide);
		return c;
	}

	private static Map<String, Object> defaultConfiguration() {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("menuProtect", "off");
		c.put("compressionMonochrome", "mmr");
		c.put("compressionGrayscaleFullcolor", "level3");
		c.put("compressionMethodHighCompressionPdf", "standard");
		c.put("compressionLevelHighCompressionPdf", "level2");
		c.put("blankPageSensitivityLevel", "level3");
		c.put("switchTitle", "title1");
		c.put("destinationListDisplayPriority", "mail");
		c.put("smimeCheckMode", "off");
		c.put("autoMailDestinationSet", "off");
		c.put("autoFolderDestinationSet", "off");
		// The host name is fixed here, not the device's configured one, until a test changes the
		// live configuration map.
		c.put("hostName", "mfp-standin");
		c.put("magnificationKeyDisplay", "on");
		c.put("nextOriginalWaitSetting", "60");
		c.put("downloadFileDirectlyFromUrlLink", "off");
		c.put("flieEmailingMethod", "attach_to_email");
		c.put("programSettingForDestinations", "on");
		c.put("scanAndSendFolderPasswordInput", "on");
		c.put("singlePageFilesDigits", "4digits");
		c.put("resetSecretJobSettings", false);
		c.put("nonDsmDestination", true);
		c.put("autoResetTimer", 60);
		c.put("magnificationRatioList", list("50", "71", "82", "93", "122", "141", "200"));
		String[][] sizes = { { "210", "297" }, { "297", "420" }, { "182", "257" }, { "148", "210" }, { "216", "279" } };
		for (int i = 1; i <= 5; i++) {
			c.put("registerdScanSizeName" + i, "Size " + i);
			c.put("registerdScanSizeX" + i, Double.parseDouble(sizes[i - 1][0]));
			c.put("registerdScanSizeY" + i, Double.parseDouble(sizes[i - 1][1]));
		}
		return c;
	}

	// =====================================================================================
	// map helpers
	// =====================================================================================

	@SuppressWarnings("unchecked")
	static Map<String, Object> deepCopy(Map<String, Object> map) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			copy.put(e.getKey(), copyValue(e.getValue()));
		}
		return copy;
	}

	@SuppressWarnings("unchecked")
	private static Object copyValue(Object v) {
		if (v instanceof Map) {
			return deepCopy((Map<String, Object>) v);
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<Object>) v) {
				l.add(copyValue(o));
			}
			return l;
		}
		return v;
	}

	static boolean sameValue(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
