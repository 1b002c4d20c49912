// Stand-in plumbing, not a device part: Robolectric's ordered broadcasts skip the sender's result
// receiver once a receiver called abortBroadcast(), where Android always hands the final result to
// it (an app that aborts a device's ask, or the job history service that aborts the app's request,
// would leave the sender waiting for ever). These two shadows, named in robolectric.properties,
// wrap each result receiver so that it runs after an abort too, with the result the chain left.
// An ordered broadcast for another package (setPackage) reaches the device's receivers only, and
// those of the one-touch job service when it is for that package: the app is built with it here,
// but on the device it is its own package (jp.co.velralio.advop.onetouchjob).
// Each receiver of an ordered broadcast gets its pending result on its own thread, so broadcasts
// sent from background threads are safe.
package jp.co.velralio.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

public final class OrderedBroadcasts {

	private static final String DEVICE = "jp.co.velralio.device.";

	private OrderedBroadcasts() {
	}

	/** Stands last in the chain for the sender's result receiver and hands it the final result. */
	static final class ResultReceiver extends BroadcastReceiver {
		private final BroadcastReceiver mTarget;

		ResultReceiver(BroadcastReceiver target) {
			mTarget = target;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// the target may be in another chain as a registered receiver: keep that chain's result
			BroadcastReceiver.PendingResult other = mTarget.getPendingResult();
			BroadcastReceiver.PendingResult mine = pendingResult(getResultCode(), getResultData(), getResultExtras(false));
			mTarget.setPendingResult(mine);
			try {
				((ShadowBroadcastReceiver) Shadow.extract(mTarget)).onReceive(context, intent, null);
			} finally {
				// unless a next chain has meanwhile set its own
				if (mTarget.getPendingResult() == mine) {
					mTarget.setPendingResult(other);
				}
			}
		}
	}

	private static BroadcastReceiver.PendingResult pendingResult(int code, String data, Bundle extras) {
		try {
			Method create = Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult")
					.getDeclaredMethod("create", int.class, String.class, Bundle.class, boolean.class);
			create.setAccessible(true);
			return (BroadcastReceiver.PendingResult) create.invoke(null, code, data, extras, true);
		} catch (Exception e) {
			throw new IllegalStateException("cannot hand over the ordered broadcast's result", e);
		}
	}

	/** The other package an ordered broadcast is for, set while this thread dispatches it. */
	private static final ThreadLocal<String> sToOtherPackage = new ThreadLocal<String>();

	/**
	 * Robolectric hands a broadcast to every registered receiver, whatever package the intent is
	 * for (setPackage): an app's request to a device service reached the app's own receivers for
	 * that action too, in the chain, with a result that Robolectric sets from the sending thread
	 * (a reply the app's receiver was handed meanwhile finished that result). While such a
	 * broadcast is dispatched, Robolectric's receiver list lists the device's receivers only (they
	 * stand for the other packages) and those whose classes are of that package, as on Android.
	 */
	private static boolean toOtherPackage(Intent intent) {
		String pkg = intent.getPackage();
		if (pkg == null || pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return false;
		}
		try {
			Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Field field = ShadowInstrumentation.class.getDeclaredField("registeredReceivers");
			field.setAccessible(true);
			List<?> list = (List<?>) field.get(shadow);
			if (!(list instanceof Registered)) {
				synchronized (list) {
					field.set(shadow, new Registered(list));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot send broadcasts to a package", e);
		}
		sToOtherPackage.set(pkg);
		return true;
	}

	/** Robolectric's receiver list; Robolectric copies it (toArray) to find an intent's receivers. */
	@SuppressWarnings("serial")
	private static final class Registered extends ArrayList<Object> {
		Registered(List<?> registered) {
			super(registered);
		}

		@Override
		public Object[] toArray() {
			Object[] all = super.toArray();
			String pkg = sToOtherPackage.get();
			if (pkg == null) {
				return all;
			}
			List<Object> device = new ArrayList<Object>();
			for (Object w : all) {
				String name = ((ShadowApplication.Wrapper) w).broadcastReceiver.getClass().getName();
				// The match goes by the receiver's class name, not by the package that registered
				// it as on Android, so a receiver class named outside both prefixes is left out
				// here even when that package registered it.
				if (name.startsWith(DEVICE) || name.startsWith(pkg + ".")) {
					device.add(w);
				}
			}
			return device.toArray();
		}
	}

	/** Runs a wrapped result receiver even when the broadcast was aborted. */
	@Implements(BroadcastReceiver.class)
	public static class ReceiverShadow extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver mReal;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			super.onReceive(context, intent, mReal instanceof ResultReceiver ? null : abort);
		}
	}

