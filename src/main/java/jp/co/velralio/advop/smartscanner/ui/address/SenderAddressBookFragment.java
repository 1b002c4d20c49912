/*
 * Shows the address book as a grid so the user can pick the scan sender, and keeps that choice in
 * the app's shared ScanDestinationSettingDataHolder. The fragment hides itself on first creation
 * and stays hidden until the adapter's data observer reports that the list can be shown, which
 * also hides the progress view. Entries load with the "hasFolder" or "hasEmail" filter, chosen by
 * the destination kind, and caption tabs can reload them through UI events. A protected entry is
 * not set at once: it is parked in mSelectedEntry, a protect-code dialog is requested, and only a
 * zero result from checkProtectCodeCommand commits it as sender.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class SenderAddressBookFragment extends SmartAppFragment {

    private static final String TAG = "SS:AD:SAB";
    AbsListView mList;
    View mProgress;
    /**
     * Stays false until the data observer first reports content; it decides both whether the
     * progress view is visible and whether the fragment may be shown.
     */
    boolean mListShown = false;
    LocalAddressBookAdapter mAdapter;
    /**
     * Entry waiting for protect-code verification; isSelectedItem treats it as selected by
     * identity, so it is highlighted while the check is pending.
     */
    Entry mSelectedEntry = null;
    AddressbookDestinationSetting.DestinationKind mDestinationKind;
    /**
     * Protect-code check still in flight, kept so onDestroy can cancel it.
     */
    checkProtectCodeCommand mCommand = null;

    public static Fragment newInstance() {
        return new SenderAddressBookFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding and adding the caption child happen only on first creation; on recreation the
        // fragment manager's saved state is used rather than adding a second caption fragment.
        if (savedInstanceState == null){
            hideAddressBook();

            // The caption fragment gets this fragment's tag, and setAddressBookCaption later
            // addresses it by the "FRAGMENT_ADDRESSBOOK_CAPTION" tag.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.smartscan_addressbook_caption,
                            AddressBookCaptionFragment.newInstance(getTag()),
                            "FRAGMENT_ADDRESSBOOK_CAPTION")
                    .commit();
        }
        SmartScanApplication app = (SmartScanApplication) getUIManager()
                .getSmartAppApplication();
        ScanDestinationSettingDataHolder destinationSetting = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager());
        mAdapter.setDestinationSetting(destinationSetting);
        // The observer is registered before any load so the first data change already reaches
        // setListShown.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        // Read once at creation; the event receivers and onCreateView use it to pick the loading
        // filter.
        mDestinationKind = destinationSetting.getDestinationKind();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mCommand != null) {
            mCommand.cancel();
            mCommand = null;
        }
        // After this mAdapter is null, so nothing that uses the adapter may run past this point.
        mAdapter.destroy();
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;
    }

    /**
     * Called from the data observer; the progress view exists only between onCreateView and
     * onDestroyView, hence the getView() check.
     */
    void setListShown(boolean shown) {
        mListShown = shown;
        showAddressBook();
        if(getView() != null) {
           updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.smartscan_sender_addressbook,
                container, false);
        ListViewOntouchListener mListViewOntouchListener = null;

        mListViewOntouchListener = new ListViewOntouchListener();

        mList = (AbsListView) rootView.findViewById(android.R.id.list);
        // The cast needs the layout's list view to be a GridViewWithHeaderAndFooter; any other
        // widget would throw ClassCastException.
        View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_41,null,false);
        ((GridViewWithHeaderAndFooter)mList).addFooterView(footer);

        mList.setVerticalFadingEdgeEnabled(true);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setAdapter(mAdapter);
        // On right-to-left layouts below Lollipop, a negative requested horizontal spacing is
        // flipped to positive, so -8 becomes 8.
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if(((GridViewWithHeaderAndFooter) mList).getRequestedHorizontalSpacing() < 0){
                ((GridViewWithHeaderAndFooter) mList).setHorizontalSpacing(-(((GridViewWithHeaderAndFooter) mList).getRequestedHorizontalSpacing()));
            }
        }
        mProgress = rootView.findViewById(android.R.id.progress);
        // Sets the progress view from mListShown before any data arrives.
        this.updateView();
        // A first load always uses "hasFolder" with tag 0; the kind-specific load below follows
        // it.
        mAdapter.updateAddressBook("hasFolder", 0);

        String service;
        if(mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
            service = "hasFolder";
        }else{
            service = "hasEmail";
        }

        // Handed to the touch listener, which runs it to redraw the grid from the adapter's
        // current data.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(refreshRunnable);
            mList.setOnTouchListener(mListViewOntouchListener);
        }

        // Tag 0 is the starting tab; UIEVENT_SHOW_ADDRESSBOOK later reloads with the tag the
        // caption sends.
        mAdapter.updateAddressBook(service, 0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener and adapter stops the destroyed view from reaching them;
        // mProgress is nulled too, and setListShown's getView() check keeps updateView from using
        // it.
        mList.setOnItemClickListener(null);
        mList.setAdapter(null);
        mList = null;
        mProgress = null;
    }

    /**
     * Adapter in "sender" mode that reads and writes the sender in the shared destination holder.
     */
    class LocalAddressBookAdapter extends SenderAddressBookAdapter {

        ScanDestinationSettingDataHolder mDestSetting;

        public LocalAddressBookAdapter(Activity activity, UIManager uiManager) {
            super(activity, uiManager, "sender");
        }

        public void setDestinationSetting(ScanDestinationSettingDataHolder destSetting) {
            mDestSetting = destSetting;
            // Redraws rows so highlights match the holder's current sender.
            this.notifyDataSetChanged();
        }

        @Override
        protected boolean isSelectedItem(Entry entry) {
            boolean ret;
            if(mSelectedEntry == entry){
                ret = true;
            }else if (mDestSetting.getSenderEntry() == null) {
                ret = false;
            }else{
                String entryId = entry.getEntryId();
                ret = (entryId != null && entryId.equals(mDestSetting.getSenderEntry().getEntryId()));
            }
            return ret;
        }

        /**
         * Tapping the current sender clears it; tapping another entry sets it at once unless it is
         * protected, in which case the protect-code dialog is requested and the entry is parked.
         * Nothing happens when the holder or the item is null, and the result is always false.
         */
        boolean toggleSelectedItem(int position){
            if(mDestSetting != null){
                Entry entry = getItem(position);
                if(entry != null){
                    Entry setSender = mDestSetting.getSenderEntry();
                    if(checkSelectSender(entry, setSender)){
                        mDestSetting.setSenderEntry(null);
                    }else{
                        boolean isSenderProtect = false;
                        // A null sender-protection flag is treated as unprotected.
                        Boolean sender = entry.getProtectionData().getProtectionObjectData().getSender();
                        if(sender != null){
                            isSenderProtect = sender.booleanValue();
                        }
                        if(isSenderProtect){
                            ParamSet param = new ParamSet();
                            SenderAddressBookFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderAddressBookFragment.this.getActivity(), ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK, param));
                            mSelectedEntry = entry;
                        }else{
                            mDestSetting.setSenderEntry(entry);
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Compares by entry ID, not identity: a null current sender or a null current ID gives
         * false, so a new pick never counts as a deselect.
         */
        private boolean checkSelectSender(Entry select, Entry current){
            boolean ret = false;
            if(current == null){
                ret = false;
            }else{
                String curEntryId = current.getEntryId();
                String selectEntryId = select.getEntryId();
                if(curEntryId != null && curEntryId.equals(selectEntryId)){
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        protected void setAddressBookCaption(Map<Integer, Tag> tagMap) {
            ParamSet param = new ParamSet();
            param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK_CAPTION");
            param.put("ADDRESSBOOK_TAGLIST", tagMap);

            SenderAddressBookFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderAddressBookFragment.this.getActivity(), ScanUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
        }
    }

    void showAddressBook(){
        // All three conditions are required, so data arriving while paused leaves the fragment
        // hidden until a later call.
        if (isResumed() && isHidden() && mListShown) {
            getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .show(this)
                    .commit();
        }
    }

    void hideAddressBook(){
        // State loss is allowed so the commit does not throw if the activity's state has already
        // been saved.
        getFragmentManager()
        .beginTransaction()
        .hide(this)
        .commitAllowingStateLoss();
    }

    /**
     * The progress view shows while the list is not ready and goes away once it is; mProgress must
     * be non-null here.
     */
    void updateView(){
        if (mListShown) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }

    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // Positions at or past the adapter count, such as the footer cell, are ignored.
            if(mAdapter.getCount() > position) {
                Buzzer.play(0);
                mAdapter.toggleSelectedItem(position);
                // Announces the sender change; this fragment's own UIEVENT_UPDATE_SENDER receiver
                // redraws the grid.
                getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_SENDER, null));
            }
        }
    };

    /**
     * Maps each event listed in getActions to its handler through an instance initializer on the
     * EnumMap.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            this.put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
            this.put(ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Only reacts when the event's FRAGMENT_TAG equals this fragment's tag, then
                    // reloads with the chosen filter and ADDRESSBOOK_TAG, which defaults to 0.
                    ParamSet param = event.getParam();
                    String ftag = param.getString("FRAGMENT_TAG", null);
                    System.out.println(getTag());
                    if (getTag().equals(ftag)) {
                        if(mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
                            mAdapter.updateAddressBook("hasFolder", param.getInt("ADDRESSBOOK_TAG", 0));
                        }else{
                            mAdapter.updateAddressBook("hasEmail", param.getInt("ADDRESSBOOK_TAG", 0));
                        }
                    }
                }
            });
            this.put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Ignored unless an entry is pending; a missing code is sent as an empty
                    // string together with the pending entry's ID.
                    if(mSelectedEntry != null){
                        Logger.d(TAG, "UIEVENT_PROTECT_CODE_CHECK_START");
                        ParamSet eventParam = event.getParam();
                        String code = eventParam.getString("PROTECT_CODE_CHECK_START_KEY", "");
                        ParamSet param = new ParamSet();
                        param.putString("CHECK_PROTECT_CODE", code);
                        param.putString("CHECK_ENTRY_ID", mSelectedEntry.getEntryId());
                        // Kept in mCommand so onDestroy can cancel it.
                        mCommand = new checkProtectCodeCommand(param);
                        getUIManager().getAppService().executeCommand(mCommand);
                    }
                }
            });
            this.put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Dropping the pending entry and redrawing removes its highlight.
                    if(mSelectedEntry != null){
                        Logger.d(TAG, "UIEVENT_PROTECT_CODE_CHECK_CANCEL");
                        mSelectedEntry = null;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            this.put(ScanUIEventId.UIEVENT_UPDATE_SENDER, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Each event listed here has a receiver in mScanUIEventMap.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
                ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START,
                ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL,
                ScanUIEventId.UIEVENT_UPDATE_SENDER,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId UIEventId) {
        // Returns null for any ID not in the map.
        return mScanUIEventMap.get(UIEventId);
    }

    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Shown once loading ends or rows exist: loading and empty gives false, loading with
            // rows gives true, finished and empty gives true.
            setListShown(!mAdapter.isLoading() || !mAdapter.isEmpty());
        }
    };

    /**
     * Command that asks the app service to verify a protect code for an entry ID.
     */
    private class checkProtectCodeCommand extends SmartAppCommand {

        public checkProtectCodeCommand(ParamSet param) {
            super(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE, param);
        }

        @Override
        protected void onExecuted() {
            ParamSet results = getResults();
            // The branch below treats 0 as acceptance; any other value shows the invalid-code
            // message.
            int checkResult = results.getInt("RESULT", 0);

            Logger.d(TAG," checkProtecCodeCommand Excuted res:" + checkResult);
            // Close Input Dialog
            SenderAddressBookFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderAddressBookFragment.this.getActivity(), ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));
            // The dialog-close event above is sent in both outcomes, before the result is checked.
            if(checkResult == 0){
                // Commits the pending entry as sender, broadcasts the change, then clears the
                // pending entry.
                mAdapter.mDestSetting.setSenderEntry(mSelectedEntry);
                SenderAddressBookFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderAddressBookFragment.this.getActivity(), ScanUIEventId.UIEVENT_UPDATE_SENDER, null));
                mSelectedEntry = null;
            }else{
                ParamSet msgParam = new ParamSet();
                msgParam.put("ORIGINAL_MSG", MessageId.MSG_INVALID_PROTECT_CODE.toString());
                SenderAddressBookFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderAddressBookFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
            }
        }
    }
}
