/*
 * Models a details JSON object as two lists, main and subs, that share the MainBean element type.
 * Each MainBean pairs column definitions with data rows, adds a String map under datasql,
 * attachment lists keyed by String under dataaddon, and a TabBean whose six fields are all
 * Strings. Nesting runs ApprovalDetailsColsBean to MainBean to TabBean, and Jackson fills each
 * level through its annotated fields. Since main and subs share a type, code that reads one list
 * can read the other.
 */
package com.ralbelio.cloudoa.data.approval.dt;

import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.ColsBean;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApprovalDetailsColsBean {
    /**
     * protected rather than private, so a subclass in another package can reach the lists
     * directly.
     */
    @JsonProperty("main")
    protected List<MainBean> main;

    @JsonProperty("subs")
    protected List<MainBean> subs;

    public List<MainBean> getMain() {
        return main;
    }

    public void setMain(List<MainBean> main) {
        this.main = main;
    }

    public List<MainBean> getSubs() {
        return subs;
    }

    public void setSubs(List<MainBean> subs) {
        this.subs = subs;
    }

    /**
     * Prints both lists through List.toString; MainBean defines no toString, so each element
     * appears in Object's class-name@hash form.
     */
    @Override
    public String toString() {
        return "ApprovalDetailsColsBean{" +
                "main=" + main +
                ", subs=" + subs +
                '}';
    }

    /**
     * One block: cols describes the columns, data holds rows as String maps, and tab carries the
     * block's own descriptive fields. Being a static nested class, it needs no enclosing
     * ApprovalDetailsColsBean instance.
     */
    public static class MainBean {
        @JsonProperty("cols")
        private List<ColsBean> cols;

        @JsonProperty("data")
        private List<Map<String, String>> data;

        /**
         * A single map rather than a list, so each block holds one set of String entries here, not
         * one per row.
         */
        @JsonProperty("datasql")
        private Map<String, String> datasql;

        /**
         * Maps each String key to its own list of AttachmentBean; a key absent from the map and a
         * key mapped to an empty list are two different states.
         */
        @JsonProperty("dataaddon")
        private Map<String, List<AttachmentBean>> dataaddon;

        @JsonProperty("tab")
        private TabBean tab;

        public TabBean getTab() {
            return tab;
        }

        public void setTab(TabBean tab) {
            this.tab = tab;
        }

        public List<ColsBean> getCols() {
            return cols;
        }

        public void setCols(List<ColsBean> cols) {
            this.cols = cols;
        }

        public List<Map<String, String>> getData() {
            return data;
        }

        public void setData(List<Map<String, String>> data) {
            this.data = data;
        }

        public Map<String, String> getDatasql() {
            return datasql;
        }

        public void setDatasql(Map<String, String> datasql) {
            this.datasql = datasql;
        }

        public Map<String, List<AttachmentBean>> getDataaddon() {
            return dataaddon;
        }

        public void setDataaddon(Map<String, List<AttachmentBean>> dataaddon) {
            this.dataaddon = dataaddon;
        }

        /**
         * Its six fields are all Strings, ismore and starttime included, so any flag test or time
         * parse is left to callers.
         */
        public static class TabBean {
            @JsonProperty("ismore")
            private String ismore;

            @JsonProperty("starttime")
            private String starttime;

            @JsonProperty("tablekey")
            private String tablekey;

            @JsonProperty("tablename")
            private String tablename;

            @JsonProperty("userid")
            private String userid;

            @JsonProperty("username")
            private String username;

            public String getIsmore() {
                return ismore;
            }

            public void setIsmore(String ismore) {
                this.ismore = ismore;
            }

            public String getStarttime() {
                return starttime;
            }

            public void setStarttime(String starttime) {
                this.starttime = starttime;
            }

            public String getTablekey() {
                return tablekey;
            }

            public void setTablekey(String tablekey) {
                this.tablekey = tablekey;
            }

            public String getTablename() {
                return tablename;
            }

            public void setTablename(String tablename) {
                this.tablename = tablename;
            }

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            /**
             * Quotes each value and prints a null field as 'null', in declaration order.
             */
            @Override
            public String toString() {
                return "TabBean{" +
                        "ismore='" + ismore + '\'' +
                        ", starttime='" + starttime + '\'' +
                        ", tablekey='" + tablekey + '\'' +
                        ", tablename='" + tablename + '\'' +
                        ", userid='" + userid + '\'' +
                        ", username='" + username + '\'' +
                        '}';
            }
        }
    }
}
