package com.ralbelio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ralbelio.base.R;

/**
 * Runs an action that needs a dangerous permission. With the permission granted the action runs at
 * once. Otherwise the system is asked for it (when the context is an Activity) and the user is told
 * which permission is missing; the action runs on the next try once it is granted.
 */
public final class PermissionUtiles {

    private static PermissionUtiles sInstance;

    private PermissionUtiles() {
    }

    public static synchronized PermissionUtiles getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionUtiles();
        }
        return sInstance;
    }

    /**
     * @param name the permission's name for the user, e.g. "相机"
     */
    public void request(Context context, String permission, String name, InterfacePermission callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
        }
        Toast.makeText(context, context.getString(R.string.baserest_permission_needed, name), Toast.LENGTH_SHORT).show();
    }

    public interface InterfacePermission {
        void onSuccess();
    }
}
