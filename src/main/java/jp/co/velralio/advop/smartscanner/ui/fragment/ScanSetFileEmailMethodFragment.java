/*
 * Shows a popup list of the file emailing methods the current scan job supports and lets the user
 * choose one. The list and the current choice come from the application's
 * ScanJobSettingDataHolder, and the chosen item is written back to it. A row click or the OK
 * button sends an update event for the job settings and then an event that closes the popup. The
 * inner adapter draws a radio mark on the selected item and disables the URL-link and auto-detect
 * rows when a PDF with signature, encryption or document security is chosen.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileEmailingMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;

/**
 * ファイルメール送信方法選択のFragment.<br>
 */
public class ScanSetFileEmailMethodFragment extends SmartAppFragment {

	private final static int TITLE_RES_ID = R.string.txid_scan_t_emailing_method_title; // ポップアップタイトル

	private ScanFileEmailMethodAdapter mAdapter;
	private ListView mListView;

	/**
	 * Compared by reference in getView, so it must be the same instance as the matching entry of
	 * mUiDataList.
	 */
	private ScanSettingData mSelectData; // 選択されているデータ
	private List<ScanSettingData> mUiDataList = new ArrayList<ScanSettingData>(); // 表示データ

	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	/**
	 * Bound to the thread that creates the fragment; it runs the delayed close after a row click.
	 */
	private Handler mHandler = new Handler();

