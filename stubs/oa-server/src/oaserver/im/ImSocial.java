package oaserver.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub IM server (the server side of the Tencent IM SDK stand-in): friends, friend
 * requests and groups, kept in memory beside {@link ImStore}. Callers hold the store's lock.
 * Each change to a user's friends or groups also goes to his inbox as a notice (ImStore.notice).
 */
final class ImSocial {

    private final ImStore store;
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<FriendRequest> requests = new ArrayList<>();
    private int groupCounter;

    ImSocial(ImStore store) {
        this.store = store;
    }

    static final class FriendRequest {
        final String from;
        final String to;
        final String wording;
        final String source;
        final String remark;
        final long time;
        /** null while pending, else the response type */
        String decision;

        FriendRequest(String from, String to, String wording, String source, String remark, long time) {
            this.from = from;
            this.to = to;
            this.wording = wording;
            this.source = source;
            this.remark = remark;
            this.time = time;
        }
    }

    static final class Group {
        String id;
        String type;
        String name;
        String introduction = "";
        String notification = "";
        String faceUrl = "";
        String addOption = "TIM_GROUP_ADD_AUTH";
        long maxMemberNum;
        boolean silenceAll;
        long createTime;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<ImStore.Msg> messages = new ArrayList<>();
        final List<Pendency> pendencies = new ArrayList<>();

        String owner() {
            for (Member m : members.values()) {
                if ("Owner".equals(m.role)) return m.key;
            }
            return null;
        }
    }

    static final class Member {
        final String key;
        String role;
        final long joinTime;
        String recvOpt = "ReceiveAndNotify";

        Member(String key, String role, long joinTime) {
            this.key = key;
            this.role = role;
            this.joinTime = joinTime;
        }
    }

    static final class Pendency {
        final String groupId;
        final String applicant;
        final String reason;
        final long time;
        /** null while pending, "Accepted" or "Refused" once handled */
        String handled;
        String handler;
        String handleReason;

        Pendency(String groupId, String applicant, String reason, long time) {
            this.groupId = groupId;
            this.applicant = applicant;
            this.reason = reason;
            this.time = time;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> result(String identifier, Object status, String key) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("identifier", identifier);
        j.put(key, status);
        return j;
    }

    // ------------------------------------------------------------------ change notices

    private void friendAdded(ImStore.User u, ImStore.User friend) {
        store.notice(u, "friendAdd", "profiles", Collections.singletonList(store.profile(friend)));
    }

    private void friendDeleted(ImStore.User u, ImStore.User friend) {
        store.notice(u, "friendDel", "identifiers", Collections.singletonList(store.present(friend.userId)));
    }

    /** groupAdd or groupUpdate, with the group's details as the user sees them. */
    private void groupNotice(String userKey, String kind, Group g) {
        ImStore.User u = store.users.get(userKey);
        store.notice(u, kind, "group", detail(g, u));
    }

    private void groupDeleted(String userKey, String groupId) {
        store.notice(store.users.get(userKey), "groupDelete", "groupId", groupId);
    }

    // ------------------------------------------------------------------ friends

    List<Object> friendList(ImStore.User u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> f : u.friends.entrySet()) {
            Map<String, Object> p = store.profile(store.users.get(f.getKey()));
            p.put("remark", f.getValue());
            out.add(p);
        }
        return out;
    }

    List<Object> friendProfiles(ImStore.User u, List<Object> identifiers) {
        List<Object> out = new ArrayList<>();
        for (Object id : identifiers) {
            ImStore.User f = store.resolve(String.valueOf(id));
            if (f != null && u.friends.containsKey(f.userId)) {
                Map<String, Object> p = store.profile(f);
                p.put("remark", u.friends.get(f.userId));
                out.add(p);
            }
        }
        return out;
    }

