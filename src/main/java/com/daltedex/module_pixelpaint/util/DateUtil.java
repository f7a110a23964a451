/*
 * Formats and parses dates, countdowns and time-zone offsets through static helpers. Most
 * formatters build a new SimpleDateFormat on each call. The two shared DateFormat fields are used
 * only by deserializeToDate, which is synchronized for their sake. The locale helpers read the
 * first entry of the system locale list on Android N and later, and the default locale before
 * that.
 */
package com.daltedex.module_pixelpaint.util;

import android.os.Build;
import android.os.LocaleList;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Equals 86,400,000 ms; the L on the last factor makes the final multiplication a long one.
     */
    public static final long oneDayMillis = 24 * 60 * 60 * 1000L;
    private static final long oneSecMillis = 1000;
    private static final long oneMinMillis = oneSecMillis * 60;
    private static final long oneHourMillis = oneMinMillis * 60;
    private static final long oneWeekMillis = oneDayMillis * 7;
    private static final long twoMinMillis = oneMinMillis * 2;
    private static final long tenSecMillis = oneSecMillis * 10;
    private static final long twoHourMillis = oneHourMillis * 2;
    private static final long oneYearSeconds = 365 * 24 * 60 * 60L;
    private static final long oneMonthSeconds = 30 * 24 * 60 * 60L;
    public static final long HOUR_INTERVAL_MILLS = 60 * 60 * 1000;
    public static final long MIN_INTERVAL_MILLS = 60 * 1000;
    public static final long SEC_INTERVAL_MILLS = 1000;
    public static final int HINT_DIALOG_SHOW_LIMIT = 5;
    private static final DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    private static final DateFormat enUsFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

    /**
     * Produces minutes and seconds only, each zero-padded to two digits; e.g. 125,000 ms gives min
     * 2 and sec 5, so "02:05".
     */
    public static String parseCountdown(long countdown, boolean isCountdown) {
        long hour = countdown / HOUR_INTERVAL_MILLS;
        long min = (countdown % HOUR_INTERVAL_MILLS) / MIN_INTERVAL_MILLS;
        long sec = (countdown % MIN_INTERVAL_MILLS) / SEC_INTERVAL_MILLS;
        String result = "";

        result += (min < 10 ? "0" + min : min + "") + ":";
        result += sec < 10 ? "0" + sec : sec + "";
        return result;
    }

    public static String formatDate(long milliseconds) {
        // The argument is multiplied by 1000, so it is read as seconds since the epoch; e.g. 86400
        // means one day after the epoch.
        Date date = new Date(milliseconds * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String formatDateMonth(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String formatMonth(Date date) {
        // "MMM d" gives an abbreviated month name in the device locale, e.g. "Mar 5" in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String format(Date date, String format) {
        // A null date returns "" before any pattern is built, and an exception while formatting
        // also yields "".
        if (date == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDateMMM(Date date) {
        if (date == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocaleString() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Joins the language and country with an underscore, e.g. "en_US"; a locale with no
        // country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static Locale getLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static boolean supportHighlightString() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // True only when the language code is exactly "en", whatever the country.
        return "en".equals(locale.getLanguage());
    }

    public static String getTimezoneName() {
        return getTimeZoneText(Calendar.getInstance().getTimeZone());
    }

    static String getTimeZoneText(TimeZone tz) {

        // The DST saving is added only while the zone is in daylight time at this moment, so the
        // same zone can give different text at different times of year.
        final boolean daylight = tz.inDaylightTime(new Date());
        final int offset = tz.getRawOffset() + (daylight ? tz.getDSTSavings() : 0);
        return new String(formatOffset(offset));
    }

    /**
     * Converts milliseconds to whole minutes and fills a fixed nine-character "GMT±HH:MM" buffer.
     * E.g. 19,800,000 ms is 330 minutes, which is 5 hours and 30 minutes, giving "GMT+05:30".
     */
    private static char[] formatOffset(int offset) {
        offset = offset / 1000 / 60;

        char[] buf = new char[9];
        buf[0] = 'G';
        buf[1] = 'M';
        buf[2] = 'T';

        if (offset < 0) {
            buf[3] = '-';
            // The sign is stored before negating, so the digit arithmetic below works on a
            // non-negative value.
            offset = -offset;
        } else {
            buf[3] = '+';
        }

        int hours = offset / 60;
        int minutes = offset % 60;

        buf[4] = (char) ('0' + hours / 10);
        buf[5] = (char) ('0' + hours % 10);

        buf[6] = ':';

        buf[7] = (char) ('0' + minutes / 10);
        buf[8] = (char) ('0' + minutes % 10);

        return buf;
    }

    /**
     * Builds the same offset text with optional parts. E.g. −18,000,000 ms is −300 minutes, so the
     * sign is '-' and the digits are 05 and 00. That gives "GMT-05:00" with both flags set and
     * "-0500" with neither.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits; a value already wider than count is appended
     * unchanged.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public static String today() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String timeParseForSpecialSpec(long countdown, boolean isCountdown) {
        long hour = countdown / HOUR_INTERVAL_MILLS;
        // Adding 1 rounds the shown minutes up. E.g. 3,725,000 ms gives hour 1, min 2+1=3 and sec
        // 5, so "1:03:05" as a countdown and "1:03" otherwise; hours are not padded.
        long min = (countdown % HOUR_INTERVAL_MILLS) / MIN_INTERVAL_MILLS + 1;
        long sec = (countdown % MIN_INTERVAL_MILLS) / SEC_INTERVAL_MILLS;
        String result = "";
        result += hour;
        result += ":";

        if (isCountdown) {
            result += (min < 10 ? "0" + min : min + "") + ":";
            result += sec < 10 ? "0" + sec : sec + "";
        } else {
            result += min < 10 ? "0" + min : min + "";
        }

        return result;
    }

    /**
     * Tries the local medium date-time format, then the US one, then ISO 8601, and returns the
     * first result that parses. Only an ISO failure is thrown, wrapped as JsonSyntaxException. The
     * method is synchronized because DateFormat instances are not safe for concurrent use.
     */
    public synchronized static Date deserializeToDate(String json){

        try {
            return localFormat.parse(json);
        } catch (ParseException ignored) {
        }

        try {
            return enUsFormat.parse(json);
        } catch (ParseException ignored) {
        }

        try {
            return ISO8601Utils.parse(json, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonSyntaxException(json, e);
        }
    }

    public static int diffDate(Date date1,Date date2){
        // Counts whole days from date2 to date1, truncated toward zero; e.g. 36 hours gives 1 and
        // −36 hours gives −1.
        int diff = (int) ((date1.getTime() - date2.getTime()) / oneDayMillis);
        return diff;
    }

}
