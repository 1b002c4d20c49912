/*
 * Shows a screen for choosing the PDF type of a scan job, built from the job setting holder kept
 * by the application, with a second list for OCR and security options and a title naming single or
 * multi-page PDF. Tapping a row writes the choice into the holder at once and broadcasts a preview
 * update. Picking high compression while the holder reports both quality modes opens a sub-screen,
 * and switching between PDF/A and the normal or high compression types starts a confirmation whose
 * callback closes the screen. The back area stores the choice, broadcasts a job setting update and
 * asks the UI manager to close this fragment, while incoming UI events rebuild the OCR and quality
 * mode adapters and redraw the rows.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.PdfMenuHighCompressionHighqualityModeList;
import jp.co.velralio.advop.smartscanner.application.resources.common.PdfMenuOcrSecuredList;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Ocr;

public class ScanSetPdfSettingFragment extends SmartAppFragment {

	private static final String TAG = "SS:FG:FlTyp";

	/**
	 * Each row pairs a PDF type's feedback text id with its guidance text id; getView matches the
	 * bound item's feedback id against the first column, so the high compression and JPEG 2000
	 * rows share one guidance text, and an item matching no row gets no guidance set in that bind.
	 */
	private static final int[][] GUIDANCE_RESID = {
		// FB TEXT ID, GFB TEXT ID
		{
			R.string.txid_scan_f_set_file_format_list_fb_pdf,
			R.string.txid_scan_g_set_pdf_setting_list_guide_pdf
		},
		{
			R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress,
			R.string.txid_scan_g_set_pdf_setting_list_guide_pdf_high_compress
		},
		{
			R.string.txid_scan_f_set_file_format_list_fb_pdf_jpg_2000,
			R.string.txid_scan_g_set_pdf_setting_list_guide_pdf_high_compress
		},
		{
			R.string.txid_scan_f_set_file_format_list_fb_pdf_a,
			R.string.txid_scan_g_set_pdf_setting_list_guide_pdf_a
		},
	};

	/**
	 * Backs the PDF type adapter with the holder's own entries, so the reference comparison
	 * against mSelectData in getView finds the selected row.
	 */
	private final List<ScanSettingData> mUiDataList = new ArrayList<>();
	private ListView mListView;
	private ScanSetPdfSettingAdapter mAdapter;
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	/**
	 * Row drawn as selected; taken from the holder on create, replaced on each tap and written
	 * back to the holder when the back area is pressed.
	 */
	private ScanSettingData mSelectData;
	private PdfMenuHighCompressionHighqualityModeList mHighCompHighqualityModeList;
	private PdfMenuOcrSecuredList mOcrSecuredList;
	private ListView mOcrSecuredListView;

	/**
	 * Each constructor call takes the next value as my_id, which prefixes the debug log lines
	 * written by Ld.
	 */
	private static int inst_cnt = 0;
	private int my_id = 0;
	private void Ld(String msg) {
		Log.d("[DYO-DEBUG]", String.format("[%d]ScanSetPdfSettingFragment %s", my_id, msg));
	}

	private Handler mHandler;

	/**
	 * Arguments are an empty bundle; the screen reads all its state from the job setting holder
	 * instead.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new ScanSetPdfSettingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ScanSetPdfSettingFragment() {
		my_id = inst_cnt++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.b_list01_02base, container, false);
		mHandler = new Handler();

		// The application's job setting holder is the shared state read and written by this
		// screen, the OCR list and the events it sends.
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
				.getJobSettingHolder();
	    for (ScanSettingData entry : mScanJobSettingDataHolder.getPdyTypeLabelList()) {
            mUiDataList.add(entry);
        }
		mSelectData =mScanJobSettingDataHolder.getSelectedPdfType();
		mListView = (ListView) v.findViewById(R.id.listview_1row_01);
		// Both lists are wired here, so events handled by the receivers below assume onCreateView
		// has already run.
		mAdapter = new ScanSetPdfSettingAdapter(getActivity().getApplicationContext(), mUiDataList);

		mListView.setAdapter(mAdapter);

		/* High Working Area */
		mHighCompHighqualityModeList = new PdfMenuHighCompressionHighqualityModeList(getActivity(), getUIManager());
		mHighCompHighqualityModeList.createHighQualityModeAdapter();
		/* OCR Working Area */
		mOcrSecuredList = new PdfMenuOcrSecuredList(getActivity(), getUIManager());
		mOcrSecuredList.createOcrAdapter();
		mOcrSecuredListView = (ListView)v.findViewById(R.id.listview_1row_02);
		mOcrSecuredListView.setAdapter(mOcrSecuredList.getOcrAdapter());
		mOcrSecuredListView.setOnItemClickListener(mOcrSecuredList.getOcrListOnClickListener());
		// When the holder offers no Ocr.ON option, the OCR list view is given a fixed height of
		// 172 instead of its layout height.
		if(!mScanJobSettingDataHolder.getOcrList().contains(Ocr.ON)) {
			ViewGroup.LayoutParams params = mOcrSecuredListView.getLayoutParams();
			params.height = 172;
			mOcrSecuredListView.setLayoutParams(params);
		}
		TextView title = (TextView)v.findViewById(R.id.txt_title);
		if(mScanJobSettingDataHolder.getSelectedMultiPageFormat()) {
			title.setText(R.string.txid_scan_t_set_pdf_setting_multi_pdf_title);
		} else {
			title.setText(R.string.txid_scan_t_set_pdf_setting_single_pdf_title);
		}

		RelativeLayout backArea = (RelativeLayout)v.findViewById(R.id.btn_back);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Touch is locked before the events are sent, so further taps while the screen
				// closes are dropped by this same check.
				if (getUIManager() == null || !getUIManager().isTouchable()) {
					return;
				}
				getUIManager().setTouchable(false);

				Buzzer.play(0);
				// The selection is stored before the job setting update is broadcast, so receivers
				// read the final choice.
				mScanJobSettingDataHolder.setSelectedPdfType(mSelectData);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				final ParamSet param = new ParamSet();
				param.put("FRAGMENT", ScanSetPdfSettingFragment.this);
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		});
        // Redraws the OCR rows; the touch listener set on the OCR list is given this runnable to
        // call.
        Runnable r = new Runnable() {
            @Override
            public void run() {
            	((BaseAdapter)mOcrSecuredList.getOcrAdapter()).notifyDataSetChanged();
            }
        };

        ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
        mListViewOntouchListener.setRunnable(r);

        mOcrSecuredListView.setOnTouchListener(mListViewOntouchListener);

		registBackkey(backArea);
		return v;
	}

	ChangePdfTypeComfirmManager mComfirmManager = null;

	/**
	 * Created on the first PDF type change that needs confirmation and reused for later ones.
	 */
	private ChangePdfTypeComfirmManager createComfirmManager() {
		if (mComfirmManager == null) {
			mComfirmManager = new ChangePdfTypeComfirmManager(getActivity(), getUIManager());
		}
		return mComfirmManager;
	}

	private ChangePdfTypeComfirmManager getComfirmManager() {
		return mComfirmManager;
	}

	/**
	 * Confirmation for a PDF/A switch; when the base class calls upDate, closePdfSetting may close
	 * the screen.
	 */
	private class ChangePdfTypeComfirmManager extends CertificationManager {

		public ChangePdfTypeComfirmManager(Activity act, UIManager uiManager) {
			super(act, uiManager, 5);
		}

		@Override
		protected void upDate() {
			closePdfSetting();
		}
	}

	/**
	 * Holds the result of comfirmCertification for the latest tap; set back to false before each
	 * check.
	 */
	boolean mComfirmCheckFlag = false;

	public class ScanSetPdfSettingAdapter extends ArrayAdapter<ScanSettingData> {

		private LayoutInflater inflater;

		public ScanSetPdfSettingAdapter(Context context, List<ScanSettingData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Items whose getIsEnable is false cannot be clicked in the list; getView also marks their
		 * row through KeyAvailability.
		 */
		@Override
		public boolean isEnabled(int position) {
			ScanSettingData stp = getItem(position);
			return stp.getIsEnable();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, no binding is done and the recycled view, if
			// there is one, is returned as is.
			if(isRemoving() && convertView != null)
			{
				return convertView;
			}

			final ScanSettingData data = mAdapter.getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.h_list01_detail_pdfsetting, parent, false);

				holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.image_value_check = (ImageView) convertView.findViewById(R.id.img_title_radio);
				holder.txt_value_main = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_guidance = (TextView) convertView.findViewById(R.id.txt_guidance);
				holder.image_slide = (ImageView) convertView.findViewById(R.id.img_pict_slide_next);

				convertView.setTag(holder);
				// The listener is attached only when a row view is first inflated; it reads the
				// item from the tag's holder at click time, so a recycled view acts on whatever
				// data it was last bound to.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (getUIManager() == null ||!getUIManager().isTouchable()) {
							return;
						}
						// Captured before the selection changes so isChangedPdfType can compare
						// old and new types.
						String oldPdfType = mScanJobSettingDataHolder.getSelectedPdfType().getResource();

						Buzzer.play(0);
						mSelectData = ((ViewHolder) v.getTag()).data;
						mScanJobSettingDataHolder.setSelectedPdfType(mSelectData);
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, null));

						String newPdfType =mScanJobSettingDataHolder.getSelectedPdfType().getResource();

						// High compression with both quality modes supported: open the quality mode screen
						if(mScanJobSettingDataHolder.getSelectedPdfType().getResource().equals("pdf_high_compress")
							&& mScanJobSettingDataHolder.getsupportedHighCompressionHighqualityMode().contains(true)
							&& mScanJobSettingDataHolder.getsupportedHighCompressionHighqualityMode().contains(false)) {
							final ParamSet param = new ParamSet();
							param.put("FRAGMENT", ScanClearLightPdfSettingFragment.newInstance()); // ScanClearLightPdfSetting
							param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mComfirmCheckFlag) {
										// NOP
									}
								}
							}, 10);
						}
						mComfirmCheckFlag = false;

						// Example: old "pdf_normal" and new "pdf_a" give true, so the confirmation
						// runs; "pdf_normal" to "pdf_high_compress" gives false and skips it.
						if (isChangedPdfType(oldPdfType, newPdfType)) {
							ChangePdfTypeComfirmManager comfirm = createComfirmManager();
							mComfirmCheckFlag = comfirm.comfirmCertification();
						}

						// Redraws radio marks and arrows for the new selection.
						mAdapter.notifyDataSetChanged();

						// The OCR list recomputes its enabled state and reloads from the holder,
						// as the new PDF type can change what OCR options allow.
						mOcrSecuredList.changeEnable();
						mOcrSecuredList.OnHOlderChanged();
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Stays 0 when no guidance row matches, which falls through to hiding the arrow below.
			int pdf_high_compress_resID = 0;
			holder.data = data;
			holder.txt_value_main.setText(data.getFeedbackTextResId());
			for (int[] resid : GUIDANCE_RESID) {
				if (resid[0] == data.getFeedbackTextResId()) {
					holder.txt_guidance.setText(resid[1]);
					pdf_high_compress_resID = resid[0];
					break;
				}
			}
			// The arrow is shown only for high compression types when both quality modes are supported
			if ((pdf_high_compress_resID == R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress)
				||(pdf_high_compress_resID ==R.string.txid_scan_f_set_file_format_list_fb_pdf_jpg_2000)){
				// The check needs both true and false in the supported list; a list holding only
				// one of them hides the arrow.
				if(mScanJobSettingDataHolder.getsupportedHighCompressionHighqualityMode().contains(true)
					&&  mScanJobSettingDataHolder.getsupportedHighCompressionHighqualityMode().contains(false)){
					holder.image_slide.setVisibility(View.VISIBLE);
				}
				else {
					holder.image_slide.setVisibility(View.GONE);
				}
			}else {
				holder.image_slide.setVisibility(View.GONE);
			}

			// Compared by reference, so only the holder's same entry object is shown checked.
			if (data == mSelectData) {
				holder.image_value_check.setImageResource(R.drawable.icon_title_radio_w);
				holder.image_back.setSelected(true);
			}
			else {
				holder.image_value_check.setImageResource(R.drawable.icon_title_radio_n);
				holder.image_back.setSelected(false);
			}
			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());
			return convertView;
		}
	}

	/**
	 * Views of one row plus the item last bound to it, which the row's click listener reads.
	 */
	private class ViewHolder {
		ImageView image_back;
		ImageView image_value_check;
		ImageView image_slide;
		TextView txt_value_main;
		TextView txt_guidance;
		ScanSettingData data;
	}

	@Override
	protected GenericId[] getActions() {
		// These four ids are the events this fragment subscribes to; each has a receiver in
		// mScanUIEventMap.
		return new GenericId[] {
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE,
				ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE,
				ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// Returns null for any id without an entry in the map.
		return mScanUIEventMap.get(actionId);
	}

	/**
	 * Filled by an instance initializer when the fragment is constructed; the receivers use fields
	 * set in onCreateView, so they expect events to arrive only after the view exists.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					/* High Working Area */
					mHighCompHighqualityModeList.onHolderChanged();
					mHighCompHighqualityModeList.createHighQualityModeAdapter();
					/* OCR Working Area */
			        final ParamSet params = event.getParam();
			        if (params != null) {
			        	// Only a positive language value is forwarded; with a parameter set but a
			        	// value of zero or missing, the OCR list is rebuilt below without either
			        	// update call.
			        	final int notify_ocr_lang_selected = params.getInt("OCR_LANG_SELECTED", -1);
			        	if (notify_ocr_lang_selected > 0) {
							mOcrSecuredList.OnOcrLangChanged(notify_ocr_lang_selected);
			        	}
			        } else {
			        	mOcrSecuredList.OnHOlderChanged();
			        }
			        mOcrSecuredList.createOcrAdapter();
					// The adapter is fetched again after createOcrAdapter and reattached so the
					// list view shows the rebuilt one.
					mOcrSecuredListView.setAdapter(mOcrSecuredList.getOcrAdapter());

					mAdapter.notifyDataSetChanged();
				}
			});

			put(ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mOcrSecuredList.selectDigitalSignature(false);
				}
			});

			put(ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mOcrSecuredList.selectDigitalSignature(true);
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Returns true only when the type crosses between "pdf_a" and one of "pdf_normal" or
	 * "pdf_high_compress"; "pdf_a" to "pdf_high_compress" is true, "pdf_high_compress" to
	 * "pdf_normal" is false, and a null or any other resource name on either side gives false.
	 */
	private boolean isChangedPdfType(String oldPdfType, String newPdfType) {
		boolean ret = false;
		if (oldPdfType != null && newPdfType != null) {
			if (oldPdfType.equals("pdf_normal")
					|| oldPdfType.equals("pdf_high_compress")) {
				if (newPdfType.equals("pdf_a")) {
					ret = true;
				}
			} else if (oldPdfType.equals("pdf_a")) {
				if (newPdfType.equals("pdf_normal")
						|| newPdfType.equals("pdf_high_compress")) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Runs from the confirmation's upDate callback; it sends the job setting update and closes
	 * this fragment unless the selected resource is null or "pdf_high_compress", in which case the
	 * screen stays open.
	 */
	private void closePdfSetting() {
		String nextPdfType = mScanJobSettingDataHolder.getSelectedPdfType().getResource();
		if (nextPdfType != null) {
			// Close the screen unless high compression is selected
			if (!nextPdfType.equals("pdf_high_compress")) {
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				final ParamSet param = new ParamSet();
				param.put("FRAGMENT", this);
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		}
	}
}
