/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.conversation;

/** The inner record of a message, as {@code TIMMessage.getMsg()} gives it. */
public class Msg {

    private final String sender;

    public Msg(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }
}
