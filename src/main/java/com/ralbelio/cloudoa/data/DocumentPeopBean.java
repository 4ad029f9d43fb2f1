/*
 * Describes one person entry tied to a document node as decoded from JSON: identity (userId,
 * userName), position (nodeId, processNodeId, orderNum, businessId), handling values (handle,
 * handleSeal, dealTime) and a sealPath. Every JSON-backed value is a String, orderNum included.
 * The isLast flag is not part of the JSON; the caller sets it after decoding.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class DocumentPeopBean implements Serializable {

    @JsonProperty("userName")
    private String userName;
    @JsonProperty("nodeId")
    private String nodeId;
    @JsonProperty("userId")
    private String userId;
    /**
     * A String, so compared as text "10" sorts before "2". Parse it before any numeric comparison.
     */
    @JsonProperty("orderNum")
    private String orderNum;
    @JsonProperty("businessId")
    private String businessId;
    @JsonProperty("handleSeal")
    private String handleSeal;
    @JsonProperty("handle")
    private String handle;
    @JsonProperty("sealPath")
    private String sealPath;
    @JsonProperty("dealTime")
    private String dealTime;
    @JsonProperty("processNodeId")
    private String processNodeId;


    private boolean isLast;// 是否是当前用户的签名

    /**
     * The isLast/setLast pair follows the JavaBeans boolean naming pattern, so bean tools see a
     * property named last rather than isLast.
     */
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHandleSeal() {
        return handleSeal;
    }

    public void setHandleSeal(String handleSeal) {
        this.handleSeal = handleSeal;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSealPath() {
        return sealPath;
    }

    public void setSealPath(String sealPath) {
        this.sealPath = sealPath;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getProcessNodeId() {
        return processNodeId;
    }

    public void setProcessNodeId(String processNodeId) {
        this.processNodeId = processNodeId;
    }
}
