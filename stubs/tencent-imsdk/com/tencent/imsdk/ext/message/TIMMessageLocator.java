/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

/** Names one message of a conversation: its sequence, random and time, and whether it is the user's own. */
public class TIMMessageLocator {

    final TIMConversationType conversationType;
    final String peer;
    final long seq;
    final long rand;
    final long timestamp;
    final boolean self;

    public TIMMessageLocator(TIMConversationType conversationType, String peer, long seq, long rand, long timestamp,
                             boolean self) {
        this.conversationType = conversationType;
        this.peer = peer;
        this.seq = seq;
        this.rand = rand;
        this.timestamp = timestamp;
        this.self = self;
    }
}
