/*
 * Represents the system-message conversation in the conversation list with fixed values. It takes
 * only the type and peer from the wrapped Tencent IM conversation. The time and unread count are
 * 0, the summary is null, and opening it does nothing. Every instance shows the same avatar and
 * the fixed name 系统消息.
 */
package com.ralbelio.tim.model;

import android.content.Context;

import com.tencent.imsdk.TIMConversation;
import com.ralbelio.tim.R;

/**
 * Function : 系统消息会话
 */
@SuppressWarnings("ALL")
public class SystemConversation extends Conversation {

    private TIMConversation conversation;

    /**
     * Function: 本地会话的的初始化
     * Params：IM原来的会话对象
     * Return: 无
     * Attention: 根据IM原来的会话对象获取对应的对象
     * */
    public SystemConversation(TIMConversation conversation){
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify  = conversation.getPeer();
    }

    @Override
    public long getLastMessageTime() {
        // Returning 0 means this conversation never outranks others by recency in a time-based
        // sort.
        return 0L;
    }

    @Override
    public long getUnreadNum() {
        return 0L;
    }

    @Override
    public void readAllMessage() {

    }

    @Override
    public int getDefaultAvatar() {
        return R.drawable.ic_news;
    }

    @Override
    public void navToDetail(Context context) {

    }

    @Override
    public String getLastMessageSummary() {
        return null;
    }

    @Override
    public String getName() {
        return "系统消息";
    }



}
