/*
 * Starts the IM SDK and wraps login, logout and current-user lookup. init must run first. It
 * configures SDK logging, initialises TIMManager, then passes one TIMUserConfig through each event
 * singleton so that each can attach its listeners, and finally installs that config. login, logout
 * and getLoginUser are thin pass-throughs to the same TIMManager singleton.
 */
package com.ralbelio.tim;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMLogListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.ralbelio.tim.event.TConnectEvent;
import com.ralbelio.tim.event.TFriendshipEvent;
import com.ralbelio.tim.event.TGroupEvent;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.event.TRefreshEvent;
import com.ralbelio.tim.event.TUserStatusEvent;

public class TAccountManager {

    /**
     * Must run before login or any SDK call. The order matters: TIMManager is initialised first,
     * and the user config is only installed once every event handler has added to it.
     */
    public static final void init(Context context){
        //SdkAppId 占位，需替换为实际的应用 id
        TIMSdkConfig config = new TIMSdkConfig(0);

        //初始化SDK基本配置
        config.setLogLevel(TIMLogLevel.DEBUG);
        // Printing is off and logs reach Logcat only through the listener below, at info level
        // whatever the SDK's level is.
        config.enableLogPrint(false); //false=关闭打印
        config.enableCrashReport(false);//false=关闭上报
        config.setLogListener(new TIMLogListener() {//日志监听器
            @Override
            public void log(int level, String tag, String msg) {
                // The SDK's level argument is ignored, so DEBUG and ERROR entries both appear as
                // info.
                Log.i(tag, msg);
            }
        });

        // The SDK is initialised with the context passed in here.
        TIMManager.getInstance().init(context,config);//初始化 TIMManager
        //设置拓展监听器
        TIMUserConfig userConfig = new TIMUserConfig();

        //将用户配置与通讯管理器进行绑定
        userConfig = TUserStatusEvent.getInstance().init(userConfig);
        // Each init receives the config returned by the previous one and returns it again, so
        // every handler's listeners build up on one object; dropping the reassignment would lose
        // them.
        userConfig = TConnectEvent.getInstance().init(userConfig);
        userConfig = TMessageEvent.getInstance().init(userConfig);
        userConfig = TFriendshipEvent.getInstance().init(userConfig);
        userConfig = TGroupEvent.getInstance().init(userConfig);
        userConfig = TRefreshEvent.getInstance().init(userConfig);

        // Installs the fully populated config so that the SDK routes its events to the handlers
        // above.
        TIMManager.getInstance().setUserConfig(userConfig);


    }

    /**
     * Passes the credentials through unchanged; success or failure arrives only through callback.
     */
    public static final void login(@NonNull String userid, @NonNull String usersig, @NonNull final TIMCallBack callback){
        TIMManager.getInstance().login(userid, usersig, callback);
    }


    /**
     *  退出 IM 登录
     */
    public static void logout(@Nullable TIMCallBack callBack){
        // callBack may be null here, as the annotation allows.
        TIMManager.getInstance().logout(callBack);
    }


    /**
     * Reads the current account from the SDK.
     */
    public static String getLoginUser(){
        return TIMManager.getInstance().getLoginUser();
    }

}
