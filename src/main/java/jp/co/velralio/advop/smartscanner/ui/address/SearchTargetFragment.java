/*
 * Shows a popup list whose first row is the address book and whose other rows are the LDAP servers
 * the device reports as registered, then opens a search menu for the tapped row. onCreateView
 * shows a progress view, sends an LDAP property command through the scan service and wires up the
 * list. The list is rebuilt by createAdapter either when that command completes or when a
 * get-LDAP-property-end UI event arrives. Each row's UiData carries an index (0 for the address
 * book, 1 to 5 for LDAP slots), and ViewHolder copies it so a tap can be matched back to its data.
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
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.Ldap;

public class SearchTargetFragment extends SmartAppFragment {
    private static final String TAG = "SS:AD:SrchTrgt";

    /**
     * Title and guidance strings, set once in onCreateView.
     */
    private static final int TITLE_RES_ID = R.string.txid_scan_t_dest_search_addr_book_title;
    private static final int GUIDANCE_RES_ID = R.string.txid_scan_g_dest_search_addr_book_guide;
    /**
     * Row chosen by the last accepted tap; it is set only inside the item click handler.
     */
    private UiData mSelectData;
    /**
     * Backing list handed to the adapter, so the adapter's clear and add calls in createAdapter
     * change this list too.
     */
    private List<UiData> mUiDataList = new ArrayList<UiData>();
    /**
     * LDAP request in flight; null before onCreateView, after the request completes, or after
     * cancelSearchLdapProperty.
     */
    SmartGetLdapPropertyCommand mCommand;
    private ListView mListView;
    private View mProgress;
    private SearchTargetAdapter mAdapter;
    /**
     * Tag passed in through newInstance and forwarded unchanged to every SearchMenuFragment this
     * popup opens.
     */
    private String mAddressTag;

    /**
     * The tag travels in the fragment arguments under "keyTag", so it survives fragment
     * re-creation; onCreateView reads it back with the same key.
     */
    public static Fragment newInstance(String tag) {
        Fragment fragment = new SearchTargetFragment();
        Bundle args = new Bundle();
        args.putString("keyTag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_target, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);

        // The footer takes the position just after the last data row, and the click handler
        // ignores taps on it.
        View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.listview_footer_28, null, false);
        mListView.addFooterView(footer);

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        mAdapter = new SearchTargetAdapter(getActivity(), mUiDataList);
        mListView.setAdapter(mAdapter);

        // Requires creation through newInstance; otherwise getArguments returns null here.
        mAddressTag = this.getArguments().getString("keyTag");

        // Set title and guidance.
        TextView title = (TextView) rootView.findViewById(R.id.pop_title);
        title.setText(TITLE_RES_ID);

        TextView guidance = (TextView) rootView.findViewById(R.id.txt_guidance_value);
        guidance.setText(GUIDANCE_RES_ID);

        RelativeLayout ok = (RelativeLayout) rootView.findViewById(R.id.pop_ok_layout);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the key tone, then closes the popup with the popup-close animation.
                Buzzer.play(0);
                ParamSet param = new ParamSet();
                param.put("FRAGMENT_ANIMATION",
                        UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
            }
        });

        RelativeLayout release = (RelativeLayout) rootView.findViewById(R.id.pop_release_layout);
        // This popup has no release button, so that area is hidden.
        release.setVisibility(View.GONE);

        mProgress = rootView.findViewById(android.R.id.progress);
        // The progress view stays visible and the list invisible until createAdapter or onCanceled
        // calls updateView(true).
        updateView(false);

        // The request starts on every onCreateView. The cast requires the UI manager to be a
        // ScanUIManager, or a ClassCastException is thrown.
        mCommand = new SmartGetLdapPropertyCommand();
        ScanUIManager manager = (ScanUIManager) getUIManager();
        manager.getScanService().executeCommand(mCommand);

        // Callback of ListView Touch
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(runnable);
            mListView.setOnTouchListener(mListViewOntouchListener);
        }

        // List Click Action
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects taps on the footer: with three data rows the footer sits at position 3,
                // and 3 > 3 fails.
                if (mAdapter.getCount() > position) {
                    ViewHolder holder = (ViewHolder) view.getTag();

                    // Finds the adapter item whose index equals the one stored in the tapped row's
                    // holder; the loop stops at the first match.
                    UiData data = null;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        data = (UiData) mAdapter.getItem(i);
                        if (holder.index == data.index) {
                            break;
                        }
                    }

                    // The tone and navigation happen only while the UI manager accepts touches;
                    // this handler turns touches off and does not turn them back on itself.
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        // Disable touches for preventing double clicks.
                        getUIManager().setTouchable(false);

                        Buzzer.play(0);
                        if (data != null) {
                            mSelectData = data;
                            if (mSelectData != null) {
                                ParamSet param = new ParamSet();
                                // Only the address book row is built with a null Ldap, so this
                                // branch opens the search menu in "address" mode.
                                if (mSelectData.ldapProperty == null) {
                                    param.put("FRAGMENT", SearchMenuFragment
                                            .newInstance(mAddressTag,
                                                    "address"));
                                    param.put("FRAGMENT_ANIMATION",
                                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                                    getUIManager()
                                            .sendUIEvent(
                                                    new UIEvent(getActivity(),
                                                            UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                                            param));
                                } else {
                                    // LDAP mode passes eight strings in this order: server name,
                                    // DN, three attribute display names, server display name, user
                                    // name and bind value.
                                    param.put(
                                            "FRAGMENT",
                                            SearchMenuFragment
                                                    .newInstance(
                                                            mAddressTag,
                                                            "ldap",
                                                            new String[] {
                                                                    mSelectData.ldapProperty
                                                                            .getServerName(),
                                                                    mSelectData.ldapProperty.getDn(),
                                                                    mSelectData.ldapProperty
                                                                            .getAttribute1DisplayName(),
                                                                    mSelectData.ldapProperty
                                                                            .getAttribute2DisplayName(),
                                                                    mSelectData.ldapProperty
                                                                            .getAttribute3DisplayName(),
                                                                    mSelectData.ldapProperty
                                                                            .getServerDisplayName(),
                                                                    mSelectData.ldapProperty
                                                                            .getUserName(),
                                                                    mSelectData.ldapProperty
                                                                            .getBind() }));
                                    param.put("FRAGMENT_ANIMATION",
                                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                                    getUIManager()
                                            .sendUIEvent(
                                                    new UIEvent(getActivity(),
                                                            UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                                            param));
                                }
                            }
                        }
                        // Redraws the rows after the selection.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * A second call, or a call after the command has finished, does nothing because mCommand is
     * already null.
     */
    void cancelSearchLdapProperty() {
        if (mCommand != null) {
            mCommand.cancel();
            mCommand = null;
        }
    }

    /**
     * index links a recycled row view to its UiData, because the click handler reads it from the
     * tapped view's tag.
     */
    private class ViewHolder {
        ImageView image_back;
        TextView text_value;
        int index;
    }

    public class SearchTargetAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        public SearchTargetAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed, a recycled view is returned unchanged, and
            // a new row is still built when no recycled view exists.
            if (!isRemoving() || convertView == null) {
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = inflater.inflate(R.layout.f_nonfeed_noicon, parent, false);
                    holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
                    holder.text_value = (TextView) convertView.findViewById(R.id.txt_value);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Binding runs on every call, for new and recycled rows alike, so index and text
                // always follow the current position; setSelected(false) clears any highlight left
                // on a reused row.
                UiData data = (UiData) mAdapter.getItem(position);
                holder.index = data.index;
                holder.image_back.setSelected(false);
                holder.text_value.setText(data.dispName);
            }
            return convertView;
        }
    }

    /**
     * One list row: ldapProperty is null for the address book row and holds the server's Ldap data
     * for the others, while createAdapter sets dispName and index.
     */
    private class UiData {
        private String dispName;
        private Ldap ldapProperty;
        private int index;

        public UiData(Ldap item) {
            ldapProperty = item;
        }
    }

    /**
     * Requests LDAP settings through the scan service; the results and any cancellation arrive in
     * the callbacks below.
     */
    private class SmartGetLdapPropertyCommand extends SmartAppCommand {
        public SmartGetLdapPropertyCommand() {
            super(SmartAppCmdId.REQUEST_GET_LDAP);
        }

        @Override
        protected void onExecuted() {

            // If the fragment is detached or has no activity, the results are dropped and mCommand
            // is left set.
            if (isDetached() || getActivity() == null) {
                return;
            }

            // Cleared before building, so a later cancelSearchLdapProperty does not cancel a
            // finished command.
            mCommand = null;

            ParamSet result = getResults();
            // A result flagged as a disconnect (a missing flag counts as false) does not rebuild
            // the list and leaves the progress view as it is.
            boolean isDisconnect = result.getBoolean("IS_DISCONNECT", false);
            if (!isDisconnect) {
                createAdapter(result);
            }
        }

        @Override
        protected void onCanceled() {
            if (isDetached() || getActivity() == null) {
                return;
            }

            // On cancel the progress view is hidden and the list is shown with whatever rows it
            // already has, which is none if nothing was loaded.
            updateView(true);
            mCommand = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receiver table consulted through getActionReceiver; the end event carries LDAP parameters in
     * the same form as a command result, and the list is rebuilt from them.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_GET_LDAP_PROPERTY_END, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    createAdapter(param);
                }
            });
        }
    };

    /**
     * Rebuilds the rows from a result: the address book row comes first with index 0, then one row
     * for each slot from "ldapMapKey1" to "ldapMapKey5" that is present and registered. If only
     * slots 2 and 4 are registered, the rows have indexes 0, 2 and 4, so index matches the slot
     * number, not the list position.
     */
    private void createAdapter(ParamSet param) {

        mAdapter.clear();

        UiData data = new UiData(null);
        data.dispName = getString(R.string.txid_scan_b_dest_search_addr_book_addressbook);
        data.index = 0;
        mAdapter.add(data);

        // Fixed at five slots; missing ones are skipped.
        for (int i = 1; i <= 5; i++) {
            GetLdapResponseBody body = (GetLdapResponseBody) param.get("ldapMapKey" + String.valueOf(i));
            if (body == null) {
                continue;
            }

            String regist = body.getLdapInfoRegistered();
            // Only the exact value "registered" adds a row; null or any other value leaves the
            // slot out.
            if (regist != null && regist.equals("registered")) {
                data = new UiData(body);
                data.index = i;
                data.dispName = body.getServerDisplayName();
                mAdapter.add(data);
            }
        }

        // Loading ends here: the progress view is hidden and the list is shown.
        updateView(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * INVISIBLE rather than GONE keeps the list's layout space while loading, so showing it later
     * does not shift the popup.
     */
    private void updateView(boolean isFinish) {
        if (isFinish) {
            mProgress.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The only UI event this fragment subscribes to; getActionReceiver returns its receiver from
     * mScanUIEventMap.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { ScanUIEventId.UIEVENT_GET_LDAP_PROPERTY_END };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any action not in the map.
        return mScanUIEventMap.get(action);
    }
}
