package com.ralbelio.cloudoa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.tencent.bugly.beta.Beta;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.ralbelio.base.BaseApplicaiton;
import com.ralbelio.base.utils.AppUtil;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.cloudoa.utils.BadgeUtils;
import com.ralbelio.tim.OfflinePushManager;

import java.util.Locale;

/**
 * Application entry point: tracks foreground state by counting resumed activities and keeps the
 * font scale fixed at 1.0.
 */
public final class OApplication extends BaseApplicaiton {

    private static final String TAG = OApplication.class.getSimpleName();
    private static OApplication appContext; // 应用级别的context
    public static boolean isLogin = false;
    private static boolean configureChanged = false;
    private static boolean isResume = true;
    private static boolean isForground = false;

    public static final OApplication getAppContext() {
        return appContext;
    }

    public static final boolean isResume() {
        return isResume;
    }

    private int appCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any plugin init, because PluginManager calls getAppContext(); until this line
        // runs it returns null.
        appContext = this;
        // 判断应用的 主进程
        if (AppUtil.isMainProcess(appContext)) {
            // 初始化 插件
            PluginManager.initEssential(getAppContext());
            // 添加监听
            addListener();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate touches classes from
        // secondary dex files; Tinker is installed after that.
        MultiDex.install(this);
        //腾讯升级
        Beta.installTinker();
    }

    private void addListener() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed : " + activity.getClass().getSimpleName());
                // appCount is the number of activities between resume and pause, not the number
                // alive.
                appCount++;
                isResume = true;
                isForground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused : " + activity.getClass().getSimpleName());
                appCount--;
                // Cleared on every pause. The outgoing activity pauses before the next one
                // resumes, so these flags and the count also pass through false and zero while
                // switching between activities.
                isResume = false;
                isForground = false;
                // Also reached on each switch between activities, not only when the app leaves the
                // foreground, so the badge is refreshed then too.
                if (appCount == 0) {
                    //处理发送申批未读数量
                    int noRead = SharedPreferenceUtil.getIntInfoFromSharedPreferences(
                            activity,
                            "download_file_path", "noRead", 0);
                    int noApproval = SharedPreferenceUtil.getIntInfoFromSharedPreferences(
                            activity,
                            "download_file_path", "noApproval", 0);
                    int noDocument = SharedPreferenceUtil.getIntInfoFromSharedPreferences(
                            activity,
                            "download_file_path", "noDocument", 0);
                    int noMeeting = SharedPreferenceUtil.getIntInfoFromSharedPreferences(
                            activity,
                            "download_file_path", "noMeeting", 0);
                    // The badge is the sum of four counters from the "download_file_path"
                    // preferences, each 0 when missing; for example 2 + 1 + 0 + 3 gives 6.
                    BadgeUtils.applyCount(activity, noRead + noApproval + noDocument + noMeeting);
                    //程序退出了
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG, "onActivityStopped : " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "onActivitySaveInstanceState : " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed : " + activity.getClass().getSimpleName());
            }
        });

        // A second main-process check, this time through the IM SDK helper, before the offline
        // push listener is registered.
        if (MsfSdkUtils.isMainProcess(this)) {
            Log.d(TAG, "main process");
            OfflinePushManager.setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification timOfflinePushNotification) {
                    TIMConversationType type = timOfflinePushNotification.getConversationType();
                    String peerIndetifier = timOfflinePushNotification.getTitle();
                    String content = timOfflinePushNotification.getContent();
                    String senderIdentifier = timOfflinePushNotification.getSenderIdentifier();
                    // C2C notifications use the sender with an empty group name, group
                    // notifications use the title and group name. Other conversation types show
                    // nothing but are still logged.
                    if (type == TIMConversationType.C2C) {
                        NotificationHelper.getInstance().pushNotifyForOffline(senderIdentifier, "", content);
                    } else if (type == TIMConversationType.Group) {
                        NotificationHelper.getInstance().pushNotifyForOffline(peerIndetifier, timOfflinePushNotification.getGroupName(), content);
                    }
                    Log.i(TAG, "离线消息:peerIndetifier:" + peerIndetifier + "    content:" + content
                            + "  senderIdentifier:" + senderIdentifier);
                }
            });
        }
    }

    // 内存紧张时释放图片缓存
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The Glide memory cache is cleared only for RUNNING_CRITICAL, RUNNING_MODERATE, COMPLETE
        // and MODERATE. RUNNING_LOW and UI_HIDDEN only log, and unlisted levels do nothing.
        switch (level) {
            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.i(TAG, "设备内存极度紧张 --- 后台进程不足3个");
                Glide.get(appContext).clearMemory();
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                Log.i(TAG, "设备内存紧张---后台进程不足5个");
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.i(TAG, "设备内存紧张---后台进程超过5个");
                Glide.get(appContext).clearMemory();
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                Log.i(TAG, "ao 进入后台");
                break;
            case TRIM_MEMORY_COMPLETE:
                Log.i(TAG, "TRIM_MEMORY_COMPLETE");
                Glide.get(appContext).clearMemory();
                break;
            case TRIM_MEMORY_MODERATE:
                Log.i(TAG, "TRIM_MEMORY_MODERATE");
                Glide.get(appContext).clearMemory();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "系统设置发生了改变: " + newConfig.toString());
        // Any font scale other than 1.0, or any locale other than Locale.CHINA, sets the flag.
        // Only setLanguage() clears it.
        if (newConfig.fontScale != 1.0f) {
            configureChanged = true;
        } //字体变化
        if (!newConfig.locale.equals(Locale.CHINA)) {
            configureChanged = true;
        }//语言变化
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "横屏状态");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Runs on every call while the flag is set or the scale is off 1.0, so text size ignores
        // the system font setting.
        if (configureChanged || res.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration();
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public boolean isIsForground() {
        return isForground;
    }

    private static void setLanguage(Resources res, Configuration config) {
        // setLocale is used from API 17 on; older versions set the public locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Deprecated
    private static void setDefaultFontSize() {
        Resources res = OApplication.getAppContext().getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Deprecated
    public static void setLanguage() {

        Context appContext = getAppContext();
        Resources res = appContext.getResources();

        // This is the live configuration of the resources. It is changed in place and then applied
        // again.
        Configuration config = res.getConfiguration();

        setLanguage(res, config);

        // After this, getResources() resets the font only when the scale actually differs from
        // 1.0.
        configureChanged = false;
    }


}
