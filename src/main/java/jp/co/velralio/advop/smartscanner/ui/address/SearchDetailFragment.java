/*
 * Shows a read-only popup that lists title and value pairs given as two parallel string lists.
 * newInstance stores the lists in the fragment arguments. onCreateView pairs them by index into
 * SearchDetailData rows, gives the mail-address row a secure icon chosen from the values, and
 * passes the rows to SearchDetailAdapter for the list. The OK and release areas are hidden, so the
 * back button is the only control. It blocks further touches through the UI manager and sends a
 * close-screen event with a slide-out animation.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;

/**
 * アドレス取得した詳細の選択肢を表示するクラスです。
 *
 */
public class SearchDetailFragment extends SmartAppFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads the two
     * lists back.
     */
    private static final String ARGS_TITLE_LIST ="TITLE_ID_LIST";
    private static final String ARGS_VALUE_LIST = "VALUE_LIST";
    /**
     * フラグメントを生成します。
     *
     * @param titleAry    詳細項目の配列
     * @param valueAry 選択肢の配列
     */
    public static Fragment newInstance(ArrayList<String> titleAry, ArrayList<String> valueAry) {
        // The lists travel in the arguments Bundle, so onCreateView can only read them after they
        // are set here.
        Fragment fragment = new SearchDetailFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_TITLE_LIST, titleAry);
        args.putStringArrayList(ARGS_VALUE_LIST, valueAry);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartscan_search_detail, container, false);

        TextView pop_title = (TextView) rootView.findViewById(R.id.pop_title);
        pop_title.setText(R.string.txid_scmn_t_addr_confirm);

        // 戻るボタン
        RelativeLayout pop_back = (RelativeLayout) rootView.findViewById(R.id.pop_btn_back);
        pop_back.setVisibility(View.VISIBLE);
        pop_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Touch is turned off before the close event is sent, so a second tap cannot
                    // send a second close for the same fragment.
                    if (getUIManager() != null && getUIManager().isTouchable()) {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);

                        ParamSet parm = new ParamSet();
                        parm.put("FRAGMENT", SearchDetailFragment.this);
                        parm.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, parm));

                    }
                }
            });

        // okボタン
        rootView.findViewById(R.id.pop_ok_layout).setVisibility(View.GONE);
        // 解除ボタン
        rootView.findViewById(R.id.pop_release_layout).setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> titleIdAry = args.getStringArrayList(ARGS_TITLE_LIST);
            ArrayList<String> valueIdAry = args.getStringArrayList(ARGS_VALUE_LIST);
            List<SearchDetailData> viewDataList = new ArrayList<SearchDetailData>();
            // The loop follows the title list's length, so the value list must hold at least as
            // many entries or get(i) throws; a missing key gives a null list and fails here as
            // well.
            for (int i = 0; i < titleIdAry.size(); i++) {
                SearchDetailData viewData = new SearchDetailData(titleIdAry.get(i), valueIdAry.get(i));

                // セキュアの設定
                // 現在、メールアドレスのsecureのアイコンのみの対応のため
                if (getResources().getString(R.string.txid_scan_b_dest_search_addr_multi_cond_mail_addr)
                        .equals(titleIdAry.get(i))) {
                    // contains() searches the whole value list, not just entry i, so any
                    // "individually" anywhere selects icon 03, and "all" is checked only when that
                    // is absent; with neither, the row keeps -1 and shows no icon.
                    if (valueIdAry.contains("individually")) {
                        viewData.mSecureResId = R.drawable.icon_pict_secure03;
                    } else if (valueIdAry.contains("all")) {
                        viewData.mSecureResId = R.drawable.icon_pict_secure05;
                    }
                }
                viewDataList.add(viewData);
            }
            ListView listView = (ListView) rootView.findViewById(R.id.listview_1row);
            listView.setAdapter(new SearchDetailAdapter(getActivity(), viewDataList));

        }
        return rootView;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#getActions()
     */
    @Override
    protected GenericId[] getActions() {
        // Returns no action ids, so this screen registers no actions.
        return null;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#getActionReceiver(jp.co.velralio.advop.smartapp.common.
     * GenericId)
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        // No action receiver, which matches the empty action list above.
        return null;
    }

    /**
     * 詳細データのアダプター
     *
     */
    private class SearchDetailAdapter extends ArrayAdapter<SearchDetailData> {

        public SearchDetailAdapter(Context context, List<SearchDetailData> objects) {
            // Resource id 0 is passed because getView inflates listview_row_search_detail itself
            // and never uses the ArrayAdapter default row.
            super(context, 0, objects);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // While the fragment is being removed a recycled view is returned as is; a row is
            // still inflated and bound when no recycled view is available.
            if (!isRemoving() || convertView == null) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater li = getActivity().getLayoutInflater();
                    view = li.inflate(R.layout.listview_row_search_detail, parent, false);
                }

                TextView title = (TextView) view.findViewById(R.id.txt_title);
                NoWordWrapTextView value = (NoWordWrapTextView) view.findViewById(R.id.txt_value);
                ImageView secure = (ImageView) view.findViewById(R.id.img_secure);
                // A recycled row may still show the icon from an earlier item, so the icon is
                // hidden first and shown again only for rows that carry an icon id.
                secure.setVisibility(View.GONE);

                SearchDetailData viewData = getItem(position);
                title.setText(viewData.mTitle);
                value.setTextWithWrap(viewData.mValue);
                // -1 is the "no icon" marker set in SearchDetailData.
                if (viewData.mSecureResId != -1) {
                    secure.setVisibility(View.VISIBLE);
                    secure.setImageResource(viewData.mSecureResId);
                }

                return view;
            }
            // Only reached while the fragment is removing and a recycled view exists; that view
            // keeps its old contents unchanged.
            return convertView;
        }

    }

    /**
     * 詳細のデータ
     *
     */
    private class SearchDetailData {
        /**
         * Drawable id for the secure icon, or -1 for none; onCreateView sets it only on the
         * mail-address row.
         */
        private int mSecureResId = -1;
        private String mTitle = null;
        private String mValue = null;

        /**
         * @param title 詳細項目
         * @param value 選択肢
         */
        public SearchDetailData(String title, String value) {
            mTitle = title;
            mValue = value;
        }
    }

}
