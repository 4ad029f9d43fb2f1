/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

/** A group the user is in, as the group list gives it. */
public class TIMGroupBaseInfo {

    private final String groupId;
    private final String groupName;
    private final TIMGroupSelfInfo selfInfo;

    TIMGroupBaseInfo(String groupId, String groupName, TIMGroupSelfInfo selfInfo) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.selfInfo = selfInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public TIMGroupSelfInfo getSelfInfo() {
        return selfInfo;
    }
}
