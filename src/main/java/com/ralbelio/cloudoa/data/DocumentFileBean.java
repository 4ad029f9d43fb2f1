/*
 * Holds the single filePath key of a document file response; Jackson leaves it null when the key
 * is missing.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class DocumentFileBean implements Serializable {
    @JsonProperty("filePath")
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
