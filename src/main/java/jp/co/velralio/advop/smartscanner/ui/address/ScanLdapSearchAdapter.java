/*
 * Shows LDAP search results as a selectable list and keeps each selection in step with the shared
 * scan destination setting. Toggling a row runs limit checks against
 * ScanDestinationSettingDataHolder, optionally runs a certificate confirmation, and then records
 * the entry in mTempLdapEntry, keyed by email address, and in the destination setting. Entries
 * that wait on a certificate confirmation are parked in mSelectEntry until
 * LdapComfirmManager.upDate completes them. Search results pass through checkSearchLdapResult,
 * which turns error codes into UI messages. Each row's detail button opens a popup fragment built
 * from parallel title and value lists.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetLdapEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

/**
 * Selection state rests on email addresses, so two search results with the same address are
 * selected or cleared together.
 */
public class ScanLdapSearchAdapter extends LdapSearchAdapter {

    private static final String TAG = "SS:AD:LDAP";

    // LDAP詳細画面項目リストの見出し文字列リソースID
    private static final int[] DETAIL_LDAP_TITLE_IDS = {
            R.string.txid_scan_b_dest_search_addr_multi_cond_name,
            R.string.txid_scmn_t_searchitem_faxnumber,
            R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr,
            R.string.txid_scan_b_dest_search_addr_multi_cond_company_name,
            R.string.txid_scan_b_dest_search_addr_multi_cond_depart_name
    };

    /**
     * Created lazily by createComfirmManager on the first selection attempt that passes the limit
     * check, then reused; until then comfirmNextMessage does nothing.
     */
    LdapComfirmManager mComfirmManager = null;

    /**
     * Holds the entry waiting for certificate confirmation. upDate consumes it and resets it to
     * null, and a refused limit check also clears it.
     */
    LdapEntry mSelectEntry = null;

    /**
     * Keeps the constructor's UIManager; the detail button listener reads this field, while the
     * other methods use mUIManager.
     */
    UIManager mManager;

    public ScanLdapSearchAdapter(Activity act, UIManager uiManager, List<LdapEntry> ldap) {
        super(act, uiManager, ldap);
        mManager = uiManager;
    }

    /**
     * Returns mAcquiredNumber as maintained by the base search adapter.
     */
    public int getEntryCount() {
        return mAcquiredNumber;
    }

    /**
     * Counts distinct destinations across the shared setting and the pending LDAP selections. For
     * example, a setting with folder id A, mail id A, one LDAP item x@ and one manual item, plus
     * temp entries x@ and y@, gives 1 + 1 + 2 + 1 = 5.
     */
    public int getSelectCount() {
        // 選択済件数を取得。
        List<String> folderEntryIdList = new ArrayList<>();
        List<String> mailEntryIdList = new ArrayList<>();
        List<String> ldapList = new ArrayList<>();
        int manualCount = 0;
        ScanDestinationSettingDataHolder destSetting =
                (ScanDestinationSettingDataHolder)mManager.getSmartAppApplication().getDestinationSettingDataHolder();
        // The destination setting is shared application state, so the walk over its items runs
        // under its lock.
        synchronized (destSetting.getDestinationLock()) {
            for (DestinationSettingItem item : destSetting.getDestinationSetting().getItems()) {
                if (item instanceof AddressbookDestinationSetting) {
                    AddressbookDestinationSetting address = (AddressbookDestinationSetting) item;
                    // 複数選択時のケア
                    if (address.getEntryList() != null) {
                        for (String entryId : address.getEntryList()) {
                            if (AddressbookDestinationSetting.DestinationKind.FOLDER == address.getDestinationKind()) {
                                if (!folderEntryIdList.contains(entryId)) {
                                    folderEntryIdList.add(entryId);
                                }
                            } else if (AddressbookDestinationSetting.DestinationKind.MAIL == address.getDestinationKind()) {
                                if (!mailEntryIdList.contains(entryId)) {
                                    mailEntryIdList.add(entryId);
                                }
                            }
                        }
                    } else {
                        if (AddressbookDestinationSetting.DestinationKind.FOLDER == address.getDestinationKind()) {
                            if (!folderEntryIdList.contains(address.getEntryId())) {
                                folderEntryIdList.add(address.getEntryId());
                            }
                        } else if (AddressbookDestinationSetting.DestinationKind.MAIL == address.getDestinationKind()) {
                            if (!mailEntryIdList.contains(address.getEntryId())) {
                                mailEntryIdList.add(address.getEntryId());
                            }
                        }
                    }
                } else if (item instanceof LdapDestinationSetting) {
                    LdapDestinationSetting ldap = (LdapDestinationSetting) item;
                    // LDAP items from the setting are identified by mail address, which is the
                    // same key mTempLdapEntry uses.
                    ldapList.add(ldap.getMailAddress());
                } else {
                    // Every item that is neither an address book nor an LDAP setting counts as
                    // one, with no de-duplication.
                    manualCount++;
                }
            }
        }
        // 一時保管用のLDAPエントリも加味する
        for (String key : mTempLdapEntry.keySet()) {
            LdapEntry entry = mTempLdapEntry.get(key);
            if (!ldapList.contains(entry.getEmailAddress())) {
                ldapList.add(entry.getEmailAddress());
            }
        }
        return (folderEntryIdList.size() + mailEntryIdList.size() + ldapList.size() + manualCount);
    }

