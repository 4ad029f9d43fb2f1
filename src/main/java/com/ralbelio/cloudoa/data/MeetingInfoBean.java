/*
 * Holds one meeting entry. Most fields come from JSON under matching keys; classify and
 * classifyTitle have no @JsonProperty and are set by callers through their setters. The start
 * moment is kept both as startTime and split into startDate, startHour and startMinute, all
 * Strings, and no code here keeps them in step.
 */
package com.ralbelio.cloudoa.data;

import org.codehaus.jackson.annotate.JsonProperty;

public class MeetingInfoBean {

    /**
     * count is a String, so it must be parsed before any arithmetic. An absent key leaves it null,
     * not 0.
     */
    @JsonProperty("count")
    private String count;
    @JsonProperty("startTime")
    private String startTime;
    @JsonProperty("title")
    private String title;
    @JsonProperty("eventId")
    private String eventId;
    @JsonProperty("joinUserName")
    private String joinUserName;
    /**
     * Not annotated, unlike its neighbours; it is filled through setClassify, and classifyTitle
     * works the same way.
     */
    private String classify;
    /**
     * startHour and startMinute are stored separately from startTime, and setting one does not
     * update the others.
     */
    @JsonProperty("startHour")
    private String startHour;
    @JsonProperty("startDate")
    private String startDate;
    private String classifyTitle;
    /**
     * own is a primitive int, so it is 0 when the JSON leaves it out.
     */
    @JsonProperty("own")
    private int own;
    @JsonProperty("startMinute")
    private String startMinute;

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getClassifyTitle() {
        return classifyTitle;
    }

    public void setClassifyTitle(String classifyTitle) {
        this.classifyTitle = classifyTitle;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getJoinUserName() {
        return joinUserName;
    }

    public void setJoinUserName(String joinUserName) {
        this.joinUserName = joinUserName;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(String startMinute) {
        this.startMinute = startMinute;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
