/*
 * Builds an LDAP address-book search screen with several conditions, on top of
 * CompositeSearchFragment. The string array passed in carries LDAP settings: indexes 2–4 are
 * optional attribute labels, index 6 a user name and index 7 a bind setting. On OK, each filled
 * condition becomes a map of match method, search item and search data. Depending on bind and
 * authentication settings, the screen either opens the result popup at once or first asks for LDAP
 * credentials through a dialog event. It then waits for the auth-check event, which hands the
 * entered user name and password to the result fragment along with any temp entries kept from a
 * closed ScanSearchFragment.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.CompositeSearchFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.LdapAuthData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;

public class LdapCompositeSearchFragment extends CompositeSearchFragment {
	private static final String TAG = "SS:AD:LDCMSF";

	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

	/**
	 * Gives the condition string for each match method. It covers exactly the six methods
	 * getSupportedMatchMethod offers, so a lookup in onClickOk never returns null for a method
	 * this screen allows.
	 */
	static final Map<MatchMethod, String> MATCH_METHOD_MAP = new EnumMap<MatchMethod, String>(MatchMethod.class) {
		{
			put(MatchMethod.BEGINNING_WORD, "beginningWord");
			put(MatchMethod.END_WORD, "endWord");
			put(MatchMethod.EXACT_MATCH, "exactMatch");
			put(MatchMethod.INCLUDE_ONE_WORD, "includeOneWord");
			put(MatchMethod.EXCLUDE_WORDS, "excludeWords");
			put(MatchMethod.FUZZY_SEARCH, "fuzzySearch");
		}
	};

	/**
	 * Gives the condition item name for each LDAP search item. All eight items that getItemIds can
	 * return have an entry here.
	 */
	static final Map<LdapSearchItemId, String> SEARCHITEM_MAP = new EnumMap<LdapSearchItemId, String>(LdapSearchItemId.class) {
		{
			put(LdapSearchItemId.ITEMID_LDAP_NAME, "name");
			put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER, "faxNumber");
			put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS, "emailAddress");
			put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME, "companyName");
			put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME, "departmentName");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1, "attribute1");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2, "attribute2");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3, "attribute3");
		}
	};

	/**
	 * Only the five fixed items have a resource text. The three attribute items are left out on
	 * purpose, so getSearchItemText falls through to the labels taken from mLdapProperty.
	 */
	static Map<SearchItemId, Integer> LDAP_SEARCHITEM_TEXTID = new HashMap<SearchItemId, Integer>() {
		{
			// LdapSearchItemId
			put(LdapSearchItemId.ITEMID_LDAP_NAME, R.string.txid_scan_b_dest_search_addr_multi_cond_name);
			put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER, R.string.txid_scmn_t_searchitem_faxnumber);
			put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS, R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr);
			put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME, R.string.txid_scan_b_dest_search_addr_multi_cond_company_name);
			put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME, R.string.txid_scan_b_dest_search_addr_multi_cond_depart_name);
		}
	};

	static Map<SearchItemId, String> LDAP_ATTRIBUTE_TEXT = new HashMap<>();

	String mTarget;
	String[] mLdapProperty;
	String mUserName;
	String mBind;
	/**
	 * Filled by the close-screen receiver when a ScanSearchFragment closes, and handed to the next
	 * result fragment; stays null until such an event arrives.
	 */
	HashMap<String, LdapEntry> mTempEntry;

	/**
	 * The popup mode is always POPUP_ALWAYS. The property array is read later by index, up to
	 * index 7.
	 */
	public static Fragment newInstance(String target, String[] ldapProperty) {
		Fragment fragment = new LdapCompositeSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mTarget = args.getString(ARGS_TARGET_TAG);
			mLdapProperty = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);
			// Needs an array of at least eight elements; index 6 feeds the user-name checks and
			// index 7 the "unset" bind check in isDispLoginPanel.
			mUserName = mLdapProperty[6];
			mBind = mLdapProperty[7];
		}
	}

	@Override
	protected MatchMethod getInitMatchMethod() {
		SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
		String dest = app.getMachineStatus().getDestination();
		// Only the destination "japan" starts with INCLUDE_ONE_WORD; every other value, null
		// included, starts with BEGINNING_WORD.
		return "japan".equals(dest) ? MatchMethod.INCLUDE_ONE_WORD : MatchMethod.BEGINNING_WORD;
	}

	@Override
	protected CompositeSearchFragment.MatchMethod[] getSupportedMatchMethod() {
		return new CompositeSearchFragment.MatchMethod[] { //
		CompositeSearchFragment.MatchMethod.BEGINNING_WORD //
				, CompositeSearchFragment.MatchMethod.END_WORD //
				, CompositeSearchFragment.MatchMethod.EXACT_MATCH //
				, CompositeSearchFragment.MatchMethod.INCLUDE_ONE_WORD //
				, CompositeSearchFragment.MatchMethod.EXCLUDE_WORDS //
				, CompositeSearchFragment.MatchMethod.FUZZY_SEARCH //
		};
	}

	@Override
	protected SearchItemId[] getItemIds() {
		SearchItemId[] item = new SearchItemId[] { //
		LdapSearchItemId.ITEMID_LDAP_NAME //
				, LdapSearchItemId.ITEMID_LDAP_MAILADDRESS //
				, LdapSearchItemId.ITEMID_LDAP_FAXNUMBER //
				, LdapSearchItemId.ITEMID_LDAP_COMPANYNAME //
				, LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME //
		};

		List<SearchItemId> itemList = new ArrayList<>();
		itemList.addAll(Arrays.asList(item));

		// An attribute item is offered only when its label is non-empty. For example, labels "",
		// "Room", "" add only ATTRIBUTE2, giving six items with ATTRIBUTE2 last.
		if (!mLdapProperty[2].isEmpty()) {
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1);
		}
		if (!mLdapProperty[3].isEmpty()) {
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2);
		}
		if (!mLdapProperty[4].isEmpty()) {
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3);
		}

		item = new SearchItemId[itemList.size()];
		item = itemList.toArray(item);

		return item;
	}

	@Override
	protected void onClickOk(View v, Map<SearchItemId, Pair<String, MatchMethod>> condition) {
		Buzzer.play(0);

		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		// Walks getItemIds rather than the condition map, so conditions come out in display order
		// and items without a condition are skipped.
		for (SearchItemId id : getItemIds()) {
			Pair<String, MatchMethod> pair = condition.get(id);
			if (pair == null) {
				continue;
			}
			String data = pair.first;
			MatchMethod method = pair.second;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The condition is built over map, and map itself is what goes into the list, so each
			// list element holds the three values set below.
			LdapSearchCondition cond = new LdapSearchCondition(map);

			cond.setMatchMethod(MATCH_METHOD_MAP.get(method));
			// The cast holds because getItemIds returns only LdapSearchItemId values.
			cond.setSearchItem(SEARCHITEM_MAP.get((LdapSearchItemId) id));
			cond.setSearchData(data);

			list.add(map);
		}
		if (isDispLoginPanel()) {
			// The list and flag are kept so that the auth-check receiver can resume the search
			// with credentials once the dialog returns.
			mSearchConditionList = list;
			mIsDispLoginPanel = true;

			ParamSet param = new ParamSet();
			getUIManager().sendUIEvent(new UIEvent(this.getActivity(),
					ScanUIEventId.UIEVENT_SHOW_LDAP_AUTH_DIALOG, param));
		} else {
			showSearch(list, null);
		}
	}

	/**
	 * Returns false, meaning no credential dialog, when bind is "unset"; when extended security
	 * and the USER_ADMIN_AUTH detail are both on; or when a user name is already known from the
	 * settings at index 6 or from the login user's LDAP data. Otherwise returns true.
	 */
	private boolean isDispLoginPanel() {
		boolean flag = true;

		if ("unset".equals(mBind)) {
			Logger.i(TAG, " Ldap Search Unset ");
			flag = false;

		} else if (!(((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getExtendedSecurity() && ((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder().getDataAuthSettingDetail("USER_ADMIN_AUTH"))) {
			// This branch runs when user authentication or scanner authentication is off. A
			// non-empty configured user name then skips the dialog.
			if (!(((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder().isUserAuthSetting() && ((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder().getScannerAuth())) {
				if (mUserName != null && !mUserName.isEmpty()) {
					Logger.i(TAG, " Ldap Search UserName not null 3 ");
					flag = false;
				}
			} else {
				// With both user and scanner authentication on, the login user's LDAP data
				// decides. If ldapSelect is false the dialog is skipped, and if it is true a
				// non-empty login user name skips it. When the entry, the data or ldapSelect is
				// null, the check falls back to the configured user name.
				Entry entry = ((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder().getLoginUserEntry();
				if (entry != null) {
					LdapAuthData ldapAuthData = entry.getLdapAuthData();
					if (ldapAuthData != null) {
						Boolean boolData = ldapAuthData.getLdapSelect();
						if (boolData != null) {
							if (boolData) {
								String strData = ldapAuthData.getLoginUserName();
								if (strData != null && !strData.isEmpty()) {
									Logger.i(TAG, " Ldap Search LdapAuth UserName not null  ");
									flag = false;
								}
							} else {
								Logger.i(TAG, " Ldap Search LdapSelect false  ");
								flag = false;
							}
						} else if (mUserName != null && !mUserName.isEmpty()) {
							Logger.i(TAG, " Ldap Search UserName not null 1 ");
							flag = false;
						}
					} else if (mUserName != null && !mUserName.isEmpty()) {
						Logger.i(TAG, " Ldap Search UserName not null  ");
						flag = false;
					}
				} else if (mUserName != null && !mUserName.isEmpty()) {
					Logger.i(TAG, " Ldap Search UserName not null 2 ");
					flag = false;
				}
			}
		} else {
			Logger.i(TAG, " Ldap Search Security ");
			flag = false;
		}
		return flag;
	}

	@Override
	protected CharSequence getSearchItemText(SearchItemId id) {
		// Fixed items take their resource text. Attribute items take their label from indexes 2–4,
		// and any other id gets null.
		Integer id2 = LDAP_SEARCHITEM_TEXTID.get(id);

		if (id2 != null) {
			return getResources().getText(id2);
		} else if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1) {
			return mLdapProperty[2];
		} else if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2) {
			return mLdapProperty[3];
		} else if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3) {
			return mLdapProperty[4];
		}
		return null;
	}

	/**
	 * Holds the built conditions between the OK press and the auth-check event; only read while
	 * mIsDispLoginPanel is true.
	 */
	private ArrayList<HashMap<String, Object>> mSearchConditionList = null;
	private boolean mIsDispLoginPanel = false;

	void showSearch(ArrayList<HashMap<String, Object>> list, String[] authItem) {
		// Clearing the flag first makes later auth-check events do nothing until another OK press
		// shows the dialog again.
		mIsDispLoginPanel = false;

		ParamSet param = new ParamSet();
		// authItem is null on the direct path; after the dialog it is {user name, password}.
		param.put(
				"FRAGMENT",
				ScanLdapSearchFragment.newInstance(mTarget, list, mLdapProperty, mTempEntry, authItem));
		param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	@Override
	protected TextWatcher createTextWatcher(final int max, final EditText edit) {
		TextWatcher watcher = new TextWatcher() {
			// Records where the edit begins, before the change is applied, so afterTextChanged can
			// pass it to getFixedString.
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
				String tmpString = StringUtils.getFixedString(s,
						currentStart);
				// On overflow, a max-length message is shown, the text is cut to max, and the
				// editor action is run as if Done had been pressed.
				if (StringUtils.isOverLength(tmpString, max)) {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_SCN_INPUT_MAX_LENGTH
									.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					edit.setText(StringUtils.changeLimitValue(
							tmpString, max, false));
					onEditorAction(edit, EditorInfo.IME_ACTION_DONE, null);
				}
				// Runs after every change, whether or not the text was cut.
				updateView();
			}
		};
		return watcher;
	}

	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CLOSE_SCREEN,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = event.getParam();
							Fragment fragment = (Fragment) param.get("FRAGMENT");

							if (fragment instanceof ScanSearchFragment) {
								// Unchecked cast; whatever the closing fragment put under
								// TEMP_ENTRY_MAP replaces the previous map, null included.
								mTempEntry = (HashMap<String, LdapEntry>) param.get("TEMP_ENTRY_MAP");
							}
						}
					});
		}
	};

	final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_AUTH_CHECK_LDAP_SEARCH,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Events that arrive when this fragment did not open the dialog are
							// ignored.
							if (mIsDispLoginPanel) {
								ParamSet param = event.getParam();

								if (param != null) {
									String[] authItem = new String[2];
									// Missing keys give empty strings, so authItem always holds
									// two non-null values.
									authItem[0] = param.getString("LDAP_AUTH_USER_NAME_KEY", "");
									authItem[1] = param.getString("LDAP_AUTH_USER_PASSWORD_KEY", "");

									showSearch(mSearchConditionList, authItem);
								}
							}
						}
					});
		}
	};

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The scan-specific map is tried first and the generic map only when it has no receiver.
		UIEventReceiver receiver = mScanUIEventMap.get(action);
		if (receiver == null) {
			receiver = mUIEventMap.get(action);
		}
		return receiver;
	}

	@Override
	protected GenericId[] getActions() {
		// These two ids are exactly the keys of the two receiver maps, so getActionReceiver finds
		// a receiver for each.
		return new GenericId[] { //
		UIEventId.UIEVENT_CLOSE_SCREEN //
				, ScanUIEventId.UIEVENT_AUTH_CHECK_LDAP_SEARCH //
		};
	}

	@Override
	protected void checkLimitValue(TextView target, SearchItemId item) {
		String tmpString = target.getText().toString();
		// Same limit check as the text watcher, but uses the item's byte limit and does not fire
		// the Done action.
		if (StringUtils.isOverLength(tmpString, item.getMaxBytes())) {
			ParamSet param = new ParamSet();
			param.put("ORIGINAL_MSG",
					MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			target.setText(StringUtils.changeLimitValue(tmpString,
					item.getMaxBytes(), false));
		}
	}

	@Override
	protected int getMenunAddressNameTitle() {
		// Uses the same resource text as the name search item.
		return R.string.txid_scan_b_dest_search_addr_multi_cond_name;
	}
}
