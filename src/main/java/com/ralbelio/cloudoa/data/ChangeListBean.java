/*
 * Wraps one change-history response whose rows key Jackson reads into a list of ChangeDetailBean.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChangeListBean implements Serializable {
    /**
     * Null, not empty, when rows is absent.
     */
    @JsonProperty("rows")
    private List<ChangeDetailBean> rows;

    public List<ChangeDetailBean> getRows() {
        return rows;
    }

    public void setRows(List<ChangeDetailBean> rows) {
        this.rows = rows;
    }
}
