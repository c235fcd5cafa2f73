/*
 * Converts between the form's local date text, unix seconds and the server's UTC text. A new
 * SimpleDateFormat is built on every call, so no formatter is shared between callers. Local text
 * uses the device time zone, while UTC text is fixed to UTC with a literal 'Z'.
 */
package com.lannoren.appmakerstorenative.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the calendar form texts (local "yyyy-MM-dd HH:mm:ss"), unix seconds and the server's UTC dates.
 */
public class CalendarUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Empty input gives "" here but null in the UTC variant. Text that is not a number throws
     * NumberFormatException.
     */
    public static String secondsToStringDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        // Seconds are scaled to milliseconds. "0" gives 1970-01-01 00:00:00 in UTC, shown shifted
        // by the device's offset.
        return localFormat().format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static String secondsToUTCStringDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return null;
        }
        return utcFormat().format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * Returns null for empty or unparseable text.
     */
    public static Date parseStringDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return localFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToStringSeconds(Date date) {
        // Milliseconds are truncated by integer division, so 1500 ms gives "1".
        return date == null ? null : String.valueOf(date.getTime() / 1000);
    }

    public static String dateToUTCStringDate(Date date) {
        return date == null ? null : utcFormat().format(date);
    }

    private static SimpleDateFormat localFormat() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    }

    private static SimpleDateFormat utcFormat() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
