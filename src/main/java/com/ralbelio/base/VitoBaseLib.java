package com.ralbelio.base;

import android.app.Application;

import com.ralbelio.base.utils.ContextRefUtil;

import org.xutils.x;

/**
 * Start-up of the base library: keeps the application context for the static helpers and starts
 * xUtils, whose http and DensityUtil need the application.
 */
public final class VitoBaseLib {

    private VitoBaseLib() {
    }

    public static void init(Application application) {
        ContextRefUtil.init(application);
        x.Ext.init(application);
    }
}
