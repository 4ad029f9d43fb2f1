package com.ralbelio.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralbelio.base.utils.ContextRefUtil;

import java.io.IOException;

/**
 * What the base library knows of the app's login controller: it can log in again on the calling
 * thread, and it can ask the main screen to show the login page.
 */
public abstract class BaseLoginCtrller {

    /** Local broadcast the main screen listens to; its "TYPE" extra says what to do. */
    public static final String ACTION_RELOGIN = "action_relogin";

    /**
     * Logs in again with the stored account, synchronously (call it off the main thread).
     *
     * @return true when the new session is in place
     */
    public abstract boolean reLoginSync() throws IOException;

    /**
     * Tells the main screen that the session is gone and the user must log in again.
     */
    public static void notifyRelogin() {
        Context context = ContextRefUtil.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RELOGIN);
        intent.putExtra("TYPE", "ReLogin");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
