/*
 * Provides the scanner's advanced address-book search screen on top of CompositeSearchFragment,
 * supplying its search items, match methods, input-length checks and name title. newInstance
 * stores the tab tag and search filter in the fragment arguments, which onCreate reads back into
 * fields. When OK is pressed, onClickOk turns each entered item and match method into a request
 * map using the two lookup tables, and showSearch opens a ScanSearchFragment popup with them.
 * Temporary entries handed back when that popup closes are kept in mTempEntry and passed to the
 * next search popup.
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
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.CompositeSearchFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;

/**
 * Fragment for advanced search page
 *
 */
public class ScanCompositeSearchFragment extends CompositeSearchFragment {

    static final String ARGS_TARGET_TAG = "TARGET_TAG";
    static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";

    /**
     * Translates each match method into the string the search request carries. EXCLUDE_WORDS
     * shares the includeOneWord string; onClickOk tells the two apart by adding the excludeWords
     * match option.
     */
    static final Map<MatchMethod, String> MATCH_METHOD_MAP = new EnumMap<MatchMethod, String>(
            MatchMethod.class) {
        {
            put(MatchMethod.BEGINNING_WORD, "beginningWord");
            put(MatchMethod.END_WORD, "endWord");
            put(MatchMethod.EXACT_MATCH, "exactMatch");
            put(MatchMethod.INCLUDE_ONE_WORD, "includeOneWord");
            put(MatchMethod.EXCLUDE_WORDS, "includeOneWord");
        }
    };

    /**
     * Field name sent as the search item for each row; each of the four ids that getItemIds can
     * return has an entry here.
     */
    static final Map<AdSearchItemId, String> SEARCHITEM_MAP = new EnumMap<AdSearchItemId, String>(
            AdSearchItemId.class) {
        {
            put(AdSearchItemId.ITEMID_NAME, "phoneticName");
            put(AdSearchItemId.ITEMID_FAXNUMBER, "faxNumber");
            put(AdSearchItemId.ITEMID_MAILADDRESS, "mailAddressPc");
            put(AdSearchItemId.ITEMID_FOLDER, "folderNameOrPath");
        }
    };

    /**
     * create new Instance
     *
     * @param target
     *            search target(TabTag)
     * @param searchFilter
     *           search filter
     *
     * @return new ScanCompositeSearchFragment
     *
     */
    public static Fragment newInstance(String target, String[] searchFilter) {
        Fragment fragment = new ScanCompositeSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);

