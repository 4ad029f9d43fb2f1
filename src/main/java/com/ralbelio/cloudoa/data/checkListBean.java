/*
 * Serializable wrapper that Jackson 1 binds from JSON holding one nested object under the key
 * document_post_info, exposed by a plain getter and setter.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class checkListBean implements Serializable {
    @JsonProperty("document_post_info")
    private CheckInfoBean document_post_info;

    public CheckInfoBean getDocument_post_info() {
        return document_post_info;
    }

    public void setDocument_post_info(CheckInfoBean document_post_info) {
        this.document_post_info = document_post_info;
    }

}
