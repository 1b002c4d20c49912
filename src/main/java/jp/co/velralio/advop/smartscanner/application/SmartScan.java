/*
 * Connects the scan app to the device's scan service and loads its settings. connect() registers
 * both listeners; they turn attribute and connection changes into LocalCmdId commands that
 * mService runs. connect() and reconnect() return the next AppState, or throw
 * CommandContinueException so the command is retried. load() and reload() check login rights and
 * the connection, then call execLoad, which fills the machine, configuration, job, destination and
 * address book state from the scan service and REST calls. The latest ScanServiceAttributeSet is
 * cached under mMutex and read back by notifyChangeAppState().
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppAddressbookRegist;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ConnectListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;

public class SmartScan extends SmartApp {

	private static final String TAG = "SS:AP:SmrtScn";

	private final Addressbook mAddressbook = new Addressbook(
			new BasicRestContext("https"));

	/**
	 * Receives scan service pushes; each callback only posts a command to mService, so the work
	 * runs off the listener's thread.
	 */
	private ScanServiceAttributeListener mScanServiceListener = new ScanServiceAttributeListener() {
		@Override
		public void attributeUpdate(ScanServiceAttributeEvent event) {
			synchronized (mMutex) {
				// Cached under the same lock that getServiceAttributeSet() uses, so the
				// NOTIFY_CHANGE_APPSTATE command posted next reads this set.
				mServiceAttributeSet = event.getAttributes();
			}
			SmartAppCommand command = new SmartAppCommand(
					LocalCmdId.NOTIFY_CHANGE_APPSTATE, null);
			mService.executeFunctionCommand(SmartScan.this, command);
		}

		@Override
		public void changeConnectState(AsyncConnectState connect) {
			ParamSet param = new ParamSet();
			param.put("STATE", connect);
			SmartAppCommand command = new SmartAppCommand(
					LocalCmdId.NOTIFY_CONNECT, param);
			mService.executeFunctionCommand(SmartScan.this, command);
		}
	};

	/**
	 * Dispatcher-level connection listener; unlike the attribute listener, it also reports a clean
	 * disconnect as an app event.
	 */
	private ConnectListener mConnectListener = new ConnectListener() {
		@Override
		public void onChangeConnectState(AsyncConnectState connect) {

			if (connect != null) {
				Logger.d(TAG, "onChangeConnectState() : " + connect.getState()
						+ " : " + getAppState());

				// Only a DISCONNECTED state with NO_ERROR raises EVENT_DISCONNECTED; every
				// non-null state, this one included, still posts NOTIFY_CONNECT.
				if(connect.getState().equals(AsyncConnectState.STATE.DISCONNECTED)
						&& connect.getErrorCode().equals(AsyncConnectState.ERROR_CODE.NO_ERROR)){
					mService.notifyEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
				}

				ParamSet param = new ParamSet();
				param.put("STATE", connect);
				SmartAppCommand command = new SmartAppCommand(
						LocalCmdId.NOTIFY_CONNECT, param);
				mService.executeFunctionCommand(SmartScan.this, command);
			}
		}
	};

	/**
	 * Latest attribute set pushed by the listener or fetched in reconnect(); null until one of
	 * them runs.
	 */
	private volatile ScanServiceAttributeSet mServiceAttributeSet;
	private final SmartScanService mService;
	private final ScanService mScanService;
	private final Object mMutex;

	public SmartScan(SmartScanService service, ScanService scanService) {
		super(service);
		mService = service;
		mScanService = scanService;
		// The instance itself is the lock, so it is shared with any code that synchronizes on this
		// SmartScan.
		mMutex = this;
	}

	public ScanServiceAttributeSet getServiceAttributeSet() {
		synchronized (mMutex) {
			return mServiceAttributeSet;
		}

	}

	@Override
	protected AppState connect() throws CommandControlException {

		Logger.i(TAG, "[BOOTLOG] ### Seq-16 ###");
		Logger.i(TAG, "connect()");
		// Registered before the attribute listener so connection changes that happen while the
		// listener is being set up are still seen.
		FunctionMessageDispatcher.getInstance().addConnectListener(
				mConnectListener);
		AppState res;
		AsyncConnectState connect = mScanService
				.addScanServiceAttributeListener(mScanServiceListener,
						mService.getJobEventReceiver());

		if (connect == null) {
			throw new CommandContinueException(100);
		}

		if (connect.getState() == AsyncConnectState.STATE.CONNECTED) {
			res = AppState.UNKNOWN;

		} else {

			switch (connect.getErrorCode()) {
			case NO_ERROR:
				throw new CommandContinueException(100);

			case BUSY:
				throw new CommandContinueException(100);

			case TIMEOUT:
				throw new CommandContinueException(100);

			case INVALID:
				throw new CommandContinueException(100);

			default:
				res = AppState.INVALID_CONNECT;
			}
		}
		return res;
	}

	@Override
	protected AppState reconnect() throws CommandControlException {

		Logger.i(TAG, "reconnect()");
		// Skip while an address book registration is in progress
		if (SmartAppAddressbookRegist.AddressRegistState.REQUESTING == mService.getAddressbookRegist()
				.getAddressRegistState()) {
			return null;
		}

		ScanServiceAttributeSet attributes = mScanService.getAttributes();
		Logger.i(TAG, "reconnect end");
		AppState res;
		if (attributes == null || attributes.size() <= 0) {
			res = AppState.UNKNOWN;
		} else {
			synchronized (mMutex) {
				mServiceAttributeSet = attributes;
			}
			res = AppState.APPSTATE;
		}
		return res;
	}

	@Override
	protected AppInfoState load(ParamSet param) throws CommandContinueException {
		Logger.i(TAG, "load()");
		AuthSettingDataHolder holder = ((SmartAppApplication) mService
				.getApplication()).getAuthSettingDataHolder();
		final AppInfoState res;
		if (holder.isFunctionAvailableUserLogin()
				|| holder.isMachineAdministrator()) {
			if (isConnectState()) {
				res = execLoad(param);
			} else {
				throw new CommandContinueException(100, 404);
			}
		} else {
			res = AppInfoState.INVALID_LOAD;
		}
		return res;
	}

	@Override
	protected AppInfoState reload() throws CommandContinueException {
		Logger.i(TAG, "reload()");
		AuthSettingDataHolder holder = ((SmartAppApplication) mService
				.getApplication()).getAuthSettingDataHolder();
		final AppInfoState res;
		if (holder.isFunctionAvailableUserLogin()
				|| holder.isMachineAdministrator()) {
			if (isConnectState()) {
				// Capability and scan config are reset before execLoad so configDataHolder.init
				// reads fresh values. Passing null skips the auth restriction step, so reload
				// never fills KEY_APPAUTH_RESULT.
				mScanService.initCapability();
				mScanService.initScanConfig();
				res = execLoad(null);
			} else {
				throw new CommandContinueException(100, 404);
			}
		} else {
			res = AppInfoState.INVALID_LOAD;
		}
		return res;
	}

	// =================================================================================
	// internal methods
	// =================================================================================

	private AppInfoState execLoad(ParamSet param)
			throws CommandContinueException {

		Logger.d(TAG, "execLoad");

		try {

			MachineStatus machineStatus = mService.getMachineStatus();
			// Reset first because jobDataHolder.init below reads its paper size type.
			machineStatus.init();
			GetStartUpInfoResponseBody responseBody = getScanStartupInfo();
			// A null startup body leaves the SDK version unset and skips the auth restriction
			// block; loading goes on.
			if (responseBody != null) {
				SmartScanApplication application = (SmartScanApplication) mService
						.getApplication();
				application.setupSdkVersion(responseBody.getSmartSDKVersion());
			}

			ScanConfigurationDataHolder configDataHolder = mService
					.getConfigurationDataHolder();
			// Must run before the job holder init, which takes this holder, and before the
			// destination settings read its scan config.
			configDataHolder.init(mScanService);

			ScanJobSettingDataHolder jobDataHolder = mService.getJobSettingHolder();
			jobDataHolder.init(
					mScanService,
					machineStatus.getPaperSizeType(),
					configDataHolder);

			jobDataHolder.setDefSetting();

			GetAuthRestrictionResponseBody authBody;
			// The result is stored in the caller's ParamSet under KEY_APPAUTH_RESULT, so only
			// load() callers that pass a ParamSet receive it.
			if ((param != null) && (responseBody != null)
					&& (null != (authBody = responseBody.getAuthRestriction()))) {

				AuthRestriction authRestriction = new AuthRestriction();
				Boolean lPermission = authBody.getLoginPermission();
				if (lPermission != null) {
					authRestriction.setLoginPermission(lPermission);
				}
				// Error reason and panels are copied unless login is permitted; an absent
				// permission reads as refused.
				if (!Boolean.TRUE.equals(lPermission)) {
					authRestriction.setLoginErrorReason(authBody
							.getLoginErrorReason());
					List<String> list = authBody.getRestrictionPanelId();
					if (list != null) {

						authRestriction.setRestrictionPanelId(list);

					}
				}
				ParamSet paramAuth = new ParamSet();
				paramAuth.put("SCAN_AUTH_RESTRICTION", authRestriction);
				param.put(SmartAppCmdId.KEY_APPAUTH_RESULT, paramAuth);
			}

			ScanDestinationSettingDataHolder destinationSettingDataHolder = mService
					.getDestinationSettingDataHolder();

			// The broadcast limit comes from the job holder, so this has to follow
			// jobDataHolder.init; reset() then runs before the program settings and destination
			// kind are applied.
			destinationSettingDataHolder.setMaxBroadcastNumber(jobDataHolder
					.getMaxBroadcastNumber());

			destinationSettingDataHolder.reset();

			destinationSettingDataHolder
					.setProgramSettingForDestinations(configDataHolder
							.getScanConfig()
							.getProgramSettingForDestinations());
			destinationSettingDataHolder
					.setDestinationKind(configDataHolder
							.getDestinationListDisplayPriority());

			Logger.i(TAG, "[BOOTLOG] ### Seq-57 ###");

			Request statusRequest = new Request();
			RequestHeader statusHeader = new RequestHeader();
			statusHeader.put("X-SS-ApplicationType", "Scanner");
			statusRequest.setHeader(statusHeader);

			// The address book status request is marked with the Scanner application type; its
			// change and generation counts are stored in the mode save.
			Response<GetStatusResponseBody> res = mAddressbook
					.getStatus(statusRequest);
			if (res == null) {
				throw new CommandContinueException(100, 404);
			}

			GetStatusResponseBody body = res.getBody();

			SmartAppModeSave modeSave = mService.getModeSave();

			modeSave.setAllChangeNum(body.getAllChangeNum());
			modeSave.setGenerationNum(body.getGenerationNum());

			Logger.i(TAG, "[BOOTLOG] ### Seq-60 ###");
		} catch (InvalidResponseException e) {
			e.printStackTrace();
			throw new CommandContinueException(1000, e.getStatusCode());
		} catch (IOException e) {
			e.printStackTrace();
			throw new CommandContinueException(100, 404);
		}
		return AppInfoState.LOADED;
	}

	@Override
	protected void destroy() {
		super.destroy();
		mScanService.removeAllListener();
		FunctionMessageDispatcher.getInstance().removeConnectListener();
		FunctionMessageDispatcher.getInstance().removeServiceListener();
	}

	@Override
	protected void notifyChangeAppState() {
		// Reads through the lock so the set sent under APP_STATE is the one last stored by the
		// listener or reconnect().
		ScanServiceAttributeSet attr = getServiceAttributeSet();
		ParamSet params = new ParamSet();
		params.put("APP_STATE", attr);
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_APPSTATE, params);
	}

	/**
	 * Get ScanStartUpInfo.
	 *
	 * @return startup information from the scan service
	 * @throws CommandContinueException
	 * @throws InvalidResponseException
	 * @throws IOException
	 */
	private GetStartUpInfoResponseBody getScanStartupInfo()
			throws CommandContinueException, InvalidResponseException,
			IOException {

		// The same ParamSet goes with EVENT_NOTIFY_DSM_DESTINATION_LIMIT on both paths: empty on
		// success, and holding IS_DSM=false only after a 403 whose errors include the message id
		// error.dsm_destination_limits.
		ParamSet param = new ParamSet();
		try {
			GetStartUpInfoResponseBody responseBody;
			
			Logger.i(TAG, "[BOOTLOG] ### Seq-29 start ###");
			
			// A null body is only logged and returned; the caller copes with it.
			responseBody = mScanService.getStartUpInfo();
			if (responseBody == null) {
				Logger.d(TAG, "Can't get scanner startup info");
			}

			Logger.i(TAG, "[BOOTLOG] ### Seq-29 end ###");

			mService.notifyEvent(
					SmartScanEventId.EVENT_NOTIFY_DSM_DESTINATION_LIMIT, param);

			return responseBody;
		} catch (InvalidResponseException e) {
			if (e.getResponse().getStatusCode() == 403) {
				for (ErrorResponseBody.Errors errors : e.getBody().getErrors()) {
					String messageId = errors.getMessageId();
					if (messageId != null) {
						if (messageId.equals("error.dsm_destination_limits")) {
							param.putBoolean("IS_DSM", false);
							// The first matching error is enough; the remaining errors are not
							// read.
							break;
						}
					}
				}
			}
			mService.notifyEvent(
					SmartScanEventId.EVENT_NOTIFY_DSM_DESTINATION_LIMIT, param);
			// The exception is rebuilt from the same response and body after the event is sent, so
			// execLoad still maps it to code 1000 with the HTTP status.
			throw new InvalidResponseException(e.getResponse(),
					e.getBody());

		}
	}

}
