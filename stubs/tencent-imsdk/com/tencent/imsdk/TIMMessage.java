/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import com.tencent.imsdk.conversation.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: built by the app from elements and sent through {@link TIMConversation}, or handed
 * to the app from the server. Times are in seconds.
 */
public class TIMMessage {

    private final List<TIMElem> elems = new ArrayList<>();
    String msgId = "";
    long seq;
    long rand;
    long time = System.currentTimeMillis() / 1000;
    String sender = "";
    TIMConversation conversation;
    TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMMessageOfflinePushSettings offlinePushSettings;

    /** 0 when the element was added, 1 for no element. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public Msg getMsg() {
        return new Msg(sender);
    }

    public String getMsgId() {
        return msgId;
    }

    /** The receiver's option for the group the message came in (ReceiveAndNotify for C2C). */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }

    public String getSender() {
        return sender;
    }

    /** Sent by the logged-in user (a message not yet sent is the user's own). */
    public boolean isSelf() {
        return sender.isEmpty() || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Offline push is the vendor push services' part, plain stand-ins here: the settings are kept only. */
    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public long timestamp() {
        return time;
    }

    public TIMMessageStatus status() {
        return status;
    }
}
