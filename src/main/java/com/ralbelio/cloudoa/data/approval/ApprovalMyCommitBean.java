/*
 * Holds one list entry read from JSON: String scalars such as path, assignee, process key and
 * status, an int rn, and two pairs of column definitions with data rows, one plain and one
 * prefixed sub_. Each data row is a map of String keys to String values, and the class does not
 * check that a map's keys match the colname values in its ColsBean list. Several Java names differ
 * from their JSON keys (abstracts, businessId, processKey, startTime), and the annotations keep
 * the JSON spelling.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApprovalMyCommitBean implements Serializable {
    /**
     * abstract is a Java keyword, so the field is abstracts while the annotation keeps the key
     * abstract.
     */
    @JsonProperty("abstract")
    private String abstracts;

    @JsonProperty("path")
    private String path;

    @JsonProperty("assignee")
    private String assignee;

    @JsonProperty("assigneename")
    private String assigneename;

    /**
     * The field is camel case while the JSON key is all lowercase; the annotation bridges the two,
     * as it also does for processKey and startTime.
     */
    @JsonProperty("businessid")
    private String businessId;

    /**
     * Each map is one row of String values under String keys; a null list means the key was
     * absent, not that there are no rows.
     */
    @JsonProperty("col_datas")
    private List<Map<String, String>> col_datas;

    /**
     * Column definitions that go with col_datas; nothing here keeps the two lists the same length
     * or in step.
     */
    @JsonProperty("cols")
    private List<ColsBean> cols;

    @JsonProperty("instanceid")
    private String instanceid;

    @JsonProperty("processkey")
    private String processKey;

    @JsonProperty("processname")
    private String processname;

    /**
     * Primitive int, so an absent rn reads as 0.
     */
    @JsonProperty("rn")
    private int rn;

    @JsonProperty("starttime")
    private String startTime;

    @JsonProperty("status")
    private String status;

    @JsonProperty("statustext")
    private String statustext;

    /**
     * Same shape as col_datas and cols, held apart under the sub_ keys.
     */
    @JsonProperty("sub_col_datas")
    private List<Map<String, String>> sub_col_datas;

    @JsonProperty("sub_cols")
    private List<ColsBean> sub_cols;

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAssigneename() {
        return assigneename;
    }

    public void setAssigneename(String assigneename) {
        this.assigneename = assigneename;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public List<Map<String, String>> getCol_datas() {
        return col_datas;
    }

    public void setCol_datas(List<Map<String, String>> col_datas) {
        this.col_datas = col_datas;
    }

    public List<ColsBean> getCols() {
        return cols;
    }

    public void setCols(List<ColsBean> cols) {
        this.cols = cols;
    }

    public String getInstanceid() {
        return instanceid;
    }

    public void setInstanceid(String instanceid) {
        this.instanceid = instanceid;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getProcessname() {
        return processname;
    }

    public void setProcessname(String processname) {
        this.processname = processname;
    }

    public int getRn() {
        return rn;
    }

    public void setRn(int rn) {
        this.rn = rn;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatustext() {
        return statustext;
    }

    public void setStatustext(String statustext) {
        this.statustext = statustext;
    }

    public List<Map<String, String>> getSub_col_datas() {
        return sub_col_datas;
    }

    public void setSub_col_datas(List<Map<String, String>> sub_col_datas) {
        this.sub_col_datas = sub_col_datas;
    }

    public List<ColsBean> getSub_cols() {
        return sub_cols;
    }

    public void setSub_cols(List<ColsBean> sub_cols) {
        this.sub_cols = sub_cols;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
