/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

/** The answer to the friend request of the given user. */
public class TIMFriendAddResponse {

    final String identifier;
    String remark;
    TIMFriendResponseType type;

    public TIMFriendAddResponse(String identifier) {
        this.identifier = identifier;
    }

    /** The remark for the requester, when the answer adds him back. */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(TIMFriendResponseType type) {
        this.type = type;
    }
}
