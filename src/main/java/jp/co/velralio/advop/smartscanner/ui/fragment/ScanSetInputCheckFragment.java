/*
 * A confirmation popup step in a wizard that takes an input type and two lengths and, when OK is
 * pressed, writes them into the shared ScanJobSettingDataHolder that the application provides.
 * newInstance puts the type and lengths in the argument bundle, and onCreateView reads them back
 * together with the display length unit. One click listener handles the previous, popup-back and
 * OK buttons. On OK it updates the first custom-size entry that can be applied, either as a
 * fitting magnification or as the selected original size with custom lengths. It then notifies the
 * main UI and closes the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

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
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;

/**
 * 原稿サイズ確認Fragment
 */
public class ScanSetInputCheckFragment extends WizardFragment {

	/**
	 * newInstance writes under these keys and onCreateView reads under the same keys, so both
	 * sides must keep using the same constants.
	 */
	private static final String ARGS_TYPE = "TYPE";
	private static final String KEY_XRANGE = "xRange";
	private static final String KEY_YRANGE = "yRange";

	/**
	 * These stay at 0.0 when the fragment has no argument bundle, and they are passed unchanged to
	 * MagnificationSize and checkAdfRange.
	 */
	private double xRange;
	private double yRange;
	/**
	 * The display length unit comes from the machine status, and its only use here is as input to
	 * checkAdfRange.
	 */
	private String mUnit;

	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	/**
	 * Only ScanSetSizeInputFragment.TYPE_MAGNIFICATION selects the magnification path; every other
	 * value, including the default 0, takes the custom original-size path.
	 */
	private int mType;

	/**
	 * The first accepted click turns touch off before any work, so further taps are ignored until
	 * the UI manager makes the screen touchable again.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (getUIManager() != null && getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);

				ParamSet param = new ParamSet();
				// Every close event carries this fragment under "FRAGMENT", which tells the UI
				// manager which screen or popup to close.
				param.put("FRAGMENT", ScanSetInputCheckFragment.this);
				switch (v.getId()) {
				case R.id.wizard_prev_button:
					// 「前へ戻る」ボタン押下
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
					break;

				// Closes the popup with the popup-close animation and leaves the setting holder
				// untouched.
				case R.id.pop_release_back:
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
					break;

				case R.id.pop_ok_back:
					// 「OK」ボタン押下

					// 画面で設定された用紙サイズを設定
					for (ScanSettingData data : mScanJobSettingDataHolder.getAllSizeList()) {
						// Only the custom-landscape and custom-size entries of the full size list
						// can receive the entered lengths, so every other entry is skipped.
						if (!data.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
								&& !data.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
							continue;
						}
						if (mType == ScanSetSizeInputFragment.TYPE_MAGNIFICATION) {
							// 定形サイズ設定の場合
							String selectSize = null;
							// Both sides are upper-cased with Locale.ENGLISH, so the match does
							// not depend on the device locale's casing rules.
							for (String size : mScanJobSettingDataHolder.getSupportedMagnificationSize()
									.getSupportedScanSize()) {
								if (data.getResource().equals(size.toUpperCase(Locale.ENGLISH))) {
									selectSize = size;
									break;
								}
							}
							if (selectSize != null) {
								// 計算結果をサポートしている場合
								// 定形サイズ反映
								mScanJobSettingDataHolder.setMagnification(new Magnification("fitting"));
								// The lengths are combined with the matched custom entry, and
								// short/long-edge use is switched off when the holder reports no
								// support for it.
								MagnificationSize magnificationSize = new MagnificationSize(xRange, yRange, data);
								if (!mScanJobSettingDataHolder.isSupportedShortLongEdge()) {
									magnificationSize.setIsUseShortLongEdge(false);
								}
								mScanJobSettingDataHolder.setMagnificationSize(magnificationSize);
								// After the first entry that applies, the loop stops. If no entry
								// applies, nothing is written, but the notification and popup
								// close below still run.
								break;
							} else {
								continue;
							}
						} else {
							// The same custom entry must also appear in the original-size label
							// list before it can become the selected original size.
							ScanSettingData selectData = mScanJobSettingDataHolder.searchScanSettingData(
									mScanJobSettingDataHolder.getOriginalSizeLabelList(), data.getResource());
							if (selectData != null) {
								// 用紙サイズを設定
								mScanJobSettingDataHolder.setSelectedOriginalSize(selectData);
								// 計算結果を設定
								// カスタムサイズ名の設定
								mScanJobSettingDataHolder.setCustomSizeName(null);
								// 用紙サイズのX幅範囲と、Y幅範囲（小数点を含めて2桁分）の設定
								mScanJobSettingDataHolder
										.setCustomSizeXRange(NumberEditor.insertDecimalPoint(String.valueOf(xRange), 2));
								// String.valueOf turns the double into text first, for example
								// 210.0 becomes "210.0", before insertDecimalPoint formats it.
								mScanJobSettingDataHolder
										.setCustomSizeYRange(NumberEditor.insertDecimalPoint(String.valueOf(yRange), 2));
								break;
							} else {
								continue;
							}
						}
					}

					// The main UI event depends on the type. Only the custom-size path runs the
					// ADF range check on the entered lengths.
					if (mType == ScanSetSizeInputFragment.TYPE_MAGNIFICATION) {
						// メインUIに通知
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM, null));
					} else {
						// メインUIに通知
						getUIManager()
								.sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_SCANSIZE_PARAM, null));

						// アラートメッセージ表示
						ParamSet msgParam = mScanJobSettingDataHolder.checkAdfRange(xRange, yRange, mUnit);
						// A null result from checkAdfRange means no alert is needed; otherwise the
						// returned parameters are forwarded as the message event.
						if (msgParam != null) {
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
						}
					}

					// The popup closes only after the update events are sent, so the main UI
					// receives them first.
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * This fragment needs a type, an x-length and a y-length of custom size
	 * @param type input type
	 * @param xRange x-length of the custom size
	 * @param yRange y-length of the custom size
	 * @return a new ScanSetInputCheckFragment instance
	 */
	public static Fragment newInstance(int type, double xRange, double yRange) {
		Fragment fragment = new ScanSetInputCheckFragment();
		// Supply type, xRange, yRange as an argument.
		Bundle args = new Bundle();
		// These three values are the fragment's only inputs, and onCreateView restores them from
		// the same bundle.
		args.putInt(ARGS_TYPE, type);
		args.putDouble(KEY_XRANGE, xRange);
		args.putDouble(KEY_YRANGE, yRange);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.d_com08_originalset, container, false);

