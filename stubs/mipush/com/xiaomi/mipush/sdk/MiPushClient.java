package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi's MiPush SDK, which no registry here serves. No push server is reached:
 * registerPush makes a regId for the app id (kept until unregisterPush) and answers, as the push
 * service does, with a "register" result to the app's PushMessageReceiver subclasses named in its
 * manifest (onReceiveRegisterResult, on the main thread).
 */
public abstract class MiPushClient {

    private static final String TAG = "MiPushClient";

    static final String COMMAND_REGISTER = "register";

    private static String registeredAppId;
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null || !appId.equals(registeredAppId)) {
            registeredAppId = appId;
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "registerPush appId=" + appId + " regId=" + regId);
        deliver(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId),
                ErrorCode.SUCCESS, null));
    }

    public static synchronized void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush regId=" + regId);
        registeredAppId = null;
        regId = null;
    }

    private static void deliver(Context context, MiPushCommandMessage message) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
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
        // Receivers are built by newInstance and their onReceive is called directly on the main
        // thread, with a result that is always SUCCESS. The real SDK reaches receivers by
        // broadcast, so there their manifest intent filters apply, and it can report a failed
        // registration.
        Handler main = new Handler(Looper.getMainLooper());
        for (ActivityInfo info : receivers) {
            final PushMessageReceiver receiver;
            try {
                Class<?> type = Class.forName(info.name, false, app.getClassLoader());
                if (!PushMessageReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
                receiver = (PushMessageReceiver) type.newInstance();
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
