/*
 * Holds one calendar event as Jackson reads it from JSON: identity and text fields, creator and
 * owner, a base, times in two forms, numeric flags and the list of joining users. Each private
 * field is bound to the JSON key named in its annotation, and the getters and setters pass values
 * straight through. The nested JoinerUserBean holds each joiner's id and name.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A calendar event or meeting. startTime and endTime are unix times in seconds.
 */
public class EventDataBean implements Serializable {
    @JsonProperty("eventId")
    private String eventId;
    @JsonProperty("eventName")
    private String eventName;
    @JsonProperty("description")
    private String description;
    /**
     * createUser and createUserName hold the creator, separate from userId and userName below; the
     * class does not tie them together.
     */
    @JsonProperty("createUser")
    private String createUser;
    @JsonProperty("createUserName")
    private String createUserName;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("userName")
    private String userName;
    /**
     * eventBaseId and eventBaseName are kept as a plain pair of strings; nothing here checks that
     * they agree.
     */
    @JsonProperty("eventBaseId")
    private String eventBaseId;
    @JsonProperty("eventBaseName")
    private String eventBaseName;
    /**
     * startDate and eventEndTime are strings, kept alongside the numeric startTime and endTime;
     * this class does not derive one form from the other, so they can disagree if the server sends
     * mismatched values.
     */
    @JsonProperty("startDate")
    private String startDate;
    @JsonProperty("eventEndTime")
    private String eventEndTime;
    /**
     * A long of seconds; for millisecond APIs multiply by 1000, so 5400 seconds becomes 5,400,000
     * ms. An absent key leaves 0.
     */
    @JsonProperty("startTime")
    private long startTime;
    @JsonProperty("endTime")
    private long endTime;
    /**
     * canEdit, isFocus, isPrivate, noticeType and repeatType are ints whose codes are set by the
     * server; an absent key leaves 0, which cannot be told apart from a sent 0.
     */
    @JsonProperty("canEdit")
    private int canEdit;
    @JsonProperty("isFocus")
    private int isFocus;
    @JsonProperty("isPrivate")
    private int isPrivate;
    /**
     * A separate count from the server, not computed from joinerUser, so the two may differ.
     */
    @JsonProperty("memberCount")
    private int memberCount;
    @JsonProperty("noticeType")
    private int noticeType;
    @JsonProperty("repeatType")
    private int repeatType;
    /**
     * Null, not empty, when the key is absent; elements keep the array order.
     */
    @JsonProperty("joinerUser")
    private List<JoinerUserBean> joinerUser;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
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

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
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

    public int getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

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
     * Returns the stored list itself, so a caller that edits it changes this event.
     */
    public List<JoinerUserBean> getJoinerUser() {
        return joinerUser;
    }

    public void setJoinerUser(List<JoinerUserBean> joinerUser) {
        this.joinerUser = joinerUser;
    }

    /**
     * Static so Jackson can build it without an enclosing EventDataBean; it reads only userId and
     * userName from each element.
     */
    public static class JoinerUserBean implements Serializable {
        @JsonProperty("userId")
        private String userId;
        @JsonProperty("userName")
        private String userName;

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
    }
}
