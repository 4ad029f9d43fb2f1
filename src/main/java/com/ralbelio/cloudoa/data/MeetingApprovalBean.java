/*
 * Holds one meeting approval entry as Jackson reads it from JSON, with times as numbers and the
 * status, creation time and participants as text.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A meeting request awaiting or past approval. startTime and endTime are unix times in
 * seconds; checkStatus is "0" while pending.
 */
public class MeetingApprovalBean implements Serializable {
    @JsonProperty("meetingId")
    private String meetingId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    /**
     * Compared as text, so a pending check must match the string "0", not the number; null when
     * the key is absent.
     */
    @JsonProperty("checkStatus")
    private String checkStatus;
    /**
     * A string, unlike the numeric startTime and endTime; no parsing happens in this class.
     */
    @JsonProperty("createTime")
    private String createTime;
    /**
     * Seconds need multiplying by 1000 for millisecond APIs: 1800 seconds becomes 1,800,000 ms.
     */
    @JsonProperty("startTime")
    private long startTime;
    @JsonProperty("endTime")
    private long endTime;
    /**
     * Names only, with no user ids; null, not empty, when the key is absent.
     */
    @JsonProperty("joinUserName")
    private List<String> joinUserName;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, so edits by a caller change this bean.
     */
    public List<String> getJoinUserName() {
        return joinUserName;
    }

    public void setJoinUserName(List<String> joinUserName) {
        this.joinUserName = joinUserName;
    }
}
