/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** A voice message: sent from a local path (uploaded on send), received as a file on the server. */
public class TIMSoundElem extends TIMElem {

    private String path;
    private long duration;
    String uuid;
    long dataSize;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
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

    public long getDataSize() {
        return dataSize;
    }

    /** Downloads the sound to path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        ImClient.download(uuid, path, cb);
    }
}
