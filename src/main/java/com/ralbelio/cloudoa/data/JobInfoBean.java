/*
 * Holds one role entry decoded from JSON. It has getters only, so Jackson writes its four String
 * fields through their annotations.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class JobInfoBean implements Serializable {

    @JsonProperty("roleDes")
    private String roleDes;
    @JsonProperty("roleName")
    private String roleName;
    /**
     * checked is a String, not a boolean, so callers compare it against whatever token the JSON
     * uses.
     */
    @JsonProperty("checked")
    private String checked;
    @JsonProperty("roleId")
    private String roleId;

    public String getRoleDes() {
        return roleDes;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getChecked() {
        return checked;
    }

    public String getRoleId() {
        return roleId;
    }
}
