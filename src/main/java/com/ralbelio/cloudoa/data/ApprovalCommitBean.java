/*
 * Holds the parts of an approval submission as plain mutable fields: a list of approver entries, a
 * carbon-copy value, a block of process identifiers, and three further sections that declare no
 * fields. Every type here is a getter/setter container with no logic. A caller builds an instance
 * by creating each nested part, filling it, and attaching it through the outer setters. Object
 * fields stay null until set, and the int fields of an approver entry stay 0 until set, so a
 * reader must handle both states.
 */
package com.ralbelio.cloudoa.data;

import java.util.List;

public class ApprovalCommitBean {

    /**
     * The approver entries are wrapped in their own object rather than held directly, so the list
     * sits one level down, under approvers.
     */
    private ApproverListBean approverList;
    /**
     * The carbon-copy recipients are carried as one string inside a wrapper; nothing here splits
     * or parses that string.
     */
    private CcUsersBean ccUsers;
    /**
     * Groups the identifiers of the process step being acted on, such as instance, node and task,
     * together with an action and an assigned user.
     */
    private InfoBean info;
    private MainBean main;
    private ProcessDataBean processData;
    private SubsBean subs;

    public ApproverListBean getApproverList() {
        return approverList;
    }

    public void setApproverList(ApproverListBean approverList) {
        this.approverList = approverList;
    }

    public CcUsersBean getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(CcUsersBean ccUsers) {
        this.ccUsers = ccUsers;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public MainBean getMain() {
        return main;
    }

    public void setMain(MainBean main) {
        this.main = main;
    }

    public ProcessDataBean getProcessData() {
        return processData;
    }

    public void setProcessData(ProcessDataBean processData) {
        this.processData = processData;
    }

    public SubsBean getSubs() {
        return subs;
    }

    public void setSubs(SubsBean subs) {
        this.subs = subs;
    }

    /**
     * getApprovers returns the stored list itself, so elements added or removed through it change
     * this object's contents.
     */
    public static class ApproverListBean {
        private List<ApproversBean> approvers;

        public List<ApproversBean> getApprovers() {
            return approvers;
        }

        public void setApprovers(List<ApproversBean> approvers) {
            this.approvers = approvers;
        }

        /**
         * One approver slot: the node it belongs to, its position, the user and user type, and a
         * status. approveStatus and orderNum are ints, so an entry built without setting them
         * reports 0 for both rather than null.
         */
        public static class ApproversBean {

            private int approveStatus;
            private String nodeId;
            private int orderNum;
            private String userId;
            private String userType;

            public int getApproveStatus() {
                return approveStatus;
            }

            public void setApproveStatus(int approveStatus) {
                this.approveStatus = approveStatus;
            }

            public String getNodeId() {
                return nodeId;
            }

            public void setNodeId(String nodeId) {
                this.nodeId = nodeId;
            }

            public int getOrderNum() {
                return orderNum;
            }

            public void setOrderNum(int orderNum) {
                this.orderNum = orderNum;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getUserType() {
                return userType;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }
        }
    }

    /**
     * A single-field wrapper, so a CcUsersBean holding a null string and a missing CcUsersBean are
     * two different states a reader may have to tell apart.
     */
    public static class CcUsersBean {
        /**
         * ccUsers :
         */
        private String ccUsers;

        public String getCcUsers() {
            return ccUsers;
        }

        public void setCcUsers(String ccUsers) {
            this.ccUsers = ccUsers;
        }
    }

    /**
     * All seven values are kept as strings with no checks or defaults. The field busenessId and
     * its accessors share that spelling.
     */
    public static class InfoBean {
        /**
         * action :
         * assignUserId :
         * busenessId :
         * key :
         * processInstanceId :
         * processNodeId :
         * taskId :
         */

        private String action;
        private String assignUserId;
        private String busenessId;
        private String key;
        private String processInstanceId;
        private String processNodeId;
        private String taskId;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAssignUserId() {
            return assignUserId;
        }

        public void setAssignUserId(String assignUserId) {
            this.assignUserId = assignUserId;
        }

        public String getBusenessId() {
            return busenessId;
        }

        public void setBusenessId(String busenessId) {
            this.busenessId = busenessId;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getProcessInstanceId() {
            return processInstanceId;
        }

        public void setProcessInstanceId(String processInstanceId) {
            this.processInstanceId = processInstanceId;
        }

        public String getProcessNodeId() {
            return processNodeId;
        }

        public void setProcessNodeId(String processNodeId) {
            this.processNodeId = processNodeId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * MainBean, CommonsInfoBean and DataBean only nest types and declare no fields, so an attached
     * MainBean carries no data.
     */
    public static class MainBean {

        public static class CommonsInfoBean {
            public static class DataBean {
            }
        }
    }

    /**
     * Declares no fields; setProcessData can attach an instance, but it holds nothing.
     */
    public static class ProcessDataBean {
    }

    /**
     * Declares no fields, so an attached SubsBean carries no data either.
     */
    public static class SubsBean {
    }
}
