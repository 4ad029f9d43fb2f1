/*
 * Holds the body of one notification as decoded from JSON. The keys are upper-case with
 * underscores, and the fields copy them exactly. Alongside text fields for title, content,
 * urgency, secrecy, status, creator and creation time, it carries a coordinate pair LNG and LAT
 * with ADDRESS_NAME, two voice fields VOICE_PATH and VOICE_REMATE, and two file links, FILE_URL
 * and FILE_URL1. It is Serializable and has no logic beyond its accessors.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationDetail implements Serializable {

    /**
     * Field names match the JSON keys letter for letter, which is why the getters read as
     * getSTATUS, getCREATE_USER and so on. A key and its field are renamed together.
     */
    @JsonProperty("STATUS")
    private String STATUS;
    @JsonProperty("CREATE_USER")
    private String CREATE_USER;
    /**
     * LNG and LAT are primitive doubles, so both read 0.0 when the JSON leaves them out. A 0.0
     * then can't be told apart from a real zero coordinate.
     */
    @JsonProperty("LNG")
    private double LNG;
    @JsonProperty("LAT")
    private double LAT;
    @JsonProperty("ADDRESS_NAME")
    private String ADDRESS_NAME;
    @JsonProperty("VOICE_REMATE")
    private String VOICE_REMATE;
    @JsonProperty("VOICE_PATH")
    private String VOICE_PATH;
    @JsonProperty("NOTIFY_CONTENT")
    private String NOTIFY_CONTENT;
    @JsonProperty("NOTIFY_ID")
    private String NOTIFY_ID;
    @JsonProperty("NOTIFY_TITLE")
    private String NOTIFY_TITLE;
    @JsonProperty("USER_NAME")
    private String USER_NAME;
    /**
     * CREATETIME is kept as the raw String from the JSON; no date parsing happens here.
     */
    @JsonProperty("CREATETIME")
    private String CREATETIME;
    /**
     * NOTIFY_URGENT and NOTIFY_SECRET are Strings kept as sent, not flags or enums.
     */
    @JsonProperty("NOTIFY_URGENT")
    private String NOTIFY_URGENT;
    @JsonProperty("NOTIFY_SECRET")
    private String NOTIFY_SECRET;
    /**
     * FILE_URL and FILE_URL1 each come from their own key; FILE_URL1 is not derived from FILE_URL.
     */
    @JsonProperty("FILE_URL")
    private String FILE_URL;
    @JsonProperty("FILE_URL1")
    private String FILE_URL1;

    public double getLNG() {
        return LNG;
    }

    public void setLNG(double LNG) {
        this.LNG = LNG;
    }

    public double getLAT() {
        return LAT;
    }

    public void setLAT(double LAT) {
        this.LAT = LAT;
    }

    public String getADDRESS_NAME() {
        return ADDRESS_NAME;
    }

    public void setADDRESS_NAME(String ADDRESS_NAME) {
        this.ADDRESS_NAME = ADDRESS_NAME;
    }

    public String getVOICE_PATH() {
        return VOICE_PATH;
    }

    public void setVOICE_PATH(String VOICE_PATH) {
        this.VOICE_PATH = VOICE_PATH;
    }

    public String getVOICE_REMATE() {
        return VOICE_REMATE;
    }

    public void setVOICE_REMATE(String VOICE_REMATE) {
        this.VOICE_REMATE = VOICE_REMATE;
    }

    public String getNOTIFY_SECRET() {
        return NOTIFY_SECRET;
    }

    public void setNOTIFY_SECRET(String NOTIFY_SECRET) {
        this.NOTIFY_SECRET = NOTIFY_SECRET;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getNOTIFY_CONTENT() {
        return NOTIFY_CONTENT;
    }

    public void setNOTIFY_CONTENT(String NOTIFY_CONTENT) {
        this.NOTIFY_CONTENT = NOTIFY_CONTENT;
    }

    public String getNOTIFY_ID() {
        return NOTIFY_ID;
    }

    public void setNOTIFY_ID(String NOTIFY_ID) {
        this.NOTIFY_ID = NOTIFY_ID;
    }

    public String getNOTIFY_TITLE() {
        return NOTIFY_TITLE;
    }

    public void setNOTIFY_TITLE(String NOTIFY_TITLE) {
        this.NOTIFY_TITLE = NOTIFY_TITLE;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getNOTIFY_URGENT() {
        return NOTIFY_URGENT;
    }

    public void setNOTIFY_URGENT(String NOTIFY_URGENT) {
        this.NOTIFY_URGENT = NOTIFY_URGENT;
    }

    public String getFILE_URL() {
        return FILE_URL;
    }

    public void setFILE_URL(String FILE_URL) {
        this.FILE_URL = FILE_URL;
    }

    public String getFILE_URL1() {
        return FILE_URL1;
    }

    public void setFILE_URL1(String FILE_URL1) {
        this.FILE_URL1 = FILE_URL1;
    }
}
