package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi's MiPush SDK, which no registry here serves: the receiver the app extends
 * for push callbacks. The stand-in push service only ever hands it register results (see
 * MiPushClient); there is no push server here to send messages.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.COMMAND_RESULT";
    static final String EXTRA_COMMAND = "command_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COMMAND.equals(intent.getAction())) {
            MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
            if (message != null && MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
