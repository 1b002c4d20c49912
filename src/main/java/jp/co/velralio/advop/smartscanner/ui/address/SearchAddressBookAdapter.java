/*
 * Lists address-book search results for a scan job's destination or sender picker and keeps the
 * user's picks in step with the application's ScanDestinationSettingDataHolder. Rows are the
 * pinned entries in mSelectedEntry followed by the base adapter's results, which arrive through
 * SearchAddressCommand built from the current filter and conditions. Picks live in mTempEntry,
 * keyed by entry ID. In destination mode each pick or unpick also adds or removes an item in the
 * holder, while sender mode keeps a single entry. Picks that need a protection code, a folder
 * password, a group check or certification are parked in mEvacuatedEntry until a later callback
 * such as upDateDestSettingEvent commits them.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FolderData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;

/**
 * Sender mode versus destination mode is decided only by whether the search filter array contains
 * "sender"; most methods branch on that.
 */
public class SearchAddressBookAdapter extends AddressBookAdapter {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String TAG = "SS:AD:SA";

	/** 詳細パネルチェックボックス用タイトルID <BR> */
	private static final int DETAIL_ADDRESS_TITLE_IDS[] = {
		R.string.txid_scan_b_dest_search_addr_multi_cond_name,
		R.string.txid_scmn_t_searchitem_faxnumber,
		R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr, // "Mail address"
		R.string.txid_scan_b_dest_search_addr_multi_cond_folder // "Folder"
	};

	/** RWS アドレス帳の検索上限件数 <BR> */
	private static final int SEARCH_LIMIT_COUNT = 100;

	// 検索機能が利用できる項目フィルター
	final String mSearchFilter[];
	/**
	 * Used both to send UI events and to reach the application's destination holder; the
	 * detail-button listener checks it for null before use.
	 */
	UIManager mManager;
	/**
	 * Set by search and read when the base adapter asks for a command; SearchAddressCommand wraps
	 * it with Arrays.asList, so search must run before any fetch.
	 */
	SearchCondition[] mSearchConditions;

	/**
	 * Current selection keyed by entry ID; insertion order is kept, so getSelectEntries and
	 * clearSearchResult return picks in the order made, and a repeated ID is held once.
	 */
	Map<String, Entry> mTempEntry = new LinkedHashMap<String, Entry>();
	/**
	 * Pinned rows shown ahead of the search results; rebuilt from mTempEntry by clearSearchResult.
	 */
	List<Entry> mSelectedEntry = new ArrayList<Entry>();

	/**
	 * Entry picked but waiting on a dialog or confirmation; isSelectedItem compares it by
	 * reference, so that exact object is drawn highlighted while it waits.
	 */
	private Entry mEvacuatedEntry = null;

	/**
	 * Most recent confirmation manager; null until createComfirmManager runs.
	 */
	private AddressBookSearchComfirmManager mComfirmManager = null;

	public SearchAddressBookAdapter(Activity act, UIManager manager,
			String[] searchFilter) {
		super(act, manager, null, SEARCH_LIMIT_COUNT, 1);
		mSearchFilter = searchFilter;
		mManager = manager;
	}

	/**
	 * Results are cleared before the new conditions are stored, so no old result row survives a
	 * new search.
	 */
	public void search(SearchCondition[] searchCondition) {
		clear();
		mSearchConditions = searchCondition;
		// Requests the first position after the pinned rows, which getItem maps to base index 0;
		// the returned entry is discarded, so only the base adapter's handling of the request
		// matters.
		getItem(mSelectedEntry.size());
	}

	/**
	 * Drops the search results and pins the current picks instead, in pick order; with A then B
	 * picked, the list shows A and B only.
	 */
	public void clearSearchResult() {
		clear();
		mSelectedEntry.clear();
		for (Entry entry : mTempEntry.values()) {
			mSelectedEntry.add(entry);
		}
		notifyDataSetChanged();
	}

	/**
	 * 検索時はエントリ数を自然数とする(保持するエントリブロックが1の為)
	 */
	public int getEntryCount() {
		// Caps the reported count at the search limit: 250 hits report 100, 37 hits report 37.
		return (SEARCH_LIMIT_COUNT >= mEntryNum) ? mEntryNum
				: SEARCH_LIMIT_COUNT;
	}

