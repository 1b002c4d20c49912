/*
 * Runs the divide popup, which sets how many sheets go into each split and whether a division
 * check is on. The count is shown in a text view; tapping its cell swaps in an edit box with the
 * soft keypad, and Enter or Done copies the edited text back and hides the box. The check state
 * lives in the selected flag of its layout, and the check box image mirrors it. OK turns divide on
 * with those two values, or off if the count is empty, while release always turns it off; both
 * then send a job-setting update and close the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DivideSetting;

public class ScanSetDivideFragment extends SmartAppFragment {


	/**
	 * Holds the per-sheets count that OK reads; an empty text here means divide off.
	 */
	private TextView mSelectPerSheets;
	private View mUnderLine;
	private FrameLayout mLayoutDivisionCheck;
	private FrameLayout mLayoutPerSheets;
	private ImageView mDivisionCheckBox;
	/**
	 * Edit box that is visible only while editing; its text is copied to mSelectPerSheets on Enter
	 * or Done.
	 */
	private ScanBackKeyDetectableEditText  mInputPerSheets;

	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	public static Fragment newInstance() {
		Fragment fragment = new ScanSetDivideFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected GenericId[] getActions() {
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_scanset_divide, container, false);

		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();

		mSelectPerSheets = (TextView) rootView.findViewById(R.id.text_per_sheets);
		mInputPerSheets = (ScanBackKeyDetectableEditText) rootView.findViewById(R.id.edit_per_sheets);
		// Bounds come from the supported per-sheets setting held in the job settings.
		mInputPerSheets.setMaxMin(mScanJobSettingDataHolder.getSupportedDivideSetting().getSupportedPerSheets());
		InputFilter[] filters = new InputFilter[2];
		// Input is capped at two characters, and the number filter runs after the length filter.
		filters[0] = new InputFilter.LengthFilter(2);
		filters[1] = new InputFilterUtility.NumberFilter();
		mInputPerSheets.setFilters(filters);
		mUnderLine= rootView.findViewById(R.id.img_under_line);
		// The underline stays hidden until a commit leaves the count empty.
		mUnderLine.setVisibility(View.GONE);
		TextView title = (TextView) rootView.findViewById(R.id.pop_title);
		title.setText(R.string.txid_scan_t_set_divide_title);
		TextView release = (TextView) rootView.findViewById(R.id.pop_release);
		release.setText(R.string.txid_scan_b_popup_release);

		mLayoutDivisionCheck= (FrameLayout) rootView.findViewById(R.id.btn_division_check);
		mDivisionCheckBox= (ImageView) rootView.findViewById(R.id.checkBox);

		// Divide
		Divide divide = mScanJobSettingDataHolder.getSelectedDivide();
		// With divide on, the saved count and check state are shown; otherwise the count shows 1
		// and the check stays off, so pressing OK without edits saves divide on with one sheet and
		// no check.
		if(divide == Divide.ON){
			mSelectPerSheets.setText(Integer.toString(mScanJobSettingDataHolder.getDivideSetting().getPerSheets().getValue()));
			if( mScanJobSettingDataHolder.getDivideSetting().getDivisionCheck() == DivideSetting.DivisionCheck.ON){
				mLayoutDivisionCheck.setSelected(true);
				mDivisionCheckBox.setSelected(true);
			}
		}else{
			mSelectPerSheets.setText("1");
		}


		 ImageView btnOk= (ImageView) rootView.findViewById(R.id.pop_ok_back);
		 btnOk.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Touchable is cleared first so a repeated tap cannot save twice.
						if(getUIManager() != null && getUIManager().isTouchable() ){
							getUIManager().setTouchable(false);
							// [beep]
							Buzzer.play(0);
							// セルにテキストが空欄の場合は分け合わせ無と判定
							if(mSelectPerSheets.getText().toString().equals("")){
								mScanJobSettingDataHolder.setSelectedDivide(Divide.OFF);
								mScanJobSettingDataHolder.setDivideSetting(null);
							} else {
								// The shown count is parsed with Integer.parseInt, and the
								// division check comes from the layout's selected flag, not from
								// the image.
								DivideSetting setting = new DivideSetting(Integer.parseInt(mSelectPerSheets.getText().toString()),
										DivideSetting.DivisionCheck.fromBoolean(mLayoutDivisionCheck.isSelected()));
								mScanJobSettingDataHolder.setSelectedDivide(Divide.ON);
								mScanJobSettingDataHolder.setDivideSetting(setting);
							}
							ParamSet param = new ParamSet();
							param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
							// Job settings are updated before the popup is closed.
							getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
							getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
						}
					}
				});

		 ImageView btnCancel = (ImageView) rootView.findViewById(R.id.pop_release_back);
		 btnCancel.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(getUIManager() != null && getUIManager().isTouchable() ){
								getUIManager().setTouchable(false);
								// [beep]
								Buzzer.play(0);
								// 分け合わせ無を設定する
								mScanJobSettingDataHolder.setSelectedDivide(Divide.OFF);
								mScanJobSettingDataHolder.setDivideSetting(null);
								ParamSet param = new ParamSet();
								param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
							}
						}
					});

			//エディットボックスのEnter処理
			mInputPerSheets.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done without a key event, or any key event carrying Enter, commits the edit.
					if( (event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER) ){
						// Close the keypad
						getUIManager().closeSkb();
						// Runs before the copy, so whatever setLimitValue leaves in the edit box
						// is what mSelectPerSheets receives.
						mInputPerSheets.setLimitValue();
						mSelectPerSheets.setText(mInputPerSheets.getText());
						mSelectPerSheets.setVisibility(View.VISIBLE);
						// Clearing and hiding the box leaves mSelectPerSheets as the only place
						// the value is kept; an empty result shows the underline.
						v.setText("");
						v.setVisibility(View.GONE);
						if(mSelectPerSheets.getText().toString().equals("")){
							mUnderLine.setVisibility(View.VISIBLE);
						} else {
							mUnderLine.setVisibility(View.GONE);
						}
			         }
					// Returning false leaves the editor action unconsumed.
					return false;
				}
			});


			// Tapping the per-sheets cell opens the edit box with the keypad
			mLayoutPerSheets = (FrameLayout) rootView.findViewById(R.id.btn_per_sheets);
			mLayoutPerSheets.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

								// [beep]
								Buzzer.play(0);

								// Ignored while the keypad is already open; otherwise the current
								// count is copied in and fully selected, so typing replaces it.
								if(getUIManager() != null && !getUIManager().isOpenSkb() ) {
									// 部数入力枠表示処理
									mUnderLine.setVisibility(View.GONE);
									mSelectPerSheets.setVisibility(View.GONE);
									mInputPerSheets.setText(mSelectPerSheets.getText());
									mInputPerSheets.setVisibility(View.VISIBLE);
									getUIManager().openSkb( mInputPerSheets, mLayoutPerSheets, Integer.valueOf(3));
									mInputPerSheets.selectAll();
								}

						}
					});

			// 確認表示チェックボトタン
			mLayoutDivisionCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

						// [beep]
						Buzzer.play(0);

		           // 確認表示のチェック
						if(mLayoutDivisionCheck.isSelected()){
							mLayoutDivisionCheck.setSelected(false);
							mDivisionCheckBox.setSelected(false);
						}else{
							mLayoutDivisionCheck.setSelected(true);
							mDivisionCheckBox.setSelected(true);
						}

				}
			});

		return rootView;
	}

	/**
	 * Closes the keypad when the view is destroyed so it does not stay open after the popup
	 * closes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getUIManager().closeSkb();
	}


}
