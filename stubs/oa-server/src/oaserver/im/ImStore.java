/*
 * Keeps the stub IM server's state in memory and turns it into the maps its replies carry. A send
 * goes through post, which stamps the message with the next value of one counter shared by every
 * conversation. It appends the message to the group's list or to the C2C list for the sorted user
 * pair. It then marks the conversation shown for each party: the sender's read mark moves up to
 * the message, while every other receiver gets an inbox entry. Poll renders inbox entries from an
 * index onward for the viewer and records how far it has handed them out, and login reports that
 * point as inboxSeq. A login on a platform moves the user's older tokens on that platform into
 * kicked, and session checks kicked before it checks whether the token is live. Unread counts and
 * the conversation list both start past the later of the read and cleared marks, and unread also
 * skips revoked and own messages.
 */
package oaserver.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stub IM server (the server side of the Tencent IM SDK stand-in): the state in
 * memory. Users and their IM identifiers, sessions, messages and each user's conversations
 * (shown, read and cleared marks), uploaded files, and the inbox each user's poll reads.
 * Friends and groups live in {@link ImSocial}. Callers hold the store's lock.
 *
 * <p>A user's inbox collects what reaches him; his polls hand it out, and what arrived while he
 * was logged out goes out at his next login.
 *
 * <p>Users are kept under their OA userId. The app logs into IM, and names its peers, as userId
 * plus its txType; the seed may give a user's "txType", otherwise the suffix is learnt from the
 * first login that carries one. A bare userId is accepted too. The system peers 10000-10011 are
 * senders of reminders, not users.
 */
final class ImStore {

    static final String C2C = "C2C";
    static final String GROUP = "Group";

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** token → the platform a session logged in on (a login without one is on none) */
    final Map<String, String> platforms = new HashMap<>();
    /** Sessions that a login of the same user on the same platform ended: they are forced offline. */
    final Set<String> kicked = new HashSet<>();
    final Map<String, List<Msg>> c2c = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final ImSocial social = new ImSocial(this);
    /** The suffix the app appends to userIds (its txType), for users the seed gives none. */
    String learntSuffix = "";
    long lastSeq;

    ImStore(List<Map<String, Object>> seedUsers) {
        for (Map<String, Object> m : seedUsers) {
            Object id = m.get("userId");
            if (id == null) continue;
            Object txType = m.get("txType");
            Object name = m.get("userName");
            User u = new User(String.valueOf(id), txType == null ? null : String.valueOf(txType));
            u.nickName = name == null ? u.userId : String.valueOf(name);
            users.put(u.userId, u);
        }
    }

    // ------------------------------------------------------------------ model

    static final class User {
        final String userId;
        final String txType;
        String nickName;
        String faceUrl = "";
        String allowType = "TIM_FRIEND_NEED_CONFIRM";
        String gender = "Unknown";
        long birthday;
        String location = "";
        String selfSignature = "";
        /** friend's key → remark */
        final Map<String, String> friends = new LinkedHashMap<>();
        long friendPendencyReportTime;
        long groupPendencyReportTime;
        final List<Entry> inbox = new ArrayList<>();
        /** How much of the inbox a poll has handed out; a new login starts there. */
        int delivered;
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final Map<String, Object> push = new HashMap<>();

        User(String userId, String txType) {
            this.userId = userId;
            this.txType = txType;
        }
    }

    /** One user's view of a conversation. */
    static final class Conv {
        final String type;
        final String peerKey;
        long readSeq;
        long clearedSeq;
        boolean shown;

        Conv(String type, String peerKey) {
            this.type = type;
            this.peerKey = peerKey;
        }
    }

    static final class Msg {
        final long seq;
        final long rand;
        final long time;
        final String senderKey;
        final String type;
        /** the receiver's key (C2C) or the group id */
        final String toKey;
        final List<Object> elems;
        boolean revoked;

        Msg(long seq, long rand, long time, String senderKey, String type, String toKey, List<Object> elems) {
            this.seq = seq;
            this.rand = rand;
            this.time = time;
            this.senderKey = senderKey;
            this.type = type;
            this.toKey = toKey;
            this.elems = elems;
        }
    }

