/*
 * Holds one record about a document node read from JSON, with every annotated field a String bound
 * to a fixed key by Jackson and passed through plain getters and setters. One extra flag, isLast,
 * carries no annotation and is written through setLast.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SendDocumentInfoBean implements Serializable {

    @JsonProperty("nodeId")
    private String nodeId;
    @JsonProperty("nodeName")
    private String nodeName;
    @JsonProperty("tape")
    private String tape;
    @JsonProperty("sign")
    private String sign;
    @JsonProperty("approved")
    private String approved;
    @JsonProperty("dealTime")
    private String dealTime;
    @JsonProperty("name")
    private String name;
    @JsonProperty("id")
    private String id;
    /**
     * handle and handleTape are separate keys from tape, each filled independently and left null
     * when absent.
     */
    @JsonProperty("handle")
    private String handle;
    @JsonProperty("handleTape")
    private String handleTape;

    private boolean isLast;

    public String getHandleTape() {
        return handleTape;
    }

    public void setHandleTape(String handleTape) {
        this.handleTape = handleTape;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getTape() {
        return tape;
    }

    public void setTape(String tape) {
        this.tape = tape;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
