// Stand-in for the device's personalization service (a system app): it answers the apps' ask for
// the current user's hash (ASK_CURRENT_USER_HASH) and serves, as content providers, the address
// book (content://jp.co.velralio.advop.personalization.addressbook) and each user's personal
// files (content://jp.co.velralio.advop.personalization.provider).
package jp.co.velralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PersonalizationService {

	public static final String ADDRESSBOOK_AUTHORITY = "jp.co.velralio.advop.personalization.addressbook";
	public static final String FILE_AUTHORITY = "jp.co.velralio.advop.personalization.provider";
	static final String ASK_CURRENT_USER_HASH = "jp.co.velralio.advop.personalization.ASK_CURRENT_USER_HASH";

	/** Hash the files of nobody-logged-in are kept under. */
	public static final String GUEST_HASH = hashOf("");

	private final Device mDevice;
	private final File mRoot;
	private BroadcastReceiver mReceiver;
	private AddressBookProvider mAddressBookProvider;
	private PersonalFileProvider mFileProvider;

	PersonalizationService(Device device) {
		mDevice = device;
		mRoot = new File(System.getProperty("java.io.tmpdir"),
				"device-personalization-" + System.nanoTime());
	}

	void install(Application app) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle result = getResultExtras(true);
				result.putString("USER_HASH", currentUserHash());
				setResultExtras(result);
			}
		};
		IntentFilter filter = new IntentFilter(ASK_CURRENT_USER_HASH);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		mDevice.context().registerReceiver(mReceiver, filter, null, mDevice.handler());

		mAddressBookProvider = new AddressBookProvider(mDevice.addressBook());
		mFileProvider = new PersonalFileProvider(mDevice, mRoot);
		if (Robo.isPresent()) {
			Robo.registerProvider(app, ADDRESSBOOK_AUTHORITY, mAddressBookProvider);
			Robo.registerProvider(app, FILE_AUTHORITY, mFileProvider);
		}
		final Context context = mDevice.context();
		mDevice.addressBook().setChangeListener(new Runnable() {
			@Override
			public void run() {
				context.getContentResolver().notifyChange(
						Uri.parse("content://" + ADDRESSBOOK_AUTHORITY + "/entries"), null);
				context.getContentResolver().notifyChange(
						Uri.parse("content://" + ADDRESSBOOK_AUTHORITY + "/tags"), null);
				mDevice.sdkService().notifyAddressbookChanged();
			}
		});
	}

	void uninstall(Application app) {
		mDevice.addressBook().setChangeListener(null);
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

	/** The hash of the logged-in user, or {@link #GUEST_HASH}. */
	public String currentUserHash() {
		Device.User u = mDevice.loggedInUser();
		return u == null ? GUEST_HASH : u.hash();
	}

	/**
	 * The text of a user's personal file (the apps' "customfile", "oneTouchJob"...), or null when
	 * there is none.
	 */
	public String readFile(String userHash, String fileName) {
		return mFileProvider == null ? null : mFileProvider.read(userHash, fileName);
	}

	/** Puts a personal file for a user, as an earlier session would have left it. */
	public void writeFile(String userHash, String fileName, String text) {
		mFileProvider.write(userHash, fileName, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Makes the providers answer as a busy service does (IllegalStateException "BUSY") for the next
	 * n requests.
	 */
	public void setBusy(int requests) {
		mAddressBookProvider.setBusy(requests);
		mFileProvider.setBusy(requests);
	}

	/** The hash the service files a user's data under. */
	static String hashOf(String loginName) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest(("user:" + loginName).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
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
