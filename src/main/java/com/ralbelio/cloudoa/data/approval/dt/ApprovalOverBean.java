/*
 * Jackson bean for one handled step of an approval. It adds six string fields to the columns it
 * inherits from ApprovalDetailsColsBean, and each field binds to the lower-case key in its
 * @JsonProperty, so renaming a Java field keeps the wire name unchanged.
 */
package com.ralbelio.cloudoa.data.approval.dt;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One step of a finished approval: who acted, how and when, and the tables of that step
 * (main and subs, inherited).
 */
public class ApprovalOverBean extends ApprovalDetailsColsBean {
    @JsonProperty("userid")
    private String userid;
    @JsonProperty("username")
    private String username;
    @JsonProperty("action")
    private String action;
    /**
     * The time is kept as the server's string; nothing here parses it or applies a time zone.
     */
    @JsonProperty("dealtime")
    private String dealtime;
    /**
     * sign and seal are stored as sent, with no check of what they hold.
     */
    @JsonProperty("sign")
    private String sign;
    @JsonProperty("seal")
    private String seal;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDealtime() {
        return dealtime;
    }

    public void setDealtime(String dealtime) {
        this.dealtime = dealtime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSeal() {
        return seal;
    }

    public void setSeal(String seal) {
        this.seal = seal;
    }
}
