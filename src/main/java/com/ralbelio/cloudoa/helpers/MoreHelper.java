package com.ralbelio.cloudoa.helpers;

import android.app.Activity;

/**
 * MainActivity starts it at launch, after HomeMoreFunHelper. Nothing in the app asks it for
 * anything afterwards, so it has nothing to load or keep.
 */
public class MoreHelper {

    private static final MoreHelper INSTANCE = new MoreHelper();

    private MoreHelper() {
    }

    public static MoreHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }
}
