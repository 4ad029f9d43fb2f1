package com.ralbelio.tim.model.inf;

import com.tencent.imsdk.TIMUserProfile;

/**
 * 好友资料，列表中的一个好友
 */
public class TFriendProfile {

    private TIMUserProfile profile;

    public TFriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    /**
     * 好友的IM ID
     */
    public String getIdentify() {
        return profile.getIdentifier();
    }
}
