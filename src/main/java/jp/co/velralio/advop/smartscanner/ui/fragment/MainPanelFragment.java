/*
 * Drives one tile of the scan settings main panel; the tile kind is chosen by the integer panel
 * type passed to newInstance. onCreateView inflates a layout for that type, reads the shared job,
 * destination, auth and configuration holders from the application, and draws the current value
 * with setPanelParam. A tap either flips an ON/OFF setting in the job holder, opens a spread card
 * of quick choices, or sends a UI event that opens a detail screen. Registered UI events redraw
 * the tile or close the card. The flag mIsVisible is false while the machine waits for the next
 * original; in that state some keys are disabled and any tap or density change sends a stop-wait
 * command.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.application.resources.common.SpreadCard;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MirrorImage;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NegativePositiveReversal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ReceptionNotice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SingleSideDualSideMix;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ThinPaper;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyText;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyTextArray;

/**
 * The Class MainPanelFragment.
 *
 */
public class MainPanelFragment extends SmartAppFragment {

    /** The Constant TAG. */
    private static final String TAG = "SS:FG:MnPnlFg";

    /** Panel types. */
    public static final int PANEL_TYPE_COLOR = 1;
    /**
     * Each panel type value picks three things: the layout in onCreateView, the drawing branch in
     * setPanelParam and the branch in the root click listener. Values 11 and 18 are not defined,
     * so an argument with such a value, or a missing "panelType" that reads as 0, gets the large
     * fallback layout and only the default branches.
     */
    public static final int PANEL_TYPE_FILE_TYPE = 2;
    public static final int PANEL_TYPE_RESOLUTION = 3;
    public static final int PANEL_TYPE_SIDE = 4;
    public static final int PANEL_TYPE_ORIGINAL_SIZE = 5;
    public static final int PANEL_TYPE_FILE_NAME = 6;
    public static final int PANEL_TYPE_DENSITY = 7;
    public static final int PANEL_TYPE_ORIENTATION = 8;
    public static final int PANEL_TYPE_SENDER = 9;
    public static final int PANEL_TYPE_EMAIL = 10;
    public static final int PANEL_TYPE_MAGNIFICATION = 12;
    public static final int PANEL_TYPE_ERASE_SETTING = 13;
    public static final int PANEL_TYPE_SCAN_STAMP = 14;
    public static final int PANEL_TYPE_SCAN_METHOD_BATCH = 15;
    public static final int PANEL_TYPE_SCAN_METHOD_SADF = 16;
    public static final int PANEL_TYPE_DIVIDE = 17;
    public static final int PANEL_TYPE_SKIP_BACK_SIDE = 19;
    public static final int PANEL_TYPE_RECEPTION_NOTICE = 20;
    public static final int PANEL_TYPE_SECURITY = 21;
    public static final int PANEL_TYPE_FILE_EMAIL_METHOD = 22;
    public static final int PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL = 23;
    public static final int PANEL_TYPE_MIRROR_IMAGE = 24;
    public static final int PANEL_TYPE_THIN_PAPER = 25;

    /** Direct input types. */
    public static final int DIRECT_TYPE_BODY = 1;
    public static final int DIRECT_TYPE_SUBJECT = 2;

    /** The panel type. */
    private Map<Integer, Integer> mPanelType;

    /** The selected panel. */
    private int mSelectPanel;

    /** The root view. */
    private View mRootView;

    /** The Density seek bar step value. */
    private static final int MANUAL_DENSITY_PROGRESS_STEP = 10;
    /** flag for stop wait */
    private Boolean mStopedWaitExecuted = new Boolean(false);

    /** The visible flag */
    private Boolean mIsVisible = new Boolean(true);

    /** The alert flag for "Scan Colour" */
    /** if this key is contained in mNotBeChangedKey, the key should stay "inactive" during waiting */
    private static final String NOT_BE_CHANGED_KEY_COLOR = "scanColor";

    /** keys which should be "inactive" during waiting for original */
    private List<String> mNotBeChangedKey = new ArrayList<String>();

    /* Map density to seek bar progress */
    private static final Map<Integer, Integer> DENSITY_PROGRESS_MAP = new HashMap<Integer, Integer>();
    static {
        // Densities -3 to 3 map to seek bar progress 0 to 60 in steps of
        // MANUAL_DENSITY_PROGRESS_STEP, so density 0 sits at 30 in the middle of the bar.
        // setPanelParam reads this map forward to place the bar, and the stop-tracking handler
        // searches its values to turn a progress such as 50 back into density 2.
        DENSITY_PROGRESS_MAP.put(-3, (MANUAL_DENSITY_PROGRESS_STEP * 0));
        DENSITY_PROGRESS_MAP.put(-2, (MANUAL_DENSITY_PROGRESS_STEP * 1));
        DENSITY_PROGRESS_MAP.put(-1, (MANUAL_DENSITY_PROGRESS_STEP * 2));
        DENSITY_PROGRESS_MAP.put(0, (MANUAL_DENSITY_PROGRESS_STEP * 3));
        DENSITY_PROGRESS_MAP.put(1, (MANUAL_DENSITY_PROGRESS_STEP * 4));
        DENSITY_PROGRESS_MAP.put(2, (MANUAL_DENSITY_PROGRESS_STEP * 5));
        DENSITY_PROGRESS_MAP.put(3, (MANUAL_DENSITY_PROGRESS_STEP * 6));
    }

    /** ジョブ設定情報保持クラス. */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /** スキャン宛先設定情報保持クラス. */
    private ScanDestinationSettingDataHolder mScanDestinationSettinDataHolder;

    /** 認証設定データ保持クラス. */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /** スキャン設定情報保持クラス. */
    private ScanConfigurationDataHolder mScanConfigurationDataHolder;

    /** LayoutInflater. */
    private LayoutInflater mInflater;

    /** Mechanism Length Unit. */
    private String mUnit;

    /** Mechanism Paper Size Type. */
    private String mPaperSizeType;

    //set up color
    private static final Map<Integer, Integer> COLOR_RESOUSE_MAP = new HashMap<Integer, Integer>() {
        {
            // Keys are view ids of the colour spread card buttons; values are string ids that
            // double as the feedback text ids of the matching setting data. isSupportedAttribute
            // and getIsEnableLayout look a setting up by this string id, and a button is marked
            // selected when the selected colour's feedback text id equals it. Colours without an
            // entry are reached only through the "other" button.
            put(R.id.btn_monochro_text_photo, R.string.txid_scan_b_set_originalkind_black_and_white_text_photo);
            put(R.id.btn_grayscale, R.string.txid_scan_b_set_originalkind_grayscale);
            put(R.id.btn_color_text_photo, R.string.txid_scan_b_set_originalkind_fullcolor_text_photo);
            put(R.id.btn_auto_color, R.string.txid_scan_b_set_originalkind_auto_color_select);
        }
    };

    //set up file type
    private static final Map<Integer, Integer> FILE_TYPE_RESOUSE_MAP = new HashMap<Integer, Integer>() {
        {
            // Same role as the colour map for the file format card: the string id finds the file
            // setting entry and marks the button selected. Multi-page TIFF has no button here, so
            // it is reached only through the "other" button.
            put(R.id.btn_file_stiff_jpg, R.string.txid_scan_b_set_file_format_single_tiff_jpeg);
            put(R.id.btn_file_spdf, R.string.txid_scan_b_set_file_format_single_pdf);
            put(R.id.btn_file_mpdf, R.string.txid_scan_b_set_file_format_multi_pdf);
        }
    };

    //set up resolution
    private static final Map<Integer, Integer> RESO_RESOUSE_MAP = new HashMap<Integer, Integer>() {
        {
            // Same role as the colour map for the resolution card. Only 200, 300 and 400 dpi have
            // quick buttons; other resolutions shown by setPanelResoSettingData come from the
            // detail screen.
            put(R.id.btn_resolution_200, R.string.txid_scan_b_set_resolution_200);
            put(R.id.btn_resolution_300, R.string.txid_scan_b_set_resolution_300);
            put(R.id.btn_resolution_400, R.string.txid_scan_b_set_resolution_400);
        }
    };

    //set up side
    private static final Map<Integer, Integer> SIDE_RESOUSE_MAP = new HashMap<Integer, Integer>() {
        {
            // Same role as the colour map for the original side card. Book type (spread) has no
            // quick button, though setPanelOriginalSideSettingData can show it.
            put(R.id.btn_one_side, R.string.txid_scan_b_set_original_side_1sided);
            put(R.id.btn_top_to_top, R.string.txid_scan_b_set_original_side_top_to_top);
            put(R.id.btn_top_to_bottom, R.string.txid_scan_b_set_original_side_top_to_bottom);
        }
    };

    /** スプレッドカード. */
    private SpreadCard mSpreadCard;

    /** スプレッドカードのビュー. */
    private View mSpreadView;
    /** The PanelIconLayout*/
    private PanelIconLayout mlayoutView = null;

    /**
     * Public argument key name; the arguments this class reads itself are "panelType" and the
     * nested "PARAMSET" bundle.
     */
    public static final String ARGS_SETTING_VISIBLE = "SETTINGVISIBLE";

    /** SkipBackSideCommand*/
    private CheckSkipBackSideCommand mCheckSkipBackCommand = null;

    /** Command checking whether skipping the back side is available. */
    private class CheckSkipBackSideCommand extends SmartAppCommand {
        /**
         * Set to true only when the command's result arrives, so a command instance that has
         * already run is not executed again. Callers that want a fresh check drop the instance by
         * setting the field to null, as the continue and change-of-wait receivers do.
         */
        private boolean mIsExecutedCommand = false;

        /**
         * Requests REQUEST_JOB_CHECK with no parameters; the answer comes back through onExecuted
         * under the key "RESULT".
         */
        public CheckSkipBackSideCommand() {
            super(SmartAppCmdId.REQUEST_JOB_CHECK);
        }

