/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;

/** A request to join a group the user owns or administers. */
public class TIMGroupPendencyItem {

    private final String groupId;
    private final String identifier;

    TIMGroupPendencyItem(String groupId, String identifier) {
        this.groupId = groupId;
        this.identifier = identifier;
    }

    /** Lets the applicant in. */
    public void accept(String reason, TIMCallBack cb) {
        handle(true, reason, cb);
    }

    public void refuse(String reason, TIMCallBack cb) {
        handle(false, reason, cb);
    }

    private void handle(boolean accept, String reason, TIMCallBack cb) {
        ImClient.call("group/pendency/handle", ImClient.body("groupId", groupId, "identifier", identifier,
                "accept", accept, "reason", reason), cb);
    }
}