	/**
	 * Sender mode returns the map size, which is at most one. Destination mode counts distinct
	 * folder IDs plus distinct mail IDs in the holder, adds one per non-address-book item, then
	 * merges in the picks, expanding groups into members.
	 */
	public int getSelectCount() {
		int ret = 0;

		if (isSender()) {
			ret = mTempEntry.size();
		} else {
			// Initialize folder list.
			List<String> folderEntryIdList = new ArrayList<String>();

			// Initialize mail list.
			List<String> mailEntryIdList = new ArrayList<String>();

			// Non-address-book items are counted one each, with no de-duplication.
			int manualCount = 0;
			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) mManager
					.getSmartAppApplication().getDestinationSettingDataHolder();

			// Iterates the holder's items under its lock so other code holding the same lock
			// cannot change them mid-count.
			synchronized (destinationSettingDataHolder.getDestinationLock()) {
				for (DestinationSettingItem item : destinationSettingDataHolder
						.getDestinationSetting().getItems()) {
					if (!(item instanceof AddressbookDestinationSetting)) {
						manualCount++;
						continue;
					}
					AddressbookDestinationSetting addrDest = (AddressbookDestinationSetting) item;

					//ここでグループを含めてカウントする
					if (addrDest.getEntryList() != null) {
						// An item carrying an entry list contributes each member ID; items whose
						// kind is neither FOLDER nor MAIL add nothing.
						for (String entryId : addrDest.getEntryList()) {

							if (DestinationKind.FOLDER == addrDest
									.getDestinationKind()) {
								if (!folderEntryIdList.contains(entryId)) {
									folderEntryIdList.add(entryId);
								}
							} else if (DestinationKind.MAIL == addrDest
									.getDestinationKind()) {
								if (!mailEntryIdList.contains(entryId)) {
									mailEntryIdList.add(entryId);
								}
							}
						}
					} else {

						// Without a member list, the item's own entry ID is counted, again
						// de-duplicated per kind.
						if (DestinationKind.FOLDER == addrDest
								.getDestinationKind()) {
							if (!folderEntryIdList.contains(addrDest
									.getEntryId())) {
								folderEntryIdList.add(addrDest.getEntryId());
							}
						} else if (DestinationKind.MAIL == addrDest
								.getDestinationKind()) {
							if (!mailEntryIdList.contains(addrDest.getEntryId())) {
								mailEntryIdList.add(addrDest.getEntryId());
							}
						}
					}
				}
			}
			// 対象エントリがGroupならグループを構成したメンバーをカウント
			for (String entryId : mTempEntry.keySet()) {
				Entry entry = mTempEntry.get(entryId);
				// Unchecked cast: the "entryList" value is taken to be a list of member IDs.
				List<String> entryIdList = (List<String>) entry
						.getValue("entryList");
				if (isGroup(entry) && entryIdList != null) {
					for (String groupEntryId : entryIdList) {
						// Each ID goes to the folder list under a "hasFolder" filter, otherwise to
						// the mail list under "hasEmailAddress"; with neither filter the picks add
						// nothing. Example: holder folders {1,2}, one manual item, a picked group
						// with members 2 and 3 under "hasFolder" gives folders {1,2,3}.
						if (isSearchFolder()
								&& !folderEntryIdList.contains(groupEntryId)) {
							folderEntryIdList.add(groupEntryId);
						} else if (isSearchEmailAddress()
								&& !mailEntryIdList.contains(groupEntryId)) {
							mailEntryIdList.add(groupEntryId);
						}
					}
				} else {
					if (isSearchFolder()
							&& !folderEntryIdList.contains(entry.getEntryId())) {
						folderEntryIdList.add(entry.getEntryId());
					} else if (isSearchEmailAddress()
							&& !mailEntryIdList.contains(entry.getEntryId())) {
						mailEntryIdList.add(entry.getEntryId());
					}
				}
			}

			// For the example above: 3 folders + 0 mails + 1 manual = 4.
			ret = folderEntryIdList.size() + mailEntryIdList.size()
					+ manualCount;

		}

