/*
 * A screen that lists the standard original sizes supported for magnification and stores the one
 * the user picks as a fitting Magnification plus a MagnificationSize in the shared
 * ScanJobSettingDataHolder. onCreateView builds the list in the order of the supported scan sizes,
 * leaves out the custom entries, and marks the entry that is the holder's current original size.
 * If no entry matches, it selects the first entry and writes it to the holder right away. Tapping
 * an item or the back area writes the selection, notifies the main UI and closes the screen. The
 * adapter draws each radio mark by comparing the item with mSelectData.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.GridViewWithHeaderAndFooter;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;

/**
 * 原稿サイズ選択Fragment
 */
public class ScanSetMagnificationSizeFragment extends SmartAppFragment {

	private GridViewWithHeaderAndFooter mGridView;

	// 表示データ
	private final List<ScanSettingData> mUiDataList = new ArrayList<ScanSettingData>();
	/**
	 * getView compares this field by reference, so it must hold an element of mUiDataList for any
	 * radio mark to show as selected.
	 */
	private ScanSettingData mSelectData;

	private OriginalSizeAdapter mAdapter;

	/**
	 * The handler is created in onCreateView, and posted item-click work runs on that thread's
	 * looper.
	 */
	private Handler mHandler;

	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	/**
	 * The holder is stored as the row view's tag. onItemClick reads text_size back from it to find
	 * which data item was tapped.
	 */
	private class ViewHolder {
		// 画像背面
		ImageView image_back;
		// 画像アイコン
		ImageView image_radio;
		// 用紙サイズ
		TextView text_size;
	}

	public static Fragment newInstance() {
		Fragment fragment = new ScanSetMagnificationSizeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.b_list02_01base, container, false);

		mHandler = new Handler();

		mScanJobSettingDataHolder = ((ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
				.getJobSettingHolder());

		MagnificationSize magnificationSize = mScanJobSettingDataHolder.getMagnificationSize();

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		// The outer loop sets the list order. The break after a match adds at most one entry per
		// supported size, taken as the first matching entry of getAllSizeList.
		for (String size : mScanJobSettingDataHolder.getSupportedMagnificationSize().getSupportedScanSize()) {
			for (ScanSettingData data : mScanJobSettingDataHolder.getAllSizeList()) {
				if (data.getResource().equals(size.toUpperCase(Locale.ENGLISH))
						&& !data.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())
						&& !data.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())) {
					// The current setting is matched by object identity, not by resource name, so
					// it is recognized only when it is the same instance found in getAllSizeList.
					if (magnificationSize != null && magnificationSize.getOriginalSize() != null
							&& magnificationSize.getOriginalSize() == data) {
						mSelectData = data;
					}
					mUiDataList.add(data);
					break;
				}
			}
		}
		// 選択値を決める
		if (mSelectData == null) {
			// 設定値がない場合、先頭の用紙サイズとする。
			mSelectData = mUiDataList.get(0);
			// Writing the default at once keeps the holder in line with the radio mark, even when
			// the user leaves without tapping anything.
			mScanJobSettingDataHolder.setMagnification(new Magnification("fitting"));
			mScanJobSettingDataHolder.setMagnificationSize(new MagnificationSize(mSelectData));
		}

		mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_view);
		// The footer occupies grid positions at or past the adapter count, which is why
		// onItemClick ignores those positions.
		View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28,
				null, false);
		mGridView.addFooterView(footer);
		mAdapter = new OriginalSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
		mGridView.setAdapter(mAdapter);

		// アラビア語対応
		if ((getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				&& (mGridView.getRequestedHorizontalSpacing() > 0)) {
			// This applies only when the layout is right-to-left, the platform is older than
			// Lollipop and the spacing is positive. For example, a spacing of 8 becomes -8.
			mGridView.setHorizontalSpacing(-mGridView.getRequestedHorizontalSpacing());
		}

		// タイトル修正
		((TextView) rootView.findViewById(R.id.txt_title)).setText(R.string.txid_scan_t_set_magnification_regular_size_title);

		// Leaving through the back area writes the current selection again before notifying the
		// main UI, so the holder matches what was shown.
		RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
		backArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					// 選択が終了したのでメモリ値を保証
					mScanJobSettingDataHolder.setMagnification(new Magnification("fitting"));
					mScanJobSettingDataHolder.setMagnificationSize(new MagnificationSize(mSelectData));

					// メインUIに通知
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM, null));

					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ScanSetMagnificationSizeFragment.this);
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		});

		// リストの表示を更新する処理
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The refresh runs only when ListViewOntouchListener decides to invoke it during
				// touch scrolling.
				mAdapter.notifyDataSetChanged();
			}
		};
		// スクロール処理追加
		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(r);
			mGridView.setOnTouchListener(mListViewOntouchListener);
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// FooterViewに対してもイベントが発行されるので、FooterViewを除外する
				if (mAdapter.getCount() <= position || getActivity() == null) {
					// Clicks on the footer, or clicks that arrive after the activity is detached,
					// are dropped before any lookup.
					return;
				}

				// The tapped item is found by comparing the row's text with each item's feedback
				// string. If no text matches, the loop ends with data set to the last item.
				ViewHolder holder = (ViewHolder) view.getTag();
				ScanSettingData data = null;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					data = mAdapter.getItem(i);
					if (holder.text_size.getText().toString()
							.equals(getResources().getString(data.getFeedbackTextResId()))) {
						break;
					}
				}

				// The lookup above runs on every tap, but only a touchable screen accepts the
				// selection. Touch is then disabled so a second tap cannot select again.
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					mSelectData = data;
					mScanJobSettingDataHolder.setMagnification(new Magnification("fitting"));
					mScanJobSettingDataHolder.setMagnificationSize(new MagnificationSize(data));
					// Because this work is posted with a 10 ms delay, the notifyDataSetChanged
					// call below runs before the main UI is notified and the screen is closed.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// メインUIに通知
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM, null));

							ParamSet param = new ParamSet();
							param.put("FRAGMENT", ScanSetMagnificationSizeFragment.this);
							param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
							getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
									param));
						}
					}, 10L);

					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 戻る押下の場合、前の画面に戻るように登録
		registBackkey(backArea);

		return rootView;
	}

	@Override
	protected GenericId[] getActions() {
		// 登録アプリケーションUIがアクセスするアクションIDは未定義
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// 登録アプリケーションUIがアクセスするアクションIDは未定義
		return null;
	}

	// アダプタ
	public class OriginalSizeAdapter extends ArrayAdapter<ScanSettingData> {
		private LayoutInflater inflater;

		public OriginalSizeAdapter(Context context, List<ScanSettingData> objects) {
			// The layout resource is 0 because getView inflates its own row layout instead of
			// relying on ArrayAdapter's default.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListViewの1行分のViewを生成
			if (!isRemoving() || convertView == null) {
				// While the fragment is being removed, a recycled row is returned unchanged. A new
				// row is still built when no view is passed in.
				final ScanSettingData data = mAdapter.getItem(position);
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.b_list02_detail_a_01, parent, false);
					holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
					holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
					holder.text_size = (TextView) convertView.findViewById(R.id.txt_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text_size.setText(data.getFeedbackTextResId());
				// Selection is judged by identity with mSelectData, so exactly one row shows the
				// selected radio mark and background when mSelectData is in the list.
				if (data == mSelectData) {
					holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
					holder.image_back.setSelected(true);
				} else {
					holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
					holder.image_back.setSelected(false);
				}
			}
			return (convertView);
		}
	}
}
