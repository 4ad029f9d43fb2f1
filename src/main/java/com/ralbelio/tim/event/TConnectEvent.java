/*
 * Logs connection changes reported by the Tencent IM SDK. getInstance lazily creates one shared
 * listener, and init registers it as the connection listener on a TIMUserConfig and returns that
 * same config. The three callbacks only write an info log under the tag "TIM" and notify no
 * observers.
 */
package com.ralbelio.tim.event;

import android.util.Log;

import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMUserConfig;

/**
 * Function : 连接变化通知
 * Usage : 通知连接变化状态, 设置连接变化监听器
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */

public class TConnectEvent implements TIMConnListener {
    private static TConnectEvent instance;

    private void ConnectEvent() {
    }

    public static TConnectEvent getInstance() {
        if (instance == null) {
            instance = new TConnectEvent();
        }
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig userConfig) {
        userConfig.setConnectionListener(this);
        return userConfig;
    }

    @Override
    public void onConnected() {
        Log.i("TIM","onConnected");
    }

    @Override
    public void onDisconnected(int code, String desc) {
        // The error code and description are not logged; only the event name is written.
        Log.i("TIM","onDisconnected");
    }

    @Override
    public void onWifiNeedAuth(String name) {
        Log.i("TIM","onWifiNeedAuth");
    }
}
