package com.ralbelio.tim.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the display density of the system.
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
