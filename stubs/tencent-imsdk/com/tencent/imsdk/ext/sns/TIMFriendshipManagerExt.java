/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.ImClient;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friends: the list, adding (at once when the other user lets anyone add him, else a request he
 * answers), answering requests, deleting, remarks and the pending items.
 */
public class TIMFriendshipManagerExt {

    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    private TIMFriendshipManagerExt() {
    }

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    private static TIMFriendResult result(Object j) {
        return new TIMFriendResult(ImClient.str(j, "identifier"), TIMFriendStatus.valueOf(ImClient.str(j, "status")));
    }

    private static List<TIMFriendResult> results(Object data) {
        List<TIMFriendResult> out = new ArrayList<>();
        for (Object j : ImClient.list(data)) out.add(result(j));
        return out;
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        ImClient.call("friend/list", ImClient.body(), ImClient::profiles, cb);
    }

    /** The profiles of those of the identifiers who are friends. */
    public void getFriendsProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        ImClient.call("friend/profiles", ImClient.body("identifiers", identifiers), ImClient::profiles, cb);
    }

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<Object> list = new ArrayList<>();
        for (TIMAddFriendRequest r : requests) {
            list.add(ImClient.body("identifier", r.identifier, "remark", r.remark, "addWording", r.addWording));
        }
        ImClient.call("friend/add", ImClient.body("requests", list), TIMFriendshipManagerExt::results, cb);
    }

    public void addFriendResponse(TIMFriendAddResponse response, TIMValueCallBack<TIMFriendResult> cb) {
        ImClient.call("friend/response", ImClient.body("identifier", response.identifier,
                "type", response.type == null ? null : response.type.name(), "remark", response.remark),
                TIMFriendshipManagerExt::result, cb);
    }

    public void delFriend(DeleteFriendParam param, TIMValueCallBack<List<TIMFriendResult>> cb) {
        ImClient.call("friend/delete", ImClient.body("identifiers", param.users, "type", param.type.name()),
                TIMFriendshipManagerExt::results, cb);
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        ImClient.call("friend/blacklist/delete", ImClient.body("identifiers", identifiers),
                TIMFriendshipManagerExt::results, cb);
    }

    public void modifySnsProfile(ModifySnsProfileParam param, TIMCallBack cb) {
        ImClient.call("friend/remark", ImClient.body("identifier", param.identifier, "remark", param.remark), cb);
    }

    /**
     * The friend requests the bits of pendencyType, masked with pendencyTypeMask, ask for: 1 those
     * to the user, 2 those from the user, 8 those already answered. The server has no custom
     * profile fields and hands out all items at once, so customFields and meta ask nothing more.
     */
    public void getFutureFriends(long pendencyType, long pendencyTypeMask, List<String> customFields,
                                 TIMFriendFutureMeta meta, TIMValueCallBack<TIMGetFriendFutureListSucc> cb) {
        ImClient.call("friend/future", ImClient.body("pendencyType", pendencyType & pendencyTypeMask), data -> {
            List<TIMFriendFutureItem> items = new ArrayList<>();
            for (Object j : ImClient.list(((Map<?, ?>) data).get("items"))) {
                items.add(new TIMFriendFutureItem(ImClient.str(j, "identifier"),
                        TIMFutureFriendType.valueOf(ImClient.str(j, "type")), ImClient.str(j, "addWording"),
                        ImClient.num(j, "addTime"), ImClient.profile(((Map<?, ?>) j).get("profile"))));
            }
            return new TIMGetFriendFutureListSucc(items);
        }, cb);
    }

    /** Marks the friend requests up to time as seen. */
    public void pendencyReport(long time, TIMCallBack cb) {
        ImClient.call("friend/pendency/report", ImClient.body("time", time), cb);
    }

    public static class DeleteFriendParam {
        private List<String> users = new ArrayList<>();
        private TIMDelFriendType type = TIMDelFriendType.TIM_FRIEND_DEL_SINGLE;

        public DeleteFriendParam setType(TIMDelFriendType type) {
            this.type = type;
            return this;
        }

        public DeleteFriendParam setUsers(List<String> users) {
            this.users = users;
            return this;
        }
    }

    public static class ModifySnsProfileParam {
        private final String identifier;
        private String remark;

        public ModifySnsProfileParam(String identifier) {
            this.identifier = identifier;
        }

        public ModifySnsProfileParam setRemark(String remark) {
            this.remark = remark;
            return this;
        }
    }
}
