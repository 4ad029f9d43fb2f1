/*
 * Holds a details JSON object as String identifiers, two int flags and three nested lists, view,
 * btns and subs, each bound to its own nested static class. Jackson reads most keys through field
 * annotations, and some Java names differ from their keys (view is held in views, subs in usbs),
 * so renaming a field leaves the JSON key unchanged only while its annotation stays. SubBean works
 * differently: its fields have no annotations, so its keys follow its accessor names, and its
 * column type comes from ApprovalProcessBean rather than ColsBean.
 */
package com.ralbelio.cloudoa.data.approval.dt;

import com.ralbelio.cloudoa.data.ApprovalProcessBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 待办审批详情
 */
public class ApprovalTodoDetailsBean {
    /**
     * Only the exact key busenessId fills this field; any other key name leaves it null.
     */
    @JsonProperty("busenessId")
    private String busenessId;

    @JsonProperty("businessName")
    private String businessName;

    @JsonProperty("currentUser")
    private String currentUser;

    @JsonProperty("key")
    private String key;

    /**
     * processInstanceId, processNodeId and taskId are kept as Strings, with no check on their form
     * or presence.
     */
    @JsonProperty("processInstanceId")
    private String processInstanceId;

    @JsonProperty("processNodeId")
    private String processNodeId;

    @JsonProperty("taskId")
    private String taskId;

    /**
     * The JSON key is view but the field and accessors are views; the annotation keeps the key
     * singular.
     */
    @JsonProperty("view")
    private List<ViewBean> views;

    /**
     * Each array element becomes one BtnBean, and the list keeps the array's order.
     */
    @JsonProperty("btns")
    private List<BtnBean> btns;

    /**
     * The JSON key subs is held in usbs with accessors getUsbs and setUsbs; the annotation maps
     * the key, so the Java name need not match it.
     */
    @JsonProperty("subs")
    private List<SubBean> usbs;

    /**
     * isSign and isSeal are ints, not booleans: an absent key gives 0, and nothing limits the
     * value to 0 or 1.
     */
    @JsonProperty("isSign")
    private int isSign;

    @JsonProperty("isSeal")
    private int isSeal;