        // Both factories mark the screen to always open as a popup.
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * create new Instance
     *
     * @param target
     *            search target(TabTag)
     * @param searchFilter
     *           search filter
     * @param ldapProperty
     *            not used
     * @param searchTarget
     *            not used
     *
     * @return new ScanCompositeSearchFragment
     *
     */
    public static Fragment newInstance(String target, String[] searchFilter,
            String[] ldapProperty, String searchTarget) {
        // Builds exactly the same arguments as the two-argument factory; the LDAP property and
        // search target are dropped.
        Fragment fragment = new ScanCompositeSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);
        return fragment;
    }

    String mTarget;
    String[] mSearchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mTarget and mSearchFilter stay null and are passed on as null to the
        // search popup in showSearch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTarget = bundle.getString(ARGS_TARGET_TAG);
            mSearchFilter = bundle.getStringArray(ARGS_SEARCH_FILTER);
        }
    }

    @Override
    protected MatchMethod getInitMatchMethod() {
        SmartScanApplication application = (SmartScanApplication) getUIManager()
                .getSmartAppApplication();
        final MachineStatus status = application.getMachineStatus();
        String dest = status.getDestination();
        // Comparing from the literal side keeps a null destination from throwing; any other or
        // null destination falls back to BEGINNING_WORD.
        if ("japan".equals(dest)) {
            return MatchMethod.INCLUDE_ONE_WORD;
        } else {
            return MatchMethod.BEGINNING_WORD;
        }
    }

    @Override
    protected MatchMethod[] getSupportedMatchMethod() {
        return new MatchMethod[] { MatchMethod.BEGINNING_WORD,
                MatchMethod.END_WORD, MatchMethod.EXACT_MATCH,
                MatchMethod.INCLUDE_ONE_WORD, MatchMethod.EXCLUDE_WORDS };
    }

    @Override
    protected SearchItemId[] getItemIds() {

        // Fax number is offered only when the app service and its machine status both exist and
        // report the fax application as loaded; any missing piece leaves the three-item list.
        boolean isFaxLoaded = false;
        final SmartScanService appService =
                (SmartScanService) getUIManager().getAppService();
        if (null != appService) {
            MachineStatus machineStatus =
                    appService.getMachineStatus();
            if (null != machineStatus) {
                isFaxLoaded = machineStatus.getIsLoadedFaxApl();
            }
        }
        if (isFaxLoaded) {
            return new SearchItemId[] { AdSearchItemId.ITEMID_NAME,
                    AdSearchItemId.ITEMID_FAXNUMBER,
                    AdSearchItemId.ITEMID_MAILADDRESS,
                    AdSearchItemId.ITEMID_FOLDER };
        }
        return new SearchItemId[] { AdSearchItemId.ITEMID_NAME,
                AdSearchItemId.ITEMID_MAILADDRESS,
                AdSearchItemId.ITEMID_FOLDER };
    }

    @Override
    protected void onClickOk(
            View view,
            Map<SearchItemId, Pair<String, MatchMethod>> searchConditionMap) {
        Buzzer.play(0);

        ArrayList<HashMap<String, Object>> searchCondition = new ArrayList<HashMap<String, Object>>();
        // Walks the currently offered items rather than the map's keys, so rows without a pair in
        // searchConditionMap, and items not offered right now, contribute no condition.
        for (final SearchItemId searchItemId : getItemIds()) {
            final Pair<String, MatchMethod> itemCondition = searchConditionMap
                    .get(searchItemId);
            if (null == itemCondition) {
                continue;
            }
            String text = itemCondition.first;
            MatchMethod method = itemCondition.second;
            HashMap<String, Object> condition = new HashMap<String, Object>();
            // The wrapper is only used to fill condition; the raw map, not the wrapper, is what
            // gets added to the list.
            SearchCondition params = new SearchCondition(condition);
            params.setMatchMethod(MATCH_METHOD_MAP.get(method));
            // Case is always ignored. For example, name text ABC with BEGINNING_WORD yields match
            // method beginningWord, options ignoreCase, search item phoneticName and data ABC;
            // with EXCLUDE_WORDS the same text becomes includeOneWord plus the excludeWords
            // option.
            List<String> options = new ArrayList<String>() {
                {
                    add("ignoreCase");
                }
            };

            if (method == MatchMethod.EXCLUDE_WORDS) {
                options.add("excludeWords");
            }
            params.setMatchOption(options);
            // The cast holds because getItemIds only returns AdSearchItemId values.
            params.setSearchItem(SEARCHITEM_MAP.get((AdSearchItemId) searchItemId));
            params.setSearchData(text);
            searchCondition.add(condition);
        }

        // The list is sent even when it is empty because no row had a condition.
        showSearch(searchCondition);
    }

    void showSearch(ArrayList<HashMap<String, Object>> searchCondition) {
        ParamSet args = new ParamSet();
        // mTempEntry is whatever the last closed search popup handed back, or null before any
        // popup has closed.
        args.put("FRAGMENT", ScanSearchFragment
                .newInstance(mTarget, mSearchFilter, searchCondition, mTempEntry));

        args.put("FRAGMENT_ANIMATION",
                UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);

        final UIEvent event = new UIEvent(getActivity(),
                UIEventId.UIEVENT_SHOW_POPUPWINDOW, args);

        getUIManager().sendUIEvent(event);
    }

    @Override
    protected TextWatcher createTextWatcher(final int max, final EditText edit) {
        TextWatcher textWatcher = new TextWatcher() {
            // Records where the edit began so afterTextChanged can pass that position to
            // getFixedString.
            int currentStart = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                currentStart = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                /* Not used */
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmpString = StringUtils.getFixedString(s, currentStart);
                // On overflow the user gets the max-length message, the text is cut to max, and
                // the field is finished as if Done was pressed.
                if (StringUtils.isOverLength(tmpString, max)) {
                    ParamSet param = new ParamSet();
                    param.put("ORIGINAL_MSG",
                            MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                    getUIManager()
                            .sendUIEvent(
                                    new UIEvent(getActivity(),
                                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                            param));
                    // setText fires this watcher again from inside afterTextChanged, so the length
                    // check runs once more on the cut text before updateView below.
                    edit.setText(StringUtils
                            .changeLimitValue(tmpString, max, false));
                    onEditorAction(edit, EditorInfo.IME_ACTION_DONE, null);

                }
                // updateView runs on every change, whether or not the text was cut.
                updateView();
            }
        };
        return textWatcher;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Only the close-screen action is registered in mUIEventMap, so any other action gets
        // null.
        return (UIEventReceiver) mUIEventMap.get(action);
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { UIEventId.UIEVENT_CLOSE_SCREEN, };
    }

    /**
     * Written by the close-screen receiver and read by showSearch, so it carries entries from one
     * search popup to the next for this fragment instance.
     */
    HashMap<String, Entry> mTempEntry = null;

    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // keep the temporary entries handed back by the closed search screen
                    ParamSet param = event.getParam();
                    // Close events for any other fragment leave mTempEntry untouched.
                    Fragment fragment = (Fragment) param.get("FRAGMENT");
                    if (fragment instanceof ScanSearchFragment) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> list =
                                (HashMap<String, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry>) param
                                .get("TEMP_ENTRY_MAP");
                        // Replaces the previous map rather than merging into it.
                        mTempEntry = list;
                    }
                }
            });
        }
    };

    @Override
    protected void checkLimitValue(final TextView target,
            final SearchItemId item) {

        // Unlike the text watcher, this check uses the item's own byte limit, and it neither
        // finishes editing nor calls updateView.
        String tmpString = target.getText().toString();
        if (StringUtils.isOverLength(tmpString, item.getMaxBytes())) {
            ParamSet param = new ParamSet();
            param.put("ORIGINAL_MSG",
                    MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(),
                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            target.setText(StringUtils.changeLimitValue(tmpString,
                    item.getMaxBytes(), false));
        }
    }
    @Override
    protected int getMenunAddressNameTitle() {
        // Defaults to the multi-condition name label and switches to the name-index label only
        // when the destination is japan and the HDD state is CONNECT.
        int ret = R.string.txid_scan_b_dest_search_addr_multi_cond_name;
        SmartScanApplication application = (SmartScanApplication) getUIManager()
                .getSmartAppApplication();
        final MachineStatus status = application.getMachineStatus();
        String dest = status.getDestination();
        SmartAppSystem.HddState hdd_sts = getUIManager().getAppService().getSystem().getHddState();
        if ("japan".equals(dest) && SmartAppSystem.HddState.CONNECT == hdd_sts) {
            ret = R.string.txid_fax_findbymulticond_btn_nameindex;
        }
        return ret;
    }

}
