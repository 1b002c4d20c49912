// Stand-in for the personalization service's address book provider
// (content://jp.co.velralio.advop.personalization.addressbook): /entries, /tags and /groups/<id>
// with the flat columns the apps read (mailData_mailAddress, folderData_path,
// tagsEntryList_tagPriority_1...), filtered by the query parameters the apps give (tagId,
// includeGroups, hasEmail, hasFolder, hasFaxNum, hasIFaxNum, addressKind, entryId) and by
// "column = ?" selections.
package jp.co.velralio.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AddressBookProvider extends ContentProvider {

	private final AddressBook mBook;
	private int mBusy;

	AddressBookProvider(AddressBook book) {
		mBook = book;
	}

	synchronized void setBusy(int requests) {
		mBusy = requests;
	}

	private synchronized void checkBusy() {
		if (mBusy > 0) {
			mBusy--;
			throw new IllegalStateException("BUSY");
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkBusy();
		List<String> path = uri.getPathSegments();
		if (path.isEmpty()) {
			return null;
		}
		String kind = path.get(0);
		if ("entries".equals(kind)) {
			return queryEntries(uri, projection, selection, selectionArgs, sortOrder);
		} else if ("tags".equals(kind)) {
			return queryTags(projection);
		} else if ("groups".equals(kind) && path.size() > 1) {
			return queryGroup(uri, path.get(1), projection);
		}
		return null;
	}

	private static AddressBook.Filter filterOf(Uri uri) {
		AddressBook.Filter f = new AddressBook.Filter();
		String tag = uri.getQueryParameter("tagId");
		if (tag != null) {
			f.tagId = Integer.valueOf(tag);
		}
		f.entryId = uri.getQueryParameter("entryId");
		String groups = uri.getQueryParameter("includeGroups");
		f.includeGroups = groups == null || "1".equals(groups) || "true".equals(groups);
		f.hasEmail = isOn(uri, "hasEmail");
		f.hasFolder = isOn(uri, "hasFolder");
		f.hasFaxNumber = isOn(uri, "hasFaxNum");
		f.hasIFaxNumber = isOn(uri, "hasIFaxNum");
		f.addressKind = uri.getQueryParameter("addressKind");
		f.loginUserName = uri.getQueryParameter("loginUserName");
		return f;
	}

	private static boolean isOn(Uri uri, String key) {
		String v = uri.getQueryParameter(key);
		return "1".equals(v) || "true".equals(v);
	}

	private Cursor queryEntries(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Map<String, Object>> entries = mBook.query(filterOf(uri), sortOrder);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> e : entries) {
			if (!selectionMatches(e, selection, args)) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = column(e, projection[i]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** "a = ? AND b = ?" with its arguments; an unknown form matches nothing. */
	private static boolean selectionMatches(Map<String, Object> e, String selection, String[] args) {
		if (selection == null || selection.trim().isEmpty()) {
			return true;
		}
		String[] terms = selection.split("(?i)\\s+AND\\s+");
		int arg = 0;
		for (String term : terms) {
			String[] sides = term.split("=");
			if (sides.length != 2 || !"?".equals(sides[1].trim()) || args == null || arg >= args.length) {
				return false;
			}
			Object value = column(e, sides[0].trim());
			String expected = args[arg++];
			if (value == null || !String.valueOf(value).equals(expected)) {
				return false;
			}
		}
		return true;
	}

	/** The value of a flat column: numbers, 1/0 for booleans, comma-joined lists, strings. */
	@SuppressWarnings("unchecked")
	static Object column(Map<String, Object> e, String column) {
		Object v;
		int sep = column.indexOf('_');
		if (sep < 0) {
			v = e.get(column);
		} else {
			// mailData_mailAddress, protectionData_protectionObjectData_sender...
			String[] parts = column.split("_");
			Object cur = e;
			for (int i = 0; i < parts.length && cur != null; i++) {
				if (!(cur instanceof Map)) {
					cur = null;
					break;
				}
				Map<String, Object> m = (Map<String, Object>) cur;
				if (m.containsKey(parts[i])) {
					cur = m.get(parts[i]);
				} else if (i + 1 < parts.length && m.containsKey(parts[i] + "_" + parts[i + 1])) {
					cur = m.get(parts[i] + "_" + parts[i + 1]);
					i++;
				} else {
					cur = null;
				}
			}
			v = cur;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (List<Object>) v) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(o);
			}
			return sb.toString();
		}
		return v;
	}

	private Cursor queryTags(String[] projection) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int tagId = 1; tagId <= AddressBook.TAG_NUM; tagId++) {
			List<String> ids = mBook.tagEntryIds(tagId);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String c = projection[i];
				if ("tagId".equals(c)) {
					row[i] = tagId;
				} else if ("keyDisplay".equals(c)) {
					row[i] = AddressBook.tagCaption(tagId);
				} else if ("entryNum".equals(c)) {
					row[i] = ids.size();
				} else if ("tagsEntryList_tagPriority_1".equals(c)) {
					// the device lists a tag's entries under priority 1 unless they are ranked
					row[i] = join(ids);
				} else {
					row[i] = null;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private Cursor queryGroup(Uri uri, String groupId, String[] projection) {
		List<String> members = mBook.members(groupId);
		MatrixCursor cursor = new MatrixCursor(projection);
		if (members == null) {
			return cursor;
		}
		AddressBook.Filter f = filterOf(uri);
		f.tagId = null;
		f.entryId = null;
		f.includeGroups = false;
		List<String> visible = new ArrayList<String>();
		for (Map<String, Object> e : mBook.query(f, null)) {
			String id = AddressBook.entryIdOf(e);
			if (members.contains(id)) {
				visible.add(id);
			}
		}
		// members in the group's own order
		List<String> ordered = new ArrayList<String>();
		for (String id : members) {
			if (visible.contains(id)) {
				ordered.add(id);
			}
		}
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			String c = projection[i];
			if ("groupId".equals(c)) {
				row[i] = groupId;
			} else if ("entryNum".equals(c) || "entryNumExpanded".equals(c)) {
				row[i] = ordered.size();
			} else if ("entryNumExpandedAll".equals(c)) {
				row[i] = members.size();
			} else if ("entryListExpanded".equals(c)) {
				row[i] = join(ordered);
			} else {
				row[i] = null;
			}
		}
		cursor.addRow(row);
		return cursor;
	}

	private static String join(List<String> ids) {
		if (ids.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.jp.co.velralio.addressbook";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the address book is read-only for apps");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the address book is read-only for apps");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the address book is read-only for apps");
	}
}
