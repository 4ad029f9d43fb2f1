/*
 * Holds one document record decoded from JSON, with field names that mirror the snake_case keys
 * the JSON uses. All fourteen values are Strings, including the number and level fields, so
 * nothing is parsed or checked here. Only one field has a name that differs from its key:
 * document_file_red, which is filled from the document_file_end key.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MyDocumentInfoBean implements Serializable {

    @JsonProperty("document_title")
    private String document_title;
    @JsonProperty("document_file")
    private String document_file;
    @JsonProperty("document_dept")
    private String document_dept;
    /**
     * document_dept_out is read from its own key, separate from document_dept, and neither falls
     * back to the other.
     */
    @JsonProperty("document_dept_out")
    private String document_dept_out;
    /**
     * document_num is a String, so leading zeros or non-digit text in the number are kept exactly
     * as sent.
     */
    @JsonProperty("document_num")
    private String document_num;
    @JsonProperty("document_post_id")
    private String document_post_id;
    /**
     * The annotation, not the field name, sets the JSON key. This field reads document_file_end,
     * while its getter and setter keep the _red spelling of the field.
     */
    @JsonProperty("document_file_end")
    private String document_file_red;
    @JsonProperty("document_type")
    private String document_type;
    @JsonProperty("document_poster")
    private String document_poster;
    @JsonProperty("document_theme")
    private String document_theme;
    @JsonProperty("document_receive_id")
    private String document_receive_id;
    @JsonProperty("status")
    private String status;
    /**
     * secret_level and urgency_level are Strings kept exactly as sent; nothing here maps them to
     * labels or ranks.
     */
    @JsonProperty("secret_level")
    private String secret_level;
    @JsonProperty("urgency_level")
    private String urgency_level;

    public String getDocument_dept_out() {
        return document_dept_out;
    }

    public void setDocument_dept_out(String document_dept_out) {
        this.document_dept_out = document_dept_out;
    }

    public String getDocument_dept() {
        return document_dept;
    }

    public void setDocument_dept(String document_dept) {
        this.document_dept = document_dept;
    }

    public String getDocument_title() {
        return document_title;
    }

    public void setDocument_title(String document_title) {
        this.document_title = document_title;
    }

    public String getDocument_file() {
        return document_file;
    }

    public void setDocument_file(String document_file) {
        this.document_file = document_file;
    }

    public String getDocument_file_red() {
        return document_file_red;
    }

    public void setDocument_file_red(String document_file_red) {
        this.document_file_red = document_file_red;
    }

    public String getDocument_receive_id() {
        return document_receive_id;
    }

    public void setDocument_receive_id(String document_receive_id) {
        this.document_receive_id = document_receive_id;
    }

    public String getDocument_num() {
        return document_num;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public String getDocument_post_id() {
        return document_post_id;
    }

    public void setDocument_post_id(String document_post_id) {
        this.document_post_id = document_post_id;
    }

    public String getDocument_poster() {
        return document_poster;
    }

    public void setDocument_poster(String document_poster) {
        this.document_poster = document_poster;
    }

    public String getDocument_theme() {
        return document_theme;
    }

    public void setDocument_theme(String document_theme) {
        this.document_theme = document_theme;
    }

    public String getDocument_type() {
        return document_type;
    }

    public void setDocument_type(String document_type) {
        this.document_type = document_type;
    }

    public String getSecret_level() {
        return secret_level;
    }

    public void setSecret_level(String secret_level) {
        this.secret_level = secret_level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrgency_level() {
        return urgency_level;
    }

    public void setUrgency_level(String urgency_level) {
        this.urgency_level = urgency_level;
    }
}
