/*
 * Serializable holder that Jackson 1 fills from a JSON object with the keys relatedId and
 * usedSize, through the @JsonProperty names on the fields.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SpaceUsedSizeBean implements Serializable{

    @JsonProperty("relatedId")
    private String relatedId;
    /**
     * A long, so values past the int range fit.
     */
    @JsonProperty("usedSize")
    private long usedSize;

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }
}
