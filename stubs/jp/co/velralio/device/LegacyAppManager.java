// Stand-in for the device's legacy app manager and monitor service (system apps): the asks they
// make of the apps when the panel's stop key (or an app's stop button, PRESSED_STOP_BUTTON) is
// pressed (JOB_STOP_KEY_ACCEPT_ASK; an app that takes the key has its scan job stopped) or the
// all-job stop screen opens (ALL_JOB_STOP_SCREEN_ASK), the boot shortcut from the user tools
// (BOOT_SHORTCUT), the monitor service's HDD availability answer, and a record of the services the
// apps start.
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class LegacyAppManager {

	static final String ALL_JOB_STOP_SCREEN_ASK = "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";
	static final String BOOT_SHORTCUT = "jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT";
	static final String JOB_STOP_KEY_ACCEPT_ASK = "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK";
	static final String MONITOR_GET_CTL_HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_HDD_AVAILABILITY";
	static final String MONITOR_CTL_HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY";
	static final String GET_AUTH_INFO = "jp.co.velralio.advop.auth.GET_AUTH_INFO";
	/** An app's own stop button (its processing screen) stands for the panel's stop key. */
	static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	static final String RES_GET_AUTH_INFO = "jp.co.velralio.advop.auth.RES_GET_AUTH_INFO";

	private final Device mDevice;
	private final List<Intent> mStartedServices = new ArrayList<Intent>();
	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

	LegacyAppManager(Device device) {
		mDevice = device;
	}

	void install(Application app) {
		for (String action : new String[] { MONITOR_GET_CTL_HDD_AVAILABILITY, GET_AUTH_INFO, PRESSED_STOP_BUTTON }) {
			// one receiver per action (see SdkService.register)
			IntentFilter filter = new IntentFilter(action);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			BroadcastReceiver receiver = newReceiver();
			mDevice.context().registerReceiver(receiver, filter, null, mDevice.handler());
			mReceivers.add(receiver);
		}
	}

	private BroadcastReceiver newReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (MONITOR_GET_CTL_HDD_AVAILABILITY.equals(action)) {
					Bundle result = getResultExtras(true);
					result.putBoolean("is_available", mDevice.isHddAvailable());
					setResultExtras(result);
				} else if (GET_AUTH_INFO.equals(action)) {
					// the logged-in user's credentials, for the apps that save to a server
					Device.User u = mDevice.loggedInUser();
					Intent res = new Intent(RES_GET_AUTH_INFO);
					res.putExtra("req_mod_name", intent.getStringExtra("req_mod_name"));
					res.putExtra("result", u != null);
					if (u != null) {
						res.putExtra("user_name", u.loginName);
						res.putExtra("password", u.password);
					}
					mDevice.sendEvent(res, null);
				} else if (PRESSED_STOP_BUTTON.equals(action)) {
					pressStopKey(mDevice.context().getPackageName());
				}
			}
		};
	}

	void uninstall(Application app) {
		for (BroadcastReceiver r : mReceivers) {
			try {
				mDevice.context().unregisterReceiver(r);
			} catch (IllegalArgumentException e) {
				// already gone
			}
		}
		mReceivers.clear();
	}

	synchronized void serviceStarted(Intent intent) {
		mStartedServices.add(new Intent(intent));
	}

	/** The services the apps started, oldest first. */
	public synchronized List<Intent> startedServices() {
		return new ArrayList<Intent>(mStartedServices);
	}

	/**
	 * The panel's stop key was pressed while the app's screen is shown: the monitor service asks
	 * the app whether it takes the key (result extras "result").
	 */
	public Ask pressStopKey(String packageName) {
		Intent intent = new Intent(JOB_STOP_KEY_ACCEPT_ASK);
		intent.putExtra("package_name", packageName);
		return Ask.send(mDevice, intent, null, new Ask.Then() {
			@Override
			public void answered(Ask ask) {
				// the app took the key: the scanner stops its job and asks the user (stop or continue)
				if (ask.resultExtras() != null && ask.resultExtras().getBoolean("result", false)) {
					mDevice.rws().scanner().jobs().stopByKey();
				}
			}
		});
	}

	/**
	 * The all-job stop screen opens over the app: the legacy app manager asks the app whether it
	 * shows its own screen (result extras "result").
	 */
	public Ask openAllJobStopScreen(String packageName) {
		Intent intent = new Intent(ALL_JOB_STOP_SCREEN_ASK);
		intent.putExtra("enable_screen_package_name", packageName);
		return Ask.send(mDevice, intent, null);
	}

	/**
	 * The user tools start an app's service by its shortcut.
	 *
	 * @param fromUserTools extra "27": started from the user tools' address
	 * @param bootService extra "5": the shortcut setting asks to start the service
	 */
	public void sendBootShortcut(boolean fromUserTools, boolean bootService) {
		Intent intent = new Intent(BOOT_SHORTCUT);
		intent.putExtra("27", fromUserTools);
		intent.putExtra("5", bootService);
		mDevice.sendEvent(intent, null);
	}
}
