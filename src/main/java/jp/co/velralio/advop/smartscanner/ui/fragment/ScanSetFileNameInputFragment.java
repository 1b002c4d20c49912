/*
 * Runs a popup that edits three scan file-name settings as list rows: the base file name, the
 * start number for single-page files, and whether a date is appended. onCreateView copies the
 * current values from the job-setting holder into UiData rows, and the adapter draws each row as
 * either a text value or a radio toggle. Tapping a text row overlays an EditText on it and opens
 * the soft keyboard through the UI manager. The Done or Enter key, or the TextWatcher on an
 * over-long name, validates the input, writes it into the row's UiData and hides the editor. The
 * date toggle is written to the holder as soon as it is tapped; OK copies every row into the
 * holder, Cancel resets the holder, and both then ask for the job settings to be refreshed and the
 * popup closed.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;

public class ScanSetFileNameInputFragment extends SmartAppFragment {

    /**
     * Rows are built in this order. The start-number row is skipped when the job has no supported
     * start-number range, so row positions are not fixed and every handler finds rows by res_id
     * instead.
     */
    private static final int[] RES_IDS = { R.string.txid_scan_b_box_file_name_title,                        // ファイル名
            R.string.txid_scan_b_set_file_name_start_num,                   // 開始番号
            R.string.txid_scan_b_set_file_name_add_date,                    // 日付を追加
    };

    /**
     * Maps the configured single-page digit setting to the start-number length; any other string
     * falls back to 4 in onCreateView. The keys are compile-time constants, so their values are
     * already available here even though they are declared further down.
     */
    private static final Map<String, Integer> START_NO_DIGITS_MAP = new HashMap<String, Integer>() {
        {
            put(fourDigit, 4);
            put(eightDigit, 8);
        }
    };

    /**
     * Result codes of checkFileName.
     */
    private static final int FILE_NAME_CHECK_OK = 0;
    private static final int MATCH_NG_CHAR_FILE_NAME = 1;
    private static final int RANGE_NG_FILE_NAME = 2;

    /**
     * MAX_FILENAME_RANGE only seeds mMaxFileName until onCreateView reads the job's supported
     * range. The timestamp cap replaces that limit whenever Add date is on, both while editing and
     * when the toggle is switched on.
     */
    public static final int MAX_FILENAME_RANGE = 64;
    public static final int MAX_FILENAME_RANGE_FOR_TIME_STAMP = 51; // 日付追加時
    /**
     * checkFileName rejects a name containing any of these characters, and also a name that starts
     * or ends with a period.
     */
    private static final char[] MATCH_NG_CHARACTER_FILE_NAME = { '\\', '/', '\'', ':',
            '*', '?', '<', '>', '|', '\"' };
    private static final String fourDigit = "4digits";
    private static final String eightDigit = "8digits";

    /**
     * isCheckStartNo compares the whole input with entry i while it looks at character i, so at
     * the last character it meets the all-zero string of the same length. Every all-zero input
     * such as "000" is therefore rejected, while "010" passes.
     */
    private static final String[] checkStartNoDigitsNg = { "0", "00", "000", "0000",
            "00000", "000000", "0000000", "00000000" };
    /**
     * Zero-prefix tables indexed by input length minus one: a 1-digit value gets the longest
     * prefix, so "7" becomes "00000007" or "0007". Callers must pass a length from 1 up to one
     * less than the digit count, otherwise the index falls outside the table.
     */
    private static final String[] addStartNoEightDigit = { "0000000", "000000", "00000",
            "0000", "000", "00", "0" };
    private static final String[] addStartNoFourDigit = { "000", "00", "0" };

    private ScanSetFileNameInputAdapter mAdapter;
    private ImageView mBtnOk;
    private ImageView mBtnCancel;
    private View mRootView;

    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    private ScanConfigurationDataHolder mScanConfigurationDataHolder;
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * The watcher currently attached to the file-name editor, kept so it can be detached before a
     * new one is added.
     */
    private TextWatcher mTextWatcher = null;
    /**
     * Allowed length range for a typed start number. mMaxDigit is replaced in onCreateView from
     * the configured digit setting.
     */
    private int mMinDigit = 1;
    private int mMaxDigit = 4;
    private int mMaxFileName = MAX_FILENAME_RANGE;

    /**
     * The arguments are empty; all state is read from the application's holders in onCreateView.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ScanSetFileNameInputFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the popup and wires OK and Cancel first, because the list lookup below reads
        // mRootView.
        setUpFileNameSetting(container, inflater);
        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // The holders are shared application state. This fragment reads the current job settings
        // from them and writes back into the job-setting holder on a toggle, OK or Cancel.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
                .getApplication())
                .getJobSettingHolder();
        mScanConfigurationDataHolder = (ScanConfigurationDataHolder) ((SmartScanApplication) getActivity()
                .getApplication()).getConfigurationDataHolder();
        mAuthSettingDataHolder = ((SmartScanApplication) getActivity().getApplication())
                .getAuthSettingDataHolder();

        // An unknown or missing digit setting leaves the start number at 4 digits.
        Integer maxDigit = START_NO_DIGITS_MAP.get(mScanConfigurationDataHolder.getScanConfig()
                .getSinglePageFilesDigits());
        if (maxDigit != null)
            mMaxDigit = maxDigit;
        else
            mMaxDigit = 4;
        // Each time the view is created, the file-name cap is taken from the job's supported
        // range, overriding the 64 default.
        mMaxFileName = mScanJobSettingDataHolder.getSupportedFileNameRange().getMaxLength();
        List<UiData> list = new ArrayList<>();
        for (int resId : RES_IDS) {
            switch (resId) {
                case R.string.txid_scan_b_box_file_name_title: { // ファイル名
                    list.add(new UiData(resId, mScanJobSettingDataHolder.getSelectedFileName()));
                }
                    break;

                // The start number is shown already zero-padded, so a stored "12" appears as
                // "0012" under the 4-digit setting. The row is disabled while multi-page output is
                // selected.
                case R.string.txid_scan_b_set_file_name_start_num: { // 開始番号
                    if (mScanJobSettingDataHolder.getSupportedStartNoRange() != null) {
                        UiData startNum = new UiData(
                                resId,
                                getSetUpStartNo(mScanJobSettingDataHolder.getSelectedStartNo()));
                        if (mScanJobSettingDataHolder.getSelectedMultiPageFormat())
                            startNum.is_enable = false;
                        list.add(startNum);
                    }
                }
                    break;

                // Add date is disabled while the selected file name is null or empty; the editor
                // handlers later re-enable or disable it as the name changes.
                case R.string.txid_scan_b_set_file_name_add_date: { // 日付を追加
                    UiData date = new UiData(resId,
                            mScanJobSettingDataHolder.getSelectedFileNameTimeStamp());
                    if (mScanJobSettingDataHolder.getSelectedFileName() == null
                            || mScanJobSettingDataHolder.getSelectedFileName().length() == 0)

                        date.is_enable = false;
                    list.add(date);
                }
                    break;

            }
        }

        mAdapter = new ScanSetFileNameInputAdapter(getActivity(), list);

        final ListView listView = (ListView) mRootView.findViewById(R.id.listview_1row);
        listView.setAdapter(mAdapter);
        // The list height is 92 pixels per row, so it follows how many rows were actually added
        // (two or three).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ((Integer) (list.size() * 92)));
        listView.setLayoutParams(params);
        // Redraws the rows unless the soft keyboard is open, so an EditText being typed into is
        // not rebound. The touch listener decides when to run it.
        Runnable r = new Runnable() {
            public void run() {
                if (!getUIManager().isOpenSkb())
                    mAdapter.notifyDataSetChanged();
            }
        };

        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            listView.setOnTouchListener(mListViewOntouchListener);
        }

        // Taps are ignored while the keyboard is open, so only one row is edited at a time.
        // Disabled rows do not reach this listener because the adapter reports them as not
        // enabled.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UiData data = (UiData) mAdapter.getItem(position);
                Buzzer.play(0);
                if (getUIManager() != null && !getUIManager().isOpenSkb()) {
                    if (data.res_id == R.string.txid_scan_b_set_file_name_add_date) { // 日付を追加
                                                                                    // (ラジオボタン)

                        if ((boolean) data.value) {
                            data.value = false;
                        } else {
                            data.value = true;
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                UiData fileName = (UiData) mAdapter.getItem(i);
                                if (fileName.res_id == R.string.txid_scan_b_box_file_name_title) {
                                    fileName.value = StringUtils.changeLimitValue(
                                            fileName.value.toString(),
                                            MAX_FILENAME_RANGE_FOR_TIME_STAMP,
                                            false);
                                }
                            }
                        }

                        mScanJobSettingDataHolder
                                .setSelectedFileNameTimeStamp((boolean) data.value);
                        mAdapter.notifyDataSetChanged();

                    } else { // その他リスト
                        // For a text row, a fresh EditText is inflated on each tap and overlaid on
                        // the tapped row. It is stored in the row's ViewHolder so the adapter and
                        // the editor listener can reach it.
                        ViewHolder holder = (ViewHolder) view.getTag();
                        int type = 0;
                        InputFilter[] filters = null;

                        holder.text_input = (ScanBackKeyDetectableEditText) getActivity()
                                .getLayoutInflater().inflate(R.layout.manual_input, null)
                                .findViewById(R.id.item_manual_edit);

                        // The file-name cap is the job's supported length, or 51 while Add date is
                        // on.
                        int max = mMaxFileName;

                        // ファイル名入力フィルタ
                        if (data.res_id == R.string.txid_scan_b_box_file_name_title) {
                            type = InputType.TYPE_CLASS_TEXT;

                            if (mScanJobSettingDataHolder.getSelectedFileNameTimeStamp()) {
                                max = MAX_FILENAME_RANGE_FOR_TIME_STAMP;
                            }

                            // 文字制限は各文字ごとで行うのでTextWatcherを使用
                            if (mTextWatcher != null)
                                holder.text_input.removeTextChangedListener(mTextWatcher);
                            // For names, only the locale filter is set, built from the input
                            // method manager service.
                            filters = new InputFilter[] {
                                    new InputFilterUtility.LocaleFilter(
                                            (InputMethodManager) getActivity()
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                            };

                            // The watcher receives the row's UiData and displayed TextView, so it
                            // can write a trimmed value straight back and close the editor itself.
                            mTextWatcher = createTextWatcher(data, max, holder.text_input,
                                    holder.text_value);
                            holder.text_input.addTextChangedListener(mTextWatcher);

                        } else { // 開始番号入力フィルタ
                            // Start numbers use the phone keypad, a length filter of the
                            // configured digit count and a digits-only filter.
                            type = InputType.TYPE_CLASS_PHONE;
                            filters = new InputFilter[] {
                                    new InputFilter.LengthFilter(mMaxDigit),
                                    new InputFilterUtility.NumberFilter()
                            };
                        }

                        holder.text_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24); // 24px
                        // The editor starts with the row's displayed text, which is also what the
                        // editor listener restores on invalid input.
                        holder.text_input.setText(holder.text_value.getText());
                        holder.text_input.setFilters(filters);
                        holder.text_input.setVisibility(View.VISIBLE);
                        holder.text_value.setVisibility(View.GONE);

                        // 確定キー押下時の処理
                        holder.text_input
                                .setOnEditorActionListener(new OnEditorActionListener(data, holder,
                                        view));

                        // The editor is 305 pixels wide and placed 24 pixels from the top and 353
                        // pixels from the start edge. The start and end margins are swapped when
                        // the layout direction is 1, right-to-left.
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                305,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.setMargins(353, 24, 0, 0);
                        int layoutDirection = SmartAppApplication.getContext().getResources()
                                .getConfiguration().getLayoutDirection();
                        if (1 == layoutDirection) {
                            param.setMarginStart(0);
                            param.setMarginEnd(353);
                        } else {
                            param.setMarginStart(353);
                            param.setMarginEnd(0);
                        }

                        LayoutUtil.changeRtlLayout(holder.text_input);
                        ((RelativeLayout) view).addView(holder.text_input, param);
                        // The keyboard is opened with the editor, the row's background image and
                        // the input type chosen above.
                        getUIManager().openSkb(holder.text_input, holder.image_back, type);

                        // Start-number text is fully selected, so typing replaces the padded
                        // value.
                        if (type == InputType.TYPE_CLASS_PHONE) {
                            holder.text_input.selectAll();
                        }
                    }
                }
            }
        });

        return mRootView;
    }

    private void setUpFileNameSetting(ViewGroup container, LayoutInflater inflater) {
        // Inflates the popup frame, hooks both buttons to the shared click handler and sets the
        // title. It must run before anything uses mRootView.
        mRootView = inflater.inflate(R.layout.c_popup02_1pain_list1, container, false);
        mBtnOk = (ImageView) mRootView.findViewById(R.id.pop_ok_back);
        mBtnOk.setOnClickListener(mOnClickListener);
        mBtnCancel = (ImageView) mRootView.findViewById(R.id.pop_release_back);
        mBtnCancel.setOnClickListener(mOnClickListener);
        ((TextView) mRootView.findViewById(R.id.pop_title))
                .setText(R.string.txid_scan_b_box_file_name_title);
    }

    /**
     * One list row. res_id is the row's title string and is how every handler identifies the row.
     * value is a String for the name and start number and a Boolean for Add date. is_enable drives
     * both the adapter's isEnabled and the key availability of the drawn row.
     */
    private class UiData {
        int res_id;

        Object value;

        boolean is_enable = true;

        public UiData(int res_id, Object value) {
            this.res_id = res_id;
            this.value = value;
        }
    }

    /**
     * Views of one row, cached as the row view's tag. text_input stays null until the row is first
     * tapped for editing.
     */
    private class ViewHolder {
        ImageView image_back;

        ImageView image_radio;

        ImageView image_line;

        ImageView image_popup;

        TextView text_margin;

        TextView text_title;

        NoWordWrapTextView text_value;

        ScanBackKeyDetectableEditText text_input;
    }

    /**
     * Shared by OK and Cancel. Touch is disabled first so that a second press is ignored; this
     * handler does not re-enable it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getUIManager() != null && getUIManager().isTouchable()) {
                getUIManager().setTouchable(false); // for disabling dual press
                Buzzer.play(0);
                switch (v.getId()) {
                    case R.id.pop_ok_back:
                        // OK copies every row back into the holder, including values already
                        // normalised by the editor handlers.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            UiData data = (UiData) mAdapter.getItem(i);
                            if (data.res_id == R.string.txid_scan_b_box_file_name_title) { // ファイル名
                                mScanJobSettingDataHolder.setSelectedFileName(data.value.toString());
                            } else if (data.res_id == R.string.txid_scan_b_set_file_name_start_num) { // 開始番号
                                mScanJobSettingDataHolder.setSelectedStartNo(data.value.toString());
                            } else if (data.res_id == R.string.txid_scan_b_set_file_name_add_date) { // 日付を追加
                                mScanJobSettingDataHolder
                                        .setSelectedFileNameTimeStamp((boolean) data.value);
                            }
                        }
                        break;
                    case R.id.pop_release_back:
                        // Cancel clears the settings rather than restoring the values shown on
                        // open: an empty name, the padded minimum start number and no date.
                        mScanJobSettingDataHolder.setSelectedFileName("");
                        mScanJobSettingDataHolder.setSelectedStartNo(getInitialStartNo());
                        mScanJobSettingDataHolder.setSelectedFileNameTimeStamp(false);
                        break;
                }

                // Both buttons then request a job-setting refresh and close the popup with the
                // popup-close animation.
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                ParamSet param = new ParamSet();
                param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);

                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
            }
        }
    };

    /**
     * Returns null when the job has no start-number range. Otherwise it returns the range minimum
     * zero-padded, so "1" becomes "0001" under the 4-digit setting. When padding applies, the
     * minimum must be 1 to mMaxDigit-1 characters long.
     */
    private String getInitialStartNo() {
        String defaultData = null;

        if (mScanJobSettingDataHolder.getSupportedStartNoRange() == null)
            return defaultData;

        String checkDigit = mScanConfigurationDataHolder.getScanConfig()
                .getSinglePageFilesDigits();
        defaultData = mScanJobSettingDataHolder.getSupportedStartNoRange()
                .getMinValue();
        if (defaultData.length() != mMaxDigit) {
            if (checkDigit.equals(fourDigit)) { // 4桁0埋め
                defaultData = addStartNoFourDigit[defaultData.length() - 1]
                        + defaultData;
            } else if (checkDigit.equals(eightDigit)) { // 8桁0埋め
                defaultData = addStartNoEightDigit[defaultData.length() - 1]
                        + defaultData;
            }
        }

        return defaultData;
    }

    /**
     * Pads a stored start number the same way, so "25" becomes "00000025" under the 8-digit
     * setting. A value already mMaxDigit long, or one under an unknown digit setting, is returned
     * unchanged. data must be non-null.
     */
    private String getSetUpStartNo(String data) {
        String retData = data;
        String checkDigit = mScanConfigurationDataHolder.getScanConfig()
                .getSinglePageFilesDigits();
        if (retData.length() != mMaxDigit) {
            if (checkDigit.equals(fourDigit)) { // 4桁0埋め
                retData = addStartNoFourDigit[retData.length() - 1]
                        + retData;
            } else if (checkDigit.equals(eightDigit)) { // 8桁0埋め
                retData = addStartNoEightDigit[retData.length() - 1]
                        + retData;
            }
        }
        return retData;
    }

    /**
     * True only when the length is within mMinDigit..mMaxDigit, every character is 0-9 and the
     * value is not all zeros. With 4 digits, "12" passes, while "0000" and "12345" fail; the empty
     * string fails the length test.
     */
    private boolean isCheckStartNo(String data) {
        boolean retVal = false;
        if (mMinDigit <= data.length() && data.length() <= mMaxDigit) {
            for (int i = 0; i < data.length(); i++) {
                if ('0' <= data.charAt(i) && data.charAt(i) <= '9'
                        && !data.equals(checkStartNoDigitsNg[i])) {
                    retVal = true;
                } else {
                    retVal = false;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * An empty name counts as valid. A name with a leading or trailing period, or with any
     * character from the forbidden list, returns MATCH_NG_CHAR_FILE_NAME. Length is not checked
     * here.
     */
    private int checkFileName(String data) {
        int retVal = FILE_NAME_CHECK_OK;
        int srcLen = data.length();
        if (0 != srcLen) {
            if (data.charAt(0) == '.' ||
                    data.charAt(srcLen - 1) == '.') {
                return MATCH_NG_CHAR_FILE_NAME;
            } else {
                for (int pos = 0; pos < srcLen; pos++) {
                    for (int j = 0; j < MATCH_NG_CHARACTER_FILE_NAME.length; j++) {
                        if (data.charAt(pos) == MATCH_NG_CHARACTER_FILE_NAME[j]) {
                            return MATCH_NG_CHAR_FILE_NAME;
                        }
                    }
                }

            }
        }
        return retVal;
    }

    @Override
    public void onDestroy() {
        // Closes any soft keyboard left open by an inline editor before the fragment is destroyed.
        getUIManager().closeSkb();
        super.onDestroy();
    }

    /**
     * Commits one inline edit. Each instance is bound to one row's UiData, ViewHolder and row
     * layout, so it can write the value back and remove its own EditText.
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {

        private UiData mUiData;

        private ViewHolder mHolder;

        private RelativeLayout mLayout;

        public OnEditorActionListener(UiData data, ViewHolder holder, View layout) {
            mUiData = data;
            mHolder = holder;
            mLayout = (RelativeLayout) layout;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Acts on Done from the soft keyboard, which arrives with no KeyEvent, or on Enter
            // from a hardware key. Other actions skip the block and return false.
            if (((null == event && actionId == EditorInfo.IME_ACTION_DONE) || // software
                    // keyboard
                    ((null != event
                    && KeyEvent.KEYCODE_ENTER == event.getKeyCode())))) // hardware
                                                                        // keyboard
            {
                // If the last touch lies strictly inside the Cancel button's screen rectangle, the
                // action is treated as a Cancel press and the typed text is not committed.
                float[] location = getUIManager().getTouchLocation();
                int[] btnCancelLocation = new int[2];
                mBtnCancel.getLocationOnScreen(btnCancelLocation);
                int btnCancelHeight = mBtnCancel.getHeight();
                int btnCancelWidth = mBtnCancel.getWidth();
                if (location[0] > btnCancelLocation[0]
                        && location[0] < (btnCancelLocation[0] + btnCancelWidth)
                        && location[1] > btnCancelLocation[1]
                        && location[1] < (btnCancelLocation[1] + btnCancelHeight)) {
                    mBtnCancel.performClick();
                } else if (mUiData.res_id == R.string.txid_scan_b_box_file_name_title) { // ファイル名
                    mHolder.text_input.setFilters(new InputFilter[] {});

                    int max = mMaxFileName;
                    if (mScanJobSettingDataHolder.getSelectedFileNameTimeStamp()) {
                        max = MAX_FILENAME_RANGE_FOR_TIME_STAMP;
                    }

                    // A name that fails only on length is accepted after trimming. A name with a
                    // forbidden character or an edge period is reverted to the displayed text and
                    // an error message is sent.
                    String value = v.getText().toString();
                    if ((MATCH_NG_CHAR_FILE_NAME != checkFileName(value))) {
                        UiData date = null;
                        // Finds the Add date row, which a non-empty name re-enables.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            date = (UiData) mAdapter.getItem(i);
                            if (date.res_id == R.string.txid_scan_b_set_file_name_add_date) {
                                break;
                            }
                        }
                        if (date != null) {
                            date.is_enable = true;
                        }
                        // Over-length input sends the max-length message and is passed through
                        // changeLimitValue with the cap, which is 51 while Add date is on.
                        if (StringUtils.isOverLength(value, max)) {
                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG",
                                    MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(),
                                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

                            mUiData.value = StringUtils.changeLimitValue(value, max, false);
                        } else {
                            mUiData.value = value;
                        }

                        // An empty name also switches Add date off and disables it, the same state
                        // onCreateView sets for an empty name.
                        if (mUiData.value.toString().isEmpty() && date != null) {
                            date.value = false;
                            date.is_enable = false;
                        }
                    } else {
                        mUiData.value = mHolder.text_value.getText().toString();
                        mHolder.text_input.setText(mHolder.text_value.getText());
                        ParamSet param = new ParamSet();
                        param.put("ORIGINAL_MSG",
                                MessageId.MSG_SCN_FILENAME_ERROR.toString());
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                        param));
                    }
                } else if (mUiData.res_id == R.string.txid_scan_b_set_file_name_start_num) { // 開始番号
                    // A valid start number is padded to the configured width, so "5" becomes
                    // "0005". An invalid one, such as "0" or an empty field, is reverted to the
                    // displayed value without a message.
                    if (isCheckStartNo(v.getText().toString()) == true) {
                        String selectedText = new String(v.getText()
                                .toString());
                        if (v.getText().toString().length() != mMaxDigit) {
                            if (mScanConfigurationDataHolder.getScanConfig()
                                    .getSinglePageFilesDigits()
                                    .equals(fourDigit)) { // 4桁0埋め
                                selectedText = addStartNoFourDigit[selectedText.length() - 1]
                                        + selectedText;
                            } else if (mScanConfigurationDataHolder.getScanConfig()
                                    .getSinglePageFilesDigits()
                                    .equals(eightDigit)) { // 8桁0埋め
                                selectedText = addStartNoEightDigit[selectedText.length() - 1]
                                        + selectedText;
                            }
                        }
                        mUiData.value = selectedText;
                    } else {
                        mUiData.value = mHolder.text_value.getText().toString();
                        mHolder.text_input.setText(mHolder.text_value.getText());
                    }
                }

                // Common close-down: hide the keyboard, redraw the rows from UiData, and take the
                // EditText out of the row so the next tap inflates a fresh one.
                getUIManager().closeSkb();
                mAdapter.notifyDataSetChanged();
                mHolder.text_input.setVisibility(View.GONE);
                mHolder.text_value.setVisibility(View.VISIBLE);
                mLayout.removeView(mHolder.text_input);

            }

            // Returning false leaves the action unconsumed, so the default editor-action handling
            // also runs.
            return false;
        }

    }

    /**
     * Binds UiData rows to listview_row_file_name views and reports per-row enabling, so disabled
     * rows cannot be clicked.
     */
    public class ScanSetFileNameInputAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        public ScanSetFileNameInputAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // No recycled rows are bound while the fragment is being removed; they are returned
            // unchanged.
            if (!isRemoving() || convertView == null) {
                ViewHolder holder;
                // Reads through mAdapter, which is this same adapter instance once onCreateView
                // has assigned it.
                UiData data = (UiData) mAdapter.getItem(position);
    
                // A holder is created and set as the tag on first inflation, and reused from the
                // tag for recycled rows.
                if (convertView == null) {
                    holder = new ViewHolder();
    
                    convertView = inflater.inflate(R.layout.listview_row_file_name, parent, false);
                    holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
                    holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
                    holder.image_line = (ImageView) convertView.findViewById(R.id.img_line);
                    holder.image_popup = (ImageView) convertView.findViewById(R.id.img_popup);
                    holder.text_margin = (TextView) convertView.findViewById(R.id.txt_left_margin);
                    holder.text_title = (TextView) convertView.findViewById(R.id.txt_title);
                    holder.text_value = (NoWordWrapTextView) convertView
                            .findViewById(R.id.txt_feedback);
                    LayoutUtil.changeRtlLayout(holder.text_value);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
    
                holder.text_title.setText(data.res_id);
    
                // ラジオボタン以外
                if (data.res_id != R.string.txid_scan_b_set_file_name_add_date) {
                    holder.image_radio.setVisibility(View.GONE);
                    holder.image_line.setVisibility(View.VISIBLE);
                    holder.image_popup.setVisibility(View.VISIBLE);
                    holder.text_margin.setVisibility(View.VISIBLE);
    
                    holder.text_value.setTextWithWrap(data.value.toString());
                } else { // ラジオボタン
                    holder.image_radio.setVisibility(View.VISIBLE);
                    holder.image_line.setVisibility(View.GONE);
                    holder.image_popup.setVisibility(View.GONE);
                    holder.text_margin.setVisibility(View.GONE);
    
                    // Add date shows a checked or unchecked icon and marks the background selected
                    // to match its Boolean value.
                    if ((boolean) data.value) { // 選択
                        holder.image_radio.setImageResource(R.drawable.icon_title_check_w);
                        holder.image_back.setSelected(true);
                    } else { // 未選択
                        holder.image_radio.setImageResource(R.drawable.icon_title_check_n);
                        holder.image_back.setSelected(false);
                    }
                }
    
                // While a keyboard is open, rebinding a row that holds an editor gives that editor
                // focus again.
                if (getUIManager().isOpenSkb() && holder.text_input != null) {
                    holder.text_input.requestFocus();
                }
    
                // Applies is_enable to the drawn row's key availability, in step with isEnabled.
                KeyAvailability.setKeyAvailability(convertView,
                        data.is_enable);
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return ((UiData) getItem(position)).is_enable;
        }
    }

    /**
     * Watches the file-name editor for text that goes over max. currentStart records where the
     * last change began and is passed with the text to getFixedString to get the string to check.
     * On overflow it sends an error or trims the value, updates the Add date row, closes the
     * keyboard and shows the text view again. Text within the cap is left for the editor listener
     * to commit.
     */
    private TextWatcher createTextWatcher(final UiData uiData, final int max,
            final EditText edit, final NoWordWrapTextView text) {
        TextWatcher watcher = new TextWatcher() {

            int currentStart = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 直前に入力された位置を保存
                currentStart = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String tmpString = StringUtils.getFixedString(s, currentStart);
                if (StringUtils
                        .isOverLength(tmpString, max)) {
                    ParamSet param = new ParamSet();
                    // An over-length name that also has a forbidden character only gets the
                    // name-error message, and its UiData value is left as it was.
                    if ((FILE_NAME_CHECK_OK != checkFileName(tmpString))) {
                        param.put("ORIGINAL_MSG",
                                MessageId.MSG_SCN_FILENAME_ERROR.toString());
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                        param));
                    } else {
                        param.put("ORIGINAL_MSG",
                                MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                        param));
    
                        uiData.value = StringUtils
                                .changeLimitValue(
                                        tmpString, max, false);
                        // setText re-enters this watcher; the nested call acts again only if the
                        // trimmed text is still over max.
                        edit.setText(uiData.value.toString());
                        text.setTextWithWrap(uiData.value.toString());
                    }

                    // Same Add date update as in the editor listener: the row is enabled, but
                    // switched off and disabled if the name value is empty.
                    UiData date = null;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        date = (UiData) mAdapter.getItem(i);
                        if (date.res_id == R.string.txid_scan_b_set_file_name_add_date) {
                            break;
                        }
                    }
                    if (date != null) {
                        date.is_enable = true;
                    }

                    if (uiData.value.toString().isEmpty() && date != null) {
                        date.value = false;
                        date.is_enable = false;
                    }

                    getUIManager().closeSkb();
                    // The editor is hidden but stays in the row layout, unlike the Done path,
                    // which also removes it.
                    edit.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        return watcher;
    }

    /**
     * Subscribes this fragment to the file-setting failure event only.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                ScanUIEventId.UIEVENT_FILE_SETTING_NG,
        };
    }

    /**
     * Receiver for that event, which asks the UI manager to close every dialog.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
            new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
                {
                    put(ScanUIEventId.UIEVENT_FILE_SETTING_NG, new UIEventReceiver() {

                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(),
                                            ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, null));
                        }
                    });
                }
            };

    /**
     * Looks up the receiver by action; an action not in the map gets null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mScanUIEventMap.get(action);
    }

}
