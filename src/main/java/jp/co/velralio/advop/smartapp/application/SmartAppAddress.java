/*
 * Serves address-book data to the app. It lists, fetches, searches and expands group address
 * entries, checks an entry's protect code, counts sender entries and fetches an entry's folder and
 * user code data. It also keeps the login user's own entry resolved as auth, charge, offline and
 * config events arrive. Commands enter through executeCommand: some are handled at once, while
 * list, entry-id and search requests go through the AddressState machine, which loads tags,
 * entries and the login user on the first list request and then moves to LOADED. Tags and entries
 * are cached in mAddressData, and two content observers drop that cache and raise a change event
 * when the stored entries or tags change.
 */
package jp.co.velralio.advop.smartapp.application;

import android.database.ContentObserver;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.OfflineLockReason;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.CreateSearchRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Group;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * Built once per SmartAppService; the constructor registers two content observers, which stay
 * registered until destroy runs on REQUEST_APPEXIT.
 */
public class SmartAppAddress implements SmartAppFunction {

	/**
	 * Keys for state kept in a command's own params between runs of that same command, so a search
	 * or entry-id lookup can resume after a CommandContinueException.
	 */
	static final String LOCAL_PARAM_READ_COUNT = "SmartAppAddress.readCount";
	static final String LOCAL_PARAM_ENTRY_MAP = "SmartAppAddress.entryIdMap";
	static final String LOCAL_PARAM_ENTRYLIST = "SmartAppAddress.entryList";
	public static final String KEY_USER_CODE_DATA = "userCodeData";
	public static final String KEY_FOLDER_AUTH_DATA = "folderAuthData";
	public static final String KEY_SEARCH_ERR_DETAIL = "SEARCH_ERR_DETAIL";
	public static final String ENTRY_LIST = "entryList";
	public static final String ENTRY_NUM = "entryNum";
	public static final String ENTRY_MAX_NUM = "entryMaxNum";
	public static final String TAG_MAP = "tagMap";
	public static final String SEARCH_DATA = "searchData";
	public static final String DEST_KIND = "destKind";
	public static final String KEY_ENTRY_ID = "entryId";
	public static final String ADDRESS_KIND = "ADDRESS_KIND";
	public static final String INCLUDE_GROUPS = "INCLUDE_GROUPS";
	public static final String START_OFFSET = "startOffset";
	public static final String TAG_ID = "tagId";
	public static final String KEY_GET_ENTRY_LIST = "getEntryList";
	public static final String SORT_ORDER_ASCENDING = "ASC";
	public static final String SORT_ORDER_DESCENDING = "DESC";
	public static final String SORT_KEY_REGISTRATION_NUMBER = "registrationNumber";
	public static final String SORT_KEY_PHONETIC_NAME = "phoneticName";
	public static final String SORT_KEY_DISPLAY = "keyDisplay";
	public static final String SEARCH_ERR_ILLEGAL = "ERR_ILLEGAL";
	public static final String SEARCH_ERR_CONNECT = "ERR_CONNECT";
	public static final String SEARCH_ERR_PERMISSON = "ERR_PERMISSON";
	/**
	 * Results of executeCheckProtectCode; CHECK_PROTECT_ILEEGAL is the default whenever the check
	 * cannot run at all.
	 */
	public static final int CHECK_PROTECT_SUCCESS = 0;
	public static final int CHECK_PROTECT_FAIL = 1;
	public static final int CHECK_PROTECT_ILEEGAL = 2;
	private static final String KEY_TAG_OBSERVER = "TAG_OBSERVER";
	private static final String KEY_ADDRESS_OBSERVER = "ADDRESS_OBSERVER";
	/**
	 * Length in milliseconds of the quiet window after an entry-change notification; changes
	 * inside it are folded into one delayed notification.
	 */
	private static long NOTIFY_INTERVAL_TIMEOUT = 3000;

	/**
	 * Same key text as ENTRY_LIST, so a value stored under either name is found under the other.
	 */
	public static final String KEY_ENTRY_LIST = "entryList";
	public static final String KEY_ENTRY_NUM = "entryNum";
	public static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
	public static final String KEY_ENTRY_NUM_ALL = "entryNumAll";

	public static final String SEARCH_CONDITION = "searchCondition";
	public static final String SEARCH_FILTER = "searchFilter";
	public static final String SEARCH_ITEM = "searchItem";
	public static final String MATCH_METHOD = "matchMethod";
	public static final String MATCH_OPTION = "matchOption";
	public static final String HAS_EMAIL = "hasEmail";
	public static final String HAS_FOLDER = "hasFolder";
	public static final String HAS_IFAX_NUM = "hasIFaxNum";
	public static final String HAS_FAX_NUM = "hasFaxNum";
	public static final String ADDRESS_KIND_ADDRESS = "address";
	public static final String ADDRESS_KIND_SENDER = "sender";
	public static final String QUERY_INCLUDE_GROUPS = "includeGroups";

