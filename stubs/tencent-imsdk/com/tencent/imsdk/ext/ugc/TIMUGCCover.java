/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;

/** The cover image of a {@link TIMUGCElem}. */
public class TIMUGCCover {

    String type;
    long width;
    long height;
    String uuid;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getHeight() {
        return height;
    }

    public String getUuid() {
        return uuid;
    }

    /** Downloads the cover to path. */
    public void getImage(String path, TIMCallBack cb) {
        ImClient.download(uuid, path, cb);
    }
}
