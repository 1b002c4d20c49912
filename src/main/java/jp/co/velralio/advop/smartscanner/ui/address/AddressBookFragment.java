/*
 * Shows the address book as a selectable grid and turns taps on entries into scan destinations
 * stored in the application's ScanDestinationSettingDataHolder. A tap goes through
 * LocalAddressBookAdapter.toggleSelectedItem. That method either removes a destination already
 * chosen or runs a chain of checks: group member counts, a protect code, a folder password and a
 * certificate confirmation. Steps that need a dialog or a service call park the entry in
 * mSelectedEntry and resume later, either from a receiver in mScanUIEventMap or from a command's
 * onExecuted. A completed path adds the destination, clears mSelectedEntry and leads to
 * UIEVENT_UPDATE_JOB_SETTING, so the destination area and this grid redraw. The fragment stays
 * hidden until it is resumed, its list has something to show and the address data is LOADED.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppAddress;
import jp.co.velralio.advop.smartapp.application.SmartAppAddress.AddressState;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FolderAuthData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.UserCodeData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * Lifecycle methods wire the adapter and views. Other screens reach this fragment only through
 * UIManager events, and its service work runs as SmartAppCommand objects handed to the app
 * service.
 */
public class AddressBookFragment extends SmartAppFragment {

    private final static String TAG = "SS:AD:ADFT";

    /**
     * Takes no arguments. The tag given when the fragment is added is the value that
     * UIEVENT_SHOW_ADDRESSBOOK events must carry in FRAGMENT_TAG to reach it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new AddressBookFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done only on first creation. On recreation the FragmentManager restores the hidden state
        // and the caption child fragment itself. The caption is registered under
        // FRAGMENT_ADDRESSBOOK_CAPTION, the tag that setAddressBookCaption later addresses.
        if (savedInstanceState == null) {
            hideAddressBook();
            FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction()
                    .replace(R.id.smartscan_addressbook_caption, AddressBookCaptionFragment.newInstance(getTag()), "FRAGMENT_ADDRESSBOOK_CAPTION")
                    .commit();
        }

        // The adapter, destination holder and mDestinationKind are rebuilt on every onCreate from
        // the application's holders, so they follow the current destination setting even after
        // recreation.
        SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
        ScanDestinationSettingDataHolder destinationSetting = (ScanDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
        mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager());
        mAdapter.setDestinationSetting(destinationSetting);
        // This observer drives setListShown, so every adapter change can switch between the
        // progress view and the grid.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        this.mDestinationKind = destinationSetting.getDestinationKind();
        mScanDataHolder = (ScanJobSettingDataHolder)app.getJobSettingHolder();
        mScanConfigHolder = (ScanConfigurationDataHolder)app.getConfigurationDataHolder();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels a protect-code check that may still be running before the adapter is released.
        if (mCommand != null) {
            mCommand.cancel();
            mCommand = null;
        }
        // mAdapter is null from here on, so no receiver or observer that touches it may run after
        // onDestroy.
        mAdapter.destroy();
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;
    }

    /**
     * Records whether there is something to show and tries to reveal the fragment. It refreshes
     * the progress view only while a view exists, because updateView dereferences mProgress, which
     * is null before onCreateView and after onDestroyView.
     */
    void setListShown(boolean shown) {
        mListShown = shown;
        showAddressBook();
        if (getView() != null) {
            updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.smartscan_addressbook, container, false);

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        // The layout's list must be a GridViewWithHeaderAndFooter; the casts below depend on it.
        mList = (AbsListView)rootView.findViewById(android.R.id.list);

        // フッターを追加
        View footer = LayoutInflater.from(getActivity()
                .getApplicationContext()).inflate(
                R.layout.listview_footer_41, null, false);
        ((GridViewWithHeaderAndFooter) mList).addFooterView(footer);

        mList.setVerticalFadingEdgeEnabled(true);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setAdapter(mAdapter);

        // RTLモードで負の水平間隔を補正
        if (getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && ((GridViewWithHeaderAndFooter) mList)
                        .getRequestedHorizontalSpacing() < 0) {
            ((GridViewWithHeaderAndFooter) mList)
                    .setHorizontalSpacing(-((GridViewWithHeaderAndFooter) mList)
                            .getRequestedHorizontalSpacing());
        }
        // Redraws the grid through the adapter. When it runs is decided by
        // ListViewOntouchListener.
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null) {
            mListViewOntouchListener.setRunnable(refreshRunnable);
            mList.setOnTouchListener(mListViewOntouchListener);
        }

