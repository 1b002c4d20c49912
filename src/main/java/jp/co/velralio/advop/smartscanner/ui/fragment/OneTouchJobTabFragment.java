/*
 * Shows a vertical tab that opens the one-touch job history list as a popup, and keeps the tab
 * visible only while several conditions hold. The tab starts hidden. The events named in
 * getActions reach getActionReceiver, which looks them up in two enum maps. Some handlers hide the
 * tab outright, while others rerun checkCloseOneTouchJobTab. That check decides visibility from
 * the job state, the HDD connection, login and authority under personal-information protection,
 * the saved one-touch state, the custom state, and the slider stack of the main setting fragment.
 * onCreateView also sizes the button and label to fit the measured width of the label text.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanJobs;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize.OneTouchJobState;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

/**
 * このクラスはワンタッチジョブ履歴のタブを表示するための{@link Fragment}です。<br>
 */
public class OneTouchJobTabFragment extends SmartAppFragment implements
		View.OnClickListener {

	/**
	 * hideSelf and showSelf change the visibility of this view, so both rely on onCreateView
	 * having set it.
	 */
	View mRootView;

	/** UIEventマップ */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			// スライダーアニメーション終了イベント
			put(UIEventId.UIEVENT_EXIT_SLIDER_ANIMATION,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Rechecks visibility, because the check depends on how many slider
							// entries there are and which child fragments they hold.
							checkCloseOneTouchJobTab();
						}
					});
			// 基本設定画面に切替イベント
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Hides the tab without checking; it reappears only when a later event reruns
					// checkCloseOneTouchJobTab.
					hideSelf();
				}
			});

			// 本体画面閉じるイベント
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// Only closing a ScanSetTopFragment hides the tab. Events with no param, or
					// closes of other fragments, are ignored.
					if (null != param) {
						Fragment fragment = (Fragment) param
								.get("FRAGMENT");
						if (fragment instanceof ScanSetTopFragment) {
							hideSelf();
						}
					}
				}
			});

		}
	};

	/** UIScanEventマップ */
	@SuppressWarnings("serial")
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			// ワンタッチ設定更新イベント
			put(ScanUIEventId.UIEVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							checkCloseOneTouchJobTab();
						}
					});
			// スタートボタン押下イベント
			put(ScanUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Pressing start hides the tab without running the other checks.
					hideSelf();
				}
			});

			// スタートボタン活性確認イベント
			put(ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							checkCloseOneTouchJobTab();
						}
					});

			// カスタム更新イベント
			put(ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							checkCloseOneTouchJobTab();
						}
					});

			// 個人情報設定更新イベント
			put(ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							checkCloseOneTouchJobTab();
						}
					});

		}
	};

	/**
	 * インスタンス生成
	 *
	 * @return フラグメントインスタンス
	 */
	public static Fragment newInstance() {
		Fragment fragment = new OneTouchJobTabFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 * Fragment View作成時の処理
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.a_top_history, container, false);
		// ワンタッチジョブ履歴ボタン
		View btnHistory = mRootView.findViewById(R.id.btn_history);
		btnHistory.setOnClickListener(this);

		// 非表示
		hideSelf();

		// 縦書きラベルの幅に合わせてボタンとラベルのサイズを調整
		// ワンタッチジョブ履歴
		TextView txt = (TextView) mRootView
				.findViewById(R.id.txt_job_history);
		// A copy of the label's paint measures the text width in pixels. The minimum width acts as
		// a floor, so a short label keeps its minimum size.
		Paint textPaint = new Paint(txt.getPaint());
		CharSequence func = txt.getText();
		int paintWidth = (int) textPaint.measureText(func, 0, func.length());
		int txtWidth = Math.max(txt.getMinimumWidth(), paintWidth);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnHistory.getLayoutParams();
		// The button grows by the amount the label width exceeds its minimum; for example, minimum
		// height 200, minimum width 80 and measured width 110 give a height of 230.
		lp.height = btnHistory.getMinimumHeight() - txt.getMinimumWidth() + txtWidth;
		btnHistory.setLayoutParams(lp);
		
		lp = (FrameLayout.LayoutParams) txt.getLayoutParams();
		lp.width = txtWidth;
		// Half of the label's width-minus-height difference shifts the top and left margins from
		// their fixed base values. For example, width 110 and height 30 give a distance of 40, a
		// top margin of 94 and a left margin of -33.
		int distance = (lp.width - lp.height) / 2;
		int high = 54 + distance;
		int horizontal = 7 - distance;
		lp.setMargins(horizontal, high, 0, 0);
		// The start margin is set to the same value as the left margin so that layouts using start
		// margins keep the same offset.
		lp.setMarginStart(horizontal);
		txt.setLayoutParams(lp);
		
		return mRootView;
	}

	/*
	 * ボタンクリック処理
	 */
	@Override
	public void onClick(View v) {

		// ボタン押下音を鳴らす
		Buzzer.onBuzzer(0);

		// Each click builds a new history list fragment and shows it as a non-transparent popup.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", OneTouchJobHistoryListFragment
				.newInstance());
		param.put("TRANSPARENT", false);
		param.put(
				"FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

	}

	/**
	 * タブを非表示にする
	 */
	private void hideSelf() {
		mRootView.setVisibility(View.GONE);
	}

	/**
	 * タブを表示する
	 */
	private void showSelf() {
		mRootView.setVisibility(View.VISIBLE);
	}

	/**
	 * アクション
	 */
	@Override
	protected GenericId[] getActions() {
		// Each id listed here has a handler in one of the two maps, so getActionReceiver finds a
		// receiver for every one of them.
		return new GenericId[] {
				UIEventId.UIEVENT_EXIT_SLIDER_ANIMATION,
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				ScanUIEventId.UIEVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE,
				ScanUIEventId.UIEVENT_CLICK_STARTBUTTON,
				ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON,
				ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
				ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT };
	}

	/**
	 * UIEvent取得
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// EnumMap.get returns null for a key of another enum type, so ScanUIEventId actions fall
		// through to the second map.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mScanUIEventMap.get(action);
		}
		return receiver;
	}

	/**
	 * Runs its checks in order, and the first one that fails hides the tab and returns; only when
	 * all pass is the tab shown.
	 */
	private void checkCloseOneTouchJobTab(){
		
		SmartScanJobs jobs = (SmartScanJobs) getUIManager().getAppService()
				.getJobs();
		
		// The tab is hidden unless the jobs are idling and the HDD is connected.
		if(SmartAppJobs.JobsState.IDLING != jobs.getJobsState()
				|| SmartAppSystem.HddState.CONNECT != getUIManager().getAppService()
				.getSystem().getHddState()){
			hideSelf();
			return;
		}

		// When personal-information protection is on, the user must be logged in and be either a
		// machine administrator or have scanner authority.
		if(SmartAppSystem.PersonalInformationProtectState.ON == getUIManager().getAppService()
				.getSystem().getPersonalInformationProtectState()){
			
			AuthSettingDataHolder authSettingDataHolder =
					getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
			
			if(!authSettingDataHolder.isLoginState()){
				hideSelf();
				return;
			}
			if(!authSettingDataHolder.isMachineAdministrator()
					&& !authSettingDataHolder.getScannerAuth()){
				hideSelf();
				return;
			}
		}
		
		SmartScanService service = (SmartScanService) getUIManager()
				.getAppService();
		SmartScanPersonalize personalize = service
				.getSmartScanPersonalize();
		
		// Only the two shortcut states show the tab; ON and ON_STARTUP hide it.
		if(OneTouchJobState.ON_SHORTCUT != personalize.getOneTouchJobState()
				&& OneTouchJobState.ON_STARTUP_SHORTCUT != personalize.getOneTouchJobState()) {
			hideSelf();
			return;
		}
		
		if(SmartScanPersonalize.CustomState.IDLE != personalize.getCustomState()){
			hideSelf();
			return;
		}
		
		//下位設定確認
		BaseFragment baseFragment = (BaseFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_setting);

		// When the main setting fragment is missing, the method returns without changing the
		// current visibility.
		if (baseFragment == null) {
			return;
		}
		
		int num = baseFragment.getFragmentSlider().getSliderCount();
		
		// More than two slider entries hides the tab; for example, a count of 3 hides it, while 2
		// goes on to check the children.
		if(2 < num){
			hideSelf();
			return;
		}
		
		// Children are tagged "CHILD:0" up to "CHILD:num-1", and any SentResultFragment among them
		// hides the tab.
		for(int index=0; index<num; ++index){
			
			Fragment fragment =
					baseFragment.getFragmentSlider()
					.getFragmentSliderManager()
					.findFragmentByTag("CHILD:" + index);
			if (fragment instanceof SentResultFragment) {
				hideSelf();
				return;
			}
		}
		
		showSelf();
		
	}
	
}
