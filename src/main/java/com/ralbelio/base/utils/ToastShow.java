/*
 * Shows short or long toasts from a string or a string resource, always through the application
 * context from ContextRefUtil, so callers need no context. The short and long variants only pick
 * the duration for the two toastShow methods.
 */
package com.ralbelio.base.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts shown with the application context, so any class can show one.
 */
public final class ToastShow {

    private ToastShow() {
    }

    public static void toastShow(String msg, int duration) {
        // The short and long helpers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG as duration
        // here.
        Toast.makeText(ContextRefUtil.getAppContext(), msg, duration).show();
    }

    public static void toastShow(@StringRes int resId, int duration) {
        Toast.makeText(ContextRefUtil.getAppContext(), resId, duration).show();
    }

    public static void toastShort(String msg) {
        toastShow(msg, Toast.LENGTH_SHORT);
    }

    public static void toastShort(@StringRes int resId) {
        toastShow(resId, Toast.LENGTH_SHORT);
    }

    public static void toastLong(String msg) {
        toastShow(msg, Toast.LENGTH_LONG);
    }

    public static void toastLong(@StringRes int resId) {
        toastShow(resId, Toast.LENGTH_LONG);
    }
}
