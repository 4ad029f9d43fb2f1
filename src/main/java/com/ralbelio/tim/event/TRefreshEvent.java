/*
 * Forwards the Tencent IM SDK's refresh callbacks, which signal group, relationship and
 * conversation data synced from the cloud, to registered ReFreshListener observers. getInstance
 * creates one shared object with double-checked locking. init installs it as the refresh listener
 * on a user config and returns that same config. addObserver and removeObserver maintain a
 * deduplicated observer list that both callbacks walk in registration order.
 */
package com.ralbelio.tim.event;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function : 数据刷新通知
 * Usage : 接收从云端同步的会话以及通知数据的变化
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */

public class TRefreshEvent implements TIMRefreshListener {
    private volatile static TRefreshEvent instance;
    /**
     * Stays null until the first addObserver. Being copy-on-write, it lets observers unsubscribe
     * inside a callback without breaking the loop.
     */
    private List<ReFreshListener> listenerList;

    private TRefreshEvent(){}

    public static TRefreshEvent getInstance(){
        if (instance == null){
            synchronized (TRefreshEvent.class){
                if (instance == null)instance = new TRefreshEvent();
            }
        }
        return instance;
    }

    /**
     * Function: 事件监听的初始化
     * Params：IM User对象
     * Return: IM User对象
     * Attention: 无
     * */
    public TIMUserConfig init(TIMUserConfig config){
        config.setRefreshListener(this);
        return config;
    }

    /**
     * sdk初始化后自动同步新的群组和群组资料信息和关系链信息时回调
     */
    @Override
    public void onRefresh() {
        // Unlike the add path, dispatch never creates the list; with no observers the refresh is
        // simply ignored.
        if (listenerList != null) {
            for (ReFreshListener listener : listenerList) {
                listener.onRefresh();
            }
        }
    }

    /**
     * sdk初始化后自动同步新会话的信息时回调
     */
    @Override
    public void onRefreshConversation(List<TIMConversation> list) {
        // The SDK's conversation list is passed through unchanged; observers receive the same list
        // object.
        if (listenerList != null) {
            for (ReFreshListener listener : listenerList) {
                listener.onRefreshConversation(list);
            }
        }
    }

    public void addObserver(ReFreshListener reFreshListener) {
        if (reFreshListener == null)
            return;
        if (listenerList == null)
            listenerList = new CopyOnWriteArrayList<>();
        // Duplicate registrations are ignored, so each observer gets every event once.
        if (!listenerList.contains(reFreshListener))
            listenerList.add(reFreshListener);
    }

    public void removeObserver(ReFreshListener reFreshListener) {
        if (reFreshListener == null) return;
        if (listenerList == null)
            listenerList = new CopyOnWriteArrayList<>();
        else if (listenerList.contains(reFreshListener))
            listenerList.remove(reFreshListener);
    }

    /**
     * Empties the list but keeps it, so later adds reuse the same list.
     */
    public void removeAll(){
        if (listenerList != null)
            listenerList.clear();
    }

    public interface ReFreshListener {
        void onRefresh();
        void onRefreshConversation(List<TIMConversation> conversations);
    }
}
