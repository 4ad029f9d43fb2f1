package com.ralbelio.base.jsonbean;

import java.util.ArrayList;

/**
 * One page of a list: its rows and the total number of rows on the server.
 */
public class VitoListJsonTempBean<T> {

    private ArrayList<T> rows;
    private int total;

    public ArrayList<T> getRows() {
        return rows;
    }

    public void setRows(ArrayList<T> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
