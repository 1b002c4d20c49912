/*
 * Drives a search screen shown as a popup. Subclasses supply the adapter, the search itself, the
 * keywords and the counts, while this class runs a four-state machine (UNKNOWN, UNSEARCHED,
 * SEARCHING, SEARCHED) through procEvent. View creation sends ON_CREATE_VIEW and may start a
 * search at once. The start button sends START_SEARCH when startSearch accepts the typed text, and
 * a DataSetObserver on the adapter sends END_SEARCH once isLoading reports false. Each state's
 * entry and updateView decide which widgets show, reading the fragment's view fields through the
 * module argument. The edit box and a read-only feedback text trade places as the soft keyboard
 * opens and closes, and the text is copied across each time.
 */
package jp.co.velralio.advop.smartapp.ui.addressbook;

import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;

/**
 * Subclasses must have getSearchAdapter ready by onCreate, because the adapter is fetched there,
 * before any view exists.
 */
abstract public class SearchFragment extends SmartAppFragment {

    /**
     * Events fed to procEvent; each one is accepted by exactly one state, and every other state
     * ignores it through the base getNextState.
     */
    enum LocalEvent implements GenericId {
        ON_CREATE_VIEW,
        START_SEARCH,
        END_SEARCH,
        CLEAR_SEARCH,
    }

