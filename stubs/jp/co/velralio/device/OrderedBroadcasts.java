// Stand-in plumbing, not a device part: Robolectric's ordered broadcasts skip the sender's result
// receiver once a receiver called abortBroadcast(), where Android always hands the final result to
// it (an app that aborts a device's ask, or the job history service that aborts the app's request,
// would leave the sender waiting for ever). These two shadows, named in robolectric.properties,
// wrap each result receiver so that it runs after an abort too, with the result the chain left.
// An ordered broadcast for another package (setPackage) reaches the device's receivers only.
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

	/** Set while this thread dispatches an ordered broadcast for another package. */
	private static final ThreadLocal<Boolean> sToOtherPackage = new ThreadLocal<Boolean>();

	/**
	 * Robolectric hands a broadcast to every registered receiver, whatever package the intent is
	 * for (setPackage): an app's request to a device service reached the app's own receivers for
	 * that action too, in the chain, with a result that Robolectric sets from the sending thread
	 * (a reply the app's receiver was handed meanwhile finished that result). While such a
	 * broadcast is dispatched, Robolectric's receiver list lists the device's receivers only (they
	 * stand for the other packages), as on Android.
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
		sToOtherPackage.set(Boolean.TRUE);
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
			if (sToOtherPackage.get() == null) {
				return all;
			}
			List<Object> device = new ArrayList<Object>();
			for (Object w : all) {
				if (((ShadowApplication.Wrapper) w).broadcastReceiver.getClass().getName().startsWith(DEVICE)) {
					device.add(w);
				}
			}
			return device.toArray();
		}
	}

	private static BroadcastReceiver wrap(BroadcastReceiver resultReceiver) {
		return resultReceiver == null ? null : new ResultReceiver(resultReceiver);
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

	/** Wraps the result receiver of every ordered broadcast a context sends. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextShadow extends ShadowContextImpl {
		@Override
		@Implementation
		protected void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver,
				Handler scheduler, int code, String data, Bundle extras) {
			boolean toOther = toOtherPackage(intent);
			try {
				super.sendOrderedBroadcast(intent, permission, wrap(resultReceiver), scheduler, code, data, extras);
			} finally {
				if (toOther) {
					sToOtherPackage.remove();
				}
			}
		}

		@Override
		@Implementation
		protected void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String permission,
				BroadcastReceiver resultReceiver, Handler scheduler, int code, String data, Bundle extras) {
			boolean toOther = toOtherPackage(intent);
			try {
				super.sendOrderedBroadcastAsUser(intent, user, permission, wrap(resultReceiver), scheduler, code, data,
						extras);
			} finally {
				if (toOther) {
					sToOtherPackage.remove();
				}
			}
		}

		@Override
		@Implementation
		protected void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String permission, int appOp,
				Bundle options, BroadcastReceiver resultReceiver, Handler scheduler, int code, String data,
				Bundle extras) {
			boolean toOther = toOtherPackage(intent);
			try {
				super.sendOrderedBroadcastAsUser(intent, user, permission, appOp, options, wrap(resultReceiver),
						scheduler, code, data, extras);
			} finally {
				if (toOther) {
					sToOtherPackage.remove();
				}
			}
		}
	}
}
