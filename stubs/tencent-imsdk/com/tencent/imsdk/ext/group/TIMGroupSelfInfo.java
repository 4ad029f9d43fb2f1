/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;

/** The user's own standing in a group. */
public class TIMGroupSelfInfo {

    private final TIMGroupMemberRoleType role;
    private final TIMGroupReceiveMessageOpt recvOpt;

    TIMGroupSelfInfo(TIMGroupMemberRoleType role, TIMGroupReceiveMessageOpt recvOpt) {
        this.role = role;
        this.recvOpt = recvOpt;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    /** How the user takes the group's messages. */
    public TIMGroupReceiveMessageOpt getRecvMsgOption() {
        return recvOpt;
    }
}