    /** Each request: the target lets anyone add (friends at once), asks to confirm (pending) or refuses. */
    List<Object> addFriends(ImStore.User u, List<Object> reqs) {
        List<Object> out = new ArrayList<>();
        for (Object o : reqs) {
            Map<?, ?> r = (Map<?, ?>) o;
            String id = String.valueOf(r.get("identifier"));
            String remark = r.get("remark") == null ? "" : String.valueOf(r.get("remark"));
            ImStore.User to = store.resolve(id);
            String status;
            if (to == null || to == u) {
                status = "TIM_FRIEND_STATUS_UNKNOWN";
            } else if (u.friends.containsKey(to.userId)) {
                status = "TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND";
            } else if ("TIM_FRIEND_DENY_ANY".equals(to.allowType)) {
                status = "TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD";
            } else if ("TIM_FRIEND_ALLOW_ANY".equals(to.allowType)) {
                u.friends.put(to.userId, remark);
                friendAdded(u, to);
                if (!to.friends.containsKey(u.userId)) {
                    to.friends.put(u.userId, "");
                    friendAdded(to, u);
                }
                status = "TIM_FRIEND_STATUS_SUCC";
            } else {
                for (Iterator<FriendRequest> it = requests.iterator(); it.hasNext(); ) {
                    FriendRequest old = it.next();
                    if (old.decision == null && old.from.equals(u.userId) && old.to.equals(to.userId)) it.remove();
                }
                requests.add(new FriendRequest(u.userId, to.userId,
                        r.get("addWording") == null ? "" : String.valueOf(r.get("addWording")),
                        r.get("addSource") == null ? "" : String.valueOf(r.get("addSource")), remark, now()));
                status = "TIM_ADD_FRIEND_STATUS_PENDING";
            }
            out.add(result(store.present(to == null ? id : to.userId), status, "status"));
        }
        return out;
    }

    /** Agree (the requester gets this user), AgreeAndAdd (both ways) or Reject a pending request. */
    Map<String, Object> respond(ImStore.User u, String identifier, String type, String remark) {
        ImStore.User from = store.resolve(identifier);
        FriendRequest req = null;
        for (FriendRequest r : requests) {
            if (from != null && r.decision == null && r.from.equals(from.userId) && r.to.equals(u.userId)) req = r;
        }
        if (req == null) return result(identifier, "TIM_RESPONSE_FRIEND_STATUS_NO_REQ", "status");
        if (!"Agree".equals(type) && !"AgreeAndAdd".equals(type) && !"Reject".equals(type)) {
            throw new ImError(ImError.INVALID_PARAMETERS, "response type: " + type);
        }
        req.decision = type;
        if (!"Reject".equals(type)) {
            from.friends.put(u.userId, req.remark);
            friendAdded(from, u);
            if ("AgreeAndAdd".equals(type)) {
                u.friends.put(from.userId, remark == null ? "" : remark);
                friendAdded(u, from);
            }
        }
        return result(store.present(from.userId), "TIM_FRIEND_STATUS_SUCC", "status");
    }

    List<Object> deleteFriends(ImStore.User u, List<Object> identifiers, boolean both) {
        List<Object> out = new ArrayList<>();
        for (Object o : identifiers) {
            String id = String.valueOf(o);
            ImStore.User f = store.resolve(id);
            String status;
            if (f == null || !u.friends.containsKey(f.userId)) {
                status = "TIM_DEL_FRIEND_STATUS_NO_FRIEND";
            } else {
                u.friends.remove(f.userId);
                friendDeleted(u, f);
                if (both && f.friends.remove(u.userId) != null) friendDeleted(f, u);
                status = "TIM_FRIEND_STATUS_SUCC";
            }
            out.add(result(f == null ? id : store.present(f.userId), status, "status"));
        }
        return out;
    }

    void remark(ImStore.User u, String identifier, String remark) {
        ImStore.User f = store.resolve(identifier);
        if (f == null || !u.friends.containsKey(f.userId)) {
            throw new ImError(ImError.INVALID_PARAMETERS, "not a friend: " + identifier);
        }
        u.friends.put(f.userId, remark == null ? "" : remark);
    }

    /** Nobody can be put on a black list here, so taking users off it succeeds for every user. */
    List<Object> deleteBlackList(List<Object> identifiers) {
        List<Object> out = new ArrayList<>();
        for (Object o : identifiers) {
            ImStore.User f = store.resolve(String.valueOf(o));
            out.add(result(String.valueOf(o), f == null ? "TIM_FRIEND_STATUS_UNKNOWN" : "TIM_FRIEND_STATUS_SUCC", "status"));
        }
        return out;
    }

    /** Pendency bits: 1 requests to this user, 2 requests from this user, 8 decided requests. */
    Map<String, Object> futureFriends(ImStore.User u, long pendencyType) {
        List<Object> items = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            FriendRequest r = requests.get(i);
            String type = null;
            String other = null;
            if (r.decision == null && (pendencyType & 1) != 0 && r.to.equals(u.userId)) {
                type = "TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE";
                other = r.from;
            } else if (r.decision == null && (pendencyType & 2) != 0 && r.from.equals(u.userId)) {
                type = "TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE";
                other = r.to;
            } else if (r.decision != null && (pendencyType & 8) != 0 && (r.to.equals(u.userId) || r.from.equals(u.userId))) {
                type = "TIM_FUTURE_FRIEND_DECIDE_TYPE";
                other = r.to.equals(u.userId) ? r.from : r.to;
            }
            if (type == null) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("identifier", store.present(other));
            j.put("type", type);
            j.put("addWording", r.wording);
            j.put("addSource", r.source);
            j.put("addTime", r.time);
            j.put("profile", store.profile(store.users.get(other)));
            items.add(j);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        data.put("reportTime", u.friendPendencyReportTime);
        return data;
    }

