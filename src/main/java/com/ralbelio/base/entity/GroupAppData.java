package com.ralbelio.base.entity;

import com.ralbelio.base.action.Action;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the app's menu data (the JSON files under assets/json, read with Jackson): a title,
 * the names of its drawables (selected and "_nor" normal), the action that opens it, and the entries
 * under it. JSON names: titleText, mImageResourceName, mImageResourceName_nor, mAction,
 * groupItemData. Passed between pages as a Serializable argument.
 */
public class GroupAppData implements Serializable {

    private String titleText;
    private String mImageResourceName;
    private String mImageResourceName_nor;
    private Action mAction;
    private List<GroupAppData> groupItemData;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getmImageResourceName() {
        return mImageResourceName;
    }

    public void setmImageResourceName(String mImageResourceName) {
        this.mImageResourceName = mImageResourceName;
    }

    public String getmImageResourceName_nor() {
        return mImageResourceName_nor;
    }

    public void setmImageResourceName_nor(String mImageResourceName_nor) {
        this.mImageResourceName_nor = mImageResourceName_nor;
    }

    public Action getmAction() {
        return mAction;
    }

    public void setmAction(Action mAction) {
        this.mAction = mAction;
    }

    public List<GroupAppData> getGroupItemData() {
        return groupItemData;
    }

    public void setGroupItemData(List<GroupAppData> groupItemData) {
        this.groupItemData = groupItemData;
    }
}
