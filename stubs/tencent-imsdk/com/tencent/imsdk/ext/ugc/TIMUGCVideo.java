/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;

/** The video of a {@link TIMUGCElem}: its format, length and, once uploaded, where the server keeps it. */
public class TIMUGCVideo {

    String type;
    long duration;
    String uuid;
    long size;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** In seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    /** Downloads the video to path. */
    public void getVideo(String path, TIMCallBack cb) {
        ImClient.download(uuid, path, cb);
    }
}
