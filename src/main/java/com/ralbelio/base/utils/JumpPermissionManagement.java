package com.ralbelio.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class JumpPermissionManagement {

    private JumpPermissionManagement() {
    }

    /**
     * Opens the app's page in the system settings, where its permissions, notifications and
     * auto-start are managed.
     */
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
