/*
 * Describes one column by three String keys from JSON: colname, colnamech and showtype. Lists of
 * these sit beside rows of String maps in ApprovalMyCommitBean and in
 * ApprovalDetailsColsBean.MainBean.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 审批信息字段实体
 */
public class ColsBean implements Serializable {
    @JsonProperty("colname")
    private String colname;

    @JsonProperty("colnamech")
    private String colnamech;

    /**
     * showtype is plain text; no check limits it to a fixed set of values.
     */
    @JsonProperty("showtype")
    private String showtype;

    public String getColname() {
        return colname;
    }

    public void setColname(String colname) {
        this.colname = colname;
    }

    public String getColnamech() {
        return colnamech;
    }

    public void setColnamech(String colnamech) {
        this.colnamech = colnamech;
    }

    public String getShowtype() {
        return showtype;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }

    @Override
    public String toString() {
        return "ColsBean{" +
                "colname='" + colname + '\'' +
                ", colnamech='" + colnamech + '\'' +
                ", showtype='" + showtype + '\'' +
                '}';
    }
}
