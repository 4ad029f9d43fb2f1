package com.ralbelio.tim.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times of chat messages, given as unix times in seconds.
 */
public class TimeUtil {

    /**
     * "HH:mm" for a time of today, "MM-dd HH:mm" for an earlier day of this year, and
     * "yyyy-MM-dd HH:mm" otherwise.
     */
    public static String getTimeStr(long timeStamp) {
        Date date = new Date(timeStamp * 1000L);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
