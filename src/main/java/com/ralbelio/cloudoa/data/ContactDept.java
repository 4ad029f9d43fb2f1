/*
 * Department record read from JSON by Jackson 1.x, which fills the private fields directly through
 * their annotations. Only getters are public, so outside code can read a decoded department but
 * not change it.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContactDept implements Serializable {
    @JsonProperty("deptName")
    private String deptName;
    @JsonProperty("status")
    private String status;
    /**
     * deptId, deptParent and deptTop are all plain Strings; nothing here links a department to its
     * parent or top department, and that is left to callers.
     */
    @JsonProperty("deptId")
    private String deptId;
    @JsonProperty("deptParent")
    private String deptParent;
    @JsonProperty("des")
    private String des;
    @JsonProperty("systype")
    private String systype;
    @JsonProperty("deptTop")
    private String deptTop;
    @JsonProperty("deptTopName")
    private String deptTopName;

    public String getDeptName() {
        return deptName;
    }

    public String getStatus() {
        return status;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptParent() {
        return deptParent;
    }

    public String getDes() {
        return des;
    }

    public String getSystype() {
        return systype;
    }

    public String getDeptTop() {
        return deptTop;
    }

    public String getDeptTopName() {
        return deptTopName;
    }
}
