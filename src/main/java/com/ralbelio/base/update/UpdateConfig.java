/*
 * Keeps the update check's base URL, system type and update path in one lazily created instance
 * shared across the process, filled through its setters.
 */
package com.ralbelio.base.update;

/**
 * Where and as which system the app checks for a new version.
 */
public final class UpdateConfig {

    private static UpdateConfig sInstance;

    private String mBaseUrl;
    private String mSysType;
    private String mGetUpdateURL;

    private UpdateConfig() {
    }

    /**
     * Synchronized, so first calls from several threads at once still create only one instance.
     */
    public static synchronized UpdateConfig getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateConfig();
        }
        return sInstance;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setSysType(String sysType) {
        this.mSysType = sysType;
    }

    public void setGetUpdateURL(String getUpdateURL) {
        this.mGetUpdateURL = getUpdateURL;
    }
}
