/*
 * Serializable Jackson bean for one approval attachment. Each of its four string fields binds to
 * the JSON key named in its @JsonProperty and has a plain getter and setter, so Jackson can fill
 * it from a response and the object can be passed on as Serializable.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A file attached to an approval; fileMd5 lets the app reuse a copy it already downloaded.
 */
public class AttachmentBean implements Serializable {
    @JsonProperty("fileUrl")
    private String fileUrl;
    @JsonProperty("fileName")
    private String fileName;
    @JsonProperty("fileExt")
    private String fileExt;
    /**
     * This value is not checked here; it is whatever string the server sent, or null when the key
     * is absent.
     */
    @JsonProperty("fileMd5")
    private String fileMd5;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
