/*
 * Turns timestamps into a pair of display strings, date first and time second, laid out by the
 * destination given at construction: "north_america", a member of DEST_EU, or anything else. RFC
 * 3339 text is cut to its seconds, parsed as UTC by android.text.format.Time and printed in UTC,
 * so the wall clock written in the text is shown unchanged whatever its offset. Epoch milliseconds
 * go through getTimeFromUTC and print in the device's default zone. Where a layout names the month
 * or AM/PM, a literal '%' in the SimpleDateFormat pattern is replaced by a string resource taken
 * from a table chosen by the caller's type constant.
 */
package jp.co.velralio.advop.smartscanner.ui.util;

import android.content.res.Resources;
import android.text.format.Time;
import android.util.Pair;
import android.util.TimeFormatException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velralio.advop.smartscanner.R;

public class DateUtil {

    /**
     * Destinations in this set get day-first layouts with a month name; membership is an exact,
     * case-sensitive match, and null or unknown destinations fall to the numeric layouts.
     */
    static final Set<String> DEST_EU = new HashSet<>(Arrays.asList("europe", "asia"));

    /**
     * Selectors for getMonthNameTable; any other value falls back to the 18 table.
     */
    public static final int MONTH_TYPE_18_SIZE = 1;
    public static final int MONTH_TYPE_20_SIZE = 2;
    public static final int MONTH_TYPE_24_SIZE = 3;

    /**
     * Selectors for getAmPmNameTable; any other value falls back to the 18 table.
     */
    public static final int AMPM_TYPE_18_SIZE = 1;
    public static final int AMPM_TYPE_20_SIZE = 2;
    public static final int AMPM_TYPE_24_SIZE = 3;

    /**
     * Source of the month and AM/PM strings; this field and the destination are fixed at
     * construction.
     */
    final Resources mResouce;
    final String mDestination;

    public DateUtil(Resources resouce, String destination){
        this.mDestination = destination;
        this.mResouce = resouce;
    }

    /**
     * Month name resource ids in calendar order, index 0 for January to 11 for December; both
     * Time.month and the MM digits minus one index into these tables.
     */
    final int[] MONTH_NAME_24_SIZE = {
        R.string.txid_scmn_t_jan_24,R.string.txid_scmn_t_feb_24,R.string.txid_scmn_t_mar_24,
        R.string.txid_scmn_t_apr_24,R.string.txid_scmn_t_may_24,R.string.txid_scmn_t_jun_24,
        R.string.txid_scmn_t_jul_24,R.string.txid_scmn_t_aug_24,R.string.txid_scmn_t_sep_24,
        R.string.txid_scmn_t_oct_24,R.string.txid_scmn_t_nov_24,R.string.txid_scmn_t_dec_24
        };
    final int[] MONTH_NAME_20_SIZE = {
        R.string.txid_scmn_t_jan_20,R.string.txid_scmn_t_feb_20,R.string.txid_scmn_t_mar_20,
        R.string.txid_scmn_t_apr_20,R.string.txid_scmn_t_may_20,R.string.txid_scmn_t_jun_20,
        R.string.txid_scmn_t_jul_20,R.string.txid_scmn_t_aug_20,R.string.txid_scmn_t_sep_20,
        R.string.txid_scmn_t_oct_20,R.string.txid_scmn_t_nov_20,R.string.txid_scmn_t_dec_20
        };
    final int[] MONTH_NAME_18_SIZE = {
        R.string.txid_scmn_t_jan_18,R.string.txid_scmn_t_feb_18,R.string.txid_scmn_t_mar_18,
        R.string.txid_scmn_t_apr_18,R.string.txid_scmn_t_may_18,R.string.txid_scmn_t_jun_18,
        R.string.txid_scmn_t_jul_18,R.string.txid_scmn_t_aug_18,R.string.txid_scmn_t_sep_18,
        R.string.txid_scmn_t_oct_18,R.string.txid_scmn_t_nov_18,R.string.txid_scmn_t_dec_18
        };

    /**
     * Index 0 is used when the hour is below 12 and index 1 otherwise.
     */
    final int[] AMPM_NAME_18_SIZE = {
        R.string.txid_scmn_t_am_18,R.string.txid_scmn_t_pm_18
    };

    final int[] AMPM_NAME_20_SIZE = {
        R.string.txid_scmn_t_am_20,R.string.txid_scmn_t_pm_20
    };

    final int[] AMPM_NAME_24_SIZE = {
        R.string.txid_scmn_t_am_24,R.string.txid_scmn_t_pm_24
    };

