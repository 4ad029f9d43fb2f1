/*
 * Holds two int counts read from the JSON keys swCount and fwCount. Since both are primitives,
 * either one is 0 when its key is absent.
 */
package com.ralbelio.cloudoa.data;

import org.codehaus.jackson.annotate.JsonProperty;

public class DocumentCountBean {

    @JsonProperty("swCount")
    private int swCount;
    @JsonProperty("fwCount")
    private int fwCount;

    public int getSwCount() {
        return swCount;
    }

    public void setSwCount(int swCount) {
        this.swCount = swCount;
    }

    public int getFwCount() {
        return fwCount;
    }

    public void setFwCount(int fwCount) {
        this.fwCount = fwCount;
    }
}
