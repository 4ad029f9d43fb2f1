/*
 * Opens the vendor system settings pages that decide whether the app may keep running in the
 * background to receive messages. Each method names its target activity explicitly and hands it to
 * start. If the device lacks that page, start shows a short toast instead.
 */
package com.ralbelio.tim.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralbelio.base.utils.ToastShow;

/**
 * Function : 厂商系统中影响消息推送的设置页面
 */
public class PushUtil {

    private PushUtil() {
    }

    /**
     * 打开华为手机管家的受保护应用设置，锁屏后应用不被清理才能继续收到消息
     */
    public static void checkHuwStatus(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        start(context, intent, "未找到华为手机管家的受保护应用设置");
    }

    /**
     * 打开MIUI神隐模式（省电策略）中本应用的设置，设为无限制才能在后台收到消息
     */
    public static void openGodModeForMIUI(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        // The extras pass this app's package name and visible label to the settings page.
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        start(context, intent, "此操作只对MIUI系统有效");
    }

    private static void start(Context context, Intent intent, String notFound) {
        // A context that is not an activity has no task to launch into, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastShow.toastShort(notFound);
        }
    }
}