	/**
	 * Maps search filter names to the flag keys used in personalization queries;
	 * getKindFromSearchFilter drops names not listed here.
	 */
	static final Map<String,String> FILTER_MAP = new HashMap<String,String>(){
		{put("hasEmailAddress",HAS_EMAIL);put("hasFolder", HAS_FOLDER);put("hasIFaxNumber", HAS_IFAX_NUM);put("hasFaxNumber",HAS_FAX_NUM);}};


	private final SmartAppService mService;
	private static final String TAG = "SS:AP:SmrtAppAdr";

	/**
	 * executeCommand ignores any command not in this set.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>(){{
        add(SmartAppCmdId.REQUEST_GET_ADDRESS);
        add(SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID);
        add(SmartAppCmdId.REQUEST_SEARCH_ADDRESS);
        add(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE);
        add(SmartAppCmdId.REQUEST_GET_GROUP_ADDRESS);
        add(SmartAppCmdId.REQUEST_GET_SENDER_REGISTERED_NUM);
        add(SmartAppCmdId.REQUEST_APPEXIT);
        add(SmartAppCmdId.REQUEST_APPSTART);
        add(SmartAppCmdId.REQUEST_GET_SELECT_ADDRESS);
    }};


	private ParamSet mParams;
	/**
	 * Params of the command that last loaded ENTRY_LIST; getEntry compares new requests against
	 * them to decide whether the cached list can be reused.
	 */
	private ParamSet mGetParams;
	/**
	 * Sort order string in effect when ENTRY_LIST was last loaded, part of the same reuse check.
	 */
	private String mSortOrder;

	/**
	 * Current AddressState; the observers read it and stay silent while it is NOT_LOADED.
	 */
	private AtomicReference<AddressState> mAddressState;
	private PersonalizationObserver mAddressObserver;
	private PersonalizationObserver mTagObserver;
	private PersonalizationServiceAccessor mPersonalization;
	/**
	 * Non-null while a delayed entry-change notification is pending; NotifyRunnable sets it back
	 * to null when it fires.
	 */
	private Handler mHandler;
	private Addressbook mAddressbook;
	/**
	 * Cache holding TAG_MAP and ENTRY_LIST; observers and auth changes remove entries from it to
	 * force a reload.
	 */
	private ParamSet mAddressData;

	public SmartAppAddress(SmartAppService service) {
		// REST client for search, login-user lookup and single-entry details; list, group and
		// protect-code queries go through mPersonalization instead.
		mAddressbook = new Addressbook(new BasicRestContext("https"));
		mAddressData = new ParamSet();
		mAddressState = new AtomicReference<AddressState>(AddressState.NOT_LOADED);
		mService = service;
		mPersonalization = new PersonalizationServiceAccessor(mService);
		// Each observer gets a Handler created on the constructing thread's looper, so its
		// onChange is delivered there.
		mAddressObserver = new PersonalizationObserver(new Handler(), KEY_ADDRESS_OBSERVER);
		mTagObserver = new PersonalizationObserver(new Handler(), KEY_TAG_OBSERVER);
        // The true flag also delivers changes for URIs below entries and tags.
        mPersonalization.getContentResolver().registerContentObserver(
                Uri.parse("content://jp.co.velralio.advop.personalization.addressbook/entries"),
                true, mAddressObserver);
        mPersonalization.getContentResolver().registerContentObserver(
                Uri.parse("content://jp.co.velralio.advop.personalization.addressbook/tags"),
                true, mTagObserver);

	}

	@Override
	public void executeCommand(SmartAppCommand cmd) throws CommandControlException {
		if(USING_COMMAND.contains(cmd.getCommand())){
			// The commands handled directly here skip the state machine, so they also work before
			// the first address load.
			if (cmd.getCommand() == SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE) {
				executeCheckProtectCode(cmd);
			} else if (cmd.getCommand() == SmartAppCmdId.REQUEST_GET_GROUP_ADDRESS) {
				ParamSet param = cmd.getParams();
				if (param != null) {
					// Here the value under KEY_ENTRY_LIST is a single Entry; getGroup writes the
					// group members into that same object, so the caller sees the results through
					// it rather than through the command results.
					Entry entry = (Entry) param.get(KEY_ENTRY_LIST);
					if (entry!=null){
						// DEST_KIND holds one flag name, wrapped into a one-element list;
						// ADDRESS_KIND defaults to an empty string, which getGroup still sends as
						// a query value.
						getGroup(entry, param.getString(ADDRESS_KIND, ""), Arrays.asList(param.getString(DEST_KIND, "")));
					}
				}
			} else if (cmd.getCommand() == SmartAppCmdId.REQUEST_GET_SENDER_REGISTERED_NUM) {
				executeGetSenderRegisteredNum(cmd.getResults());
			} else if ( cmd.getCommand() == SmartAppCmdId.REQUEST_APPEXIT) {
				destroy();
			} else if (cmd.getCommand() == SmartAppCmdId.REQUEST_GET_SELECT_ADDRESS) {
				getSelectEntry(cmd);
			} else {
				// REQUEST_GET_ADDRESS, REQUEST_GET_ADDRESS_ENTRYID, REQUEST_SEARCH_ADDRESS and
				// REQUEST_APPSTART reach the AddressState machine here.
				procEvent(cmd.getCommand(), cmd);
			}
		}
	}

