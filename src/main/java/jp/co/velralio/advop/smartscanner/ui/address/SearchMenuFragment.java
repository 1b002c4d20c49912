/*
 * Opens the address book search popup and offers a menu of search types that depends on the search
 * kind: "address", "sender" or "ldap". onCreate reads the arguments and builds the adapter, and
 * onCreateView binds that adapter to the list, sizes the list and wires the buttons. A menu tap
 * looks up the item id in mActionMap, whose Runnables open the next search popup. For address and
 * sender kinds that popup receives a filter from createSearchFilter; for LDAP it receives the LDAP
 * property array. Every tap handler checks and then clears the UI manager's touchable flag before
 * acting, and OK or back closes the popup through a close-screen event.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.MenuListAdapter;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;

/**
 * アドレス帳の検索を実現する起点画面です。
 *
 */
public class SearchMenuFragment extends SmartAppFragment {

    /**
     * Search kind values passed as ARGS_SEARCH_KIND; any other value, or null, builds an empty
     * menu and an empty filter.
     */
    public static final String SEARCH_KIND_ADDRESS = "address";
    public static final String SEARCH_KIND_SENDER = "sender";
    public static final String SEARCH_KIND_LDAP = "ldap";

    /**
     * Default kind, replaced in onCreate by the argument value. Bundle.getString returns null when
     * the key is missing, so the fragment should be created through newInstance.
     */
    String mSearchKind = SEARCH_KIND_ADDRESS;
    static final String ARGS_TARGET_TAG = "TARGET_TAG";
    static final String ARGS_SEARCH_KIND = "SEARCH_KIND";
    
    static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

    String mTarget;
    View mOkButton;
    View mBackButton;
    ListView mList;
    MenuListAdapter mAdapter;
    boolean mIsLdapSearch = false;

    /**
     * LDAP search properties: element 5 is shown as the title for the ldap kind, and the whole
     * array is passed on to the LDAP search fragments.
     */
    String[] mLdapProperty;

