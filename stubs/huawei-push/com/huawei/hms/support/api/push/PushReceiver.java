package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei's HMS push SDK, which no registry here serves: the receiver the app extends
 * for push callbacks. The stand-in push service only ever hands it tokens (see HuaweiPush); there
 * is no push server here to send messages or notification events.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    static final String ACTION_TOKEN = "com.huawei.hms.support.api.push.TOKEN";
    static final String EXTRA_TOKEN = "token";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (ACTION_TOKEN.equals(intent.getAction()) && token != null) {
            Bundle extras = intent.getExtras();
            onToken(context, token, extras != null ? extras : new Bundle());
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    /**
     * Returns whether the message was handled; the base handles none.
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
