/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import java.util.List;

/** Profiles: the user's own, other users', and changes to the own one. */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        ImClient.call("profile/self", ImClient.body(), ImClient::profile, cb);
    }

    /** The profiles of the given users; identifiers that name no user are left out. */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        ImClient.call("profile/get", ImClient.body("identifiers", identifiers), ImClient::profiles, cb);
    }

    /** Changes the fields the param sets, and no others. */
    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack cb) {
        ImClient.call("profile/modify", ImClient.body("nickName", param.nickname, "faceUrl", param.faceUrl,
                "allowType", param.allowType == null ? null : param.allowType.name(),
                "gender", param.gender == null ? null : param.gender.name(), "birthday", param.birthday,
                "location", param.location, "selfSignature", param.selfSignature), cb);
    }

    public static class ModifyUserProfileParam {
        private String nickname;
        private String faceUrl;
        private TIMFriendAllowType allowType;
        private TIMFriendGenderType gender;
        private Long birthday;
        private String location;
        private String selfSignature;

        public ModifyUserProfileParam setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public ModifyUserProfileParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }

        public ModifyUserProfileParam setAllowType(TIMFriendAllowType allowType) {
            this.allowType = allowType;
            return this;
        }

        public ModifyUserProfileParam setGender(TIMFriendGenderType gender) {
            this.gender = gender;
            return this;
        }

        public ModifyUserProfileParam setBirthday(long birthday) {
            this.birthday = birthday;
            return this;
        }

        public ModifyUserProfileParam setLocation(String location) {
            this.location = location;
            return this;
        }

        public ModifyUserProfileParam setSelfSignature(String selfSignature) {
            this.selfSignature = selfSignature;
            return this;
        }
    }
}
