/*
 * Shows a grid of the fixed original sizes a scan job can use, marks the current one with a radio
 * icon, and writes the user's choice into the application's shared ScanJobSettingDataHolder.
 * onCreateView builds the filtered list and settles which item counts as selected, falling back to
 * a regional default. It then wires the adapter, the back button and item clicks. Both ways out
 * send UIEVENT_UPDATE_SCANSIZE_PARAM first and then UIEVENT_CLOSE_SCREEN, passing this fragment
 * and a slide-out animation. OriginalSizeAdapter reads mSelectData on each bind, so the highlight
 * moves by changing that field and calling notifyDataSetChanged.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;

/**
 * The class for scan original size setting.
 */
public class ScanSetOriginalSizeFragment extends SmartAppFragment {

    /**
     * Item drawn as selected. It is compared by reference (==) with list entries, so it must be
     * one of the objects taken from the holder's list, not an equal copy.
     */
    private ScanSettingData mSelectData;

    private GridViewWithHeaderAndFooter mGridView;

    /**
     * Backing list handed to OriginalSizeAdapter; it holds only the entries kept after filtering
     * in onCreateView.
     */
    private final List<ScanSettingData> mUiDataList = new ArrayList<ScanSettingData>();

    private OriginalSizeAdapter mAdapter;

    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /**
     * Created in onCreateView, so the delayed closing work posted by item clicks runs on the
     * thread that built the view.
     */
    private Handler mHandler;

    /**
     * Arguments are an empty Bundle; the fragment reads all of its state from the application's
     * job setting holder instead.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ScanSetOriginalSizeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.b_list02_01base, container, false);
        mHandler = new Handler();

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // The holder belongs to the application, so a selection written here outlives this
        // fragment.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
                .getApplication()).getJobSettingHolder();

        List<ScanSettingData> originalSizeList = mScanJobSettingDataHolder
                .getOriginalSizeLabelList();
        // Automatic, landscape-custom, custom and mixed sizes are skipped, so only fixed sizes are
        // listed. The current selection is matched by reference during the same pass, so a
        // selected entry that was skipped leaves mSelectData null.
        for (ScanSettingData data : originalSizeList) {
            if (data.getResource().equals(MediaSizeName.AUTO.toString())
                    || data.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
                    || data.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())
                    || data.getResource().equals(MediaSizeName.MIXED.toString())) {
                continue;
            }

            if (data == mScanJobSettingDataHolder.getSelectedOriginalSize()) {
                mSelectData = data;
            }
            mUiDataList.add(data);
        }

        // No listed entry is the current selection, for example when a custom or auto size was
        // chosen before. Region "north_america" defaults to letter landscape and any other value
        // to A4 landscape, looked up in the unfiltered list. If that finds nothing, the first
        // listed item is used. The choice is stored, and the custom X/Y ranges and name are
        // cleared so the holder no longer describes a custom size.
        if (mSelectData == null) {
            MachineStatus machine = ((SmartScanApplication) getActivity().getApplication())
                    .getMachineStatus();
            String paperSizeDest = machine.getPaperSizeType();
            if ("north_america".equals(paperSizeDest)) {
                mSelectData = mScanJobSettingDataHolder.searchScanSettingData(originalSizeList,
                        MediaSizeName.NA_LETTER_LANDSCAPE.toString());
            } else {
                mSelectData = mScanJobSettingDataHolder.searchScanSettingData(originalSizeList,
                        MediaSizeName.ISO_A4_LANDSCAPE.toString());
            }
            if (mSelectData == null) {
                mSelectData = mUiDataList.get(0);
            }
            mScanJobSettingDataHolder.setSelectedOriginalSize(mSelectData);
            mScanJobSettingDataHolder.setCustomSizeXRange(null);
            mScanJobSettingDataHolder.setCustomSizeYRange(null);
            mScanJobSettingDataHolder.setCustomSizeName(null);
        }

        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_view);

        View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.listview_footer_28, null, false);
        // The footer adds one grid position after the adapter's items, which is why the click
        // handler ignores positions at or beyond getCount().
        mGridView.addFooterView(footer);

        mAdapter = new OriginalSizeAdapter(getActivity().getApplicationContext(),
                mUiDataList);
        mGridView.setAdapter(mAdapter);

        // Only on right-to-left layouts before Lollipop with a positive requested spacing is the
        // horizontal spacing negated; every other case keeps the spacing as requested.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && mGridView.getRequestedHorizontalSpacing() > 0) {
            mGridView.setHorizontalSpacing(-mGridView.getRequestedHorizontalSpacing());
        }

        TextView title = (TextView) rootView.findViewById(R.id.txt_title);
        title.setText(R.string.txid_scan_t_set_scan_size_regular_title);

        RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch is disabled before any event is sent, so a second tap that arrives
                // meanwhile fails the isTouchable check and does nothing. The scan size update
                // event always goes out before the close event.
                if ((getUIManager() != null) && (getUIManager().isTouchable())) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, null));
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", ScanSetOriginalSizeFragment.this);
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                }
            }
        });

        // Rebinds every row from the current data; it is handed to the touch listener, which
        // decides when to run it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };

        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            mGridView.setOnTouchListener(mListViewOntouchListener);
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past getCount() is the footer row; taps are also ignored once
                // the fragment has no activity.
                if ((mAdapter.getCount() <= position) || (getActivity() == null)) {
                    return;
                }
                // The tapped item is found again from what its row displays. For each adapter
                // item, its text resource string is compared with the row's text and its icon
                // drawable with the row's current drawable, the drawable by reference. The loop
                // stops at the first item where both match.
                ViewHolder holder = (ViewHolder) view.getTag();
                ScanSettingData data = null;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    data = mAdapter.getItem(i);
                    if (holder.text_size.getText().toString()
                            .equals(getResources().getString(data.getFeedbackTextResId()))
                            && (holder.image_orientation.getDrawable() == ImageResource
                                    .getImageDrawable(holder.image_orientation, getResources(),
                                            data.getFeedbackIconResId()))) {
                        break;
                    }
                }
                // Same guard as the back button. The new choice is written to the holder at once,
                // and the custom size fields are cleared as in the default path above.
                if ((getUIManager() != null) && (getUIManager().isTouchable())) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    mSelectData = data;
                    mScanJobSettingDataHolder.setSelectedOriginalSize(mSelectData);
                    mScanJobSettingDataHolder.setCustomSizeXRange(null);
                    mScanJobSettingDataHolder.setCustomSizeYRange(null);
                    mScanJobSettingDataHolder.setCustomSizeName(null);

                    // The update and close events are posted 10 ms later, while
                    // notifyDataSetChanged below runs now, so the rows are rebound with the new
                    // radio mark before the close event is sent.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                    ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, null));
                            ParamSet param = new ParamSet();
                            param.put("FRAGMENT",
                                    ScanSetOriginalSizeFragment.this);
                            param.put("FRAGMENT_ANIMATION",
                                    UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                                            param));
                        }
                    }, 10);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        registBackkey(backArea);

        return rootView;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById; the item
     * click handler also reads this tag to identify the tapped row.
     */
    private class ViewHolder {
        ImageView image_back;
        ImageView image_radio;
        TextView text_size;
        ImageView image_orientation;
    }

