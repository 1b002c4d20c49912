/*
 * Decides when the password entry dialog is requested, using a two-state machine of IDLE and
 * SHOWING. Incoming scan UI events are routed through getActions and getActionReceiver to
 * receivers in mScanUIEventMap, which turn them into local show or close events passed through
 * procEvent. Entering SHOWING picks a message from the event parameters and sends
 * UIEVENT_SHOW_PROTECT_DIALOG. Leaving SHOWING sends UIEVENT_CLOSE_DIALOG for the fragment tag
 * MESSAGE_PROTECT.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;

/**
 * フォルダパスワード入力画面ダイアログの表示を制御
 *
 */
public class ProtectFragment extends SmartAppFragment {

	private static final String TAG = "SS:AD:Prtct";

	/**
	 * Current state: null until onCreateView sets it to IDLE, and replaced by the result of every
	 * procEvent call.
	 */
	private ProtectState mProtectState;

	public static Fragment newInstance(){
		return new ProtectFragment();
	}

	/**
	 * Protectイベント
	 *
	 */
	private enum LocalEventId implements GenericId {
		/** AD連携ダイアログ表示通知 */
		SHOW_PROTECT_DIALOG,
		/** AD連携ダイアログ処理終了通知 */
		CLOSE_PROTECT_DIALOG,
	}

	/**
	 * ステートマシン用enum
	 *
	 */
	private enum ProtectState implements StateBase<ProtectFragment,NoException> {

		/** アイドル状態 */
		IDLE{
			@Override
			public StateBase<ProtectFragment, NoException> getNextState(
					ProtectFragment module, GenericId eventId, Object param) throws NoException {
				StateBase<ProtectFragment, NoException> nextState = null;
				// A show request moves to SHOWING only while the app owner is FOREGROUND; a close
				// request, or a show request while in the background, returns null here.
				if (eventId == LocalEventId.SHOW_PROTECT_DIALOG &&
						module.getUIManager().getAppService().getAppOwner().getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND) {
					nextState = SHOWING;
				}
				return nextState;
			}

			@Override
			public void entry(ProtectFragment module, Object param)
					throws NoException {
			}

			@Override
			public void exit(ProtectFragment module, Object param)
					throws NoException {
			}
		},

		/** 表示中 */
		SHOWING {
			@Override
			public StateBase<ProtectFragment, NoException> getNextState(
					ProtectFragment module, GenericId eventId, Object param) throws NoException {
				StateBase<ProtectFragment, NoException> nextState = null;
				// Only a close leads back to IDLE; a repeated show request while SHOWING returns
				// null from here.
				if (eventId == LocalEventId.CLOSE_PROTECT_DIALOG) {
					nextState = IDLE;
				}
				return nextState;
			}

			@Override
			public void entry(ProtectFragment module, Object param)
					throws NoException {
				// The keys are checked in order. A ParamSet holding both FOLDER_PASSWORD_KEY and
				// LDAP_AUTH_KEY gets the folder password message, and a null parameter, as sent
				// for UIEVENT_PROTECT_CODE_CHECK, gets the protect code title.
				if (param != null && ((ParamSet) param).containsKey("FOLDER_PASSWORD_KEY")) {
				    module.showInputProtectDialog(MessageId.MSG_SCN_FOLDER_PASSWORD_INPUT);
				} else if (param != null && ((ParamSet) param).containsKey("LDAP_AUTH_KEY")) {
				    //LDAP認証ログインの場合
				    module.showInputProtectDialog(MessageId.MSG_SCN_LDAP_SEARCH_LOGIN);
				} else {
				    module.showInputProtectDialog(MessageId.MSG_TITLE_PROTECT_CODE_INPUT);
				}
			}

			@Override
			public void exit(ProtectFragment module, Object param)
					throws NoException {

				// On each transition out of SHOWING, the dialog shown under the tag
				// MESSAGE_PROTECT is asked to close.
				ParamSet paramset = new ParamSet();
				paramset.put("FRAGMENT_TAG", "MESSAGE_PROTECT");
				module.getUIManager().sendUIEvent(
						new UIEvent(module.getActivity(),
								UIEventId.UIEVENT_CLOSE_DIALOG, paramset));
			}
		};
	}

	/// ************************************************
	/// public method

