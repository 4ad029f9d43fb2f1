/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** An image kept on the server, with its download URL. */
public class TIMImage {

    private final TIMImageType type;
    private final String uuid;
    private final long size;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String uuid, long size, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return ImClient.fileUrl(uuid);
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** Downloads the image to path. */
    public void getImage(String path, TIMCallBack cb) {
        ImClient.download(uuid, path, cb);
    }
}
