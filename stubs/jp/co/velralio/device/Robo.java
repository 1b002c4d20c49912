// Stand-in plumbing, not a device part: the few Robolectric hooks the device stand-in needs
// (grant the SDK permissions, register content providers, see the services the app starts).
// Robolectric is only on the test class path, so it is reached by reflection here.
package jp.co.velralio.device;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Robo {

	/** Told of each service the app starts (startService), before startService returns. */
	interface ServiceStartListener {
		void onStartService(Intent intent);
	}

	private Robo() {
	}

	static boolean isPresent() {
		try {
			Class.forName("org.robolectric.RuntimeEnvironment");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Gives the app the permissions that the device's system apps hold. */
	static void grantPermissions(Context app, String... permissions) {
		try {
			Object shadow = shadowOfApplication(app);
			shadow.getClass().getMethod("grantPermissions", String[].class).invoke(shadow, (Object) permissions);
		} catch (Exception e) {
			throw new IllegalStateException("cannot grant permissions", e);
		}
	}

	/** Registers a provider for an authority, as the system would for an installed app. */
	static void registerProvider(Context app, String authority, ContentProvider provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		info.exported = true;
		info.grantUriPermissions = true;
		info.packageName = app.getPackageName();
		info.name = provider.getClass().getName();
		provider.attachInfo(app, info);
		try {
			Class<?> resolver = Class.forName("org.robolectric.shadows.ShadowContentResolver");
			Method register = resolver.getMethod("registerProviderInternal", String.class, ContentProvider.class);
			register.invoke(null, authority, provider);
		} catch (Exception e) {
			throw new IllegalStateException("cannot register provider " + authority, e);
		}
	}

	/**
	 * Robolectric only records started services. This swaps its record for one that also tells the
	 * listener, so the stand-in can answer a service start as the system service would.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void watchStartedServices(final ServiceStartListener listener) {
		try {
			Object instrumentation = Class.forName("org.robolectric.shadows.ShadowInstrumentation")
					.getMethod("getInstrumentation").invoke(null);
			Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
					.getMethod("extract", Object.class).invoke(null, instrumentation);
			Field field = findField(shadow.getClass(), "startedServices");
			field.setAccessible(true);
			List old = (List) field.get(shadow);
			if (old instanceof WatchedList) {
				((WatchedList) old).listener = listener;
				return;
			}
			WatchedList watched = new WatchedList(listener);
			watched.addAllQuietly(old);
			field.set(shadow, watched);
		} catch (Exception e) {
			throw new IllegalStateException("cannot watch started services", e);
		}
	}

	/**
	 * The thread (handler) of an app receiver (not a device part) registered for the action,
	 * or null when there is none or it runs on the main looper.
	 */
	static Handler handlerOfReceiver(Context context, String action) {
		try {
			Object shadow = shadowOfApplication(context);
			List<?> wrappers = (List<?>) shadow.getClass().getMethod("getRegisteredReceivers").invoke(shadow);
			for (Object w : wrappers) {
				IntentFilter filter = (IntentFilter) w.getClass().getField("intentFilter").get(w);
				Handler handler = (Handler) w.getClass().getField("scheduler").get(w);
				BroadcastReceiver receiver = (BroadcastReceiver) w.getClass().getField("broadcastReceiver").get(w);
				if (filter != null && filter.hasAction(action) && handler != null
						&& !receiver.getClass().getName().startsWith(Robo.class.getPackage().getName() + ".")) {
					return handler;
				}
			}
		} catch (Exception e) {
			// no hop: the caller sends at once
		}
		return null;
	}

	static void stopWatchingStartedServices() {
		watchStartedServices(null);
	}

	private static Object shadowOfApplication(Context app) throws Exception {
		Class<?> shadows = Class.forName("org.robolectric.Shadows");
		Method shadowOf = shadows.getMethod("shadowOf", android.app.Application.class);
		return shadowOf.invoke(null, (android.app.Application) app.getApplicationContext());
	}

	private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
	private static final class WatchedList extends ArrayList {
		volatile ServiceStartListener listener;

		WatchedList(ServiceStartListener listener) {
			this.listener = listener;
		}

		void addAllQuietly(Collection c) {
			super.addAll(c);
		}

		@Override
		public boolean add(Object o) {
			boolean added;
			synchronized (this) {
				added = super.add(o);
			}
			ServiceStartListener l = listener;
			// Robolectric records a bindService in the same list; only service starts are told.
			if (l != null && o instanceof Intent.FilterComparison && !isBindCall()) {
				l.onStartService(((Intent.FilterComparison) o).getIntent());
			}
			return added;
		}

		private static boolean isBindCall() {
			for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
				if (e.getClassName().startsWith("org.robolectric.") && e.getMethodName().equals("bindService")) {
					return true;
				}
			}
			return false;
		}
	}
}
