/*
 * Read-only view of a group decoded from JSON: id, name, creator name, image, and the member list
 * as ContactPersonBean objects. It implements Serializable for Java serialization.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class GroupInfoBean implements Serializable {

    /**
     * No setters exist, so values reach these fields only through Jackson writing the annotated
     * private fields.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("createUserName")
    private String createUserName;
    @JsonProperty("users")
    private ArrayList<ContactPersonBean> users;
    @JsonProperty("groupImg")
    private String groupImg;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public ArrayList<ContactPersonBean> getUsers() {
        return users;
    }

    public String getGroupImg() {
        return groupImg;
    }
}
