package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A document template offered when sending a document.
 */
public class DocumentBean implements Serializable {
    @JsonProperty("templateId")
    private String templateId;
    @JsonProperty("templateName")
    private String templateName;
    @JsonProperty("filePath")
    private String filePath;
    /**
     * Whether the row is ticked in the dialog; kept on the client. The dialog reads it both
     * as a field and through isCheck().
     */
    public boolean isCheck;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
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
