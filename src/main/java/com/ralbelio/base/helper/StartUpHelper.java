package com.ralbelio.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has been opened before.
 */
public final class StartUpHelper {

    private static final String PREFS = "startup";
    private static final String KEY_OPENED = "opened";

    private final SharedPreferences mPrefs;

    private StartUpHelper(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The record lives in the preferences alone, so a helper over the given context's is all it takes. */
    public static StartUpHelper getInstance(Context context) {
        return new StartUpHelper(context);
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
