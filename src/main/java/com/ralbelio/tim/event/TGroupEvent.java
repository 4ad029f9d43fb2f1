package com.ralbelio.tim.event;

import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;

import java.util.Observable;

/**
 * Function : 群变化通知
 * Usage : 观察者通过addObserver注册，加入、退出群或群资料变化时收到通知，参数为变化的群信息或群ID
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */
public class TGroupEvent extends Observable implements TIMGroupAssistantListener {

    private volatile static TGroupEvent instance;

    private TGroupEvent() {
    }

    public static TGroupEvent getInstance() {
        if (instance == null) {
            synchronized (TGroupEvent.class) {
                if (instance == null) instance = new TGroupEvent();
            }
        }
        return instance;
    }

    /**
     * Returns the TIMUserConfigGroupExt wrapper rather than the config passed in, so callers must
     * use the return value to keep the group listener.
     */
    public TIMUserConfig init(TIMUserConfig config) {
        TIMUserConfigGroupExt groupConfig = new TIMUserConfigGroupExt(config);
        groupConfig.setGroupAssistantListener(this);
        return groupConfig;
    }

    /**
     * 加入群通知
     */
    @Override
    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
        setChanged();
        notifyObservers(groupCacheInfo);
    }

    /**
     * 退出群或群解散通知
     */
    @Override
    public void onGroupDelete(String groupId) {
        setChanged();
        notifyObservers(groupId);
    }

    /**
     * 群资料或自己在群内的资料变化通知
     */
    @Override
    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
        setChanged();
        notifyObservers(groupCacheInfo);
    }
}
