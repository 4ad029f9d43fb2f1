/*
 * Groups the approval processes shown under one heading: groupId and groupName name the group, and
 * processModel lists its VTApprovalBean entries.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A group of approval processes the user can start.
 */
public class NewApprovalBean implements Serializable {
    @JsonProperty("groupId")
    private String groupId;
    @JsonProperty("groupName")
    private String groupName;
    /**
     * Null when the key is absent; getProcessModel hands back this same list, so edits made
     * through it change the bean.
     */
    @JsonProperty("processModel")
    private List<VTApprovalBean> processModel;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<VTApprovalBean> getProcessModel() {
        return processModel;
    }

    public void setProcessModel(List<VTApprovalBean> processModel) {
        this.processModel = processModel;
    }
}
