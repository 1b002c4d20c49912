/*
 * Shows a popup for choosing which color a scan drops out and how strongly, and writes the choice
 * into the application's shared scan job settings. The grid lists erase colors and the small/large
 * buttons step the level. Both are edited in fields that reach the settings holder only when OK or
 * release is tapped. The view is built in a fixed order: the level buttons are looked up, then the
 * current setting or a default is loaded, then the cursor and button states are drawn, then the
 * grid is filled. OK stores the setting as on, release stores it as off with no setting, and each
 * then asks the UI manager to close the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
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
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting.EraseColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting.EraseColorLevel;

public class ScanSetDropoutColorFragment extends SmartAppFragment {
    private GridView mGridView;
    private RelativeLayout mBtnSmall;
    private RelativeLayout mBtnLarge;
    private DropoutColorAdapter mAdapter;

    /**
     * Maps each label string resource id to its erase color. Insertion order sets the order of
     * colors in the grid, and the adapter searches these entries in reverse to find a cell's
     * label.
     */
    private Map<Integer, EraseColor> mEraseColorMap = new LinkedHashMap<>();
    /**
     * Maps each notch cursor image to its level in the order LEVEL1 to LEVEL5. The level buttons
     * depend on this order to find the next or previous level.
     */
    private Map<ImageView, EraseColorLevel> mEraseColorLevelMap = new LinkedHashMap<>();
    /**
     * The color and level chosen in this popup. The holder only sees them when OK is tapped.
     */
    private EraseColor mSelectEraseColor;
    private EraseColorLevel mSelectEraseColorLevel;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;

    /**
     * The argument bundle is empty, so onCreateView takes all of its state from the application's
     * job setting holder.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ScanSetDropoutColorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scanset_dropoutcolor, container, false);

        // This holder is shared through the application object. It is read here to get the
        // starting values and written only by the OK and release buttons.
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder)(((SmartScanApplication) getActivity().getApplication())).getJobSettingHolder();

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // タイトル
        TextView title = (TextView) rootView.findViewById(R.id.pop_title);
        title.setText(R.string.txid_scan_t_set_dropout_color_title);

        // 解除ボタン
        ImageView btnRelease = (ImageView) rootView.findViewById(R.id.pop_release_back);
        btnRelease.setOnClickListener(mOnClickListener);
        TextView btnReleaseTxt = (TextView) rootView.findViewById(R.id.pop_release);
        btnReleaseTxt.setText(R.string.txid_scan_b_popup_release);

        // OKボタン
        ImageView btnOk = (ImageView) rootView.findViewById(R.id.pop_ok_back);
        btnOk.setOnClickListener(mOnClickListener);

        // レベル調整ボタン
        mBtnSmall = (RelativeLayout) rootView.findViewById(R.id.btn_small);
        mBtnSmall.setOnClickListener(mOnClickListener);
        mBtnLarge = (RelativeLayout) rootView.findViewById(R.id.btn_large);
        mBtnLarge.setOnClickListener(mOnClickListener);

        // 消去色選択 Grid
        mAdapter = new DropoutColorAdapter(getActivity());
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);

        // RTL対応
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            if (Build.VERSION.SDK_INT < 21 && mGridView.getRequestedHorizontalSpacing() > 0) {
                mGridView.setHorizontalSpacing(-mGridView.getRequestedHorizontalSpacing());
            }
        }

        mEraseColorMap.put(R.string.txid_scan_b_set_dropout_color_chromatic_color, EraseColor.CHROMATIC_COLOR);
        mEraseColorMap.put(R.string.txid_scan_b_set_dropout_color_red, EraseColor.RED);
        mEraseColorMap.put(R.string.txid_scan_b_set_dropout_color_green, EraseColor.GREEN);
        mEraseColorMap.put(R.string.txid_scan_b_set_dropout_color_blue, EraseColor.BLUE);

        // Each notch image is taken from the layout that was just inflated, so the cursors for all
        // five levels exist before setCursorImage runs.
        mEraseColorLevelMap.put((ImageView) rootView.findViewById(R.id.img_width_notch_cursor1), EraseColorLevel.LEVEL1);
        mEraseColorLevelMap.put((ImageView) rootView.findViewById(R.id.img_width_notch_cursor2), EraseColorLevel.LEVEL2);
        mEraseColorLevelMap.put((ImageView) rootView.findViewById(R.id.img_width_notch_cursor3), EraseColorLevel.LEVEL3);
        mEraseColorLevelMap.put((ImageView) rootView.findViewById(R.id.img_width_notch_cursor4), EraseColorLevel.LEVEL4);
        mEraseColorLevelMap.put((ImageView) rootView.findViewById(R.id.img_width_notch_cursor5), EraseColorLevel.LEVEL5);

        // An existing setting is used only when dropout is ON. Otherwise the popup opens on
        // CHROMATIC_COLOR at LEVEL3, the middle of the five levels.
        if (mScanJobSettingDataHolder.getSelectedDropoutColor() == DropoutColor.ON) {
            mSelectEraseColor = mScanJobSettingDataHolder.getSelectedDropoutColorSetting().getEraseColor();
            mSelectEraseColorLevel = mScanJobSettingDataHolder.getSelectedDropoutColorSetting().getEraseColorLevel();
        } else {
            mSelectEraseColor = EraseColor.CHROMATIC_COLOR;
            mSelectEraseColorLevel = EraseColorLevel.LEVEL3;
        }

        // This needs mBtnSmall and mBtnLarge, which are assigned above. It only draws the level
        // state, which is why it can run before the grid has items.
        setCursorImage();

        // Only colors that appear in the holder's erase color label list are added, and they keep
        // the order of mEraseColorMap. Every item in the adapter therefore has an entry in that
        // map.
        for (Integer key : mEraseColorMap.keySet()) {
            EraseColor color = mEraseColorMap.get(key);
            if (mScanJobSettingDataHolder.getEraseColorLabelList().contains(color)) {
                mAdapter.add(color);
            }
        }

        // Redraws every grid cell. It is given to the touch listener, which decides when to run
        // it.
        Runnable notifyRunnable = new Runnable() {
            @Override public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(notifyRunnable);
            mGridView.setOnTouchListener(mListViewOntouchListener);
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the tapped cell already holds the selected color, the method returns without
                // a buzz or a redraw. For example, tapping RED while RED is selected does nothing.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getItem(i) == mSelectEraseColor) {
                        if (i == position) {
                            return;
                        }
                    }
                }
                // The selection is a single field, so after it changes the whole grid is redrawn
                // to move the radio icon.
                Buzzer.play(0);
                mSelectEraseColor = mAdapter.getItem(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    /**************************************
     * クリックリスナー
     **************************************/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_small:
                    Buzzer.play(0);
                    setEraseColorLevel(false);
                    break;

                case R.id.btn_large:
                    Buzzer.play(0);
                    setEraseColorLevel(true);
                    break;

                case R.id.pop_release_back:
                    // The popup is acted on only while the UI manager is touchable. Touch is
                    // switched off before the close event is sent, so a second tap on OK or
                    // release while the popup is closing fails this check and is ignored.
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);
                        mScanJobSettingDataHolder.setSelectedDropoutColor(DropoutColor.OFF);
                        // Release clears both the on/off flag and the stored setting. Because of
                        // this, reopening the popup falls back to the default color and level.
                        mScanJobSettingDataHolder.setSelectedDropoutColorSetting(null);
                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                    }
                    break;

                case R.id.pop_ok_back:
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);
                        // The setting is built from the fields edited in this popup, even when the
                        // user changed nothing and the values are the defaults.
                        mScanJobSettingDataHolder.setSelectedDropoutColor(DropoutColor.ON);
                        mScanJobSettingDataHolder.setSelectedDropoutColorSetting(
                                new DropoutColorSetting(mSelectEraseColor, mSelectEraseColorLevel));
                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // カーソルイメージ設定
    private void setCursorImage() {
        // Only the cursor whose level matches the current level is visible. All the other cursors
        // are set to GONE.
        for (ImageView key : mEraseColorLevelMap.keySet()) {
            if (mSelectEraseColorLevel == mEraseColorLevelMap.get(key)) {
                key.setVisibility(View.VISIBLE);
            } else {
                key.setVisibility(View.GONE);
            }
        }

        // At LEVEL1 only the small button is disabled, and at LEVEL5 only the large button. Any
        // middle level enables both buttons.
        if (mSelectEraseColorLevel == EraseColorLevel.LEVEL1) {
            KeyAvailability.setKeyAvailability(mBtnSmall, false);
        } else if (mSelectEraseColorLevel == EraseColorLevel.LEVEL5) {
            KeyAvailability.setKeyAvailability(mBtnLarge, false);
        } else {
            KeyAvailability.setKeyAvailability(mBtnSmall, true);
            KeyAvailability.setKeyAvailability(mBtnLarge, true);
        }
    }

    // 消去色レベル調整
    private void setEraseColorLevel(final boolean isLarge) {
        // `target` holds the level seen on the previous pass. For example, at LEVEL3 with small,
        // LEVEL3 is found while target is LEVEL2, so the level becomes LEVEL2. With large, finding
        // LEVEL3 sets nextLevel, and the next entry, LEVEL4, is taken. At LEVEL5 with large the
        // loop ends with no later entry, so the level stays the same.
        EraseColorLevel target = null;
        boolean nextLevel = false;
        for (ImageView key : mEraseColorLevelMap.keySet()) {
            EraseColorLevel level = mEraseColorLevelMap.get(key);
            if (level == mSelectEraseColorLevel) {
                if (!isLarge) {
                    mSelectEraseColorLevel = target;
                    break;
                } else {
                    nextLevel = true;
                }
            } else {
                if (nextLevel) {
                    mSelectEraseColorLevel = mEraseColorLevelMap.get(key);
                    break;
                }
            }
            // This runs only when the loop does not break, so target always holds the entry just
            // before the one being checked.
            target = level;
        }
        // The cursor and buttons are redrawn even when the level did not change.
        setCursorImage();
    }

    @Override
    protected GenericId[] getActions() {
        // The fragment registers no actions and no receiver. All input comes through the click
        // listeners set in onCreateView.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    // GridViewアダプター
    private class DropoutColorAdapter extends ArrayAdapter<EraseColor> {
        private LayoutInflater inflater;

        public DropoutColorAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own row layout and never uses the
            // ArrayAdapter default.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed, recycled rows are not rebuilt. A recycled view
            // is returned as it is; without one, a new row is built below.
            if (isRemoving() && convertView != null) {
                return convertView;
            }

            // The holder is kept as the row's tag, so a recycled row skips the findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_row_dropoutcolor, parent, false);
                holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
                holder.image_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.text_title = (TextView) convertView.findViewById(R.id.txt_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EraseColor color = getItem(position);
            // The label is found by checking the map for a value equal to this color. Every
            // adapter item comes from this map, so a match is found.
            for (Integer key : mEraseColorMap.keySet()) {
                if (color == mEraseColorMap.get(key)) {
                    holder.text_title.setText(key);
                    break;
                }
            }
            // The chosen cell gets the selected background and the w radio icon. Every other cell
            // is reset to the n icon, because rows are recycled and may still show an earlier
            // selection.
            if (color == mSelectEraseColor) {
                holder.image_back.setSelected(true);
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
            } else {
                holder.image_back.setSelected(false);
                holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
            }
            return convertView;
        }
    }

    // getView ViewHolder
    private class ViewHolder {
        ImageView image_back;
        ImageView image_radio;
        TextView text_title;
    }
}
