package com.ralbelio.tim;

import java.io.Serializable;

/**
 * A contact as the chat screens show it, looked up from the company directory.
 */
public class EnterContactBean implements Serializable {
    private String indetifier;
    private String username;
    private String userImg;

    public String getIndetifier() {
        return indetifier;
    }

    public void setIndetifier(String indetifier) {
        this.indetifier = indetifier;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
}
