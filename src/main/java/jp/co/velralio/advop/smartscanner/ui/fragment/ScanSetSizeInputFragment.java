/*
 * Builds a popup with two entry fields, X and Y, used either for a custom original size or for a
 * custom magnification size, as chosen by the type passed to newInstance. onCreateView reads
 * limits and earlier values from the shared ScanJobSettingDataHolder and shows them in the display
 * unit. Each field's button swaps a static TextView for an editable soft-keyboard field, which
 * writes its bounded value back when Done or Enter is pressed. One click listener handles OK,
 * Next, cancel and the vertical auto-detect toggle. On wide machines OK stores the values in
 * millimetres in the holder and closes the popup; on other machines Next hands them to an
 * input-check popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.WizardFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAutoDetect;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

/**
 * SmartScanApp Fragmentクラス.<br>
 * 原稿サイズ倍率のユーザー定義サイズの値を入力するFragmentである。
 *
 */
public class ScanSetSizeInputFragment extends WizardFragment {

    private static final String TAG = "SS:FG:SzInpt";

    /** 原稿サイズ */
    public static final int TYPE_SCAN_SIZE = 1;

    /** 倍率 */
    public static final int TYPE_MAGNIFICATION = 2;

    // Argument
    private static final String ARGS_TYPE = "TYPE";

    // View index definition
    private static final int INDEX_X = 0;
    /**
     * Row indices into RES_ID, one row per axis.
     */
    private static final int INDEX_Y = 1;

    /**
     * Column indices into each RES_ID row; the order of ids in every row must match these values.
     */
    private static final int INDEX_BTN = 0;
    private static final int INDEX_UNDER_LINE = 1;
    private static final int INDEX_SKB = 2;
    private static final int INDEX_TEXTVIEW = 3;
    private static final int INDEX_UNIT = 4;

    /**
     * Each row lists the button, underline, editor, display text and unit label of one axis; the
     * loop in onCreateView walks the rows, so X is set up before Y.
     */
    private static final int[][] RES_ID = {
            {R.id.btn_x, R.id.under_line_x, R.id.txt_input_x, R.id.txt_select_x, R.id.txt_unit_x},
            {R.id.btn_y, R.id.under_line_y, R.id.txt_input_y, R.id.txt_select_y, R.id.txt_unit_y} };

    /**
     * Display length unit from machine status; only the exact string "inch" selects inch handling,
     * and any other value takes the whole-number branches.
     */
    private String mUnit;
    /**
     * Stays 0 when no arguments were given. Then every TYPE_MAGNIFICATION test fails and the size
     * branches run, but the auto-detect store on OK still needs TYPE_SCAN_SIZE.
     */
    private int mType;
    /**
     * Same views as the per-row textView in onCreateView; OK and Next read the final values from
     * them, not from the editors.
     */
    private TextView mTextXRange;
    private TextView mTextYRange;

    /**
     * Shared job settings: limits, earlier values and the place where OK writes the result.
     */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Kept so the click listener can look up the Y button after onCreateView returns.
     */
    private View mRootView;
    /**
     * Its selected state is the pending auto-detect choice; it is written to the holder only on
     * OK.
     */
    private FrameLayout mBtnAutoDetect;