	@Override
	public void onReceiveEvent(GenericId ev, ParamSet param) {
		// getLoginUserEntry fetches only when no login entry is cached, so branches that must
		// refresh it clear it first.
		AuthSettingDataHolder authSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();
		if (ev == SmartAppEventId.EVENT_CHANGE_AUTH_STATE) {
			// A new auth state may see different entries, so the cached list is dropped and the
			// next list request reloads it.
			mAddressData.remove(ENTRY_LIST);
			//LoginUserEntry Resolve
			getLoginUserEntry();
		} else if (ev == SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_UNLIMITED) {
			getLoginUserEntry();

		} else if (ev == SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE_NOT_UNLIMITED) {
			// Leaving unlimited charging clears the login entry only for a user who is not logged
			// in.
			if (!authSettingDataHolder.isLoginState()) {
				authSettingDataHolder.setLoginUserEntry(null);
			}
		} else if (ev == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
			//LoginUserEntry Resolve
			if (SmartAppSystem.isChangeOnline(param)) {
				authSettingDataHolder.setLoginUserEntry(null);
				getLoginUserEntry();
			}
		} else if (ev == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
			authSettingDataHolder.setLoginUserEntry(null);
			getLoginUserEntry();
		}

	}

    private void procEvent(GenericId ev, Object arg) throws CommandControlException {
        // The current state handles the event via StateUtils, and whatever state it yields is
        // stored back.
        mAddressState.set((AddressState) StateUtils.procStateEvent(this, mAddressState.get(), ev, arg));
    }

	private boolean checkAppState() {

		// Search needs the app connected; LOADED throws CommandContinueException(100) while this
		// is false.
		return mService.getApp().getAppState() != SmartApp.AppState.DISCONNECT;
	}

    private void getTag(final ParamSet result) throws CommandContinueException {
    	try {
			// A null result is passed by the tag observer, which only wants the cache refreshed.
			LinkedHashMap<Integer,Tag> tagMap = mPersonalization.getTag();
			if (result != null) {
				result.put(TAG_MAP, tagMap);
			}
			mAddressData.put(TAG_MAP, tagMap);
		}catch(IllegalStateException e){
			Logger.i(TAG, "busy CommandCotinue");
			throw new CommandContinueException(100);
		}catch(Exception e){
			e.printStackTrace();
		}
    }


    private void getEntry(final ParamSet param,final ParamSet result) throws CommandContinueException {
    	// Defaults: tag "1", groups included, offset 0 and a page of at most 50 entries.
    	String tagId = param.getString(TAG_ID, "1");
    	List<String> destKind = Arrays.asList(param.getString(DEST_KIND, ""));
    	String addressKind = param.getString(ADDRESS_KIND, null);
    	String includeGroups = param.getString(INCLUDE_GROUPS, "1");
    	int offset = param.getInt(START_OFFSET, 0);
    	int maxNum = param.getInt(ENTRY_MAX_NUM, 50);
    	Map<String,String> queryParams = new HashMap<String,String>();
    	queryParams.put(TAG_ID, tagId);
    	queryParams.put(QUERY_INCLUDE_GROUPS, includeGroups);
    	// Each destination kind becomes a query flag set to "1", as in FILTER_MAP's values.
    	for (String kind: destKind) {
    		queryParams.put(kind, "1");
    	}
    	if (addressKind != null) {
    		queryParams.put("addressKind", addressKind);
    	}
    	String sortOrder = SortSetting.create(mService).getSortRuleAsSortOrderString();
		// The cached list is reused only when tag, destination kind, a non-null address kind and
		// sort order all match the last load (two null sort orders count as equal) and a result is
		// wanted. For example, paging on with offset 50 under the same settings reuses it; a null
		// address kind always reloads.
		if (mAddressData.containsKey(ENTRY_LIST)
				&& tagId.equals(mGetParams.getString(TAG_ID, "1"))
				&& destKind.contains(mGetParams.getString(DEST_KIND, ""))
				&& addressKind != null && addressKind.equals(mGetParams.getString(ADDRESS_KIND, null))
				&& (mSortOrder != null && mSortOrder.equals(sortOrder) || mSortOrder == null && sortOrder == null)
				&& result != null
				) {
			setEntryList(offset, maxNum, param, result);
		} else {
			// The settings are recorded before the fetch so the next request can be compared
			// against this load.
			mSortOrder = sortOrder;
    		mGetParams = param;
    		List<Entry> list;
	        try {
	        	list = mPersonalization.getEntry(queryParams, SortSetting.create(mService).getSortRuleAsSortOrderString());
	        	mAddressData.put(ENTRY_LIST, list);
	        	// Without a result set the call only refreshes the cache.
	        	if (result == null) {
	    			return;
	    		}
			}catch(IllegalStateException e){
				Logger.i(TAG, "busy CommandCotinue");
				// Busy store: the command is ended with CommandContinueException(100, 404).
				throw new CommandContinueException(100, 404);
			}catch(SQLiteAbortException e){
				// An empty ParamSet has no ADDRESS_KIND, so the next reuse check fails and the
				// list is loaded again.
				mGetParams = new ParamSet();
				return;
			}catch(Exception e){
				// Other failures leave the result without ENTRY_LIST.
				e.printStackTrace();
				return;
			}
			setEntryList(offset, maxNum, param, result);
		}
    }

