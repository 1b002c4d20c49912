/*
 * Shows a popup list of one-touch scan job history entries and lets the user load an entry, toggle
 * its favorite flag or open its detail popup. onCreateView builds the views and then calls
 * updateJobHistoryList, which either shows guidance that the feature is unavailable or runs
 * GetJobHistoryListCommand through the app service. That command and
 * UpdateJobHistoryFavoriteCommand both pass the decoded JSON result to setJobHistoryList, which
 * rebuilds the adapter with favorites first, then a separator row, then the rest, and sizes the
 * list to fit. Each user action turns UI-manager touchability off to block repeat taps, and the
 * favorite command's callbacks turn it back on. Two UI events, routed through mScanUIEventMap,
 * reload the list or close the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.DateUtil;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class OneTouchJobHistoryListFragment extends SmartAppFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Limit on history entries; setJobHistoryList greys out adding favorites once the favorite
     * count reaches one less than this value, which is 9.
     */
    private final static int MAX_HISTORY_COUNT = 10;

    private HistoryListAdapter mAdapter;
    private View mBtnSettings;
    private ListView mListView;
    private ScrollView mScroll;
    private View mProgress;
    private TextView mTopGuidance;
    private View mLayoutGuidance;
    /**
     * Controls whether the favorite button on a non-favorite row is enabled; setJobHistoryList
     * recomputes it on each rebuild, and the adapter reads it when binding rows.
     */
    private boolean mIsEnableFavorite = true;

    /**
     * Row height in pixels, used by setJobHistoryList to compute the list's total height.
     */
    private final static int LIST_ITEM_HIGHT = 128;
    /**
     * Subtracted once from the total height when there is no separator row.
     */
    private final static int LIST_ITEM_MARGIN = 12;
    /**
     * Added to the total height in place of the separator row's own height when a separator is
     * present.
     */
    private final static int LIST_ITEM_SEPARATOR_MARGIN = 25;
    /**
     * Milliseconds between highlighting a tapped row and sending the load event and closing the
     * popup.
     */
    private final int DELAY_FOR_CLOSE_LIST = 300;

    public static Fragment newInstance() {
        Fragment f = new OneTouchJobHistoryListFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; this class reads no arguments from it.
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_com15_history_list, container, false);

        TextView title = (TextView) view.findViewById(R.id.txt_window_title);
        title.setText(R.string.txid_s_scan_job_history_list_title);

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        mBtnSettings = view.findViewById(R.id.btn_settings);
        mBtnSettings.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.list_settings);
        mScroll = (ScrollView) view.findViewById(R.id.scroll_view);

        // The adapter must exist before updateJobHistoryList runs below, because a finished fetch
        // fills it through setJobHistoryList.
        mAdapter = new HistoryListAdapter(getActivity().getApplicationContext(), new ArrayList<UiData>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mProgress = view.findViewById(R.id.layout_progress);
        mTopGuidance = (TextView) view.findViewById(R.id.txt_top_guidance);

        mLayoutGuidance = view.findViewById(R.id.layout_guidance);

        registBackkey(btnClose);

        AuthSettingDataHolder auth = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        // The settings popup is offered only to a logged-in user.
        if (!auth.isLoginState()) {
            mBtnSettings.setVisibility(View.GONE);
        }

        // This call comes after every view is looked up, because it toggles mProgress, mScroll and
        // the guidance views and may start the fetch command, whose constructor shows mProgress.
        updateJobHistoryList();

        if (getUIManager() != null) {
            getUIManager().hideOptionMenu();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Buzzer.play(0);
        ParamSet param = new ParamSet();

        switch (v.getId()) {
        case R.id.btn_settings:
            // Blocks further taps while the settings popup opens; this class does not restore
            // touch on this path.
            getUIManager().setTouchable(false);
            param.put("FRAGMENT", OneTouchJobSettingFragment.newInstance());
            param.put("TRANSPARENT", false);
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
            break;

        case R.id.btn_close:
            closeSelf();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getUIManager() != null) {
            // The touchable check stops a second tap before the delayed close runs; touch is not
            // restored here because the popup then closes.
            if (getUIManager().isTouchable()) {
                getUIManager().setTouchable(false);
                Buzzer.play(0);
                final UiData data = mAdapter.getItem(position);
                // Marking the row selected highlights it on the next bind and also tells onDetach
                // that a job is being loaded, so ALL_WAIT_CLEAR is not broadcast.
                data.selected = true;
                mAdapter.notifyDataSetChanged();

                // The Handler is bound to the calling thread's looper, so the Runnable runs on the
                // UI thread after DELAY_FOR_CLOSE_LIST milliseconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ParamSet param = new ParamSet();
                        // The load event receives the history id and the same formatted date-time
                        // text that the row displays.
                        param.putString("INFO_ONETOUCH_JOB_HISTORY_ID", data.infoId);
                        param.putString("INFO_JOB_START_TIME", data.datetime);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_LOAD_JOBHISTORY, param));

                        closeSelf();
                    }
                }, DELAY_FOR_CLOSE_LIST);
            }
        }
    }

    /**
     * Asks the UI manager to close this popup with the popup-close animation; the close button,
     * item selection and the personal-information event all use it.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", OneTouchJobHistoryListFragment.this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    // データの設定
    @SuppressWarnings("unchecked")
    private void setJobHistoryList(List<Object> jobHistoryList) {
        // Results that arrive while the fragment is being removed are dropped, so the views of a
        // leaving fragment are left alone.
        if (!isRemoving()) {

            // The list is rebuilt from scratch each time; the favorite command calls this method
            // again after every toggle.
            mAdapter.clear();

            List<UiData> favoriteList = new ArrayList<>();
            List<UiData> normalList = new ArrayList<>();
            DateUtil dateutil = new DateUtil(getResources(), ((SmartScanApplication) getUIManager()
                    .getSmartAppApplication()).getMachineStatus().getDestination());

            ScanJobSettingDataHolder settingDataHolder = (ScanJobSettingDataHolder) getUIManager()
                    .getSmartAppApplication()
                    .getJobSettingHolder();

            // The decoded JSON is expected to be a list whose first element is itself the list of
            // history entries, each entry a map.
            List<Object> listData = (List<Object>) jobHistoryList.get(0);

            // 画面には逆順に表示する
            Collections.reverse(listData);

            for (Object job : listData) {

                Map<String, Object> item = (Map<String, Object>) job;

                Map<String, Object> info = (Map<String, Object>) item.get("disp_data");
                // An entry without disp_data is skipped and never shown.
                if (info == null) {
                    continue;
                }

                UiData column = new UiData(UiData.TYPE.VALID_DATA);
                column.infoId = (String) item.get("no");
                // favorite_info must be present, because the Boolean is unboxed into the primitive
                // favorite field.
                column.favorite = (Boolean) item.get("favorite_info");

                String dateString = (String) item.get("date");

                // The date field is a numeric string handed to DateUtil; the two parts of the
                // returned pair are joined with a space to form the row's date-time text.
                Pair<String, String> result = dateutil.getTimeFromUTC(Long.valueOf(dateString), 3, 3);
                column.datetime = result.first + " " + result.second;

                String colorString = (String) info.get("color");
                // The color string selects both the feedback icon, from the holder's color list,
                // and the label, from COLOR_VALUE_MAP; it must be one of that map's nine keys,
                // because the label is unboxed into an int field.
                ScanSettingData color = settingDataHolder.searchScanSettingData(settingDataHolder.getAllColorList(),
                        colorString);
                column.color = COLOR_VALUE_MAP.get(colorString);
                column.colorIcon = color.getFeedbackIconResId();

                String fileFormatStr = (String) info.get("file_format");
                boolean multiPageFormat = (boolean) info.get("multi_page_format");
                // The file format and the multi-page flag together select a file setting, whose
                // feedback text id is then translated into a history-list label. For example,
                // single PDF and multi PDF both become the same PDF label.
                ScanSettingData data = settingDataHolder.searchLoadDataFile(fileFormatStr, multiPageFormat,
                        settingDataHolder.getAllFileSettingList());
                column.fileFormat = FILE_FORMAT_VALUE_MAP.get(data.getFeedbackTextResId());
                column.fileFormatIcon = data.getFeedbackIconResId();
                column.name = (String) info.get("dest_name");

                // 宛先種別に応じたアイコンを選択する
                String destKind = (String) info.get("dest_kind");
                String entryKind = (String) info.get("entry_kind");
                // smime_encryption is optional and counts as false when the key is absent.
                boolean smimeEncryption = false;
                if (info.containsKey("smime_encryption")) {
                    smimeEncryption = (Boolean) info.get("smime_encryption");
                }
                // For a mail destination, a group entry gets the mail-group icon, otherwise S/MIME
                // gets the secure-mail icon, otherwise the plain mail icon. Any other destination
                // kind gets the folder-group icon for groups and the folder icon otherwise.
                if (AddressbookDestinationSetting.DestinationKind.MAIL.toString().equals(destKind)) {
                    if (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind.GROUP.toString()
                            .equals(entryKind)) {
                        column.destIcon = R.raw.icon_service_mailgroup;
                    } else if (smimeEncryption) {
                        column.destIcon = R.raw.icon_service_mailsecure;
                    } else {
                        column.destIcon = R.raw.icon_service_mail;
                    }
                } else if (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind.GROUP.toString()
                        .equals(entryKind)) {
                    column.destIcon = R.raw.icon_service_foldergroup;
                } else {
                    column.destIcon = R.raw.icon_service_folder;
                }

                // The count of other destinations is kept as a string; the adapter hides the count
                // label only when the value is exactly "0".
                column.destCnt = (String) info.get("dest_other_cnt");

                // Entries are split so that favorites are listed ahead of the rest; each group
                // keeps the reversed order.
                if (column.favorite) {
                    favoriteList.add(column);
                } else {
                    normalList.add(column);
                }
            }

            // データの設定
            mAdapter.addAll(favoriteList);

            boolean isSeparator = false;
            // A separator row is added only when both groups are non-empty; isSeparator records
            // this for the height calculation below.
            if (favoriteList.size() > 0 && normalList.size() > 0) {
                mAdapter.add(DMYITEM_SEPARATOR);
                isSeparator = true;
            }

            // The flag is reassigned on every rebuild, so dropping below the limit re-enables the
            // buttons on the next reload.
            if (favoriteList.size() >= (MAX_HISTORY_COUNT - 1)) {
                // お気に入りが９件以上ある場合は、お気に入り登録はグレーアウトとする
                mIsEnableFavorite = false;
            } else {
                mIsEnableFavorite = true;
            }

            mAdapter.addAll(normalList);

            // リストの高さをセットする
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            // Example: 2 favorites, a separator and 3 other rows give a count of 6, so the height
            // is 5 * 128 + 25 = 665. Four rows with no separator give 4 * 128 - 12 = 500.
            if (isSeparator) {
                // セパレータがある場合
                params.height = (mAdapter.getCount() - 1) * LIST_ITEM_HIGHT + LIST_ITEM_SEPARATOR_MARGIN;
            } else {
                // セパレータがない場合
                params.height = mAdapter.getCount() * LIST_ITEM_HIGHT - LIST_ITEM_MARGIN;
            }

            mListView.setLayoutParams(params);
            mAdapter.notifyDataSetChanged();

            // ガイダンスの設定
            if (mAdapter.getCount() == 0) {
                // An empty result shows only the middle guidance line, with the no-history text,
                // and leaves mScroll's visibility unchanged.
                mLayoutGuidance.setVisibility(View.VISIBLE);
                setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance1), -1);
                setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance2),
                        R.string.txid_scmn_t_not_exist_job_history_guidance);
                setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance3), -1);
                mTopGuidance.setVisibility(View.GONE);

            } else {
                // mScroll is made visible only here, after a non-empty load; updateJobHistoryList
                // checks its visibility to decide whether to fetch.
                mTopGuidance.setVisibility(View.VISIBLE);
                mScroll.setVisibility(View.VISIBLE);
            }
            // The progress view is hidden in both branches once the list is rebuilt.
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected GenericId[] getActions() {
        // These ids match the keys of mScanUIEventMap, where getActionReceiver looks up each
        // action.
        GenericId[] ids = {
                ScanUIEventId.UIEVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
                ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT, };
        return ids;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any action that is not a key in the map.
        return mScanUIEventMap.get(action);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // ALL_WAIT_CLEAR is broadcast only when no row is selected, meaning the popup closed
        // without onItemClick starting a load.
        boolean bAllWaitClear = true;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UiData item = mAdapter.getItem(i);
            if (item.selected) {
                bAllWaitClear = false;
                break;
            }
        }

        if (bAllWaitClear) {
            getActivity().sendBroadcast(new Intent("ALL_WAIT_CLEAR"));
        }

        if (getUIManager() != null) {
            // Counterpart of the hideOptionMenu call in onCreateView.
            getUIManager().upDateOptionMenu();
        }
    }

    /**
     * Sends the favorite toggle built by onFavoritesClick and redraws the whole list from the job
     * list returned in the results.
     */
    private class UpdateJobHistoryFavoriteCommand extends SmartAppCommand {

        public UpdateJobHistoryFavoriteCommand(ParamSet parameter) {
            super(SmartAppCmdId.REQUEST_UPDATE_JOBHISTORY_FAVORITE, parameter);
            // Progress appears as soon as the command object is constructed, before executeCommand
            // runs it.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onExecuted() {
            String jobListData = getResults().getString("INFO_ONETOUCH_JOB_LIST_DATA", "");

            List<Object> infoList = GenericJsonDecoder.decodeToList(jobListData);
            setJobHistoryList(infoList);

            // Restores the touchability that onFavoritesClick turned off.
            getUIManager().setTouchable(true);
        }

        @Override
        protected void onAborted() {
            // The error message event is skipped while the fragment is being removed, but touch is
            // restored in either case.
            if (!isRemoving()) {
                mProgress.setVisibility(View.GONE);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, getResults()));
            }
            getUIManager().setTouchable(true);
        }
    }

    /**
     * Fetches the job list for the first load and for state-change reloads; unlike the favorite
     * command, it never changes touchability.
     */
    private class GetJobHistoryListCommand extends SmartAppCommand{

        public GetJobHistoryListCommand() {
            super(SmartAppCmdId.REQUEST_GET_JOBHISTORY_LIST);
            // "処理中"画面の表示
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onExecuted() {
            String jobListData = getResults().getString("INFO_ONETOUCH_JOB_LIST_DATA", "");

            List<Object> infoList = GenericJsonDecoder.decodeToList(jobListData);
            setJobHistoryList(infoList);
        }

        @Override
        protected void onAborted() {

            if (!isRemoving()) {
                mProgress.setVisibility(View.GONE);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, getResults()));
            }
        }
    }

    /**
     * Chooses between showing unavailable-guidance and fetching, based on the one-touch job state
     * reported by SmartScanPersonalize.
     */
    private void updateJobHistoryList() {
        SmartScanPersonalize personalize = ((SmartScanService) getUIManager().getAppService())
                .getSmartScanPersonalize();

        AuthSettingDataHolder auth = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

        // OFF shows three guidance lines, and the last two differ for logged-out and logged-in
        // users. The four ON variants may fetch, and any other state leaves the views unchanged.
        switch (personalize.getOneTouchJobState()) {
        case OFF:
            // 利用できない旨のガイダンスを表示する
            mTopGuidance.setVisibility(View.GONE);
            mLayoutGuidance.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mScroll.setVisibility(View.GONE);
            TextView guidance1 = (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance1);
            TextView guidance2 = (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance2);
            TextView guidance3 = (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance3);
            setGuidanceText(guidance1, R.string.txid_scmn_t_cannot_use_job_history_guidance_1);

            if (!auth.isLoginState()) {
                setGuidanceText(guidance2, R.string.txid_scmn_t_cannot_use_job_history_guidance_2);
                setGuidanceText(guidance3, R.string.txid_scmn_t_cannot_use_job_history_guidance_3);
            } else {
                setGuidanceText(guidance2, R.string.txid_scmn_t_need_setting_to_use_job_history_guidance_2);
                setGuidanceText(guidance3, R.string.txid_scmn_t_need_setting_to_use_job_history_guidance_3);
            }
            break;

        case ON:
        case ON_STARTUP:
        case ON_SHORTCUT:
        case ON_STARTUP_SHORTCUT:
            mTopGuidance.setVisibility(View.VISIBLE);
            mLayoutGuidance.setVisibility(View.GONE);
            // Fetches only while the list is hidden, so a state-change event that arrives while a
            // loaded list is showing does not reload it.
            if (mScroll.getVisibility() == View.GONE) {
                getUIManager().getAppService().executeCommand(new GetJobHistoryListCommand());
            }
            break;
        default:
            break;
        }
    }

    private void setGuidanceText(TextView guidance, int resId) {
        // A resId of -1 hides the view instead of setting its text.
        if (resId != -1) {
            guidance.setVisibility(View.VISIBLE);
            guidance.setText(resId);
        } else {
            guidance.setVisibility(View.GONE);
        }
    }

    // ***************************************************************************
    // アダプタクラス
    // ***************************************************************************
    public class HistoryListAdapter extends ArrayAdapter<UiData> {
        /**
         * Inflater taken from the context passed in, used for both row layouts.
         */
        private LayoutInflater inflater;

        public HistoryListAdapter(Context context, List<UiData> categorys) {
            super(context, 0, categorys);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // There is one view type per UiData.TYPE, so ListView recycles separator rows and data
            // rows separately and getValidDataView never receives a separator view.
            return UiData.TYPE.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            UiData data = getItem(position);
            // The enum ordinal falls in the range 0 to getViewTypeCount() - 1, which is the range
            // ListView requires.
            return data.type.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UiData data = getItem(position);

            View view = null;
            if (data.isSeparator()) {
                view = getSeparatorView(position, convertView, parent);
            } else {
                view = getValidDataView(position, convertView, parent);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            UiData data = getItem(position);
            // Only data rows are enabled, so the separator cannot be clicked and onItemClick
            // receives only real entries.
            return data.isValid();
        }

        public View getValidDataView(int position, View convertView, ViewGroup parent) {
            View view = convertView; // View の再利用（new するのは重いので）
            final UiData data = getItem(position);

            // Click listeners and the RTL change are applied only on first inflate; recycled views
            // keep them.
            if (convertView == null) {
                // 最初は inflate
                view = inflater.inflate(jp.co.velralio.advop.smartscanner.R.layout.listview_row_history_data, parent,
                        false);

                View btnFavorites = view.findViewById(jp.co.velralio.advop.smartscanner.R.id.btn_favorites);
                btnFavorites.setOnClickListener(onFavoritesClick);
                View btnDetail = view.findViewById(jp.co.velralio.advop.smartscanner.R.id.btn_detail);
                btnDetail.setOnClickListener(onDetailClick);

                // RTL言語の対応
                LayoutUtil.changeRtlLayout(view
                        .findViewById(jp.co.velralio.advop.smartscanner.R.id.txt_dest));
            }

            // Viewの設定
            view.setTag(new Integer(position));

            // The button listeners read the row's position back from the tag set just above, using
            // the button's parent. Both buttons must therefore sit directly under the row's root
            // view.
            View layout = view.findViewById(R.id.img_back);
            layout.setSelected(data.selected);
            layout = view.findViewById(R.id.img_radio);
            layout.setSelected(data.selected);

            View btnFavorites = view.findViewById(jp.co.velralio.advop.smartscanner.R.id.btn_favorites);
            btnFavorites.setSelected(data.favorite);

            // A row that is already a favorite keeps its button enabled even at the limit, so it
            // can still be unfavorited.
            if (mIsEnableFavorite || btnFavorites.isSelected()) {
                KeyAvailability.setKeyAvailability(btnFavorites, true);
            } else {
                // 未選択かつ、お気に入りが９件以上ある場合はグレーアウト
                KeyAvailability.setKeyAvailability(btnFavorites, false);
            }

            TextView txtDetail = (TextView) view.findViewById(R.id.txt_btn_detail);
            txtDetail.setText(R.string.txid_s_scan_job_history_list_detail_confirm);

            TextView txtView = (TextView) view.findViewById(jp.co.velralio.advop.smartscanner.R.id.txt_datetime);
            txtView.setText(data.datetime);

            final NoWordWrapTextView textView = (NoWordWrapTextView) view
                    .findViewById(jp.co.velralio.advop.smartscanner.R.id.txt_dest);
            textView.setTextWithWrap(data.name);

            ImageView imageView = (ImageView) view.findViewById(jp.co.velralio.advop.smartscanner.R.id.img_dest);

            imageView.setImageDrawable(ImageResource.getImageDrawable(imageView,
                    OneTouchJobHistoryListFragment.this.getResources(), data.destIcon));

            TextView txtNumView = (TextView) view
                    .findViewById(jp.co.velralio.advop.smartscanner.R.id.txt_dest_num);

            // "0" hides the count label while keeping its space (INVISIBLE); any other value is
            // appended to the localized prefix text.
            if ("0".equals(data.destCnt)) {
                txtNumView.setVisibility(View.INVISIBLE);
            } else {
                txtNumView.setVisibility(View.VISIBLE);
                txtNumView.setText(getResources().getString(R.string.txid_s_scan_job_history_list_dest_other_count)
                        + data.destCnt);
            }

            txtView = (TextView) view.findViewById(R.id.txt_setting1);

            ImageView settingIconView = (ImageView) view.findViewById(R.id.img_setting1);
            // color and fileFormat hold string resource ids, so setText(int) looks up the label
            // text.
            txtView.setText(data.color);

            settingIconView.setImageDrawable(ImageResource.getImageDrawable(settingIconView,
                    OneTouchJobHistoryListFragment.this.getResources(), data.colorIcon));

            txtView = (TextView) view.findViewById(R.id.txt_setting2);
            settingIconView = (ImageView) view.findViewById(R.id.img_setting2);

            txtView.setText(data.fileFormat);

            settingIconView.setImageDrawable(ImageResource.getImageDrawable(settingIconView,
                    OneTouchJobHistoryListFragment.this.getResources(), data.fileFormatIcon));

            return view;
        }

        public View getSeparatorView(int position, View convertView, ViewGroup parent) {
            View view = convertView; // View の再利用（new するのは重いので）
            if (view == null) {
                // 最初は inflate
                view = inflater.inflate(R.layout.listview_row_history_separator, parent, false);
            }
            return view;
        }

        /**
         * Toggles the row's favorite state by sending the negation of its current flag together
         * with its history id.
         */
        View.OnClickListener onFavoritesClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getUIManager() != null) {
                    if (getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);
                        int position = (Integer) ((View) view.getParent()).getTag();
                        final UiData data = getItem(position);
                        ParamSet param = new ParamSet();

                        if (data.favorite) {
                            param.putBoolean("INFO_FAVORITE", false);
                        } else {
                            param.putBoolean("INFO_FAVORITE", true);
                        }

                        param.putString("INFO_ONETOUCH_JOB_HISTORY_ID", data.infoId);
                        getUIManager().getAppService().executeCommand(new UpdateJobHistoryFavoriteCommand(param));
                        // The list stays hidden until setJobHistoryList makes mScroll visible
                        // again after a non-empty reload.
                        mScroll.setVisibility(View.GONE);
                    }
                }
            }
        };

        /**
         * Opens the detail popup for the row's history id; touch stays off, as it does for the
         * settings button.
         */
        View.OnClickListener onDetailClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getUIManager() != null) {
                    if (getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);
                        int position = (Integer) ((View) view.getParent()).getTag();
                        final UiData data = getItem(position);

                        getUIManager().setTouchable(false);
                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT",
                                OneTouchJobDetailFragment.newInstance(data.infoId));
                        param.put("TRANSPARENT", false);
                        param.put("FRAGMENT_ANIMATION",
                                UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                    }
                }
            }
        };
    }

    /**
     * Row model shared by both row kinds; a DUMMY_SEPARATOR instance carries only its type.
     */
    private static class UiData {

        public enum TYPE {
            VALID_DATA,
            DUMMY_SEPARATOR,
        };

        private TYPE type;

        private String infoId;

        private String datetime;
        private String name;
        private String destCnt;
        private boolean favorite;
        /**
         * String resource id of the color label, taken from COLOR_VALUE_MAP.
         */
        private int color;
        /**
         * String resource id of the file format label, taken from FILE_FORMAT_VALUE_MAP.
         */
        private int fileFormat;
        /**
         * Raw resource id of the destination icon, chosen by destination kind, group entry and
         * S/MIME.
         */
        private int destIcon;
        private int colorIcon;
        private int fileFormatIcon;
        /**
         * Set by onItemClick; drives the row highlight and onDetach's decision whether to
         * broadcast.
         */
        private boolean selected = false;

        UiData(TYPE type) {
            this.type = type;
        }

        private boolean isValid() {
            return (type == TYPE.VALID_DATA);
        }

        private boolean isSeparator() {
            return (type == TYPE.DUMMY_SEPARATOR);
        }
    }

    /**
     * Maps the scan color string from the history data to a history-list label; all five
     * monochrome modes share one label and both color modes share another.
     */
    private final static Map<String, Integer> COLOR_VALUE_MAP = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put(ScanColor.MONOCHROME_TEXT.toString(),
                    R.string.txid_s_scan_job_history_list_color_black_and_white);
            put(ScanColor.MONOCHROME_TEXT_PHOTO.toString(),
                    R.string.txid_s_scan_job_history_list_color_black_and_white);
            put(ScanColor.MONOCHROME_TEXT_LINEART.toString(),
                    R.string.txid_s_scan_job_history_list_color_black_and_white);
            put(ScanColor.MONOCHROME_PHOTO.toString(),
                    R.string.txid_s_scan_job_history_list_color_black_and_white);
            put(ScanColor.MONOCHROME_DRAWING.toString(),
                    R.string.txid_s_scan_job_history_list_color_black_and_white);
            put(ScanColor.GRAYSCALE.toString(),
                    R.string.txid_s_scan_job_history_list_color_grayscale);
            put(ScanColor.COLOR_TEXT_PHOTO.toString(),
                    R.string.txid_s_scan_job_history_list_color_fullcolor);
            put(ScanColor.COLOR_GLOSSY_PHOTO.toString(),
                    R.string.txid_s_scan_job_history_list_color_fullcolor);
            put(ScanColor.AUTO_COLOR.toString(),
                    R.string.txid_s_scan_job_history_list_color_auto);
        }
    };

    /**
     * Keyed by the feedback text id of the file setting found in setJobHistoryList; single PDF and
     * multi PDF map to the same label.
     */
    private final static Map<Integer, Integer> FILE_FORMAT_VALUE_MAP = new HashMap<Integer, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put(R.string.txid_scan_b_set_file_format_single_tiff_jpeg,
                    R.string.txid_s_scan_job_history_list_file_format_single_tiff_jpeg);
            put(R.string.txid_scan_b_set_file_format_multi_tiff,
                    R.string.txid_s_scan_job_history_list_file_format_multi_tiff);
            put(R.string.txid_scan_b_set_file_format_single_pdf,
                    R.string.txid_s_scan_job_history_list_file_format_pdf);
            put(R.string.txid_scan_b_set_file_format_multi_pdf,
                    R.string.txid_s_scan_job_history_list_file_format_pdf);
        }
    };

    /**
     * A single shared separator row, added at most once per rebuild; its selected flag stays false
     * because separator rows are disabled and cannot be tapped.
     */
    private static UiData DMYITEM_SEPARATOR = new UiData(UiData.TYPE.DUMMY_SEPARATOR);

    /**
     * Receivers for the two events listed in getActions: a one-touch state change reruns
     * updateJobHistoryList, and a personal-information-protect event may close the popup.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    updateJobHistoryList();
                }
            });

            put(ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent uiEvent) {
                    // 現在の状態を取得
                    if (getUIManager().getAppService().getSystem().getPersonalInformationProtectState() ==
                            SmartAppSystem.PersonalInformationProtectState.ON) {
                        AuthSettingDataHolder authSettingDataHolder = getUIManager().getSmartAppApplication()
                                .getAuthSettingDataHolder();
                        // When protection is on, the popup closes for a logged-out user, and for a
                        // logged-in user who is neither machine administrator nor has scanner
                        // authority.
                        if (!authSettingDataHolder.isLoginState()) {
                            closeSelf();
                        } else if (!authSettingDataHolder.isMachineAdministrator() && !authSettingDataHolder.getScannerAuth()) {
                            closeSelf();
                        }
                    }
                }
            });
        }
    };

}
