/*
 * Maps one handled approval from JSON onto nine strings with lower-case keys, plus two lists that
 * carry its table: cols, of ColsBean, and col_datas, of string-to-string maps. Each map in
 * col_datas is one row, so a cell is looked up by key rather than by position. The accessors store
 * and return values and lists unchanged.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An approval the user has handled, with its table when the detail is loaded.
 */
public class ApprovalCheckBean implements Serializable {
    /**
     * These keys are all lower case (businessid, processkey), unlike the camel-case keys of
     * ApprovalTodoBean, so each bean must be read from its own JSON shape.
     */
    @JsonProperty("businessid")
    private String businessid;
    @JsonProperty("processkey")
    private String processkey;
    @JsonProperty("processname")
    private String processname;
    @JsonProperty("username")
    private String username;
    @JsonProperty("starttime")
    private String starttime;
    @JsonProperty("status")
    private String status;
    @JsonProperty("statustext")
    private String statustext;
    @JsonProperty("path")
    private String path;
    /**
     * "abstract" is a Java keyword, so the field is named abstracts.
     */
    @JsonProperty("abstract")
    private String abstracts;
    @JsonProperty("cols")
    private List<ColsBean> cols;
    /**
     * A key missing from a row gives null from get, and the list itself is null if the JSON omits
     * col_datas.
     */
    @JsonProperty("col_datas")
    private List<Map<String, String>> col_datas;

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getProcesskey() {
        return processkey;
    }

    public void setProcesskey(String processkey) {
        this.processkey = processkey;
    }

    public String getProcessname() {
        return processname;
    }

    public void setProcessname(String processname) {
        this.processname = processname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public List<ColsBean> getCols() {
        return cols;
    }

    public void setCols(List<ColsBean> cols) {
        this.cols = cols;
    }

    /**
     * Returns the live list, so changes to it or to its maps alter this bean.
     */
    public List<Map<String, String>> getCol_datas() {
        return col_datas;
    }

    public void setCol_datas(List<Map<String, String>> col_datas) {
        this.col_datas = col_datas;
    }
}
