/*
 * Groups the parts of one review response, each decoded by Jackson 1.x from its own nested JSON
 * object into a small static holder class. Most holders wrap a single String, so a reader goes
 * through two getters, for example getMain().getApprovers(). The outer getter returns null when
 * that JSON object is absent, so each step needs a null check.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 审核的数据
 *
 */
public class CheckBean implements Serializable {

    @JsonProperty("documentFile")
    private DocumentBean documentFile;
    @JsonProperty("info")
    private CheckInfoTwoBean info;
    /**
     * The object held here, of type checkListBean, must itself be Serializable at run time for a
     * CheckBean to be written with Java serialization.
     */
    @JsonProperty("subs")
    private checkListBean subs;
    @JsonProperty("approverList")
    private ApproverBean approverList;
    @JsonProperty("ccUsers")
    private CcUsersBean ccUsers;
    @JsonProperty("zcDept")
    private zcDeptBean zcDept;
    @JsonProperty("main")
    private MainBean main;
    @JsonProperty("processData")
    private ProcessBean processData;

    public DocumentBean getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(DocumentBean documentFile) {
        this.documentFile = documentFile;
    }

    public CheckInfoTwoBean getInfo() {
        return info;
    }

    public void setInfo(CheckInfoTwoBean info) {
        this.info = info;
    }

    public checkListBean getSubs() {
        return subs;
    }

    public void setSubs(checkListBean subs) {
        this.subs = subs;
    }

    public ApproverBean getApproverList() {
        return approverList;
    }

    public void setApproverList(ApproverBean approverList) {
        this.approverList = approverList;
    }

    public CcUsersBean getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(CcUsersBean ccUsers) {
        this.ccUsers = ccUsers;
    }

    public MainBean getMain() {
        return main;
    }

    public void setMain(MainBean main) {
        this.main = main;
    }

    public zcDeptBean getZcDept() {
        return zcDept;
    }

    public void setZcDept(zcDeptBean zcDept) {
        this.zcDept = zcDept;
    }

    public ProcessBean getProcessData() {
        return processData;
    }

    public void setProcessData(ProcessBean processData) {
        this.processData = processData;
    }

    /**
     * Wraps the "isok" value as a String taken verbatim from the JSON; no boolean conversion is
     * done, so callers compare the text themselves.
     */
    public static class ProcessBean implements Serializable {
        @JsonProperty("isok")
        private String isok;

        public String getIsok() {
            return isok;
        }

        public void setIsok(String isok) {
            this.isok = isok;
        }
    }

    /**
     * Same shape and key ("approvers") as ApproverBean, but filled from the outer "main" object,
     * while ApproverBean is filled from "approverList".
     */
    public static class MainBean implements Serializable {

        @JsonProperty("approvers")
        private String approvers;

        public String getApprovers() {
            return approvers;
        }

        public void setApprovers(String approvers) {
            this.approvers = approvers;
        }
    }

    /**
     * 获取下一个审核人
     */
    public static class ApproverBean implements Serializable {

        @JsonProperty("approvers")
        private String approvers;

        public String getApprovers() {
            return approvers;
        }

        public void setApprovers(String approvers) {
            this.approvers = approvers;
        }
    }

    /**
     * The inner key repeats the outer one, so the JSON path to the value is
     * documentFile.documentFile.
     */
    public static class DocumentBean implements Serializable {

        @JsonProperty("documentFile")
        private String documentFile;

        public String getDocumentFile() {
            return documentFile;
        }

        public void setDocumentFile(String documentFile) {
            this.documentFile = documentFile;
        }
    }

    public static class CcUsersBean implements Serializable {

        @JsonProperty("ccUsers")
        private String ccUsers;

        public String getCcUsers() {
            return ccUsers;
        }

        public void setCcUsers(String ccUsers) {
            this.ccUsers = ccUsers;
        }
    }

    /**
     * Reads the key "ccUsers" inside the "zcDept" object; the key matches CcUsersBean's, but the
     * two are filled from different outer objects and hold separate values.
     */
    public static class zcDeptBean implements Serializable {
        @JsonProperty("ccUsers")
        private String ccUsers;

        public String getCcUsers() {
            return ccUsers;
        }

        public void setCcUsers(String ccUsers) {
            this.ccUsers = ccUsers;
        }
    }

}
