package com.huawei.hms.api;

import android.app.Activity;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: checks of the HMS service on the
 * device. There is no HMS service app here to install or update, so no connection error is one
 * the user can resolve.
 */
public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * No error is resolvable here (see isUserResolvableError), so there is no screen to show.
     */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
