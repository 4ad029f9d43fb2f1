package com.ralbelio.base;

/**
 * The server the user is logged in to (with a trailing slash). Set after a login succeeds, read
 * to decide whether a session exists and by RetrofitCenter as its base URL.
 */
public final class HostRef {

    private static String sHostUrl;

    private HostRef() {
    }

    public static String getHostUrl() {
        return sHostUrl;
    }

    public static void setHostUrl(String hostUrl) {
        sHostUrl = hostUrl;
    }
}
