/*
 * Describes one file in an attachment list. It combines values decoded from JSON with two
 * local-only fields that the caller sets.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 添加文件列表
 */
public class FileItemBean implements Serializable {

    @JsonProperty("fileName")
    private String fileName;
    @JsonProperty("filePath")
    private String filePath;
    /**
     * -1 marks that no id came from the JSON. There is no setter, so only Jackson, writing the
     * annotated field, replaces it.
     */
    @JsonProperty("fileId")
    private int fileId = -1;
    /**
     * Also -1 until the JSON supplies a size, so an empty file (0) stays distinct from an unknown
     * size.
     */
    @JsonProperty("fileSize")
    private long fileSize = -1;

    /**
     * localpath and isLocal are not annotated and are filled through their setters. isLocal is
     * package-private, so classes in this package can also write it directly.
     */
    private String localpath = null;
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
