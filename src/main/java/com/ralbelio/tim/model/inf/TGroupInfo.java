package com.ralbelio.tim.model.inf;

import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.ext.group.TIMGroupAssistant;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.ralbelio.tim.event.TGroupEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Function : 当前用户所在群的资料缓存
 * Usage : 第一次读取时从IM加载，之后随TGroupEvent的通知更新
 * Attention: 单例模式，IM重新登录后调用setInstance(null)丢弃缓存，下次getInstance重新加载
 */
public class TGroupInfo implements Observer {

    private static TGroupInfo instance;

    /**
     * Group id to profile; null until the first read loads it.
     */
    private Map<String, TGroupProfile> groups;

    private TGroupInfo() {
        TGroupEvent.getInstance().addObserver(this);
    }

    public synchronized static TGroupInfo getInstance() {
        if (instance == null) {
            instance = new TGroupInfo();
        }
        return instance;
    }

    /**
     * Replaces the shared instance. The one replaced stops observing group changes.
     */
    public void setInstance(TGroupInfo groupInfo) {
        synchronized (TGroupInfo.class) {
            if (instance != null && instance != groupInfo) {
                TGroupEvent.getInstance().deleteObserver(instance);
            }
            instance = groupInfo;
        }
    }

    private Map<String, TGroupProfile> getGroups() {
        if (groups == null) {
            groups = new HashMap<>();
            // null asks for every group of the logged-in user.
            for (TIMGroupCacheInfo info : TIMGroupAssistant.getInstance().getGroups(null)) {
                groups.put(info.getGroupInfo().getGroupId(), new TGroupProfile(info));
            }
        }
        return groups;
    }

    /**
     * 群名称，不在缓存中的群为空串
     */
    public String getGroupName(String groupId) {
        TGroupProfile profile = getGroups().get(groupId);
        if (profile == null || profile.getName() == null) return "";
        return profile.getName();
    }

    /**
     * 群资料，不在缓存中的群为null
     */
    public TGroupProfile getGroupProfile(String groupId) {
        return getGroups().get(groupId);
    }

    /**
     * 自己在群内的消息接收选项，不在缓存中的群为接收并提醒
     */
    public TIMGroupReceiveMessageOpt getMessageOpt(String groupId) {
        TGroupProfile profile = getGroups().get(groupId);
        if (profile == null) return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        return profile.getMessagOpt();
    }

    /**
     * A joined or changed group replaces its entry; a left group is removed. Nothing is kept
     * before the first load, which reads the current state anyway.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (groups == null) return;
        if (data instanceof TIMGroupCacheInfo) {
            TIMGroupCacheInfo info = (TIMGroupCacheInfo) data;
            groups.put(info.getGroupInfo().getGroupId(), new TGroupProfile(info));
        } else if (data instanceof String) {
            groups.remove(data);
        }
    }
}