    /**
     * Tear-down here only cancels any LDAP search that is still running.
     */
    public void destory() {
        cancelSearchLdap();
    }

    /**
     * The array's order follows the map's values() iteration, not the search result order.
     */
    public LdapEntry[] getSelectEntries() {
        Collection<LdapEntry> val = mTempLdapEntry.values();
        return val.toArray(new LdapEntry[mTempLdapEntry.size()]);
    }

    /**
     * Returns true only when the entry is selected right away. It returns false when the entry is
     * deselected, when the holder refuses it, or when selection is deferred until certificate
     * confirmation finishes in upDate.
     */
    public boolean toggleSelectedItem(int position) {
        // 戻り値：選択した場合、true／選択できなかった場合false
        boolean ret = false;
        LdapEntry entry = getItem(position);
        if (entry != null) {
            // An already selected entry is cleared from both the pending map and the shared
            // setting, then the list is redrawn to drop its highlight.
            if (mTempLdapEntry.containsKey(entry.getEmailAddress())) {
                // 選択済み
                // 共通設定から削除
                mTempLdapEntry.remove(entry.getEmailAddress());
                removeLdapItem(entry);
                notifyDataSetChanged();
                ret = false;
            } else {
                // 共通設定に追加可能かチェック
                ScanDestinationSettingDataHolder destHolder =
                    (ScanDestinationSettingDataHolder) (((SmartScanApplication) mUIManager
                        .getSmartAppApplication()).getDestinationSettingDataHolder());
                DestinationSettingItem item =
                    ScanDestinationSettingDataHolder.createLdapDestinationSetting(entry,
                            AddressbookDestinationSetting.MailToCcBcc.TO);
                // The candidate item is only checked here and not yet added. A nonzero code means
                // refusal and is turned into a message by the holder.
                int checkResult = destHolder.checkAddLdapDestSettingItem(item);
                if (checkResult != 0) {
                    // When the holder returns no message for the code, the refusal is silent but
                    // the entry is still not selected.
                    Message disp = destHolder.dispCheckDestNumResult(checkResult);
                    if (disp != null) {
                        ParamSet msgParam = new ParamSet();
                        msgParam.put("ORIGINAL_MSG", disp.getMessage());
                        msgParam.put("ORIGINAL_ADDINFO_KEY", disp.getAdditionalInfo());
                        mUIManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
                    }
                    // Clearing the parked entry keeps a later upDate from adding an entry the user
                    // could not select.
                    mSelectEntry = null;
                    ret = false;
                } else {
                    // 追加前は証明書Check 必要
                    LdapComfirmManager manager = createComfirmManager();
                    // When this returns false the entry is added at once. Otherwise it is parked,
                    // and LdapComfirmManager.upDate adds it after confirmation.
                    if (!manager.comfirmCertification()) {
                        // 証明書Checkなし
                        selectLdapEntry(entry);
                        ret = true;
                    } else {
                        // 証明書Checkします。
                        setSelectEntry(entry);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Removes only the first LDAP item whose mail address matches the entry. A null address on an
     * item never matches.
     */
    private void removeLdapItem(LdapEntry entry) {
        // LDAP選択解除
        if (mUIManager != null) {
            ScanDestinationSettingDataHolder destHolder =
                (ScanDestinationSettingDataHolder) (((SmartScanApplication) mUIManager
                    .getSmartAppApplication()).getDestinationSettingDataHolder());
            // The lock guards the shared setting while the matching item is removed from it.
            synchronized (destHolder.getDestinationLock()) {
                DestinationSetting destSetting = destHolder.getDestinationSetting();
                for (DestinationSettingItem item : destSetting.getItems()) {
                    if (item instanceof LdapDestinationSetting) {
                        LdapDestinationSetting ldap = (LdapDestinationSetting) item;
                        if (ldap.getMailAddress() != null && ldap.getMailAddress().equals(entry.getEmailAddress())) {
                            destSetting.remove(ldap);
                            // Stopping right after remove keeps the for-each loop from running on
                            // over the list it just changed.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a UIManager exists and the holder accepts the item. On refusal, the
     * holder's message is posted as in toggleSelectedItem.
     */
    private boolean addLdapItem(LdapEntry entry) {
        // カレントLDAP選択
        boolean ret = false;
        if (mUIManager != null) {
            ret = true;
            ScanDestinationSettingDataHolder destHolder =
                (ScanDestinationSettingDataHolder) (((SmartScanApplication) mUIManager
                    .getSmartAppApplication()).getDestinationSettingDataHolder());
            DestinationSettingItem addItem =
                ScanDestinationSettingDataHolder.createLdapDestinationSetting(entry,
                        AddressbookDestinationSetting.MailToCcBcc.TO);
            // Unlike checkAddLdapDestSettingItem, this call adds the item, so a zero result means
            // it is now in the shared setting.
            int checkResult = destHolder.addLdapDestinationSettingItem(addItem);
            if (checkResult != 0) {
                ret = false;
                Message disp = destHolder.dispCheckDestNumResult(checkResult);
                if (disp != null) {
                    ParamSet msgParam = new ParamSet();
                    msgParam.put("ORIGINAL_MSG", disp.getMessage());
                    msgParam.put("ORIGINAL_ADDINFO_KEY", disp.getAdditionalInfo());
                    mUIManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
                }
            }
        }
        return ret;
    }

    /**
     * Delegates to the base adapter's search; its outcome is judged in checkSearchLdapResult.
     */
    public void search(LdapServerInfo ldapProperty, LdapSearchCondition[] conditions,
            List<String> filter) {
        executeLdapSearch(ldapProperty, conditions, filter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // RTL adjustment is applied only when a row is first inflated, because recycled rows keep
        // their adjusted layout.
        if (null == convertView) {
            convertView =
                    mActivity.getLayoutInflater().inflate(R.layout.smartscan_search_item, parent, false);
            // 検索結果リスト項目レイアウトのRTL対応
            LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.txt_disp));
        }

        View background = convertView.findViewById(R.id.img_background);
        NoWordWrapTextView display = (NoWordWrapTextView) convertView.findViewById(R.id.txt_disp);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_service);

        View detail = convertView.findViewById(R.id.btn_detail);
        // The position tag is reset on every bind because a recycled row can now show a different
        // entry. The detail listener reads the row from this tag.
        detail.setTag(Integer.valueOf(position));
        detail.setOnClickListener(mDetailOnClickListener);

        LdapEntry entry = getItem(position);
        // With a null entry, the recycled row keeps its previous text, icon and highlight.
        if (entry != null) {
            // The highlight follows mTempLdapEntry, so toggleSelectedItem and selectLdapEntry call
            // notifyDataSetChanged to refresh it.
            if (isSelectedItem(entry)) {
                background.setSelected(true);
            } else {
                background.setSelected(false);
            }
            display.setTextWithWrap(entry.getName());
            icon.setImageDrawable(ImageResource.getImageDrawable(
                    icon, mActivity.getResources(), R.raw.icon_service_mail));
        }

        return convertView;
    }

    /**
     * Uses the email address, the same key used by toggleSelectedItem and selectLdapEntry.
     */
    protected boolean isSelectedItem(LdapEntry entry) {
        return mTempLdapEntry.containsKey(entry.getEmailAddress());
    }

    @Override
    public LdapEntry getItem(int position) {
        // Reads straight from the base adapter's mGetLdapEntry by position.
        return mGetLdapEntry.get(position);
    }

    /**
     * Returns the single cached manager, so later selections and comfirmNextMessage share one
     * confirmation state.
     */
    private LdapComfirmManager createComfirmManager() {
        // 証明書確認マネージャーの生成
        if (mComfirmManager == null) {
            mComfirmManager = new LdapComfirmManager(mActivity, mUIManager);
        }
        return mComfirmManager;
    }

    private LdapComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    private void setSelectEntry(LdapEntry entry) {
        mSelectEntry = entry;
    }

    private LdapEntry getSelectEntry() {
        return mSelectEntry;
    }

    /**
     * Ignores null, which lets upDate call it even when no entry is parked. The map is updated and
     * the list redrawn after addLdapItem runs.
     */
    public void selectLdapEntry(LdapEntry entry) {
        if (entry != null) {
            addLdapItem(entry);
            mTempLdapEntry.put(entry.getEmailAddress(), entry);
            notifyDataSetChanged();
        }
    }

    /**
     * Advances the certificate confirmation dialog sequence; before any manager has been created
     * this does nothing.
     */
    public void comfirmNextMessage() {
        // 証明書確認の次のメッセージを表示させる
        LdapComfirmManager comfirm = getComfirmManager();
        if (comfirm != null) {
            comfirm.comfirmCertNextMessage();
        }
    }

    /**
     * Returns true only for the success code. Failure codes become an error message and a false
     * result, while a success that hit the search limit still returns true after an informational
     * message.
     */
    @Override
    protected boolean checkSearchLdapResult(ParamSet result) {

        boolean ret = true;

        // 検索結果文字列の取得
        String SearchRes = result.getString("LDAP_SEARCH_RESULT", "LDAP_SEARCH_RESULT_CNT_ERR");
        // 取得結果が正常系の文字列でなければ、エラー
        if (!SearchRes.equals("LDAP_SEARCH_RESULT_SUCCEES")) {
            ParamSet param = new ParamSet();

            // エラーメッセージ
            String msgId = MessageId.MSG_SCN_LDAP_SERVER_CONNECT_FAILED.toString();

            // タイムアウト
            if (SearchRes.equals("LDAP_SEARCH_RESULT_TIME_OUT")) {
                msgId = MessageId.MSG_SCN_EXCEEDED_TIME_LIMIT_LDAP_SEARCH.toString();
            }
            // 認証エラー
            else if (SearchRes.equals("LDAP_SEARCH_RESULT_AUTH_ERR")) {
                msgId = MessageId.MSG_SCN_LDAP_SERVER_AUTH_FAILED.toString();
            }
            // パーミッションエラー
            else if (SearchRes.equals("LDAP_SEARCH_RESULT_PERMISSION_DENIED")) {
                msgId = MessageId.MSG_SCN_LDAP_SERVER_PERMISSION_DENIED.toString();
            }

            // エラーメッセージ表示
            param.put("ORIGINAL_MSG", msgId);
            mUIManager.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

            ret = false;
        } else {
            // 検索エントリの取得
            GetLdapEntryListResponseBody body =
                    (GetLdapEntryListResponseBody) result.get("LDAP_SEARCH_MAP");

            // A success without a response body returns true with no message.
            if (body != null) {
                // 検索結果オーバーフラグの取得
                Boolean over = body.getOverUpperLimit();

                // A null over-limit flag is treated as not exceeded.
                if (over != null && over) {
                    ParamSet param = new ParamSet();

                    param.put("ORIGINAL_MSG",
                            MessageId.MSG_SCN_DISP_EXCEEDED_MAX_SEARCH_RESULT.toString());

                    mUIManager.sendUIEvent(new UIEvent(mActivity,
                            ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                }
            }

        }
        // Equivalent to returning ret.
        if (ret) {
            return true;
        }
        return false;
    }

    /**
     * LDAP詳細画面項目リストの見出しのリスト取得(優先)
     * @return 取得結果
     */
    private ArrayList<String> getTitleList() {
        // LDAP詳細画面項目リストの見出しのリスト
        ArrayList<String> list = new ArrayList<String>();
        // 優先表示項目
        for (int titleId: DETAIL_LDAP_TITLE_IDS) {
            // The five fixed headings come first, in the same order as the five fixed values added
            // in getValueList.
            list.add(mActivity.getResources().getString(titleId));
        }
        // 連携表示項目設定を追加
        for (String title : mAttributesDisplayName) {
            // Empty display names are skipped here and in getValueList, so titles and values stay
            // aligned by index.
            if (!title.isEmpty()) {
                list.add(title);
            }
        }
        return list;
    }

    /**
     * LDAP詳細画面項目リストのリスト取(優先)
     * @param entry LdapEntry
     * @return 取得結果
     */
    private ArrayList<String> getValueList(LdapEntry entry) {
        // LDAP詳細画面項目リストのリスト
        ArrayList<String> list = new ArrayList<String>();
        // 優先表示項目
        list.add(entry.getName());
        list.add(entry.getFaxNumber());
        list.add(entry.getEmailAddress());
        list.add(entry.getCompanyName());
        list.add(entry.getDepartmentName());

         // ＬＤＡＰ表示連携項目 (only those with a display name, as in getTitleList)
        String[] attributes = {entry.getAttribute1(), entry.getAttribute2(), entry.getAttribute3()};
        // Attribute i pairs with mAttributesDisplayName[i]. For names {"Title", "", "Room"},
        // attribute1 and attribute3 are added, matching the titles "Title" and "Room" from
        // getTitleList.
        for (int i = 0; i < attributes.length; i++) {
            if (!mAttributesDisplayName[i].isEmpty()) {
                list.add(attributes[i]);
            }
        }
        return list;
    }

    /**
     * 証明書IF
     */
    private class LdapComfirmManager extends CertificationManager {
        /**
         * Passes the activity and UI manager to CertificationManager along with the fixed argument
         * 7.
         */
        public LdapComfirmManager(Activity act, UIManager manager) {
            super(act, manager, 7);
        }

        /**
         * Called back once certificate confirmation completes. It adds the parked entry, then
         * clears it so a repeated callback adds nothing.
         */
        @Override
        protected void upDate() {
            LdapEntry addEntry = getSelectEntry();
            selectLdapEntry(addEntry);
            setSelectEntry(null);
        }
    }

    /**
     * 詳細ボタン押下時の処理
     */
    private View.OnClickListener mDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Touch is switched off before the popup is built, so repeated taps cannot open
            // several detail windows.
            if (mManager != null && mManager.isTouchable()) {
                mManager.setTouchable(false);
                // The position comes from the tag that getView set on this button.
                int position = (Integer)v.getTag();

                LdapEntry entry = getItem(position);
                if (entry != null) {
                    // クリック音出力
                    Buzzer.play(0);
                    // The title and value lists are built in the same order, so each heading lines
                    // up with its entry value in the detail fragment.
                    Fragment fragment = SearchDetailFragment.newInstance(
                            getTitleList(),
                            getValueList(entry));
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", fragment);
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
                    // The fragment is shown as a popup window with a slide-in animation through
                    // the UI event channel.
                    mManager.sendUIEvent(new UIEvent(
                            mActivity, UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            }
        }
    };

}
