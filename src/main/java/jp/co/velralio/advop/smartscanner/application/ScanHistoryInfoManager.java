/*
 * Builds the parameter bundles that the base HistoryInfoManager uses to write and read scan job
 * history. save gathers the job start time, the job type and a JSON job-list display listing at
 * most 15 destinations. If createJobData has already run, save also adds the encoded job and
 * destination settings and, unless one-touch is off, a JSON one-touch summary. The load, one-touch
 * and favorite methods add the product ID and, under user authentication without user-code
 * authentication, the logged-in user ID. Each of those methods also adds its history ID where it
 * takes one, then passes the bundle to the base method of the same name.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.HistoryInfoManager;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class ScanHistoryInfoManager extends HistoryInfoManager {
	/** ログ出力用タグ */
	private static final String TAG = "SS:AP:SHstInfMgr";

	/**
	 * Upper limit on the destinations listed in the job-list display; only items that are actually
	 * listed count toward it.
	 */
	private static final int MAX_DISP_DATA_NUM = 15;

	private final SmartScanApplication mApplication;
	/**
	 * JSON produced by createJobData. It stays null until that method succeeds and is never
	 * cleared afterwards, so a later save reuses the last value.
	 */
	private String mHistoryJobSetting = null;

	/**
	 * These keys name the sections of the map that createJobData encodes, and
	 * createOneTouchJobListDsp reads those sections back.
	 */
	private static final String KEY_JOBSETTING = "JOB_SETTING";
	private static final String KEY_DESTSETTING = "DEST_SETTING";
	private static final String KEY_COLOR = "scanColor";
	private static final String KEY_FILEFORMAT = "fileFormat";
	private static final String KEY_MULTIPAGEFORMAT = "multiPageFormat";

	public ScanHistoryInfoManager(SmartScanApplication app) {
		super(app);
		mApplication = app;
	}

	@Override
	public void save() {
		// Encoding and history failures are only logged here, so callers of save receive no
		// exception and no sign that the save failed.
		try {
			Bundle param = new Bundle();

			// 履歴表示元アクティビティ
			param.putString("INFO_ACTIVITY_NAME",
					MainActivity.class.getName());
			// 認証ユーザ登録者
			SmartScanApplication scanApp = (SmartScanApplication)this.getApplication();
			AuthSettingDataHolder authSetting = scanApp.getAuthSettingDataHolder();
			// A user ID is recorded only when user authentication is configured, scanner
			// authentication is on, and user-code authentication is not in use; the same check is
			// repeated in each load method.
			if (authSetting.isUserAuthSetting() && authSetting.getScannerAuth()){
				if (!authSetting.getUserCodeAuth()){
					String userId = authSetting.getDataAuthState("USER_ID");
					param.putString("INFO_LOGIN_USRID",
							userId);
				}
			}
			// ジョブ開始時間
			param.putLong("INFO_JOB_START_TIME",
					System.currentTimeMillis());
			// ジョブ種別
			param.putString("INFO_JOB_TYPE",
					"send_job");
			// ジョブリスト表示データ
			ScanDestinationSettingDataHolder destSetting = (ScanDestinationSettingDataHolder)scanApp.getDestinationSettingDataHolder();
			// Builds the display JSON before the bundle is handed over; an EncodedException here
			// skips the save entirely.
			String listDsp = this.createJobListDsp(destSetting);
			param.putString("INFO_JOB_LIST_DSP", listDsp);
			// If createJobData has not run, neither the job data nor the one-touch summary is
			// stored.
			if(mHistoryJobSetting != null) {
				//ジョブ設定情報保存処理
				param.putString("INFO_JOB_DATA", mHistoryJobSetting);
				SmartScanPersonalize scanPersonalise = ((SmartScanService)(scanApp.getSmartAppService())).getSmartScanPersonalize();
				// The one-touch summary is added for any state other than OFF.
				if(SmartScanPersonalize.OneTouchJobState.OFF != scanPersonalise.getOneTouchJobState()){
					ScanJobSettingDataHolder jobsettingData = (ScanJobSettingDataHolder)scanApp.getJobSettingHolder();
					String onetouchlistDsp = this.createOneTouchJobListDsp(destSetting, jobsettingData);
					param.putString("INFO_ONETOUCH_JOB_LIST_DSP", onetouchlistDsp);
				}
			}
			// Hands the finished bundle to the base-class save(Bundle).
			this.save(param);
		} catch (EncodedException e) {
			Log.e(TAG, "Can't save history");
			e.printStackTrace();
		} catch (HistoryInfoException e) {
			Log.e(TAG, "Can't save history");
			e.printStackTrace();
		}
	}

	public Bundle load(String historyId) throws HistoryInfoException {
		Bundle param = new Bundle();

		// アプリUUID
		param.putString("APP_UUID", SmartSDKApplication.getProductId());
		SmartScanApplication scanApp = (SmartScanApplication)this.getApplication();
		AuthSettingDataHolder authSetting = scanApp.getAuthSettingDataHolder();
		if (authSetting.isUserAuthSetting() && authSetting.getScannerAuth()){
			if (!authSetting.getUserCodeAuth()){
				String userId = authSetting.getDataAuthState("USER_ID");
				// 認証ユーザ登録者
				param.putString("INFO_LOGIN_USRID", userId);
			}
		}
		// 取得ジョブの履歴ID
		param.putString("INFO_JOB_HISTORY_ID",
				historyId);
		// Delegates to the base load(Bundle) with the bundle built above.
		return load(param);
	}

	public Bundle loadHistoryOnetouchJobInfo(String historyId) throws HistoryInfoException {
		Bundle param = new Bundle();
		param.putString("APP_UUID", SmartSDKApplication.getProductId());
		SmartScanApplication scanApp = (SmartScanApplication)this.getApplication();
		AuthSettingDataHolder authSetting = scanApp.getAuthSettingDataHolder();
		if (authSetting.isUserAuthSetting() && authSetting.getScannerAuth()){
			if (!authSetting.getUserCodeAuth()){
				String userId = authSetting.getDataAuthState("USER_ID");
				param.putString("INFO_LOGIN_USRID", userId);
			}
		}
		// Uses the one-touch history key rather than the INFO_JOB_HISTORY_ID key used by load.
		param.putString("INFO_ONETOUCH_JOB_HISTORY_ID",
				historyId);
		return loadHistoryOnetouchJobInfo(param);
	}

	public Bundle loadHistoryOnetouchJobList() throws HistoryInfoException {
		Bundle param = new Bundle();
		param.putString("APP_UUID", SmartSDKApplication.getProductId());
		SmartScanApplication scanApp = (SmartScanApplication)this.getApplication();
		AuthSettingDataHolder authSetting = scanApp.getAuthSettingDataHolder();
		if (authSetting.isUserAuthSetting() && authSetting.getScannerAuth()){
			if (!authSetting.getUserCodeAuth()){
				String userId = authSetting.getDataAuthState("USER_ID");
				// 認証ユーザ登録者
				param.putString("INFO_LOGIN_USRID", userId);
			}
		}
		// Passes no history ID, so the result depends only on the product ID and the optional user
		// ID.
		return loadHistoryOnetouchJobList(param);
	}

	public Bundle updateFavoliteJobHistory(boolean favoriteInfo, String historyId) throws HistoryInfoException {
		Bundle param = new Bundle();
		param.putBoolean("INFO_FAVORITE", favoriteInfo);
		param.putString("APP_UUID", SmartSDKApplication.getProductId());
		SmartScanApplication scanApp = (SmartScanApplication)this.getApplication();
		AuthSettingDataHolder authSetting = scanApp.getAuthSettingDataHolder();
		if (authSetting.isUserAuthSetting() && authSetting.getScannerAuth()){
			if (!authSetting.getUserCodeAuth()){
				String userId = authSetting.getDataAuthState("USER_ID");
				// 認証ユーザ登録者
				param.putString("INFO_LOGIN_USRID", userId);
			}
		}
		// The favorite flag is set for the one-touch history entry identified by historyId.
		param.putString("INFO_ONETOUCH_JOB_HISTORY_ID", historyId);
		return updateFavoliteJobHistory(param);
	}


	private String createJobListDsp(ScanDestinationSettingDataHolder destSetting) throws EncodedException {
		Map<String, Object> dispDate = new HashMap<>();
		Resources res = this.getApplication().getResources();

		// アプリ名
		dispDate.put("item_title",
				res.getString(R.string.txid_scan_app_name));
		// アドレス件数
		String cap = res.getString(R.string.txid_scan_t_check_dest_select_dest_num);
		// A null count becomes an empty string through getAddrCntValue rather than the string
		// "null".
		String value = this.getAddrCntValue(destSetting.getDestRegistCountToHistory("all"));
		dispDate.put("item_addr_cnt",
				this.createValueItem(cap, value));
		// 宛先リスト
		List<Map<String, String>> addrList = new ArrayList<Map<String, String>>();
		int addCnt = 0;
		// Holding the destination lock keeps the item list from changing while it is iterated.
		synchronized (destSetting.getDestinationLock()) {
			for(DestinationSettingItem destItem : destSetting.getDestinationSetting().getItems()) {
				String addrName = null;
				String iconVal = null;
				// For address-book entries, the destination kind's string value serves as the icon
				// value; the manual destination types use fixed icon constants.
				if(destItem instanceof AddressbookDestinationSetting) {
					AddressbookDestinationSetting abdsItem = (AddressbookDestinationSetting)destItem;
					AddressbookDestinationSetting.DestinationKind kind = abdsItem.getDestinationKind();
					iconVal = kind.getValue();
					addrName = abdsItem.getName();
				} else if (destItem instanceof MailAddressManualDestinationSetting) {
					MailAddressManualDestinationSetting mmdsItem = (MailAddressManualDestinationSetting)destItem;
					iconVal = JobListDisp.Icon.Address.MAIL;
					addrName = mmdsItem.getMailAddress();
				} else if (destItem instanceof SmbAddressManualDestinationSetting) {
					SmbAddressManualDestinationSetting smbmdsItem = (SmbAddressManualDestinationSetting)destItem;
					iconVal = JobListDisp.Icon.Address.FOLDER;
					addrName = smbmdsItem.getPath();
				} else if (destItem instanceof FtpAddressManualDestinationSetting) {
					FtpAddressManualDestinationSetting ftpmdsItem = (FtpAddressManualDestinationSetting)destItem;
					iconVal = JobListDisp.Icon.Address.FOLDER;
					addrName = ftpmdsItem.getServerName();
				} else if (destItem instanceof NcpAddressManualDestinationSetting) {
					NcpAddressManualDestinationSetting ncpmdsItem = (NcpAddressManualDestinationSetting)destItem;
					iconVal = JobListDisp.Icon.Address.FOLDER;
					addrName = ncpmdsItem.getPath();
				}
				
				// Items of any other type, or items whose name is null, are skipped and do not
				// count toward the limit.
				if(addrName != null && iconVal != null) {
					addrList.add(this.createIconItem(addrName, iconVal));
					addCnt++;
				}

				// The check runs after each item: with 20 listable destinations, the loop stops
				// right after the 15th is added.
				if (MAX_DISP_DATA_NUM <= addCnt) {
					Logger.d(TAG, "[HISTORY]MaxDispDataNum");
					break;
				}
			}
		}
		dispDate.put("item_addr_list", addrList);

		String jsonStr = JsonUtils.getEncoder().encode(dispDate);

		return jsonStr;
	}


	private String createOneTouchJobListDsp(ScanDestinationSettingDataHolder destSetting, ScanJobSettingDataHolder jobSetting) throws EncodedException {
		Map<String, Object> dispData = new HashMap<>();

		// Parses the stored job JSON, which save guarantees is non-null before calling this
		// method; the job-settings section is then read by key.
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(mHistoryJobSetting);
		Map<String, Object> settingDataMap = (Map<String, Object>)map.get(KEY_JOBSETTING);

		// カラー
		dispData.put("color", jobSetting.searchScanSettingData(jobSetting.getColorLabelList(),(String) settingDataMap.get(KEY_COLOR)).getResource());
		// ファイル形式
		String fileType = (String) settingDataMap.get(KEY_FILEFORMAT);
		// Boolean.valueOf is true only for the string "true", ignoring case, so a missing value
		// gives false.
		boolean multi = Boolean.valueOf((String) settingDataMap.get(KEY_MULTIPAGEFORMAT));

		dispData.put("file_format", jobSetting.searchLoadDataFile(fileType,multi,jobSetting.getFileSettingLabelList()).getResource());

		// マルチページフォーマット
		dispData.put("multi_page_format", multi);
		// 他宛先数
		int destCount = destSetting.getDestRegistCount("all");
		// Counts every destination except the first one shown by name; for example, 3 registered
		// destinations give "2".
		dispData.put("dest_other_cnt", String.valueOf(destCount - 1));
		// 宛先
		if(destSetting.getDestinationSetting().size() > 0) {
			DestinationSettingItem destItem = destSetting.getDestinationSetting().get(0);
			if(destItem instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting baItem = (AddressbookDestinationSetting)destItem;
				dispData.put("dest_name", baItem.getKeyDisplay());
				dispData.put("dest_kind", baItem.getDestinationKind());
				dispData.put("entry_kind", baItem.getEntryKind());

				// S/MIME is flagged only for single mail entries, not groups: either encryption is
				// "all", or it is "individually" and the job has S/MIME encryption on. Otherwise
				// the key is left out.
				if(baItem.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.MAIL && baItem.getEntryKind() != Entry.EntryKind.GROUP) {
					String encrypt = baItem.getEncryption();
					if("all".equals(encrypt) || ("individually".equals(encrypt) && jobSetting.getSelectedSmimeEncryption() == SmimeEncryption.ON)) {
						dispData.put("smime_encryption", true);
					}
				}
			}
			else if(destItem instanceof MailAddressManualDestinationSetting) {
				MailAddressManualDestinationSetting maItem = (MailAddressManualDestinationSetting)destItem;
				dispData.put("dest_name", maItem.getMailAddress());
				dispData.put("dest_kind", AddressbookDestinationSetting.DestinationKind.MAIL);
				// Manually entered destinations are always reported as ADDRESS entries.
				dispData.put("entry_kind", Entry.EntryKind.ADDRESS);
			}
			else if(destItem instanceof SmbAddressManualDestinationSetting) {
				SmbAddressManualDestinationSetting smbItem = (SmbAddressManualDestinationSetting)destItem;
				dispData.put("dest_name", smbItem.getPath());
				dispData.put("dest_kind", AddressbookDestinationSetting.DestinationKind.FOLDER);
				dispData.put("entry_kind", Entry.EntryKind.ADDRESS);
			} else if (destItem instanceof FtpAddressManualDestinationSetting) {
				FtpAddressManualDestinationSetting ftpItem = (FtpAddressManualDestinationSetting)destItem;
				// FTP destinations combine the server name and path through getFolderDestName.
				dispData.put("dest_name", this.getFolderDestName(ftpItem.getServerName(),
						ftpItem.getPath()));
				dispData.put("dest_kind", AddressbookDestinationSetting.DestinationKind.FOLDER);
				dispData.put("entry_kind", Entry.EntryKind.ADDRESS);
			} else if (destItem instanceof NcpAddressManualDestinationSetting) {
				NcpAddressManualDestinationSetting ncpItem = (NcpAddressManualDestinationSetting)destItem;
				dispData.put("dest_name", ncpItem.getPath());
				dispData.put("dest_kind", AddressbookDestinationSetting.DestinationKind.FOLDER);
				dispData.put("entry_kind", Entry.EntryKind.ADDRESS);
			}
		}

		String jsonStr = JsonUtils.getEncoder().encode(dispData);

		return jsonStr;
	}

	private String getAddrCntValue(Integer addrCnt) {
		String value;
		// Maps null to an empty string so the display never shows "null".
		if(addrCnt == null) {
			value = "";
		}
		else {
			value = addrCnt.toString();
		}

		return value;
	}

	public void createJobData() {
		ScanJobSettingDataHolder jobSetting = (ScanJobSettingDataHolder)this.mApplication.getJobSettingHolder();
		ScanDestinationSettingDataHolder destSetting = (ScanDestinationSettingDataHolder)this.mApplication.getDestinationSettingDataHolder();

		// ジョブ設定情報取得
		Map<String, Object>settingDataMap = jobSetting.createSettingData(true);
		// 宛先設定情報取得
		Map<String, Object> addressDataMap = destSetting.createHistorySettingData();

		// 履歴用のジョブ情報をMAPにまとめる
		Map<String, Object> historyMap = new HashMap<>();
		// The map is nested under the two keys that createOneTouchJobListDsp later reads back.
		historyMap.put(KEY_JOBSETTING, settingDataMap);
		historyMap.put(KEY_DESTSETTING, addressDataMap);

		try {
			// If encoding fails, mHistoryJobSetting keeps its previous value, which may be null or
			// data from an earlier job.
			mHistoryJobSetting = JsonUtils.getEncoder().encode(historyMap);
		} catch (EncodedException e) {
			e.printStackTrace();
		}
	}

	private String getFolderDestName(String serverName, String path) {
		String destName;

		// For example, "srv" with "/scan" gives "srv:/scan", an empty server gives just the path,
		// and an empty path gives just the server.
		if (serverName == null || serverName.isEmpty()) {
			destName = path;
		} else {
			if (path == null || path.isEmpty()) {
				destName = serverName;
			} else {
				destName =serverName + ":" + path;
			}
		}

		return destName;
	}
}