        @Override
        protected void onExecuted() {
            // The result decides whether back-side skipping may be offered: the selection is first
            // forced OFF, then the enable flag is taken from "RESULT", defaulting to false when
            // the key is absent. The job-setting update event that follows makes this fragment
            // redraw through setPanelParam, which reads that enable flag for the skip-back-side
            // tile.
            mIsExecutedCommand = true;
            mScanJobSettingDataHolder.setSelectedSkipBackSide(SkipBackSide.OFF);
            mScanJobSettingDataHolder.setIsSkipBackSideEnable(
                    getResults().getBoolean("RESULT", false));
            MainPanelFragment.this.getUIManager().sendUIEvent(new UIEvent(MainPanelFragment.this.getActivity(),
                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        }
    }

    /** Confirmation manager used when the file type is changed. */
    private class ChangeFileTypeComfirmManager extends CertificationManager {
        /**
         * Builds the confirmation helper used when the file type moves from TIFF/JPEG to PDF,
         * handing the activity and UI manager on to the base class.
         */
        public ChangeFileTypeComfirmManager(Activity act, UIManager manager) {
            super(act, manager, 5);
        }
        @Override
        protected void upDate(){
            // When the base class calls upDate, the pending digital signature flag is cleared, so
            // signature events that arrive afterwards leave the PDF signature setting untouched.
            mIsUpDateDigitalSig = false;
        }
    }
    /**
     * Set true only in the spread card listener when a TIFF/JPEG to PDF change is confirmed. Each
     * of the two digital signature receivers acts only while it is true, clears it and writes the
     * signature choice, so one confirmation produces at most one write.
     */
    boolean mIsUpDateDigitalSig = false;
    /**
     * Created lazily by createComfirmManager and then reused for the life of this fragment.
     */
    ChangeFileTypeComfirmManager mComfirmManager = null;
    /**
     * Factory method.
     * @param panelType the panel type
     * @param bundle the bundle
     * @return the fragment
     */
    public static Fragment newInstance(int panelType, Bundle bundle) {
        // The panel type always goes into the arguments as "panelType"; the optional bundle is
        // nested as "PARAMSET" only when not null. onCreateView reads both, so a fragment built
        // without this method has no panel type and falls back to the default layout.
        Fragment fragment = new MainPanelFragment();
        Bundle args = new Bundle();
        args.putInt("panelType", panelType);
        if(bundle != null){
            args.putBundle("PARAMSET",bundle);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The type-to-layout map is rebuilt on each onCreateView. Several types share a layout,
        // for example colour, file type, side and orientation all use the large 01 tile, so the
        // per-type differences are made in setPanelParam.
        mPanelType = new HashMap<>();
        mPanelType.put(PANEL_TYPE_COLOR, R.layout.e_bt_large_01);
        mPanelType.put(PANEL_TYPE_FILE_TYPE, R.layout.e_bt_large_01);
        mPanelType.put(PANEL_TYPE_RESOLUTION, R.layout.e_bt_large_04);
        mPanelType.put(PANEL_TYPE_DENSITY, R.layout.e_bt_small_04);
        mPanelType.put(PANEL_TYPE_ORIGINAL_SIZE, R.layout.panel_scanset_original_size);
        mPanelType.put(PANEL_TYPE_MAGNIFICATION, R.layout.panel_scanset_magnification);
        mPanelType.put(PANEL_TYPE_ERASE_SETTING, R.layout.panel_scanset_erase_setting);
        mPanelType.put(PANEL_TYPE_RECEPTION_NOTICE, R.layout.e_bt_small_02);
        mPanelType.put(PANEL_TYPE_SENDER, R.layout.panel_scanset_sender);
        mPanelType.put(PANEL_TYPE_SIDE, R.layout.e_bt_large_01);
        mPanelType.put(PANEL_TYPE_ORIENTATION, R.layout.e_bt_large_01);
        mPanelType.put(PANEL_TYPE_SCAN_METHOD_BATCH, R.layout.e_bt_small_02);
        mPanelType.put(PANEL_TYPE_SCAN_METHOD_SADF, R.layout.e_bt_small_02);
        mPanelType.put(PANEL_TYPE_SKIP_BACK_SIDE, R.layout.tile_check_04);
        mPanelType.put(PANEL_TYPE_FILE_NAME, R.layout.e_bt_small_07);
        mPanelType.put(PANEL_TYPE_FILE_EMAIL_METHOD, R.layout.e_bt_small_07);
        mPanelType.put(PANEL_TYPE_EMAIL, R.layout.a_top07_sendsetting);
        mPanelType.put(PANEL_TYPE_SCAN_STAMP, R.layout.e_bt_small_02);
        mPanelType.put(PANEL_TYPE_DIVIDE, R.layout.e_bt_small_10);
        mPanelType.put(PANEL_TYPE_SECURITY, R.layout.e_bt_small_10);
        mPanelType.put(PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL, R.layout.tile_check_03);
        mPanelType.put(PANEL_TYPE_MIRROR_IMAGE, R.layout.tile_check_03);
        mPanelType.put(PANEL_TYPE_THIN_PAPER, R.layout.e_bt_small_02);

        // The panel type is read once and kept for the click handlers and receivers, which all
        // branch on it.
        mSelectPanel = getArguments().getInt("panelType");

        // PARAMSET carries the machine state at creation. CHANGE_NEXT_WAIT_FOR_ORIGINAL defaults
        // to true when absent; false means the job is waiting for the next original, and in that
        // state several keys are disabled.
        if(getArguments().containsKey("PARAMSET")){
            Bundle listData = getArguments().getBundle("PARAMSET");
            mIsVisible = listData.getBoolean("CHANGE_NEXT_WAIT_FOR_ORIGINAL", true);
            // While waiting, the skip-back-side tile needs to know whether skipping is allowed, so
            // the availability check runs here. It runs at most once for each command instance,
            // because the command marks itself done when the result arrives.
            if((mIsVisible == false) && (PANEL_TYPE_SKIP_BACK_SIDE == mSelectPanel)){
                if(mCheckSkipBackCommand==null){
                    mCheckSkipBackCommand = new CheckSkipBackSideCommand();
                } 
                if(!mCheckSkipBackCommand.mIsExecutedCommand){
                    getUIManager().getAppService().executeCommand(mCheckSkipBackCommand);
                }
            }
            // getStringArrayList gives null when the key is absent, and setPanelParam checks for
            // null before using the list. Without PARAMSET the empty list from the field
            // initializer stays.
            mNotBeChangedKey = listData.getStringArrayList("NOT_BE_CHANGED_KEY");
        }

        // Set Your Layout
        Integer layoutId = mPanelType.get(mSelectPanel);

        // The cast requires the root of every layout in the map, and of the fallback layout, to be
        // a PanelIconLayout; any other root fails here with a ClassCastException.
        if(layoutId!=null){
            mlayoutView = (PanelIconLayout) inflater.inflate(
                    layoutId, container, false);
        } else {
            mlayoutView = (PanelIconLayout) inflater.inflate(
                    R.layout.e_bt_large_01, container, false);
        }
        // The returned view is mlayoutView, but listeners and all later lookups go through
        // mRootView, the child with id root_view.
        mlayoutView.setPanelId(mSelectPanel);
        mRootView = mlayoutView.findViewById(R.id.root_view);
        // The holders and machine status come from the application object, so this must run while
        // the fragment is attached to an activity. mUnit is later appended to sizes as a suffix,
        // and mPaperSizeType picks the magnification tables.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication)getActivity().getApplication()).getJobSettingHolder();
        mScanDestinationSettinDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getDestinationSettingDataHolder();
        mAuthSettingDataHolder = ((SmartScanApplication) getActivity().getApplication()).getAuthSettingDataHolder();
        mScanConfigurationDataHolder = (ScanConfigurationDataHolder) ((SmartScanApplication) getActivity().getApplication()).getConfigurationDataHolder();
        mUnit = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getDisplayLengthUnit();
        mPaperSizeType = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getPaperSizeType();
        mInflater = inflater;

        // One click handler serves all panel types and branches on mSelectPanel. Every path ends
        // with setJobStopedWaitCommand, so any tap made while waiting for the next original sends
        // the stop-wait command.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For panels where checkIsTouchable is true, which are those that open a card,
                // popup or slide-in screen, the UI manager's touchable flag works as a one-shot
                // lock. The tap is dropped while the flag is false, and the flag is set false here
                // so a second quick tap does not open a second screen. This class never sets the
                // flag back to true. Toggle panels skip the lock so they can be tapped repeatedly.
                if (checkIsTouchable(mSelectPanel)) {
                    if (getUIManager() == null) {
                        return;
                    }

                    if (!getUIManager().isTouchable()) {
                        return;
                    }
                    getUIManager().setTouchable(false);
                }
                // The buzzer sounds only after the lock check passes, so dropped taps stay silent.
                Buzzer.play(0);

                // Shared parameter set for the branches that open another screen: they put the
                // target fragment and its animation under "FRAGMENT" and "FRAGMENT_ANIMATION".
                ParamSet param = new ParamSet();

                switch (mSelectPanel) {
                // The card is built on each tap before it is shown, because showSpreadCard reads
                // mSpreadView and mSpreadCard, which setSpreadCard fills in.
                case PANEL_TYPE_COLOR:
                case PANEL_TYPE_FILE_TYPE:
                case PANEL_TYPE_RESOLUTION:
                case PANEL_TYPE_SIDE:
                    setSpreadCard(mInflater);
                    showSpreadCard();
                    break;
                case PANEL_TYPE_SCAN_STAMP:
                    // The stamp toggles only when the holder offers stamp choices. With an empty
                    // list the tap changes nothing and sends no update, though the stop-wait
                    // command may still follow.
                    if (mScanJobSettingDataHolder.getScanStampList().size() != 0) {
                        if (ScanStamp.ON == mScanJobSettingDataHolder.getSelectedScanStamp()) {
                            mScanJobSettingDataHolder
                                    .setSelectedScanStamp(ScanStamp.OFF);
                        } else {
                            mScanJobSettingDataHolder
                                    .setSelectedScanStamp(ScanStamp.ON);
                        }

                        getUIManager().sendUIEvent(
                                new UIEvent(MainPanelFragment.this.getActivity(),
                                        ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                        null));
                    }
                    break;
                // Toggling batch off returns to the first scan method and also turns mixed
                // single/duplex off.
                case PANEL_TYPE_SCAN_METHOD_BATCH:
                    if (mScanJobSettingDataHolder.getSelectedScanMethod().getResource()
                            .equals(ScanMethod.BATCH.toString())) {
                        // The scan method list is indexed by position. Index 0 is taken as the
                        // normal method and 1 as batch; SADF is looked up. Turning a method off
                        // also turns mixed single/duplex off.
                        mScanJobSettingDataHolder.setSelectedScanMethod(mScanJobSettingDataHolder.getScanMethodList().get(0));
                        mScanJobSettingDataHolder.setSelectedSingleSideDualSideMix(SingleSideDualSideMix.OFF);

                    } else {
                        mScanJobSettingDataHolder.setSelectedScanMethod(mScanJobSettingDataHolder.getScanMethodList().get(1));
                        Divide selectDiv = mScanJobSettingDataHolder.getSelectedDivide();
                        // Mixed single/duplex is switched on only when the job is not waiting and
                        // divide is OFF. When batch is chosen while waiting, or with divide on,
                        // the mix setting keeps its previous value.
                        if(mIsVisible && (selectDiv == Divide.OFF)){
                            mScanJobSettingDataHolder.setSelectedSingleSideDualSideMix(SingleSideDualSideMix.ON);
                        }
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                // Same toggle as batch, but SADF is found by its resource name rather than by
                // position, while turning it off still uses position 0. The same mixed
                // single/duplex rule applies.
                case PANEL_TYPE_SCAN_METHOD_SADF:
                    if (mScanJobSettingDataHolder.getSelectedScanMethod().getResource()
                            .equals(ScanMethod.SADF.toString())) {
                        mScanJobSettingDataHolder.setSelectedScanMethod(mScanJobSettingDataHolder.getScanMethodList().get(0));
                        mScanJobSettingDataHolder.setSelectedSingleSideDualSideMix(SingleSideDualSideMix.OFF);
                    } else {
                        mScanJobSettingDataHolder.setSelectedScanMethod(mScanJobSettingDataHolder.searchScanSettingData(
                                mScanJobSettingDataHolder.getScanMethodList(), ScanMethod.SADF.toString()));
                        Divide selectDiv = mScanJobSettingDataHolder.getSelectedDivide();
                        if(mIsVisible && (selectDiv == Divide.OFF)){
                            mScanJobSettingDataHolder.setSelectedSingleSideDualSideMix(SingleSideDualSideMix.ON);
                        }
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                // Detail screens opened with UIEVENT_SHOW_BASE_SETTING slide in; the file name,
                // file email method, erase, divide and security choices use
                // UIEVENT_SHOW_POPUPWINDOW with the popup animation instead.
                case PANEL_TYPE_ORIGINAL_SIZE:
                    param.put(
                            "FRAGMENT",
                            ScanSetMenuScanSizeFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                    break;
                case PANEL_TYPE_ORIENTATION:
                    param.put("FRAGMENT",
                            ScanSetOriginalOrientationTopFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                    break;
                case PANEL_TYPE_FILE_NAME:
                    param.put("FRAGMENT",
                            ScanSetFileNameInputFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case PANEL_TYPE_FILE_EMAIL_METHOD:
                    param.put("FRAGMENT",
                            ScanSetFileEmailMethodFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case PANEL_TYPE_DENSITY:
                    param.put("FRAGMENT",
                            ScanSetDensityFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                    break;
                // The erase screen depends on which functions the holder offers. Without centre
                // erase, the setting screen opens fixed to border; without border erase, it opens
                // fixed to centre. Only when both are offered does the selection screen open.
                // IS_WIZARD_FRAGMENT false is set only for the two fixed cases.
                case PANEL_TYPE_ERASE_SETTING:
                    if (!mScanJobSettingDataHolder
                            .getEraseCenterLabelList().contains(
                                    EraseCenter.ON)) {
                        param.put("FRAGMENT",
                                ScanSetEraseSettingFragment
                                        .newInstance(R.string.txid_scan_b_set_erace_center_border_select_func_border));
                        param.putBoolean("IS_WIZARD_FRAGMENT", false);
                    } else if (!mScanJobSettingDataHolder
                            .getEraseBorderLabelList().contains(
                                    EraseBorder.ON)) {
                        param.put(
                                "FRAGMENT",
                                ScanSetEraseSettingFragment
                                        .newInstance(R.string.txid_scan_b_set_erace_center_border_select_func_center));
                        param.putBoolean("IS_WIZARD_FRAGMENT", false);
                    } else {
                        param.put("FRAGMENT",
                                ScanSetEraseSelectFragment.newInstance());
                    }
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case PANEL_TYPE_MAGNIFICATION:
                    param.put("FRAGMENT",
                            ScanSetMagnificationTopFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                    break;
                // No screen opens directly; the command first asks for the number of registered
                // senders, and its onExecuted shows a message or the sender popup.
                case PANEL_TYPE_SENDER:
                    getUIManager().getAppService().executeCommand(
                            new GetSenderRegisteredNum());
                    break;
                case PANEL_TYPE_DIVIDE:
                    param.put("FRAGMENT",
                            ScanSetDivideFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case PANEL_TYPE_SECURITY:
                    param.put("FRAGMENT",
                            ScanSetSecurityFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case PANEL_TYPE_RECEPTION_NOTICE:
                    // Same guarded toggle as the stamp: nothing changes when the holder offers no
                    // reception notice choices.
                    if (mScanJobSettingDataHolder.getReceptionNoticeList().size() != 0) {
                        if (ReceptionNotice.ON == mScanJobSettingDataHolder
                                .getSelectedReceptionNotice()) {
                            mScanJobSettingDataHolder
                                    .setSelectedReceptionNotice(ReceptionNotice.OFF);
                        } else {
                            mScanJobSettingDataHolder
                                    .setSelectedReceptionNotice(ReceptionNotice.ON);
                        }

                        getUIManager().sendUIEvent(
                                new UIEvent(MainPanelFragment.this.getActivity(),
                                        ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                        null));
                    }
                    break;
                // The negative/positive, mirror and thin paper toggles have no list guard. They
                // flip the selection and send the update event, which redraws the tile through
                // setPanelParam.
                case PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL:
                    if (NegativePositiveReversal.ON == mScanJobSettingDataHolder
                            .getSelectedNegativePositiveReversal()) {
                        mScanJobSettingDataHolder
                                .setSelectedNegativePositiveReversal(NegativePositiveReversal.OFF);
                    } else {
                        mScanJobSettingDataHolder
                                .setSelectedNegativePositiveReversal(NegativePositiveReversal.ON);
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                case PANEL_TYPE_MIRROR_IMAGE:
                    if (MirrorImage.ON == mScanJobSettingDataHolder
                            .getSelectedMirrorImage()) {
                        mScanJobSettingDataHolder
                                .setSelectedMirrorImage(MirrorImage.OFF);
                    } else {
                        mScanJobSettingDataHolder
                                .setSelectedMirrorImage(MirrorImage.ON);
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                case PANEL_TYPE_THIN_PAPER:
                    if (ThinPaper.ON == mScanJobSettingDataHolder
                            .getSelectedThinPaper()) {
                        mScanJobSettingDataHolder
                                .setSelectedThinPaper(ThinPaper.OFF);
                    } else {
                        mScanJobSettingDataHolder
                                .setSelectedThinPaper(ThinPaper.ON);
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                // The toggle itself does no availability check. Whether it can be tapped is
                // decided by the key availability that setPanelParam sets for this tile.
                case PANEL_TYPE_SKIP_BACK_SIDE:
                    if (SkipBackSide.ON == mScanJobSettingDataHolder
                            .getSelectedSkipBackSide()) {
                        mScanJobSettingDataHolder
                                .setSelectedSkipBackSide(SkipBackSide.OFF);
                    } else {
                        mScanJobSettingDataHolder
                                .setSelectedSkipBackSide(SkipBackSide.ON);
                    }

                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                    break;
                default:
                    break;
                }
                //Stop wait
                setJobStopedWaitCommand();
            }
        });

        // In personalize edit mode onTouch returns true, which consumes the touch so the click
        // listener never fires. Outside edit mode it returns false and normal click handling goes
        // on.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                SmartScanService service = (SmartScanService) getUIManager().getAppService();
                SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                return (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT);
            }
        });

        // First draw from the state read above; later redraws come from the update receivers.
        setPanelParam(mIsVisible);
        // The feedback and email text views of these layouts are adjusted for right-to-left layout
        // after drawing.
        switch (mSelectPanel) {
        case PANEL_TYPE_ORIGINAL_SIZE:
        case PANEL_TYPE_FILE_NAME:
        case PANEL_TYPE_SENDER:
            View txtFeedback1 = mRootView.findViewById(R.id.txt_feedback_1);
            LayoutUtil.changeRtlLayout(txtFeedback1);
            break;
        case PANEL_TYPE_EMAIL:
            LayoutUtil.changeRtlLayout(mRootView.findViewById(R.id.txt_input_body));
            LayoutUtil.changeRtlLayout(mRootView.findViewById(R.id.txt_input_subject));
            LayoutUtil.changeRtlLayout(mRootView.findViewById(R.id.txt_edit_input_subject));
            break;
        default:
            break;
        }

        return mlayoutView;
    }

    /**
     * Redraws the tile from the job holder and sets whether its key can be pressed. isVisible true
     * is the normal state and false means waiting for the next original. It runs on create and on
     * the job-setting, main-panel and change-of-wait events, so each branch must set both the
     * visible state and any texts it owns on every call.
     */
    private void setPanelParam(boolean isVisible) {
        // All views are looked up up front. Ids not present in the current layout give null, so
        // each case may touch only the views its own layout defines.
        TextView txt_title = (TextView) mRootView.findViewById(R.id.txt_title);
        TextView txt_value1 = (TextView) mRootView.findViewById(R.id.txt_value_1);
        TextView txt_value2 = (TextView) mRootView.findViewById(R.id.txt_value_2);
        TextView txt_feedback = (TextView) mRootView.findViewById(R.id.txt_feedback);
        TextView txt_feedback1 = (TextView) mRootView.findViewById(R.id.txt_feedback_1);
        TextView txt_feedback2 = (TextView) mRootView.findViewById(R.id.txt_feedback_2);
        ImageView icon_value = (ImageView) mRootView.findViewById(R.id.icon_value);
        ImageView icon_check = (ImageView) mRootView.findViewById(R.id.icon_title_check02);
        ImageView icon_pict_on = (ImageView) mRootView.findViewById(R.id.icon_pict_on);
        ImageView icon_pict_popup = (ImageView) mRootView.findViewById(R.id.icon_pict_popup02);
        ImageView icon_slide = (ImageView) mRootView.findViewById(R.id.icon_pict_slide_next02);
        ImageView icon_none = (ImageView) mRootView.findViewById(R.id.icon_pict_setting_none);
        TextView none_feed = (TextView) mRootView.findViewById(R.id.txt_none_feed);
        ImageView icon_left = (ImageView) mRootView.findViewById(R.id.icon_left);
        ImageView icon_right = (ImageView) mRootView.findViewById(R.id.icon_right);

        ScanSettingData settingData;
        // The complete scan method list, including disabled entries, from which the batch and SADF
        // branches read their enabled state.
        List<ScanSettingData> list = mScanJobSettingDataHolder.getAllScanMethodList();

        switch (mSelectPanel) {
        // The colour key is disabled only while waiting, and only when the caller's
        // NOT_BE_CHANGED_KEY list contains "scanColor". A null list leaves the key enabled.
        case PANEL_TYPE_COLOR:
        {
            icon_slide.setVisibility(View.GONE);
            setPanelColorSettingData();
            boolean enable = true;
            if ((!isVisible) && (mNotBeChangedKey != null)) {
                if (mNotBeChangedKey.contains(NOT_BE_CHANGED_KEY_COLOR)) {
                    enable = false;
                }
            }
            KeyAvailability.setKeyAvailability(mRootView, enable);
            break;
        }
        // The feedback text is chosen in two levels: the file format first, then for PDF the PDF
        // type. For example, single PDF with high compression shows the high-compress single text.
        // An id that matches no case leaves the previous text in place. The key is disabled while
        // waiting.
        case PANEL_TYPE_FILE_TYPE:
            icon_slide.setVisibility(View.GONE);
            txt_title.setText(R.string.txid_scan_b_box_set_file_format_title);
            switch (mScanJobSettingDataHolder.getSelectedFileSetting().getFeedbackTextResId()) {
                case R.string.txid_scan_b_set_file_format_single_tiff_jpeg :
                    txt_feedback.setText(R.string.txid_scan_f_box_file_format_tiff_jpeg_single);
                    break;
                case R.string.txid_scan_b_set_file_format_multi_tiff :
                    txt_feedback.setText(R.string.txid_scan_f_box_file_format_tiff_multi);
                    break;
                case R.string.txid_scan_b_set_file_format_single_pdf :
                    switch (mScanJobSettingDataHolder.getSelectedPdfType().getFeedbackTextResId()) {
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_single);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_high_compress_single);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_a :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_a_single);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_jpg_2000 :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_jpg_2000_single);
                            break;
                        default :
                            break;
                    }
                    break;
                case R.string.txid_scan_b_set_file_format_multi_pdf :
                    switch (mScanJobSettingDataHolder.getSelectedPdfType().getFeedbackTextResId()) {
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_multi);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_high_compress_multi);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_a :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_a_multi);
                            break;
                        case R.string.txid_scan_f_set_file_format_list_fb_pdf_jpg_2000 :
                            txt_feedback.setText(R.string.txid_scan_f_box_file_format_pdf_jpg_2000_multi);
                            break;
                        default :
                            break;
                    }
                    break;
                default:
                    break;
            }
           
            icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                    mScanJobSettingDataHolder.getSelectedFileSetting().getFeedbackIconResId()));
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        // The resolution tile does not change key availability.
        case PANEL_TYPE_RESOLUTION:
            icon_slide.setVisibility(View.GONE);
            setPanelResoSettingData();
            break;
        // While waiting, the side key is disabled when the side is one-sided with mixed
        // single/duplex OFF, or when it is book type (spread). For example, waiting with
        // top-to-top stays enabled, while waiting with one-sided and mix OFF is disabled.
        case PANEL_TYPE_SIDE:
            txt_title.setText(R.string.txid_scan_b_box_original_side_title);
            setPanelOriginalSideSettingData();

            icon_slide.setVisibility(View.GONE);
            icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                    mScanJobSettingDataHolder.getSelectedSide().getFeedbackIconResId()));

