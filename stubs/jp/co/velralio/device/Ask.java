// Stand-in plumbing: an ordered broadcast a device part sent to the apps (an "ask") and the answer
// the apps gave (result code and result extras). The answer comes on the device's thread once
// every app receiver ran; the app receivers on the main looper run when the test idles it.
package jp.co.velralio.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Ask {

	/** The result code an ask starts with; an app that answers sets another. */
	public static final int NOT_ANSWERED = -99;

	private final CountDownLatch mDone = new CountDownLatch(1);
	private volatile int mResultCode = NOT_ANSWERED;
	private volatile Bundle mResultExtras;

	private Ask() {
	}

	static Ask send(Device device, Intent intent, String permission) {
		return send(device, intent, permission, null);
	}

	/** @param then run on the device's thread with the answer (the device acting on it), may be null */
	static Ask send(Device device, Intent intent, String permission, final Then then) {
		final Ask ask = new Ask();
		BroadcastReceiver result = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				ask.mResultCode = getResultCode();
				ask.mResultExtras = getResultExtras(false);
				if (then != null) {
					then.answered(ask);
				}
				ask.mDone.countDown();
			}
		};
		device.context().sendOrderedBroadcast(intent, permission, result, device.handler(), NOT_ANSWERED, null, null);
		return ask;
	}

	/** What the device does with an answer. */
	interface Then {
		void answered(Ask ask);
	}

	/** Whether every receiver has had the ask. */
	public boolean isDone() {
		return mDone.getCount() == 0;
	}

	/** Waits for the end of the ask; do not call it on the main thread when apps answer there. */
	public boolean await(long millis) throws InterruptedException {
		return mDone.await(millis, TimeUnit.MILLISECONDS);
	}

	public int resultCode() {
		return mResultCode;
	}

	/** The extras the answering app set, or null. */
	public Bundle resultExtras() {
		return mResultExtras;
	}
}
