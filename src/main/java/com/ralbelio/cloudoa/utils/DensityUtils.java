package com.ralbelio.cloudoa.utils;

import android.content.Context;

/**
 * Converts dp to pixels and gives the screen size, from the context's display metrics.
 */
public class DensityUtils {

    public static int dppx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
