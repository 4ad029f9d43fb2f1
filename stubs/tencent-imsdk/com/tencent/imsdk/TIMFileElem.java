/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** A file: sent from a local path under a name of its own (uploaded on send), received from the server. */
public class TIMFileElem extends TIMElem {

    private String path;
    private String fileName;
    String uuid;
    long fileSize;

    public TIMFileElem() {
        super(TIMElemType.File);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Downloads the file to path. */
    public void getToFile(String path, TIMCallBack cb) {
        ImClient.download(uuid, path, cb);
    }
}
