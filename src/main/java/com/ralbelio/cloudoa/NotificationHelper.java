/*
 * Turns incoming instant-messaging messages and plain text pushes into status-bar notifications.
 * notificationShow filters an online message, builds it through buildNotificationForOnline and
 * initBuilder, adds sound, lights and vibration in setNotificationExtras, and posts it under an id
 * derived from the sender. pushNotifyForOffline and showCustomeMsg do the same with a fixed title
 * and given text. All paths share one singleton holding the application context and
 * NotificationManager, and each gets a click intent from buildNotifyReceiver that opens
 * MainActivity. Posting with an id already in use replaces that notification, so at most one shows
 * per derived id.
 */
package com.ralbelio.cloudoa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.model.inf.TGroupInfo;
import com.ralbelio.tim.model.msg.CustomMessage;
import com.ralbelio.tim.model.msg.MessageFactory;
import com.ralbelio.tim.utils.TimeUtil;

import java.math.BigInteger;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    private static final String CHANNEL_SYS_ID = "cloud_oa_01";
    private static final String CHANNEL_CHAT_ID = "cloud_oa_02";
    private static final String CHANNEL_OFFLINE_CHAT_ID = "cloud_oa_offline";

    /**
     * Extra key under which buildNotifyReceiver stores the converted sender uid.
     */
    public static final String EXTRA_UID = "uid";

    /**
     * Used by showCustomeMsg and by pushNotifyForOffline for an empty sender, so those
     * notifications replace one another.
     */
    private static final int DEFAULT_NOTIRY_ID = 0x01;
    public static final int DEFAULT_PUSH_ID = 0x01;

    private Context context;

    private NotificationManager notificationManager;

    /**
     * Built eagerly when the class loads; getInstance rebuilds it only if the field is null.
     */
    private static NotificationHelper helper = new NotificationHelper();

    private NotificationHelper() {
        // The static initializer runs this, so OApplication's context must already exist when the
        // class is first used.
        context = OApplication.getAppContext();
        notificationManager = (NotificationManager) OApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (helper == null) {
            helper = new NotificationHelper();
        }
        return helper;
    }

    //显示正常在线时候的消息
    public void notificationShow(TIMMessage timMessage) {
        //是否是后台，挂起的状态只有在状态栏可以显示通知
        // 只针对群或者个人的消息才进行通知，系统消息和聊天室消息不通知
        if (timMessage == null || OApplication.getAppContext().isIsForground()
                || (timMessage.getConversation().getType() != TIMConversationType.Group
                && timMessage.getConversation().getType() != TIMConversationType.C2C)
                || timMessage.isSelf()) {

            // Reached for a null message, while the app is in the foreground, for conversation
            // types other than group and one-to-one, and for messages the current user sent.
            return;
        }

        if ((timMessage.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify
                || (MessageFactory.getMessage(timMessage) instanceof CustomMessage))) {
            // 群消息如果被设置为收消息时不提示，或是自定义消息，那么不需要走下面的流程了。
            return;
        }

        NotificationCompat.Builder builder = buildNotificationForOnline(timMessage);
        Notification notification = setNotificationExtras(builder);

        //点击的时候清除通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Group messages keep id 0, so each group notification replaces the previous one from any
        // group; one-to-one messages get one id per peer.
        int id = 0;
        if (timMessage.getConversation().getType() == TIMConversationType.C2C) {
            String identifier = UidSufixRef.convertUID2OA(timMessage.getConversation().getPeer());
            id = senderId2notificaitonId(identifier);
        }
        notificationManager.notify(id, notification);
    }

    public void clearAll() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void clear(long targetID) {
        if (notificationManager != null) {
            notificationManager.cancel((int) targetID);
        }
    }

    /**
     * 创建在线推送的弹窗信息
     */
    private NotificationCompat.Builder buildNotificationForOnline(TIMMessage timMessage) {
        String unReadStr = "", title = "", subTitle = "", content = "", userName = "";

        TIMConversationExt timConversationExt = new TIMConversationExt(timMessage.getConversation());
        // Shown in the ticker; e.g. 150 becomes "99+" while 7 stays "7".
        long conversationUnreadNumber = timConversationExt.getUnreadMessageNum();
        if (conversationUnreadNumber > 99) {
            unReadStr = "99+";
        } else {
            unReadStr = conversationUnreadNumber + "";
        }
        // The title is resolved in layers, each overriding the last: raw sender id, the contact's
        // username if found, the group name for group conversations, and finally a fixed label
        // when the sender id is one listed in the switch.
        String whereFrom = timMessage.getSender();
        title = whereFrom;

        content = MessageFactory.getMessage(timMessage).getSummary();
        //发送者信息
        EnterContactBean bean = ContactManager.getInstance().search(UidSufixRef.convertUID2OA(whereFrom));
        if (bean != null) {
            title = bean.getUsername();
        }
        TIMConversationType type = timMessage.getConversation().getType();
        if (type == TIMConversationType.Group) {
            String peer = timMessage.getConversation().getPeer();
            title = TGroupInfo.getInstance().getGroupName(peer);
            if (bean != null) {
                // For groups the sender's name moves into the body as "name : content", since the
                // title now holds the group name.
                userName = bean.getUsername();
            }
        }

        subTitle = "新消息" + ":" + unReadStr + "条";

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // initBuilder multiplies this by 1000 for setWhen, treating it as seconds.
        long time = timMessage.timestamp();

        switch (whereFrom) {
            case "10000": //审批
                title = "审批";
                break;
            case "10001":  //公告
                title = "公告";
                break;

            case "10002":  //会议
                title = "会议";
                break;
            case "10003":   //邮件
                title = "邮件";
                break;
            case "10004":  //日历
                title = "日历";
                break;
            case "10005": //考勤
                title = "考勤";
                break;
            case "10006":  //公文
                title = "公文";
                break;
            case "10007":  //云盘
                title = "云盘";
                break;
            case "10009":  //日志
                title = "日志";
                break;
            case "10010": //提醒
                title = "提醒";
                break;
        }
        // The click intent is keyed on the sender, also for group messages.
        PendingIntent pendingIntent = buildNotifyReceiver(timMessage.getSender());
        RemoteViews remoteViews = new RemoteViews(OApplication.getAppContext().getPackageName(),
                R.layout.notification_template_base);
        remoteViews.setImageViewBitmap(R.id.icon, largeIcon);
        remoteViews.setTextViewText(R.id.title, "三维云办公" + "-" + title);
        remoteViews.setTextViewText(R.id.time, TimeUtil.getTimeStr(time));
        if (TextUtils.isEmpty(userName)) {
            remoteViews.setTextViewText(R.id.text, content);
        } else {
            remoteViews.setTextViewText(R.id.text, userName + " : " + content);
        }


        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
        }

        return initBuilder(subTitle, time, largeIcon, title, content, pendingIntent, remoteViews);
    }

    private NotificationCompat.Builder initBuilder(String subTitle, long time, Bitmap largeIcon,
                                                   String title, String content, PendingIntent pendingIntent,
                                                   RemoteViews remoteViews) {
        // Common settings: message category, maximum priority, launcher icon, subTitle as ticker
        // and the custom RemoteViews as content. The time is applied only when positive; callers
        // passing 0 keep the builder's default.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setCategory("msg");
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(subTitle);
        if (time > 0) {
            builder.setWhen(time * 1000L);
        }
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        return builder;
    }

    /**
     * 构造点击通知后跳转的Activity
     */
    private PendingIntent buildNotifyReceiver(@Nullable String senderId) {
        Intent notificationIntent = new Intent(OApplication.getAppContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the activities above
        // it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notificationid = 0;
        if (!TextUtils.isEmpty(senderId)) {
            String uid = UidSufixRef.convertUID2OA(senderId);
            notificationIntent.putExtra(EXTRA_UID, uid);
            // Equal intents match regardless of extras, so a per-sender request code keeps
            // FLAG_UPDATE_CURRENT from overwriting another sender's uid; a null or empty sender
            // uses code 0 and adds no extra.
            notificationid = senderId2notificaitonId(uid);
        }

        return PendingIntent.getActivity(OApplication.getAppContext(), notificationid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置额外信息、指示灯等
     */
    private Notification setNotificationExtras(NotificationCompat.Builder builder) {
        // Stays null only when no builder is passed; each caller here passes one from initBuilder.
        Notification notification = null;
        if (builder != null) {
            // Sound must be set on the builder before build(); lights, auto-cancel and vibration
            // are then written onto the built Notification's fields.
            builder.setSound(Uri.parse("android.resource://" + OApplication.getAppContext().getPackageName() + "/" + R.raw.kal));
            notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // 自动取消  点击的时候清除通知
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 配置闪烁的灯光
            notification.ledARGB = Color.GREEN;
            // Green LED blinking 800 ms on and 800 ms off, on devices that honour
            // FLAG_SHOW_LIGHTS.
            notification.ledOnMS = 800;
            // 灯熄灭时长
            notification.ledOffMS = 800;

            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        return notification;
    }

    /**
     * Unlike notificationShow it skips the foreground check and shows no time; the id comes from
     * senderid as given, while the click intent's request code uses the converted uid.
     */
    public void pushNotifyForOffline(@NonNull String senderid, @Nullable String groupName, @NonNull String content) {
        Log.i(TAG, "sendid：" + senderid + "  groupName:" + groupName + "   contentStr:" + content);
        if (TextUtils.isEmpty(groupName)) {
            EnterContactBean bean = ContactManager.getInstance().search(senderid);
            if (bean != null) {
                String name = bean.getUsername();
                if (TextUtils.isEmpty(name)) {
                }
            }
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        PendingIntent pendingIntent = buildNotifyReceiver(senderid);
        RemoteViews remoteViews = new RemoteViews(OApplication.getAppContext().getPackageName(),
                R.layout.notification_template_base);
        remoteViews.setImageViewBitmap(R.id.icon, largeIcon);
        remoteViews.setTextViewText(R.id.title, "三维云办公");
        remoteViews.setTextViewText(R.id.time, "");
        remoteViews.setTextViewText(R.id.text, content);

        NotificationCompat.Builder builder = initBuilder("三维云办公", 0, largeIcon, "三维云办公", content, pendingIntent, remoteViews);
        Notification notification = setNotificationExtras(builder);
        //点击的时候清除通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 以 userId 为 id 创建或更新通知
        if (TextUtils.isEmpty(senderid)) {
            notificationManager.notify(DEFAULT_NOTIRY_ID, notification);
        } else {
            int id = senderId2notificaitonId(senderid);
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Shown only while the app is in the background; the click opens MainActivity without a uid,
     * and the fixed default id makes each call replace the previous one.
     */
    public void showCustomeMsg(@NonNull String content) {
        if (content == null || OApplication.getAppContext().isIsForground()) {
            return;
        }
        //默认进入app主页面
        PendingIntent pendingIntent = buildNotifyReceiver(null);
        RemoteViews remoteViews = new RemoteViews(OApplication.getAppContext().getPackageName(),
                R.layout.notification_template_base);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        remoteViews.setImageViewBitmap(R.id.icon, largeIcon);
        remoteViews.setTextViewText(R.id.title, "三维云办公");
        remoteViews.setTextViewText(R.id.time, "");
        remoteViews.setTextViewText(R.id.text, content);

        NotificationCompat.Builder builder = initBuilder("三维云办公", 0, largeIcon, "三维云办公", content, pendingIntent, remoteViews);
        Notification notification = setNotificationExtras(builder);
        //点击的时候清除通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 以默认 id 创建或更新通知
        notificationManager.notify(DEFAULT_NOTIRY_ID, notification);
    }

    private int senderId2notificaitonId(@NonNull String senderId) {
        // ASCII letters are stripped, e.g. "u1234" gives 1234; longValue then intValue keep the
        // low 32 bits, so 4294967297 maps to 1 and two uids can share an id. If nothing but digits
        // and an optional leading sign remains, BigInteger throws NumberFormatException.
        senderId = senderId.replaceAll("[a-zA-Z]", "");
        BigInteger bi = new BigInteger(senderId);
        return Long.valueOf(bi.longValue()).intValue();
    }

}
