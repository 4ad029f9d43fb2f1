/*
 * Describes one mail attachment, pairing the server-side fields read from JSON with a local path
 * and a flag for a file kept locally.
 */
package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 邮件附件，外加本地文件路径
 */

public class EmailFileItemBean implements Serializable{
    /**
     * fileId and fileSize start at -1 and have no setters, so -1 remains whenever the JSON leaves
     * them out.
     */
    @JsonProperty("fileId")
    private int fileId = -1;

    @JsonProperty("fileName")
    private String fileName;

    @JsonProperty("filePath")
    private String filePath;
    @JsonProperty("fileSize")
    private long fileSize = -1;

    private String localpath;
    boolean isLocal = false;

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileId() {
        return fileId;
    }

    public long getFileSize() {
        return fileSize;
    }
}
