/*
 * Shows the scanner's address-book registration screen and tracks it with a two-state machine held
 * in mAddressRegistState. A REQUEST_ADDRESSBOOK_REGIST command becomes a REQUEST event, which
 * moves IDLE to REQUESTING. Entering REQUESTING builds a request body from the command's
 * parameters, asks the scanner to show the screen, flags the legacy view on the application, and
 * copies the current login state. Returning from the legacy layer (SUCCESS) or an
 * address-registration error event (FAILED) moves back to IDLE, whose entry sends the
 * end-of-registration notification. A failed switch to the legacy layer reports that error event
 * and clears the login flag.
 */
package jp.co.velralio.advop.smartapp.application;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateAddressbookRegistRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

public class SmartAppAddressbookRegist implements SmartAppFunction, AddressbookEventListener{

	/**
	 * 宛先のタイプ.
	 *
	 */
	private static final String KIND_TYPE_MAIL = "mail";
	/**
	 * Values written into the request body's kind, one per address type that createBody
	 * recognises.
	 */
	private static final String KIND_TYPE_SMB = "smb";
	private static final String KIND_TYPE_FTP = "ftp";
	private static final String KIND_TYPE_NCP = "ncp";

	/**
	 * 宛先登録画面表示要求のパラメータ.
	 *
	 */
	public static final String KEY_KIND = "kind";
	public static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";
	public static final String KEY_LDAP_NAME = "ldapName";
	public static final String KEY_FTP_ADDRESS_INFO = "ftpAddressInfo";
	public static final String KEY_SMB_ADDRESS_INFO = "smbAddressInfo";
	public static final String KEY_NCP_ADDRESS_INFO = "ncpAddressInfo";

	private SmartAppService mService;
	private Scanner mScanner = new Scanner();

	/** 宛先登録の状態 */
	private AtomicReference<AddressRegistState> mAddressRegistState = new AtomicReference<AddressRegistState>(AddressRegistState.IDLE);
	/**
	 * Set from the auth setting holder each time REQUESTING is entered, and cleared when the
	 * switch to the legacy layer reports a nonzero result.
	 */
	private boolean mRegistLoginState = false;

	/**
	 * コンストラクタ.
	 * @param service アプリケーションサービス本体ををセットする。
	 * @param receiver イベントレシーバをセットする。
	 */
	public SmartAppAddressbookRegist(SmartAppService service, AddressbookEventReceiver receiver){

		mService = service;

		// Registering with the receiver lets it call this object's listener callbacks.
		receiver.addEventListener(this);
	}

