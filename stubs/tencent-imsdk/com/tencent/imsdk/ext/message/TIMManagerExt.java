/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

/** The user's conversation list. These calls wait for the server on the calling thread. */
public class TIMManagerExt {

    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    private TIMManagerExt() {
    }

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** The user's conversations, the one with the newest message first; empty when the server fails. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        try {
            for (Object j : ImClient.list(ImClient.call("conversations", ImClient.body()))) {
                list.add(TIMManager.getInstance().getConversation(
                        TIMConversationType.valueOf(ImClient.str(j, "type")), ImClient.str(j, "peer")));
            }
        } catch (ImClient.Failure f) {
            // an empty list, as for a user without conversations
        }
        return list;
    }

    /** Takes the conversation off the list until its next message; the messages stay. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return delete(type, peer, false);
    }

    /** Takes the conversation off the list and clears its messages for this user. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return delete(type, peer, true);
    }

    private boolean delete(TIMConversationType type, String peer, boolean clear) {
        try {
            ImClient.call("conversation/delete", ImClient.body("convType", type.name(), "peer", peer, "clearMessages", clear));
            return true;
        } catch (ImClient.Failure f) {
            return false;
        }
    }
}
