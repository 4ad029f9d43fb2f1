/*
 * Receives new-message and message-revoked events from the Tencent IM SDK and fans them out to
 * registered MessageListener observers. The first getInstance call builds the singleton, and its
 * constructor registers it with TIMManager. init attaches the revoke callback and message options
 * to a user config. onNewMessages turns SDK messages into app Message objects through
 * MessageFactory before dispatch. clear detaches from TIMManager and drops the singleton.
 */
package com.ralbelio.tim.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.model.msg.MessageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function : 消息事件监听器
 * Usage : 通过该类接收消息/消息撤回通知
 * Attention: 这个模块属于用户模块，通过单例模式实现
 */

public class TMessageEvent implements TIMMessageListener, TIMMessageRevokedListener {

    private volatile static TMessageEvent instance;
    /**
     * Observers in registration order. It stays null until addObserver or a callback creates it.
     * Dispatch loops walk a CopyOnWriteArrayList snapshot, so an observer may add or remove
     * observers during a callback without a ConcurrentModificationException.
     */
    private List<MessageListener> messageListeners;

    /**
     * Registering here means the first getInstance call hooks this object into TIMManager.
     */
    private TMessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Wraps config in TIMUserConfigMsgExt and returns that wrapper. The revoke listener and the
     * storage, read-receipt and recent-contact switches only apply if the caller uses the returned
     * object instead of the one passed in.
     */
    public TIMUserConfig init(TIMUserConfig config){
        //设置消息撤回回调
        TIMUserConfigMsgExt msgConfig = new TIMUserConfigMsgExt(config);
        msgConfig.setMessageRevokedListener(this);

        //启用存储
        msgConfig.enableStorage(true);
        //启用已读回执
        msgConfig.enableReadReceipt(true);
        //启动最近联系人会话
        msgConfig.enableRecentContact(true);
        msgConfig.enableAutoReport(false);

        return msgConfig;
    }

    public static TMessageEvent getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile field makes sure a second thread never sees a
            // half-built instance.
            synchronized (TMessageEvent.class) {
                if (instance == null) {
                    instance = new TMessageEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 消息数组回调
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // When no observer list exists yet, the batch is not converted; only an empty list is
        // created.
        if (messageListeners == null) {
            messageListeners = new CopyOnWriteArrayList<>();
        } else {
            List<Message> messages = new ArrayList<>();
            for (TIMMessage timMessage : list) {
                // MessageFactory may return null; such messages are dropped, and a batch with
                // nothing left notifies nobody. Example: three SDK messages with one unmapped
                // reach observers as a two-item list.
                Message message = MessageFactory.getMessage(timMessage);
                if (message != null) messages.add(message);
            }
            if (messages.size() > 0)
                for (MessageListener messageListener : messageListeners) {
                    messageListener.onNewMessages(messages);
                }
        }
        return false;
    }

    /**
     * 单消息回调
     */
    public void onNewMessage(Message message){
        if (messageListeners == null) {
            messageListeners = new CopyOnWriteArrayList<>();
        } else
            for (MessageListener messageListener : messageListeners) {
                messageListener.onNewMessage(message);
            }
    }

    /**
     * Function: 释放实例
     * Params：null
     * Return: null
     * Attention: 单例模式的特有方法，释放实例
     * */
    public void clear(){
        TIMManager.getInstance().removeMessageListener(this);
        // The next getInstance builds a new object with no observers and registers it with
        // TIMManager again.
        instance = null;
    }

    /**
     * Function: 消息撤回通知
     * Params：消息定位符，下标占位符，对应哪一条消息
     * Return: null
     * Attention: 无
     * */
    @Override
    public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
        if (messageListeners == null) {
            messageListeners = new CopyOnWriteArrayList<>();
        } else
            for (MessageListener messageListener : messageListeners) {
                messageListener.onMessageRevoked(timMessageLocator);
            }
    }

    public void addObserver(MessageListener messageListener) {
        if (messageListener == null)
            return;
        if (messageListeners == null)
            messageListeners = new CopyOnWriteArrayList<>();
        // The contains check keeps each observer registered at most once, so repeated adds never
        // cause double notifications.
        if (!messageListeners.contains(messageListener))
            messageListeners.add(messageListener);
    }

    public void removeObserver(MessageListener messageListener) {
        if (messageListener == null) return;
        if (messageListeners == null)
            messageListeners = new CopyOnWriteArrayList<>();
        else if (messageListeners.contains(messageListener))
            messageListeners.remove(messageListener);
    }

    public void removeAll(){
        if (messageListeners != null)
            messageListeners.clear();
    }

    public interface MessageListener {

        void onNewMessage(Message message);

        void onNewMessages(List<Message> message);

        void onMessageRevoked(TIMMessageLocator timMessageLocator);
    }
}
