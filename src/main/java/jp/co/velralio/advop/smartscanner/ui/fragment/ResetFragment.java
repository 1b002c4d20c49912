/*
 * Shows two buttons: a sent-result button and a reset button, and reacts to UI events that change
 * them. Tapping the sent-result button, when the UI manager allows touch, locks touch, hides the
 * button and asks for the sent-result and base-setting screens. Tapping reset sends a click event,
 * and holding it longer than 2000 ms also notifies the app service of an app reset. Events listed
 * in getActions are resolved by getActionReceiver against two handler maps. Those handlers show
 * the button again, toggle its availability or recolor the reset area, using mSentResult and
 * mLayoutReset, which are only assigned in onCreateView.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

public class ResetFragment extends SmartAppFragment implements UIEventReceiver{

	private static final String TAG = "SS:FG:RstFg";
	FrameLayout mSentResult = null;
	View mLayoutReset = null;

	/**
	 * Handlers for framework-level event ids, looked up first by getActionReceiver; returning to
	 * base settings makes the sent-result button visible again.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class){{
		put(UIEventId.UIEVENT_RESET_BASE_SETTING, new UIEventReceiver() {

			@Override
			public void onReceiveUIEvent(UIEvent event) {
				changeSentResultVisibilty(View.VISIBLE);
			}

		});
	}};


	/**
	 * Handlers for scanner-specific event ids, consulted only when mUIEventMap has no entry for
	 * the action.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class){{
		put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {

			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = event.getParam();
				if( param != null ){
					// The flag travels as a Boolean under this key; a null param or a missing key
					// leaves the button's availability as it was.
					Boolean isVisible = (Boolean) param.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
					if( isVisible!= null ){
						KeyAvailability.setKeyAvailability(mSentResult,isVisible);
					}
				}
			}
		});
		put(ScanUIEventId.UIEVENT_CLOSE_SENT_RESULT, new UIEventReceiver() {

			@Override
			public void onReceiveUIEvent(UIEvent event) {
				changeSentResultVisibilty(View.VISIBLE);
			}

		});
		put(ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver(){
			@Override
			public void onReceiveUIEvent(UIEvent event){

				SmartScanService service = (SmartScanService) getUIManager().getAppService();
				SmartScanPersonalize personalize = service.getSmartScanPersonalize();

				// Only IDLE and EDIT recolor the reset area; any other custom state keeps the
				// current background.
				switch(personalize.getCustomState()){
				case IDLE:
					mLayoutReset.setBackgroundColor(Color.parseColor("#cccccc"));
					break;
				case EDIT:
					mLayoutReset.setBackgroundColor(Color.parseColor("#777777"));
					break;
				}

			}
		});
	}};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartscan_resetbutton,
				container, false);
		mSentResult = (FrameLayout) rootView.findViewById(R.id.btn_submenu1);
		mSentResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Touch gate: acts only while the UI manager is touchable, then turns touch off at
				// once so a second quick tap is ignored.
				if( getUIManager() != null && getUIManager().isTouchable() == true ){
					getUIManager().setTouchable(false);

				Buzzer.play(0);
				// The animation must start before the button is hidden, because setResetAnimation
				// returns early for a GONE view.
				setResetAnimation(mSentResult);
				changeSentResultVisibilty(View.GONE);

				// The same param set, holding one new SentResultFragment, is sent with both
				// events.
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", SentResultFragment.newInstance());
				param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),ScanUIEventId.UIEVENT_SHOW_SENT_RESULT,param));
				getUIManager().sendUIEvent(new UIEvent(getActivity(),UIEventId.UIEVENT_SHOW_BASE_SETTING,param));

				}
			}
		});
		FrameLayout reset = (FrameLayout) rootView.findViewById(R.id.btn_reset);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Buzzer.play(0);
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, null));

			}
		});

		// 長押し（2秒超）でアプリのリセットを通知する
		reset.setOnTouchListener(new View.OnTouchListener() {

			// Event time of the last ACTION_DOWN, kept per listener so the UP event can measure
			// the hold.
			long time = 0;
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch( mEvent.getAction() ){
				case MotionEvent.ACTION_DOWN:
					time = mEvent.getEventTime();
					break;
				case MotionEvent.ACTION_UP:
					// Hold length is UP time minus DOWN time; for example, down at 1000 and up at
					// 3500 gives 2500 > 2000, so a reset is sent, while exactly 2000 is not.
					if( (mEvent.getEventTime() - time) > 2000 ){
						ParamSet params = new ParamSet();
						params.put("RESET_REASON", SmartAppReset.ResetReason.APP_RESET);
						getUIManager().getAppService().notifyEvent(SmartAppEventId.EVENT_NOTIFY_RESET, params);
					}
					// Cleared after each release so a stale DOWN time is never reused.
					time = 0;
					break;
				}

				// Returning false leaves the event unconsumed, so the view still handles it and
				// the click listener also fires on release, even after a long hold.
				return false;
			}
		});

		mLayoutReset = rootView.findViewById(R.id.layout_reset);
		return rootView;
	}

	/**
	 * リセットボタンが押されたときのアニメーションを設定するメソッドです。
	 * @param v アニメーションをさせるView
	 */
	private void setResetAnimation(View v) {
		if (v == null || v.getVisibility() == View.INVISIBLE
				|| v.getVisibility() == View.GONE) {
			return;
		}
		// Starting an animation replaces any animation already on the view; going from 1.0 to 1.0
		// over 0 ms with no fill-after leaves the alpha unchanged.
		AlphaAnimation anm = new AlphaAnimation(1.0f, 1.0f);
		anm.setDuration(0);
		anm.setFillAfter(false);
		v.startAnimation(anm);
	}

	/**
	 * 最終結果を表示させるための処理です。
	 */
	private void changeSentResultVisibilty(int visible) {
		// mSentResult is null until onCreateView has run.
		mSentResult.setVisibility(visible);
	}

	@Override
	protected GenericId[] getActions() {
		// Each id here has a handler in one of the two maps above.
		GenericId[] actions = {
			UIEventId.UIEVENT_RESET_BASE_SETTING,
			ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
			ScanUIEventId.UIEVENT_CLOSE_SENT_RESULT,
			ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
		};

		return actions;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The framework map wins when both maps hold an id; null is returned when neither does.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if( receiver == null ){
			receiver = mScanUIEventMap.get(action);
		}
		return receiver ;
	}
}
