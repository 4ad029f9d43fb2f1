/*
 * Holds the types that map a list of events the user created from JSON. DataBean wraps the rows
 * array, and each RowsBean is one event whose participants reuse EventDataBean.JoinerUserBean. The
 * outer class declares no fields of its own, so all data sits in the nested types.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The events the current user created. Only the data part is loaded, as CalendarCreateBean.DataBean.
 */
public class CalendarCreateBean implements Serializable {

    /**
     * Static so Jackson can build it without an outer CalendarCreateBean instance.
     */
    public static class DataBean implements Serializable {
        /**
         * Null when the key is missing and empty for an empty JSON array, so readers must handle
         * both.
         */
        @JsonProperty("rows")
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * One created event. Dates are "yyyy-MM-dd" strings, and hours, minutes and isFocus are
         * numeric strings that the calendar parses.
         */
        public static class RowsBean implements Serializable {
            /**
             * The event id as a string; codehaus Jackson binds each annotated field by its exact
             * key name.
             */
            @JsonProperty("id")
            private String id;
            @JsonProperty("title")
            private String title;
            @JsonProperty("description")
            private String description;
            @JsonProperty("createUser")
            private String createUser;
            /**
             * Sent alongside createUser, so a row can show the creator without a separate lookup.
             */
            @JsonProperty("createUserName")
            private String createUserName;
            /**
             * Refers to one of the event types offered when creating an event; eventBaseName
             * carries its display name alongside.
             */
            @JsonProperty("eventBaseId")
            private String eventBaseId;
            @JsonProperty("eventBaseName")
            private String eventBaseName;
            @JsonProperty("startDate")
            private String startDate;
            /**
             * The start moment is split over startDate, startHour and startMinute, so any
             * comparison of start times must read all three.
             */
            @JsonProperty("startHour")
            private String startHour;
            @JsonProperty("startMinute")
            private String startMinute;
            /**
             * The end moment is split the same way, over endDate, endHour and endMinute.
             */
            @JsonProperty("endDate")
            private String endDate;
            @JsonProperty("endHour")
            private String endHour;
            @JsonProperty("endMinute")
            private String endMinute;
            /**
             * A separate field from the three end fields; this bean does nothing to keep them in
             * step.
             */
            @JsonProperty("eventEndTime")
            private String eventEndTime;
            /**
             * Unlike isPrivate, this flag is a string, so a check has to compare text or parse it
             * first.
             */
            @JsonProperty("isFocus")
            private String isFocus;
            /**
             * A primitive, so a missing key reads as 0 and cannot be told apart from a sent 0.
             */
            @JsonProperty("isPrivate")
            private int isPrivate;
            /**
             * Sent by the server on its own; nothing here ties it to the size of joinerUser.
             */
            @JsonProperty("memberCount")
            private int memberCount;
            /**
             * An int code whose values are not interpreted in this class.
             */
            @JsonProperty("noticeType")
            private int noticeType;
            @JsonProperty("repeatType")
            private int repeatType;
            /**
             * Reuses the participant type from EventDataBean, so a change to JoinerUserBean
             * changes the shape of this list too.
             */
            @JsonProperty("joinerUser")
            private List<EventDataBean.JoinerUserBean> joinerUser;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getCreateUser() {
                return createUser;
            }

            public void setCreateUser(String createUser) {
                this.createUser = createUser;
            }

            public String getCreateUserName() {
                return createUserName;
            }

            public void setCreateUserName(String createUserName) {
                this.createUserName = createUserName;
            }

            public String getEventBaseId() {
                return eventBaseId;
            }

            public void setEventBaseId(String eventBaseId) {
                this.eventBaseId = eventBaseId;
            }

            public String getEventBaseName() {
                return eventBaseName;
            }

            public void setEventBaseName(String eventBaseName) {
                this.eventBaseName = eventBaseName;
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

            public String getEndDate() {
                return endDate;
            }

            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            public String getEndHour() {
                return endHour;
            }

            public void setEndHour(String endHour) {
                this.endHour = endHour;
            }

            public String getEndMinute() {
                return endMinute;
            }

            public void setEndMinute(String endMinute) {
                this.endMinute = endMinute;
            }

            public String getEventEndTime() {
                return eventEndTime;
            }

            public void setEventEndTime(String eventEndTime) {
                this.eventEndTime = eventEndTime;
            }

            public String getIsFocus() {
                // Returns the raw text; callers parse it.
                return isFocus;
            }

            public void setIsFocus(String isFocus) {
                this.isFocus = isFocus;
            }

            /**
             * Returns 0 both when the server sends 0 and when the key is missing.
             */
            public int getIsPrivate() {
                return isPrivate;
            }

            public void setIsPrivate(int isPrivate) {
                this.isPrivate = isPrivate;
            }

            public int getMemberCount() {
                return memberCount;
            }

            public void setMemberCount(int memberCount) {
                this.memberCount = memberCount;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public void setNoticeType(int noticeType) {
                this.noticeType = noticeType;
            }

            public int getRepeatType() {
                return repeatType;
            }

            public void setRepeatType(int repeatType) {
                this.repeatType = repeatType;
            }

            /**
             * Returns the stored list itself, not a copy, and may return null.
             */
            public List<EventDataBean.JoinerUserBean> getJoinerUser() {
                return joinerUser;
            }

            /**
             * Replaces the list reference; no copy is made.
             */
            public void setJoinerUser(List<EventDataBean.JoinerUserBean> joinerUser) {
                this.joinerUser = joinerUser;
            }
        }
    }
}
