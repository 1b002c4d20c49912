/*
 * Shows a popup list for choosing the email body of a scan job and keeps the choice in the shared
 * job setting holder. The list holds the NONE item, the DIRECT (typed text) item and then the id
 * of each supported body text from the holder. A tap updates the pending choice in mSelectData.
 * NONE is stored and the popup closed at once, while other choices are stored when OK is pressed.
 * The DIRECT row swaps a read-only text view for an edit box, and typed text is cut to the
 * holder's maximum length. Changes go out as UI events, and the fragment redraws its list when the
 * body update event comes back.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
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
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyText;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyTextArray;

/**
 * Email body setting fragment.
 *
 */
public class ScanSetEmailBodyFragment extends SmartAppFragment {

    private final static String TAG = "SS:FG:SBody";
    /**
     * Created in onCreateView on the UI thread; used to delay closing the popup after NONE is
     * tapped.
     */
    private Handler mHandler;

    /**
     * Built once in onCreateView in display order: NONE, DIRECT, then the supported body text ids.
     */
    private List<String> mUiDataList = null;
    private ListView mListView;
    private ScanSetEmailBodyAdapter mAdapter;

    /**
     * Pending choice that decides which row shows the selected radio icon; starts from the stored
     * body type and can differ from the holder until OK or NONE commits it.
     */
    private String mSelectData;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /**
     * Both are reassigned each time getView builds the DIRECT row, so they point at the most
     * recently built DIRECT row and stay null until that row is first drawn; the DIRECT click path
     * and processMaxString rely on that.
     */
    private NoWordWrapTextView mFeedbackBody = null;
    private ScanBackKeyDetectableEditText mInputBody = null;

    /**
     * A new holder is made on every getView call and set as the row's tag; only the fields used by
     * that row's layout are filled, so separator stays null on the NONE row and feedback_body is
     * set only on supported-text rows.
     */
    private class ViewHolder {
        TextView text_title;
        NoWordWrapTextView feedback_body;
        TextView text_feedback;
        ImageView image_back;
        ImageView image_radio;
        ImageView image_bar;
        FrameLayout separator;
        ImageView image_popup;
    }

