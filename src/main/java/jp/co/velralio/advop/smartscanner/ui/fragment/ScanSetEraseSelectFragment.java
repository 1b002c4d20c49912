/*
 * Shows a wizard popup step where the user picks an erase mode for scanning (center only, border
 * only, or both), offering only the modes the shared job setting holder lists as available.
 * onCreateView snapshots the holder's erase settings, works out the starting row from its center
 * and border flags, and fills a list adapter whose getView draws the highlight and also updates
 * the guidance text and illustration outside the list. A row tap writes the chosen flags straight
 * into the holder and clears both width settings. The next button opens the width step for the
 * chosen mode, the release button turns both modes off, and the back key restores the snapshot and
 * closes.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.WizardFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorderSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenterSetting;

public class ScanSetEraseSelectFragment extends WizardFragment {

	/**
	 * Column indexes into each ERASE_SETTING_ID row: label string, guidance string, illustration
	 * drawable.
	 */
	private final static int INDEX_VALUE_ID		= 0;
	private final static int INDEX_GUIDANCE_ID	= 1;
	private final static int INDEX_ICON_ID		= 2;

	/**
	 * Row order matters: 0 is center, 1 is border, 2 is both, and onCreateView picks rows by these
	 * indexes. The selection is tested with ==, so mSelectedSetting has to be one of these same
	 * array instances.
	 */
	private static final Integer[][] ERASE_SETTING_ID = { 
		{	R.string.txid_scan_b_set_erace_center_border_select_func_center,
			R.string.txid_scan_g_set_erace_center_border_select_func_guide,
			R.drawable.icon_illust_erase_center_01
		}, {R.string.txid_scan_b_set_erace_center_border_select_func_border,
			R.string.txid_scan_g_set_erace_center_border_select_func_border_guide,
			R.drawable.icon_illust_erase_border_01
		}, {R.string.txid_scan_b_set_erace_center_border_select_func_center_border,
			R.string.txid_scan_g_set_erace_center_border_select_func_center_guide,
			R.drawable.icon_illust_erase_center_border_01
		}};
	
	private EraseSelectAdapter mAdapter;

	private ListView mListView;
	private ImageView mImgIllustSelect;
	private TextView mTxtGuidance2;
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	/**
	 * The highlighted row, compared by reference in getView and onItemClick. Its label ID tells
	 * the next step which mode was chosen.
	 */
	private Integer[] mSelectedSetting;

	/**
	 * Shared by the release, OK and next buttons, and passed to the wizard header as well.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops taps when there is no UI manager or it is busy, then locks touch so a double
			// tap cannot send two events; nothing in this class sets touch back to true.
			if (getUIManager() == null || !getUIManager().isTouchable()) {
				return;
			}
			getUIManager().setTouchable(false);
			Buzzer.play(0);

			ParamSet param = new ParamSet();
			switch (v.getId()) {
			// Release turns both modes off and discards both width settings, then asks for a
			// job-setting refresh and closes the popup.
			case R.id.pop_release_back:
				mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.OFF);
				mScanJobSettingDataHolder.setEraseCenterSetting(null);
				mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.OFF);
				mScanJobSettingDataHolder.setEraseBorderSetting(null);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
				break;
			// OK changes nothing, because row taps already wrote to the holder; it only refreshes
			// and closes.
			case R.id.pop_ok_back:
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
				break;
			case R.id.wizard_next_button:
				// The next fragment gets the mode as the row's label resource ID, for example the
				// center-and-border label when row 2 is selected.
				param.put("FRAGMENT", ScanSetEraseSettingFragment.newInstance(mSelectedSetting[INDEX_VALUE_ID]));
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				break;
			}
		}
	};


	public static Fragment newInstance() {
		Fragment fragment = new ScanSetEraseSelectFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_erase_select, container,
				false);

		// The holder belongs to the application, so writes made here reach other screens and
		// outlive this fragment.
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder)((SmartScanApplication)getActivity().getApplication()).getJobSettingHolder();

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		ImageView btnNext = (ImageView) rootView.findViewById(R.id.wizard_next_button);
		btnNext.setOnClickListener(mOnClickListener);

		((TextView)rootView.findViewById(R.id.wizard1_title)).setText(R.string.txid_scan_t_set_erace_center_border_select_func_title);
		((TextView)rootView.findViewById(R.id.wizard2_title)).setText(R.string.txid_scan_t_set_erace_center_border_specify_widths_title);

		mImgIllustSelect = (ImageView) rootView.findViewById(R.id.img_icon_illust_select);
		mTxtGuidance2 = (TextView) rootView.findViewById(R.id.txt_guidance2);

		RelativeLayout focusLayout = (RelativeLayout) rootView.findViewById(R.id.pop_ok_layout);
		focusLayout.setVisibility(View.GONE);

		// Starting row from the holder: center ON with border ON gives row 2, center ON alone
		// gives row 0, and border ON alone gives row 1. With both OFF it stays null until the
		// adapter is filled.
		if (mScanJobSettingDataHolder.getSelectedEraseCenter() == EraseCenter.ON) {
			if (mScanJobSettingDataHolder.getSelectedEraseBorder() == EraseBorder.ON) {
				mSelectedSetting = ERASE_SETTING_ID[2];	// border and center
			} else {
				mSelectedSetting = ERASE_SETTING_ID[0];	// center only
			}
		} else {
			if (mScanJobSettingDataHolder.getSelectedEraseBorder() == EraseBorder.ON) {
				mSelectedSetting = ERASE_SETTING_ID[1];	// border only
			}
		}
		mAdapter = new EraseSelectAdapter(getActivity());
		mListView = (ListView) rootView.findViewById(R.id.listview_1row);
		mListView.setAdapter(mAdapter);
		// Only modes the holder lists are added. The combined row is added only when both single
		// rows are present, giving [center, border, both].
		if (mScanJobSettingDataHolder.getEraseCenterLabelList().contains(EraseCenter.ON)) {
			mAdapter.add(ERASE_SETTING_ID[0]);
		}
		if (mScanJobSettingDataHolder.getEraseBorderLabelList().contains(EraseBorder.ON)) {
			mAdapter.add(ERASE_SETTING_ID[1]);
		}
		if (mAdapter.getCount() == 2) {
			mAdapter.add(ERASE_SETTING_ID[2]);
		}
		if (mSelectedSetting == null) {
			// When both flags are OFF, the first listed row is highlighted, for example the border
			// row if only border is offered. This sets the highlight only and does not write to
			// the holder.
			mSelectedSetting = mAdapter.getItem(0);
		}

		// Lets the touch listener redraw the rows through notifyDataSetChanged.
		Runnable notifyRunnable = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};

		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(notifyRunnable);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

				// Returns only when the tapped position holds the current selection, so tapping
				// the selected row again plays no buzzer and leaves the width settings alone.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if ((mAdapter.getItem(i) == mSelectedSetting) && (i == position)) {
						return;
					}
				}
				Buzzer.play(0);
				mSelectedSetting = mAdapter.getItem(position);
				// Maps the tapped row, by its label ID, to the center and border flags.
				switch (mSelectedSetting[INDEX_VALUE_ID]) {
				case R.string.txid_scan_b_set_erace_center_border_select_func_center:
					mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.ON);
					mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.OFF);
					break;
				case R.string.txid_scan_b_set_erace_center_border_select_func_border:
					mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.OFF);
					mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.ON);
					break;
				case R.string.txid_scan_b_set_erace_center_border_select_func_center_border:
					mScanJobSettingDataHolder.setSelectedEraseCenter(EraseCenter.ON);
					mScanJobSettingDataHolder.setSelectedEraseBorder(EraseBorder.ON);
					break;
				default:
					break;
				}
				// Any change of mode resets border-input-same to true and clears both widths, so
				// widths typed for the previous mode are not carried over.
				mScanJobSettingDataHolder.setSelectedEraseBorderInputSame(true);
				mScanJobSettingDataHolder.setEraseCenterSetting(null);
				mScanJobSettingDataHolder.setEraseBorderSetting(null);
				// Redraws the rows so getView moves the highlight and swaps the guidance and
				// illustration.
				mAdapter.notifyDataSetChanged();
			}
		});

		// Taken after the starting row is chosen but before any tap can change the holder, so it
		// records the state from when the screen opened.
		tmpStoredSettings();

		// This button is never placed in the layout; it only carries the back-key handler given to
		// registBackkey.
		Button dummyBackKey = new Button(getActivity());
		dummyBackKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getUIManager() == null || !getUIManager().isTouchable()) {
					return;
				}
				getUIManager().setTouchable(false);

				Buzzer.play(0);

				// back key restores the settings held when this screen was opened
				mScanJobSettingDataHolder.setSelectedEraseCenter(mTmpEraseCenter);
				// Writes back all five snapshot values, undoing any row taps, before refreshing
				// and closing.
				mScanJobSettingDataHolder.setEraseCenterSetting(mTmpEraseCenterSetting);
				mScanJobSettingDataHolder.setSelectedEraseBorder(mTmpEraseBorder);
				mScanJobSettingDataHolder.setEraseBorderSetting(mTmpEraseBorderSetting);
				mScanJobSettingDataHolder.setSelectedEraseBorderInputSame(mEraseBorderInputSame);
				ParamSet param = new ParamSet();
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
			}
		});

		registBackkey(dummyBackKey);

		return rootView;
	}

	@Override
	protected void showWizardHeader() {
		// Skipped while detached, because getString needs an attached activity.
		if (getActivity() != null) {
			showWizardHeader(mOnClickListener,
					getString(R.string.txid_scan_t_set_erace_center_border_select_func_title),
					getString(R.string.txid_scan_t_set_erace_center_border_specify_widths_title),
					true);
		}
	}

	@Override
	protected GenericId[] getActions() {
		// This step declares no extra actions.
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	/**
	 * Snapshot fields filled by tmpStoredSettings and read only by the back-key handler.
	 */
	EraseCenter mTmpEraseCenter = null;
	EraseCenterSetting mTmpEraseCenterSetting = null;
	EraseBorder mTmpEraseBorder = null;
	EraseBorderSetting mTmpEraseBorderSetting = null;
	boolean mEraseBorderInputSame;

	private void tmpStoredSettings() {
		// Copies only while all four are null, so a recreated view keeps the first snapshot. If
		// the holder's own four values were all null, the check passes again on a later call.
		if (mTmpEraseCenter == null
				&& mTmpEraseCenterSetting == null
				&& mTmpEraseBorder == null
				&& mTmpEraseBorderSetting == null) {
			mTmpEraseCenter = mScanJobSettingDataHolder.getSelectedEraseCenter();
			mTmpEraseCenterSetting = mScanJobSettingDataHolder.getEraseCenterSetting();
			mTmpEraseBorder = mScanJobSettingDataHolder.getSelectedEraseBorder();
			mTmpEraseBorderSetting = mScanJobSettingDataHolder.getEraseBorderSetting();
			mEraseBorderInputSame = mScanJobSettingDataHolder.getSelectedEraseBorderInputSame();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView image_back;
		ImageView image_radio;
		TextView text_title;
	}

	/**
	 * Starts empty; onCreateView adds ERASE_SETTING_ID rows. The resource 0 passed to super is
	 * never used, because getView inflates its own row layout.
	 */
	private class EraseSelectAdapter extends ArrayAdapter<Integer[]> {

		private LayoutInflater inflater;

		public EraseSelectAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, a recycled row is returned as it is, unbound.
			if (isRemoving() && convertView != null) {
				return convertView;
			}
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_row_erase_setting, parent, false);
				holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_radio);
				holder.text_title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads through mAdapter, the same instance as this adapter once onCreateView has run.
			Integer[] settingIds = mAdapter.getItem(position);
			holder.text_title.setText(settingIds[INDEX_VALUE_ID]);
			// Only the selected row writes the guidance text and illustration, so these follow the
			// highlight each time that row is bound.
			if (settingIds == mSelectedSetting) {
				mTxtGuidance2.setText(settingIds[INDEX_GUIDANCE_ID]);
				mImgIllustSelect.setBackgroundResource(settingIds[INDEX_ICON_ID]);
				holder.image_back.setSelected(true);
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
			} else {
				holder.image_back.setSelected(false);
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
			}
			return convertView;
		}
	}
}
