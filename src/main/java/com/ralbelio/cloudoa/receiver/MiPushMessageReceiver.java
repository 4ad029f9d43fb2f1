/*
 * Receives Xiaomi push callbacks. A tapped notification opens the app's main screen, an arrived
 * one is only logged, and a successful register command yields a registration id that is uploaded
 * through OfflinePushManager with the result logged.
 */
package com.ralbelio.cloudoa.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.ralbelio.tim.OfflinePushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Set only after a successful register result and held per receiver instance, so the final log
     * line shows null when no id was set on this instance.
     */
    private String mRegId;
    private final String TAG = "MiPushMessageReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String log = "onNotificationMessageClicked is called. " + message.toString();
        Log.d(TAG, log);
        log = getSimpleDate() + " " + message.getContent();
        Log.d(TAG, log);
        //点击通知打开主界面
        Intent i = new Intent();
        i.setClassName("com.ralbelio.cloudoa", "com.ralbelio.cloudoa.MainActivity");
        // Starting an activity from a receiver's Context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String log = "onNotificationMessageArrived is called. " + message.toString();
        Log.d(TAG, log);

        log = getSimpleDate() + " " + message.getContent();
        Log.d(TAG, log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String log = "onReceiveRegisterResult is called. " + message.toString();
        Log.d(TAG, log);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the list is missing or empty; for a register
        // command it is taken as the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Log.d(TAG, "cmd: " + command + " | arg: " + cmdArg1 + " | result: " + message.getResultCode() + " | reason: " + message.getReason());
        if ("register".equals(command)) {
            // Result code 0 is treated as success; any other code leaves mRegId unchanged and
            // nothing is uploaded.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                //上传到腾讯云
                OfflinePushManager.UploadMipushRegId(mRegId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        Log.i(TAG, "小米推送regID上传失败： error-code:" + i + "  msg:" + s);

                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "小米推送regID已上传成功！" + mRegId);
                    }
                });

            }
        }

        Log.d(TAG, "regId: " + mRegId);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 and 02:05:09 both print as
        // 02:05:09. A new formatter is built on each call.
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }
}
