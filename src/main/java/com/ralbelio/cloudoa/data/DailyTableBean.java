/*
 * Holds a daily-report table's columns as Jackson reads them: the modelCol array becomes
 * DailyModelCol items in array order, each with a key, display name, type and required flag.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The column model of a daily-report table.
 */
public class DailyTableBean implements Serializable {
    /**
     * Null when modelCol is absent, and empty for an empty array.
     */
    @JsonProperty("modelCol")
    private ArrayList<DailyModelCol> modelCol;

    public ArrayList<DailyModelCol> getModelCol() {
        return modelCol;
    }

    public void setModelCol(ArrayList<DailyModelCol> modelCol) {
        this.modelCol = modelCol;
    }

    /**
     * One column. isRequired is a string flag.
     */
    public static class DailyModelCol implements Serializable {
        /**
         * colKey, colName and colType are all strings; colType is not checked against any fixed
         * set here.
         */
        @JsonProperty("colKey")
        private String colKey;
        @JsonProperty("colName")
        private String colName;
        @JsonProperty("colType")
        private String colType;
        /**
         * Null when the key is missing, so a text comparison needs to handle null before calling
         * equals on it.
         */
        @JsonProperty("isRequired")
        private String isRequired;

        public String getColKey() {
            return colKey;
        }

        public void setColKey(String colKey) {
            this.colKey = colKey;
        }

        public String getColName() {
            return colName;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public String getColType() {
            return colType;
        }

        public void setColType(String colType) {
            this.colType = colType;
        }

        public String getIsRequired() {
            return isRequired;
        }

        public void setIsRequired(String isRequired) {
            this.isRequired = isRequired;
        }
    }
}
