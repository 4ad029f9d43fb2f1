/*
 * Connects the app to Huawei Mobile Services and requests a push token once the connection is up.
 * connect starts an HMSAgent connection, which only logs its result, and also builds and connects
 * a push-enabled HuaweiApiClient kept in a static field shared by every call. That client's
 * callbacks request the token on connection, reconnect after a suspension while the activity is
 * alive, and hand user-resolvable failures to the HMS resolution screen. disconnect tears the
 * client down and clears the field, so the next connect builds a fresh one.
 */
package com.ralbelio.cloudoa.receiver;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuwPushHelp {

    private static final String TAG = HuwPushHelp.class.getSimpleName();

    /**
     * Replaced on each connect and set to null by disconnect; the callbacks read this field rather
     * than the instance they were built for.
     */
    private static HuaweiApiClient client = null;

    /**
     * onActivityResult中requestCode定义
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 101;

    /**
     * Holds only static methods and is never instantiated.
     */
    private HuwPushHelp() {
    }

    /**
     * 连接华为移动服务，并在连接成功后获取push token
     *
     * @param activity
     */
    public static final void connect(final Activity activity) {
        HMSAgent.connect(activity, new ConnectHandler() {

            @Override
            public void onConnect(int rst) {
                Log.i(TAG, "HMS connect end:" + rst);
            }
        });

        /**
         * 初始化HuaweiApiClient
         */
        client = new HuaweiApiClient.Builder(activity)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {

                    /**
                     * 当连接成功时
                     */
                    @Override
                    public void onConnected() {
                        Log.i("HW", "连接成功");
                        getTokenAsyn(client);
                    }

                    /**
                     * 当连接断开时
                     * @param i
                     */
                    @Override
                    public void onConnectionSuspended(int i) {
                        //仅在activity仍存活时重新连接
                        if (!activity.isDestroyed() && !activity.isFinishing()) {
                            client.connect();
                        }
                        Log.i("HW", "HuaweiApiClient 连接断开");
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {

                    /**
                     * onConnectionFailed, 当连接失败时，getErrorCode获取错误码相关信息
                     * @param connectionResult
                     */
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.i("HW", "" + connectionResult.getErrorCode());
                        // Errors the user cannot resolve are only logged.
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
                            final int errorCode = connectionResult.getErrorCode();
                            // Posting to the activity's main looper keeps resolveError on the main
                            // thread whatever thread this callback runs on.
                            Handler handler = new Handler(activity.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 此方法必须在主线程调用
                                    HuaweiApiAvailability.getInstance().resolveError(activity, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                    }
                })
                .build();


        client.connect();
    }


    /**
     * 异步获取Push Token
     */
    @Deprecated
    private static void getTokenAsyn(HuaweiApiClient client) {
        if (null == client) {
            return;
        }

        // When not yet connected, a connect is started and the method returns; onConnected then
        // calls this method again once that connection succeeds.
        if (!client.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
            return;
        }

        Log.i(TAG, "异步接口获取push token");
        // The token is requested twice, once through the client's HuaweiPushApi and once through
        // HMSAgent; both results are only logged here.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                Log.i(TAG, "Huw-token" + "$getTokenAsyn():" + result.getTokenRes().getToken());
            }
        });

        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
                Log.i(TAG, "Huw-token" + "$getTokenAsyn():  rtnCode:" + rtnCode
                        + "  status:" + tokenResult.getStatus()
                        + "     token:" + tokenResult.getTokenRes().getToken());
            }
        });
    }

    /**
     * Disconnects only when connected or connecting, but drops the reference in every case so a
     * later connect starts over.
     */
    public static final void disconnect() {

        if (client != null) {
            if (client.isConnected() || client.isConnecting()) {
                client.disconnect();

            }
            client = null;

        }

    }
}