    /**
     * Instance initializer of an anonymous EnumMap fills the receivers; the body update event,
     * which this fragment also sends from OK, redraws the list so the radio icons and feedback
     * text follow the holder.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {

        {
            put(ScanUIEventId.UIEVENT_UPDATE_EMAIL_BODY_PARAM, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Creates a new instance of the fragment
     *
     * @return The newly created fragment
     */
    public static Fragment newInstance() {
        // Arguments are an empty bundle; all state is read from the application's job setting
        // holder in onCreateView.
        Fragment fragment = new ScanSetEmailBodyFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The ids returned here must match the keys in mScanUIEventMap, or getActionReceiver returns
     * null for them.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { ScanUIEventId.UIEVENT_UPDATE_EMAIL_BODY_PARAM };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mScanUIEventMap.get(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        rootView = inflater.inflate(R.layout.c_popup02_1pain, container, false);

        // Must run before uiDataListCreater and before any getView call, since both read the
        // holder.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();
        mSelectData = mScanJobSettingDataHolder.getSelectedEmailBodyType();
        // Touch event listener of listview
        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        mHandler = new Handler();
        // listview input data
        mUiDataList = uiDataListCreater();

        // listview
        mListView = (ListView) rootView.findViewById(R.id.listview_1row);
        // Add footer
        View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28,
                null, false);
        // Because of the footer, the list can report a click position equal to the adapter count,
        // which the item click listener filters out.
        mListView.addFooterView(footer);
        mAdapter = new ScanSetEmailBodyAdapter(getActivity().getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);

        ((TextView) rootView.findViewById(R.id.pop_title)).setText(R.string.txid_scan_t_set_mail_text_title);

        ((RelativeLayout) rootView.findViewById(R.id.pop_release_layout)).setVisibility(View.GONE);

        // OK commits the pending choice, tells listeners, and closes the popup.
        RelativeLayout btnOk = (RelativeLayout) rootView.findViewById(R.id.pop_ok_layout);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirm whether the touch-screen is allowed
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    // Touch is turned off first so a quick second tap cannot send the events and
                    // the close request twice.
                    getUIManager().setTouchable(false);

                    Buzzer.play(0);

                    // A DIRECT choice with no stored text is saved as NONE; for example, picking
                    // DIRECT and pressing OK without typing stores NONE.
                    if (mSelectData.equals(EmailSetting.Body.DIRECT.getValue())
                            && mScanJobSettingDataHolder.getSelectedEmailBody().equals("")) {
                        mSelectData = EmailSetting.Body.NONE.getValue();
                    }
                    // Store the selected email body type.
                    mScanJobSettingDataHolder.setSelectedEmailBodyType(mSelectData);
                    if (mSelectData == null) {
                        Logger.d(TAG, "setSelectedEmailBodyType : mSelectData is null!");
                    }
                    // The body update event is received by this fragment and redraws the list; the
                    // job setting update and the popup close follow in that order.
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_EMAIL_BODY_PARAM, null));
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
            }
        });

        // Refresh the list on touch unless the soft keyboard is open
        Runnable r = new Runnable() {

            // Run by the touch listener; the list is not redrawn while the soft keyboard is open,
            // because getView inflates new rows and would replace the edit box being typed in.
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
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // Ignores taps on the footer, whose position is one past the last item.
                if (mAdapter.getCount() <= position) {
                    return;
                }
                final String data = (String) mAdapter.getItem(position);

                final ViewHolder view_holder = (ViewHolder) view.getTag();
                if (data != null) {
                    // NONE commits at once: type stored, typed body cleared to an empty string,
                    // job settings sent, and the popup closed.
                    if (data.equals(EmailSetting.Body.NONE.getValue())) {
                        mSelectData = data;

                        // Confirm whether the touch-screen is allowed
                        if (getUIManager() != null && getUIManager().isTouchable()) {
                            getUIManager().setTouchable(false);

                            Buzzer.play(0);
                            mScanJobSettingDataHolder.setSelectedEmailBodyType(mSelectData);
                            mScanJobSettingDataHolder.setSelectedEmailBody("");
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                            // Redraws so the NONE radio shows as selected during the 10 ms before
                            // the close request.
                            mAdapter.notifyDataSetChanged();
                            // Wait for 10ms while the display screen is refreshed before returning to the upper screen.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ParamSet param = new ParamSet();
                                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                                    getUIManager().sendUIEvent(
                                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                                }
                            }, 10);
                        }
                    } else if (getUIManager() != null && getUIManager().isOpenSkb() == false) {
                        // A tap on DIRECT when it is already the pending choice opens the editor:
                        // the stored body is copied in, the edit box replaces the feedback view,
                        // and the soft keyboard opens.
                        if (data.equals(mSelectData) && data.equals(EmailSetting.Body.DIRECT.getValue())) {
                            Buzzer.play(0);
                            mInputBody.setText(mScanJobSettingDataHolder.getSelectedEmailBody());
                            mFeedbackBody.setText(mScanJobSettingDataHolder.getSelectedEmailBody());
                            mInputBody.setVisibility(View.VISIBLE);
                            mFeedbackBody.setVisibility(View.GONE);
                            getUIManager().openSkb(mInputBody, mInputBody, 1);
                            CharSequence value = mInputBody.getText();
                            if (null != value) {
                                // Puts the cursor after the last character so typing appends.
                                mInputBody.setSelection(value.length());
                            }
                            // This locale filter stays until Done or Enter clears the filters in
                            // the editor action listener.
                            InputFilter[] filters = {new InputFilterUtility.LocaleFilter((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))};
                            mInputBody.setFilters(filters);
                        } else {
                            // First tap on DIRECT or on a supported text only changes the pending
                            // choice and redraws; supported texts are stored when OK is pressed.
                            mSelectData = data;
                            mAdapter.notifyDataSetChanged();
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    // Replays the same click; since mSelectData now equals DIRECT,
                                    // the replay takes the editor-opening branch, so one tap both
                                    // selects DIRECT and opens the editor.
                                    mListView.performItemClick(view, position, id);
                                }
                            };
                            // A local Handler used only for the delayed replay; the field of the
                            // same name is not involved.
                            Handler mHandler = new Handler();
                            if (data.equals(EmailSetting.Body.DIRECT.getValue())) {
                                mHandler.postDelayed(runnable, 100);
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "setSelectedEmailBodyType : data is null!");
                }
            }

        });

        return rootView;
    }

    /**
     * Create the list of email body items.
     *
     */
    private List<String> uiDataListCreater() {
        // With three supported texts the list has five items, NONE at position 0 and DIRECT at
        // position 1; a null supported list leaves only those two.
        List<String> list = new ArrayList<String>();

        BodyTextArray bodyArray = mScanJobSettingDataHolder.getSupportedEmailBodyTextList();

        list.add(EmailSetting.Body.NONE.getValue());
        list.add(EmailSetting.Body.DIRECT.getValue());

        if (bodyArray != null) {
            for (BodyText body : bodyArray) {
                list.add(body.getId());
            }
        }

        return list;
    }

    /**
     * Listview Adapter
     *
     */
    public class ScanSetEmailBodyAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        /**
         * The resource id is 0 because getView inflates its own layout for each row type.
         */
        public ScanSetEmailBodyAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Skip a recycled row while the fragment is being removed
            if (isRemoving() && convertView != null) {
                return convertView;
            }

            // mAdapter is this adapter, so this is the item at this position.
            final String data = mAdapter.getItem(position);
            final ViewHolder holder = new ViewHolder();
            // One of three layouts is chosen by item value: NONE, DIRECT, or a supported body text
            // id; convertView is otherwise not reused.
            if (data.equals(EmailSetting.Body.NONE.getValue())) {
                convertView = inflater.inflate(R.layout.b_list01_detail_19, parent, false);

                holder.text_title = (TextView) convertView.findViewById(R.id.list01_title);
                holder.image_back = (ImageView) convertView.findViewById(R.id.list01_back);
                holder.image_radio = (ImageView) convertView.findViewById(R.id.list01_icon_title);
                holder.image_popup = (ImageView) convertView.findViewById(R.id.list01_pict_popup);

                // Create view
                holder.text_title.setText(listTitleCreater(data));

                holder.image_popup.setVisibility(View.GONE);
            } else if (data.equals(EmailSetting.Body.DIRECT.getValue())) {
                convertView = inflater.inflate(R.layout.b_list01_detail_06_direct, parent, false);

                holder.text_title = (TextView) convertView.findViewById(R.id.list01_title);
                holder.image_back = (ImageView) convertView.findViewById(R.id.list01_back);
                holder.image_radio = (ImageView) convertView.findViewById(R.id.list01_icon_title);
                holder.separator = (FrameLayout) convertView.findViewById(R.id.list01_separator);
                holder.image_popup = (ImageView) convertView.findViewById(R.id.list01_pict_popup);

                // Create view
                holder.text_title.setText(listTitleCreater(data));

                holder.image_popup.setVisibility(View.GONE);
                mFeedbackBody = (NoWordWrapTextView) convertView.findViewById(R.id.list01_feedback);
                mInputBody = (ScanBackKeyDetectableEditText) convertView.findViewById(R.id.edit_email_body);
                LayoutUtil.changeRtlLayout(mFeedbackBody);
                LayoutUtil.changeRtlLayout(mInputBody);
                // The holder must return a non-null body here; an empty body shows the not-set
                // placeholder instead of blank text.
                String selectedBody = mScanJobSettingDataHolder.getSelectedEmailBody();
                if (selectedBody.equals("")) {
                    mFeedbackBody.setText(R.string.txid_scan_f_box_mail_text_not_set);
                } else {
                    mFeedbackBody.setText(selectedBody);
                }
                // Each rebuilt DIRECT row starts in display mode, with the edit box hidden.
                mInputBody.setVisibility(View.GONE);
                mFeedbackBody.setVisibility(View.VISIBLE);
                mInputBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Commits on the IME Done action when no key event is given, or on any
                        // Enter key event.
                        if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Clears the locale filter set when editing began.
                            mInputBody.setFilters(new InputFilter[] {});
                            getUIManager().closeSkb();
                            String tmpString = v.getText().toString();
                            // Over-length text triggers the max-length message, and the text is
                            // cut to the holder's maximum before it is stored.
                            int max = mScanJobSettingDataHolder.getSupportedEmailBodyLength().getMaxLength();
                            if (StringUtils.isOverLength(tmpString, max)) {
                                ParamSet param = new ParamSet();
                                param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                                v.setText(StringUtils.changeLimitValue(tmpString, max, false));
                            }
                            // The result is stored, copied to both views, and DIRECT becomes the
                            // pending choice, so OK will save it unless it is empty.
                            mScanJobSettingDataHolder.setSelectedEmailBody(v.getText().toString());
                            mInputBody.setText(v.getText().toString());
                            mFeedbackBody.setText(v.getText().toString());
                            mInputBody.setVisibility(View.GONE);
                            mFeedbackBody.setVisibility(View.VISIBLE);
                            mSelectData = data;
                            mAdapter.notifyDataSetChanged();
                        }
                        // Returning false leaves the event to the editor's default handling as
                        // well.
                        return false;
                    }
                });
                mInputBody.addTextChangedListener(new TextWatcher() {

                    // Start offset of the latest change, recorded before each edit and passed to
                    // getFixedString afterwards.
                    int currentStart = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        currentStart = start;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // do nothing.
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Checked after every edit; text within the limit is not stored until Done
                        // or Enter.
                        String tmpString = StringUtils.getFixedString(s, currentStart);
                        int maxlen = mScanJobSettingDataHolder.getSupportedEmailBodyLength().getMaxLength();
                        if (StringUtils.isOverLength(tmpString, maxlen)) {
                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                            // setText fires this watcher again; if the cut text no longer tests as
                            // over length, that nested pass does nothing.
                            mInputBody.setText(StringUtils.changeLimitValue(tmpString, maxlen, false));
                            mScanJobSettingDataHolder.setSelectedEmailBody(mInputBody.getText().toString());
                            // Leaves edit mode at once, storing the cut text and closing the
                            // keyboard.
                            mFeedbackBody.setTextWithWrap(mInputBody.getText().toString());
                            mFeedbackBody.setVisibility(View.VISIBLE);
                            mInputBody.setVisibility(View.GONE);
                            getUIManager().closeSkb();
                        }
                    }
                });
            } else {
                // Supported-text rows show the text's name as the title and its first text line as
                // feedback.
                convertView = inflater.inflate(R.layout.b_list01_detail_06, parent, false);

                holder.text_title = (TextView) convertView.findViewById(R.id.list01_title);
                holder.image_back = (ImageView) convertView.findViewById(R.id.list01_back);
                holder.image_radio = (ImageView) convertView.findViewById(R.id.list01_icon_title);
                holder.separator = (FrameLayout) convertView.findViewById(R.id.list01_separator);
                holder.feedback_body = (NoWordWrapTextView) convertView.findViewById(R.id.list01_feedback);
                holder.image_popup = (ImageView) convertView.findViewById(R.id.list01_pict_popup);

                // Create view
                holder.text_title.setText(StringUtils.getUnwrappedString(listTitleCreater(data)));
                holder.feedback_body.setTextWithWrap(listFeedBackTextCreater(data));

                holder.image_popup.setVisibility(View.GONE);
            }

            // Only the row whose value equals the pending choice gets the selected radio icon and
            // selected background.
            if (data.equals(mSelectData)) {
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
                holder.image_back.setSelected(true);
            } else {
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                holder.image_back.setSelected(false);
            }

            // Hide the separator of an item titled "OFF"
            if ((!data.equals(EmailSetting.Body.NONE.getValue())) && holder.separator != null
                    && getActivity() != null) {
                if (holder.text_title.getText().equals(getString(R.string.txid_scan_b_set_mail_text_off))) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }

            }

            // The click listener reads this tag back from the clicked view.
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Returns null when the fragment is detached or when no supported text has the given id; NONE
     * and DIRECT use fixed string resources, and other values use the matching text's name.
     */
    private String listTitleCreater(String value) {
        String title = null;
        if (getActivity() == null) {
            return title;
        }

        if (value.equals(EmailSetting.Body.NONE.getValue())) {
            title = getString(R.string.txid_scan_b_set_mail_text_off);
        } else if (value.equals(EmailSetting.Body.DIRECT.getValue())) {
            title = getString(R.string.txid_scan_b_set_mail_text_manual_entry);
        } else {
            BodyTextArray bodyArray = mScanJobSettingDataHolder.getSupportedEmailBodyTextList();

            if (bodyArray != null) {
                for (BodyText body : bodyArray) {
                    String id = body.getId();
                    if (id != null && id.equals(value)) {
                        title = body.getName();
                        break;
                    }
                }
            }
        }

        return title;
    }

    /**
     * Starts with an empty string; DIRECT gives the stored body, and a supported text with this id
     * and a non-empty text list gives its first entry instead, for example the first of three
     * lines.
     */
    private String listFeedBackTextCreater(String value) {
        String feedback = new String();

        if (value.equals(EmailSetting.Body.DIRECT.getValue())) {
            feedback = mScanJobSettingDataHolder.getSelectedEmailBody();
        }

        BodyTextArray bodyArray = mScanJobSettingDataHolder.getSupportedEmailBodyTextList();

        if (bodyArray != null) {
            for (BodyText body : bodyArray) {
                String id = body.getId();
                List<String> tmp = body.getTextObject();
                if (id != null && id.equals(value) && tmp != null && !tmp.isEmpty()) {
                    // This takes the first element of a non-empty text list.
                    feedback = tmp.get(0);
                    break;
                }
            }
        }

        return feedback;
    }

    /**
     * Same over-length handling as the text watcher, applied to the given string; mInputBody and
     * mFeedbackBody must already be set by a built DIRECT row.
     */
    public void processMaxString(String tmpString) {
        int maxlen = mScanJobSettingDataHolder.getSupportedEmailBodyLength().getMaxLength();
        // Strings within the limit leave the views and the holder unchanged.
        if (StringUtils.isOverLength(tmpString, maxlen)) {
            ParamSet param = new ParamSet();
            param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
            getUIManager()
                    .sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            mInputBody.setText(StringUtils.changeLimitValue(tmpString, maxlen, false));
            mScanJobSettingDataHolder.setSelectedEmailBody(mInputBody.getText().toString());
            mFeedbackBody.setTextWithWrap(mInputBody.getText().toString());
            mFeedbackBody.setVisibility(View.VISIBLE);
            mInputBody.setVisibility(View.GONE);
            getUIManager().closeSkb();
        }
    }

}
