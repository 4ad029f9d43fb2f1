/*
 * Holds two integer counts bound to JSON keys of the same names, and toString renders both as
 * name=value pairs.
 */
package com.ralbelio.cloudoa.data.approval;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApprovalCountBean {
    /**
     * Both counts are primitive ints, so a key absent from the JSON leaves 0, and a real zero
     * cannot be told apart from a missing key.
     */
    @JsonProperty("waitDoneCount")
    private int waitDoneCount;

    @JsonProperty("waitSignCount")
    private int waitSignCount;

    public int getWaitDoneCount() {
        return waitDoneCount;
    }

    public void setWaitDoneCount(int waitDoneCount) {
        this.waitDoneCount = waitDoneCount;
    }

    public int getWaitSignCount() {
        return waitSignCount;
    }

    public void setWaitSignCount(int waitSignCount) {
        this.waitSignCount = waitSignCount;
    }

    @Override
    public String toString() {
        return "ApprovalCountBean{" +
                "waitDoneCount=" + waitDoneCount +
                ", waitSignCount=" + waitSignCount +
                '}';
    }
}