    /**
     * フラグメントを生成します。 デフォルトのatring ID使う
     *
     * @param target
     * @param searchKind
     * @return
     */
    public static Fragment newInstance(String target, String searchKind) {
        // Creates the fragment without LDAP properties, so mLdapProperty stays null; the ldap kind
        // needs the other overload because onCreateView reads element 5.
        Fragment fragment = new SearchMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putString(ARGS_SEARCH_KIND, searchKind);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * フラグメントを生成します。<BR>
     * LDAP検索用のプロパティを指定する
     *
     * @param target
     * @param searchKind
     * @param LdapProperty
     *            LDAP検索のプロパティ
     * @return
     */
    public static Fragment newInstance(String target, String searchKind, String[] LdapProperty) {
        // The ldap kind needs this overload with an array of at least six elements, since
        // onCreateView reads index 5.
        Fragment fragment = new SearchMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putString(ARGS_SEARCH_KIND, searchKind);
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, LdapProperty);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTarget = args.getString(ARGS_TARGET_TAG);
            mSearchKind = args.getString(ARGS_SEARCH_KIND);
            mLdapProperty  = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);

        }

        // The adapter is built here so it already exists when onCreateView binds it to the list;
        // this needs getUIManager() and getActivity() to be ready at onCreate.
        setupMenuList();
    }

    // 仕向けが日本かつHDD接続時は名前検索ボタンの表示を変える
    private int getMenunAddressNameBtnFeedBack() {
        // Default label. It switches to the name-index label only when the machine destination is
        // "japan" and the HDD state is CONNECT; every other combination keeps this id.
        int titleStringId = R.string.txid_fax_findaddr_btn_find_by_reg_name;
        SmartScanApplication application = ((SmartScanApplication) getUIManager().getSmartAppApplication());
        String destination = application.getMachineStatus().getDestination();
        SmartAppSystem.HddState hddState = getUIManager().getAppService().getSystem().getHddState();
        if ("japan".equals(destination)
                && SmartAppSystem.HddState.CONNECT == hddState) {
            titleStringId = R.string.txid_fax_findaddr_btn_find_by_reg_nameindex;
        }
        return titleStringId;
    }

    /**
     * メニューリストを構築します。
     */
    void setupMenuList() {

        // MenuListAdapter with the b_list01_detail_20 row layout; the items added below decide
        // both the rows and the list height set in onCreateView.
        mAdapter = new MenuListAdapter(getActivity(), R.layout.b_list01_detail_20);

        if (SEARCH_KIND_ADDRESS.equals(mSearchKind)) {
            // Each item id passed to addMenuItem must match a key in mActionMap, because
            // mOnItemClick looks up the tapped item's id there.
            mAdapter.addMenuItem(MENU_ADDRESS_NAME, getMenunAddressNameBtnFeedBack(), 0, 1);
            ScanDestinationSettingDataHolder service = (ScanDestinationSettingDataHolder) getUIManager()
                    .getSmartAppApplication().getDestinationSettingDataHolder();
            // A FOLDER destination kind shows folder search instead of address search; a null
            // holder falls back to address search.
            if (service != null
                    && service.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
                mAdapter.addMenuItem(MENU_ADDRESS_FOLDER, R.string.txid_scan_b_dest_search_addr_folder, 0, 1);
            } else {
                mAdapter.addMenuItem(MENU_ADDRESS_DESTINATION, R.string.txid_scan_b_dest_search_addr_address, 0, 1);
            }
            mAdapter.addMenuItem(MENU_ADDRESS_MULTIPULE, R.string.txid_scan_b_dest_search_addr_multi_cond, 0, 1);
        } else if (SEARCH_KIND_SENDER.equals(mSearchKind)) { // sender 検索時
            mAdapter.addMenuItem(MENU_SENDER_NAME, getMenunAddressNameBtnFeedBack(), 0, 1);
            // The sender menu reuses the address destination action. Under the sender kind that
            // action gets the filter {"hasEmailAddress","sender"} and the field from
            // getAddressType().
            mAdapter.addMenuItem(MENU_ADDRESS_DESTINATION, R.string.txid_scan_b_dest_search_addr_address, 0, 1);
            mAdapter.addMenuItem(MENU_SENDER_MULTIPULE, R.string.txid_scan_b_dest_search_addr_multi_cond, 0, 1);

        }else if (SEARCH_KIND_LDAP.equals(mSearchKind)) { // LDAP検索時
            // LDAP name search always uses the plain name label, not the label chosen by
            // getMenunAddressNameBtnFeedBack.
            mAdapter.addMenuItem(MENU_LDAP_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name, 0, 1);
            mAdapter.addMenuItem(MENU_LDAP_DESTINATION, R.string.txid_scan_b_dest_search_addr_address, 0, 1);
            mAdapter.addMenuItem(MENU_LDAP_MULTIPULE, R.string.txid_scan_b_dest_search_addr_multi_cond, 0, 1);
        }

    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_popup02_1pain_list1, container, false);

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        // Only the exact value "on" turns on LDAP search mode. That mode changes the button layout
        // below and the close animation in closeSelf.
        String ldapSearch = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getLdapSearch();
        if("on".equals(ldapSearch)){
            mIsLdapSearch = true;
        }

        // タイトルの設定
        TextView title = (TextView) rootView.findViewById(R.id.pop_title);
        if (!SEARCH_KIND_LDAP.equals(mSearchKind)) {
            title.setText(R.string.txid_scan_b_dest_menu_search_addr_book);
        } else {
            // LDAP検索の場合はプロパティのタイトルを表示する
            String disp = mLdapProperty[5];
            // If element 5 is null, the title keeps its text from the layout.
            if (disp != null) {
                title.setText(disp);
            }
        }

        // OKボタンの登録
        mOkButton = rootView.findViewById(R.id.pop_ok_back);
        mOkButton.setOnClickListener(mOnClickOk);

        // In LDAP mode the back button appears with the same close listener as OK and is
        // registered through registBackkey, and the OK layout is hidden, so back is the only close
        // control.
        if(mIsLdapSearch){
            mBackButton = rootView.findViewById(R.id.pop_btn_back);
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(mOnClickOk);
            registBackkey(mBackButton);

            rootView.findViewById(R.id.pop_ok_layout).setVisibility(View.GONE);
        }

        // 解除ボタン
        rootView.findViewById(R.id.pop_release_layout).setVisibility(View.GONE);

        // リストの設定
        mList = (ListView) rootView.findViewById(R.id.listview_1row);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClick);

        // タッチ時にリストを再描画する
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Redraws the menu rows when the list touch listener runs this Runnable.
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mListViewOntouchListener != null){
            mListViewOntouchListener.setRunnable(r);
            mList.setOnTouchListener(mListViewOntouchListener);
        }

        // The list height is the item count times 92 pixels, so each row takes 92 pixels; three
        // items give 276. The width wraps its content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, mAdapter.getCount()
                        * (46 + 46));
        mList.setLayoutParams(params);

        return rootView;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Clears the listeners and the adapter set in onCreateView and drops the view references,
        // so the fragment keeps no view after its view is destroyed.
        super.onDestroyView();

        // OKボタンの解除
        mOkButton.setOnClickListener(null);
        mOkButton = null;

        // ListViewの解除
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#getActions()
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#getActionReceiver(jp.co.velralio.advop.smartapp.common.
     * GenericId)
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        return null;
    }

    /**
     * OKボタンのリスナー
     */
    final View.OnClickListener mOnClickOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hidden or disabled buttons are ignored, which matters because the same listener is
            // also set on the back button in LDAP mode.
            if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);

                    closeSelf();
                }
            }
        }
    };

    /**
     * Popup を閉じる
     */
    void closeSelf() {
        // Closes this popup with slide-out in LDAP mode and with the popup-close animation
        // otherwise, matching how the fragment was shown in each mode.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        if(mIsLdapSearch){
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
        }else{
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        }

        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * First filter element for the address kind: "hasFolder" when the destination kind is FOLDER,
     * otherwise "hasEmailAddress".
     */
    String getMailMode() {
        ScanDestinationSettingDataHolder service = (ScanDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        if(service.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER){
            return "hasFolder";
        } else {
            return "hasEmailAddress"; 
        }
    }

    /**
     * Search field passed to ScanSearchFragment for destination and folder searches:
     * "folderNameOrPath" for a FOLDER destination, otherwise "address".
     */
    String getAddressType() {
        ScanDestinationSettingDataHolder service = (ScanDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        if(service.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER){
            return "folderNameOrPath";
        } else {
            return "address";
        }
    }

    /**
     * Menu ids, grouped as 10s for address, 20s for sender and 30s for LDAP. They are the keys of
     * mActionMap and the ids passed to addMenuItem.
     */
    static final int MENU_ADDRESS_NAME = 10;
    static final int MENU_ADDRESS_DESTINATION = 11;
    static final int MENU_ADDRESS_MULTIPULE = 13;
    static final int MENU_ADDRESS_FOLDER = 14;

    static final int MENU_SENDER_NAME = 20;
    static final int MENU_SENDER_REGISTNO = 21;
    static final int MENU_SENDER_MULTIPULE = 22;
    
    static final int MENU_LDAP_NAME = 30;
    static final int MENU_LDAP_DESTINATION = 31;
    static final int MENU_LDAP_MULTIPULE = 32;

    /**
     * メニューのクリックリスナー
     */
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (view.isEnabled() && getUIManager() != null && getUIManager().isTouchable()) {
                getUIManager().setTouchable(false);
                Buzzer.play(0);

                // The item id is narrowed to int to match the SparseArray keys; an id with no
                // entry runs nothing.
                Runnable action = mActionMap.get((int) id);
                if (action != null) {
                    action.run();
                }
            }
        }
    };

    /**
     * メニューの選択時の動作一覧
     */
    final SparseArray<Runnable> mActionMap = new SparseArray<Runnable>() {
        {
            // 名称検索
            put(MENU_ADDRESS_NAME, new Runnable() {
                @Override
                public void run() {
                    // Each Runnable builds its popup when run, so getTag(), getActivity() and
                    // createSearchFilter() use the fragment's state at tap time, not at
                    // construction. Name search passes the fixed field "name".
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanSearchFragment.newInstance(getTag(), createSearchFilter(), "name"));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 送信先検索
            put(MENU_ADDRESS_DESTINATION, new Runnable() {
                @Override
                public void run() {
                    // Destination and folder searches share this code; getAddressType() decides
                    // the field from the current destination kind.
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanSearchFragment.newInstance(getTag(), createSearchFilter(), getAddressType()));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

                }
            });
            // フォルダー検索
            put(MENU_ADDRESS_FOLDER, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanSearchFragment.newInstance(getTag(), createSearchFilter(), getAddressType()));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

                }
            });            
            
            // 複数条件検索
            put(MENU_ADDRESS_MULTIPULE, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    // Composite searches receive mTarget from the arguments instead of this
                    // fragment's tag, together with the same filter.
                    param.put("FRAGMENT",
                            ScanCompositeSearchFragment.newInstance(mTarget, createSearchFilter()));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // ****** SENDER 動作
            // 名称検索
            put(MENU_SENDER_NAME, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanSearchFragment.newInstance(getTag(), createSearchFilter(), "name"));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 登録番号検索
            put(MENU_SENDER_REGISTNO, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    // Searches on the "registrationNumber" field with the usual filter.
                    param.put("FRAGMENT", ScanSearchFragment.newInstance(getTag(), createSearchFilter(),
                            "registrationNumber"));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 複数条件検索
            put(MENU_SENDER_MULTIPULE, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanCompositeSearchFragment.newInstance(mTarget, createSearchFilter()));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // ****** LDAP 動作
            // 名称検索
            put(MENU_LDAP_NAME, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    // LDAP searches take no filter; they receive the target, the field name and
                    // the LDAP property array.
                    param.put("FRAGMENT",
                            ScanLdapSearchFragment.newInstance(mTarget, "name", mLdapProperty));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 送信先検索
            put(MENU_LDAP_DESTINATION, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            ScanLdapSearchFragment.newInstance(mTarget, "address", mLdapProperty));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 複数条件検索
            put(MENU_LDAP_MULTIPULE, new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT",
                            LdapCompositeSearchFragment.newInstance(mTarget, mLdapProperty));
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
        }
    };


    /**
     * Service での検索時のフィルターを作成します。
     * @return 検索フィルター
     */
    String[] createSearchFilter() {
        // Builds the filter from the search kind. Example: the address kind with a FOLDER
        // destination gives {"hasFolder","address","includeGroups"}. The sender kind gives
        // {"hasEmailAddress","sender"}. The ldap kind, or any other kind, gives an empty array,
        // never null.
        String[] strArray = null;
        if (SEARCH_KIND_ADDRESS.equals(mSearchKind)) { // address 検索時
            strArray = new String[3];
            strArray[0] = this.getMailMode();
            strArray[1] = "address";
            strArray[2] = "includeGroups";
        } else if (SEARCH_KIND_SENDER.equals(mSearchKind)) { // sender 検索時
            strArray = new String[2];
            strArray[0] = "hasEmailAddress";
            strArray[1] = "sender";
        } else {
            strArray = new String[0];
        }
        return strArray;
    }

}
