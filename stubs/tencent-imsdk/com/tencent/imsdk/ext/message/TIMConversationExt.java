/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History, read marks, drafts and deletion for one conversation. History comes from the server,
 * newest first; "local" reads leave out what the user cleared (deleteLocalMessage,
 * deleteConversationAndLocalMsgs), cloud reads do not. Drafts stay on this device.
 */
public class TIMConversationExt {

    private static final Map<String, TIMMessageDraft> DRAFTS = new HashMap<>();

    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    private Map<String, Object> body(Object... more) {
        Map<String, Object> b = ImClient.body(more);
        b.put("convType", conversation.getType().name());
        b.put("peer", conversation.getPeer());
        return b;
    }

    /** Up to count messages older than last (null: from the newest), newest first, from the server. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        history(count, last, false, cb);
    }

    /** As getMessage, without the messages the user cleared. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        history(count, last, true, cb);
    }

    private void history(int count, TIMMessage last, boolean local, TIMValueCallBack<List<TIMMessage>> cb) {
        ImClient.call("history", body("count", count, "beforeSeq", last == null ? 0L : ImClient.seq(last), "local", local),
                ImClient::messages, cb);
    }

    /** The newest count messages, newest first, waiting for the server; empty when it fails. */
    public List<TIMMessage> getLastMsgs(long count) {
        try {
            return ImClient.messages(ImClient.call("history", body("count", count, "beforeSeq", 0L, "local", true)));
        } catch (ImClient.Failure f) {
            return new ArrayList<>();
        }
    }

    /** Waits for the server; 0 when it fails. */
    public long getUnreadMessageNum() {
        try {
            Object n = ImClient.call("unread", body());
            return n instanceof Number ? ((Number) n).longValue() : 0L;
        } catch (ImClient.Failure f) {
            return 0L;
        }
    }

    /** Marks the messages up to msg read (null: all of them); cb may be null. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        ImClient.call("read", body("seq", msg == null ? 0L : ImClient.seq(msg)), cb);
    }

    /** Clears the conversation's messages for this user. */
    public void deleteLocalMessage(TIMCallBack cb) {
        ImClient.call("conversation/clear", body(), cb);
    }

    public void findMessages(List<TIMMessageLocator> locators, TIMValueCallBack<List<TIMMessage>> cb) {
        List<Object> seqs = new ArrayList<>();
        for (TIMMessageLocator l : locators) seqs.add(l.seq);
        ImClient.call("messages/find", body("seqs", seqs), ImClient::messages, cb);
    }

    /** Revokes one of the user's own messages; the receivers' revoke listeners hear of it. */
    public void revokeMessage(final TIMMessage msg, final TIMCallBack cb) {
        ImClient.call("revoke", body("seq", ImClient.seq(msg)), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                ImClient.revoked(msg);
                cb.onSuccess();
            }
        });
    }

    /** The stand-in keeps no message store on the device (see TIMUserConfigMsgExt); nothing to disable. */
    public void disableStorage() {
    }

    private String draftKey() {
        return TIMManager.getInstance().getLoginUser() + "/" + conversation.getType() + "/" + conversation.getPeer();
    }

    /** Keeps the draft, stamped with the current time; null drops it. */
    public void setDraft(TIMMessageDraft draft) {
        synchronized (DRAFTS) {
            if (draft == null) {
                DRAFTS.remove(draftKey());
            } else {
                draft.timestamp = System.currentTimeMillis() / 1000;
                DRAFTS.put(draftKey(), draft);
            }
        }
    }

    public TIMMessageDraft getDraft() {
        synchronized (DRAFTS) {
            return DRAFTS.get(draftKey());
        }
    }

    public boolean hasDraft() {
        return getDraft() != null;
    }
}
