package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK, which no registry here serves: the application context the
 * SDK keeps, set by {@link com.umeng.socialize.UMShareAPI#get(Context)}.
 */
public class DeviceConfig {

    public static Context context;
}
