/*
 * Maps a profile from JSON onto five strings: name, image, sex, birthday and address. Sex and
 * birthday stay strings, so any code or date format the server uses passes through untouched.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user's profile as saved by the server.
 */
public class UserInfoUpdateBean implements Serializable {
    @JsonProperty("userName")
    private String userName;
    /**
     * userImg is whatever string the server sends for the image, with no check that it is a valid
     * path or URL.
     */
    @JsonProperty("userImg")
    private String userImg;
    @JsonProperty("sex")
    private String sex;
    @JsonProperty("birthday")
    private String birthday;
    @JsonProperty("address")
    private String address;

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
}
