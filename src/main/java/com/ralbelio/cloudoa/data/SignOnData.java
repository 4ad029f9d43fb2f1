/*
 * Holds one sign-on location entry read from JSON: Jackson fills each private field from its
 * @JsonProperty key, and the getters and setters pass values through unchanged. Coordinates and
 * radius are doubles, day flags are ints and time values stay as Strings, so no distance, time or
 * day check happens in this class.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 允许签到地点
 *
 */
public class SignOnData implements Serializable{

    @JsonProperty("addrId")
    private String addrId;

    /**
     * timeBefore, timeCurrent and timeAfter are kept as raw text; any parsing or comparing of them
     * is left to callers.
     */
    @JsonProperty("timeBefore")
    private String timeBefore;

    @JsonProperty("timeCurrent")
    private String timeCurrent;

    /**
     * Numeric fields default to 0 when their key is missing, and 0.0 is itself a possible
     * longitude or latitude, so an absent coordinate cannot be told apart from a real zero here.
     */
    @JsonProperty("addrLng")
    private double addrLng;

    @JsonProperty("addrLat")
    private double addrLat;

    /**
     * isWorkDay and yesterday are ints rather than booleans; their codes are not interpreted in
     * this class.
     */
    @JsonProperty("isWorkDay")
    private int isWorkDay;

    @JsonProperty("addrRadius")
    private double addrRadius;

    @JsonProperty("timeAfter")
    private String timeAfter;

    @JsonProperty("addrName")
    private String addrName;

    @JsonProperty("groupName")
    private String groupName;

    @JsonProperty("yesterday")
    private int yesterday;

    public String getTimeBefore() {
        return timeBefore;
    }

    public void setTimeBefore(String timeBefore) {
        this.timeBefore = timeBefore;
    }

    public String getTimeCurrent() {
        return timeCurrent;
    }

    public void setTimeCurrent(String timeCurrent) {
        this.timeCurrent = timeCurrent;
    }

    public double getAddrLng() {
        return addrLng;
    }

    public void setAddrLng(double addrLng) {
        this.addrLng = addrLng;
    }

    public double getAddrLat() {
        return addrLat;
    }

    public void setAddrLat(double addrLat) {
        this.addrLat = addrLat;
    }

    public int getIsWorkDay() {
        return isWorkDay;
    }

    public void setIsWorkDay(int isWorkDay) {
        this.isWorkDay = isWorkDay;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public double getAddrRadius() {
        return addrRadius;
    }

    public void setAddrRadius(double addrRadius) {
        this.addrRadius = addrRadius;
    }

    public String getTimeAfter() {
        return timeAfter;
    }

    public void setTimeAfter(String timeAfter) {
        this.timeAfter = timeAfter;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getYesterday() {
        return yesterday;
    }

    public void setYesterday(int yesterday) {
        this.yesterday = yesterday;
    }
}
