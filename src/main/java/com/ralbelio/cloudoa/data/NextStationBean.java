/*
 * Describes one possible next node of a workflow as read from JSON: the node's id and name, a
 * conditionKey and conditionVal pair, and a list of CandidateBean entries, each holding an id and
 * a name. The accessors store and return values unchanged. The condition pair is two free strings,
 * so how they are matched is left to the caller.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A next step of a document's workflow, with the condition that leads to it and its
 * candidates.
 */
public class NextStationBean implements Serializable {
    @JsonProperty("nodeId")
    private String nodeId;
    @JsonProperty("nodeName")
    private String nodeName;
    /**
     * conditionKey and conditionVal are set separately, so nothing ensures one is present when the
     * other is.
     */
    @JsonProperty("conditionKey")
    private String conditionKey;
    @JsonProperty("conditionVal")
    private String conditionVal;
    @JsonProperty("users")
    private ArrayList<CandidateBean> users;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public void setConditionKey(String conditionKey) {
        this.conditionKey = conditionKey;
    }

    public String getConditionVal() {
        return conditionVal;
    }

    public void setConditionVal(String conditionVal) {
        this.conditionVal = conditionVal;
    }

    public ArrayList<CandidateBean> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<CandidateBean> users) {
        this.users = users;
    }

    /**
     * Static and Serializable so the users list can be serialized together with its node.
     */
    public static class CandidateBean implements Serializable {
        @JsonProperty("id")
        private String id;
        @JsonProperty("name")
        private String name;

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
    }
}
