/*
 * Shows a popup where the user enters a custom short-edge and long-edge length for magnification
 * scanning, then writes the result into the shared scan job settings. For each edge, onCreateView
 * wires two handlers. Tapping the edge hides its display text and opens an editable field. The
 * editor-action listener, on Done or Enter, limits the value, copies it back to the display text
 * and hides the field. The OK button stays disabled until both display texts are non-empty. On OK,
 * the values are converted to millimetres when needed, ordered so the short edge is the smaller,
 * and stored as a MagnificationSize before UI events refresh the parameters and close the popup.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

public class ScanSetMagnificationSizeInputFragment extends SmartAppFragment {
	private static final String TAG = "SS:FG:MgSzInpt";
	/**
	 * INDEX_SHORT and INDEX_LONG pick a row of RES_ID, and the five constants after them pick a
	 * column within that row.
	 */
	private static final int INDEX_SHORT = 0;
	private static final int INDEX_LONG = 1;
	private static final int INDEX_BTN = 0;
	private static final int INDEX_UNDER_LINE = 1;
	private static final int INDEX_SKB = 2;
	private static final int INDEX_TEXTVIEW = 3;
	private static final int INDEX_UNIT = 4;
	/**
	 * Row 0 holds the x views used for the short edge and row 1 the y views used for the long
	 * edge; the column order must match the INDEX_ constants above.
	 */
	private static final int[][] RES_ID = {
			{ R.id.btn_x, R.id.under_line_x, R.id.txt_input_x,
					R.id.txt_select_x, R.id.txt_unit_x },
			{ R.id.btn_y, R.id.under_line_y, R.id.txt_input_y,
					R.id.txt_select_y, R.id.txt_unit_y } };

	/**
	 * These display texts hold the accepted values in the display unit; isEnableOkButton and the
	 * OK handler read them, not the editable fields.
	 */
	private TextView mTextShortEdge;
	private TextView mTextLongEdge;

	private Button mOkButton;
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;
	/**
	 * Compared against "inch" throughout; any other value is handled as millimetres.
	 */
	private String mUnit;

	public static Fragment newInstance() {
		Fragment fragment = new ScanSetMagnificationSizeInputFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.d_com09_adfcustomsize, container, false);

		TextView title = (TextView) rootView.findViewById(R.id.popup_title);
		title.setText(R.string.txid_scan_b_set_magnification_custom_size);

		mOkButton = (Button) rootView.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickListener);
		Button btnCancel = (Button) rootView.findViewById(R.id.popup_btcancel);
		btnCancel.setOnClickListener(mOnClickListener);

		// The job setting holder is shared application state: it supplies the supported ranges and
		// current custom size here, and the OK handler writes the new size back into it.
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getJobSettingHolder();

		// mUnit must be read before the loop, since unit labels, input filters and value
		// conversion all depend on it.
		mUnit = ((SmartScanApplication) getActivity().getApplication())
				.getMachineStatus().getDisplayLengthUnit();

		mTextShortEdge = (TextView) rootView
				.findViewById(RES_ID[INDEX_SHORT][INDEX_TEXTVIEW]);
		mTextLongEdge = (TextView) rootView
				.findViewById(RES_ID[INDEX_LONG][INDEX_TEXTVIEW]);

		for (final int[] resId : RES_ID) {
			final ScanBackKeyDetectableEditText skb = (ScanBackKeyDetectableEditText) rootView
					.findViewById(resId[INDEX_SKB]);
			if (resId[INDEX_BTN] == R.id.btn_x) {
				// 短辺
				MaxMinSupported supported = mScanJobSettingDataHolder
						.getSupportedMagnificationSize().getSupportedShortEdge();
				// When no short-edge range is reported, the custom X range is used instead; a new
				// MaxMinSupported copy is handed to the field.
				if (supported == null) {
					supported = mScanJobSettingDataHolder
							.getSupportedMagnificationSize()
							.getSupportedCustomX();
				}
				skb.setMaxMin(new MaxMinSupported(supported.getMaxValue(),
						supported.getMinValue(), supported.getStep()));
			} else if (resId[INDEX_BTN] == R.id.btn_y) {
				//長辺
				MaxMinSupported supported = mScanJobSettingDataHolder
						.getSupportedMagnificationSize().getSupportedLongEdge();
				// Same fallback for the long edge, using the custom Y range.
				if (supported == null) {
					supported = mScanJobSettingDataHolder
							.getSupportedMagnificationSize()
							.getSupportedCustomY();
				}
				skb.setMaxMin(new MaxMinSupported(supported.getMaxValue(),
						supported.getMinValue(), supported.getStep()));
			}

			final FrameLayout btn = (FrameLayout) rootView
					.findViewById(resId[INDEX_BTN]);
			final View underLine = rootView.findViewById(resId[INDEX_UNDER_LINE]);
			final TextView textView = (TextView) rootView
					.findViewById(resId[INDEX_TEXTVIEW]);
			final TextView unit = (TextView) rootView
					.findViewById(resId[INDEX_UNIT]);
			unit.setText(mUnit);

			// Prefills each display text from the existing custom edge, converted into the display
			// unit, and hides the underline because the field already has a value.
			if (resId[INDEX_BTN] == R.id.btn_x
					&& mScanJobSettingDataHolder.getMagnificationSize() != null
					&& mScanJobSettingDataHolder.getMagnificationSize()
							.getCustomShortEdge() != null) {
				textView.setText(convertMm2Inch(mScanJobSettingDataHolder
						.getMagnificationSize().getCustomShortEdge()
						.getShortEdge()));
				underLine.setVisibility(View.GONE);
			} else if (resId[INDEX_BTN] == R.id.btn_y
					&& mScanJobSettingDataHolder.getMagnificationSize() != null
					&& mScanJobSettingDataHolder.getMagnificationSize()
							.getCustomLongEdge() != null) {
				textView.setText(convertMm2Inch(mScanJobSettingDataHolder
						.getMagnificationSize().getCustomLongEdge()
						.getLongEdge()));
				underLine.setVisibility(View.GONE);
			}

			InputFilter[] filters;
			// Length and decimal filters share one limit: 6 characters for a wide machine in
			// inches, 7 for a wide machine in millimetres, and 5 for a narrow machine in either
			// unit.
			if (mScanJobSettingDataHolder.isWideMachine()) {
				// wide
				if (mUnit.equals("inch")) {
					// INCH
					filters = new InputFilter[] {
							new InputFilter.LengthFilter(6),
							new InputFilterUtility.DecimalNumberFilter(6) };
				} else {
					// MM
					filters = new InputFilter[] {
							new InputFilter.LengthFilter(7),
							new InputFilterUtility.DecimalNumberFilter(7) };
				}

			} else {
				// narrow
				filters = new InputFilter[] {
						new InputFilter.LengthFilter(5),
						new InputFilterUtility.DecimalNumberFilter(5) };
			}
			skb.setFilters(filters);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Buzzer.play(0);

					// Acts only when no edit field is already open, so only one edge is edited at
					// a time.
					if (getUIManager() != null && !getUIManager().isOpenSkb()) {
						underLine.setVisibility(View.GONE);

						textView.setVisibility(View.GONE);
						// The current display text is copied into the edit field and then selected
						// so that typing replaces it.
						skb.setText(textView.getText());
						skb.setVisibility(View.VISIBLE);
						getUIManager().openSkb(skb, btn, 3);
						skb.selectAll();
					}
				}
			});

			skb.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Accepts the IME Done action with no key event, or a hardware Enter key;
					// returning false leaves default handling in place.
					if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						getUIManager().closeSkb();
						// Inches keep 2 decimals and millimetres 1, matching the rounding in
						// convertMm2Inch.
						int decimal;
						if (mUnit.equals("inch")) {
							decimal = 2;
						} else {
							decimal = 1;
						}
						skb.setLimitValue(mUnit, decimal);
						textView.setText(skb.getText());
						textView.setVisibility(View.VISIBLE);
						// Clearing the edit field means the next tap starts again from the display
						// text.
						v.setText("");
						v.setVisibility(View.GONE);
						// An empty value brings back the underline, and OK availability is
						// recomputed after every accepted edit.
						if (textView.getText().toString().equals("")) {
							underLine.setVisibility(View.VISIBLE);
						} else {
							underLine.setVisibility(View.GONE);
						}
						KeyAvailability.setKeyAvailability(mOkButton,
								isEnableOkButton());
					}
					return false;
				}
			});
		}
		// Sets the initial OK state from any prefilled values.
		KeyAvailability.setKeyAvailability(mOkButton, isEnableOkButton());
		return rootView;
	}

	/**
	 * Converts a stored millimetre value to inches with 2 decimals only when the display unit is
	 * inch; otherwise, including a null unit, it just rounds the millimetre value to 1 decimal.
	 */
	private String convertMm2Inch(String value) {
		if (mUnit != null && mUnit.equals("inch")) {
			return NumberEditor.convertMM2INCH(value, 2);
		} else {
			return NumberEditor.roundUp(value, 1);
		}

	}

	/**
	 * One listener serves both OK and Cancel, switching on view id. Each path turns touch off
	 * before sending the close event, so repeated taps are ignored, and the event parameters carry
	 * this fragment.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ParamSet param = new ParamSet();
			param.put("FRAGMENT", ScanSetMagnificationSizeInputFragment.this);
			switch (v.getId()) {
			case R.id.popup_btcancel:
				if (getUIManager() != null && getUIManager().isTouchable()) {
					// タッチガード
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
				}
				break;

			case R.id.popup_btok:
				// isEnableOkButton is checked again here so that an empty text never reaches
				// Double.valueOf.
				if (isEnableOkButton() && getUIManager() != null
						&& getUIManager().isTouchable()) {
					// タッチガード
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					double shortEdge;
					double longEdge;
					// Settings are stored in millimetres: inch input is converted with 2 decimals,
					// while millimetre input is parsed as typed.
					if (mUnit.equals("inch")) {
						shortEdge = Double.valueOf(NumberEditor.convertINCH2MM(
								mTextShortEdge.getText().toString(), 2));
						longEdge = Double.valueOf(NumberEditor.convertINCH2MM(
								mTextLongEdge.getText().toString(), 2));
					} else {
						shortEdge = Double.valueOf(mTextShortEdge.getText()
								.toString());
						longEdge = Double.valueOf(mTextLongEdge.getText()
								.toString());
					}

					// Normalises the order; for example, short 300 and long 200 become short 200
					// and long 300.
					if (shortEdge > longEdge) {
						double tmp = shortEdge;
						shortEdge = longEdge;
						longEdge = tmp;
					}

					// Uses the first size entry whose resource is CUSTOM_LANDSCAPE or CUSTOM_SIZE
					// and which also appears, upper-cased in the English locale, among the
					// supported scan sizes. If no entry matches, nothing is written, but the
					// update and close events are still sent.
					for (ScanSettingData data : mScanJobSettingDataHolder
							.getAllSizeList()) {
						if (data.getResource().equals(
								MediaSizeName.CUSTOM_LANDSCAPE.toString())
								|| data.getResource().equals(
										MediaSizeName.CUSTOM_SIZE.toString())) {
							String selectSize = null;
							for (final String size : mScanJobSettingDataHolder
									.getSupportedMagnificationSize()
									.getSupportedScanSize()) {
								if (data.getResource().equals(
										size.toUpperCase(Locale.ENGLISH))) {
									selectSize = size;
									break;
								}
							}

							if (selectSize == null) {
								continue;
							}

							// Magnification is set to "fitting" together with the custom size.
							mScanJobSettingDataHolder
									.setMagnification(new Magnification(
											"fitting"));
							MagnificationSize magnificationSize = new MagnificationSize(
									shortEdge, longEdge, data);
							// When the holder reports that short/long edges are unsupported, the
							// new size is flagged not to use them.
							if (!mScanJobSettingDataHolder
									.isSupportedShortLongEdge()) {
								magnificationSize.setIsUseShortLongEdge(false);
							}

							mScanJobSettingDataHolder
									.setMagnificationSize(magnificationSize);
							break;
						}
					}
					// The parameter update event is sent before the popup close event.
					getUIManager()
							.sendUIEvent(
									new UIEvent(
											getActivity(),
											ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM,
											null));
					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
				}
				break;
			}
		}
	};

	/**
	 * This fragment registers no actions.
	 */
	@Override
	protected GenericId[] getActions() {
		return null;
	}

	/**
	 * With no actions registered, there is no receiver to return.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	/**
	 * Only checks that both display texts exist and are non-empty; range limits are applied
	 * separately on each edit through setLimitValue.
	 */
	private boolean isEnableOkButton() {
		boolean result = false;
		if (mTextShortEdge != null && mTextShortEdge.getText().length() != 0
				&& mTextLongEdge != null && mTextLongEdge.getText().length() != 0) {
			result = true;
		}
		Logger.d(TAG, "isEnableOkButton:" + result);
		return result;
	}
}
