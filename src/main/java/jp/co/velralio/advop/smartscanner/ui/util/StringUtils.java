/*
 * Text helpers for input fields. A weighted length counts printable ASCII, space through tilde, as
 * 1 and every other char as 2; isOverLength and the byte mode of changeLimitValue use the same
 * rule, so a truncated string always passes the matching length check. Other helpers test for
 * printable ASCII only, strip the IME composing run from an Editable, and swap line-breakable
 * characters for non-breaking ones.
 */
package jp.co.velralio.advop.smartscanner.ui.util;

import android.text.Editable;
import android.text.Spanned;

public class StringUtils {

    /**
     * Is Over Length ?
     *
     * @param value
     *            value
     * @param len
     *            input
     * @return Over Length : true
     */
    public static boolean isOverLength(String value, int len) {
        // Over only when the weighted length exceeds len; "ab日" weighs 4, so len 4 gives false and
        // len 3 gives true.
        return len < getByteLength(value);
    }

    /**
     * Length
     * 
     * @param value
     *            value
     * @return Length
     */
    public static int getByteLength(String value) {
        int length = 0;
        if (value != null){
            for(int i=0;i<value.length();i++){
                // Tabs, newlines and other control chars also count 2, and a surrogate pair counts
                // 4 since each half is a char.
                if (value.charAt(i)>=' ' && '~'>=value.charAt(i)){
                    length++;
                } else {
                    length += 2;
                }
            }
        }
        return length;
    }

    /**
     * Is ASCII ?
     * 
     * @param value
     *            value
     * @return Only ASCII : true
     */
    public static boolean isAsciiStrings(String value) {
        // null gives false, while an empty string gives true because the loop never runs.
        boolean result = false;
        if (value != null){
            result = true;
            for(int i=0;i<value.length();i++){
                if (value.charAt(i)>=' ' && '~'>=value.charAt(i)){
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static String getFixedString(Editable ed, int currStart) {
        String tmpString = null;
        int startPos = ed.length();
        int endPos = ed.length();

        int ii;
        boolean flgFixedString;
        // Finds the first index at or after currStart covered by a span flagged SPAN_COMPOSING;
        // text before currStart is never examined and is always kept.
        for (ii = currStart; ii < ed.length(); ii++) {
            flgFixedString = true;
            Object[] spans = ed.getSpans(ii, ii + 1, Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    if ((ed.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                        flgFixedString = false;
                        break;
                    }
                }
            }
            if (!flgFixedString) {
                startPos = ii;
                break;
            }
        }

        int jj;
        // From the composing start, finds the first index that is no longer composing, ending the
        // run.
        for (jj = startPos; jj < ed.length(); jj++) {
            flgFixedString = true;
            Object[] spans = ed.getSpans(jj, jj + 1, Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    if ((ed.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                        flgFixedString = false;
                        break;
                    }
                }
            }
            if (flgFixedString) {
                endPos = jj;
                break;
            }
        }
        tmpString = "";
        // Returns the text with that one composing run cut out: for abXYc with XY composing and
        // currStart 0, start is 2 and end is 4, giving abc. With no composing text, start and end
        // equal the length and the whole text is returned.
        if (startPos > 0) {
            tmpString += "" + ed.subSequence(0, startPos);
            if (endPos < ed.length()) {
                tmpString += "" + ed.subSequence(endPos, ed.length());
            }
        } else {
            if (endPos < ed.length()) {
                tmpString += "" + ed.subSequence(endPos, ed.length());
            }
        }

        return tmpString;
    }

    /**
     * @param inputStr
     *            入力文字列
     * @return スペースやハイフン、スラッシュに対してはWordWrapされないようにしたもの
     */
    public static String getUnwrappedString(String inputStr) {
        // Every input char is followed by U+FEFF, so the output is twice as long; '/' becomes
        // U+2044, '-' U+2011 and ' ' U+00A0, and null yields an empty string.
        String ret = "";
        if (inputStr == null) {
            return ret;
        } else {
            for (int i = 0; i < inputStr.length(); i++) {
                switch (inputStr.charAt(i)) {
                case '/':
                    ret = ret + '\u2044';
                    break;
                case '-':
                    ret = ret + '\u2011';
                    break;
                case ' ':
                    ret = ret + '\u00A0';
                    break;
                default:
                    ret = ret + inputStr.charAt(i);
                    break;
                }
                ret = ret + '\uFEFF';
            }
            return ret;
        }
    }

    /**
     * <p>change</p>
     * @param data Input value
     * @param maxValue Max upper limit
     * @param isLength true: count characters, false: count bytes
     * @return data Input value is corrected
     */
    public static String changeLimitValue(String data, int maxValue, boolean isLength) {
        int i = 0;
        int wordLen = 0;

        // Character mode keeps the first maxValue chars; the loop cuts when its index reaches
        // maxValue.
        if (isLength) {
            for (i = 0; i < data.length(); i++) {
                if (maxValue <= i) {
                    data = data.substring(0, i);
                    break;
                }
            }

        } else {
            // Byte mode cuts just before the char that pushes the weighted length past maxValue:
            // for abc日 with maxValue 4, the running weights are 1, 2, 3 and then 5, so the cut at
            // index 3 leaves abc.
            for (i = 0; i < data.length(); i++) {
                wordLen += (data.charAt(i) >= ' ' && '~' >= data.charAt(i)) ? 1 : 2;
                if (maxValue < wordLen) {
                    data = data.substring(0, i);
                    break;
                }
            }
        }
        return data;
    }


}
