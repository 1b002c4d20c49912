/*
 * Shows a popup list for the secured PDF scan settings: an encryption password and level, plus a
 * document-security password with print, edit and copy-and-extract permissions. setSecuredPdfData
 * builds one UiData per KEYS row from the job setting holder. Each UiData wraps a DetailData that
 * keeps a working value beside the value last loaded, so changed() can tell what to write back.
 * Password rows are edited inline through a two-stage entry handled by OnEditorActionListener;
 * selector rows open a second popup whose choice comes back as an update job setting event. OK
 * writes changed values into the holder with applyAllChanges, Back calls the holder's
 * initSecuredPdfSetting, and both then send the update event and close the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SecuredPdfSetting;

/**
 * This fragment is used to display the Set Secured PDF setting list.
 */
public class ScanSetSecuredPdfFragment extends SmartAppFragment {

    /** Log tag */
    private static final String TAG = "SS:FG:ScrdPdf";

    /** Back button */
    ImageView mBtnCancel;

    /** Ok button */
    ImageView mBtnOk;

    /** Handler */
    Handler mHandler = new Handler();

    /** Job setting data holder */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /** Adapter */
    private ScanSetSecuredPdfAdapter mAdapter;

    /** Item detail list */
    private List<UiData> mUiDataList;

    /** Listview */
    private ListView mListView;

    /**
     * True while a password field of any row is open for input; onItemClick ignores every tap
     * while it is set, and onEditorAction clears it when entry ends.
     */
    private boolean isInputText = false;

    /**
     * Row view whose password field is being edited; passed to openSkb both when input starts and
     * when the keyboard is reopened for the confirmation entry.
     */
    private View mView = null;

    /**
     * Default for params.getInt in onUpdateJobSettining, so rows with no entry in the event
     * parameters fail the value > -1 test and are skipped.
     */
    private static final int SETTING_INVALID_VALUE = -1;

    /**
     * Row types; each value is also the row's index into KEYS, which the UiData constructor relies
     * on.
     */
    private static final int SETTING_ENCRYPT_PWD = 0;
    private static final int SETTING_ENCRYPT_LEVEL = 1;
    private static final int SETTING_DOC_SECURE_PWD = 2;
    private static final int SETTING_DOC_SECURE_PRINT = 3;
    private static final int SETTING_DOC_SECURE_EDIT = 4;
    private static final int SETTING_DOC_SECURE_COPY_AND_EXTRACT = 5;

    /**
     * Cached child views of one list row, stored as the row view's tag so recycled rows skip the
     * findViewById calls.
     */
    private static class ViewHolder {

        /**
         * Counter shared by all holders; each new holder takes the next value as my_id, starting
         * at 0.
         */
        private static int view_id = 0;
        public final int my_id = view_id++;

        /** Title */
        TextView text_title;
        /** Value */
        TextView text_value;
        /** Feedback 1 */
        NoWordWrapTextView text_fb_line1;

        ImageView img_slide;
        ImageView img_popup;

        /**
         * Inline password field, shown only while its row is in password input.
         */
        ScanBackKeyDetectableEditText text_pwd;
    }

    /**
     * Editable value behind one row: get returns the working value and changed reports whether it
     * differs from the value loaded from the holder.
     */
    private interface DetailData {

        boolean changed();
        Object get();
    }

    /**
     * State of one list row: its type, the KEYS text ids, the feedback text shown under the label,
     * and the DetailData holding its value.
     */
    private class UiData {

        int type;

        int value_id;

        int title_id;

        /**
         * Resource id of the selected choice's text shown under the value; -1 means none, and
         * getView then leaves the feedback text as it is.
         */
        int feedback_text_id1 = -1;

        /**
         * True for selector rows, which show the slide arrow instead of the popup icon.
         */
        boolean isSlide = false;

        public DetailData detail = null;

        /**
         * Created on the first password input and kept, so its firstEntry and confirmEntry persist
         * across Done actions; OK checks them to block closing mid-confirmation.
         */
        public OnEditorActionListener listener = null;

        /**
         * Last row view bound by getView; onUpdateJobSettining passes it back to getView to redraw
         * just this row.
         */
        View currentView = null;

