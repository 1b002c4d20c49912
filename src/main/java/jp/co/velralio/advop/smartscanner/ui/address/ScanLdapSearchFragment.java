/*
 * A fragment that searches an LDAP server for address entries, either by one keyword typed into an
 * edit box or by a preset list of conditions passed in at launch. The two factory methods pack the
 * server settings, search item, conditions, login info and a temporary entry map into the
 * arguments Bundle, and onCreate unpacks them into mLdapServerInfo, mSearchItem and
 * mLdapSearchConditions and builds mAdapter. startSearch either hands the search straight to the
 * adapter or, when isDispLoginPanel finds no user name, stores the command in the adapter and asks
 * for a login dialog. The UIEVENT_AUTH_CHECK_LDAP_SEARCH receiver later adds the entered
 * credentials and runs the stored command. Events listed in getActions are routed to the receivers
 * in mScanUIEventMap.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.SearchFragment;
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
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

/**
 * @brief Fragment to search in LDAP server.
 */
public class ScanLdapSearchFragment extends SearchFragment {

    /** Item list to be searched in LDAP server.*/
    final static String ARGS_SEARCH_CONDITIONS = "SEARCH_CONDITIONS";

    /** Search target.*/
    final static String ARGS_TARGET_TAG = "TARGET_TAG";

    /** LDAPServer properties.*/
    final static String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

    /** LDAPServer Auth name.*/
    final static String ARGS_SEARCH_LDAP_LOGIN_INFO = "SEARCH_LDAP_LOGIN_INFO";

    /** LDAP Server Search Target.*/
    final static String ARGS_SEARCH_TARGET = "SEARCH_SEARCH_TARGET";

    /** LDAP Server Search Filter.*/
    final static String ARGS_SEARCH_FILTER = "SEARCH_FILTER";

    /** LDAP Server Search Item.*/
    final static String ARGS_SEARCH_ITEM = "SEARCH_ITEM";

    /** LDAP search by name mode on operation panel.*/
    public static final String SEARCH_ITEM_NAME = "name";

    /** LDAP search by address mode on operation panel.*/
    public static final String SEARCH_ITEM_ADDRESS = "address";

    /** LDAP Search By All mode on operation panel.*/
    public static final String SEARCH_ITEM_MULTI = "multi";

    /** LogTag.*/
    static final String TAG = "UI:AD:LDFR";

    /** ScanLdapSearchAdapter the Adapter of this Fragment.*/
    ScanLdapSearchAdapter mAdapter;

    /** Key listener.*/
    KeyListener mKeyListener;

    /** Item list to be searched in LDAP server.*/
    LdapSearchCondition[] mLdapSearchConditions;

