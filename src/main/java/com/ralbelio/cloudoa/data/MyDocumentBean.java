/*
 * Maps one entry of a document list from JSON onto ten fields: nine strings for the business
 * record, the workflow process, instance and task, the assignee, the status and the start time,
 * plus a list of MyDocumentInfoBean entries. Every accessor stores or returns its value as is, so
 * nothing here checks that the ids belong together.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A sent or received document with its workflow ids. data holds the document's own fields,
 * first entry first.
 */
public class MyDocumentBean implements Serializable {
    @JsonProperty("businessId")
    private String businessId;
    @JsonProperty("processKey")
    private String processKey;
    @JsonProperty("processInstanceId")
    private String processInstanceId;
    @JsonProperty("taskId")
    private String taskId;
    @JsonProperty("taskDefinitionKey")
    private String taskDefinitionKey;
    @JsonProperty("assigneename")
    private String assigneename;
    /**
     * status and statusText arrive as two separate keys and are set independently, so nothing
     * keeps the text in step with the code.
     */
    @JsonProperty("status")
    private String status;
    @JsonProperty("statusText")
    private String statusText;
    /**
     * startTime is a plain string; any parsing or formatting happens in the caller.
     */
    @JsonProperty("startTime")
    private String startTime;
    /**
     * Declared as List, so Jackson fills it with a list of its own choosing (an ArrayList by
     * default); it stays null if the key is missing.
     */
    @JsonProperty("data")
    private List<MyDocumentInfoBean> data;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public void setTaskDefinitionKey(String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public String getAssigneename() {
        return assigneename;
    }

    public void setAssigneename(String assigneename) {
        this.assigneename = assigneename;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<MyDocumentInfoBean> getData() {
        return data;
    }

    public void setData(List<MyDocumentInfoBean> data) {
        this.data = data;
    }
}
