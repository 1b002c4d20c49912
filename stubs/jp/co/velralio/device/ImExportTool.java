// Stand-in for the device's import/export of the apps' settings (the administrator's "export /
// import device settings" tool): it asks an app by broadcast (ImExport.REQUEST_* actions that
// ImExportManager receives), keeps the answers (RESPONSE_* / RESULT_*), stores what an app
// exported (the export csv and the files it names) in the device's own folder, and can hand that
// back to the app as an import.
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ImExportTool {

	static final String PREFIX = "jp.co.velralio.isdk.sdkservice.system.ImExport.";

	/** ITEM values of a request. */
	public static final int ITEM_ALL = 1;
	public static final int ITEM_RESOURCE = 2;
	public static final int ITEM_NONRESOURCE = 3;
	public static final int ITEM_CC = 4;

	/** What the device stored of one export: the csv (paths point at the device's copies). */
	public static final class Export {
		public final File csv;

		Export(File csv) {
			this.csv = csv;
		}

		/** The csv lines. */
		public List<String> lines() {
			try {
				return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final Device mDevice;
	private final File mRoot;
	private final List<Intent> mAnswers = new ArrayList<Intent>();
	private BroadcastReceiver mReceiver;
	private Export mLastExport;
	private int mExports;

	ImExportTool(Device device) {
		mDevice = device;
		mRoot = new File(System.getProperty("java.io.tmpdir"), "device-imexport-" + System.nanoTime());
	}

	void install(Application app) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// an export is stored before its answer is kept, so lastExport() is set once
				// lastAnswer("RESULT_EXPORT") is
				Export export = (PREFIX + "RESULT_EXPORT").equals(action) ? store(intent.getStringExtra("FILE_PATH")) : null;
				synchronized (ImExportTool.this) {
					if (export != null) {
						mLastExport = export;
					}
					mAnswers.add(new Intent(intent));
				}
				if ((PREFIX + "RESULT_EXPORT").equals(action)) {
					send(new Intent(PREFIX + "NOTIFY_EXPORT_FINISHED"));
				} else if ((PREFIX + "RESULT_IMPORT").equals(action)) {
					send(new Intent(PREFIX + "NOTIFY_IMPORT_FINISHED"));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "RESPONSE_DEFINITION", "RESPONSE_IMPORTABLE", "RESPONSE_EXPORTABLE",
				"RESPONSE_IMPORT", "RESPONSE_EXPORT", "RESULT_IMPORT", "RESULT_EXPORT" }) {
			filter.addAction(PREFIX + a);
		}
		mDevice.context().registerReceiver(mReceiver, filter, null, mDevice.handler());
	}

	void uninstall(Application app) {
		if (mReceiver != null) {
			try {
				mDevice.context().unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// already gone
			}
			mReceiver = null;
		}
		deleteTree(mRoot);
	}

	/** Asks the app to export (REQUEST_EXPORT); the result comes later as {@link #lastExport()}. */
	public void requestExport(String packageName, int item) {
		synchronized (this) {
			mLastExport = null;
		}
		send(request("REQUEST_EXPORT", packageName, item));
	}

	/** Hands an export back to the app as an import (REQUEST_IMPORT with the stored csv). */
	public void requestImport(String packageName, Export export, int item) {
		send(request("REQUEST_IMPORT", packageName, item).putExtra("FILE_PATH", export.csv.getAbsolutePath()));
	}

	/** Asks whether the app can export (REQUEST_EXPORTABLE) or import (REQUEST_IMPORTABLE). */
	public void requestAble(String what, String packageName, int item) {
		send(request("REQUEST_" + what, packageName, item));
	}

	/** The last export the device stored, or null while none arrived since the last request. */
	public synchronized Export lastExport() {
		return mLastExport;
	}

	/** The last answer of the app with the action (e.g. "RESULT_IMPORT"), or null. */
	public synchronized Bundle lastAnswer(String action) {
		for (int i = mAnswers.size() - 1; i >= 0; i--) {
			if ((PREFIX + action).equals(mAnswers.get(i).getAction())) {
				Bundle b = mAnswers.get(i).getExtras();
				return b == null ? new Bundle() : b;
			}
		}
		return null;
	}

	private Intent request(String action, String packageName, int item) {
		Intent intent = new Intent(PREFIX + action);
		intent.setPackage(packageName);
		intent.putExtra("TICKET", false);
		intent.putExtra("LIST", false);
		intent.putExtra("ITEM", item);
		return intent;
	}

	private void send(Intent intent) {
		mDevice.sendEvent(intent, null);
	}

	/** Copies the export csv and the files its items name into the device's folder. */
	private Export store(String csvPath) {
		if (csvPath == null) {
			return null;
		}
		try {
			File dir;
			synchronized (this) {
				dir = new File(mRoot, "export" + (++mExports));
			}
			dir.mkdirs();
			StringBuilder out = new StringBuilder();
			for (String line : Files.readAllLines(new File(csvPath).toPath(), StandardCharsets.UTF_8)) {
				int q = line.lastIndexOf(",\"");
				String value = q < 0 ? "" : line.substring(q + 2, line.length() - 1);
				File f = new File(value);
				if (value.startsWith("/") && f.isFile()) {
					File copy = new File(dir, f.getName());
					Files.copy(f.toPath(), copy.toPath());
					line = line.substring(0, q + 2) + copy.getAbsolutePath() + "\"";
				}
				out.append(line).append('\n');
			}
			File csv = new File(dir, "export.csv");
			Files.write(csv.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
			return new Export(csv);
		} catch (IOException e) {
			return null;
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
