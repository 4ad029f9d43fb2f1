/*
 * Describes one review submission: an operation type, a tab value and a list of handling entries,
 * each mapped to JSON keys by Jackson 1.x annotations.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class CheckInfoBean implements Serializable {

    /**
     * Starts as "ins" on every new instance; Jackson replaces it only when the JSON has an
     * "operType" key, and an object built in code keeps "ins" until setOperType is called.
     */
    @JsonProperty("operType")
    private String operType = "ins";
    @JsonProperty("tab")
    private String tab;
    @JsonProperty("data")
    private ArrayList<CheckdetailBean> data;

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public ArrayList<CheckdetailBean> getData() {
        return data;
    }

    public void setData(ArrayList<CheckdetailBean> data) {
        this.data = data;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public static class CheckdetailBean implements Serializable {

        /**
         * The annotations match the underscored keys handle_user and handle_seal exactly; the JSON
         * key comes from the annotation text, not from the accessor names.
         */
        @JsonProperty("handle")
        private String handle;

        @JsonProperty("handle_user")
        private String handle_user;

        @JsonProperty("handle_seal")
        private String handle_seal;

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getHandle_user() {
            return handle_user;
        }

        public void setHandle_user(String handle_user) {
            this.handle_user = handle_user;
        }

        public String getHandle_seal() {
            return handle_seal;
        }

        public void setHandle_seal(String handle_seal) {
            this.handle_seal = handle_seal;
        }
    }
}
