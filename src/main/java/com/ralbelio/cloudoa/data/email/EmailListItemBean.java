/*
 * Models one row of a mail list as read from JSON: sender and recipient lists, subject, dates,
 * read and attachment flags, plus folder-wide counters and start/end values carried on the same
 * object. Two unannotated flags, isEdit and iseditChecked, start false. EmailDetailBean overrides
 * the accessors of those flags and of priority, so a detail object keeps those values in its own
 * fields. getFromStr and getToStr each turn one address list into a display string.
 */
package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 *邮件列表模型
 */

public class EmailListItemBean implements Serializable{
    /**
     * Boxed Long, so it is null when the JSON omits number; unboxing it into a long would then
     * throw.
     */
    @JsonProperty("number")
    private Long number;

    @JsonProperty("seenFlag")
    private boolean seenFlag;

    @JsonProperty("fromAddressList")
    private ArrayList<EmailConsigneeBean> fromAddressList;

    @JsonProperty("subject")
    private String subject;

    /**
     * Both dates stay as the raw strings from JSON; nothing here parses them.
     */
    @JsonProperty("receivedDate")
    private String receivedDate;

    @JsonProperty("sendDate")
    private String sendDate;

    @JsonProperty("containAttachment")
    private boolean containAttachment;


    @JsonProperty("messageCount")
    private int messageCount;//整个文件夹中邮件数目

    @JsonProperty("unReadMessageCount")
    private int unReadMessageCount;//未读邮件数目

    @JsonProperty("newMessageCount")
    private int newMessageCount;//新邮件数目

    @JsonProperty("delMessageCount")
    private int delMessageCount;//已删除邮件数目


    /**
     * Hidden in EmailDetailBean, whose getPriority and setPriority use that class's own field
     * instead of this one.
     */
    @JsonProperty("priority")
    private String priority;

    @JsonProperty("replyTo")
    private boolean replyTo;

    /**
     * Plain ints, so start and end read 0 when the JSON omits them.
     */
    @JsonProperty("start")
    private int start;

    @JsonProperty("end")
    private int end;

    @JsonProperty("saveSend")
    private boolean saveSend;//发送是否保存

    @JsonProperty("folderType")
    private int folderType;

    @JsonProperty("toAddressList")
    private ArrayList<EmailConsigneeBean> toAddressList;

    boolean isEdit = false;
    boolean iseditChecked = false;

    public Long getNumber() {
        return number;
    }

    public boolean isSeenFlag() {
        return seenFlag;
    }

    public ArrayList<EmailConsigneeBean> getFromAddressList() {
        return fromAddressList;
    }

    public String getSubject() {
        return subject;
    }

    public String getSendDate() {
        return sendDate;
    }

    public boolean isContainAttachment() {
        return containAttachment;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public int getDelMessageCount() {
        return delMessageCount;
    }

    public String getPriority() {
        return priority;
    }

    public boolean isReplyTo() {
        return replyTo;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isSaveSend() {
        return saveSend;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public void setSeenFlag(boolean seenFlag) {
        this.seenFlag = seenFlag;
    }

    public void setFromAddressList(ArrayList<EmailConsigneeBean> fromAddressList) {
        this.fromAddressList = fromAddressList;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setContainAttachment(boolean containAttachment) {
        this.containAttachment = containAttachment;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public void setDelMessageCount(int delMessageCount) {
        this.delMessageCount = delMessageCount;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setReplyTo(boolean replyTo) {
        this.replyTo = replyTo;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setSaveSend(boolean saveSend) {
        this.saveSend = saveSend;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean iseditChecked() {
        return iseditChecked;
    }

    public ArrayList<EmailConsigneeBean> getToAddressList() {
        return toAddressList;
    }

    public void setIseditChecked(boolean iseditChecked) {
        this.iseditChecked = iseditChecked;
    }

    public void setToAddressList(ArrayList<EmailConsigneeBean> toAddressList) {
        this.toAddressList = toAddressList;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public String getFromStr(){
        String re = "";
        // The null test must come first; && short-circuits, so size() is never called on a null
        // list.
        if(getFromAddressList() != null && getFromAddressList().size() != 0) {
            for(int i = 0;i < getFromAddressList().size();i++) {
                re += getFromAddressList().get(i).getPersonal();
                re +="<";
                // The "&nbsp" prefix is inserted as is, before each address.
                re += ("&nbsp"+getFromAddressList().get(i).getEmail());
                re += ">";
                // This space separates entries, so a non-empty result always ends with a trailing
                // space.
                re+=" ";

            }

        }

        return re;
    }

    /**
     * Same format as getFromStr but over toAddressList: recipients A/a@x and B/b@y give
     * "A<&nbspa@x> B<&nbspb@y> ".
     */
    public String getToStr(){
        String re = "";
        if(getToAddressList() != null && getToAddressList().size() != 0) {
            for(int i = 0;i < getToAddressList().size();i++) {
                re += getToAddressList().get(i).getPersonal();
                re +="<";
                re += ("&nbsp"+getToAddressList().get(i).getEmail());
                re += ">";
                re+=" ";

            }

        }

        return re;
    }
}
