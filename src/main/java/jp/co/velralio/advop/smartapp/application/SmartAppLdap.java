/*
 * Loads device LDAP server settings for five slots and runs LDAP entry searches through the
 * device's address book REST interface. Commands and events come in through executeCommand and
 * onReceiveEvent, which filter them against fixed sets and hand each one to procEvent. procEvent
 * passes the same event to two separate state machines, the property-load machine first and then
 * the search machine. While the app is disconnected, a request gets only an IS_DISCONNECT flag in
 * its results and is parked in a waiting state; a later app-state event does the work and sends
 * the result out as a service event instead. Loaded properties are kept in mCacheParam until a
 * config change, a switch to offline or a failed load clears it.
 */
package jp.co.velralio.advop.smartapp.application;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartApp.AppState;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody.Errors;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.CreateLdapSearchRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetLdapEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapResponseBody;

public class SmartAppLdap implements SmartAppFunction {
	private static final String TAG = "LDAP";

	public static final String KEY_LDAP_SERVER_INFO = "ldapServerInfo";
	public static final String KEY_LDAP_ENTRIES_FILTER = "ldapEntriesFilter";
	public static final String KEY_LDAP_SEARCH_CONDITIONS = "ldapSearchConditions";
	public static final String LDAP_MAP_KEY = "ldapMapKey";
	public static final String LDAP_SEARCH_MAP_KEY = "LDAP_SEARCH_MAP";
	public static final String VALUE_HAS_FAX_NUMBER = "hasFaxNumber";
	public static final String VALUE_HAS_EMAIL_ADDRESS = "hasEmailAddress";
	/**
	 * ldapSearchEntries stores exactly one of the LDAP_SEARCH_RESULT_* values below under this
	 * key, or none when an error reply matches no known message.
	 */
	public static final String LDAP_SEARCH_RESULT_KEY = "LDAP_SEARCH_RESULT";
	public static final String LDAP_SEARCH_RESULT_SUCCEES = "LDAP_SEARCH_RESULT_SUCCEES";
	public static final String LDAP_SEARCH_RESULT_CNT_ERR = "LDAP_SEARCH_RESULT_CNT_ERR";
	public static final String LDAP_SEARCH_RESULT_TIME_OUT = "LDAP_SEARCH_RESULT_TIME_OUT";
	public static final String LDAP_SEARCH_RESULT_PERMISSION_DENIED = "LDAP_SEARCH_RESULT_PERMISSION_DENIED";
	public static final String LDAP_SEARCH_RESULT_AUTH_ERR = "LDAP_SEARCH_RESULT_AUTH_ERR";

	/**
	 * Inclusive range of server numbers read by getLdapProperty, so five requests filling keys
	 * ldapMapKey1 through ldapMapKey5.
	 */
	public static final int FIRST_LDAP_NUM = 1;
	public static final int LAST_LDAP_NUM = 5;

	/**
	 * Set to true in a command's results when the request is deferred; the real data arrives later
	 * in EVENT_NOTIFY_GET_LDAP_PROPERTY_END or EVENT_NOTIFY_SEARCH_LDAP_END.
	 */
	public static final String IS_DISCONNECT_KEY = "IS_DISCONNECT";

	/**
	 * Message values compared against the error body of a status 500 reply to tell timeout, auth
	 * error and other failures apart.
	 */
	private static final String LDAP_ENTRIES_TIMEOUT = "ldap_entries_timeout";
	private static final String LDAP_ENTRIES_AUTH_ERROR = "ldap_entries_auth_error";
	private static final String OTHER_INTERNAL_ERROR = "error.other_internal_error";

	/**
	 * Message id and message compared against a status 403 reply to detect a permission denial.
	 */
	private static final String PERMISSION_DENIED = "error.permission_denied";
	private static final String LDAP_RESTRICT_USE_OF_DESTINATIONS = "restrict_use_of_destinations";

	private String mAppType;

