/*
 * A popup that lets the user pick the address book sort rule. onCreate reads the stored rule into
 * mSelected and builds the adapter. The adapter's list depends on the machine's destination
 * region, and each code in it is a key into SORT_NAME_MAP for its label. Tapping a row stores the
 * new rule, sends UIEVENT_ADDRESS_SORT, redraws the radio marks and closes the popup 10 ms later.
 * OK stores mSelected, sends the same event and closes at once. Both handlers set the UI manager's
 * touchable flag to false, so a second tap is ignored. The option menu is hidden while the view
 * exists.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SortSetting;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

/**
 * アドレス帳ソート条件設定Popup
 *
 */
public class AddressBookSortFragment extends SmartAppFragment {
	/**
	 * ログ用TAG
	 */
	private static final String TAG = "UI:AD:DisplaySettingFrg";

	/** ソート条件 一覧 */
	private final ArrayList<Integer> SORT_LIST_DOM = new ArrayList<Integer>() {{
		// Rule codes offered when the region is "japan": 0, 1 and 3. Code 2 is not in this list.
		add(0);
		add(1);
		add(3);
	}};
	private final ArrayList<Integer> SORT_LIST_EXP = new ArrayList<Integer>() {{
		// Rule codes offered for every other region: 0, 1 and 2.
		add(0);
		add(1);
		add(2);
	}};


	/** リソースマップ */
	final private Map<Integer, Integer> SORT_NAME_MAP = new HashMap<Integer, Integer>() { {
		// Maps each rule code to the string resource used as its row label; getView reads it for
		// every row.
		put(0, R.string.txid_scmn_b_addr_book_non_sort);
		put(1, R.string.txid_scmn_b_addr_book_sort_by_regno);
		put(2, R.string.txid_scmn_b_addr_book_sort_by_name);
		put(3, R.string.txid_scmn_b_addr_book_sort_by_index);
	} };

	/**
	 * ボタンUI
	 */
	private View mOkButton;
	private View mCancelButton;
	/** ソート条件 一覧*/
	private ListView mList;
	/** ソート条件 一覧用Adapter */
	private SortListAdapter mAdapter;

