package com.ralbelio.tim.model;

import android.content.Context;

import com.tencent.imsdk.TIMConversationType;
import com.ralbelio.tim.EnterContactBean;

/**
 * Function : 会话的基类，会话列表的一行
 * Attention: identify为会话对方的ID（好友ID或群ID），type为会话类型，name由子类的getName填写
 */
public abstract class Conversation {

    //会话对方的ID
    protected String identify;
    //会话类型
    protected TIMConversationType type;
    //会话名称
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * 获取会话对应的联系人信息，没有联系人信息的会话为null
     */
    public EnterContactBean getContactBean() {
        return null;
    }

    /**
     * 设置会话对应的联系人信息，没有联系人信息的会话忽略
     */
    public void setContactBean(EnterContactBean contactBean) {
    }

    /**
     * 获取最后一条消息的时间（秒），可用于会话排序
     */
    public abstract long getLastMessageTime();

    /**
     * 获取未读消息数
     */
    public abstract long getUnreadNum();

    /**
     * 将会话消息标记已读
     */
    public abstract void readAllMessage();

    /**
     * 获取默认头像的资源ID
     */
    public abstract int getDefaultAvatar();

    /**
     * 进入会话详情
     */
    public abstract void navToDetail(Context context);

    /**
     * 获取最后一条消息的摘要
     */
    public abstract String getLastMessageSummary();

    /**
     * 获取会话名称
     */
    public abstract String getName();
}
