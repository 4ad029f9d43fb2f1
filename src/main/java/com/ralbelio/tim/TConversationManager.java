package com.ralbelio.tim;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.tim.model.Conversation;
import com.ralbelio.tim.model.NormalConversation;
import com.ralbelio.tim.model.SystemConversation;
import com.ralbelio.tim.model.msg.MessageFactory;
import com.ralbelio.tim.model.msg.TextMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 会话管理
 */
public class TConversationManager {
    private static final String TAG = TConversationManager.class.getSimpleName();

    public static final int MSG_COUNT = 10;

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private TConversationManager() {
    }

    /**
     * 获取所有最近的会话
     *
     * @return
     */
    public static List<Conversation> getConversation() {
        // Null until a ContactManagerImpl has been attached to TFriendshipManager; in that case
        // conversations are built without a contact bean.
        ContactManagerImpl contactManager = TFriendshipManager.getInstatnce().getContactManager();

        // Read from the SDK's local conversation list, so the order of the result follows the
        // order the SDK returns.
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();
        List<Conversation> conversations = new LinkedList<Conversation>();
        conversations.clear();

        // Only C2C, Group and System conversations are kept; any other type is dropped, so the
        // result can be shorter than the SDK list.
        for (TIMConversation item : conversationList) {
            Conversation conversation;
            switch (item.getType()) {
                case C2C:
                case Group:
                    NormalConversation tmpConversation = new NormalConversation(item);
                    // Only the single newest cached message is read per conversation; a null or
                    // empty result leaves the last message unset rather than failing.
                    List<TIMMessage> tmpMsgs = getLastMessages(item.getType(), item.getPeer(), 1);
                    if (tmpConversation != null && tmpMsgs != null && tmpMsgs.size() > 0) {
                        tmpConversation.setLastMessage(MessageFactory.getMessage(tmpMsgs.get(0)));
                    }

                    if (contactManager != null) {
                        // The peer ID goes through UidSufixRef.convertUID2OA before the search, so
                        // the contact lookup receives the converted ID rather than the raw TIM
                        // peer. Group peers are looked up the same way.
                        tmpConversation.setContactBean(contactManager.search(UidSufixRef.convertUID2OA(item.getPeer())));
                    }

                    conversations.add(tmpConversation);

                    break;
                case System:
                    // System conversations get no last message and no contact bean.
                    conversation = new SystemConversation(item);
                    conversations.add(conversation);
                    break;
                default:
                    break;
            }
        }
        // A fresh list on every call; it is empty when the SDK holds no conversations.
        return conversations;

    }


    /**
     * 获取某个conversation的最近消息，TIM本地缓存
     *
     * @param tType
     * @param id
     * @param msgCount
     * @return
     */
    public static List<TIMMessage> getLastMessages(TIMConversationType tType, String id, int msgCount) {
        // Every method in this class looks the conversation up by type and ID and wraps it in a
        // new TIMConversationExt per call; nothing is cached here. This one returns synchronously
        // from the local cache, at most msgCount messages.
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        return conversationExt.getLastMsgs(msgCount);
    }

    /**
     * 获取某个C2C conversation的本地消息
     *
     * @param id
     * @param msgCount
     * @param lastMsg
     * @param callback
     */
    public static void getLocalMessageForC2c(String id, int msgCount, @Nullable TIMMessage lastMsg,
                                                 TIMValueCallBack<List<TIMMessage>> callback) {
        getLocalMessage(TIMConversationType.C2C, id, msgCount, lastMsg, callback);
    }

    /**
     * 获取某个群conversation的本地消息
     *
     * @param id
     * @param msgCount
     * @param lastMsg
     * @param callback
     */
    public static void getLocalMessageForGroup(String id, int msgCount, @Nullable TIMMessage lastMsg,
                                               TIMValueCallBack<List<TIMMessage>> callback) {
        getLocalMessage(TIMConversationType.Group, id, msgCount, lastMsg, callback);
    }