    // ------------------------------------------------------------------ groups

    Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) throw new ImError(ImError.GROUP_NOT_FOUND, "no group " + id);
        return g;
    }

    private Member member(Group g, ImStore.User u) {
        Member m = g.members.get(u.userId);
        if (m == null) throw new ImError(ImError.NO_PERMISSION, "not a member of " + g.id);
        return m;
    }

    private static boolean manages(Member m) {
        return "Owner".equals(m.role) || "Admin".equals(m.role);
    }

    String create(ImStore.User u, Map<String, Object> b) {
        String name = b.get("name") == null ? "" : String.valueOf(b.get("name"));
        if (name.isEmpty()) throw new ImError(ImError.INVALID_PARAMETERS, "a group needs a name");
        List<Member> members = new ArrayList<>();
        long t = now();
        if (b.get("members") instanceof List) {
            for (Object o : (List<?>) b.get("members")) {
                Map<?, ?> m = (Map<?, ?>) o;
                ImStore.User mu = store.user(String.valueOf(m.get("identifier")));
                Object role = m.get("role");
                if (mu != u) members.add(new Member(mu.userId, role == null || "Owner".equals(role) ? "Normal" : String.valueOf(role), t));
            }
        }
        Group g = new Group();
        // Group ids here are "@TGS#" followed by a counter that starts at 1 for each ImSocial and
        // counts up with each group made, so they can be guessed and repeat after a restart.
        // Tencent IM instead makes up the part after "@TGS#" itself when the app gives no group
        // id.
        g.id = "@TGS#" + (++groupCounter);
        g.type = b.get("type") == null ? "Private" : String.valueOf(b.get("type"));
        g.name = name;
        if (b.get("introduction") != null) g.introduction = String.valueOf(b.get("introduction"));
        if (b.get("notification") != null) g.notification = String.valueOf(b.get("notification"));
        if (b.get("faceUrl") != null) g.faceUrl = String.valueOf(b.get("faceUrl"));
        if (b.get("addOption") != null) g.addOption = String.valueOf(b.get("addOption"));
        if (b.get("maxMemberNum") instanceof Number) g.maxMemberNum = ((Number) b.get("maxMemberNum")).longValue();
        g.createTime = t;
        g.members.put(u.userId, new Member(u.userId, "Owner", t));
        for (Member m : members) g.members.put(m.key, m);
        groups.put(g.id, g);
        for (String k : g.members.keySet()) groupNotice(k, "groupAdd", g);
        return g.id;
    }

    void dissolve(ImStore.User u, String groupId) {
        Group g = group(groupId);
        if (!"Owner".equals(member(g, u).role)) throw new ImError(ImError.NO_PERMISSION, "only the owner may dissolve the group");
        groups.remove(g.id);
        for (String k : g.members.keySet()) {
            store.users.get(k).convs.remove(ImStore.GROUP + "/" + g.id);
            groupDeleted(k, g.id);
        }
    }

    /** The owner who quits hands the group to the longest-standing member; the last one out ends it. */
    void quit(ImStore.User u, String groupId) {
        Group g = group(groupId);
        Member m = member(g, u);
        g.members.remove(u.userId);
        groupDeleted(u.userId, g.id);
        if (g.members.isEmpty()) {
            groups.remove(g.id);
        } else if ("Owner".equals(m.role)) {
            g.members.values().iterator().next().role = "Owner";
        }
    }

    /**
     * This stub decides joins by addOption alone, whatever the group type, so a group of the
     * default type Private with the default TIM_GROUP_ADD_AUTH collects join requests. In Tencent
     * IM, a Work (formerly Private) group takes new members only by invitation.
     */
    void apply(ImStore.User u, String groupId, String reason) {
        Group g = group(groupId);
        if (g.members.containsKey(u.userId)) throw new ImError(ImError.ALREADY_MEMBER, "already a member of " + groupId);
        if ("TIM_GROUP_ADD_FORBID".equals(g.addOption)) throw new ImError(ImError.JOIN_FORBIDDEN, "the group takes no join requests");
        if ("TIM_GROUP_ADD_ANY".equals(g.addOption)) {
            g.members.put(u.userId, new Member(u.userId, "Normal", now()));
            groupNotice(u.userId, "groupAdd", g);
        } else {
            g.pendencies.add(new Pendency(g.id, u.userId, reason == null ? "" : reason, now()));
        }
    }

    Map<String, Object> selfInfo(Group g, Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("role", m.role);
        j.put("recvOpt", m.recvOpt);
        j.put("joinTime", m.joinTime);
        return j;
    }

    Map<String, Object> detail(Group g, ImStore.User viewer) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("groupId", g.id);
        j.put("groupType", g.type);
        j.put("groupName", g.name);
        j.put("introduction", g.introduction);
        j.put("notification", g.notification);
        j.put("faceUrl", g.faceUrl);
        j.put("owner", store.present(g.owner()));
        j.put("memberNum", g.members.size());
        j.put("maxMemberNum", g.maxMemberNum);
        j.put("addOption", g.addOption);
        j.put("silenceAll", g.silenceAll);
        j.put("createTime", g.createTime);
        Member m = g.members.get(viewer.userId);
        j.put("selfInfo", m == null ? null : selfInfo(g, m));
        return j;
    }

    List<Object> groupList(ImStore.User u) {
        List<Object> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(u.userId)) out.add(detail(g, u));
        }
        return out;
    }

    /** Details of the given groups (null: every group of the user); unknown ids are left out. */
    List<Object> details(ImStore.User u, List<Object> ids) {
        if (ids == null) return groupList(u);
        List<Object> out = new ArrayList<>();
        for (Object id : ids) {
            Group g = groups.get(String.valueOf(id));
            if (g != null) out.add(detail(g, u));
        }
        return out;
    }

    Map<String, Object> search(ImStore.User u, String text, int pageIndex, int pageSize) {
        List<Object> found = new ArrayList<>();
        for (Group g : groups.values()) {
            if (text != null && g.name.contains(text)) found.add(detail(g, u));
        }
        int from = Math.min(found.size(), Math.max(0, pageIndex) * Math.max(0, pageSize));
        int to = pageSize <= 0 ? found.size() : Math.min(found.size(), from + pageSize);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", found.size());
        data.put("infos", new ArrayList<>(found.subList(from, to)));
        return data;
    }

    private Map<String, Object> memberJson(Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("identifier", store.present(m.key));
        j.put("role", m.role);
        j.put("joinTime", m.joinTime);
        j.put("recvOpt", m.recvOpt);
        return j;
    }

    /** Members of a group the user belongs to; roleFilter All (or null), Owner, Admin or Normal. */
    List<Object> members(ImStore.User u, String groupId, String roleFilter, List<Object> identifiers) {
        Group g = group(groupId);
        member(g, u);
        List<Object> out = new ArrayList<>();
        if (identifiers != null) {
            for (Object id : identifiers) {
                ImStore.User mu = store.resolve(String.valueOf(id));
                Member m = mu == null ? null : g.members.get(mu.userId);
                if (m != null) out.add(memberJson(m));
            }
            return out;
        }
        for (Member m : g.members.values()) {
            if (roleFilter == null || "All".equals(roleFilter) || roleFilter.equals(m.role)) out.add(memberJson(m));
        }
        return out;
    }

    Map<String, Object> self(ImStore.User u, String groupId) {
        Group g = group(groupId);
        return selfInfo(g, member(g, u));
    }

    /** Results per user: 0 failed (no such user), 1 added, 2 already a member. */
    List<Object> invite(ImStore.User u, String groupId, List<Object> identifiers) {
        Group g = group(groupId);
        member(g, u);
        List<Object> out = new ArrayList<>();
        for (Object o : identifiers) {
            ImStore.User mu = store.resolve(String.valueOf(o));
            int res;
            if (mu == null) {
                res = 0;
            } else if (g.members.containsKey(mu.userId)) {
                res = 2;
            } else {
                g.members.put(mu.userId, new Member(mu.userId, "Normal", now()));
                groupNotice(mu.userId, "groupAdd", g);
                res = 1;
            }
            out.add(result(mu == null ? String.valueOf(o) : store.present(mu.userId), res, "result"));
        }
        return out;
    }

    /** Results per user: 0 not a member (or the owner), 1 removed. */
    List<Object> removeMembers(ImStore.User u, String groupId, List<Object> identifiers) {
        Group g = group(groupId);
        if (!manages(member(g, u))) throw new ImError(ImError.NO_PERMISSION, "only the owner or an admin may remove members");
        List<Object> out = new ArrayList<>();
        for (Object o : identifiers) {
            ImStore.User mu = store.resolve(String.valueOf(o));
            Member m = mu == null ? null : g.members.get(mu.userId);
            int res = 0;
            if (m != null && !"Owner".equals(m.role)) {
                g.members.remove(mu.userId);
                groupDeleted(mu.userId, g.id);
                res = 1;
            }
            out.add(result(mu == null ? String.valueOf(o) : store.present(mu.userId), res, "result"));
        }
        return out;
    }

    void modify(ImStore.User u, Map<String, Object> b) {
        Group g = group((String) b.get("groupId"));
        member(g, u);
        if (b.get("groupName") != null) g.name = String.valueOf(b.get("groupName"));
        if (b.get("notification") != null) g.notification = String.valueOf(b.get("notification"));
        if (b.get("introduction") != null) g.introduction = String.valueOf(b.get("introduction"));
        if (b.get("faceUrl") != null) g.faceUrl = String.valueOf(b.get("faceUrl"));
        if (b.get("silenceAll") instanceof Boolean) g.silenceAll = (Boolean) b.get("silenceAll");
        for (String k : g.members.keySet()) groupNotice(k, "groupUpdate", g);
    }

    void changeOwner(ImStore.User u, String groupId, String newOwner) {
        Group g = group(groupId);
        Member me = member(g, u);
        if (!"Owner".equals(me.role)) throw new ImError(ImError.NO_PERMISSION, "only the owner may hand the group on");
        ImStore.User nu = store.user(newOwner);
        Member next = g.members.get(nu.userId);
        if (next == null) throw new ImError(ImError.NO_PERMISSION, newOwner + " is not a member");
        me.role = "Normal";
        next.role = "Owner";
    }

    /** A member sets his own receive option; the owner sets roles. */
    void modifyMember(ImStore.User u, String groupId, String identifier, Object recvOpt, Object role) {
        Group g = group(groupId);
        Member me = member(g, u);
        ImStore.User target = store.user(identifier);
        Member m = g.members.get(target.userId);
        if (m == null) throw new ImError(ImError.NO_PERMISSION, identifier + " is not a member");
        if (recvOpt != null) {
            if (m != me) throw new ImError(ImError.NO_PERMISSION, "a member sets only his own receive option");
            m.recvOpt = String.valueOf(recvOpt);
        }
        if (role != null) {
            if (!"Owner".equals(me.role) || m == me) throw new ImError(ImError.NO_PERMISSION, "only the owner sets roles");
            m.role = String.valueOf(role);
        }
        groupNotice(target.userId, "groupUpdate", g);
    }

    /** Join requests to the groups the user owns or administers, newest first. */
    Map<String, Object> pendencies(ImStore.User u) {
        List<Object> items = new ArrayList<>();
        for (Group g : groups.values()) {
            Member me = g.members.get(u.userId);
            if (me == null || !manages(me)) continue;
            for (Pendency p : g.pendencies) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("groupId", g.id);
                j.put("identifier", store.present(p.applicant));
                j.put("requestMsg", p.reason);
                j.put("addTime", p.time);
                j.put("handled", p.handled);
                j.put("handler", p.handler == null ? null : store.present(p.handler));
                j.put("handleMsg", p.handleReason);
                items.add(j);
            }
        }
        items.sort((a, b) -> Long.compare((Long) ((Map<?, ?>) b).get("addTime"), (Long) ((Map<?, ?>) a).get("addTime")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        data.put("reportTime", u.groupPendencyReportTime);
        return data;
    }

    void handlePendency(ImStore.User u, String groupId, String identifier, boolean accept, String reason) {
        Group g = group(groupId);
        if (!manages(member(g, u))) throw new ImError(ImError.NO_PERMISSION, "only the owner or an admin handles join requests");
        ImStore.User applicant = store.user(identifier);
        for (Pendency p : g.pendencies) {
            if (p.handled == null && p.applicant.equals(applicant.userId)) {
                p.handled = accept ? "Accepted" : "Refused";
                p.handler = u.userId;
                p.handleReason = reason;
                if (accept && !g.members.containsKey(applicant.userId)) {
                    g.members.put(applicant.userId, new Member(applicant.userId, "Normal", now()));
                    groupNotice(applicant.userId, "groupAdd", g);
                }
                return;
            }
        }
        throw new ImError(ImError.INVALID_PARAMETERS, "no open join request of " + identifier);
    }
}
