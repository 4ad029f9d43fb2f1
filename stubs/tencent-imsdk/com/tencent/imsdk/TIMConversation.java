/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** A conversation of the logged-in user with a peer (user or system peer) or a group. */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Uploads the files of media elements, then sends. On success the message carries the
     * server's id, sequence and time and comes back to cb; a receiver that is no user, or a group
     * the user is not in, comes back as an error.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.conversation = this;
        msg.sender = TIMManager.getInstance().getLoginUser();
        msg.status = TIMMessageStatus.Sending;
        ImClient.background(() -> {
            try {
                Object data = ImClient.call("send", ImClient.body("convType", type.name(), "peer", peer,
                        "elems", ImClient.elems(msg)));
                ImClient.fill(msg, data);
                ImClient.onMain(() -> cb.onSuccess(msg));
            } catch (final ImClient.Failure f) {
                msg.status = TIMMessageStatus.SendFail;
                TIMManager.getInstance().log(TIMLogLevel.ERROR, "send to " + peer + " failed: " + f.code + " " + f.getMessage());
                ImClient.onMain(() -> cb.onError(f.code, f.getMessage()));
            }
        });
    }
}
