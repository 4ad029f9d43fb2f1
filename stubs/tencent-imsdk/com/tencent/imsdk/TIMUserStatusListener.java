/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/**
 * Forced offline and expired signatures. The stub server takes any signature and lets a user
 * log in more than once, so neither happens here.
 */
public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
