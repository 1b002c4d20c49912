/*
 * Restores scan job settings, destination addresses and authentication state at app start, but
 * only if the saved timer deadline has not passed. executeCommand reacts only to REQUEST_APPSTART
 * and hands the command to restoreSetting. restoreSetting checks the Timer value against
 * SystemClock.uptimeMillis, then feeds the JSON-encoded job and address settings and the auth
 * fields into the application's holders and the charge object, in that order. The auth step also
 * writes a flag into the command results when a user code was restored.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.os.SystemClock;

import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class SmartScanRestoreSetting implements SmartAppFunction {
	private final SmartScanService mService;

	private static final String TAG = "SS:AP:ScnRstStg";

	/**
	 * Keys of the start command's ParamSet that are read during restore. KEY_IS_RESTORE_USER_CODE
	 * is instead written to the command results.
	 */
	public static final String KEY_USER_CODE = "UserCode";
	public static final String KEY_SCAN_SETTING = "ScanSetting";
	public static final String KEY_ADDRESS_SETTING = "AddressSetting";
	public static final String KEY_RESTRICT_DEVICE = "RestrictDevice";
	public static final String KEY_RESTRICT_DEVICE_ARRAY = "RestrictDeviceArray";
	public static final String KEY_RESTRICT_DEVICE_MAP = "RestrictDeviceMap";
	public static final String KEY_IS_RESTORE_USER_CODE = "IsRestoreUserCode";
	private static final String KEY_TIMER = "Timer";

	public SmartScanRestoreSetting(SmartScanService scanService) {
		mService = scanService;
	}

	private void restoreSetting(SmartAppCommand command){
		ParamSet params = command.getParams();
		if(params != null){
			// タイマーチェック
			Long timer = (Long)params.get(KEY_TIMER);
			// Without a Timer entry nothing is restored. SystemClock.uptimeMillis counts from
			// boot, so a stored 600000 with an uptime of 120000 restores, while an uptime of
			// 700000 skips all three steps.
			if (timer != null){
				// 再起動をタイマー未経過の場合のみ、設定を復元
				if (SystemClock.uptimeMillis() < timer){
					String scanSetting = (String)params.get(KEY_SCAN_SETTING);
					String addressSetting = (String)params.get(KEY_ADDRESS_SETTING);

					// 送信設定の復元
					restoreJobSettingHolder(scanSetting);
					restoreDestinationSettingHolder(addressSetting);
					// 認証設定の復元
					restoreAuthSettingDataHolder(command);
				}
			}
		}
	}

	/**
	 * 送信設定（スキャン設定）復元 <br>
	 */
	private void restoreJobSettingHolder(String scanSetting) {
		Logger.d(TAG, "restoreJobSettingHolder");
		if (scanSetting != null) {
			// The decoded JSON map is passed whole to the job setting holder, and a null string
			// skips the update.
			Map<String, Object> map = GenericJsonDecoder.decodeToMap(scanSetting);

			ScanJobSettingDataHolder jobSettingHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) mService.getApplication()).getJobSettingHolder();
			jobSettingHolder.updateSettingData(map);
		}
	}

	/**
	 * 送信アドレス復元 <br>
	 */
	private void restoreDestinationSettingHolder(String address) {
		if (address != null) {
			Map<String, Object> map = GenericJsonDecoder.decodeToMap(address);
			// 呼び出しフラグを追加
			map.put("isCallDestination", true);
			map.put("isCallProtection", true);

			ScanDestinationSettingDataHolder jobHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) mService.getApplication()).getDestinationSettingDataHolder();
			// Unlike the job holder, this holder also receives the service along with the map,
			// which now carries both flags set to true.
			jobHolder.updateSettingData(map, mService);
		}
	}

	/**
	 * 認証情報復元<br>
	 */
	private void restoreAuthSettingDataHolder(SmartAppCommand command) {
		ParamSet params = command.getParams();

		AuthSettingDataHolder authHolder = ((SmartScanApplication) mService.getApplication()).getAuthSettingDataHolder();
		SmartScanCharge scanCharge = (SmartScanCharge) mService.getCharge();

		// 認証設定の取得
		Map<String, String> map = GenericJsonDecoder.decodeToMap(params.getString(KEY_RESTRICT_DEVICE_MAP, null));
		// Each auth value defaults to null when its key is absent, so missing entries are passed
		// on to the holder and charge object as null.
		authHolder.setCurRestrictDevice(params.getString(KEY_RESTRICT_DEVICE, null));
		authHolder.setUserCode(params.getString(KEY_USER_CODE, null));
		scanCharge.setPanelInfo(params.getStringArray(KEY_RESTRICT_DEVICE_ARRAY, null));
		scanCharge.setPanelInfoMap(map);

		//ユーザーコードの復元フラグの制御
		if (authHolder.getUserCode() != null) {
			// The flag is set only when the holder reports a non-null user code after the set
			// above; otherwise the results key stays absent.
			command.getResults().putBoolean(KEY_IS_RESTORE_USER_CODE, true);
		}
	}

	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		SmartAppCmdId cmdId = (SmartAppCmdId)command.getCommand();
		// Any command id other than REQUEST_APPSTART is ignored.
		switch(cmdId) {

		case REQUEST_APPSTART://APP起動時
			restoreSetting(command);
			break;

		default:
			break;
		}
	}

	/**
	 * This function does not react to events.
	 */
	@Override
	public void onReceiveEvent(GenericId id, ParamSet params) {

	}
}
