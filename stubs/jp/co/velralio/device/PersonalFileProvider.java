// Stand-in for the personalization service's file provider
// (content://jp.co.velralio.advop.personalization.provider/<file>?user=<hash>): each user's
// personal files (the apps' user customization, one-touch job state, manual destination history),
// kept on the local disk per user hash. A file that was never written is FileNotFoundException;
// with the HDD unusable the provider throws IllegalStateException("HDD_NOT_READY").
package jp.co.velralio.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class PersonalFileProvider extends ContentProvider {

	private final Device mDevice;
	private final File mRoot;
	private int mBusy;

	PersonalFileProvider(Device device, File root) {
		mDevice = device;
		mRoot = root;
	}

	synchronized void setBusy(int requests) {
		mBusy = requests;
	}

	private synchronized void checkReady() {
		if (mBusy > 0) {
			mBusy--;
			throw new IllegalStateException("BUSY");
		}
		if (!mDevice.isHddAvailable()) {
			throw new IllegalStateException("HDD_NOT_READY");
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private File fileOf(Uri uri) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		String user = uri.getQueryParameter("user");
		if (path.size() != 1 || user == null || user.isEmpty()) {
			throw new FileNotFoundException("no such personal file: " + uri);
		}
		return fileOf(user, path.get(0));
	}

	private File fileOf(String user, String name) throws FileNotFoundException {
		if (name.contains("/") || name.contains("..") || user.contains("/") || user.contains("..")) {
			throw new FileNotFoundException("bad personal file name: " + user + "/" + name);
		}
		return new File(new File(mRoot, user), name);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		checkReady();
		File file = fileOf(uri);
		int pfdMode = ParcelFileDescriptor.parseMode(mode);
		if ((pfdMode & ParcelFileDescriptor.MODE_READ_ONLY) == pfdMode && !file.isFile()) {
			throw new FileNotFoundException("no personal file " + uri);
		}
		if ((pfdMode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 || (pfdMode & ParcelFileDescriptor.MODE_READ_WRITE) != 0) {
			file.getParentFile().mkdirs();
		}
		return ParcelFileDescriptor.open(file, pfdMode);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkReady();
		try {
			return fileOf(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}

	String read(String user, String name) {
		try {
			File file = fileOf(user, name);
			if (!file.isFile()) {
				return null;
			}
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	void write(String user, String name, byte[] data) {
		try {
			File file = fileOf(user, name);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("personal files are written through openOutputStream");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("personal files are written through openOutputStream");
	}
}