            String selectSide = mScanJobSettingDataHolder.getSelectedSide().getResource();
            SingleSideDualSideMix mix = mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();
            if ((!isVisible) && ((OriginalSide.ONE_SIDE.toString().equals(selectSide) && (mix == SingleSideDualSideMix.OFF)) ||
                    (OriginalSide.SPREAD.toString().equals(selectSide)))) {
                KeyAvailability.setKeyAvailability(mRootView, false);
            } else {
                KeyAvailability.setKeyAvailability(mRootView, true);
            }
            break;
        // Standard sizes use sub-layout 1 with a paper orientation icon; auto-detect, mixed and
        // custom sizes use sub-layout 2 with text lines. The second feedback line is cleared first
        // so text from an earlier draw does not linger.
        case PANEL_TYPE_ORIGINAL_SIZE:
        {
            RelativeLayout size1 = (RelativeLayout)mRootView.findViewById(R.id.layout_size1);
            RelativeLayout size2 = (RelativeLayout)mRootView.findViewById(R.id.layout_size2);
            ScanSettingData sizeData = mScanJobSettingDataHolder.getSelectedOriginalSize();
            txt_feedback2.setText("");

            if (!sizeData.getResource().equals(MediaSizeName.AUTO.toString())
                    && !sizeData.getResource().equals(MediaSizeName.MIXED.toString())
                    && !sizeData.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
                    && !sizeData.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
                // Standard size -> View 1
                size1.setVisibility(View.VISIBLE);
                size2.setVisibility(View.GONE);

                TextView txt_title1 = (TextView)mRootView.findViewById(R.id.txt_title1);
                txt_title1.setText(R.string.txid_scan_b_box_scan_size_title);
                txt_feedback.setText(sizeData.getFeedbackBoxResId());
                ImageView icon_paperorient = (ImageView) mRootView.findViewById(R.id.icon_paperorient);
                icon_paperorient.setImageDrawable(ImageResource.getImageDrawable(icon_paperorient, getResources(),
                        sizeData.getFeedbackIconResId()));
            } else {
                // Auto detect, mixed or custom size -> View 2
                size1.setVisibility(View.GONE);
                size2.setVisibility(View.VISIBLE);
                icon_pict_popup.setVisibility(View.GONE);

                TextView txt_title1 = (TextView)mRootView.findViewById(R.id.txt_title2);
                txt_title1.setText(R.string.txid_scan_b_box_scan_size_title);

                // Auto and mixed both show the auto-detect text. The second line, same size or
                // mixed sizes, is added only when the machine is not limited to auto-detect.
                if (sizeData.getResource().equals(MediaSizeName.AUTO.toString())) {
                    txt_feedback1.setText(R.string.txid_scan_f_box_scan_size_auto_detect);
                    if (!mScanJobSettingDataHolder.isAutoDetectOnly()) {
                        txt_feedback2.setText(R.string.txid_scan_f_box_scan_size_same_size);
                    }
                } else if (sizeData.getResource().equals(MediaSizeName.MIXED.toString())) {
                    txt_feedback1.setText(R.string.txid_scan_f_box_scan_size_auto_detect);
                    if (!mScanJobSettingDataHolder.isAutoDetectOnly()) {
                        txt_feedback2.setText(R.string.txid_scan_f_box_scan_size_mixed_sizes);
                    }
                } else {
                    // For a custom size a stored name wins. Without one, width and length are
                    // shown converted to inches when the unit is "inch", and otherwise rounded and
                    // suffixed with the unit as it is. If auto-detect is selected, the length line
                    // is then replaced by the auto-detect text.
                    String customSizeName = mScanJobSettingDataHolder.getCustomSizeName();
                    String customSizeXRange = mScanJobSettingDataHolder.getCustomSizeXRange();
                    String customSizeYRange = mScanJobSettingDataHolder.getCustomSizeYRange();

                    if (customSizeName != null) {
                        txt_feedback1.setText(customSizeName);
                    } else {
                        if ((mUnit != null) && mUnit.equals("inch")) {
                            txt_feedback1.setText(NumberEditor.convertMM2INCH(customSizeXRange, 1) + mUnit);
                            txt_feedback2.setText(NumberEditor.convertMM2INCH(customSizeYRange, 1) + mUnit);
                        } else {
                            txt_feedback1.setText(NumberEditor.roundUp(customSizeXRange, 0) + mUnit);
                            txt_feedback2.setText(NumberEditor.roundUp(customSizeYRange, 0) + mUnit);
                        }
                        if (mScanJobSettingDataHolder.isSelectAutoDetect()) {
                            txt_feedback2.setText(R.string.txid_scan_b_custom_size_auto_detect);
                        }
                    }
                }
            }
            break;
        }
        // With reverse orientation OFF, the feedback text comes from the setting; wide machines
        // use the fixed readable icons 05 and 06, others the setting's own icon. With it ON, the
        // text and icon depend on whether the orientation is readable: 07 or 08 on wide machines,
        // 03 or 04 otherwise.
        case PANEL_TYPE_ORIENTATION:
            txt_title.setText(R.string.txid_scmn_boxbtn_ttl_orient);
            ScanSettingData settingDataOrient = mScanJobSettingDataHolder.getSelectedOriginalOrientation();
            OriginalReverseOrientation currentReverse = mScanJobSettingDataHolder.getSelectedOriginalReverseOrientation();

