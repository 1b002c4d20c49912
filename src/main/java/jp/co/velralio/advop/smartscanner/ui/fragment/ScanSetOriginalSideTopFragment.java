/*
 * Shows the original-side choices from the shared scan job setting holder as a single-choice list
 * and writes the tapped entry back to that holder. Row binding in the adapter decides which
 * entries are enabled, using the current selection, the mIsVisible flag and other job settings
 * such as mixed single/dual side, skip back side, divide, original size and stamp. Choosing
 * one-sided or spread sends a job-setting update and closes the screen after a short delay.
 * Choosing a two-sided entry keeps the screen open and may show a nested last-page-one-sided
 * checkbox row. The back area also sends the update and closes. An incoming UI event can change
 * mIsVisible and redraw the rows.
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
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LastPageOneSided;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SingleSideDualSideMix;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;

public class ScanSetOriginalSideTopFragment extends SmartAppFragment {
    private static final String TAG = "SS:FG:OrgnlSd";

    /**
     * Backing list handed to the adapter, so adapter positions index these same objects. It is
     * filled once from the holder's side label list in onCreateView.
     */
    private final List<ScanSettingData> mUiDataList = new ArrayList<>();
    private ScanSetOriginalSideAdapter mAdapter;
    private ListView mListView;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * The entry currently shown as chosen. getView compares rows to it with ==, so a row is only
     * highlighted when this is the very object held in mUiDataList.
     */
    private ScanSettingData mSelectData;
    /**
     * When false, unselected rows are restricted by setUpDateWaitForOriginal and the checkbox row
     * is locked while divide is on; the value comes from the fragment arguments and can be
     * replaced by the change-next-wait-for-original event.
     */
    private boolean mIsVisible = true;

    /**
     * Created on the UI thread in onCreateView and used only to post the delayed close after a
     * one-sided or spread choice.
     */
    private Handler mHandler;

    /**
     * Caches the subviews of one inflated row; it is stored as the row's tag so recycled rows skip
     * the findViewById calls.
     */
    private class ViewHolder {
        ImageView image_back;
        ImageView image_radio;
        ImageView image_side;
        ImageView image_check;
        TextView text_size;
        RelativeLayout layout_second;
    }

    /**
     * onCreateView reads the flag back from the arguments with getArguments(), so the fragment
     * must be created through this factory or that call has no Bundle to read.
     */
    public static Fragment newInstance(final boolean visible) {
        final Fragment fragment = new ScanSetOriginalSideTopFragment();
        final Bundle args = new Bundle();
        args.putBoolean("SETTINGVISIBLE", visible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.b_list01_01base, container, false);
        // Built here, on the thread that creates the view, so posted runnables run on the UI
        // thread.
        mHandler = new Handler();
        mIsVisible = getArguments().getBoolean("SETTINGVISIBLE");
        // init data
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
                .getJobSettingHolder();
        for (final ScanSettingData scanSettingData : mScanJobSettingDataHolder.getSideLabelList()) {
            mUiDataList.add(scanSettingData);
        }

        // Read after the list is filled; it must be one of those list objects for the reference
        // check in getView to highlight it.
        mSelectData = mScanJobSettingDataHolder.getSelectedSide();
        mListView = (ListView) rootView.findViewById(R.id.listview_1row);

        // set footer view
        final View footer =
                LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                        R.layout.listview_footer_28, null, false);
        // Adding the footer wraps the adapter, so the footer takes the position just past the last
        // data entry, which the click handler filters out.
        mListView.addFooterView(footer);

        // create ListViewOntouchListener to control scrolling listeners.
        final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        mAdapter =
                new ScanSetOriginalSideAdapter(getActivity()
                        .getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);
        // Refreshes every row; it is handed to the touch listener, which decides when to run it.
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
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Skips taps on the footer: with three entries the footer is position 3, and 3 > 3
                // is false.
                if (mAdapter.getCount() > position) {
                    final ScanSettingData data = mAdapter.getItem(position);
                    // Touch is turned off here and turned back on by getView, when the checkbox
                    // row is shown. That happens only for a two-sided entry whose last-page
                    // option is offered. A two-sided entry without that option turns touch back
                    // on here. Otherwise the screen closes.
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        // play sound
                        Buzzer.play(0);
                        // The holder is updated at once, before any close event, so the job
                        // setting already reflects the tap even if the screen stays open.
                        mSelectData = data;
                        mScanJobSettingDataHolder.setSelectedSide(mSelectData);
                        // Rebinds the rows, which moves the radio mark, recomputes enablement and,
                        // for a two-sided entry with the last-page option, shows the checkbox row
                        // and re-enables touch.
                        mAdapter.notifyDataSetChanged();
                        if ((OriginalSide.ONE_SIDE.toString()).equals(data.getResource())
                                || (OriginalSide.SPREAD.toString()).equals(data.getResource())) {
                            // mSelectData already holds the tapped entry here, so only a spread
                            // choice can change the custom width.
                            checkScanCustomSizeXRange();

                            // The update and close events are sent from a runnable posted 10 ms
                            // later, after this click callback returns, rather than inline; the
                            // update event is sent before the close event.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getUIManager().sendUIEvent(
                                            new UIEvent(getActivity(),
                                                    ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                    ParamSet param = new ParamSet();
                                    param.put("FRAGMENT", ScanSetOriginalSideTopFragment.this);
                                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                                    getUIManager().sendUIEvent(
                                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                                                    param));
                                }
                            }, 10L);
                        } else if (!mScanJobSettingDataHolder.getLastPageOneSidedLabelList()
                                .contains(LastPageOneSided.ON)) {
                            // No checkbox row will be shown for this two-sided entry, so nothing
                            // in getView re-enables touch and it must happen here.
                            getUIManager().setTouchable(true);
                        }
                    }
                }
            }
        });

        // set title
        ((TextView) rootView.findViewById(R.id.txt_title))
                .setText(R.string.txid_scan_t_set_original_side_title);
        // set back area
        final RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
        backArea.setOnClickListener(mOnClickListener);
        registBackkey(backArea);
        return rootView;
    }

    /**
     * Decides whether an unselected row is enabled. With mIsVisble true every row is enabled. With
     * it false a spread row is always disabled, and other rows depend on the side value now stored
     * in the holder. Example: stored TOP_TO_TOP with mixed single/dual side not ON gives false for
     * the ONE_SIDE row and true for the TOP_TO_BOTTOM row.
     */
    private boolean setUpDateWaitForOriginal(final boolean mIsVisble, final ScanSettingData data) {
        boolean ret = true;
        if (mIsVisble == false) {
            if (!data.getResource().equals(OriginalSide.SPREAD.toString())) {
                SingleSideDualSideMix selectMix =
                        mScanJobSettingDataHolder.getSelectedSingleSideDualSideMix();
                SkipBackSide selectSkip = mScanJobSettingDataHolder.getSelectedSkipBackSide();
                OriginalSide original = mScanJobSettingDataHolder.getSelectedSideValue();
                // Stored one-sided without mixed single/dual side: every row except ONE_SIDE is
                // disabled.
                if (original != null && original == OriginalSide.ONE_SIDE) {
                    if (selectMix != SingleSideDualSideMix.ON) {
                        if (!data.getResource().equals(OriginalSide.ONE_SIDE.toString())) {
                            ret = false;
                        }
                    }
                } else if (original != null
                        && (original == OriginalSide.TOP_TO_TOP || original == OriginalSide.TOP_TO_BOTTOM)) {
                    boolean isSeleStop = false;
                    // Matters only when mixed single/dual side is ON; then the ONE_SIDE row is
                    // blocked only if skip back side is offered and not ON.
                    boolean mIsEnableSkip = mScanJobSettingDataHolder.getIsSkipBackSideEnable();

                    if (selectMix != SingleSideDualSideMix.ON) {
                        isSeleStop = true;
                    } else if (mIsEnableSkip && selectSkip != SkipBackSide.ON) {
                        isSeleStop = true;
                    }
                    if (isSeleStop) {
                        if (data.getResource().equals(OriginalSide.ONE_SIDE.toString())) {
                            ret = false;
                        }
                    }
                } else if (original != null && original == OriginalSide.SPREAD) {
                    // Stored spread disables every non-spread row that reaches this branch.
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Only a spread choice with a custom original size is checked. The required width is twice the
     * supported minimum custom X range: with a minimum of 100, xRangeMin is 200.0, and a stored
     * width of 150 is raised to it.
     */
    private void checkScanCustomSizeXRange() {
        if (mSelectData.getResource().equals(OriginalSide.SPREAD.toString())) {
            ScanSettingData size = mScanJobSettingDataHolder.getSelectedOriginalSize();

            if (size.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
                    || size.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
                Double xRange = Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange());
                Double xRangeMin =
                        Double.valueOf(mScanJobSettingDataHolder.getSupportedCustomXRange()
                                .getMinValue())
                                * 2d;
                if (xRange < xRangeMin) {
                    Logger.d(TAG, " checkScanCustomSizeXRange xRange:" + xRange + " Min:"
                            + xRangeMin);
                    // The doubled minimum is written back through NumberEditor.insertDecimalPoint
                    // with its 2 argument instead of as the raw Double string.
                    mScanJobSettingDataHolder.setCustomSizeXRange(NumberEditor.insertDecimalPoint(
                            String.valueOf(xRangeMin), 2));
                    // The stored custom size name is cleared together with the width change; it is
                    // kept when the width already meets the minimum.
                    mScanJobSettingDataHolder.setCustomSizeName(null);
                }
            }
        }
    }

    /**
     * Onclick listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                // The nested last-page-one-sided checkbox row. getView marks the row selected, and
                // setSelected on a ViewGroup passes down to its children, so the check image's
                // selected state mirrors the stored value and the tap flips it.
                case R.id.second_container:
                    Buzzer.play(0);
                    ImageView imgCheck = (ImageView) v.findViewById(R.id.img_check_second);
                    if (imgCheck.isSelected()) {
                        mScanJobSettingDataHolder.setSelectedLastPageOneSided(LastPageOneSided.OFF);
                    } else {
                        mScanJobSettingDataHolder.setSelectedLastPageOneSided(LastPageOneSided.ON);
                    }
                    // Rebinding swaps the check icon and the row's selected state to match the new
                    // value.
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_back:
                    // The touchable check stops a second tap from sending the events twice,
                    // because touch is switched off before anything else.
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        // play sound
                        Buzzer.play(0);
                        // Writes the current choice again, which leaves the holder as the click
                        // handler left it, before the update and close events are sent.
                        mScanJobSettingDataHolder.setSelectedSide(mSelectData);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                        null));

                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT", ScanSetOriginalSideTopFragment.this);
                        param.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built with an instance initializer, so this is an anonymous EnumMap subclass keyed by event
     * id; getActionReceiver looks up the receiver here.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent uiEvent) {
                    final ParamSet param = uiEvent.getParam();
                    if (param != null) {
                        // The new flag travels under this key; an absent ParamSet or key leaves
                        // mIsVisible and the rows unchanged, and a non-Boolean value would fail
                        // the cast.
                        final Object object = param.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
                        if (object != null) {
                            mIsVisible = (Boolean) object;
                            // Redraw so setUpDateWaitForOriginal and the checkbox-row lock are
                            // re-evaluated with the new flag.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };

    public class ScanSetOriginalSideAdapter extends ArrayAdapter<ScanSettingData> {
        private LayoutInflater inflater;

        public ScanSetOriginalSideAdapter(final Context context,
                final List<ScanSettingData> objects) {
            // Resource id 0 because getView inflates its own row layout.
            super(context, 0, objects);
            this.inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the flag last written by getView for this entry, so whether a tap is accepted
         * depends on that row's most recent bind.
         */
        @Override
        public boolean isEnabled(final int position) {
            ScanSettingData data = getItem(position);
            return data.getIsEnable();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are not bound while the fragment is being removed, so late layout passes do not
            // touch holder state. A null convertView is then replaced by a new, unbound row.
            if (!isRemoving()) {
                // Reads through the fragment's adapter field, which is this same adapter instance.
                ScanSettingData data = mAdapter.getItem(position);
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.b_list01_detail_side, parent, false);
                    holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
                    holder.image_radio = (ImageView) convertView.findViewById(R.id.img_title_radio);
                    holder.text_size = (TextView) convertView.findViewById(R.id.txt_title);
                    holder.image_side = (ImageView) convertView.findViewById(R.id.img_picture);

                    holder.layout_second = (RelativeLayout) convertView
                            .findViewById(R.id.second_container);
                    holder.image_check = (ImageView) convertView.findViewById(R.id.img_check_second);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Set on every bind so recycled rows always route checkbox taps to the fragment
                // listener.
                holder.layout_second.setOnClickListener(mOnClickListener);
                holder.text_size.setText(data.getFeedbackTextResId());
                holder.image_side.setImageDrawable(ImageResource.getImageDrawable(holder.image_side,
                        getResources(), data.getFeedbackIconResId()));
                // Hidden on every bind because a recycled row may still have it visible from
                // another entry; only the selected two-sided case below shows it again.
                holder.layout_second.setVisibility(View.GONE);
                if (data == mSelectData) {
                    // The checkbox row appears only when the holder offers ON as a
                    // last-page-one-sided choice and the selected entry is TOP_TO_TOP or
                    // TOP_TO_BOTTOM.
                    if (mScanJobSettingDataHolder.getLastPageOneSidedLabelList()
                            .contains(LastPageOneSided.ON)) {
                        if (data.getResource().equals(OriginalSide.TOP_TO_TOP.toString())
                                || data.getResource().equals(OriginalSide.TOP_TO_BOTTOM.toString())) {
                            if (mScanJobSettingDataHolder.getSelectedLastPageOneSided() == LastPageOneSided.ON) {
                                holder.image_check.setImageResource(R.drawable.icon_title_check_w);
                                holder.layout_second.setSelected(true);
                            } else {
                                holder.image_check.setImageResource(R.drawable.icon_title_check_n);
                                holder.layout_second.setSelected(false);
                            }
                            holder.layout_second.setVisibility(View.VISIBLE);
                            // Pairs with the click handler turning touch off; this runs on every
                            // bind of that selected row, not only after a tap.
                            getUIManager().setTouchable(true);
                            // With mIsVisible false and divide ON the row is shown but not
                            // operable.
                            if (!mIsVisible
                                    && mScanJobSettingDataHolder.getSelectedDivide() == Divide.ON) {
                                KeyAvailability.setKeyAvailability(holder.layout_second, false);
                            } else {
                                KeyAvailability.setKeyAvailability(holder.layout_second, true);
                            }
                        }
                    }

                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
                    holder.image_back.setSelected(true);
                    // The selected entry is forced enabled here, though the spread check below can
                    // still disable it.
                    data.setIsEnable(true);
                } else {
                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                    holder.image_back.setSelected(false);
                    // Unselected rows take their enablement from the current mIsVisible flag and
                    // holder state.
                    data.setIsEnable(setUpDateWaitForOriginal(mIsVisible, data));
                }
                // A spread entry is disabled, whether selected or not, when the original size is
                // mixed and A3 is not supported, or when the flatbed DF check is true and the scan
                // stamp is ON.
                if ((OriginalSide.SPREAD.toString()).equals(data.getResource())) {
                    ScanSettingData size = mScanJobSettingDataHolder.getSelectedOriginalSize();
                    ScanStamp stamp = mScanJobSettingDataHolder.getSelectedScanStamp();

                    if ((MediaSizeName.MIXED.toString().equals(size.getResource()) && !mScanJobSettingDataHolder.getIsSupportSizeA3())
                            || (mScanJobSettingDataHolder.isFlatbedDf() && ScanStamp.ON == stamp)) {
                        data.setIsEnable(false);
                    }
                }
                // Applies the final flag to the whole row view, after both the selection and the
                // spread rules have set it.
                KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());
            } else if (convertView == null) {
                convertView = inflater.inflate(R.layout.b_list01_detail_side, parent, false);
            }
            return convertView;
        }
    }

    /**
     * The one event id this fragment subscribes to; it matches the single key in mScanUIEventMap.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[]
        {
            ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL
        };
    }

    /**
     * Ids with no entry in the map give null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(final GenericId action) {
        return mScanUIEventMap.get(action);
    }
}
