/*
 * Describes an approval step for display: node and key identifiers, the current user, a branch
 * column, a business name, the action buttons, and the main and sub areas. Each area is a tab
 * header plus a list of column definitions. Jackson @JsonProperty annotations bind each JSON key
 * to a field, including private fields with no setter, so the button, area and tab types can be
 * filled from JSON while exposing only getters. Each nested type is static, so it can be created
 * without an outer instance. Every type is Serializable, so the whole tree can be written with
 * Java serialization.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Top-level container. All fields start null, and the list getters hand back the stored ArrayList
 * itself, not a copy.
 */
public class ApprovalProcessBean implements Serializable {

    @JsonProperty("processNodeId")
    private String processNodeId;
    @JsonProperty("key")
    private String key;
    @JsonProperty("currentUser")
    private String currentUser;
    @JsonProperty("branchCol")
    private String branchCol;
    @JsonProperty("businessName")
    private String businessName;
    /**
     * Buttons offered at this step, kept in the order of the JSON array.
     */
    @JsonProperty("btns")
    private ArrayList<ApprovalProcessButtonBean> btns;
    /**
     * main and subs use the same area type; which list an area lands in depends only on the JSON
     * key it arrives under.
     */
    @JsonProperty("main")
    private ArrayList<ApprovalProcessAreaBean> main;
    @JsonProperty("subs")
    private ArrayList<ApprovalProcessAreaBean> subs;

    public String getProcessNodeId() {
        return processNodeId;
    }

