/*
 * Converts decimal strings between millimetres and inches, and reformats them with zero, one or
 * two decimals. Each method first turns its string into an int count of hundredths with
 * convertStr2Int, does integer arithmetic on that count, then puts a decimal point back into the
 * digits. The decimal_num argument takes NOT_DECIMAL, DECIMAL1 or DECIMAL2; other values skip the
 * formatting switch, usually leaving an empty string (null from roundUp).
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

public class NumberEditor {


	public static final int NOT_DECIMAL = 0;
	public static final int DECIMAL1 = 1;
	public static final int DECIMAL2 = 2;

	/**
	 * Parses into hundredths: "12.5" gives 1200 + 5*10 = 1250 and "12.34" gives 1234. A fraction
	 * of three or more digits is dropped, so "12.345" gives 1200. A missing or non-numeric integer
	 * part, as in ".5", throws NumberFormatException.
	 */
	public static int convertStr2Int(String str) {
		String[] _Str = str.split("\\.", 0);
		int integerpart = Integer.parseInt(_Str[0]);
		int decimalpart = 0;
		if (_Str.length > 1) {
			switch (_Str[1].length()) {
			case DECIMAL1:
				decimalpart = Integer.parseInt(_Str[1]) * 10;
				break;
			case DECIMAL2:
				decimalpart = Integer.parseInt(_Str[1]);
				break;
			default:
				break;
			}
		}
		return (integerpart * 100) + decimalpart;
	}

	/**
	 * Converts hundredths of a millimetre to inches, rounded to nearest. 25.4 mm is 2540
	 * hundredths, and adding half the divisor before dividing rounds. For "210", 21000 gives 8
	 * whole inches, (21000+127)/254 = 83 gives "8.3", and (210000+127)/254 = 827 gives "8.27".
	 * Zero or negative input returns "0".
	 */
	public static String convertMM2INCH(String size, int decimal_num) {
		int _data = convertStr2Int(size);
		StringBuilder _size = new StringBuilder();
		String _point = new String(".");
		int _inch;

		if (_data > 0) {
			switch (decimal_num) {
			case NOT_DECIMAL:
				_inch = (_data + 1270) / 2540;
				_size.append(_inch);
				break;

			case DECIMAL1:
				_inch = (_data + 127) / 254;
				_size.append(_inch);
				// Pad so there is a digit before the point: 5 tenths becomes "05", then "0.5".
				if (_size.length() == 1) {
					_size.insert(0, "0");
				}
				_size.insert(_size.length() - 1, _point);
				break;

			case DECIMAL2:
				_inch = (_data * 10 + 127) / 254;
				_size.append(_inch);

				// Pad to one integer digit plus two fraction digits, so 5 becomes "0.05" and 42
				// becomes "0.42".
				if (_size.length() == 1) {
					_size.insert(0, "00");
				} else if (_size.length() == 2) {
					_size.insert(0, "0");
				}
				_size.insert(_size.length() - 2, _point);
				break;

			default:
				break;
			}
		} else {
			_size.append("0");
		}

		return _size.toString();
	}

	/**
	 * Same conversion as convertMM2INCH, but it rounds up by adding the divisor minus one. For
	 * "210": (21000+2539)/2540 = 9, and (21000+253)/254 = 83 gives "8.3".
	 */
	public static String convertMM2INCHRoundUp(String size, int decimal_num) {
		int _data = convertStr2Int(size);
		StringBuilder _size = new StringBuilder();
		String _point = new String(".");
		int _inch;

		if (_data > 0) {
			switch (decimal_num) {
			case NOT_DECIMAL:
				_inch = (_data + 2539) / 2540;
				_size.append(_inch);
				break;

			case DECIMAL1:
				_inch = (_data + 253) / 254;
				_size.append(_inch);
				if (_size.length() == 1) {
					_size.insert(0, "0");
				}
				_size.insert(_size.length() - 1, _point);
				break;

			case DECIMAL2:
				_inch = (_data * 10 + 253) / 254;
				_size.append(_inch);

				if (_size.length() == 1) {
					_size.insert(0, "00");
				} else if (_size.length() == 2) {
					_size.insert(0, "0");
				}
				_size.insert(_size.length() - 2, _point);
				break;

			default:
				break;
			}
		} else {
			_size.append("0");
		}

		return _size.toString();
	}

	/**
	 * Converts hundredths of an inch to millimetres, truncating. "8.5" is 850, and 850*2540 =
	 * 2159000 gives 215, "215.9" or "215.90". Negative input is converted too, and only zero
	 * returns "0". The int product overflows above roughly 8454 inches.
	 */
	public static String convertINCH2MM(String size, int decimal_num) {
		int _data = convertStr2Int(size);
		StringBuilder _size = new StringBuilder();
		String _point = new String(".");
		int _mm;

		if (_data != 0) {
			switch (decimal_num) {
			case NOT_DECIMAL:
				_mm = _data * 2540 / 10000;
				_size.append(_mm);
				break;

			case DECIMAL1:
				_mm = _data * 2540 / 1000;
				_size.append(_mm);
				_size.insert(_size.length() - 1, _point);
				break;

			case DECIMAL2:
				_mm = _data * 2540 / 100;
				_size.append(_mm);
				_size.insert(_size.length() - 2, _point);
				break;

			default:
				break;
			}
		} else {
			_size.append("0");
		}

		return _size.toString();
	}

	/**
	 * Rewrites a number with the requested decimals by truncating, not rounding. "3.47" gives "3",
	 * "3.4" or "3.47", and "0.5" with DECIMAL1 pads 5 to "05", then "0.5". Zero input returns an
	 * empty string for every decimal_num.
	 */
	public static String insertDecimalPoint(String size, int decimal_num) {
		int _data = convertStr2Int(size);
		String _point = new String(".");
		StringBuffer _result = new StringBuffer();

		if (_data != 0) {
			switch (decimal_num) {
			case NOT_DECIMAL:
				return String.valueOf(_data / 100);

			case DECIMAL1:
				_data = _data / 10;
				if (_data < 10) {
					_result.append("0");
				}
				_result.append(_data);
				_result.insert(String.valueOf(_result).length() - 1, _point);
				break;

			case DECIMAL2:
				if (_data < 100) {
					_result.append("0");
				}
				_result.append(_data);
				_result.insert(String.valueOf(_result).length() - 2, _point);
				break;

			default:
				break;
			}
		}

		return new String(_result);
	}

    /**
     * Rounds half up with Math.round at the requested precision: "1.25" with DECIMAL1 becomes
     * 12.5, then 13, then "1.3". DECIMAL1 and DECIMAL2 return Double's string form, so trailing
     * zeros are lost ("1.5" with DECIMAL2 stays "1.5"). Non-numeric input throws
     * NumberFormatException.
     */
    public static String roundUp(String size, int decimal_num){
        String ret = null;
        double data = Double.valueOf(size);
       
        switch (decimal_num) {
        case NOT_DECIMAL:
            // NOT_DECIMAL goes back through insertDecimalPoint: 2.5 rounds to 3.0, "3.0" parses to
            // 300 and prints "3". A value that rounds to 0 gives an empty string.
            data = Math.round(data);
            ret = insertDecimalPoint(String.valueOf(data), NumberEditor.NOT_DECIMAL);
            break;

        case DECIMAL1:
            data = (double)(Math.round(data * 10)) / 10;
            ret = String.valueOf(data);
            break;

        case DECIMAL2:
            data = (double)(Math.round(data * 100)) / 100;
            ret = String.valueOf(data);
           
            break;

        default:
            break;
        }
       
        return ret;
    }
}
