/*
 * Drives the floating panel of the scan screen. The panel shows a summary of the selected color,
 * file type, resolution and side, along with the start, settings, destination-count, preview and
 * wait-for-next keys, a sent-result area and a customize area. Clicks and drops are turned into
 * UIEvents sent through the UI manager. getActionReceiver routes incoming events to receivers in
 * two enum maps, which show, hide and enable these views. Shared fields carry state between
 * handlers: mIsVisible picks which keys appear, mIsAutoStart holds the start key off during a
 * countdown, and the cancel list feeds the stop dialog.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class FloatFragment extends SmartAppFragment {

	private static final String TAG = "SS:FG:Float";

	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	private ScanConfigurationDataHolder mScanConfigDataHolder;
	private ScanDestinationSettingDataHolder mScanDestinationSettingDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private ImageView mImageColor;
	private ImageView mImageFileType;
	private ImageView mImageResolution;
	private ImageView mImageSide;
	private TextView mTextColor;
	private TextView mTextFileType;
	private TextView mTextResolution;
	private TextView mtextSide;
	private ImageView mImageStart;
	private FrameLayout mBtnStart;
	private FrameLayout mBtnSetting;
	private FrameLayout mBtnDestNum;
	private TextView mtextDestNum;
	private FrameLayout mBtnPreview;
	private FrameLayout mBtnWaitForNext;
	private FrameLayout mSentResultLayout;
	private FrameLayout mBtnSentStop;
	private FrameLayout mBtnSentResultPrintStart;
	private FrameLayout mBtnGuidance;
	private FrameLayout mBaseSettingLayout;
	/**
	 * Cancel list, file name and destination come from the latest UIEVENT_UPDATE_SENT_RESULT_LIST.
	 * The stop key reads them to choose between the single and multi stop message.
	 */
	private List<String> mCancelList = null;
	private String mFileName = null;
	private String mDest = null;
	/**
	 * Holds the last CHANGE_NEXT_WAIT_FOR_ORIGINAL flag. When true, the settings or
	 * destination-count key is shown depending on slider depth, and preview is re-checked. When
	 * false, the destination-count key is shown, preview is disabled, and toggling wait-for-next
	 * sends the job-stopped-wait command.
	 */
	private boolean mIsVisible = true;
	/**
	 * Created in onCreateView, so it posts mAutoStartRunnable to the looper of the thread that
	 * inflated the view.
	 */
	private Handler mAutoStartHandler;
	/**
	 * True while an auto-start countdown is pending; setEnabledStartButton then leaves the start
	 * key disabled. Only stopAutoStart clears it, and only when the feed start method is auto.
	 */
	private boolean mIsAutoStart = false;
	/**
	 * Pulse played on mImageStartKeyEffect whenever setEnabledStartButton enables the start key.
	 */
	private Animation mStartKeyAnim;
	private ImageView mImageStartKeyEffect;

	// Custom
	private FrameLayout mCustomizeLayout;
	/**
	 * Drop target shown only in edit mode; items dropped on it are sent for deletion.
	 */
	private FrameLayout mBtnDustBox;
	private FrameLayout mBtnShowDisableFunctionButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_float, container,
				false);

		// The holders come from the application object, so this fragment reads and writes the same
		// job, configuration, destination and auth state as the other scan screens.
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getJobSettingHolder();
		mScanConfigDataHolder = (ScanConfigurationDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getConfigurationDataHolder();
		mScanDestinationSettingDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getDestinationSettingDataHolder();
		mAuthSettingDataHolder = ((SmartScanApplication) getActivity()
				.getApplication()).getAuthSettingDataHolder();

		mImageColor = (ImageView) rootView.findViewById(R.id.icon_value_color);
		mImageFileType = (ImageView) rootView
				.findViewById(R.id.icon_value_filetype);
		mImageResolution = (ImageView) rootView
				.findViewById(R.id.icon_value_resolution);
		mImageSide = (ImageView) rootView.findViewById(R.id.icon_value_paper);
		mTextColor = (TextView) rootView.findViewById(R.id.txt_fb_set_color);
		mTextFileType = (TextView) rootView
				.findViewById(R.id.txt_fb_set_filetype);
		mTextResolution = (TextView) rootView
				.findViewById(R.id.txt_fb_set_resolution);
		mtextSide = (TextView) rootView.findViewById(R.id.txt_fb_set_side);

		// add for result screen
		mSentResultLayout = (FrameLayout) rootView.findViewById(R.id.layout_sent_result);
		mBaseSettingLayout = (FrameLayout) rootView.findViewById(R.id.layout_base_setting);

		mAutoStartHandler = new Handler();

		// print
		mBtnSentResultPrintStart = (FrameLayout) rootView.findViewById(R.id.btn_result_print);
		mBtnSentResultPrintStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Print only raises the print-start message; no job is started from here.
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG", MessageId.MSG_SCN_DELI_RES_PRT_START.toString());
				getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			}
		});

		// stop
		mBtnSentStop = (FrameLayout) rootView.findViewById(R.id.btn_sent_stop);
		mBtnSentStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Buzzer.play(0);
				ParamSet param = new ParamSet();
				GetJobStatusResponseBody.AdditionalInfo add = null;
				// More than one cancel entry selects the multi-destination message, with the count
				// as text (three entries give "3"). Otherwise the single message is used, with the
				// stored file name and destination. UIEVENT_UPDATE_SENT_RESULT_LIST enables this
				// key only for a non-empty list.
				if (1 < mCancelList.size()) {
					param.put("ORIGINAL_MSG", MessageId.MSG_SCN_MULTI_DELI_STOP.toString());
					add = createMultiCancelSentAddInfo(
							String.valueOf(mCancelList.size()), mCancelList);
				} else {
					param.put("ORIGINAL_MSG", MessageId.MSG_SCN_SINGLE_DELI_STOP.toString());
					add = createSingleCancelSentAddInfo(mFileName, mDest, mCancelList);
				}
				param.put("ORIGINAL_ADDINFO_KEY", add);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			}
		});

		// Guidance
		mBtnGuidance = (FrameLayout) rootView.findViewById(R.id.btn_guidance);
		mBtnGuidance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", SentResultGuidanceFragment.newInstance());
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});

		mBtnSetting = (FrameLayout) rootView.findViewById(R.id.bt_feedback_01);
		mBtnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Touch guard: touch is switched off before opening the settings screen, so a
				// repeated tap fails isTouchable until something turns touch back on.
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);
					ParamSet param = new ParamSet();
					Bundle bundle = new Bundle();
					// Passes the current mIsVisible to ScanSetTopFragment under
					// CHANGE_NEXT_WAIT_FOR_ORIGINAL.
					bundle.putBoolean(
							"CHANGE_NEXT_WAIT_FOR_ORIGINAL",
							mIsVisible);
					param.put(
							"FRAGMENT",
							ScanSetTopFragment.newInstance(bundle));
					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
				}
			}
		});

		mBtnDestNum = (FrameLayout) rootView.findViewById(R.id.btn_dest_num);
		mBtnDestNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);
					ParamSet param = new ParamSet();
					Fragment fragment = AddressListFragment
							.newInstance(1);
					param.put("FRAGMENT", fragment);
					param.put("TRANSPARENT", true);
					// The same param set is reused. After the popup request it gains the
					// fragment's tag and is sent again as UIEVENT_NOTIFY_SHOW_FRAGMENT.
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
					param.putString("TOP_FRAGMENT_TAG",
							fragment.getTag());
					getUIManager()
							.sendUIEvent(
									new UIEvent(
											getActivity(),
											ScanUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
											param));
					// The key hides itself while the address list popup is up. The
					// UIEVENT_CLOSE_POPUPWINDOW receiver shows it again when the settings key is
					// hidden and mIsVisible is true.
					setResetAnimation(mBtnDestNum);
					mBtnDestNum.setVisibility(View.GONE);
				}
			}
		});
		mtextDestNum = (TextView) rootView.findViewById(R.id.txt_dest_num);
		// Aligns the destination count to the view start when the configuration's layout direction
		// equals the RTL layout-direction constant shifted down by SCREENLAYOUT_LAYOUTDIR_SHIFT.
		if (Configuration.SCREENLAYOUT_LAYOUTDIR_RTL >> Configuration.SCREENLAYOUT_LAYOUTDIR_SHIFT == getResources()
				.getConfiguration().getLayoutDirection()) {
			mtextDestNum.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}

		mImageStart = (ImageView) rootView.findViewById(R.id.img_start);
		mBtnStart = (FrameLayout) rootView.findViewById(R.id.btn_start);
		// Start begins disabled; setEnabledStartButton enables it once job, scanner, destination
		// and custom state allow a scan.
		KeyAvailability.setKeyAvailability(mBtnStart, false);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True marks a user press, so the touch guard applies and the buzzer sounds. The
				// auto-start runnable passes false.
				execStart(true);
			}
		});
		mBtnPreview = (FrameLayout) rootView.findViewById(R.id.btn_preview);
		mBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.play(0);
				// The view's selected state is the toggle, and the holder is kept in step.
				// UIEVENT_UPDATE_PREVIEW_SETTING comes back to this fragment's own receiver, which
				// may force preview off again for high-compression PDF or JBIG2 mono PDF.
				if (v.isSelected()) {
					v.setSelected(false);
					mScanJobSettingDataHolder
							.setSelectedPreview(OriginalPreview.OFF);
				} else {
					v.setSelected(true);
					mScanJobSettingDataHolder
							.setSelectedPreview(OriginalPreview.ON);
				}
				getUIManager()
						.sendUIEvent(
								new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING,
										null));
			}
		});
		mBtnWaitForNext = (FrameLayout) rootView
				.findViewById(R.id.btn_wait_for_next);
		mBtnWaitForNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.play(0);

				if (v.isSelected()) {
					v.setSelected(false);
					mScanJobSettingDataHolder.setWaitForNextOriginal(false);
				} else {
					v.setSelected(true);
					mScanJobSettingDataHolder.setWaitForNextOriginal(true);
				}

				// Sends the job-stopped-wait command only while mIsVisible is false.
				setJobStopedWaitCommand();
			}
		});
		//Custom
		mCustomizeLayout = (FrameLayout)rootView.findViewById(R.id.layout_customize);
		mBtnDustBox = (FrameLayout)rootView.findViewById(R.id.btn_dust_box);
		mBtnDustBox.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
				// rest of the drag's events: enter, exit, drop and end.
				boolean rtn = true;
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					mBtnDustBox.setSelected(true);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
				case DragEvent.ACTION_DRAG_ENDED:
					// Exit and end both clear the highlight, so it does not stay lit after the
					// drag leaves the view or finishes elsewhere.
					mBtnDustBox.setSelected(false);
					break;
				case DragEvent.ACTION_DRAG_STARTED:
					rtn = true;
					break;
				case DragEvent.ACTION_DROP:
					ParamSet param = new ParamSet();
					param.put("ACTION", ScanSetTopFragment.ACTION_TYPE_DELETE);
					// The dragged view travels as the drag's local state and is forwarded as the
					// deletion target, followed by a toast shown for 1000.
					param.put("TARGET_VIEW", event.getLocalState());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ACTION_DRAG_DROP, param));
					getUIManager().showToast(R.string.txid_scmn_customize_toast_to_hiddenlist, 1000);
					break;
				default:
					break;
				}

				return rtn;
			}
		});
		mBtnShowDisableFunctionButtons = (FrameLayout)rootView.findViewById(R.id.btn_show_disable_function_buttons);
		mBtnShowDisableFunctionButtons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", DustBoxFragment.newInstance());
				param.put("TRANSPARENT", false);
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
		// Preview Button disabled
		KeyAvailability.setKeyAvailability(mBtnPreview, false);

		mImageStartKeyEffect = (ImageView) rootView.findViewById(R.id.img_startkey_effect);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(mImageStartKeyEffect, getResources(), R.raw.bt_start_e));
		// Loaded once here; setEnabledStartButton restarts it each time it enables the start key.
		mStartKeyAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.startkey_animation);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start key's normal/pressed selector drawable is rebuilt on every resume.
		mImageStart.setImageDrawable(ImageResource.createSelector(mImageStart, getResources(),
				R.raw.bt_start_n, R.raw.bt_start_w));
	}

	public static Fragment newInstance() {
		FloatFragment fragment = new FloatFragment();
		return fragment;
	}

	@Override
	protected GenericId[] getActions() {
		// Every id listed here has a receiver in mUIEventMap or mScanUIEventMap. An id added here
		// without a receiver makes getActionReceiver return null for it.
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_RESET_BASE_SETTING,
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
				UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_SHOW_DIALOG,
				UIEventId.UIEVENT_SHOW_POPUPWINDOW,
				// message event
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_UPDATE_SENDSETTING_BUTTON,
				ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
				ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING,
				ScanUIEventId.UIEVENT_SHOW_SENT_RESULT,
				ScanUIEventId.UIEVENT_CLOSE_SENT_RESULT,
				ScanUIEventId.UIEVENT_UPDATE_SENT_RESULT_LIST,
				ScanUIEventId.UIEVENT_NOTIFY_GET_SENT_RESULT,
				ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR,
				ScanUIEventId.UIEVENT_CHECK_AUTO_START,
				ScanUIEventId.UIEVENT_STOP_AUTO_START,
				ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON,
				ScanUIEventId.UIEVENT_CHANGE_EDIT_MODE,
				ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
		};
	}

	/**
	 * Receivers for framework-level events, filled by the instance initializer of an anonymous
	 * EnumMap subclass. They run against this instance, so they use its views, holders and flags
	 * directly.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// レシーバー1回目
					// 　ジョブが無い時に設定を表示
					// レシーバー2回目
					// 　ジョブが有る時は実行しない
					if (event.getParam() == null ||
							!event.getParam().containsKey("JOBID")) {
						setScanSetting();
					}
					// The start key is re-evaluated on every state change, whether or not a job id
					// is present.
					setEnabledStartButton();
				}
			});
			put(UIEventId.UIEVENT_RESET_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if (event.getParam() == null ||
							!event.getParam().containsKey("FLOAT_IS_RESET")) {
						// Runs only when the event has no FLOAT_IS_RESET key. It restores the
						// settings key, re-checks preview, and swaps the sent-result area back out
						// for the base settings layout.
						showSettingButton();
						setEnabledPreviewButton();
						// for result screen
						mSentResultLayout.setClickable(false);
						mSentResultLayout.setVisibility(View.GONE);
						mBaseSettingLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// showDestNumButton only Contents is ScanSetTopFragment
					if (event.getParam().get("FRAGMENT") instanceof ScanSetTopFragment) {
						showDestNumButton();
					}
				}
			});
			put(UIEventId.UIEVENT_CLOSE_POPUPWINDOW, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if (event.getParam().get("FRAGMENT") instanceof AddressListFragment) {
						// mIsVisible = true : show Disnum button
						// mIsVisible = false: show start button
						if ((mBtnSetting.getVisibility() != View.VISIBLE)
								&& mIsVisible) {
							showDestNumButton();
						}
					}
					// Only wide machines re-check the start key when a popup closes;
					// UIEVENT_CLOSE_SCREEN below does the same.
					if (mScanJobSettingDataHolder.isWideMachine()) {
						setEnabledStartButton();
					}
				}
			});
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if (mScanJobSettingDataHolder.isWideMachine()) {
						setEnabledStartButton();
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_DIALOG, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Stop auto start count
					stopAutoStart();
				}
			});
			put(UIEventId.UIEVENT_SHOW_POPUPWINDOW, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Stop auto start count
					stopAutoStart();
				}
			});
		}
	};

	/**
	 * Receivers for scan-specific events; getActionReceiver consults this map only when
	 * mUIEventMap has no entry.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
			new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setEnabledStartButton();
					setScanSetting();
					// wide machine check wait for next document
					if (mScanJobSettingDataHolder.isWideMachine()) {
						if (null != mBtnWaitForNext) {
							// On wide machines, a job-setting change also syncs the wait-for-next
							// toggle to the holder's value.
							mBtnWaitForNext.setSelected(mScanJobSettingDataHolder.getWaitForNextOriginal());
						}
					}
				}
			});
			put(ScanUIEventId.UIEVENT_UPDATE_SENDSETTING_BUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					showSettingButton();
				}
			});
			put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (param != null) {
						// A missing param set or missing flag leaves mIsVisible and the keys
						// unchanged.
						Boolean isVisible = (Boolean) param
								.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
						if (isVisible != null) {
							setSettingWaitForNextOriginal(isVisible);
						}
					}
				}
			});
			put(ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setEnabledPreviewButton();
				}
			});

			put(ScanUIEventId.UIEVENT_SHOW_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// add for result screen
					mSentResultLayout.setVisibility(View.VISIBLE);
					mBaseSettingLayout.setVisibility(View.GONE);
					// The stop key starts disabled until a non-empty cancel list arrives in
					// UIEVENT_UPDATE_SENT_RESULT_LIST. The auto-start countdown is cancelled
					// below.
					KeyAvailability.setKeyAvailability(mBtnSentStop, false);
					mSentResultLayout.setClickable(true);
					// Stop auto start count
					stopAutoStart();
				}
			});

			put(ScanUIEventId.UIEVENT_CLOSE_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mSentResultLayout.setClickable(false);
					mSentResultLayout.setVisibility(View.GONE);
					mBaseSettingLayout.setVisibility(View.VISIBLE);
					if (mScanJobSettingDataHolder.isWideMachine()) {
						setEnabledStartButton();
					}
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_SENT_RESULT_LIST, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (param != null) {
						// The list is taken as sent, without copying. Null or empty disables the
						// stop key. The file name and destination become null when their keys are
						// absent.
						mCancelList = (List<String>) param
								.get("UPDATE_SENT_RESULT_LIST_KEY");
						if (mCancelList != null && !mCancelList.isEmpty()) {
							KeyAvailability.setKeyAvailability(mBtnSentStop, true);
						} else {
							KeyAvailability.setKeyAvailability(mBtnSentStop, false);
						}
						mFileName = param.getString("SENT_RESULT_FILENAME_KEY", null);
						mDest = param.getString("SENT_RESULT_DEST_KEY", null);
					}
				}
			});

			put(ScanUIEventId.UIEVENT_NOTIFY_GET_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (param != null) {
						// Print and guidance are enabled together only when
						// NOTIFY_GET_SENT_RESULT_KEY is true; a missing key counts as false.
						boolean isPrint = param.getBoolean("NOTIFY_GET_SENT_RESULT_KEY", false);
						if (isPrint) {
							KeyAvailability.setKeyAvailability(mBtnSentResultPrintStart, true);
							KeyAvailability.setKeyAvailability(mBtnGuidance, true);
						} else {
							KeyAvailability.setKeyAvailability(mBtnSentResultPrintStart, false);
							KeyAvailability.setKeyAvailability(mBtnGuidance, false);
						}
					}
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							BaseFragment base = (BaseFragment) getFragmentManager()
									.findFragmentById(R.id.smartapp_main_setting);
							FragmentSlider slider = base.getFragmentSlider();
							// Reads the slider of the fragment in the main setting container. A
							// count above 1 shows the destination-count key; a count of 1 leaves
							// the keys as they are.
							if (slider.getSliderCount() > 1) {
								showDestNumButton();
							}
						}
					});
			put(ScanUIEventId.UIEVENT_CHECK_AUTO_START, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Auto start is never armed for the machine administrator or while the
					// sent-result area is visible.
					if (!mAuthSettingDataHolder.isMachineAdministrator() && mSentResultLayout.getVisibility() != View.VISIBLE) {

						if (0 < mScanDestinationSettingDataHolder.getDestRegistCount("all")) {
							// Start auto start count
							SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
							MachineStatus ms = app.getMachineStatus();
							// stopAutoStart runs first, removing an earlier countdown when the
							// feed start method is auto. The delay is in milliseconds: a
							// getOriginalFeedDelay2 of 3000 runs execStart(false) three seconds
							// later.
							stopAutoStart();
							mAutoStartHandler.postDelayed(mAutoStartRunnable, ms.getOriginalFeedDelay2().intValue());
							mIsAutoStart = true;

							// The start key and its pulse are turned off for the countdown, and
							// mIsAutoStart stops setEnabledStartButton from turning them back on.
							KeyAvailability.setKeyAvailability(mBtnStart, false);
							mImageStartKeyEffect.setVisibility(View.INVISIBLE);
							mImageStartKeyEffect.clearAnimation();
						} else {
							// No Dest.Send ORIGINAL MESSAGE
							getUIManager().sendUIEvent(new UIEvent(getActivity(),
									ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD, new ParamSet()));
							ParamSet param = new ParamSet();
							// checkDestSender(false) treats the destinations as mail, so it only
							// asks whether a sender entry is missing. The result picks the plain
							// no-destination message or the one that also names the sender.
							if (checkDestSender(false)) {
								param.put("ORIGINAL_MSG",
										MessageId.MSG_SCAN_NOT_SET_DEST.toString());
							}
							else {
								param.put("ORIGINAL_MSG",
										MessageId.MSG_SCAN_NOT_SET_DEST_AND_SENDER.toString());
							}
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						}

					}
				}
			});

			put(ScanUIEventId.UIEVENT_STOP_AUTO_START, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Stop auto start count
					stopAutoStart();
				}
			});
			put(ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setEnabledStartButton();
				}
			});

			put(ScanUIEventId.UIEVENT_CHANGE_EDIT_MODE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// 1: edit mode entered
					int mode = event.getParam().getInt(
							"ACTION", 4);
					// A missing ACTION falls back to 4, so only an explicit 1 shows the dust box.
					// Any other value shows the hidden-buttons key instead.
					if(1 == mode) {
						mBtnDustBox.setVisibility(View.VISIBLE);
						mBtnShowDisableFunctionButtons.setVisibility(View.GONE);
					}else {
						mBtnDustBox.setVisibility(View.GONE);
						mBtnShowDisableFunctionButtons.setVisibility(View.VISIBLE);
					}
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					SmartScanService service = (SmartScanService) getUIManager().getAppService();
					SmartScanPersonalize pz = service.getSmartScanPersonalize();
					// IDLE shows the start key and hides the customize area. EDIT shows the
					// customize area with the hidden-buttons key. DEFAULT hides the start key, and
					// setEnabledStartButton then disables it. Each visible key has its animation
					// reset before it is hidden.
					switch (pz.getCustomState()) {
					case IDLE:
						mBtnStart.setVisibility(View.VISIBLE);
						setResetAnimation(mBtnStart);
						mCustomizeLayout.setVisibility(View.GONE);
						break;
					case EDIT:
						mCustomizeLayout.setVisibility(View.VISIBLE);
						mBtnDustBox.setVisibility(View.GONE);
						mBtnShowDisableFunctionButtons.setVisibility(View.VISIBLE);
						break;
					case DEFAULT:
						setResetAnimation(mBtnStart);
						mBtnStart.setVisibility(View.GONE);
						break;
					default:// NOP
						break;
					}
					setEnabledStartButton();
				}
			});
		}
	};

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// EnumMap.get returns null for a key of another enum type, so a ScanUIEventId falls
		// through to mScanUIEventMap. Null from both maps means no receiver.
		UIEventReceiver ret = mUIEventMap.get(action);
		if (null == ret) {
			ret = mScanUIEventMap.get(action);
		}
		return ret;
	}

	/**
	 * Example: false shows the destination-count key, disables preview, and leaves
	 * destination-count disabled. True with one slider entry shows the settings key, otherwise the
	 * destination-count key; it then re-checks preview and enables destination-count.
	 */
	private void setSettingWaitForNextOriginal(boolean isVisible) {
		mIsVisible = isVisible;

		// 次の原稿処理待ちが非表示の場合はスタートボタンを表示する
		// 次の原稿処理待ちが表示の場合は設定ボタンを表示する
		if (!mIsVisible) {
			showDestNumButton();
			KeyAvailability.setKeyAvailability(mBtnPreview, mIsVisible);
		} else {
			SmartAppFragment base = (SmartAppFragment) getFragmentManager()
					.findFragmentById(R.id.smartapp_main_setting);
			// A missing setting fragment or slider leaves the settings and destination-count keys
			// as they are.
			if (null != base) {
				FragmentSlider slider = base.getFragmentSlider();
				if (null != slider) {
					if (slider.getSliderCount() == 1) {
						showSettingButton();
					} else {
						showDestNumButton();
					}
				}
			}
			setEnabledPreviewButton();
		}

		KeyAvailability.setKeyAvailability(mBtnDestNum, mIsVisible);
	}

	/**
	 * Refreshes the summary first, then shows the settings key and hides destination-count and
	 * wait-for-next. The reset animation runs before destination-count is hidden.
	 */
	private void showSettingButton() {
		setScanSetting();
		mBtnSetting.setVisibility(View.VISIBLE);
		setResetAnimation(mBtnDestNum);
		mBtnDestNum.setVisibility(View.GONE);
		mBtnWaitForNext.setVisibility(View.GONE);
	}

	/**
	 * The count text is always updated, but zero destinations hide the key. For example, 0 sets
	 * "0" and hides it, while 2 shows it, enabled or not according to mIsVisible.
	 */
	private void showDestNumButton() {
		mBtnSetting.setVisibility(View.GONE);
		int destNum = mScanDestinationSettingDataHolder
				.getDestRegistCount("all");
		mtextDestNum.setText(String.valueOf(destNum));
		if (destNum > 0) {
			mBtnDestNum.setVisibility(View.VISIBLE);
			KeyAvailability.setKeyAvailability(mBtnDestNum, mIsVisible);
		} else {
			setResetAnimation(mBtnDestNum);
			mBtnDestNum.setVisibility(View.GONE);
		}

		// wide machine check wait for next document
		if (mScanJobSettingDataHolder.isWideMachine()) {
			// On wide machines, the continuous_wait configuration hides the wait-for-next toggle;
			// any other value shows it with the holder's current value.
			String setting = mScanConfigDataHolder.getNextOriginalWaitSetting();
			if ("continuous_wait".equals(setting)) {
				mBtnWaitForNext.setVisibility(View.GONE);
			} else {
				mBtnWaitForNext.setVisibility(View.VISIBLE);
				mBtnWaitForNext.setSelected(mScanJobSettingDataHolder
						.getWaitForNextOriginal());
			}
		}
	}

	/**
	 * A zero-length 1-to-1 alpha animation replaces any animation running on a visible view, and
	 * with fill-after off it leaves no lasting effect. Callers run it just before hiding or
	 * re-showing a view. Null or non-visible views are skipped.
	 */
	private void setResetAnimation(View v) {
		// キャンセルアニメーション
		if (null != v) {
			if (View.VISIBLE == v.getVisibility()) {
				AlphaAnimation animation = new AlphaAnimation(1f, 1f);
				animation.setDuration(0);
				animation.setFillAfter(false);
				v.startAnimation(animation);
			}
		}
	}

	/**
	 * Worked cases: a non-admin with 2 destinations, placing satisfied, custom state not DEFAULT,
	 * scanner IDLE and no current job enables the key. The same user with a current job gets it
	 * only while jobs are RUNNING and the scanner is STOPPED. Being admin, having zero
	 * destinations or being in DEFAULT always disables it.
	 */
	private void setEnabledStartButton() {
		boolean isMachineAdministrator = mAuthSettingDataHolder
				.isMachineAdministrator();
		int destNum = mScanDestinationSettingDataHolder
				.getDestRegistCount("all");

		SmartAppJobs jobs = getUIManager().getAppService().getJobs();
		SmartScanPersonalize pz = ((SmartScanService) getUIManager().getAppService()).getSmartScanPersonalize();
		SmartAppJobs.JobsState jobsState = jobs.getJobsState();
		SmartAppJob job = jobs.getCurrentJob();
		ScanServiceAttributeSet serviceAtt = ((ScanUIManager) getUIManager())
				.getScanServiceAttributes();
		ScannerState scanState = null;
		OriginalPlacingStatus originalPlacingStatus = null;
		// Without service attributes, scanner state and placing status stay null. The scanner then
		// never counts as IDLE or STOPPED, and a wide machine never counts as placing.
		if (null != serviceAtt) {
			scanState = (ScannerState) serviceAtt.get(ScannerState.class);
			originalPlacingStatus = (OriginalPlacingStatus) serviceAtt
					.get(OriginalPlacingStatus.class);
		}

		boolean isPlacing;
		// Only wide machines need an original set on the placing sensor; other machines always
		// count as placing.
		if (mScanJobSettingDataHolder.isWideMachine()) {
			isPlacing = (originalPlacingStatus == OriginalPlacingStatus.SET) ? true
					: false;
		} else {
			isPlacing = true;
		}
		// マシン管理者以外で、ScannerStateがIDLEでjobがnullの時　or ジョブが実行中で、ScannerStateがSTOPPEDの時のみ有効
		if (isMachineAdministrator || destNum <= 0
				|| !isPlacing
				|| ((scanState != ScannerState.IDLE || job != null)
						&& (jobsState != SmartAppJobs.JobsState.RUNNING || scanState != ScannerState.STOPPED))
				|| pz.getCustomState() == SmartScanPersonalize.CustomState.DEFAULT) {
			KeyAvailability.setKeyAvailability(mBtnStart, false);

			mImageStartKeyEffect.setVisibility(View.INVISIBLE);
			mImageStartKeyEffect.clearAnimation();
			// 自動スタート停止
			stopAutoStart();
		} else {
			// A pending auto start keeps the key and pulse off even when every condition is met.
			if (!mIsAutoStart) {
				KeyAvailability.setKeyAvailability(mBtnStart, true);
				mImageStartKeyEffect.setVisibility(View.VISIBLE);
				mImageStartKeyEffect.startAnimation(mStartKeyAnim);
			}
		}
	}

	private void setEnabledPreviewButton() {
		// Runs only while mIsVisible is true; otherwise the preview key keeps whatever state was
		// set elsewhere.
		if (mIsVisible) {
			//------[プレビュー無効条件]------
			// 1.圧縮形式はPDF高圧縮
			// 2.ファイル形式はバイナリ系
			//   白黒がJBIG2
			boolean isEnable = true;

			FileSetting fileForm = mScanJobSettingDataHolder.getSelectedFileSettingValue();
			String pdfTypeResource = mScanJobSettingDataHolder.getSelectedPdfType().getResource();
			String jbig2 = ScanConfigurationDataHolder.CompressionMono.JBIG2.getValue();
			boolean isHcPdf = false;
			boolean isMonoJbig2 = false;

			//条件1の場合はPF無効、かつflag ON
			if ((null != fileForm)
					&& (fileForm.getFileFormat() == FileSetting.FileFormat.PDF)
					&& (pdfTypeResource.equals("pdf_high_compress"))) {
				isHcPdf = true;
			}
			//条件2の場合はPF無効、かつflag ON
			String mono = mScanConfigDataHolder.getCompressionMonochrome();
			if (mScanJobSettingDataHolder.isMonochrome()
					&& (null != mono)
					&& mono.equals(jbig2)) {
				isMonoJbig2 = true;
			}

			//どちらか一方の条件がtrue,且つ、ファイル形式がPDF
			if(isHcPdf || isMonoJbig2 && null != fileForm && fileForm.getFileFormat() == FileSetting.FileFormat.PDF) {
				// && binds tighter than ||, so the test is isHcPdf or (JBIG2 mono and PDF).
				// Because isHcPdf already requires PDF, preview is forced off only for PDF output.
				// Mono JBIG2 with TIFF, for example, leaves it enabled.
				mBtnPreview.setSelected(false);
				mScanJobSettingDataHolder.setSelectedPreview(OriginalPreview.OFF);
				isEnable = false;
			}

			// If ON is not among the allowed preview values, the key is hidden entirely after its
			// animation is reset.
			List<OriginalPreview> previewList = mScanJobSettingDataHolder.getPreviewLabelList();
			if (!previewList.contains(OriginalPreview.ON)) {
				// 上記で設定を外してもプレビュー無効となる条件が無い場合は、
				// ボタンを非表示にする
				setResetAnimation(mBtnPreview);
				mBtnPreview.setVisibility(View.GONE);
			}
			KeyAvailability.setKeyAvailability(mBtnPreview, isEnable);
		}
	}

	private void setScanSetting() {
		// Does nothing until the app service exists and its app info is LOADED.
		if (getUIManager().getAppService() != null
				&& getUIManager().getAppService().getApp().getAppInfoState() == SmartApp.AppInfoState.LOADED) {

			// カラー
			ScanSettingData color = mScanJobSettingDataHolder.getSelectedColor();
			mImageColor.setImageDrawable(ImageResource.getImageDrawable(mImageColor, this.getResources(), color.getFeedbackIconResId()));

			// Each selected setting's long text id is mapped to a shorter float label. For
			// example, all four black-and-white kinds show the mono label, and unlisted ids show
			// the setting's own text.
			switch(color.getFeedbackTextResId()) {
			case R.string.txid_scan_b_set_originalkind_black_and_white_text:
				mTextColor.setText(R.string.txid_scan_f_float_mono);
				break;
			case R.string.txid_scan_b_set_originalkind_black_and_white_text_line_art:
				mTextColor.setText(R.string.txid_scan_f_float_mono);
				break;
			case R.string.txid_scan_b_set_originalkind_black_and_white_text_photo:
				mTextColor.setText(R.string.txid_scan_f_float_mono);
				break;
			case R.string.txid_scan_b_set_originalkind_black_and_white_photo:
				mTextColor.setText(R.string.txid_scan_f_float_mono);
				break;
			case R.string.txid_scan_b_set_originalkind_grayscale:
				mTextColor.setText(R.string.txid_scan_f_float_grayscale);
				break;
			case R.string.txid_scan_b_set_originalkind_fullcolor_text_photo:
				mTextColor.setText(R.string.txid_scan_f_float_fullcolor);
				break;
			case R.string.txid_scan_b_set_originalkind_fullcolor_glossy_photo:
				mTextColor.setText(R.string.txid_scan_f_float_fullcolor);
				break;
			case R.string.txid_scan_b_set_originalkind_auto_color_select:
				mTextColor.setText(R.string.txid_scan_f_float_auto_color);
				break;
			default:
				mTextColor.setText(color.getFeedbackTextResId());
				break;
			}

			// ファイル形式
			ScanSettingData fileType = mScanJobSettingDataHolder
					.getSelectedFileSetting();
			mImageFileType.setImageDrawable(ImageResource.getImageDrawable(mImageFileType, this.getResources(), fileType.getFeedbackIconResId()));

			switch(fileType.getFeedbackTextResId()) {
			case R.string.txid_scan_b_set_file_format_single_tiff_jpeg:
				mTextFileType.setText(R.string.txid_scan_f_float_tiff_jpeg);
				break;
			case R.string.txid_scan_b_set_file_format_multi_tiff:
				mTextFileType.setText(R.string.txid_scan_f_float_tiff);
				break;
			case R.string.txid_scan_b_set_file_format_single_pdf:
				mTextFileType.setText(R.string.txid_scan_f_float_pdf);
				break;
			case R.string.txid_scan_b_set_file_format_multi_pdf:
				mTextFileType.setText(R.string.txid_scan_f_float_pdf);
				break;
			default:
				mTextFileType.setText(fileType.getFeedbackTextResId());
				break;
			}

			// 解像度
			ScanSettingData resolution = mScanJobSettingDataHolder.getSelectedResolution();
			// Resolution always uses one fixed icon; only its text varies.
			mImageResolution.setImageDrawable(ImageResource.getImageDrawable(mImageResolution, this.getResources(), R.raw.sim_icon_filemenu_resolution));

			switch (resolution.getFeedbackTextResId()) {
			case R.string.txid_scan_b_set_resolution_100:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_100);
				break;
			case R.string.txid_scan_b_set_resolution_150:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_150);
				break;
			case R.string.txid_scan_b_set_resolution_200:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_200);
				break;
			case R.string.txid_scan_b_set_resolution_300:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_300);
				break;
			case R.string.txid_scan_b_set_resolution_400:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_400);
				break;
			case R.string.txid_scan_b_set_resolution_600:
				mTextResolution.setText(R.string.txid_scan_f_float_dpi_600);
				break;
			default:
				mTextResolution.setText(resolution.getFeedbackTextResId());
				break;
			}

			// 原稿面
			ScanSettingData side = mScanJobSettingDataHolder.getSelectedSide();
			mImageSide.setImageDrawable(ImageResource.getImageDrawable(mImageSide, this.getResources(), side.getFeedbackIconResId()));

			switch(side.getFeedbackTextResId()) {
			case R.string.txid_scan_b_set_original_side_1sided:
				mtextSide.setText(R.string.txid_scan_f_float_one_sided);
				break;
			case R.string.txid_scan_b_set_original_side_top_to_top:
				mtextSide.setText(R.string.txid_scan_f_float_top_to_top);
				break;
			case R.string.txid_scan_b_set_original_side_top_to_bottom:
				mtextSide.setText(R.string.txid_scan_f_float_top_to_bottom);
				break;
			case R.string.txid_scan_b_set_original_side_book_type:
				mtextSide.setText(R.string.txid_scan_f_float_book_type);
				break;
			default:
				mtextSide.setText(side.getFeedbackTextResId());
				break;
			}

			// プレビュー
			// 併用ショートカットからプレビュー設定変更後を考慮しボタン活性化を行う
			setEnabledPreviewButton();

			// Preview is re-checked before the key's selected state is read back, because that
			// check can set the holder to OFF. Boolean.valueOf gives true only for the text
			// "true", in any letter case.
			OriginalPreview originalPreview = mScanJobSettingDataHolder.getSelectedPreview();
			mBtnPreview.setSelected(Boolean.valueOf(originalPreview.getValue().toString()));

			// The destination count text is refreshed here as well as in showDestNumButton.
			mtextDestNum.setText(String.valueOf(mScanDestinationSettingDataHolder
					.getDestRegistCount("all")));
		}
	}

	/**
	 * 送信者設定の必要有無を返す
	 *
	 * @param isCheckMail メール送信先有無のチェックフラグ
	 * @return true:送信者設定不要、false:送信者設定必要
	 */
	private boolean checkDestSender(boolean isCheckMail) {
		// Returns true when the admin address is the sender. It also returns true when a
		// login-and-scanner-auth user or a user-code user has an entry with a mail address.
		// Otherwise it returns false only when a sender matters and no sender entry is set. A
		// sender matters when isCheckMail is false, or when a mail, manual-mail or LDAP
		// destination is present.
		boolean ret = true;
		if (!mScanJobSettingDataHolder.getAdminAddressAsSender()) {
			//ログインユーザにメールアドレスがある場合、送信者選択を行わない
			Entry entry = mAuthSettingDataHolder.getLoginUserEntry();
			if(entry != null){
				String mailAddress = entry.getMailData().getMailAddress();
				if ((mAuthSettingDataHolder.isLoginState() &&
						mAuthSettingDataHolder.getScannerAuth())
						|| mAuthSettingDataHolder.getUserCode() != null) {
					if(mailAddress != null){
						ret = true;
						return ret;
					}
				}
			}

			boolean isMail = false;
			if (isCheckMail) {
				// The destination list is walked under the holder's destination lock, and the
				// first mail-type item ends the walk.
				synchronized (mScanDestinationSettingDataHolder.getDestinationLock()) {
					for (DestinationSettingItem item : mScanDestinationSettingDataHolder
							.getDestinationSetting().getItems()) {
						if (item instanceof AddressbookDestinationSetting) {
							AddressbookDestinationSetting destItem = (AddressbookDestinationSetting)item;
							if(destItem.getDestinationKind()==AddressbookDestinationSetting.DestinationKind.MAIL){
								isMail = true;
								break;
							}
						}
						else if (item instanceof MailAddressManualDestinationSetting) {
							isMail = true;
							break;
						}
						else if (item instanceof LdapDestinationSetting) {
							isMail = true;
							break;
						}
					}
				}
			}
			else {
				isMail = true;
			}
			if (isMail) {
				if( mScanDestinationSettingDataHolder.getSenderEntry() == null){
					ret =false;
				}
			}
		}

		return ret;
	}

	/**
	 * Asks for the number of registered senders. Zero shows the not-registered message and
	 * restores touch; any other count opens the sender selection popup. Results without
	 * SENDER_REGISTERED_NUM do nothing, leaving touch as execStart left it.
	 */
	private class GetSenderRegisteredNum extends SmartAppCommand {

		public GetSenderRegisteredNum() {
			super(SmartAppCmdId.REQUEST_GET_SENDER_REGISTERED_NUM);
		}

		@Override
		protected void onExecuted() {
			ParamSet results = getResults();
			if (results.containsKey("SENDER_REGISTERED_NUM")) {
				int num = results.getInt("SENDER_REGISTERED_NUM", 0);
				if (num == 0) {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_SCN_SENDER_NOT_REGISTERED_ADDRESSBOOK.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					getUIManager().setTouchableLong(true);
				} else {
					Buzzer.play(1);
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ScanSetSenderFragment.newInstance());
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);

					getUIManager().sendUIEvent(new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			}
		}
	}

	/**
	 * 単一送信結果取消情報を作成する。
	 *
	 * @param fileName
	 * @param dest
	 * @param cancelList
	 * @return 送信結果取消情報
	 */
	private GetJobStatusResponseBody.AdditionalInfo createSingleCancelSentAddInfo(String fileName, String dest, List<String> cancelList) {
		// Builds a one-element list holding one map. Null arguments are left out rather than
		// stored, so the map has between zero and three keys.
		List<Map<String, Object>> list;
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		if(null!=fileName) {
			map.put("single_cancel_sent_file_name", fileName);
		}
		if(null!=dest) {
			map.put("single_cancel_sent_sender", dest);
		}
		if(null!=cancelList) {
			map.put("sent_cancel_list", cancelList);
		}
		list.add(map);
		GetJobStatusResponseBody.AdditionalInfo ret = new GetJobStatusResponseBody.AdditionalInfo(list);
		return ret;
	}

	/**
	 * 複数送信結果取消情報を作成する。
	 *
	 * @param num
	 * @param cancelList
	 * @return 送信結果取消情報
	 */
	private GetJobStatusResponseBody.AdditionalInfo createMultiCancelSentAddInfo(String num, List<String> cancelList) {
		// Same shape as the single variant: one map in a one-element list, keeping only the
		// non-null count and list.
		List<Map<String, Object>> list;
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		if(null!=num) {
			map.put("multi_cancel_sent_num", num);
		}
		if(null!=cancelList) {
			map.put("sent_cancel_list", cancelList);
		}
		list.add(map);
		GetJobStatusResponseBody.AdditionalInfo ret = new GetJobStatusResponseBody.AdditionalInfo(list);
		return ret;
	}

	private void execStart(boolean isBuzzer) {
		// A press (isBuzzer true) needs a UI manager with touch enabled; auto start skips that
		// check. Touch is then switched off with setTouchableLong, and each refusal branch below
		// switches it back on.
		if (!isBuzzer || (null != getUIManager() && getUIManager().isTouchable())) {
			getUIManager().setTouchableLong(false);

			SmartAppJobs jobs = getUIManager().getAppService().getJobs();
			// While jobs are RUNNING the key sends the continue event, and none of the start
			// checks run.
			if (jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
				if (isBuzzer) {
					Buzzer.play(0);
				}
				getUIManager()
						.sendUIEvent(
								new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_CLICK_CONTINUE,
										null));
			} else {
				ScanSettingData side = mScanJobSettingDataHolder.getSelectedSide();
				// 枚数制限チェック
				String scanNumberTypeStr = mScanConfigDataHolder.getScanConfig().getSinglePageFilesDigits();
				int endNo;
				// The start-number limit depends on the file-number digits: "4digits" gives 9999,
				// anything else 99999999. Starting exactly at the limit with TOP_TO_TOP,
				// TOP_TO_BOTTOM or SPREAD is refused. For example, start 9999 with TOP_TO_TOP
				// under 4 digits shows the page-number limit message.
				if ("4digits".equals(scanNumberTypeStr)) {
					endNo = 9999;
				} else  {
					endNo = 99999999;
				}

				int selectedStartNo = Integer.valueOf(mScanJobSettingDataHolder.getSelectedStartNo());
				if (selectedStartNo == endNo &&
					(OriginalSide.TOP_TO_TOP.toString().equals(side.getResource()) ||
					 OriginalSide.TOP_TO_BOTTOM.toString().equals(side.getResource()) ||
					 OriginalSide.SPREAD.toString().equals(side.getResource()))) {
					Buzzer.play(1);
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							  MessageId.MSG_SCN_DELI_PAGENO_LIMIT_CANCEL.toString());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					getUIManager().setTouchableLong(true);
				//メール送信の場合のみ送信先チェックを行う
				} else if (checkDestSender(true)) {
					//実行時、ホスト名が格納されている場合、入力ファイル名をキーワード置換し出力ファイル名とする
					//キーワード置換後、ファイル名が最大文字数を超える場合エラー
					if (null != mScanConfigDataHolder.getHostName()) {
						// With a host name configured, keywords in the file name are replaced
						// using the model, host and login user. A true first value means the
						// result is too long, so the start stops with a message and touch is
						// restored.
						Pair<Boolean, String> res = mScanJobSettingDataHolder.changeKeyword(
								mScanJobSettingDataHolder.getSelectedFileName(),
								mScanJobSettingDataHolder.getModelName(),
								mScanConfigDataHolder.getHostName(),
								mAuthSettingDataHolder.getLoginUserName());
						if (res.first) {
							ParamSet msg = new ParamSet();
							msg.put("ORIGINAL_MSG", MessageId.MSG_SCN_EXCEEDED_FILENAME_MAX_CHAR.toString());
							getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msg));
							getUIManager().setTouchableLong(true);
							return;
						}
					}

					if (isBuzzer) {
						Buzzer.play(0);
					}

					// forward start scan
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									ScanUIEventId.UIEVENT_CLICK_STARTBUTTON,
									null));

				}
				else {
					// A sender is required here. A login-and-scanner-auth or user-code user whose
					// entry has no mail address gets the not-registered message. Everyone else
					// goes on to ask how many senders are registered.
					Entry entry = mAuthSettingDataHolder.getLoginUserEntry();
					if(entry != null){
						String mailAddress = entry.getMailData().getMailAddress();
						if ((mAuthSettingDataHolder.isLoginState()
								&& mAuthSettingDataHolder.getScannerAuth())
								|| mAuthSettingDataHolder.getUserCode() != null) {
							if(mailAddress == null){
								ParamSet param = new ParamSet();
								param.put("ORIGINAL_MSG",
										MessageId.MSG_SCN_SENDER_NOT_REGISTERED_ADDRESSBOOK.toString());
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
								getUIManager().setTouchableLong(true);
								return;
							}
						}
					}
					// get regist sender num
					getUIManager().getAppService().executeCommand(new GetSenderRegisteredNum());
				}
			}
		}
	}

	/**
	 * Fired when the auto-start countdown ends: it closes the spread card, then starts without the
	 * buzzer or the touch check.
	 */
	private Runnable mAutoStartRunnable = new Runnable() {
		public void run() {
			// close popup
			getUIManager().sendUIEvent(new UIEvent(getActivity(),ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD, new ParamSet()));
			execStart(false);
		}
	};

	/**
	 * Cancels only when the feed start method is auto; otherwise the pending runnable and
	 * mIsAutoStart are left as they are.
	 */
	private void stopAutoStart() {
		// 自動スタート停止
		SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
		MachineStatus ms = app.getMachineStatus();
		if ("auto".equals(ms.getFeedStartMethod())) {
			mAutoStartHandler.removeCallbacks(mAutoStartRunnable);
			mIsAutoStart = false;
		}
	}

	/**
	 * Sent through the scan service rather than the app service, and only while mIsVisible is
	 * false.
	 */
	private void setJobStopedWaitCommand() {
		if (!mIsVisible) {
			SmartJobWaitStopCommand command = new SmartJobWaitStopCommand();
			ScanUIManager manager = ((ScanUIManager) getUIManager());
			manager.getScanService().executeCommand(command);
		}
	}

	/**
	 * Carries only the REQUEST_JOB_STOPED_WAIT id and adds no result handling.
	 */
	private class SmartJobWaitStopCommand extends SmartAppCommand {
		public SmartJobWaitStopCommand() {
			super(SmartAppCmdId.REQUEST_JOB_STOPED_WAIT);
		}
	}
}