		return ret;
	}

	/**
	 * Returns the picks in the order they were made.
	 */
	public Entry[] getSelectEntries() {
		return mTempEntry.values().toArray(new Entry[mTempEntry.size()]);
	}

	/**
	 * Returns true only when the entry is committed to the selection now; unpicking, a rejected
	 * add and a deferred pick all return false.
	 */
	public boolean toggleSelectedItem(int index) {
		Entry entry = getItem(index);
		boolean ret = false;
		if (entry != null) {
			// An entry already picked is unpicked; the pending entry is cleared too, so nothing
			// stays parked.
			if (mTempEntry.containsKey(entry.getEntryId())) {
				mEvacuatedEntry = null;
				mTempEntry.remove(entry.getEntryId()); // deselect

				//選択を外した時の選択宛先の削除
				if (!isSender()) {
					ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) mManager
							.getSmartAppApplication()
							.getDestinationSettingDataHolder();

					// Finds the first address-book item matching both the entry ID and the
					// holder's current destination kind.
					DestinationSettingItem deleteDestSettingItem = null;

					synchronized (destinationSettingDataHolder
							.getDestinationLock()) {
						for (DestinationSettingItem item : destinationSettingDataHolder
								.getDestinationSetting().getItems()) {
							if (!(item instanceof AddressbookDestinationSetting)) {
								continue;
							}
							AddressbookDestinationSetting addrDest = (AddressbookDestinationSetting) item;

							String entryId = entry.getEntryId();
							if (entryId != null
									&& entryId.equals(addrDest.getEntryId())
									&& destinationSettingDataHolder.getDestinationKind() == addrDest.getDestinationKind()) {
								deleteDestSettingItem = item;
								break;
							}
						}
					}
					destinationSettingDataHolder
							.deleteDestinationSettingItem(deleteDestSettingItem);
				}

				notifyDataSetChanged();
			} else {
				boolean isSelect = true;
				//宛先が登録可能か
				if (!isSender()) {

					ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) mManager
							.getSmartAppApplication()
							.getDestinationSettingDataHolder();

					// Builds a provisional TO item only to ask the holder whether one more
					// destination fits; it is not added here.
					DestinationSettingItem destItem = ScanDestinationSettingDataHolder
							.createAddressbookDestinationSetting(destinationSettingDataHolder.getDestinationKind(),
									MailToCcBcc.TO,
									entry);

					int checkResult = destinationSettingDataHolder.checkAddDestSettingItem(destItem);

					// A nonzero result means the holder refuses the add; its message, if any, is
					// forwarded as an ORIGINAL_MESSAGE event, and the selection is left unchanged.
					if (checkResult != 0) {
						Message msg = destinationSettingDataHolder.dispCheckDestNumResult(checkResult);
						if (msg != null) {
							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									msg.getMessage());
							param.put("ORIGINAL_ADDINFO_KEY",
									msg.getAdditionalInfo());
							mManager.sendUIEvent(new UIEvent(
									null,
									ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						}
						mEvacuatedEntry = null;
						return false;
					}
				}
				// True means a dialog or confirmation is now pending, so the entry is parked and
				// redrawn as selected; an upDate or check callback commits it later.
				isSelect = checkSelectEntry(entry);

				if (isSelect) {
					mEvacuatedEntry = entry;
					notifyDataSetChanged();
				} else {
					// Nothing pending, so the pick is committed immediately.
					addEntry(entry);
					notifyDataSetChanged();
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		// Pinned rows come first: 2 pinned plus 100 results gives 102 rows.
		return super.getCount() + mSelectedEntry.size();
	}

	/**
	 * Sender mode replaces any earlier pick so only one sender is held; destination mode registers
	 * a TO item with the holder before recording the entry. The pending entry is not cleared here.
	 */
	private void addEntry(Entry entry) {
		//ScanDestinationSettingDataHolderに登録
		if (isSender()) {
			mTempEntry.clear();
		} else {
			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) mManager
					.getSmartAppApplication().getDestinationSettingDataHolder();

			DestinationSettingItem item = ScanDestinationSettingDataHolder
					.createAddressbookDestinationSetting(destinationSettingDataHolder.getDestinationKind(), MailToCcBcc.TO,
							entry);

			destinationSettingDataHolder.addDestinationSettingItem(item);
		}
		// Re-adding an existing ID replaces the value but keeps its original position in the
		// order.
		mTempEntry.put(entry.getEntryId(), entry);

	}

	/**
	 * Commits the parked entry without re-running the group check.
	 */
	public void upDateGroupDestSettingEvent() {
		if (mEvacuatedEntry != null) {
			addEntry(mEvacuatedEntry);
			notifyDataSetChanged();
		}
	}

	/**
	 * Re-runs the group check with the count check off, so only the ACL-versus-total comparison
	 * applies; on failure the entry stays parked and another message is sent.
	 */
	public void checkGroupDestSettingEvent() {
		if (mEvacuatedEntry != null) {
			boolean isOk = checkGroupDest(mEvacuatedEntry, false);
			if (isOk) {
				addEntry(mEvacuatedEntry);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns true only when all three counts are present and agree. With isEntryCheck true, num
	 * 5, acl 5, all 5 passes; num 5, acl 4 fails the count check; num 5, acl 5, all 6 fails the
	 * ACL check. A missing count only logs and returns false.
	 */
	boolean checkGroupDest(Entry select, boolean isEntryCheck) {
		boolean ret = false;
		Object entryNum = select.getEntryNum();
		Object entryNumAcl = select.getEntryNumAcl();
		Object entryNumAll = select.getEntryNumAll();
		if (entryNum != null && entryNumAcl != null && entryNumAll != null) {
			Logger.i(TAG, " num:" + entryNum + " acl:" + entryNumAcl + " all:"
					+ entryNumAll);
			// Counts are compared by their string forms, so differently boxed values with the same
			// digits match.
			if (entryNum.toString().equals(entryNumAcl.toString()) ||
					!isEntryCheck) {

				if (entryNumAll.toString().equals(entryNumAcl.toString())) {
					ret = true;
				} else {
					Logger.i(TAG, "checkGroupDestSetting Acl check NG");
					// Parks the group so a later callback can commit it after the message.
					mEvacuatedEntry = select;
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_SPECIFIED_GROUP_CONTAINS_DEST_NOT_PRIVILEGES
							.toString());
					mManager.sendUIEvent(new UIEvent(mActivity,
							ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
				}
			} else {
				Logger.i(TAG, "checkGroupDestSetting Num check NG");
				// Parks the group here as well, so the user's reply can still lead to a commit.
				mEvacuatedEntry = select;
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG",
						MessageId.MSG_INVALID_DEST_CONTAIN_SELECT_ONLY_VALID_DEST
						.toString());
				mManager.sendUIEvent(new UIEvent(mActivity,
						ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
						param));

			}
		} else {
			Logger.i(TAG, "checkGroupDestSetting null");
		}
		return ret;
	}

	@Override
	public boolean isGroup(Entry entry) {
		boolean ret = false;
		List<String> kindList = entry.getEntryKind();
		if (kindList != null && kindList.contains("group")) {
			ret = true;
		}
		return ret;
	}

	@Override
	public Entry getItem(int position) {
		int selectSize = mSelectedEntry.size();
		Entry ret = null;
		if (position < selectSize) {
			ret = mSelectedEntry.get(position);
		} else {
			ret = super.getItem(position - selectSize);
		}
		return ret;
	}

	@Override
	protected boolean isSelectedItem(Entry entry) {
		return (mTempEntry.containsKey(entry.getEntryId()))
				|| (mEvacuatedEntry == entry);
	}

	@Override
	protected SmartAppCommand createGetAddressCommand(EntryBlockData block,
			int suspendId) {
		return new SearchAddressCommand(block, mSearchFilter, mSearchConditions, suspendId);
	}

	/**
	 * Replaces any earlier manager; getComfirmManager returns this newest one.
	 */
	public AddressBookSearchComfirmManager createComfirmManager(Entry entry) {
		mComfirmManager = new AddressBookSearchComfirmManager(mActivity, mManager,
				entry);
		return mComfirmManager;
	}

	public AddressBookSearchComfirmManager getComfirmManager() {
		return mComfirmManager;
	}

	public Entry getEvacuatedEntry() {
		return mEvacuatedEntry;
	}

	public void setEvacuatedEntry(Entry evacuatedEntry) {
		this.mEvacuatedEntry = evacuatedEntry;
	}

	/**
	 * Called from the confirmation manager's upDate; commits the parked entry if there is one.
	 */
	public void upDateDestSettingEvent() {
		if (mEvacuatedEntry != null) {
			addEntry(mEvacuatedEntry);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns true when the pick must wait. Checks run in order: protection code, then folder
	 * password, then, in destination mode only, the group check and certification. The first two
	 * only send an event that opens a dialog.
	 */
	private boolean checkSelectEntry(Entry entry) {
		boolean ret = false;
		if (isProtection(entry)) {
			ret = true;
			ParamSet param = new ParamSet();
			mManager.sendUIEvent(new UIEvent(mActivity,
					ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK, param));
		} else if (isScanToFolderPassword(entry)) {
			ret = true;
			ParamSet param = new ParamSet();
			param.putBoolean("FOLDER_PASSWORD_KEY", true);
			mManager.sendUIEvent(new UIEvent(mActivity,
					ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG, param));
		} else {
			if (!isSender()) {
				if (isGroup(entry)) {
					// checkGroupDest returns true on success, so its result is negated into the
					// wait flag.
					ret = !checkGroupDest(entry, true);
				}

				if (!ret) {
					// Certification runs only for non-groups or groups that passed; its result is
					// used directly as the wait flag.
					AddressBookSearchComfirmManager comfirmManager = createComfirmManager(entry);
					ret = comfirmManager.comfirmCertification();
				}
			}
		}
		return ret;
	}

	/**
	 * True only in destination mode, for a non-group entry, when the scan config asks for the
	 * folder password "each_time" and folder destinations are being chosen.
	 */
	public boolean isScanToFolderPassword(Entry entry) {
		boolean ret = false;
		if (!isSender()) {
			SmartScanApplication app = (SmartScanApplication) mActivity
					.getApplication();
			ScanConfigurationDataHolder configurationDataHolder = (ScanConfigurationDataHolder) app
					.getConfigurationDataHolder();
			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) app
					.getDestinationSettingDataHolder();

			DestinationKind destinationKind =
					destinationSettingDataHolder.getDestinationKind();
			String scanAndSendFolderPasswordInput = configurationDataHolder
					.getScanConfig().getScanAndSendFolderPasswordInput();
			if (!isGroup(entry)
					&& "each_time"
					.equals(scanAndSendFolderPasswordInput)
					&& (DestinationKind.FOLDER == destinationKind)) {
				ret = true;
			}
		}
		return ret;
	}

	@SuppressWarnings("unused")
	private boolean isSelectedEntry(Entry entry) {
		boolean ret = false;
		SmartScanApplication app = (SmartScanApplication) mActivity
				.getApplication();
		ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) app
				.getDestinationSettingDataHolder();

		DestinationKind destinationKind = destinationSettingDataHolder
				.getDestinationKind();

		synchronized (destinationSettingDataHolder.getDestinationLock()) {
			for (DestinationSettingItem item : destinationSettingDataHolder
					.getDestinationSetting().getItems()) {
				if (!(item instanceof AddressbookDestinationSetting)) {
					continue;
				}
				AddressbookDestinationSetting addrDest = (AddressbookDestinationSetting) item;

				String entryId = entry.getEntryId();
				if (entryId != null && entryId.equals(addrDest.getEntryId())
						&& destinationKind == addrDest.getDestinationKind()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Missing protection flags count as false. Sender mode with the sender flag set is protected;
	 * otherwise, in either mode, the entry is protected when folder destinations are chosen and
	 * its folder-destination flag is set.
	 */
	private boolean isProtection(Entry entry) {
		boolean ret = false;
		boolean folderDestination = false;
		boolean sender = false;
		Boolean temp = entry.getProtectionData().getProtectionObjectData()
				.getFolderDestination();
		Boolean temp2 = entry.getProtectionData().getProtectionObjectData()
				.getSender();
		if (temp != null) {
			folderDestination = temp;
		}
		if (temp2 != null) {
			sender = temp2;
		}

		if (isSender() && sender) {
			ret = true;
		} else {
			SmartScanApplication app = (SmartScanApplication) mActivity
					.getApplication();
			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) app
					.getDestinationSettingDataHolder();

			DestinationKind destinationKind = destinationSettingDataHolder
					.getDestinationKind();
			if (DestinationKind.FOLDER == destinationKind) {
				if (folderDestination) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Linear scan of the filter array; the filter must not be null. isSearchEmailAddress and
	 * isSearchFolder use the same scan.
	 */
	protected boolean isSender() {
		boolean ret = false;
		for (String filter : mSearchFilter) {
			if ("sender".equals(filter)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			convertView = inflater
					.inflate(R.layout.smartscan_search_item, null);

			View view = convertView.findViewById(R.id.txt_disp);
			LayoutUtil.changeRtlLayout(view);
		}

		View imgBack = convertView.findViewById(R.id.img_background);
		ImageView imgService = (ImageView) convertView
				.findViewById(R.id.img_service);
		View imgSpace = convertView.findViewById(R.id.img_space);
		NoWordWrapTextView txtDisp = (NoWordWrapTextView) convertView
				.findViewById(R.id.txt_disp);
		TextView txtRegist = (TextView) convertView
				.findViewById(R.id.txt_regist);
		ImageView imgSecret = (ImageView) convertView
				.findViewById(R.id.img_secret);
		ImageView imgGroup = (ImageView) convertView
				.findViewById(R.id.img_group);
		// Hidden on every bind, because a recycled row may still show the icon from an earlier
		// group entry.
		imgGroup.setVisibility(View.GONE);

		View btnDetail = convertView.findViewById(R.id.btn_detail);
		// The row position is stored as the button's tag; the detail listener reads it back to
		// find the entry.
		btnDetail.setTag(Integer.valueOf(position));
		btnDetail.setOnClickListener(mDetailOnClickListener);

		Entry entry = getItem(position);
		if (entry != null) {
			convertView.setVisibility(View.VISIBLE);

			if (isSelectedItem(entry)) {
				imgBack.setSelected(true);
			} else {
				imgBack.setSelected(false);
			}

			// Destination rows show the mail or folder service icon; sender rows hide it and show
			// a spacer instead.
			if (!isSender()) {
				Drawable icon = getSearchEntryTypeIcon(imgService);
				imgService.setImageDrawable(icon);
				imgSpace.setVisibility(View.GONE);
			} else {
				imgService.setVisibility(View.GONE);
				imgSpace.setVisibility(View.VISIBLE);
			}
			String name = entry.getName();
			txtDisp.setTextWithWrap(name);
			// Zero-pads to five digits with an English locale so the digits are ASCII: 42 becomes
			// "00042".
			String registrationNumber = String.format(Locale.ENGLISH,"%05d",
					entry.getRegistrationNumber());
			txtRegist.setText(registrationNumber);

			// グループアイコン
			if (isGroup(entry)) {
				imgGroup.setVisibility(View.VISIBLE);
			}

			// 暗号化アイコン
			imgSecret.setVisibility(View.GONE);
			// Only destination rows under a mail filter show an encryption icon, with a different
			// icon for "individually" and "all"; any other value leaves it hidden.
			if (!isSender() && isSearchEmailAddress()) {
				String encryption = entry.getCertificateData().getEncryption();
				if ("individually".equals(encryption)) {
					imgSecret.setVisibility(View.VISIBLE);
					imgSecret
							.setImageResource(R.drawable.icon_pict_secure03);
				} else if ("all".equals(encryption)) {
					imgSecret.setVisibility(View.VISIBLE);
					imgSecret
							.setImageResource(R.drawable.icon_pict_secure05);
				}
			}
		} else {
			// Positions with no entry are hidden and wiped so a recycled row shows nothing stale.
			convertView.setVisibility(View.GONE);

			imgBack.setSelected(false);
			if (imgService != null) {
				imgService.setImageDrawable(null);
			}
			txtDisp.setText("");
			txtRegist.setText("");
			imgSecret.setVisibility(View.GONE);
			imgGroup.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Mail takes precedence when both filters are set; with neither the result is null.
	 */
	Drawable getSearchEntryTypeIcon(View v) {
		Drawable ret = null;
		if (isSearchEmailAddress()) {
			ret = ImageResource.getImageDrawable(v, mActivity.getResources(),
					R.raw.icon_service_mail);
		} else if (isSearchFolder()) {
			ret = ImageResource.getImageDrawable(v, mActivity.getResources(),
					R.raw.icon_service_folder);
		}
		return ret;
	}

	boolean isSearchEmailAddress() {
		boolean ret = false;
		for (String filter : mSearchFilter) {
			if ("hasEmailAddress".equals(filter)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	boolean isSearchFolder() {
		boolean ret = false;
		for (String filter : mSearchFilter) {
			if ("hasFolder".equals(filter)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private OnClickListener mDetailOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps while the manager is not touchable.
			if (mManager == null || !mManager.isTouchable()) {
				return;
			}
			// Disables touch before building the popup so a second tap fails the check above; this
			// listener does not turn touch back on.
			mManager.setTouchable(false);
			int pos = ((Integer) v.getTag()).intValue();
			Entry entry = SearchAddressBookAdapter.this.getItem(pos);
			if (entry != null) {
				Buzzer.play(0);
				boolean isFaxLoaded = false;
				SmartScanService service = (SmartScanService) mManager.getAppService();
				MachineStatus mstatus = service.getMachineStatus();
				// Fax defaults to not loaded when the machine status is null.
				if (mstatus != null) {
					isFaxLoaded = mstatus.getIsLoadedFaxApl();
				}
				// Titles and values use the same fax flag so their first entries line up index by
				// index.
				ArrayList<String> titleList = getTitleList(isFaxLoaded);
				ArrayList<String> valueList = getValueList(entry, isFaxLoaded);

				Fragment fragment = SearchDetailFragment.newInstance(
						titleList, valueList);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", fragment);
				param.put("FRAGMENT_ANIMATION",
						UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
				UIEvent event = new UIEvent(mActivity,
						UIEventId.UIEVENT_SHOW_POPUPWINDOW,
						param);
				mManager.sendUIEvent(event);

			}
		}
	};

	/**
	 * Gives four titles with fax loaded and three without.
	 */
	private ArrayList<String> getTitleList(boolean isFaxLoaded) {
		ArrayList<String> ret = new ArrayList<String>();

		for (int id : DETAIL_ADDRESS_TITLE_IDS) {
			if (!isFaxLoaded &&
					id == R.string.txid_scmn_t_searchitem_faxnumber) {
				continue;
			}
			ret.add(mActivity.getResources().getString(id));
		}
		return ret;
	}

	/**
	 * Order matches the titles: name, fax when loaded, mail, folder. An encryption value, when
	 * added, has no matching title.
	 */
	private ArrayList<String> getValueList(Entry entry, boolean isFaxLoaded) {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(entry.getName());
		if (isFaxLoaded) {
			ret.add(entry.getFaxData().getFaxNumber());
		}
		ret.add(entry.getMailData().getMailAddress());
		FolderData folderData = entry.getFolderData();
		String path = folderData.getPath();
		// SMB folders show the path alone. Other folders with a path show server and path, so
		// server "host1" and path "/scan" give "host1:/scan". Without a path only the server name
		// is shown.
		if (path != null && "SMB".equals(folderData.getProtocolType())) {
			ret.add(path);
		} else if (path != null && !path.isEmpty()) {
			ret.add(folderData.getServerName() + ":" + path);
		} else {
			ret.add(folderData.getServerName());
		}
		if (!isSender() && isSearchEmailAddress()) {
			String encryption = entry.getCertificateData().getEncryption();
			if ("individually".equals(encryption)) {
				ret.add("individually");
			} else if ("all".equals(encryption)) {
				ret.add("all");
			}
		}
		return ret;
	}

	class SearchAddressCommand extends GetAddressCommand {

		public SearchAddressCommand(EntryBlockData block, String[] filter,
				SearchCondition[] columnData, int suspendId) {
			// Starts from an empty ParamSet and fills it in place through getParams.
			super(block, SmartAppCmdId.REQUEST_SEARCH_ADDRESS, new ParamSet());

			ParamSet param = getParams();

			List<String> filterList = Arrays.asList(filter);
			List<SearchCondition> columnDataList = Arrays.asList(columnData);

			// onExecuted and checkSearchCommand read "searchCondition" back from these parameters.
			param.put("searchFilter", filterList);
			param.put("searchCondition", columnDataList);
			param.putInt("entryMaxNum", SEARCH_LIMIT_COUNT); // limit entry count=100

			Logger.d(TAG, "SearchAddressCommand(" + param + ")");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExecuted() {
			// The base handler runs first; the mEntryNum checks below read the field after that
			// call.
			super.onExecuted();

			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) mActivity
					.getApplication()).getDestinationSettingDataHolder();

			DestinationKind destinationKind =
					destinationSettingDataHolder.getDestinationKind();

			// A permission error on a registration-number search stops all further handling,
			// including the redraw.
			boolean validParam = checkSearchCommand(getParams(), getResults());
			if (validParam) {

				// Zero hits send one not-registered message per registration-number condition.
				if (0 == mEntryNum) {
					ParamSet paramSet =getParams();
					List<SearchCondition> conditions = (List<SearchCondition>) paramSet
							.get("searchCondition");
					for (int i = 0; conditions!=null && i < conditions.size(); i++) {
						String value = conditions.get(i).getSearchItem();
						if (value != null
								&& value.equals("registrationNumber")) {

							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_SCN_SEARCH_NOT_REGISTRATION_NUMBER
									.toString());
							((SmartAppActivity) mActivity)
							.sendUIEvent(new UIEvent(
									mActivity,
									ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
									param));
						}
					}
				} else if (SEARCH_LIMIT_COUNT < mEntryNum) {// LimitCountより多い場合UIイベントを発行
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_SCN_DISP_EXCEEDED_MAX_SEARCH_RESULT
							.toString());
					mManager.sendUIEvent(new UIEvent(
							mActivity,
							ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
							param));
				}
				// Sender mode re-picks the holder's current sender if it appears in the results,
				// clearing earlier picks so at most one remains.
				if (isSender()) {
					Entry sender = destinationSettingDataHolder.getSenderEntry();
					List<Entry> resultSearch = (List<Entry>) getResults().get("entryList");
					if (resultSearch != null) {
						for (Entry entry : resultSearch) {
							String entryId = entry.getEntryId();
							if (entryId != null && sender != null
									&& entryId.equals(sender.getEntryId())) {
								if (isSender()) {
									mTempEntry.clear();
								}
								mTempEntry.put(entry.getEntryId(), entry);
							}
						}
					}
				} else {
					// 選択済みの宛先からマップのデータを構築
					List<Entry> resultSearch = (List<Entry>) getResults().get("entryList");
					// Destination mode re-picks results already registered in the holder for the
					// current destination kind, so earlier choices show as selected after each
					// search.
					if (resultSearch != null) {
						for (Entry entry : resultSearch) {

							for (DestinationSettingItem item : destinationSettingDataHolder
									.getDestinationSetting().getItems()) {
								if (!(item instanceof AddressbookDestinationSetting)) {
									continue;
								}
								AddressbookDestinationSetting addrDest = (AddressbookDestinationSetting) item;

								String entryId = entry.getEntryId();
								if (entryId != null && entryId.equals(addrDest.getEntryId())
										&& destinationKind == addrDest.getDestinationKind()) {
									if (isSender()) {
										mTempEntry.clear();
									}
									mTempEntry.put(entry.getEntryId(), entry);
								}
							}
						}
					}

				}
				// Redraws once the selection has been rebuilt from the results.
				SearchAddressBookAdapter.this.notifyDataSetChanged();
			}
		}

		/**
		 * Returns false only when the error detail is "ERR_PERMISSON" and a condition searches
		 * "registrationNumber"; any other error, or none, returns true.
		 */
		private boolean checkSearchCommand(ParamSet command,
				ParamSet result) {
			boolean ret = true;

			String error = result.getString("SEARCH_ERR_DETAIL", null);
			if (error != null &&
					error.equals("ERR_PERMISSON")) {

				List<SearchCondition> conditions = (List<SearchCondition>) command
						.get("searchCondition");

				if (conditions != null) {
					for (int i = 0; conditions!=null && i < conditions.size(); i++) {
						String value = conditions.get(i).getSearchItem();
						if (value != null
								&& value.equals("registrationNumber")) {

							ret = false;
							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_SCN_RIGIST_NUM_SEARCH_ERR_PERMISSON
									.toString());
							((SmartAppActivity) mActivity)
							.sendUIEvent(new UIEvent(
									mActivity,
									ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
									param));
						}
					}
				}

			}
			return ret;
		}
	}

	/**
	 * Ties certification to this adapter: upDate commits the parked entry, and the selection
	 * checks read mTempEntry.
	 */
	public class AddressBookSearchComfirmManager extends CertificationManager {

		public AddressBookSearchComfirmManager(Activity act,
				UIManager mgr, Entry entry) {
			super(act, mgr, entry, 0);
		}

		@Override
		protected void upDate() {
			upDateDestSettingEvent();
		}

		@Override
		protected boolean isIncludeMailInSelectedAddress() {
			boolean ret = false;
			ScanDestinationSettingDataHolder destinationSettingDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) mActivity
					.getApplication()).getDestinationSettingDataHolder();

			DestinationKind destinationKind =
					destinationSettingDataHolder.getDestinationKind();

			// True only when mail destinations are being chosen and at least one entry is picked.
			if (DestinationKind.MAIL == destinationKind) {
				if (!mTempEntry.isEmpty()) {
					ret = true;
				}
			}
			return ret;
		}

		@Override
		protected boolean isSelectedEntries() {
			return !mTempEntry.isEmpty();
		}

	}
}
