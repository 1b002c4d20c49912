/*
 * Shows the scan file formats from the shared job setting holder as a list, stores the format the
 * user picks back into that holder, and then either opens the PDF settings screen or closes
 * itself. The holder, `mSelectData` and `mIsShowBaseSetting` are the shared state. A row click
 * records the choice at once and navigates from a short delayed runnable. When the format changes
 * from TIFF_JPEG to PDF and the certification check returns true, navigation waits. It resumes
 * from the confirm manager's `upDate` hook or from either digital-signature event, whichever
 * checks the flag first.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;

public class ScanSetFileTypeTopFragment extends SmartAppFragment {
    private final static String TAG = "SS:FG:FlTyp";
    private ListView mListView;
    private ScanSetFileTypeAdapter mAdapter;
    /**
     * Copy of the holder's file format entries, filled in `onCreateView`; the adapter is backed by
     * this same list, so positions in it are row positions.
     */
    private final List<ScanSettingData> mUiDataList = new ArrayList<ScanSettingData>();
    /**
     * The chosen entry. `getView` compares it by reference, so it must be one of the objects in
     * `mUiDataList`, not an equal copy.
     */
    private ScanSettingData mSelectData;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Created in `onCreateView` on the thread that builds the view; the item click listener posts
     * its delayed navigation here.
     */
    private Handler mHandler;
    // pairs of file format label and its guidance text
    private static final int[][] GUIDANCE_RESID = {{ R.string.txid_scan_b_set_file_format_single_tiff_jpeg,
                                             R.string.txid_scan_g_set_file_format_list_guide_single_tiff_jpeg},
                                           { R.string.txid_scan_b_set_file_format_multi_tiff,
                                             R.string.txid_scan_g_set_file_format_list_guide_multi_tiff},
                                           { R.string.txid_scan_b_set_file_format_single_pdf,
                                             R.string.txid_scan_g_set_file_format_list_guide_single_pdf},
                                           { R.string.txid_scan_b_set_file_format_multi_pdf,
                                             R.string.txid_scan_g_set_file_format_list_guide_multi_pdf}};
    /**
     * The arguments bundle is empty; the fragment reads all of its state from the application's
     * job setting holder instead.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ScanSetFileTypeTopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.b_list01_01base, container, false);
        mHandler = new Handler();
        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // The application's holder supplies the list entries and the current selection, and it
        // receives the new selection.
        mScanJobSettingDataHolder =
            (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
                .getApplication()).getJobSettingHolder();
        for (ScanSettingData mode : mScanJobSettingDataHolder.getFileSettingLabelList()) {
            mUiDataList.add(mode);
        }
        // Read once when the view is built; after that, the back button and row clicks change it.
        mSelectData = mScanJobSettingDataHolder.getSelectedFileSetting();
        //set up UIList
        mListView = (ListView) baseView.findViewById(R.id.listview_1row);
        // The footer takes one extra position equal to the adapter count, which the click
        // listener's range check filters out.
        View view = LayoutInflater.from(getActivity().getApplicationContext())
                    .inflate(R.layout.listview_footer_28, null, false);
        mListView.addFooterView(view);
        mAdapter = new ScanSetFileTypeAdapter(getActivity().getApplicationContext(),
            mUiDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new FileTypeOnItemClickLisner());
        // Given to the touch listener so that it can ask for the rows to be rebound.
        Runnable r = new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            mListView.setOnTouchListener(mListViewOntouchListener);
        }
        TextView textViewtitle = (TextView) baseView.findViewById(R.id.txt_title);
        textViewtitle.setText(R.string.txid_scan_t_set_file_format_title);
        RelativeLayout layoutbtn = (RelativeLayout) baseView.findViewById(R.id.btn_back);
        layoutbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Touch is switched off before any work, so a second tap before the screen closes
                // is ignored.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    // Saves the current choice again, then announces a job setting update before
                    // asking the UI manager to slide this fragment out.
                    mScanJobSettingDataHolder.setSelectedFileSetting(mSelectData);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    ParamSet paramBaseSetting = new ParamSet();
                    paramBaseSetting.put("FRAGMENT", ScanSetFileTypeTopFragment.this);
                    paramBaseSetting.put("FRAGMENT_ANIMATION",
                        UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                    getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                                paramBaseSetting));
                }
            }

        });
        registBackkey(layoutbtn);
        return baseView;
    }


    /**
     * Created lazily by `createComfirmManager` and reused for later clicks.
     */
    ChangeFileTypeComfirmManager mComfirmManager = null;

    private ChangeFileTypeComfirmManager createComfirmManager() {
        if (mComfirmManager == null) {
            mComfirmManager =
                new ChangeFileTypeComfirmManager(getActivity(), getUIManager());
        }
        return mComfirmManager;
    }

    /**
     * Returns null until `createComfirmManager` has run once.
     */
    private ChangeFileTypeComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    /**
     * Certification helper whose `upDate` hook finishes a navigation that a row click deferred.
     * The flag is cleared before the PDF settings screen is opened, so that screen opens at most
     * once for each deferral.
     */
    private class ChangeFileTypeComfirmManager extends CertificationManager {
        public ChangeFileTypeComfirmManager(final Activity act, final UIManager manager) {
            super(act, manager, 5);
        }
        @Override
        protected void upDate() {
            if (mIsShowBaseSetting) {
                mIsShowBaseSetting = false;
                ParamSet paramBaseSetting = new ParamSet();
                paramBaseSetting.put("FRAGMENT", ScanSetPdfSettingFragment.newInstance());
                paramBaseSetting.put("FRAGMENT_ANIMATION",
                    UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                ScanSetFileTypeTopFragment.this.getUIManager().sendUIEvent(
                    new UIEvent(ScanSetFileTypeTopFragment.this.getActivity(),
                        UIEventId.UIEVENT_SHOW_BASE_SETTING, paramBaseSetting));
            }
       }
    }


    /**
     * Lists the events this fragment listens for; `getActionReceiver` supplies the handler for
     * each of them from `mScanUIEventMap`.
     */
    @Override
    protected GenericId[] getActions() {
        GenericId[] actions =
            {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE,
                ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE
            };
        return actions;
    }


    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
            // Any action without an entry in the map gets a null receiver.
            return mScanUIEventMap.get(action);
    }


    /**
     * Filled by an instance initializer of an anonymous EnumMap subclass. The two
     * digital-signature events run the same deferred PDF navigation as `upDate`.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
        new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
            {
                put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(final UIEvent event) {
                        // Rebinds the rows so that a changed selection or PDF type shows at once.
                        mAdapter.notifyDataSetChanged();

                    }
                });
                put(ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(final UIEvent event) {
                        // Acts only when a row click set the flag after the certification check
                        // returned true; otherwise the event is ignored.
                        if (mIsShowBaseSetting) {
                            mIsShowBaseSetting = false;
                            ParamSet paramBaseSetting = new ParamSet();
                            paramBaseSetting.put("FRAGMENT",
                                                 ScanSetPdfSettingFragment.newInstance());
                            paramBaseSetting.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                            getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, paramBaseSetting));
                        }

                    }
                });
                put(ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(final UIEvent event) {
                        // Same deferred step as the not-selected case: whether a signature was
                        // chosen or not, the PDF settings screen opens once.
                        if (mIsShowBaseSetting) {
                            mIsShowBaseSetting = false;
                            ParamSet paramBaseSetting = new ParamSet();
                            paramBaseSetting.put("FRAGMENT",
                                                 ScanSetPdfSettingFragment.newInstance());
                            paramBaseSetting.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                            getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, paramBaseSetting));
                        }
                    }
                });
            }
    };
    /**
     * True only between a deferred TIFF_JPEG-to-PDF click and the first of `upDate` or a signature
     * event that consumes it.
     */
    private boolean mIsShowBaseSetting = false;

    public class ScanSetFileTypeAdapter extends ArrayAdapter<ScanSettingData> {
        private LayoutInflater inflater;

        public ScanSetFileTypeAdapter(final Context context,
                                      final List<ScanSettingData> objects) {
            // Resource id 0 is passed because `getView` inflates its own row layout.
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // While the fragment is being removed, recycled rows are returned as they are, without
            // being bound again.
            if (isRemoving() && convertView != null) {
                return convertView;
            }
            ViewHolder holder;
            View localView = convertView;
            // Each new row caches its child views in a holder, so that recycled rows skip the
            // `findViewById` calls.
            if (localView == null) {
                holder = new ViewHolder();
                localView = inflater.inflate(R.layout.h_list01_detail_filetype, parent, false);
                holder.image_back = (ImageView) localView.findViewById(R.id.img_back);
                holder.image_value_check = (ImageView) localView.findViewById(R.id.img_title_radio);
                holder.txt_value_main = (TextView) localView.findViewById(R.id.txt_title);
                holder.txt_guidance = (TextView) localView.findViewById(R.id.txt_guidance);
                holder.image_section_line = (ImageView) localView.findViewById(R.id.img_section_line);
                holder.text_fb_value = (TextView) localView.findViewById(R.id.txt_value);
                holder.image_slide = (ImageView) localView.findViewById(R.id.img_pict_slide_next);

                localView.setTag(holder);
            } else {

                holder = (ViewHolder) localView.getTag();
            }
            // `mAdapter` is this adapter once `onCreateView` has assigned it, so this returns the
            // entry at `position` in `mUiDataList`.
            ScanSettingData data = (ScanSettingData)mAdapter.getItem(position);

            holder.txt_value_main.setText(data.getFeedbackTextResId());

            // Finds the guidance by the row's label id. For example, a label of
            // `txid_scan_b_set_file_format_multi_pdf` gets
            // `txid_scan_g_set_file_format_list_guide_multi_pdf`. If no pair matches, the guidance
            // text is left unchanged.
            for (int[] guidid : GUIDANCE_RESID) {
                if (guidid[0] == data.getFeedbackTextResId()) {
                    holder.txt_guidance.setText(guidid[1]);
                    break;
                }
            }

            // For TIFF_JPEG rows the separator and the next-screen arrow are hidden; choosing that
            // format closes this screen rather than opening a sub-screen.
            if (data.getResource().toString().equals(FileSetting.FileFormat.TIFF_JPEG.toString())) {
                holder.image_section_line.setVisibility(View.GONE);
                holder.image_slide.setVisibility(View.GONE);
            }

            // Only the selected row shows the checked radio icon and the selected background. For
            // a selected PDF row, it also shows the label of the chosen PDF type.
            if (data == mSelectData) {
                if (mSelectData.getResource().equals(FileSetting.FileFormat.PDF.toString())) {
                    holder.text_fb_value.setVisibility(View.VISIBLE);
                    holder.text_fb_value.setText(mScanJobSettingDataHolder.getSelectedPdfType().getFeedbackTextResId());
                } else {
                    holder.text_fb_value.setVisibility(View.GONE);
                }
                holder.image_value_check.setImageResource(R.drawable.icon_title_radio_w);
                holder.image_back.setSelected(true);
            } else {
                holder.image_value_check.setImageResource(R.drawable.icon_title_radio_n);
                holder.image_back.setSelected(false);
                holder.text_fb_value.setVisibility(View.GONE);
            }
            // The row id carries its position, so that `mOnClickListener` can pass the click on as
            // a list item click.
            localView.setId(position);
            localView.setOnClickListener(mOnClickListener);

            // Greys out or enables the row according to the entry's enable flag; `isEnabled` below
            // applies the same flag at the list level.
            KeyAvailability.setKeyAvailability(localView, data.getIsEnable());

            return localView;
        }

        @Override
        public boolean isEnabled(final int position) {
            return getItem(position).getIsEnable();
        }
    }

    /**
     * Sends a click on the row view through `ListView.performItemClick`, using the position held
     * in the view id, so that it reaches `FileTypeOnItemClickLisner`.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
        mListView.performItemClick(null, view.getId(), 0);
        }
    };

    private class ViewHolder {
        ImageView image_back;
        ImageView image_value_check;
        ImageView image_section_line;
        TextView txt_value_main;
        TextView txt_guidance;
        TextView text_fb_value;
        ImageView image_slide;
    }

    /**
     * Records the chosen format in the holder and then navigates after a short delay.
     */
    private class FileTypeOnItemClickLisner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View v,
                                final int position, final long id) {
            // A footer click has position == count and fails the first test; the touch gate blocks
            // repeated clicks until the next screen turns touch back on.
            if (mAdapter.getCount() > position
                && getUIManager() != null && getUIManager().isTouchable()) {
                getUIManager().setTouchable(false);
                // The previous format is read before the holder is overwritten, so that the
                // delayed runnable can spot a TIFF_JPEG-to-PDF change.
                final String oldFileType = mScanJobSettingDataHolder.getSelectedFileSetting().getResource();

                mSelectData = mAdapter.getItem(position);

                // Only the multi-page TIFF and multi-page PDF labels set the multi-page flag; the
                // other two formats clear it.
                if (mSelectData.getFeedbackTextResId() == R.string.txid_scan_b_set_file_format_multi_tiff
                 || mSelectData.getFeedbackTextResId() == R.string.txid_scan_b_set_file_format_multi_pdf) {
                    mScanJobSettingDataHolder.setSelectedMultiPageFormat(true);
                } else {
                    mScanJobSettingDataHolder.setSelectedMultiPageFormat(false);
                }

                mScanJobSettingDataHolder.setSelectedFileSetting(mSelectData);

                // The holder is already updated when this runs, 10 ms later on the handler, after
                // the buzzer and the list refresh below.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelectData.getResource().toString().equals(FileSetting.FileFormat.PDF.toString())) {
                            // Only a change from TIFF_JPEG to PDF asks for certification. When
                            // that returns true, the flag is set and the method returns early.
                            // This skips both the PDF screen and the job setting update until
                            // `upDate` or a signature event runs.
                            if (oldFileType != null
                                && oldFileType.equals(FileSetting.FileFormat.TIFF_JPEG.toString())
                                && mSelectData.getResource().equals(FileSetting.FileFormat.PDF.toString())) {
                                ChangeFileTypeComfirmManager comfirmManager = createComfirmManager();
                                if (comfirmManager.comfirmCertification()) {
                                    mIsShowBaseSetting = true;
                                    return;
                                }
                            }
                            ParamSet paramBaseSetting = new ParamSet();
                            paramBaseSetting.put("FRAGMENT", ScanSetPdfSettingFragment.newInstance());
                            paramBaseSetting.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                            getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, paramBaseSetting));
                        } else {
                            // A non-PDF choice in monochrome mode with JBIG2 compression posts a
                            // message before the screen closes.
                            if(mScanJobSettingDataHolder.isMonochrome()){
                                String compression = mScanJobSettingDataHolder.getCompressionMonochrome();
                                if (compression != null && compression.equals(FileSetting.CompressionMethod.JBIG2.getValue())) {
                                    ParamSet paramMsg = new ParamSet();
                                    paramMsg.put("ORIGINAL_MSG",
                                            MessageId.MSG_SCN_BW_COMPRESSION_AUTO_SELECT_DEFAULT.toString());
                                    getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, paramMsg));
                                }
                            }
                            // Non-PDF formats need no sub-screen, so this fragment closes with a
                            // slide-out.
                            ParamSet paramBaseSetting = new ParamSet();
                            paramBaseSetting.put("FRAGMENT", ScanSetFileTypeTopFragment.this);
                            paramBaseSetting.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                            getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, paramBaseSetting));

                        }
                        // Sent on every path that does not return early, after the navigation
                        // event.
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    }
                }, 10);
                Buzzer.play(0);
                // Rebinds the rows at once, so that the new selection shows before the delayed
                // navigation runs.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Per-instance number taken from the static counter and printed by `Ld`.
     */
    private int my_id;

    private static int inst_cnt = 0;

    public ScanSetFileTypeTopFragment() {
        // Each construction takes the next value of the counter, starting at 0.
        my_id = inst_cnt++;
    }

    /**
     * Debug log whose tag is fixed and whose message carries this instance's number, so that
     * output from different instances can be told apart.
     */
    private void Ld(String str) {
        Log.d("[DYO-DEBUG]", String.format("[%d]ScanSetFileTypeTopFragment %s", my_id, str));
    }
}
