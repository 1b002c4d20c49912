/*
 * Runs an address-book search screen for scan destinations on top of SearchFragment. A newInstance
 * factory packs its arguments into a Bundle, and onCreate unpacks them into fields and builds the
 * SearchAddressBookAdapter. The search text, or a list of conditions passed in, becomes
 * SearchCondition arrays, and the adapter runs them; it also holds the results, the selections and
 * an "evacuated" entry that is waiting for a decision. UI events and a protect-code command move
 * that pending entry through password, group and certificate checks. On OK, the selections are
 * written into the application's destination holder and a job-setting update event is sent before
 * the screen closes.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.SearchFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;

public class ScanSearchFragment extends SearchFragment {
	// logcat用Tag Name
	private static final String TAG = "SS:AD:SR";

	/**
	 * Bundle keys written by the newInstance factories; onCreate reads back the target, search
	 * target, filter, item and conditions keys.
	 */
	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";
	static final String ARGS_SEARCH_ITEM = "SEARCH_ITEM"; // name or registrationNumber or address
	static final String ARGS_SEARCH_CONDITIONS = "SEARCH_CONDITIONS";
	static final String ARGS_SEARCH_TARGET = "SEARCH_SEARCH_TARGET"; // addressBook or ldap
	static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

	/**
	 * Values for the search-target argument.
	 */
	public static final String SEARCH_TARGET_ADDRESS = "addressBook";
	public static final String SEARCH_TARGET_LDAP = "ldap";

	/**
	 * Values for mSearchItem, which picks the title, the input type, the byte limit and the
	 * condition built by createSearchParams; SEARCH_ITEM_MULTI is used only as a title key here.
	 */
	public static final String SEARCH_ITEM_NAME = "name";
	public static final String SEARCH_ITEM_REGISTNO = "registrationNumber";
	public static final String SEARCH_ITEM_ADDRESS = "address";
	public static final String SEARCH_ITEM_MULTI = "multi";
	public static final String SEARCH_ITEM_FOLDER = "folderNameOrPath";

	/**
	 * Values compared against mSearchFilter entries; only SEARCH_KIND_SENDER is checked in this
	 * class, by isDispSelectedCount.
	 */
	public static final String SEARCH_KIND_ADDRESS = "address";
	public static final String SEARCH_KIND_MAIL = "hasEmailAddress";
	public static final String SEARCH_KIND_SENDER = "sender";
	public static final String SEARCH_KIND_FOLDER = "hasFolder";

	// 各項目の最大byte数の定義
	private static final int SEARCH_ITEM_NAME_BYTES_MAX = 20;
	/**
	 * Returned by getMaxBytes; the registration-number limit is also used as a character
	 * LengthFilter in setupEdit, so at most five digits reach the "%05d" padding.
	 */
	private static final int SEARCH_ITEM_REGISTNO_BYTES_MAX = 5;
	private static final int SEARCH_ITEM_ADDRESS_BYTES_MAX = 128;
	private static final int SEARCH_ITEM_FOLDER_BYTES_MAX = 128;

	/**
	 * Tag sent back as FRAGMENT_TAG in the job-setting update posted by onClickOk.
	 */
	String mTarget;
	String mSearchTarget;
	String mSearchItem;
	String[] mSearchFilter;
	/**
	 * Non-null means multi-condition mode: the title, the keyword list, the back button and the
	 * empty-text search all branch on it.
	 */
	SearchCondition[] mSearchConditions;

	/**
	 * Created in onCreate and set to null in onDestroy; search results, selections and the pending
	 * entry all live here.
	 */
	SearchAddressBookAdapter mAdapter;
	KeyListener mKeyListener;
	boolean mListShown = false;

	/**
	 * Title resource for each search item; getTitle never looks up the name entry, because it
	 * picks the name title in getMenunAddressNameTitle.
	 */
	final Map<String, Integer> TITLE_MAP = new HashMap<String, Integer>() {
		{
			put(SEARCH_ITEM_NAME, R.string.txid_fax_findbyname_ttl);
			put(SEARCH_ITEM_ADDRESS, R.string.txid_scan_b_dest_search_addr_address);
			put(SEARCH_ITEM_REGISTNO, R.string.txid_scan_b_dest_menu_specify_regist_num);
			put(SEARCH_ITEM_MULTI, R.string.txid_scan_b_dest_search_addr_multi_cond);
			put(SEARCH_ITEM_FOLDER, R.string.txid_scan_b_dest_search_addr_folder);
		}
	};

	/**
	 * Factory for a single-field search over the given filters; no conditions are stored, so the
	 * fragment is not in multi-condition mode.
	 */
	public static Fragment newInstance(
			String target,
			String[] searchFilter,
			String searchItem) {
		Fragment f = new ScanSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
		args.putString(ARGS_SEARCH_ITEM, searchItem);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		f.setArguments(args);
		return f;
	}

	/**
	 * Factory for multi-condition mode; the conditions travel as maps and onCreate turns them into
	 * SearchCondition objects, and tempEntry is copied into the adapter's mTempEntry.
	 */
	public static Fragment newInstance(
			String target,
			String[] searchFilter,
			ArrayList<HashMap<String, Object>> searchConditions,
			HashMap<String, Entry> tempEntry) {
		Fragment f = new ScanSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
		args.putSerializable(ARGS_SEARCH_CONDITIONS, searchConditions);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		args.putSerializable("TEMP_ENTRY_MAP", tempEntry);
		f.setArguments(args);
		return f;
	}

	/**
	 * Factory that sets a search target instead of a filter, so onCreate reads a null
	 * mSearchFilter.
	 */
	public static Fragment newInstance(
			String target,
			String searchTarget,
			String searchItem,
			String[] ldapProperty) {
		Fragment f = new ScanSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putString(ARGS_SEARCH_TARGET, searchTarget);
		args.putString(ARGS_SEARCH_ITEM, searchItem);
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		f.setArguments(args);
		return f;
	}

	/**
	 * The adapter and its temp entries are set up before super.onCreate runs, so any overridden
	 * hook that reaches mAdapter during that call finds it set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HashMap<String, Entry> tempEntry = null;
		Bundle args = getArguments();
		if (args != null) {
			mTarget = args.getString(ARGS_TARGET_TAG);
			mSearchTarget = args.getString(ARGS_SEARCH_TARGET);
			mSearchFilter = args.getStringArray(ARGS_SEARCH_FILTER);
			mSearchItem = args.getString(ARGS_SEARCH_ITEM);
			// The instanceof test also skips a missing key, because getSerializable then yields
			// null; mSearchConditions stays null in that case.
			if (args.getSerializable(ARGS_SEARCH_CONDITIONS) instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> list =
						(ArrayList<HashMap<String, Object>>) args.getSerializable(ARGS_SEARCH_CONDITIONS);
				mSearchConditions = convertSearchConditions(list);
			}
			tempEntry = (HashMap<String, Entry>) args.getSerializable("TEMP_ENTRY_MAP");
		}

		mAdapter = new SearchAddressBookAdapter(getActivity(), getUIManager(), mSearchFilter);
		// Copies each key into the adapter's own map; keys already present there with the same
		// name are overwritten.
		if (tempEntry != null) {
			for (String key : tempEntry.keySet()) {
				mAdapter.mTempEntry.put(key, tempEntry.get(key));
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Gives the grid's touch listener a runnable that redraws the adapter; when the runnable
		// runs is decided by ListViewOntouchListener.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		GridView gridView = (GridView) view.findViewById(android.R.id.list);
		Runnable command = new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};
		ListViewOntouchListener listTouch = new ListViewOntouchListener();
		listTouch.setRunnable(command);
		gridView.setOnTouchListener(listTouch);

		return view;
	}

	/**
	 * Cancels any outstanding protect-code command and releases the adapter; the hooks and
	 * receivers here use mAdapter without a null check, so none of them may run after this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}
		mAdapter.destroy();
		mAdapter = null;
	}

	/**
	 * Uses the index-style name title only when the machine destination is "japan" and the HDD
	 * state is CONNECT; in every other case it uses the plain name title.
	 */
	private int getMenunAddressNameTitle() {
		int ret = R.string.txid_fax_findbyname_ttl;
		SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
		String destination = app.getMachineStatus().getDestination();
		SmartAppSystem.HddState hddState = getUIManager().getAppService().getSystem().getHddState();
		if ("japan".equals(destination)
				&& SmartAppSystem.HddState.CONNECT.equals(hddState)) {
			ret = R.string.txid_fax_findbynameindex_ttl;
		}
		return ret;
	}

	/**
	 * For example, mSearchItem "registrationNumber" maps to the registration-number title through
	 * TITLE_MAP, while a null or unknown item gives an empty title.
	 */
	@Override
	protected CharSequence getTitle() {
		CharSequence text;
		// 複数条件の場合
		if (mSearchConditions != null) {
			text = getResources().getText(R.string.txid_scan_t_dest_search_addr_multi_cond_title);
		} else {
			Integer resId = null;
			if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
				resId = getMenunAddressNameTitle();
			} else {
				resId = TITLE_MAP.get(mSearchItem);
			}

			if (resId != null) {
				text = getResources().getText(resId);
			} else {
				text = "";
			}
		}
		return text;
	}

	/**
	 * In multi-condition mode, returns one keyword per condition in array order; otherwise it
	 * returns null.
	 */
	@Override
	protected List<CharSequence> getKeywordList() {
		if (mSearchConditions != null) {
			List<CharSequence> list = new ArrayList<CharSequence>();
			for (SearchCondition condition : mSearchConditions) {
				list.add(condition.getSearchData());
			}
			return list;
		}
		return null;
	}

	@Override
	protected BaseAdapter getSearchAdapter() {
		return mAdapter;
	}

	@Override
	protected void clearSearchResult() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getSearchResutCount() {
		return mAdapter.getEntryCount();
	}

	@Override
	protected int getSelectedEntryCount() {
		return mAdapter.getSelectCount();
	}

	/**
	 * setFilters replaces any filters already on the edit. Address input is limited to ASCII, and
	 * registration numbers use the phone keypad with a 5-character limit and digits only. Name and
	 * folder input get plain text with no filter, and any other item leaves the edit unchanged.
	 */
	@Override
	protected void setupEdit(EditText edit) {
		if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			InputFilter filters[] = new InputFilter[] { new AsciiInputFilter() };
			edit.setFilters(filters);
		} else if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			InputFilter filters[] = new InputFilter[] {
					new InputFilter.LengthFilter(SEARCH_ITEM_REGISTNO_BYTES_MAX),
					new InputFilterUtility.NumberFilter() };
			edit.setFilters(filters);
		} else if (SEARCH_ITEM_FOLDER.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	/**
	 * Sender mode keeps at most one entry. In destination mode, each selected entry that carries a
	 * FOLDER_PASSWORD_KEY value has its folder destination rebuilt with that password; selected
	 * entries without a password are not written here.
	 */
	@Override
	protected void onClickOk() {
		Buzzer.play(0);

		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", mTarget);

		Entry[] entries = mAdapter.getSelectEntries();
		ScanDestinationSettingDataHolder dest =
				(ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
						.getDestinationSettingDataHolder();
		// 送信元アドレス帳の選択の場合は、単一選択のみ。複数登録の場合の動作は不定。複数選択を許可したい場合は、以下を修正。
		if (mAdapter.isSender()) {
			// An empty selection clears the sender; with several selections, only the first is
			// kept.
			if (entries.length == 0) {
				dest.setSenderEntry(null);
			} else {
				dest.setSenderEntry(entries[0]);
			}
		} else {
			for (int i = 0; i < entries.length; i++) {
				Object pass = entries[i].getValue("FOLDER_PASSWORD_KEY");
				if (pass != null) { // ScanToFolderの場合.

					// ScanToFolderAddressの宛先設定を置き換える.
					DestinationSettingItem deleteItem = null;
					// The lock is held only while searching the items; the delete and the add
					// below run after it is released.
					synchronized (dest.getDestinationLock()) {

						// 同じEntryIdを持つScanToFolderAddressを探す.
						List<DestinationSettingItem> items = dest.getDestinationSetting().getItems();
						for (DestinationSettingItem item : items) {
							if (!(item instanceof AddressbookDestinationSetting)) {
								continue;
							}
							AddressbookDestinationSetting searchItem = (AddressbookDestinationSetting) item;
							String id = entries[i].getEntryId();
							if (id != null && id.equals(searchItem.getEntryId())) {
								// hit
								if (dest.getDestinationKind() != searchItem.getDestinationKind()) {
									continue;
								}
								deleteItem = item;
								break;
							}
						}
					}
					// 削除
					dest.deleteDestinationSettingItem(deleteItem);
					// 追加
					DestinationSettingItem setting =
							ScanDestinationSettingDataHolder.createScanToFolderAddress(entries[i], (String) pass);
					dest.addDestinationSettingItem(setting);

				}
			}
			// 登録No.個別指定画面の設定保留フラグを復元させる.(Entryを参照させる.)
			if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
				// Entries are passed on only when exactly one was selected; with zero or several
				// selections, ADDRESSBOOK_ENTRIES is not set.
				if (entries.length == 1) {
					param.put("ADDRESSBOOK_ENTRIES", entries);
				}
			}
		}

		// ジョブ設定更新
		getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));

		closeAll();
	}

	@Override
	protected void onClickCancel() {
		Buzzer.play(0);

		showConfrimCloseDialog();
	}

	/**
	 * Taps at a position past the adapter's count are ignored, with no buzzer.
	 */
	@Override
	protected void onClickEntry(int position, long id) {
		if (mAdapter.getCount() > position) {

			Buzzer.play(0);
			mAdapter.toggleSelectedItem(position);
		}
	}

	/**
	 * For example, with the registration-number item, "abc" makes parseInt throw, and the method
	 * returns false. Empty text reruns the passed conditions in multi-condition mode; otherwise it
	 * returns false.
	 */
	@Override
	protected boolean startSearch(CharSequence data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				mAdapter.search(createSearchParams(data));
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			if (mSearchConditions != null) {
				mAdapter.search(mSearchConditions);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean isLoading() {
		return mAdapter.isLoading();
	}

	/**
	 * For example, "42" with the registration-number item parses to 42 and becomes an exact match
	 * on "00042". Name, address and folder searches use includeOneWord with ignoreCase on their
	 * own field. Any other item returns a single condition with nothing set.
	 */
	SearchCondition[] createSearchParams(CharSequence data) throws NumberFormatException {
		SearchCondition condition = new SearchCondition();
		if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
			condition.setMatchMethod("includeOneWord");
			condition.setMatchOption(Arrays.asList("ignoreCase"));
			condition.setSearchItem("phoneticName");
			condition.setSearchData(data.toString());
		} else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
			condition.setMatchMethod("includeOneWord");
			condition.setMatchOption(Arrays.asList("ignoreCase"));
			condition.setSearchItem("mailAddressPc");
			condition.setSearchData(data.toString());
		} else if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			Integer regNo = Integer.parseInt(data.toString());
			condition.setMatchMethod("exactMatch");
			condition.setSearchItem("registrationNumber");
			condition.setSearchData(String.format(Locale.ENGLISH, "%05d", regNo));
		} else if (SEARCH_ITEM_FOLDER.equals(mSearchItem)) {
			condition.setMatchMethod("includeOneWord");
			condition.setMatchOption(Arrays.asList("ignoreCase"));
			condition.setSearchItem("folderNameOrPath");
			condition.setSearchData(data.toString());
		}
		return new SearchCondition[] { condition };
	}

	/**
	 * One SearchCondition per map, in list order; an empty list gives an empty array.
	 */
	SearchCondition[] convertSearchConditions(ArrayList<HashMap<String, Object>> list) {
		int index = 0;
		SearchCondition[] res = new SearchCondition[list.size()];
		for (HashMap<String, Object> hashMap : list) {
			res[index++] = new SearchCondition(hashMap);
		}
		return res;
	}

	/**
	 * Asks for confirmation only when something is selected. The positive button posts
	 * UIEVENT_CONFIRM_CLOSE, which mLocalUIEventMap routes to closeSelf. With nothing selected,
	 * the screen closes at once.
	 */
	void showConfrimCloseDialog() {
		if (getSelectedEntryCount() > 0) {
			DialogFragment dialog = new BlueDialogFragment.Builder()
					.setRestoreDialog(true)
					.setOpenBuzzer(1)
					.setMessage(R.string.txid_scan_d_dest_sure_cancel_selected_dest, new String[0])
					.setPositiveButton(R.string.txid_scmn_b_005, LocalUIEventId.UIEVENT_CONFIRM_CLOSE, true)
					.setNegativeButton(R.string.txid_scmn_b_cancel, null, true)
					.setAutoResetClose(true)
					.build();
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", dialog);
			param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
		} else {
			closeSelf();
		}
	}

	/**
	 * Event used only by this screen, for the close confirmation.
	 */
	enum LocalUIEventId implements GenericId {
		UIEVENT_CONFIRM_CLOSE,
	}

	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap =
			new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
				{
					put(LocalUIEventId.UIEVENT_CONFIRM_CLOSE, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							closeSelf();
						}
					});
				}
			};

	LdapServerInfo mLdapServerInfo = new LdapServerInfo();

	/**
	 * Each of these nine actions has a receiver in mLocalUIEventMap or mScanUIEventMap, found
	 * through getActionReceiver.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
				ScanUIEventId.UIEVENT_UPDATE_GROUP_DEST_SETTING,
				ScanUIEventId.UIEVENT_CHECK_GROUP_DEST_SETTING,
				ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START,
				ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
				ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED
		};
	}

	/**
	 * Most receivers act on the adapter's evacuated entry, the one entry waiting for a check or a
	 * user answer.
	 */
	final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
			new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
				{
					// comfirmCertification returning false means there is nothing left to confirm,
					// so the group destination update goes ahead at once.
					put(ScanUIEventId.UIEVENT_UPDATE_GROUP_DEST_SETTING, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							SearchAddressBookAdapter.AddressBookSearchComfirmManager comfirm =
									mAdapter.createComfirmManager(mAdapter.getEvacuatedEntry());
							boolean isConfirm = comfirm.comfirmCertification();
							if (!isConfirm) {
								mAdapter.upDateGroupDestSettingEvent();
							}
						}
					});
					// Checks group membership first, with the false flag; only a member entry goes
					// on to the certificate confirmation and the group check event.
					put(ScanUIEventId.UIEVENT_CHECK_GROUP_DEST_SETTING, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							boolean isMember = mAdapter.checkGroupDest(mAdapter.getEvacuatedEntry(), false);
							if (isMember) {
								SearchAddressBookAdapter.AddressBookSearchComfirmManager comfirm =
										mAdapter.createComfirmManager(mAdapter.getEvacuatedEntry());
								boolean isConfirm = comfirm.comfirmCertification();
								if (!isConfirm) {
									mAdapter.checkGroupDestSettingEvent();
								}
							}
						}
					});
					// Starts the protect-code check for the pending entry; the code defaults to ""
					// when the param is missing, and the result is handled in
					// checkProtectCodeCommand.onExecuted.
					put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							if (mAdapter.getEvacuatedEntry() != null) {
								Logger.d(TAG, "UIEVENT_PROTECT_CODE_CHECK_START");
								String protectCode =
										event.getParam().getString("PROTECT_CODE_CHECK_START_KEY", "");
								ParamSet param = new ParamSet();
								param.putString("CHECK_PROTECT_CODE", protectCode);
								param.putString("CHECK_ENTRY_ID", mAdapter.getEvacuatedEntry().getEntryId());

								mCommand = new checkProtectCodeCommand(param);
								getUIManager().getAppService().executeCommand(mCommand);
							}
						}
					});
					// Cancels the running check, drops the pending entry and redraws the list.
					put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							if (mAdapter.getEvacuatedEntry() != null) {
								Logger.d(TAG, "UIEVENT_PROTECT_CODE_CHECK_CANCEL");
								if (mCommand != null) {
									mCommand.cancel();
								}
								mAdapter.setEvacuatedEntry(null);
								mAdapter.notifyDataSetChanged();
							}
						}
					});
					// Cipher and signature confirmations both move the same confirm manager on to
					// its next message; nothing happens when no manager exists.
					put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							Logger.i(TAG, "UIEVENT_UPDATE_COMFIRM_CIPHER");
							SearchAddressBookAdapter.AddressBookSearchComfirmManager comfirm = mAdapter.getComfirmManager();
							if (comfirm != null) {
								comfirm.comfirmCertNextMessage();
							}
						}
					});
					put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							Logger.i(TAG, "UIEVENT_UPDATE_COMFIRM_SIGNATURE");
							SearchAddressBookAdapter.AddressBookSearchComfirmManager comfirm = mAdapter.getComfirmManager();
							if (comfirm != null) {
								comfirm.comfirmCertNextMessage();
							}
						}
					});
					// Stores the folder password (defaulting to "") on the pending entry; a
					// non-null value there is what makes onClickOk treat the entry as a folder
					// destination.
					put(ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							Logger.i(TAG, "UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS");
							if (mAdapter.getEvacuatedEntry() != null) {
								mAdapter.getEvacuatedEntry().setValue("FOLDER_PASSWORD_KEY",
										event.getParam().getString("FOLDER_PASSWORD_KEY", ""));
								mAdapter.upDateDestSettingEvent();
							}
						}
					});
					// Drops the pending entry without adding it.
					put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							mAdapter.setEvacuatedEntry(null);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			};

	/**
	 * Looks in the local map first, then in the scan map; it returns null for an action found in
	 * neither.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mLocalUIEventMap.get(action);
		if (receiver == null) {
			receiver = mScanUIEventMap.get(action);
		}
		return receiver;
	}

	/**
	 * The most recent protect-code command; it is canceled by the cancel event and in onDestroy.
	 */
	checkProtectCodeCommand mCommand = null;

	/**
	 * The protect-code dialog is always closed first. A RESULT of 0, which is also the value when
	 * the key is missing, counts as a pass. An entry that needs a folder password opens the folder
	 * dialog, and the password returns through UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS. A non-sender
	 * entry must pass checkGroupDest (when it is a group) and must need no certificate
	 * confirmation. Otherwise the method returns early and leaves the entry pending for a later
	 * event. A sender entry skips both checks. Any other result shows the invalid-protect-code
	 * message.
	 */
	private class checkProtectCodeCommand extends SmartAppCommand {
		public checkProtectCodeCommand(ParamSet param) {
			super(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE, param);
		}

		@Override
		protected void onExecuted() {
			int checkResult = getResults().getInt("RESULT", 0);
			Logger.d(TAG, " checkProtecCodeCommand Excuted res:" + checkResult);
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));
			if (checkResult == 0) {
				Entry entry = mAdapter.getEvacuatedEntry();
				if (entry != null) {
					if (mAdapter.isScanToFolderPassword(entry)) {
						ParamSet param = new ParamSet();
						param.putBoolean("FOLDER_PASSWORD_KEY", true);
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG, param));
					} else {
						if (!mAdapter.isSender()) {

							if (mAdapter.isGroup(entry)) {
								boolean f = mAdapter.checkGroupDest(entry, true);
								if (!f) {

									return;
								}
							}
							SearchAddressBookAdapter.AddressBookSearchComfirmManager comfirm =
									mAdapter.createComfirmManager(entry);
							boolean isConfirm = comfirm.comfirmCertification();
							if (isConfirm) {

								return;
							}

						}
						mAdapter.upDateDestSettingEvent();
					}
				}
			} else {
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG", MessageId.MSG_INVALID_PROTECT_CODE.toString());
				getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			}
		}
	}

	/**
	 * Returns 0 for the multi-condition item or an unknown item.
	 */
	@Override
	protected int getMaxBytes() {
		int max = 0;
		if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
			max = SEARCH_ITEM_NAME_BYTES_MAX;
		} else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
			max = SEARCH_ITEM_ADDRESS_BYTES_MAX;
		} else if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			max = SEARCH_ITEM_REGISTNO_BYTES_MAX;
		} else if (SEARCH_ITEM_FOLDER.equals(mSearchItem)) {
			max = SEARCH_ITEM_FOLDER_BYTES_MAX;
		}
		return max;
	}

	/**
	 * beforeTextChanged records where the edit starts, and afterTextChanged passes that offset to
	 * StringUtils.getFixedString. When the result is over max bytes, the method shows the limit
	 * message, replaces the text with the shortened value and closes the soft keyboard. Calling
	 * setText here runs this watcher again for the new text.
	 */
	@Override
	protected TextWatcher createTextWatcher(final int max, final EditText edit) {
		return new TextWatcher() {
			int currentStart = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				currentStart = start;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmpString = StringUtils.getFixedString(s, currentStart);
				if (StringUtils.isOverLength(tmpString, max)) {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

					edit.setText(StringUtils.changeLimitValue(tmpString, max, false));
					// ソフトキーボードを閉じる.
					closeSoftKeyboard();
				}
				updateView();

			}
		};
	}

	/**
	 * Sends the adapter's temp entry map with the close event, under the same TEMP_ENTRY_MAP key
	 * that the multi-condition factory accepts.
	 */
	@Override
	protected void onClickBack() {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
		param.put("TEMP_ENTRY_MAP", mAdapter.mTempEntry);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	/**
	 * The back button is shown only in multi-condition mode.
	 */
	@Override
	protected boolean isShowBackButton() {
		return mSearchConditions != null;
	}

	/**
	 * Does the same length check as the text watcher, using getMaxBytes for the current item, but
	 * does not close the keyboard.
	 */
	@Override
	protected void checkLimitValue(TextView target) {
		String tmpString = target.getText().toString();
		if (StringUtils.isOverLength(target.getText().toString(), getMaxBytes())) {
			ParamSet param = new ParamSet();
			param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			target.setText(StringUtils.changeLimitValue(tmpString, getMaxBytes(), false));
		}
	}

	/**
	 * Hides the selected-entry count whenever any filter is the sender kind.
	 */
	@Override
	protected boolean isDispSelectedCount() {
		for (String filter : mSearchFilter) {
			if (SEARCH_KIND_SENDER.equals(filter)) {
				return false;
			}
		}
		return true;
	}
}
