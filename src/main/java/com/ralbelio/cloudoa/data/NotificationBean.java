/*
 * Maps one notice list row from JSON onto nine string fields: its id, title, content, type name,
 * three flags, creation time and creator. The three flags, showbar, top_flag and isRead, stay
 * strings, so tests on them are string comparisons and any undocumented value simply fails them.
 * The accessors store and return values without conversion or checks.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A row of the notice list. isRead is the string "true" once read, top_flag "1" when pinned,
 * showbar "0" for the notice board and "1" for the notification bar.
 */
public class NotificationBean implements Serializable {
    @JsonProperty("noticeId")
    private String noticeId;
    @JsonProperty("noticeTitle")
    private String noticeTitle;
    @JsonProperty("noticeContent")
    private String noticeContent;
    @JsonProperty("typeName")
    private String typeName;
    @JsonProperty("showbar")
    private String showbar;
    /**
     * The JSON key keeps its underscore, top_flag, and the accessors follow it as getTop_flag and
     * setTop_flag.
     */
    @JsonProperty("top_flag")
    private String top_flag;
    @JsonProperty("isRead")
    private String isRead;
    /**
     * createTime is text here, unlike the numeric seconds in MyFileDetailBean, so it cannot be
     * compared as a number without parsing.
     */
    @JsonProperty("createTime")
    private String createTime;
    @JsonProperty("createUserName")
    private String createUserName;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getShowbar() {
        return showbar;
    }

    public void setShowbar(String showbar) {
        this.showbar = showbar;
    }

    public String getTop_flag() {
        return top_flag;
    }

    public void setTop_flag(String top_flag) {
        this.top_flag = top_flag;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
}
