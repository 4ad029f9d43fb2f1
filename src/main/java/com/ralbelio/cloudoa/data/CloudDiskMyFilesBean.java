/*
 * Carries one page of the file listing; Jackson reads the rows array into MyFileDetailBean items
 * in array order.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of the user's cloud disk files.
 */
public class CloudDiskMyFilesBean implements Serializable {
    /**
     * Left null if the key is missing.
     */
    @JsonProperty("rows")
    private List<MyFileDetailBean> rows;

    public List<MyFileDetailBean> getRows() {
        return rows;
    }

    public void setRows(List<MyFileDetailBean> rows) {
        this.rows = rows;
    }
}
