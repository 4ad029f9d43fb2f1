package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * Stand-in for Huawei's HMSAgent (source that Huawei generates into apps; not available here): a
 * wrapper that keeps one HuaweiApiClient of its own. connect() connects it and answers the
 * handler; Push.getToken() asks for the token through it, so it fails until connect() has
 * answered.
 */
public final class HMSAgent {

    private static final String TAG = "HMSAgent";

    private static Application application;
    private static HuaweiApiClient client;

    private HMSAgent() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        Log.i(TAG, "connect");
        client = new HuaweiApiClient.Builder(application != null ? application : activity)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        handler.onConnect(0);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        client.connect();
    }

    public static final class Push {

        private Push() {
        }

        /**
         * Only logged: the stand-in push service sends no pass-through messages.
         */
        public static void enableReceiveNormalMsg(boolean enable) {
            Log.i(TAG, "enableReceiveNormalMsg " + enable);
        }

        /**
         * Only logged: the stand-in push service sends no notifications.
         */
        public static void enableReceiveNotifyMsg(boolean enable) {
            Log.i(TAG, "enableReceiveNotifyMsg " + enable);
        }

        public static void getToken(final GetTokenHandler handler) {
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    handler.onResult(result.getStatus(), result);
                }
            });
        }
    }
}
