/*
 * Holds the LDAP entries returned by an asynchronous search command and records which of them
 * match saved LDAP destinations. executeLdapSearch packs server info, search conditions and an
 * entry filter into a ParamSet, wraps it in a SearchLdapCommand and passes it to the app service.
 * mCommand stays non-null until the command reports back, and isLoading reports exactly that. On
 * completion onExecuted hands the results to upDateSearchLdap. That method clears mCommand, lets
 * the subclass inspect the result, copies the counts, appends every entry to both mGetLdapEntry
 * and the adapter, and indexes matching entries in mTempLdapEntry. Cancel and abort only clear
 * mCommand.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetLdapEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

public abstract class LdapSearchAdapter extends ArrayAdapter<LdapEntry> {

	private static final String TAG = "SS:AD:LDAP";
	/**
	 * Keyed by email address, in LinkedHashMap insertion order; an entry with an address already
	 * present replaces the older value but keeps its position.
	 */
	protected Map<String, LdapEntry> mTempLdapEntry = new LinkedHashMap<String,  LdapEntry>();
	protected List<LdapEntry> mSelectedLdapEntry = new ArrayList<LdapEntry>();
	protected List<LdapEntry> mGetLdapEntry = new ArrayList<LdapEntry>();
	/**
	 * Taken from the last response that supplied it; a response with a null count leaves the
	 * previous value in place, and clear() resets it to 0.
	 */
	protected int mEntryNumber = 0;
	protected int mAcquiredNumber = 0;

	String[] mAttributesDisplayName;
    final Activity mActivity;
    final UIManager mUIManager;
    SmartAppCommand mCommand = null;
    private ParamSet mCommandParam = null;

	public LdapSearchAdapter(Activity activity, final UIManager uiManager, List<LdapEntry> objects) {
		super(activity.getApplicationContext(), 0, objects);
		mActivity = activity;
		mUIManager = uiManager;
	}

	/**
	 * createLdapSearchCmdParam also sets mCommand without running it, so this reports true from
	 * then until the command is executed and finishes, or is cancelled.
	 */
	public boolean isLoading() {
		return mCommand != null;
	}

	/**
	 * Drops the reference right after cancelling, so isLoading is false at once instead of waiting
	 * for onCanceled.
	 */
	void cancelSearchLdap() {
		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}
	}

	public ParamSet getCommandParam() {
		return mCommandParam;
	}

	/**
	 * Also resets the fetched-entry list, the selection and both counts; mTempLdapEntry is left as
	 * it is.
	 */
	public void clear() {
		super.clear();
		mSelectedLdapEntry.clear();
		mGetLdapEntry.clear();
		mEntryNumber = 0;
		mAcquiredNumber = 0;
		notifyDataSetChanged();
	}

	/**
	 * Arrays.asList wraps the condition array without copying it and throws NullPointerException
	 * if the array is null; the key strings must match those the command reads.
	 */
	public void executeLdapSearch(LdapServerInfo ldapServerInfo,
			LdapSearchCondition[] ldapSearchConditions,
			List<String> ldapEntriesFilter) {
		ParamSet cmdParam = new ParamSet();
		cmdParam.put("ldapServerInfo", ldapServerInfo);
		cmdParam.put("ldapEntriesFilter", ldapEntriesFilter);
		cmdParam.put("ldapSearchConditions", Arrays.asList(ldapSearchConditions));

		SearchLdapCommand pollCommand = new SearchLdapCommand(SmartAppCmdId.REQUEST_SEARCH_LDAP, cmdParam);
		mCommand = pollCommand;
		mCommandParam = cmdParam;
		mUIManager.getAppService().executeCommandSearch(pollCommand);
	}

	/**
	 * Re-runs a search with an existing parameter set, for example one obtained from
	 * getCommandParam after createLdapSearchCmdParam.
	 */
	public void executeLdapSearch(ParamSet cmdParam) {
		SearchLdapCommand pollCommand = new SearchLdapCommand(SmartAppCmdId.REQUEST_SEARCH_LDAP, cmdParam);
		mCommand = pollCommand;
		mCommandParam = cmdParam;
		mUIManager.getAppService().executeCommandSearch(pollCommand);
	}

    /**
     * Builds the same parameters but first nulls the user id and password on the caller's
     * LdapServerInfo object, then stores the command without sending it.
     */
    public void createLdapSearchCmdParam(LdapServerInfo ldapServerInfo,
			LdapSearchCondition[] ldapSearchConditions,
			List<String> ldapEntriesFilter) {
		ParamSet cmdParam = new ParamSet();
		ldapServerInfo.setUserId(null);
		ldapServerInfo.setPassword(null);
		cmdParam.put("ldapServerInfo", ldapServerInfo);
		cmdParam.put("ldapEntriesFilter", ldapEntriesFilter);
		cmdParam.put("ldapSearchConditions", Arrays.asList(ldapSearchConditions));

		SearchLdapCommand pollCommand = new SearchLdapCommand(SmartAppCmdId.REQUEST_SEARCH_LDAP, cmdParam);
		mCommand = pollCommand;
		mCommandParam = cmdParam;
	}

	/**
	 * Entries are appended rather than replaced, so successive responses accumulate. A null
	 * result, or one flagged IS_DISCONNECT, changes nothing, and mCommand stays set in that case.
	 */
	public void upDateSearchLdap(ParamSet resultset){
		if(	resultset != null ){
			boolean isDisconnect = resultset.getBoolean("IS_DISCONNECT", false);
			if (isDisconnect == false) {
				mCommand = null;
				// 通信成否
				checkSearchLdapResult(resultset);
				// The map may be absent, for example on failure; the view is still refreshed
				// below.
				GetLdapEntryListResponseBody ldapMap = (GetLdapEntryListResponseBody)resultset.get("LDAP_SEARCH_MAP");
				if (ldapMap != null) {
					Integer temp = ldapMap.getEntryNumber();
					if (temp != null) {
						mEntryNumber = temp.intValue();
					}
					temp = ldapMap.getAcquiredNumber();
					if (temp != null) {
						mAcquiredNumber = temp.intValue();
					}
					LdapEntryArray listEntriesData = ldapMap.getLdapEntriesData();
					if (listEntriesData != null){
						for(LdapEntry entry:listEntriesData){
							mGetLdapEntry.add(entry);
							add(entry);
							if(mUIManager != null){
								ScanDestinationSettingDataHolder holder =
										(ScanDestinationSettingDataHolder) ((SmartScanApplication)mUIManager.getSmartAppApplication()).getDestinationSettingDataHolder();
								// Each entry is compared against every LdapDestinationSetting
								// while the holder's destination lock is held.
								synchronized (holder.getDestinationLock()) {
									DestinationSetting settings = holder.getDestinationSetting();
									for(DestinationSettingItem setting:settings.getItems()){
										if(setting instanceof LdapDestinationSetting){
											LdapDestinationSetting ldapSetting = (LdapDestinationSetting)setting;
											// A saved LDAP destination with no mail address
											// matches no entry.
											if(ldapSetting.getMailAddress() != null && ldapSetting.getMailAddress().equals(entry.getEmailAddress())){
												mTempLdapEntry.put(entry.getEmailAddress(), entry);
											}
										}
									}
								}
							}
						}
					}
				}
				// Refreshes the view once, after all entries are added.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called before the entries are read; its return value is ignored here.
	 */
	protected abstract boolean checkSearchLdapResult(ParamSet inResult);

	class SearchLdapCommand extends SmartAppCommand {

		public SearchLdapCommand(GenericId cmdId, ParamSet cmdParam) {
			super(cmdId, cmdParam);
		}

		@Override
		protected void onExecuted() {
			ParamSet resultset = getResults();
			upDateSearchLdap(resultset);
		}

		@Override
		protected void onCanceled() {
			// Unlike onAborted, this does not refresh the view.
			mCommand = null;
		}

		@Override
		protected void onAborted() {
			super.onAborted();
			mCommand = null;
			notifyDataSetChanged();
		}
	}
}
