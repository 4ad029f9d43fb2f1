/*
 * Holds the details of one brief as two lists decoded by Jackson 1.x: the users it was sent to,
 * with their read state, and the data entries of the brief. Unlike the other beans in this
 * package, these classes do not implement Serializable, so they cannot be passed where a
 * Serializable is required.
 */
package com.ralbelio.cloudoa.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 简报的信息
 */
public class DailyDetailsBean {

    /**
     * Both lists stay null when their key is absent, and the getters return them unchanged.
     */
    @JsonProperty("userList")
    private ArrayList<ReceiveuserInfo> userList;
    @JsonProperty("dailyInfo")
    private ArrayList<DailyDetailsInfo> dailyInfo;

    public ArrayList<ReceiveuserInfo> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<ReceiveuserInfo> userList) {
        this.userList = userList;
    }

    public ArrayList<DailyDetailsInfo> getDailyInfo() {
        return dailyInfo;
    }

    public void setDailyInfo(ArrayList<DailyDetailsInfo> dailyInfo) {
        this.dailyInfo = dailyInfo;
    }

    /**
     * Each entry holds tabId, tabName, colName and colData as plain Strings, together with the
     * dailyId, dailyTime and userName it belongs to. No field is parsed, so dailyTime stays in
     * whatever text form the server sends.
     */
    public static class DailyDetailsInfo {

        @JsonProperty("tabId")
        private String tabId;
        @JsonProperty("dailyTime")
        private String dailyTime;
        @JsonProperty("tabName")
        private String tabName;
        @JsonProperty("colName")
        private String colName;
        @JsonProperty("dailyId")
        private String dailyId;
        @JsonProperty("userName")
        private String userName;
        @JsonProperty("colData")
        private String colData;

        public String getTabId() {
            return tabId;
        }

        public void setTabId(String tabId) {
            this.tabId = tabId;
        }

        public String getDailyTime() {
            return dailyTime;
        }

        public void setDailyTime(String dailyTime) {
            this.dailyTime = dailyTime;
        }

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public String getColName() {
            return colName;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public String getDailyId() {
            return dailyId;
        }

        public void setDailyId(String dailyId) {
            this.dailyId = dailyId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getColData() {
            return colData;
        }

        public void setColData(String colData) {
            this.colData = colData;
        }
    }

    /**
     * One recipient of the brief; isRead is kept as a String exactly as sent rather than converted
     * to a boolean, so callers compare its text.
     */
    public static class ReceiveuserInfo {

        @JsonProperty("receiverId")
        private String receiverId;
        @JsonProperty("isRead")
        private String isRead;
        /**
         * dailyId appears in both inner classes, but nothing in this file matches recipients to
         * entries by it, so any such join is left to the caller.
         */
        @JsonProperty("dailyId")
        private String dailyId;
        @JsonProperty("userName")
        private String userName;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getDailyId() {
            return dailyId;
        }

        public void setDailyId(String dailyId) {
            this.dailyId = dailyId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
