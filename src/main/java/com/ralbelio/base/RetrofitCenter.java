/*
 * Caches one Retrofit and rebuilds it, with a new OkHttpClient and interceptor, whenever the
 * HostRef host or HttpRequest.JSESSIONID differs from the pair it was built with. Callers should
 * fetch it through getInstance each time rather than keep a copy.
 */
package com.ralbelio.base;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the logged-in server (HostRef), sending the current session cookie. It is made
 * again when the server or the session changes.
 */
public final class RetrofitCenter {

    private static Retrofit sRetrofit;
    private static String sHost;
    private static String sSessionId;

    private RetrofitCenter() {
    }

    /**
     * It is synchronized so two threads never build at once and the three cached fields always
     * change together.
     */
    public static synchronized Retrofit getInstance() {
        String host = HostRef.getHostUrl();
        String sessionId = HttpRequest.JSESSIONID;
        if (sRetrofit == null || !equal(host, sHost) || !equal(sessionId, sSessionId)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AuthenticationInterceptor(sessionId))
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sHost = host;
            sSessionId = sessionId;
        }
        return sRetrofit;
    }

    private static boolean equal(String a, String b) {
        // This comparison accepts nulls: two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }
}