	/**
	 * Only these commands reach procEvent; any other command given to executeCommand is ignored
	 * without error.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_GET_LDAP);
			add(SmartAppCmdId.REQUEST_SEARCH_LDAP);
		}
	};
	/**
	 * Events outside this set are dropped before either state machine sees them.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
			add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
			add(SmartAppEventId.EVENT_CHANGE_APPINFO);
			add(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE);
		}
	};

	/**
	 * Property-load machine: NOT_LOADED moves to LOADED or WAITING_LOADED on a get request, LOADED
	 * drops to CHANGING on going offline or NOT_LOADED on a config change, CHANGING returns to
	 * NOT_LOADED on an app info change. Each state returns null for events it does not handle.
	 */
	public enum LdapState implements SmartAppState {
		NOT_LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;
				SmartAppLdap ldap = (SmartAppLdap) func;

				if (event == SmartAppCmdId.REQUEST_GET_LDAP) {
					if (ldap.checkAppState()) {
						SmartAppCommand cmd = (SmartAppCommand) param;
						ldap.getLdapProperty(cmd.getResults());
						retState = LOADED;
					} else {
						SmartAppCommand cmd = (SmartAppCommand) param;
						ParamSet params = cmd.getResults();
						// No properties are read here; WAITING_LOADED fetches them once the app
						// reconnects.
						params.put(IS_DISCONNECT_KEY, true);
						retState = WAITING_LOADED;
					}
				}

