/*
 * Holds a meeting list response: three lists of meetings grouped as repeate, notStarted and
 * outOfDate, plus four counts, all decoded by Jackson 1.x from the keys in the annotations.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 会议列表bean
 */
public class ConferenceListBean implements Serializable {

    /**
     * meetingCount has no list of its own here; like the other counts it is taken as sent, not
     * summed from the lists.
     */
    @JsonProperty("meetingCount")
    private int meetingCount;
    /**
     * Each count is a separate JSON value rather than its list's size, so repeateCount may be 5
     * while getRepeate() returns 3 items; nothing here keeps them in agreement.
     */
    @JsonProperty("repeateCount")
    private int repeateCount;
    @JsonProperty("notStartedCount")
    private int notStartedCount;
    @JsonProperty("outOfDateCount")
    private int outOfDateCount;
    /**
     * Each list stays null when its key is missing, since none is initialized, so callers need a
     * null check before iterating.
     */
    @JsonProperty("repeate")
    private ArrayList<MeetingInfoBean> repeate;
    @JsonProperty("notStarted")
    private ArrayList<MeetingInfoBean> notStarted;
    @JsonProperty("outOfDate")
    private ArrayList<MeetingInfoBean> outOfDate;

    public int getOutOfDateCount() {
        return outOfDateCount;
    }

    public void setOutOfDateCount(int outOfDateCount) {
        this.outOfDateCount = outOfDateCount;
    }

    public int getNotStartedCount() {
        return notStartedCount;
    }

    public void setNotStartedCount(int notStartedCount) {
        this.notStartedCount = notStartedCount;
    }

    public int getMeetingCount() {
        return meetingCount;
    }

    public void setMeetingCount(int meetingCount) {
        this.meetingCount = meetingCount;
    }

    public int getRepeateCount() {
        return repeateCount;
    }

    public void setRepeateCount(int repeateCount) {
        this.repeateCount = repeateCount;
    }

    public ArrayList<MeetingInfoBean> getRepeate() {
        return repeate;
    }

    public void setRepeate(ArrayList<MeetingInfoBean> repeate) {
        this.repeate = repeate;
    }

    public ArrayList<MeetingInfoBean> getNotStarted() {
        return notStarted;
    }

    public void setNotStarted(ArrayList<MeetingInfoBean> notStarted) {
        this.notStarted = notStarted;
    }

    public ArrayList<MeetingInfoBean> getOutOfDate() {
        return outOfDate;
    }

    public void setOutOfDate(ArrayList<MeetingInfoBean> outOfDate) {
        this.outOfDate = outOfDate;
    }

}
