/*
 * Shows the up to five custom scan sizes registered in the scan configuration as a single-choice
 * list, and stores the chosen one in the shared job-setting holder before closing the screen.
 * onCreateView builds mUiDataList from configuration slots 1 to 5 and checks the row that matches
 * the holder's current name, X and Y. It then binds the adapter, the back handler and the
 * row-click handler. A row click writes X, Y and name to the holder, selects the custom original
 * size and applies the spread minimum-width rule. It then checks the ADF range and posts the close
 * events. mUnit, read once per view creation, controls how the rows format sizes.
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
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;

public class ScanSetRegistSizeFragment extends SmartAppFragment {

	/**
	 * Adapter over mUiDataList; the click handler and getView both read rows through this field.
	 */
	private CustomSizeAdapter mAdapter;
	/**
	 * Created on the main thread in onCreateView and used only to post the delayed close after a
	 * row click.
	 */
	private Handler mHandler;
	private ListView mListView;
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	/**
	 * Display length unit from the machine status; the exact value "inch" switches rows to inch
	 * conversion, and any other value shows rounded stored values with that unit appended.
	 */
	private String mUnit;


	/* ******************************************************************************
	 * SETTING CANDIDATES TABLE
	 * ****************************************************************************** */
	final UiData[] SETTING_CANDIDATES_TABLE = {
			new UiData("user1"),
			new UiData("user2"),
			new UiData("user3"),
			new UiData("user4"),
			new UiData("user5"),
		};


	/**
	 * One entry per configuration slot in slot order, so adapter position 0 is slot 1; entries are
	 * appended in onCreateView.
	 */
	private final List<UiData> mUiDataList = new ArrayList<>();


	/**
	 * Creates the fragment with an empty argument Bundle; onCreateView reads everything from the
	 * application.
	 */
	public static Fragment newInstance() {
		final Fragment fragment = new ScanSetRegistSizeFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.b_list01_01base, container, false);
		mHandler = new Handler();
		// The job-setting holder is shared with other screens, so writes made here are what the
		// scan-size update and close events see.
		mScanJobSettingDataHolder = ((ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder());
		mUnit = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getDisplayLengthUnit();
		final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		final ScanConfigurationDataHolder config =
				(ScanConfigurationDataHolder) ((SmartScanApplication) getActivity().getApplication()).getConfigurationDataHolder();

		// The current selection is held as strings, so matching below compares Double.toString of
		// the configured doubles: a slot of 210.0 matches "210.0" but not "210".
		final String customSizeName = mScanJobSettingDataHolder.getCustomSizeName();
		final String customSizeWidth = mScanJobSettingDataHolder.getCustomSizeXRange();
		final String customSizeHeight = mScanJobSettingDataHolder.getCustomSizeYRange();
		// Slots are numbered 1 through 5 inclusive.
		for (int i = 1; i < 6; i++) {
			final UiData data = new UiData(config.getScanConfig().getRegisterdScanSizeName(i));
			data.size_width = config.getScanConfig().getRegisterdScanSizeX(i);
			data.size_height = config.getScanConfig().getRegisterdScanSizeY(i);

			// A null name marks an empty slot: the row is disabled through the adapter's isEnabled
			// and is never checked.
			if (data.size_name == null) {
				data.isEnabled = false;
			} else if (data.size_name.equals(customSizeName)
					&& Double.toString(data.size_width).equals(customSizeWidth)
					&& Double.toString(data.size_height).equals(customSizeHeight)) {
				// 選択中の項目を特定
				data.isChecked = true;
				}
			mUiDataList.add(data);

		}

		// No size selected yet: preselect the first registered size
		if (customSizeName == null) {
			UiData selectData = null;
			for (UiData data : mUiDataList) {
				// Picks the first slot with a non-null, non-empty name; if every slot is empty
				// nothing is checked and the holder stays unchanged.
				if (data.size_name != null && !data.size_name.isEmpty()) {
					selectData = data;
					break;
				}
			}
			if (selectData != null) {
				selectData.isChecked = true;
				// Same write order as a row click (X, Y, then name), followed by setMediaSizeName,
				// so the holder ends in the same state either way.
				mScanJobSettingDataHolder.setCustomSizeXRange(String.valueOf(selectData.size_width));
				mScanJobSettingDataHolder.setCustomSizeYRange(String.valueOf(selectData.size_height));
				mScanJobSettingDataHolder.setCustomSizeName(selectData.size_name);
				setMediaSizeName();
			}
		}

		// The footer is added before setAdapter; its position equals the adapter count, which the
		// click handler's bound check excludes.
		mListView = (ListView) rootView.findViewById(R.id.listview_1row);
		final View footer = LayoutInflater.from(getActivity().getApplicationContext())
						.inflate(R.layout.listview_footer_28, null, false);
		mListView.addFooterView(footer);

		mAdapter = new CustomSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
		mListView.setAdapter(mAdapter);


		((TextView)rootView.findViewById(R.id.txt_title)).setText(R.string.txid_scan_t_set_scan_size_programmed_title);

		final RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Touch gating: the first accepted tap disables touch before doing work, so a
				// second tap or row click arriving meanwhile is ignored.
				if (getUIManager() == null || !getUIManager().isTouchable())
					return;

				getUIManager().setTouchable(false);
				Buzzer.play(0);

				// Runs only when a size is selected; the stored X and Y strings must then parse as
				// numbers for Double.valueOf.
				if (mScanJobSettingDataHolder.getCustomSizeName() != null) {
					getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, null));
					Double customSizeXRangeD = Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange());
					Double customSizeYRangeD = Double.valueOf(mScanJobSettingDataHolder.getCustomSizeYRange());
					// A non-null ParamSet from checkAdfRange carries the message to show for a
					// size outside the ADF detection range.
					ParamSet msgParam = mScanJobSettingDataHolder.checkAdfRange(customSizeXRangeD, customSizeYRangeD, mUnit);
					if (msgParam != null) {
						// 原稿サイズとADFの検出サイズチェックエラー
						getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
						}
					}
				// The close event names this fragment and a slide-out animation; it is sent
				// whether or not a size was selected.
				final ParamSet param = new ParamSet();
				param.put("FRAGMENT", ScanSetRegistSizeFragment.this);
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			});

		// Handed to the touch listener so rows are redrawn from the adapter when the list is
		// touched.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};
		if (null != mListViewOntouchListener) {
			mListViewOntouchListener.setRunnable(runnable);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against the footer position, which lies past the last data row.
				if (mAdapter.getCount() > position) {
					final UiData data = (UiData) mAdapter.getItem(position);
					if (getUIManager() == null || !getUIManager().isTouchable())
						return;
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					mScanJobSettingDataHolder.setCustomSizeXRange(String.valueOf(data.size_width));
					mScanJobSettingDataHolder.setCustomSizeYRange(String.valueOf(data.size_height));
					mScanJobSettingDataHolder.setCustomSizeName(data.size_name);
					setMediaSizeName();
					// Runs after setMediaSizeName because it inspects the selected original size;
					// it may raise X and clear the name, so the ADF check below uses the adjusted
					// X.
					checkScanCustomSizeXRange();

					ParamSet param = mScanJobSettingDataHolder.checkAdfRange(Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange()),
					                        Double.valueOf(mScanJobSettingDataHolder.getCustomSizeYRange()), mUnit);
					if (param != null) {
						// 原稿サイズとADFの検出サイズチェックエラー
						getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						}
					// 選択中の項目を特定
					for (int i = 0; i < mAdapter.getCount(); i++) {
						((UiData) mAdapter.getItem(i)).isChecked = i == position;
						}

					// The close is posted 10 ms later, so the notifyDataSetChanged at the end of
					// this handler runs before the update and close events are sent.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, null));
							final ParamSet param = new ParamSet();
							param.put("FRAGMENT", ScanSetRegistSizeFragment.this);
							param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
							}
						}, 10);
					mAdapter.notifyDataSetChanged();
					}
				}
			});

		registBackkey(backArea);

		return rootView;
		}

	// Adapter
	public class CustomSizeAdapter extends ArrayAdapter<UiData> {

		private LayoutInflater inflater;

		/**
		 * Resource id 0 is passed because getView inflates the row layout itself.
		 */
		public CustomSizeAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, a recycled row is not refilled and may show
			// stale content; a new row is still built and filled.
			if (!isRemoving() || convertView == null) {
				final UiData data = (UiData)mAdapter.getItem(position);
				ViewHolder holder = null;
				// ViewHolder pattern: child views are looked up once per inflated row and reused
				// through the view tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.d_list01_detail_01, parent,
										false);
					holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
					holder.img_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
					holder.text_custom = (TextView) convertView.findViewById(R.id.txt_title);
					holder.text_custom_feedback = (TextView) convertView.findViewById(R.id.txt_value);
					holder.img_orient = (ImageView) convertView.findViewById(R.id.img_picture);
					LayoutUtil.changeRtlLayout(holder.text_custom);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				/* ユーザーが登録したカスタムサイズ項目を設定 */
				holder.text_custom.setText(data.size_name);
				// Width and height start as the configured values; for inches they are replaced by
				// the parsed converted text so the orientation test compares the displayed
				// numbers.
				double width = data.size_width;
				double height = data.size_height;

				/* 初期値としてフィードバック領域にカスタムサイズを設定 */
				if (mUnit.equals("inch")) {
					final String textWidth = NumberEditor.convertMM2INCH(String.valueOf(width), 1);
					final String textHeight = NumberEditor.convertMM2INCH(String.valueOf(height), 1);
					width = Double.parseDouble(textWidth);
					height = Double.parseDouble(textHeight);
					holder.text_custom_feedback.setText(textWidth + mUnit + " X "
						+ textHeight + mUnit);
				} else {
					// Each dimension is passed through NumberEditor.roundUp with 0 before display;
					// the orientation test below still uses the values before rounding.
					holder.text_custom_feedback.setText(NumberEditor.roundUp(String.valueOf(width), 0) + mUnit + " X " + NumberEditor.roundUp(String.valueOf(height), 0) + mUnit);
				}
				// Wider than tall shows the landscape icon (297 x 210 gives landscape), taller
				// shows portrait, and equal sides hide the icon with INVISIBLE, keeping its layout
				// space.
				if (height < width) {
					holder.img_orient.setVisibility(View.VISIBLE);
					holder.img_orient.setImageDrawable(ImageResource.getImageDrawable(holder.img_orient,
												getResources(), R.raw.icon_paperorient_oriinalland));
				} else if (width < height) {
					holder.img_orient.setVisibility(View.VISIBLE);
					holder.img_orient.setImageDrawable(ImageResource.getImageDrawable(holder.img_orient,
												getResources(), R.raw.icon_paperorient_orijinalport));
				} else {
					holder.img_orient.setVisibility(View.INVISIBLE);
					}

				if (data.isChecked) {
					// The filled radio icon marks the checked row; every other row gets the empty
					// one.
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				} else {
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
					}

				// タッチ時のために背景を変更
				holder.img_back.setSelected(data.isChecked);

				// 有効/無効の状態を設定
				KeyAvailability.setKeyAvailability(convertView, data.isEnabled);
				}
			return convertView;
			}

		@Override
		public boolean isEnabled(int position) {
			// ListView uses this to refuse clicks on disabled rows, so empty slots never reach the
			// click handler.
			return getItem(position).isEnabled;
			}
		}

	/* ******************************************************************************
	 * ViewHolder Class
	 * ****************************************************************************** */
	private class ViewHolder {
		ImageView img_radio;
		TextView text_custom;
		TextView text_custom_feedback;
		ImageView img_back;
		ImageView img_orient;
		}

	/* ******************************************************************************
	 * Inner Class
	 * ****************************************************************************** */
	private class UiData {
		/**
		 * Null for an empty configuration slot; otherwise the registered name shown as the row
		 * title.
		 */
		String size_name;

		double size_width;
		double size_height;

		/**
		 * Set from the holder match at load or by a click; a click clears it on every other row.
		 */
		boolean isChecked = false;
		/**
		 * Cleared only for null-name slots; drives both the adapter's isEnabled and the row's
		 * greyed state.
		 */
		boolean isEnabled = true;

		public UiData(final String name) {
			this.size_name = name;
			}
		}

	@Override
	protected GenericId[] getActions() {
		// Returns null, so this fragment registers no actions.
		return null;
		}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
		}

	private void setMediaSizeName() {
		// Looks up the CUSTOM_SIZE and CUSTOM_LANDSCAPE entries in the original size label list;
		// both are then passed to setSelectedOriginalSize, CUSTOM_SIZE first and CUSTOM_LANDSCAPE
		// last.
		ScanSettingData data = mScanJobSettingDataHolder.searchScanSettingData(
				mScanJobSettingDataHolder.getOriginalSizeLabelList(),
				jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName.CUSTOM_SIZE.toString());

		ScanSettingData dataLand = mScanJobSettingDataHolder.searchScanSettingData(
				mScanJobSettingDataHolder.getOriginalSizeLabelList(),
				jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName.CUSTOM_LANDSCAPE.toString());

		mScanJobSettingDataHolder.setSelectedOriginalSize(data);
		mScanJobSettingDataHolder.setSelectedOriginalSize(dataLand);
	}

	private void checkScanCustomSizeXRange() {
		// Applies only when the selected side is SPREAD and the selected original size is one of
		// the two custom entries.
		if (mScanJobSettingDataHolder.getSelectedSide().getResource().equals(OriginalSide.SPREAD.toString())) {
			ScanSettingData data = mScanJobSettingDataHolder.getSelectedOriginalSize();
			if (data.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
					|| data.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
				final Double xRange = Double.valueOf(mScanJobSettingDataHolder.getCustomSizeXRange());
				// The minimum X is twice the supported custom X minimum: a minimum of "100" gives
				// 200.0, so a stored X of 150 is raised.
				final Double xRangeMin = Double.valueOf(mScanJobSettingDataHolder.getSupportedCustomXRange().getMinValue()) * 2;

				if (xRange < xRangeMin) {
					// X is replaced by the doubled minimum through NumberEditor.insertDecimalPoint
					// with 2, and the name is cleared, so no registered row matches the holder on
					// the next load.
					mScanJobSettingDataHolder.setCustomSizeXRange(NumberEditor.insertDecimalPoint(String.valueOf(xRangeMin), 2));
					mScanJobSettingDataHolder.setCustomSizeName(null);
					}
				}
			}
	}
	}
