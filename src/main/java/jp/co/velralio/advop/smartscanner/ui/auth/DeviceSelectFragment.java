/*
 * Lists the authentication devices the dialog offers as a radio-style list and records which one
 * is chosen. The device names passed in are filtered and ordered into UiData rows, each pairing a
 * device key with a label string id. The current choice is read from and written to the
 * application's AuthSettingDataHolder. mSelectData holds the selected row by reference, so the
 * adapter can highlight it. The back button sends a close-screen event naming this fragment, and
 * AuthBlueDialogFragment uses that event to refresh the dialog's device name.
 */
package jp.co.velralio.advop.smartscanner.ui.auth;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

/**
 * The fragment class for device selection.
 */
public class DeviceSelectFragment extends SmartAppFragment {

    private ListView mListView;
    private DeviceSelectAdapter mAdapter;
    /**
     * Selected row, compared by reference in getView and in the click listener; stays null when
     * the stored device matches no row.
     */
    private UiData mSelectData;
    /**
     * Application-level store for the chosen device; read when the view is created and written on
     * each new selection.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * Creates a new fragment with arguments.
     * @param device authentication devices.
     * @return DeviceSelectFragment
     */
    public static Fragment newInstance(String[] device) {
        // The argument key is shared with AuthBlueDialogFragment, so the dialog's device array can
        // be passed in as is.
        Fragment fragment = new DeviceSelectFragment();
        Bundle argument = new Bundle();
        argument.putStringArray(AuthBlueDialogFragment.ARGS_DEVICE_ARRAY,
                device);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smartapp_dialog_list, container,
                false);

        // Refresh action handed to the touch listener, so it can redraw the rows and their radio
        // icons.
        final Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        Application application = getActivity().getApplication();
        // The cast requires the running application to be a SmartScanApplication.
        mAuthSettingDataHolder = ((SmartScanApplication) application)
                .getAuthSettingDataHolder();
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new DeviceOnItemClickListener());
        Bundle args = getArguments();
        if (args != null) {
            String[] device = args
                    .getStringArray(AuthBlueDialogFragment.ARGS_DEVICE_ARRAY);
            // Rows are built once here; later selection checks rely on these exact objects.
            mAdapter = new DeviceSelectAdapter(getActivity(),
                    createDeviceDataList(device));
        }
        mListView.setAdapter(mAdapter);

        if (null != mListViewOntouchListener) {
            mListViewOntouchListener.setRunnable(notifyRunnable);
            mListView.setOnTouchListener(mListViewOntouchListener);
        }

        // Sets click listener of the “dialog_back_btn”.
        FrameLayout btnBack = (FrameLayout) v
                .findViewById(R.id.dialog_back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch is switched off before the event is sent, so a second tap while it stays
                // off sends no second close.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", DeviceSelectFragment.this);
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                }
            }
        });

        // Preselects the row whose key equals the stored device. When nothing is stored, the first
        // row is chosen, but that choice is not written back to the holder.
        String deviceName = mAuthSettingDataHolder.getCurRestrictDevice();
        if (deviceName != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                UiData data = mAdapter.getItem(i);
                if (deviceName.equals(data.device_name)) {
                    mSelectData = data;
                    break;
                }
            }
        } else {
            mSelectData = mAdapter.getItem(0);
        }

        // Changes the device select window title string.
        TextView textTitle = (TextView) v.findViewById(R.id.dialog_title);
        textTitle.setText(R.string.txid_scmn_f_choose_device);

        return v;
    }

    /**
     * Builds rows in a fixed order whatever the input order: user code, key counter, key card,
     * coin box. Unknown names are dropped and repeated names give one row. For example,
     * {"coin_box_func", "user_code_func", "coin_box_func"} gives two rows, with user code first.
     */
    private List<UiData> createDeviceDataList(String[] device) {
        List<UiData> uiDataList = new ArrayList<UiData>();
        List<String> deviceList = new ArrayList<String>();
        for (String deviceElement : device) {
            deviceList.add(deviceElement);
        }

        if (deviceList.contains("user_code_func")) {
            uiDataList.add(new UiData("user_code_func",
                    R.string.txid_scmn_f_user_code));
        }
        if (deviceList.contains("key_counter_func")) {
            uiDataList.add(new UiData("key_counter_func",
                    R.string.txid_scmn_f_key_counter));
        }
        if (deviceList.contains("key_card_func")) {
            uiDataList.add(new UiData("key_card_func",
                    R.string.txid_scmn_f_key_card));
        }
        if (deviceList.contains("coin_box_func")) {
            uiDataList.add(new UiData("coin_box_func",
                    R.string.txid_scmn_f_coin_box));
        }
        return uiDataList;
    }

    private class DeviceOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Stops when the tapped row is already selected, so a repeat tap neither beeps nor
            // rewrites the holder. For a tap at position 1 with row 1 selected, the loop returns
            // at i = 1.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i) == mSelectData && i == position) {
                    return;
                }
            }

            Buzzer.play(0);
            mSelectData = mAdapter.getItem(position);
            // Saves the choice at once; notifyDataSetChanged then redraws every row so the radio
            // icon moves to the new selection.
            mAuthSettingDataHolder.setCurRestrictDevice(mSelectData.device_name);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class DeviceSelectAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        public DeviceSelectAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;

            // Recycled rows are reused through the ViewHolder tag; inflating and view lookups
            // happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.e_list01_detail_01, parent,
                        false);
                holder.image_back = (ImageView) view
                        .findViewById(R.id.img_back);
                holder.image_radio = (ImageView) view
                        .findViewById(R.id.img_icon_title);
                holder.text_value = (TextView) view
                        .findViewById(R.id.txt_title);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            UiData data = mAdapter.getItem(position);
            // device_id is a string resource id, so setText shows the label text rather than the
            // key.
            holder.text_value.setText(data.device_id);

            // Reference comparison, which works because each row is the same object created in
            // createDeviceDataList.
            if (data == mSelectData) {
                // Selects radio button
                holder.image_radio
                        .setImageResource(R.drawable.icon_title_radio_w);
                holder.image_back.setSelected(true);
            } else {
                // Unselects radio button
                holder.image_radio
                        .setImageResource(R.drawable.icon_title_radio_n);
                holder.image_back.setSelected(false);
            }

            return view;
        }
    }

    private class ViewHolder {
        ImageView image_back;
        ImageView image_radio;
        TextView text_value;
    }

    /**
     * device_name is the key matched against and saved in the holder; device_id is the string
     * resource for the displayed label.
     */
    private class UiData {
        String device_name;
        int device_id;

        public UiData(String device, int id) {
            device_name = device;
            device_id = id;
        }
    }

    /**
     * Returns null, and getActionReceiver below also returns null; this fragment sends events from
     * its back button but lists none to receive.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }
}
