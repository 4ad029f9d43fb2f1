package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * Stand-in for Huawei's HMS push SDK, which no registry here serves. No push server is reached:
 * the first token request of the process makes this device's token, and every request through a
 * connected client answers it, both to the caller and, as the push service does, to the app's
 * PushReceiver subclasses named in its manifest (onToken, on the main thread).
 */
public class HuaweiPush {

    private static final String TAG = "HuaweiPush";

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /** Status of a token request through a client that is not connected. */
    static final int STATUS_NOT_CONNECTED = 1;

    private static String deviceToken;

    private HuaweiPush() {
    }

    public static class HuaweiPushApi {

        private HuaweiPushApi() {
        }

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<TokenResult>(new TokenResult(STATUS_NOT_CONNECTED, null));
            }
            String token = token();
            Log.i(TAG, "getToken: " + token);
            deliverToken(client.getContext(), token);
            return new PendingResult<TokenResult>(new TokenResult(0, token));
        }
    }

    private static synchronized String token() {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceToken;
    }

    private static void deliverToken(Context context, String token) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
        ActivityInfo[] receivers;
        try {
            receivers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (receivers == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (ActivityInfo info : receivers) {
            final PushReceiver receiver;
            try {
                Class<?> type = Class.forName(info.name, false, app.getClassLoader());
                if (!PushReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
                receiver = (PushReceiver) type.newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (InstantiationException e) {
                continue;
            } catch (IllegalAccessException e) {
                continue;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(app, new Intent(intent));
                }
            });
        }
    }
}
