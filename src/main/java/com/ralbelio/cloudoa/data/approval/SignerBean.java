package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A signature image; path is relative to the host.
 */
public class SignerBean implements Serializable {
    @JsonProperty("path")
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
