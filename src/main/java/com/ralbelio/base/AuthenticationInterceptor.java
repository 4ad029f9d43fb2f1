/*
 * Each request gets one Cookie header built from the session id fixed at construction.
 * RetrofitCenter builds a new interceptor when the session changes, so an instance never needs
 * updating.
 */
package com.ralbelio.base;

import android.text.TextUtils;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that sends the given session id as the session cookie on every request.
 */
public class AuthenticationInterceptor implements Interceptor {

    private final String mSessionId;

    public AuthenticationInterceptor(String sessionId) {
        mSessionId = sessionId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null or empty id sends the request unchanged, with no Cookie header.
        if (TextUtils.isEmpty(mSessionId)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Cookie", HttpRequest.JSESSIONID_NAME + "=" + mSessionId)
                .build());
    }
}
