package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. The record n fills in; toString() gives it as JSON.
 */
class d {

    private String model;
    private String system;
    private String ctsId;
    private String wifiSsid;
    private String mobileSsid;
    private int watchA;
    private int watchB;
    private String currId;
    private String currEntry;
    private ArrayList others;

    void g(String id) {
        currId = id;
    }

    void h(String entry) {
        currEntry = entry;
    }

    void a(ArrayList list) {
        others = list;
    }

    d a(String model) {
        this.model = model;
        return this;
    }

    d b(String system) {
        this.system = system;
        return this;
    }

    d c(String ctsId) {
        this.ctsId = ctsId;
        return this;
    }

    d f(String wifiSsid) {
        this.wifiSsid = wifiSsid;
        return this;
    }

    d e(String mobileSsid) {
        this.mobileSsid = mobileSsid;
        return this;
    }

    d a(int value) {
        watchA = value;
        return this;
    }

    d b(int value) {
        watchB = value;
        return this;
    }

    /**
     * The record, ready to report.
     */
    d a() {
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("system", system);
            json.put("ctsId", ctsId);
            json.put("wifiSsid", wifiSsid);
            json.put("mobileSsid", mobileSsid);
            json.put("watchA", watchA);
            json.put("watchB", watchB);
            json.put("currId", currId);
            json.put("currEntry", currEntry);
            json.put("others", others != null ? new JSONArray(others) : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
