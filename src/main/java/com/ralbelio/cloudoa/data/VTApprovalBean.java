/*
 * Maps one startable approval process from JSON onto five strings: its processKey, businessName
 * and iconUrl, plus groupId and groupName. The group fields duplicate the ones NewApprovalBean
 * holds, and nothing keeps the two in step when one of them changes.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An approval process the user can start.
 */
public class VTApprovalBean implements Serializable {
    @JsonProperty("processKey")
    private String processKey;
    @JsonProperty("businessName")
    private String businessName;
    /**
     * iconUrl is stored as sent, with no base address added here, so a relative value stays
     * relative.
     */
    @JsonProperty("iconUrl")
    private String iconUrl;
    @JsonProperty("groupId")
    private String groupId;
    @JsonProperty("groupName")
    private String groupName;

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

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
}