	/**
	 * ステートを初期化する
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The state is reset on every view creation, so a recreated view starts in IDLE instead of
		// keeping SHOWING from an earlier view.
		mProtectState = ProtectState.IDLE;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/// end of public method

	/// ************************************************
	/// private method

	/**
	 * ステートマシンにイベントをディスパッチ
	 *
	 * @param eventId
	 *            イベントID
	 * @param eventParam
	 *            イベントパラメータ
	 */
	private void procEvent(GenericId eventId, Object eventParam) {
		try {
			// NoException is caught and ignored; if it were thrown, the assignment would not
			// happen and mProtectState would keep its previous value.
			mProtectState = (ProtectState) StateBase.StateUtils.procStateEvent(this,
					mProtectState, eventId, eventParam);
		} catch (NoException e) {
		}
	}
	/// end of private method

	/// ************************************************
	/// protected method

	/**
	 * UI イベントを受信するクラス
	 *
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			/** 認証連動ダイアログ表示閉じるイベントを受信するクラス */
			put(ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					Logger.i(TAG, "UIEVENT_CLOSE_PROTECT_DIALOG");
					procEvent(LocalEventId.CLOSE_PROTECT_DIALOG, null);
				}
			});

			/** 認証連動ダイアログ表示要求イベントを受信するクラス */
			put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					Logger.i(TAG, "UIEVENT_PROTECT_CODE_CHECK");
					// No parameters are passed, so SHOWING.entry falls through to the protect code
					// title.
					procEvent(LocalEventId.SHOW_PROTECT_DIALOG, null);

				}
			});

			/** 全ダイアログ閉じるイベントを受信するクラス */
			put(ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					Logger.i(TAG, "UIEVENT_CLOSE_ALL_DIALOG");
                    // Closing all dialogs is handled exactly like a protect-dialog close, which
                    // returns the machine to IDLE when it is SHOWING.
                    procEvent(LocalEventId.CLOSE_PROTECT_DIALOG, null);
				}
			});

			/** フォルダパスワード入力ダイアログ表示要求イベントを受信するクラス */
			put(ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					Logger.i(TAG, "UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG");
					// The event's ParamSet is passed on to SHOWING.entry, where a
					// FOLDER_PASSWORD_KEY entry selects the folder password message.
					ProtectFragment.this.procEvent(LocalEventId.SHOW_PROTECT_DIALOG, uiEvent.getParam());
				}
			});
			
			/** LDAP認証のログイン画面を表示 */
            put(ScanUIEventId.UIEVENT_SHOW_LDAP_AUTH_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent uiEvent) {
                    // 拡張セキュリティ有効かつユーザ管理者認証を設定している場合は動作無視
                    MachineStatus machineStatus = ((SmartScanApplication) getActivity()
                            .getApplication()).getMachineStatus();
                    AuthSettingDataHolder authSettingDataHolder = ((SmartScanApplication) getActivity()
                            .getApplication()).getAuthSettingDataHolder();
                    // When extended security is on and USER_ADMIN_AUTH is set, the request is
                    // dropped before any logging or state change.
                    if (machineStatus.getExtendedSecurity()
                            && authSettingDataHolder.getDataAuthSettingDetail("USER_ADMIN_AUTH")) {
                        return;
                    }
                    //フォルダパスワード入力ダイアログ表示要求イベントと共用
                    Logger.i(TAG, "UIEVENT_SHOW_LDAP_AUTH_DIALOG");
                    ParamSet paramSet = uiEvent.getParam();
                    // LDAP_AUTH_KEY is added to the sender's own ParamSet. When the event has no
                    // ParamSet, null is passed instead, and the protect code title is shown.
                    if (paramSet != null) {
                        paramSet.putBoolean("LDAP_AUTH_KEY", true);
                    }
                    ProtectFragment.this.procEvent(LocalEventId.SHOW_PROTECT_DIALOG, paramSet);
                }
            });
		}
	};

	@Override
	protected GenericId[] getActions() {
		// Lists the five events this fragment subscribes to; each has a receiver in
		// mScanUIEventMap, so getActionReceiver finds one for every listed id.
		return new GenericId[] {
				ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG,
				ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK,
				ScanUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
				ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG,
		        ScanUIEventId.UIEVENT_SHOW_LDAP_AUTH_DIALOG
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// EnumMap.get returns null for any id without an entry in the map.
		return mScanUIEventMap.get(action);
	}

	/**
	 * フォルダパスワード入力ダイアログを表示する
	 */
	private void showInputProtectDialog(MessageId msgid) {
		ParamSet param = new ParamSet();
		// The message is passed in its string form under ORIGINAL_MSG; the dialog itself is opened
		// by whichever receiver handles UIEVENT_SHOW_PROTECT_DIALOG.
		param.put("ORIGINAL_MSG",msgid.toString());
		getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_PROTECT_DIALOG, param));
	};
	/// end of protected method
}
