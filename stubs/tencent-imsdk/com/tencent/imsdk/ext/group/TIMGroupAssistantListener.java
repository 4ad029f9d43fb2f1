/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

/** Told on the main thread when a group of the logged-in user changes (see TIMUserConfigGroupExt). */
public interface TIMGroupAssistantListener {

    /** The user joined the group (created it, was invited, was let in). */
    void onGroupAdd(TIMGroupCacheInfo groupCacheInfo);

    /** The user is no longer in the group (left, removed, or the group was dissolved). */
    void onGroupDelete(String groupId);

    /** The group's details, or the user's own standing in it, changed. */
    void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo);
}
