/*
 * Jackson fills each node from the annotated keys; pId refers to another node's id, which is how
 * parent and child are linked.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A node of the department tree: a department, or a user (type "USER") whose pId is its
 * department.
 */
public class DepartmentBean implements Serializable {
    @JsonProperty("id")
    private String id;
    /**
     * Both name and text are bound; they are separate keys and this class does not fall back from
     * one to the other.
     */
    @JsonProperty("name")
    private String name;
    @JsonProperty("text")
    private String text;
    @JsonProperty("type")
    private String type;
    /**
     * A string, not a number; it must be parsed before use in arithmetic, and is null when absent.
     */
    @JsonProperty("userCount")
    private String userCount;
    @JsonProperty("email")
    private String email;
    @JsonProperty("pId")
    private String pId;
    /**
     * A primitive, so an absent key leaves false.
     */
    @JsonProperty("chkDisabled")
    private boolean chkDisabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    /**
     * Uses a get prefix instead of is; Jackson accepts either for a boolean getter.
     */
    public boolean getChkDisabled() {
        return chkDisabled;
    }

    public void setChkDisabled(boolean chkDisabled) {
        this.chkDisabled = chkDisabled;
    }
}
