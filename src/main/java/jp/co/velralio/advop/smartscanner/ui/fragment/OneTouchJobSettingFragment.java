/*
 * Runs a popup screen where the user picks the one-touch job setting from three toggle buttons:
 * use job history, use at startup, and shortcut. The startup and shortcut toggles depend on the
 * history toggle. onCreateView restores the button selection from the saved OneTouchJobState, and
 * onClick flips selection flags locally. OK folds the three flags into a single OneTouchJobState
 * and hands it to UpdateOnetouchSettingCommnad. That command shows a progress bar when it is built
 * and, once it finishes, either closes the screen or reports the failure. Cancel closes the screen
 * without saving anything.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize.OneTouchJobState;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

public class OneTouchJobSettingFragment extends SmartAppFragment implements
		View.OnClickListener {

	/**
	 * The selected flags of these three views hold the pending choice until OK is pressed, and
	 * nothing is saved before the command executes.
	 */
	private View mBtnUseHistory;// ジョブ履歴使用ボタン
	private View mBtnBootSetting;// 始動時設定ボタン
	private View mBtnShortcut;// ショートカット設定ボタン

	/**
	 * インスタンス生成
	 * @return フラグメントインスタンス
	 */
	public static Fragment newInstance() {
		Fragment fragment = new OneTouchJobSettingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_settings, container, false);

        // タイトル設定
        TextView txt = (TextView) view.findViewById(R.id.txt_window_title);
		txt.setText(R.string.txid_s_scan_job_history_settings_title);
		
		// 閉じるボタン(非表示)
		View btn = view.findViewById(R.id.btn_close);
		// The close button is hidden, and cancel is passed to registBackkey so that back-key
		// handling goes to the cancel button.
		btn.setVisibility(View.GONE);
		
		// キャンセルボタン
		btn = view.findViewById(R.id.btn_cancel);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(OneTouchJobSettingFragment.this);
		registBackkey(btn);

		// OKボタン
		btn = view.findViewById(R.id.btn_ok);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(OneTouchJobSettingFragment.this);
		
		// ジョブ履歴使用ボタン
		mBtnUseHistory = view.findViewById(R.id.btn_use_job_history);
		mBtnUseHistory.setOnClickListener(OneTouchJobSettingFragment.this);
		
		// 始動時設定ボタン
		mBtnBootSetting = view.findViewById(R.id.btn_boot_setting);
		mBtnBootSetting.setOnClickListener(OneTouchJobSettingFragment.this);
		
		// ショートカット設定ボタン
		mBtnShortcut = view.findViewById(R.id.btn_shortcut);
		mBtnShortcut.setOnClickListener(OneTouchJobSettingFragment.this);
		
		// ワンタッチジョブ設定の復元
		SmartScanService service = (SmartScanService) getUIManager()
				.getAppService();
		SmartScanPersonalize personalize = service
				.getSmartScanPersonalize();
		
		// Each saved state maps to a set of selected buttons; for example, ON_SHORTCUT selects
		// history and shortcut and leaves startup unselected.
		OneTouchJobState state = personalize.getOneTouchJobState();
		
		switch (state) {
		case ON_STARTUP_SHORTCUT:
			mBtnUseHistory.setSelected(true);
			mBtnBootSetting.setSelected(true);
			mBtnShortcut.setSelected(true);
			break;
		case ON_STARTUP:
			mBtnUseHistory.setSelected(true);
			mBtnBootSetting.setSelected(true);
			break;
		case ON_SHORTCUT:
			mBtnUseHistory.setSelected(true);
			mBtnShortcut.setSelected(true);
			break;
		case ON:
			mBtnUseHistory.setSelected(true);
			break;
		// OFF, and any state not listed above, leaves all three buttons unselected and makes the
		// two dependent buttons unavailable, since they only make sense when history is on.
		case OFF:
		default:
			KeyAvailability.setKeyAvailability(mBtnBootSetting, false);
			KeyAvailability.setKeyAvailability(mBtnShortcut, false);
			break;		
		}

		return view;
	}

	@Override
	public void onClick(View v) {

		// ボタン押下音を鳴らす
		Buzzer.play(0);

		ParamSet data;
		boolean isUserHistory;
		boolean isStartUp;
		boolean isShortCut;

		switch (v.getId()) {

		// [OK]ボタン
		case R.id.btn_ok:
			data = new ParamSet();
			// The three selection flags are the only input; the saved state is not read again
			// here.
			isUserHistory = mBtnUseHistory.isSelected();
			isStartUp = mBtnBootSetting.isSelected();
			isShortCut = mBtnShortcut.isSelected();

			// The history flag decides first: when it is off, OFF is stored whatever the other two
			// flags say. For example, history on, startup off and shortcut on gives ON_SHORTCUT.
			if (isUserHistory) {
				if (isStartUp) {
					if (isShortCut) {
						data.put("STATE",
								OneTouchJobState.ON_STARTUP_SHORTCUT);
					} else {
						data.put("STATE",
								OneTouchJobState.ON_STARTUP);
					}

				} else {
					if (isShortCut) {
						data.put("STATE",
								OneTouchJobState.ON_SHORTCUT);
					} else {
						data.put("STATE",
								OneTouchJobState.ON);
					}
				}

			} else {
				data.put("STATE",
						OneTouchJobState.OFF);
			}

			// The command's constructor already raises the progress bar, and the screen stays open
			// until the command reports back.
			getUIManager().getAppService().executeCommand(
					new UpdateOnetouchSettingCommnad(data));

			break;

		// [キャンセル]ボタン
		case R.id.btn_cancel:
			// Cancel sends no command, so any toggling done on this screen is discarded.
			closeSelf();
			break;

		// [ジョブ履歴使用]ボタン
		case R.id.btn_use_job_history:
			// Turning history off also clears and disables the dependent buttons, so OK can never
			// combine startup or shortcut with history off. Turning it back on re-enables them but
			// leaves them unselected.
			if (v.isSelected()) {
				v.setSelected(false);
				mBtnBootSetting.setSelected(false);
				mBtnShortcut.setSelected(false);
				// 非活性状態にする
				KeyAvailability.setKeyAvailability(mBtnBootSetting, false);
				KeyAvailability.setKeyAvailability(mBtnShortcut, false);

			} else {
				v.setSelected(true);
				// 活性状態にする
				KeyAvailability.setKeyAvailability(mBtnBootSetting, true);
				KeyAvailability.setKeyAvailability(mBtnShortcut, true);
			}
			break;

		// [始動時設定]ボタン
		case R.id.btn_boot_setting:
			// Flips only its own selected flag and leaves the other buttons untouched.
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
			break;

		// [ショートカット]ボタン
		case R.id.btn_shortcut:
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 本クラスの画面を閉じる.
	 */
	private void closeSelf() {
		// The UI manager removes the fragment, using the popup-close animation, when it handles
		// this close event.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		param.put("FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
						param));
	}

	/**
	 * Carries the chosen state under the "STATE" key and ties the progress bar and the screen's
	 * closing to the command's outcome.
	 */
	private class UpdateOnetouchSettingCommnad extends SmartAppCommand {

		public UpdateOnetouchSettingCommnad(ParamSet param) {
			super(SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING, param);

			// The progress event is sent while the command is being constructed, which is before
			// executeCommand is called on it.
			ParamSet progresssParam = new ParamSet();
			progresssParam.putBoolean("IS_BACKGROUND_WHITE", true);

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_PROGRESSBAR,
							progresssParam));

		}

		@Override
		protected void onExecuted() {

			// On success the screen closes first and the progress bar is removed afterwards.
			closeSelf();

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
		}

		@Override
		protected void onAborted() {

			// On failure the command results are shown as a message and the screen stays open, so
			// the user can press OK again or cancel.
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, getResults()));

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
		}

	}

	@Override
	protected GenericId[] getActions() {
		// Returning null means this fragment subscribes to no UI events.
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

}
