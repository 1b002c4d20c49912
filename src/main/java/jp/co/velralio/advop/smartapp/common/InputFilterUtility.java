/*
 * Groups InputFilter implementations for text fields with shared index and size constants. Each
 * filter either returns the incoming source unchanged, accepting it, or returns an empty string,
 * which rejects the whole inserted chunk. None of them trims the input down to a valid part.
 */
package jp.co.velralio.advop.smartapp.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

public interface InputFilterUtility {

	// /////////////////////////////////////////////////////////////////
	// publicな公開DATA

	public static final int INPUT_FILTER_INDEX0 = 0;
	public static final int INPUT_FILTER_INDEX1 = 1;
	public static final int INPUT_FILTER_SIZE1 = 1;
	public static final int INPUT_FILTER_SIZE2 = 2;

	public static final int EMPTY_INPUT_FILTER_SIZE = 0;

	// //////////////////////////////////////////////////////////////////
	// public定義

	/**
	 * タイ語・アラビア語の入力方式での入力を無効化させるためのフィルター
	 *
	 */
	class LocaleFilter implements InputFilter {
		private static final String LOCAL_THAI = "th";
		private static final String LOCAL_ARABIC = "ar";
		private final InputMethodManager mInputMethodManager;

		public LocaleFilter(InputMethodManager manager) {
			mInputMethodManager = manager;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// The subtype is queried on every edit, so switching keyboards takes effect on the
			// next keystroke. With no subtype, the input is accepted.
			InputMethodSubtype sub = mInputMethodManager
					.getCurrentInputMethodSubtype();

			if (sub != null) {
				String locale = sub.getLocale();
				// Locales are compared by exact equality, so only the bare codes "th" and "ar"
				// block input.
				if (LOCAL_THAI.equals(locale) || LOCAL_ARABIC.equals(locale)) {
					source = "";
				}
			}
			return source;
		}
	}

	/**
	 * アラビア数字だけ入力可にします
	 *
	 */
	class NumberFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int dStart, int dEnd) {

			// The pattern allows zero digits, so an empty source, as sent on deletion, passes. One
			// non-digit anywhere rejects the whole chunk: "12a" becomes "".
			if (!source.toString().matches("\\p{Digit}*")) {
				source = "";
			}

			return source;
		}
	}

	/**
	 * アラビア数字と'.'入力可にします
	 *
	 */
	class DecimalNumberFilter implements InputFilter {
		private int mTxtLen;

		/**
		 * A length of zero or less falls back to 5. The length fixes the one position where a dot
		 * may not be inserted.
		 */
		public DecimalNumberFilter(int len) {
			if (len > 0) {
				mTxtLen = len;
			} else {
				mTxtLen = 5;
			}
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int dStart, int dEnd) {
			// Only single-character inputs are checked, and longer chunks are returned unchanged.
			if (source.length() == 1) {
				if (!source.toString().matches("\\p{Digit}*|\\.")) {
					source = "";
				} else if (source.toString().matches("\\.")) {
					// A dot is rejected at index 0, at index mTxtLen - 1 (index 4 with the default
					// of 5), or when the field already holds a dot. For example, "12" followed by
					// "." at index 2 is accepted.
					if (dStart == 0 && dEnd == 0) {
						source = "";
					} else if (dStart == mTxtLen - 1 && dEnd == mTxtLen - 1) {
						source = "";
					} else if (dest != null
							&& dest.toString() != null
							&& dest.toString().contains(".")) {
						source = "";
					}
				}
			}
			return source;
		}
	}

	/**
	 * 正規表現に一致する文字だけ有効にします。
	 *
	 */
	class OriginalFilter implements InputFilter {
		String mValidString = null;

		public OriginalFilter(String strValid) {
			mValidString = strValid;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int dstart, int dend) {

			// The whole inserted chunk must match mValidString. With "[a-z]*", typing "ab" passes
			// but "aB" is rejected.
			if (!source.toString().matches(mValidString)) {
				source = "";
			}

			return source;
		}
	}
}
