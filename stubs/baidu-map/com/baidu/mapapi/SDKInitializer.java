package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from
 * the app's calls, not from the vendor's source. The SDK here needs no native libraries, key or
 * server, so initialising only keeps the application context.
 */
public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
