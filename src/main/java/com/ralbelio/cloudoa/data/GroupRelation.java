/*
 * Jackson fills both ids from the keys groupId and localId; a list of these lets a caller look up
 * one id from the other.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Pairs an IM group id with the server's own group id.
 */
public class GroupRelation implements Serializable {
    @JsonProperty("groupId")
    private String groupId;
    /**
     * Null when localId is absent from the JSON.
     */
    @JsonProperty("localId")
    private String localId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
