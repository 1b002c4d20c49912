// Stand-in for the device's program info service (a system app): it keeps, per app, the programs
// (saved job settings with name, icon and destinations) that the apps' ProgramInfoManager
// registers, updates, deletes and loads, and the apps' "all change number", answers each request
// (ordered broadcast result code, then the RES_* broadcast with RESULT and the data), answers the
// START_SETTING service start, and serves the preset icons (PRESETICON_LIST_GET and the asset
// provider content://jp.co.velralio.advop.programinfoservice.assetprovider/<icon>).
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.device.rws.Images;

public final class ProgramInfoService {

	static final String PACKAGE = "jp.co.velralio.advop.programinfoservice";
	static final String START_SETTING = PACKAGE + ".START_SETTING";
	static final String RES_START_SETTING = PACKAGE + ".RES_START_SETTING";
	static final String LOAD = PACKAGE + ".LOAD_PROGRAM_INFO";
	static final String SAVE = PACKAGE + ".SAVE_PROGRAM_INFO";
	static final String UPDATE = PACKAGE + ".UPDATE_PROGRAM_INFO";
	static final String DELETE = PACKAGE + ".DELETE_PROGRAM_INFO";
	static final String PRESETICON_LIST_GET = PACKAGE + ".PRESETICON_LIST_GET";
	public static final String ASSET_AUTHORITY = PACKAGE + ".assetprovider";

	/** RESULT of a request that succeeded. */
	public static final int OK = 0;
	/** RESULT of a request for a program that is not registered. */
	public static final int NOT_FOUND = -2;
	/** RESULT of a request with wrong parameters. */
	public static final int PARAM_ERROR = -1;
	/** Number of preset icons the service offers. */
	public static final int PRESET_ICON_NUM = 8;

	private static final String EMPTY_ICON = "AA==";

	/** A program as the service keeps it. */
	public static final class Program {
		public final int id;
		public String name;
		/** Base64 icon, or "AA==" for none. */
		public String icon = EMPTY_ICON;
		public String address;
		/** "// create:..\n// update:..\n" followed by the program's data. */
		public String data;

		Program(int id) {
			this.id = id;
		}
	}

	private static final class AppPrograms {
		int saveMaxNum = 1;
		final TreeMap<Integer, Program> programs = new TreeMap<Integer, Program>();
		String allChangeNum;
	}

	private final Device mDevice;
	private final Map<String, AppPrograms> mApps = new HashMap<String, AppPrograms>();
	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
	private File mIconDir;

	ProgramInfoService(Device device) {
		mDevice = device;
	}

	void install(Application app) {
		// one receiver per action (see SdkService.register)
		for (String action : new String[] { LOAD, SAVE, UPDATE, DELETE, PRESETICON_LIST_GET }) {
			IntentFilter filter = new IntentFilter(action);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			BroadcastReceiver receiver = new RequestReceiver();
			mDevice.context().registerReceiver(receiver, filter, Device.PROGRAM_INFO_PERMISSION, mDevice.handler());
			mReceivers.add(receiver);
		}
		mIconDir = new File(System.getProperty("java.io.tmpdir"), "device-preseticons-" + System.nanoTime());
		if (Robo.isPresent()) {
			Robo.registerProvider(app, ASSET_AUTHORITY, new AssetProvider(mIconDir));
			Robo.watchStartedServices(new Robo.ServiceStartListener() {
				@Override
				public void onStartService(Intent intent) {
					if (START_SETTING.equals(intent.getAction())) {
						startSetting(intent);
					}
					mDevice.legacyAppManager().serviceStarted(intent);
				}
			});
		}
	}

	void uninstall(Application app) {
		if (Robo.isPresent()) {
			Robo.stopWatchingStartedServices();
		}
		for (BroadcastReceiver r : mReceivers) {
			try {
				mDevice.context().unregisterReceiver(r);
			} catch (IllegalArgumentException e) {
				// already gone
			}
		}
		mReceivers.clear();
		File[] icons = mIconDir.listFiles();
		if (icons != null) {
			for (File f : icons) {
				f.delete();
			}
		}
		mIconDir.delete();
	}

	// =====================================================================================
	// what tests may look at
	// =====================================================================================