        /**
         * Per-row input flag; while it is true getView hides the popup icon and feedback line for
         * this row.
         */
        public boolean isInputText = false;

        public UiData(int type) {

            this.type = type;
            // KEYS is indexed directly by type, so type must be 0 to 5 and the KEYS rows must stay
            // in the order of the SETTING_ constants.
            value_id = KEYS[type][1];
            title_id = KEYS[type][2];
        }

        /**
         * Marks this row as being edited and records it as mEdittingUiData, creating the editor
         * listener the first time.
         */
        public void StartInputPasswd(View view) {
            if(listener==null) {
                listener = new OnEditorActionListener(this);
            }
            isInputText = true;
            mEdittingUiData = this;
        }

        /**
         * Ends input for this row; the listener is kept for the next entry.
         */
        public void EndInputPasswd() {
            isInputText = false;
            mEdittingUiData = null;
        }

    }

    /**
     * Password value for one of the two password rows.
     */
    private static class DetailStringData implements DetailData {

        /**
         * False when the holder's list for this row has no TRUE entry; then current stays null, no
         * length filter is built and set does nothing.
         */
        private boolean supported = false;
        private String current;
        private String last;
        private InputFilter[] filter = new InputFilter[0];
        private int maxlen = -1;

        /**
         * Builds the value for SETTING_ENCRYPT_PWD or SETTING_DOC_SECURE_PWD; any other type
         * returns an unsupported, empty instance. Both current and last start as the holder's
         * stored password, so changed is false until the user edits.
         */
        public static DetailStringData create(
                final ScanJobSettingDataHolder hldr, final int type) {

            DetailStringData dat = new DetailStringData();
            switch (type) {
            case SETTING_ENCRYPT_PWD:
                dat.supported = hldr.getEncryptionList().contains(Boolean.TRUE);
                if(dat.supported) {
                    dat.last = dat.current = hldr.getEncryptionPassword();
                    dat.maxlen = hldr.getEncPasswordLen().getMaxLength();
                }
                break;

            case SETTING_DOC_SECURE_PWD:
                dat.supported = hldr.getDocumentSecurityList().contains(Boolean.TRUE);
                if(dat.supported) {
                    dat.last = dat.current = hldr.getDocumentSecurityPassword();
                    dat.maxlen = hldr.getDocSecPasswordLen().getMaxLength();
                }
                break;
            }

            // The filter caps input at the holder's maximum length; with a maximum of 32, a
            // 40-character paste is cut to 32 characters.
            if(dat.supported) {
                dat.filter = new InputFilter[] {
                    new InputFilter.LengthFilter(dat.maxlen) };
            }

            return dat;
        }

        /**
         * True when exactly one of last and current is null, or when both are set and differ; for
         * last "abc" and current null after discard it returns true, so applyAllChanges clears the
         * stored password.
         */
        @Override
        public boolean changed() {
            if(!((last == null && current == null) || (last != null
                    && current != null && current.equals(last)))) {
                return true;
            }
            return false;
        }

        @Override
        public String get() {
            return current;
        }

        public InputFilter[] getFilter() {
            return filter;
        }

        /**
         * Clears the working password; has no effect on unsupported rows.
         */
        public void discard() {
            set(null);
        }

        /**
         * An empty string is stored as null, so an empty entry and no password are the same value
         * for changed and applyAllChanges.
         */
        public void set(String s) {
            if(supported) {
                if (s != null && s.isEmpty()) {
                    current = null;
                } else {
                    current = s;
                }
            }
        }
    }

    /**
     * Choice value for a selector row: the holder's supported values, the selected position and,
     * in parallel lists, each value's display text id and enabled flag.
     */
    private static class DetailSelectorData implements DetailData {

        private List<?> supported;
        /**
         * -1 means no supported value matched the holder's selection; get then returns null.
         */
        private int index = -1;
        private int last = -1;
        private ArrayList<Integer> txt_ids = null;
        private ArrayList<Boolean> is_enable = null;

