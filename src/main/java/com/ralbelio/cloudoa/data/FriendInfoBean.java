package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * A row of the IM friend list, built on the client from the friend and contact data.
 */
public class FriendInfoBean implements Serializable {
    private String identifier;
    private String nick;
    private String initial;
    private String avatarUrl;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