    /** Title map.*/
    final Map<String, Integer> TITLE_MAP = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            // Maps each single-item search mode to its title string id; getTitle falls back to an
            // empty title for any mode not listed here, including "multi" when no preset
            // conditions were passed.
            put(SEARCH_ITEM_NAME, R.string.txid_fax_findbyname_ttl);
            put(SEARCH_ITEM_ADDRESS, R.string.txid_scan_b_dest_search_addr_address);
            put(SEARCH_ITEM_MULTI, R.string.txid_scan_b_dest_search_addr_multi_cond);
        }
    };

    /** Search target.*/
    String mTarget;

    /** LDAP Search_Target .*/
    String mSearchTarget;

    /** LDAP Search_Item .*/
    String mSearchItem;

    /** LDAP Search Result list.*/
    List<LdapEntry> entries = new ArrayList<LdapEntry>();

    /** LDAP Server Connect Param.*/
    LdapServerInfo mLdapServerInfo = new LdapServerInfo();

    /** Is Display List.*/
    boolean mListShown = false;

    /** Filter  List.*/
    List<String> mFilter = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            // The one filter name passed with every search call, in both the keyword path and the
            // preset-condition path, and with the stored login command.
            add("hasEmailAddress");
        }
    };

    /** User name In LdapServerName.*/
    String mUserName;

    /** Bind. */
    String mBind;

    /** The event Map shows the corresponds between events and the processes */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        private static final long serialVersionUID = 1L;
        {

            // Must cover the same five events that getActions returns, because getActionReceiver
            // only looks up this map and yields null for any event missing from it.
            put(ScanUIEventId.UIEVENT_SEARCH_LDAP_END, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The search-end event's ParamSet is passed to the adapter unchanged.
                    mAdapter.upDateSearchLdap(event.getParam());

                }
            });

            // Cipher and signature confirmation events both lead to the same comfirmNextMessage
            // call on the adapter.
            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.comfirmNextMessage();

                }
            });

            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.comfirmNextMessage();

                }
            });

            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // A not-selected confirmation calls selectLdapEntry with null.
                    mAdapter.selectLdapEntry(null);

                }
            });

            // Second half of the login path: startSearch stored a command with
            // createLdapSearchCmdParam and asked for the auth dialog; this receiver fetches that
            // command and runs it. If no command is stored, the event does nothing.
            put(ScanUIEventId.UIEVENT_AUTH_CHECK_LDAP_SEARCH, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {

                    ParamSet cmd = mAdapter.getCommandParam();

                    if (cmd != null) {
                        // Results are cleared before the credentials are applied and
                        // procEventStartSearch is called; the search itself only starts with
                        // executeLdapSearch below.
                        procEventClearSearch();
                        LdapServerInfo server = (LdapServerInfo) cmd.get("ldapServerInfo");
                        if (server != null) {
                            // Missing keys in the dialog result become empty strings, not null, so
                            // the server info always carries a user id and password on this path.
                            ParamSet param = event.getParam();
                            server.setUserId(param.getString("LDAP_AUTH_USER_NAME_KEY", ""));
                            server.setPassword(param.getString("LDAP_AUTH_USER_PASSWORD_KEY", ""));
                        }
                        procEventStartSearch();
                        // The server object, updated or null, is stored back under the same key
                        // before the command is executed.
                        cmd.put("ldapServerInfo", server);
                        mAdapter.executeLdapSearch(cmd);
                    }
                }
            });
        }
    };

    /**
     * @param target String
     * @param conditions ArrayList<HashMap<String, Object>>
     * @param ldapServer String
     * @param tempEntry HashMap<String, LdapEntry>
     * @param ldapLoginInfo String
     * @return Fragment
     */
    public static Fragment newInstance(String target,
            ArrayList<HashMap<String, Object>> conditions, String[] ldapServer,
            HashMap<String, LdapEntry> tempEntry, String[] ldapLoginInfo) {
        // Factory for the preset-condition mode: the condition maps, login info and temporary
        // entry map all travel in the Bundle, while the search item is left unset, so getMaxBytes
        // returns 0 and setupEdit only logs in this mode.
        Fragment fragment = new ScanLdapSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putSerializable(ARGS_SEARCH_CONDITIONS, conditions);
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapServer);
        // Both factories request POPUP_ALWAYS under the same key.
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        // tempEntry may be null; onCreate then skips copying entries into the adapter.
        args.putSerializable("TEMP_ENTRY_MAP", tempEntry);
        args.putStringArray(ARGS_SEARCH_LDAP_LOGIN_INFO, ldapLoginInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param target String
     * @param searchItem String
     * @param ldapServer String
     * @return Fragment
     */
    public static Fragment newInstance(String target,
            String searchItem, String[] ldapServer) {
        // Factory for the single-keyword mode: no conditions, login info or temp entries are set,
        // so onCreate leaves mLdapSearchConditions null and clears the stored credentials.
        Fragment fragment = new ScanLdapSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putString(ARGS_SEARCH_ITEM, searchItem);
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapServer);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HashMap<String, LdapEntry> tempEntry = null;
        String[] attributesDisplayName = null;
        Bundle args = getArguments();
        if (args != null) {
            mTarget = args.getString(ARGS_TARGET_TAG);
            mSearchItem = args.getString(ARGS_SEARCH_ITEM);
            // instanceof is also false for a missing value, so without conditions the field stays
            // null and the fragment runs in keyword mode.
            if (args.getSerializable(ARGS_SEARCH_CONDITIONS) instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, Object>> conditions =
                        (ArrayList<HashMap<String, Object>>) args
                                .getSerializable(ARGS_SEARCH_CONDITIONS);
                mLdapSearchConditions = convertSearchConditions(conditions);
            }
            // The server array must hold at least eight elements: index 0 is the server name, 1
            // the search base, 2 to 4 the display names, 6 the user name and 7 the bind value;
            // index 5 is not read here.
            String[] ldapServer = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);
            if (ldapServer != null) {
                mLdapServerInfo.setServerName(ldapServer[0]);
                mLdapServerInfo.setSearchBase(ldapServer[1]);

                // Set Display Name
                attributesDisplayName = new String[] {
                        ldapServer[2],
                        ldapServer[3],
                        ldapServer[4]
                };
                // Set User Name
                mUserName = ldapServer[6];
                mBind = ldapServer[7];
            }
            // Unchecked cast of the optional temporary entry map; null when the single-keyword
            // factory was used.
            tempEntry = (HashMap<String, LdapEntry>) args
                    .getSerializable("TEMP_ENTRY_MAP");
            String[] ldapLoginInfo = args.getStringArray(ARGS_SEARCH_LDAP_LOGIN_INFO);
            // Index 0 is the user id and index 1 the password; with no login info both are set to
            // null, so no credentials remain from an earlier setting.
            if (ldapLoginInfo != null) {
                mLdapServerInfo.setUserId(ldapLoginInfo[0]);
                mLdapServerInfo.setPassword(ldapLoginInfo[1]);
            } else {
                mLdapServerInfo.setUserId(null);
                mLdapServerInfo.setPassword(null);
            }

        }

        // mAdapter is assigned before super.onCreate, so every override that dereferences mAdapter
        // can be used from that point on.
        mAdapter = new ScanLdapSearchAdapter(getActivity(), getUIManager(), entries);
        mAdapter.mAttributesDisplayName = attributesDisplayName;
        if (tempEntry != null) {
            // Entries are copied one key at a time into the adapter's own map, so a key already
            // present there is overwritten by the Bundle's value.
            for (String key : tempEntry.keySet()) {
                mAdapter.mTempLdapEntry.put(key, tempEntry.get(key));
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // onClickOk also calls destory before closing, so destory can run twice for one
            // fragment.
            mAdapter.destory();
        }

        super.onDestroy();
    }

    /**
     * Preset conditions take priority: with them the multi-condition title is used whatever
     * mSearchItem holds. Example: no conditions and mSearchItem "address" gives the
     * txid_scan_b_dest_search_addr_address text; an unknown item gives "".
     */
    @Override
    protected CharSequence getTitle() {
        // Get title
        CharSequence title = "";
        // When a plural search conditions are set(SDS)
        if (mLdapSearchConditions != null) {
            title = getResources().getText(R.string.txid_scan_t_dest_search_addr_multi_cond_title);
        } else {
            Integer titleId = TITLE_MAP.get(mSearchItem);
            if (titleId != null) {
                title = getResources().getText(titleId);
            }
        }
        return title;
    }

    /**
     * Only the name and address modes change the edit box; in any other mode the edit keeps
     * whatever input type and filters it already had.
     */
    @Override
    protected void setupEdit(EditText edit) {
        // Set the restriction on Edit
        if (SEARCH_ITEM_NAME.equals(mSearchItem)) {

            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
            // The only alphabet, a number and particular symbols can be input
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // setFilters replaces the whole filter array, so any earlier filter on this edit is
            // dropped and only AsciiInputFilter applies.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new AsciiInputFilter();
            edit.setFilters(filterArray);
        } else {
            Logger.d(TAG, " setupEdit Illegal Edit");
        }

    }

    @Override
    protected void onClickOk() {
        // push OK button
        Buzzer.play(0);
        // post an event to make a caller UI know
        ParamSet param = new ParamSet();
        // The caller is told which fragment tag started the search; the adapter is then torn down
        // before all screens close.
        param.putString("FRAGMENT_TAG", mTarget);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));

        mAdapter.destory();
        // close self Screen
        closeAll();
    }

    @Override
    protected boolean isShowBackButton() {
        // The back button only appears in preset-condition mode, where onClickBack returns to the
        // condition input screen.
        return (mLdapSearchConditions != null);
    }

    @Override
    protected boolean isDispSelectedCount() {
        return true;
    }

    @Override
    protected void onClickCancel() {
        // no reaction
    }

    /**
     * Returns true only when a search was handed straight to the adapter. It returns false for an
     * empty keyword without preset conditions, where nothing happens, and for the login path,
     * where the search waits for the auth dialog result.
     */
    @Override
    protected boolean startSearch(CharSequence keyword) {

        boolean miniIme = false;
        ParamSet param = null;
        if (!TextUtils.isEmpty(keyword)) {
            // A non-empty keyword is always used before preset conditions, even when both exist.
            if (isDispLoginPanel()) {
                // Set detailed conditions command param
                mAdapter.createLdapSearchCmdParam(
                        mLdapServerInfo, createLdapSearchParams(keyword), mFilter);
                // send an event to display a login dialog
                param = new ParamSet();
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_LDAP_AUTH_DIALOG,
                                param));
            } else {

                // A direct keyword search drops any credentials set from launch login info, while
                // the preset-condition branch below keeps them.
                mLdapServerInfo.setUserId(null);
                mLdapServerInfo.setPassword(null);
                // Search by simple condition
                mAdapter.search(mLdapServerInfo, createLdapSearchParams(keyword), mFilter);
                miniIme = true;
            }
        } else if (mLdapSearchConditions != null) {
            // Search by detailed condition. Do not display a login dialog.
            mAdapter.search(mLdapServerInfo, mLdapSearchConditions, mFilter);
            miniIme = true;
        }
        return miniIme;

    }

    /** True When Show LoginPanel.
     *  @return boolean
     * */
    private boolean isDispLoginPanel() {

        // when bind is unset
        if ("unset".equals(mBind)) {
            Logger.i(TAG, " Ldap Search Unset ");
            return false;
        }

        // The application object is cast to SmartScanApplication; machine status and auth settings
        // both come from it.
        SmartScanApplication app = (SmartScanApplication) getActivity().getApplication();
        MachineStatus status = app.getMachineStatus();
        AuthSettingDataHolder holder = app.getAuthSettingDataHolder();

        // when in extended security mode with user admin auth
        if (status.getExtendedSecurity() && holder.getDataAuthSettingDetail("USER_ADMIN_AUTH")) {
            Logger.i(TAG, " Ldap Search Security ");
            return false;
        }

        // When User Auth
        if (holder.isUserAuthSetting() && holder.getScannerAuth()) {
            Entry entry = holder.getLoginUserEntry();
            if (entry != null) {
                LdapAuthData ldap = entry.getLdapAuthData();

                if (ldap == null) {
                    if (mUserName != null && !mUserName.isEmpty()) {
                        Logger.i(TAG, " Ldap Search UserName not null  ");
                        return false;
                    }
                } else {
                    Boolean ldapSelect = ldap.getLdapSelect();

                    if (ldapSelect == null) {

                        if (mUserName != null && !mUserName.isEmpty()) {
                            Logger.i(TAG, " Ldap Search UserName not null 1 ");
                            return false;
                        }

                    } else if (!ldapSelect) {
                        Logger.i(TAG, " Ldap Search LdapSelect false  ");
                        return false;
                    } else {
                        // When LDAP Auth
                        String userName = ldap.getLoginUserName();
                        if (userName != null && !userName.isEmpty()) {
                            Logger.i(TAG, " Ldap Search LdapAuth UserName not null  ");
                            return false;
                        }
                    }
                }

            } else {
                // No login user entry: the configured user name alone decides, as in the branches
                // above.
                if (mUserName != null && !mUserName.isEmpty()) {
                    Logger.i(TAG, " Ldap Search UserName not null 2 ");
                    return false;
                }
            }

        } else {
            // When Not User Auth
            if (mUserName != null && !mUserName.isEmpty()) {
                Logger.i(TAG, " Ldap Search UserName not null 3 ");
                return false;

            }
        }

        return true;
    }

    /**
     * Return the array of LdapSearchCondition
     *
     * @param str CharSequence
     * @return LdapSearchCondition[]
     * @throws NumberFormatException
     */
    LdapSearchCondition[] createLdapSearchParams(CharSequence str) throws NumberFormatException {
        // Builds a one-element array for the keyword. Name mode searches item "name" and address
        // mode "emailAddress", both with "includeOneWord"; in any other mode the condition is
        // returned with no fields set after logging.
        LdapSearchCondition param = new LdapSearchCondition();
        if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
            // Search by name
            param.setMatchMethod("includeOneWord");
            // Set search name
            param.setSearchItem("name");
            param.setSearchData(str.toString());
        } else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
            // Set address search
            param.setMatchMethod("includeOneWord");
            // Set address search item
            param.setSearchItem("emailAddress");
            param.setSearchData(str.toString());
        } else {
            Logger.d(TAG, " createLdapSearchParams Illegal Item");
        }
        // Generate search conditions
        return new LdapSearchCondition[] {
                param
        };
    }

    /**
     * Return the array of LdapSearchCondition
     *
     * @param hashSet ArrayList<HashMap<String, Object>>
     * @return LdapSearchCondition[]
     */
    LdapSearchCondition[] convertSearchConditions(ArrayList<HashMap<String, Object>> hashSet) {
        // Generate search conditions
        LdapSearchCondition[] conditions = new LdapSearchCondition[hashSet.size()];
        // The array is sized to the list, so an empty list gives a zero-length but non-null array,
        // and the fragment still treats that as preset-condition mode. Each map is passed to the
        // LdapSearchCondition constructor in list order.
        int i = 0;
        for (HashMap<String, Object> hash : hashSet) {
            conditions[i++] = new LdapSearchCondition(hash);
        }

        return conditions;
    }

    @Override
    protected GenericId[] getActions() {
        // Kept in step with the keys of mScanUIEventMap, which getActionReceiver uses to answer
        // for these events.
        return new GenericId[] {
                ScanUIEventId.UIEVENT_SEARCH_LDAP_END,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
                ScanUIEventId.UIEVENT_AUTH_CHECK_LDAP_SEARCH
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mScanUIEventMap.get(action);
        // Events without a receiver in the map give null.
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }

    @Override
    protected int getSelectedEntryCount() {
        return mAdapter.getSelectCount();

    }

    @Override
    protected ScanLdapSearchAdapter getSearchAdapter() {
        return mAdapter;
    }

    @Override
    protected void clearSearchResult() {
        mAdapter.clear();

    }

    @Override
    protected void onClickEntry(int position, long arg3) {
        // Positions at or beyond the adapter's count are ignored with no buzzer and no selection
        // change.
        if (mAdapter.getCount() > position) {
            Buzzer.play(0);
            mAdapter.toggleSelectedItem(position);
        }

    }

    @Override
    protected boolean isLoading() {
        return mAdapter.isLoading();
    }

    @Override
    protected int getSearchResutCount() {
        return mAdapter.getEntryCount();
    }

    @Override
    protected List<CharSequence> getKeywordList() {
        // Returns null in keyword mode; with preset conditions it lists each condition's search
        // data in array order.
        List<CharSequence> searchKeys = null;
        // When a plural search conditions are set(SDS)
        if (mLdapSearchConditions != null) {
            searchKeys = new ArrayList<CharSequence>();
            for (LdapSearchCondition con : mLdapSearchConditions) {
                searchKeys.add(con.getSearchData());
            }
        }
        return searchKeys;
    }

    @Override
    protected int getMaxBytes() {
        // 0 is returned for any mode other than name or address, including the preset-condition
        // mode where mSearchItem is unset.
        int maxBytes = 0;
        if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
            maxBytes = SEARCH_ITEM_NAME_BYTES_MAX;
        } else if (SEARCH_ITEM_ADDRESS.equals(mSearchItem)) {
            maxBytes = SEARCH_ITEM_ADDRESS_BYTES_MAX;
        }

        return maxBytes;
    }

    /** Maximum number of bytes in SEARCH_ITEM_NAME.*/
    private static final int SEARCH_ITEM_NAME_BYTES_MAX = 128;

    /** Maximum number of bytes in SEARCH_ITEM_ADDRESS.*/
    private static final int SEARCH_ITEM_ADDRESS_BYTES_MAX = 128;

    @Override
    protected TextWatcher createTextWatcher(final int max, final EditText edit) {
        TextWatcher watcher = new TextWatcher() {
            // Records where the latest edit began, because afterTextChanged receives no position
            // and getFixedString needs it.
            int currentStart = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                currentStart = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmpString = StringUtils.getFixedString(s, currentStart);

                // The check uses the max passed in, while the cut below uses getMaxBytes().
                // setText re-enters this watcher, and that second pass shows the dialog again only
                // if the shortened text is still over the limit.
                if (StringUtils.isOverLength(tmpString, max)) {
                    ParamSet param = new ParamSet();
                    // Display a over length error dialog
                    param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH
                            .toString());
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                    param));

                    edit.setText(StringUtils.changeLimitValue(tmpString, getMaxBytes(), false));
                    // The soft keyboard is closed only after an over-length cut; updateView runs
                    // after every change either way.
                    closeSoftKeyboard();
                }
                updateView();
            }
        };

        return watcher;
    }

    @Override
    protected void onClickBack() {
        // Closes this screen with a popup-close animation and hands back the adapter's temporary
        // entries under TEMP_ENTRY_MAP, the same key newInstance uses for tempEntry, which
        // onCreate copies into mTempLdapEntry.
        ParamSet param = new ParamSet();
        // To make an event to return to a search condition input screen which
        // is previous or from which this screen is called
        param.put("FRAGMENT", this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        param.put("TEMP_ENTRY_MAP", mAdapter.mTempLdapEntry);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                param));
    }

    @Override
    protected void checkLimitValue(TextView target) {

        String tmpString = target.getText().toString();

        // Same over-length handling as the text watcher, but both the check and the cut use
        // getMaxBytes(), and the keyboard is left open.
        if (StringUtils.isOverLength(target.getText()
                .toString(), getMaxBytes())) {
            ParamSet param = new ParamSet();
            // Display a over length error dialog
            param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH
                    .toString());
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                            param));

            target.setText(StringUtils.changeLimitValue(tmpString, getMaxBytes(), false));
        }
    };

}
