package com.ralbelio.base.jsonbean;

/**
 * The server's answer envelope: code 0 is success, any other code a refusal the server explains
 * in msg; data is the answer itself.
 */
public class VitoJsonTemplateBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
