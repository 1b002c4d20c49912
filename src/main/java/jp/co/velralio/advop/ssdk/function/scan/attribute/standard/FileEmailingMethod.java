/*
 * Scan request attribute "file_emailing_method" with three constants, each carrying the string
 * used as its value. getSupportedValue turns a list of such strings into constants through a
 * lookup map built on first use. Strings that match no constant are dropped.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum FileEmailingMethod implements ScanRequestAttribute {

	ATTACH_TO_EMAIL("attach_to_email"),
	SEND_URL_LINK("send_url_link"),
	AUTO_DETECT("auto_detect");

	private final String fileEmailingMethod;
	private static final String FILE_EMAILING_METHOD = "file_emailing_method";

	FileEmailingMethod(String method) {
		this.fileEmailingMethod = method;
	}

	@Override
	public Class<?> getCategory() {
		return FileEmailingMethod.class;
	}

	@Override
	public String getName() {
		return FILE_EMAILING_METHOD;
	}

	@Override
	public Object getValue() {
		return fileEmailingMethod;
	}

	/**
	 * Filled on first use by getDirectory. Because the field is volatile, a map assigned by one
	 * thread is seen fully built by other threads.
	 */
	private static volatile Map<String, FileEmailingMethod> directory = null;

	private static Map<String, FileEmailingMethod> getDirectory() {
		// Two threads may both see null and each build a map. Both maps hold the same entries, so
		// whichever assignment remains gives the same lookups.
		if (directory == null) {
			Map<String, FileEmailingMethod> d = new HashMap<String, FileEmailingMethod>();
			for (FileEmailingMethod method : values()) {
				d.put(method.getValue().toString(), method);
			}
			directory = d;
		}
		return directory;
	}

	/**
	 * Matches exactly and is case-sensitive. Unknown strings and null return null.
	 */
	private static FileEmailingMethod fromString(String value) {
		return getDirectory().get(value);
	}

	/**
	 * Null input gives an immutable empty list. Otherwise order is kept and unmatched entries are
	 * skipped: ["send_url_link", "fax", "auto_detect"] gives [SEND_URL_LINK, AUTO_DETECT].
	 */
	public static List<FileEmailingMethod> getSupportedValue(
			List<String> values) {
		List<FileEmailingMethod> list;
		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<FileEmailingMethod>();
			for (String value : values) {
				FileEmailingMethod method = fromString(value);
				if (method != null) {
					list.add(method);
				}
			}
		}
		return list;
	}
}
