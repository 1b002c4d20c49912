// The start: does the host's part that the printer's panel does for the app, under Robolectric,
// with the device stand-in running. Robolectric creates SmartScanApplication; this installs the
// device (Device.install), then creates, starts and resumes MainActivity with the launcher's
// intent, and lets the app's own threads run until its start has settled (settle). Every class
// that it starts is the app's own. Run: mvn -B -ntp test -Pstart (prints what the main screen shows).
package jp.co.velralio.device;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;

public final class AppStart {

	/** The fragments of the main screen, by the tags that MainActivity gives them. */
	public static final String[] MAIN_SCREEN = { "TopFragment", "FloatFragment", "ResetFragment" };

	private AppStart() {
	}

	/** The app's services that the host has created, by class name. */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

	/** The application whose manifest receivers are registered. */
	private static Application sReceiversOf;

	/**
	 * The host's part of the app's install: each receiver that the app's manifest declares gets the
	 * broadcasts that match its intent filters (Robolectric only knows of them); the host has
	 * none of its services yet. Once per application; launch() calls it.
	 */
	public static void registerManifestReceivers(Application app) {
		if (sReceiversOf == app) {
			return;
		}
		sReceiversOf = app;
		sServices.clear();
		try {
			ActivityInfo[] receivers = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
			for (ActivityInfo r : receivers == null ? new ActivityInfo[0] : receivers) {
				ComponentName cn = new ComponentName(app.getPackageName(), r.name);
				for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(cn)) {
					// One receiver object is made per filter and kept for the whole run, so its
					// fields carry over from one broadcast to the next. Android instead makes a
					// new object for each broadcast a manifest receiver gets.
					BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(r.name).newInstance();
					app.registerReceiver(receiver, filter,
							r.exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
				}
			}
		} catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
			throw new IllegalStateException("cannot register the manifest's receivers", e);
		}
	}

	/** Installs the device and starts MainActivity as the launcher does; waits until it settles. */
	public static ActivityController<MainActivity> launch(Intent extras) {
		return launch(extras, null);
	}

	/**
	 * As launch(extras), with the device's settings made before the app starts (as an
	 * administrator would set them on the device): setUp gets the installed device.
	 */
	public static ActivityController<MainActivity> launch(Intent extras, java.util.function.Consumer<Device> setUp) {
		return launch(extras, setUp, null);
	}

	/**
	 * As launch(extras, setUp), for an app whose process the host ended while it was in the
	 * background: the host creates MainActivity again with the state the app saved
	 * (onSaveInstanceState), and a new SmartScanService.
	 */
	public static ActivityController<MainActivity> launch(Intent extras, java.util.function.Consumer<Device> setUp,
			android.os.Bundle savedState) {
		Application app = RuntimeEnvironment.getApplication();
		sServices.clear();
		registerManifestReceivers(app);
		Device device = Device.install(app);
		if (setUp != null) {
			setUp.accept(device);
		}
		// BIND_AUTO_CREATE: the host creates SmartScanService and hands its binder to the binder.
		Intent bind = new Intent(app, SmartScanService.class);
		ServiceController<SmartScanService> service = Robolectric.buildService(SmartScanService.class, bind).create();
		sServices.put(SmartScanService.class.getName(), service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SmartScanService.class), service.get().onBind(bind));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		// With a saved state, onRestoreInstanceState is never called here. Android calls it
		// between onStart and onPostCreate.
		controller.create(savedState).start().postCreate(savedState).resume().visible();
		settle();
		return controller;
	}

	/** The most the app and the device may take to finish what they were given to do. */
	private static final long SETTLE_LIMIT_MILLIS = 60000;

	/** Messages the loopers have begun. */
	private static final AtomicLong sBegun = new AtomicLong();

	private static final Looper.Observer LOOPERS = new Looper.Observer() {
		@Override
		public Object messageDispatchStarting() {
			return sBegun.incrementAndGet();
		}

		@Override
		public void messageDispatched(Object token, Message msg) {
		}

		@Override
		public void dispatchingThrewException(Object token, Message msg, Exception exception) {
		}
	};

	/**
	 * The preview's drawing thread: one message of it draws frame after frame for as long as the
	 * preview is shown, as the panel's display does; it is no work to wait for.
	 */
	private static final String PREVIEW_DRAWING = "surfaceLoop";

	/**
	 * Lets the app and the device finish all they have to do: runs the main looper and the
	 * services the app starts until the app's and the device's other loopers (the app's command
	 * thread, the device's thread...) are idle too, then steps the device's job engine (when it has
	 * no clock) until a step changes nothing. Android's clock stands still meanwhile: what waits for
	 * a time waits for the test's idleFor. Fails when they are not done in a minute.
	 */
	public static void settle() {
		settle(() -> true, "the app and the device to finish");
	}

	/**
	 * Settles until the condition holds too: for work off the loopers (the app's executors, the job
	 * history service's worker), which the test then checks.
	 */
	public static void settle(BooleanSupplier condition, String what) {
		Looper.setObserver(LOOPERS);
		long end = System.nanoTime() + SETTLE_LIMIT_MILLIS * 1000000;
		while (!(quiet() && !stepEngine() && condition.getAsBoolean())) {
			if (System.nanoTime() > end) {
				throw new IllegalStateException("waited " + SETTLE_LIMIT_MILLIS + " ms for " + what + "; busy: " + busy());
			}
			pause();
		}
	}

	/** Whether every looper is idle; runs the main looper and the services the app started. */
	private static boolean quiet() {
		if (runStartedServices() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).idle();
			return false;
		}
		// looked at twice, with no message begun meanwhile: work that a message handed on to a
		// looper looked at before it still waits there the second time
		long begun = sBegun.get();
		return busy().isEmpty() && busy().isEmpty() && begun == sBegun.get();
	}

	/** The loopers that are not idle (the main one included), by their threads' names. */
	private static String busy() {
		StringBuilder sb = new StringBuilder(shadowOf(Looper.getMainLooper()).isIdle() ? "" : "main ");
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// idle: nothing due and its thread waits for the next message (what Robolectric's
			// isIdle() looks at, which fails on a looper that another thread is still creating)
			MessageQueue queue = looper.getQueue();
			Thread t = looper.getThread();
			if (looper != Looper.getMainLooper() && t.isAlive() && !PREVIEW_DRAWING.equals(t.getName())
					&& !(queue.isIdle() && queue.isPolling())) {
				sb.append(t.getName()).append(' ');
			}
		}
		return sb.toString();
	}

	private static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One step of the device's job engine when it has no clock; whether it changed anything. */
	private static boolean stepEngine() {
		Device device = Device.get();
		return device != null && device.rws().scanner().jobs().step();
	}

	/** The host's part of startService: creates the app's service once and gives it the intent. */
	@SuppressWarnings("unchecked")
	private static boolean runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = intent.getComponent();
			if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
				continue;
			}
			try {
				ServiceController<? extends Service> c = sServices.get(cn.getClassName());
				if (c == null) {
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					c = Robolectric.buildService(cls, intent).create();
					sServices.put(cn.getClassName(), c);
				}
				// The start id is the number of services created so far, so two starts can get the
				// same id, and the flags are always 0. Android gives each start request a new id.
				c.withIntent(intent).startCommand(0, sServices.size());
				ran = true;
			} catch (ClassNotFoundException e) {
				System.out.println("no such service: " + cn.getClassName());
			}
		}
		return ran;
	}

	/** What a person sees: each main-screen fragment, shown or not, with the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder();
		for (String tag : MAIN_SCREEN) {
			Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
			View v = f == null ? null : f.getView();
			boolean shown = f != null && f.isAdded() && v != null && v.isShown();
			sb.append(tag).append(": ").append(f == null ? "missing" : shown ? "shown" : "not shown");
			if (v != null) {
				StringBuilder texts = new StringBuilder();
				collectTexts(v, texts);
				sb.append(texts);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void collectTexts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.append(" [").append(t).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}

	/** How the start ended: the app's service bound, and what the scan library read of the device. */
	public static String startReport(MainActivity activity) {
		jp.co.velralio.advop.smartscanner.application.SmartScanApplication app =
				(jp.co.velralio.advop.smartscanner.application.SmartScanApplication) activity.getApplication();
		ScanService scan = ScanService.getService();
		ScanServiceAttributeSet attributes = scan.getAttributes();
		return "service: " + (app.getSmartAppService() == null ? "not bound" : "bound")
				+ "\nscanner state: " + (attributes == null ? "unknown" : attributes.get(ScannerState.class))
				+ "\nsupported settings read from the device: " + scan.getSupportedAttributes().size() + "\n";
	}

	/** The host: JUnit runs it under Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void start() {
			ActivityController<MainActivity> controller = launch(null);
			System.out.println("== SmartScanner started on the device stand-in ==");
			System.out.print(describe(controller.get()));
			System.out.println(startReport(controller.get()));
			controller.pause().stop().destroy();
			Device.uninstall();
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
