package com.ralbelio.cloudoa.utils;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers of the calendar, meeting and punch pages. The server gives times as unix times in
 * seconds and days as "yyyy-MM-dd"; everything is read in the device's time zone.
 */
public class TimeUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    public static DateTime unixLong2DateTime(long unixTime) {
        return new DateTime(unixTime * 1000L);
    }

    public static long dateTime2UnixLong(DateTime dateTime) {
        return dateTime.getMillis() / 1000L;
    }

    /**
     * The day of a date-time, as the server writes days, e.g. "2019-03-08"; an empty string for
     * none (a new event whose repeat end was never chosen sends it so).
     */
    public static String dateTime2Str(DateTime dateTime) {
        return dateTime == null ? "" : dateTime.toString(DAY_PATTERN);
    }

    /**
     * Day and time to the minute, e.g. "2019-03-08 09:05".
     */
    public static String DateTime2String(DateTime dateTime) {
        return dateTime.toString("yyyy-MM-dd HH:mm");
    }

    /**
     * Two-digit hour of the day, "00" to "23".
     */
    public static String getHour(DateTime dateTime) {
        return dateTime.toString("HH");
    }

    /**
     * Two-digit minute, "00" to "59".
     */
    public static String getMinute(DateTime dateTime) {
        return dateTime.toString("mm");
    }

    /**
     * The day of a unix time, in the same form as dateTime2Str, so it can be matched against the
     * startDate strings of the server.
     */
    public static String getDateStr(long unixTime) {
        return dateTime2Str(unixLong2DateTime(unixTime));
    }

    /**
     * The time of day of a unix time, e.g. "09:05", for lists that already show one day.
     */
    public static String getCurrentDayFormat(long unixTime) {
        return unixLong2DateTime(unixTime).toString("HH:mm");
    }

    /**
     * The time of day of a unix time given as a string, e.g. "1552007100" gives "09:05" in UTC+8.
     */
    public static String getDayTime(String unixTime) {
        return getCurrentDayFormat(Long.parseLong(unixTime));
    }

    /**
     * Formats a unix time with a SimpleDateFormat pattern.
     */
    public static String TimeStamp2Date(long unixTime, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(unixTime * 1000L));
    }

    /**
     * Whether two unix times fall on the same calendar day.
     */
    public static boolean isSameDay(long unixTime1, long unixTime2) {
        return unixLong2DateTime(unixTime1).toLocalDate().equals(unixLong2DateTime(unixTime2).toLocalDate());
    }
}
