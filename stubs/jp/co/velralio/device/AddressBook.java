// Stand-in for the device's address book: the entries (users with e-mail, folder and fax
// destinations, groups), the 26 index tags, and the counters the device bumps on each change. It
// is what both the personalization provider (AddressBookProvider) and the REST address book API
// read, so a change made through one shows in the other. Entries are kept in the REST JSON shape
// (entryId, registrationNumber, keyDisplay, name, entryKind, mailData, folderData...).
package jp.co.velralio.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AddressBook {

	/** Entry kinds (entryKind). */
	public static final String KIND_ADDRESS = "address";
	public static final String KIND_GROUP = "group";

	/** Number of index tags the device has; tag 1 is "frequently used". */
	public static final int TAG_NUM = 26;

	/** Captions of the index tags 1..26. */
	private static final String[] TAG_CAPTIONS = { "Freq.", "AB", "CD", "EF", "GH", "IJK", "LMN", "OPQ",
			"RST", "UVW", "XYZ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "Title3-1", "Title3-2",
			"Title3-3", "Title3-4", "Title3-5" };

	/** Internal keys that are not part of an entry's REST form. */
	private static final String KEY_TAGS = "_tags";
	private static final String KEY_MEMBERS = "_members";

	private final List<Map<String, Object>> mEntries = new ArrayList<Map<String, Object>>();
	private int mNextNumber = 1;
	private long mAllChangeNum = 1;
	private long mGenerationNum = 1;
	private volatile Runnable mChangeListener;

	AddressBook() {
	}

	/**
	 * The address book the device starts with: five users (two of them with logins "yamada" and
	 * "suzuki" and user codes 1001 / 1002), two folders (one protected with code 1234), and one
	 * group.
	 */
	static AddressBook createDefault() {
		AddressBook book = new AddressBook();
		Map<String, Object> yamada = book.addAddress("Yamada Taro", "Yamada", "yamada@example.com", true);
		setFolder(yamada, "smb", "fileserver", "\\\\fileserver\\scan\\yamada", 445);
		setLogin(yamada, "yamada", "1001");
		Map<String, Object> suzuki = book.addAddress("Suzuki Hanako", "Suzuki", "suzuki@example.com", true);
		setLogin(suzuki, "suzuki", "1002");
		book.addAddress("Tanaka Ichiro", "Tanaka", "tanaka@example.com", true);
		book.addAddress("Brown Alice", "Brown", "alice.brown@example.com", false);
		Map<String, Object> sales = book.addFolder("Sales Folder", "Sales", "smb", "fileserver",
				"\\\\fileserver\\sales", 445);
		setProtection(sales, "1234", false, true);
		book.addFolder("FTP Archive", "Archive", "ftp", "ftp.example.com", "/scan", 21);
		book.addGroup("Sales Team", "Sales Team", Arrays.asList(entryIdOf(yamada), entryIdOf(suzuki),
				"00003"));
		book.setFrequent("00001", true);
		book.setFrequent("00005", true);
		return book;
	}

	void setChangeListener(Runnable listener) {
		mChangeListener = listener;
	}

	// =====================================================================================
	// building entries
	// =====================================================================================

	/**
	 * Registers a user entry with an e-mail address (null for none).
	 *
	 * @param sender whether the entry may be used as sender
	 * @return the entry, which may be given more data with the static setters before the change
	 *         is announced by {@link #changed()}
	 */
	public synchronized Map<String, Object> addAddress(String name, String keyDisplay, String mailAddress, boolean sender) {
		Map<String, Object> e = newEntry(name, keyDisplay, KIND_ADDRESS);
		if (mailAddress != null) {
			Map<String, Object> mail = new LinkedHashMap<String, Object>();
			mail.put("mailAddress", mailAddress);
			mail.put("sendViaSmtp", Boolean.FALSE);
			mail.put("usage", sender ? new ArrayList<String>(Arrays.asList("normal", "sender"))
					: new ArrayList<String>(Collections.singletonList("normal")));
			e.put("mailData", mail);
		}
		changedLocked();
		return e;
	}

	/** Registers a folder entry (protocol "smb", "ftp" or "ncp"). */
	public synchronized Map<String, Object> addFolder(String name, String keyDisplay, String protocol, String server,
			String path, int port) {
		Map<String, Object> e = newEntry(name, keyDisplay, KIND_ADDRESS);
		setFolder(e, protocol, server, path, port);
		changedLocked();
		return e;
	}

	/** Registers a group of the given entries. */
	public synchronized Map<String, Object> addGroup(String name, String keyDisplay, List<String> memberIds) {
		Map<String, Object> e = newEntry(name, keyDisplay, KIND_GROUP);
		e.put(KEY_MEMBERS, new ArrayList<String>(memberIds));
		changedLocked();
		return e;
	}

	/** Removes an entry (and its membership in groups). */
	public synchronized boolean remove(String entryId) {
		Map<String, Object> e = find(entryId);
		if (e == null) {
			return false;
		}
		mEntries.remove(e);
		for (Map<String, Object> g : mEntries) {
			List<String> members = membersOf(g);
			if (members != null) {
				members.remove(entryId);
			}
		}
		changedLocked();
		return true;
	}

	/** Puts the entry in or out of the "frequently used" tag. */
	public synchronized void setFrequent(String entryId, boolean frequent) {
		Map<String, Object> e = find(entryId);
		if (e == null) {
			return;
		}
		List<Integer> tags = tagsOf(e);
		tags.remove(Integer.valueOf(1));
		if (frequent) {
			tags.add(0, 1);
		}
		changedLocked();
	}

	/** Announces a change made with the static setters (bumps the change counters, tells observers). */
	public void changed() {
		synchronized (this) {
			changedLocked();
		}
	}

	public static void setFolder(Map<String, Object> e, String protocol, String server, String path, int port) {
		Map<String, Object> folder = new LinkedHashMap<String, Object>();
		// the device names the protocol in capitals ("SMB", "FTP", "NCP"), as the apps compare it
		folder.put("protocolType", protocol.toUpperCase(java.util.Locale.ROOT));
		folder.put("serverName", server);
		folder.put("path", path);
		folder.put("portNumber", port);
		folder.put("japaneseCharCode", "us_ascii");
		folder.put("connectionType", "ipv4");
		e.put("folderData", folder);
		Map<String, Object> auth = new LinkedHashMap<String, Object>();
		auth.put("folderSelect", Boolean.TRUE);
		auth.put("loginUserName", "scanuser");
		e.put("folderAuthData", auth);
	}

	/** Gives the entry the device login name and user code of its user. */
	public static void setLogin(Map<String, Object> e, String loginName, String userCode) {
		Map<String, Object> uc = new LinkedHashMap<String, Object>();
		uc.put("loginUserName", loginName);
		if (userCode != null) {
			uc.put("userCode", userCode);
		}
		e.put("userCodeData", uc);
	}

	/** Protects the entry with a code, for use as sender and / or as folder destination. */
	public static void setProtection(Map<String, Object> e, String code, boolean sender, boolean folder) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("protectionCode", code);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("sender", sender);
		o.put("folderDestination", folder);
		p.put("protectionObjectData", o);
		e.put("protectionData", p);
	}

	private Map<String, Object> newEntry(String name, String keyDisplay, String kind) {
		int number = mNextNumber++;
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("entryId", String.format(Locale.ENGLISH, "%05d", number));
		e.put("registrationNumber", number);
		e.put("keyDisplay", keyDisplay);
		e.put("name", name);
		e.put("phoneticName", name);
		e.put("entryKind", new ArrayList<String>(Collections.singletonList(kind)));
		e.put("lockOut", Boolean.FALSE);
		e.put("selectLine", "");
		Map<String, Object> cert = new LinkedHashMap<String, Object>();
		cert.put("encryption", "off");
		e.put("certificateData", cert);
		List<Integer> tags = new ArrayList<Integer>();
		tags.add(letterTag(keyDisplay));
		e.put(KEY_TAGS, tags);
		mEntries.add(e);
		return e;
	}

	private void changedLocked() {
		mAllChangeNum++;
		mGenerationNum++;
		Runnable l = mChangeListener;
		if (l != null) {
			l.run();
		}
	}

	/** The index tag of a key display's first letter (2 "AB" ... 11 "XYZ"), 12 for others. */
	static int letterTag(String keyDisplay) {
		if (keyDisplay == null || keyDisplay.isEmpty()) {
			return 12;
		}
		char c = Character.toUpperCase(keyDisplay.charAt(0));
		for (int tag = 2; tag <= 11; tag++) {
			if (TAG_CAPTIONS[tag - 1].indexOf(c) >= 0) {
				return tag;
			}
		}
		return 12;
	}

	// =====================================================================================
	// reading
	// =====================================================================================

	/** Copies of all entries in registration order, in REST form. */
	public synchronized List<Map<String, Object>> entries() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : mEntries) {
			list.add(restForm(e));
		}
		return list;
	}

	/** A copy of the entry in REST form, or null. */
	public synchronized Map<String, Object> entry(String entryId) {
		Map<String, Object> e = find(entryId);
		return e == null ? null : restForm(e);
	}

	public synchronized String allChangeNum() {
		return String.valueOf(mAllChangeNum);
	}

	public synchronized String generationNum() {
		return String.valueOf(mGenerationNum);
	}

	/** Ids of the entries of a tag, in registration order. */
	public synchronized List<String> tagEntryIds(int tagId) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> e : mEntries) {
			if (tagsOf(e).contains(tagId)) {
				ids.add(entryIdOf(e));
			}
		}
		return ids;
	}

	public static String tagCaption(int tagId) {
		return TAG_CAPTIONS[tagId - 1];
	}

	/** Member ids of a group entry, or null when it is not a group. */
	public synchronized List<String> members(String groupId) {
		Map<String, Object> g = find(groupId);
		List<String> m = g == null ? null : membersOf(g);
		return m == null ? null : new ArrayList<String>(m);
	}

	/**
	 * Entries matching a filter, in REST form.
	 *
	 * @param f the filter
	 * @param sortOrder "column ASC|DESC, ..." or null for registration order
	 */
	public synchronized List<Map<String, Object>> query(Filter f, String sortOrder) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : mEntries) {
			if (matches(e, f)) {
				list.add(restForm(e));
			}
		}
		sort(list, sortOrder);
		return list;
	}

	/** Filter of the entries to read. Unset fields do not filter. */
	public static final class Filter {
		public String entryId;
		public Integer tagId;
		/** Whether groups are listed. */
		public boolean includeGroups = true;
		public boolean hasEmail;
		public boolean hasFolder;
		public boolean hasFaxNumber;
		public boolean hasIFaxNumber;
		/** "sender": only entries that may be senders; "address": destinations. */
		public String addressKind;
		/** The login user name of the entry's user. */
		public String loginUserName;
		/** Search conditions (REST searchConditions), all of which must match. */
		public List<Map<String, Object>> conditions;
	}

	private boolean matches(Map<String, Object> e, Filter f) {
		if (f == null) {
			return true;
		}
		if (f.entryId != null && !f.entryId.equals(entryIdOf(e))) {
			return false;
		}
		if (f.tagId != null && !tagsOf(e).contains(f.tagId)) {
			return false;
		}
		boolean group = isGroup(e);
		if (group && !f.includeGroups) {
			return false;
		}
		if (f.loginUserName != null && !f.loginUserName.equals(loginNameOf(e))) {
			return false;
		}
		if (group) {
			// a group shows when one of its members has what is asked for
			boolean any = false;
			for (String id : membersOf(e)) {
				Map<String, Object> m = find(id);
				if (m != null && !isGroup(m) && destinationMatches(m, f)) {
					any = true;
					break;
				}
			}
			if (!any) {
				return false;
			}
			if ("sender".equals(f.addressKind)) {
				return false;
			}
		} else {
			if (!destinationMatches(e, f)) {
				return false;
			}
			if ("sender".equals(f.addressKind) && !isSender(e)) {
				return false;
			}
		}
		if (f.conditions != null) {
			for (Map<String, Object> c : f.conditions) {
				if (!conditionMatches(e, c)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean destinationMatches(Map<String, Object> e, Filter f) {
		if (f.hasEmail && mailAddressOf(e) == null) {
			return false;
		}
		if (f.hasFolder && e.get("folderData") == null) {
			return false;
		}
		if (f.hasFaxNumber && faxNumberOf(e) == null) {
			return false;
		}
		if (f.hasIFaxNumber && mailAddressOf(e) == null) {
			return false;
		}
		return true;
	}

	/**
	 * One search condition: searchItem (name, phoneticName, mailAddressPc, folderNameOrPath,
	 * registrationNumber, faxNumber), matchMethod (beginningWord, endWord, exactMatch,
	 * includeOneWord, excludeWords, fuzzySearch), matchOption (ignoreCase, excludeWords), searchData.
	 */
	@SuppressWarnings("unchecked")
	private boolean conditionMatches(Map<String, Object> e, Map<String, Object> c) {
		String item = (String) c.get("searchItem");
		String method = (String) c.get("matchMethod");
		Object data = c.get("searchData");
		String word = data == null ? "" : String.valueOf(data);
		List<String> options = (List<String>) c.get("matchOption");
		boolean ignoreCase = options != null && options.contains("ignoreCase");
		boolean exclude = "excludeWords".equals(method) || (options != null && options.contains("excludeWords"));
		List<String> values = new ArrayList<String>();
		if ("name".equals(item)) {
			values.add((String) e.get("name"));
			values.add((String) e.get("keyDisplay"));
		} else if ("phoneticName".equals(item)) {
			values.add((String) e.get("phoneticName"));
			values.add((String) e.get("keyDisplay"));
		} else if ("mailAddressPc".equals(item) || "mailAddress".equals(item)) {
			values.add(mailAddressOf(e));
		} else if ("folderNameOrPath".equals(item)) {
			Map<String, Object> folder = (Map<String, Object>) e.get("folderData");
			if (folder != null) {
				values.add((String) e.get("name"));
				values.add((String) folder.get("path"));
			}
		} else if ("registrationNumber".equals(item)) {
			values.add(String.valueOf(e.get("registrationNumber")));
			try {
				// "00001" and "1" name the same number
				return !exclude && Integer.parseInt(word.trim()) == ((Integer) e.get("registrationNumber"));
			} catch (NumberFormatException ex) {
				return false;
			}
		} else if ("faxNumber".equals(item)) {
			values.add(faxNumberOf(e));
		} else {
			return false;
		}
		boolean found = false;
		for (String v : values) {
			if (v != null && textMatches(v, word, method, ignoreCase)) {
				found = true;
				break;
			}
		}
		return exclude ? !found : found;
	}

	/** Whether a value matches a search word by the match method (includeOneWord when unknown). */
	public static boolean textMatches(String value, String word, String method, boolean ignoreCase) {
		String v = ignoreCase ? value.toLowerCase(Locale.ENGLISH) : value;
		String w = ignoreCase ? word.toLowerCase(Locale.ENGLISH) : word;
		if ("beginningWord".equals(method)) {
			return v.startsWith(w);
		} else if ("endWord".equals(method)) {
			return v.endsWith(w);
		} else if ("exactMatch".equals(method)) {
			return v.equals(w);
		} else if ("fuzzySearch".equals(method)) {
			return v.replace(" ", "").contains(w.replace(" ", ""));
		}
		// includeOneWord (and excludeWords, negated by the caller): any of the blank-separated words
		for (String part : w.trim().split("\\s+")) {
			if (!part.isEmpty() && v.contains(part)) {
				return true;
			}
		}
		return w.trim().isEmpty();
	}

	private static void sort(List<Map<String, Object>> list, String sortOrder) {
		if (sortOrder == null || sortOrder.trim().isEmpty()) {
			return;
		}
		final List<String[]> keys = new ArrayList<String[]>();
		for (String part : sortOrder.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words.length > 0 && !words[0].isEmpty()) {
				keys.add(new String[] { words[0], words.length > 1 ? words[1].toUpperCase(Locale.ENGLISH) : "ASC" });
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (String[] key : keys) {
					Object va = a.get(key[0]);
					Object vb = b.get(key[0]);
					int r;
					if (va == null || vb == null) {
						r = (va == null ? 0 : 1) - (vb == null ? 0 : 1);
					} else if (va instanceof String && vb instanceof String) {
						r = ((String) va).compareToIgnoreCase((String) vb);
					} else {
						r = ((Comparable) va).compareTo(vb);
					}
					if (r != 0) {
						return "DESC".equals(key[1]) ? -r : r;
					}
				}
				return 0;
			}
		});
	}

	private Map<String, Object> find(String entryId) {
		for (Map<String, Object> e : mEntries) {
			if (entryIdOf(e).equals(entryId)) {
				return e;
			}
		}
		return null;
	}

	/** The entry without the internal keys; groups list their members as entryList. */
	private Map<String, Object> restForm(Map<String, Object> e) {
		Map<String, Object> copy = deepCopy(e);
		copy.remove(KEY_TAGS);
		Object members = copy.remove(KEY_MEMBERS);
		if (members != null) {
			copy.put("entryList", members);
			copy.put("entryNum", ((List<?>) members).size());
			copy.put("entryNumAll", ((List<?>) members).size());
			copy.put("entryNumAcl", ((List<?>) members).size());
		}
		// the device answers every data block, empty when the entry has none (the apps read them
		// without looking for null)
		for (String block : DATA_BLOCKS) {
			if (!copy.containsKey(block)) {
				copy.put(block, new LinkedHashMap<String, Object>());
			}
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> protection = (Map<String, Object>) copy.get("protectionData");
		if (!protection.containsKey("protectionObjectData")) {
			protection.put("protectionObjectData", new LinkedHashMap<String, Object>());
		}
		return copy;
	}

	/** The data blocks of an entry's REST form. */
	private static final String[] DATA_BLOCKS = { "mailData", "faxData", "folderData", "protectionData",
			"certificateData", "folderAuthData", "userCodeData" };

	@SuppressWarnings("unchecked")
	static Map<String, Object> deepCopy(Map<String, Object> map) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> en : map.entrySet()) {
			Object v = en.getValue();
			if (v instanceof Map) {
				v = deepCopy((Map<String, Object>) v);
			} else if (v instanceof List) {
				v = new ArrayList<Object>((List<Object>) v);
			}
			copy.put(en.getKey(), v);
		}
		return copy;
	}

	// =====================================================================================
	// field helpers (work on stored and REST forms alike)
	// =====================================================================================

	static String entryIdOf(Map<String, Object> e) {
		return (String) e.get("entryId");
	}

	/** Whether an entry (stored or REST form) is a group. */
	@SuppressWarnings("unchecked")
	public static boolean isGroup(Map<String, Object> e) {
		List<String> kinds = (List<String>) e.get("entryKind");
		return kinds != null && kinds.contains(KIND_GROUP);
	}

	@SuppressWarnings("unchecked")
	static List<Integer> tagsOf(Map<String, Object> e) {
		return (List<Integer>) e.get(KEY_TAGS);
	}

	@SuppressWarnings("unchecked")
	static List<String> membersOf(Map<String, Object> e) {
		return (List<String>) e.get(KEY_MEMBERS);
	}

	@SuppressWarnings("unchecked")
	static String mailAddressOf(Map<String, Object> e) {
		Map<String, Object> mail = (Map<String, Object>) e.get("mailData");
		return mail == null ? null : (String) mail.get("mailAddress");
	}

	@SuppressWarnings("unchecked")
	static String faxNumberOf(Map<String, Object> e) {
		Map<String, Object> fax = (Map<String, Object>) e.get("faxData");
		return fax == null ? null : (String) fax.get("faxNumber");
	}

	@SuppressWarnings("unchecked")
	static boolean isSender(Map<String, Object> e) {
		Map<String, Object> mail = (Map<String, Object>) e.get("mailData");
		List<String> usage = mail == null ? null : (List<String>) mail.get("usage");
		return usage != null && usage.contains("sender");
	}

	/** The device login name of the entry's user, or null. */
	@SuppressWarnings("unchecked")
	public static String loginNameOf(Map<String, Object> e) {
		Map<String, Object> uc = (Map<String, Object>) e.get("userCodeData");
		return uc == null ? null : (String) uc.get("loginUserName");
	}

	/** The user code of the entry's user, or null. */
	@SuppressWarnings("unchecked")
	public static String userCodeOf(Map<String, Object> e) {
		Map<String, Object> uc = (Map<String, Object>) e.get("userCodeData");
		return uc == null ? null : (String) uc.get("userCode");
	}
}
