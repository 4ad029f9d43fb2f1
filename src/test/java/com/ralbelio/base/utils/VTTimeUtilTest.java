/*
 * Checks that getIndex returns a day offset from today: 0 for now, 1 for 24 hours later and -1 for
 * 24 hours earlier, parsing "yyyy-MM-dd HH:mm:ss". getTimeMax returns 1 when its first time is
 * later and -1 when it is earlier, in the given pattern.
 */
package com.ralbelio.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The rules behind the meeting list's 今天/明天 labels and the meeting form's start/end check. */
public class VTTimeUtilTest {

    @Test
    public void dayIndexAndOrder() throws Exception {
        long now = System.currentTimeMillis();
        // The same pattern as getIndex is expected to parse.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        assertEquals(0, VTTimeUtil.getIndex(f.format(now)));
        assertEquals(1, VTTimeUtil.getIndex(f.format(now + 24L * 3600 * 1000)));
        assertEquals(-1, VTTimeUtil.getIndex(f.format(now - 24L * 3600 * 1000)));

        assertEquals(1, VTTimeUtil.getTimeMax("2020-01-02 10:00", "2020-01-02 09:00", "yyyy-MM-dd HH:mm"));
        assertEquals(-1, VTTimeUtil.getTimeMax("2020-01-02 09:00", "2020-01-02 10:00", "yyyy-MM-dd HH:mm"));
    }
}