	/**
	 * Returns the window starting at offset, clipped to maxNum and to the list end; START_OFFSET
	 * is set to where the next page begins. Example: 120 cached entries, offset 100, maxNum 50
	 * gives 20 entries, START_OFFSET 120 and ENTRY_NUM 120.
	 */
	private void setEntryList(final int offset, final int maxNum, final ParamSet cmdParam, final ParamSet result) throws CommandContinueException {
		List<Entry> rtnList = new ArrayList<Entry>();
		if (mAddressData.containsKey(ENTRY_LIST)) {
			List<Entry> list = (List<Entry>)mAddressData.get(ENTRY_LIST);
			// With no cached entries the result is left untouched.
			if (list != null && list.size()!=0) {
				for (int i=offset; rtnList.size()<maxNum && list.size()>i; i++) {
					rtnList.add(list.get(i));
				}
				result.put(ENTRY_LIST, rtnList);
				result.put(START_OFFSET, rtnList.size() + offset);
				// ENTRY_NUM counts the whole cached list, not this page.
				result.put(ENTRY_NUM, getEntryNum());
			}
		}
	}
    /*
     * GetGroup
     */
    private void getGroup(final Entry entry, final String addressKind, final List<String> destKind) throws CommandContinueException {
        // Query flags limit the group's members by address kind and destination kinds, in the same
        // way as in getEntry.
        Map<String,String> queryParams = new HashMap<String,String>();
        if (addressKind != null) {
        	queryParams.put("addressKind", addressKind);
        }
        if (destKind != null) {
	        for (String kind: destKind) {
	        	queryParams.put(kind, "1");
	        }
        }
    	try {
    		Group group;
    		group = mPersonalization.getGroup(queryParams, entry.getEntryId());
    		if (group != null) {
    			// The group data is written onto the passed Entry itself, which is how both
    			// callers receive it.
    			entry.setValue(KEY_ENTRY_LIST, group.getEntryList());
    			entry.setValue(KEY_ENTRY_NUM, group.getEntryNum());
    			entry.setValue(KEY_ENTRY_NUM_ACL, group.getEntryNumAcl());
    			entry.setValue(KEY_ENTRY_NUM_ALL, group.getEntryNumAll());
    			List<Entry> getEntryList = new ArrayList<Entry>();
    			// Members are looked up one id at a time; an id with no match adds null to the
    			// list.
    			for (String entryId: group.getEntryList()) {
    				getEntryList.add(getEntry(entryId));
    			}
    			entry.setValue(KEY_GET_ENTRY_LIST, getEntryList);
    		}
    	}catch(IllegalStateException e){
			Logger.i(TAG, "busy CommandCotinue");
			throw new CommandContinueException(100);
		}catch(Exception e){
			e.printStackTrace();
		}

    }

    /*
     * Get Address data based on Entry ID
     */
	void executeGetAddresEntryId(final SmartAppCommand cmd) throws CommandContinueException {
		// The found entries are kept in the command's params, so those read before a
		// CommandContinueException are kept if the same command runs again.
		ParamSet param = cmd.getParams();
		String[] entryIds = (String[]) param.get(SmartAppCmdId.KEY_ENTRYID_LIST);
		@SuppressWarnings("unchecked")
		Map<String,Entry> entryMap = (Map<String, Entry>) param.get(LOCAL_PARAM_ENTRY_MAP);
		if (entryMap == null) {
			entryMap = new HashMap<String,Entry>();
			param.put(LOCAL_PARAM_ENTRY_MAP, entryMap);
		}

		Map<String,String> queryParams = new HashMap<String,String>();
		if (entryIds != null) {
			for (String entryId : entryIds) {
				// One query map is reused, with the entry-id key overwritten on each pass.
				queryParams.put(KEY_ENTRY_ID, entryId);
				List<Entry> list = null;
				try {
					list = mPersonalization.getEntry(queryParams, null);
				}catch(IllegalStateException e){
					Logger.i(TAG, "busy CommandCotinue");
					throw new CommandContinueException(100);
				}catch(SQLiteAbortException e){
					// An aborted query skips that id; other failures leave list null, so the id is
					// simply missing.
					continue;
				}catch(Exception e){
					e.printStackTrace();
				}
				if (list != null && list.size()!=0) {
					entryMap.put(entryId, list.get(0));
				}
			}
		}

		ParamSet result = cmd.getResults();
		// RESULT is always true; ids that were not found are only absent from the list.
		result.putBoolean("RESULT", true);
		List<Entry> entryList = new ArrayList<Entry>(entryMap.values());
		// Sorted by descending registration number, so the order of the requested ids is not kept,
		// and duplicate ids end up as one entry.
		Collections.sort(entryList, new EntryComparator());

		result.put(SmartAppCmdId.KEY_ENTRY_LIST, entryList);
	}

