/*
 * Carries the workflow identifiers of one review step (action, assigned user, business id, key,
 * process instance, process node and task) as seven Strings mapped from JSON by Jackson 1.x.
 * Getters return the stored value unchanged, so any key missing from the JSON comes back as null.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class CheckInfoTwoBean implements Serializable {

    @JsonProperty("action")
    private String action;
    @JsonProperty("assignUserId")
    private String assignUserId;
    /**
     * The JSON key is spelled busenessId; a payload using another spelling leaves this field null.
     */
    @JsonProperty("busenessId")
    private String busenessId;
    @JsonProperty("key")
    private String key;
    /**
     * All identifiers are held as Strings; nothing here parses them or checks their format.
     */
    @JsonProperty("processInstanceId")
    private String processInstanceId;
    @JsonProperty("processNodeId")
    private String processNodeId;
    @JsonProperty("taskId")
    private String taskId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAssignUserId() {
        return assignUserId;
    }

    public void setAssignUserId(String assignUserId) {
        this.assignUserId = assignUserId;
    }

    public String getBusenessId() {
        return busenessId;
    }

    public void setBusenessId(String busenessId) {
        this.busenessId = busenessId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessNodeId() {
        return processNodeId;
    }

    public void setProcessNodeId(String processNodeId) {
        this.processNodeId = processNodeId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
