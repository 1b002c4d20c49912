/*
 * Shows a list of scan color choices taken from the shared job setting holder and marks the one
 * that is selected. Tapping a row stores it as the selected color and asks for a preview update.
 * The screen then closes after a short delay, unless the choice is monochrome text and the holder
 * offers dropout ON. In that case it stays open, and a second row under the item opens the dropout
 * color popup. Popup-close and wait-for-original events redraw the list, and the adapter reads
 * mSelectData, mIsVisible and the holder's dropout state each time it draws a row.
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
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;

/**
 * Receives UI events through getActions and getActionReceiver, which map each event id it listens
 * for to a receiver in one of the two EnumMaps below.
 */
public class ScanSetColorFragment extends SmartAppFragment implements UIEventReceiver {

	private static final String TAG = "SS:FG:SClr";
	private static final int TITLE_RES_ID = R.string.txid_scan_t_set_originalkind_title;

	private ScanSetColorAdapter mAdapter;
	private Handler mHandler;
	private ListView mListView;
	private ScanSettingData mSelectData;
	/**
	 * Replaced in onCreateView by the holder's color list, which then backs the adapter.
	 */
	private List<ScanSettingData> mUiDataList = new ArrayList<ScanSettingData>();
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	/**
	 * Read from the arguments in onCreateView and changed by the wait-for-original event. getView
	 * passes it to setupEnableWaitForOriginal for rows that are not selected.
	 */
	private boolean mIsVisible = true;

	/**
	 * Cached in each row view's tag. The item click listener reads text_value from it to find
	 * which item was tapped.
	 */
	private class ViewHolder {
		ImageView image_back;
		ImageView image_radio;
		TextView text_value;
		ImageView image_color;
		RelativeLayout container_second;
		TextView text_value_second;
		ImageView img_section_line_second;
	}

	/**
	 * The "SETTINGVISIBLE" key must match the key onCreateView reads back.
	 */
	public static Fragment newInstance(boolean isVisible) {
		Fragment fragment = new ScanSetColorFragment();
		Bundle args = new Bundle();
		args.putBoolean("SETTINGVISIBLE", isVisible);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.d(TAG,"## DEBUG ## onCreateView");

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.b_list01_01base, container, false);
		mHandler = new Handler();

