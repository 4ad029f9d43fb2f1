package com.ralbelio.base.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Util {

    private Util() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel (0.5dp on a 1x screen is 1 pixel).
     */
    public static int dpToPx(Resources res, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
    }
}
