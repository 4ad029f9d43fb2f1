/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

import java.util.List;

/** A page of members; the server hands out all at once, so nextSeq is 0. */
public class TIMGroupMemberSucc {

    private final List<TIMGroupMemberInfo> members;
    private final long nextSeq;

    TIMGroupMemberSucc(List<TIMGroupMemberInfo> members, long nextSeq) {
        this.members = members;
        this.nextSeq = nextSeq;
    }
}
