/*
 * Jackson fills this bean from the login answer by the JSON key on each field's annotation. Each
 * key matches its field name. When the bean is parsed with JsonUtils's mapper, keys not declared
 * here are skipped. Keys missing from the answer leave their fields null. Every value is kept as
 * the server sends it, as a string, apart from the department list.
 */
package com.ralbelio.cloudoa.account;

import com.ralbelio.cloudoa.data.ContactDept;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The logged-in user as the login answer gives it; kept on disk by LoginResult.
 */
public class LoginInfoBean implements Serializable {
    /**
     * The annotation, not the field name, fixes the JSON key, so a field can be renamed safely
     * only if its annotation keeps the old key.
     */
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("userCode")
    private String userCode;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("userImg")
    private String userImg;
    @JsonProperty("mobile")
    private String mobile;
    @JsonProperty("email")
    private String email;
    /**
     * A plain string with no check or conversion; the bean accepts whatever value the server
     * sends.
     */
    @JsonProperty("sex")
    private String sex;
    /**
     * It is not parsed into a date here, so any format the server uses passes through unchanged.
     */
    @JsonProperty("birthday")
    private String birthday;
    @JsonProperty("address")
    private String address;
    @JsonProperty("deptId")
    private String deptId;
    @JsonProperty("deptName")
    private String deptName;
    @JsonProperty("deptParentId")
    private String deptParentId;
    @JsonProperty("deptParentName")
    private String deptParentName;
    @JsonProperty("txSig")
    private String txSig;
    @JsonProperty("txType")
    private String txType;
    /**
     * Java serialization of this bean writes each ContactDept in the list, so ContactDept must
     * also be Serializable for the bean to be saved.
     */
    @JsonProperty("depts")
    private ArrayList<ContactDept> depts;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptParentId() {
        return deptParentId;
    }

    public void setDeptParentId(String deptParentId) {
        this.deptParentId = deptParentId;
    }

    public String getDeptParentName() {
        return deptParentName;
    }

    public void setDeptParentName(String deptParentName) {
        this.deptParentName = deptParentName;
    }

    public String getTxSig() {
        return txSig;
    }

    public void setTxSig(String txSig) {
        this.txSig = txSig;
    }

    public String getTxType() {
        return txType;
    }

    public void setTxType(String txType) {
        this.txType = txType;
    }

    /**
     * Returns the stored list itself, so changes to it show up in this bean. It is null when the
     * answer had no depts key.
     */
    public ArrayList<ContactDept> getDepts() {
        return depts;
    }

    /**
     * Stores the reference it is given, not a copy.
     */
    public void setDepts(ArrayList<ContactDept> depts) {
        this.depts = depts;
    }
}
