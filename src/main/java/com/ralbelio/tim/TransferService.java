/*
 * Keeps the app's process in the foreground by promoting this service with a persistent
 * custom-layout notification as soon as it is created. The service can only be started, not bound,
 * and its onStartCommand and onDestroy add nothing beyond the framework defaults.
 */
package com.ralbelio.tim;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * 常驻前台的守护Service
 */

public class TransferService extends Service{
    private static final String TAG = TransferService.class.getSimpleName();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so the service is meant to be
        // started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "------------示例应用启动了----------");
        // Called in onCreate, so the promotion happens once per service instance and not on every
        // start command.
        startForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 以前台通知提升进程优先级
     */
    public static void startForeground(Service context){
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Maximum priority and disabled auto-cancel keep the notification prominent and stop a tap
        // from dismissing it.
        builder.setContentTitle("示例应用")
                .setContentText("守护通知，请勿关闭")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(false) ;

        // setContent swaps the standard notification body for base_notification_daemon, whose
        // tv_daemon_name view shows the app name.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName()
                , R.layout.base_notification_daemon);
        remoteViews.setTextViewText(R.id.tv_daemon_name, "示例应用");
        builder.setContent(remoteViews);

        Notification notification = builder.build();

        // Moves the service into the foreground; the notification stays shown while it remains
        // there.
        context.startForeground(2,notification);
    }

}