	/** The programs an app registered, by number. */
	public synchronized Map<Integer, Program> programs(String packageName) {
		AppPrograms a = mApps.get(packageName);
		return a == null ? new TreeMap<Integer, Program>() : new TreeMap<Integer, Program>(a.programs);
	}

	/** The all change number an app registered, or null. */
	public synchronized String allChangeNum(String packageName) {
		AppPrograms a = mApps.get(packageName);
		return a == null ? null : a.allChangeNum;
	}

	/** The maximum number of programs an app announced with START_SETTING (0 before). */
	public synchronized int saveMaxNum(String packageName) {
		AppPrograms a = mApps.get(packageName);
		return a == null ? 0 : a.saveMaxNum;
	}

	private AppPrograms app(String packageName) {
		AppPrograms a = mApps.get(packageName);
		if (a == null) {
			a = new AppPrograms();
			mApps.put(packageName, a);
		}
		return a;
	}

	// =====================================================================================
	// requests
	// =====================================================================================

	private void startSetting(Intent intent) {
		String pkg = intent.getStringExtra("REQUESTING_PACKAGE");
		int max = intent.getIntExtra("SAVE_MAX_NUM", 0);
		Bundle res = new Bundle();
		res.putString("REQUESTING_PACKAGE", pkg);
		synchronized (this) {
			if (pkg == null || max <= 0) {
				res.putInt("RESULT", PARAM_ERROR);
			} else {
				app(pkg).saveMaxNum = max;
				res.putInt("RESULT", OK);
			}
		}
		reply(RES_START_SETTING, res);
	}

	/**
	 * Sends the reply once the request's own delivery to the app is queued: the app receives the
	 * request and the reply with one receiver, and Robolectric keeps a receiver's pending result
	 * in the receiver, so the reply is sent from the app receiver's thread, after what is queued
	 * there.
	 */
	private void reply(String action, Bundle extras) {
		final Intent intent = new Intent(action);
		intent.putExtras(extras);
		final Runnable send = new Runnable() {
			@Override
			public void run() {
				mDevice.sendEvent(intent, Device.PROGRAM_INFO_PERMISSION);
			}
		};
		mDevice.post(new Runnable() {
			@Override
			public void run() {
				android.os.Handler appThread = Robo.isPresent() ? Robo.handlerOfReceiver(mDevice.context(), action) : null;
				if (appThread != null) {
					appThread.post(send);
				} else {
					send.run();
				}
			}
		});
	}

