package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * NoWordWrapTextView prevents naturally wrapping words.
 * If TextView cannot display whole text on one line, NoWordWrapTextView divided text into multiple lines.
 * If the number of line exceeds TextView's max line, NoWordWrapTextView shows text to max line.
 */
public class NoWordWrapTextView extends TextView{

	private CharSequence mCharsequence;
	private StringBuilder mStringBuilder;

	public NoWordWrapTextView(Context context) {
		super(context);
	}

	public NoWordWrapTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NoWordWrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Splits text at any character, not only at word gaps, so that each line fits the content
	 * width. Past maxLines the text is cut and an ellipsis is added. Returns null for null input.
	 */
	private StringBuilder makeWrappedText(CharSequence charSequence) {

		if (charSequence != null) {
			mStringBuilder = new StringBuilder();
			int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

			int start = 0;
			int end = 0;
			// Offset just after the last character that has a visible width
			int candidate = 0;
			String text_ellipsis = "\u2026";
			int width_ellipsis = (int) Layout.getDesiredWidth(text_ellipsis, getPaint());
			int line = 1;
			int maxlines;
			// Before API 14 getMaxLines is not available, so the line count has no limit.
			if (Build.VERSION.SDK_INT <= 13) {
				maxlines = Integer.MAX_VALUE;
			} else  {
				maxlines = getMaxLines();
			}
			for (end = start; end < charSequence.length(); end++ ) {

				int drawWidth;
				if (line == maxlines) {
					// If this line is last, width is shorten by ellipsize
					drawWidth = width - width_ellipsis;
				} else {
					// Normal line length
					drawWidth = width;
				}

				int lineWidth = (int) Layout.getDesiredWidth(charSequence, start, end + 1, getPaint());
				// Characters with zero width never exceed the line and never move candidate, so
				// they stay attached to the text before them.
				if (lineWidth != 0) {
					if (lineWidth > drawWidth) {
						if (line != 1) {
							mStringBuilder.append("\n");
						}
						mStringBuilder.append(charSequence.subSequence(start, candidate));
						// end is always less than the length inside the loop, so this test only
						// checks for the last line.
						if (line == maxlines && end < charSequence.length()) {
							mStringBuilder.append(text_ellipsis);
							break;
						}

						// If max line is not exceeded, cut charSequence at the candidate offset, and continue to divide.
						start = candidate;
						line++;
					}
					candidate = end + 1;
				}
			}
			// Not reached after an ellipsis break, because end then stays below the length.
			if (end == charSequence.length()) {
				// If processing reaches to end of string, show remain charSequence.
				if (line != 1) {
					mStringBuilder.append("\n");
				}
				mStringBuilder.append(charSequence.subSequence(start, end));
			}

			return mStringBuilder;
		}
		return null;
	}

	public void setTextWithWrap(CharSequence charSequence) {
		mCharsequence = charSequence;

		// Width is 0 before the first layout, so wrapping waits for onLayout. A null builder marks
		// that it is still pending.
		if (getWidth() != 0) {
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		} else {
			// Calculated text in onLayout method.
			mStringBuilder = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mCharsequence != null && mStringBuilder == null) {
			// Set text to TextView after calculation.
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		}
	}

	@Override
	public CharSequence getText() {
		// Returns the text as it was before wrapping, not the text shown with line breaks. It is
		// null unless setTextWithWrap was called.
		return mCharsequence;
	}

}
