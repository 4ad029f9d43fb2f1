/*
 * Relays the Tencent IM SDK's user-status events, a forced offline from another device or an
 * expired signature, to registered UserStatusLisener observers. getInstance lazily creates the
 * shared object, and init installs it as the status listener on a user config and returns that
 * config. Observers are kept once each in a copy-on-write list, walked in registration order.
 */
package com.ralbelio.tim.event;

import android.util.Log;

import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function : 用户状态监听器
 * Usage : 当IM的sig过期 或者处于被同类型设备被踢下线状态时通知
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */

public class TUserStatusEvent implements TIMUserStatusListener {
    private static TUserStatusEvent instance;
    /**
     * Null until addObserver or a callback creates it.
     */
    private List<UserStatusLisener> liseners;

    public static TUserStatusEvent getInstance(){
        if (instance == null){
            instance = new TUserStatusEvent();
        }
        return instance;
    }

    /**
     * Function: 事件监听的初始化
     * Params：IM User对象
     * Return: IM User对象
     * Attention: 无
     * */
    public TIMUserConfig init(TIMUserConfig userConfig){
        userConfig.setUserStatusListener(this);
        return userConfig;
    }

    /**
     * 被踢下线
     */
    @Override
    public void onForceOffline() {
        Log.d("TIM","receive force offline message");
        // The offline event is always logged. If no observer list exists yet, the event only
        // creates an empty list and notifies no one.
        if (liseners == null)liseners = new CopyOnWriteArrayList<>();
        else
            for (UserStatusLisener lisener : liseners) {
                lisener.onForceOffline();
            }
    }

    /**
     * sig过期
     */
    @Override
    public void onUserSigExpired() {
        // Same rule as onForceOffline: with no list yet, the expiry only creates an empty list.
        if (liseners == null)liseners = new CopyOnWriteArrayList<>();
        else for (UserStatusLisener lisener : liseners) {
            lisener.onUserSigExpired();
        }
    }

    public void addObserver(UserStatusLisener userStatusLisener) {
        if (userStatusLisener == null)
            return;
        if (liseners == null)
            liseners = new CopyOnWriteArrayList<>();
        // The contains check keeps repeated adds from registering an observer twice.
        if (!liseners.contains(userStatusLisener))
            liseners.add(userStatusLisener);
    }

    public void removeObserver(UserStatusLisener userStatusLisener) {
        if (userStatusLisener == null) return;
        if (liseners == null)
            liseners = new CopyOnWriteArrayList<>();
        else if (liseners.contains(userStatusLisener))
            liseners.remove(userStatusLisener);
    }

    /**
     * Clears the observers but keeps the list object for later adds.
     */
    public void removeAll(){
        if (liseners != null)
            liseners.clear();
    }

    public interface UserStatusLisener{

        void onForceOffline();

        void onUserSigExpired();
    }
}
