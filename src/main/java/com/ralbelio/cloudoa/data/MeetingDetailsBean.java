/*
 * Holds a meeting's detail as Jackson reads it from JSON: a MeetingDetails object for the meeting
 * itself and a list of JoinUserInfo rows, one per invited person with their reply. Each
 * @JsonProperty ties a private field to the JSON key of the same spelling. The getters and setters
 * only read or replace the stored reference, without copying or checking it. Both nested classes
 * are static and Serializable, so the whole bean, list included, can go through Java serialization
 * in one piece.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class MeetingDetailsBean implements Serializable {
    @JsonProperty("meetingDetail")
    private MeetingDetails meetingDetail;
    /**
     * A key missing from the JSON leaves this null rather than an empty list, so callers must
     * check it before iterating.
     */
    @JsonProperty("joinUser")
    private ArrayList<JoinUserInfo> joinUser;

    public MeetingDetails getMeetingDetail() {
        return meetingDetail;
    }

    public void setMeetingDetail(MeetingDetails meetingDetail) {
        this.meetingDetail = meetingDetail;
    }

    /**
     * Returns the list itself, so adding to or removing from it changes this bean.
     */
    public ArrayList<JoinUserInfo> getJoinUser() {
        return joinUser;
    }

    public void setJoinUser(ArrayList<JoinUserInfo> joinUser) {
        this.joinUser = joinUser;
    }

    /**
     * feedbackStatus is a String, so whatever status the server sends is kept and compared as
     * text, not parsed.
     */
    public static class JoinUserInfo implements Serializable {
        @JsonProperty("userId")
        private String userId;
        @JsonProperty("userName")
        private String userName;
        @JsonProperty("mobile")
        private String mobile;
        @JsonProperty("feedbackStatus")
        private String feedbackStatus;
        /**
         * The JSON key is spelled feedbackRemake, and the annotation must keep that exact spelling
         * even if the field is renamed.
         */
        @JsonProperty("feedbackRemake")
        private String feedbackRemake;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getFeedbackStatus() {
            return feedbackStatus;
        }

        public void setFeedbackStatus(String feedbackStatus) {
            this.feedbackStatus = feedbackStatus;
        }

        public String getFeedbackRemake() {
            return feedbackRemake;
        }

        public void setFeedbackRemake(String feedbackRemake) {
            this.feedbackRemake = feedbackRemake;
        }
    }

    /**
     * The start time comes as three separate strings, startDate, startHour and startMinute.
     * Callers must combine them, and nothing here validates or pads them.
     */
    public static class MeetingDetails implements Serializable {
        @JsonProperty("name")
        private String name;
        @JsonProperty("title")
        private String title;
        @JsonProperty("createUser")
        private String createUser;
        @JsonProperty("startDate")
        private String startDate;
        @JsonProperty("startHour")
        private String startHour;
        @JsonProperty("startMinute")
        private String startMinute;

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

        public String getCreateUser() {
            return createUser;
        }

        public void setCreateUser(String createUser) {
            this.createUser = createUser;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartHour() {
            return startHour;
        }

        public void setStartHour(String startHour) {
            this.startHour = startHour;
        }

        public String getStartMinute() {
            return startMinute;
        }

        public void setStartMinute(String startMinute) {
            this.startMinute = startMinute;
        }
    }
}