	void executeCheckProtectCode(final SmartAppCommand cmd) throws CommandContinueException {
		// A cancelled command gets no RESULT written.
		if (cmd == null
				|| (cmd != null && cmd.isCanceled())) {
			return;
		}

		int result = CHECK_PROTECT_ILEEGAL;
		if (cmd != null) {
			ParamSet param = cmd.getParams();
			String entryId = param.getString("CHECK_ENTRY_ID", "");
			String checkKey = param.getString("CHECK_PROTECT_CODE", "");

			Logger.i(TAG, "executeCheckProtectCode entryId:" + entryId);

			SmartAppSystem system = mService.getSystem();
			if (system != null) {
				// The check runs only while the offline lock is held; if the lock is refused, or
				// there is no system, the result stays CHECK_PROTECT_ILEEGAL.
				if (system.lockOffline(true, OfflineLockReason.CHECK_PROTECTION)) {
					Map<String,String> queryParams = new HashMap<String,String>();
					// Includes groups so that a group entry's code can be checked too.
					queryParams.put(QUERY_INCLUDE_GROUPS, "1");
					try {
						boolean conpareResult = mPersonalization.checkProtectCode(queryParams, entryId, checkKey);
						result = conpareResult ? CHECK_PROTECT_SUCCESS : CHECK_PROTECT_FAIL;
					}catch(IllegalStateException e){
						Logger.i(TAG, "Busy Command Continue");
						// The lock is released before throwing, because the throw skips the
						// release below.
						system.lockOffline(false, OfflineLockReason.CHECK_PROTECTION);
						throw new CommandContinueException(100);
					}catch(Exception e){
						//Error
						e.printStackTrace();
					}

					// Reached after success and after other exceptions, so each path that took the
					// lock gives it back.
					system.lockOffline(false, OfflineLockReason.CHECK_PROTECTION);
				}
			}
		}

		ParamSet cmdResult = cmd.getResults();
		cmdResult.putInt("RESULT", result);
	}