        mProgress = rootView.findViewById(android.R.id.progress);

        // Applies mListShown to the newly inflated progress view, since setListShown may have run
        // before any view existed.
        updateView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Detaching the listener and adapter keeps the destroyed view from referring to the
        // adapter, which lives until onDestroy. mList becomes null, and the
        // UIEVENT_UPDATE_ADDRESSBOOK receiver checks for that.
        mList.setOnItemClickListener(null);
        mList.setAdapter(null);
        mList = null;
        mProgress = null;
    }

    void showAddressBook()
    {
        // Without an app service no state is checked and the fragment stays as it is.
        if (getUIManager().getAppService() != null)
        {
            SmartAppAddress address = ((SmartScanService) getUIManager().getAppService()).getAppAddress();

            // All four conditions must hold. Because onResume and setListShown both call this
            // method, whichever finishes last, resuming or loading, does the reveal. The isHidden
            // test keeps the show transaction and the hide-progress event from repeating once the
            // grid is visible.
            if (isResumed() &&
                    isHidden() &&
                    mListShown &&
                    address.getAddressState() == AddressState.LOADED)
            {
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .show(this)
                        .commit();

                // 宛先表表示後、hideProgressイベントを発行する
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_HIDE_PROGRESS, null));
            }
        }
    }

    /**
     * Uses commitAllowingStateLoss so the hide issued from onCreate does not fail if the host's
     * state has already been saved.
     */
    void hideAddressBook()
    {
        getFragmentManager().beginTransaction()
                .hide(this)
                .commitAllowingStateLoss();
    }

    /**
     * Callers must make sure mProgress is set. The progress indicator is visible exactly while
     * mListShown is false.
     */
    void updateView()
    {
        if (mListShown) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // Positions at or past the adapter count are ignored, so only real entries are toggled
           // and trigger the job-setting update.
           if(mAdapter.getCount() > position){

               // 選択されたアドレス表をリバース表示します。
               mAdapter.toggleSelectedItem(position);

               // 宛先設定エリアを更新します。
               getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
           }
        }
    };

    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The grid counts as shown once loading is over or any entry exists. Loading with 0
            // entries gives false, so the progress view stays. Loading with 12 entries already
            // fetched gives true.
            setListShown(!mAdapter.isLoading() || !mAdapter.isEmpty());
        }
    };

    /**
     * An EnumMap filled by an instance initializer. Each key here is also listed in getActions,
     * and getActionReceiver looks receivers up in this map.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            /**
             * CallBack:Set Dest Setting
             */
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Re-reads the holder and kind from the application, so a
                            // destination-kind change made elsewhere reaches this grid.
                            // setDestinationSetting also redraws the adapter, which is how
                            // destinations added by other receivers become highlighted.
                            SmartScanApplication app = (SmartScanApplication) getUIManager()
                                    .getSmartAppApplication();
                            ScanDestinationSettingDataHolder destinationSetting = (ScanDestinationSettingDataHolder) app
                                    .getDestinationSettingDataHolder();
                            mAdapter.setDestinationSetting(destinationSetting);
                            mDestinationKind = destinationSetting
                                    .getDestinationKind();
                        }
                    });

            put(ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Only the presence of ADDRESSBOOK_INIT matters, not its value.
                    boolean init = false;
                    ParamSet param = event.getParam();
                    if (param.containsKey("ADDRESSBOOK_INIT")) {
                        init = true;
                    }

                    String fragmentTag = param.getString("FRAGMENT_TAG", null);
                    // The tag reset runs for any event carrying INIT_TAG, even one addressed to
                    // another fragment.
                    if (param.containsKey("INIT_TAG")) {
                        mAdapter.initTag();
                    }
                    // A missing FRAGMENT_TAG gives null, which never equals this tag, so such
                    // events reload nothing. The filter follows the destination kind: FOLDER loads
                    // hasFolder entries and any other kind loads hasEmail, and the tag index
                    // defaults to 0.
                    if (getTag().equals(fragmentTag)) {
                        if (mDestinationKind == DestinationKind.FOLDER) {
                            mAdapter.updateAddressBook("hasFolder",
                                    param.getInt("ADDRESSBOOK_TAG", 0), init);
                        } else {
                            mAdapter.updateAddressBook("hasEmail",
                                    param.getInt("ADDRESSBOOK_TAG", 0), init);
                        }
                    }
                }
            });

            put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Needs the entry that toggleSelectedItem parked when it asked for a
                            // protect code.
                            if (mSelectedEntry == null) {
                                return; // must not happen!
                            } else {
                                Logger.d(TAG,"UIEVENT_PROTECT_CODE_CHECK_START");
                                ParamSet param = event.getParam();
                                // A missing code is sent as an empty string and left to the
                                // service's check.
                                String protectCode = param.getString("PROTECT_CODE_CHECK_START_KEY", "");

                                ParamSet p = new ParamSet();
                                p.putString("CHECK_PROTECT_CODE",protectCode);
                                p.putString("CHECK_ENTRY_ID", mSelectedEntry.getEntryId());
                                // Kept in mCommand so the cancel event and onDestroy can cancel
                                // it.
                                mCommand = new checkProtectCodeCommand(p);
                                getUIManager().getAppService().executeCommand(mCommand);
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            if (mSelectedEntry == null) {
                                return; // must not happen!
                            } else {
                                Logger.d(TAG,"UIEVENT_PROTECT_CODE_CHECK_CANCEL");
                                // Clearing the parked entry and redrawing removes its highlight,
                                // because isSelectedItem also matches mSelectedEntry.
                                mSelectedEntry = null;
                                if (mCommand != null) {
                                    mCommand.cancel();
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_UPDATE_GROUP_DEST_SETTING,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "UIEVENT_UPDATE_DEST_SETTING");
                            if (mSelectedEntry != null) {
                                // Replaces mComfirmManager. If the confirmation returns false, the
                                // entry is added at once. Otherwise it stays parked, and the
                                // manager's upDate hook adds it later through
                                // upDateDestSettingComfirmCert.
                                AddressBookComfirmManager certCheckManager = createComfirmManager();
                                if (!certCheckManager.comfirmCertification()) {
                                    mAdapter.mDestSetting.addDestinationSettingItem(
                                            mAdapter.createDestinationSetting(
                                                    mDestinationKind,
                                                    MailToCcBcc.TO,
                                                    mSelectedEntry));
                                    mAdapter.notifyDataSetChanged();
                                    mSelectedEntry = null;

                                    // 宛先設定エリアを更新
                                    getUIManager().sendUIEvent( new UIEvent( null,
                                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                            null));
                                }
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_CHECK_GROUP_DEST_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_CHECK_GROUP_DEST_SETTING");
                    // With check false, the member-count against ACL-count comparison is skipped
                    // and only the ACL count against the total count is tested. For counts 5, 4
                    // and 4 this passes here but fails in toggleSelectedItem, which passes true.
                    if ((mSelectedEntry != null) && checkGroupDestSetting(mSelectedEntry, false)) {
                        AddressBookComfirmManager certCheckManager = createComfirmManager();
                        if (!certCheckManager.comfirmCertification()) {
                            mAdapter.mDestSetting.addDestinationSettingItem(mAdapter.createDestinationSetting(
                                    mDestinationKind, MailToCcBcc.TO, mSelectedEntry));
                            mAdapter.notifyDataSetChanged();
                            mSelectedEntry = null;

                            getUIManager().sendUIEvent(
                                    new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                        }
                    }
                }
            });

            // アドレス帳更新のタイミングに更新する。
            put(ScanUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Keeps the first visible position so the refresh refetches what is on screen.
                    // It falls back to 0 when the view is gone.
                    int currentPosition = 0;
                    if (mList != null) {
                        currentPosition = mList.getFirstVisiblePosition();
                    }
                    mAdapter.notifyUpdateAddressBook(currentPosition);
                }
            });

            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "UIEVENT_UPDATE_COMFIRM_CIPHER");
                            // Acts on the most recently created manager. If none was created yet,
                            // the event is ignored.
                            AddressBookComfirmManager mgr = getComfirmManager();
                            if (mgr != null) {
                                mgr.comfirmCertNextMessage();
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "UIEVENT_UPDATE_COMFIRM_SIGNATURE");
                            AddressBookComfirmManager mgr = getComfirmManager();
                            if (mgr != null) {
                                mgr.comfirmCertNextMessage();
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "UIEVENT_UPDATE_COMFIRM_CIPHER_NOT_SELECTED");
                            // The user declined the confirmation, so the parked entry is dropped
                            // and its highlight cleared.
                            mSelectedEntry = null;
                            mAdapter.notifyDataSetChanged();
                        }
                    });

            put(ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS");
                            // Completes the folder-password path started in toggleSelectedItem or
                            // checkProtectCodeCommand. GetSelectEntryCommand has already copied
                            // the folder and user-code data into mSelectedEntry at this point.
                            if (mSelectedEntry != null) {
                                SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
                                ScanDestinationSettingDataHolder destinationSetting = (ScanDestinationSettingDataHolder) app
                                        .getDestinationSettingDataHolder();
                                ParamSet param = event.getParam();
                                // An absent password becomes an empty string before the folder
                                // destination is built.
                                String password = param.getString("FOLDER_PASSWORD_KEY", "");
                                DestinationSettingItem settingItem =
                                        ScanDestinationSettingDataHolder.createScanToFolderAddress(mSelectedEntry, password);
                                // The adapter is not notified here. It redraws when the
                                // UIEVENT_UPDATE_JOB_SETTING receiver above calls
                                // setDestinationSetting.
                                mSelectedEntry = null;
                                destinationSetting.addDestinationSettingItem(settingItem);

                                // 宛先設定エリアを更新
                                getUIManager().sendUIEvent(
                                        new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                            }
                        }
                    });

            put(ScanUIEventId.UIEVENT_ADDRESS_SORT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.i(TAG, "UIEVENT_ADDRESS_SORT");
                    // アドレス帳表示再作成のためupdateAddressBookを呼出
                    mAdapter.updateAddressBook(null, 0, true);
                }
            });

            put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // reverse選択済みアドレスをクリア
                    mSelectedEntry = null;
                    mAdapter.notifyDataSetChanged();
                }
            });

            // スタートキー活性状態の変更に合わせてアドレス帳を再描画
            put(ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        // Must list the same ids as mScanUIEventMap's keys. An id put only in the map never
        // reaches its receiver, and an id listed only here finds no receiver.
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
                ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START,
                ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL,
                ScanUIEventId.UIEVENT_UPDATE_GROUP_DEST_SETTING,
                ScanUIEventId.UIEVENT_CHECK_GROUP_DEST_SETTING,
                ScanUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
                ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
                ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS,
                ScanUIEventId.UIEVENT_ADDRESS_SORT,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
                ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver result = null;
        // Ids of other types, such as UIEventId, have no receiver here and yield null.
        if (action instanceof ScanUIEventId) {
            result = mScanUIEventMap.get((ScanUIEventId) action);
        }
        return result;
    }

    AbsListView mList;
    View mProgress;

    LocalAddressBookAdapter mAdapter;
    AddressbookDestinationSetting.DestinationKind mDestinationKind;

    /**
     * Starts false, so the progress indicator shows until the adapter reports data.
     */
    boolean mListShown = false;

    /**
     * The entry whose selection is waiting on a dialog, a service command or a certificate
     * confirmation. Selection paths set it, and completion or cancel paths clear it.
     * isSelectedItem compares it by reference to highlight it meanwhile.
     */
    Entry mSelectedEntry = null;
    /**
     * The latest protect-code command, held so it can be cancelled.
     */
    checkProtectCodeCommand mCommand = null;
    ScanJobSettingDataHolder mScanDataHolder = null;
    ScanConfigurationDataHolder mScanConfigHolder = null;

    /**
     * createComfirmManager() で作成する
     */
    private AddressBookComfirmManager mComfirmManager = null;

    /**
     * Called through AddressBookComfirmManager.upDate. It adds mSelectedEntry as a TO destination,
     * so the entry parked when the confirmation started must still be parked. If the selection was
     * reset meanwhile, nothing is added.
     */
    private void upDateDestSettingComfirmCert() {

        if (mSelectedEntry != null) {
            // 証明書確認が通過した場合に宛先を設定
            mAdapter.mDestSetting.addDestinationSettingItem(
                    mAdapter.createDestinationSetting(mDestinationKind, MailToCcBcc.TO, mSelectedEntry));
            mAdapter.notifyDataSetChanged();

            mSelectedEntry = null;

            // 宛先設定エリアを更新
            getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        }
    }

    /**
     * Builds the manager for the parked entry and keeps it, so later cipher and signature events
     * reach the same instance.
     */
    private AddressBookComfirmManager createComfirmManager() {
        mComfirmManager = new AddressBookComfirmManager(getActivity(), getUIManager(), mSelectedEntry);
        return mComfirmManager;
    }

    /**
     * Same as above, but for an entry not yet parked. toggleSelectedItem parks it only when
     * confirmation is still needed.
     */
    private AddressBookComfirmManager createComfirmManager(Entry entry) {
        mComfirmManager = new AddressBookComfirmManager(getActivity(), getUIManager(), entry);
        return mComfirmManager;
    }

    private AddressBookComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    /**
     * Routes the CertificationManager upDate hook to this fragment's add step, passing the entry
     * and 0 to the superclass.
     */
    private class AddressBookComfirmManager extends CertificationManager {

        public AddressBookComfirmManager(Activity activity, UIManager uiManager,
                Entry entry) {
            super(activity, uiManager, entry, 0);
        }

        @Override
        protected void upDate() {
            upDateDestSettingComfirmCert();
        }
    }

    /**
     * An entry counts as a group only when its kind list contains the GROUP value. A null list
     * means not a group.
     */
    boolean isGroup(Entry entry) {
        boolean rtnBool = false;
        List<String> kindList = entry.getEntryKind();
        if (kindList != null) {
            if (kindList.contains(Entry.EntryKind.GROUP.getValue())) {
                rtnBool = true;
            }
        }
        return rtnBool;
    }

    /**
     * Protection applies only to folder destinations. A null folder-destination flag counts as
     * unprotected, and a true flag with destination kind mail also gives false.
     */
    boolean isProtection(Entry entry) {
        boolean rtnBool = false;

        // フォルダ宛先指定がtrueでかつ、宛先種別がフォルダの場合に保護されることとする。
        String dest = mDestinationKind.getValue();
        boolean isProtect = false;
        Boolean folderDestination = entry.getProtectionData()
                .getProtectionObjectData().getFolderDestination();
        if (folderDestination != null) {
            isProtect = folderDestination.booleanValue();
        }

        if (dest.equals("folder") && isProtect){
            rtnBool = true;
        }
        return rtnBool;
    }

    /**
     * Reads the configuration afresh each call. A password is asked for only for a non-group
     * entry, when the setting is each_time and the destination kind is FOLDER.
     */
    boolean isScanToFolderPassword(Entry entry){
        SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
        ScanConfigurationDataHolder mScanConfigHolder = (ScanConfigurationDataHolder) app.getConfigurationDataHolder();
        String password = mScanConfigHolder.getScanConfig().getScanAndSendFolderPasswordInput();
        return !isGroup(entry) && "each_time".equals(password)
                && DestinationKind.FOLDER == mDestinationKind;
    }

    /**
     * Compares the group's member count, ACL count and total count as strings. If any of them is
     * null, it returns false without a message. On a mismatch it parks the entry before sending
     * the message, so the follow-up events can still reach it.
     */
    boolean checkGroupDestSetting(Entry entry, boolean check) {
        boolean checkResult = false;

        Object numObj = entry.getEntryNum();
        Object aclNumObj = entry.getEntryNumAcl();
        Object allNumObj = entry.getEntryNumAll();

        if (numObj != null && aclNumObj != null && allNumObj != null) {
            Logger.i(TAG, " num:" + numObj + " acl:" + aclNumObj + " all:"
                    + allNumObj);
            // Checked only when check is true, for example counts 10, 8 and 10 fail here. Counts
            // 10, 10 and 12 pass this test but fail the ACL test below. Counts 10, 8 and 8 with
            // check false reach the ACL test and pass.
            if (!numObj.toString().equals(aclNumObj.toString()) && check) {
                // グループ内の宛先数とACLでの宛先数が違う場合NG
                Logger.i(TAG, "checkGroupDestSetting Num check NG");
                mSelectedEntry = entry;

                ParamSet p = new ParamSet();
                p.put("ORIGINAL_MSG",
                      MessageId.MSG_INVALID_DEST_CONTAIN_SELECT_ONLY_VALID_DEST
                              .toString());
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, p));
            } else if (!allNumObj.toString().equals(aclNumObj.toString())) {
                // ACLでの宛先数と全体の宛先数が違う場合NG
                Logger.i(TAG, "checkGroupDestSetting Acl check NG");
                mSelectedEntry = entry;

                ParamSet p = new ParamSet();
                p.put(
                      "ORIGINAL_MSG",
                      MessageId.MSG_SPECIFIED_GROUP_CONTAINS_DEST_NOT_PRIVILEGES
                              .toString());
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, p));
            } else {
                // 全て有効
                checkResult = true;
            }
        } else {
            Logger.i(TAG, "checkGroupDestSetting null");
        }
        return checkResult;
    }

    /**
     * Adapter whose highlight state comes from the destination holder plus the parked entry.
     */
    class LocalAddressBookAdapter extends AddressBookAdapter {

        ScanDestinationSettingDataHolder mDestSetting;

        public LocalAddressBookAdapter(Activity activity, UIManager uiManager) {
            // The adapter is constructed with the "address" kind and the same 50 that
            // notifyUpdateAddressBook divides by.
            super(activity, uiManager, "address", 50, 3);
        }

        public void setDestinationSetting(ScanDestinationSettingDataHolder destSetting)
        {
            mDestSetting = destSetting;
            notifyDataSetChanged();
        }

        @Override
        protected boolean isSelectedItem(Entry entry) {
            // An entry is highlighted if it is stored as a destination of the current kind or is
            // the parked selection.
            return searchSelectedItem(entry) != null || mSelectedEntry == entry;
        }

        AddressbookDestinationSetting searchSelectedItem(Entry entry)
        {
            AddressbookDestinationSetting result = null;
            if ( mDestSetting != null )
            {
                // Walks the holder's items while holding the lock the holder exposes, and returns
                // the first match or null.
                synchronized(mDestSetting.getDestinationLock())
                {
                    for ( DestinationSettingItem addressEntry : mDestSetting.getDestinationSetting().getItems() )
                    {
                        if ( addressEntry instanceof AddressbookDestinationSetting )
                        {
                            AddressbookDestinationSetting entryData = (AddressbookDestinationSetting) addressEntry;
                            // TextUtils.equals treats two null ids as equal. Matching the kind as
                            // well means an entry stored as a mail destination is not shown as
                            // selected while the kind is FOLDER.
                            if ( TextUtils.equals(entry.getEntryId(), entryData.getEntryId()) &&
                                 mDestinationKind == entryData.getDestinationKind() )
                            {
                                result = entryData;
                                break;
                            }
                        }
                    }
                }
            }
            return result;
        }

        DestinationSettingItem createDestinationSetting(
                DestinationKind destinationKind,
                MailToCcBcc mailToCcBcc, Entry entry)
        {
            return ScanDestinationSettingDataHolder.createAddressbookDestinationSetting(
                    destinationKind, mailToCcBcc, entry);
        }

        /**
         * Collects positions 0 to getCount() minus 1 through getItem, in display order.
         */
        List<Entry> getDispEntryList() {
            List<Entry> entryList = new ArrayList<Entry>();

            for ( int count = 0; count < getCount(); count++ )
            {
                Entry entry = getItem(count);
                entryList.add(entry);
            }

            return entryList;
        }

        /**
         * Returns true only when a selection was accepted, whether added directly or handed to the
         * protect-code or folder-password step. Deselecting, starting a group fetch, a failed
         * count check, a rejected add and a pending certificate confirmation all return false.
         */
        boolean toggleSelectedItem(int position)
        {
            boolean result = false;

            // With no holder set, nothing is toggled.
            if ( mDestSetting != null )
            {
                Entry entry = getItem(position);

                if (entry != null)
                {
                    // Tapping an entry already stored as a destination removes it instead of
                    // adding a second copy.
                    AddressbookDestinationSetting selectedEntry = searchSelectedItem(entry);

                    // 選択済みの場合、選択解除
                    if (selectedEntry != null)
                    {
                        Buzzer.play(0);

                        mSelectedEntry = null;
                        mDestSetting.deleteDestinationSettingItem(selectedEntry);

                        notifyDataSetChanged();
                    }
                    else // 未選択の場合
                    {
                        // p is also reused for the protect-code event, which then carries no
                        // values.
                        ParamSet p = new ParamSet();
                        // グループタイプのアドレスかつ宛先数が取得されていない場合
                        if (isGroup(entry) && entry.getEntryNum() == null)
                        {
                            // グループ情報を取得してから再度選択処理を行う
                            mSelectedEntry = entry;
                            p.putBoolean( "IS_BACKGROUND_WHITE", true);
                            getUIManager()
                                    .sendUIEvent(
                                            new UIEvent(getActivity(),
                                                    UIEventId.UIEVENT_SHOW_PROGRESSBAR, p));
                            // GetGroupCommand.onExecuted calls this method again for the same
                            // position once the group request completes.
                            getUIManager().getAppService().executeCommand(new GetGroupCommand(entry, position));
                        } else {
                            // A nonzero result means the destination could not be added. The
                            // holder turns that code into a message, and a null message shows
                            // nothing.
                            int checkResult = mDestSetting.checkAddDestSettingItem(
                                    createDestinationSetting(mDestinationKind,
                                            MailToCcBcc.TO, entry));

                            if ( checkResult != 0 ) // 追加できなかった場合
                            {
                                Message msg = mDestSetting.dispCheckDestNumResult(checkResult);
                                if ( msg != null ) {
                                    ParamSet param = new ParamSet();
                                    param.put(
                                            "ORIGINAL_MSG", msg.getMessage());
                                    param.put(
                                            "ORIGINAL_ADDINFO_KEY", msg.getAdditionalInfo());
                                    getUIManager().sendUIEvent(
                                            new UIEvent( getActivity(),
                                                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param) );
                                }
                                mSelectedEntry = null;
                            } else {
                                // The protect-code path goes first. Once the code matches,
                                // checkProtectCodeCommand repeats the folder-password, group and
                                // certificate checks for the parked entry.
                                if (isProtection(entry)) // 保護された宛先の場合にパスワード入力
                                {
                                    Buzzer.play(0);
                                    getUIManager().sendUIEvent( new UIEvent(getActivity(),
                                            ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK, p));
                                    mSelectedEntry = entry;
                                } else if (isScanToFolderPassword(entry)) { // 宛先選択時のフォルダパスワード要求
                                    Buzzer.play(0);
                                    mSelectedEntry = entry;
                                    p.putBoolean( "IS_BACKGROUND_WHITE", true);
                                    getUIManager().sendUIEvent( new UIEvent( getActivity(),
                                                    UIEventId.UIEVENT_SHOW_PROGRESSBAR, p));
                                    // Fetches the entry's folder and user-code data before the
                                    // password dialog. GetSelectEntryCommand then opens the
                                    // dialog.
                                    mUIManager.getAppService().executeCommand(
                                            new GetSelectEntryCommand(mSelectedEntry.getEntryId()));
                                } else {
                                    // グループタイプアドレスの場合は宛先数を確認
                                    if (isGroup(entry) && !checkGroupDestSetting(entry, true)) {
                                        // checkGroupDestSetting has already parked the entry and
                                        // sent its message.
                                        Buzzer.play(0);
                                        return result;
                                    }
                                    // 証明書認証が必要かの確認
                                    AddressBookComfirmManager certCheckManager
                                            = createComfirmManager(entry);
                                    // When confirmation is needed, the entry is parked and added
                                    // later by upDateDestSettingComfirmCert.
                                    if (certCheckManager.comfirmCertification()) {
                                        Buzzer.play(0);
                                        mSelectedEntry = entry;
                                        return result;
                                    }

                                    mDestSetting.addDestinationSettingItem(
                                            createDestinationSetting(mDestinationKind,
                                                    MailToCcBcc.TO, entry));
                                    Buzzer.play(0);
                                    notifyDataSetChanged();
                                }
                                return true;
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Sends the tag list to the caption child fragment added in onCreate, addressed by the tag
         * it was registered under.
         */
        @Override
        protected void setAddressBookCaption(
                Map<Integer, Tag> tagList)
        {
            ParamSet p = new ParamSet();
            p.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK_CAPTION");
            p.put("ADDRESSBOOK_TAGLIST", tagList);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(),
                            ScanUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, p));
        }

        public void notifyUpdateAddressBook(int firstIndex) {
            // 全ブロックに更新フラグを立て、表示位置の項目を再取得する

            int blocks = mEntryNum / 50;
            // The loop is inclusive, so one block more than the quotient is covered. With 120
            // entries, blocks is 2 and blocks 0, 1 and 2 are marked. Blocks missing from the map
            // are skipped.
            for (int i = 0; i <= blocks; i++) {
                EntryBlockData blockData = mBackBlockMap.get(i);
                if (blockData != null) {
                    blockData.update = true; // 次のupdateAddressBook呼出時に更新実施させるため
                }
            }
            // Called for its side effect of fetching the item at the first visible position. The
            // return value is discarded.
            getItem(firstIndex);
        }
    }

    /**
     * Requests a group's details for an entry tapped before its member count was known.
     */
    private class GetGroupCommand extends SmartAppCommand {
        int mPosition;
        public GetGroupCommand(Entry entry, int position) {
            super(SmartAppCmdId.REQUEST_GET_GROUP_ADDRESS);
            mPosition = position;

            ParamSet p = getParams();
            p.putString("ADDRESS_KIND", "address");
            // Here MAIL maps to hasEmail and any other kind to hasFolder.
            if (DestinationKind.MAIL == mDestinationKind) {
                p.putString("destKind", "hasEmail");
            } else {
                p.putString("destKind", "hasFolder");
            }
            p.put("entryList",entry);
        }

        @Override
        protected void onExecuted() {
            // Clears the parked entry first so the repeated toggle starts a fresh selection
            // instead of matching the old one.
            mSelectedEntry = null;
            getUIManager().sendUIEvent(new UIEvent(
                    getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
            mAdapter.toggleSelectedItem(mPosition);
            getUIManager().sendUIEvent(
                    new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        }
    }

    private class checkProtectCodeCommand extends SmartAppCommand {
        public checkProtectCodeCommand(ParamSet param) {
            super(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE,param);
        }

        @Override
        protected void onExecuted() {
            // A result without a RESULT value reads as 0, the match case.
            int checkResult = getResults().getInt("RESULT",0);
            Logger.d(TAG," checkProtecCodeCommand Excuted res:"+checkResult);
            // The protect dialog is closed whatever the outcome.
            getUIManager().sendUIEvent(
                    new UIEvent(
                            getActivity(),
                            ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));

            if ( checkResult == 0 ) { // コード一致した場合
                // After a matching code, the same checks as in toggleSelectedItem follow: folder
                // password first, then group counts, then certificate confirmation.
                if (isScanToFolderPassword(mSelectedEntry)) {
                    ParamSet p = new ParamSet();
                    p.putBoolean( "IS_BACKGROUND_WHITE", true);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_PROGRESSBAR, p));
                    getUIManager().getAppService().executeCommand(
                            new GetSelectEntryCommand(mSelectedEntry.getEntryId()));
                } else {
                    // Non-group entries skip the count check. A group that fails it has already
                    // been parked and messaged inside checkGroupDestSetting.
                    if (!isGroup(mSelectedEntry) || checkGroupDestSetting(mSelectedEntry, true)) {
                        // 証明書チェック
                        AddressBookComfirmManager certCheckManager = createComfirmManager();
                        if (!certCheckManager.comfirmCertification()) {
                            mAdapter.mDestSetting.addDestinationSettingItem(
                                    mAdapter.createDestinationSetting(
                                            mDestinationKind, MailToCcBcc.TO,
                                            mSelectedEntry));
                            mAdapter.notifyDataSetChanged();
                            mSelectedEntry = null;

                            // 宛先設定エリアを更新
                            getUIManager().sendUIEvent(
                                    new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                            null));
                        }
                    }
                }
            } else {
                // コード不一致時のメッセージ
                ParamSet p = new ParamSet();
                // On a mismatch mSelectedEntry stays set, so a later PROTECT_CODE_CHECK_START or
                // CANCEL event still finds the entry.
                p.put("ORIGINAL_MSG",
                        MessageId.MSG_INVALID_PROTECT_CODE.toString());
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, p));

            }
        }
    }

    /**
     * Fetches one entry's folder and user-code data by id for the folder-password step.
     */
    private class GetSelectEntryCommand extends SmartAppCommand {
        public GetSelectEntryCommand(String entryId) {
            super(SmartAppCmdId.REQUEST_GET_SELECT_ADDRESS);
            ParamSet p = getParams();
            p.putString("entryId",entryId);
        }

        @Override
        protected void onExecuted() {
            // If the selection was cleared while the request ran, the results are not applied and
            // no dialog opens.
            if (mSelectedEntry != null) {
                getUIManager().sendUIEvent(new UIEvent(
                                getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
                FolderAuthData folderAuthdata = (Entry.FolderAuthData) getResults()
                        .get("folderAuthData");
                UserCodeData userCodeData = (Entry.UserCodeData) getResults()
                        .get("userCodeData");

                // Copies the fetched data into the parked entry, so createScanToFolderAddress in
                // the REGIST receiver builds the destination from it.
                mSelectedEntry.setFolderAuthData(folderAuthdata.getValues());
                mSelectedEntry.setUserCodeData(userCodeData.getValues());

                // フォルダパスワードダイアログを表示
                ParamSet p1 = new ParamSet();
                // The flag opens the folder-password dialog. The password itself comes back under
                // the same key as a string in UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS.
                p1.putBoolean("FOLDER_PASSWORD_KEY", true);
                getUIManager().sendUIEvent(
                        new UIEvent( getActivity(),
                                ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG, p1));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isResumed is true only from here, so this is the first point where showAddressBook can
        // reveal a list that finished loading earlier.
        showAddressBook();
    }

}