        /**
         * Collects the full, supported and selected values for the row type from the holder.
         * Returns null when the supported list is null, including for an unknown type, and
         * setSecuredPdfData then leaves the row out.
         */
        public static DetailSelectorData create(
                final ScanJobSettingDataHolder hldr, final int type) {

            DetailSelectorData dat = new DetailSelectorData();
            dat.txt_ids = new ArrayList<Integer>();
            dat.is_enable = new ArrayList<Boolean>();
            List<ScanSettingData> all = null;
            List<?> supported = null;
            Object selected = null;
            switch (type) {
            case SETTING_ENCRYPT_LEVEL:
                all = hldr.getAllEncryptionLevelList();
                supported = hldr.getEncryptionLevelList();
                selected = hldr.getSelectedEncryptionLevel();
                break;

            case SETTING_DOC_SECURE_PRINT:
                all = hldr.getAllAllowPrintList();
                supported = hldr.getAllowPrintList();
                selected = hldr.getSelectedAllowPrint();
                break;

            case SETTING_DOC_SECURE_EDIT:
                all = hldr.getAllAllowEditList();
                supported = hldr.getAllowEditList();
                selected = hldr.getSelectedAllowEdit();
                break;

            case SETTING_DOC_SECURE_COPY_AND_EXTRACT:
                all = hldr.getAllAllowCopyAndExtractList();
                supported = hldr.getAllowCopyAndExtractList();
                selected = hldr.getSelectedAllowCopyAndExtract();
                break;
            default:
                Log.e("DetailSelectorData","create: UNKNOWN type");
            }

            dat.supported = supported;

            if(supported != null) {
                for (Object item : supported) {

                    // Looks the value up among all setting entries by its string form; values with
                    // no matching entry add nothing to txt_ids and is_enable.
                    ScanSettingData ssd =
                        hldr.searchScanSettingData(all, item.toString());
                    if (ssd != null) {
                        int disp_txtid = ssd.getFeedbackTextResId();
                        dat.txt_ids.add(disp_txtid);
                        dat.is_enable.add(ssd.getIsEnable());
                    }
                    // index and last both start at the selected value's position in the supported
                    // list, so changed is false until select moves index.
                    if (item.equals(selected)) {
                        dat.last = dat.index = supported.indexOf(item);
                    }
                }
            } else {
                dat = null;
            }

            return dat;
        }

        @Override
        public Object get() {
            // Maps the selected position back to the supported value, which applyAllChanges casts
            // to the holder's type for this row.
            return (index < 0) ? null : supported.get(index);
        }

        @Override
        public boolean changed() {
            return index != last;
        }

        public ArrayList<Integer> getTextIdList() {
            return txt_ids;
        }

        public ArrayList<Boolean> getIsEnableList() {
            return is_enable;
        }

        public int getSelectedIndex() {
            return index;
        }

        /**
         * Text id of the selected choice, or -1 with no selection; used as the row's
         * feedback_text_id1.
         */
        public int getSelectedTextId() {
            return (index < 0) ? -1 : txt_ids.get(index);
        }

        /**
         * Takes a display text id, not a position; for a key not in txt_ids the index becomes -1
         * and get returns null.
         */
        public void select(int key) {
            index = txt_ids.indexOf(key);
        }
    };

