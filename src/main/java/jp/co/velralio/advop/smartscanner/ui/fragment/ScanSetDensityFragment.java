/*
 * Builds the scan density screen, where a manual density from -3 to 3 is picked with seven radio
 * buttons or a stepped seek bar, and an auto-density option is switched on or off. The radio group
 * is the single writer of the manual value. A seek bar gesture snaps to a stop and checks that
 * stop's radio button, whose listener saves the value to the shared ScanJobSettingDataHolder and
 * moves both bars to the stop. Each auto-density tap writes to the same holder, and the check icon
 * is redrawn from it. The back area sends a job-setting update and then closes the screen.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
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
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;

public class ScanSetDensityFragment extends SmartAppFragment {

	private static final String TAG = "SS:FG:SDen";

	/**
	 * Maps each radio button id to the manual density value saved in the job settings, from -3 on
	 * density_1_radio up to 3 on density_7_radio.
	 */
	private static final Map<Integer,Integer> MANUAL_DENSITY_MAP =
			new HashMap<Integer,Integer>() {{
				put(R.id.density_1_radio,-3);
				put(R.id.density_2_radio,-2);
				put(R.id.density_3_radio,-1);
				put(R.id.density_4_radio,0);
				put(R.id.density_5_radio,1);
				put(R.id.density_6_radio,2);
				put(R.id.density_7_radio,3);
			}} ;

	private static final Map<Integer,Integer> MANUAL_DENSITY_POINT_MAP =
			new HashMap<Integer,Integer>() {{
				put(R.id.density_1_radio,147);
				put(R.id.density_2_radio,215);
				put(R.id.density_3_radio,283);
				put(R.id.density_4_radio,351);
				put(R.id.density_5_radio,419);
				put(R.id.density_6_radio,487);
				put(R.id.density_7_radio,555);
			}} ;

	/**
	 * Maps each radio button id to a seek bar progress, one stop every
	 * MANUAL_DENSITY_PROGRESS_STEP, so density_1_radio sits at 0 and density_7_radio at 60;
	 * getRadioId searches this map in reverse.
	 */
	private static final Map<Integer,Integer> MANUAL_DENSITY_PROGRESS_MAP =
			new HashMap<Integer,Integer>() {{
				put(R.id.density_1_radio,0);
				put(R.id.density_2_radio,10);
				put(R.id.density_3_radio,20);
				put(R.id.density_4_radio,30);
				put(R.id.density_5_radio,40);
				put(R.id.density_6_radio,50);
				put(R.id.density_7_radio,60);
			}} ;

	/**
	 * Distance between neighbouring stops; getRadioId rounds raw progress to a multiple of it.
	 */
	private static final int MANUAL_DENSITY_PROGRESS_STEP = 10 ;


	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	private RadioGroup mRadioGroupDensity ;
	/**
	 * Kept so setManualDensityPointer can look up both seek bars outside onCreateView.
	 */
	private View mRootView = null;


	/**
	 * The auto-density row; it is enabled or disabled in onCreateView and marked selected by
	 * setAutoDensityCheckIcon.
	 */
	private RelativeLayout mAutoDensity = null;

	public static Fragment newInstance() {
		Fragment fragment = new ScanSetDensityFragment() ;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment ;
	}

	/**
	 * No actions are declared, and getActionReceiver gives no receiver for any action id.
	 */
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
		Logger.d(TAG, "## DEBUG ## onCreateView");

		final View rootView = inflater.inflate(R.layout.fragment_scanset_density, container, false);
		mRootView = rootView;

		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();

		mRadioGroupDensity = (RadioGroup) rootView.findViewById(R.id.density_radiogroup);

		TextView title = (TextView) rootView.findViewById(R.id.txt_title);
		title.setText(R.string.txid_scan_t_set_density_title);

		RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
		backArea.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Touchable is cleared at once so a second tap before the screen closes does
				// nothing; the job-setting update is sent before the close event.
				if(getUIManager() != null && getUIManager().isTouchable() ){
					getUIManager().setTouchable(false);

					// [beep]
					Buzzer.play(0);

					getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ScanSetDensityFragment.this);
					param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);

					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		});

		// Scan Density(Manual Density)
		ManualDensity manualDensity = mScanJobSettingDataHolder.getSelectedManualDensity();
		// Restores the saved value before the radio group listener is attached below, so this
		// setChecked call neither beeps nor writes back to the holder. A saved value outside -3..3
		// matches no entry, which leaves every button unchecked and the bars where the layout put
		// them.
		if(null != manualDensity){
			for (Integer Key : MANUAL_DENSITY_MAP.keySet()) {
				if(MANUAL_DENSITY_MAP.get(Key).equals(manualDensity.getValue())  ){
					RadioButton rdo = (RadioButton)rootView.findViewById(Key);
					rdo.setChecked(true);

					setManualDensityPointer(Key);

					break;
				}
			}
		}

		// Scan Density(Auto Density)
		mAutoDensity = (RelativeLayout) rootView.findViewById(R.id.density_auto_layout);
		mAutoDensity.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// [beep]
						Buzzer.play(0);

						// Each tap flips the saved value between ON and OFF, then redraws the icon
						// from the holder.
						AutoDensity auto = mScanJobSettingDataHolder.getSelectedAutoDensity();

						if( AutoDensity.ON == auto ){
							mScanJobSettingDataHolder.setSelectedAutoDensity( AutoDensity.OFF );
						}else{
							mScanJobSettingDataHolder.setSelectedAutoDensity( AutoDensity.ON );
						}

						setAutoDensityCheckIcon(rootView) ;

					}
				});

		// The row is usable only when the supported labels include ON and dropout color is not ON;
		// otherwise it is disabled, though the current value is still shown.
		if(mScanJobSettingDataHolder.getAutoDensityLabelList().contains(AutoDensity.ON) &&
				mScanJobSettingDataHolder.getSelectedDropoutColor() != DropoutColor.ON){

			KeyAvailability.setKeyAvailability(mAutoDensity, true);

		}else{

			KeyAvailability.setKeyAvailability(mAutoDensity, false);

		}

		// AutoDensity
		setAutoDensityCheckIcon(rootView) ;

		final SeekBar densitySeekBarS = (SeekBar)mRootView.findViewById(R.id.density_feedback_seekbar);
		final SeekBar densitySeekBarL = (SeekBar)mRootView.findViewById(R.id.density_touched_seekbar);

		// Consuming ACTION_DOWN keeps the SeekBar from handling the press itself, while the rest
		// of the gesture still passes through to it.
		densitySeekBarS.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) ret = true;

				return ret;
			}
		});

		// While a drag runs, the feedback bar is hidden and the touched bar shown; they swap back
		// when the drag stops.
		densitySeekBarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				densitySeekBarS.setVisibility(View.VISIBLE);
				densitySeekBarL.setVisibility(View.INVISIBLE);

				// Checking the nearest radio button fires the group listener, which saves the
				// density and snaps both bars to the stop; for example, progress 27 rounds to 30,
				// which is density_4_radio and density 0.
				int radioId = getRadioId(densitySeekBarS.getProgress());
				((RadioButton)rootView.findViewById(radioId)).setChecked(true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				densitySeekBarS.setVisibility(View.INVISIBLE);
				densitySeekBarL.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are snapped here; the setProgress calls in
				// setManualDensityPointer arrive with fromUser false, so they do not loop back
				// into this method.
				if(fromUser){
					setManualDensityPointer(getRadioId(progress));
				}
			}

		});


		mRadioGroupDensity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// [beep]
				Buzzer.play(0);

				RadioButton radioButton = (RadioButton)rootView.findViewById(checkedId);

				// The holder gets a new ManualDensity built from the mapped value, and then both
				// bars move to the matching stop.
				mScanJobSettingDataHolder.setSelectedManualDensity( new ManualDensity (MANUAL_DENSITY_MAP.get(checkedId)));
				radioButton.setChecked(true);

				setManualDensityPointer(checkedId);

			}
		});

		registBackkey(backArea);

		return rootView;
	}

	/**
	 * Moves both seek bars to the stop of the given radio id; an id missing from the map, such as
	 * 0 from getRadioId, puts them at 0.
	 */
	private void setManualDensityPointer(int key){

		Integer progVal = MANUAL_DENSITY_PROGRESS_MAP.get(key);
		if(null == progVal){progVal = 0;}

		SeekBar densitySeekBarS = (SeekBar)mRootView.findViewById(R.id.density_feedback_seekbar);
		SeekBar densitySeekBarL = (SeekBar)mRootView.findViewById(R.id.density_touched_seekbar);

		densitySeekBarS.setProgress(progVal);
		densitySeekBarL.setProgress(progVal);

	}

	/**
	 * Reads auto density back from the holder rather than from a field, so the icon and the row's
	 * selected state follow the saved value; getValue is cast to Boolean.
	 */
	private void setAutoDensityCheckIcon(View rootView){
		AutoDensity auto = mScanJobSettingDataHolder.getSelectedAutoDensity() ;
		boolean isAutoDensity = (Boolean)auto.getValue();

		ImageView imageAutoDensity = (ImageView) rootView.findViewById(R.id.list_title_icon);
		imageAutoDensity.setImageResource( isAutoDensity ? R.drawable.icon_title_check_w : R.drawable.icon_title_check_n);

		mAutoDensity.setSelected(isAutoDensity);

	}

	/**
	 * Rounds progress to the nearest stop and returns the radio id mapped to it, or 0 when no
	 * entry matches. Math.round rounds halves up, so progress 25 gives 2.5, then 3, then 30, which
	 * is density_4_radio.
	 */
	private int getRadioId(int progress){

		int radioId = 0;

		float tmpVal = progress / (float)MANUAL_DENSITY_PROGRESS_STEP;
		int progVal =  Math.round(tmpVal) * MANUAL_DENSITY_PROGRESS_STEP;

		for (Map.Entry<Integer,Integer> entry :MANUAL_DENSITY_PROGRESS_MAP.entrySet()){
			if(entry.getValue() == progVal){
				radioId = entry.getKey();
				break;
			}
		}

		return radioId;

	}



}
