/*
 * Maps the three string keys of an upload reply, fileUrl, fileName and fileExt, onto fields,
 * storing and returning each as is.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a file or image upload: the stored path and the original name and extension.
 */
public class UploadImageBean implements Serializable {
    @JsonProperty("fileUrl")
    private String fileUrl;
    @JsonProperty("fileName")
    private String fileName;
    /**
     * fileExt arrives as its own key, so callers need not split fileName; nothing checks that the
     * two agree.
     */
    @JsonProperty("fileExt")
    private String fileExt;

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
}
