// Stand-in for the device's help service (a system app): it notes which apps announced their
// start and end, asks an app for its help information (HELP_INFO_ASK) and keeps the app's answer
// (HELP_INFO_RES: help keyword, error id, contents URL).
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

public final class HelpService {

	static final String APP_START = "jp.co.velralio.advop.helpservice.APP_START";
	static final String APP_END = "jp.co.velralio.advop.helpservice.APP_END";
	static final String HELP_INFO_ASK = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";
	static final String HELP_INFO_RES = "jp.co.velralio.advop.helpservice.HELP_INFO_RES";

	private final Device mDevice;
	private final Set<String> mStarted = new LinkedHashSet<String>();
	private Bundle mLastInfo;
	private BroadcastReceiver mReceiver;

	HelpService(Device device) {
		mDevice = device;
	}

	void install(Application app) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String pkg = intent.getStringExtra("package_name");
				synchronized (HelpService.this) {
					if (APP_START.equals(action) && pkg != null) {
						mStarted.add(pkg);
					} else if (APP_END.equals(action) && pkg != null) {
						mStarted.remove(pkg);
					} else if (HELP_INFO_RES.equals(action)) {
						mLastInfo = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
						HelpService.this.notifyAll();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(APP_START);
		filter.addAction(APP_END);
		filter.addAction(HELP_INFO_RES);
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

	/** Whether the app announced its start and not yet its end. */
	public synchronized boolean isStarted(String packageName) {
		return mStarted.contains(packageName);
	}

	/** Asks the app for its help information, as the help key does; the answer comes as HELP_INFO_RES. */
	public void askHelpInfo(String packageName) {
		synchronized (this) {
			mLastInfo = null;
		}
		Intent intent = new Intent(HELP_INFO_ASK);
		intent.putExtra("package_name", packageName);
		mDevice.sendEvent(intent, null);
	}

	/** The extras of the last HELP_INFO_RES (package_name, app_id, help_keyword, error_id, contents_url), or null. */
	public synchronized Bundle lastHelpInfo() {
		return mLastInfo;
	}
}
