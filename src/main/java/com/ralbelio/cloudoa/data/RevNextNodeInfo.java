/*
 * Holds one next-node record filled from JSON; with only getters, values arrive through the
 * @JsonProperty-annotated private fields.
 */
package com.ralbelio.cloudoa.data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 下一个节点信息
 *
 */

public class RevNextNodeInfo {
    @JsonProperty("nodeId")
    private String nodeId;

    @JsonProperty("isSequential")
    private String isSequential;

    @JsonProperty("orderNum")
    private String orderNum;

    @JsonProperty("nodeName")
    private String nodeName;

    /**
     * maxAssign is the only int; a missing key leaves it 0, while the String fields stay null.
     */
    @JsonProperty("maxAssign")
    private int maxAssign;

    public String getIsSequential() {
        return isSequential;
    }

    public int getMaxAssign() {
        return maxAssign;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