    /*
     * Get Next Search Address data
     */
	@SuppressWarnings("unchecked")
	void executeSearchEntries(final SmartAppCommand cmd) throws CommandContinueException {
		// Pages through a REST search, one page per run. Progress is kept in the command params
		// (READ_COUNT and ENTRYLIST), and the accumulated entries are returned once enough have
		// been read.
		ParamSet param = cmd.getParams();
		List<String> searchFilter = (List<String>)param.get(SEARCH_FILTER);
    	List<SearchCondition> searchConditions = (List<SearchCondition>) param.get(SEARCH_CONDITION);
    	int startOffset = param.getInt(START_OFFSET, 0);
    	// With the default maxNum of 0 the stop test always holds, so only one page is read.
    	int maxNum = param.getInt(ENTRY_MAX_NUM, 0);
    	int readCount = param.getInt(LOCAL_PARAM_READ_COUNT, 0);
    	List<Entry> entryList = (List<Entry>)param.get(LOCAL_PARAM_ENTRYLIST);
    	if (entryList == null) {
    		entryList = new ArrayList<Entry>();
    	} else {
    		// A new list is made, so the list stored in params changes only when this page
    		// completes.
    		entryList = new ArrayList<Entry>(entryList);
    	}
    	String addressKind = getAddressKindFromSearchFilter(searchFilter);
    	List<String> destKind = getKindFromSearchFilter(searchFilter);

    	Request request = new Request();
		RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Scanner");
        request.setHeader(header);
        RequestQuery query = new RequestQuery();
        query.put("_method", "SEARCH");
        // Skips the entries already read. Example: startOffset 0 and 20 read gives searchOffset
        // 20; the first page sends none.
        if (startOffset+readCount > 0) {
        	query.put("searchOffset", String.valueOf(startOffset+readCount));
        }
        request.setQuery(query);
        CreateSearchRequestBody requestBody = new CreateSearchRequestBody();
        requestBody.setSearchFilter(searchFilter);
        if (searchConditions != null) {
        	requestBody.setSearchCondition(searchConditions);
        }
        request.setBody(requestBody);
        ParamSet result = cmd.getResults();
		try{
			Response<GetEntryListResponseBody> response = mAddressbook.searchGet(request);
			Integer tmpEntryNum = response.getBody().getEntryNum();
			int entryNum = tmpEntryNum == null ? 0 : tmpEntryNum;
			Integer tmpAcquired = response.getBody().getAcquiredNumber();
			int acquired = tmpAcquired == null ? 0 : tmpAcquired;
			EntryArray entryArray = response.getBody().getEntriesData();
			if (entryArray != null) {
				Iterator<Entry> itr = entryArray.iterator();
				while (itr.hasNext()) {
					Entry entry = itr.next();
					// Group entries are expanded before being added; if that throws
					// CommandContinueException, the read count is not updated, so the same page is
					// fetched again on the next run.
					if (isGroup(entry)) {
						getGroup(entry, addressKind, destKind);
					}
					entryList.add(entry);
				}
			}

			// ENTRY_NUM is taken only from the first response, so the total stays fixed across
			// pages.
			if (!result.containsKey(ENTRY_NUM)) {
				result.putInt(ENTRY_NUM, entryNum);
			}

			param.putInt(LOCAL_PARAM_READ_COUNT, readCount+acquired);
			param.put(LOCAL_PARAM_ENTRYLIST, entryList);

			// Stops when every match has been read or enough were read; otherwise the command
			// runs again for the next page. Example: maxNum 50, entryNum 120, 20 per response:
			// reads of 20, 40, then 60 reach 50 and the accumulated 60 entries are returned.
			if (readCount+acquired >= result.getInt(ENTRY_NUM, 0)		//All read
					|| readCount+acquired >= maxNum) {	//maxNum read
				result.put(ENTRY_LIST, entryList);
				result.putInt(START_OFFSET, startOffset);
			} else {
				throw new	CommandContinueException(0);
			}
		}catch (IOException e) {
			Logger.e(TAG, e.getMessage());
			//Connect Error
			result.put(KEY_SEARCH_ERR_DETAIL, SEARCH_ERR_CONNECT);
		}catch (InvalidResponseException e) {
			Logger.e(TAG, e.getMessage() + ":" + e.getBody().toString());
			int errorCode = e.getResponse().getStatusCode();
			// A 403 status is reported as a permission error; any other status counts as illegal.
			if (errorCode == 403) {
				//Permission Error
				result.put(KEY_SEARCH_ERR_DETAIL, SEARCH_ERR_PERMISSON);
			} else {
				//Illegal Error
				result.put(KEY_SEARCH_ERR_DETAIL, SEARCH_ERR_ILLEGAL);
			}
		}
    }

	boolean isGroup(final Entry entry) {
		boolean result = false;
		List<String> entryKind = entry.getEntryKind();
		// An entry with no kinds is not a group.
		if (entryKind != null	&& entryKind.contains(Entry.EntryKind.GROUP.getValue())) {
			result = true;
		}
		return result;
	}

	String getAddressKindFromSearchFilter(final List<String> searchFilter) {
		String result = null;
		if (searchFilter != null) {
			// Both kinds, or neither, give null, meaning no address-kind restriction.
			if (searchFilter.contains(ADDRESS_KIND_ADDRESS)  && searchFilter.contains(ADDRESS_KIND_SENDER)) {
				result = null;
			} else {
				if (searchFilter.contains(ADDRESS_KIND_ADDRESS)) {
					result = ADDRESS_KIND_ADDRESS;
				} else if (searchFilter.contains(ADDRESS_KIND_SENDER)) {
					result = ADDRESS_KIND_SENDER;
				}
			}
		}

		return result;
	}

	/**
	 * Example: ["address", "hasEmailAddress", "hasFolder"] gives ["hasEmail", "hasFolder"];
	 * "address" is not in FILTER_MAP and is dropped.
	 */
	List<String> getKindFromSearchFilter(final List<String> searchFilter) {
		List<String> result = new ArrayList<String>();
		if (searchFilter != null) {
			Iterator<String> itr = searchFilter.iterator();
			while (itr.hasNext()) {
				String filter = itr.next();
				String hasKind = FILTER_MAP.get(filter);
				if (hasKind != null) {
					result.add(hasKind);
				}
			}
		}
		return result;
	}

	public AddressState getAddressState() {
		return mAddressState.get();

	}

	private class EntryComparator implements Comparator<Entry> {
		@Override
		public int compare(final Entry lhs, final Entry rhs) {
			// A missing registration number counts as 0, so such entries sort after those with
			// positive numbers.
			int registNum1 = 0, registNum2 = 0;
			Integer num1 = lhs.getRegistrationNumber();
			Integer num2 = rhs.getRegistrationNumber();
			if (num1 != null) {
				registNum1 = num1;
			}
			if (num2 != null) {
				registNum2 = num2;
			}
			// descending by registration number
			return Integer.compare(registNum2, registNum1);
		}
	}

