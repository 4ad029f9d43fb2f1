/*
 * Holds the single fileUrl string returned after an upload, read from the JSON key fileUrl and
 * null when that key is absent.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a group image upload.
 */
public class UpLoadReBean implements Serializable {
    @JsonProperty("fileUrl")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
