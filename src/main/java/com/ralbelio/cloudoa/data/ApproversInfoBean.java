/*
 * Models the approver-selection data: a list of approval nodes, each with its candidate users, and
 * a hasSet flag read from text. Jackson @JsonProperty annotations bind the JSON keys to the
 * fields. ApproverUserBean adds an unannotated selection flag that callers change through
 * setSelect. ApprovalDropDownBean is a separate id/text pair with no annotations.
 */
package com.ralbelio.cloudoa.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取所有审批人员列表返回的实体类
 */

public class ApproversInfoBean implements Serializable {

    /**
     * The getter returns the stored list itself; it is null when the key was absent.
     */
    @JsonProperty("approvers")
    private ArrayList<ApproverBean> approvers;
    @JsonProperty("hasSet")
    private String hasSet;

    public ArrayList<ApproverBean> getApprovers() {
        return approvers;
    }

    /**
     * True only when hasSet is non-empty and equals true in any letter case. "TRUE" and "True"
     * give true, while null, "", "1" and "yes" give false. The isEmpty check runs first, so
     * toLowerCase is never called on null.
     */
    public boolean isHasSet() {
        return !TextUtils.isEmpty(hasSet) && "true".equals(hasSet.toLowerCase());
    }

    /**
     * One approval node with its candidate users. orderNum is a string, so ordering nodes by it
     * compares text unless it is parsed.
     */
    public static final class ApproverBean implements Serializable {
        @JsonProperty("nodeName")
        private String nodeName;
        @JsonProperty("roleName")
        private String roleName;
        @JsonProperty("directorDeptId")
        private String directorDeptId;
        @JsonProperty("orderNum")
        private String orderNum;
        @JsonProperty("userType")
        private String userType;
        @JsonProperty("nodeId")
        private String nodeId;
        @JsonProperty("users")
        private ArrayList<ApproverUserBean> users;

        public String getNodeName() {
            return nodeName;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getDirectorDeptId() {
            return directorDeptId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getUserType() {
            return userType;
        }

        public String getNodeId() {
            return nodeId;
        }

        public ArrayList<ApproverUserBean> getUsers() {
            return users;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public void setDirectorDeptId(String directorDeptId) {
            this.directorDeptId = directorDeptId;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setUsers(ArrayList<ApproverUserBean> users) {
            this.users = users;
        }

        @Override
        public String toString() {
            return "ApproverBean{" +
                    "nodeName='" + nodeName + '\'' +
                    ", roleName='" + roleName + '\'' +
                    ", directorDeptId='" + directorDeptId + '\'' +
                    ", orderNum='" + orderNum + '\'' +
                    ", userType='" + userType + '\'' +
                    ", nodeId='" + nodeId + '\'' +
                    ", users=" + users +
                    '}';
        }
    }

    public static final class ApproverUserBean implements Serializable {

        @JsonProperty("id")
        private String id;
        @JsonProperty("name")
        private String name;
        /**
         * Not annotated, unlike id and name. It records whether this user is picked and starts
         * false.
         */
        private boolean isSelect;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

    }

    /**
     * A plain id and display-text pair. Unlike the other types here, it is not Serializable and
     * carries no Jackson annotations.
     */
    public static final class ApprovalDropDownBean {
        private String id;
        private String text;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}
