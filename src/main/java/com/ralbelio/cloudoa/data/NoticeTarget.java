/*
 * Maps one notification receiver from the upper-case JSON keys USER_ID, USER_NAME and ISREAD onto
 * fields of the same names. The annotations pin those exact spellings, and ISREAD is kept as a
 * String, never converted to a boolean.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A receiver of a notification; ISREAD is "true" once read.
 */
public class NoticeTarget implements Serializable {
    @JsonProperty("USER_ID")
    private String USER_ID;
    @JsonProperty("USER_NAME")
    private String USER_NAME;
    @JsonProperty("ISREAD")
    private String ISREAD;

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getISREAD() {
        return ISREAD;
    }

    public void setISREAD(String ISREAD) {
        this.ISREAD = ISREAD;
    }
}
