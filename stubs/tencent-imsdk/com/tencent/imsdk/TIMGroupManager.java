/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Creating, joining, quitting and dissolving groups (the rest is in ext.group.TIMGroupManagerExt). */
public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The creator becomes the owner; cb gets the new group's id. A member who is no user fails the call. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        List<Object> members = new ArrayList<>();
        for (TIMGroupMemberInfo m : param.members) {
            members.add(ImClient.body("identifier", m.getUser(), "role", m.roleType.name()));
        }
        Map<String, Object> body = ImClient.body("type", param.type, "name", param.name,
                "introduction", param.introduction, "notification", param.notification, "faceUrl", param.faceUrl,
                "addOption", param.addOption == null ? null : param.addOption.name(),
                "maxMemberNum", param.maxMemberNum, "members", members);
        ImClient.call("group/create", body, data -> (String) data, cb);
    }

    /** Joins at once, files a request for the owner, or is refused, as the group's add option says. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        ImClient.call("group/apply", ImClient.body("groupId", groupId, "reason", reason), cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        ImClient.call("group/quit", ImClient.body("groupId", groupId), cb);
    }

    /** Dissolves the group; only its owner may. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        ImClient.call("group/delete", ImClient.body("groupId", groupId), cb);
    }

    public static class CreateGroupParam {
        private final String type;
        private final String name;
        private String introduction;
        private String notification;
        private String faceUrl;
        private TIMGroupAddOpt addOption;
        private long maxMemberNum;
        private List<TIMGroupMemberInfo> members = new ArrayList<>();

        /** type: Private, Public, ChatRoom, ... */
        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public CreateGroupParam setIntroduction(String introduction) {
            this.introduction = introduction;
            return this;
        }

        public CreateGroupParam setNotification(String notification) {
            this.notification = notification;
            return this;
        }

        public CreateGroupParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }

        public CreateGroupParam setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
            return this;
        }

        public CreateGroupParam setMaxMemberNum(long maxMemberNum) {
            this.maxMemberNum = maxMemberNum;
            return this;
        }

        public CreateGroupParam setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
            return this;
        }
    }
}
