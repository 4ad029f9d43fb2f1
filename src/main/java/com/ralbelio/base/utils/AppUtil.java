package com.ralbelio.base.utils;

import android.content.Context;

/**
 * TEMPORARY in branch base-core (only what CustomeHeader needs), so that CustomeHeader and
 * BaseFragment build here; the base-rest branch writes the real class, which replaces this one when
 * the branches are merged.
 */
public final class AppUtil {

    private AppUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
