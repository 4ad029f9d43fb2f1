/*
 * Maps one approval-flow node and the people assigned to it from JSON with codehaus Jackson. Every
 * field with @JsonProperty comes from the server. The nested ApproveMemberInfo adds two
 * unannotated fields that the client fills in after parsing. Both classes implement Serializable,
 * so a parsed flow can be passed whole between components.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One node of a received document's approval flow and the people assigned to it.
 */
public class ApproveDetailsBean implements Serializable {
    @JsonProperty("nodeId")
    private String nodeId;
    @JsonProperty("nodeName")
    private String nodeName;
    /**
     * Declared as ArrayList rather than List, so Jackson builds that concrete type; it stays null
     * when the JSON has no assign key.
     */
    @JsonProperty("assign")
    private ArrayList<ApproveMemberInfo> assign;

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

    public ArrayList<ApproveMemberInfo> getAssign() {
        return assign;
    }

    public void setAssign(ArrayList<ApproveMemberInfo> assign) {
        this.assign = assign;
    }

    /**
     * Static so that Jackson can create instances without an enclosing ApproveDetailsBean.
     */
    public static class ApproveMemberInfo implements Serializable {
        @JsonProperty("id")
        private String id;
        @JsonProperty("name")
        private String name;
        /**
         * Kept as the server's string; nothing here parses it into a time.
         */
        @JsonProperty("dealTime")
        private String dealTime;
        @JsonProperty("handle")
        private String handle;
        @JsonProperty("handleTape")
        private String handleTape;
        /**
         * A raw string from the server that this class passes through unchanged.
         */
        @JsonProperty("sign")
        private String sign;
        /**
         * Copied from the enclosing node by the detail page; the server sends it on the node only.
         */
        private String nodeName;
        /**
         * Marks the last row of the step list, so its connecting line is hidden. Set on the
         * client, never sent by the server.
         */
        private boolean last;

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

        public String getDealTime() {
            return dealTime;
        }

        public void setDealTime(String dealTime) {
            this.dealTime = dealTime;
        }

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getHandleTape() {
            return handleTape;
        }

        public void setHandleTape(String handleTape) {
            this.handleTape = handleTape;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            // Needed because each person row is shown on its own, apart from the node that owns
            // it.
            this.nodeName = nodeName;
        }

        public boolean isLast() {
            return last;
        }

        /**
         * Defaults to false, so only the row the caller marks is treated as last.
         */
        public void setLast(boolean last) {
            this.last = last;
        }
    }
}
