/*
 * Lets the user set erase widths for the centre and for the four borders of a scan job, stored as
 * millimetre strings in the shared ScanJobSettingDataHolder. onCreateView reads each supported
 * range into mMaxMinMap, builds the rows described by ERASE_RES_ID and hides rows to match the
 * erase type passed through newInstance. It also sets the step sizes for the display unit and
 * restores any saved widths. Plus and minus taps go through mMinusPlusOnClickListener into
 * getCountValue, which stops at the range bound and takes larger steps during long-press repeats.
 * OK and back write the fields back through setEraseSetting before sending the update and close
 * events, while the release button turns both erase modes off instead.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.WizardFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.LongClickRepeatAdapter;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorderSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenterSetting;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseBorderSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseCenterSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

public class ScanSetEraseSettingFragment extends WizardFragment {

    /**
     * Bundle key under which newInstance stores the selected erase type, read again in
     * onCreateView for the row layout and for the popup title.
     */
    private static final String ARGS_SELECT_ERASE_TYPE = "selectEraseType";

    /**
     * Default width text put in every value field before saved settings are restored; when the
     * unit is not "mm" it is converted with one decimal place first.
     */
    private static final String DEF_VALUE = "10";
    private static final int INDEX_LAYOUT = 0;//０番目にレイアウトが格納されている
    private static final int INDEX_VALUE = 1;//１番目に値が格納されている
    private static final int INDEX_UNIT = 2;//２番目に単位が格納されている
    private static final int INDEX_MINUS = 3;//３番目にマイナスボタンが格納されている
    private static final int INDEX_PLUS = 4;//４番目にプラスボタンが格納されている
    /**
     * Row of the shared four-side plus/minus buttons; it has no value or unit view, so those
     * columns hold -1.
     */
    private static final int INDEX_SAME_WIDTH = 5;
    /**
     * Row indices into ERASE_RES_ID, a separate axis from the column indices
     * INDEX_LAYOUT..INDEX_PLUS even where the numbers coincide.
     */
    private static final int INDEX_CENTER = 0;
    private static final int INDEX_TOP = 1;
    private static final int INDEX_BOTTOM = 2;
    private static final int INDEX_LEFT = 3;
    private static final int INDEX_RIGHT = 4;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Step for a single tap: 1 in mm mode, 0.1 in inch mode; set only when the fragment has
     * arguments.
     */
    private double mCounter;//ボタン押下した際の加算値を保持する
    private double mLongCounter;//ロングボタン押下した際の加算値を保持する
    /**
     * Digits kept after the decimal point when getCountValue rounds: 0 for mm, 1 for inch.
     */
    private int mScale;//有効桁を保持する
    private RelativeLayout mBtnSameWidth;
    private ImageView mChkSameWidth;
    /**
     * Display unit from MachineStatus; the step sizes and the conversions below convert only when
     * it equals "inch", while the default-value setup converts whenever it is not "mm".
     */
    private String mUnit;

    // コンポーネントIDの格納
    private static final int[][] ERASE_RES_ID = {
            {R.id.layout_erase_center, R.id.txt_center_value, R.id.txt_center_unit, R.id.btn_center_minus, R.id.btn_center_plus},
            {R.id.layout_erase_top, R.id.txt_top_value, R.id.txt_top_unit, R.id.btn_top_minus, R.id.btn_top_plus},
            {R.id.layout_erase_bottom, R.id.txt_bottom_value, R.id.txt_bottom_unit, R.id.btn_bottom_minus, R.id.btn_bottom_plus},
            {R.id.layout_erase_left, R.id.txt_left_value, R.id.txt_left_unit, R.id.btn_left_minus, R.id.btn_left_plus},
            {R.id.layout_erase_right, R.id.txt_right_value, R.id.txt_right_unit, R.id.btn_right_minus, R.id.btn_right_plus},
            {R.id.layout_same_width, -1, -1, R.id.btn_same_width_minus, R.id.btn_same_width_plus}
    };

    /**
     * Row layouts keyed by layout id; which of them are GONE is what setEraseSetting later reads
     * to decide the erase mode.
     */
    private Map<Integer, RelativeLayout> mLayoutMap = new HashMap<Integer, RelativeLayout>();
    /**
     * Value TextViews keyed by value id; it holds five entries, since the same-width row's value
     * id is -1 and is skipped.
     */
    private Map<Integer, TextView> mValueMap = new HashMap<Integer, TextView>();
    /**
     * Supported range per value id; an entry is added only when the holder returns a non-null
     * supported object.
     */
    private Map<Integer, MaxMinSupported> mMaxMinMap = new HashMap<Integer, MaxMinSupported>();
    /**
     * All twelve plus/minus buttons, two per ERASE_RES_ID row, keyed by button id for
     * setButtonAvailability.
     */
    private Map<Integer, RelativeLayout> mBtnMap = new HashMap<Integer, RelativeLayout>();

    /**
     * No wizard actions are supplied here, and getActionReceiver likewise returns null.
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
     * The int is used as a string resource id: onCreateView compares it with the three erase-type
     * string ids and also shows it as the popup title.
     */
    public static Fragment newInstance(int selectEraseType) {
        Fragment fragment = new ScanSetEraseSettingFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_SELECT_ERASE_TYPE, selectEraseType);
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * 上部メニューを表示する
     * @see
     * jp.co.velralio.advop.smartapp.ui.common.WizardFragment#showWizardHeader()
     */
    @Override
    protected void showWizardHeader() {
        // getString needs an attached activity, so the header is set only while the fragment is
        // attached.
        if (getActivity() != null) {
            this.showWizardHeader(mOnClickListener,
                    getString(R.string.txid_scan_t_set_erace_center_border_select_func_title),
                    getString(R.string.txid_scan_t_set_erace_center_border_specify_widths_title),
                    false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the returned view is attached by the fragment
        // framework.
        View rootView = inflater.inflate(R.layout.fragment_erase_setting, container, false);
        // The holder is application-wide job state: read here to fill the screen and written by
        // the click listeners.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();
        MachineStatus machineStatus = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus();
        mUnit = machineStatus.getDisplayLengthUnit();

        /*
         * ボーダー（センター）の最大値、最小値を格納
         */
        //マップ、センターの数値を格納
        EraseCenterSettingSupported eraseCenterSupported = mScanJobSettingDataHolder
                .getSupportedEraseCenterSetting();
        if (eraseCenterSupported != null) {
            // Ranges are keyed by the value TextView id so the plus/minus listener can find them
            // from the clicked row of ERASE_RES_ID.
            mMaxMinMap.put(ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE], eraseCenterSupported.getSupportedEraseWidthRange());
        }

        //マップ、ボーダーの数値を格納
        EraseBorderSettingSupported eraseBorderSupported = mScanJobSettingDataHolder
                .getSupportedEraseBorderSetting();
        if (eraseBorderSupported != null) {
            // Each border side gets its own range, though the screen's range label and the
            // same-width row use only the top one.
            mMaxMinMap.put(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE], eraseBorderSupported
                    .getSupportedEraseWidthTopRange());
            mMaxMinMap.put(ERASE_RES_ID[INDEX_BOTTOM][INDEX_VALUE],
                    eraseBorderSupported.getSupportedEraseWidthBottomRange());
            mMaxMinMap.put(ERASE_RES_ID[INDEX_LEFT][INDEX_VALUE], eraseBorderSupported
                    .getSupportedEraseWidthLeftRange());
            mMaxMinMap.put(ERASE_RES_ID[INDEX_RIGHT][INDEX_VALUE], eraseBorderSupported
                    .getSupportedEraseWidthRightRange());
        }

        /*
         * 以下、画面構築を行う
         */
        //戻るボタンの設定
        ImageView btnPrev = (ImageView) rootView.findViewById(R.id.wizard_prev_button);
        // Back, OK, release and same-width buttons all share mOnClickListener, which dispatches on
        // the view id.
        btnPrev.setOnClickListener(mOnClickListener);

        //OKボタンのヘッダーの設定
        View headerView = rootView.findViewById(R.id.wizard_header_base);
        // Looked up inside the header because a second pop_ok_back exists inside
        // popup_base_release, wired separately further down.
        ImageView btnOk = (ImageView) headerView.findViewById(R.id.pop_ok_back);
        btnOk.setOnClickListener(mOnClickListener);

        //中央の画面説明文の設定
        TextView txtWizard1 = (TextView) rootView.findViewById(R.id.wizard1_title);
        txtWizard1.setText(R.string.txid_scan_t_set_erace_center_border_select_func_title);
        TextView txtWizard2 = (TextView) rootView.findViewById(R.id.wizard2_title);
        txtWizard2.setText(R.string.txid_scan_t_set_erace_center_border_specify_widths_title);

        //イラストの設定
        ImageView imgIcon = (ImageView) rootView.findViewById(R.id.img_icon_illust_erase);

        //同一幅のボタンの設定
        mBtnSameWidth = (RelativeLayout) rootView.findViewById(R.id.btn_same_width);
        mBtnSameWidth.setOnClickListener(mOnClickListener);

        //選択チェックマークの設定
        mChkSameWidth = (ImageView) rootView.findViewById(R.id.chk_same_width);


        //各位置の設定
        for (int[] resId : ERASE_RES_ID) {
            //レイアウト　0番の要素を取得する
            RelativeLayout layoutWidth = (RelativeLayout) rootView.findViewById(resId[INDEX_LAYOUT]);
            // Every row's layout is stored, including the same-width row, so the centre case below
            // can hide that row too.
            mLayoutMap.put(resId[INDEX_LAYOUT], layoutWidth);

            //値　1番の要素を取得する
            if (resId[INDEX_VALUE] != -1) {
                TextView txtValue = (TextView) rootView.findViewById(resId[INDEX_VALUE]);
                // Any unit other than "mm", null excepted, shows the default converted to inches
                // with one decimal.
                if (mUnit != null && !mUnit.equals("mm")) {
                    String value = NumberEditor.convertMM2INCH(DEF_VALUE, 1);
                    txtValue.setText(value);
                } else {
                    txtValue.setText(DEF_VALUE);
                }
                mValueMap.put(resId[INDEX_VALUE], txtValue);
            }

            //単位　2番の要素を取得する
            if (resId[INDEX_UNIT] != -1) {
                TextView txtUnit = (TextView) rootView.findViewById(resId[INDEX_UNIT]);
                // Sets the unit label on the five rows that have one; the same-width row has none.
                txtUnit.setText(mUnit);
            }

            //マイナス　3番の要素を取得する
            RelativeLayout btnMinus = (RelativeLayout) rootView.findViewById(resId[INDEX_MINUS]);
            btnMinus.setOnClickListener(mMinusPlusOnClickListener);

            //プラス　4番の要素を取得する
            RelativeLayout btnPlus = (RelativeLayout) rootView.findViewById(resId[INDEX_PLUS]);
            btnPlus.setOnClickListener(mMinusPlusOnClickListener);

            // Registers both buttons with LongClickRepeatAdapter, whose long-click count and reset
            // flag getCountValue reads to choose the step size.
            LongClickRepeatAdapter.bless(btnMinus);
            LongClickRepeatAdapter.bless(btnPlus);

            //ボタンをマップに格納（設定ボタンをさわれないようにするため）
            mBtnMap.put(resId[INDEX_MINUS], btnMinus);
            mBtnMap.put(resId[INDEX_PLUS], btnPlus);
        }

        //タイトル、イラストの設定、最大最小、入力幅レンジ用の単位変換加算減算値の設定
        Bundle args = getArguments();
        // Without arguments no row is hidden, the range label is left as inflated, and mCounter,
        // mLongCounter and mScale keep their default 0.
        if (args != null) {
            String maxValue = "";
            String minValue = "";

            // The centre range serves centre mode; the top range stands in for the borders in both
            // border and centre+border modes.
            MaxMinSupported centerMaxMinSupported = mMaxMinMap.get(ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]);
            MaxMinSupported topMaxMinSupported = mMaxMinMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]);

            switch (args.getInt(ARGS_SELECT_ERASE_TYPE)) {

            // センター
            case R.string.txid_scan_b_set_erace_center_border_select_func_center:
                //イメージの設定
                imgIcon.setBackgroundResource(R.drawable.icon_illust_erase_center_02);
                //マップに格納しているセンター以外の位置のレイアウトを非表示に設定
                for (Integer key : mLayoutMap.keySet()) {
                    // key is an Integer and the array element an int, so this unboxes and compares
                    // values; every row but the centre, the same-width row included, is hidden.
                    if (key != ERASE_RES_ID[INDEX_CENTER][INDEX_LAYOUT]) {
                        mLayoutMap.get(key).setVisibility(View.GONE);
                    }
                }
                //画面で利用する最大値、最小値を決める
                if (centerMaxMinSupported != null) {
                    maxValue = centerMaxMinSupported.getMaxValue();
                    minValue = centerMaxMinSupported.getMinValue();
                }
                break;
            // ボーダー
            case R.string.txid_scan_b_set_erace_center_border_select_func_border:
                //イメージを設定
                imgIcon.setBackgroundResource(R.drawable.icon_illust_erase_border_02);
                // Border mode hides only the centre row, leaving the four sides and the same-width
                // row.
                RelativeLayout layout = mLayoutMap.get(ERASE_RES_ID[INDEX_CENTER][INDEX_LAYOUT]);
                //マップに格納しているセンターのレイアウトを非表示に設定
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
                //画面で利用する最大値、最小値を決める
                if (topMaxMinSupported != null) {
                    maxValue = topMaxMinSupported.getMaxValue();
                    minValue = topMaxMinSupported.getMinValue();
                }
                break;
            // センター＋ボーダー、初期値でそのまま利用
            case R.string.txid_scan_b_set_erace_center_border_select_func_center_border:
                // Centre+border hides nothing; the range label shows the top range only.
                imgIcon.setBackgroundResource(R.drawable.icon_illust_erase_center_border_02);
                if (topMaxMinSupported != null) {
                    maxValue = topMaxMinSupported.getMaxValue();
                    minValue = topMaxMinSupported.getMinValue();
                }
                break;
            default:
                break;
            }

            TextView txtInputRange = (TextView) rootView.findViewById(R.id.txt_input_range);
            // Inch mode: a tap moves 0.1, a long-press jump moves 1, one decimal kept. Otherwise a
            // tap moves 1, a jump moves 10, whole numbers only.
            if (mUnit != null && mUnit.equals("inch")) {
                mCounter = 0.1;
                mLongCounter = 1;
                mScale = 1;
                // Builds a label of the form "<min～max unit>" from the chosen range, converted to
                // inches when needed.
                txtInputRange.setText("<" + NumberEditor.convertMM2INCH(minValue, 1) + "～"
                        + NumberEditor.convertMM2INCH(maxValue, 1) + mUnit + ">");
            } else {
                mCounter = 1;
                mLongCounter = 10;
                mScale = 0;
                txtInputRange.setText("<" + NumberEditor.insertDecimalPoint(minValue, 0) + "～"
                        + NumberEditor.insertDecimalPoint(maxValue, 0) + mUnit + ">");
            }
        }

        //「四辺の幅を同じにする」ボタンの制御
        if (mScanJobSettingDataHolder.getSelectedEraseBorderInputSame()) {
            // Runs before the saved widths are restored below, so the top-to-all copy in
            // setButtonAvailability(true) acts on the default text, and any saved per-side values
            // then replace it.
            mBtnSameWidth.setSelected(true);
            mChkSameWidth.setSelected(true);
            //　ボタン制御
            setButtonAvailability(true);
        } else {
            mBtnSameWidth.setSelected(false);
            mChkSameWidth.setSelected(false);
            //　ボタン制御
            setButtonAvailability(false);

        }

        //画面の初期化
        if (mScanJobSettingDataHolder.getSelectedEraseCenter() == EraseCenter.ON
                && mScanJobSettingDataHolder.getEraseCenterSetting() != null) {
            // The holder keeps millimetre strings (setCenterSetting writes them so), converted
            // here for display.
            String center = convertMmInch(mScanJobSettingDataHolder.getEraseCenterSetting().getEraseWidth().getValue());
            mValueMap.get(ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]).setText(center);
        }

        // Border widths are restored only when border erase is ON and a setting exists; otherwise
        // the defaults stay.
        if (mScanJobSettingDataHolder.getSelectedEraseBorder() == EraseBorder.ON
                && mScanJobSettingDataHolder.getEraseBorderSetting() != null) {
            EraseBorderSetting borderSetting = mScanJobSettingDataHolder.getEraseBorderSetting();
            String top = convertMmInch(borderSetting.getEraseWidthTop().getValue());
            String bottom = convertMmInch(borderSetting.getEraseWidthBottom().getValue());
            String left = convertMmInch(borderSetting.getEraseWidthLeft().getValue());
            String right = convertMmInch(borderSetting.getEraseWidthRight().getValue());
            mValueMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]).setText(top);
            mValueMap.get(ERASE_RES_ID[INDEX_BOTTOM][INDEX_VALUE]).setText(bottom);
            mValueMap.get(ERASE_RES_ID[INDEX_LEFT][INDEX_VALUE]).setText(left);
            mValueMap.get(ERASE_RES_ID[INDEX_RIGHT][INDEX_VALUE]).setText(right);
        }
        registBackkey(btnPrev);

        //画面構成の切り替え
        if (!mScanJobSettingDataHolder.getEraseCenterLabelList().contains(EraseCenter.ON)
                || !mScanJobSettingDataHolder.getEraseBorderLabelList().contains(EraseBorder.ON)) {
            // When either label list lacks ON, the wizard header and step views are hidden and a
            // release popup is shown instead, with its own cancel and OK buttons.
            rootView.findViewById(R.id.wizard_prev_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.wizard_header_base).setVisibility(View.GONE);
            rootView.findViewById(R.id.wizard_prev).setVisibility(View.GONE);
            rootView.findViewById(R.id.wizard_step2).setVisibility(View.GONE);
            rootView.findViewById(R.id.popup_base_release).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pop_release_back).setOnClickListener(mOnClickListener);
            View popupView = rootView.findViewById(R.id.popup_base_release);
            // This OK button, scoped to the popup, takes the same OK path as the header one.
            popupView.findViewById(R.id.pop_ok_back).setOnClickListener(mOnClickListener);
            TextView title = (TextView) rootView.findViewById(R.id.pop_title);
            // The erase-type argument doubles as the popup's title string resource.
            title.setText(args.getInt(ARGS_SELECT_ERASE_TYPE));
            TextView txtRelease = (TextView) rootView.findViewById(R.id.pop_release);
            txtRelease.setText(R.string.txid_scan_b_popup_release);
        }
        return rootView;
    }

    // 戻る、OK、中止のボタンのリスナー
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every close event carries this fragment under "FRAGMENT" and an animation under
            // "FRAGMENT_ANIMATION".
            ParamSet param = new ParamSet();
            // fragmentを登録.
            param.put("FRAGMENT", ScanSetEraseSettingFragment.this);

            switch (v.getId()) {
            // 中止
            case R.id.pop_release_back:
                // The first accepted tap sets touchable to false, so later taps on release, OK or
                // back fail this check and do nothing until touchable is set true again.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    // Release turns both modes OFF, drops both settings and resets the same-width
                    // flag to true; the update event is sent before the popup is closed.
                    mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.OFF);
                    mScanJobSettingDataHolder.setEraseCenterSetting(null);
                    mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.OFF);
                    mScanJobSettingDataHolder.setEraseBorderSetting(null);
                    mScanJobSettingDataHolder.setSelectedEraseBorderInputSame(true);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
                break;
            // OKボタン
            case R.id.pop_ok_back:
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    // Writes the on-screen widths to the holder, then signals the update and
                    // closes the popup.
                    setEraseSetting();
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
                break;
            // 戻るボタン
            case R.id.wizard_prev_button:
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    // Same write as OK, but closes the whole screen with a slide-out animation.
                    setEraseSetting();
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                }
                break;
            // 同一幅ボタン
            case R.id.btn_same_width:
                // No touchable guard here; the button and check mark flip together, and
                // setEraseSetting later reads the check mark's state.
                Buzzer.play(0);
                if (mBtnSameWidth.isSelected()) {
                    mBtnSameWidth.setSelected(false);
                    mChkSameWidth.setSelected(false);
                    //ボタン制御
                    setButtonAvailability(false);
                } else {
                    mBtnSameWidth.setSelected(true);
                    mChkSameWidth.setSelected(true);
                    //ボタン制御
                    setButtonAvailability(true);

                }
                break;
            default:
                break;
            }
        }
    };

    // ＋ボタンとーボタンのリスナー
    private View.OnClickListener mMinusPlusOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Scans the rows for the one that owns the clicked button; at most one row matches a
            // given id.
            int clickId = v.getId();
            for (int[] resId : ERASE_RES_ID) {
                /*
                 * ーボタンの処理
                 */
                if (clickId == resId[INDEX_MINUS]) {
                    // MAPからいずれの位置か取得
                    TextView txtValue = mValueMap.get(resId[INDEX_VALUE]);
                    double value;
                    double minValue;
                    // txtValue is null only for the same-width row, whose value id is not in
                    // mValueMap; the top field and top range then drive all four sides.
                    if (txtValue == null) {
                        // トップを基準に値の変更を行う
                        value = Double.valueOf(mValueMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]).getText()
                                .toString());
                        // Ranges are held in millimetres, so the bound is converted to the display
                        // unit before comparing with the shown text.
                        minValue = Double.valueOf(convertMmInch(mMaxMinMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE])
                                .getMinValue()));
                        // A null result means the value is already at the bound, and nothing is
                        // changed.
                        String countValue = getCountValue(value, minValue, false);
                        if (countValue != null) {
                            // Writes the new value to every non-centre field: top, bottom, left
                            // and right.
                            for (Integer key : mValueMap.keySet()) {
                                // センター以外（トップ、左、右、ボトム） の値の変更を行う
                                if (key != ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]) {
                                    mValueMap.get(key).setText(countValue);
                                }
                            }
                        }
                    } else {
                        value = Double.valueOf(txtValue.getText().toString());
                        // Other rows change only their own field, bounded by their own range.
                        minValue = Double.valueOf(convertMmInch(mMaxMinMap.get(resId[INDEX_VALUE]).getMinValue()));
                        String countValue = getCountValue(value, minValue, false);
                        if (countValue != null) {
                            txtValue.setText(countValue);
                        }
                    }
                /*
                 * ＋ボタンの処理
                 */
                } else if (clickId == resId[INDEX_PLUS]) {// ＋ボタンの処理
                    // MAPからいずれの位置か取得
                    TextView txtValue = mValueMap.get(resId[INDEX_VALUE]);
                    double value;
                    double maxValue;
                    // Mirror of the minus branch, bounded by the maximum instead of the minimum.
                    if (txtValue == null) {
                        // トップを基準に値の変更を行う
                        value = Double.valueOf(mValueMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]).getText()
                                .toString());
                        maxValue = Double.valueOf(convertMmInch(mMaxMinMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE])
                                .getMaxValue()));
                        String countValue = getCountValue(value, maxValue, true);
                        if (countValue != null) {
                            for (Integer key : mValueMap.keySet()) {
                                // センター以外（トップ、左、右、ボトム） の値の変更を行う
                                if (key != ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]) {
                                    mValueMap.get(key).setText(countValue);
                                }
                            }
                        }
                    } else {
                        value = Double.valueOf(txtValue.getText().toString());
                        maxValue = Double.valueOf(convertMmInch(mMaxMinMap.get(resId[INDEX_VALUE]).getMaxValue()));
                        String countValue = getCountValue(value, maxValue, true);
                        if (countValue != null) {
                            txtValue.setText(countValue);
                        }
                    }
                }

            }
        }

    };

    /**
     * @param value
     *            指定範囲内のnumber
     * @param maxMinValue
     *            指定範囲の最大最小のnumber
     * @param minusPlus
     *            true:plus false:minus
     *
     * @return 指定範囲内の処理後のnumber
     */
    private String getCountValue(double value, double maxMinValue, boolean minusPlus) {
        // Stays null when no step is taken, and the caller then leaves the field unchanged.
        BigDecimal decimal = null;
        if (minusPlus) {// プラスボタンの場合
            // A strict comparison, so a value already at the maximum returns null.
            if (value < maxMinValue) {// 指定のnumberが最大値より小さい場合
                // A jump step is taken only when the repeat counter isn't flagged for reset, the
                // value is a whole multiple of mLongCounter, and more than two steps have been
                // counted. In mm with max 45: value 40 jumps to 50, clamped to 45.
                if (!LongClickRepeatAdapter.getResetTenCounterFlag() && value % mLongCounter == 0
                        && LongClickRepeatAdapter.getLongClickCount() > 2) {
                    // 10間隔のnumberを算出する
                    double countValue = (value + mLongCounter);
                    if (maxMinValue < countValue) {
                        countValue = maxMinValue;
                    }
                    decimal = new BigDecimal(countValue);
                } else {// 1間隔のnumberを算出する
                    // Otherwise a single step of mCounter, e.g. 12 becomes 13 in mm or 0.4 becomes
                    // 0.5 in inches.
                    double countValue = (value + mCounter);
                    decimal = new BigDecimal(countValue);
                }
            }
        } else {// マイナスボタンの場合
            // Mirror of the plus branch: a strict comparison against the minimum, and a jump is
            // clamped up to that minimum.
            if (maxMinValue < value) {// 指定のnumberが最小値より大きい場合
                if (!LongClickRepeatAdapter.getResetTenCounterFlag() && value % mLongCounter == 0
                        && LongClickRepeatAdapter.getLongClickCount() > 2) {
                    // 10間隔のnumberを算出する
                    double countValue = (value - mLongCounter);
                    if (countValue < maxMinValue) {
                        countValue = maxMinValue;
                    }
                    decimal = new BigDecimal(countValue);
                } else {// 1間隔のnumberを算出する
                    double countValue = (value - mCounter);
                    decimal = new BigDecimal(countValue);
                }
            }
        }
        // The buzzer sounds and the repeat count rises only when a step was taken, so hitting a
        // bound does not feed the more-than-two threshold.
        String countValue = null;
        if (decimal != null) {
            // ビープ音を鳴らす
            Buzzer.play(0);
            // 連続押下カウント加算
            LongClickRepeatAdapter.upLongClickCount();
            // new BigDecimal(double) keeps the exact binary value, so rounding to mScale is
            // needed: 0.30000000000000004 with scale 1 becomes "0.3", and 13.0 with scale 0
            // becomes "13".
            countValue = String.valueOf(decimal.setScale(mScale, BigDecimal.ROUND_HALF_UP));
        }

        return countValue;
    }

    /**
     * 消去設定
     */
    private void setEraseSetting() {
        // The mode is derived from visibility: centre mode hides the top row, border mode hides
        // the centre row, and centre+border hides neither.
        RelativeLayout topLayout = mLayoutMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_LAYOUT]);
        RelativeLayout centerLayout = mLayoutMap.get(ERASE_RES_ID[INDEX_CENTER][INDEX_LAYOUT]);
        if (topLayout != null && topLayout.getVisibility() == View.GONE) {
            mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.ON);
            mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.OFF);
            mScanJobSettingDataHolder.setEraseBorderSetting(null);
            // Only the centre is saved, and the border setting is cleared so just one mode is
            // kept.
            setCenterSetting();
        } else if (centerLayout != null && centerLayout.getVisibility() == View.GONE) {
            mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.OFF);
            mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.ON);
            mScanJobSettingDataHolder.setEraseCenterSetting(null);
            // Only the borders are saved, and the centre setting is cleared.
            setBorderSetting();
        } else {
            mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.ON);
            mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.ON);
            setCenterSetting();
            setBorderSetting();
        }
        // The check mark's selection is stored as the same-width flag that onCreateView restores
        // next time.
        if (mChkSameWidth.isSelected()) {
            mScanJobSettingDataHolder.setSelectedEraseBorderInputSame(true);
        } else {
            mScanJobSettingDataHolder.setSelectedEraseBorderInputSame(false);
        }
    }

    /**
     * ボタン制御
     */
    private void setButtonAvailability(boolean flag) {
        // With the flag on, only the centre and same-width buttons are enabled and the four
        // per-side rows are disabled; with it off, the same-width buttons are disabled and every
        // other button is enabled.
        Iterator<Integer> iterator = mBtnMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            RelativeLayout button = mBtnMap.get(key);
            if (flag) {
                if (key == ERASE_RES_ID[INDEX_CENTER][INDEX_MINUS] || key == ERASE_RES_ID[INDEX_CENTER][INDEX_PLUS]
                        || key == ERASE_RES_ID[INDEX_SAME_WIDTH][INDEX_MINUS]
                        || key == ERASE_RES_ID[INDEX_SAME_WIDTH][INDEX_PLUS]) {
                    KeyAvailability.setKeyAvailability(button, true);
                } else {
                    KeyAvailability.setKeyAvailability(button, false);
                }
            } else {
                if (key == ERASE_RES_ID[INDEX_SAME_WIDTH][INDEX_MINUS]
                        || key == ERASE_RES_ID[INDEX_SAME_WIDTH][INDEX_PLUS]) {
                    KeyAvailability.setKeyAvailability(button, false);
                } else {
                    KeyAvailability.setKeyAvailability(button, true);
                }
            }
        }

        // Turning same-width on copies the top text into every non-centre field so all four sides
        // start out equal.
        if (flag) {
            // トップの数値を取得
            CharSequence value = mValueMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]).getText();
            // センター以外（トップ、左、右、ボトム） 四辺の幅を同一となる数値をセット
            Iterator<Integer> keyIterator = mValueMap.keySet().iterator();
            while (keyIterator.hasNext()) {
                Integer key = keyIterator.next();
                if (key != ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]) {
                    mValueMap.get(key).setText(value);
                }
            }
        }
    }

    /**
     * mmからインチに変換する
     *
     * @param value
     * @return インチに変換した値
     */
    private String convertMmInch(String value) {
        // Converts only in "inch" mode, keeping one decimal; in any other mode the millimetre
        // string is returned as is.
        return (mUnit != null && mUnit.equals("inch")) ? NumberEditor.convertMM2INCH(value, 1) : value;
    }

    /**
     * インチからmmに変換する
     *
     * @param value
     * @return mmに変換した値
     */
    private String convertInchMm(String value) {
        // Inverse of convertMmInch, rounding to whole millimetres, so widths are always handed to
        // the holder in mm.
        return (mUnit != null && mUnit.equals("inch")) ? NumberEditor.convertINCH2MM(value, 0) : value;
    }

    /**
     * centerの設定
     */
    private void setCenterSetting() {
        // center stays null only if the centre value view is missing from mValueMap.
        TextView centerView = mValueMap.get(ERASE_RES_ID[INDEX_CENTER][INDEX_VALUE]);
        String center = null;
        if (centerView != null) {
            center = convertInchMm(centerView.getText().toString());
        }
        // Built from the millimetre string and replaces any earlier centre setting in the holder.
        EraseCenterSetting centerSetting = new EraseCenterSetting(center);
        mScanJobSettingDataHolder.setEraseCenterSetting(centerSetting);
    }

    /**
     * borderの設定
     */
    private void setBorderSetting() {
        // Reads all four sides, so in same-width mode the copied values are saved for each side.
        TextView topView = mValueMap.get(ERASE_RES_ID[INDEX_TOP][INDEX_VALUE]);
        TextView bottomView = mValueMap.get(ERASE_RES_ID[INDEX_BOTTOM][INDEX_VALUE]);
        TextView leftView = mValueMap.get(ERASE_RES_ID[INDEX_LEFT][INDEX_VALUE]);
        TextView rightView = mValueMap.get(ERASE_RES_ID[INDEX_RIGHT][INDEX_VALUE]);
        String top = null;
        String bottom = null;
        String left = null;
        String right = null;
        if (topView != null) {
            top = convertInchMm(topView.getText().toString());
        }
        if (bottomView != null) {
            bottom = convertInchMm(bottomView.getText().toString());
        }
        if (leftView != null) {
            left = convertInchMm(leftView.getText().toString());
        }
        if (rightView != null) {
            right = convertInchMm(rightView.getText().toString());
        }
        // The constructor takes left, right, top, bottom, an order that differs from the order the
        // views are read in above.
        EraseBorderSetting borderSetting = new EraseBorderSetting(left, right, top, bottom);
        mScanJobSettingDataHolder.setEraseBorderSetting(borderSetting);
    }
}