    public void setProcessNodeId(String processNodeId) {
        this.processNodeId = processNodeId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public String getBranchCol() {
        return branchCol;
    }

    public void setBranchCol(String branchCol) {
        this.branchCol = branchCol;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public ArrayList<ApprovalProcessButtonBean> getBtns() {
        return btns;
    }

    public void setBtns(ArrayList<ApprovalProcessButtonBean> btns) {
        this.btns = btns;
    }

    public ArrayList<ApprovalProcessAreaBean> getMain() {
        return main;
    }

    public void setMain(ArrayList<ApprovalProcessAreaBean> main) {
        this.main = main;
    }

    public ArrayList<ApprovalProcessAreaBean> getSubs() {
        return subs;
    }

    public void setSubs(ArrayList<ApprovalProcessAreaBean> subs) {
        this.subs = subs;
    }

    @Override
    public String toString() {
        // The lists are printed through ArrayList.toString, which calls each element's own
        // toString. The output therefore reaches every button, area, tab and column; a null list
        // prints as the text null.
        return "ApprovalProcessBean{" +
                "processNodeId='" + processNodeId + '\'' +
                ", key='" + key + '\'' +
                ", currentUser='" + currentUser + '\'' +
                ", branchCol='" + branchCol + '\'' +
                ", businessName='" + businessName + '\'' +
                ", btns=" + btns +
                ", main=" + main +
                ", subs=" + subs +
                '}';
    }

    /**
     * Read-only once bound: there are no setters, so Jackson writes the three fields directly
     * through their annotations.
     */
    public static final class ApprovalProcessButtonBean implements Serializable {
        @JsonProperty("documentation")
        private String documentation;
        @JsonProperty("name")
        private String name;
        /**
         * The JSON key class is bound to btnClass because class cannot be a Java field name, and
         * getClass is already taken by Object.
         */
        @JsonProperty("class")
        private String btnClass;

        public String getDocumentation() {
            return documentation;
        }

        public String getName() {
            return name;
        }

        public String getBtnClass() {
            return btnClass;
        }

        @Override
        public String toString() {
            // A null field prints as 'null' inside quotes, so this output alone cannot tell a null
            // from the literal text null.
            return "ApprovalProcessButtonBean{" +
                    "documentation='" + documentation + '\'' +
                    ", name='" + name + '\'' +
                    ", btnClass='" + btnClass + '\'' +
                    '}';
        }
    }

    /**
     * One display area: a tab describing the table, plus the column definitions shown under it.
     */
    public static final class ApprovalProcessAreaBean implements Serializable {

        /**
         * Unlike its siblings this field is package-private; the annotation still lets Jackson
         * fill it, and getTab reads it.
         */
        @JsonProperty("tab")
        ApprovalProcessTabBean tab;

        /**
         * Column definitions for this area, in JSON array order; null when the key is absent.
         */
        @JsonProperty("cols")
        private ArrayList<ApprovalProcessColBean> cols;

        public ArrayList<ApprovalProcessColBean> getCols() {
            return cols;
        }

        public ApprovalProcessTabBean getTab() {
            return tab;
        }

        @Override
        public String toString() {
            // Delegates to the tab's and the column list's toString, so the printed text nests one
            // level for each type.
            return "ApprovalProcessAreaBean{" +
                    "tab=" + tab +
                    ", cols=" + cols +
                    '}';
        }
    }

    /**
     * Header data for an area. isMore is kept as a string, so any test of that flag compares text
     * rather than a boolean.
     */
    public static final class ApprovalProcessTabBean implements Serializable {

        @JsonProperty("tableKey")
        private String tableKey;
        @JsonProperty("shortNameCh")
        private String shortNameCh;
        @JsonProperty("businessId")
        private String businessId;
        @JsonProperty("operType")
        private String operType;
        @JsonProperty("refKey")
        private String refKey;
        @JsonProperty("isMore")
        private String isMore;

        public String getTableKey() {
            return tableKey;
        }

        public String getShortNameCh() {
            return shortNameCh;
        }

        public String getBusinessId() {
            return businessId;
        }

        public String getOperType() {
            return operType;
        }

        public String getRefKey() {
            return refKey;
        }

        public String getIsMore() {
            return isMore;
        }

        @Override
        public String toString() {
            return "ApprovalProcessTabBean{" +
                    "tableKey='" + tableKey + '\'' +
                    ", shortNameCh='" + shortNameCh + '\'' +
                    ", businessId='" + businessId + '\'' +
                    ", operType='" + operType + '\'' +
                    ", refKey='" + refKey + '\'' +
                    ", isMore='" + isMore + '\'' +
                    '}';
        }
    }

    /**
     * Metadata for one column. Nearly every value, including numeric-looking ones such as
     * colLength and orderNum, is stored as a string exactly as received; only isPk and isFk are
     * ints. Unlike the button, area and tab types, every field here also has a setter.
     */
    public static final class ApprovalProcessColBean implements Serializable {

        @JsonProperty("colKey")
        private String colKey;
        @JsonProperty("tableKey")
        private String tableKey;
        @JsonProperty("colName")
        private String colName;
        @JsonProperty("properties")
        private String properties;
        @JsonProperty("colNameCh")
        private String colNameCh;
        @JsonProperty("colType")
        private String colType;
        @JsonProperty("colLength")
        private String colLength;
        @JsonProperty("showType")
        private String showType;
        @JsonProperty("checkType")
        private String checkType;
        @JsonProperty("dataId")
        private String dataId;
        @JsonProperty("dataSource")
        private String dataSource;
        @JsonProperty("isProcess")
        private String isProcess;
        @JsonProperty("isQueryCol")
        private String isQueryCol;
        @JsonProperty("isShowCol")
        private String isShowCol;
        @JsonProperty("funName")
        private String funName;
        /**
         * Kept as a string, so sorting columns by it compares text: "10" sorts before "9" unless
         * the caller parses it first.
         */
        @JsonProperty("orderNum")
        private String orderNum;
        @JsonProperty("isRequire")
        private String isRequire;
        /**
         * An int, so a missing isPk key leaves it at 0; isPkText holds a separate text form
         * alongside it.
         */
        @JsonProperty("isPk")
        private int isPk;
        @JsonProperty("isPkText")
        private String isPkText;
        /**
         * Like isPk, a missing isFk key leaves this at 0, while isFkText carries its text form.
         */
        @JsonProperty("isFk")
        private int isFk;
        @JsonProperty("isFkText")
        private String isFkText;
        /**
         * The Text fields sit beside their coded counterparts (showType, checkType, isProcess,
         * isQueryCol and isShowCol). Both forms are stored as received, and nothing here keeps
         * them consistent.
         */
        @JsonProperty("showTypeText")
        private String showTypeText;
        @JsonProperty("checkTypeText")
        private String checkTypeText;
        @JsonProperty("isProcessText")
        private String isProcessText;
        @JsonProperty("isQueryColText")
        private String isQueryColText;
        @JsonProperty("isShowColText")
        private String isShowColText;

        public String getProperties() {
            return properties;
        }

        public void setProperties(String properties) {
            this.properties = properties;
        }

        public String getColKey() {
            return colKey;
        }

        public String getTableKey() {
            return tableKey;
        }

        public String getColName() {
            return colName;
        }

        public String getColNameCh() {
            return colNameCh;
        }

        public String getColType() {
            return colType;
        }

        public String getColLength() {
            return colLength;
        }

        public String getShowType() {
            return showType;
        }

        public String getCheckType() {
            return checkType;
        }

        public String getDataId() {
            return dataId;
        }

        public String getDataSource() {
            return dataSource;
        }

        public String getIsProcess() {
            return isProcess;
        }

        public String getIsQueryCol() {
            return isQueryCol;
        }

        public String getIsShowCol() {
            return isShowCol;
        }

        public String getFunName() {
            return funName;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getIsRequire() {
            return isRequire;
        }

        public String getIsPkText() {
            return isPkText;
        }

        public String getIsFkText() {
            return isFkText;
        }

        public String getShowTypeText() {
            return showTypeText;
        }

        public String getCheckTypeText() {
            return checkTypeText;
        }

        public String getIsProcessText() {
            return isProcessText;
        }

        public String getIsQueryColText() {
            return isQueryColText;
        }

        public String getIsShowColText() {
            return isShowColText;
        }


        public void setColKey(String colKey) {
            this.colKey = colKey;
        }

        public void setTableKey(String tableKey) {
            this.tableKey = tableKey;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public void setColNameCh(String colNameCh) {
            this.colNameCh = colNameCh;
        }

        public void setColType(String colType) {
            this.colType = colType;
        }

        public void setColLength(String colLength) {
            this.colLength = colLength;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public void setCheckType(String checkType) {
            this.checkType = checkType;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }

        public void setIsProcess(String isProcess) {
            this.isProcess = isProcess;
        }

        public void setIsQueryCol(String isQueryCol) {
            this.isQueryCol = isQueryCol;
        }

        public void setIsShowCol(String isShowCol) {
            this.isShowCol = isShowCol;
        }

        public void setFunName(String funName) {
            this.funName = funName;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public void setIsRequire(String isRequire) {
            this.isRequire = isRequire;
        }

        public void setIsPkText(String isPkText) {
            this.isPkText = isPkText;
        }

        public void setIsFkText(String isFkText) {
            this.isFkText = isFkText;
        }

        public void setShowTypeText(String showTypeText) {
            this.showTypeText = showTypeText;
        }

        public void setCheckTypeText(String checkTypeText) {
            this.checkTypeText = checkTypeText;
        }

        public void setIsProcessText(String isProcessText) {
            this.isProcessText = isProcessText;
        }

        public void setIsQueryColText(String isQueryColText) {
            this.isQueryColText = isQueryColText;
        }

        public void setIsShowColText(String isShowColText) {
            this.isShowColText = isShowColText;
        }

        /**
         * isPk and isFk are the only flags read and written as int; the others go through String
         * accessors.
         */
        public int getIsPk() {
            return isPk;
        }

        public void setIsPk(int isPk) {
            this.isPk = isPk;
        }

        public int getIsFk() {
            return isFk;
        }

        public void setIsFk(int isFk) {
            this.isFk = isFk;
        }

        @Override
        public String toString() {
            // isPk and isFk print unquoted because they are ints, while every string field is
            // wrapped in single quotes; a null string prints as 'null' inside those quotes.
            return "ApprovalProcessColBean{" +
                    "colKey='" + colKey + '\'' +
                    ", tableKey='" + tableKey + '\'' +
                    ", colName='" + colName + '\'' +
                    ", colNameCh='" + colNameCh + '\'' +
                    ", colType='" + colType + '\'' +
                    ", colLength='" + colLength + '\'' +
                    ", showType='" + showType + '\'' +
                    ", checkType='" + checkType + '\'' +
                    ", dataId='" + dataId + '\'' +
                    ", dataSource='" + dataSource + '\'' +
                    ", isProcess='" + isProcess + '\'' +
                    ", isQueryCol='" + isQueryCol + '\'' +
                    ", isShowCol='" + isShowCol + '\'' +
                    ", funName='" + funName + '\'' +
                    ", orderNum='" + orderNum + '\'' +
                    ", isRequire='" + isRequire + '\'' +
                    ", isPk=" + isPk +
                    ", isPkText='" + isPkText + '\'' +
                    ", isFk=" + isFk +
                    ", isFkText='" + isFkText + '\'' +
                    ", showTypeText='" + showTypeText + '\'' +
                    ", checkTypeText='" + checkTypeText + '\'' +
                    ", isProcessText='" + isProcessText + '\'' +
                    ", isQueryColText='" + isQueryColText + '\'' +
                    ", isShowColText='" + isShowColText + '\'' +
                    '}';
        }
    }
}
