package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A seal offered when sending a document.
 */
public class OffSealBean implements Serializable {
    @JsonProperty("sealId")
    private String sealId;
    @JsonProperty("sealName")
    private String sealName;
    @JsonProperty("filePath")
    private String filePath;
    /**
     * Whether the row is ticked in the dialog; kept on the client. The dialog reads it both
     * as a field and through isCheck().
     */
    public boolean isCheck;

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
