package com.ralbelio.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has been opened before.
 */
public final class StartUpHelper {

    private static final String PREFS = "startup";
    private static final String KEY_OPENED = "opened";

    private static StartUpHelper sInstance;

    private final SharedPreferences mPrefs;

    private StartUpHelper(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized StartUpHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StartUpHelper(context);
        }
        return sInstance;
    }

    /**
     * True on the first call after installation, false ever after: the call itself records the
     * open.
     */
    public boolean isFirstOpen() {
        boolean first = !mPrefs.getBoolean(KEY_OPENED, false);
        if (first) {
            mPrefs.edit().putBoolean(KEY_OPENED, true).apply();
        }
        return first;
    }
}
