/*
 * Holds one sign-on rule snapshot as plain serializable state: a list of RuleAddress entries, a
 * list of AttRuleBean entries, and scalar fields naming the current and the updated check time id
 * with their before or after markers. No method computes or validates anything: each getter
 * returns the stored field and each setter overwrites it. Any agreement between
 * currentCheckTimeId, updateCheckTimeId and the ids inside attRule is left to callers. The two
 * nested static classes are serializable on their own, and the three toString methods nest, so
 * printing the outer object prints every address and rule inside it.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no explicit serialVersionUID, so the JVM derives the id from the class shape, and
 * adding, removing or retyping a field changes it. The list objects placed here and their elements
 * must themselves be serializable for the whole object to serialize.
 */
public class SignOnRuleData implements Serializable {

    /**
     * Stays null until setAddressList is called; toString then prints addressList=null rather than
     * failing.
     */
    private List<RuleAddress> addressList;
    /**
     * Each element carries its own before and after times, results and punch fields; the outer
     * class only holds the list and never indexes into it.
     */
    private List<AttRuleBean> attRule;
    private String currentCheckBeforeOrAfter;//当前考勤位置前| 后
    private String currentCheckTimeId;//当前考勤id
    private String groupName;//组名
    /**
     * Kept as an int rather than a boolean, so it reads 0 until set; nothing here restricts it to
     * 0 or 1.
     */
    private int isWorkDay;
    private String timeCurrent;//当前时间
    private String updateCheckBeforeOrAfter;//修改时间 前| 后
    private String updateCheckTimeId;//修改为id
    private String yesterday;//昨天日期

