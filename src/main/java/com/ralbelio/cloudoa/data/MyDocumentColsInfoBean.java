/*
 * Describes one column of a document listing as sent in JSON. It holds the column key colname, the
 * name colnamech and a showtype value, all Strings with getters and setters and no other logic.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MyDocumentColsInfoBean implements Serializable {

    @JsonProperty("colname")
    private String colname;
    @JsonProperty("showtype")
    private String showtype;
    @JsonProperty("colnamech")
    private String colnamech;

    public String getColname() {
        return colname;
    }

    public void setColname(String colname) {
        this.colname = colname;
    }

    public String getColnamech() {
        return colnamech;
    }

    public void setColnamech(String colnamech) {
        this.colnamech = colnamech;
    }

    public String getShowtype() {
        return showtype;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }
}