	/**
	 * フラグメントの新しいインスタンスを作成する.<br>
	 * @return Fragment
	 */
	public static Fragment newInstance(){
		ScanSetFileEmailMethodFragment fragment = new ScanSetFileEmailMethodFragment();
		// The bundle stays empty; the fragment reads all its state from the job setting holder.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.c_popup02_1pain_list1, container, false);

		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();

		// The selection is read before the list so that getView can match it against the list
		// entries.
		mSelectData = mScanJobSettingDataHolder.getSelectedFileEmailingMethod(); // 選択されているデータの取得
		//ListViewのタッチリスナを生成.
		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		// The empty ArrayList created with the field is replaced here; the adapter wraps this list
		// from the holder.
		mUiDataList = mScanJobSettingDataHolder.getSupportedFileEmailingMethodList(); // 表示データの取得

		mListView = (ListView) rootView.findViewById(R.id.listview_1row);
		mAdapter = new ScanFileEmailMethodAdapter(getActivity().getApplicationContext(), mUiDataList); // アダプタを設定

		mListView.setAdapter(mAdapter);
		// ポップアップタイトルを設定
		((TextView) rootView.findViewById(R.id.pop_title)).setText(TITLE_RES_ID);
		// OKボタン
		RelativeLayout BtnOk =
		        (RelativeLayout) rootView.findViewById(R.id.pop_ok_layout);
		BtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no UI manager there is nowhere to send events, so the tap is ignored.
				if (getUIManager() == null) {
					return;
				}

				if (!getUIManager().isTouchable()) {
					return;
				}
				// Clearing the touchable flag makes any later tap stop at the check above, so OK
				// cannot run twice.
				getUIManager().setTouchable(false);
				Buzzer.play(0);

				// JobSettingDataHolderに選択したデータをセット
				mScanJobSettingDataHolder.setSelectedFileEmailingMethod(
						mSelectData);

				//スキャン設定に更新を通知
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
								null));

				// ポップアップを閉じる
				ParamSet param = new ParamSet();
				// The close event carries the popup-close animation in its parameter set.
				param.put("FRAGMENT_ANIMATION",
						UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
				// ポップアップを閉じるイベント送信
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
			}
		});

		// リリースボタンを非表示にします。
		RelativeLayout BtnRelease =
		        (RelativeLayout) rootView.findViewById(R.id.pop_release_layout);
		// This popup has nothing to release, so only OK is shown.
		BtnRelease.setVisibility(View.GONE);

		// ポップアップの大きさを変更
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (mUiDataList.size() * 92));
		// The list height is 92 pixels per row, so three methods give a height of 276; the width
		// wraps its content.
		mListView.setLayoutParams(params);

		// The touch listener is given this runnable and decides when to redraw the rows through
		// it.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};
		// The listener was created a few lines above, so this check always passes.
		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(r);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		// ListView sends no clicks for rows whose isEnabled returns false, so disabled methods
		// cannot be chosen here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// リストがクリックされた時の処理.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getUIManager() == null) {
					return;
				}

				if (!getUIManager().isTouchable()) {
					return;
				}
				getUIManager().setTouchable(false);

				// クリックされたデータをSelectDataに保存
				ScanSettingData data = (ScanSettingData) mAdapter
						.getItem(position);

				Buzzer.play(0);

				// A null item leaves the earlier selection in place, and that selection is still
				// stored below.
				if (data != null) {
					mSelectData = data;
				}
				// JobSettingDataHolderに選択したデータをセット
				mScanJobSettingDataHolder.setSelectedFileEmailingMethod(
						mSelectData);
				// Redraws the rows so the radio mark moves to the new choice before the popup
				// closes.
				mAdapter.notifyDataSetChanged();

				// The update and close events are sent 10 ms later on mHandler, after the redraw
				// has been queued.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//スキャン設定に更新を通知
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(),
										ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
										null));

						// ポップアップを閉じる
						ParamSet param = new ParamSet();
						param.put("FRAGMENT_ANIMATION",
								UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
						// ポップアップを閉じるイベント送信
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(),
										UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
					}
				}, 10);
			}
		});

		return rootView;
	}

	/**
	 * ファイルメール送信方法選択用のArrayAdapter.
	 */
	public class ScanFileEmailMethodAdapter extends ArrayAdapter<ScanSettingData> {

		private LayoutInflater inflater;

		/**
		 * コンストラクタ.
		 *
		 * @param context
		 *            コンテキスト
		 * @param objects
		 *            オブジェクト
		 */
		public ScanFileEmailMethodAdapter(Context context, List<ScanSettingData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the default one.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed a recycled row is returned unchanged.
			if (isRemoving() && convertView != null) {
				// While the fragment is being removed, a recycled row is returned as it is, with
				// no new data bound.
				return convertView;
			}

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.b_list01_detail_19,
						parent, false);

				holder.image_back = (ImageView) convertView
						.findViewById(R.id.list01_back);
				holder.image_radio = (ImageView) convertView
						.findViewById(R.id.list01_icon_title);
				holder.text_value = (TextView) convertView
						.findViewById(R.id.list01_title);
				holder.image_pop = (ImageView) convertView
						.findViewById(R.id.list01_pict_popup);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The popup arrow in the shared row layout has no use in this list.
			holder.image_pop.setVisibility(View.GONE);

			ScanSettingData data = (ScanSettingData) mAdapter.getItem(position);

			// リストに文字列を設定します。
			holder.text_value.setText(data.getFeedbackTextResId());

			// 取得ステータス用の画像を設定します。
			if (data == mSelectData) { // 選択されたデータの場合
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
				holder.image_back.setSelected(true);
				// The selected method is always enabled, even when the PDF rules below would
				// disable it.
				data.setIsEnable(true);
			} else { // 非選択データ
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
				holder.image_back.setSelected(false);

				//ファイル形式がPDFでセキュリティ設定があるとき、URLリンク送信と自動判定を無効にする
				FileSetting file = mScanJobSettingDataHolder.getSelectedFileSettingValue();
				// Every row is enabled unless the file is a PDF with a signature, encryption or
				// document security. Example: PDF with encryption and the URL-link row gives false
				// here and true below, so that row is disabled. Any other method in that case
				// keeps the enable flag it already had.
				if (file == null ||
						file.getFileFormat() != FileSetting.FileFormat.PDF ||
						(!mScanJobSettingDataHolder.getIsDigitalSignaturePdf() &&
								!mScanJobSettingDataHolder.getSelectedEncryption() &&
								!mScanJobSettingDataHolder.getSelectedDocumentSecurity())) {
					data.setIsEnable(true);
				}else if(data.getResource().equals(FileEmailingMethod.SEND_URL_LINK.getValue().toString()) ||
						data.getResource().equals(FileEmailingMethod.AUTO_DETECT.getValue().toString())) {
					data.setIsEnable( false);
				}
			}

			// The row's look and key handling follow the enable flag just decided.
			KeyAvailability.setKeyAvailability(convertView , data.getIsEnable());

			return convertView;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			// Reads the flag that getView sets, so a row's state depends on its last getView call.
			return getItem(position).getIsEnable();
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.BaseAdapter#areAllItemsEnabled()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// False because the PDF rules can disable single rows.
			return false;
		}

	}

	/**
	 * ビューホルダ.
	 */
	private class ViewHolder {
		/**
		 * Row background; its selected state marks the chosen method.
		 */
		ImageView image_back;
		ImageView image_radio;
		TextView text_value;
		ImageView image_pop;
	}

	@Override
	protected GenericId[] getActions() {
		// The fragment registers no actions.
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// With no actions there is no receiver to return.
		return null;
	}


}
