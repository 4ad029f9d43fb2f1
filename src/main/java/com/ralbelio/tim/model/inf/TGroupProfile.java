package com.ralbelio.tim.model.inf;

import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

/**
 * 群资料，由TGroupInfo缓存
 */
public class TGroupProfile {

    private TIMGroupCacheInfo groupCacheInfo;

    public TGroupProfile(TIMGroupCacheInfo groupCacheInfo) {
        this.groupCacheInfo = groupCacheInfo;
    }

    /**
     * 群名称
     */
    public String getName() {
        return groupCacheInfo.getGroupInfo().getGroupName();
    }

    /**
     * 群公告
     */
    public String getGroupNotification() {
        return groupCacheInfo.getGroupInfo().getGroupNotification();
    }

    /**
     * 群简介
     */
    public String getGroupIntroduction() {
        return groupCacheInfo.getGroupInfo().getGroupIntroduction();
    }

    /**
     * 自己在群内的消息接收选项，不在群内时为接收并提醒
     */
    public TIMGroupReceiveMessageOpt getMessagOpt() {
        if (groupCacheInfo.getSelfInfo() == null) return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        return groupCacheInfo.getSelfInfo().getRecvMsgOption();
    }
}
