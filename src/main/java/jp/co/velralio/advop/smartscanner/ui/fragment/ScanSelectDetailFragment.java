/*
 * Single-choice popup for one scan setting, shown either as a list or as a grid. newInstance packs
 * the setting tag, title, item string-resource ids, per-item enable flags, current index and
 * layout type into arguments. onCreateView unpacks them and builds the chosen layout with an
 * adapter that draws a radio mark on the current index. Picking a different item, or pressing
 * back, calls applyDataAndClose. That sends UPDATE_JOB_SETTING with the tag mapped to the chosen
 * item id, or to -1 on back, and then a close-screen event for this fragment.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

public class ScanSelectDetailFragment extends SmartAppFragment{

	private static final String ARGS_ENABLE = "ENABLE";
	private static final String ARGS_INDEX = "INDEX";
	private static final String ARGS_ITEMS = "ITEMS";
	private static final String ARGS_TITLE = "TITLE";
	private static final String ARGS_TAG = "TAG";
	private static final String ARGS_TYPE = "TYPE";

	/**
	 * Type values are indexes into mLayouts: 0 is the list layout, 1 the grid layout.
	 */
	public static final int TYPE_LISTVIEW = 0;
	public static final int TYPE_GRIDVIEW  = 1;

	public static final int INVALID_TEXT_ID = -1;

	/**
	 * Position used by the back button; applyDataAndClose turns it into -1 for the setting.
	 */
	private static final int INVALID_POSITION = -1;

	/**
	 * Position currently shown as selected; the adapter compares each row against it.
	 */
	private int mIdx;

	private ScanSelectDetailAdapter mAdapter;
	private ArrayList<Integer> mItems;
	private boolean[] mIsEnable;
	private int mTitle_id;
	private AbsListView mListView;

	/**
	 * Groups, per view type, the page layout, the row layout and the back-button id.
	 */
	private static class LayoutTypes{
		public final int layout_id;
		public final int row_id;
		public final int btn_id;
		LayoutTypes(int layout_id, int row_id, int btn_id ){
			this.layout_id = layout_id;
			this.row_id = row_id;
			this.btn_id = btn_id;
		}
	}

	/**
	 * Entry order must match TYPE_LISTVIEW and TYPE_GRIDVIEW, since mType indexes this array.
	 */
	private static final LayoutTypes[] mLayouts = {
		//c_popup02_1pain for ListView
		new LayoutTypes( R.layout.c_popup02_1pain, R.layout.e_list01_detail_01, R.id.img_back ),
		//b_list02_01basefor GridView
		new LayoutTypes( R.layout.b_list02_01base, R.layout.b_list02_detail_a_01, R.id.img_back ),
	};


	private String mTag;
	private Handler mHandler;

	private boolean mChanged;
	private int mCountDown;

	private int mType;

	public static Fragment newInstance(int type,
			String tag, int title_id,
			ArrayList<Integer> items, ArrayList<Boolean> enables, int idx ) {
		Fragment fragment = new ScanSelectDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TAG, tag);
		args.putInt(ARGS_TITLE, title_id);
		args.putIntegerArrayList(ARGS_ITEMS,items);

		//ArrayListはboolean型に対応していないので、変換が必要になる。
		boolean[] enableArray = new boolean[enables.size()];

		// Each Boolean is unboxed, so enables and its elements must be non-null; the array keeps
		// the same positions as items.
		for(int index = 0;index < enables.size();index++){
			enableArray[index] = enables.get(index).booleanValue();
		}

		args.putBooleanArray(ARGS_ENABLE, enableArray);
		args.putInt(ARGS_INDEX, idx);
		args.putInt(ARGS_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 選択したデータをアプリケーションに登録し、本体を閉じる。
	 */
	private void applyDataAndClose(int position) {

		ParamSet param = new ParamSet();
		//positionがINVALID_POSTITIONの場合、キャンセルが押された場合と判断するので、-1を登録する。
		param.putInt(mTag, (position >= 0) ? mItems.get(position) : INVALID_POSITION);

		// The job setting update is sent before the close-screen event.
		getUIManager().sendUIEvent(new UIEvent(getActivity(),ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,param));

		// 画面を戻す。
		ParamSet param2 = new ParamSet();
		param2.put("FRAGMENT", this);
		param2.put("FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
		getUIManager().sendUIEvent(new UIEvent(getActivity(),UIEventId.UIEVENT_CLOSE_SCREEN, param2));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		mHandler = new Handler();

		Bundle args = getArguments();
		// Without arguments the fields keep their defaults, so mType is 0 and the list layout is
		// used.
		if (args != null) {
			mTag = args.getString(ARGS_TAG);
			mTitle_id = args.getInt(ARGS_TITLE);
			mItems = args.getIntegerArrayList(ARGS_ITEMS);
			mIsEnable = args.getBooleanArray(ARGS_ENABLE);
			mIdx = args.getInt(ARGS_INDEX);
			mType = args.getInt(ARGS_TYPE);
		}

		// mType outside 0..1 throws ArrayIndexOutOfBoundsException here.
		View rootView = inflater.inflate(mLayouts[mType].layout_id, container, false );

		// The footer adds one extra row after the items in either view type.
		View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28, null, false);

		// Setup is chosen by the inflated layout id, not by mType directly.
		if(mLayouts[mType].layout_id == R.layout.c_popup02_1pain ){
			//ListViewの設定
			mListView = (AbsListView) rootView.findViewById(R.id.listview_1row);
			((ListView)mListView).addFooterView(footer);
			//タイトル文字列設定
			TextView title = (TextView) rootView.findViewById(R.id.pop_title);
			title.setText(mTitle_id);
			//c_popup02_1painではOKボタン、戻るボタンは別々の所にあるので、Backボタンの所を表示してOKボタンの所を消す。
			((RelativeLayout) rootView.findViewById(R.id.pop_btn_back)).setVisibility(View.VISIBLE);
			((RelativeLayout) rootView.findViewById(R.id.pop_ok_layout)).setVisibility(View.GONE);
			((RelativeLayout) rootView.findViewById(R.id.pop_release_layout)).setVisibility(View.GONE);
		} else if(mLayouts[mType].layout_id == R.layout.b_list02_01base ){
			//GridViewの設定
			mListView = (AbsListView) rootView.findViewById(R.id.grid_view);
			//タイトル文字列設定
			((GridViewWithHeaderAndFooter)mListView).addFooterView(footer);
			TextView title = (TextView) rootView.findViewById(R.id.txt_title);
			title.setText(mTitle_id);
			//横幅調整
			if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				if(((GridViewWithHeaderAndFooter) mListView).getRequestedHorizontalSpacing() > 0){
					((GridViewWithHeaderAndFooter) mListView).setHorizontalSpacing( -((GridViewWithHeaderAndFooter) mListView).getRequestedHorizontalSpacing() );
				}
			}
		}

		//戻るボタン処理
		ImageView btnBack = (ImageView)rootView.findViewById(mLayouts[mType].btn_id);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the UI manager is touchable, then turns touch off so repeated
				// taps cannot send the setting twice.
				if( getUIManager() != null && getUIManager().isTouchable() == true ){
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				applyDataAndClose(INVALID_POSITION);
				}
			}
		});

		mAdapter = new ScanSelectDetailAdapter(getActivity()
				.getApplicationContext(), mItems);

		// The adapter shares mItems, so its count is the number of items, not counting the footer.
		mListView.setAdapter(mAdapter);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};

		if( mListViewOntouchListener != null ){
			mListViewOntouchListener
					.setRunnable(r);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter count, such as the footer row, are ignored.
				if (mAdapter.getCount() > position) {
					// Tapping the row already selected does nothing.
					if( position != mIdx ){
						Buzzer.play(0);
						mChanged = true;
						mIdx = position;
						// The close is delayed 10 ms so that notifyDataSetChanged below can redraw
						// the new radio mark first; the runnable reads mIdx when it runs.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								applyDataAndClose(mIdx);
							}
						}, 10);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		registBackkey(btnBack);

		return rootView;
	}

	public class ScanSelectDetailAdapter extends ArrayAdapter<Integer> {
		private LayoutInflater inflater;

		public ScanSelectDetailAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, the recycled view is returned as it is when there
			// is one.
			if (isRemoving() && convertView != null) {
				return convertView;
			}

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(mLayouts[mType].row_id, parent, false);
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
				holder.text_item = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			boolean selected = false;
			// Only the row at mIdx is drawn as selected.
			if (mIdx == position ) {
				selected = true;
			}

			// Items are string resource ids, so setText resolves each one to its text.
			holder.text_item.setText(getItem(position).intValue());

			holder.img_radio
					.setImageResource(selected ? R.drawable.icon_title_radio_w
							: R.drawable.icon_title_radio_n);
			holder.img_back.setSelected(selected);

			// An empty enable array skips availability styling in getView.
			if( mIsEnable.length != 0 ){
				KeyAvailability.setKeyAvailability(convertView,mIsEnable[position]);
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows whose flag is false are reported disabled, so the list does not deliver clicks
			// for them.
			return mIsEnable[position];
		}
	};

	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_item;
	}

	@Override
	protected GenericId[] getActions() {
		// Registers no UI events, so getActionReceiver is never asked for a handler.
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}
}
