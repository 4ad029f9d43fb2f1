/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

import java.util.List;

public class TIMGetFriendFutureListSucc {

    private final List<TIMFriendFutureItem> items;

    TIMGetFriendFutureListSucc(List<TIMFriendFutureItem> items) {
        this.items = items;
    }

    /** Newest first. */
    public List<TIMFriendFutureItem> getItems() {
        return items;
    }
}
