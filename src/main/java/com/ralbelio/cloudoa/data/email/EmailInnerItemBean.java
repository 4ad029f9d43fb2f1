package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A node of the company tree used to pick mail and meeting receivers: a department
 * (type "DEPT") or a person. Root nodes have pid "0" or none.
 */
public class EmailInnerItemBean implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("pid")
    private String pid;
    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private String type;
    @JsonProperty("email")
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
