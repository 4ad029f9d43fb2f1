package com.ralbelio.cloudoa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.baidu.mapapi.SDKInitializer;
import com.huawei.android.hms.agent.HMSAgent;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.ralbelio.base.LoginCtrllerRef;
import com.ralbelio.base.VitoBaseLib;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.cloudoa.receiver.HuwPushHelp;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.TAccountManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Locale;

public final class PluginManager {
    private final static String TAG = PluginManager.class.getSimpleName();

    private PluginManager() {
    }

    /**
     * Crash tracking is started first, so crashes during the later init steps can be reported.
     */
    public static final void initEssential(Application context) {
        initCrashTrack(context);
        initCustomTools(context);
        initIMPlugin(context);
    }

    private static void initCustomTools(@NonNull Application context) {
        VitoBaseLib.init(context);
        CookieHelper.init(context, Comments.getHost());
        LoginCtrller.getInstance().init(context);
        // The controller is initialised before it is attached to LoginCtrllerRef.
        LoginCtrllerRef.attachLoginCtrll(LoginCtrller.getInstance());
        setImgManagerOptions(context);
    }


    //初始化插件--权限说明
    @Deprecated
    public static void initPluginWithPermission() {
    }

    /**
     * Not part of initEssential. It reads getAppContext(), so it must run after
     * OApplication.onCreate.
     */
    public static void initRuntimePlugin(@NonNull Context appContext) {
        //是否调试模式
        Config.DEBUG = false;
        //友盟
        MobclickAgent.openActivityDurationTrack(false);
        UMShareAPI.get(appContext);
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        //百度地图
        SDKInitializer.initialize(appContext);
        LocationService.getInstance().initClient(OApplication.getAppContext());
    }

    private static void setImgManagerOptions(Context appContext) {
    }

    @Deprecated
    public static void initBundledFontPlugin(@NonNull Context appContext) {
    }

    //初始化IM插件
    public static void initIMPlugin(@NonNull Context context) {
        //IM SDK
        TAccountManager.init(context);
    }

    //初始化离线推送
    public static void initOfflinePushSdk(@NonNull Activity context) {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is lowercased with the English locale so the match does not depend on
        // the device language. Brands other than Xiaomi and Huawei register no vendor push.
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {//手机厂商判断 小米
            MiPushClient.registerPush(context.getApplication(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");//小米推送 ID与KEY
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {
            HMSAgent.init(OApplication.getAppContext());
            HMSAgent.Push.enableReceiveNormalMsg(false);//不接收透传消息
            HMSAgent.Push.enableReceiveNotifyMsg(true);
            HuwPushHelp.connect(context);
        }
    }

    public static void detachOfflinePushSdk() {
        // Both vendor SDKs are detached, whichever one was registered.
        MiPushClient.unregisterPush(OApplication.getAppContext());//小米推送
        HuwPushHelp.disconnect(); //华为推送
    }

    private static void initCrashTrack(Context context) {
        Beta.enableNotification = true;
        Beta.autoDownloadOnWifi = true;
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
    }
}
