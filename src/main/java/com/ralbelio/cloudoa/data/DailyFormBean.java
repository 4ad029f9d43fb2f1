/*
 * Holds one daily-report form entry bound by Jackson from the keys tableId, tableName and
 * tableUrl.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A daily-report form the user can fill; tableUrl is the page path under the host.
 */
public class DailyFormBean implements Serializable {
    /**
     * Identifies the form; a string, compared by text rather than as a number.
     */
    @JsonProperty("tableId")
    private String tableId;
    @JsonProperty("tableName")
    private String tableName;
    /**
     * Null when the key is absent, so any join with the host has to check it first.
     */
    @JsonProperty("tableUrl")
    private String tableUrl;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableUrl() {
        return tableUrl;
    }

    public void setTableUrl(String tableUrl) {
        this.tableUrl = tableUrl;
    }
}