	private int getEntryNum() {
		// Returns the size of the whole cached list, or 0 when it is absent.
		if (mAddressData.containsKey(ENTRY_LIST)) {
			Object obj = mAddressData.get(ENTRY_LIST);
			if (obj!=null) {
				return ((List<Entry>)obj).size();
			}
		}

		return 0;
	}
    /**
     * Counts sender entries that have an e-mail address; param is the command's results set.
     */
    private void executeGetSenderRegisteredNum(final ParamSet param) throws CommandContinueException {
        Map<String,String> queryParams = new HashMap<String,String>();
		queryParams.put("addressKind", "sender");
		queryParams.put(HAS_EMAIL, "1");
		try {
			List<Entry> list = mPersonalization.getEntry(queryParams, null);
			param.putInt("SENDER_REGISTERED_NUM", list.size());
		}catch(IllegalStateException e){
			Logger.i(TAG, "busy CommandCotinue");
			throw new CommandContinueException(100);
		}catch(SQLiteAbortException e){

			String errorMessage = e.getMessage();
			Logger.i(TAG, "SQLiteAbortException:" + errorMessage);
			// Only these two abort messages give a count of 0; any other abort leaves
			// SENDER_REGISTERED_NUM unset.
			if ("error.not_matched".equals(errorMessage)
					|| "error.no_permission".equals(errorMessage)) {
				param.putInt("SENDER_REGISTERED_NUM", 0);
			}

		}catch(Exception e){
			//Error
			e.printStackTrace();
		}

    }

    private class PersonalizationObserver extends ContentObserver {
        private String mType;
        /**
         * Uptime until which entry changes are held back; 0 lets the first change notify at once.
         */
        private long mTime;

