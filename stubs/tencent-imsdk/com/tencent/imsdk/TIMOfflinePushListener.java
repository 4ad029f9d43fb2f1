/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/**
 * Offline notifications. They would arrive through the vendor push services, which are plain
 * stand-ins here, so this listener is kept but not called; online messages reach
 * {@link TIMMessageListener}.
 */
public interface TIMOfflinePushListener {

    void handleNotification(TIMOfflinePushNotification notification);
}
