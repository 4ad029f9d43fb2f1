/*
 * Maps the user's signature list from JSON: total is an int count and rows a list of SignInfo
 * entries, each holding only a seal name.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user's signatures; total is 0 when none is set up.
 */
public class SignatureInfoBean implements Serializable {
    /**
     * total and rows are read separately, so total need not match rows.size(), and rows may be
     * null even when total is 0.
     */
    @JsonProperty("total")
    private int total;
    @JsonProperty("rows")
    private List<SignInfo> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SignInfo> getRows() {
        return rows;
    }

    public void setRows(List<SignInfo> rows) {
        this.rows = rows;
    }

    public static class SignInfo implements Serializable {
        @JsonProperty("sealName")
        private String sealName;

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }
    }
}
