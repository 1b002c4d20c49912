/*
 * Converts text values to entry kinds: each string in a list maps to the constant whose value
 * equals it, keeping the input's order and length.
 */
package jp.co.velralio.advop.ssdk.function.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EntryKind {

	ADDRESS("address"), SENDER("sender");

	private final String value;

	EntryKind(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private static EntryKind fromString(final String value) {

		for (EntryKind entryKind : EntryKind.values()) {
			if (entryKind.getValue().equals(value)) {
				return entryKind;
			}
		}

		// No match, including a null value, returns null.
		return null;
	}

	public static List<EntryKind> getSupportedValue(final List<String> entryKindValue) {
		final List<EntryKind> entryKind;

		if (entryKindValue == null) {
			// A null list gives an empty list that cannot be added to.
			entryKind = Collections.emptyList();

		} else {
			entryKind = new ArrayList<EntryKind>();
			for (String value : entryKindValue) {
				// An unknown string adds a null element, so ["sender", "x"] gives [SENDER, null].
				entryKind.add(EntryKind.fromString(value));
			}
		}

		return entryKind;
	}
}