		// Get the input parameter was passed from the calling fragment
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getBoolean gives false when the key is absent, so a bundle without the key turns
			// mIsVisible off.
			mIsVisible = bundle.getBoolean("SETTINGVISIBLE");
		}

		// Get the Job Setting Data Holder instance
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getJobSettingHolder();

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		mUiDataList = mScanJobSettingDataHolder.getColorLabelList();

		// Initialize ListView
		mListView = (ListView) view.findViewById(R.id.listview_1row);
		// The footer row sits at position getCount(), after every data row, which is why
		// onItemClick ignores positions at or beyond the count.
		View listViewFooter = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28, null, false);
		mListView.addFooterView(listViewFooter);
		mAdapter = new ScanSetColorAdapter(getActivity().getApplicationContext(), mUiDataList);
		mListView.setAdapter(mAdapter);

		// Set Screen Title Label
		TextView titleTextView = (TextView) view.findViewById(R.id.txt_title);
		titleTextView.setText(TITLE_RES_ID);

		// Set on click listener to <Back> button
		RelativeLayout backButton = (RelativeLayout) view.findViewById(R.id.btn_back);
		backButton.setOnClickListener(mOnClickListener);

		// getView compares rows to this by reference, so it must be the same object that is in the
		// list.
		mSelectData = mScanJobSettingDataHolder.getSelectedColor();

		// Handed to the touch listener so it can redraw the list.
		Runnable runnable = new Runnable() {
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

				// Ignores taps on the footer row.
				if (mAdapter.getCount() <= position) {
					return;
				}

				if (getActivity() == null) {
					return;
				}

				// Find the item whose label matches the clicked row
				ViewHolder holder = (ViewHolder) view.getTag();
				ScanSettingData data = null;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					data = (ScanSettingData)mAdapter.getItem(i);
					if (holder.text_value.getText().toString().equals(getResources().getString(data.getFeedbackTextResId()))) {
						break;
					}
				}

				// Checked after the lookup. setTouchable(false) then blocks a second tap until
				// touch is turned back on; getView does this when the selected row is monochrome
				// text.
				if (getUIManager() == null || !getUIManager().isTouchable()) {
					return;
				}

				getUIManager().setTouchable(false);
				Buzzer.play(0);
				if (data != null) {
					mScanJobSettingDataHolder.setSelectedColor(data);
					mSelectData = data;

					// The preview update is sent for every pick, including picks where the screen
					// stays open.
					getUIManager().sendUIEvent(new UIEvent(getActivity(),
									ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, null));

					// Stay on screen when the dropout color setting can be chosen
					if (!mSelectData.getResource().equals(ScanColor.MONOCHROME_TEXT.toString())
							|| !mScanJobSettingDataHolder.getDropoutColorLabelList().contains(DropoutColor.ON)) {
						// The posted runnable runs after this click handler returns, so the
						// notifyDataSetChanged below happens first. It then sends the job setting
						// update and closes the screen with a slide-out.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								ParamSet param = new ParamSet();

								getUIManager().sendUIEvent(new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

								param.put("FRAGMENT", ScanSetColorFragment.this);
								param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
								getUIManager().sendUIEvent(new UIEvent(
										getActivity(),
										UIEventId.UIEVENT_CLOSE_SCREEN, param));
							}
						}, 10);
					}
				}
				// Redraws the rows so the radio marks follow the new mSelectData and the dropout
				// row shows or hides.
				mAdapter.notifyDataSetChanged();
			}
		});
		registBackkey(backButton);
		return view;

	}

	/**
	 * Double-brace EnumMap. When the dropout popup closes, the list is redrawn so the second row
	 * shows the newly chosen dropout color.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
		put(UIEventId.UIEVENT_CLOSE_POPUPWINDOW, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
					mAdapter.notifyDataSetChanged();
				}
		});
	}};

	/**
	 * The event's "CHANGE_NEXT_WAIT_FOR_ORIGINAL" value is cast to Boolean and stored in
	 * mIsVisible. The redraw then recomputes the enable state of rows that are not selected.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {{
		put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = event.getParam();
				if (param != null) {
					Object obj = param.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
					if (obj != null) {
						mIsVisible = (Boolean) obj;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}};

	@Override
	protected GenericId[] getActions() {
		// Lists one event from each map below, so each has a receiver in getActionReceiver.
		final GenericId[] ACTIONS = new GenericId[] {
				UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
				ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL
		};
		return ACTIONS;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Looks in the UI event map first and then in the scan map. It returns null for an action
		// that is in neither.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mScanUIEventMap.get(action);
		}
		return receiver;
	}

	/**
	 * <back> button and dropout color item click listener
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getUIManager() == null || !getUIManager().isTouchable()) {
				return;
			}

			getUIManager().setTouchable(false); // skip double click event
			Buzzer.play(0);

			ParamSet param = new ParamSet();
			// second_container is the dropout row that getView adds under the selected item.
			// btn_back is the title bar's back button.
			switch (v.getId()) {
			case R.id.second_container:
				param.put("FRAGMENT", ScanSetDropoutColorFragment
				                .newInstance());
				param.put("FRAGMENT_ANIMATION",
						UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);

				UIEventFilter uiEventFilter = new UIEventFilter();
				uiEventFilter.addAction(UIEventId.UIEVENT_CLOSE_POPUPWINDOW);
				// Registers for the popup-close event before the popup is shown, so the list
				// redraws when the popup goes away.
				getUIManager().registerUIEventReceiver(ScanSetColorFragment.this, uiEventFilter);

				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				break;

			case R.id.btn_back:

				// Follows the same order as the auto-close path: send the job setting update
				// first, then close with a slide-out.
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
									ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

				param.put("FRAGMENT", ScanSetColorFragment.this);
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);

				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds its rows from the shared list. areAllItemsEnabled returns false, so the ListView asks
	 * isEnabled for each row.
	 */
	public class ScanSetColorAdapter extends ArrayAdapter<ScanSettingData> {
		private LayoutInflater inflater;

		public ScanSetColorAdapter (Context context, List<ScanSettingData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// getIsEnable is recomputed in getView for rows that are not selected, so it can lag
			// until the next redraw.
			return getItem(position).getIsEnable();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, a recycled view is handed back unbound.
			if(isRemoving() && convertView != null) {
				return convertView;
			}
			ViewHolder viewHolder;

			// Inflates the row once and caches its child views in the tag. Recycled rows reuse
			// them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.b_list01_detail_color, parent, false);

				viewHolder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
				viewHolder.image_radio = (ImageView) convertView.findViewById(R.id.img_title_radio);
				viewHolder.text_value = (TextView) convertView.findViewById(R.id.txt_title);
				viewHolder.image_color = (ImageView) convertView.findViewById(R.id.img_picture);
				viewHolder.container_second = (RelativeLayout) convertView.findViewById(R.id.second_container);
				viewHolder.text_value_second = (TextView) convertView.findViewById(R.id.txt_value_second);
				viewHolder.img_section_line_second = (ImageView) convertView.findViewById(R.id.img_section_line_second);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// mAdapter is this same adapter instance.
			ScanSettingData data = mAdapter.getItem(position);

			// Set on every bind so a recycled row's dropout row always opens the popup.
			viewHolder.container_second.setOnClickListener(mOnClickListener);
			viewHolder.image_color.setImageDrawable(ImageResource.getImageDrawable(viewHolder.image_color, getResources(), data.getFeedbackIconResId()));
			viewHolder.text_value.setText(data.getFeedbackTextResId());
			// Hidden by default. It is shown only for the selected row when that row is monochrome
			// text and dropout ON is offered.
			viewHolder.container_second.setVisibility(View.GONE);
			// Compared by reference with the object stored by the click listener or taken from the
			// holder.
			if (data == mSelectData) {
				if (data.getResource().equals(ScanColor.MONOCHROME_TEXT.toString())) {
					if (mScanJobSettingDataHolder.getDropoutColorLabelList().contains(DropoutColor.ON)) {
						// With dropout ON, the second row shows the chosen erase color. Otherwise
						// it shows the "non" label.
						if (mScanJobSettingDataHolder.getSelectedDropoutColor() == DropoutColor.ON) {
							DropoutColorSetting.EraseColor selectEraseColor = mScanJobSettingDataHolder
									.getSelectedDropoutColorSetting().getEraseColor();
							switch (selectEraseColor) {
							case CHROMATIC_COLOR:
								viewHolder.text_value_second.setText(R.string.txid_scan_b_set_originalkind_dropout_color_chromatic);
								break;
							case RED:
								viewHolder.text_value_second.setText(R.string.txid_scan_b_set_originalkind_dropout_color_red);
								break;
							case GREEN:
								viewHolder.text_value_second.setText(R.string.txid_scan_b_set_originalkind_dropout_color_green);
								break;
							case BLUE:
								viewHolder.text_value_second.setText(R.string.txid_scan_b_set_originalkind_dropout_color_blue);
								break;
							default:
								break;
							}
						} else {
							viewHolder.text_value_second.setText(R.string.txid_scan_b_set_originalkind_dropout_color_non);
						}
						viewHolder.container_second.setVisibility(View.VISIBLE);
					}
					// Turns touch back on because the screen stays open for this choice, so the
					// user can tap the dropout row or another color.
					getUIManager().setTouchable(true);
				}

				viewHolder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
				viewHolder.image_back.setSelected(true);
			} else {
				viewHolder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
				viewHolder.image_back.setSelected(false);
				// Recomputes the row's enable flag from the PDF high compression setting and
				// mIsVisible before KeyAvailability applies it below.
				ScanJobSettingDataHolder.setupEnableWaitForOriginal(data, mScanJobSettingDataHolder.isPdfHighCompSetting(), mIsVisible);
			}

			// Applies the item's enable flag to the row view, so disabled choices look and act
			// unavailable.
			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());
			return convertView;
		}
	}
}
