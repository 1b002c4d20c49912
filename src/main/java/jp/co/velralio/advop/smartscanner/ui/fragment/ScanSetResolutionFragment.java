/*
 * Shows the scan resolution choices held by the shared job-setting holder as a single-choice list
 * and lets the user pick one. onCreateView reads the option list and the current selection from
 * the holder, and the adapter marks the row whose item is that same object. Tapping an enabled
 * option stores it in the holder, redraws the list and, 10 ms later, sends a job-setting update
 * followed by a close-screen event. The back area sends the same two events without changing the
 * selection. Both handlers switch the UI manager to untouchable before acting, so later taps are
 * ignored until that flag is set back.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

public class ScanSetResolutionFragment extends SmartAppFragment {
	private static final String TAG = "SS:FG:SRes";
    private ListView mListView;
	/**
	 * Option objects from the holder, handed as-is to the adapter, so each row's item is an
	 * element of this list.
	 */
	private List<ScanSettingData> mBindDataList;
	private ScanSetResolutionAdapter mAdapter;

	private Handler mHandler;
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Item drawn as selected; getView compares rows to it by reference, so it must be one of the
     * objects in mBindDataList.
     */
    private ScanSettingData  mSelectData;

    private static final int TITLE_RES_ID = R.string.txid_scan_t_set_resolution_title;

	/**
	 * factory method.
	 *
	 * @return instance of this fragment
	 */
	public static Fragment newInstance() {
		Fragment fragment = new ScanSetResolutionFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.d(TAG, "## DEBUG ## onCreateView");

		View rootView = inflater.inflate(R.layout.b_list01_01base, container, false);

		mHandler = new Handler();
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication)getActivity()
                .getApplication()).getJobSettingHolder();

		mBindDataList = mScanJobSettingDataHolder.getResolutionLabelList();
		mListView = (ListView) rootView.findViewById(R.id.listview_1row);

		// フッターを設定する。
        View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28, null, false);
        // The footer is added before setAdapter, because some platform versions only accept
        // footers added before the adapter is set.
        mListView.addFooterView(footer);

        mAdapter = new ScanSetResolutionAdapter(getActivity().getApplicationContext(),
				mBindDataList);
		//ボタン長押し制御
        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

        mListView.setAdapter(mAdapter);

        TextView title = (TextView)rootView.findViewById(R.id.txt_title);
        title.setText(TITLE_RES_ID);
        RelativeLayout backArea = (RelativeLayout)rootView.findViewById(R.id.btn_back);
        backArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gate shared by both handlers: do nothing when there is no UI manager or touch is
                // disabled, otherwise disable touch so a second tap cannot send the close events
                // again.
                if (getUIManager() == null || !getUIManager().isTouchable()) {
                    return;
                } else {
                    // クリック操作無効
                    getUIManager().setTouchable(false);
                }
                Buzzer.play(0);
                // Leaving by the back area keeps whatever resolution the holder already has and
                // only closes, sending the update before the close as item clicks do.
                getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", ScanSetResolutionFragment.this);
                param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                // 解像度選択画面閉じる
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
            }
        });

        // Must run before the list is first drawn so the stored resolution is highlighted.
        setResolutionData();

        // リストの表示を更新する
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        };

		// The touch listener is given the refresh runnable so it can redraw the rows during its
		// long-press handling.
		if(  mListViewOntouchListener != null ){
		mListViewOntouchListener.setRunnable(r);
		mListView.setOnTouchListener(mListViewOntouchListener);


		}
		// アイテムクリックリスナを設定する。
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Skips the footer row, whose position equals getCount(); for example, with 3
				// options the footer is position 3 and 3 > 3 is false.
				if( mAdapter.getCount() > position ){
					final ScanSettingData data = (ScanSettingData) mAdapter.getItem(position);

					// タッチパネルの応答チェック
					if (getUIManager() == null || !getUIManager().isTouchable()) {
			            return;
			        } else {
			            // クリック操作無効
			            getUIManager().setTouchable(false);
			        }
					Buzzer.play(0);

					// A null item leaves the stored selection unchanged, but the screen still
					// closes.
					if (data != null) {
						mScanJobSettingDataHolder.setSelectedResolution(data);
						mSelectData = data;
					}
					// The close events are posted 10 ms later, so notifyDataSetChanged below runs
					// first and the new radio state is requested before the screen closes.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
							ParamSet param = new ParamSet();
							param.put("FRAGMENT", ScanSetResolutionFragment.this);
							param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
							// 解像度選択画面閉じる
							getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
						}
					}, 10L);

					mAdapter.notifyDataSetChanged();
				}
			}
		});

        // ハードキー（戻る）を戻るボタンに割り当てる
        registBackkey(backArea);

        return rootView;
	}

    /**
     * Reads the holder's current resolution; no row is highlighted if it is not the same instance
     * as an element of mBindDataList.
     */
    private void setResolutionData(){
        mSelectData = mScanJobSettingDataHolder.getSelectedResolution();
    }

    public class ScanSetResolutionAdapter extends ArrayAdapter<ScanSettingData> {
		private LayoutInflater inflater;
		public ScanSetResolutionAdapter(Context context, List<ScanSettingData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		    // While the fragment is being removed the row is not rebound, so a recycled view comes
		    // back as it was; a new row is still built.
		    if( !isRemoving() || convertView == null){
				// 現在の行を取得する。
				 ScanSettingData data = mAdapter.getItem(position);

				ViewHolder holder;
				if (convertView == null) {
	                holder = new ViewHolder();
					//取得したパネルを内包するビューを生成する。
	                convertView = inflater.inflate(R.layout.e_list01_detail_01, parent, false);
	                holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
	                holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
	                holder.text_value = (TextView) convertView.findViewById(R.id.txt_title);
					//作成したコンバートビューにホルダーをセットする。
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }

				holder.text_value.setText(data.getFeedbackTextResId());

				// 選択状態を設定する。
				if (data == mSelectData) {
					holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
					holder.image_back.setSelected(true);
				} else {
				    holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                    holder.image_back.setSelected(false);
				}

				// Rows whose option is disabled are shown as unavailable, matching isEnabled
				// below.
				KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());
			}
			return convertView;
		}
		@Override
		public boolean areAllItemsEnabled() {
		    // Returning false makes the ListView call isEnabled per position, so disabled options
		    // cannot be clicked.
		    return false;
		}

		@Override
		public boolean isEnabled(int position) {
		    ScanSettingData data = getItem(position);
		    return data.getIsEnable();
		}
	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
	    ImageView image_back;
        ImageView image_radio;
        TextView text_value;
	}

    @Override
    protected GenericId[] getActions() {
        // No event actions are registered, so getActionReceiver is never needed and returns null.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }
}
