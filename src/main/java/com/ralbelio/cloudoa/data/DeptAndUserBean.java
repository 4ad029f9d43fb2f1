/*
 * Holds one node of the copy-to tree as Jackson reads it; pid links to a parent node's id, and
 * type tells departments from users.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A department or user of the document copy-to tree.
 */
public class DeptAndUserBean implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * The key is pid, all lower case, unlike DepartmentBean's pId; JSON shaped for that bean would
     * leave this field null.
     */
    @JsonProperty("pid")
    private String pid;
    @JsonProperty("type")
    private String type;
    /**
     * An int, 0 when the key is absent; is_manager next to it comes as a string instead.
     */
    @JsonProperty("im")
    private int im;
    @JsonProperty("is_manager")
    private String is_manager;
    @JsonProperty("user_img")
    private String user_img;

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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    /**
     * Accessor names keep the underscores of the JSON keys is_manager and user_img.
     */
    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }
}