				return retState;
			}
		},
		LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;
				SmartAppLdap ldap = (SmartAppLdap) func;

				if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					ParamSet params = (ParamSet) param;
					if (SmartAppSystem.isChangeOffline(params)) {
						// Emptying the cache makes the next getLdapProperty read every server
						// again; CHANGING ignores get requests until app info changes.
						ldap.mCacheParam.clear();
						retState = CHANGING;
					}
				} else if (event == SmartAppCmdId.REQUEST_GET_LDAP) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					if (ldap.checkAppState()) {
						// Served from mCacheParam when it is filled, so a repeated request costs
						// no device calls.
						ldap.getLdapProperty(cmd.getResults());
						retState = LOADED;
					} else {
						ParamSet params = cmd.getResults();
						params.put(IS_DISCONNECT_KEY, true);
						retState = WAITING_LOADED;
					}
				} else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
					ldap.mCacheParam.clear();
					retState = NOT_LOADED;
				}

				return retState;
			}
		},
		CHANGING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;

				// CHANGING reacts to nothing but an app info change.
				if (event == SmartAppEventId.EVENT_CHANGE_APPINFO) {
					retState = NOT_LOADED;
				}

				return retState;
			}
		},
		WAITING_LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;
				SmartAppLdap ldap = (SmartAppLdap) func;

				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					if (ldap.checkAppState()) {
						// The original command's results are no longer at hand, so a fresh
						// ParamSet is filled and published as an event.
						ParamSet params = new ParamSet();
						ldap.getLdapProperty(params);
						ldap.notifyGetLdapPropertyEnd(params);
						retState = LOADED;
					} else {
						retState = WAITING_LOADED;
					}
				}

				return retState;
			}
		};

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	/**
	 * Search machine: a search runs at once and stays in NOT_SEARCHED when connected, or is saved
	 * and waits in WAITING_SEARCHED until the app is no longer disconnected.
	 */
	public enum LdapSearchState implements SmartAppState {
		NOT_SEARCHED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;
				// The saved search is dropped every time NOT_SEARCHED handles an event, whatever
				// its kind.
				mSearchContinueParam = null;
				SmartAppLdap ldap = (SmartAppLdap) func;

				if (event == SmartAppCmdId.REQUEST_SEARCH_LDAP) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					if (ldap.checkAppState()) {
						ldap.ldapSearchEntries(cmd.getParams(), cmd.getResults());
						retState = NOT_SEARCHED;
					} else {
						// mSearchContinueParam is static, so it is shared by every SmartAppLdap
						// instance and holds one deferred search at a time.
						mSearchContinueParam = cmd.getParams();
						ParamSet retParams = cmd.getResults();
						retParams.put(IS_DISCONNECT_KEY, true);
						retState = WAITING_SEARCHED;
					}
				}

				return retState;
			}
		},
		WAITING_SEARCHED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppState retState = null;
				SmartAppLdap ldap = (SmartAppLdap) func;

				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					if (ldap.checkAppState()) {
						ParamSet params = new ParamSet();
						// Replays the saved parameters and reports through
						// EVENT_NOTIFY_SEARCH_LDAP_END rather than a command result.
						ldap.ldapSearchEntries(mSearchContinueParam, params);
						ldap.notifySearchLdapEnd(params);
						retState = NOT_SEARCHED;
					} else {
						retState = WAITING_SEARCHED;
					}
				}

				return retState;
			}
		};

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	private final SmartAppService mService;
	/**
	 * procEvent reads and then sets these references as two separate steps, without
	 * compare-and-set.
	 */
	private AtomicReference<LdapState> mLdapState = new AtomicReference<LdapState>(LdapState.NOT_LOADED);
	private AtomicReference<LdapSearchState> mLdapSearchState = new AtomicReference<LdapSearchState>(LdapSearchState.NOT_SEARCHED);
	private Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));
	private DeviceProperty mDeviceProperty = new DeviceProperty(new BasicRestContext("https"));
	/**
	 * Maps ldapMapKeyN to the response bodies; when not empty it holds all five keys, since a
	 * failed load clears it.
	 */
	private ParamSet mCacheParam = new ParamSet();
	private static ParamSet mSearchContinueParam = null;

	public SmartAppLdap(SmartAppService service, String type) {
		mService = service;
		mAppType = type;
	}

	@Override
	public void executeCommand(SmartAppCommand cmd) throws CommandControlException {
		if (USING_COMMAND.contains(cmd.getCommand())) {
			procEvent(cmd.getCommand(), cmd);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet eventParam) {
		if (USING_EVENT.contains(event)) {
			try {
				// A CommandControlException is printed and not rethrown, so the sender of the
				// event never sees it.
				procEvent(event, eventParam);
			} catch (CommandControlException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyGetLdapPropertyEnd(ParamSet retParams) {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_GET_LDAP_PROPERTY_END, retParams);
	}

	private void notifySearchLdapEnd(ParamSet retParams) {
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_SEARCH_LDAP_END, retParams);
	}

	/**
	 * If the load machine throws, the search machine does not see the event.
	 */
	private void procEvent(GenericId event, Object param) throws CommandControlException {
		mLdapState.set((LdapState) (StateUtils.procStateEvent(this, mLdapState.get(),
				event, param)));
		mLdapSearchState.set((LdapSearchState) (StateUtils.procStateEvent(this, mLdapSearchState.get(),
				event, param)));
	}

	private boolean checkAppState() {
		// Any app state other than DISCONNECT counts as connected.
		return mService.getApp().getAppState() != AppState.DISCONNECT;
	}

	/**
	 * retParams may be null, in which case only the cache is filled. On a cache miss each slot is
	 * read in turn; if slot 3 throws, retParams keeps ldapMapKey1 and ldapMapKey2, the cache ends
	 * empty and slots 4 and 5 are not read.
	 */
	private void getLdapProperty(ParamSet retParams) {
		if (mCacheParam.isEmpty()) {
				Request request = new Request();
				RequestHeader requestHeader = new RequestHeader();
				requestHeader.put("X-SS-ApplicationType", "Scanner");
				request.setHeader(requestHeader);

				for (int i = FIRST_LDAP_NUM; i <= LAST_LDAP_NUM; i++) {
					try {
						Response<GetLdapResponseBody> response = mDeviceProperty.getLdap(request, i);
						String key = new String(LDAP_MAP_KEY + String.valueOf(i));
						if (retParams != null)
							retParams.put(key, response.getBody());
						mCacheParam.put(key, response.getBody());
					} catch (Exception e) {
						e.printStackTrace();
						// The partial cache is dropped, so later calls read every server again.
						mCacheParam.clear();
						return;
					}
				}
		} else {
			for (int i = FIRST_LDAP_NUM; i <= LAST_LDAP_NUM; i++) {
				// Cache hit: copies all five stored bodies into retParams without any device call.
				Object param = mCacheParam.get(LDAP_MAP_KEY + String.valueOf(i));
				if (retParams != null)
					retParams.put(LDAP_MAP_KEY + String.valueOf(i), param);
			}
		}
	}

	/**
	 * params must not be null; a server info, filter or condition list missing from it is left
	 * unset in the request body.
	 */
	void ldapSearchEntries(ParamSet params, ParamSet retParams) throws CommandContinueException {
		LdapServerInfo ldapServerInfo = (LdapServerInfo) params.get(KEY_LDAP_SERVER_INFO);
		List<String> ldapEntriesFilter = (List<String>) params.get(KEY_LDAP_ENTRIES_FILTER);
		List<LdapSearchCondition> ldapSearchConditions = (List<LdapSearchCondition>) params.get(KEY_LDAP_SEARCH_CONDITIONS);

		Request request = new Request();
		RequestHeader requestHeader = new RequestHeader();

		requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());
		requestHeader.put("X-SS-ApplicationType", "Scanner");
		request.setHeader(requestHeader);

		RequestQuery query = new RequestQuery();
		// The search goes through searchLdapGet with _method set to SEARCH as a query parameter.
		query.put("_method", "SEARCH");
		request.setQuery(query);

		CreateLdapSearchRequestBody body = new CreateLdapSearchRequestBody();
		if(null != ldapServerInfo) {
			body.setLdapServerInfo(ldapServerInfo);
		}
		if(null != ldapEntriesFilter) {
			body.setLdapEntriesFilter(ldapEntriesFilter);
		}
		if(null != ldapSearchConditions) {
			body.setLdapSearchConditions(ldapSearchConditions);
		}
		request.setBody(body);

		try {
			Logger.i(TAG, ">> searchLdapGet Start");
			// LDAP searches can be slow, so use a dedicated context with a long read timeout
			BasicRestContext restContext = new BasicRestContext("https");
			// A separate context with a 300000 ms (five minute) socket timeout is built for each
			// search, apart from the shared clients.
			restContext.setSoTimeout(300000);
			Addressbook addressBook = new Addressbook(restContext);
			Response<GetLdapEntryListResponseBody> response = addressBook.searchLdapGet(request);
			Logger.i(TAG, "<< searchLdapGet End");
			// Only the success path checks retParams for null; the error branches below write to
			// it directly, so it must not be null when a search can fail.
			if(null != retParams) {
				retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_SUCCEES);
				retParams.put(LDAP_SEARCH_MAP_KEY, response.getBody());
			}
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage());
			// A connection-level IOException is reported as CNT_ERR.
			retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_CNT_ERR);
		} catch (InvalidResponseException e) {
			Logger.e(TAG, e.getMessage() + ":" + e.getBody().toString());
			// For status 500 the first error with id error.other_internal_error decides: message
			// ldap_entries_timeout gives TIME_OUT, ldap_entries_auth_error gives AUTH_ERR,
			// anything else CNT_ERR. With no such error, no result key is written.
			if(e.getStatusCode() == 500) {
				ErrorResponseBody.ErrorsArray errorsArray = e.getBody().getErrors();
				if (errorsArray != null) {
					for (Errors error : errorsArray) {
						String messageId = error.getMessageId();
						if (messageId != null
								&& messageId.equals(OTHER_INTERNAL_ERROR)) {
							String message = error.getMessage();

							if (message != null
									&& message.equals(LDAP_ENTRIES_TIMEOUT)) {
								retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_TIME_OUT);
								break;
							} else if(message != null && message.equals(LDAP_ENTRIES_AUTH_ERROR)) {
								retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_AUTH_ERR);
								break;
							} else {
								retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_CNT_ERR);
								break;
							}
						}
					}
				}
			} else if(e.getStatusCode() == 403){
				// For status 403 the first error.permission_denied entry ends the scan; only the
				// message restrict_use_of_destinations writes PERMISSION_DENIED.
				ErrorResponseBody.ErrorsArray errorsArray =  e.getBody().getErrors();
				if (errorsArray != null) {
					for (Errors error : errorsArray) {
						String messageId = error.getMessageId();
						if (PERMISSION_DENIED.equals(messageId)
								   ) {
							String message = error.getMessage();
							if(LDAP_RESTRICT_USE_OF_DESTINATIONS.equals(message)) {
								retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_PERMISSION_DENIED);
							}
							break;
						}
					}
				}
			} else {
				// Any other status is reported as CNT_ERR.
				retParams.put(LDAP_SEARCH_RESULT_KEY, LDAP_SEARCH_RESULT_CNT_ERR);
			}
		}
	}

	/**
	 * Returns the current state without locking, so it can already be stale when read.
	 */
	public LdapState getLdapState() {
		return mLdapState.get();
	}

	public LdapSearchState getLdapSearchState() {
		return mLdapSearchState.get();
	}
}
