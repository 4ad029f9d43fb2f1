package com.ralbelio.tim.model.inf;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxy;
import com.ralbelio.tim.event.TFriendshipEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Function : 当前用户的好友缓存
 * Usage : 第一次读取时从IM加载，之后随TFriendshipEvent的通知更新
 * Attention: 单例模式，IM重新登录后调用setInstance(null)丢弃缓存，下次getInstance重新加载
 */
public class TFriendshipInfo implements Observer {

    private static TFriendshipInfo instance;

    /**
     * IM ids of the friends; null until the first read loads them.
     */
    private Set<String> friends;

    private TFriendshipInfo() {
        TFriendshipEvent.getInstance().addObserver(this);
    }

    public synchronized static TFriendshipInfo getInstance() {
        if (instance == null) {
            instance = new TFriendshipInfo();
        }
        return instance;
    }

    /**
     * Replaces the shared instance. The one replaced stops observing friendship changes.
     */
    public void setInstance(TFriendshipInfo friendshipInfo) {
        synchronized (TFriendshipInfo.class) {
            if (instance != null && instance != friendshipInfo) {
                TFriendshipEvent.getInstance().deleteObserver(instance);
            }
            instance = friendshipInfo;
        }
    }

    private Set<String> getFriends() {
        if (friends == null) {
            friends = new HashSet<>();
            for (TIMUserProfile profile : TIMFriendshipProxy.getInstance().getFriends()) {
                friends.add(profile.getIdentifier());
            }
        }
        return friends;
    }

    /**
     * 是否为好友
     *
     * @param identifier IM ID
     */
    public boolean isFriend(String identifier) {
        return getFriends().contains(identifier);
    }

    /**
     * Added friends come as their profiles, deleted ones as their ids.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (friends == null || !(data instanceof List)) return;
        for (Object item : (List<?>) data) {
            if (item instanceof TIMUserProfile) {
                friends.add(((TIMUserProfile) item).getIdentifier());
            } else if (item instanceof String) {
                friends.remove(item);
            }
        }
    }
}
