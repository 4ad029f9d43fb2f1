/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** An offline notification (see {@link TIMOfflinePushListener}). */
public class TIMOfflinePushNotification {

    private final TIMConversationType conversationType;
    private final String title;
    private final String content;
    private final String senderIdentifier;
    private final String groupName;

    TIMOfflinePushNotification(TIMConversationType conversationType, String title, String content,
                               String senderIdentifier, String groupName) {
        this.conversationType = conversationType;
        this.title = title;
        this.content = content;
        this.senderIdentifier = senderIdentifier;
        this.groupName = groupName;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public String getGroupName() {
        return groupName;
    }
}
