/*
 * Handles the host's import/export protocol for the scan module. For any item except RESOURCE and
 * CC, it reports 302 entries. On an actual export or import request, it starts the nested Executor
 * service with a method code (2 for export, 1 for import), the item count and the module id.
 * Executor runs as a service: it maps each item id to one of four item kinds and converts
 * preference and icon-layout settings between JSON strings and the application's
 * ScanJobSettingDataHolder. Preference export first initialises that holder from machine status
 * and scan configuration if its color label list is still empty.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.ImExportListener;
import jp.co.velralio.advop.smartapp.application.ImExportService;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ScanImExportListener implements ImExportListener {
	private static final String TAG = "SS:AP:CPImExLsnr";

	/**
	 * Item 1 is the default item, items 2 to 301 are three per program for 100 programs, and item
	 * 302 is the customize item, so the total is 3 * 100 + 2 = 302.
	 */
	private static final int ITEM_COUNT = 3 * 100 + 2;
	private final Application mApplication;

	public ScanImExportListener(Application app) {
		mApplication = app;
	}

	@Override
	public DefinitionResponse onReceiveDefinitionRequest() {
		return null;
	}

	@Override
	public ExportableResponse onReceiveExportableRequest(boolean basic, boolean unique, ImExportItem item) {
		ExportableResponse res = null;
		// RESOURCE and CC items are not handled by this module, so the caller receives null for
		// them.
		if (item != ImExportItem.RESOURCE && item != ImExportItem.CC) {
			res = new ExportableResponse();
			res.mId = ModuleID.SMART_SCAN;
			res.ready = true;
			res.numItems = ITEM_COUNT;
		}
		return res;
	}

	@Override
	public ExportResponse onReceiveExportRequest(boolean basic, boolean unique, ImExportItem item) {
		ExportResponse res = null;
		if (item != ImExportItem.RESOURCE && item != ImExportItem.CC) {
			res = new ExportResponse();
			res.mId = ModuleID.SMART_SCAN;
			res.ready = true;
			res.numItems = ITEM_COUNT;

			// ready was just set to true, so the service is always started here; startService only
			// requests it, so this method returns without waiting for the export.
			if (res.ready) {
				Intent intent = new Intent(mApplication, Executor.class);
				// Export is sent as method 2 and import as method 1; both carry the same count and
				// module id, and import also carries the file path.
				intent.putExtra("method", 2);
				intent.putExtra("count", ITEM_COUNT);
				intent.putExtra("moduleId", ModuleID.SMART_SCAN.value);
				mApplication.startService(intent);
			}
		}
		return res;
	}

	@Override
	public void onReceiveExportFinished() {
	}

	@Override
	public ImportableResponse onReceiveImportableRequest(boolean basic, boolean unique, ImExportItem item) {
		ImportableResponse res = null;
		if (item != ImExportItem.RESOURCE && item != ImExportItem.CC) {
			res = new ImportableResponse();
			res.mId = ModuleID.SMART_SCAN;
			res.ready = true;
		}
		return res;
	}

	@Override
	public ImportResponse onReceiveImportRequest(String path, boolean basic, boolean unique, ImExportItem item) {
		ImportResponse res = null;
		// The import response stays null in every case; the import itself runs in Executor with
		// the given path.
		if (item != ImExportItem.RESOURCE && item != ImExportItem.CC) {
			Intent intent = new Intent(mApplication, Executor.class);
			intent.putExtra("method", 1);
			intent.putExtra("filePath", path);
			intent.putExtra("count", ITEM_COUNT);
			intent.putExtra("moduleId", ModuleID.SMART_SCAN.value);
			mApplication.startService(intent);
		}
		return res;
	}

	@Override
	public void onReceiveImportFinished() {
	}

	/**
	 * Service that the intents above target; its overrides give the base ImExportService the
	 * module id, item count, program info manager and the JSON setting strings.
	 */
	public static final class Executor extends ImExportService {
		public Executor() {
			super("ScanImExportListener#Executor");
		}

		@Override
		protected ModuleID getModuleId() {
			return ModuleID.SMART_SCAN;
		}

		@Override
		protected int getItemCount() {
			return ITEM_COUNT;
		}

		@Override
		protected ProgramInfoManager getProgramInfoManager() {
			// The cast requires the running Application to be a SmartScanApplication, as in the
			// other overrides.
			SmartScanApplication app = (SmartScanApplication) getApplication();
			return app.getProgramInfoManager();
		}

		@Override
		protected String getPreferenceSetting() {
			SmartScanApplication app = (SmartScanApplication) getApplication();
			ScanJobSettingDataHolder holder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
			// An empty color label list is treated as an uninitialised holder; if initialisation
			// fails, "{}" is exported instead of the holder's data.
			if (holder.getColorLabelList().size() == 0) {
				if (!initDataHolder(app, holder)) {
					return "{}";
				}
			}
			Map<String, Object> data = holder.createExportDefaultData();
			try {
				return JsonUtils.getEncoder().encode(data);
			} catch (EncodedException e) {
				Log.e(TAG, "Json encode error");
				// An encoding failure also yields "{}", so this method returns a JSON object
				// string on every path.
				return "{}";
			}
		}

		@Override
		protected void setPreferenceSetting(String data) {
			SmartScanApplication app = (SmartScanApplication) getApplication();
			Map<String, Object> decoded = GenericJsonDecoder.decodeToMap(data);
			ScanJobSettingDataHolder holder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
			holder.setExportDefaultData(decoded);
		}

		@Override
		protected ItemList getExportItem(int itemid) {
			ItemList item = null;
			if (itemid == 1) {
				item = new DefaultItem(itemid);
			}
			else if (itemid == ITEM_COUNT) {
				item = new CustomizeItem(itemid);
			}
			else {
				// Program items start at id 2 in groups of three. Id 2 is program 1's name (type
				// 0), 3 its icon, 4 its data, and 5 program 2's name. For id 301, (299 / 3) + 1 =
				// 100 and 299 % 3 = 2, so it is program 100's data.
				int progNo = (itemid - 2) / 3 + 1;
				int type = (itemid - 2) % 3;
				switch(type) {
				case 0:
					item = new ProgramNameItem(itemid, progNo);
					break;

				case 1:
					item = new ProgramIconItem(itemid, progNo);
					break;

				case 2:
					item = new ProgramDataItem(itemid, progNo);
					break;

				default:
					break;

				}
			}
			return item;
		}

		@Override
		protected String getCustomizeSetting() {
			SmartScanApplication app = (SmartScanApplication) getApplication();
			ScanJobSettingDataHolder holder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
			List<IconLayoutInfo> layouts = holder.getCommonSetting();
			if (layouts.isEmpty()) {
				//共通設定が無い場合は工場出荷値を使う
				holder.setFctIconLayoutInfoList();
				layouts = holder.getFactorySetting();
			}

			return ScanJobSettingDataHolder.encJsonData(layouts);
		}

		@Override
		protected void setCustomizeSetting(String content) {
			SmartScanApplication app = (SmartScanApplication) getApplication();
			ScanJobSettingDataHolder holder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
			List<IconLayoutInfo> layouts = SmartScanPersonalize.getIconLayoutInfoList(content);
			// Imported layouts are always saved as the common setting, but are applied with
			// setCommonSetting only when the layout type is not user customize.
			holder.saveCommonSetting(layouts);

			if(AccessRoles.getLayoutType(app.getAuthSettingDataHolder(), app.getConfigurationDataHolder()) != AccessRoles.TYPE_USER_CUSTOMIZE) {
				holder.setCommonSetting();
			}
		}

		private boolean initDataHolder(SmartScanApplication app, ScanJobSettingDataHolder holder) {
			Logger.i(TAG, "ScanJobSettingDataHolder init start");
			boolean ret = true;
			// The cast requires the app's service to be a SmartScanService.
			SmartScanService service = (SmartScanService) app.getSmartAppService();
            try {
				// Machine status and scan configuration are initialised before start-up info is
				// fetched, because holder.init takes the paper size type and the initialised
				// configuration holder.
				MachineStatus machineStatus = service.getMachineStatus();
				machineStatus.init();

				ScanConfigurationDataHolder configHolder = service.getConfigurationDataHolder();
				configHolder.init(ScanService.getService());

				ScanService.getService().getStartUpInfo();
				holder.init(ScanService.getService(), machineStatus.getPaperSizeType(), configHolder);
			} catch (Exception e) {
				// Any exception in these steps makes the method return false, which the caller
				// turns into an empty JSON export.
				ret = false;
				Logger.i(TAG, "setPreferenceSetting failed");
			}

			return ret;
		}
	}

}