    /**
     * getView never calls the superclass version, so the layout id 0 passed to the ArrayAdapter
     * constructor is not used to build rows.
     */
    public class OriginalSizeAdapter extends ArrayAdapter<ScanSettingData> {
        private LayoutInflater inflater;

        public OriginalSizeAdapter(Context context, List<ScanSettingData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed, recycled rows are not rebound and are returned
            // as they are. A row is still built and bound if there is none to reuse.
            if (!isRemoving() || convertView == null) {
                // Reads through mAdapter, which is this same adapter once onCreateView has
                // assigned it.
                ScanSettingData data = mAdapter.getItem(position);

                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.b_list02_detail_a_02,
                            parent, false);

                    holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
                    holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
                    holder.text_size = (TextView) convertView.findViewById(R.id.txt_title);
                    holder.image_orientation = (ImageView) convertView
                            .findViewById(R.id.img_icon_picture);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.text_size.setText(data.getFeedbackTextResId());
                holder.image_orientation.setImageDrawable(ImageResource
                        .getImageDrawable(holder.image_orientation, getResources(),
                                data.getFeedbackIconResId()));

                // The reference match with mSelectData gets the filled radio icon and the selected
                // background. Every other row gets the empty icon and an unselected background,
                // which also clears the marks a recycled row may still carry.
                if (data == mSelectData) {
                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
                    holder.image_back.setSelected(true);
                } else {
                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                    holder.image_back.setSelected(false);
                }
            }

            return convertView;
        }
    }

    @Override
    protected GenericId[] getActions() {
        // Supplies no actions here and, in getActionReceiver below, no receiver for any action.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

}
