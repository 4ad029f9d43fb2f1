/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserProfile;

/** A friend request to or from the user (pending or answered), with the other user's profile. */
public class TIMFriendFutureItem {

    private final String identifier;
    private final TIMFutureFriendType type;
    private final String addWording;
    private final long addTime;
    private final TIMUserProfile profile;

    TIMFriendFutureItem(String identifier, TIMFutureFriendType type, String addWording, long addTime,
                        TIMUserProfile profile) {
        this.identifier = identifier;
        this.type = type;
        this.addWording = addWording;
        this.addTime = addTime;
        this.profile = profile;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public String getAddWording() {
        return addWording;
    }

    /** When the request was made, in seconds. */
    public long getAddTime() {
        return addTime;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }
}
