/*
 * Handles Huawei push callbacks: it forwards a new push token to OfflinePushManager for upload,
 * logs push state and messages, and removes a tapped notification from the status bar. Message and
 * event handling still end in the PushReceiver base class.
 */
package com.ralbelio.cloudoa.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.imsdk.TIMCallBack;
import com.ralbelio.tim.OfflinePushManager;

public class HuwPushReceiver extends PushReceiver {

    private static final String TAG = HuwPushReceiver.class.getSimpleName();

    @Override
    public void onToken(Context context, String token) {
        Log.i(TAG, "onToken" + token);

    }

    /**
     * Only this overload uploads the token; the two-argument onToken above just logs it. The
     * upload outcome goes to the log through timCallBack.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        extras.getString("belongId");
        TIMCallBack timCallBack = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "huw-token上传失败：error:" + i + "  msg:" + s);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "huw-token上传成功");
            }
        };
        OfflinePushManager.UploadHuwPushRegId(token, timCallBack);

    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i(TAG, "onPushState" + pushState);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.i(TAG, "onPushMsg" + msg.toString() + "\n" + bundle.toString());
        return super.onPushMsg(context, msg, bundle);

    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.i(TAG, "onEvent" + event.toString());
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, and 0 is taken to mean there is no notification
            // to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);

            }
        }

        extras.getString("pushMsg");
        // Every event type is passed on to the base class, after any cancel above.
        super.onEvent(context, event, extras);
    }
}