    /**
     * Unknown values keep the 18 table assigned before the switch.
     */
    private int[] getMonthNameTable(int monthType) {
        int[] ret = MONTH_NAME_18_SIZE;
        switch (monthType) {
        case MONTH_TYPE_18_SIZE:
            ret = MONTH_NAME_18_SIZE;
            break;
        case MONTH_TYPE_20_SIZE:
            ret = MONTH_NAME_20_SIZE;
            break;
        case MONTH_TYPE_24_SIZE:
            ret = MONTH_NAME_24_SIZE;
            break;
        default:
            break;
        }
        return ret;
    }

    private int[] getAmPmNameTable(int ampmType) {
        int[] ret = AMPM_NAME_18_SIZE;
        switch (ampmType) {
        case AMPM_TYPE_18_SIZE:
            ret = AMPM_NAME_18_SIZE;
            break;
        case AMPM_TYPE_20_SIZE:
            ret = AMPM_NAME_20_SIZE;
            break;
        case AMPM_TYPE_24_SIZE:
            ret = AMPM_NAME_24_SIZE;
            break;
        default:
            break;
        }
        return ret;
    }

    public Pair<String, String> getTimeFromRFC3339(String time, int monthType, int ampmType) {
        // Keeps date and time up to seconds and adds a zero fraction and Z, so
        // 2021-03-05T14:07:09+09:00 becomes 2021-03-05T14:07:09.000Z and the offset is dropped;
        // input shorter than 19 characters makes substring throw.
        time = time.substring(0, 19);
        time += ".000Z";

        Time t = new Time();
        String timeDate = null, timeTime = null;
        long timeInMillis = 0;

        try {
            t.parse3339(time);
        } catch (TimeFormatException e) {
            // A parse failure yields a pair of empty strings instead of an exception.
            e.printStackTrace();
            return Pair.create("", "");
        }

        if ("north_america".equals(mDestination)) {
            {
                // AM/PM follows the parsed UTC hour, so 14:07 picks table[1].
                int[] table = getAmPmNameTable(ampmType);
                String ampm = mResouce.getString(t.hour < 12 ? table[0] : table[1]);
                String dateFormat;
                // hh prints the 12-hour clock and '%' is copied literally for the later replace,
                // so 14:07 shows as 02:07, a space, then the PM string.
                String dateTimeTime = "hh:mm %";
                String currentLang = Locale.getDefault().toString();
                // Japanese is matched by language alone, Chinese only when the whole default
                // locale equals zh_TW or zh_CN; these get numeric month/day, other locales the
                // month name then the day, such as Mar 05.
                if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ||
                        Locale.TRADITIONAL_CHINESE.toString().equals(currentLang) ||
                        Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
                    dateFormat = "MM/dd";
                } else {
                    dateFormat = "% dd";
                }
                // normalize(false) returns the parsed instant in milliseconds; because it was
                // parsed as UTC and formatToUTCTime prints in UTC, the digits match the input
                // text.
                timeInMillis = t.normalize(false);
                int[] monthTable = getMonthNameTable(monthType);
                timeDate = formatToUTCTime(dateFormat, timeInMillis);
                // Time.month is 0-based, so March (2) reads table entry 2; for MM/dd there is no
                // '%' and the replace leaves the text as it is.
                timeDate = timeDate.replace("%", mResouce.getString(monthTable[t.month]));
                timeTime = formatToUTCTime(dateTimeTime, timeInMillis)
                        .replace("%", ampm);
            }
        } else {
            // Defaults for destinations that are neither North American nor in DEST_EU; kk counts
            // hours 1 to 24, so 00:30 prints as 24:30.
            String dateFormat = "MM/dd";
            String timeDateTime = "kk:mm";
            if (DEST_EU.contains(mDestination)) {
                String currentLang = Locale.getDefault().toString();
                if(Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ||
                        Locale.TRADITIONAL_CHINESE.toString().equals(currentLang) ||
                        Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)){
                    // Japanese or Chinese locales get numeric day/month; others get the day then
                    // the month name, such as 05 Mar.
                    dateFormat = "dd/MM";
                } else {
                    dateFormat = "dd %";
                }
            }
            timeInMillis = t.normalize(false);
            // Only the EU layouts can carry a '%', so only they need the month name lookup.
            if (DEST_EU.contains(mDestination)) {
                int[] monthTable = getMonthNameTable(monthType);
                timeDate = formatToUTCTime(dateFormat, timeInMillis);
                timeDate = timeDate.replace("%", mResouce.getString(monthTable[t.month]));
            } else {
                timeDate = formatToUTCTime(dateFormat, timeInMillis);
            }
            timeTime = formatToUTCTime(timeDateTime, timeInMillis);
        }

        return Pair.create(timeDate, timeTime);
    }

    /**
     * Returns the same pair as getTimeFromRFC3339, with the year joined to the date in the
     * destination's order.
     */
    public Pair<String, String> getTimeFromRFC3339AddYear(String time, int monthType, int ampmType) {

        // The first four characters serve as the year when parsing fails; on success they are
        // replaced by the year of the parsed instant printed in UTC.
        String year = time.substring(0, 4);
        time = time.substring(0, 19);
        time += ".000Z";

        Time t = new Time();
        try {
            t.parse3339(time);

            SimpleDateFormat dateFormatDevice = new SimpleDateFormat("yyyy");
            dateFormatDevice.setTimeZone(TimeZone.getTimeZone("UTC"));
            year = dateFormatDevice.format(t.normalize(false));
        } catch (TimeFormatException e) {
            e.printStackTrace();
        }

        // The string here is already cut and suffixed; getTimeFromRFC3339 cuts it to 19 characters
        // again, which leaves it unchanged.
        Pair<String, String> timePair = getTimeFromRFC3339(time, monthType, ampmType);
        String timeDate = timePair.first;
        String timeTime = timePair.second;

        // North America gives 03/05/2021 for Japanese or Chinese locales and Mar 05, 2021
        // otherwise; EU gives 05/03/2021 or 05 Mar 2021; other destinations put the year first,
        // 2021/03/05. After a parse failure the date part is empty, so only the separator and year
        // remain.
        if ("north_america".equals(mDestination)) {
            String currentLang = Locale.getDefault().toString();
            if(Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ||
                    Locale.TRADITIONAL_CHINESE.toString().equals(currentLang) ||
                    Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
                timeDate += "/" + year;
            } else {
                timeDate += ", " + year;
            }
        } else if (DEST_EU.contains(mDestination)) {
            String currentLang = Locale.getDefault().toString();
            if(Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ||
                    Locale.TRADITIONAL_CHINESE.toString().equals(currentLang) ||
                    Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
                timeDate += "/" + year;
            } else {
                timeDate += " " + year;
            }
        } else {
            timeDate = year + "/" + timeDate;
        }

        return Pair.create(timeDate, timeTime);
    }

    /**
     * Formats epoch milliseconds in the device's default zone, with seconds and a four-digit year;
     * the month and AM/PM names come from formatting the same instant in that zone, so they agree
     * with the digits.
     */
    public Pair<String, String> getTimeFromUTC(long time, int monthType, int ampmType) {

        String timeDate = null, timeTime = null;
        if ("north_america".equals(mDestination)) {
            String dateFormat = "% dd yyyy";
            // AM/PM is appended with no space, such as 02:07:09 followed directly by the PM
            // string.
            String timeDateTime = "hh:mm:ss%";
            timeDate = formatToTime(dateFormat, time);
            timeDate = timeDate.replace("%", getMonth(time, monthType));

            timeTime = formatToTime(timeDateTime, time)
                    .replace("%", getAmPm(time, ampmType));

        } else if (DEST_EU.contains(mDestination)) {
            String dateFormat = "dd % yyyy";
            String timeDateTime = "kk:mm:ss";

            timeDate = formatToTime(dateFormat, time);
            timeDate = timeDate.replace("%", getMonth(time, monthType));

            timeTime = formatToTime(timeDateTime, time);
        }else {
            // Other destinations get numeric year-first dates and kk hours, which run 1 to 24.
            String dateFormat = "yyyy/MM/dd";
            String timeDateTime = "kk:mm:ss";
            timeDate = formatToTime(dateFormat, time);
            timeTime = formatToTime(timeDateTime, time);
        }

        return Pair.create(timeDate, timeTime);
    }

    private String getMonth(long time, int monthType) {
        // MM yields 01 to 12, so subtracting one gives the 0-11 table index.
        String convertTime = formatToTime("MM", time);
        int[] table = getMonthNameTable(monthType);
        return mResouce.getString(table[Integer.valueOf(convertTime) - 1]);
    }

    private String getAmPm(long time, int ampmType) {
        // 0-23 hour so that midnight counts as AM
        String convertTime = formatToTime("HH", time);
        int[] table = getAmPmNameTable(ampmType);
        return Integer.valueOf(convertTime) < 12 ? mResouce.getString(table[0]) :
                    mResouce.getString(table[1]);
    }

    /**
     * Prints in UTC, matching how getTimeFromRFC3339 parsed its input.
     */
    private static String formatToUTCTime(String format, long UtcMilliseconds) {
        String timeUtcWithFormat;
        SimpleDateFormat dateFormatDevice = new SimpleDateFormat(format);
        dateFormatDevice.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeUtcWithFormat = dateFormatDevice.format(UtcMilliseconds);
        return timeUtcWithFormat;
    }

    /**
     * No zone is set, so SimpleDateFormat uses the default time zone and locale.
     */
    private static String formatToTime(String format, long UtcMilliseconds) {
        String timeUtcWithFormat;
        SimpleDateFormat dateFormatDevice = new SimpleDateFormat(format);
        timeUtcWithFormat = dateFormatDevice.format(UtcMilliseconds);
        return timeUtcWithFormat;
    }

}
