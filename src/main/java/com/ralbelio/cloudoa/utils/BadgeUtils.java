package com.ralbelio.cloudoa.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the badge broadcast that launchers with icon
 * badges listen to. 0 clears the badge.
 */
public class BadgeUtils {

    public static void applyCount(Activity activity, int count) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", activity.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        activity.sendBroadcast(intent);
    }
}