            if (OriginalReverseOrientation.OFF == currentReverse) {
                txt_feedback.setText(settingDataOrient.getFeedbackTextResId());
                if (mScanJobSettingDataHolder.isWideMachine()) {
                    if (OriginalOrientation.READABLE == settingDataOrient.getScanRequestAttribute()) {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_05));
                    } else {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_06));
                    }
                } else {
                    icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                            settingDataOrient.getFeedbackIconResId()));
                }
            } else {
                if (OriginalOrientation.READABLE == settingDataOrient.getScanRequestAttribute()) {
                    txt_feedback.setText(R.string.txid_scmn_boxbtn_feed_readable_reverse);
                    if (mScanJobSettingDataHolder.isWideMachine()) {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_07));
                    } else {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_03));
                    }
                } else {
                    txt_feedback.setText(R.string.txid_scmn_boxbtn_feed_unreadable_reverse);
                    if (mScanJobSettingDataHolder.isWideMachine()) {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_08));
                    } else {
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.raw.icon_value_readable_04));
                    }
                }
            }
            break;
        case PANEL_TYPE_DENSITY:
        {
            // Two bars show the same value: the small one stays visible, and the large one appears
            // only while a finger is on the bar.
            final SeekBar densitySeekBarS =
                    (SeekBar) mRootView.findViewById(R.id.density_feedback_seekbar);
            final SeekBar densitySeekBarL =
                    (SeekBar) mRootView.findViewById(R.id.density_touched_seekbar);
            densitySeekBarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // モーダルになっている為、そのまま画像を変更する
                    densitySeekBarS.setVisibility(View.INVISIBLE);
                    // The large bar takes the place of the small one during the drag; the stop
                    // handler swaps them back.
                    densitySeekBarL.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Stays 0 when the final progress matches no map value, so an unexpected
                    // progress saves density 0.
                    int selectedDensity = 0;
                    Buzzer.play(0);
                    densitySeekBarS.setVisibility(View.VISIBLE);
                    densitySeekBarL.setVisibility(View.INVISIBLE);
                    // 設定値によってアイコン画像を変更する。
                    for (Map.Entry<Integer, Integer> data : DENSITY_PROGRESS_MAP.entrySet()) {
                        // Finds the density whose progress equals the bar's. For example, progress
                        // 50 gives density 2, which shows the "on" icon; progress 30 gives 0,
                        // which hides it.
                        if (densitySeekBarS.getProgress() == data.getValue()) {
                            selectedDensity = data.getKey();
                            ImageView imageView = (ImageView)mRootView.findViewById(R.id.icon_pict_on);
                            if(selectedDensity == 0){
                                imageView.setVisibility(View.GONE);
                            }
                            else{
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The density is saved only when the drag ends, not on every progress change,
                    // and then the stop-wait command follows if the job is waiting.
                    mScanJobSettingDataHolder.setSelectedManualDensity(new ManualDensity(selectedDensity));
                    setJobStopedWaitCommand();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Snap the progress to the density step.
                    int maxProg = densitySeekBarS.getMax();
                    // Snaps the raw progress to a multiple of 10; the divisor is the literal 10,
                    // so this matches the step only while the step is 10. If the bar's max is 60,
                    // progress 25 gives (69*25)/60 = 28 and then 20, while 27 gives 31 and then
                    // 30. The scaling by (max+9)/max moves values up before truncation. Snapped
                    // values such as 30 map to themselves, so the nested listener call that
                    // setProgress triggers is stable.
                    int progChange = (((maxProg + MANUAL_DENSITY_PROGRESS_STEP) - 1) * progress) / maxProg;
                    int prog = (progChange / 10) * MANUAL_DENSITY_PROGRESS_STEP;
                    densitySeekBarS.setProgress(prog);
                    densitySeekBarL.setProgress(prog);
                }
            });
            // 設定されている濃度をSeekBarに反映する。
            Integer value = DENSITY_PROGRESS_MAP.get(mScanJobSettingDataHolder.getSelectedManualDensity().getValue());
            if (value != null) {
                densitySeekBarS.setProgress(value);
                densitySeekBarL.setProgress(value);
            } else {
                densitySeekBarS.setProgress(0);
                densitySeekBarL.setProgress(0);
            }
            // The "on" icon marks any density other than the default 0.
            if (((Integer) mScanJobSettingDataHolder.getSelectedManualDensity().getValue()) == 0) {
                icon_pict_on.setVisibility(View.GONE);
            } else {
                icon_pict_on.setVisibility(View.VISIBLE);
            }
            // In edit mode the touch is consumed so the bar cannot be dragged; the custom-state
            // receiver also disables the bar.
            densitySeekBarS.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    SmartScanService service = (SmartScanService) getUIManager().getAppService();
                    SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                    return (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT);
                }
            });
            break;
        }
        // An empty file name shows the automatic-name text; a set name is shown through
        // getUnwrappedString. The key is disabled while waiting.
        case PANEL_TYPE_FILE_NAME:
            txt_title.setText(R.string.txid_scan_b_box_file_name_title);
            icon_slide.setVisibility(View.GONE);
            icon_pict_on.setVisibility(View.GONE);

            if (mScanJobSettingDataHolder.getSelectedFileName().isEmpty()) {
                txt_feedback1.setText(R.string.txid_scan_f_box_file_name_auto);
            } else {
                txt_feedback1.setText(StringUtils.getUnwrappedString(mScanJobSettingDataHolder.getSelectedFileName()));
            }
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        // The emailing method text comes straight from the selected setting, and the key follows
        // the waiting state.
        case PANEL_TYPE_FILE_EMAIL_METHOD:
            txt_title.setText(R.string.txid_scan_t_emailing_method_title);
            txt_feedback1.setText(mScanJobSettingDataHolder.getSelectedFileEmailingMethod().getFeedbackTextResId());

            icon_slide.setVisibility(View.GONE);
            icon_pict_on.setVisibility(View.GONE);
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        // Three sub-layouts exist. "fitting" with both custom edges uses the input layout,
        // "fitting" without them uses the size layout, and any other value uses the plain
        // magnification layout. The other two are hidden in each case.
        case PANEL_TYPE_MAGNIFICATION:
        {
            RelativeLayout magnification = (RelativeLayout)mRootView.findViewById(R.id.magnification);
            RelativeLayout magnification_input = (RelativeLayout)mRootView.findViewById(R.id.magnification_input);
            RelativeLayout magnification_size = (RelativeLayout)mRootView.findViewById(R.id.magnification_size);
            RelativeLayout relativeLayout = magnification;

            String selectedValue = mScanJobSettingDataHolder.getMagnification().getValue().toString();
            MagnificationSize magnificationSize = mScanJobSettingDataHolder.getMagnificationSize();

            if (selectedValue.equals("fitting")) {
                if ((magnificationSize != null)
                        && (magnificationSize.getCustomShortEdge() != null)
                        && (magnificationSize.getCustomLongEdge() != null)) {
                    relativeLayout = magnification_input;
                    magnification.setVisibility(View.GONE);
                    magnification_size.setVisibility(View.GONE);
                } else {
                    relativeLayout = magnification_size;
                    magnification.setVisibility(View.GONE);
                    magnification_input.setVisibility(View.GONE);
                }
            } else {
                magnification_input.setVisibility(View.GONE);
                magnification_size.setVisibility(View.GONE);
            }

            relativeLayout.setVisibility(View.VISIBLE);
            // The title and icons are fetched again from the chosen sub-layout, because each
            // sub-layout repeats the same ids and the earlier lookups from the root would find the
            // first match instead of the visible one.
            txt_title = (TextView) relativeLayout.findViewById(R.id.txt_title);

            txt_title.setText(R.string.txid_scan_b_box_magnification_title);

            if (selectedValue.equals("fitting")) { // else if (other selected)
                icon_pict_on = (ImageView) relativeLayout.findViewById(R.id.icon_pict_on);
                icon_pict_on.setVisibility(View.VISIBLE);
                if ((magnificationSize != null)
                        && (magnificationSize.getCustomShortEdge() != null)
                        && (magnificationSize.getCustomLongEdge() != null)) { // if (Input mag)
                    icon_pict_popup = (ImageView) relativeLayout.findViewById(R.id.icon_pict_popup02);
                    TextView txt_feedback_1 = (TextView) relativeLayout.findViewById(R.id.txt_feedback_1);
                    TextView txt_feedback_2 = (TextView) relativeLayout.findViewById(R.id.txt_feedback_2);

                    icon_pict_popup.setVisibility(View.GONE);

                    // With the unit "inch" the edges are converted from millimetres with 2 as the
                    // digit argument; otherwise they are rounded with 1 as the digit argument, and
                    // the unit is appended in both cases.
                    if ((mUnit != null) && mUnit.equals("inch")) {
                        txt_feedback_1.setText(NumberEditor.convertMM2INCH(
                                String.valueOf(magnificationSize.getCustomShortEdge().getShortEdge()), 2) + mUnit);
                        txt_feedback_2.setText(NumberEditor.convertMM2INCH(
                                String.valueOf(magnificationSize.getCustomLongEdge().getLongEdge()), 2)  + mUnit);
                    }
                    else {
                        txt_feedback_1.setText(NumberEditor.roundUp(magnificationSize.getCustomShortEdge().getShortEdge(), 1) + mUnit);
                        txt_feedback_2.setText(NumberEditor.roundUp(magnificationSize.getCustomLongEdge().getLongEdge(), 1) + mUnit);
                    }
                } else { // else if (Original size)
                    txt_feedback = (TextView) relativeLayout.findViewById(R.id.txt_feedback);
                    ImageView paperorient_icon = (ImageView) relativeLayout.findViewById(R.id.icon_paperorient);

                    // In the original size case the size text is set only when a magnification
                    // size exists, and the orientation icon is always hidden.
                    if (magnificationSize != null) {
                        txt_feedback.setText(magnificationSize.getOriginalSize().getFeedbackTextResId());
                    }
                    paperorient_icon.setVisibility(View.GONE);
                }
            } else { // if (other selected)
                icon_pict_on = (ImageView) relativeLayout.findViewById(R.id.icon_pict_on);
                TextView txt_value_1 = (TextView) relativeLayout.findViewById(R.id.txt_value_1);
                TextView txt_value_2 = (TextView) relativeLayout.findViewById(R.id.txt_value_2);
                TextView txt_feedback_1 = (TextView) relativeLayout.findViewById(R.id.txt_feedback_1);
                TextView txt_feedback_2 = (TextView) relativeLayout.findViewById(R.id.txt_feedback_2);
                TextView txt_fitting_1 = (TextView) relativeLayout.findViewById(R.id.txt_fitting_1);
                TextView txt_fitting_2 = (TextView) relativeLayout.findViewById(R.id.txt_fitting_2);
                
                txt_fitting_1.setVisibility(View.GONE);
                txt_fitting_2.setVisibility(View.GONE);
                txt_feedback_1.setVisibility(View.GONE);
                txt_feedback_2.setVisibility(View.GONE);

                // When the selected percentage equals the stored value for the factory
                // magnification, only the percentage is shown and no auxiliary size text. Any
                // other percentage looks up one or two auxiliary text ids in a table chosen by
                // machine width and paper region.
                String savedValue = mScanJobSettingDataHolder.getFctMagnificationValue();
                if (selectedValue.equals(savedValue)) {
                    icon_pict_on.setVisibility(View.GONE);
                    txt_value_1.setVisibility(View.VISIBLE);
                    txt_value_1.setText(selectedValue + "%");
                    txt_value_2.setVisibility(View.GONE);
                } else {
                    List<Integer> listResId;
                    // Wide tables are keyed by Double and narrow tables by Integer, so the
                    // selected value string is parsed to the matching key type before the lookup.
                    if (mScanJobSettingDataHolder.isWideMachine()) {
                        Map<Double, List<Integer>> magAuxTable = new HashMap<Double, List<Integer>>();
                        String magKeyDisplay = mScanConfigurationDataHolder.getMagnificationKeyDisplay();

                        if ("north_america".equals(mPaperSizeType)) {// wide : North America
                            if ("engineer".equals(magKeyDisplay)) {
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ENG_WIDE;
                            } else {
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ARC_WIDE;
                            }
                        } else {// wide : Domestic / Europe
                            magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_WIDE;
                        }

                        listResId = magAuxTable.get(Double.valueOf(selectedValue));
                    } else { // narrow
                        Map<Integer, List<Integer>> magAuxTable = new HashMap<Integer, List<Integer>>();
                        boolean isSupportedA3Size = mScanJobSettingDataHolder.getIsSupportSizeA3();
                        boolean isSupportedA2Size = mScanJobSettingDataHolder.getIsSupportSizeA2();

                        // For Japan, A2 support picks the A2 table, no A3 support picks the A4
                        // table, and otherwise the standard table. North America and the remaining
                        // regions only check A3 support.
                        if ("japan".equals(mPaperSizeType)) { // Japan
                            if (isSupportedA2Size) {// narrow : Domestic MFP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A2;
                            } else if (!isSupportedA3Size) {// narrow : Domestic SP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A4;
                            } else {// narrow : Domestic SFP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX;
                            }
                        } else if ("north_america".equals(mPaperSizeType)) { // NA
                            if (!isSupportedA3Size) {// narrow : North America SP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_A4;
                            } else {// narrow : North America MFP, SFP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_FEED_BOX;
                            }
                        } else {// Europe
                            if (!isSupportedA3Size) {// narrow : Europe SP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_EU_FEED_BOX_A4;
                            } else {// narrow : Europe MFP, SFP
                                magAuxTable = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_EU_FEED_BOX;
                            }
                        }
                        listResId = magAuxTable.get(Integer.valueOf(selectedValue));
                    }

                    // One text id shows one line and two show two lines. A missing entry, or any
                    // other count, hides both lines and leaves only the percentage.
                    if (listResId != null && listResId.size() == 1) {
                        txt_feedback_1.setText(listResId.get(0));
                        txt_feedback_1.setVisibility(View.VISIBLE);
                        txt_feedback_2.setVisibility(View.GONE);
                    } else if (listResId != null && listResId.size() == 2) {
                        txt_feedback_1.setText(listResId.get(0));
                        txt_feedback_2.setText(listResId.get(1));
                        txt_feedback_1.setVisibility(View.VISIBLE);
                        txt_feedback_2.setVisibility(View.VISIBLE);
                    } else {
                        txt_feedback_1.setVisibility(View.GONE);
                        txt_feedback_2.setVisibility(View.GONE);
                    }

                    icon_pict_on.setVisibility(View.VISIBLE);
                    txt_value_1.setVisibility(View.GONE);
                    txt_value_2.setVisibility(View.VISIBLE);
                    txt_value_2.setText(selectedValue + "%");
                }
            }

            // The key is disabled when the file is a high-compression PDF, or when the machine
            // lacks A3 support and the original size is mixed auto-detect.
            FileSetting tempsettingData = mScanJobSettingDataHolder.getSelectedFileSettingValue();
            String tempfilePDFHighsettingData = mScanJobSettingDataHolder.getSelectedPdfType().getResource();
            boolean isEnable = true;

            if (tempsettingData != null && tempsettingData.getFileFormat() == FileSetting.FileFormat.PDF && tempfilePDFHighsettingData.equals("pdf_high_compress")) {
                isEnable = false;
            }

            if (false == mScanJobSettingDataHolder.getIsSupportSizeA3()) {
                if (mScanJobSettingDataHolder.getSelectedOriginalSize().getFeedbackTextResId() == R.string.txid_scan_b_set_scan_size_menu_auto_detect_mixed) {
                    isEnable = false;
                }
            }

            KeyAvailability.setKeyAvailability(mRootView, isEnable);
            break;
        }
        case PANEL_TYPE_ERASE_SETTING:
        {
            RelativeLayout erase1 = (RelativeLayout)mRootView.findViewById(R.id.layout_erase1);
            RelativeLayout erase2 = (RelativeLayout)mRootView.findViewById(R.id.layout_erase2);

            EraseBorder eraseBorder = mScanJobSettingDataHolder.getSelectedEraseBorder();
            EraseCenter eraseCenter = mScanJobSettingDataHolder.getSelectedEraseCenter();

            // The title names only the offered function: border only when centre erase is not
            // offered, centre only when border erase is not offered, and both otherwise.
            int titleResId = R.string.txid_scan_t_box_erace_center_border_title;
            if (!mScanJobSettingDataHolder.getEraseCenterLabelList().contains(EraseCenter.ON)) {
                titleResId = R.string.txid_scmn_t_box_erace_border_title;
            } else if (!mScanJobSettingDataHolder.getEraseBorderLabelList().contains(EraseBorder.ON)) {
                titleResId = R.string.txid_scmn_t_box_erace_center_title;
            }

            // With both functions OFF, sub-layout 1 shows a "none" icon matching the title; any
            // active function uses sub-layout 2 with a text and icon for the combination.
            if ((eraseBorder == EraseBorder.OFF) && (eraseCenter == EraseCenter.OFF)) {
                // No selected -> default (View 1)
                erase1.setVisibility(View.VISIBLE);
                erase2.setVisibility(View.GONE);

                TextView txt_title1 = (TextView)mRootView.findViewById(R.id.txt_title1);
                txt_title1.setText(titleResId);
                ImageView icon_setting_none = (ImageView) mRootView.findViewById(R.id.icon_setting_none);

                if (titleResId == R.string.txid_scmn_t_box_erace_border_title) {
                    icon_setting_none.setImageDrawable(ImageResource.getImageDrawable(icon_setting_none, getResources(),
                            R.drawable.icon_setting_none_23));
                } else {
                    icon_setting_none.setImageDrawable(ImageResource.getImageDrawable(icon_setting_none, getResources(),
                            R.drawable.icon_setting_none_12));
                }
            } else {
                // Selected any -> View 2
                erase1.setVisibility(View.GONE);
                erase2.setVisibility(View.VISIBLE);

                TextView txt_title1 = (TextView)mRootView.findViewById(R.id.txt_title2);
                txt_title1.setText(titleResId);
                icon_slide.setVisibility(View.GONE);

                if (eraseBorder == EraseBorder.ON) {
                    if (eraseCenter == EraseCenter.ON) {
                        // BORDER | CENTER
                        txt_feedback.setText(R.string.txid_scan_f_box_erace_center_border_has_set);
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.drawable.icon_value_erase_03));
                    } else {
                        // BORDER | OFF
                        if (titleResId == R.string.txid_scmn_t_box_erace_border_title) {
                            txt_feedback.setText(R.string.txid_scan_f_box_erace_center_border_has_set);
                        } else {
                            txt_feedback.setText(R.string.txid_scan_f_box_erace_center_border_set_border);
                        }
                        icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                                R.drawable.icon_value_erase_02));
                    }
                } else {
                    // OFF | CENTER
                    if (titleResId == R.string.txid_scmn_t_box_erace_center_title) {
                        txt_feedback.setText(R.string.txid_scan_f_box_erace_center_border_has_set);
                    } else {
                        txt_feedback.setText(R.string.txid_scan_f_box_erace_center_border_set_center);
                    }
                    icon_value.setImageDrawable(ImageResource.getImageDrawable(icon_value, getResources(),
                            R.drawable.icon_value_erase_01));
                }
            }

            // Erase is disabled on wide machines when the size is auto or auto-detect is selected.
            // On machines without A3 support it is disabled with mixed auto-detect.
            boolean isEraseEnable = true;
            if (mScanJobSettingDataHolder.isWideMachine()
                    && (MediaSizeName.AUTO.toString().equals(mScanJobSettingDataHolder.getSelectedOriginalSize().getResource()) || mScanJobSettingDataHolder.isSelectAutoDetect())) {
                isEraseEnable = false;
            } else if (false == mScanJobSettingDataHolder.getIsSupportSizeA3()) {
                if (mScanJobSettingDataHolder.getSelectedOriginalSize().getFeedbackTextResId() == R.string.txid_scan_b_set_scan_size_menu_auto_detect_mixed) {
                    isEraseEnable = false;
                }
            }

            KeyAvailability.setKeyAvailability(mRootView, isEraseEnable);
            break;
        }
        // The ON state drives both the check icon and the selected state of the whole tile.
        case PANEL_TYPE_RECEPTION_NOTICE:
            txt_title.setText(R.string.txid_scan_b_box_recept_notice);
            if (mScanJobSettingDataHolder.getSelectedReceptionNotice() == ReceptionNotice.ON) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        case PANEL_TYPE_SENDER:
        {
            RelativeLayout sender1 = (RelativeLayout)mRootView.findViewById(R.id.layout_sender1);
            RelativeLayout sender2 = (RelativeLayout)mRootView.findViewById(R.id.layout_sender2);
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = mScanDestinationSettinDataHolder.getSenderEntry();
            // The sender is fixed when logged in as machine administrator or with scanner
            // authentication, or when a user code is set. In that case the tile shows the
            // automatic-sender text, and isVisible is forced false so the key is disabled even
            // outside the waiting state.
            if ((mAuthSettingDataHolder.isLoginState() && ((mAuthSettingDataHolder.isMachineAdministrator()) ||
                    ((!mAuthSettingDataHolder.isMachineAdministrator()) && mAuthSettingDataHolder.getScannerAuth())
                    )) || (mAuthSettingDataHolder.getUserCode() != null)) {
                sender1.setVisibility(View.GONE);
                sender2.setVisibility(View.VISIBLE);
                icon_slide.setVisibility(View.GONE);

                TextView txtTitle = (TextView)mRootView.findViewById(R.id.txt_title2);
                txtTitle.setText(R.string.txid_scan_b_box_sender_title);
                txt_feedback1.setText(R.string.txid_scan_f_box_sender_auto);

                isVisible = false;
            } else if (entry == null) {
                sender1.setVisibility(View.VISIBLE);
                sender2.setVisibility(View.GONE);

                TextView txtTitle = (TextView)mRootView.findViewById(R.id.txt_title1);
                txtTitle.setText(R.string.txid_scan_b_box_sender_title);
            } else {
                sender1.setVisibility(View.GONE);
                sender2.setVisibility(View.VISIBLE);
                icon_slide.setVisibility(View.GONE);

                TextView txtTitle = (TextView)mRootView.findViewById(R.id.txt_title2);
                txtTitle.setText(R.string.txid_scan_b_box_sender_title);
                txt_feedback1.setText(StringUtils.getUnwrappedString(entry.getName()));
            }

            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        }
        case PANEL_TYPE_EMAIL:
        {
            String type = mScanJobSettingDataHolder.getSelectedEmailBodyType();
            String dispBody = new String();

            RelativeLayout body = (RelativeLayout)mRootView.findViewById(R.id.btn_body);
            ImageView icon_pict_on_body = (ImageView)mRootView.findViewById(R.id.icon_pict_on_body);
            NoWordWrapTextView txt_input_body = (NoWordWrapTextView)mRootView.findViewById(R.id.txt_input_body);
            TextView txt_guide_body = (TextView)mRootView.findViewById(R.id.txt_guide_body);

            boolean isBodyEmpty = true;
            // The labeled block lets the NONE type and a missing body list leave early with
            // isBodyEmpty still true.
            findBody: {
                if (type.equals(EmailSetting.Body.NONE.getValue())) {
                    break findBody;
                }

                // A direct-input body counts as set only when its text is not empty.
                if (type.equals(EmailSetting.Body.DIRECT.getValue())) {
                    dispBody = mScanJobSettingDataHolder.getSelectedEmailBody();

                    if (!dispBody.isEmpty()) {
                        isBodyEmpty = false;
                    }
                } else {
                    BodyTextArray bodyArray = mScanJobSettingDataHolder.getSupportedEmailBodyTextList();
                    if (bodyArray == null) {
                        break findBody;
                    }

                    // For a stored body type, the first text of the body entry whose id equals the
                    // type is shown. Entries without an id, or with no texts, are skipped.
                    for (BodyText bodyText : bodyArray) {
                        List<String> textList = bodyText.getTextObject();
                        String id = bodyText.getId();
                        if ((id != null)
                                && id.equals(type)
                                && (textList != null) && !textList.isEmpty()) {
                            dispBody = textList.get(0);
                            isBodyEmpty = false;
                            break;
                        }
                    }
                }
            }

            // An empty result also resets the body type in the holder to NONE. So a direct body
            // with empty text, or a stored type not found in the list, is saved as no body.
            if (!isBodyEmpty) {
                txt_input_body.setVisibility(View.VISIBLE);
                txt_input_body.setTextWithWrap(dispBody);
                txt_guide_body.setVisibility(View.GONE);
                icon_pict_on_body.setVisibility(View.VISIBLE);
            } else {
                txt_input_body.setVisibility(View.GONE);
                txt_guide_body.setVisibility(View.VISIBLE);
                icon_pict_on_body.setVisibility(View.GONE);
                mScanJobSettingDataHolder.setSelectedEmailBodyType(EmailSetting.Body.NONE.getValue());
                Logger.d(TAG, "setPanelParam : Body is Empty");
            }

            // Tapping the body area opens the body popup. It is ignored in edit mode and follows
            // the same touchable lock as the main tile, since the email panel is not one of the
            // toggle panels.
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartScanService service = (SmartScanService) getUIManager().getAppService();
                    SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                    if (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT) {
                        // 編集モード中はタップを受け付けない。
                        return;
                    } else {
                        if (checkIsTouchable(mSelectPanel)) {
                            if (getUIManager() == null || !getUIManager().isTouchable()) {
                                return;
                            }
                            getUIManager().setTouchable(false);
                        }
                        Buzzer.play(0);
                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT", ScanSetEmailBodyFragment.newInstance());
                        param.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    }
                }
            });
            // Consumes touches in edit mode so the body area's click listener does not fire.
            body.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    SmartScanService service = (SmartScanService) getUIManager().getAppService();
                    SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                    return (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT);
                }
            });

            String chkSub = mScanJobSettingDataHolder.getSelectedEmailSubject();
            String dispSub = new String();

            RelativeLayout subject = (RelativeLayout)mRootView.findViewById(R.id.btn_subject);
            ImageView icon_pict_on_subject = (ImageView)mRootView.findViewById(R.id.icon_pict_on_subject);
            final NoWordWrapTextView txt_input_subject = (NoWordWrapTextView)mRootView.findViewById(R.id.txt_input_subject);
            final ScanBackKeyDetectableEditText txt_edit_input_subject = (ScanBackKeyDetectableEditText)mRootView.findViewById(R.id.txt_edit_input_subject);
            final TextView txt_guide_subject = (TextView)mRootView.findViewById(R.id.txt_guide_subject);

            // An empty subject shows the guide text; otherwise the subject is shown wrapped. The
            // edit field stays hidden until the subject area is tapped.
            if (chkSub.isEmpty()) {
                icon_pict_on_subject.setVisibility(View.GONE);
                txt_input_subject.setVisibility(View.INVISIBLE);
                txt_guide_subject.setVisibility(View.VISIBLE);
                txt_edit_input_subject.setVisibility(View.GONE);
            } else {
                icon_pict_on_subject.setVisibility(View.VISIBLE);
                txt_input_subject.setVisibility(View.VISIBLE);
                txt_guide_subject.setVisibility(View.GONE);
                txt_edit_input_subject.setVisibility(View.GONE);

                dispSub = mScanJobSettingDataHolder.getSelectedEmailSubject();
                txt_input_subject.setTextWithWrap(dispSub);
            }

            // Tapping the subject switches it to inline editing. It is ignored in edit mode, while
            // the touchable lock is held, or while the soft keyboard is already open. Unlike the
            // body area, it does not take the lock itself.
            subject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartScanService service = (SmartScanService) getUIManager().getAppService();
                    SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                    if (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT) {
                        // 編集モード中はタップを受け付けない。
                        return;
                    } else if ((checkIsTouchable(mSelectPanel))
                            && (getUIManager() == null || !getUIManager().isTouchable())) {
                        return;
                    } else if (getUIManager().isOpenSkb()) {
                        return;
                    }

                    Buzzer.play(0);
                    // The edit field is refilled from the holder on every tap, so any unsaved text
                    // from an earlier edit is dropped.
                    txt_edit_input_subject.setText(mScanJobSettingDataHolder.getSelectedEmailSubject());
                    // The locale filter is installed each time editing starts and removed when
                    // editing ends with Done or Enter.
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilterUtility.LocaleFilter((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    txt_edit_input_subject.setFilters(filters);
                    Log.d("MainPanelFragment", "onClick:txtEditSubject[" + txt_edit_input_subject.getText().toString() + "]");
                    txt_guide_subject.setVisibility(View.GONE);
                    txt_input_subject.setVisibility(View.INVISIBLE);
                    txt_edit_input_subject.setVisibility(View.VISIBLE);
                    // The cursor is moved to the end after the keyboard opens, so typing appends
                    // to the existing subject.
                    getUIManager().openSkb(txt_edit_input_subject, view, Integer.valueOf(1));
                    CharSequence text = txt_edit_input_subject.getText();
                    if (text != null) {
                        txt_edit_input_subject.setSelection(text.length());
                    }
                }
            });

            subject.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    SmartScanService service = (SmartScanService) getUIManager().getAppService();
                    SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                    return (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT);
                }
            });

            txt_edit_input_subject.addTextChangedListener(new TextWatcher() {

                // beforeTextChanged stores where the change starts, and afterTextChanged passes
                // that position to getFixedString.
                int currentStart = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    currentStart = start;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // If the text goes over the holder's maximum subject length, a max-length
                    // message is sent, the text is cut to the limit and saved, the display view
                    // returns and the keyboard closes. Text within the limit is not saved here,
                    // only when editing ends.
                    String tmpString = StringUtils.getFixedString(s, currentStart);
                    int maxlen = mScanJobSettingDataHolder.getSupportedEmailSubjectLength().getMaxLength();
                    if (StringUtils.isOverLength(tmpString, maxlen)) {
                        ParamSet param = new ParamSet();
                        param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                        getUIManager().sendUIEvent(
                                new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                        txt_edit_input_subject.setText(StringUtils.changeLimitValue(tmpString, maxlen, false));
                        mScanJobSettingDataHolder.setSelectedEmailSubject(txt_edit_input_subject.getText().toString());
                        txt_input_subject.setTextWithWrap(txt_edit_input_subject.getText().toString());
                        txt_input_subject.setVisibility(View.VISIBLE);
                        txt_edit_input_subject.setVisibility(View.GONE);
                        getUIManager().closeSkb();
                    }
                }
            });

             txt_edit_input_subject.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    // Editing ends on the IME Done action, which arrives without a key event, or
                    // on an Enter key event. Returning false leaves the event unconsumed, so
                    // default handling still runs.
                    if (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE))
                            || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        txt_edit_input_subject.setFilters(new InputFilter[0]);
                        Log.d("MainPanelFragment", "onEditorAction:txtEditSubject[" + v.getText().toString() + "]");
                        String tmpString = v.getText().toString();
                        int max = mScanJobSettingDataHolder.getSupportedEmailSubjectLength().getMaxLength();
                        // The same max-length check repeats here, because text within the limit
                        // during typing still reaches this point unchecked.
                        if (StringUtils.isOverLength(tmpString, max)) {
                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                            getUIManager().sendUIEvent(
                                    new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                            v.setText(StringUtils.changeLimitValue(tmpString, max, false));
                        }
                        txt_input_subject.setTextWithWrap(v.getText().toString());
                        txt_input_subject.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        getUIManager().closeSkb();
                        // The subject is saved after the views swap back, and the job-setting
                        // update that follows makes setPanelParam redraw the tile from the saved
                        // value.
                        mScanJobSettingDataHolder.setSelectedEmailSubject(v.getText().toString());
                        if (txt_input_subject.getText().equals("")) {
                            txt_guide_subject.setVisibility(View.VISIBLE);
                        } else {
                            txt_guide_subject.setVisibility(View.GONE);
                        }

                        getUIManager().sendUIEvent(
                                new UIEvent(MainPanelFragment.this.getActivity(),
                                        ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                        null));
                    }

                    return false;
                }
            });
            // Without a supported body length from the holder, the body area is disabled;
            // otherwise it, like the subject area, is disabled only while waiting.
            if (mScanJobSettingDataHolder.getSupportedEmailBodyLength() == null) {
                KeyAvailability.setKeyAvailability(body, false);
            } else {
                KeyAvailability.setKeyAvailability(body, isVisible);
            }
            KeyAvailability.setKeyAvailability(subject, isVisible);
            break;
        }
        // The stamp check mirrors the selection. The key is disabled only on a flatbed DF machine
        // with book type (spread) sides.
        case PANEL_TYPE_SCAN_STAMP:
            txt_title.setText(R.string.txid_scan_b_box_stamp);
            if (mScanJobSettingDataHolder.getSelectedScanStamp() == ScanStamp.ON) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }

            if (mScanJobSettingDataHolder.isFlatbedDf() && OriginalSide.SPREAD.toString().equals(
                    mScanJobSettingDataHolder.getSelectedSide().getResource())) {
                KeyAvailability.setKeyAvailability(mRootView, false);
            } else {
                KeyAvailability.setKeyAvailability(mRootView, true);
            }
            break;
        // The check mirrors whether batch is the current method. Availability comes from the batch
        // entry in the full method list; if no entry is found, availability is left as it was.
        case PANEL_TYPE_SCAN_METHOD_BATCH:
            txt_title.setText(R.string.txid_scan_b_box_batch);
            if (mScanJobSettingDataHolder.getSelectedScanMethod().getResource()
                    .equals(ScanMethod.BATCH.toString())) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }

            settingData = mScanJobSettingDataHolder.searchScanSettingData(list,  R.string.txid_scan_b_box_batch);
            if(settingData != null) {
                KeyAvailability.setKeyAvailability(mRootView, settingData.getIsEnable());
            }
            break;

        // Same as batch, for SADF.
        case PANEL_TYPE_SCAN_METHOD_SADF:
            txt_title.setText(R.string.txid_scan_b_box_sadf);
            if (mScanJobSettingDataHolder.getSelectedScanMethod().getResource()
                    .equals(ScanMethod.SADF.toString())) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }

            settingData = mScanJobSettingDataHolder.searchScanSettingData(list,  R.string.txid_scan_b_box_sadf);
            if(settingData != null) {
                KeyAvailability.setKeyAvailability(mRootView, settingData.getIsEnable());
            }
            break;
        // With divide ON, the per-sheet count is shown with its unit text, but only while the
        // fragment has an activity, since getResources needs one. With it OFF, a "none" icon and
        // text replace the feedback.
        case PANEL_TYPE_DIVIDE:
            txt_title.setText(R.string.txid_scan_b_box_divide_title);
            icon_slide.setVisibility(View.GONE);
            icon_pict_popup.setVisibility(View.VISIBLE);

            if (mScanJobSettingDataHolder.getSelectedDivide() == Divide.ON) {
                icon_pict_on.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    txt_feedback1.setVisibility(View.VISIBLE);
                    txt_feedback1.setText((mScanJobSettingDataHolder.getDivideSetting().getPerSheets()
                            .getValue()) + getResources().getString(R.string.txid_scan_f_box_divide_sheets));
                }
                icon_none.setVisibility(View.GONE);
                none_feed.setVisibility(View.GONE);
            } else {
                txt_feedback1.setVisibility(View.GONE);
                icon_pict_on.setVisibility(View.GONE);
                icon_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.icon_setting_none_05);
                none_feed.setVisibility(View.VISIBLE);
            }
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        // The security tile counts as set when either the S/MIME signature or the encryption is
        // ON.
        case PANEL_TYPE_SECURITY:
            txt_title.setText(R.string.txid_scan_b_box_security);
            icon_slide.setVisibility(View.GONE);
            icon_pict_popup.setVisibility(View.VISIBLE);

            if ((mScanJobSettingDataHolder.getSelectedSmimeSignature() == SmimeSignature.ON) ||
                    (mScanJobSettingDataHolder.getSelectedSmimeEncryption() == SmimeEncryption.ON)) {
                icon_pict_on.setVisibility(View.VISIBLE);
                txt_feedback1.setVisibility(View.VISIBLE);
                txt_feedback1.setText(R.string.txid_scan_f_box_has_set);
                icon_none.setVisibility(View.GONE);
                none_feed.setVisibility(View.GONE);
            } else {
                txt_feedback1.setVisibility(View.GONE);
                icon_pict_on.setVisibility(View.GONE);
                icon_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.icon_setting_none_18);
                none_feed.setVisibility(View.VISIBLE);
            }
            KeyAvailability.setKeyAvailability(mRootView, isVisible);
            break;
        // The negative/positive, mirror and thin paper tiles only mirror the ON state and do not
        // change key availability.
        case PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL:
            txt_title.setText(R.string.txid_scan_b_box_reverse_title);
            icon_left.setImageResource(R.drawable.icon_value_readable);
            icon_right.setImageResource(R.drawable.icon_value_reversal);

            if (NegativePositiveReversal.ON == mScanJobSettingDataHolder
                    .getSelectedNegativePositiveReversal()) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }
            break;
        case PANEL_TYPE_MIRROR_IMAGE:
            txt_title.setText(R.string.txid_scan_b_box_mirror_title);
            icon_left.setImageResource(R.drawable.icon_value_readable);
            icon_right.setImageResource(R.drawable.icon_value_mirror);

            if (MirrorImage.ON == mScanJobSettingDataHolder
                    .getSelectedMirrorImage()) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }
            break;
        case PANEL_TYPE_THIN_PAPER:
            txt_title.setText(R.string.txid_scan_t_box_thin_paper_title);

            if (ThinPaper.ON == mScanJobSettingDataHolder
                    .getSelectedThinPaper()) {
                icon_check.setSelected(true);
                mRootView.setSelected(true);
            } else {
                icon_check.setSelected(false);
                mRootView.setSelected(false);
            }
            break;
        case PANEL_TYPE_SKIP_BACK_SIDE:
            txt_title.setText(R.string.txid_scan_b_box_skip_back_side);
            ((NoWordWrapTextView) txt_feedback).setTextWithWrap(getString(R.string.txid_scan_g_box_skip_back_side_guide));
            // While waiting with SADF or batch, a chosen skip stays shown but is locked. An
            // unchosen skip is enabled only with mixed single/duplex ON and a positive job check.
            // In every other state the choice is forced OFF, marked unavailable and disabled, so
            // skipping can only be switched on while waiting in SADF or batch.
            if (!isVisible) { // Stand By For Original
                ScanMethod selectScanMethod = mScanJobSettingDataHolder.getSelectedScanMethodValue();
                if ((selectScanMethod == ScanMethod.SADF) || (selectScanMethod == ScanMethod.BATCH)){
                    if (mScanJobSettingDataHolder.getSelectedSkipBackSide() == SkipBackSide.ON) {
                        icon_check.setSelected(true);
                        mRootView.setSelected(true);
                        KeyAvailability.setKeyAvailability(mRootView, false);
                    } else {
                        icon_check.setSelected(false);
                        mRootView.setSelected(false);
                        SingleSideDualSideMix singleSideDualSideMix = mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();
                        if (singleSideDualSideMix == SingleSideDualSideMix.ON) {
                            KeyAvailability.setKeyAvailability(mRootView, mScanJobSettingDataHolder.getIsSkipBackSideEnable());
                        } else {
                            KeyAvailability.setKeyAvailability(mRootView, false);
                        }
                    }
                  } else {
                        icon_check.setSelected(false);
                        mRootView.setSelected(false);
                        mScanJobSettingDataHolder.setSelectedSkipBackSide(SkipBackSide.OFF);
                        mScanJobSettingDataHolder.setIsSkipBackSideEnable(false);
                        KeyAvailability.setKeyAvailability(mRootView, false);
                   }
            } else { // ScanAble State 
                icon_check.setSelected(false);
                mRootView.setSelected(false);

                mScanJobSettingDataHolder.setSelectedSkipBackSide(SkipBackSide.OFF);
                mScanJobSettingDataHolder.setIsSkipBackSideEnable(false);
                KeyAvailability.setKeyAvailability(mRootView, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Works out the skip-back-side availability from the requested original side in the holder's
     * attribute set. While waiting, skipping is enabled for a duplex request with mixed
     * single/duplex ON, unless the given image is already selected. When not waiting, or with no
     * attribute set, skipping is forced OFF and the image unselected. The result is written both
     * to the holder and to the root key.
     */
    private void setSkipSideBackSetting(View root, ImageView image, boolean isVisible) {
        ScanRequestAttributeSet attrSet = mScanJobSettingDataHolder.getScanRequestAttributeSet();
        ScanRequestAttribute reqSide = null;
        SingleSideDualSideMix selectMix = mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();
        boolean isSkip = false;

        if (attrSet != null) {
            reqSide = attrSet.get(OriginalSide.class);
        }

        if (!isVisible && (attrSet != null)) {
            if ((reqSide != null) && ((reqSide == OriginalSide.TOP_TO_TOP) || (reqSide == OriginalSide.TOP_TO_BOTTOM))
                    && (selectMix == SingleSideDualSideMix.ON)) {
                isSkip = true;
            }
            if (image.isSelected()) {
                isSkip = false;
            }
        } else {
            mScanJobSettingDataHolder.setSelectedSkipBackSide(SkipBackSide.OFF);
            image.setSelected(false);
        }
        mScanJobSettingDataHolder.setIsSkipBackSideEnable(isSkip);
        KeyAvailability.setKeyAvailability(root, isSkip);
    }

    /**
     * Closes the soft keyboard when the view goes away, so an open subject edit does not leave it
     * showing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getUIManager().closeSkb();
    }

    // ===============================================================================================================

    private class GetSenderRegisteredNum extends SmartAppCommand {

        /**
         * Requests the number of registered senders; the count comes back under
         * "SENDER_REGISTERED_NUM".
         */
        public GetSenderRegisteredNum() {
            super(SmartAppCmdId.REQUEST_GET_SENDER_REGISTERED_NUM);
        }

        @Override
        protected void onExecuted() {
            // A result without the key does nothing. A count of 0 shows the not-registered
            // message; any other count opens the sender popup. The result set is replaced by a new
            // one before it is reused for the event.
            ParamSet param = getResults();
            if (param.containsKey("SENDER_REGISTERED_NUM")) {
                int senderNum = param.getInt("SENDER_REGISTERED_NUM", 0);
                param = new ParamSet();

                if (senderNum == 0) {
                    param.put("ORIGINAL_MSG", MessageId.MSG_SCN_SENDER_NOT_REGISTERED_ADDRESSBOOK
                            .toString());
                    MainPanelFragment.this.getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                    param));
                } else {
                    param.put("FRAGMENT", ScanSetSenderFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    MainPanelFragment.this.getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                    param));
                }
            }
        }
    }


    /**
     * The SmartJobWaitStopCommand class.
     */
    private class SmartJobWaitStopCommand extends SmartAppCommand {

        /**
         * Constructs a SmartJobWaitStopCommand.
         */
        public SmartJobWaitStopCommand() {
            // Sends REQUEST_JOB_STOPED_WAIT; there is no result handler, so the caller does not
            // wait for an answer.
            super(SmartAppCmdId.REQUEST_JOB_STOPED_WAIT);
        }
    }

    /**
     * Gets the actions.
     */
    @Override
    protected GenericId[] getActions() {
        // The events this fragment subscribes to. Each one needs a receiver in mScanUIEventMap,
        // because getActionReceiver only looks the event up there; all nine listed here have one.
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
                ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE,
                ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE,
                ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD,
                ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL,
                ScanUIEventId.UIEVENT_CLICK_CONTINUE,
                ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE
                };
    }

    /**
     * Gets the receiver for the action.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get returns null for a key that is not a ScanUIEventId or has no entry.
        return mScanUIEventMap.get(action);
    }

    /**
     * UI event receivers.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {

            /**
             * Update job setting
             */
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                      // Redraws with the stored waiting state, so changes made elsewhere in the
                      // job holder appear on this tile.
                      setPanelParam(mIsVisible);
                }
            });

            /**
             * Change of waiting for next original
             */
            put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The new waiting state and the locked-key list come from the event. A missing
                    // parameter set or a missing boolean leaves the old state. The tile is redrawn
                    // before the skip check is started.
                    ParamSet param= event.getParam();
                    if(param != null){
                        // get state of SmartApp
                        mIsVisible = (Boolean) param.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
                        if(mIsVisible != null){
                            mNotBeChangedKey = (List<String>)param.get("NOT_BE_CHANGED_KEY");
                            setPanelParam(mIsVisible);
        
                            // When the job starts waiting on the skip-back-side tile, a check is
                            // started unless this instance already ran. In any other case the
                            // command is dropped, so the next waiting state runs a fresh check.
                            if((mIsVisible == false) && (PANEL_TYPE_SKIP_BACK_SIDE == mSelectPanel)){
                                if(mCheckSkipBackCommand==null){
                                    mCheckSkipBackCommand = new CheckSkipBackSideCommand();
                                } 
                                if(!mCheckSkipBackCommand.mIsExecutedCommand){
                                    getUIManager().getAppService().executeCommand(mCheckSkipBackCommand);
                                }
                            }else{
                                mCheckSkipBackCommand = null;
                            }
                        }
                    }
                }
            });

            /**
             * Reset
             */
            put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {

                    // A reset closes any open spread card; its dismiss listener then sends the
                    // usual update events.
                    if (mSpreadCard != null && mSpreadCard.isShowing()) {
                        mSpreadCard.dismiss();
                    }
                }

            });

            /**
             * 電子署名機能の選択後の状態変更
             */
            put(ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Applies a pending confirmation as "no digital signature" and clears the
                    // flag; without a pending flag the event is ignored.
                    if (mIsUpDateDigitalSig) {
                        mIsUpDateDigitalSig = false;
                        mScanJobSettingDataHolder.setIsDigitalSignaturePdf(false);
                    }
                }

            });

            /**
             * 電子署名機能の選択後の状態変更
             */
            put(ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {

                    // Applies a pending confirmation as "digital signature on" and clears the
                    // flag, so at most one of the two receivers acts for each confirmation.
                    if (mIsUpDateDigitalSig) {
                        mIsUpDateDigitalSig = false;
                        mScanJobSettingDataHolder.setIsDigitalSignaturePdf(true);
                    }
                }

            });

            /**
             * Close Spread Card
             */
            put(ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Closes the card on request; the dismiss listener sends the update events.
                    if (mSpreadCard != null && mSpreadCard.isShowing()) {
                        mSpreadCard.dismiss();
                    }
                }
            });

            /**
             * Update Main Panel
             */
            put(ScanUIEventId.UIEVENT_UPDATE_MAIN_PANEL, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {

                      // Same redraw as the job-setting update, for an explicit main-panel refresh.
                      setPanelParam(mIsVisible);

                }
            });

            /**
             * Continue clicked
             */
            put(ScanUIEventId.UIEVENT_CLICK_CONTINUE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Dropping the command lets the next waiting state run a fresh skip-back-side
                    // check.
                    mCheckSkipBackCommand = null;
                }
            });

            /**
             * Update custom state
             */
            put(ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /* In edit mode the density seek bar is disabled. */
                    if (mSelectPanel == PANEL_TYPE_DENSITY) {
                        View seekBarDens = mRootView.findViewById(R.id.density_feedback_seekbar);
                        SmartScanService service = (SmartScanService) getUIManager().getAppService();
                        SmartScanPersonalize personalize = service.getSmartScanPersonalize();
                        if (personalize.getCustomState() == SmartScanPersonalize.CustomState.EDIT) {
                            seekBarDens.setEnabled(false);
                        } else {
                            seekBarDens.setEnabled(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles every button on the spread card. Value buttons write their choice to the job holder,
     * and the "other" button opens the detail screen. After the switch, a TIFF/JPEG to PDF change
     * asks for confirmation, and the card is always dismissed, which through its dismiss listener
     * redraws the tile.
     */
    private View.OnClickListener mSpreadCardOnClickListener = new View.OnClickListener() {

        /**
         * アクションが実行された時に呼び出される.
         * @param view View
         */
        @Override
        public void onClick(View view) {
            Buzzer.play(0);
            // The format before the change is kept so the code after the switch can tell a move
            // from TIFF/JPEG to PDF.
            String oldFileSetting = mScanJobSettingDataHolder.getSelectedFileSetting().getResource();
            switch (view.getId()) {
            // カラー選択
            case (R.id.btn_monochro_text_photo):
                mScanJobSettingDataHolder.setSelectedColor(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getColorLabelList(), ScanColor.MONOCHROME_TEXT_PHOTO.toString()));
                break;
            case (R.id.btn_grayscale):
                mScanJobSettingDataHolder.setSelectedColor(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getColorLabelList(), ScanColor.GRAYSCALE.toString()));
                break;
            case (R.id.btn_color_text_photo):
                mScanJobSettingDataHolder.setSelectedColor(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getColorLabelList(), ScanColor.COLOR_TEXT_PHOTO.toString()));
                break;
            case (R.id.btn_auto_color):
                mScanJobSettingDataHolder.setSelectedColor(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getColorLabelList(), ScanColor.AUTO_COLOR.toString()));
                break;
            // "Other" takes the touchable lock; if the lock is already held, the handler returns
            // with the card still open. The dismiss animation is turned off before the card is
            // dismissed at the end of this handler. Colour and side get the waiting state, because
            // their detail screens depend on it.
            case (R.id.btn_other):
                if (null == getUIManager()) {
                    return;
                } else if (!getUIManager().isTouchable()) {
                    return;
                }
                getUIManager().setTouchable(false);

                mSpreadCard.setIsDismissAnimation(false);
                ParamSet dParam = new ParamSet();
                switch (mSelectPanel) {
                case PANEL_TYPE_COLOR:
                    dParam.put("FRAGMENT", ScanSetColorFragment.newInstance(mIsVisible));
                    break;
                case PANEL_TYPE_FILE_TYPE:
                    dParam.put("FRAGMENT", ScanSetFileTypeTopFragment.newInstance());
                    break;
                case PANEL_TYPE_RESOLUTION:
                    dParam.put("FRAGMENT", ScanSetResolutionFragment.newInstance());
                    break;
                case PANEL_TYPE_SIDE:
                    dParam.put("FRAGMENT", ScanSetOriginalSideTopFragment.newInstance(mIsVisible));
                    break;
                default:
                    // Do Nothing.
                    break;
                }
                dParam.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, dParam));
                break;
            // ファイルタイプ選択
            case (R.id.btn_file_stiff_jpg):
                mScanJobSettingDataHolder.setSelectedFileSetting(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getFileSettingLabelList(), R.string.txid_scan_b_set_file_format_single_tiff_jpeg));
                // Picking single TIFF/JPEG, or single PDF below, clears multi-page format;
                // multi-page PDF sets it.
                mScanJobSettingDataHolder.setSelectedMultiPageFormat(false);


                // モノクロのTIFFでJBIG2圧縮が設定されている場合、メッセージを表示する。
                int selectedFileTypeFeedbackTextResId = mScanJobSettingDataHolder.getSelectedFileSetting().getFeedbackTextResId();
                // For a TIFF result on a monochrome job, a message is sent when the monochrome
                // compression is JBIG2. The check reads the newly stored setting, so it runs after
                // the change.
                if ((selectedFileTypeFeedbackTextResId == R.string.txid_scan_b_set_file_format_multi_tiff
                        || selectedFileTypeFeedbackTextResId == R.string.txid_scan_b_set_file_format_single_tiff_jpeg)
                        && mScanJobSettingDataHolder.isMonochrome()) {

                    String monochoromeComp = mScanJobSettingDataHolder.getCompressionMonochrome();
                    if (monochoromeComp != null && monochoromeComp.equals(FileSetting.CompressionMethod.JBIG2.getValue())) {
                        ParamSet param2 = new ParamSet();
                        param2.put("ORIGINAL_MSG", MessageId.MSG_SCN_BW_COMPRESSION_AUTO_SELECT_DEFAULT.toString());
                        getUIManager().sendUIEvent(
                                new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param2));
                    }
                }
                break;
            case (R.id.btn_file_mpdf):
                mScanJobSettingDataHolder.setSelectedFileSetting(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getFileSettingLabelList(), R.string.txid_scan_b_set_file_format_multi_pdf));
                mScanJobSettingDataHolder.setSelectedMultiPageFormat(true);
                break;
            case (R.id.btn_file_spdf):
                mScanJobSettingDataHolder.setSelectedFileSetting(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getFileSettingLabelList(), R.string.txid_scan_b_set_file_format_single_pdf));
                mScanJobSettingDataHolder.setSelectedMultiPageFormat(false);
                break;
            // 解像度選択
            case (R.id.btn_resolution_200):
                mScanJobSettingDataHolder.setSelectedResolution(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getResolutionLabelList(), ScanResolution.DPI_200.toString()));
                break;
            case (R.id.btn_resolution_300):
                mScanJobSettingDataHolder.setSelectedResolution(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getResolutionLabelList(), ScanResolution.DPI_300.toString()));
                break;
            case (R.id.btn_resolution_400):
                mScanJobSettingDataHolder.setSelectedResolution(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getResolutionLabelList(), ScanResolution.DPI_400.toString()));
                break;
            // 読み取り面選択
            case (R.id.btn_one_side):
                mScanJobSettingDataHolder.setSelectedSide(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getSideLabelList(), OriginalSide.ONE_SIDE.toString()));

                break;
            case (R.id.btn_top_to_top):
                mScanJobSettingDataHolder.setSelectedSide(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getSideLabelList(), OriginalSide.TOP_TO_TOP.toString()));

                break;
            case (R.id.btn_top_to_bottom):
                mScanJobSettingDataHolder.setSelectedSide(mScanJobSettingDataHolder.searchScanSettingData(
                        mScanJobSettingDataHolder.getSideLabelList(), OriginalSide.TOP_TO_BOTTOM.toString()));

                break;
            default:
                // Do Nothing.
                break;
            }

            // Only a change from TIFF/JPEG to single or multi-page PDF asks for confirmation. A
            // positive answer sets the flag that the next digital signature event uses and clears.
            if ((view.getId() == R.id.btn_file_mpdf || view.getId() == R.id.btn_file_spdf) &&
                    oldFileSetting != null && oldFileSetting.equals(FileSetting.FileFormat.TIFF_JPEG.toString())) {

                ChangeFileTypeComfirmManager comfirm = createComfirmManager();
                if (comfirm.comfirmCertification()) {
                    mIsUpDateDigitalSig = true;
                }
            }
            // Also runs for "other" and for buttons outside the switch, so the card always closes
            // and the dismiss listener redraws the tile.
            mSpreadCard.dismiss();
        }
    };

    /**
     * Creates the confirmation helper on first use and returns the same instance afterwards.
     */
    private ChangeFileTypeComfirmManager createComfirmManager() {
        if (mComfirmManager == null) {
            mComfirmManager = new ChangeFileTypeComfirmManager(getActivity(), getUIManager());
        }
        return mComfirmManager;
    }

    /**
     * Returns the cached helper, which stays null until createComfirmManager has run.
     */
    private ChangeFileTypeComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    /**
     * Sends the stop-wait command only while waiting for the next original. It assumes the UI
     * manager is a ScanUIManager.
     */
    private void setJobStopedWaitCommand() {
        if(!mIsVisible){
            SmartJobWaitStopCommand command = new SmartJobWaitStopCommand();
            ScanUIManager mg = (ScanUIManager) getUIManager();
            mg.getScanService().executeCommand(command);
        }
    }

    /**
     * The title shows the colour family: mono, grayscale, full colour, or auto for any other
     * value. The feedback shows the original type. Grayscale and auto hide the feedback with
     * INVISIBLE, which keeps its space. Monochrome text switches to the dropout-colour text when
     * dropout is ON. The icon always comes from the setting data.
     */
    private void setPanelColorSettingData() {
        Logger.d("DBG", "## DEBUG ## setPanelColorSettingData");
        ScanSettingData colorData = mScanJobSettingDataHolder.getSelectedColor();
        TextView txt_select_color = (TextView) mRootView.findViewById(R.id.txt_title);
        TextView txt_feedback_color = (TextView) mRootView.findViewById(R.id.txt_feedback);
        ImageView icon_color = (ImageView) mRootView.findViewById(R.id.icon_value);

        txt_feedback_color.setVisibility(View.VISIBLE);
        if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_mono);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text);
            if (mScanJobSettingDataHolder.getSelectedDropoutColor() == DropoutColor.ON) {
                txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text_dropout_color);
            } else {
                txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text);
            }
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_PHOTO) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_mono);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text_photo);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_LINEART) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_mono);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text_line_art);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_PHOTO) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_mono);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_photo);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_DRAWING) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_mono);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_drawing);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.GRAYSCALE) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_grayscale);
            txt_feedback_color.setVisibility(View.INVISIBLE);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.COLOR_TEXT_PHOTO) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_fullcolor);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_text_photo);
            icon_color.setVisibility(View.VISIBLE);
        } else if (colorData.getScanRequestAttribute() == ScanColor.COLOR_GLOSSY_PHOTO) {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_fullcolor);
            txt_feedback_color.setText(R.string.txid_scan_f_box_originalkind_glossy_photo);
            icon_color.setVisibility(View.VISIBLE);
        } else {
            txt_select_color.setText(R.string.txid_scan_f_box_originalkind_auto_color);
            txt_feedback_color.setVisibility(View.INVISIBLE);
            icon_color.setVisibility(View.VISIBLE);
        }
        icon_color.setImageDrawable(ImageResource.getImageDrawable(icon_color, getResources(),
                colorData.getFeedbackIconResId()));
    }

    /**
     * Maps the resolution to its text, from 100 to 600 dpi. Any other resolution, or a layout
     * without txt_value, leaves the text as it was.
     */
    private void setPanelResoSettingData() {
        TextView txt_value = (TextView) mRootView.findViewById(R.id.txt_value);
        int resId = -1;
        if (txt_value != null) {
            ScanResolution reso = (ScanResolution) mScanJobSettingDataHolder.getSelectedResolution()
                    .getScanRequestAttribute();
            if (ScanResolution.DPI_100 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_100;
            } else if (ScanResolution.DPI_150 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_150;
            } else if (ScanResolution.DPI_200 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_200;
            } else if (ScanResolution.DPI_300 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_300;
            } else if (ScanResolution.DPI_400 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_400;
            } else if (ScanResolution.DPI_600 == reso) {
                resId = R.string.txid_scan_f_box_resolution_dpi_600;
            }
            if (resId != -1) {
                txt_value.setText(resId);
            }
        }
    }

    /**
     * Maps the side to its feedback text, with book type for spread. An unmatched side, or a
     * layout without txt_feedback, leaves the text unchanged.
     */
    private void setPanelOriginalSideSettingData() {
        TextView txt_feedback = (TextView) mRootView.findViewById(R.id.txt_feedback);
        int resId = -1;
        if (txt_feedback != null) {
            OriginalSide side = (OriginalSide) mScanJobSettingDataHolder.getSelectedSide().getScanRequestAttribute();
            if (OriginalSide.ONE_SIDE == side) {
                resId = R.string.txid_scan_f_box_original_side_1sided;
            } else if (OriginalSide.TOP_TO_TOP == side) {
                resId = R.string.txid_scan_f_box_original_side_top_to_top;
            } else if (OriginalSide.TOP_TO_BOTTOM == side) {
                resId = R.string.txid_scan_f_box_original_side_top_to_bottom;
            } else if (OriginalSide.SPREAD == side) {
                resId = R.string.txid_scan_f_box_original_side_book_type;
            }
            if (resId != -1) {
                txt_feedback.setText(resId);
            }
        }
    }

    /**
     * スプレッドカード作成
     */
    private void setSpreadCard(LayoutInflater inflater) {
        // A layout id of 0 means no card layout for this panel type. When a layout exists, the
        // card is rebuilt from scratch on every call.
        int layoutId = SpreadCard.getSpreadCardLayout(mSelectPanel);
        if (layoutId != 0) {
            mSpreadView = inflater.inflate(layoutId, null, false);
            mSpreadCard = new SpreadCard(getActivity(), mSpreadView, 251,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mSpreadCard.setSpreadCardIcon(mSelectPanel);

            // Buttons are walked in the order the card declares. The loop stops at the first id
            // missing from the inflated view, so any later ids are not processed.
            for (int resId : SpreadCard.getSpreadCardButton(mSelectPanel)) {
                RelativeLayout btn = (RelativeLayout) mSpreadView.findViewById(resId);
                if (btn == null) {
                    break;
                }
                // Buttons whose value the holder does not offer are hidden with GONE, which
                // showSpreadCard counts as not visible. Offered buttons get the shared listener
                // and an enabled state from getIsEnableLayout.
                if(!isSupportedAttribute(resId)) {
                    btn.setVisibility(View.GONE);
                } else {
                    boolean isEnable = getIsEnableLayout(resId, mSelectPanel, btn);
                    btn.setOnClickListener(mSpreadCardOnClickListener);
                    KeyAvailability.setKeyAvailability(btn, isEnable);
                }
            }
        }
        // On every dismiss, a preview update is sent when not waiting; while waiting, the back
        // button state is reset through the activity, pairing with showSpreadCard enabling it. A
        // job-setting update then redraws all listening tiles, including this one.
        mSpreadCard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if(mIsVisible){ 
                    getUIManager().sendUIEvent(
                            new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, null));
                }else{
                    ((SmartAppActivity)getUIManager()).execChangeEnableBackButtonCommand();
                }
                getUIManager().sendUIEvent(
                        new UIEvent(MainPanelFragment.this.getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

            }
        });
    }

    /**
     * Decides whether a card button is enabled and marks the currently selected one. "Other" is
     * always enabled. Each value button is matched to its setting through the string id from the
     * panel's resource map, and a missing setting keeps it enabled.
     */
    private boolean getIsEnableLayout(int resId, int panelType, RelativeLayout btn) {
        boolean isEnable = true;
        if (R.id.btn_other == resId) {
            // 「その他」ボタンが選択されている場合はそのままの状態にしておく。
            return isEnable;
        }
        switch (panelType) {
        case PANEL_TYPE_COLOR:
            List<ScanSettingData> colorList = mScanJobSettingDataHolder.getAllColorList();
            Integer textColorId = COLOR_RESOUSE_MAP.get(resId);
            if (textColorId != null) {
                ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(colorList,
                        textColorId);
                if (data != null) {
                    // For colour, the setting's enabled flag is first recomputed for
                    // high-compression PDF and the waiting state, so isEnable reads the updated
                    // value.
                    ScanJobSettingDataHolder.setupEnableWaitForOriginal(data, mScanJobSettingDataHolder.isPdfHighCompSetting(), mIsVisible);
                    isEnable = data.getIsEnable();
                }
                if (mScanJobSettingDataHolder.getSelectedColor().getFeedbackTextResId() == textColorId) {
                    btn.setSelected(true);
                }
            }
            break;
        case PANEL_TYPE_FILE_TYPE:
            List<ScanSettingData> fileTypeList = mScanJobSettingDataHolder
                    .getAllFileSettingList();
            Integer textFileTypeId = FILE_TYPE_RESOUSE_MAP.get(resId);
            if (textFileTypeId != null) {
                ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(fileTypeList,
                        textFileTypeId);
                if (data != null) {
                    isEnable = data.getIsEnable();
                }
                if (mScanJobSettingDataHolder.getSelectedFileSetting().getFeedbackTextResId() == textFileTypeId) {
                    btn.setSelected(true);
                }
            }
            break;
        case PANEL_TYPE_RESOLUTION:
            List<ScanSettingData> resolutionList = mScanJobSettingDataHolder
                    .getAllResolutionList();
            Integer resoId = RESO_RESOUSE_MAP.get(resId);
            if (resoId != null) {
                ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(
                        resolutionList, resoId);
                if (data != null) {
                    isEnable = data.getIsEnable();
                }
                if (mScanJobSettingDataHolder.getSelectedResolution().getFeedbackTextResId() == resoId) {
                    btn.setSelected(true);
                }
            }
            break;
        case PANEL_TYPE_SIDE:
            List<ScanSettingData> sideList = mScanJobSettingDataHolder.getAllSideList();
            Integer sideId = SIDE_RESOUSE_MAP.get(resId);
            if (sideId != null) {
                ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(
                        sideList, sideId);
                // While waiting, the one-sided button is enabled only when mixed single/duplex is
                // ON and either skipping is not enabled, the requested side is not duplex, or skip
                // is already chosen. For example, waiting with mix ON, a top-to-top request,
                // skipping enabled and skip OFF disables it; mix OFF always disables it.
                if ((!mIsVisible) && (data != null) &&  (data.getResource().equals(OriginalSide.ONE_SIDE.toString()))) {
                    SingleSideDualSideMix selectMix = mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();

                    ScanRequestAttribute reqSide = mScanJobSettingDataHolder.getScanRequestAttributeSet().get(OriginalSide.class);

                    SkipBackSide selectSkip = mScanJobSettingDataHolder.getSelectedSkipBackSide();
                    boolean enableSkip = mScanJobSettingDataHolder.getIsSkipBackSideEnable();

                    if ((selectMix == SingleSideDualSideMix.ON)
                            && (!enableSkip
                            || !(reqSide == OriginalSide.TOP_TO_BOTTOM
                            || reqSide == OriginalSide.TOP_TO_TOP)
                            || selectSkip == SkipBackSide.ON)) {

                        // Mixed single/duplex is on and back-side skipping doesn't block one-sided: keep enabled.
                    }
                    else {
                        isEnable = false;
                    }
                }

                if (mScanJobSettingDataHolder.getSelectedSide().getFeedbackTextResId() == sideId) {
                    btn.setSelected(true);
                }
            }
            break;
        default:
            break;
        }

        return isEnable;
    }

    /**
     * Tells whether a side choice may be offered. When not waiting, every side is allowed. While
     * waiting, a one-sided request without mixed single/duplex allows only one-sided. A duplex
     * request forbids one-sided when mix is OFF, or when skipping is enabled but not chosen. A
     * spread request allows nothing. Null data is rejected only in the spread case.
     */
    private boolean isOriginalSideVisible (boolean isVisible, ScanSettingData data) {

        boolean ret = true;

        if (!isVisible) {
            SingleSideDualSideMix selectMix = mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();
            SkipBackSide selectSkip = mScanJobSettingDataHolder.getSelectedSkipBackSide();

            ScanRequestAttributeSet attrSet = mScanJobSettingDataHolder.getScanRequestAttributeSet();

            ScanRequestAttribute reqSide = null;

            if (attrSet != null) {
                reqSide = attrSet.get(OriginalSide.class);
            }

            if ((reqSide != null) && (reqSide == OriginalSide.ONE_SIDE)) {
                if (selectMix != SingleSideDualSideMix.ON) {
                    // Without mixed single/duplex only one-sided stays available.
                    if ((data!=null) && !data.getResource().equals(OriginalSide.ONE_SIDE.toString())) {
                        return false;
                    }
                }
            }else if (((reqSide != null) && (reqSide == OriginalSide.TOP_TO_TOP) ||
                    (reqSide == OriginalSide.TOP_TO_BOTTOM))) {

                boolean enableSkip = mScanJobSettingDataHolder.getIsSkipBackSideEnable();

                if ((selectMix != SingleSideDualSideMix.ON)
                        || (enableSkip && (selectSkip != SkipBackSide.ON))) {
                    // One-sided is not available for a duplex job in this state.
                    if ((data!=null) && data.getResource().equals(OriginalSide.ONE_SIDE.toString())) {
                        return false;
                    }
                }
            }
            else if ((reqSide != null) && (reqSide == OriginalSide.SPREAD)) {
                return false;
            }
        }

        return ret;
    }

    /**
     * スプレッドカード表示編集
     */
    private void showSpreadCard() {
        // The card opens at the tile's screen position. The vertical position is clamped between
        // SpreadCard.SPREAD_FIRST_TO_CORRECT_Y and a bottom limit that depends on the number of
        // visible buttons. When it is clamped, a slide event tells the listener how far to scroll
        // by the same amount.
        int[] locationMainDisp = { 0, 0 };
        mRootView.getLocationOnScreen(locationMainDisp);
        int spreadX = locationMainDisp[0];
        int spreadY = locationMainDisp[1];
        int spreadView = 0;
        int spreadFirstBottomCorrect = 0;
        // Counts only VISIBLE buttons, so those hidden by setSpreadCard do not count. Every id
        // must exist in mSpreadView, since the visibility is read without a null check.
        for (int resId : SpreadCard.getSpreadCardButton(mSelectPanel)) {
            View btn = mSpreadView.findViewById(resId);
            if (btn.getVisibility() == View.VISIBLE) {
                spreadView++;
            }
        }
        // With more than two visible buttons the bottom limit is 580 - ((n - 2) * 72 + 176): three
        // buttons give 332 and four give 260. With two or fewer it stays 0.
        if (2 < spreadView) {
            spreadFirstBottomCorrect = 580 - ((spreadView - 2) * 72 + 176);
        }

        // A card above the top limit is moved down to it and a bottom slide is requested by the
        // difference. Otherwise, a card below the bottom limit is moved up to it, for example from
        // 400 to 260 with a top slide of 140.
        if (spreadY < SpreadCard.SPREAD_FIRST_TO_CORRECT_Y) {
            int scorollCorect = SpreadCard.SPREAD_FIRST_TO_CORRECT_Y - spreadY;
            spreadY = SpreadCard.SPREAD_FIRST_TO_CORRECT_Y;
            ParamSet param = new ParamSet();
            param.putInt("SPREAD_CARD_SLIDE_TYPE", SpreadCard.SPREAD_SLIDE_BOTTOM);
            param.putInt("SPREAD_CARD_SLIDE", scorollCorect);
            getUIManager().sendUIEvent(
                    new UIEvent(MainPanelFragment.this.getActivity(),ScanUIEventId.UIEVENT_SPREAD_CARD_SLIDE, param));


        } else if (spreadFirstBottomCorrect < spreadY) {
            int scorollCorect = spreadY - spreadFirstBottomCorrect;
            spreadY = spreadFirstBottomCorrect;
            ParamSet param = new ParamSet();
            param.putInt("SPREAD_CARD_SLIDE_TYPE", SpreadCard.SPREAD_SLIDE_TOP);
            param.putInt("SPREAD_CARD_SLIDE", scorollCorect);
            getUIManager().sendUIEvent(
                    new UIEvent(MainPanelFragment.this.getActivity(),ScanUIEventId.UIEVENT_SPREAD_CARD_SLIDE, param));

        }

        // The card is placed with a fixed offset of 15 left and 16 up from the clamped point.
        mSpreadCard.showAtLocation(mSpreadView, 0,
                spreadX - 15, spreadY - 16);

        // While waiting, and only when the activity's back key setting allows it, the back button
        // is enabled for the time the card is open. The dismiss listener resets it.
        if (((SmartAppActivity) getUIManager()).getBackkeySetting() && !mIsVisible) {
            ParamSet param = new ParamSet();
            param.put("ENABLE_BACK_BUTTON", 1);
            getUIManager().getAppService().executeCommand(new SmartAppCommand(
                    SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));

        }
    }

    /**
     * False for the toggle panels, so they skip the touchable lock; true for every panel that
     * opens a card or screen.
     */
    private boolean checkIsTouchable(int panel) {
        boolean ret = true;
        switch (panel) {
        case PANEL_TYPE_SCAN_METHOD_BATCH:
        case PANEL_TYPE_SCAN_METHOD_SADF:
        case PANEL_TYPE_SKIP_BACK_SIDE:
        case PANEL_TYPE_RECEPTION_NOTICE:
        case PANEL_TYPE_SCAN_STAMP:
        case PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL:
        case PANEL_TYPE_MIRROR_IMAGE:
        case PANEL_TYPE_THIN_PAPER:
            ret = false;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * A value button is offered only when the holder's label list, not the full list used for
     * enabled states, has a setting with the button's string id. "Other" is always offered, and
     * panel types without a card offer nothing.
     */
    private boolean isSupportedAttribute(int viewId) {
        List<ScanSettingData> list;
        Map<Integer, Integer> map;

        if (R.id.btn_other == viewId) {
            return true;
        }

        switch(mSelectPanel) {
        case PANEL_TYPE_COLOR:
            list = mScanJobSettingDataHolder.getColorLabelList();
            map = COLOR_RESOUSE_MAP;
            break;
        case PANEL_TYPE_FILE_TYPE:
            list = mScanJobSettingDataHolder.getFileSettingLabelList();
            map = FILE_TYPE_RESOUSE_MAP;
            break;
        case PANEL_TYPE_RESOLUTION:
            list = mScanJobSettingDataHolder.getResolutionLabelList();
            map = RESO_RESOUSE_MAP;
            break;
        case PANEL_TYPE_SIDE:
            list = mScanJobSettingDataHolder.getSideLabelList();
            map = SIDE_RESOUSE_MAP;
            break;
        default:
            return false;
        }

        ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(
                list, map.get(viewId));
        return (data!=null);
    }

    @Override
    public void onPause() {
        // An open card is closed before pausing, so it does not stay on screen; its dismiss
        // listener still sends the update events.
        if (mSpreadCard != null && mSpreadCard.isShowing()) {
            mSpreadCard.dismiss();
        }
        super.onPause();
    }
}