	/** 選択したソート条件 */
	private int mSelected;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment; it
	 * delays closeSelf after a row tap.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 通知Id-受信クラスマップ
	 */
	private final Map<ScanUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
	};

	/**
	 * インスタンス生成
	 *
	 */
	public static Fragment newInstance() {
		Fragment fragment = new AddressBookSortFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting from the stored rule makes the saved choice show as selected when the list
		// first draws.
		SortSetting s = SortSetting.create( getActivity());
		mSelected = s.getSortRule();
		// The adapter must exist before onCreateView, which gives mAdapter to the ListView.
		setupAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// レイアウトのセットアップ
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.address_base, container, false);

		TextView titleView = (TextView) view.findViewById(R.id.popup_title);
		titleView.setText(R.string.txid_scmn_t_addr_book_sort);

		/** OK */
		mOkButton = view.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickOk);

		/** Cancel */
		mCancelButton = view.findViewById(R.id.popup_btcancel);
		// With Cancel hidden, the popup closes only through OK or a row tap.
		mCancelButton.setVisibility(View.GONE);

		/** 一覧 */
		mList = (ListView) view.findViewById(R.id.listview_1row);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClickListener);

		// Hides the option menu while the popup view exists; onDestroyView shows it again.
		if(getUIManager()!= null) {
			getUIManager().hideOptionMenu();
		}
		Runnable r = new Runnable(){
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};
		// Gives ListViewOntouchListener a runnable that redraws every row through
		// notifyDataSetChanged, so the selection marks are rebuilt whenever that listener runs it.
		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		mListViewOntouchListener.setRunnable(r);
		mList.setOnTouchListener(mListViewOntouchListener);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(getUIManager() != null) {
			getUIManager().showOptionMenu();
		}
	}

	@Override
	protected GenericId[] getActions() {
		// Registers no actions with the base class.
		return new GenericId[] {};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns the receiver mapped to the action, or null when the map holds none.
		UIEventReceiver r = mFaxUIEventMap.get(action);
		if ( r == null ) {
			r = null;
		}
		return r;
	}

	/**
	 * ListViewのadapterセットアップ
	 */
	private void setupAdapter() {
		SmartScanApplication application
			= (SmartScanApplication)getUIManager().getSmartAppApplication();
		// 仕向け地判定
		String region = application.getMachineStatus().getDestination();
		// Only the exact, case-sensitive value "japan" picks the domestic list. A null region also
		// takes the export branch, because the literal is the receiver of equals.
		if ("japan".equals(region)) {
			mAdapter = new SortListAdapter( getActivity(), SORT_LIST_DOM );
		}
		else {
			mAdapter = new SortListAdapter( getActivity(), SORT_LIST_EXP );
		}
	}
	/**
	 * ソート条件 一覧用Adapter.
	 *
	 */
	private class SortListAdapter extends ArrayAdapter<Integer> {

		public SortListAdapter(Context context, List<Integer> objects) {
			// Passes resource 0 because getView inflates list01_detail_e itself and never uses the
			// ArrayAdapter layout.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// While the fragment is being removed an existing recycled view is returned untouched;
			// without one, a row is still built below.
			if (AddressBookSortFragment.this.isRemoving() && view != null) {
				// 破棄された後再描画されないためのガード
				return view;
			}

			// Inflates only when there is no recycled row; a reused row has its state and text
			// overwritten below.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.list01_detail_e, parent, false);
			}

			// View描画更新
			View background = view.findViewById(R.id.list_1row_back);
			View icon = view.findViewById(R.id.list_1row_title_radio);
			TextView title = (TextView) view.findViewById(R.id.list_1row_title);
			View popup = view.findViewById(R.id.list_1row_figure);

			// 各Viewインスタンス取得、データ更新
			Integer item = getItem(position);
			// Both branches set the flags, so a recycled row cannot keep the highlight from the
			// row it showed before.
			if(isSelectedLine(item)){
				background.setSelected(true);
				icon.setSelected(true);
			} else {
				background.setSelected(false);
				icon.setSelected(false);
			}
			Integer resource = SORT_NAME_MAP.get(item);
			// A code missing from SORT_NAME_MAP leaves whatever text the recycled row already
			// held.
			if (resource != null) {
				title.setText(resource);
			}
			popup.setVisibility(View.GONE);

			return view;
		}

		private boolean isSelectedLine(Integer item) {
			// mSelected is an int, so item is unboxed and values are compared. For example, a
			// stored rule of 1 highlights the second row in either list.
			return  (item == mSelected);
		}
	}

	/**
	 * OKボタン押下時処理（全リージョン）
	 */
	private final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once a click has cleared the touchable flag, later clicks are logged and dropped.
			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore click");
				return;
			}

			SortSetting s = SortSetting.create( getActivity());
			// Persists the current mSelected, which is the rule read in onCreate unless a row tap
			// changed it.
			s.setSortRule( mSelected );

			// Cleared before the event and the close, so a second tap cannot save or close again.
			getUIManager().setTouchable(false);

			// 決定音
			Buzzer.play(0);

			ParamSet param = new ParamSet();
			getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ADDRESS_SORT, param));

			closeSelf();
		}
	};

	/**
	 * 一覧指定時処理
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore click");
				return;
			}

			getUIManager().setTouchable(false);

			// 選択音
			Buzzer.play(0);

			// RadioButton更新
			mSelected = (Integer) mAdapter.getItem( position );
			SortSetting s = SortSetting.create( getActivity());
			s.setSortRule( mSelected );

			ParamSet param = new ParamSet();
			getUIManager().sendUIEvent(new UIEvent( getActivity(), ScanUIEventId.UIEVENT_ADDRESS_SORT, param));
			// Redraws the rows so the radio mark moves to the new choice before the popup goes
			// away.
			mAdapter.notifyDataSetChanged();

			// The close is posted through mHandler 10 ms later, so it runs after this click
			// callback has returned.
			mHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					closeSelf();
				} }, 10);

		}
	};


	/*
	 * 自画面を閉じる
	 */
	private void closeSelf(){
		// Sends UIEVENT_CLOSE_SCREEN with this fragment under "FRAGMENT" and the popup-close
		// animation under "FRAGMENT_ANIMATION". The handler of that event removes the screen.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
		getUIManager().sendUIEvent(new UIEvent( getActivity(),
				UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}
}
