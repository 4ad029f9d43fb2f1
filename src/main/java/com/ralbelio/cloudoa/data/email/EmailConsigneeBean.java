/*
 * Carries one mail party, a display name and an address, and derives a short label from them in
 * getStrTag.
 */
package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 收件人模型
 */

public class EmailConsigneeBean implements Serializable{
    @JsonProperty("personal")
    private String personal;

    @JsonProperty("email")
    private String email;

    public String getPersonal() {
        return personal;
    }

    public String getEmail() {
        return email;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public static String getStrTag(EmailConsigneeBean in_data){
        return in_data.personal != null  ? in_data.personal:
                (in_data.email != null ?  in_data.email.split("@")[0]:"null");
    }
}
