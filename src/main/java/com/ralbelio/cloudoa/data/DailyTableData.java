/*
 * Pairs one column key with its data value as a plain holder. It has no JSON annotations and no
 * no-argument constructor, so both values are supplied when an instance is built.
 */
package com.ralbelio.cloudoa.data;

public class DailyTableData {
    private String colKey;
    private String colData;
    public DailyTableData(String colKey,String colData){
        this.colKey =  colKey;
        this.colData = colData;
    }

    public String getColKey() {
        return colKey;
    }

    public void setColKey(String colKey) {
        this.colKey = colKey;
    }

    public String getColData() {
        return colData;
    }

    public void setColData(String colData) {
        this.colData = colData;
    }
}
