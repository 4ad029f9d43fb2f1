/*
 * Models a paged salary response read from JSON: the outer bean holds a total count and a list of
 * RowsBean entries, each of which holds one row's fields bound by Jackson @JsonProperty keys. Both
 * classes are plain Serializable holders whose getters and setters pass values through unchanged,
 * except getSALARY_DATE_STR, which turns null into an empty string. The toString methods nest, so
 * printing the outer bean prints every row as well.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SalaryBean implements Serializable{

    /**
     * total is kept separately from rows, so it need not equal rows.size(); a missing key leaves
     * it 0.
     */
    @JsonProperty("total")
    private int total;
    /**
     * Stays null when the JSON has no rows key, so callers iterating getRows() must handle null as
     * well as an empty list.
     */
    @JsonProperty("rows")
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * rows is printed through List.toString, which calls RowsBean.toString on each element; for
     * total 2 and one row the result reads SalaryBean{total=2, rows=[RowsBean{...}]}, and a null
     * list prints as rows=null.
     */
    @Override
    public String toString() {
        return "SalaryBean{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }

    /**
     * Static nested so that Jackson can create it without an outer SalaryBean instance; it is
     * Serializable as well, so a SalaryBean holding a list of rows can itself be serialized.
     */
    public static class RowsBean implements Serializable {

        @JsonProperty("COM_ID")
        private String COM_ID;
        /**
         * The time and date fields CREATE_TIME, SALARY_DATE and UPDATE_TIME are ints, so a missing
         * key leaves 0 rather than null.
         */
        @JsonProperty("CREATE_TIME")
        private int CREATE_TIME;
        @JsonProperty("CREATE_USER")
        private String CREATE_USER;
        @JsonProperty("ID")
        private String ID;
        /**
         * The income, outcome and tax amounts are doubles; they are returned exactly as read, with
         * no rounding or totals computed here.
         */
        @JsonProperty("INCOME_COUNT")
        private double INCOME_COUNT;
        @JsonProperty("INCOME_REAL")
        private double INCOME_REAL;
        @JsonProperty("INCOME_SHOULD")
        private double INCOME_SHOULD;
        @JsonProperty("OUTCOME")
        private double OUTCOME;
        /**
         * RN is a plain int with no meaning attached in this class; a missing key leaves 0.
         */
        @JsonProperty("RN")
        private int RN;
        @JsonProperty("SALARY_DATE")
        private int SALARY_DATE;
        /**
         * SALARY_DATE_STR is a text form kept next to the int SALARY_DATE; the two are not checked
         * against each other.
         */
        @JsonProperty("SALARY_DATE_STR")
        private String SALARY_DATE_STR;
        @JsonProperty("SALARY_DETAIL")
        private String SALARY_DETAIL;
        /**
         * These four keys must match the JSON names character for character, since the annotation
         * string alone links each key to its field.
         */
        @JsonProperty("SA_17052414491100000012")
        private String SA_17052414491100000012;
        @JsonProperty("SA_17052415091500000014")
        private String SA_17052415091500000014;
        @JsonProperty("SA_17072015092900000111")
        private String SA_17072015092900000111;
        @JsonProperty("SA_17072116294700000114")
        private String SA_17072116294700000114;
        /**
         * STATUS is an int code whose values are not interpreted anywhere in this class.
         */
        @JsonProperty("STATUS")
        private int STATUS;
        @JsonProperty("TAX")
        private double TAX;
        @JsonProperty("UPDATE_TIME")
        private int UPDATE_TIME;
        @JsonProperty("UPDATE_USER")
        private String UPDATE_USER;
        @JsonProperty("USER_ID")
        private String USER_ID;

        /**
         * OPERATOR_DEPT_NAME and OPERATOR_NAME follow the same binding, each String staying null
         * when its key is absent.
         */
        @JsonProperty("OPERATOR_DEPT_NAME")
        private String OPERATOR_DEPT_NAME;

        @JsonProperty("OPERATOR_NAME")
        private String OPERATOR_NAME;

        public String getCOM_ID() {
            return COM_ID;
        }

        public void setCOM_ID(String COM_ID) {
            this.COM_ID = COM_ID;
        }

        public int getCREATE_TIME() {
            return CREATE_TIME;
        }

        public void setCREATE_TIME(int CREATE_TIME) {
            this.CREATE_TIME = CREATE_TIME;
        }

        public String getCREATE_USER() {
            return CREATE_USER;
        }

        public void setCREATE_USER(String CREATE_USER) {
            this.CREATE_USER = CREATE_USER;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public double getINCOME_COUNT() {
            return INCOME_COUNT;
        }

        public void setINCOME_COUNT(double INCOME_COUNT) {
            this.INCOME_COUNT = INCOME_COUNT;
        }

        public double getINCOME_REAL() {
            return INCOME_REAL;
        }

        public void setINCOME_REAL(double INCOME_REAL) {
            this.INCOME_REAL = INCOME_REAL;
        }

        public double getINCOME_SHOULD() {
            return INCOME_SHOULD;
        }

        public void setINCOME_SHOULD(double INCOME_SHOULD) {
            this.INCOME_SHOULD = INCOME_SHOULD;
        }

        public double getOUTCOME() {
            return OUTCOME;
        }

        public void setOUTCOME(double OUTCOME) {
            this.OUTCOME = OUTCOME;
        }

        public int getRN() {
            return RN;
        }

        public void setRN(int RN) {
            this.RN = RN;
        }

        public int getSALARY_DATE() {
            return SALARY_DATE;
        }

        public void setSALARY_DATE(int SALARY_DATE) {
            this.SALARY_DATE = SALARY_DATE;
        }

        /**
         * Returns an empty string instead of null, the only getter here that substitutes a value;
         * toString reads the field directly, so for a null field this getter gives "" while
         * toString shows SALARY_DATE_STR='null'.
         */
        public String getSALARY_DATE_STR() {
            return SALARY_DATE_STR==null?"":SALARY_DATE_STR;
        }

        public void setSALARY_DATE_STR(String SALARY_DATE_STR) {
            this.SALARY_DATE_STR = SALARY_DATE_STR;
        }

        public String getSALARY_DETAIL() {
            return SALARY_DETAIL;
        }

        public void setSALARY_DETAIL(String SALARY_DETAIL) {
            this.SALARY_DETAIL = SALARY_DETAIL;
        }

        public String getSA_17052414491100000012() {
            return SA_17052414491100000012;
        }

        public void setSA_17052414491100000012(String SA_17052414491100000012) {
            this.SA_17052414491100000012 = SA_17052414491100000012;
        }

        public String getSA_17052415091500000014() {
            return SA_17052415091500000014;
        }

        public void setSA_17052415091500000014(String SA_17052415091500000014) {
            this.SA_17052415091500000014 = SA_17052415091500000014;
        }

        public String getSA_17072015092900000111() {
            return SA_17072015092900000111;
        }

        public void setSA_17072015092900000111(String SA_17072015092900000111) {
            this.SA_17072015092900000111 = SA_17072015092900000111;
        }

        public String getSA_17072116294700000114() {
            return SA_17072116294700000114;
        }

        public void setSA_17072116294700000114(String SA_17072116294700000114) {
            this.SA_17072116294700000114 = SA_17072116294700000114;
        }

        public int getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        public double getTAX() {
            return TAX;
        }

        public void setTAX(double TAX) {
            this.TAX = TAX;
        }

        public int getUPDATE_TIME() {
            return UPDATE_TIME;
        }

        public void setUPDATE_TIME(int UPDATE_TIME) {
            this.UPDATE_TIME = UPDATE_TIME;
        }

        public String getUPDATE_USER() {
            return UPDATE_USER;
        }

        public void setUPDATE_USER(String UPDATE_USER) {
            this.UPDATE_USER = UPDATE_USER;
        }

        public String getUSER_ID() {
            return USER_ID;
        }

        public void setUSER_ID(String USER_ID) {
            this.USER_ID = USER_ID;
        }

        public String getOPERATOR_DEPT_NAME() {
            return OPERATOR_DEPT_NAME;
        }

        public void setOPERATOR_DEPT_NAME(String OPERATOR_DEPT_NAME) {
            this.OPERATOR_DEPT_NAME = OPERATOR_DEPT_NAME;
        }

        public String getOPERATOR_NAME() {
            return OPERATOR_NAME;
        }

        public void setOPERATOR_NAME(String OPERATOR_NAME) {
            this.OPERATOR_NAME = OPERATOR_NAME;
        }

        /**
         * String fields are wrapped in single quotes and numbers are not; doubles use
         * Double.toString, so an INCOME_REAL of 8500.0 prints as 8500.0 and one of 10000000.0
         * prints as 1.0E7.
         */
        @Override
        public String toString() {
            return "RowsBean{" +
                    "COM_ID='" + COM_ID + '\'' +
                    ", CREATE_TIME=" + CREATE_TIME +
                    ", CREATE_USER='" + CREATE_USER + '\'' +
                    ", ID='" + ID + '\'' +
                    ", INCOME_COUNT=" + INCOME_COUNT +
                    ", INCOME_REAL=" + INCOME_REAL +
                    ", INCOME_SHOULD=" + INCOME_SHOULD +
                    ", OUTCOME=" + OUTCOME +
                    ", RN=" + RN +
                    ", SALARY_DATE=" + SALARY_DATE +
                    ", SALARY_DATE_STR='" + SALARY_DATE_STR + '\'' +
                    ", SALARY_DETAIL='" + SALARY_DETAIL + '\'' +
                    ", SA_17052414491100000012='" + SA_17052414491100000012 + '\'' +
                    ", SA_17052415091500000014='" + SA_17052415091500000014 + '\'' +
                    ", SA_17072015092900000111='" + SA_17072015092900000111 + '\'' +
                    ", SA_17072116294700000114='" + SA_17072116294700000114 + '\'' +
                    ", STATUS=" + STATUS +
                    ", TAX=" + TAX +
                    ", UPDATE_TIME=" + UPDATE_TIME +
                    ", UPDATE_USER='" + UPDATE_USER + '\'' +
                    ", USER_ID='" + USER_ID + '\'' +
                    ", OPERATOR_DEPT_NAME='" + OPERATOR_DEPT_NAME + '\'' +
                    ", OPERATOR_NAME='" + OPERATOR_NAME + '\'' +
                    '}';
        }
    }
}