    public List<RuleAddress> getAddressList() {
        return addressList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getAddressList and toString.
     */
    public void setAddressList(List<RuleAddress> addressList) {
        this.addressList = addressList;
    }

    public String getUpdateCheckBeforeOrAfter() {
        return updateCheckBeforeOrAfter;
    }

    /**
     * Set independently of currentCheckBeforeOrAfter; no method copies or compares the current and
     * update pairs.
     */
    public void setUpdateCheckBeforeOrAfter(String updateCheckBeforeOrAfter) {
        this.updateCheckBeforeOrAfter = updateCheckBeforeOrAfter;
    }

    public String getUpdateCheckTimeId() {
        return updateCheckTimeId;
    }

    public void setUpdateCheckTimeId(String updateCheckTimeId) {
        this.updateCheckTimeId = updateCheckTimeId;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    public String getTimeCurrent() {
        return timeCurrent;
    }

    public void setTimeCurrent(String timeCurrent) {
        this.timeCurrent = timeCurrent;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCurrentCheckTimeId() {
        return currentCheckTimeId;
    }

    public void setCurrentCheckTimeId(String currentCheckTimeId) {
        this.currentCheckTimeId = currentCheckTimeId;
    }

    public int getIsWorkDay() {
        return isWorkDay;
    }

    public void setIsWorkDay(int isWorkDay) {
        this.isWorkDay = isWorkDay;
    }

    public String getCurrentCheckBeforeOrAfter() {
        return currentCheckBeforeOrAfter;
    }

    public void setCurrentCheckBeforeOrAfter(String currentCheckBeforeOrAfter) {
        this.currentCheckBeforeOrAfter = currentCheckBeforeOrAfter;
    }

    public List<AttRuleBean> getAttRule() {
        return attRule;
    }

    /**
     * Like setAddressList, keeps the given list itself rather than a copy; passing null makes
     * getAttRule return null.
     */
    public void setAttRule(List<AttRuleBean> attRule) {
        this.attRule = attRule;
    }

    /**
     * Static nested, so an instance holds no hidden reference to an enclosing SignOnRuleData and
     * can be created and serialized alone as SignOnRuleData.RuleAddress.
     */
    public static final class RuleAddress implements Serializable {
        private String addrId;
        /**
         * Latitude and longitude are doubles and addrRadius is an int; no setter checks ranges, so
         * any value, including NaN or a negative radius, is stored as given.
         */
        private double addrLat;
        private double addrLng;
        private String addrName;
        private int addrRadius;

        public String getAddrId() {
            return addrId;
        }

        public void setAddrId(String addrId) {
            this.addrId = addrId;
        }

        public double getAddrLat() {
            return addrLat;
        }

        public void setAddrLat(double addrLat) {
            this.addrLat = addrLat;
        }

        public double getAddrLng() {
            return addrLng;
        }

        public void setAddrLng(double addrLng) {
            this.addrLng = addrLng;
        }

        public String getAddrName() {
            return addrName;
        }

        public void setAddrName(String addrName) {
            this.addrName = addrName;
        }

        public int getAddrRadius() {
            return addrRadius;
        }

        public void setAddrRadius(int addrRadius) {
            this.addrRadius = addrRadius;
        }

        @Override
        public String toString() {
            // Wraps every field in single quotes, numeric ones too: addrLat 31.2 and addrRadius
            // 200 print as addrLat='31.2' and addrRadius='200', and a null addrName prints as
            // addrName='null'.
            return "RuleAddress{" +
                    "addrId='" + addrId + '\'' +
                    ", addrLat='" + addrLat + '\'' +
                    ", addrLng='" + addrLng + '\'' +
                    ", addrName='" + addrName + '\'' +
                    ", addrRadius='" + addrRadius + '\'' +
                    '}';
        }
    }

    /**
     * Also static nested and serializable. Most state comes in before and after pairs (time,
     * result, result text, askfor text, punch time, type, attachment, address name, comment), with
     * showBeforeBtn and showAfterBtn as the matching int flags.
     */
    public static class AttRuleBean implements Serializable {

        private String id;
        private String beforeTime;
        private String afterTime;
        /**
         * Held as a String, not a boolean; the shown code never parses it.
         */
        private String isSameDay;
        private String attId;
        private String beforeResultStr;
        private String afterResultStr;
        private String rangeStart;
        private String rangeLeave;
        /**
         * Both button fields are ints that read 0 until set; no method here turns them into
         * booleans.
         */
        private int showBeforeBtn;
        private int showAfterBtn;
        private String beforeAskforStr;
        private String afterAskforStr;
        private String beforeResult;
        private String afterResult;
        /**
         * A single int result for the whole rule, separate from the String beforeResult and
         * afterResult pair; it defaults to 0.
         */
        private int result;
        private String punchBeforeTime;
        private String punchAfterTime;
        /**
         * Two boolean flags, each paired with an int. The booleans default to false and the ints
         * to 0, and nothing keeps a flag and its int in step.
         */
        private boolean canUpdateBanCi;
        private int canUpdateCheckBeforeOrAfter;
        private boolean canCheckBanci;
        private int canCheckBeforeOrAfter;

        /**
         * These eight String fields (punch type, attachment, address name and comment for each
         * side) have only plain accessors and stay null until set.
         */
        private String beforePunchType;
        private String afterPunchType;
        private String beforePunchAttachment;
        private String afterPunchAttachment;
        private String beforeAddressName;
        private String afterAddressName;
        private String beforePunchComment;
        private String afterPunchComment;

        /**
         * rangeStart and rangeLeave are plain Strings; no parsing or ordering check is done on
         * them.
         */
        public String getRangeStart() {
            return rangeStart;
        }

        public String getRangeLeave() {
            return rangeLeave;
        }

        public void setRangeStart(String rangeStart) {
            this.rangeStart = rangeStart;
        }

        public void setRangeLeave(String rangeLeave) {
            this.rangeLeave = rangeLeave;
        }

        public void setCanUpdateBanCi(boolean canUpdateBanCi) {
            this.canUpdateBanCi = canUpdateBanCi;
        }

        public void setCanUpdateCheckBeforeOrAfter(int canUpdateCheckBeforeOrAfter) {
            this.canUpdateCheckBeforeOrAfter = canUpdateCheckBeforeOrAfter;
        }

        public void setCanCheckBanci(boolean canCheckBanci) {
            this.canCheckBanci = canCheckBanci;
        }

        public void setCanCheckBeforeOrAfter(int canCheckBeforeOrAfter) {
            this.canCheckBeforeOrAfter = canCheckBeforeOrAfter;
        }

        /**
         * The boolean accessors use the is prefix, so by JavaBeans naming the properties are
         * canUpdateBanCi and canCheckBanci, with the different capitalisation of their fields.
         */
        public boolean isCanUpdateBanCi() {
            return canUpdateBanCi;
        }

        public int getCanUpdateCheckBeforeOrAfter() {
            return canUpdateCheckBeforeOrAfter;
        }

        public boolean isCanCheckBanci() {
            return canCheckBanci;
        }

        public int getCanCheckBeforeOrAfter() {
            return canCheckBeforeOrAfter;
        }

        /**
         * Accessors here are not grouped by field: the getter and setter for punchAfterTime sit
         * apart, with the result accessors between them.
         */
        public String getPunchAfterTime() {
            return punchAfterTime;
        }

        public String getBeforeResult() {
            return beforeResult;
        }

        public void setBeforeResult(String beforeResult) {
            this.beforeResult = beforeResult;
        }

        public String getAfterResult() {
            return afterResult;
        }

        public void setAfterResult(String afterResult) {
            this.afterResult = afterResult;
        }

        public void setPunchAfterTime(String punchAfterTime) {
            this.punchAfterTime = punchAfterTime;
        }

        public String getAttId() {
            return attId;
        }

        public void setAttId(String attId) {
            this.attId = attId;
        }

        public String getBeforeResultStr() {
            return beforeResultStr;
        }

        public void setBeforeResultStr(String beforeResultStr) {
            this.beforeResultStr = beforeResultStr;
        }

        public String getAfterResultStr() {
            return afterResultStr;
        }

        public void setAfterResultStr(String afterResultStr) {
            this.afterResultStr = afterResultStr;
        }

        public int getShowBeforeBtn() {
            return showBeforeBtn;
        }

        public void setShowBeforeBtn(int showBeforeBtn) {
            this.showBeforeBtn = showBeforeBtn;
        }

        public int getShowAfterBtn() {
            return showAfterBtn;
        }

        public void setShowAfterBtn(int showAfterBtn) {
            this.showAfterBtn = showAfterBtn;
        }

        public String getBeforeAskforStr() {
            return beforeAskforStr;
        }

        public void setBeforeAskforStr(String beforeAskforStr) {
            this.beforeAskforStr = beforeAskforStr;
        }

        public String getAfterAskforStr() {
            return afterAskforStr;
        }

        public void setAfterAskforStr(String afterAskforStr) {
            this.afterAskforStr = afterAskforStr;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBeforeTime() {
            return beforeTime;
        }

        public void setBeforeTime(String beforeTime) {
            this.beforeTime = beforeTime;
        }

        public String getAfterTime() {
            return afterTime;
        }

        public void setAfterTime(String afterTime) {
            this.afterTime = afterTime;
        }

        public String getIsSameDay() {
            return isSameDay;
        }

        public void setIsSameDay(String isSameDay) {
            this.isSameDay = isSameDay;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getPunchBeforeTime() {
            return punchBeforeTime;
        }

        public void setPunchBeforeTime(String punchBeforeTime) {
            this.punchBeforeTime = punchBeforeTime;
        }

        public String getBeforePunchType() {
            return beforePunchType;
        }

        public void setBeforePunchType(String beforePunchType) {
            this.beforePunchType = beforePunchType;
        }

        public String getAfterPunchType() {
            return afterPunchType;
        }

        public void setAfterPunchType(String afterPunchType) {
            this.afterPunchType = afterPunchType;
        }

        public String getBeforePunchAttachment() {
            return beforePunchAttachment;
        }

        public void setBeforePunchAttachment(String beforePunchAttachment) {
            this.beforePunchAttachment = beforePunchAttachment;
        }

        public String getAfterPunchAttachment() {
            return afterPunchAttachment;
        }

        public void setAfterPunchAttachment(String afterPunchAttachment) {
            this.afterPunchAttachment = afterPunchAttachment;
        }

        public String getBeforeAddressName() {
            return beforeAddressName;
        }

        public void setBeforeAddressName(String beforeAddressName) {
            this.beforeAddressName = beforeAddressName;
        }

        public String getAfterAddressName() {
            return afterAddressName;
        }

        public void setAfterAddressName(String afterAddressName) {
            this.afterAddressName = afterAddressName;
        }

        public String getBeforePunchComment() {
            return beforePunchComment;
        }

        public void setBeforePunchComment(String beforePunchComment) {
            this.beforePunchComment = beforePunchComment;
        }

        public String getAfterPunchComment() {
            return afterPunchComment;
        }

        public void setAfterPunchComment(String afterPunchComment) {
            this.afterPunchComment = afterPunchComment;
        }

        @Override
        public String toString() {
            // Strings are quoted and ints and booleans are printed bare, except beforePunchType
            // and afterPunchType, which are printed without quotes. Fields appear in a different
            // order than declared, with rangeStart and rangeLeave after canCheckBanci.
            return "AttRuleBean{" +
                    "id='" + id + '\'' +
                    ", beforeTime='" + beforeTime + '\'' +
                    ", afterTime='" + afterTime + '\'' +
                    ", isSameDay='" + isSameDay + '\'' +
                    ", attId='" + attId + '\'' +
                    ", beforeResultStr='" + beforeResultStr + '\'' +
                    ", afterResultStr='" + afterResultStr + '\'' +
                    ", showBeforeBtn=" + showBeforeBtn +
                    ", showAfterBtn=" + showAfterBtn +
                    ", beforeAskforStr='" + beforeAskforStr + '\'' +
                    ", afterAskforStr='" + afterAskforStr + '\'' +
                    ", beforeResult='" + beforeResult + '\'' +
                    ", afterResult='" + afterResult + '\'' +
                    ", result=" + result +
                    ", punchBeforeTime='" + punchBeforeTime + '\'' +
                    ", punchAfterTime='" + punchAfterTime + '\'' +
                    ", canUpdateBanCi=" + canUpdateBanCi +
                    ", canUpdateCheckBeforeOrAfter=" + canUpdateCheckBeforeOrAfter +
                    ", canCheckBanci=" + canCheckBanci +
                    ", rangeStart='" + rangeStart + '\'' +
                    ", rangeLeave='" + rangeLeave + '\'' +
                    ", canCheckBeforeOrAfter=" + canCheckBeforeOrAfter +
                    ", beforePunchType=" + beforePunchType +
                    ", afterPunchType=" + afterPunchType +
                    ", beforePunchAttachment='" + beforePunchAttachment + '\'' +
                    ", afterPunchAttachment='" + afterPunchAttachment + '\'' +
                    ", beforeAddressName='" + beforeAddressName + '\'' +
                    ", afterAddressName='" + afterAddressName + '\'' +
                    ", beforePunchComment='" + beforePunchComment + '\'' +
                    ", afterPunchComment='" + afterPunchComment + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints the two lists through their own toString, which for standard list types calls
        // each element's toString, so the output nests the RuleAddress{...} and AttRuleBean{...}
        // text. A null list prints as null, and isWorkDay is printed bare.
        return "SignOnRuleData{" +
                "addressList=" + addressList +
                ", attRule=" + attRule +
                ", currentCheckBeforeOrAfter='" + currentCheckBeforeOrAfter + '\'' +
                ", currentCheckTimeId='" + currentCheckTimeId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", isWorkDay=" + isWorkDay +
                ", timeCurrent='" + timeCurrent + '\'' +
                ", updateCheckBeforeOrAfter='" + updateCheckBeforeOrAfter + '\'' +
                ", updateCheckTimeId='" + updateCheckTimeId + '\'' +
                ", yesterday='" + yesterday + '\'' +
                '}';
    }
}
