/*
 * Extends the list-row model with the body text, attachments and cc/bcc recipient lists of a
 * single opened mail, each read from the JSON key named on its field. It declares its own
 * priority, isEdit and iseditChecked fields, which hide the same-named fields of
 * EmailListItemBean. It overrides every accessor of those three without calling super, so any read
 * or write through a detail object, even via a parent-typed reference, uses the copies kept here.
 */
package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 邮件详细信息模型
 */

public class EmailDetailBean extends EmailListItemBean implements Serializable{

    @JsonProperty("emailText")
    private String emailText;

    @JsonProperty("priority")
    private String priority;

    @JsonProperty("fileList")
    private List<EmailFileItemBean> fileList;

    @JsonProperty("bccAddressList")
    private ArrayList<EmailConsigneeBean> bccAddressList;

    @JsonProperty("ccAddressList")
    private ArrayList<EmailConsigneeBean> ccAddressList;

    /**
     * These hide the parent's package-private flags of the same names; the overridden accessors
     * below never touch the parent's copies, which keep their own values.
     */
    boolean isEdit = false;
    boolean iseditChecked = false;

    public List<EmailFileItemBean> getFileList() {
        return fileList;
    }

    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public void setIseditChecked(boolean iseditChecked) {
        this.iseditChecked = iseditChecked;
    }

    public void setCcAddressList(ArrayList<EmailConsigneeBean> ccAddressList) {
        this.ccAddressList = ccAddressList;
    }

    public void setBccAddressList(ArrayList<EmailConsigneeBean> bccAddressList) {
        this.bccAddressList = bccAddressList;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }

    @Override
    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setFileList(List<EmailFileItemBean> fileList) {
        this.fileList = fileList;
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public boolean iseditChecked() {
        return iseditChecked;
    }

    public ArrayList<EmailConsigneeBean> getCcAddressList() {
        return ccAddressList;
    }

    public ArrayList<EmailConsigneeBean> getBccAddressList() {
        return bccAddressList;
    }

    public String getEmailText() {
        return emailText;
    }

    @Override
    public String getPriority() {
        return priority;
    }

}
