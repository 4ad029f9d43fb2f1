package com.ralbelio.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings and times in milliseconds, in the device's time zone. Parsing is lenient
 * ("2019-5-6 24:00" is 2019-05-07 00:00).
 */
public final class VTTimeUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private VTTimeUtil() {
    }

    public static long getLongTime(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
    }

    public static String getStrTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * How many days after today the date at the start of the string falls: 0 today, 1 tomorrow, 2
     * the day after, negative for past days. Only the "yyyy-MM-dd" part is read.
     */
    public static int getIndex(String time) throws ParseException {
        Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // rounded, so a daylight-saving day of 23 or 25 hours still counts as one day
        return (int) Math.round((day.getTime() - today.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /**
     * 1 when the first time is later than the second, 0 when they are equal, -1 when it is earlier.
     */
    public static int getTimeMax(String first, String second, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        long a = format.parse(first).getTime();
        long b = format.parse(second).getTime();
        return a > b ? 1 : (a == b ? 0 : -1);
    }
}
