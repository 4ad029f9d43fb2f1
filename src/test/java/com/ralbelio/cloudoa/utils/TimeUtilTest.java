package com.ralbelio.cloudoa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * The meeting calendar marks a day when an event's unix start time, through getDateStr, equals a
 * created event's startDate as sent with dateTime2Str, and lists created events by isSameDay.
 */
public class TimeUtilTest {

    @Test
    public void eventTimesMapToTheDayStringsTheServerUses() {
        DateTime start = new DateTime(2019, 3, 8, 9, 5);
        long unix = TimeUtil.dateTime2UnixLong(start);

        assertEquals("2019-03-08", TimeUtil.dateTime2Str(start));
        assertEquals(TimeUtil.dateTime2Str(start), TimeUtil.getDateStr(unix));
        assertEquals("09", TimeUtil.getHour(start));
        assertEquals("05", TimeUtil.getMinute(start));
        assertEquals("2019-03-08 09:05", TimeUtil.DateTime2String(TimeUtil.unixLong2DateTime(unix)));
    }

    @Test
    public void sameDayRunsFromMidnightToMidnight() {
        long midnight = TimeUtil.dateTime2UnixLong(new DateTime(2019, 3, 8, 0, 0));
        long lateEvening = TimeUtil.dateTime2UnixLong(new DateTime(2019, 3, 8, 23, 59));
        long nextDay = TimeUtil.dateTime2UnixLong(new DateTime(2019, 3, 9, 0, 0));

        assertTrue(TimeUtil.isSameDay(midnight, lateEvening));
        assertFalse(TimeUtil.isSameDay(lateEvening, nextDay));
    }
}
