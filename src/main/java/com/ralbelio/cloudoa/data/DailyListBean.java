/*
 * Wraps the daily report list response: Jackson reads the dailyList array into an ArrayList of
 * DailyListInfoBean items, left null when the key is missing.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class DailyListBean implements Serializable {
    @JsonProperty("dailyList")
    private ArrayList<DailyListInfoBean> dailyList;

    public ArrayList<DailyListInfoBean> getDailyList() {
        return dailyList;
    }

    public void setDailyList(ArrayList<DailyListInfoBean> dailyList) {
        this.dailyList = dailyList;
    }
}