	/** Delivers the ordered broadcasts a context sends (deliver), the result receiver wrapped. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextShadow extends ShadowContextImpl {
		@RealObject
		private Context mSender;

		@Override
		@Implementation
		protected void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver,
				Handler scheduler, int code, String data, Bundle extras) {
			send(mSender, intent, null, permission, resultReceiver, scheduler, code, data, extras);
		}

		/** Robolectric's other form (with appOp and options) calls this one. */
		@Override
		@Implementation
		protected void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String permission,
				BroadcastReceiver resultReceiver, Handler scheduler, int code, String data, Bundle extras) {
			send(mSender, intent, user, permission, resultReceiver, scheduler, code, data, extras);
		}
	}

	private static void send(Context sender, Intent intent, UserHandle user, String permission,
			BroadcastReceiver resultReceiver, Handler scheduler, int code, String data, Bundle extras) {
		List<ShadowApplication.Wrapper> chain = receivers(sender, user, intent, permission);
		if (resultReceiver != null) {
			chain.add(new ShadowApplication.Wrapper(new ResultReceiver(resultReceiver), null, sender, null, scheduler, 0));
		}
		deliver(chain, 0, sender, intent, new AtomicBoolean(), code, data, extras);
	}

	/** The registered receivers of the broadcast by priority, as Robolectric finds them (it records the broadcast). */
	@SuppressWarnings("unchecked")
	private static List<ShadowApplication.Wrapper> receivers(Context sender, UserHandle user, Intent intent,
			String permission) {
		boolean toOther = toOtherPackage(intent);
		try {
			Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Method find = ShadowInstrumentation.class.getDeclaredMethod("getAppropriateWrappers", Context.class,
					UserHandle.class, Intent.class, String.class, Bundle.class);
			Method sort = ShadowInstrumentation.class.getDeclaredMethod("sortByPriority", List.class);
			find.setAccessible(true);
			sort.setAccessible(true);
			List<ShadowApplication.Wrapper> chain = (List<ShadowApplication.Wrapper>) find.invoke(instrumentation,
					sender, user, intent, permission, null);
			sort.invoke(instrumentation, chain);
			return chain;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot find the receivers of " + intent, e);
		} finally {
			if (toOther) {
				sToOtherPackage.remove();
			}
		}
	}

	/**
	 * Hands the broadcast to the receiver at index on the receiver's own thread (its handler's, else
	 * the main one): its pending result is set there, just before its onReceive. When it has finished
	 * (at once, or later after goAsync) the next receiver gets the result. (Robolectric set it from
	 * the thread that finished the receiver before, the sender's for the first: a receiver that was
	 * meanwhile finishing another broadcast on its own thread finished this one's result instead, and
	 * the next finish threw "Broadcast already finished" on the sender's thread.)
	 */
	private static void deliver(final List<ShadowApplication.Wrapper> chain, final int index, final Context sender,
			final Intent intent, final AtomicBoolean abort, final int code, final String data, final Bundle extras) {
		if (index == chain.size()) {
			return;
		}
		final ShadowApplication.Wrapper w = chain.get(index);
		Handler handler = w.scheduler != null ? w.scheduler : new Handler(sender.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final BroadcastReceiver.PendingResult result = pendingResult(code, data, extras);
				((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().addListener(new Runnable() {
					@Override
					public void run() {
						deliver(chain, index + 1, sender, intent, abort, result.getResultCode(), result.getResultData(),
								result.getResultExtras(false));
					}
				}, Runnable::run);
				w.broadcastReceiver.setPendingResult(result);
				((ShadowBroadcastReceiver) Shadow.extract(w.broadcastReceiver)).onReceive(sender, intent, abort);
			}
		});
	}
}
