package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.DeviceConfig;

/**
 * Stand-in for the Umeng share SDK, which no registry here serves: the SDK entry point. get()
 * keeps the application context in {@link DeviceConfig#context}, where the app's views read it.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        if (context != null) {
            DeviceConfig.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * The stand-in starts no platform app, so no share waits for an activity result and there is
     * nothing to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
