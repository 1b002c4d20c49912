/*
 * Presents the scan original-orientation choices as a single-choice list and writes the chosen one
 * back into the job setting holder obtained from the application. onCreateView reads the current
 * orientation, reverse flag, size and side from the holder. It turns each orientation label into a
 * UiData row, appends two reversed rows when the reverse list offers ON, and records the row that
 * matches the stored settings as mSelectData. setOrientationSetting turns mSelectData back into an
 * orientation plus a reverse flag and swaps the machine illustration; it runs once at creation, on
 * each row click and again when leaving through the back area. The inner adapter draws each row,
 * marks the one identical to mSelectData and shows rows whose isEnable is false as unavailable.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;

/**
 * Fragment class to select original orientation.
 */
public class ScanSetOriginalOrientationTopFragment extends SmartAppFragment {

    // Instinct of the class for operating JobSettingData
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    // View for showing original orientation icon
    private ImageView mOriginalOrientationIconMfp;

    /**
     * Row model shared by the list, the adapter and the selection. Its fields stay mutable because
     * onCreateView clears isEnable and swaps iconResId after a row is built. textResId also serves
     * as the key that setOrientationSetting and getView switch on.
     */
    private class UiData {

        int textResId;
        int iconResId;
        boolean isEnable;

        public UiData(int textResId, int iconResId, boolean isEnable) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.isEnable = isEnable;
        }
    }

    // List view for showing original orientation setting values
    private ListView mListView;

    // List data object to show
    private final List<UiData> mUiDataList = new ArrayList<UiData>();

    // Adapter for ListView
    private ScanSetOriginalOrientationAdapter mAdapter;

    // Resource class for this class objects items
    private class ViewHolder {
        /**
         * Child views of one inflated row, cached in the row's tag so that recycled rows skip the
         * findViewById lookups.
         */
        ImageView image_back;
        ImageView image_radio;
        TextView text_size;
        ImageView image_pict;
    }

    // UIData of selected data for this screen
    private UiData mSelectData;

    // UIEventId to use in this class's method
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {

            // No need to init
        }
    };

    private Handler mHandler;

    /**
     * Creates a new instance of {@code ScanSetOriginalOrientationTopFragment}.
     * @return new instance of {@code ScanSetOriginalOrientationTopFragment}
     */
    public static Fragment newInstance() {
        // The arguments bundle stays empty; the fragment reads all of its state from the job
        // setting holder in onCreateView.
        Fragment fragment = new ScanSetOriginalOrientationTopFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The row list is built completely before the adapter exists, so every enable and icon change
     * is already in place when the list first draws.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mHandler = new Handler();

        final View root = inflater.inflate(
                R.layout.fragment_originalorientation_top,
                container,
                false);

        // The holder comes from the application object, so values written into it through
        // setOrientationSetting outlive this fragment.
        mScanJobSettingDataHolder =
                (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
                        .getJobSettingHolder();

        final OriginalOrientation origineAnglation =
                mScanJobSettingDataHolder.getSelectedOriginalOrientationValue();
        final OriginalReverseOrientation originReverse =
                mScanJobSettingDataHolder.getSelectedOriginalReverseOrientation();
        final ScanSettingData size = mScanJobSettingDataHolder.getSelectedOriginalSize();
        final List<ScanSettingData> list =
                mScanJobSettingDataHolder.getOriginalOrientationLabelList();

        // Each label becomes a row in the holder's order, so the non-reversed rows sit at the same
        // positions as in the label list.
        for (final ScanSettingData data : list) {
            final UiData uiData = new UiData(
                    data.getFeedbackTextResId(),
                    data.getFeedbackIconResId(),
                    data.getIsEnable());
            // A non-reversed row is preselected only while reverse is OFF; with reverse ON, the
            // selection is made among the reversed rows further down instead.
            if ((OriginalReverseOrientation.OFF == originReverse)
                    && (origineAnglation == data.getScanRequestAttribute())) {
                mSelectData = uiData;
            }
            // On a wide machine the unreadable feed row is disabled when the selected size is AUTO
            // or auto detection is chosen. For example, a size resource equal to
            // MediaSizeName.AUTO gives isEnable false even if the label data marked the row
            // enabled.
            if (uiData.textResId == R.string.txid_scmn_boxbtn_feed_unreadable) {
                if (mScanJobSettingDataHolder.isWideMachine()
                        && (size.getResource().equals(MediaSizeName.AUTO.toString())
                                || mScanJobSettingDataHolder.isSelectAutoDetect())) {
                    uiData.isEnable = false;
                }
            }
            mUiDataList.add(uiData);
        }
        final List<OriginalReverseOrientation> alist =
                mScanJobSettingDataHolder.getOriginalReverseOrientationLabelList();
        // The two reversed rows exist only when the holder offers reverse ON, and both rows share
        // one enable flag.
        if (alist.contains(OriginalReverseOrientation.ON)) {
            final ScanSettingData side = mScanJobSettingDataHolder.getSelectedSide();
            boolean isEnable = true;
            // Reversed rows are disabled for a SPREAD side, and on a wide machine also under AUTO
            // size or auto detection, the same size check applied to the unreadable row above.
            if (side.getScanRequestAttribute() == OriginalSide.SPREAD) {
                // Bookコピーが設定されている場合、設定出来ない。
                isEnable = false;
            } else {
                if (mScanJobSettingDataHolder.isWideMachine()) {
                    // AutoDetectの場合は設定出来ない。
                    if (size.getResource().equals(MediaSizeName.AUTO.toString())
                            || mScanJobSettingDataHolder.isSelectAutoDetect()) {
                        isEnable = false;
                    }
                }
            }
            final UiData readableUiData = new UiData(
                    R.string.txid_scmn_orient_btn_readable_reverse,
                    R.raw.icon_value_readable_03,
                    isEnable);
            final UiData unreadableUiData = new UiData(
                    R.string.txid_scmn_orient_btn_unreadable_reverse,
                    R.raw.icon_value_readable_04,
                    isEnable);
            // With reverse ON, a READABLE orientation selects the readable reversed row, and any
            // other orientation selects the unreadable reversed row.
            if (OriginalReverseOrientation.ON == originReverse) {
                if (OriginalOrientation.READABLE == origineAnglation) {
                    mSelectData = readableUiData;
                } else {
                    mSelectData = unreadableUiData;
                }
            }
            mUiDataList.add(readableUiData);
            mUiDataList.add(unreadableUiData);
        }
        // Wide machines use a different illustration view and replace each row icon by its text
        // key; rows with other keys keep the icon from the label data. The view must be chosen
        // here, before the setOrientationSetting call just after, because that call draws into it.
        if (mScanJobSettingDataHolder.isWideMachine()) {
            mOriginalOrientationIconMfp = (ImageView) root.findViewById(R.id.image_mfp_wide);
            // wide machine image
            for (final UiData uidata : mUiDataList) {
                switch (uidata.textResId) {
                case R.string.txid_scmn_boxbtn_feed_readable:
                    uidata.iconResId = R.raw.icon_value_readable_05;
                    break;
                case R.string.txid_scmn_boxbtn_feed_unreadable:
                    uidata.iconResId = R.raw.icon_value_readable_06;
                    break;
                case R.string.txid_scmn_orient_btn_readable_reverse:
                    uidata.iconResId = R.raw.icon_value_readable_07;
                    break;
                case R.string.txid_scmn_orient_btn_unreadable_reverse:
                    uidata.iconResId = R.raw.icon_value_readable_08;
                    break;
                default:
                    break;
                }
            }
        } else {
            // standard machine image
            mOriginalOrientationIconMfp = (ImageView) root.findViewById(R.id.image_mfp);
        }
        // Set current setting orientation image onView
        setOrientationSetting();

        mListView = (ListView) root.findViewById(R.id.listview_1row);
        final LayoutInflater layoutInflater =
                LayoutInflater.from(getActivity().getApplicationContext());

        // The footer adds an extra position after the data rows, which the click handler filters
        // out by comparing the position against the adapter count.
        View footer =
                layoutInflater.inflate(R.layout.listview_footer_28, null, false);
        mListView.addFooterView(footer);

        // Set on touch listener for ListView
        final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // The adapter is backed by mUiDataList itself, so notifyDataSetChanged redraws from the
        // same row objects that mSelectData refers to.
        mAdapter =
                new ScanSetOriginalOrientationAdapter(getActivity().getApplicationContext(), mUiDataList);

        mListView.setAdapter(mAdapter);

        final TextView title = (TextView) root.findViewById(R.id.txt_title);
        title.setText(R.string.txid_scmn_orient_ttl);

        // 戻るボタン押下時の処理。
        final RelativeLayout backArea = (RelativeLayout) root.findViewById(R.id.btn_back);
        backArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that arrive after the UI manager is gone are dropped.
                if (getUIManager() == null) {
                    return;
                }
                // Touchable is cleared before anything else, so a second tap cannot send the
                // update and close events twice.
                if (getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    // The selection is written again before the update event, so the job setting
                    // holds the last choice when that event is handled.
                    setOrientationSetting();
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    // The close request carries this fragment and a slide-out animation.
                    final ParamSet param1 = new ParamSet();
                    param1.put("FRAGMENT", ScanSetOriginalOrientationTopFragment.this);
                    param1.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_CLOSE_SCREEN, param1));
                }
            }
        });

        // This runnable is handed to the touch listener, which decides when to redraw the rows
        // with it.
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };

        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            mListView.setOnTouchListener(mListViewOntouchListener);
        }

        // set listview listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer. With four rows, the
                // footer sits at position 4, and 4 > 4 fails, so the tap is ignored. Rows whose
                // isEnable is false are already kept from clicking by the adapter's isEnabled.
                if (mAdapter.getCount() > position) {

                    // Get the clicked original orientation item
                    final UiData data = (UiData) mAdapter.getItem(position);

                    Buzzer.play(0);

                    // Save adapter data
                    mSelectData = data;

                    // Set original orientation necessary value to JobSettingDataHolder
                    setOrientationSetting();

                    // Notify to adapter that data is changed
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        registBackkey(backArea);
        return root;
    }

    /**
     * Method to set the selected original orientation to the job setting holder
     * and update the orientation icon.
     */
    private void setOrientationSetting() {
        // Reversed rows map back to the plain readable or unreadable label with reverse ON. For
        // example, Top-Reversed stores the orientation found under feed_readable plus ON, and
        // shows illustration 09 on wide machines or 02 otherwise. Keys that match no case change
        // nothing. mSelectData is assigned only in onCreateView, when a stored setting matches a
        // row, and on a row click.
        switch (mSelectData.textResId) {
        case R.string.txid_scmn_boxbtn_feed_readable: // Top
            mScanJobSettingDataHolder.setSelectedOriginalOrientation(mScanJobSettingDataHolder
                    .searchScanSettingData(
                            mScanJobSettingDataHolder.getOriginalOrientationLabelList(),
                            R.string.txid_scmn_boxbtn_feed_readable));
            mScanJobSettingDataHolder.setSelectedOriginalReverseOrientation(
                    OriginalReverseOrientation.OFF);
            if (mScanJobSettingDataHolder.isWideMachine()) {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_07);
            } else {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_01);
            }
            break;
        case R.string.txid_scmn_boxbtn_feed_unreadable: // Bottom
            mScanJobSettingDataHolder.setSelectedOriginalOrientation(mScanJobSettingDataHolder
                    .searchScanSettingData(
                            mScanJobSettingDataHolder.getOriginalOrientationLabelList(),
                            R.string.txid_scmn_boxbtn_feed_unreadable));
            mScanJobSettingDataHolder.setSelectedOriginalReverseOrientation(
                    OriginalReverseOrientation.OFF);
            if (mScanJobSettingDataHolder.isWideMachine()) {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_08);
            } else {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_03);
            }
            break;
        case R.string.txid_scmn_orient_btn_readable_reverse: // Top-Reversed
            mScanJobSettingDataHolder.setSelectedOriginalOrientation(mScanJobSettingDataHolder
                    .searchScanSettingData(
                            mScanJobSettingDataHolder.getOriginalOrientationLabelList(),
                            R.string.txid_scmn_boxbtn_feed_readable));
            mScanJobSettingDataHolder.setSelectedOriginalReverseOrientation(
                    OriginalReverseOrientation.ON);
            if (mScanJobSettingDataHolder.isWideMachine()) {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_09);
            } else {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_02);
            }
            break;
        case R.string.txid_scmn_orient_btn_unreadable_reverse: // Bottom-Reversed
            mScanJobSettingDataHolder.setSelectedOriginalOrientation(mScanJobSettingDataHolder
                    .searchScanSettingData(
                            mScanJobSettingDataHolder.getOriginalOrientationLabelList(),
                            R.string.txid_scmn_boxbtn_feed_unreadable));
            mScanJobSettingDataHolder.setSelectedOriginalReverseOrientation(
                    OriginalReverseOrientation.ON);
            if (mScanJobSettingDataHolder.isWideMachine()) {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_10);
            } else {
                mOriginalOrientationIconMfp
                        .setImageResource(R.drawable.icon_illust_readable_04);
            }
            break;
        default:
            break;
        }
    }

    /**
     * No actions are declared to the base class.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    /**
     * The map is created with an empty initializer and nothing adds to it, so every lookup here
     * returns null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mScanUIEventMap.get(action);
    }

    /**
     * this class is for show Screen rows list (original orientation setting values)
     */
    public class ScanSetOriginalOrientationAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        public ScanSetOriginalOrientationAdapter(Context context, List<UiData> objects) {
            // Layout id 0 is passed because getView inflates its own row layout and never relies
            // on the default one.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed, rows are not rebound, and a recycled view is
            // handed back as it is; without one, the row is built as usual.
            if (isRemoving() && null != convertView) {
                return convertView;
            }
            final ViewHolder holder;
            // Reads through mAdapter, which is this same adapter once onCreateView has assigned
            // it.
            final UiData data = mAdapter.getItem(position);

            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_row_originalorientation, parent,
                        false);
                holder.image_back =
                        (ImageView) convertView.findViewById(R.id.img_back);
                holder.image_radio =
                        (ImageView) convertView.findViewById(R.id.img_radio);
                holder.text_size =
                        (TextView) convertView.findViewById(R.id.txt_title);
                holder.image_pict =
                        (ImageView) convertView.findViewById(R.id.img_picture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The two plain rows show a different string than their key text; every other row,
            // including both reversed rows, shows its key text itself.
            switch (data.textResId) {
            case R.string.txid_scmn_boxbtn_feed_readable:
                holder.text_size.setText(R.string.txid_scmn_orient_btn_readable);
                break;
            case R.string.txid_scmn_boxbtn_feed_unreadable:
                holder.text_size.setText(R.string.txid_scmn_orient_btn_unreadable);
                break;
            default:
                holder.text_size.setText(data.textResId);
                break;
            }
            holder.image_pict.setImageDrawable(
                    ImageResource.getImageDrawable(
                            holder.image_pict,
                            getResources(),
                            data.iconResId));

            // Selection is checked by reference, so only the exact UiData object held in
            // mSelectData is marked; a separately built row with the same values would not be.
            if (data == mSelectData) {
                // Mark the selected row
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
                holder.image_back.setSelected(true);
            } else {
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                holder.image_back.setSelected(false);
            }
            // Row appearance follows isEnable, the same flag that isEnabled below reports to the
            // ListView.
            KeyAvailability.setKeyAvailability(convertView, data.isEnable);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // The ListView asks this for each position, and rows whose isEnable is false receive
            // no item clicks.
            return ((UiData) getItem(position)).isEnable;
        }
    }
}
