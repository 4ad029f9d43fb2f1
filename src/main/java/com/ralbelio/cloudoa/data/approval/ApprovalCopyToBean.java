/*
 * Carries one record as ten String fields, each bound by a Jackson annotation to a lowercase key
 * of a JSON object. Times and status stay as raw text, so nothing here parses dates or checks
 * values, and a key absent from the JSON leaves its field null. Implementing Serializable lets the
 * object go wherever Java serialization of its String fields is used.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApprovalCopyToBean implements Serializable {
    @JsonProperty("path")
    private String path;

    @JsonProperty("processname")
    private String processname;

    @JsonProperty("businessid")
    private String businessid;

    @JsonProperty("startuser")
    private String startuser;

    @JsonProperty("endtime")
    private String endtime;

    @JsonProperty("statustext")
    private String statustext;

    @JsonProperty("processkey")
    private String processkey;

    @JsonProperty("starttime")
    private String starttime;

    /**
     * abstract is a reserved word in Java, so the field is named abstracts and the annotation
     * restores the JSON key; the getter and setter follow the field name, not the key.
     */
    @JsonProperty("abstract")
    private String abstracts;

    /**
     * status and statustext come from separate keys, and nothing here ties one to the other, so
     * setting one leaves the other unchanged.
     */
    @JsonProperty("status")
    private String status;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProcessname() {
        return processname;
    }

    public void setProcessname(String processname) {
        this.processname = processname;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getStartuser() {
        return startuser;
    }

    public void setStartuser(String startuser) {
        this.startuser = startuser;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStatustext() {
        return statustext;
    }

    public void setStatustext(String statustext) {
        this.statustext = statustext;
    }

    public String getProcesskey() {
        return processkey;
    }

    public void setProcesskey(String processkey) {
        this.processkey = processkey;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
