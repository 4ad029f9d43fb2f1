/*
 * Wraps a group's detail object together with its member list, both read from JSON.
 */
package com.ralbelio.cloudoa.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class GroupInfoBaseBean {

    @JsonProperty("groupDetail")
    private GroupDetailBean groupDetail;
    /**
     * Bound to the singular JSON key groupUser although the field name is plural. Changing the
     * annotation's key would stop the list from loading.
     */
    @JsonProperty("groupUser")
    private ArrayList<GroupUserBean> groupUsers;

    public ArrayList<GroupUserBean> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(ArrayList<GroupUserBean> groupUsers) {
        this.groupUsers = groupUsers;
    }

    public GroupDetailBean getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(GroupDetailBean groupDetail) {
        this.groupDetail = groupDetail;
    }
}
