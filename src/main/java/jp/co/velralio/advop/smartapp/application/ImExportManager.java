package jp.co.velralio.advop.smartapp.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.smartapp.application.ImExportListener.ModuleID;
import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * The import/export channel between the device and this application.
 * <p>
 * The device asks by broadcast (REQUEST_* actions, received here, so this receiver is declared in
 * the manifest); each request is handed to the listener set with setEventListener, and its answer
 * goes back to the device by broadcast (RESPONSE_* actions). The import and export themselves run
 * in an ImExportService, which reports its results through sendImportRequestResponse,
 * sendImportResponse and sendExportItem.
 * <p>
 * Every answer carries the package name and the module id (name and number) of the answering
 * module. A request the listener answers with null is answered with EXTRA_READY false, except the
 * import request: there null means the import runs in the service, which answers it later with
 * sendImportRequestResponse.
 */
public class ImExportManager extends BroadcastReceiver {
	private static final String TAG = "SS:AP:ImExMgr";

	private static final String PREFIX = "jp.co.velralio.isdk.sdkservice.system.ImExport.";

	// device -> application
	public static final String REQUEST_DEFINITION = PREFIX + "REQUEST_DEFINITION";
	public static final String REQUEST_IMPORTABLE = PREFIX + "REQUEST_IMPORTABLE";
	public static final String REQUEST_EXPORTABLE = PREFIX + "REQUEST_EXPORTABLE";
	public static final String REQUEST_IMPORT = PREFIX + "REQUEST_IMPORT";
	public static final String REQUEST_EXPORT = PREFIX + "REQUEST_EXPORT";
	public static final String NOTIFY_IMPORT_FINISHED = PREFIX + "NOTIFY_IMPORT_FINISHED";
	public static final String NOTIFY_EXPORT_FINISHED = PREFIX + "NOTIFY_EXPORT_FINISHED";

	// application -> device
	public static final String RESPONSE_DEFINITION = PREFIX + "RESPONSE_DEFINITION";
	public static final String RESPONSE_IMPORTABLE = PREFIX + "RESPONSE_IMPORTABLE";
	public static final String RESPONSE_EXPORTABLE = PREFIX + "RESPONSE_EXPORTABLE";
	public static final String RESPONSE_IMPORT = PREFIX + "RESPONSE_IMPORT";
	public static final String RESPONSE_EXPORT = PREFIX + "RESPONSE_EXPORT";
	public static final String RESULT_IMPORT = PREFIX + "RESULT_IMPORT";
	public static final String RESULT_EXPORT = PREFIX + "RESULT_EXPORT";

	// request extras
	public static final String EXTRA_TICKET = "TICKET";
	public static final String EXTRA_LIST = "LIST";
	public static final String EXTRA_ITEM = "ITEM";
	public static final String EXTRA_FILE_PATH = "FILE_PATH";

	// answer extras
	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_MODULE_ID = "MODULE_ID";
	public static final String EXTRA_MODULE_VALUE = "MODULE_VALUE";
	public static final String EXTRA_READY = "READY";
	public static final String EXTRA_NUM_ITEMS = "NUM_ITEMS";
	public static final String EXTRA_RESOURCE_ID = "RESOURCE_ID";
	public static final String EXTRA_VERSION = "VERSION";
	public static final String EXTRA_RESULT_FILE_PATH = "RESULT_FILE_PATH";
	public static final String EXTRA_SUCCESS_NUM = "SUCCESS_NUM";

	/**
	 * Static, because the system makes a new receiver object for each broadcast it delivers to a
	 * manifest-declared receiver. A listener set once therefore reaches every one of them.
	 */
	private static ImExportListener sListener;

