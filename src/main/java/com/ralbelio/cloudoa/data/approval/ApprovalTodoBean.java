/*
 * Maps one approval waiting for the user from JSON onto twelve strings: the business record's id
 * and name, the process key, the process instance and task ids, the task definition key, the
 * creator, two times, a status with its text, and an abstract. Each field has a plain getter and
 * setter, so no value is parsed, defaulted or checked here. Any key missing from the JSON leaves
 * its field null.
 */
package com.ralbelio.cloudoa.data.approval;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An approval waiting for the user, with its workflow ids.
 */
public class ApprovalTodoBean implements Serializable {
    @JsonProperty("businessId")
    private String businessId;
    @JsonProperty("businessName")
    private String businessName;
    @JsonProperty("processKey")
    private String processKey;
    /**
     * processInstanceId and taskId are read independently, so nothing here ties a task to its
     * instance.
     */
    @JsonProperty("processInstanceId")
    private String processInstanceId;
    @JsonProperty("taskId")
    private String taskId;
    @JsonProperty("taskDefinitionKey")
    private String taskDefinitionKey;
    @JsonProperty("createUser")
    private String createUser;
    /**
     * createTime and startTime are separate keys kept as text, so neither is derived from the
     * other, and comparing them needs parsing first.
     */
    @JsonProperty("createTime")
    private String createTime;
    @JsonProperty("startTime")
    private String startTime;
    /**
     * status is a string code sent alongside statustext, so code that branches on it compares
     * strings.
     */
    @JsonProperty("status")
    private String status;
    /**
     * statustext is all lower case while the keys above are camel case, so each annotation must
     * keep the server's exact spelling.
     */
    @JsonProperty("statustext")
    private String statustext;
    /**
     * "abstract" is a Java keyword, so the field is named abstracts.
     */
    @JsonProperty("abstract")
    private String abstracts;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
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

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatustext() {
        return statustext;
    }

    public void setStatustext(String statustext) {
        this.statustext = statustext;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }
}
