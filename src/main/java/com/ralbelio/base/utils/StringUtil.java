package com.ralbelio.base.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtil() {
    }

    /**
     * Two digits at least: 5 gives "05", 12 gives "12".
     */
    public static String intTotwo(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }

    /**
     * A mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }
}
