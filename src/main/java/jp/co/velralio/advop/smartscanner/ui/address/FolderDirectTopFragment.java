/*
 * Shows a popup list of the manual folder destination protocols that the job setting holder
 * reports, and opens a second popup for the protocol the user picks. The reported kinds are mapped
 * to DIRECT_TYPE_* integers, which the adapter turns back into labels. Both the OK button and a
 * row tap check the UI manager's touchable flag and then clear it, so only the first of several
 * quick taps sends an event. The fragment registers no UI event receivers.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

public class FolderDirectTopFragment extends SmartAppFragment {

    /**
     * These integers are the list items: onCreateView adds SMB and FTP, while getView has a label
     * for each of the three.
     */
    public static final int DIRECT_TYPE_SMB = 1;
    public static final int DIRECT_TYPE_FTP = 2;
    public static final int DIRECT_TYPE_NCP = 3;
    public static final int JAPANESE_CODE = 1;
    public static final int CONNECTION_TYPE = 2;

    public static final String PARAM_FOLDER_TYPE = "FOLDER_TYPE";
    public static final String PARAM_FOLDER_PARAM = "FOLDER_PARAM";
    private FolderDirectTopAdapter mAdapter;

    public static Fragment newInstance() {
        Fragment fragment = new FolderDirectTopFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.c_popup02_1pain_list1, container, false);
        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        ((TextView) view.findViewById(R.id.pop_title))
                .setText(R.string.txid_scan_t_dest_manual_folder_title);
        ImageView btnOk = (ImageView) view.findViewById(R.id.pop_ok_back);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing UI manager, or a touch lock set by an earlier tap, makes the press do
                // nothing.
                if (getUIManager() == null || !getUIManager().isTouchable()) {
                    return ;
                }
                // Touch is locked before the close event is sent, so a second tap that arrives
                // meanwhile is dropped.
                getUIManager().setTouchable(false);
                Buzzer.play(0);
                ParamSet bus = new ParamSet();
                bus.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);

                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, bus));
            }
        });
        view.findViewById(R.id.pop_release_layout).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.listview_1row);

        ScanJobSettingDataHolder data  = (ScanJobSettingDataHolder)
                ((SmartScanApplication) this.getActivity().getApplication()).
                getJobSettingHolder();
        List<String> list = data.getSupportedDestinationKinds();
        List<Integer> supportlist = new ArrayList<Integer>();
        // Only the exact strings "smb" and "ftp" become rows, in the order the holder lists them;
        // any other string, including "SMB", is skipped. For example ["ftp", "mail", "smb"] gives
        // [2, 1].
        for (String item : list) {
            if ("smb".equals(item)) {
                supportlist.add(DIRECT_TYPE_SMB);
            } else if ("ftp".equals(item)) {
                supportlist.add(DIRECT_TYPE_FTP);
            }
        }
        mAdapter = new FolderDirectTopAdapter(this.getActivity(), supportlist);

        listView.setAdapter(mAdapter);
        // The runnable only asks the adapter to redraw its rows; ListViewOntouchListener decides
        // when it runs.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(r);
            listView.setOnTouchListener(mListViewOntouchListener);
        }
        listView.setOnItemClickListener(new FolderDirectTopOnItemClickListener());

        RelativeLayout.LayoutParams p;
        // The list height is the row count times 92, so two supported kinds give 184 and an empty
        // list gives 0.
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (supportlist.size()) * 92);
        listView.setLayoutParams(p);
        return view;
    }

    @Override
    protected GenericId[] getActions() {
        // Returning null from both hooks leaves this fragment without event receivers.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        return null;
    }

    private class FolderDirectTopOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (getUIManager() == null || !getUIManager().isTouchable()) {
                return ;
            }
            getUIManager().setTouchable(false);
            Buzzer.play(0);
            // The item is the boxed DIRECT_TYPE_* value for the tapped row, and the cast unboxes
            // it.
            int folderType = (int) mAdapter.getItem(position);

            ParamSet param = new ParamSet();
            // The chosen type is passed to the next fragment together with -1, and that fragment
            // is sent in a show popup event with the open animation.
            param.put("FRAGMENT", FolderDirectSecondFragment.newInstance(folderType,
                    -1));
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);

            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId
                    .UIEVENT_SHOW_POPUPWINDOW, param));
        }
    }

    private class FolderDirectTopAdapter extends ArrayAdapter<Integer> {

        private LayoutInflater inflater;

        public FolderDirectTopAdapter(Context context, List<Integer> objects) {
            // Resource id 0 is passed because getView inflates every row itself and never uses the
            // array adapter's default layout.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed, rows are not bound and a recycled convertView is
            // returned as it is; without one, a row is still built.
            if (isRemoving() && convertView != null) {
                return convertView;
            }
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.b_list01_detail_20, parent, false);
                holder.text_value = (TextView) convertView.findViewById(R.id.list01_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // mAdapter is this same adapter instance, so the lookup reads this row's own value.
            holder.input_type = (int) mAdapter.getItem(position);
            switch (holder.input_type) {
                case DIRECT_TYPE_SMB:
                    holder.text_value.setText(R.string.txid_scan_b_dest_manual_folder_smb);
                    break;
                case DIRECT_TYPE_FTP:
                    holder.text_value.setText(R.string.txid_scan_b_dest_manual_folder_ftp);
                    break;
                case DIRECT_TYPE_NCP:
                    holder.text_value.setText(R.string.txid_scan_b_dest_manual_folder_ncp);
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * Each row view carries one of these through setTag, so a recycled row reuses its title view
     * without another lookup; input_type holds the type the row was last bound to.
     */
    private class ViewHolder {
        TextView text_value;
        int input_type;
    }
}
