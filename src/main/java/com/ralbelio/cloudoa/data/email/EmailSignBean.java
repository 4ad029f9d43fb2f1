/*
 * Holds one mail signature as read from JSON: signId, signContent, userId, createTime and status,
 * each with a plain getter and setter. Unlike the other mail models in this package it does not
 * implement Serializable.
 */
package com.ralbelio.cloudoa.data.email;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 *签名模型
 */

public class EmailSignBean {
    @JsonProperty("signId")
    private String signId;

    @JsonProperty("signContent")
    private String signContent;

    @JsonProperty("userId")
    private String userId;

    /**
     * Boxed Long, so it is null when the JSON omits createTime, while status, a plain int, reads 0
     * instead.
     */
    @JsonProperty("createTime")
    private Long createTime;

    @JsonProperty("status")
    private int status;

    public String getSignId() {
        return signId;
    }

    public String getSignContent() {
        return signContent;
    }

    public String getUserId() {
        return userId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public void setSignContent(String signContent) {
        this.signContent = signContent;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