    /**
     * One row per setting type: the type, the value label text id, and the section title text id,
     * where 0 means no title is shown above the row.
     */
    private static final int[][] KEYS = {

    {SETTING_ENCRYPT_PWD,
        R.string.txid_media_scn_t_pdf_secured_enc_password,
        R.string.txid_scan_t_set_secured_pdf_setting_encrypt_title},

    {SETTING_ENCRYPT_LEVEL,
        R.string.txid_scan_b_set_secured_pdf_setting_encrypt_level,
        0},

    {SETTING_DOC_SECURE_PWD,
        R.string.txid_scan_b_set_secured_pdf_setting_permissions_password,
        R.string.txid_scan_t_set_secured_pdf_setting_permissions_title},

    {SETTING_DOC_SECURE_PRINT,
        R.string.txid_scan_b_set_secured_pdf_setting_permissions_printing,
        0},

    {SETTING_DOC_SECURE_EDIT,
        R.string.txid_scan_b_set_secured_pdf_setting_permissions_changes,
        0},

    {SETTING_DOC_SECURE_COPY_AND_EXTRACT,
        R.string.txid_scan_b_set_secured_pdf_setting_permissions_copy_and_extract,
        0} };


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static Fragment newInstance() {

        Fragment fragment = new ScanSetSecuredPdfFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Row currently in password input; set by StartInputPasswd and cleared by EndInputPasswd.
     */
    private UiData mEdittingUiData;

    /**
     * Handles Done or Enter on a row's password field, driving the two-stage entry and then
     * closing the field.
     */
    private class OnEditorActionListener
    implements TextView.OnEditorActionListener {

        UiData uidata;
        /**
         * Null until the first Done, and reset together with confirmEntry after each entry is
         * processed.
         */
        private String firstEntry = null;
        private String confirmEntry = null;

        OnEditorActionListener(UiData data) {
            this.uidata = data;
        }

        @Override
        public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
            // Acts on IME Done with no key event, or on an Enter key event; all other actions fall
            // through and return false.
            if((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Screen position of the last touch and the Back button's screen rectangle,
                // compared below to see whether Done came from a tap on Back.
                float[] location = getUIManager().getTouchLocation();
                int[] btnCancelLocation = new int[2];
                mBtnCancel.getLocationOnScreen(btnCancelLocation);
                int btnCancelHeight = mBtnCancel.getHeight();
                int btnCancelWidth = mBtnCancel.getWidth();

                getUIManager().closeSkb();
                // The touch must lie strictly inside the button: for a button at (100, 50) sized
                // 80 by 40, a touch at (120, 60) forwards the click to Back, while one at (180,
                // 60) does not.
                if ((location[0] > btnCancelLocation[0])
                        && (location[0] < btnCancelLocation[0] + btnCancelWidth)
                        && (location[1] > btnCancelLocation[1])
                        && (location[1] < btnCancelLocation[1] + btnCancelHeight)) {
                    mBtnCancel.performClick();
                }
                else {
                    // Two-stage entry: the first Done stores the text in firstEntry and asks for it
                    // again; the second Done stores confirmEntry for comparison. Both are reset below, so
                    // each new edit starts again from the first stage.
                    if(firstEntry == null) {
                        firstEntry = v.getText().toString();
                        // An empty first entry skips the confirmation stage and goes straight to
                        // the result below.
                        if(!firstEntry.isEmpty()) {
                            v.getEditableText().clear();
                            v.setHint(R.string.txid_scan_t_cmd_input_again);

                            //Reopen the soft keyboard for the confirmation input after a short delay.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getUIManager().openSkb(
                                            (EditText) v,
                                            mView,
                                            Integer.valueOf(InputType.TYPE_CLASS_TEXT |
                                                    InputType.TYPE_TEXT_VARIATION_PASSWORD),
                                            false);
                                }
                            }, 500);
                            // Returning here keeps the field open and firstEntry set, so the next Done
                            // is taken as the confirmation.
                            return false;
                        }
                    } else {
                        // Only the first confirmation is stored while confirmEntry is null.
                        if(confirmEntry == null) {
                            confirmEntry = v.getText().toString();
                        }
                    }

                    // Runs for both stages: after the confirmation entry, and when the first entry
                    // was empty (confirmEntry is then null and never equal). A stored password only
                    // changes when both entries match and differ from the other password.
                    if(firstEntry.equals(confirmEntry)) {
                        //There is a need to check whether the same password is set for encryption and
                        //document security.
                        int matchingTargetType = -1;
                        // Each password row is checked against the other one, so the two passwords
                        // cannot be the same.
                        if (uidata.type == SETTING_DOC_SECURE_PWD) {
                            matchingTargetType = SETTING_ENCRYPT_PWD;
                        } else if (uidata.type == SETTING_ENCRYPT_PWD) {
                            matchingTargetType = SETTING_DOC_SECURE_PWD;
                        } else {
                            Logger.d(TAG, "error uidata.type: " + uidata.type);
                        }
                        String matchingTargetVal = null;
                        // Reads the other password row's working value, including edits not yet
                        // applied; each type occurs at most once in mUiDataList, so at most one
                        // row matches.
                        for (UiData data : mUiDataList) {
                            if (data.type == matchingTargetType && data.detail != null) {
                                matchingTargetVal = (String) data.detail.get();
                                }
                            }
                        // A null value for the other password never equals firstEntry, so the first
                        // password of a pair is always accepted.
                        if (firstEntry.equals(matchingTargetVal)) {
                            // On a duplicate the row keeps the value discard left at the click, so
                            // it ends empty, and the message goes out as an original message
                            // event.
                            Logger.d(TAG, " secure pwd equals encrypt pwd");
                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG",
                                    MessageId.MSG_SCN_EQUAL_INPUT_PASSWORD.toString());
                            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                        } else {
                            ((DetailStringData)uidata.detail).set(firstEntry);
                        }
                    } /* Same input password and confirm password */
                    else {
                        // Mismatched entries clear the row and show the not-match message. An
                        // empty first entry leaves the row null from the discard at the click, so
                        // Done on an empty field removes the password with no message.
                        if(!firstEntry.isEmpty()) {
                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG",
                                    MessageId.MSG_SCN_NOT_MATCH_PASSWORD.toString());
                            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                            ((DetailStringData)uidata.detail).discard();
                        }
                    }
                }
                // Closing steps for every path, including the Back case: reset both entries, hide
                // and empty the field, and end input so taps on the list work again.
                firstEntry = null;
                confirmEntry = null;
                v.setVisibility(View.GONE);
                v.setText(null);
                v.setHint(null);
                uidata.EndInputPasswd();

                isInputText = false;
                // Rebinds the rows so the masked password or the empty-field hint shows again.
                mAdapter.notifyDataSetChanged();


                // OK was disabled when input started and is enabled again 50 ms after the field
                // closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnOk.setEnabled(true);
                    }
                }, 50);
            }

            // Returning false leaves the action unconsumed, so the framework's default handling
            // still runs.
            return false;
        }
    }

    @Override
    public void onDestroy(){
        // Closes the soft keyboard so it does not outlive the popup.
        getUIManager().closeSkb();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        Logger.d(TAG, "## DEBUG ## onCreateView");

        View rootView = inflater.inflate(R.layout.c_popup02_1pain, container, false);

        // Shared job setting holder from the application; every row reads its values from it and
        // writes back to it.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
                .getJobSettingHolder();

        mListView = (ListView) rootView.findViewById(R.id.listview_1row);
        // Footer
        View footer = (LayoutInflater.from(getActivity().getApplicationContext())).inflate(R.layout.listview_footer_28, null, false);
        // Added before setSecuredPdfData sets the adapter; ListView on older Android releases
        // rejects footers added after setAdapter.
        mListView.addFooterView(footer);


        // Title
        ((TextView) rootView.findViewById(R.id.pop_title)).setText(R.string.txid_scan_t_set_secured_pdf_setting_title);

        final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // OK
        mBtnOk = (ImageView) rootView.findViewById(R.id.pop_ok_back);
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //It is necessary to check whether the password has been reentered.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    UiData data = mAdapter.getItem(i);
                    if (data.listener != null && data.listener.firstEntry != null
                            && data.listener.confirmEntry == null) { // password is entered before confirm password.
                        return;
                    }
                }
                // isTouchable guards against repeated taps; touch is turned off before the popup
                // starts closing.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false); // Set to not-touchable
                    Buzzer.play(0);

                    // Changes go into the holder before the update event is sent, so receivers of
                    // the event see the new values.
                    applyAllChanges();
                    getUIManager().sendUIEvent(new UIEvent(
                            getActivity(),
                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                            null)); // UI event Uploads the change parameters

                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(new UIEvent(
                            getActivity(),
                            UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
                            param)); // UI event Closes the popup window

                }
            }
        });

        // Disable
        ((TextView) rootView.findViewById(R.id.pop_release)).setText(R.string.txid_scan_b_popup_release);

        // Back
        mBtnCancel = (ImageView) rootView.findViewById(R.id.pop_release_back);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false); // Set to not-touchable
                    Buzzer.play(0);

                    // Back drops the popup's working values and calls the holder's
                    // initSecuredPdfSetting instead of applyAllChanges.
                    mScanJobSettingDataHolder.initSecuredPdfSetting();

                    getUIManager().sendUIEvent(new UIEvent(
                            getActivity(),
                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                            null)); // UI event Uploads the change parameters

                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(new UIEvent(
                            getActivity(),
                            UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
                            param)); // UI event Closes the popup window
                }
            }
        });

        // Builds the rows and the adapter; mListView must already be set, and the listeners above
        // and below use mAdapter once the user acts.
        setSecuredPdfData();

        /* Refresh the list on touch unless the soft keyboard is open */
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!getUIManager().isOpenSkb()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            mListView.setOnTouchListener(mListViewOntouchListener);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Ignores positions past the data rows, such as the footer.
                if (mAdapter != null && mAdapter.getCount() > position) {
                    final UiData data = mAdapter.getItem(position);
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    // While a password field is open, taps on other rows are ignored.
                    if (!isInputText) {
                        switch(data.type) {
                        case SETTING_ENCRYPT_PWD:
                        case SETTING_DOC_SECURE_PWD: {
                            Buzzer.play(0);

                            isInputText = true;
                            data.StartInputPasswd(view);
                            holder.text_fb_line1.setVisibility(View.GONE);
                            holder.text_pwd.setText("");
                            holder.text_pwd.setVisibility(View.VISIBLE);
                            DetailStringData detail =
                                    ((DetailStringData)data.detail);
                            // The old value is cleared before input, so if input ends with an
                            // empty or rejected entry the row stays empty.
                            detail.discard();
                            // The length filter comes from the holder's maximum length. It is empty
                            // when the setting is unsupported.
                            holder.text_pwd.setFilters(detail.getFilter());
                            holder.text_pwd.setOnEditorActionListener(data.listener);
                            mView = view;
                            // The keyboard is opened in a later message, after the field has been
                            // made visible.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getUIManager()
                                            .openSkb(
                                                    holder.text_pwd,
                                                    mView,
                                                    Integer.valueOf(InputType.TYPE_CLASS_TEXT
                                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                                }
                            });
                            // OK stays off while typing; onEditorAction turns it back on.
                            mBtnOk.setEnabled(false);
                            break;
                        }
                        case SETTING_ENCRYPT_LEVEL:
                        case SETTING_DOC_SECURE_PRINT:
                        case SETTING_DOC_SECURE_EDIT:
                        case SETTING_DOC_SECURE_COPY_AND_EXTRACT: {
                            if (getUIManager() != null && getUIManager().isTouchable()) {
                                getUIManager().setTouchable(false);
                                Buzzer.play(0);
                              //Perform the processing to display the second popup.
                                Fragment frg = ScanSelectDetailFragment
                                        .newInstance(
                                                ScanSelectDetailFragment.TYPE_LISTVIEW,
                                                data.toString(),
                                                data.value_id,
                                                ((DetailSelectorData) data.detail).getTextIdList(),
                                                ((DetailSelectorData) data.detail).getIsEnableList(),
                                                ((DetailSelectorData) data.detail).getSelectedIndex());
                                ParamSet param = new ParamSet();
                                param.put("FRAGMENT", frg);
                                param.put("FRAGMENT_ANIMATION",
                                        UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                                getUIManager().sendUIEvent(new UIEvent(
                                        getActivity(),
                                        UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                        param));
                            } /* UIManager != null */
                            else {
                                // With touch turned off the click is dropped and the list is not
                                // refreshed.
                                return;
                            }
                            break;
                        }
                        default: {
                            //Do nothing
                            break;
                        }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Builds one UiData per KEYS row, in KEYS order. Password rows are always added; selector rows
     * are added only when DetailSelectorData.create returned a value, and their feedback text
     * starts as the selected choice's text id.
     */
    private void setSecuredPdfData() {
        mUiDataList = new ArrayList<UiData>();

        for (int[] key : KEYS) {
            UiData uiData = new UiData(key[0]);

            switch (uiData.type) {
            case SETTING_ENCRYPT_PWD:
            case SETTING_DOC_SECURE_PWD: {
                uiData.detail = DetailStringData
                        .create(mScanJobSettingDataHolder, uiData.type);
                break;
            }

            case SETTING_ENCRYPT_LEVEL:
            case SETTING_DOC_SECURE_PRINT:
            case SETTING_DOC_SECURE_EDIT:
            case SETTING_DOC_SECURE_COPY_AND_EXTRACT: {
                uiData.isSlide = true;
                uiData.detail = DetailSelectorData
                        .create(mScanJobSettingDataHolder, uiData.type);
                if (uiData.detail != null) {
                    uiData.feedback_text_id1 =
                            ((DetailSelectorData) uiData.detail).getSelectedTextId();
                }
                break;
            }
            default:
            }
            if (uiData.detail != null) {
                mUiDataList.add(uiData);
            }
        }

        // The adapter keeps mUiDataList itself, so later changes to its rows show on the next
        // notifyDataSetChanged.
        mAdapter = new ScanSetSecuredPdfAdapter(getActivity().getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Individual selection
    }

    /**
     * Writes each changed row into the holder and returns whether any row changed. For a password
     * row the holder's selected flag follows the value: a null password turns that feature off,
     * any other value turns it on. Unchanged rows are never written.
     */
    private boolean applyAllChanges() {
        boolean bChanged = false;
        for (UiData data : mUiDataList) {
            if (data.detail != null && data.detail.changed()) {
                bChanged = true;
                Object val = data.detail.get();
                switch (data.type) {
                case SETTING_ENCRYPT_PWD:
                {
                    mScanJobSettingDataHolder.setEncryptionPassword((String) val);
                    mScanJobSettingDataHolder.setSelectedEncryption(val != null);
                    break;
                }
                case SETTING_ENCRYPT_LEVEL:
                {
                    mScanJobSettingDataHolder
                            .setSelectedEncryptionLevel((SecuredPdfSetting.EncryptionLevel) val);
                    break;
                }
                case SETTING_DOC_SECURE_PWD:
                {
                    mScanJobSettingDataHolder
                            .setDocumentSecurityPassword((String) val);
                    mScanJobSettingDataHolder.setSelectedDocumentSecurity(val != null);
                    break;
                }
                case SETTING_DOC_SECURE_PRINT: {
                    mScanJobSettingDataHolder.setSelectedAllowPrint((SecuredPdfSetting.AllowPrint) val);
                    break;
                }
                case SETTING_DOC_SECURE_EDIT:
                {
                    mScanJobSettingDataHolder.setSelectedAllowEdit((Boolean) val);
                    break;
                }
                case SETTING_DOC_SECURE_COPY_AND_EXTRACT:
                {
                    mScanJobSettingDataHolder.setSelectedAllowCopyAndExtract((Boolean) val);
                    break;
                }
                default:
                {
                    Log.e("applyAllChanges","UiData: UNKNOWN type");
                    break;
                }
                }
            }
        }
        return bChanged;
    }

    /**
     * Masks a password with one asterisk per character, so "abc" becomes "***"; null becomes the
     * empty string, which getView shows as a hint instead.
     */
    private static String convertPassword(String password) {
        String s;

        if (password != null) {
            s = new String();
            for (int i = 0; i < password.length(); i++) {
                s = s + "*";
            }
        } else {
            s = "";
        }

        return s;
    }

    /** Adapter */
    public class ScanSetSecuredPdfAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        /**
         * Constructor of Adapter
         *
         * @param context Context
         * @param objects Objects
         */
        public ScanSetSecuredPdfAdapter(Context context, List<UiData> objects) {
            // Resource id 0 because getView inflates its own row layout.
            super(context, 0, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Binds one row. While the fragment is being removed, a recycled view is returned
         * unchanged; otherwise the row's title, label, feedback text, icon and password state are
         * set from its UiData.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Get the current ITEM
            if (!isRemoving() || convertView == null) {
                final UiData data = mAdapter.getItem(position);

                // View/ViewHolder Setting
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.a_list01_detail_05_g, parent, false);
                    holder = new ViewHolder();
                    holder.text_title = (TextView) convertView.findViewById(R.id.txt_title);
                    holder.text_value = (TextView) convertView.findViewById(R.id.txt_value);
                    holder.text_fb_line1 = (NoWordWrapTextView) convertView.findViewById(R.id.txt_fb_value);
                    holder.img_slide = (ImageView) convertView.findViewById(R.id.img_slide);
                    holder.img_popup = (ImageView) convertView.findViewById(R.id.img_popup);
                    holder.text_pwd= (ScanBackKeyDetectableEditText)
                            convertView.findViewById(R.id.txt_pwd);

                    convertView.setTag(holder);
                } /* convertView == null */
                else {

                    holder = (ViewHolder) convertView.getTag();
                }

                // Title Setting
                if (data.title_id != 0) {
                    holder.text_title.setText(data.title_id);
                    holder.text_title.setVisibility(View.VISIBLE);
                } /* data.title_id != 0 */
                else {
                    holder.text_title.setVisibility(View.GONE);
                }

                // Value Setting
                holder.text_value.setText(data.value_id);
                // Remembered so onUpdateJobSettining can redraw this row directly.
                data.currentView = convertView;

                // Feedback1 Setting
                if ((data.feedback_text_id1 != -1)
                        && (getActivity() != null)) {
                    holder.text_fb_line1.setTextWithWrap(getString(data.feedback_text_id1));

                }

                if (data.isSlide) {
                    holder.img_slide.setVisibility(View.VISIBLE);
                    holder.img_popup.setVisibility(View.GONE);
                } else {
                    holder.img_slide.setVisibility(View.GONE);
                    holder.img_popup.setVisibility(View.VISIBLE);
                }

                // Password rows show the masked value, or the hint when the value is empty; during
                // input the field is left as onItemClick set it.
                if (data.type == SETTING_ENCRYPT_PWD
                        || data.type == SETTING_DOC_SECURE_PWD) {
                    DetailStringData detail = ((DetailStringData) data.detail);
                    String s = convertPassword(detail.get());

                    if(data.isInputText) {
                        holder.img_popup.setVisibility(View.GONE);
                        holder.text_fb_line1.setHint(null);
                        holder.text_fb_line1.setVisibility(View.GONE);
                    }
                    else {
                        holder.text_pwd.setVisibility(View.GONE);
                        holder.img_popup.setVisibility(View.VISIBLE);
                        holder.text_fb_line1.setVisibility(View.VISIBLE);
                        if(!s.isEmpty()) {
                            holder.text_fb_line1.setTextWithWrap(s);
                        }
                        else {
                            holder.text_fb_line1.setText("");
                            holder.text_fb_line1.setHint(R.string.txid_media_scn_f_enter_pdf_secured_password);
                        }
                    }
                }
                else {
                    // Selector rows never show the password field, which matters when a recycled
                    // view came from a password row.
                    holder.text_fb_line1.setVisibility(View.VISIBLE);
                    holder.text_pwd.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Tells ListView to ask isEnabled for each position instead of treating all items as
         * enabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    @Override
    protected GenericId[] getActions() {
        // Registers this fragment for update job setting events; getActionReceiver supplies the
        // handler.
        return new GenericId[] { ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Looks up the handler in mScanUIEventMap; actions with no entry get null.
        UIEventReceiver receiver = mScanUIEventMap.get(action);
        if (receiver == null)
            receiver = null;
        return receiver;
    }

    /**
     * Applies a choice returned for a selector row. It finds the first row whose toString key is
     * in the parameters with a value above -1, selects that text id, updates and redraws the row,
     * then applies all changes to the holder. Events without parameters change nothing.
     */
    private UIEventReceiver onUpdateJobSettining = new UIEventReceiver() {

        @Override
        public void onReceiveUIEvent(UIEvent event) {
            ParamSet params = event.getParam();

            if (params != null) {
                for (UiData data : mUiDataList) {
                    int value = params.getInt(data.toString(), SETTING_INVALID_VALUE);
                    if (value > -1)
                    {
                        ((DetailSelectorData)data.detail).select(value);
                        data.feedback_text_id1 = ((DetailSelectorData)data.detail).getSelectedTextId();
                        mAdapter.getView(mUiDataList.indexOf(data), data.currentView, mListView);
                        break;
                    }
                }
                // Writes every changed row, including edited passwords, into the holder as soon as
                // a choice comes back.
                applyAllChanges();

                // Selector values are rebuilt from the holder, so their last value matches what
                // was just applied and their supported lists reflect the new settings.
                for(UiData data : mUiDataList) {
                    if(data.type != SETTING_ENCRYPT_PWD && data.type != SETTING_DOC_SECURE_PWD) {
                        data.detail = DetailSelectorData.create(mScanJobSettingDataHolder, data.type);
                    }
                }

                return;
            }
        }
    };

    /**
     * Declared after onUpdateJobSettining so that field is already set when this initializer puts
     * it; instance fields initialize in source order.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, onUpdateJobSettining);
        }
    };
}