        public PersonalizationObserver(Handler handler, String type) {
            super(handler);
            mTime = 0;
            mType = type;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mAddressState.get() != AddressState.NOT_LOADED) {
                Logger.i(TAG, "onChange Call type:" + mType);
                ParamSet param = new ParamSet();
                param.putString("TYPE", mType);
                // Tag changes reload the tags and notify at once, with no throttling; a busy store
                // only logs the error and sends the event without TAG_MAP.
                if (KEY_TAG_OBSERVER.equals(mType)) {
                	mAddressData.remove(TAG_MAP);
                	try {
						getTag(null);
	                    param.put(TAG_MAP, mAddressData.get(TAG_MAP));
					} catch (CommandContinueException e) {
						e.printStackTrace();
					}
                    mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_ADDRESS, param);
                } else {
		            long timeNow = SystemClock.uptimeMillis();
		            if (mHandler == null) {
			            // Entry changes outside the window clear the cache and notify at once. A
			            // change inside it schedules one delayed notification, and changes while
			            // one is pending are dropped. Example: changes at 0, 1000 and 2000 ms
			            // notify at 0, schedule a notification for 4000, and drop the 2000 change.
			            if (mTime < timeNow) {
			                mTime = NOTIFY_INTERVAL_TIMEOUT + timeNow;
			                mAddressData.remove(ENTRY_LIST);
	                        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_ADDRESS, param);
			            } else {
			            	mHandler = new Handler();
			            	mHandler.postDelayed(new NotifyRunnable(param), NOTIFY_INTERVAL_TIMEOUT);
			            }
		            }
                }
            }
        }
    }

    private class NotifyRunnable implements Runnable {
    	ParamSet mParam;
    	public NotifyRunnable(ParamSet param) {
    		mParam = param;
    	}
		@Override
		public void run() {
			String type = mParam.getString("TYPE", "");
			// The entry cache is cleared when the notification fires, so reads made during the
			// wait can still use the old list.
			if (KEY_ADDRESS_OBSERVER.equals(type)) {
				mAddressData.remove(ENTRY_LIST);
			}

			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_ADDRESS, mParam);
			// Clearing the handler lets onChange notify or schedule again.
			mHandler = null;
		}

    }
	public void destroy() {
		// Each observer is unregistered once; nulling it makes a second destroy call do nothing.
		if (mAddressObserver != null) {
			mPersonalization.getContentResolver().unregisterContentObserver(mAddressObserver);
			mAddressObserver = null;
		}
		if (mTagObserver != null) {
			mPersonalization.getContentResolver().unregisterContentObserver(mTagObserver);
			mTagObserver = null;
		}
	}

    private void getLoginUserEntry() {
		AuthSettingDataHolder authSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();
		String userCode = authSettingDataHolder.getUserCode();

		// A lookup is needed when a scanner-auth user other than the machine administrator is
		// logged in, or when a user code is set; otherwise any stored login entry is cleared.
		if ((authSettingDataHolder.getScannerAuth()  && authSettingDataHolder.isLoginState() && !authSettingDataHolder.isMachineAdministrator()) 
				|| userCode != null) {
			if (authSettingDataHolder.getLoginUserEntry() == null) {
				Request request = new Request();
				RequestQuery query = new RequestQuery();
				// A user code takes priority over the login user id as the lookup name.
				if (userCode != null){
					query.put("loginUserName", userCode);
				} else {
					query.put("loginUserName", authSettingDataHolder.getLoginUserID());
				}

				request.setQuery(query);
				Response<GetEntryListResponseBody> response = null;
				try{
					response = mAddressbook.getEntryList(request);
				}catch (Exception e) {
					return;
				}

				if (response == null) {
					return;
				}


				Entry userEntry = null;
				final EntryArray loginUserEntries = response.getBody().getEntriesData();
				if (loginUserEntries != null) {
					Logger.i(TAG," size : " + loginUserEntries.size() );
					// The first matching entry is taken as the login user's.
					if (loginUserEntries.size() != 0) {
						userEntry = loginUserEntries.get(0);
					}
				}

				if (userEntry != null) {
					authSettingDataHolder.setLoginUserEntry(userEntry);
					// The completion event is sent only when an entry was found and stored.
					mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_GET_LOGIN_USER_COMPLETED, new ParamSet());
				}
			}
		} else {
			authSettingDataHolder.setLoginUserEntry(null);
		}
	}

    private void getSelectEntry(SmartAppCommand cmd) {
    	ParamSet param = cmd.getParams();

    	Request request = new Request();
		Response<GetEntryResponseBody> response = null;
		try{
			// A missing id is sent as an empty string; on failure the results are left empty.
			response = mAddressbook.getEntry(request, param.getString(KEY_ENTRY_ID, ""));
		}catch (Exception e) {
			return;
		}

		if (response == null) {
			return;
		}

		cmd.getResults().put(KEY_FOLDER_AUTH_DATA, response.getBody().getFolderAuthData());
		cmd.getResults().put(KEY_USER_CODE_DATA, response.getBody().getUserCodeData());
    }

    /**
     * Returns the first entry with this id, or null; exceptions go to the caller, which maps a
     * busy store to CommandContinueException.
     */
    private Entry getEntry(final String entryId) throws IllegalStateException, Exception {
    	Entry ret = null;
		Map<String,String> queryParams = new HashMap<String,String>();
		queryParams.put(KEY_ENTRY_ID, entryId);
		List<Entry> list = mPersonalization.getEntry(queryParams, null);
		if (list != null && list.size() != 0) {
			ret = list.get(0);
		}
		return ret;
    }

	public enum AddressState implements SmartAppState {
		NOT_LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId ev, Object param) throws CommandControlException {
				SmartAppAddress address = (SmartAppAddress) func;
				if (ev == SmartAppCmdId.REQUEST_GET_ADDRESS) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					address.getTag(cmd.getResults());
					address.getEntry(cmd.getParams(), cmd.getResults());
					address.getLoginUserEntry();
					return LOADED;
				} else if (ev == SmartAppCmdId.REQUEST_APPSTART) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet cmdParam = cmd.getParams();
					Bundle bundle = cmdParam.getBundle(SmartAppCmdId.KEY_BOOT_PARAMS);
					// resolve the login user early when started with a program or job data
					if (bundle != null && (bundle.containsKey("PROGRAM_NO") || bundle.containsKey("INFO_JOB_DATA"))) {
						address.getLoginUserEntry();
					}
				}
				return null;
			}
		},
		LOADED {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId ev, Object param) throws CommandControlException {
				// Cancelled commands and the entry-id and search requests return null here.
				AddressState state = null;
				SmartAppAddress address = (SmartAppAddress) func;
				if (ev == SmartAppCmdId.REQUEST_GET_ADDRESS) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					if (!cmd.isCanceled()) {
						// Tags come from the cache kept current by the tag observer, so only the
						// entry list may be reloaded.
						cmd.getResults().put(TAG_MAP, address.mAddressData.get(TAG_MAP));
						address.getEntry(cmd.getParams(), cmd.getResults());
						state = LOADED;
					}
				} else if (ev == SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					if (!cmd.isCanceled()) {
						address.executeGetAddresEntryId(cmd);
					}
				} else if (ev == SmartAppCmdId.REQUEST_SEARCH_ADDRESS) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					if (!cmd.isCanceled()) {
						// While disconnected, the search is deferred with
						// CommandContinueException(100) instead of being run.
						if (!address.checkAppState()) {
							throw new CommandContinueException(100);
						}
						address.executeSearchEntries(cmd);
					}
				}
				return state;
			}
		};

		/**
		 * No setup or teardown is needed when entering or leaving a state.
		 */
		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}
}
