/*
 * Carries one notification record read from JSON: each private field is bound to a fixed key by
 * its Jackson @JsonProperty annotation and exposed through a plain getter and setter pair, with no
 * logic between them. Every value, including ids, times and flags, is held as a String, so any
 * parsing or comparison is left to the caller.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationListData implements Serializable{
    /**
     * The JSON keys mix upper-case names such as CREATE_USERNAME and ISREAD with camelCase names;
     * the annotation string, not the Java field name, decides which key fills the field, so
     * renaming a field leaves the wire format unchanged.
     */
    @JsonProperty("CREATE_USERNAME")
    private String CREATE_USERNAME;
    @JsonProperty("createTime")
    private String createTime;
    @JsonProperty("notifyContent")
    private String notifyContent;
    @JsonProperty("own")
    private String own;
    @JsonProperty("notifySecret")
    private String notifySecret;
    @JsonProperty("notifyUrgent")
    private String notifyUrgent;
    /**
     * ISREAD is text rather than a boolean, so checks against it must compare strings; a missing
     * key leaves it null.
     */
    @JsonProperty("ISREAD")
    private String ISREAD;
    @JsonProperty("CREATE_USER")
    private String CREATE_USER;
    @JsonProperty("notifyId")
    private String notifyId;
    @JsonProperty("notifyTitle")
    private String notifyTitle;
    @JsonProperty("status")
    private String status;

    public String getCREATE_USERNAME() {
        return CREATE_USERNAME;
    }

    public void setCREATE_USERNAME(String CREATE_USERNAME) {
        this.CREATE_USERNAME = CREATE_USERNAME;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNotifyContent() {
        return notifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public String getOwn() {
        return own;
    }

    public void setOwn(String own) {
        this.own = own;
    }

    public String getNotifySecret() {
        return notifySecret;
    }

    public void setNotifySecret(String notifySecret) {
        this.notifySecret = notifySecret;
    }

    public String getISREAD() {
        return ISREAD;
    }

    public void setISREAD(String ISREAD) {
        this.ISREAD = ISREAD;
    }

    public String getNotifyUrgent() {
        return notifyUrgent;
    }

    public void setNotifyUrgent(String notifyUrgent) {
        this.notifyUrgent = notifyUrgent;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
