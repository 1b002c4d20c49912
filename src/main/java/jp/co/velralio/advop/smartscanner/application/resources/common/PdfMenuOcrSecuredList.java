/*
 * Builds and drives the settings menu shown under the PDF file format, with rows for secured PDF,
 * digital signature PDF, OCR, automatic file name, blank page omission and OCR language. Each row
 * appears only when the job setting holder reports that option as available. createOcrAdapter must
 * run first: it fills the row list and sets each row's enabled state from resolution, PDF type and
 * e-mail configuration, and the other public methods then read or change that adapter. A tap goes
 * through the click listener, which flips the row's selection, writes the matching value back to
 * the job setting holder and, for the secured PDF and language rows, opens a popup or slide-in
 * fragment through the UI manager. The language selector object is shared by the click listener,
 * the row renderer and OnOcrLangChanged, which later applies the chosen language and redraws the
 * row it remembered.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.fragment.ScanSelectDetailFragment;
import jp.co.velralio.advop.smartscanner.ui.fragment.ScanSetSecuredPdfFragment;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileEmailingMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Ocr;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;

public class PdfMenuOcrSecuredList {
    private static final String CNAME = "ScanSetPdfMenuOcrSecuredList";
    private void Ld(String msg) {}
    private Activity mActivity;
    private UIManager mUiManager;
    private int my_id;
    private static int inst_id = 0;

    private ScanJobSettingDataHolder mScanSettingDataHolder;
    private ScanConfigurationDataHolder mScanConfigHolder;
    /**
     * Tag handed to ScanSelectDetailFragment when the OCR language grid is opened from the
     * language row.
     */
    public static final String TAG_OCR_LANG_SEECT  = "OCR_LANG_SELECTED";

    /**
     * Holds the live menu rows; every listener and helper here reads and changes its UiData items
     * in place, so createOcrAdapter must build it before any of them run.
     */
    private OcrSetAdapter mOcrAdapter;

    /**
     * Adapter over an empty list, built at the end of createOcrAdapter and handed out by
     * getEmptyAdapter.
     */
    private OcrSetAdapter mEmptyAdapter;

    private MachineStatus mMachineStatus;

    /**
     * Stays null until createOcrAdapter finds OCR supported; its users in the click listener and
     * getView only run for rows that are added in that same case.
     */
    private OcrLangSelectorData mOcrLangSelector = null;
    /**
     * Menu ids stored in UiData.menu_id and matched in the click switch; value 2 is skipped, so
     * these ids are not indexes into MENU_RES (MENU_OCR, 3, reads row 2).
     */
    private static final int MENU_SECURED_PDF = 0;
    private static final int MENU_DIGITAL_SIGNATURE_PDF = 1;
    private static final int MENU_OCR = 3;
    private static final int MENU_AUTO_FILE_NAME = 4;
    private static final int MENU_OMIT_BLANK_PAGE = 5;
    private static final int MENU_OCR_LANGUAGE = 6;

    /**
     * Per-row height used by getOcrSecuredLayoutParam; four rows, for example, give a list height
     * of 360.
     */
    private static final int OCR_SECURED_LAYOUT_HEIGHT = 90;
    /**
     * Title and guide string ids for each row, in row order; a guide of -1 means the row has no
     * guide text, which getView checks before setting the guide view.
     */
    private static final int[][] MENU_RES = {
        {
            R.string.txid_scan_b_set_file_format_secured_pdf_setting,
            R.string.txid_scan_g_set_file_format_list_guide_secured_pdf,
        },
        {
            R.string.txid_scan_b_set_file_format_digital_signature_pdf,
            R.string.txid_scan_g_set_file_format_list_guide_digital_signature_pdf,
        },
        {
            R.string.txid_scan_b_set_file_format_ocr_setting,
            R.string.txid_scan_g_set_file_format_list_guide_ocr_setting,
        },
        {
            R.string.txid_scan_b_set_file_format_auto_file_name,
            R.string.txid_scan_g_set_file_format_list_guide_auto_file_name,
        },
        {
            R.string.txid_scan_b_set_file_format_omit_blank_page,
            R.string.txid_scan_g_set_file_format_list_guide_omit_blank_page,
        },
        {
            R.string.txid_scan_b_set_file_format_ocr_language,
            -1,
        },
    };

    /**
     * The activity's application must be a SmartScanApplication, since the job settings,
     * configuration and machine status all come from it; no rows are built until createOcrAdapter.
     */
    public PdfMenuOcrSecuredList(Activity activity, UIManager manager){

        mScanSettingDataHolder = (ScanJobSettingDataHolder) (
                (SmartScanApplication) activity.getApplication())
                .getJobSettingHolder();
        mScanConfigHolder = (ScanConfigurationDataHolder) (
                (SmartScanApplication) activity.getApplication())
                .getConfigurationDataHolder();
        mMachineStatus = ((SmartScanApplication)activity.getApplication()).getMachineStatus();
        mActivity = activity;
        mUiManager = manager;
    }

    /**
     * Builds the list adapter with the menu items the current settings support.
     */
    public void createOcrAdapter() {
        // Rows are added in a fixed order: secured PDF, digital signature, then the four OCR rows.
        List<UiData> uiDataList = new ArrayList<>();
        // Either encryption or document security being available is enough to show the secured PDF
        // row, which opens a popup instead of toggling a check box.
        if (mScanSettingDataHolder.getEncryptionList().contains(true)
                || mScanSettingDataHolder.getDocumentSecurityList().contains(true)) {
            UiData secureData = new UiData(MENU_SECURED_PDF, MENU_RES[0][0], MENU_RES[0][1]);
            secureData.is_popup = true;
            uiDataList.add(secureData);
        }

        if (mScanSettingDataHolder.getDigitalSignaturePdfList().contains(true)) {
            UiData digitalData = new UiData(MENU_DIGITAL_SIGNATURE_PDF, MENU_RES[1][0], MENU_RES[1][1]);
            // The check box starts out mirroring the stored digital signature flag.
            if(mScanSettingDataHolder.getIsDigitalSignaturePdf()) digitalData.is_selected = true;
            uiDataList.add(digitalData);
        }

        // Auto file name, blank page omission and language are added only together with the OCR
        // row, and the language selector is built here from the holder's current language.
        if (mScanSettingDataHolder.getOcrList().contains(Ocr.ON)) {
            UiData ocrData = new UiData(MENU_OCR, MENU_RES[2][0], MENU_RES[2][1]);
            if(mScanSettingDataHolder.getSelectedOcr() == Ocr.ON) ocrData.is_selected = true;
            uiDataList.add(ocrData);

            UiData autoData = new UiData(MENU_AUTO_FILE_NAME, MENU_RES[3][0], MENU_RES[3][1]);
            if(mScanSettingDataHolder.getSelectedAutoFileName()) autoData.is_selected = true;
            uiDataList.add(autoData);

            UiData omitData = new UiData(MENU_OMIT_BLANK_PAGE, MENU_RES[4][0], MENU_RES[4][1]);
            if(mScanSettingDataHolder.getSelectedOmitBlankPage()) omitData.is_selected = true;
            uiDataList.add(omitData);

            UiData ocrLangData = new UiData(MENU_OCR_LANGUAGE, MENU_RES[5][0], MENU_RES[5][1]);
            // A slide row renders as a second-level entry that shows the selected language text
            // instead of a check box.
            ocrLangData.is_slide = true;
            uiDataList.add(ocrLangData);

            mOcrLangSelector = OcrLangSelectorData.create(mScanSettingDataHolder);
        }

        mOcrAdapter = new OcrSetAdapter(mActivity, uiDataList);
        // Enabled state is set only after the list exists: changeEnable handles the OCR, secured
        // and signature rows, then adjustOcrProperty sets the three OCR-dependent rows from the
        // stored OCR state. With OCR off, for example, the auto file name row loses its check here
        // even if the holder reported it as selected.
        changeEnable();
        this.adjustOcrProperty(mScanSettingDataHolder.getSelectedOcr() == Ocr.ON ? true : false);
        mEmptyAdapter = new OcrSetAdapter(mActivity, new ArrayList<UiData>());
    }

    /**
     * Returns layout params sized to the number of rows in the list.
     */
    public RelativeLayout.LayoutParams getOcrSecuredLayoutParam(ListView lv) {
        // Height is the row count times OCR_SECURED_LAYOUT_HEIGHT, or zero when the list has no
        // adapter yet; the cast expects the list to hold an OcrSetAdapter directly.
        int ListHeight = 0;
        OcrSetAdapter adapter = (OcrSetAdapter) lv.getAdapter();
        if (adapter != null) {
            ListHeight = adapter.getCount() * OCR_SECURED_LAYOUT_HEIGHT;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ListHeight);
        // setMargins sets left 38 and top 92; the start and end margins are then set as well, so
        // layouts that follow layout direction use the same offsets.
        params.setMargins(38, 92, 0, 0);
        params.setMarginStart(38);
        params.setMarginEnd(0);
        return params;
    }

    public ListAdapter getOcrAdapter(){
        return mOcrAdapter;
    }

    public ListAdapter getEmptyAdapter(){
        return mEmptyAdapter;
    }

    /**
     * Enables or disables (and clears) the items that depend on OCR.
     */
    private void adjustOcrProperty(boolean val) {

        // Turning OCR on re-enables the dependent rows but does not restore their checks. Turning
        // it off disables and unticks them; in the click listener's OCR-off path the matching
        // holder values are cleared at the same time.
        for (int pos = 0; pos < mOcrAdapter.getCount(); pos++) {
            UiData d = mOcrAdapter.getItem(pos);

            if (d.menu_id == MENU_AUTO_FILE_NAME || d.menu_id == MENU_OMIT_BLANK_PAGE
                || d.menu_id == MENU_OCR_LANGUAGE) {
                if(val){
                    d.is_enable = true;
                }else{
                    d.is_selected = false;
                    d.is_enable = false;
                }
            }
        }
    }

    /**
     * Recomputes is_enable only for the OCR, secured PDF and digital signature rows, so the other
     * rows keep what adjustOcrProperty gave them; it does not redraw, so a caller needs
     * notifyDataSetChanged or OnHOlderChanged to show the change.
     */
    public void changeEnable() {

        for (int pos = 0; pos < mOcrAdapter.getCount(); pos++) {
            UiData d = mOcrAdapter.getItem(pos);
            if (d.menu_id == MENU_OCR || d.menu_id == MENU_SECURED_PDF || d.menu_id == MENU_DIGITAL_SIGNATURE_PDF) {
                boolean isEnable = true;
                if (d.menu_id == MENU_OCR) {
                    // OCR is disabled at 100 or 150 dpi; any other resolution resource leaves it
                    // enabled.
                    ScanSettingData resoSetting = mScanSettingDataHolder.getSelectedResolution();
                    String reso = resoSetting.getResource();
                    if (reso.equals(ScanResolution.DPI_100.toString())
                        || reso.equals(ScanResolution.DPI_150.toString())) {
                        isEnable = false;
                    }
                } else if (d.menu_id == MENU_SECURED_PDF) {
                    // A PDF file format with the pdf_a type disables the secured PDF row;
                    // otherwise the e-mail method check decides.
                    FileSetting file = mScanSettingDataHolder.getSelectedFileSettingValue();
                    String resource = mScanSettingDataHolder.getSelectedPdfType().getResource();
                    if (file != null && file.getFileFormat() == FileSetting.FileFormat.PDF &&
                        ("pdf_a").equals(resource))
                        isEnable = false;
                    if(isEnable)
                        isEnable = this.isEnableEmailMethod();
                }else if (d.menu_id == MENU_DIGITAL_SIGNATURE_PDF) {
                    // The signature row depends only on the e-mail method check.
                    isEnable = this.isEnableEmailMethod();
                }
                d.is_enable = isEnable;
            }
        }

    }

    /**
     * Returns false only when direct URL-link download is on and the file goes out as a URL link.
     * That happens either because the configuration forces SEND_URL_LINK, or because it leaves the
     * choice to the user and the user picked SEND_URL_LINK. Every other combination returns true,
     * including null values for either configuration string.
     */
    private boolean isEnableEmailMethod(){
        boolean ret = true;
        String urlLink = mScanConfigHolder.getScanConfig()
                .getDownloadFileDirectlyFromUrlLink();
        String configMethod = mScanConfigHolder.getScanConfig()
                .getFlieEmailingMethod();
        if ( urlLink != null
                && urlLink
                .equals(ScanConfigurationDataHolder.DownloadFileDirectlyFromUrlLink.ON
                        .getValue())) {
            if ( configMethod != null
                    && configMethod
                            .equals(ScanConfigurationDataHolder.ConfigFileEmailingMethod.SET_BY_USER
                                    .getValue())) {
                // Read only in the user-chosen case; the selected method's resource string is
                // compared with the URL-link value.
                ScanSettingData select = mScanSettingDataHolder
                        .getSelectedFileEmailingMethod();
                String methodResouse = select.getResource();
                if (methodResouse
                        .equals(FileEmailingMethod.SEND_URL_LINK
                                .getValue()))
                {
                    ret = false;
                }
            } else if ( configMethod != null
                    && configMethod
                            .equals(ScanConfigurationDataHolder.ConfigFileEmailingMethod.SEND_URL_LINK
                                    .getValue())) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Both listeners are fields created with the instance, so each getter returns the same object
     * every time.
     */
    public AdapterView.OnItemClickListener getOcrListOnClickListener(){
        return mOcrListOnClickListener;
    }

    public View.OnTouchListener getOcrListOnTouchListener(){
        return mOcrOnTouchListener;
    }

    /**
     * Handles a tap on a menu row: toggles the item and applies the setting.
     */
    private AdapterView.OnItemClickListener mOcrListOnClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {

            // The tap flips the row's is_selected before the switch, for every row type; the rows
            // that copy a value into the holder read it after the flip.
            UiData data = (UiData)mOcrAdapter.getItem(position);
            if (!data.is_selected) {
                data.is_selected = true;
            } else {
                data.is_selected = false;
            }

            switch (data.menu_id) {
                case MENU_SECURED_PDF:
                    // Returns early, without opening anything, when the activity is not touchable,
                    // and clears that flag before sending the popup event, so a repeated tap opens
                    // nothing until the flag is set again.
                    if(!((MainActivity)mActivity).isTouchable())
                        return;
                    ((MainActivity)mActivity).setTouchable(false);

                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", ScanSetSecuredPdfFragment.newInstance());
                    param.put("FRAGMENT_ANIMATION",
                        UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    mUiManager.sendUIEvent(new UIEvent(mActivity,
                        UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    break;
                case MENU_DIGITAL_SIGNATURE_PDF:
                    // The flag is stored first; when it was just turned on, the confirmation
                    // manager checks the certificate, and its upDate override, when called, ticks
                    // the row again through selectDigitalSignature.
                    mScanSettingDataHolder.setIsDigitalSignaturePdf(data.is_selected);
                    if(data.is_selected) {
                        DigitalComfirmManager comfirm = createComfirmManager();
                        comfirm.comfirmCertification();
                    }
                    break;
                case MENU_OCR:
                    // Switching OCR off also resets auto file name, blank page omission and the
                    // OCR language in the holder. The language becomes Japanese when the machine
                    // destination is "japan" and English otherwise, and the selector moves to the
                    // same language so the language row shows it.
                    if( data.is_selected ){
                        mScanSettingDataHolder.setSelectedOcr(Ocr.ON);
                    }else{
                        mScanSettingDataHolder.setSelectedOcr(Ocr.OFF);
                        mScanSettingDataHolder.setSelectedAutoFileName(false);
                        mScanSettingDataHolder.setSelectedOmitBlankPage(false);
                        String destination = mMachineStatus.getDestination();
                        if ( destination != null && destination.equals("japan")) {
                                mScanSettingDataHolder.setSelectedOcrLanguage
                                (OcrSetting.OcrLanguage.JAPANESE);
                                mOcrLangSelector.set( OcrSetting.OcrLanguage.JAPANESE );
                            }
                        else
                            {
                                mScanSettingDataHolder.setSelectedOcrLanguage
                                (OcrSetting.OcrLanguage.ENGLISH);
                                mOcrLangSelector.set( OcrSetting.OcrLanguage.ENGLISH );
                            }
                    }
                    // Brings the dependent rows' enabled and checked state in line with the new
                    // OCR value before the redraw below.
                    adjustOcrProperty(data.is_selected);
                    break;

                case MENU_AUTO_FILE_NAME:
                    mScanSettingDataHolder.setSelectedAutoFileName(data.is_selected);
                    break;
                case MENU_OMIT_BLANK_PAGE:
                    mScanSettingDataHolder.setSelectedOmitBlankPage(data.is_selected);
                    break;
                case MENU_OCR_LANGUAGE:
                    if(!((MainActivity)mActivity).isTouchable())
                        return;
                    ((MainActivity)mActivity).setTouchable(false);

                    // Every language is offered as enabled, one true per text id in the selector.
                    ArrayList<Boolean> enables = new ArrayList<Boolean>();
                    for(int i=0;i<mOcrLangSelector.getTextIdList().size();i++) {
                        enables.add(true);
                    }
                    Fragment frg = ScanSelectDetailFragment.newInstance(ScanSelectDetailFragment.TYPE_GRIDVIEW, TAG_OCR_LANG_SEECT
                        , data.title_id, mOcrLangSelector.getTextIdList(), enables, mOcrLangSelector.getSelectedIndex());
                    // The row's position, view and parent are saved so that OnOcrLangChanged can
                    // redraw this one row when a language is applied.
                    mOcrLangSelector.position = position;
                    mOcrLangSelector.parent = parent;
                    mOcrLangSelector.convertView = v;

                    ParamSet param2 = new ParamSet();
                    param2.put("FRAGMENT", frg);
                    param2.put("FRAGMENT_ANIMATION",
                    UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    mUiManager.sendUIEvent(new UIEvent(mActivity,
                    UIEventId.UIEVENT_SHOW_BASE_SETTING, param2));
                    break;
            }

            // A tap that reaches here beeps and redraws the whole list; the early returns above
            // skip both.
            Buzzer.play(0);
            mOcrAdapter.notifyDataSetChanged();
        }
    };
    /**
     * On finger-up, a redraw of the list is posted to the main looper instead of being run at
     * once, so it happens after the current touch dispatch; returning false leaves the event to
     * the list's own click handling.
     */
    private View.OnTouchListener mOcrOnTouchListener = new View.OnTouchListener() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        final Runnable mRunnable = new Runnable() {
            @Override public void run() {
                mOcrAdapter.notifyDataSetChanged();
            }
        };
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction() & MotionEvent.ACTION_MASK){
            // ACTION_UP falls through into default, which only breaks.
            case MotionEvent.ACTION_UP:
                this.mHandler.post(mRunnable);
            default:
                break;
            }
            return false;
        }
    };
    /**
     * Created on first need and reused for later confirmations.
     */
    DigitalComfirmManager mComfirmManager = null;
    private DigitalComfirmManager createComfirmManager(){
        if(mComfirmManager == null)
            mComfirmManager = new DigitalComfirmManager(mActivity, mUiManager);
        return mComfirmManager;
    }

    private DigitalComfirmManager getComfirmManager(){
        return mComfirmManager;
    }

    /**
     * Passes 4 to CertificationManager's constructor and responds to upDate by ticking the
     * signature row.
     */
    private class DigitalComfirmManager extends CertificationManager
    {
        public DigitalComfirmManager(Activity act, UIManager manager)
        {
            super(act, manager, 4);
        }
        @Override
        protected void upDate(){
            selectDigitalSignature(true);
        }
    }

    /**
     * Sets the signature row's check and the holder flag to the same value, then redraws; when
     * there is no signature row, nothing is stored.
     */
    public void selectDigitalSignature(boolean select){
        for (int pos = 0; pos < mOcrAdapter.getCount(); pos++) {
            UiData data = mOcrAdapter.getItem(pos);
            if (data.menu_id == MENU_DIGITAL_SIGNATURE_PDF) {
                data.is_selected = select;
                mScanSettingDataHolder.setIsDigitalSignaturePdf(data.is_selected);
            }
        }
        mOcrAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the OCR language chosen by its text resource id and refreshes its row.
     */
    public void OnOcrLangChanged(int txtId) {
        // Looks up the setting entry for the text id in the full language list and stores the
        // supported language whose name matches that entry's resource. If nothing matches, the
        // holder keeps its previous language, but the selector below still moves to the text id,
        // giving -1 when the id is unknown.
        List<ScanSettingData> all = mScanSettingDataHolder.getAllOcrLangList();
        List<OcrSetting.OcrLanguage> supported = mScanSettingDataHolder.getOcrLangList();
        ScanSettingData select = mScanSettingDataHolder.searchScanSettingData(all, txtId);
        for (OcrSetting.OcrLanguage lang : supported) {
            if ( select != null && lang.toString().equals(select.getResource())) {

                   mScanSettingDataHolder.setSelectedOcrLanguage(lang);
            }
        }

        mOcrLangSelector.select( txtId );
        // Calls getView directly with the saved row view to refresh that row's feedback text in
        // place instead of notifying the whole adapter; the returned view is not used.
        mOcrAdapter.getView(mOcrLangSelector.position, mOcrLangSelector.convertView, mOcrLangSelector.parent);
    }

    /**
     * Redraws every row after outside changes to the holder; it does not recompute enabled states.
     */
    public void OnHOlderChanged() {
        mOcrAdapter.notifyDataSetChanged();
    }

    /* Maps the supported OCR languages to their display text ids and tracks the selection. */
    private static class OcrLangSelectorData {
        /**
         * index is the current choice and last is the one found at creation, so changed reports
         * whether the selection moved; both stay -1 when the holder's language is not in the
         * supported list.
         */
        private List<?> supported;
        private int index = -1;
        private ArrayList<Integer> txt_ids = null;
        private int last = -1;
        // row that opened the language selector
        public int position = -1;
        public View convertView = null;
        public ViewGroup parent = null;

        /**
         * index counts positions in the supported list, while txt_ids gets one id for each
         * supported language that has an entry in the full list, so the two share positions when
         * every supported language has an entry. For example, supported [A, B, C] with B selected
         * and all three found gives index 1, txt_ids of three ids, and the second id as the
         * selected text.
         */
        public static OcrLangSelectorData create(ScanJobSettingDataHolder hldr) {
            OcrLangSelectorData dat = new OcrLangSelectorData();
            dat.txt_ids = new ArrayList<>();

            int n = 0;
            List<ScanSettingData> all = hldr.getAllOcrLangList();
            List<?> supported = hldr.getOcrLangList();
            OcrSetting.OcrLanguage selected = hldr.getSelectedOcrLanguage();

            dat.supported = supported;

            for (Object o : supported) {
                ScanSettingData ssd = hldr.searchScanSettingData(all, o.toString());
                if (ssd != null) {
                    int disp_txtid = ssd.getFeedbackTextResId();
                    dat.txt_ids.add(disp_txtid);
                }
                if (o.equals(selected)) {
                    dat.index = n;
                    dat.last = n;
                }
                n++;
            }
            return dat;
        }

        public Object get() {
            // index must be a valid position in the supported list when this is called.
            return supported.get(index);
        }

        public void set(Object o) {
            // Looks the language up in the supported list; a value not in it gives -1, which
            // getSelectedTextId turns into -1, so the language row shows blank.
            index = supported.indexOf(o);
        }

        public boolean changed() {
            return (index != last);
        }
        public ArrayList<Integer> getTextIdList()
        {
            return txt_ids;
        }
        public int getSelectedIndex()
        {
            return index;
        }
        public int getSelectedTextId()
        {
            return index < 0 ? -1 : txt_ids.get(index);
        }
        public void select(int key)
        {
            // Works by text id, the form OnOcrLangChanged receives; an id not in txt_ids gives -1.
            index = txt_ids.indexOf(key);
        }
    }

    /*
     * Adapter for the secured PDF / OCR menu rows.
     */
    public class OcrSetAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;
        public OcrSetAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated, and its child views are cached in a
            // ViewHolder tag, only when none is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.listview_row_scanset_filetype_ocr_secure,
                        parent, false);
                holder = new ViewHolder();
                holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
                holder.img_chkbox = (ImageView) convertView.findViewById(R.id.img_box);
                holder.text_keytop = (TextView) convertView.findViewById(R.id.text_keytop);
                holder.text_keytop_second = (TextView) convertView
                    .findViewById(R.id.text_keytop_second);
                holder.text_keyguide = (TextView) convertView.findViewById(R.id.text_keyguide);
                holder.text_fb_line = (TextView) convertView.findViewById(R.id.text_fb_line);
                holder.img_section_line = (ImageView) convertView.findViewById(R.id.img_section_line);
                holder.img_slide = (ImageView) convertView.findViewById(R.id.img_slide);
                holder.img_popup = (ImageView) convertView.findViewById(R.id.img_popup );
                holder.text_space = (TextView) convertView.findViewById(R.id.text_space);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UiData data = (UiData)getItem(position);

            // Visibilities are set on every bind because a recycled view keeps the state of the
            // row it last showed.
            holder.text_keytop.setVisibility(View.VISIBLE);
            holder.text_keytop.setText(data.title_id);

            holder.text_keytop_second.setVisibility(View.GONE);
            // Rows with a guide of -1 skip this; the only such row, the language row, hides the
            // guide view in its slide branch.
            if(data.guide_id != -1){
                holder.text_keyguide.setVisibility(View.VISIBLE);
                holder.text_keyguide.setText(data.guide_id);
            }
            // The message goes to Ld, whose body is empty.
            if(convertView.getVisibility()==View.VISIBLE){
                Ld(String.format("getView[%d] %s",position, holder.text_keytop.getText().toString()));
            }
            // Popup and slide rows hide the check box and show a feedback line under a section
            // divider; plain rows show the check box and hide those extras.
            if((data.is_slide||data.is_popup)){
                holder.img_chkbox.setVisibility(View.GONE);
                holder.text_space.setVisibility(View.VISIBLE);
                holder.img_section_line.setVisibility(View.VISIBLE);
                holder.text_fb_line.setVisibility(View.VISIBLE);
                if(data.is_popup) {
                    holder.img_slide.setVisibility(View.GONE);
                    holder.img_popup.setVisibility(View.VISIBLE);
                    // The secured row's feedback reads setting-on only when encryption or document
                    // security is chosen and the format is not PDF with pdf_a; otherwise it reads
                    // none, the pdf_a case matching the one where changeEnable disables the row.
                    if(mScanSettingDataHolder.getSelectedEncryption()
                            ||mScanSettingDataHolder.getSelectedDocumentSecurity()) {
                        FileSetting file = mScanSettingDataHolder.getSelectedFileSettingValue();
                        String resource = mScanSettingDataHolder.getSelectedPdfType().getResource();
                        if (file != null && FileSetting.FileFormat.PDF == file.getFileFormat() &&
                                ("pdf_a").equals(resource)) {
                            holder.text_fb_line.setText(R.string.txid_scan_f_set_file_format_list_fb_none);
                        }else
                            holder.text_fb_line.setText(R.string.txid_scan_f_set_file_format_list_fb_setting_on);
                    }else
                        holder.text_fb_line.setText(R.string.txid_scan_f_set_file_format_list_fb_none);
                }else
                if(data.is_slide) {
                    holder.text_keytop.setVisibility(View.GONE);
                    holder.text_keyguide.setVisibility(View.GONE);
                    holder.text_keytop_second.setVisibility(View.VISIBLE);
                    holder.text_keytop_second.setText(data.title_id);
                    holder.img_slide.setVisibility(View.VISIBLE);
                    holder.img_popup.setVisibility(View.GONE);
                    // The slide row's feedback line shows the selected language text, and is left
                    // blank when there is no selection.
                    int fbTxtId = mOcrLangSelector.getSelectedTextId();
                    if (fbTxtId != -1) {
                        holder.text_fb_line.setText(fbTxtId);
                    } else {
                        holder.text_fb_line.setText("");
                    }
                }
            }else{
                holder.img_slide.setVisibility(View.GONE);
                holder.img_popup.setVisibility(View.GONE);
                holder.img_chkbox.setVisibility(View.VISIBLE);
                holder.img_section_line.setVisibility(View.GONE);
                holder.text_fb_line.setVisibility(View.GONE);
                holder.text_space.setVisibility(View.GONE);
            }

            // The check image and the background's selected state follow is_selected on every row
            // type.
            if (data.is_selected) {
                holder.img_chkbox.setImageResource(R.drawable.icon_title_check_w);
                holder.img_back.setSelected(true);
            } else {
                holder.img_chkbox.setImageResource(R.drawable.icon_title_check_n);
                holder.img_back.setSelected(false);
            }

            // Hands the row view and its enabled state to KeyAvailability, using the same
            // is_enable flag the list reads for clickability.
            KeyAvailability.setKeyAvailability(convertView, isEnabled(position));
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Reads through mOcrAdapter rather than this adapter, so it reflects this adapter's
            // rows only when called on the main adapter.
            return (mOcrAdapter.getItem(position)).is_enable;
        }
    }

    /**
     * One menu row: text ids, how it renders (popup, slide or check box), is_enable for tap
     * availability and is_selected for the check state.
     */
    private class UiData {
        public UiData(int menu, int title, int guide) {
            menu_id = menu;
            title_id = title;
            guide_id = guide;
        }

        int menu_id;
        int title_id;
        int guide_id;
        boolean is_popup = false;
        boolean is_slide = false;
        boolean is_enable = true;
        boolean is_selected = false;
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag so that rebinding a recycled
     * row skips findViewById.
     */
    private class ViewHolder {
        ImageView img_chkbox;
        ImageView img_back;
        TextView text_keytop;
        TextView text_keytop_second;
        TextView text_keyguide;
        ImageView img_section_line;
        TextView text_fb_line;
        TextView text_space;
        ImageView img_slide;
        ImageView img_popup;
    };
}
