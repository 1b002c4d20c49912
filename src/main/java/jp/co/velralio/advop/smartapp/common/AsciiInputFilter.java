package jp.co.velralio.advop.smartapp.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only printable ASCII (space to '~') into a field, for addresses, server names and other
 * values that the device takes in ASCII only. Other characters are dropped from the inserted text;
 * the ASCII ones around them are kept.
 */
public class AsciiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Stays null while every character so far is printable ASCII, so an all-ASCII insert is
		// kept untouched. At the first other character it is made from the ASCII run before it;
		// inserting a, é, b gives ab. An insert with no ASCII at all gives an empty builder, so
		// nothing is inserted.
		StringBuilder kept = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			boolean ascii = c >= 0x20 && c <= 0x7e;
			if (!ascii && kept == null) {
				kept = new StringBuilder(source.subSequence(start, i));
			} else if (ascii && kept != null) {
				kept.append(c);
			}
		}
		// null keeps the inserted text as it is
		return kept;
	}
}
