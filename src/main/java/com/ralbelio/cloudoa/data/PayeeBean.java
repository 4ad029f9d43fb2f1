/*
 * Wraps a page of payees read from JSON. The single key rows holds a list of RowsBean entries,
 * each with a contact's company and name plus a department and a user name, all as strings. Only
 * rows is mapped, so the page carries no count of its own. Callers learn how many came back only
 * from rows.size(), and rows is null if the key is missing.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of payees.
 */
public class PayeeBean implements Serializable {
    @JsonProperty("rows")
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * Static and Serializable so a PayeeBean and its rows can be serialized as one object.
     */
    public static class RowsBean implements Serializable {
        @JsonProperty("contactsCompany")
        private String contactsCompany;
        @JsonProperty("contactsName")
        private String contactsName;
        @JsonProperty("deptName")
        private String deptName;
        @JsonProperty("userName")
        private String userName;

        public String getContactsCompany() {
            return contactsCompany;
        }

        public void setContactsCompany(String contactsCompany) {
            this.contactsCompany = contactsCompany;
        }

        public String getContactsName() {
            return contactsName;
        }

        public void setContactsName(String contactsName) {
            this.contactsName = contactsName;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