	private final class RequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String pkg = intent.getStringExtra("REQUESTING_PACKAGE");
			Bundle res = new Bundle();
			res.putString("REQUESTING_PACKAGE", pkg);
			if (pkg == null) {
				setResultCode(PARAM_ERROR);
				return;
			}
			synchronized (ProgramInfoService.this) {
				AppPrograms a = app(pkg);
				int kind = intent.getIntExtra("INFO_KIND", 0);
				int id = intent.getIntExtra("INFO_ID", 0);
				if (PRESETICON_LIST_GET.equals(action)) {
					res.putInt("RESULT", OK);
					res.putString("ICON_LIST", presetIconList());
				} else if (kind == 1) {
					allChangeNum(action, a, intent, res);
				} else if (SAVE.equals(action) || UPDATE.equals(action)) {
					if (id < 1 || id > a.saveMaxNum || !intent.hasExtra("INFO_DATA")) {
						res.putInt("RESULT", PARAM_ERROR);
					} else if (UPDATE.equals(action) && !a.programs.containsKey(id)) {
						res.putInt("RESULT", NOT_FOUND);
					} else {
						Program p = a.programs.get(id);
						if (p == null) {
							p = new Program(id);
							a.programs.put(id, p);
						}
						if (intent.hasExtra("INFO_NAME")) {
							p.name = intent.getStringExtra("INFO_NAME");
						}
						if (intent.hasExtra("INFO_ICON")) {
							p.icon = intent.getStringExtra("INFO_ICON");
						}
						if (intent.hasExtra("INFO_ADDRESS")) {
							p.address = intent.getStringExtra("INFO_ADDRESS");
						}
						p.data = intent.getStringExtra("INFO_DATA");
						res.putInt("RESULT", OK);
						res.putInt("INFO_ID", id);
					}
				} else if (DELETE.equals(action)) {
					res.putInt("RESULT", a.programs.remove(id) != null ? OK : NOT_FOUND);
					res.putInt("INFO_ID", id);
				} else if (LOAD.equals(action)) {
					if (intent.getIntExtra("INFO_CONDITION", 0) == 1) {
						int start = intent.getIntExtra("INFO_STARTID", 1);
						int end = intent.getIntExtra("INFO_ENDID", a.saveMaxNum);
						res.putInt("RESULT", OK);
						res.putString("INFO_DISP", page(a, start, end));
					} else {
						Program p = a.programs.get(id);
						if (p == null) {
							res.putInt("RESULT", NOT_FOUND);
						} else {
							res.putInt("RESULT", OK);
							res.putInt("INFO_ID", p.id);
							res.putString("INFO_NAME", p.name);
							res.putString("INFO_ICON", p.icon);
							res.putString("INFO_ADDRESS", p.address);
							res.putString("INFO_DATA", p.data);
						}
					}
				}
			}
			// the request was taken; its outcome is in the reply
			setResultCode(OK);
			reply(action.replace(PACKAGE + ".", PACKAGE + ".RES_"), res);
		}
	}

	private static void allChangeNum(String action, AppPrograms a, Intent intent, Bundle res) {
		if (SAVE.equals(action) || UPDATE.equals(action)) {
			String num = intent.getStringExtra("ALL_CHANGENUM");
			if (num == null) {
				res.putInt("RESULT", PARAM_ERROR);
			} else {
				a.allChangeNum = num;
				res.putInt("RESULT", OK);
			}
		} else if (DELETE.equals(action)) {
			res.putInt("RESULT", a.allChangeNum != null ? OK : NOT_FOUND);
			a.allChangeNum = null;
		} else if (LOAD.equals(action)) {
			if (a.allChangeNum == null) {
				res.putInt("RESULT", NOT_FOUND);
			} else {
				res.putInt("RESULT", OK);
				res.putString("ALL_CHANGENUM", a.allChangeNum);
			}
		}
	}

	/**
	 * One page of the program list from start: a fifth of the maximum at most, ending at end. Each
	 * slot is listed; an empty one has an empty name.
	 */
	private static String page(AppPrograms a, int start, int end) {
		int pageSize = Math.max(1, a.saveMaxNum / 5);
		int last = Math.min(Math.min(end, a.saveMaxNum), start + pageSize - 1);
		StringBuilder sb = new StringBuilder("{\"item\":[");
		for (int id = Math.max(1, start); id <= last; id++) {
			Program p = a.programs.get(id);
			if (sb.charAt(sb.length() - 1) != '[') {
				sb.append(',');
			}
			sb.append("{\"id\":\"").append(id).append("\",\"name\":").append(quote(p == null ? "" : p.name))
					.append(",\"icon\":").append(quote(p == null ? EMPTY_ICON : p.icon)).append('}');
		}
		return sb.append("]}").toString();
	}

	private static String presetIconList() {
		StringBuilder sb = new StringBuilder("{\"item\":[");
		for (int i = 1; i <= PRESET_ICON_NUM; i++) {
			if (i > 1) {
				sb.append(',');
			}
			sb.append("{\"id\":\"").append(i).append("\",\"icon\":\"").append(presetIconName(i)).append("\"}");
		}
		return sb.append("]}").toString();
	}

	static String presetIconName(int i) {
		return String.format(Locale.ENGLISH, "preset_icon_%02d.png", i);
	}

	static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	// =====================================================================================
	// preset icons
	// =====================================================================================

	/** Serves the preset icons as small PNG images, one colour each. */
	private static final class AssetProvider extends ContentProvider {
		private final File mDir;

		AssetProvider(File dir) {
			mDir = dir;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			return new AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			List<String> path = uri.getPathSegments();
			int index = -1;
			if (path.size() == 1) {
				for (int i = 1; i <= PRESET_ICON_NUM; i++) {
					if (presetIconName(i).equals(path.get(0))) {
						index = i;
					}
				}
			}
			if (index < 0) {
				throw new FileNotFoundException("no preset icon " + uri);
			}
			File file = new File(mDir, path.get(0));
			synchronized (this) {
				if (!file.isFile()) {
					mDir.mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(Images.png(72, 72, 0x204080 + index * 0x1f1f00));
						} finally {
							out.close();
						}
					} catch (IOException e) {
						throw new FileNotFoundException(e.getMessage());
					}
				}
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}
}
