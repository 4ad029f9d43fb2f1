/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

/** The stand-in's reading of a group's JSON (not an SDK class); see ImClient. */
public final class GroupCodec {

    private GroupCodec() {
    }

    /** A group's details with the user's own standing in it, as the server gives them. */
    public static TIMGroupCacheInfo cacheInfo(Object j) {
        return new TIMGroupCacheInfo(TIMGroupManagerExt.detail(j), TIMGroupManagerExt.selfInfo(j));
    }
}
