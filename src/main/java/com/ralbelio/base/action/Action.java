package com.ralbelio.base.action;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a menu entry or tab does, as the menu JSON gives it: the type of the action, the page it
 * opens (full class name) and the arguments that page gets (as strings).
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mActionType;
    private String fragmentName;
    private HashMap<String, String> mParameters;

    public String getmActionType() {
        return mActionType;
    }

    public void setmActionType(String actionType) {
        mActionType = actionType;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public HashMap<String, String> getmParameters() {
        return mParameters;
    }

    public void setmParameters(HashMap<String, String> parameters) {
        mParameters = parameters;
    }
}
