/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's groups, their details and members, join requests and changes to groups and members. */
public class TIMGroupManagerExt {

    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    static TIMGroupDetailInfo detail(Object j) {
        return new TIMGroupDetailInfo(ImClient.str(j, "groupId"), ImClient.str(j, "groupName"), ImClient.str(j, "introduction"),
                ImClient.str(j, "notification"));
    }

    static TIMGroupSelfInfo selfInfo(Object j) {
        Object self = ((Map<?, ?>) j).get("selfInfo");
        return self == null ? null : new TIMGroupSelfInfo(TIMGroupMemberRoleType.valueOf(ImClient.str(self, "role")),
                TIMGroupReceiveMessageOpt.valueOf(ImClient.str(self, "recvOpt")));
    }

    private static List<TIMGroupDetailInfo> details(Object data) {
        List<TIMGroupDetailInfo> out = new ArrayList<>();
        for (Object j : ImClient.list(data)) out.add(detail(j));
        return out;
    }

    private static List<TIMGroupMemberResult> results(Object data) {
        List<TIMGroupMemberResult> out = new ArrayList<>();
        for (Object j : ImClient.list(data)) {
            out.add(new TIMGroupMemberResult(ImClient.str(j, "identifier"), ImClient.num(j, "result")));
        }
        return out;
    }

    /** The groups the user is in, with his role in each. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        ImClient.call("group/list", ImClient.body(), data -> {
            List<TIMGroupBaseInfo> out = new ArrayList<>();
            for (Object j : ImClient.list(data)) {
                out.add(new TIMGroupBaseInfo(ImClient.str(j, "groupId"), ImClient.str(j, "groupName"), selfInfo(j)));
            }
            return out;
        }, cb);
    }

    /** Unknown ids are left out. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        ImClient.call("group/info", ImClient.body("groupIds", groupIds), TIMGroupManagerExt::details, cb);
    }

    /** The same details, for groups the user need not be in. */
    public void getGroupPublicInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        ImClient.call("group/info", ImClient.body("groupIds", groupIds), TIMGroupManagerExt::details, cb);
    }

    /**
     * The groups whose name holds the text, page pageIndex (from 0) of pageSize. The server has no
     * other searchable fields, so flags and customFields ask nothing more.
     */
    public void searchGroup(String text, long flags, List<String> customFields, int pageIndex, int pageSize,
                            TIMValueCallBack<TIMGroupSearchSucc> cb) {
        ImClient.call("group/search", ImClient.body("name", text, "pageIndex", pageIndex, "pageSize", pageSize),
                data -> new TIMGroupSearchSucc(ImClient.num(data, "total"), details(((Map<?, ?>) data).get("infos"))), cb);
    }

    /** The members of a group the user is in. */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        ImClient.call("group/members", ImClient.body("groupId", groupId), ImClient::members, cb);
    }

    /** The members with the filtered role, all in one page; flags and customFields ask nothing more here. */
    public void getGroupMembersByFilter(String groupId, long flags, TIMGroupMemberRoleFilter filter,
                                        List<String> customFields, long nextSeq,
                                        TIMValueCallBack<TIMGroupMemberSucc> cb) {
        ImClient.call("group/members", ImClient.body("groupId", groupId, "roleFilter", filter.name()),
                data -> new TIMGroupMemberSucc(ImClient.members(data), 0), cb);
    }

    public void getGroupMembersInfo(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        ImClient.call("group/members", ImClient.body("groupId", groupId, "identifiers", identifiers), ImClient::members, cb);
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        ImClient.call("group/self", ImClient.body("groupId", groupId),
                data -> new TIMGroupSelfInfo(TIMGroupMemberRoleType.valueOf(ImClient.str(data, "role")),
                        TIMGroupReceiveMessageOpt.valueOf(ImClient.str(data, "recvOpt"))), cb);
    }

    /** Adds the users to a group the user is in. */
    public void inviteGroupMember(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        ImClient.call("group/invite", ImClient.body("groupId", groupId, "identifiers", identifiers),
                TIMGroupManagerExt::results, cb);
    }

    /** Removes members; only the owner or an admin may. */
    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        ImClient.call("group/members/delete", ImClient.body("groupId", param.groupId, "identifiers", param.members,
                "reason", param.reason), TIMGroupManagerExt::results, cb);
    }

    /** Changes the fields the param sets. */
    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        ImClient.call("group/modify", ImClient.body("groupId", param.groupId, "groupName", param.groupName,
                "notification", param.notification, "silenceAll", param.silenceAll), cb);
    }

    /** Hands the group on; only its owner may. */
    public void modifyGroupOwner(String groupId, String newOwner, TIMCallBack cb) {
        ImClient.call("group/owner", ImClient.body("groupId", groupId, "newOwner", newOwner), cb);
    }

    /** Sets the user's own receive option in the group. */
    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack cb) {
        ImClient.call("group/member/modify", ImClient.body("groupId", param.groupId, "identifier", param.identifier,
                "recvOpt", param.receiveMessageOpt == null ? null : param.receiveMessageOpt.name()), cb);
    }

    /** The requests to join the groups the user owns or administers. */
    public void getGroupPendencyList(TIMGroupPendencyGetParam param, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        ImClient.call("group/pendency", ImClient.body(), data -> {
            List<TIMGroupPendencyItem> items = new ArrayList<>();
            for (Object j : ImClient.list(((Map<?, ?>) data).get("items"))) {
                items.add(new TIMGroupPendencyItem(ImClient.str(j, "groupId"), ImClient.str(j, "identifier")));
            }
            return new TIMGroupPendencyListGetSucc(items);
        }, cb);
    }

    /** Marks the join requests up to time as seen. */
    public void reportGroupPendency(long time, TIMCallBack cb) {
        ImClient.call("group/pendency/report", ImClient.body("time", time), cb);
    }

    public static class DeleteMemberParam {
        private final String groupId;
        private final List<String> members;
        private String reason;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }

        public DeleteMemberParam setReason(String reason) {
            this.reason = reason;
            return this;
        }
    }

    public static class ModifyGroupInfoParam {
        private final String groupId;
        private String groupName;
        private String notification;
        private Boolean silenceAll;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public ModifyGroupInfoParam setNotification(String notification) {
            this.notification = notification;
            return this;
        }

        /** Mutes the group for its ordinary members. */
        public ModifyGroupInfoParam setSilenceAll(boolean silenceAll) {
            this.silenceAll = silenceAll;
            return this;
        }
    }

    public static class ModifyMemberInfoParam {
        private final String groupId;
        private final String identifier;
        private TIMGroupReceiveMessageOpt receiveMessageOpt;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            this.receiveMessageOpt = opt;
            return this;
        }
    }
}
