/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import java.util.List;

/** A page of the groups whose name holds the searched text, and how many there are in all. */
public class TIMGroupSearchSucc {

    private final long totalNum;
    private final List<TIMGroupDetailInfo> infos;

    TIMGroupSearchSucc(long totalNum, List<TIMGroupDetailInfo> infos) {
        this.totalNum = totalNum;
        this.infos = infos;
    }
}
