/*
 * Holds one meeting request mapped from JSON with codehaus Jackson annotations, each field bound
 * to the key of the same name. It implements Serializable, so a whole request can be stored in an
 * Intent extra or Bundle as one object.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One meeting request in the approval list. checkStatus and startTime arrive as strings and
 * are parsed to int by the list adapter.
 */
public class ApprovalBean implements Serializable {
    /**
     * The request's identifier, kept as the string the server sends.
     */
    @JsonProperty("meetingId")
    private String meetingId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("checkStatus")
    private String checkStatus;
    /**
     * Kept as received; converting it to a number is the reader's job, as the class comment says.
     */
    @JsonProperty("startTime")
    private String startTime;
    /**
     * Names only, with no user ids; the field stays null when the key is missing from the JSON.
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public List<String> getJoinUserName() {
        return joinUserName;
    }

    public void setJoinUserName(List<String> joinUserName) {
        this.joinUserName = joinUserName;
    }
}
