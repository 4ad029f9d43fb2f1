package com.ralbelio.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads and writes single values in a named preferences file.
 */
public final class SharedPreferenceUtil {

    private SharedPreferenceUtil() {
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** @return the stored string, or "" when there is none (the callers test it with contains and isEmpty) */
    public static String getStringInfoFromSharedPreferences(Context context, String fileName, String key) {
        return prefs(context, fileName).getString(key, "");
    }

    public static void setStringInfoFromSharedPreferences(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static boolean getBoolInfoFromSharedPreferences(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }

    public static void setBoolInfoFromSharedPreferences(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    /** @return the stored int, or 0 when there is none */
    public static int getIntInfoFromSharedPreferences(Context context, String fileName, String key) {
        return getIntInfoFromSharedPreferences(context, fileName, key, 0);
    }

    public static int getIntInfoFromSharedPreferences(Context context, String fileName, String key, int defValue) {
        return prefs(context, fileName).getInt(key, defValue);
    }

    public static void setIntInfoFromSharedPreferences(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    /**
     * Stores the list as one comma-separated string, read back with
     * getStringInfoFromSharedPreferences.
     */
    public static void setStringListFromSharedPreferences(Context context, String fileName, String key, ArrayList<String> values) {
        setStringInfoFromSharedPreferences(context, fileName, key, TextUtils.join(",", values));
    }
}
