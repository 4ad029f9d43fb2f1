/*
 * Holds one type entry from JSON with camel-case keys, every one of its ten values kept as a
 * String, flags and time limit included. The class has getters but no setters, so Jackson fills it
 * by writing the annotated private fields directly through the default constructor, and other code
 * has no setter to change an instance afterwards.
 */
package com.ralbelio.cloudoa.data.approval;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApprovalTypeBean {
    @JsonProperty("businessId")
    private String businessId;

    @JsonProperty("businessName")
    private String businessName;

    @JsonProperty("processKey")
    private String processKey;

    @JsonProperty("processName")
    private String processName;

    @JsonProperty("iconUrl")
    private String iconUrl;

    @JsonProperty("msgType")
    private String msgType;

    @JsonProperty("phoneStatus")
    private String phoneStatus;

    /**
     * isDefined and phoneStatus are Strings, not booleans, so any check on them is a string
     * comparison.
     */
    @JsonProperty("isDefined")
    private String isDefined;

    @JsonProperty("msgTypeText")
    private String msgTypeText;

    @JsonProperty("totalTimeLimit")
    private String totalTimeLimit;

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getProcessKey() {
        return processKey;
    }

    public String getProcessName() {
        return processName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getPhoneStatus() {
        return phoneStatus;
    }

    public String getIsDefined() {
        return isDefined;
    }

    public String getMsgTypeText() {
        return msgTypeText;
    }

    public String getTotalTimeLimit() {
        return totalTimeLimit;
    }

    /**
     * Lists every field in declaration order with each value in single quotes, so a null field
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "ApprovalTypeBean{" +
                "businessId='" + businessId + '\'' +
                ", businessName='" + businessName + '\'' +
                ", processKey='" + processKey + '\'' +
                ", processName='" + processName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", msgType='" + msgType + '\'' +
                ", phoneStatus='" + phoneStatus + '\'' +
                ", isDefined='" + isDefined + '\'' +
                ", msgTypeText='" + msgTypeText + '\'' +
                ", totalTimeLimit='" + totalTimeLimit + '\'' +
                '}';
    }
}
