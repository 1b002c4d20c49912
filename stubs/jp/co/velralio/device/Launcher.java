// Stand-in for the panel's launcher (home screen, a system app): it keeps the shortcuts the apps
// install, refresh and uninstall (program icons), asks an app about one of its shortcuts
// (PROGRAM_INFO_ASK, answered with APPLI_NAME) and keeps the PROGRAM_INFO the app sends back.
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Launcher {

	static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	static final String REFRESH_SHORTCUT = "com.android.launcher.action.REFRESH_SHORTCUT";
	static final String PROGRAM_INFO = "com.android.launcher.action.PROGRAM_INFO";
	static final String PROGRAM_INFO_ASK = "com.android.launcher.action.PROGRAM_INFO_ASK";
	static final String INITIALIZE_LAYOUT = "com.android.launcher.action.INITIALIZE_LAYOUT";
	static final String EXTRA_SHORTCUT_INTENT = "android.intent.extra.shortcut.INTENT";
	static final String EXTRA_SHORTCUT_NAME = "android.intent.extra.shortcut.NAME";

	/** A shortcut on the home screen. */
	public static final class Shortcut {
		public final String name;
		/** The intent the shortcut starts (the app's launch intent with the program number). */
		public final Intent intent;
		/** The whole request that installed or last refreshed it (icon, duplicate flag...). */
		public final Bundle extras;

		Shortcut(String name, Intent intent, Bundle extras) {
			this.name = name;
			this.intent = intent;
			this.extras = extras;
		}
	}

	private final Device mDevice;
	private final List<Shortcut> mShortcuts = new ArrayList<Shortcut>();
	private final Map<String, Intent> mProgramInfo = new LinkedHashMap<String, Intent>();
	private BroadcastReceiver mReceiver;
	private int mNextAskId = 1;

	Launcher(Device device) {
		mDevice = device;
	}

	void install(Application app) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handle(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(INSTALL_SHORTCUT);
		filter.addAction(UNINSTALL_SHORTCUT);
		filter.addAction(REFRESH_SHORTCUT);
		filter.addAction(PROGRAM_INFO);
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
	}

	private synchronized void handle(Intent intent) {
		String action = intent.getAction();
		Intent target = intent.getParcelableExtra(EXTRA_SHORTCUT_INTENT);
		String name = intent.getStringExtra(EXTRA_SHORTCUT_NAME);
		Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
		if (PROGRAM_INFO.equals(action)) {
			String id = intent.getStringExtra("ID");
			if (id != null) {
				mProgramInfo.put(id, new Intent(intent));
			}
		} else if (INSTALL_SHORTCUT.equals(action)) {
			if (target != null) {
				if (!intent.getBooleanExtra("duplicate", true)) {
					removeShortcut(target);
				}
				mShortcuts.add(new Shortcut(name, target, extras));
			}
		} else if (REFRESH_SHORTCUT.equals(action)) {
			if (target != null && removeShortcut(target)) {
				mShortcuts.add(new Shortcut(name, target, extras));
			}
		} else if (UNINSTALL_SHORTCUT.equals(action)) {
			if (target != null) {
				removeShortcut(target);
			}
		}
	}

	/** Removes the shortcuts that start the same program of the same app. */
	private boolean removeShortcut(Intent target) {
		boolean removed = false;
		for (int i = mShortcuts.size() - 1; i >= 0; i--) {
			if (sameShortcut(mShortcuts.get(i).intent, target)) {
				mShortcuts.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	private static boolean sameShortcut(Intent a, Intent b) {
		String pa = a.getComponent() == null ? a.getPackage() : a.getComponent().getPackageName();
		String pb = b.getComponent() == null ? b.getPackage() : b.getComponent().getPackageName();
		return (pa == null ? pb == null : pa.equals(pb))
				&& a.getIntExtra("PROGRAM_NO", -1) == b.getIntExtra("PROGRAM_NO", -1);
	}

	/** The shortcuts on the home screen, in the order they were put there. */
	public synchronized List<Shortcut> shortcuts() {
		return new ArrayList<Shortcut>(mShortcuts);
	}

	/**
	 * Asks the apps about a shortcut, as the launcher does when it shows it: the owning app answers
	 * with its package name (APPLI_NAME) and sends PROGRAM_INFO with the same ID later.
	 *
	 * @return the ask; {@link #programInfo(String)} with its ID gives the app's PROGRAM_INFO
	 */
	public Ask askProgramInfo(Intent shortcutIntent, String id) {
		Intent ask = new Intent(PROGRAM_INFO_ASK);
		ask.putExtra(EXTRA_SHORTCUT_INTENT, shortcutIntent);
		ask.putExtra("ID", id);
		return Ask.send(mDevice, ask, null);
	}

	/** A new ID for {@link #askProgramInfo(Intent, String)}. */
	public synchronized String newAskId() {
		return "launcher-" + (mNextAskId++);
	}

	/** The PROGRAM_INFO an app sent for the ID, or null. */
	public synchronized Intent programInfo(String id) {
		return mProgramInfo.get(id);
	}

	/** Resets the home screen layout and tells the apps (INITIALIZE_LAYOUT). */
	public void initializeLayout() {
		synchronized (this) {
			mShortcuts.clear();
		}
		Intent intent = new Intent(INITIALIZE_LAYOUT);
		intent.putExtra("INITIALIZE_LAYOUT", true);
		mDevice.sendEvent(intent, null);
	}
}
