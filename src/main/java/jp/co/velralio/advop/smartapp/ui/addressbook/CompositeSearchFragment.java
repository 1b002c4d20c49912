/*
 * Builds an abstract multi-condition search form: each search item a subclass supplies gets a row
 * with a label, a keyword editor, a wrapped read-only copy of the keyword and a pulldown for the
 * match method. onCreateView inflates the rows, gives every item the subclass's initial match
 * method and prepares one shared popup of match-method buttons. A pulldown tap records which item
 * the popup edits, and the popup buttons write the chosen method back. Finishing an edit copies
 * the text into the read-only view; OK passes each non-empty keyword with its method to the
 * subclass. A static flag, set while LDAP name rows are built, decides which popup buttons appear,
 * so rows must be created before the popup is configured.
 */
package jp.co.velralio.advop.smartapp.ui.addressbook;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;

/**
 * The subclass supplies the item list, initial match method, name label, byte-limit watcher and
 * limit check; this class owns the views, the per-item match methods and the popup. It listens for
 * clicks on its own buttons and rows and for editor actions on every keyword field.
 */
public abstract class CompositeSearchFragment extends SmartAppFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Address-book search items. Each constant sets its editor's input type and reports the byte
     * limit passed to the subclass's text watcher; the fax and mail items also restrict input with
     * an ASCII filter.
     */
    public enum AdSearchItemId implements SearchItemId {
        ITEMID_NAME {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 20;
            }
        },
        ITEMID_USERCODE {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int getMaxBytes() {
                return 8;
            }
        },
        ITEMID_FAXNUMBER {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new AsciiInputFilter();
                edit.setFilters(fArray);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_MAILADDRESS {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new AsciiInputFilter();
                edit.setFilters(fArray);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_FOLDER {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        };
        /**
         * Fallbacks for the enum type; each constant above overrides both this and getMaxBytes.
         */
        public void setupEditor(EditText edit) {
        }

        public int getMaxBytes() {
            return 0;
        }
    }

    /**
     * LDAP search items. Like the address-book items they set the input type and byte limit, which
     * is 128 for all of them here; the name item also raises the shared flag that reveals the
     * fuzzy-search button.
     */
    public enum LdapSearchItemId implements SearchItemId {
        ITEMID_LDAP_NAME {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                // Runs from createSearchItem inside onCreateView, before the popup is set up, so
                // an LDAP name row makes the popup show the top exclude-words and fuzzy buttons.
                // The flag is static, so it is shared by every instance and is reset only in
                // onDestroyView.
                mFuzzyBtnView = true;
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_FAXNUMBER {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new AsciiInputFilter();
                edit.setFilters(fArray);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_MAILADDRESS {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new AsciiInputFilter();
                edit.setFilters(fArray);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_COMPANYNAME {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_DEPARTMENTNAME {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_ATTRIBUTE1 {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_ATTRIBUTE2 {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        },
        ITEMID_LDAP_ATTRIBUTE3 {
            @Override
            public void setupEditor(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int getMaxBytes() {
                return 128;
            }
        };
        public void setupEditor(EditText edit) {
        }

        public int getMaxBytes() {
            return 0;
        }
    }

    /**
     * Lets address-book and LDAP item enums share the same maps. createSearchItem calls
     * setupEditor on each row's keyword field and passes getMaxBytes to createTextWatcher.
     */
    public static interface SearchItemId {
        void setupEditor(EditText edit);

        int getMaxBytes();
    }

    /**
     * Values stored per item in mMatchMethod and returned with the keyword in getSearchConditions.
     */
    public static enum MatchMethod {
        BEGINNING_WORD, END_WORD, EXACT_MATCH, INCLUDE_ONE_WORD, EXCLUDE_WORDS, FUZZY_SEARCH
    }

    /**
     * Label string for each item row. ITEMID_NAME's entry is bypassed by getSearchItemText, and an
     * item with no entry here, such as the three LDAP attribute items, gets a null label.
     */
    static Map<SearchItemId, Integer> SEARCHITEM_TEXTID = new HashMap<SearchItemId, Integer>() {
        {
            put(AdSearchItemId.ITEMID_NAME,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_name);
            put(AdSearchItemId.ITEMID_USERCODE,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_user_code);
            put(AdSearchItemId.ITEMID_FAXNUMBER,
                    R.string.txid_scmn_t_searchitem_faxnumber);
            put(AdSearchItemId.ITEMID_MAILADDRESS,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr);
            put(AdSearchItemId.ITEMID_FOLDER,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_folder);
            put(LdapSearchItemId.ITEMID_LDAP_NAME,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_name);
            put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER,
                    R.string.txid_scmn_t_searchitem_faxnumber);
            put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr);
            put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_company_name);
            put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_depart_name);
        }
    };

    /**
     * Text shown in each row's pulldown for the item's current match method; updateView leaves the
     * text unchanged if a method has no entry.
     */
    static Map<MatchMethod, Integer> MATCH_METHOD_TEXTID = new HashMap<MatchMethod, Integer>() {
        {
            put(MatchMethod.BEGINNING_WORD,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_beginning_word);
            put(MatchMethod.END_WORD,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_end_word);
            put(MatchMethod.EXACT_MATCH,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_exact_match);
            put(MatchMethod.INCLUDE_ONE_WORD,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_include_words);
            put(MatchMethod.EXCLUDE_WORDS,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_exclude_words);
            put(MatchMethod.FUZZY_SEARCH,
                    R.string.txid_scan_b_dest_search_addr_multi_cond_fuzzy);
        }
    };

    /**
     * Container that receives the item rows in getItemIds order.
     */
    LinearLayout mList;

    /**
     * Single popup shared by all rows; which row it edits is held in mCurrentId.
     */
    BackkeyPopupWindow mPopupWindow;

    LinearLayout mPopupView;

    /**
     * Reassigned for every row in createSearchItem, so it ends up holding the last row's left
     * view.
     */
    View mListLeft;

    /**
     * Row view per item. getSearchConditions and onClickLeftList check it for null because
     * onDestroyView clears it.
     */
    Map<SearchItemId, View> mViewMap;

    /**
     * Current match method per item, seeded from getInitMatchMethod and changed by the popup
     * buttons.
     */
    Map<SearchItemId, MatchMethod> mMatchMethod;

    /**
     * Item whose pulldown opened the popup. It stays null until the first pulldown tap; until
     * then, popup taps only dismiss.
     */
    SearchItemId mCurrentId;

    View mOkButton;

    View mCancelButton;

    private static boolean mFuzzyBtnView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the rows before creating the popup, because the LDAP name row's setupEditor sets
     * mFuzzyBtnView, which is read further down to choose the popup's visible buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartapp_g02_searchdetail,
                container, false);

        TextView title = (TextView) rootView.findViewById(R.id.popup_title);
        title.setText(R.string.txid_scan_t_dest_search_addr_multi_cond_title);

        TextView guidance = (TextView) rootView
                .findViewById(R.id.popup_guidance);
        guidance.setText(R.string.txid_scan_g_dest_search_addr_multi_cond_guide);

        mOkButton = rootView.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(this);
        mCancelButton = rootView.findViewById(R.id.popup_btcancel);
        mCancelButton.setOnClickListener(this);
        mViewMap = new HashMap<SearchItemId, View>();
        mList = (LinearLayout) rootView.findViewById(R.id.popup_list);

        // add search items
        for (SearchItemId id : getItemIds()) {
            // Each row is keyed by its item id, so later lookups by a view's tag find the whole
            // row.
            View view = createSearchItem(id);
            mViewMap.put(id, view);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, 0, 0, 8);
            mList.addView(view, layoutParam);
        }

        // Every listed item starts with the same method; this map must be filled before updateView
        // below reads it for the pulldown labels.
        mMatchMethod = new HashMap<SearchItemId, MatchMethod>();
        for (SearchItemId id : getItemIds()) {
            mMatchMethod.put(id, getInitMatchMethod());
        }

        // Inflated without a parent because the layout becomes the popup's content; each child is
        // a match-method button handled by mOnClickListener.
        mPopupView = (LinearLayout) inflater.inflate(
                R.layout.smartapp_pulldown_compositserch, null, false);
        for (int i = 0; i < mPopupView.getChildCount(); i++) {
            mPopupView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        mPopupWindow = new BackkeyPopupWindow(getActivity(), mPopupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // With the flag set, exclude-words moves to the top button, the bottom one is hidden and
        // the fuzzy button appears; otherwise the layout's own visibility stands.
        if (mFuzzyBtnView) {

            mPopupView.findViewById(R.id.btn_exclude_words).setVisibility(
                    View.VISIBLE);
            mPopupView.findViewById(R.id.btn_exclude_words_btm).setVisibility(
                    View.GONE);
            mPopupView.findViewById(R.id.btn_fuzzy_search).setVisibility(
                    View.VISIBLE);
        }

        // Any dismissal, whether from a popup button, onPause or onDestroyView, sends
        // ENABLE_BACK_BUTTON with 0, the counterpart of the 1 that onClickMatchMethod may send
        // when the popup opens.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ParamSet param = new ParamSet();
                param.put("ENABLE_BACK_BUTTON", 0);
                getUIManager()
                        .getAppService()
                        .executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
                                        param));
            }
        });
        // Sets the initial pulldown labels and leaves OK disabled unless a keyword field already
        // holds text.
        updateView();

        return rootView;
    }

    /**
     * Drops listeners and view references and dismisses a showing popup. The static fuzzy flag is
     * reset so the next instance starts without it; mMatchMethod and mPopupView are not cleared
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOkButton.setOnClickListener(null);
        mOkButton = null;
        mCancelButton.setOnClickListener(null);
        mCancelButton = null;

        mViewMap = null;
        mList = null;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
        mFuzzyBtnView = false;
    }

    /**
     * Inflates one row and tags its left area, keyword field and pulldown with the item id, which
     * is how onClick, onEditorAction and openSoftKeyboard find the row again.
     */
    protected View createSearchItem(SearchItemId id) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.smartapp_g02_searchdetail_item, null);

        mListLeft = view.findViewById(R.id.list_left);
        mListLeft.setTag(id);
        mListLeft.setOnClickListener(this);

        TextView name = (TextView) view.findViewById(R.id.list_name);
        name.setText(getSearchItemText(id));

        BackKeyDetectableEditText keyword = (BackKeyDetectableEditText) view
                .findViewById(R.id.list_keyword);
        // Input type and filters are set before the text watcher is attached; the watcher gets the
        // item's byte limit, for example 8 for the user code.
        id.setupEditor(keyword);
        keyword.setTag(id);
        keyword.setOnEditorActionListener(this);
        keyword.addTextChangedListener(createTextWatcher(id.getMaxBytes(),
                keyword));
        keyword.setOnClickListener(this);

        LayoutUtil.changeRtlLayout(keyword);
        LayoutUtil.changeRtlLayout(view.findViewById(R.id.list_feedback));

        View pulldown = view.findViewById(R.id.list_pulldown);
        pulldown.setTag(id);
        pulldown.setOnClickListener(this);

        return view;
    }

    /**
     * Refreshes every row's pulldown label from mMatchMethod and enables OK if at least one
     * keyword field is non-empty; one filled field out of five is enough. Rows missing from
     * mViewMap are skipped.
     */
    protected void updateView() {
        boolean ok = false;
        for (SearchItemId id : getItemIds()) {
            View view = mViewMap.get(id);
            if (view != null) {
                EditText edit = (EditText) view.findViewById(R.id.list_keyword);
                if (!TextUtils.isEmpty(edit.getText())) {
                    ok = true;
                }
                TextView text = (TextView) view
                        .findViewById(R.id.list_pulldown_text);
                MatchMethod method = mMatchMethod.get(id);
                if (method != null) {
                    Object textId = MATCH_METHOD_TEXTID.get(method);
                    if (textId != null) {
                        text.setText((Integer) textId);
                    }
                }
            }
        }
        setViewEnabled(mOkButton, ok);
    }

    /**
     * ITEMID_NAME takes its label from the subclass; all other items use SEARCHITEM_TEXTID, and a
     * missing entry yields null.
     */
    protected CharSequence getSearchItemText(SearchItemId id) {
        Integer resId;
        if (AdSearchItemId.ITEMID_NAME == id) {
            resId = getMenunAddressNameTitle();
        } else {
            resId = SEARCHITEM_TEXTID.get(id);
        }
        return resId != null ? getResources().getText(resId) : null;
    }

    /**
     * Returns null for an item not in getItemIds.
     */
    protected MatchMethod getSelectedMatchMethod(SearchItemId id) {
        return mMatchMethod.get(id);
    }

    /**
     * Reads the keyword field rather than the read-only copy, so text typed but not yet confirmed
     * is included. Empty fields are left out, and after onDestroyView the map is empty. For
     * example, name "abc" with EXACT_MATCH and an empty mail field give one entry: ITEMID_NAME
     * mapped to ("abc", EXACT_MATCH).
     */
    protected Map<SearchItemId, Pair<String, MatchMethod>> getSearchConditions() {
        Map<SearchItemId, Pair<String, MatchMethod>> conditions = new HashMap<SearchItemId, Pair<String, MatchMethod>>();

        if (mViewMap != null) {
            for (SearchItemId id : getItemIds()) {
                View view = mViewMap.get(id);
                if (view != null) {
                    EditText edit = (EditText) view
                            .findViewById(R.id.list_keyword);
                    if (!TextUtils.isEmpty(edit.getText())) {
                        conditions
                                .put(id, Pair.create(edit.getText().toString(),
                                        mMatchMethod.get(id)));
                    }
                }
            }
        }
        return conditions;
    }

    /**
     * Handles the popup's buttons: it stores the tapped method for the item in mCurrentId,
     * refreshes the labels and dismisses in every case. Both exclude-words buttons store the same
     * method.
     */
    final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Buzzer.play(0);
            if (mCurrentId != null) {
                if (v.getId() == R.id.btn_beginning_word) {
                    mMatchMethod.put(mCurrentId, MatchMethod.BEGINNING_WORD);
                } else if (v.getId() == R.id.btn_end_word) {
                    mMatchMethod.put(mCurrentId, MatchMethod.END_WORD);
                } else if (v.getId() == R.id.btn_exact_match) {
                    mMatchMethod.put(mCurrentId, MatchMethod.EXACT_MATCH);
                } else if (v.getId() == R.id.btn_include_one_word) {
                    mMatchMethod.put(mCurrentId, MatchMethod.INCLUDE_ONE_WORD);
                } else if (v.getId() == R.id.btn_exclude_words) {
                    mMatchMethod.put(mCurrentId, MatchMethod.EXCLUDE_WORDS);
                } else if (v.getId() == R.id.btn_exclude_words_btm) {
                    mMatchMethod.put(mCurrentId, MatchMethod.EXCLUDE_WORDS);
                } else if (v.getId() == R.id.btn_fuzzy_search) {
                    mMatchMethod.put(mCurrentId, MatchMethod.FUZZY_SEARCH);
                }
                updateView();
            }
            // Dismissing also runs the dismiss listener, which sends the back-button request with
            // 0.
            mPopupWindow.dismiss();
        }
    };

    /**
     * Receives only non-empty keywords; onClick calls it only while OK is enabled and visible.
     */
    protected abstract void onClickOk(View v,
            Map<SearchItemId, Pair<String, MatchMethod>> conditions);

    /**
     * Closes the screen without reading the conditions.
     */
    protected void onClickCancel(View v) {
        Buzzer.play(0);
        closeSelf();
    }

    /**
     * Reopens a confirmed row for editing: it swaps the read-only copy back to the editor, seeds
     * the editor with the copy's text and opens the soft keyboard. It does nothing while a soft
     * keyboard is already open, so only one field is edited at a time.
     */
    protected void onClickLeftList(View v) {
        if (mViewMap != null) {
            Buzzer.play(0);
            if (v.getTag() instanceof SearchItemId) {
                SearchItemId item = (SearchItemId) v.getTag();
                View view = mViewMap.get(item);
                if (view != null && !getUIManager().isOpenSkb()) {
                    BackKeyDetectableEditText keyword = (BackKeyDetectableEditText) view
                            .findViewById(R.id.list_keyword);
                    NoWordWrapTextView feedback = (NoWordWrapTextView) view
                            .findViewById(R.id.list_feedback);
                    keyword.setVisibility(View.VISIBLE);
                    feedback.setVisibility(View.GONE);
                    keyword.setText(feedback.getText());
                    openSoftKeyboard(keyword);
                }
            }

        }
    }

    /**
     * Opens the popup for the tapped row's pulldown and selects the button for that row's current
     * method; a pulldown that is itself selected does not reopen it.
     */
    protected void onClickMatchMethod(View v) {
        Buzzer.play(0);
        if (v.getTag() instanceof SearchItemId) {
            mCurrentId = (SearchItemId) v.getTag();
            // Clears every button first so only the current method's button stays highlighted from
            // the previous opening.
            if (!v.isSelected()) {
                for (int i = 0; i < mPopupView.getChildCount(); i++) {
                    mPopupView.getChildAt(i).setSelected(false);
                }
                if (mMatchMethod.get(mCurrentId) == MatchMethod.BEGINNING_WORD) {
                    mPopupView.findViewById(R.id.btn_beginning_word)
                            .setSelected(true);
                } else if (mMatchMethod.get(mCurrentId) == MatchMethod.END_WORD) {
                    mPopupView.findViewById(R.id.btn_end_word).setSelected(true);
                } else if (mMatchMethod.get(mCurrentId) == MatchMethod.EXACT_MATCH) {
                    mPopupView.findViewById(R.id.btn_exact_match).setSelected(
                            true);
                } else if (mMatchMethod.get(mCurrentId) == MatchMethod.INCLUDE_ONE_WORD) {
                    mPopupView.findViewById(R.id.btn_include_one_word)
                            .setSelected(true);
                } else if (mMatchMethod.get(mCurrentId) == MatchMethod.EXCLUDE_WORDS) {
                    // Picks whichever exclude-words button onCreateView left visible for this flag
                    // state.
                    if (mFuzzyBtnView) {
                        mPopupView.findViewById(R.id.btn_exclude_words)
                                .setSelected(true);
                    } else {
                        mPopupView.findViewById(R.id.btn_exclude_words_btm)
                                .setSelected(true);
                    }
                } else if (mMatchMethod.get(mCurrentId) == MatchMethod.FUZZY_SEARCH) {
                    mPopupView.findViewById(R.id.btn_fuzzy_search)
                            .setSelected(true);
                }
                // Placed at fixed window coordinates, x from a dimension resource and y of 148; v
                // only supplies the window to attach to.
                mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources()
                        .getDimensionPixelSize(R.dimen.composite_search_popup_x), 148);
                // The back button is enabled for the popup only when the activity's back-key
                // setting is on, while the dismiss listener sends 0 either way.
                if (((SmartAppActivity) getUIManager()).getBackkeySetting()) {
                    ParamSet param = new ParamSet();
                    param.put("ENABLE_BACK_BUTTON", 1);
                    getUIManager()
                            .getAppService()
                            .executeCommand(
                                    new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
                                            param));
                }
            }
        }
    }

    /**
     * Looks up the row by the view's tag, so the view must be a tagged keyword field or left area.
     * It focuses the row's keyword field and asks the UI manager to open the soft keyboard with
     * that field, the row's left area and the field's input type.
     */
    void openSoftKeyboard(View view) {
        View keyword = mViewMap.get(view.getTag());
        if (keyword != null) {
            keyword.findViewById(R.id.list_keyword).requestFocus();
            getUIManager().openSkb(
                    (EditText) keyword.findViewById(R.id.list_keyword),
                    keyword.findViewById(R.id.list_left),
                    Integer.valueOf(((EditText) keyword.findViewById(R.id.list_keyword))
                            .getInputType()));
        }
    }

    /**
     * Closes the keyboard and removes focus from the field.
     */
    void closeSoftKeyboard(View view) {
        getUIManager().closeSkb();
        view.clearFocus();
    }

    /**
     * Asks the UI manager to close this fragment with the popup-close animation.
     */
    protected void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                        param));
    }

    /**
     * Called in onCreateView, updateView and getSearchConditions. Rows whose id later drops out
     * are ignored, and ids added later have no row and are skipped.
     */
    protected abstract SearchItemId[] getItemIds();

    /**
     * No extra actions or action receivers are registered for this screen.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    /**
     * Routes clicks by view id and ignores disabled or hidden views; this is how a disabled OK
     * button blocks onClickOk.
     */
    @Override
    public void onClick(View v) {
        if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
            if (v.getId() == R.id.popup_btok) {
                onClickOk(v, getSearchConditions());
            } else if (v.getId() == R.id.popup_btcancel) {
                onClickCancel(v);
            } else if (v.getId() == R.id.list_left) {
                onClickLeftList(v);
            } else if (v.getId() == R.id.list_pulldown) {
                onClickMatchMethod(v);
            } else if (v.getId() == R.id.list_keyword) {
                openSoftKeyboard(v);
            }
        }
    }

    /**
     * Confirms an edit on Done or Enter: it lets the subclass check the limit, copies the text
     * into the wrapped read-only view, closes the keyboard and hides the editor. It returns false
     * so the event is not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null when the action did not come from an Enter key, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.getTag() instanceof SearchItemId) {
                SearchItemId item = (SearchItemId) v.getTag();
                checkLimitValue(v, item);
                View view = mViewMap.get(item);
                if (view != null) {
                    BackKeyDetectableEditText keyword = (BackKeyDetectableEditText) view
                            .findViewById(R.id.list_keyword);
                    NoWordWrapTextView feedback = (NoWordWrapTextView) view
                            .findViewById(R.id.list_feedback);
                    // Copied after checkLimitValue has run, so the read-only view shows the field
                    // as it is after that check.
                    feedback.setTextWithWrap(keyword.getText());
                    closeSoftKeyboard(keyword);
                    keyword.setVisibility(View.GONE);
                    feedback.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }

    /**
     * Dismissing here makes the dismiss listener send the back-button request with 0 as the
     * fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Label resource for ITEMID_NAME, used instead of its SEARCHITEM_TEXTID entry.
     */
    protected abstract int getMenunAddressNameTitle();

    /**
     * Called on Done or Enter before the text is copied to the read-only view.
     */
    protected abstract void checkLimitValue(TextView v, SearchItemId item);

    /**
     * Attached to every keyword field, with that item's getMaxBytes value.
     */
    protected abstract TextWatcher createTextWatcher(int maxByte,
            EditText editText);

    /**
     * Applied to every item when the view is created.
     */
    protected abstract MatchMethod getInitMatchMethod();

    protected abstract MatchMethod[] getSupportedMatchMethod();
}
