package com.ralbelio.tim.event;

import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

import java.util.List;
import java.util.Observable;

/**
 * Function : 好友关系链变化通知
 * Usage : 观察者通过addObserver注册，好友增加或删除时收到通知，参数为变化的好友资料列表或ID列表
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */
public class TFriendshipEvent extends Observable implements TIMFriendshipProxyListener {

    private volatile static TFriendshipEvent instance;

    private TFriendshipEvent() {
    }

    public static TFriendshipEvent getInstance() {
        if (instance == null) {
            synchronized (TFriendshipEvent.class) {
                if (instance == null) instance = new TFriendshipEvent();
            }
        }
        return instance;
    }

    /**
     * Returns the TIMUserConfigSnsExt wrapper rather than the config passed in, so callers must
     * use the return value to keep the friendship listener.
     */
    public TIMUserConfig init(TIMUserConfig config) {
        TIMUserConfigSnsExt snsConfig = new TIMUserConfigSnsExt(config);
        snsConfig.setFriendshipProxyListener(this);
        return snsConfig;
    }

    /**
     * 添加好友通知
     */
    @Override
    public void onAddFriends(List<TIMUserProfile> users) {
        setChanged();
        notifyObservers(users);
    }

    /**
     * 删除好友通知
     */
    @Override
    public void onDelFriends(List<String> identifiers) {
        setChanged();
        notifyObservers(identifiers);
    }
}
