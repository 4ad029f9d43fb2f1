/*
 * Holds one directory person. Jackson fills the annotated fields from the server's JSON, while
 * pIds and select are set afterwards on the client; the nested RoleBean carries each role name.
 * Getters and setters pass values straight through with no copying, so callers share the same list
 * objects.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A person of the company directory.
 */
public class ContactPersonBean implements Serializable {
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("userImg")
    private String userImg;
    /**
     * mobile, telphone and email are kept as raw strings; nothing here checks their format, and an
     * absent key leaves null.
     */
    @JsonProperty("mobile")
    private String mobile;
    /**
     * The annotation ties the field to the key telphone as spelled; changing the annotation string
     * breaks the binding with the server's JSON.
     */
    @JsonProperty("telphone")
    private String telphone;
    @JsonProperty("email")
    private String email;
    @JsonProperty("sortLetters")
    private String sortLetters;
    /**
     * Read as an int; an absent key leaves 0.
     */
    @JsonProperty("deptManager")
    private int deptManager;
    /**
     * Declared as ArrayList, so Jackson builds an ArrayList here; stays null when the key is
     * absent.
     */
    @JsonProperty("depts")
    private ArrayList<ContactDept> depts;
    @JsonProperty("roles")
    private List<RoleBean> roles;
    /**
     * Ids of every department above this person, filled by ContactController once the
     * department list is known. Not sent by the server.
     */
    private ArrayList<String> pIds;
    /**
     * Whether the person is picked in the contact selector; kept on the client.
     */
    private boolean select;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getDeptManager() {
        return deptManager;
    }

    public void setDeptManager(int deptManager) {
        this.deptManager = deptManager;
    }

    public ArrayList<ContactDept> getDepts() {
        return depts;
    }

    public void setDepts(ArrayList<ContactDept> depts) {
        this.depts = depts;
    }

    public List<RoleBean> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleBean> roles) {
        this.roles = roles;
    }

    /**
     * Returns the live list, so changes by a caller show up in this person.
     */
    public ArrayList<String> getpIds() {
        return pIds;
    }

    public void setpIds(ArrayList<String> pIds) {
        this.pIds = pIds;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Static so Jackson can create it without an enclosing ContactPersonBean; each element of
     * roles carries only a role name.
     */
    public static class RoleBean implements Serializable {
        @JsonProperty("roleName")
        private String roleName;

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }
    }
}
