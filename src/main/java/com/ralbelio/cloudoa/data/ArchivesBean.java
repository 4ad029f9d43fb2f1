/*
 * Holds one page of archive records as decoded from JSON by Jackson 1.x. The outer object carries
 * a total and a list of per-person records, and each record maps one JSON key to one private field
 * through @JsonProperty. The String getters turn null or empty values into "", while the int
 * getters and all setters pass values through unchanged. Callers reading through getters therefore
 * never see a null String, but toString shows the raw stored values. Both classes are Serializable
 * with no declared serialVersionUID, so the stream identity Java computes changes whenever the
 * class shape changes.
 */
package com.ralbelio.cloudoa.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 档案
 */

public class ArchivesBean implements Serializable {

    /**
     * Count as sent under "total"; it is not computed from rows, so the two can differ, for
     * example a total of 120 with a list of 20 items, and nothing here checks that they agree.
     */
    @JsonProperty("total")
    private int total;
    /**
     * Stays null when the JSON has no "rows" key, since no initializer supplies an empty list;
     * getRows then returns null rather than an empty list.
     */
    @JsonProperty("rows")
    private List<BaseBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BaseBean> getRows() {
        return rows;
    }

    public void setRows(List<BaseBean> rows) {
        this.rows = rows;
    }

    /**
     * The rows part comes from List.toString, which calls BaseBean.toString for each element and
     * prints "null" when the list itself is null.
     */
    @Override
    public String toString() {
        return "ArchivesBean{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }

    /**
     * One archive record. Every String field is read through a getter that maps null and "" to "",
     * and every int field keeps Java's default 0 when its key is missing from the JSON.
     */
    public static class BaseBean implements Serializable {
        /**
         * Prints the stored fields directly rather than through the getters, so a missing value
         * shows as null here although its getter would return "". A field added to the class does
         * not appear in this output unless it is also added to this chain by hand.
         */
        @Override
        public String toString() {
            return "BaseBean{" +
                    "address='" + address + '\'' +
                    ", archiveId='" + archiveId + '\'' +
                    ", birthPlace='" + birthPlace + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", cardNo='" + cardNo + '\'' +
                    ", contractEnd='" + contractEnd + '\'' +
                    ", contractStart='" + contractStart + '\'' +
                    ", degree=" + degree +
                    ", education='" + education + '\'' +
                    ", email='" + email + '\'' +
                    ", joinTime='" + joinTime + '\'' +
                    ", major='" + major + '\'' +
                    ", married=" + married +
                    ", mobile='" + mobile + '\'' +
                    ", nation='" + nation + '\'' +
                    ", penalties='" + penalties + '\'' +
                    ", politicalStatus=" + politicalStatus +
                    ", school='" + school + '\'' +
                    ", sex='" + sex + '\'' +
                    ", social='" + social + '\'' +
                    ", station='" + station + '\'' +
                    ", telphone='" + telphone + '\'' +
                    ", title='" + title + '\'' +
                    ", train='" + train + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userImg='" + userImg + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userType=" + userType +
                    ", workExprience='" + workExprience + '\'' +
                    ", workStartTime='" + workStartTime + '\'' +
                    ", other='" + other + '\'' +
                    ", remark='" + remark + '\'' +
                    ", operatorDeptName='" + operatorDeptName + '\'' +
                    ", operatorName='" + operatorName + '\'' +
                    '}';
        }

        /**
         * Each annotation string, not the Java field name, is the JSON key Jackson matches, so
         * renaming a field keeps the mapping as long as the annotation text stays the same.
         */
        @JsonProperty("address")
        private String address;
        @JsonProperty("archiveId")
        private String archiveId;
        @JsonProperty("birthPlace")
        private String birthPlace;
        @JsonProperty("birthday")
        private String birthday;
        @JsonProperty("cardNo")
        private String cardNo;
        @JsonProperty("contractEnd")
        private String contractEnd;
        @JsonProperty("contractStart")
        private String contractStart;
        /**
         * Held as an int, so the JSON value must be numeric; a record without "degree" leaves it
         * at 0, which getDegree returns as is.
         */
        @JsonProperty("degree")
        private int degree;
        @JsonProperty("education")
        private String education;
        @JsonProperty("email")
        private String email;
        @JsonProperty("joinTime")
        private String joinTime;
        @JsonProperty("major")
        private String major;
        /**
         * Like degree, an int that stays 0 when the key is absent, so an absent value cannot be
         * told apart from an explicit 0 in the JSON.
         */
        @JsonProperty("married")
        private int married;
        @JsonProperty("mobile")
        private String mobile;
        @JsonProperty("nation")
        private String nation;
        @JsonProperty("penalties")
        private String penalties;
        @JsonProperty("politicalStatus")
        private int politicalStatus;
        @JsonProperty("school")
        private String school;
        @JsonProperty("sex")
        private String sex;
        @JsonProperty("social")
        private String social;
        @JsonProperty("station")
        private String station;
        @JsonProperty("telphone")
        private String telphone;
        @JsonProperty("title")
        private String title;
        @JsonProperty("train")
        private String train;
        @JsonProperty("userId")
        private String userId;
        @JsonProperty("userImg")
        private String userImg;
        @JsonProperty("userName")
        private String userName;
        @JsonProperty("userType")
        private int userType;
        /**
         * The key is spelled workExprience in both the annotation and the accessor names; a JSON
         * key spelled any other way does not reach this field.
         */
        @JsonProperty("workExprience")
        private String workExprience;
        @JsonProperty("workStartTime")
        private String workStartTime;
        @JsonProperty("other")
        private String other;
        @JsonProperty("remark")
        private String remark;
        @JsonProperty("operatorDeptName")
        private String operatorDeptName;
        @JsonProperty("operatorName")
        private String operatorName;

        /**
         * TextUtils.isEmpty is true for both null and a zero-length string, so a record without
         * "other" returns "" here. A value made only of spaces is not empty and comes back
         * unchanged. Every String getter below follows the same rule.
         */
        public String getOther() {
            return TextUtils.isEmpty(other) ? "" : other;
        }

        /**
         * Stores the argument as given, null included; the getter, not the setter, does the
         * null-to-"" mapping, so toString still shows null after setOther(null).
         */
        public void setOther(String other) {
            this.other = other;
        }

        public String getRemark() {
            return TextUtils.isEmpty(remark) ? "" : remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAddress() {
            return TextUtils.isEmpty(address) ? "" : address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getArchiveId() {
            return TextUtils.isEmpty(archiveId) ? "" : archiveId;
        }

        public void setArchiveId(String archiveId) {
            this.archiveId = archiveId;
        }

        public String getBirthPlace() {
            return TextUtils.isEmpty(birthPlace) ? "" : birthPlace;
        }

        public void setBirthPlace(String birthPlace) {
            this.birthPlace = birthPlace;
        }

        public String getBirthday() {
            return TextUtils.isEmpty(birthday) ? "" : birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCardNo() {
            return TextUtils.isEmpty(cardNo) ? "" : cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getContractEnd() {
            return TextUtils.isEmpty(contractEnd) ? "" : contractEnd;
        }

        public void setContractEnd(String contractEnd) {
            this.contractEnd = contractEnd;
        }

        public String getContractStart() {
            return TextUtils.isEmpty(contractStart) ? "" : contractStart;
        }

        public void setContractStart(String contractStart) {
            this.contractStart = contractStart;
        }

        /**
         * Int getters apply no mapping: the value comes back exactly as decoded or set, 0 by
         * default.
         */
        public int getDegree() {
            return degree;
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public String getEducation() {
            return TextUtils.isEmpty(education) ? "" : education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getEmail() {
            return TextUtils.isEmpty(email) ? "" : email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getJoinTime() {
            return TextUtils.isEmpty(joinTime) ? "" : joinTime;
        }

        public void setJoinTime(String joinTime) {
            this.joinTime = joinTime;
        }

        public String getMajor() {
            return TextUtils.isEmpty(major) ? "" : major;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public int getMarried() {
            return married;
        }

        public void setMarried(int married) {
            this.married = married;
        }

        public String getMobile() {
            return TextUtils.isEmpty(mobile) ? "" : mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNation() {
            return TextUtils.isEmpty(nation) ? "" : nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getPenalties() {
            return TextUtils.isEmpty(penalties) ? "" : penalties;
        }

        public void setPenalties(String penalties) {
            this.penalties = penalties;
        }

        public int getPoliticalStatus() {
            return politicalStatus;
        }

        public void setPoliticalStatus(int politicalStatus) {
            this.politicalStatus = politicalStatus;
        }

        public String getSchool() {
            return TextUtils.isEmpty(school) ? "" : school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getSex() {
            return TextUtils.isEmpty(sex) ? "" : sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getSocial() {
            return TextUtils.isEmpty(social) ? "" : social;
        }

        public void setSocial(String social) {
            this.social = social;
        }

        public String getStation() {
            return TextUtils.isEmpty(station) ? "" : station;
        }

        public void setStation(String station) {
            this.station = station;
        }

        public String getTelphone() {
            return TextUtils.isEmpty(telphone) ? "" : telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTrain() {
            return TextUtils.isEmpty(train) ? "" : train;
        }

        public void setTrain(String train) {
            this.train = train;
        }

        /**
         * Returns "" rather than null when the id is missing, so a caller testing for an absent id
         * must check for an empty string, not for null.
         */
        public String getUserId() {
            return TextUtils.isEmpty(userId) ? "" : userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserImg() {
            return TextUtils.isEmpty(userImg) ? "" : userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public String getUserName() {
            return TextUtils.isEmpty(userName) ? "" : userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getWorkExprience() {
            return TextUtils.isEmpty(workExprience) ? "" : workExprience;
        }

        public void setWorkExprience(String workExprience) {
            this.workExprience = workExprience;
        }

        public String getWorkStartTime() {
            return TextUtils.isEmpty(workStartTime) ? "" : workStartTime;
        }

        public void setWorkStartTime(String workStartTime) {
            this.workStartTime = workStartTime;
        }

        /**
         * Both operator getters follow the same empty-to-"" rule, and like other and remark their
         * fields come last in toString.
         */
        public String getOperatorDeptName() {
            return TextUtils.isEmpty(operatorDeptName) ? "" : operatorDeptName;
        }

        public void setOperatorDeptName(String operatorDeptName) {
            this.operatorDeptName = operatorDeptName;
        }

        public String getOperatorName() {
            return TextUtils.isEmpty(operatorName) ? "" : operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }
    }
}
