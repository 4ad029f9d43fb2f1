package com.ralbelio.base.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own (static helpers, toasts,
 * broadcasts sent from controllers).
 */
public final class ContextRefUtil {

    private static Context sAppContext;

    private ContextRefUtil() {
    }

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