	/**
	 * 状態を判定しイベント通知を行う.
	 * @param event イベントid
	 * @param param パラメータ
	 */
	private void procEvent(GenericId event, Object param) {

		try {
			// The current state, event and parameter go to StateUtils, and the state it returns is
			// stored. If CommandControlException is thrown, the trace is printed and the stored
			// state stays as it was, because set is never reached.
			mAddressRegistState.set((AddressRegistState) SmartAppState.StateUtils.procStateEvent(this, mAddressRegistState.get(), event, param));
		} catch (CommandControlException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 宛先登録の状態を取得する.
	 * @return 宛先登録の状態
	 */
	public AddressRegistState getAddressRegistState() {
		return mAddressRegistState.get();
	}

	/**
	 * 宛先登録のログイン状態を取得する.
	 * @return 宛先登録ログイン状態
	 */
	public boolean getRegistLoginState() {
		return mRegistLoginState;
	}

	/**
	 * 宛先登録のログイン状態を設定する.
	 * @param state ログイン状態
	 */
	public void setRegistLoginState(boolean state) {
		mRegistLoginState = state;
	}

	@Override
	public void executeCommand(SmartAppCommand command)
			throws CommandControlException {

		// 宛先登録画面表示要求
		if (command.getCommand() == SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST) {

			// The whole command is passed as the event parameter because REQUESTING.entry casts it
			// back to SmartAppCommand to read its parameters and to abort it on failure.
			procEvent(LocalEventId.REQUEST, command);

		}

	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {

		// Only the address-registration error event is handled, and it drives the machine back to
		// IDLE from REQUESTING. Every other event is ignored.
		if( event == SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST ){

			procEvent(LocalEventId.FAILED, param);

		}

	}


	/**
	 * 宛先登録画面を表示する.
	 * @param command 宛先登録画面表示要求のコマンド
	 */
	private void showAddressbookRegist(SmartAppCommand command) {

		Request request = new Request();
		request.setBody(createBody(command.getParams()));
		// setLegacyView(true) runs only when the screen request returns without throwing. On an
		// IOException or InvalidResponseException the command is aborted instead, and nothing here
		// moves the state back to IDLE.
		try {
			// Srcから取り出したパラメータを渡し、宛先登録画面を表示する。
			mScanner.addressbookRegistrationScreen(request);

			// レガシーレイヤ表示要求未実施 → 実施済み に状態をセットする。
			((SmartAppApplication) mService.getApplication()).setLegacyView(true);

		} catch (IOException e) {
			command.abort(e);
		} catch (InvalidResponseException e) {
			command.abort(e);
		}
	}

	/**
	 * 宛先登録画面表示要求のbodyを生成する.
	 * ※ Srcから取り出したパラメータを渡す
	 * @param params コマンドパラメータ
	 * @return 生成したbody
	 */
	@SuppressWarnings("unchecked")
	private CreateAddressbookRegistRequestBody createBody(ParamSet params){

		CreateAddressbookRegistRequestBody body = new CreateAddressbookRegistRequestBody();

		// The first key found wins, in the order mail, smb, ftp, ncp. For example, params holding
		// both smbAddressInfo and ftpAddressInfo give kind "smb" with only the SMB map set. If
		// none of the four keys is present, the body is returned with no kind set.
		if (params.containsKey(KEY_MAIL_ADDRESS_INFO) == true) {
			body.setKind(KIND_TYPE_MAIL);
			body.setMailAddressInfo((Map<String, Object>) params
					.get(KEY_MAIL_ADDRESS_INFO));
			// Only the mail branch sets an LDAP name, and it defaults to an empty string when the
			// key is absent.
			body.setLdapName(params.getString(KEY_LDAP_NAME, ""));
		} else if (params.containsKey(KEY_SMB_ADDRESS_INFO) == true) {
			body.setKind(KIND_TYPE_SMB);
			body.setSmbAddressInfo((Map<String, Object>) params
					.get(KEY_SMB_ADDRESS_INFO));
		} else if (params.containsKey(KEY_FTP_ADDRESS_INFO) == true) {
			body.setKind(KIND_TYPE_FTP);
			body.setFtpAddressInfo((Map<String, Object>) params
					.get(KEY_FTP_ADDRESS_INFO));
		} else if (params.containsKey(KEY_NCP_ADDRESS_INFO) == true) {
			body.setKind(KIND_TYPE_NCP);
			body.setNcpAddressInfo((Map<String, Object>) params
					.get(KEY_NCP_ADDRESS_INFO));
		}

		return body;
	}

	@Override
	public void onChangeToLegacyResult(int result) {
		Logger.i("SmartScanAddressbookRegist", "onChangeToLegacyResult result:" + result);
		// A nonzero result counts as a failure. The state is not changed directly here.
		if (result != 0) {
			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, null);
			setRegistLoginState(false);
		}
	}

	@Override
	public void onReturnFromLegacyResult(int result) {
		// The result value is only logged. Any return from the legacy layer is fed to the machine
		// as SUCCESS.
		Logger.i("SmartScanAddressbookRegist", "onChangeFromLegacyResult result:" + result);

		// レガシーレイヤの終了を通知
		procEvent(LocalEventId.SUCCESS, new ParamSet());
	}

	/**
	 * These events are private to this class and come only from executeCommand, onReceiveEvent and
	 * onReturnFromLegacyResult.
	 */
	private static enum LocalEventId implements GenericId{
		/** 宛先登録要求 */
		REQUEST,
		/** 宛先登録エラー通知 */
		FAILED,
		/** 宛先登録外部アプリ成功通知 */
		SUCCESS,
	}

	/**
	 * 宛先登録の状態.
	 *
	 */
	public static enum AddressRegistState implements SmartAppState{

		/** アイドル */
		IDLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				// REQUEST is the only way out of IDLE. Every other event gets null.
				if(event == LocalEventId.REQUEST){
					return REQUESTING;
				}
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				// The initial IDLE value is set directly in the field, so this notification is
				// sent only when a transition reaches IDLE.
				SmartAppAddressbookRegist regist = (SmartAppAddressbookRegist)func;
				// 宛先登録の終了を通知する。
				regist.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_END_ADDRESSBOOK_REGIST, new ParamSet());
				super.entry(func, param);
			}

		},

		/** 宛先登録要求中 */
		REQUESTING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {

				// Both outcomes end the request. A second REQUEST while REQUESTING falls to the
				// shared getNextState, which returns null.
				if(event == LocalEventId.FAILED
						|| event == LocalEventId.SUCCESS){
					return IDLE;
				}
				return super.getNextState(func, event, param);
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				// The login state is read after the screen request even when that request aborted
				// the command.
				SmartAppAddressbookRegist regist = (SmartAppAddressbookRegist)func;

				// 宛先登録画面表示要求を行う
				regist.showAddressbookRegist((SmartAppCommand) param);

				// ログイン状態判定
				AuthSettingDataHolder holder = ((SmartAppApplication)regist.mService.getApplication()).getAuthSettingDataHolder();
				regist.setRegistLoginState(holder.isLoginState());
			}

		};

		/**
		 * Shared defaults: no transition target, with empty entry and exit. Each constant
		 * overrides only what it needs.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {}

		@Override
		public void exit(SmartAppFunction func, Object param) {}
	}

}