    /**
     * Reads stored messages only, and the result arrives through the callback. lastMsg marks where
     * paging continues; pass the oldest message of the previous page to load the next one.
     */
    private static void getLocalMessage(TIMConversationType tType, String id, int msgCount, @Nullable TIMMessage lastMsg,
                                        TIMValueCallBack<List<TIMMessage>> callback) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        conversationExt.getLocalMessage(msgCount, lastMsg, callback);
    }


    /**
     * 获取某个C2C conversation的消息，lastMsg为空表示从最新消息获取
     *
     * @param id
     * @param msgCount
     * @param lastMsg
     * @param callback
     */
    public static void getMessageForC2C(String id, int msgCount, TIMMessage lastMsg,
                                    TIMValueCallBack<List<TIMMessage>> callback) {
        getMessage(TIMConversationType.C2C, id, msgCount, lastMsg, callback);
    }

    /**
     * 获取某个群conversation的消息，lastMsg为空表示从最新消息获取
     *
     * @param id
     * @param msgCount
     * @param lastMsg
     * @param callback
     */
    public static void getMessageForGroup(String id, int msgCount, TIMMessage lastMsg,
                                          TIMValueCallBack<List<TIMMessage>> callback) {
        getMessage(TIMConversationType.Group, id, msgCount, lastMsg, callback);
    }

    /**
     * Unlike getLocalMessage this may go to the server. A null lastMsg starts from the newest
     * message; the result arrives through the callback.
     */
    private static void getMessage(TIMConversationType tType, String id, int msgCount, @Nullable TIMMessage lastMsg,
                                   TIMValueCallBack<List<TIMMessage>> callback) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        conversationExt.getMessage(msgCount, lastMsg, callback);
    }

    /**
     * 获取会话的一句话摘要，有草稿时返回草稿摘要，否则返回空串
     *
     * @param type
     * @param id
     */
    public static String getShortMsg(TIMConversationType type, String id) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(type, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        // Stays the empty string unless the conversation has a draft.
        String msgAbstr = "";
        if (conversationExt.hasDraft()) {
            TextMessage msg = new TextMessage(conversationExt.getDraft());
            // When the message built from the draft is not older than the draft's timestamp, the
            // plain summary is returned. Otherwise the summary is prefixed with the localized
            // draft label.
            if(msg != null && msg.getMessage().timestamp() >= conversationExt.getDraft().getTimestamp()) {
                msgAbstr = msg.getSummary();
            } else {
                msgAbstr = ContextRefUtil.getAppContext().getString(R.string.conversation_draft) + msg.getSummary();
            }
        } else {
            // Without a draft the returned value is the empty string, whatever the last message
            // is.
            List<TIMMessage> msgLists = getLastMessages(type, id, 1);
            if (msgLists != null && msgLists.size() > 0) {
                TIMMessage tmpMsg = msgLists.get(0);
            }
        }


        return msgAbstr;
    }

    /**
     * 删除本地聊天记录
     *
     * @param tType
     * @param id
     * @param callBack
     */
    public static void deleteLocalMessage(TIMConversationType tType, String id, @NonNull TIMCallBack callBack) {
        // @NonNull is only a lint hint, so the null check is done at runtime. It throws
        // UnsupportedOperationException rather than letting the SDK receive a null callback.
        if (callBack == null) {
            throw new UnsupportedOperationException("callback不能为null");
        }

        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        conversationExt.deleteLocalMessage(callBack);
    }

    /**
     * 删除conversation，deleteLocalMsg为true时同时删除本地聊天记录
     *
     * @param id 好友ID
     */
    public static void deleteConversationForC2C(String id, boolean deleteLocalMsg) {
        deleteConversation(TIMConversationType.C2C, id, deleteLocalMsg);
    }

    /**
     * 删除conversation，deleteLocalMsg为true时同时删除本地聊天记录
     *
     * @param id 群ID
     */
    public static void deleteConversaationForGroup(String id, boolean deleteLocalMsg) {
        deleteConversation(TIMConversationType.Group, id, deleteLocalMsg);
    }

    /**
     * @param tType
     * @param id
     */
    private static void deleteConversation(TIMConversationType tType, String id, boolean deleteLocalMsg) {
        // true removes the conversation and its locally stored messages. false removes only the
        // conversation entry and leaves the messages on the device.
        if (deleteLocalMsg) {
            TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(tType, id);
        } else {
            TIMManagerExt.getInstance().deleteConversation(tType, id);
        }
    }

    /**
     * 查找特定消息
     *
     * @param tType
     * @param id
     * @param params
     * @param callBack
     */
    public static void findMessages(TIMConversationType tType, String id,
                                    @NonNull List<TIMMessageLocator> params, @NonNull TIMValueCallBack<List<TIMMessage>> callBack) {
        // Both arguments are checked at runtime for the same reason as in deleteLocalMessage.
        // Results arrive through the callback.
        if (params == null || callBack == null) {
            throw new UnsupportedOperationException("params或者callback不能为null");
        }

        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        conversationExt.findMessages(params, callBack);
    }

    /**
     * 消息撤回
     *
     * @param tType
     * @param id
     * @param tMessage
     * @param callBack
     */
    public static void revokeMessage(TIMConversationType tType, String id,
                                     @NonNull TIMMessage tMessage, @NonNull TIMCallBack callBack) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        // Revocation completes asynchronously; success or failure is reported only through
        // callBack.
        conversationExt.revokeMessage(tMessage, callBack);
    }

    /**
     * 关闭消息存储
     *
     * @param tType
     * @param id
     */
    public static void disableStorage(TIMConversationType tType, String id) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        // Affects only the conversation identified by tType and id.
        conversationExt.disableStorage();
    }

    /**
     * 设置草稿
     *
     * @param tType
     * @param id
     * @param draft
     */
    public static void setDraft(TIMConversationType tType, String id, TIMMessageDraft draft) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        conversationExt.setDraft(draft);
    }

    /**
     * 获取草稿
     *
     * @param tType
     * @param id
     * @return
     */
    public static TIMMessageDraft getDraft(TIMConversationType tType, String id) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        return conversationExt.getDraft();
    }

    /**
     * 检查是否有草稿
     *
     * @param tType
     * @param id
     * @return
     */
    public static boolean hasDraft(TIMConversationType tType, String id) {
        TIMConversation tConversation = TIMManager.getInstance().getConversation(tType, id);
        TIMConversationExt conversationExt = new TIMConversationExt(tConversation);
        return conversationExt.hasDraft();
    }

    /**
     * 获取会话的未读消息数
     * */
    public static long getUnReadMessageNum(TIMConversationType type, @NonNull String identifier) {
        TIMConversation timConversation = TIMManager.getInstance().getConversation(type, identifier);
        TIMConversationExt cExt = new TIMConversationExt(timConversation);
        return cExt.getUnreadMessageNum();
    }

    /**
     * 设置当前用户在会话中的消息的最新已读消息
     * */
    public static void setReadMessage(TIMConversationType type, @NonNull String identifier, TIMMessage msg, TIMCallBack callBack) {
        TIMConversation timConversation = TIMManager.getInstance().getConversation(type, identifier);
        TIMConversationExt cExt = new TIMConversationExt(timConversation);
        cExt.setReadMessage(msg, callBack);
    }

}
