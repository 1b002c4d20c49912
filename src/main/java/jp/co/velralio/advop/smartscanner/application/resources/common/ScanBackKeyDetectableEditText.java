/*
 * Extends BackKeyDetectableEditText with input checks: a mail-address format check, byte or
 * character length checks, and clamping of numeric text to a range. setMaxLen and setMaxMin must
 * be called before isMaxLength and the limit methods. Until then mMaxLength is 0 and mMaxMin is
 * null. The checks write back through setText, either clearing invalid text or replacing it with a
 * bound, so callers see each outcome both in the return value and in the field. checkInputByte is
 * static and reads no field.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxLengthSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

public class ScanBackKeyDetectableEditText extends BackKeyDetectableEditText {

    private static final String TAG = "SS:WG:BKET";

    /**
     * Return codes of setMagLimitValue: text in range, text lowered to the maximum, or text raised
     * to the minimum (also returned when the text does not parse).
     */
    public static final int MAG_NO_LIMIT = 0;
    public static final int MAG_MAX_LIMIT = 1;
    public static final int MAG_MIN_LIMIT = 2;

    /**
     * Checked only after a MATCH_ pattern has matched, these reject a double dot, a leading or
     * trailing dot, or a dot next to the @.
     */
    private static final String[] ILLEGAL_CHARACTERS_MAIL_LIST =
            new String[] {".*\\.\\..*", "\\..*", ".*\\.", ".*\\.@.*", ".*@\\..*"};
    /**
     * The character set includes dot but not @, so text matched through
     * MATCH_CHARACTER_MAIL_AT_MARK contains exactly one @.
     */
    private static final String MATCH_CHARACTER_MAIL =
            "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\/=\\?\\^_`\\{\\|\\}~\\.]+)";
    private static final String MATCH_CHARACTER_MAIL_AT_MARK = MATCH_CHARACTER_MAIL + "@" +
            MATCH_CHARACTER_MAIL;

    private static final String ENCODEING_TYPE_SHIFT_JIS = "Shift_JIS";

    /**
     * Byte limit for isMaxLength. It stays 0 until setMaxLen is called, so before then any
     * non-empty text fails.
     */
    private int mMaxLength;
    private MaxMinSupported mMaxMin;
    private boolean mIsWide = false;

    public ScanBackKeyDetectableEditText(Context context) {
        super(context);
    }

    public ScanBackKeyDetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanBackKeyDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    // Long presses are consumed so that no default long-press action runs.
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Returns true only when the whole text matches one of the MATCH_ patterns and none of the
     * illegal ones; otherwise it clears the text. For example, "a.b@c" passes, while "a..b@c" and
     * "a.@c" are cleared. Empty text is cleared because both patterns need at least one character.
     */
    public boolean isMailFormat() {
        String text = this.getText().toString();
        if (null == text) {
            this.setText("");
            return false;
        } else if (text.matches(MATCH_CHARACTER_MAIL_AT_MARK) ||
                text.matches(MATCH_CHARACTER_MAIL)) {
            for (String illegalCharacters : ILLEGAL_CHARACTERS_MAIL_LIST) {
                if (text.matches(illegalCharacters)) {
                    this.setText("");
                    return false;
                }
            }
        } else {
            this.setText("");
            return false;
        }
        return true;
    }

    /**
     * An inputLength of 0 means no limit. Otherwise the method counts chars, or Shift_JIS bytes
     * when isCharacter is false; there a full-width character takes two bytes. With a limit of 3,
     * "aあ" measures 3 and passes, while "aああ" measures 5 and fails.
     */
    public static boolean checkInputByte(String inputValue,
            int inputLength, boolean isCharacter) {
        boolean ret = true;
        if (0 != inputLength) {
            int inputByte;
            if (isCharacter) {
                inputByte = inputValue.length();
            } else {
                try {
                    inputByte = inputValue.getBytes(ENCODEING_TYPE_SHIFT_JIS).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    inputByte = inputValue.getBytes().length;
                }

            }
            Logger.i(TAG, "inputByte:" + inputLength);
            Logger.i(TAG, "inputValue:" + inputByte);
            if (inputLength < inputByte) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Counts bytes in the platform default charset, not Shift_JIS as checkInputByte does.
     */
    public boolean isMaxLength() {
        String text = this.getText().toString();
        boolean ret = true;
        if (mMaxLength < text.getBytes().length) {
            this.setText("");
            ret = false;
        }
        return ret;
    }

    public void setMaxLen(MaxLengthSupported maxLen) {
        mMaxLength = maxLen.getMaxLength();
    }

    public void setMaxMin(MaxMinSupported maxMin) {
        mMaxMin = maxMin;
    }

    /**
     * Parses the bounds and the text as doubles. For min 25 and max 400: 500 becomes 400 with
     * MAG_MAX_LIMIT, 10 becomes 25 with MAG_MIN_LIMIT, and 100 is rewritten with MAG_NO_LIMIT.
     * Only NumberFormatException is caught, so a null mMaxMin throws.
     */
    public int setMagLimitValue() {
        int ret = MAG_NO_LIMIT;
        double maxValue;
        double minValue = 0;

        try {
            maxValue = Double.valueOf(mMaxMin.getMaxValue());
            minValue = Double.valueOf(mMaxMin.getMinValue());
            double inputValue = Double.valueOf(this.getText().toString());

            if (maxValue < inputValue) {
                ret = MAG_MAX_LIMIT;
                setMagText(maxValue);
            } else if (inputValue < minValue) {
                ret = MAG_MIN_LIMIT;
                setMagText(minValue);
            } else {
                setMagText(inputValue);
            }
        } catch (NumberFormatException e) {
            // minValue keeps 0 if either bound failed to parse; if only the text failed, it holds
            // the parsed minimum. So "abc" with min 25 becomes 25.
            ret = MAG_MIN_LIMIT;
            setMagText(minValue);
        }

        return ret;
    }

    /**
     * Integer clamp with no result value. In-range text is rewritten in canonical form, so "007"
     * becomes "7".
     */
    public void setLimitValue() {
        int maxValue;
        int minValue = 0;

        try {
            maxValue = Integer.valueOf(mMaxMin.getMaxValue());
            minValue = Integer.valueOf(mMaxMin.getMinValue());
            int inputValue = Integer.valueOf(this.getText().toString());

            if (maxValue < inputValue) {
                this.setText(String.valueOf(maxValue));
            } else if (inputValue < minValue) {
                this.setText(String.valueOf(minValue));
            } else {
                this.setText(String.valueOf(inputValue));
            }
        } catch (NumberFormatException e) {
            this.setText(String.valueOf(minValue));
        }
    }

    /**
     * Bounds go through NumberEditor.convertMM2INCH only when unitSize is "inch". Returns false
     * only when the text was already in range. unitSize must be non-null because equals is called
     * on it.
     */
    public boolean setLimitValue(String unitSize, int digit) {
        boolean ret = true;
        double maxValue;
        double minValue = 0;
        String limitValue = "";
        try {
            if (unitSize.equals("inch")) {
                maxValue =
                        Double.valueOf(NumberEditor.convertMM2INCH(mMaxMin.getMaxValue(), digit));
                minValue =
                        Double.valueOf(NumberEditor.convertMM2INCH(mMaxMin.getMinValue(), digit));
            } else {
                maxValue = Double.valueOf(mMaxMin.getMaxValue());
                minValue = Double.valueOf(mMaxMin.getMinValue());
            }
            double inputValue = Double.valueOf(this.getText().toString());
            if (maxValue < inputValue) {
                limitValue = String.valueOf(maxValue);
                this.setText(NumberEditor.insertDecimalPoint(limitValue, digit));
            } else if (inputValue < minValue) {
                limitValue = String.valueOf(minValue);
                this.setText(NumberEditor.insertDecimalPoint(limitValue, digit));
            } else {
                // In-range text still passes through insertDecimalPoint, so it ends in the same
                // form as a clamped value.
                this.setText(NumberEditor.insertDecimalPoint(this.getText().toString(), digit));
                ret = false;
            }
        } catch (NumberFormatException e) {
            limitValue = String.valueOf(minValue);
            this.setText(NumberEditor.insertDecimalPoint(limitValue, digit));
        }
        return ret;

    }

    /**
     * String.valueOf turns 400 into "400.0" before the call to insertDecimalPoint with 0 digits,
     * which is skipped when mIsWide is set.
     */
    private void setMagText(double DoubleValue) {
        String tempStr = String.valueOf(DoubleValue);
        if (!mIsWide && null != tempStr) {
            tempStr = NumberEditor.insertDecimalPoint(tempStr, 0);
        }
        this.setText(tempStr);
    }

    public void setIsWide(boolean flag) {
        mIsWide = flag;
    }
}
