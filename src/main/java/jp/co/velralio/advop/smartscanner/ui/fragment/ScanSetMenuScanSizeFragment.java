/*
 * Shows the scan-size choice menu as a list of radio-style rows (auto detect, mixed, LT/LG mixed,
 * regular, custom, programmed) built from the shared ScanJobSettingDataHolder. setUiDataList works
 * out which row is checked from the currently selected original size and drops rows the machine
 * does not support; the adapter's getView then draws each UiData into a row. Tapping an auto or
 * mixed row writes the choice back to the holder through setSelectData and closes the screen,
 * while the other rows open sub-screens. An incoming UIEVENT_UPDATE_SCANSIZE_PARAM event rebuilds
 * the list, and every tap is gated by the UI manager's touchable flag.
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
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;

public class ScanSetMenuScanSizeFragment extends SmartAppFragment {
	private static final String TAG = "SS:FG:SMSz";

	private static final int TITLE_RES_ID = R.string.txid_scan_t_set_scan_size_menu_title;

	/**
	 * Marker for "no resource" in the UiData int fields; getView hides the matching views while a
	 * field still holds it.
	 */
	private static final int NO_RES_ID = -1;

	/**
	 * The SETTING_* values double as row indexes into KEYS, so they must stay 0 to 5 in this
	 * order.
	 */
	private static final int SETTING_AUTO = 0;

	private static final int SETTING_MIXED = 1;

	private static final int SETTING_LTLG_MIXED = 2;

	private static final int SETTING_REGULAR_SIZE = 3;

	private static final int SETTING_CUSTOM_SIZE = 4;

	private static final int SETTING_REGIST_SIZE = 5;

	/**
	 * Each row pairs a SETTING_* type with its label string id, and row i has type i, which is
	 * what lets KEYS[type][1] and the UiData constructor look up a label by type. The row order is
	 * also the display order.
	 */
	private static final int[][] KEYS = {
			{ SETTING_AUTO,
					R.string.txid_scan_b_set_scan_size_menu_auto_detect_same },
			{ SETTING_MIXED,
					R.string.txid_scan_b_set_scan_size_menu_auto_detect_mixed },
			{ SETTING_LTLG_MIXED,
					R.string.txid_scan_b_set_scan_size_menu_auto_detect_mixed_ltlgmixedsize },
			{ SETTING_REGULAR_SIZE,
					R.string.txid_scan_b_set_scan_size_menu_regular },
			{ SETTING_CUSTOM_SIZE,
					R.string.txid_scan_b_set_scan_size_menu_custom },
			{ SETTING_REGIST_SIZE,
					R.string.txid_scan_b_set_scan_size_menu_programmed },
	};

	private ListView mListView;
	/**
	 * Backing list handed to the adapter; setUiDataList refills it through the adapter's clear and
	 * add.
	 */
	private List<UiData> mUiDataList;
	private ScanSetMenuScanSizeAdapter mAdapter;
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	private Handler mHandler;
	/**
	 * Display length unit read from the machine status; getView compares it with "inch" to choose
	 * how sizes are formatted.
	 */
	private String mUnit;

	/**
	 * Creates the fragment with an empty argument bundle; no arguments are read back here.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new ScanSetMenuScanSizeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Maps the one event this fragment handles to its receiver; getActionReceiver looks ids up
     * here and getActions advertises the same id.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
	{
        put(ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent uiEvent) {
            	// Rebuilds the rows from the holder so the check mark follows a size chosen on
            	// another screen.
            	setUiDataList();
            }
        });
    }};

	public ScanSetMenuScanSizeFragment() {
		// The list exists before onCreateView so the adapter can wrap it there.
		mUiDataList = new ArrayList<UiData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "## DEBUG ## onCreateView");

        final View rootView = inflater.inflate(R.layout.b_list01_01base, container, false);
        mHandler = new Handler();
		// The holder and the unit must be set before setUiDataList and getView run, since both
		// read them.
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder)((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();
		mUnit = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getDisplayLengthUnit();
		mListView = (ListView) rootView.findViewById(R.id.listview_1row);

		View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_28, null, false);
		// The footer is an extra row that is not one of the adapter's items, which is why the
		// click handler compares the position with getCount.
		mListView.addFooterView(view);

		final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		mAdapter = new ScanSetMenuScanSizeAdapter(getActivity().getApplicationContext() , mUiDataList);
		// The adapter has to be attached before setUiDataList, which fills the list through
		// mAdapter.
		mListView.setAdapter(mAdapter);

		setUiDataList();

		TextView txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
		txtTitle.setText(TITLE_RES_ID);

		final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.btn_back);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored while the UI manager is missing or not touchable; otherwise touch is
				// locked, the job setting update is sent first and then the screen is closed with
				// a slide-out.
				if( getUIManager() != null ){
					if (getUIManager().isTouchable()) {
						getUIManager().setTouchable(false);
						Buzzer.play(0);
						getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
						ParamSet param = new ParamSet();
						param.put("FRAGMENT", ScanSetMenuScanSizeFragment.this);
						param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
						getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
					}
				}
			}
		});

		// Handed to the touch listener so it can redraw the rows through notifyDataSetChanged.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};

		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(r);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Positions at or past getCount belong to the footer and are ignored.
				if (mAdapter.getCount() > position) {
					final UiData data = mAdapter.getItem(position);
					if (data == null) {
						return;
					}

					final ParamSet param = new ParamSet();

					if (getUIManager() == null) {
						return;
					} else if (!getUIManager().isTouchable()) {
						return;
					}

					// Touch is locked before anything is dispatched, so further taps are dropped
					// until touchable is set again.
					getUIManager().setTouchable(false);

					switch (data.type) {
					case SETTING_AUTO:
					case SETTING_MIXED:
					case SETTING_LTLG_MIXED:
						// Auto and mixed rows are chosen in place: the holder is updated, the rows
						// are rebuilt so the check moves, and the close is posted 10 ms later so
						// it runs after this handler and the notifyDataSetChanged below have
						// finished.
						setSelectData(data);
						setUiDataList();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
								ParamSet param = new ParamSet();
								param.put("FRAGMENT", ScanSetMenuScanSizeFragment.this);
								param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));

							}
						}, 10);
						break;
					// Custom size opens the size input popup; on wide machines the popup is
					// flagged as not being a wizard fragment.
					case SETTING_CUSTOM_SIZE:
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								param.put("FRAGMENT", ScanSetSizeInputFragment.newInstance(ScanSetSizeInputFragment.TYPE_SCAN_SIZE));
				            	param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
				            	if (mScanJobSettingDataHolder.isWideMachine()) {
				            		param.putBoolean("IS_WIZARD_FRAGMENT", false);
				            	}
								getUIManager().sendUIEvent(new UIEvent(getActivity() , UIEventId.UIEVENT_SHOW_POPUPWINDOW , param));
							}
						}, 10);
						break;
					// Programmed sizes open ScanSetRegistSizeFragment as a sliding base setting;
					// regular sizes below open ScanSetOriginalSizeFragment the same way.
					case SETTING_REGIST_SIZE:
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								param.put("FRAGMENT", ScanSetRegistSizeFragment.newInstance());
								param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
							}
						}, 10);
						break;
					case SETTING_REGULAR_SIZE:
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								param.put("FRAGMENT", ScanSetOriginalSizeFragment.newInstance());
								param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
							}
						}, 10);
						break;
					}

					// Runs for every row type after its action has been scheduled.
					Buzzer.play(0);
					mAdapter.notifyDataSetChanged();
				}
			}
		});


		registBackkey(layout);

		return rootView;
	}

	/**
	 * Finds the holder's original-size entry whose feedback text id matches the tapped row and
	 * selects it, clearing the custom width, height and name. LT/LG mixed matches the mixed
	 * entry's text id. When the holder is auto detect only, setUiDataList has swapped the auto and
	 * mixed titles for the auto-detect text, so the KEYS labels are used again here for matching.
	 * If no entry matches, the holder is left unchanged.
	 */
	private void setSelectData(UiData data) {
		int feedBack = data.title_id;
		if (data.type == SETTING_LTLG_MIXED) {
			feedBack = KEYS[SETTING_MIXED][1];
		}

		if (mScanJobSettingDataHolder.isAutoDetectOnly()) {
			if (data.type == SETTING_AUTO) {
				feedBack = KEYS[SETTING_AUTO][1];
			} else if (data.type == SETTING_MIXED) {
				feedBack = KEYS[SETTING_MIXED][1];
			}
		}

		// The break means only the first matching entry is selected.
		List<ScanSettingData> nSizeList = mScanJobSettingDataHolder.getOriginalSizeLabelList();
		for (ScanSettingData nData : nSizeList) {
			if (nData.getFeedbackTextResId() == feedBack) {
				mScanJobSettingDataHolder.setSelectedOriginalSize(nData);
				mScanJobSettingDataHolder.setCustomSizeXRange(null);
				mScanJobSettingDataHolder.setCustomSizeYRange(null);
				mScanJobSettingDataHolder.setCustomSizeName(null);
				break;
			}
		}
	}

	/**
	 * Rebuilds all rows. First the checked row type is derived from the selected original size's
	 * resource name; then each KEYS row is created, given feedback detail if it is the checked
	 * one, and dropped when the machine lacks the feature or the holder has no matching label.
	 */
	private void setUiDataList() {
		mAdapter.clear();

		ScanSettingData orgData = mScanJobSettingDataHolder.getSelectedOriginalSize();
		String orgMedia = orgData.getResource();
		String customSizeName = mScanJobSettingDataHolder.getCustomSizeName();
		String CustomSizeXRange = mScanJobSettingDataHolder.getCustomSizeXRange();
		String CustomSizeYRange = mScanJobSettingDataHolder.getCustomSizeYRange();
		// Example: resource MIXED on a machine without A3 support gives SETTING_LTLG_MIXED;
		// CUSTOM_SIZE or CUSTOM_LANDSCAPE with a custom name present gives SETTING_REGIST_SIZE,
		// without one SETTING_CUSTOM_SIZE; any other resource counts as a regular size.
		int selectSize = SETTING_AUTO;

		if (MediaSizeName.AUTO.toString().equals(orgMedia)) {
				selectSize = SETTING_AUTO;
		} else if (MediaSizeName.MIXED.toString().equals(orgMedia)) {
			if (mScanJobSettingDataHolder.getIsSupportSizeA3()) {
				selectSize = SETTING_MIXED;
			} else {
				selectSize = SETTING_LTLG_MIXED;
			}
		} else if (MediaSizeName.CUSTOM_SIZE.toString().equals(orgMedia)
				|| MediaSizeName.CUSTOM_LANDSCAPE.toString().equals(orgMedia)) {
					if (customSizeName == null) {
						selectSize = SETTING_CUSTOM_SIZE;
					} else {
						selectSize = SETTING_REGIST_SIZE;
					}
			} else {
				selectSize = SETTING_REGULAR_SIZE;
		}

		for (int[] key : KEYS) {
			// Auto and mixed rows need an entry in the original size label list; the LT/LG mixed
			// row is only filtered by the support flags further down.
			if (key[0] == SETTING_AUTO) {
				ScanSettingData autoData =
						mScanJobSettingDataHolder.searchScanSettingData(
						mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.AUTO.toString());
				if (autoData == null) {
					continue;
				}
			} else if (key[0] == SETTING_MIXED) {
				ScanSettingData autoData =
						mScanJobSettingDataHolder.searchScanSettingData(
						mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.MIXED.toString());
				if (autoData == null) {
					continue;
				}
			}
			UiData data = new UiData(key[0]);

			// Only the checked row carries feedback: regular shows the size's text and orientation
			// icon, custom shows width and height, programmed adds the name. feedback_text_id1
			// receives the type value and is only used as a show flag for the first feedback line.
			if (key[0] == selectSize) {
				switch (selectSize) {
				case SETTING_REGULAR_SIZE:
					data.original_orientation_id = orgData.getFeedbackIconResId();
					data.feedback_text = orgData.getFeedbackTextResId();
					data.isSlide = true;
					break;
				case SETTING_CUSTOM_SIZE:
					data.feedback_text_id1 = SETTING_CUSTOM_SIZE;
					data.custom_size_width = CustomSizeXRange;
					data.custom_size_height = CustomSizeYRange;
					data.isSlide = true;
					break;
				case SETTING_REGIST_SIZE:
					data.feedback_text_id1 = SETTING_REGIST_SIZE;
					data.custom_size_name = customSizeName;
					data.custom_size_width = CustomSizeXRange;
					data.custom_size_height = CustomSizeYRange;
					data.isSlide = true;
					break;
				default:
					break;
				}
				data.isChecked = true;
			} else if ((key[0] != SETTING_AUTO)
					&& (key[0] != SETTING_MIXED)
					&& (key[0] != SETTING_LTLG_MIXED)) {
				// Regular, custom and programmed rows lead to sub-screens, so they show the slide
				// marker even when unchecked; checked auto and mixed rows keep none.
				data.isSlide = true;
			}

			// A3-capable machines show the normal mixed entry, others the LT/LG mixed entry
			if (((key[0] == SETTING_AUTO)
					&& !mScanJobSettingDataHolder.getIsSupportSizeAuto())
					|| ((key[0] == SETTING_MIXED)
							&& !mScanJobSettingDataHolder.getIsSupportSizeMixed())
					|| ((key[0] == SETTING_LTLG_MIXED)
							&& !mScanJobSettingDataHolder.getIsSupportSizeMixed())
					|| ((key[0] == SETTING_MIXED)
							&& !mScanJobSettingDataHolder.getIsSupportSizeA3())
					|| ((key[0] == SETTING_LTLG_MIXED)
							&& mScanJobSettingDataHolder.getIsSupportSizeA3())) {
				// Example: a machine with mixed support but no A3 support skips MIXED and keeps
				// LTLG_MIXED; without mixed support both are skipped, and without auto support
				// AUTO is skipped.
				continue;
			}

			// Both mixed rows take their enabled state from the MIXED label entry, and under auto
			// detect only their title becomes the generic auto-detect text.
			if (key[0] == SETTING_MIXED
					|| key[0] == SETTING_LTLG_MIXED) {
				ScanSettingData autoData =
						mScanJobSettingDataHolder.searchScanSettingData(
						mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.MIXED.toString());
				if (autoData != null){
					data.isEnable = autoData.getIsEnable();
				}
				if (mScanJobSettingDataHolder.isAutoDetectOnly()) {
					data.title_id = R.string.txid_scan_b_custom_size_auto_detect;
				}
			} else if (key[0] == SETTING_AUTO) {
				ScanSettingData autoData =
						mScanJobSettingDataHolder.searchScanSettingData(
						mScanJobSettingDataHolder.getOriginalSizeLabelList(), MediaSizeName.AUTO.toString());
				if (autoData != null){
					data.isEnable = autoData.getIsEnable();
				}
				if (mScanJobSettingDataHolder.isAutoDetectOnly()) {
					data.title_id = R.string.txid_scan_b_custom_size_auto_detect;
				}
			}

			mAdapter.add(data);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView image_back;
		ImageView image_radio;
		TextView text_select_size;
		TextView text_select_size_non_line;
		ImageView image_section_line;
		ImageView image_slide;
		ImageView image_popup;
		TextView text_fb;
		TextView text_fb_line1;
		TextView text_fb_line2;
		ImageView img_original_orientation;
	}

	/**
	 * Display state for one row; the int ids start as NO_RES_ID and unset fields hide their views
	 * in getView.
	 */
	private class UiData{
		int type;
		int title_id = NO_RES_ID;
		int feedback_text = NO_RES_ID;
		int feedback_text_id1 = NO_RES_ID;
		int original_orientation_id = NO_RES_ID;
		String custom_size_name;
		String custom_size_width;
		String custom_size_height;
		boolean isSlide = false;
		boolean isChecked = false;
		boolean isEnable = true;

		/**
		 * pos must be a SETTING_* value, since it indexes KEYS for the default title.
		 */
		public UiData(int pos) {
			super();

		   	this.type = pos;
		   	this.title_id = KEYS[pos][1];
		}
	}

	/**
	 * Draws UiData rows into h_list01_detail_size views; every visibility is set on each call
	 * because a recycled view still holds the previous row's state.
	 */
	public class ScanSetMenuScanSizeAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public ScanSetMenuScanSizeAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, recycled views are not rebound. getResources would
			// fail once the fragment is detached.
			if (isRemoving() && convertView != null) {
				return convertView;
			}
			// Reads through mAdapter, which is this same adapter once onCreateView has assigned
			// it.
			final UiData data = mAdapter.getItem(position);
			ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.h_list01_detail_size, parent, false);
				holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.image_radio = (ImageView) convertView.findViewById(R.id.img_title_radio);
				holder.text_select_size = (TextView) convertView.findViewById(R.id.txt_title);
				holder.text_select_size_non_line = (TextView) convertView.findViewById(R.id.txt_title_non_line);
				holder.image_section_line = (ImageView) convertView.findViewById(R.id.img_section_line);
				holder.text_fb = (TextView) convertView.findViewById(R.id.txt_value);
				holder.text_fb_line1 = (TextView) convertView.findViewById(R.id.txt_value_first);
				holder.text_fb_line2 = (TextView) convertView.findViewById(R.id.txt_value_second);
				holder.img_original_orientation = (ImageView) convertView.findViewById(R.id.img_value_icon);
				holder.image_slide = (ImageView) convertView.findViewById(R.id.img_pict_slide_next);
				holder.image_popup = (ImageView) convertView.findViewById(R.id.img_pict_popup);
				LayoutUtil.changeRtlLayout(holder.text_fb_line1);
				convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Feedback text
			if (data.feedback_text != NO_RES_ID) {
				holder.text_fb.setVisibility(View.VISIBLE);
				holder.text_fb.setText(data.feedback_text);
				holder.image_section_line.setVisibility(View.VISIBLE);
			} else {
				holder.text_fb.setVisibility(View.GONE);
				holder.image_section_line.setVisibility(View.GONE);
			}

			// Feedback text
			if (data.feedback_text_id1 != NO_RES_ID) {
				holder.text_fb_line1.setVisibility(View.VISIBLE);
			} else {
				holder.text_fb_line1.setVisibility(View.GONE);
			}
			// The second line starts hidden and is only shown by the custom and programmed
			// branches below.
			holder.text_fb_line2.setVisibility(View.GONE);

			// Feedback orientation image
			if (data.original_orientation_id != NO_RES_ID) {
				holder.img_original_orientation.setVisibility(View.VISIBLE);
				holder.img_original_orientation.setImageDrawable(ImageResource.getImageDrawable(holder.img_original_orientation ,getResources(), data.original_orientation_id));
			} else {
				holder.img_original_orientation.setVisibility(View.GONE);
			}

			holder.image_popup.setVisibility(View.GONE);
			if (data.isSlide) {
				// The custom row, recognised by its title id, shows a popup marker instead of the
				// slide arrow, matching the popup it opens; rows without isSlide keep the arrow's
				// space as INVISIBLE.
				if (data.title_id == KEYS[SETTING_CUSTOM_SIZE][1]) {
					holder.image_slide.setVisibility(View.GONE);
					holder.image_popup.setVisibility(View.VISIBLE);
				} else {
					holder.image_slide.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image_slide.setVisibility(View.INVISIBLE);
			}

			if (data.isChecked) {
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
			} else {
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
			}

			// Programmed size with both dimensions: line one shows the name and line two shows
			// "width X height" followed by the unit, each value passed through convertMM2INCH with
			// 1 when the unit is "inch", otherwise roundUp with 0. If either dimension is null,
			// the row shows its title without size lines.
			if (data.type==SETTING_REGIST_SIZE) {
				if ((data.custom_size_width==null) || (data.custom_size_height==null)) {
				} else {
					holder.text_fb_line1.setText(data.custom_size_name);
					holder.text_fb_line2.setVisibility(View.VISIBLE);
					holder.image_section_line.setVisibility(View.VISIBLE);
					if (mUnit.equals("inch")) {
						holder.text_fb_line2.setText(
								NumberEditor.convertMM2INCH(
										data.custom_size_width, 1)
								+ " X " +
								NumberEditor.convertMM2INCH(
										data.custom_size_height, 1)
								+ mUnit
						);
					} else {
						holder.text_fb_line2.setText(
								NumberEditor.roundUp(data.custom_size_width, 0)
								+ " X " +
								NumberEditor.roundUp(data.custom_size_height, 0)
								+ mUnit
						);
					}
				}
			} else if (data.type==SETTING_CUSTOM_SIZE) {
				// Custom size with both dimensions: the width goes on line one and the height on
				// line two, each followed by the unit, so the name set first is always
				// overwritten. When the holder reports auto detect selected, line two shows the
				// auto-detect text instead of the height.
				if ((data.custom_size_width==null) || (data.custom_size_height==null)) {
				} else {
					holder.text_fb_line1.setText(data.custom_size_name);
					holder.text_fb_line2.setVisibility(View.VISIBLE);
					holder.image_section_line.setVisibility(View.VISIBLE);
					if (mUnit.equals("inch")) {
						holder.text_fb_line1.setText(
								NumberEditor.convertMM2INCH(
										data.custom_size_width, 1)
								+ mUnit
						);
						holder.text_fb_line2.setText(
								NumberEditor.convertMM2INCH(
										data.custom_size_height, 1)
								+ mUnit
						);
					} else {
						holder.text_fb_line1.setText(
								NumberEditor.roundUp(data.custom_size_width, 0)
								+ mUnit
						);
						holder.text_fb_line2.setText(
								NumberEditor.roundUp(data.custom_size_height, 0)
								+ mUnit
						);
					}
					if (mScanJobSettingDataHolder.isSelectAutoDetect()) {
						holder.text_fb_line2.setText(R.string.txid_scan_b_custom_size_auto_detect);
					}
				}
			}

			// Must run after every branch above, because the choice of title view reads the
			// section line's final visibility: the lined title when feedback is shown, otherwise
			// the plain title.
			if (holder.image_section_line.getVisibility() == View.VISIBLE) {
				holder.text_select_size_non_line.setVisibility(View.GONE);
				holder.text_select_size.setVisibility(View.VISIBLE);
				holder.text_select_size.setText(data.title_id);
			} else {
				holder.text_select_size.setVisibility(View.GONE);
				holder.text_select_size_non_line.setVisibility(View.VISIBLE);
				holder.text_select_size_non_line.setText(data.title_id);
			}

			holder.image_back.setSelected(data.isChecked);
			// Enables or greys the row to match isEnabled.
			KeyAvailability.setKeyAvailability(convertView, isEnabled(position));
			return convertView;
		}

		@Override
		public boolean isEnabled(int position){
			UiData data = getItem(position);
			return data.isEnable;
		}
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId uiEventId) {
		// Returns null for any id that is not in the map.
		return mScanUIEventMap.get(uiEventId);
	}

	@Override
	protected GenericId[] getActions() {
		// Only the scan-size update event is subscribed.
		return new GenericId[]{ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM};
	}
}
