package com.ralbelio.tim.model;

import android.content.Context;

/**
 * Function : 自定义的消息会话
 */
@SuppressWarnings("ALL")
public class CustomeConversation extends Conversation {

    /**
     * Function: 本地会话的初始化
     * Params：自定义会话参数
     * Return: 无
     * Attention: 无
     * */
    public CustomeConversation(){
        // The identify is fixed to "admin"; type is not set here.
        identify = "admin";
    }

    /**
     * Function: 获取最后一条消息的时间
     * Params：无
     * Return: long 时间
     * Attention: 可用于会话排序
     * */
    @Override
    public long getLastMessageTime() {
        return 0L;
    }

    /**
     * Function: 获取未读消息数
     * Params：无
     * Return: long 消息数
     * Attention: 无
     * */
    @Override
    public long getUnreadNum() {
        return 0L;
    }

    /**
     * Function: 将会话消息标记已读
     * Params：无
     * Return: 无
     * Attention: 无
     * */
    @Override
    public void readAllMessage() {

    }

    /**
     * Function: 获取默认头像
     * Params：无
     * Return: 头像对应的本地资源文件
     * Attention: 获取默认头像
     * */
    @Override
    public int getDefaultAvatar() {
        return 0;
    }

    /**
     * Function: 进入详情
     * Params：Context
     * Return: 无
     * Attention: 进入详情
     * */
    @Override
    public void navToDetail(Context context) {

    }

    /**
     * Function: 获取最后一条消息的摘要
     * Params：无
     * Return: 消息摘要String
     * Attention: 无
     * */
    @Override
    public String getLastMessageSummary() {
        // Callers must handle a null summary and a null name.
        return null;
    }

    /**
     * Function: 获取会话名称
     * Params：无
     * Return: 会话名称
     * Attention: 无
     * */
    @Override
    public String getName() {
        return null;
    }

}
