/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

/** Told on the main thread when the logged-in user's friends change (see TIMUserConfigSnsExt). */
public interface TIMFriendshipProxyListener {

    void onAddFriends(List<TIMUserProfile> users);

    void onDelFriends(List<String> identifiers);
}