	public static void setEventListener(ImExportListener listener) {
		sListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read once into a local, so one request is handled by the same listener even if
		// setEventListener runs meanwhile.
		ImExportListener listener = sListener;
		Logger.i(TAG, "onReceive:" + action);
		// With no listener or no action, the broadcast is dropped without any answer, not even
		// READY false.
		if (listener == null || action == null) {
			return;
		}
		// Extras the device leaves out read as false, false and item 0.
		boolean ticket = intent.getBooleanExtra(EXTRA_TICKET, false);
		boolean list = intent.getBooleanExtra(EXTRA_LIST, false);
		ImExportListener.ImExportItem item =
				ImExportListener.ImExportItem.valueOf(intent.getIntExtra(EXTRA_ITEM, 0));

		if (REQUEST_DEFINITION.equals(action)) {
			ImExportListener.DefinitionResponse res = listener.onReceiveDefinitionRequest();
			// A null response gives an answer that carries the package name only, with no module
			// id.
			Intent answer = answer(context, RESPONSE_DEFINITION, res == null ? null : res.mId);
			answer.putExtra(EXTRA_READY, res != null);
			if (res != null) {
				// The resource id is optional. When it is null, the extra is left out rather than
				// sent as 0.
				if (res.resourceID != null) {
					answer.putExtra(EXTRA_RESOURCE_ID, res.resourceID.intValue());
				}
				answer.putExtra(EXTRA_VERSION, res.version);
			}
			context.sendBroadcast(answer);
		} else if (REQUEST_IMPORTABLE.equals(action)) {
			ImExportListener.ImportableResponse res = listener.onReceiveImportableRequest(ticket, list, item);
			Intent answer = answer(context, RESPONSE_IMPORTABLE, res == null ? null : res.mId);
			// READY is false both for a null response and for a response that is not ready.
			answer.putExtra(EXTRA_READY, res != null && res.ready);
			context.sendBroadcast(answer);
		} else if (REQUEST_EXPORTABLE.equals(action)) {
			ImExportListener.ExportableResponse res = listener.onReceiveExportableRequest(ticket, list, item);
			Intent answer = answer(context, RESPONSE_EXPORTABLE, res == null ? null : res.mId);
			answer.putExtra(EXTRA_READY, res != null && res.ready);
			// NUM_ITEMS is 0 when the listener gave no response, so the extra is always present.
			answer.putExtra(EXTRA_NUM_ITEMS, res == null ? 0 : res.numItems);
			context.sendBroadcast(answer);
		} else if (REQUEST_IMPORT.equals(action)) {
			ImExportListener.ImportResponse res = listener.onReceiveImportRequest(
					intent.getStringExtra(EXTRA_FILE_PATH), ticket, list, item);
			// Null is not an error here. The service reads the file and answers later through
			// sendImportRequestResponse, with the same RESPONSE_IMPORT action.
			if (res != null) {
				context.sendBroadcast(importRequestAnswer(context, res.mId, res.mTotalNum));
			}
		} else if (REQUEST_EXPORT.equals(action)) {
			ImExportListener.ExportResponse res = listener.onReceiveExportRequest(ticket, list, item);
			Intent answer = answer(context, RESPONSE_EXPORT, res == null ? null : res.mId);
			answer.putExtra(EXTRA_READY, res != null && res.ready);
			answer.putExtra(EXTRA_NUM_ITEMS, res == null ? 0 : res.numItems);
			context.sendBroadcast(answer);
		} else if (NOTIFY_IMPORT_FINISHED.equals(action)) {
			// The finish notices are passed on to the listener and never answered.
			listener.onReceiveImportFinished();
		} else if (NOTIFY_EXPORT_FINISHED.equals(action)) {
			listener.onReceiveExportFinished();
		}
	}

	/**
	 * Tells the device how many items the import holds, once the service has read the file.
	 */
	public static void sendImportRequestResponse(Context app, ModuleID id, int totalNum) {
		app.sendBroadcast(importRequestAnswer(app, id, totalNum));
	}

	/**
	 * Tells the device that the import is done: how many items were taken and the file that lists
	 * the result of each (null when no item was read).
	 */
	public static void sendImportResponse(Context app, ModuleID id, String resultFilePath, int successNum) {
		Intent answer = answer(app, RESULT_IMPORT, id);
		answer.putExtra(EXTRA_RESULT_FILE_PATH, resultFilePath);
		answer.putExtra(EXTRA_SUCCESS_NUM, successNum);
		app.sendBroadcast(answer);
	}

	/**
	 * Hands the exported items to the device: the export file and the file that lists the result of
	 * each item.
	 */
	public static void sendExportItem(Context app, ModuleID id, String filePath, String resultFilePath) {
		Intent answer = answer(app, RESULT_EXPORT, id);
		answer.putExtra(EXTRA_FILE_PATH, filePath);
		answer.putExtra(EXTRA_RESULT_FILE_PATH, resultFilePath);
		app.sendBroadcast(answer);
	}

	/**
	 * Shared by the immediate answer to REQUEST_IMPORT and the service's later one, so both carry
	 * the same extras.
	 */
	private static Intent importRequestAnswer(Context context, ModuleID id, int totalNum) {
		Intent answer = answer(context, RESPONSE_IMPORT, id);
		answer.putExtra(EXTRA_NUM_ITEMS, totalNum);
		return answer;
	}

	/**
	 * Every answer is built here: the action, this app's package name and, when an id is given,
	 * the module's name (MODULE_ID) and number (MODULE_VALUE).
	 */
	private static Intent answer(Context context, String action, ModuleID id) {
		Intent answer = new Intent(action);
		answer.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		if (id != null) {
			answer.putExtra(EXTRA_MODULE_ID, id.getStringValue());
			answer.putExtra(EXTRA_MODULE_VALUE, id.value);
		}
		Logger.i(TAG, "answer:" + action);
		return answer;
	}
}