    /**
     * What a user's poll hands out: a new message, the revocation of one, or a change to his
     * friends or groups (kind friendAdd, friendDel, groupAdd, groupUpdate, groupDelete, with data).
     */
    static final class Entry {
        final Msg msg;
        final boolean revoke;
        final String kind;
        final Map<String, Object> data;

        Entry(Msg msg, boolean revoke) {
            this.msg = msg;
            this.revoke = revoke;
            this.kind = null;
            this.data = null;
        }

        Entry(String kind, Map<String, Object> data) {
            this.msg = null;
            this.revoke = false;
            this.kind = kind;
            this.data = data;
        }
    }

    // ------------------------------------------------------------------ identifiers

    static boolean isSystemPeer(String id) {
        if (id == null || id.length() != 5) return false;
        try {
            int n = Integer.parseInt(id);
            return n >= 10000 && n <= 10011;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The IM identifier of a user key (or a system peer), as the app names it. */
    String present(String key) {
        User u = users.get(key);
        if (u == null) return key;
        return u.userId + (u.txType != null ? u.txType : learntSuffix);
    }

    /** The user an identifier names: its IM identifier, the bare userId, or userId plus a suffix. */
    User resolve(String identifier) {
        if (identifier == null || identifier.isEmpty()) return null;
        User bare = users.get(identifier);
        if (bare != null) return bare;
        User best = null;
        for (User u : users.values()) {
            if (identifier.equals(present(u.userId))) return u;
            if (identifier.length() > u.userId.length() && identifier.startsWith(u.userId)
                    && !Character.isDigit(identifier.charAt(u.userId.length()))
                    && (best == null || u.userId.length() > best.userId.length())) {
                best = u;
            }
        }
        return best;
    }

    User user(String identifier) {
        User u = resolve(identifier);
        if (u == null) throw new ImError(ImError.INVALID_RECEIVER, "no such user: " + identifier);
        return u;
    }

    /** The key of a C2C peer: a user's key or a system peer. */
    String peerKey(String identifier) {
        if (isSystemPeer(identifier) && resolve(identifier) == null) return identifier;
        return user(identifier).userId;
    }

    // ------------------------------------------------------------------ sessions

    /** A new session; one on a platform (e.g. Android) ends the user's other sessions on that platform. */
    Map<String, Object> login(String identifier, String platform) {
        User u = resolve(identifier);
        if (u == null) throw new ImError(ImError.UNKNOWN_IDENTIFIER, "identifier not registered: " + identifier);
        if (u.txType == null && identifier.length() > u.userId.length()) {
            learntSuffix = identifier.substring(u.userId.length());
        }
        if (platform != null) {
            for (String other : new ArrayList<>(sessions.keySet())) {
                if (u.userId.equals(sessions.get(other)) && platform.equals(platforms.get(other))) {
                    logout(other);
                    kicked.add(other);
                }
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.userId);
        platforms.put(token, platform);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("identifier", present(u.userId));
        data.put("inboxSeq", u.delivered);
        return data;
    }

    User session(String token) {
        if (kicked.contains(token)) throw new ImError(ImError.KICKED_OFFLINE, "logged in on another device");
        String key = token == null ? null : sessions.get(token);
        if (key == null) throw new ImError(ImError.NOT_LOGGED_IN, "not logged in");
        return users.get(key);
    }

    void logout(String token) {
        sessions.remove(token);
        platforms.remove(token);
    }

    Map<String, Object> poll(User u, int after) {
        List<Object> entries = new ArrayList<>();
        for (int i = Math.max(0, after); i < u.inbox.size(); i++) {
            Entry e = u.inbox.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            if (e.kind != null) {
                m.put("kind", e.kind);
                m.put("data", e.data);
            } else if (e.revoke) {
                m.put("kind", "revoke");
                m.put("locator", locator(e.msg, u.userId));
            } else {
                m.put("kind", "message");
                m.put("message", render(e.msg, u.userId));
            }
            entries.add(m);
        }
        u.delivered = Math.max(u.delivered, u.inbox.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("seq", u.inbox.size());
        data.put("entries", entries);
        return data;
    }

    /** Tells the user, at his next poll, of a change to his friends or groups. */
    void notice(User u, String kind, String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        u.inbox.add(new Entry(kind, data));
    }

    // ------------------------------------------------------------------ messages

    static String pair(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    Conv conv(User u, String type, String peerKey) {
        String k = type + "/" + peerKey;
        Conv c = u.convs.get(k);
        if (c == null) {
            c = new Conv(type, peerKey);
            u.convs.put(k, c);
        }
        return c;
    }

    /** The peer key of a conversation the user names: a user or system peer (C2C) or a group id. */
    String convPeer(String type, String peer) {
        if (GROUP.equals(type)) {
            if (peer == null || peer.isEmpty()) throw new ImError(ImError.INVALID_PARAMETERS, "no group id");
            return peer;
        }
        if (!C2C.equals(type)) throw new ImError(ImError.INVALID_PARAMETERS, "conversation type: " + type);
        return peerKey(peer);
    }

    List<Msg> messages(User viewer, String type, String peerKey) {
        if (GROUP.equals(type)) {
            ImSocial.Group g = social.groups.get(peerKey);
            return g == null ? Collections.<Msg>emptyList() : g.messages;
        }
        List<Msg> list = c2c.get(pair(viewer.userId, peerKey));
        return list == null ? Collections.<Msg>emptyList() : list;
    }

    Map<String, Object> render(Msg m, String viewerKey) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("msgId", String.valueOf(m.seq));
        j.put("seq", m.seq);
        j.put("rand", m.rand);
        j.put("time", m.time);
        j.put("sender", present(m.senderKey));
        j.put("convType", m.type);
        j.put("peer", viewPeer(m, viewerKey));
        j.put("recvFlag", recvFlag(m, viewerKey));
        j.put("revoked", m.revoked);
        j.put("elems", m.elems);
        return j;
    }

    Map<String, Object> locator(Msg m, String viewerKey) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("convType", m.type);
        j.put("peer", viewPeer(m, viewerKey));
        j.put("seq", m.seq);
        j.put("rand", m.rand);
        j.put("time", m.time);
        j.put("self", m.senderKey.equals(viewerKey));
        return j;
    }

    private String viewPeer(Msg m, String viewerKey) {
        if (GROUP.equals(m.type)) return m.toKey;
        return present(m.senderKey.equals(viewerKey) ? m.toKey : m.senderKey);
    }

    private String recvFlag(Msg m, String viewerKey) {
        if (GROUP.equals(m.type)) {
            ImSocial.Group g = social.groups.get(m.toKey);
            ImSocial.Member mem = g == null ? null : g.members.get(viewerKey);
            if (mem != null) return mem.recvOpt;
        }
        return "ReceiveAndNotify";
    }

    /** Sends a message from a user; answers the message as the sender sees it. */
    Map<String, Object> send(User from, String type, String peer, List<Object> elems) {
        if (elems == null || elems.isEmpty()) throw new ImError(ImError.INVALID_PARAMETERS, "message without elements");
        checkFiles(elems);
        Msg m;
        if (GROUP.equals(type)) {
            ImSocial.Group g = social.group(peer);
            ImSocial.Member mem = g.members.get(from.userId);
            if (mem == null) throw new ImError(ImError.NO_PERMISSION, "not a member of " + peer);
            if (g.silenceAll && "Normal".equals(mem.role)) throw new ImError(ImError.MUTED, "the group is muted");
            m = post(from.userId, GROUP, g.id, elems);
        } else if (C2C.equals(type)) {
            User to = resolve(peer);
            if (to == null) throw new ImError(ImError.INVALID_RECEIVER, "receiver is not a user: " + peer);
            m = post(from.userId, C2C, to.userId, elems);
        } else {
            throw new ImError(ImError.INVALID_PARAMETERS, "conversation type: " + type);
        }
        return render(m, from.userId);
    }

    private void checkFiles(List<Object> elems) {
        for (Object o : elems) {
            if (!(o instanceof Map)) throw new ImError(ImError.INVALID_PARAMETERS, "bad element");
            Map<?, ?> e = (Map<?, ?>) o;
            checkFile(e.get("uuid"));
            if (e.get("video") instanceof Map) checkFile(((Map<?, ?>) e.get("video")).get("uuid"));
            if (e.get("cover") instanceof Map) checkFile(((Map<?, ?>) e.get("cover")).get("uuid"));
        }
    }

    private void checkFile(Object uuid) {
        if (uuid != null && !files.containsKey(String.valueOf(uuid))) {
            throw new ImError(ImError.INVALID_PARAMETERS, "no uploaded file " + uuid);
        }
    }

    /** Stores a message and hands it to the receivers' inboxes and conversations. */
    Msg post(String senderKey, String type, String toKey, List<Object> elems) {
        Msg m = new Msg(++lastSeq, (long) (Math.random() * Integer.MAX_VALUE), System.currentTimeMillis() / 1000,
                senderKey, type, toKey, elems);
        User sender = users.get(senderKey);
        if (GROUP.equals(type)) {
            ImSocial.Group g = social.groups.get(toKey);
            g.messages.add(m);
            for (String key : g.members.keySet()) {
                deliver(users.get(key), GROUP, toKey, m, key.equals(senderKey));
            }
        } else {
            List<Msg> list = c2c.get(pair(senderKey, toKey));
            if (list == null) {
                list = new ArrayList<>();
                c2c.put(pair(senderKey, toKey), list);
            }
            list.add(m);
            if (sender != null && !senderKey.equals(toKey)) deliver(sender, C2C, toKey, m, true);
            deliver(users.get(toKey), C2C, senderKey, m, senderKey.equals(toKey));
        }
        return m;
    }

    private void deliver(User u, String type, String peerKey, Msg m, boolean own) {
        Conv c = conv(u, type, peerKey);
        c.shown = true;
        if (own) {
            c.readSeq = Math.max(c.readSeq, m.seq);
        } else {
            u.inbox.add(new Entry(m, false));
        }
    }

    /** A text from a system peer (10000-10011) to a user. */
    boolean systemMessage(String fromPeer, String toIdentifier, String text) {
        User to = resolve(toIdentifier);
        if (to == null || !isSystemPeer(fromPeer)) return false;
        Map<String, Object> elem = new LinkedHashMap<>();
        elem.put("type", "Text");
        elem.put("text", text);
        List<Object> elems = new ArrayList<>();
        elems.add(elem);
        post(fromPeer, C2C, to.userId, elems);
        return true;
    }

    long unread(User u, Conv c) {
        long mark = Math.max(c.readSeq, c.clearedSeq);
        long n = 0;
        for (Msg m : messages(u, c.type, c.peerKey)) {
            if (m.seq > mark && !m.revoked && !m.senderKey.equals(u.userId)) n++;
        }
        return n;
    }

    List<Object> conversations(User u) {
        List<Conv> shown = new ArrayList<>();
        for (Conv c : u.convs.values()) {
            if (c.shown) shown.add(c);
        }
        final Map<Conv, Msg> last = new HashMap<>();
        for (Conv c : shown) {
            List<Msg> list = messages(u, c.type, c.peerKey);
            Msg m = list.isEmpty() ? null : list.get(list.size() - 1);
            if (m != null && m.seq > c.clearedSeq) last.put(c, m);
        }
        shown.sort((a, b) -> Long.compare(last.containsKey(b) ? last.get(b).seq : 0, last.containsKey(a) ? last.get(a).seq : 0));
        List<Object> out = new ArrayList<>();
        for (Conv c : shown) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("type", c.type);
            j.put("peer", C2C.equals(c.type) ? present(c.peerKey) : c.peerKey);
            j.put("unread", unread(u, c));
            j.put("lastMessage", last.containsKey(c) ? render(last.get(c), u.userId) : null);
            out.add(j);
        }
        return out;
    }

    /** Up to count messages before beforeSeq (0: from the newest), newest first. */
    List<Object> history(User u, String type, String peer, int count, long beforeSeq, boolean local) {
        String key = convPeer(type, peer);
        Conv c = u.convs.get(type + "/" + key);
        long cleared = local && c != null ? c.clearedSeq : 0;
        List<Object> out = new ArrayList<>();
        List<Msg> list = messages(u, type, key);
        for (int i = list.size() - 1; i >= 0 && out.size() < count; i--) {
            Msg m = list.get(i);
            if (m.seq <= cleared) break;
            if (beforeSeq > 0 && m.seq >= beforeSeq) continue;
            out.add(render(m, u.userId));
        }
        return out;
    }

    List<Object> find(User u, String type, String peer, List<Object> seqs) {
        String key = convPeer(type, peer);
        List<Object> out = new ArrayList<>();
        for (Msg m : messages(u, type, key)) {
            for (Object s : seqs) {
                if (s instanceof Number && ((Number) s).longValue() == m.seq) out.add(render(m, u.userId));
            }
        }
        return out;
    }

    void setRead(User u, String type, String peer, long seq) {
        String key = convPeer(type, peer);
        Conv c = conv(u, type, key);
        if (seq <= 0) {
            List<Msg> list = messages(u, type, key);
            seq = list.isEmpty() ? 0 : list.get(list.size() - 1).seq;
        }
        c.readSeq = Math.max(c.readSeq, seq);
    }

    long unread(User u, String type, String peer) {
        String key = convPeer(type, peer);
        Conv c = u.convs.get(type + "/" + key);
        return c == null ? 0 : unread(u, c);
    }

    /** Takes the conversation off the list; with clear, its messages go too (for this user). */
    void deleteConversation(User u, String type, String peer, boolean clear) {
        String key = convPeer(type, peer);
        Conv c = u.convs.get(type + "/" + key);
        if (c == null) return;
        c.shown = false;
        if (clear) clear(u, c);
    }

    void clearMessages(User u, String type, String peer) {
        String key = convPeer(type, peer);
        clear(u, conv(u, type, key));
    }

    private void clear(User u, Conv c) {
        List<Msg> list = messages(u, c.type, c.peerKey);
        if (!list.isEmpty()) c.clearedSeq = list.get(list.size() - 1).seq;
    }

    void revoke(User u, String type, String peer, long seq) {
        String key = convPeer(type, peer);
        for (Msg m : messages(u, type, key)) {
            if (m.seq != seq) continue;
            if (!m.senderKey.equals(u.userId)) throw new ImError(ImError.NO_PERMISSION, "only the sender may revoke a message");
            m.revoked = true;
            if (GROUP.equals(type)) {
                ImSocial.Group g = social.groups.get(key);
                for (String k : g.members.keySet()) {
                    if (!k.equals(u.userId)) users.get(k).inbox.add(new Entry(m, true));
                }
            } else if (users.containsKey(m.toKey) && !m.toKey.equals(u.userId)) {
                users.get(m.toKey).inbox.add(new Entry(m, true));
            }
            return;
        }
        throw new ImError(ImError.MESSAGE_NOT_FOUND, "no message " + seq + " in this conversation");
    }

    // ------------------------------------------------------------------ files

    String putFile(byte[] data) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        files.put(uuid, data);
        return uuid;
    }

    // ------------------------------------------------------------------ profiles

    Map<String, Object> profile(User u) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("identifier", present(u.userId));
        j.put("nickName", u.nickName);
        j.put("faceUrl", u.faceUrl);
        j.put("allowType", u.allowType);
        j.put("gender", u.gender);
        j.put("birthday", u.birthday);
        j.put("location", u.location);
        j.put("selfSignature", u.selfSignature);
        return j;
    }

    List<Object> profiles(List<Object> identifiers) {
        List<Object> out = new ArrayList<>();
        for (Object id : identifiers) {
            User u = resolve(String.valueOf(id));
            if (u != null) out.add(profile(u));
        }
        return out;
    }

    void modifyProfile(User u, Map<String, Object> b) {
        if (b.get("nickName") != null) u.nickName = String.valueOf(b.get("nickName"));
        if (b.get("faceUrl") != null) u.faceUrl = String.valueOf(b.get("faceUrl"));
        if (b.get("allowType") != null) u.allowType = String.valueOf(b.get("allowType"));
        if (b.get("gender") != null) u.gender = String.valueOf(b.get("gender"));
        if (b.get("birthday") instanceof Number) u.birthday = ((Number) b.get("birthday")).longValue();
        if (b.get("location") != null) u.location = String.valueOf(b.get("location"));
        if (b.get("selfSignature") != null) u.selfSignature = String.valueOf(b.get("selfSignature"));
    }
}
