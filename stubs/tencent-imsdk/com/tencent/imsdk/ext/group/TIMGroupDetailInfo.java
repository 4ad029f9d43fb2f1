/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

/** A group's details. */
public class TIMGroupDetailInfo {

    private final String groupId;
    private final String groupName;
    private final String groupIntroduction;
    private final String groupNotification;

    TIMGroupDetailInfo(String groupId, String groupName, String groupIntroduction, String groupNotification) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupIntroduction = groupIntroduction;
        this.groupNotification = groupNotification;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public String getGroupNotification() {
        return groupNotification;
    }
}
