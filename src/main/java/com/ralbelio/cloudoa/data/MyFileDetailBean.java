/*
 * Maps one cloud-disk entry from JSON: id and name as strings, fileType as an int, and fileSize
 * and createTime as longs.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A file or folder of the cloud disk. createTime is a unix time in seconds and fileSize is
 * in bytes.
 */
public class MyFileDetailBean implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * A missing key leaves fileType at 0, which cannot be told apart from a 0 the server actually
     * sent.
     */
    @JsonProperty("fileType")
    private int fileType;
    /**
     * A long holds sizes above 2,147,483,647 bytes, the most an int can hold before it overflows.
     */
    @JsonProperty("fileSize")
    private long fileSize;
    @JsonProperty("createTime")
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
