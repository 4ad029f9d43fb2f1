package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A chat group's name and the id of the user who owns it.
 */
public class GroupDetailBean implements Serializable {
    @JsonProperty("groupName")
    private String groupName;
    @JsonProperty("userId")
    private String userId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
