/*
 * Holds one department name read from the JSON key deptName; a missing key leaves it null.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SendDeptBean implements Serializable {
    @JsonProperty("deptName")
    private String deptName;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