    public void setIsSeal(int isSeal) {
        this.isSeal = isSeal;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public List<BtnBean> getBtns() {
        return btns;
    }

    public void setBtns(List<BtnBean> btns) {
        this.btns = btns;
    }

    public String getBusenessId() {
        return busenessId;
    }

    public void setBusenessId(String busenessId) {
        this.busenessId = busenessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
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

    public List<SubBean> getUsbs() {
        return usbs;
    }

    public void setUsbs(List<SubBean> usbs) {
        this.usbs = usbs;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<ViewBean> getViews() {
        return views;
    }

    public void setViews(List<ViewBean> views) {
        this.views = views;
    }

    public int getIsSeal() {
        return isSeal;
    }

    /**
     * One view entry with ten String fields; times, seal and sign are all kept as raw text.
     */
    public static class ViewBean {
        @JsonProperty("action")
        private String action;
        /**
         * seal and sign are Strings here while the outer isSeal and isSign are ints; the setters
         * below take parameters named isSeal and isSign but write only these String fields.
         */
        @JsonProperty("seal")
        private String seal;
        @JsonProperty("dealtime")
        private String dealtime;
        @JsonProperty("processnodeid")
        private String processnodeid;
        @JsonProperty("processnodename")
        private String processnodename;
        @JsonProperty("sign")
        private String sign;

        @JsonProperty("taskid")
        private String taskid;

        @JsonProperty("userid")
        private String userid;

        @JsonProperty("username")
        private String username;

        @JsonProperty("starttime")
        private String starttime;

        public void setSeal(String isSeal) {
            this.seal = isSeal;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String isSign) {
            this.sign = isSign;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getDealtime() {
            return dealtime;
        }

        public void setDealtime(String dealtime) {
            this.dealtime = dealtime;
        }

        public String getProcessnodeid() {
            return processnodeid;
        }

        public void setProcessnodeid(String processnodeid) {
            this.processnodeid = processnodeid;
        }

        public String getProcessnodename() {
            return processnodename;
        }

        public void setProcessnodename(String processnodename) {
            this.processnodename = processnodename;
        }

        public String getTaskid() {
            return taskid;
        }

        public void setTaskid(String taskid) {
            this.taskid = taskid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getSeal() {
            return seal;
        }
    }

    /**
     * final, unlike the other nested classes here, so it cannot be subclassed.
     */
    public static final class BtnBean {
        @JsonProperty("id")
        private String id;

        /**
         * class is a Java keyword, so the field is clazz and the annotation keeps the JSON key
         * class.
         */
        @JsonProperty("class")
        private String clazz;

        @JsonProperty("documentation")
        private String documentation;

        @JsonProperty("name")
        private String name;

        public String getClazz() {
            return clazz;
        }

        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        public String getDocumentation() {
            return documentation;
        }

        public void setDocumentation(String documentation) {
            this.documentation = documentation;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Prints the field under its Java name clazz, not the JSON key class.
         */
        @Override
        public String toString() {
            return "BtnBean{" +
                    "id='" + id + '\'' +
                    ", clazz='" + clazz + '\'' +
                    ", documentation='" + documentation + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Its fields have no annotations, so Jackson finds tab and cols through the public getters and
     * setters, and renaming an accessor changes the JSON key it reads.
     */
    public static class SubBean {
        private TabBean tab;
        /**
         * Its column type is ApprovalProcessBean.ApprovalProcessColBean, not ColsBean, so these
         * lists cannot be mixed with the cols lists of the other approval beans.
         */
        private List<ApprovalProcessBean.ApprovalProcessColBean> cols;

        public TabBean getTab() {
            return tab;
        }

        public void setTab(TabBean tab) {
            this.tab = tab;
        }

        public List<ApprovalProcessBean.ApprovalProcessColBean> getCols() {
            return cols;
        }

        public void setCols(List<ApprovalProcessBean.ApprovalProcessColBean> cols) {
            this.cols = cols;
        }

        /**
         * Separate from ApprovalDetailsColsBean.MainBean.TabBean despite the same simple name: its
         * keys are camel case (isMore, tableKey) where that one uses lowercase (ismore, tablekey),
         * so one JSON shape does not fill the other.
         */
        public static class TabBean {
            @JsonProperty("businessId")
            private String businessId;
            @JsonProperty("isMore")
            private String isMore;
            @JsonProperty("operType")
            private String operType;
            /**
             * parentTableKey and refKey are plain Strings; nothing here checks that they match a
             * tableKey in another entry.
             */
            @JsonProperty("parentTableKey")
            private String parentTableKey;
            @JsonProperty("refKey")
            private String refKey;
            @JsonProperty("shortNameCh")
            private String shortNameCh;
            @JsonProperty("tableKey")
            private String tableKey;

            public String getBusinessId() {
                return businessId;
            }

            public void setBusinessId(String businessId) {
                this.businessId = businessId;
            }

            public String getIsMore() {
                return isMore;
            }

            public void setIsMore(String isMore) {
                this.isMore = isMore;
            }

            public String getOperType() {
                return operType;
            }

            public void setOperType(String operType) {
                this.operType = operType;
            }

            public String getParentTableKey() {
                return parentTableKey;
            }

            public void setParentTableKey(String parentTableKey) {
                this.parentTableKey = parentTableKey;
            }

            public String getRefKey() {
                return refKey;
            }

            public void setRefKey(String refKey) {
                this.refKey = refKey;
            }

            public String getShortNameCh() {
                return shortNameCh;
            }

            public void setShortNameCh(String shortNameCh) {
                this.shortNameCh = shortNameCh;
            }

            public String getTableKey() {
                return tableKey;
            }

            public void setTableKey(String tableKey) {
                this.tableKey = tableKey;
            }

            /**
             * Prints all seven fields in declaration order, each in single quotes, with a null
             * field shown as 'null'.
             */
            @Override
            public String toString() {
                return "TabBean{" +
                        "businessId='" + businessId + '\'' +
                        ", isMore='" + isMore + '\'' +
                        ", operType='" + operType + '\'' +
                        ", parentTableKey='" + parentTableKey + '\'' +
                        ", refKey='" + refKey + '\'' +
                        ", shortNameCh='" + shortNameCh + '\'' +
                        ", tableKey='" + tableKey + '\'' +
                        '}';
            }
        }
    }
}