    /**
     * Local UIEvent
     */
    enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_CLOSE,
    }

    /**
     * Each constant overrides getNextState to accept a single event and defers all others to the
     * base version; the default entry only refreshes the view, so overriding states call
     * super.entry to keep that refresh.
     */
    enum LocalState implements StateBase<SearchFragment, NoException> {
        UNKNOWN {
            /**
             * @see StateBase#getNextState(java.lang.Object,
             *      jp.co.velralio.advop.smartapp.common.GenericId, java.lang.Object)
             */
            @Override
            public StateBase<SearchFragment, NoException> getNextState(
                    SearchFragment module, GenericId event, Object param) throws NoException {
                // The event is compared by identity, which works because LocalEvent constants are
                // enum singletons.
                return (event == LocalEvent.ON_CREATE_VIEW) ? UNSEARCHED : super.getNextState(
                        module, event, param);
            }
        },
        UNSEARCHED {
            @Override
            public StateBase<SearchFragment, NoException> getNextState(
                    SearchFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalEvent.START_SEARCH) ? SEARCHING : super.getNextState(module,
                        event, param);
            }

            @Override
            public void entry(SearchFragment module, Object param) throws NoException {
                // Results are cleared on every entry, but the edit and feedback texts are wiped
                // only when param is null, as from the clear button; procEventClearSearch passes a
                // non-null marker so the typed keyword survives.
                module.clearSearchResult();
                if (param == null) {
                    module.mEdit.setText("");
                    module.mFeedback.setTextWithWrap("");
                }
                // super.entry runs updateView, so the start button's enabled state reflects the
                // text just set; setupEdit then runs on the edit after that refresh.
                super.entry(module, param);
                module.setupEdit(module.mEdit);
            }

            @Override
            public void onShow(final SearchFragment module) {
                module.mEdit.setVisibility(View.VISIBLE);
                module.mFeedback.setVisibility(View.GONE);
                // While the keyboard is closed the feedback view holds the text, because
                // closeSoftKeyboard copies it there, so copying it back restores what was typed.
                module.mEdit.setText(module.mFeedback.getText());
                module.mEdit.requestFocus();
                // The keyboard is opened 50 ms later on a Handler bound to the current thread's
                // looper, after focus has been requested on the edit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        module.getUIManager().openSkb(
                                module.mEdit, module.mEditArea, module.mEdit.getInputType());
                    }
                }, 50L);
            }

            @Override
            public void updateView(final SearchFragment module) {
                super.updateView(module);
                module.mPluralText.setVisibility(View.INVISIBLE);
                module.mSingle.setVisibility(View.INVISIBLE);
                module.mPlural.setVisibility(View.INVISIBLE);
                module.mEditArea.setEnabled(true);
                module.mStart.setVisibility(View.VISIBLE);
                // Start is enabled only for non-empty text, for example "" gives disabled and "a"
                // gives enabled; it is re-evaluated only when updateView runs.
                module.setViewEnabled(module.mStart,
                        !TextUtils.isEmpty(module.mEdit.getText()));
                module.mResultCaption.setVisibility(View.GONE);
                module.mResultCount.setVisibility(View.GONE);
                module.mClear.setVisibility(View.GONE);
                module.mOkButton.setVisibility(View.VISIBLE);
            }
        },
        SEARCHING {
            @Override
            public StateBase<SearchFragment, NoException> getNextState(
                    SearchFragment module, GenericId event, Object param) throws NoException {
                return (event == LocalEvent.END_SEARCH) ? SEARCHED : super.getNextState(module,
                        event, param);
            }

            // SEARCHING is entered only from UNSEARCHED on START_SEARCH.
            @Override
            public void entry(SearchFragment module, Object param) throws NoException {
                // The view is refreshed first; closing the keyboard then swaps the edit for the
                // feedback text, and the progress overlay appears.
                super.entry(module, param);
                module.closeSoftKeyboard();
                module.dispProgress(true);

                SmartAppService service =  module.getUIManager().getAppService();
                SmartAppReset reset = service.getAppReset();
                // The reset timer is stopped with the SEARCH reason here, and SEARCHED.entry
                // restarts it with the same reason, so each search brackets the timer with one
                // stop and one start.
                reset.stopTimer(SmartAppReset.ResetStopReason.SEARCH);
            }

            @Override
            public void updateView(SearchFragment module) {
                super.updateView(module);
                module.mEdit.setVisibility(View.GONE);
                module.mFeedback.setVisibility(View.GONE);
                module.mEditArea.setEnabled(false);
                // The keyword label stays visible while the edit and feedback are hidden, so the
                // searched words remain on screen.
                updateKeyword(module);
                module.mStart.setVisibility(View.GONE);
                module.mResultCaption.setVisibility(View.GONE);
                module.mResultCount.setVisibility(View.GONE);
                module.mClear.setVisibility(View.GONE);
                module.mOkButton.setVisibility(View.VISIBLE);

                // OKボタンを無効かつグレーアウトするに設定
                KeyAvailability.setKeyAvailability(module.mOkButton, false);

                // Back is disabled together with OK while searching, and the activity is told to
                // refresh its back-button state; SEARCHED reverses both.
                KeyAvailability.setKeyAvailability(module.mBackButton, false);
                ((SmartAppActivity)module.getUIManager()).execChangeEnableBackButtonCommand();
            }
        },
        SEARCHED {
            @Override
            public StateBase<SearchFragment, NoException> getNextState(
                    SearchFragment module, GenericId event, Object param) throws NoException {
                // CLEAR_SEARCH is the only event that leaves SEARCHED, and it returns to
                // UNSEARCHED, whose entry clears the results.
                return (event == LocalEvent.CLEAR_SEARCH) ? UNSEARCHED : super.getNextState(module,
                        event, param);
            }

            @Override
            public void entry(SearchFragment module, Object param) throws NoException {
                // Unlike SEARCHING, the timer is started again and the progress overlay is hidden.
                super.entry(module, param);
                module.closeSoftKeyboard();
                module.dispProgress(false);

                SmartAppService service =  module.getUIManager().getAppService();
                SmartAppReset reset = service.getAppReset();
                reset.startTimer(SmartAppReset.ResetStopReason.SEARCH);
            }

            @Override
            public void updateView(SearchFragment module) {
                super.updateView(module);
                module.mEdit.setVisibility(View.GONE);
                module.mFeedback.setVisibility(View.GONE);
                module.mEditArea.setEnabled(false);
                updateKeyword(module);
                module.mStart.setVisibility(View.GONE);
                module.mResultCaption.setVisibility(View.VISIBLE);
                module.mResultCount.setVisibility(View.VISIBLE);
                // The count comes from the subclass at each refresh, so a later updateView shows a
                // changed count.
                module.mResultCount.setText(String.valueOf(module.getSearchResutCount()));
                // Clear appears only for a single-word search, where getKeywordList is null;
                // INVISIBLE rather than GONE keeps its layout space for keyword lists.
                module.mClear.setVisibility(module.getKeywordList() == null ? View.VISIBLE
                        : View.INVISIBLE);
                module.mOkButton.setVisibility(View.VISIBLE);

                // OKボタンを有効にするに設定
                KeyAvailability.setKeyAvailability(module.mOkButton, true);

                KeyAvailability.setKeyAvailability(module.mBackButton, true);
                ((SmartAppActivity)module.getUIManager()).execChangeEnableBackButtonCommand();
            }
        };

        @Override
        public StateBase<SearchFragment, NoException> getNextState(
                SearchFragment module, GenericId event, Object param) throws NoException {
            // Null means this state defines no transition for the event.
            return null;
        }

        @Override
        public void entry(SearchFragment module, Object param) throws NoException {
            updateView(module);
        }

        @Override
        public void exit(SearchFragment module, Object param) throws NoException {
        }

        /**
         * Only UNSEARCHED overrides this, so resuming in SEARCHING or SEARCHED does not reopen the
         * keyboard.
         */
        public void onShow(SearchFragment module) {
        }

        public void updateView(final SearchFragment module) {
            // The selection counter is shared by every state, because each override calls
            // super.updateView first.
            if (module.isDispSelectedCount()) {
                module.mSelectCaption.setVisibility(View.VISIBLE);
                module.mSelectCount.setVisibility(View.VISIBLE);
                module.mSelectCount.setText(String.valueOf(module.getSelectedEntryCount()));
            } else {
                module.mSelectCaption.setVisibility(View.GONE);
                module.mSelectCount.setVisibility(View.GONE);
            }
        }

        void updateKeyword(SearchFragment module) {
            if (module.getKeywordList() != null) {
                // A keyword list such as ["abc", "xyz"] is shown as "(abc,xyz)".
                String keywords = "(" + TextUtils.join(",",module.getKeywordList()) + ")";
                module.mPlural.setTextWithWrap(keywords);
                module.mSingle.setVisibility(View.INVISIBLE);
                module.mPluralText.setVisibility(View.VISIBLE);
                module.mPlural.setVisibility(View.VISIBLE);
            } else {
                // A single-word search shows the edit's current text instead of a list.
                module.mSingle.setTextWithWrap(module.mEdit.getText());
                module.mSingle.setVisibility(View.VISIBLE);
                module.mPluralText.setVisibility(View.INVISIBLE);
                module.mPlural.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*********************************************************************
     * member
     *********************************************************************/
    boolean mListShown = true;
    /**
     * Starts as UNKNOWN, so ON_CREATE_VIEW is the only event that moves it first.
     */
    LocalState mState = LocalState.UNKNOWN;

    private TextWatcher mTextWatcher;

    /*********************************************************************
     * Common UI
     *********************************************************************/

    ListAdapter mAdapter;

    /**
     * Assigned only when isShowBackButton is true.
     */
    View mBackButton;
    /**
     * EditText
     */
    BackKeyDetectableEditText mEdit;
    KeyListener mKeyListener;
    String mBeforeText;
    /**
     * TextBox
     */
    NoWordWrapTextView mFeedback;
    TextView mSelectCaption;
    TextView mSelectCount;
    View mOkButton;
    View mCancelButton;
    /**
     * Button
     */
    View mStart;
    View mClear;
    View mResultCaption;
    /**
     * 検索結果表示
     */
    TextView mResultCount;

    /**
     * EditEreaクリック
     */
    RelativeLayout mEditArea;

    /**
     * 検索ワード表示(単数)
     */
    NoWordWrapTextView mSingle;
    /**
     * 検索ワード表示(複数)
     */
    TextView mPluralText;
    NoWordWrapTextView mPlural;
    /**
     * ListView
     */
    GridViewWithHeaderAndFooter mList;

    /**
     * ProgressBar Layout
     */
    View mProgress;


    /*********************************************************************
     * lifecycle
     *********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unused")
        Bundle args = getArguments();

        // The observer registered here spans every view the fragment creates and is removed only
        // in onDestroy, so it can fire while no view exists.
        mAdapter = getSearchAdapter();
        mAdapter.registerDataSetObserver(mDataSetObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The observer is unregistered while mAdapter is still set; nulling first would make this
        // call fail.
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;
    }

    /**
     * プログレス表示設定
     *
     * @param dispProgress
     *            true:表示 false:非表示
     */
    private void dispProgress(boolean dispProgress) {
        if (!dispProgress) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartapp_g02_search, container, false);

        // タイトルバー
        TextView title;
        // The title lands in a different view depending on whether a back button is shown.
        if (isShowBackButton()) {
            // backボタンあり
            mBackButton = view.findViewById(R.id.btn_back);
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(mOnClickBack);
            // Passed to registBackkey in addition to having its own click listener.
            registBackkey(mBackButton);
            title = (TextView) view.findViewById(R.id.popup_title_back);
            title.setVisibility(View.VISIBLE);
        } else {
            // backボタンなし
            title = (TextView) view.findViewById(R.id.popup_title);
        }
        title.setText(getTitle());

        mEdit = (BackKeyDetectableEditText) view.findViewById(R.id.search_edit);
        // The watcher is built from getMaxBytes and kept in a field, so onDestroyView can remove
        // the same instance.
        mTextWatcher = createTextWatcher(getMaxBytes(), mEdit);
        mEdit.addTextChangedListener(mTextWatcher);
        mEdit.setOnEditorActionListener(mOnEditorAction);

        mFeedback = (NoWordWrapTextView) view.findViewById(R.id.search_feedback);
        mEditArea = (RelativeLayout) view.findViewById(R.id.search_edit_area);
        // The whole edit area reacts to clicks, which swap in the edit and open the keyboard;
        // SEARCHING and SEARCHED disable this area.
        mEditArea.setOnClickListener(mOnClickEditText);
        mPluralText = (TextView) view.findViewById(R.id.search_plural_search_word);
        mSingle = (NoWordWrapTextView) view.findViewById(R.id.search_search_word_single);
        mPlural = (NoWordWrapTextView) view.findViewById(R.id.search_search_word_plural);

        mStart = view.findViewById(R.id.search_start);
        mStart.setOnClickListener(mOnClickStart);

        mResultCaption = view.findViewById(R.id.search_resultcaption);
        mResultCount = (TextView) view.findViewById(R.id.search_result);

        mClear = view.findViewById(R.id.search_clear);
        mClear.setOnClickListener(mOnClickClear);

        mOkButton = view.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(mOnClickOk);
        mCancelButton = view.findViewById(R.id.popup_btcancel);
        // キャンセルボタンは使わない
        mCancelButton.setVisibility(View.GONE);

        mSelectCaption = (TextView) view.findViewById(R.id.search_selectcaption);
        mSelectCount = (TextView) view.findViewById(R.id.search_selectcount);

        // in RTL, align the counts to the view start
        if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
            // In right-to-left layouts both counts align to the view start.
            mResultCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mSelectCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        mList = (GridViewWithHeaderAndFooter) view.findViewById(android.R.id.list);
        // The footer is inflated with the application context and without a parent, then added
        // below the list items.
        View footerView = LayoutInflater.from(
                getActivity().getApplicationContext())
                .inflate(R.layout.listview_footer_41, null, false);
        mList.addFooterView(footerView);
        mList.setAdapter(mAdapter);

        // Only in RTL on versions before Lollipop is the spacing touched: a requested -8 becomes
        // 8, while 0 or positive values stay unchanged.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // in RTL before Lollipop, apply a negative requested horizontal spacing as positive
            if (mList.getRequestedHorizontalSpacing() < 0) {
                mList.setHorizontalSpacing(-mList.getRequestedHorizontalSpacing());
            }
        }

        mList.setOnItemClickListener(mOnItemClick);

        mProgress = view.findViewById(android.R.id.progress);
        // The progress overlay starts hidden; only SEARCHING.entry shows it.
        dispProgress(false);

        // Every view field must already be assigned at this point, because UNSEARCHED.entry and
        // updateView use mEdit, mFeedback, mStart and the other widgets.
        procEvent(LocalEvent.ON_CREATE_VIEW, null);
        if (!isLoading()) {
            procEvent(LocalEvent.END_SEARCH, null);
        }

        // start search
        if (startSearch(null)) {
            // startSearch(null) lets the subclass start a search before anything is typed; only a
            // true result moves UNSEARCHED to SEARCHING.
            procEvent(LocalEvent.START_SEARCH, null);
        }

        // change layout direction if RTL
        LayoutUtil.changeRtlLayout(mEdit);
        LayoutUtil.changeRtlLayout(mFeedback);
        LayoutUtil.changeRtlLayout(mPluralText);
        LayoutUtil.changeRtlLayout(mSingle);
        LayoutUtil.changeRtlLayout(mPlural);
        // The edit, the feedback view and the keyword labels get RTL handling after the state
        // machine has set their texts.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The keyboard is closed before mEdit is nulled, because closeSoftKeyboard reads mEdit and
        // mFeedback.
        closeSoftKeyboard();
        mEdit.setKeyListener(null);
        mEdit.setEnabled(false);
        mEdit.removeTextChangedListener(mTextWatcher);
        mEdit.setOnFocusChangeListener(null);
        mEdit.setOnEditorActionListener(null);
        // Once mEdit is null, the adapter observer stops sending END_SEARCH until a new view is
        // created.
        mEdit = null;

        mStart.setOnClickListener(null);
        mStart = null;

        mResultCaption = null;

        mResultCount = null;

        mClear.setOnClickListener(null);
        mClear = null;

        mOkButton.setOnClickListener(null);
        mOkButton = null;

        // Only the list is detached; the adapter and its observer stay until onDestroy.
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mProgress = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current state's onShow runs on every resume, so returning to an unsearched screen
        // refocuses the edit and reopens the keyboard.
        mState.onShow(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*********************************************************************
     * UI
     *********************************************************************/

    /**
     * OKボタン
     */
    final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button listener acts only when its view is both enabled and visible.
            if(view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                onClickOk();
            }
        }
    };

    /**
     * キャンセルボタン
     */
    final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                onClickCancel();
            }
        }
    };

    /**
     * backKey
     */
    final View.OnClickListener mOnClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                // The back button sounds Buzzer.play(0) before onClickBack runs; OK gives no
                // sound.
                Buzzer.play(0);
                onClickBack();
            }
        }
    };

    /**
     * スタートボタン
     */
    final View.OnClickListener mOnClickStart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                Buzzer.play(0);
                // The current edit text goes to startSearch; a false result leaves the state
                // unchanged.
                if (startSearch(mEdit.getText())) {
                    procEvent(LocalEvent.START_SEARCH, null);
                }
            }
        }
    };

    /**
     * クリアボタン
     */
    final View.OnClickListener mOnClickClear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                Buzzer.play(0);
                // The null param makes UNSEARCHED.entry wipe both the edit and the feedback text.
                procEvent(LocalEvent.CLEAR_SEARCH, null);
            }
        }
    };

    /**
     * リストタップ
     */
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on disabled item views are ignored, so the subclass can disable entries through
            // its adapter.
            if (view.isEnabled()) {
                onClickEntry(position, id);
            }
        }
    };

    /**
     * ソフトキーボード入力後のイベントリスナー OKボタンブロック
     * <p>
     * KeyEventがNULLの場合もあるため、TextView.actionIdを参照する必要がある
     */
    final TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView field, int actionId, KeyEvent event) {
            // IME_ACTION_DONE is checked by id because the KeyEvent may be null; a non-null Enter
            // key event is accepted too.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                checkLimitValue(field);
                closeSoftKeyboard();
            }
            // Returning false reports the action as not consumed, so the editor's default handling
            // still runs.
            return false;
        }
    };

    /**
     * EditText選択
     */
    final View.OnClickListener mOnClickEditText = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only when the keyboard is closed, copying the feedback text back into the edit
            // before opening it.
            if (!getUIManager().isOpenSkb()) {
                mEdit.setVisibility(View.VISIBLE);
                mFeedback.setVisibility(View.GONE);
                mEdit.setText(mFeedback.getText());
                openSoftKeyboard();
            }
        }
    };

    /*********************************************************************
     * procEvent
     *********************************************************************/
    boolean mSkip = false;

    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The list is shown when loading has finished or the adapter already has items; for
            // example, loading with an empty adapter gives false. setListShown then refreshes the
            // view.
            setListShown(!isLoading() || !mAdapter.isEmpty());
            // END_SEARCH is sent on every data change once loading is over, while the view exists.
            // Only SEARCHING accepts it, so later changes in other states do not move the state.
            if(!isLoading() && mEdit != null){
                // The mEdit check limits END_SEARCH to periods when a view exists.
                procEvent(LocalEvent.END_SEARCH, null);
            }
        }
    };

    @SuppressWarnings("unchecked")
    void procEvent(GenericId id, Object param) {
        try {
            // The returned state replaces mState; the cast holds because every LocalState
            // transition returns a LocalState constant.
            mState = (LocalState) StateBase.StateUtils.procStateEvent(this, mState, id, param);
        } catch (NoException ex) {
            // unintended exceptions don't be thrown.
        }
    }

    void setListShown(boolean listShown) {
        mListShown = listShown;
        // getView is null before onCreateView returns and after the view is destroyed, and
        // updateView would then read null widgets.
        if (getView() != null) {
            mState.updateView(this);
        }
    }

    /*********************************************************************
     * util
     *********************************************************************/
    protected void closeAll() {
        // Sends a request to close the whole popup window with the popup-close animation.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
    }

    protected void closeSelf() {
        ParamSet param = new ParamSet();
        // Passing this fragment as FRAGMENT asks the UI manager to close only this screen.
        param.put("FRAGMENT", this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    void openSoftKeyboard() {
        // Does nothing if the keyboard is already open.
        if (!getUIManager().isOpenSkb()) {
            getUIManager().openSkb(mEdit, mEditArea, mEdit.getInputType());
        }
    }

    protected void closeSoftKeyboard() {
        // Acts only when the keyboard is open: the edit is hidden and its text is copied into the
        // feedback view, which shows the text while the keyboard is closed.
        if (getUIManager().isOpenSkb()) {
            getUIManager().closeSkb();
            mEdit.setVisibility(View.GONE);
            mFeedback.setVisibility(View.VISIBLE);
            mFeedback.setTextWithWrap(mEdit.getText());
        }
    }

    protected void updateView() {
        if (getView() != null) {
            mState.updateView(this);
        }
    }

    protected void procEventClearSearch() {
        // The non-null marker takes UNSEARCHED.entry past its text wipe, so the results clear but
        // the typed keyword stays.
        procEvent(LocalEvent.CLEAR_SEARCH, "LDAP_AUTH_CLEAR");
    }

    protected void procEventStartSearch() {
        // Sends the same event as the start button, but without calling startSearch, so the
        // subclass has already begun the search.
        procEvent(LocalEvent.START_SEARCH, null);
    }

    /**
     * 検索タイトルを取得する。
     *
     * @return 検索タイトル
     */
    protected abstract CharSequence getTitle();

    /**
     * 画期左上に戻るボタンが必要な場合はtrueを返す
     *
     * @return true=戻るボタンが必要 false=戻るボタンが不要
     */
    protected abstract boolean isShowBackButton();

    /**
     * バイト制限を行うTextWatcherを作成する。
     *
     * @param maxLength
     *            最大文字数
     * @param editText
     *            編集対象のエディットテキスト
     * @return TextWatcher
     */
    abstract protected TextWatcher createTextWatcher(int maxLength, EditText editText);


    /**
     * 検索が中な場合trueを返す。
     *
     * @return 検索中の場合にtrueを返却する。
     */
    abstract protected boolean isLoading();

    /**
     * スタートボタン押下時に呼び出される。
     *
     * @param text
     *            入力された検索ワード
     * @return 成功した場合は true、失敗した場合は false
     */
    abstract protected boolean startSearch(CharSequence text);

    /**
     * 検索結果をクリアする
     */
    abstract protected void clearSearchResult();

    /**
     * 検索アダプタを取得する
     *
     * @return BaseAdapter
     */
    abstract protected BaseAdapter getSearchAdapter();

    /**
     * 選択数を表示するか、否か
     *
     * @return true=選択数表示、false=非表示
     */
    abstract protected boolean isDispSelectedCount();

    /**
     * 選択済みのエントリー数を返す。
     *
     * @return 選択済みのエントリー数を返す。
     */
    abstract protected int getSelectedEntryCount();

    /**
     * 検索結果件数を返す。
     *
     * @return 検索結果件数を返す。
     */
    abstract protected int getSearchResutCount();

    /**
     * 複数の検索キーワードを返す。単一の検索ワードの場合はnullを返す。
     *
     * @return キーワードのリスト、またはnull
     */
    abstract protected List<CharSequence> getKeywordList();

    /**
     * Called on every UNSEARCHED entry, after the view refresh, so each return from a search
     * reconfigures the edit.
     */
    abstract protected void setupEdit(EditText editText);

    /**
     * EditTextに最大文字数を返却する
     *
     * @return 最大文字数
     */
    abstract protected int getMaxBytes();

    /**
     * 検索結果からアイテムをタップした時の動作を定義する。
     *
     * @param position
     *            アイテムの位置
     * @param id
     *            アイテムの固有のIDを指定する。
     */
    abstract protected void onClickEntry(int position, long id);

    /**
     * Okボタン押した時の動作を定義する。
     */
    abstract protected void onClickOk();

    /**
     * キャンセルボタン押した時の動作を定義する
     */
    abstract protected void onClickCancel();

    /**
     * 入力された検索ワードの文字数をチェックする。 文字数が最大文字数以内ならば何も処理をしないで終了する。 <br>
     * 文字数が最大文字数を超えていれば、末尾の文字から文字数が最大文字数以内に収まる分だけを残して残りの文字は消す。
     *
     * @param field
     */
    abstract protected void checkLimitValue(TextView field);

    /**
     * Called from the back button listener after Buzzer.play(0), and only while that button is
     * enabled and visible.
     */
    protected abstract void onClickBack();

}