    /**
     * 原稿サイズ(ユーザー定義サイズ)の値入力ポップアップを生成します.
     * @param type 原稿サイズまたは倍率のどちらの値入力か。
     * @return 原稿サイズ(ユーザー定義サイズ)の値入力ポップアップを返します。
     */
    public static Fragment newInstance(int type){

        // The type goes into the arguments bundle rather than a field, so it is still there when
        // the framework recreates the fragment.
        Fragment fragment = new ScanSetSizeInputFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * mUnit and mType must be set before the per-row loop, because convertMm2Inch, the filter
     * choice and the editor listener all read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ScanJobSettingDataHolderを取得
        mScanJobSettingDataHolder =
                (ScanJobSettingDataHolder) ((SmartScanApplication)getActivity().getApplication()).getJobSettingHolder();

        // レイアウトを作成
        if (mScanJobSettingDataHolder.isWideMachine()) {
            // The wide layout carries its own title and OK/cancel buttons; the narrow one is
            // driven by the wizard Next button below.
            mRootView = inflater.inflate(R.layout.d_com09_customsize_wide, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.d_com09_customsize, container, false);
        }

        // Read once here; both the unit label and the conversions use this value.
        mUnit = ((SmartScanApplication)getActivity().getApplication()).getMachineStatus().getDisplayLengthUnit();

        mTextXRange = (TextView)mRootView.findViewById(RES_ID[INDEX_X][INDEX_TEXTVIEW]);
        mTextYRange = (TextView)mRootView.findViewById(RES_ID[INDEX_Y][INDEX_TEXTVIEW]);

        // Initialize From arguments.
        Bundle args = getArguments();
        // With no arguments, mType keeps its default of 0.
        if (args != null) {
            mType = args.getInt(ARGS_TYPE);
        }

        // Set MAX/MIN/STEP
        for (final int[] resId : RES_ID) {

            // Hidden editor for this row; it only becomes visible while the soft keyboard is open.
            final ScanBackKeyDetectableEditText skb = (ScanBackKeyDetectableEditText) mRootView.findViewById(resId[INDEX_SKB]);
            if ( resId[INDEX_BTN] == R.id.btn_x ) {
                if ( mType == TYPE_MAGNIFICATION ) {
                    // Magnification limits come straight from the holder's supported magnification
                    // X range, with no spread adjustment.
                    skb.setMaxMin(new MaxMinSupported(mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomX().getMaxValue(),
                                                      mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomX().getMinValue(),
                                                      mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomX().getStep()));
                } else {
                    // Range values are strings; only the minimum may be changed below.
                    String xRangeMax = mScanJobSettingDataHolder.getSupportedCustomXRange().getMaxValue();
                    String xRangeMin = mScanJobSettingDataHolder.getSupportedCustomXRange().getMinValue();
                    final String step = mScanJobSettingDataHolder.getSupportedCustomXRange().getStep();

                    // Compared with OriginalSide.SPREAD as a string, so the resource name must
                    // match the enum text exactly.
                    final String side = mScanJobSettingDataHolder.getSelectedSide().getResource();
                    // 見開き原稿の場合
                    if (side.equals(OriginalSide.SPREAD.toString())) {
                        // 最小値を2倍する
                        String size = String.valueOf(Double.valueOf(xRangeMin) * 2);
                        // The minimum is doubled through Double, so a minimum of "150" becomes
                        // "300.0" and gains a decimal part; the maximum and step stay unchanged.
                        xRangeMin = size;
                    }
                    skb.setMaxMin(new MaxMinSupported(xRangeMax, xRangeMin, step));
                }
            } else if (resId[INDEX_BTN] == R.id.btn_y){
                if ( mType == TYPE_MAGNIFICATION ) {
                    skb.setMaxMin(new MaxMinSupported(mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomY().getMaxValue(),
                                                      mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomY().getMinValue(),
                                                      mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedCustomY().getStep()));
                } else {
                    // Y limits have no spread rule; only the X minimum depends on the selected
                    // side.
                    skb.setMaxMin(new MaxMinSupported(mScanJobSettingDataHolder.getSupportedCustomYRange().getMaxValue(),
                                                      mScanJobSettingDataHolder.getSupportedCustomYRange().getMinValue(),
                                                      mScanJobSettingDataHolder.getSupportedCustomYRange().getStep()));
                }
            }

            // Captured as final so the listeners below work on this row's views and not the last
            // row's.
            final FrameLayout btn           = (FrameLayout)mRootView.findViewById(resId[INDEX_BTN]);
            final View underLine    = mRootView.findViewById(resId[INDEX_UNDER_LINE]);
            final TextView textView = (TextView)mRootView.findViewById(resId[INDEX_TEXTVIEW]);
            final TextView unit         = (TextView)mRootView.findViewById(resId[INDEX_UNIT]);
            unit.setText(mUnit);

            // For magnification, a value is prefilled only when the holder has a magnification
            // size with that edge. Otherwise the layout's own text and the visible underline
            // remain.
            if (mType == TYPE_MAGNIFICATION) {
                if (resId[INDEX_BTN] == R.id.btn_x && mScanJobSettingDataHolder.getMagnificationSize() != null
                        && mScanJobSettingDataHolder.getMagnificationSize().getCustomShortEdge() != null) {
                    // X takes the short edge and Y takes the long edge; the stored millimetres are
                    // converted for display.
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getMagnificationSize().getCustomShortEdge().getShortEdge()));
                    underLine.setVisibility(View.GONE);
                } else if (resId[INDEX_BTN] == R.id.btn_y && mScanJobSettingDataHolder.getMagnificationSize() != null
                        && mScanJobSettingDataHolder.getMagnificationSize().getCustomLongEdge() != null) {
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getMagnificationSize().getCustomLongEdge().getLongEdge()));
                    underLine.setVisibility(View.GONE);
                }
            } else if (resId[INDEX_BTN] == R.id.btn_x) {
                // 前回選択値を設定
                if(mScanJobSettingDataHolder.getCustomSizeName() != null || mScanJobSettingDataHolder.getCustomSizeXRange() == null) {
                    // 前回選択値が、ユーザー定義サイズ以外、またはユーザー定義サイズX値未設定の場合は前回値をリセット
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getDefSizeInputXRange()));
                } else {
                    // The earlier custom X value is reused only when no named size is selected and
                    // X was set before; otherwise the default input value is shown.
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getCustomSizeXRange()));
                }
                // The underline marks an empty field, so it is hidden once a value has been
                // placed.
                underLine.setVisibility(View.GONE);
            } else if (resId[INDEX_BTN] == R.id.btn_y) {
                // 前回選択値を設定
                if(mScanJobSettingDataHolder.getCustomSizeName() != null || mScanJobSettingDataHolder.getCustomSizeYRange() == null) {
                    // 前回選択値が、ユーザー定義サイズ以外、またはユーザー定義サイズY値未設定の場合は前回値をリセット
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getDefSizeInputYRange()));
                } else {
                    // Same rule as for X: the earlier custom Y value is reused only when no size
                    // name is set and Y exists.
                    textView.setText(convertMm2Inch(mScanJobSettingDataHolder.getCustomSizeYRange()));
                }
                underLine.setVisibility(View.GONE);
            }

            // Length caps: magnification always allows 5 characters. Size allows 5 on wide
            // machines, and 4 (inch) or 3 (other units) elsewhere. Inch and magnification entries
            // get the decimal filter, and other units get the whole-number filter.
            InputFilter[] filters;
            // 数値制限
            if (mType == TYPE_MAGNIFICATION) {
                filters = new InputFilter[] { new InputFilter.LengthFilter(5), new InputFilterUtility.DecimalNumberFilter(5) };
            } else {
                if (mScanJobSettingDataHolder.isWideMachine()) {
                    if ("inch".equals(mUnit)) {
                        filters = new InputFilter[] { new InputFilter.LengthFilter(5), new InputFilterUtility.DecimalNumberFilter(4) };
                    } else {
                        filters = new InputFilter[] { new InputFilter.LengthFilter(5), new InputFilterUtility.NumberFilter() };
                    }
                } else {
                    if ("inch".equals(mUnit)) {
                        filters = new InputFilter[] { new InputFilter.LengthFilter(4), new InputFilterUtility.DecimalNumberFilter(4) };
                    } else {
                        filters = new InputFilter[] { new InputFilter.LengthFilter(3), new InputFilterUtility.NumberFilter() };
                    }
                }
            }
            skb.setFilters(filters);

            // Does nothing while any soft keyboard is open, so tapping the other field mid-edit is
            // ignored until the current edit ends.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // play click sound
                    Buzzer.play(0);
                    // No UI manager means the fragment is detached, so the tap is dropped.
                    if (getUIManager() != null) {
                        if (!getUIManager().isOpenSkb()) {
                            underLine.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                            // The editor is seeded with the shown value, and selectAll below makes
                            // the first keystroke replace it.
                            skb.setText(textView.getText());
                            skb.setVisibility(View.VISIBLE);
                            getUIManager().openSkb(skb, btn, INDEX_TEXTVIEW);
                            skb.selectAll();
                        }
                    }
                }
            });

            // Fires on Done without a key event, or on any Enter key event; all other actions pass
            // through untouched.
            skb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (event == null && actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        //close keyboard
                        getUIManager().closeSkb();

                        // Decimal places for setLimitValue: magnification 2 (inch) or 1 (other
                        // units); size 1 (inch) or 0 (other units). For inch this matches the
                        // precision convertMm2Inch uses for prefilled values.
                        int digitNumber = 0;
                        if(TYPE_MAGNIFICATION == mType){
                            if (mUnit.equals("inch")) {
                                digitNumber = 2;
                            } else {
                                digitNumber = 1;
                            }

                        } else {
                            if (mUnit.equals("inch")) {
                                digitNumber = 1;
                            } else {
                                digitNumber = 0;
                            }
                        }
                        // Runs on the editor before its text is copied, so the TextView receives
                        // whatever setLimitValue leaves in the editor.
                        skb.setLimitValue(mUnit, digitNumber);
                        //set select text to TextView
                        textView.setText(skb.getText());
                        textView.setVisibility(View.VISIBLE);
                        //delete keyboard's contents
                        v.setText("");
                        v.setVisibility(View.GONE);

                        // An empty result brings the underline back, and OK or Next will then do
                        // nothing until both fields have text.
                        boolean isTextEmpty = textView.getText().toString().equals("");
                        if(isTextEmpty) {
                            underLine.setVisibility(View.VISIBLE);
                        } else {
                            underLine.setVisibility(View.GONE);
                        }
                    }
                    // Returning false leaves the action unconsumed, so the framework's default
                    // handling still runs.
                    return false;
                }
            });
        }

        mBtnAutoDetect = (FrameLayout) mRootView.findViewById(R.id.btn_auto_detect);
        // Shares the fragment-wide listener, which toggles the button and the Y field on click.
        mBtnAutoDetect.setOnClickListener(mOnClickListener);

        // 自動検知が可能な場合は自動検知ボタンを表示
        if (mScanJobSettingDataHolder.getSupportedOriginalSizeCustomVerticalAutoDetectList().contains(OriginalSizeCustomVerticalAutoDetect.ON) && mType != TYPE_MAGNIFICATION) {
            // 縦自動検知を利用するの設定がonの場合は、サイズ入力キーを無効化し、自動検知ボタンを押下状態にする。
            if (mScanJobSettingDataHolder.getSelectedOriginalSizeCustomVerticalAutoDetect() == OriginalSizeCustomVerticalAutoDetect.ON) {
                // Column 0 is INDEX_BTN, so this enables or disables the Y button: while vertical
                // auto-detect is on, Y cannot be typed.
                KeyAvailability.setKeyAvailability(mRootView.findViewById(RES_ID[INDEX_Y][0]), false);
                mBtnAutoDetect.setSelected(true);
            } else {
                KeyAvailability.setKeyAvailability(mRootView.findViewById(RES_ID[INDEX_Y][0]), true);
                mBtnAutoDetect.setSelected(false);
            }
            // 縦自動検知設定の自動ボタンの設定値を取得し、自動ボタンの状態を設定する。
            ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(mScanJobSettingDataHolder.getOriginalSizeLabelList(),
                    MediaSizeName.AUTO.toString());
            // The auto button's availability follows the enabled flag of the AUTO entry in the
            // original size list; with no such entry it keeps its default state.
            if (data != null) {
                KeyAvailability.setKeyAvailability(mBtnAutoDetect, data.getIsEnable());
            }
        } else {
            // 自動ボタンが利用できない(非表示)の場合は、自動ボタンを非表示にする。
            mBtnAutoDetect.setVisibility(View.GONE);
        }

        // Wide machines use the popup title and OK/cancel bar; other machines use the wizard
        // header and Next button, and hide the OK bar.
        if (mScanJobSettingDataHolder.isWideMachine()) {
            // 原稿サイズ(ユーザー定義サイズ)タイトル
            TextView title = (TextView) mRootView.findViewById(R.id.pop_title);
            title.setText(R.string.txid_scan_t_set_scan_size_custom_title);

            // 取り消しボタン・OKボタン設置
            mRootView.findViewById(R.id.pop_release_back).setOnClickListener(mOnClickListener);
            // OK and cancel both go to mOnClickListener and are told apart by view id.
            mRootView.findViewById(R.id.pop_ok_back).setOnClickListener(mOnClickListener);
        } else {
            // Wizard Next Button
            ImageView btnNext =(ImageView)mRootView.findViewById(R.id.wizard_next_button);
            btnNext.setOnClickListener(mOnClickListener);
            // The OK bar is hidden because Next takes its place on this layout.
            mRootView.findViewById(R.id.pop_ok_layout).setVisibility(View.GONE);

            TextView txtWizard1 =(TextView)mRootView.findViewById(R.id.wizard1_title);
            // Same two titles that showWizardHeader passes below.
            txtWizard1.setText(R.string.txid_scan_b_set_magnification_custom_size);

            TextView txtWizard2 =(TextView)mRootView.findViewById(R.id.wizard2_title);
            txtWizard2.setText(R.string.txid_scan_t_set_scan_size_check_orient_title);

            registBackkey(getActivity().findViewById(R.id.pop_release_back));
        }

        // Both rows now have limits, filters, prefilled text and listeners.
        return mRootView;
    }

    /**
     * Converts a stored millimetre value for display. Magnification in inch uses 2 decimals, and
     * magnification in other units is returned unchanged. Size in inch uses 1 decimal, and size in
     * other units goes through NumberEditor.roundUp with 0 digits.
     */
    private String convertMm2Inch(String value) {
        if (TYPE_MAGNIFICATION == mType) {
            if (mUnit != null && mUnit.equals("inch")) {
                value = NumberEditor.convertMM2INCH(value, 2);
            }
        } else {
            if (mUnit != null && mUnit.equals("inch")) {
                value = NumberEditor.convertMM2INCH(value, 1);
            } else {
                value = NumberEditor.roundUp(value, 0);
            }
        }
        return value;
    }

    /**
     * Posts nothing unless limit is true; the row's button id picks the short-side (X) or
     * long-side (Y) magnification revision message.
     */
    private void sendMessage(boolean limit, final int[] resId) {
        if (limit) {
            ParamSet param = new ParamSet();
            if (resId[INDEX_BTN] == R.id.btn_x) {
                param.put("ORIGINAL_MSG", MessageId.MSG_SCN_SHORT_SIDE_MAGNIFICATION_RIVISION.toString());
            } else {
                param.put("ORIGINAL_MSG", MessageId.MSG_SCN_LONG_SIDE_MAGNIFICATION_RIVISION.toString());
            }

            // The message travels to the UI manager under the ORIGINAL_MSG key as an
            // original-message event.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
        }
    }

    /**
     * One listener for OK, Next, cancel, the auto button and the wizard header, dispatched on the
     * clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ParamSet param = new ParamSet();
            // Default FRAGMENT entry for the close events; the Next path overwrites it with the
            // check popup.
            param.put("FRAGMENT", ScanSetSizeInputFragment.this);
            int clickId = v.getId();
            switch (clickId) {
                case R.id.pop_ok_back:
                case R.id.wizard_next_button :// Wizard Nextボタン
                    //入力チェック

                    if(0 == mTextXRange.getText().length() || 0 == mTextYRange.getText().length()) {
                        // Returning before the touch lock means an empty field never leaves the UI
                        // locked.
                        return;// 空欄の場合何もしない
                    }

                    // UI lock check
                    if (getUIManager() == null || !getUIManager().isTouchable()) {
                        // A tap while the UI is locked is dropped, which blocks a double tap from
                        // closing or advancing twice.
                        return;
                    }
                    // Locks the UI before any work starts; later taps stop at the check above
                    // until the UI manager makes it touchable again.
                    getUIManager().setTouchable(false);

                    // play click sound
                    Buzzer.play(0);

                    final double x;
                    final double y;
                    // Values are always handled in millimetres: inch text is converted with 2
                    // decimals, and other units are parsed as they are.
                    if (mUnit.equals("inch")) {
                        x = Double.valueOf(NumberEditor.convertINCH2MM(mTextXRange.getText().toString(), 2));
                        y = Double.valueOf(NumberEditor.convertINCH2MM(mTextYRange.getText().toString(), 2));
                    } else {
                        x = Double.valueOf(mTextXRange.getText().toString());
                        y = Double.valueOf(mTextYRange.getText().toString());
                    }

                    // Next only passes x, y and the type to the input-check popup, and the holder
                    // is left unchanged here.
                    if(clickId == R.id.wizard_next_button) {

                        // Show type input check
                        param.put("FRAGMENT",
                                ScanSetInputCheckFragment.newInstance(mType, x, y));
                        // Slide-in animation for the wizard step; closing popups use the
                        // popup-close animation.
                        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    } else {
                        // ユーザー定義サイズを選択状態にする
                        ScanSettingData selectData = mScanJobSettingDataHolder.searchScanSettingData(mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.CUSTOM_SIZE.toString());
                        // Falls back to the landscape custom entry when the label list has no
                        // plain custom size entry.
                        if (selectData == null) {
                            selectData = mScanJobSettingDataHolder.searchScanSettingData(mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.CUSTOM_LANDSCAPE.toString());
                        }
                        mScanJobSettingDataHolder.setSelectedOriginalSize(selectData);

                        // ユーザー設定サイズ名称を設定
                        mScanJobSettingDataHolder.setCustomSizeName(null);
                        // ユーザー設定サイズを設定(mm)
                        mScanJobSettingDataHolder.setCustomSizeXRange(NumberEditor.insertDecimalPoint(String.valueOf(x), 2));
                        // Clearing the size name and storing X and Y here is what makes
                        // onCreateView prefill these values the next time the popup opens.
                        mScanJobSettingDataHolder.setCustomSizeYRange(NumberEditor.insertDecimalPoint(String.valueOf(y), 2));

                        // 自動検知が可能な場合は自動検知ボタン押下状態を設定
                        if (mScanJobSettingDataHolder.getSupportedOriginalSizeCustomVerticalAutoDetectList().contains(OriginalSizeCustomVerticalAutoDetect.ON)
                                && mType == TYPE_SCAN_SIZE) {
                            // The auto-detect choice is stored only for size input on machines
                            // that support it; the button's selected state is the pending value.
                            if (mBtnAutoDetect.isSelected()) {
                                mScanJobSettingDataHolder.setSelectedOriginalSizeCustomVerticalAutoDetect(OriginalSizeCustomVerticalAutoDetect.ON);
                            } else {
                                mScanJobSettingDataHolder.setSelectedOriginalSizeCustomVerticalAutoDetect(OriginalSizeCustomVerticalAutoDetect.OFF);
                            }
                        }

                        // 原稿サイズ設定項目更新
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, new ParamSet()));
                        // アニメーション設定
                        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                        // ポップアップ終了処理
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                    }
                    // Both confirm paths end here; the close or show events are handled by the UI
                    // manager.
                    break;

                // Cancel closes the popup without writing anything to the holder, so earlier
                // settings remain.
                case R.id.pop_release_back: // x Pop

                    // UI lock check
                    if (getUIManager() == null || !getUIManager().isTouchable()) {
                        return;
                    }
                    getUIManager().setTouchable(false);

                    // play click sound
                    Buzzer.play(0);

                    // アニメーション設定
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    // ポップアップ終了処理
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                    break;

                // No touch-lock check here, because toggling only changes local view state.
                case R.id.btn_auto_detect:// 自動ボタン押下時
                    // play click sound
                    Buzzer.play(0);

                    if (v.isSelected()) {
                        v.setSelected(false);
                        // The Y button is enabled exactly when auto-detect is deselected, the
                        // inverse of the button's state.
                        KeyAvailability.setKeyAvailability(mRootView.findViewById(RES_ID[INDEX_Y][INDEX_BTN]), true);
                    } else {
                        v.setSelected(true);
                        KeyAvailability.setKeyAvailability(mRootView.findViewById(RES_ID[INDEX_Y][INDEX_BTN]), false);
                    }
                    break;
            }
        }
    };

    /**
     * Closes any open soft keyboard so an editor is not left open after this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getUIManager().closeSkb();
    }

    /**
     * Header titles match those set in onCreateView; nothing is shown once the fragment has no
     * activity.
     */
    @Override
    protected void showWizardHeader() {
        if(getActivity() != null) {
            showWizardHeader(mOnClickListener,
                    getString(R.string.txid_scan_b_set_magnification_custom_size),
                    getString(R.string.txid_scan_t_set_scan_size_check_orient_title),
                    true);
        }
    }

    /**
     * This fragment registers no action receivers.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    /**
     * No actions are subscribed, so every action goes through getActionReceiver, which returns
     * null.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }
}
