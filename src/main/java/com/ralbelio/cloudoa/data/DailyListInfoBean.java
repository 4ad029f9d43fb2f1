/*
 * Holds one entry of a daily list as Jackson 1.x decodes it from JSON. Each field has a
 * @JsonProperty key equal to its own name, so JSON keys bind straight onto the private fields.
 * Each entry also carries its receivers as ReceiveuserInfo objects, and each of these repeats the
 * dailyId and has its own isRead value. There is no logic beyond the plain accessors.
 */
package com.ralbelio.cloudoa.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class DailyListInfoBean {

    @JsonProperty("userName")
    private String userName;
    @JsonProperty("dailyId")
    private String dailyId;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("dailyTime")
    private String dailyTime;
    @JsonProperty("dailyData")
    private String dailyData;
    /**
     * isRead is kept as a String, not a boolean, so whatever token the JSON sends is stored
     * unchanged. The same holds for status here and for isRead in each receiver.
     */
    @JsonProperty("isRead")
    private String isRead;
    @JsonProperty("tableId")
    private String tableId;
    @JsonProperty("tableName")
    private String tableName;
    @JsonProperty("status")
    private String status;
    /**
     * A primitive int, so it reads 0 when the JSON leaves the key out.
     */
    @JsonProperty("readCount")
    private int readCount;
    /**
     * Declared as ArrayList rather than List, so the concrete type is fixed here. It stays null
     * when the key is missing, so callers check it before iterating.
     */
    @JsonProperty("receiveUserList")
    private ArrayList<ReceiveuserInfo> receiveUserList;

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(String dailyTime) {
        this.dailyTime = dailyTime;
    }

    public String getDailyData() {
        return dailyData;
    }

    public void setDailyData(String dailyData) {
        this.dailyData = dailyData;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getDailyId() {
        return dailyId;
    }

    public void setDailyId(String dailyId) {
        this.dailyId = dailyId;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the list object this bean holds, not a copy, so a caller's changes show up in this
     * bean.
     */
    public ArrayList<ReceiveuserInfo> getReceiveUserList() {
        return receiveUserList;
    }

    public void setReceiveUserList(ArrayList<ReceiveuserInfo> receiveUserList) {
        this.receiveUserList = receiveUserList;
    }

    /**
     * Static nested class, so Jackson can create it without an enclosing DailyListInfoBean
     * instance. There is one element of receiveUserList per receiver, each with its own read
     * value.
     */
    public static class ReceiveuserInfo {
        @JsonProperty("receiverId")
        private String receiverId;
        @JsonProperty("isRead")
        private String isRead;
        /**
         * Repeats the parent entry's dailyId key, so a receiver can be matched back to its entry
         * on its own.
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
