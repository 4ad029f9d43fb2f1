package com.ralbelio.base.utils;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;

import org.xutils.http.cookie.DbCookieStore;

/**
 * The session cookie outside HttpRequest: the WebView cookie store (web pages of the server share
 * the app's session) and the cookie store of xUtils.
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    public static void init(Application application, String host) {
        CookieManager.getInstance().setAcceptCookie(true);
        syncSessionCookie(host);
    }

    /**
     * Puts the current session id into the WebView cookie store for host, before a page of that
     * host is loaded.
     */
    public static void syncSessionCookie(String host) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(HttpRequest.JSESSIONID)) {
            updateCookie(host, HttpRequest.JSESSIONID, true);
        }
    }

    /**
     * Sets the session cookie of host in the WebView cookie store; flush also writes it to disk at
     * once.
     */
    public static void updateCookie(String host, String sessionId, boolean flush) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(host, HttpRequest.JSESSIONID_NAME + "=" + sessionId + "; path=/");
        if (flush) {
            cookieManager.flush();
        }
    }

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Drops the session everywhere before logging in again or out. */
    public static void removeAllCookieInfoForRelogin() {
        HttpRequest.JSESSIONID = null;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        clearHttpCookie();
    }

    /** Empties the cookies xUtils keeps, so a request carries only the headers set on it. */
    public static void clearHttpCookie() {
        DbCookieStore.INSTANCE.removeAll();
    }
}
