/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import java.util.List;

/** Told after login, once the conversations were fetched from the server. */
public interface TIMRefreshListener {

    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
