package com.ralbelio.cloudoa.receiver;

import android.content.Context;

import com.ralbelio.cloudoa.helpers.ServerHelper;

import java.util.List;

/**
 * Decides, when the user taps login, which servers the account may go to and whether the app
 * logs in right away. There is one directory of servers, the app's own list (ServerHelper): with
 * a single server the login goes on at once; with several, or in the secret mode, the user picks
 * one from the list first.
 */
public class ServerAddress {

    private static ServerAddress mInstance = null;

    public static synchronized ServerAddress getInstance() {
        if (mInstance == null) {
            mInstance = new ServerAddress();
        }
        return mInstance;
    }

    /**
     * Answers through the callback: isAutoLogin true means log in to serverBeanList.get(0) now,
     * false means let the user choose from serverBeanList. An empty list means no server is known.
     */
    public void getAddress(Context context, String userName, boolean secreatMode,
                           ServerAddCallback callback, List<ServerHelper.ServerBean> serverList) {
        boolean isAutoLogin = !secreatMode && serverList != null && serverList.size() == 1;
        callback.getAdd(isAutoLogin, serverList);
    }

    public interface ServerAddCallback {
        void getAdd(boolean isAutoLogin, List<ServerHelper.ServerBean> serverBeanList);
    }
}