		// ScanJobSettingDataHolderインスタンス取得
		mScanJobSettingDataHolder = ((ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
				.getJobSettingHolder());
		// The unit is read each time the view is created, so it follows the machine status at that
		// moment.
		mUnit = ((SmartScanApplication) getActivity().getApplication()).getMachineStatus().getDisplayLengthUnit();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getInt(ARGS_TYPE);
			xRange = bundle.getDouble(KEY_XRANGE);
			yRange = bundle.getDouble(KEY_YRANGE);
		}

		// Only the previous and OK buttons are bound here. Both use the shared listener, which
		// tells them apart by view id.
		ImageView btnPrev = (ImageView) rootView.findViewById(R.id.wizard_prev_button);
		btnPrev.setOnClickListener(mOnClickListener);
		ImageView btnOk = (ImageView) rootView.findViewById(R.id.pop_ok_back);
		btnOk.setOnClickListener(mOnClickListener);

		((TextView) rootView.findViewById(R.id.wizard1_title))
				.setText(R.string.txid_scan_b_set_scan_size_menu_custom);
		((TextView) rootView.findViewById(R.id.wizard2_title))
				.setText(R.string.txid_scan_t_set_scan_size_check_orient_title);

		((TextView) rootView.findViewById(R.id.txt_guidance1))
				.setText(R.string.txid_scan_g_customsize_check_guide1);
		((TextView) rootView.findViewById(R.id.txt_guidance2))
				.setText(R.string.txid_scan_g_customsize_check_guide2);

		((ImageView) rootView.findViewById(R.id.img_guide1))
				.setBackgroundResource(R.drawable.icon_illust_orgset_customsize_01);
		((ImageView) rootView.findViewById(R.id.img_guide2))
				.setBackgroundResource(R.drawable.icon_illust_orgset_customsize_02);

		// 戻る押下の場合、前の画面に戻るように登録
		registBackkey(btnPrev);

		return rootView;
	}

	@Override
	protected void showWizardHeader() {
		// getString needs an attached activity, so the header is drawn only while the fragment is
		// attached.
		if (getActivity() != null) {
			showWizardHeader(mOnClickListener,
					getString(R.string.txid_scan_b_set_scan_size_menu_custom),
					getString(R.string.txid_scan_t_set_scan_size_check_orient_title), false);
		}
	}

	/**
	 * The fragment exposes no actions, so getActionReceiver below has nothing to resolve either.
	 */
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

}
