/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

/** The user's friends at hand: these calls wait for the server on the calling thread. */
public class TIMFriendshipProxy {

    private static final TIMFriendshipProxy INSTANCE = new TIMFriendshipProxy();

    private TIMFriendshipProxy() {
    }

    public static TIMFriendshipProxy getInstance() {
        return INSTANCE;
    }

    /** Empty when the server fails. */
    public List<TIMUserProfile> getFriends() {
        try {
            return ImClient.profiles(ImClient.call("friend/list", ImClient.body()));
        } catch (ImClient.Failure f) {
            return new ArrayList<>();
        }
    }

    /** The friends among the identifiers; empty when the server fails. */
    public List<TIMUserProfile> getFriendsById(List<String> identifiers) {
        try {
            return ImClient.profiles(ImClient.call("friend/profiles", ImClient.body("identifiers", identifiers)));
        } catch (ImClient.Failure f) {
            return new ArrayList<>();
        }
    }
}
