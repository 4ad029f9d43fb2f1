/*
 * Serves every path under /im/ from one in-memory store, holding the lock on that store for each
 * read and change. A GET of file/<uuid> sends back the stored bytes, or a 404 with no body. Every
 * other request reads its whole body first. A POST to file stores the raw body after the token's
 * session lookup. Any other path parses the body as a JSON object (an empty body counts as an
 * empty object) and dispatches by path. Only login skips the session lookup. Every non-GET answer
 * is HTTP 200 with a code/msg/data envelope. An ImError keeps its own code, while other failures
 * become INVALID_PARAMETERS. The static current field holds the most recently registered store,
 * which sendSystemMessage writes into.
 */
package oaserver.im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM part of the stub server: the server side of the Tencent IM SDK stand-in
 * (stubs/tencent-imsdk), under /im/. State in memory ({@link ImStore}, {@link ImSocial}).
 *
 * <p>Requests are POSTs with a JSON object body; after login each carries the session token in
 * the header {@code X-Im-Token}. Answers are HTTP 200 with the envelope
 * {@code {"code": 0, "msg": "", "data": ...}}; another code is a refusal (see {@link ImError}).
 * Files go up as the raw body of {@code POST /im/file} and come back from {@code GET /im/file/<uuid>}.
 */
public final class ImApi {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static volatile ImStore current;

    private ImApi() {
    }

    /** Serves every path under /im/ for the given users (the seed's user maps). */
    public static void register(HttpServer server, List<Map<String, Object>> users) {
        final ImStore store = new ImStore(users);
        current = store;
        server.createContext("/im/", exchange -> {
            try {
                handle(store, exchange);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                exchange.close();
            }
        });
    }

    /**
     * Puts a text from a system peer (10000-10011: approval, notice, meeting, ...) into a user's
     * conversations, as a new message of the C2C conversation with that peer. toIdentifier is the
     * user's userId or IM identifier. False when no IM server is registered, the peer is no system
     * peer or the user is unknown.
     */
    public static boolean sendSystemMessage(String fromPeer, String toIdentifier, String text) {
        ImStore store = current;
        if (store == null) return false;
        synchronized (store) {
            return store.systemMessage(fromPeer, toIdentifier, text);
        }
    }

    private static void handle(ImStore store, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/im/".length());
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("file/")) {
            byte[] data;
            synchronized (store) {
                data = store.files.get(path.substring("file/".length()));
            }
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String token = ex.getRequestHeaders().getFirst("X-Im-Token");
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (store) {
                if ("file".equals(path)) {
                    store.session(token);
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("uuid", store.putFile(body));
                    f.put("size", body.length);
                    data = f;
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> b = body.length == 0 ? new LinkedHashMap<String, Object>() : JSON.readValue(body, Map.class);
                    data = route(store, path, token, b);
                }
            }
            answer.put("code", 0);
            answer.put("msg", "");
            answer.put("data", data);
        } catch (ImError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            answer.put("data", null);
        } catch (IOException | RuntimeException e) {
            answer.put("code", ImError.INVALID_PARAMETERS);
            answer.put("msg", "bad request: " + e.getMessage());
            answer.put("data", null);
        }
        byte[] out = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object route(ImStore s, String path, String token, Map<String, Object> b) {
        if ("login".equals(path)) return s.login(str(b, "identifier"), (String) b.get("platform"));
        ImStore.User u = s.session(token);
        ImSocial g = s.social;
        switch (path) {
            case "logout":
                s.logout(token);
                return null;
            case "poll":
                return s.poll(u, (int) num(b, "after"));
            case "send":
                return s.send(u, str(b, "convType"), str(b, "peer"), list(b, "elems"));
            case "conversations":
                return s.conversations(u);
            case "conversation/delete":
                s.deleteConversation(u, str(b, "convType"), str(b, "peer"), Boolean.TRUE.equals(b.get("clearMessages")));
                return null;
            case "conversation/clear":
                s.clearMessages(u, str(b, "convType"), str(b, "peer"));
                return null;
            case "history":
                return s.history(u, str(b, "convType"), str(b, "peer"), (int) num(b, "count"), num(b, "beforeSeq"),
                        Boolean.TRUE.equals(b.get("local")));
            case "messages/find":
                return s.find(u, str(b, "convType"), str(b, "peer"), list(b, "seqs"));
            case "read":
                s.setRead(u, str(b, "convType"), str(b, "peer"), num(b, "seq"));
                return null;
            case "unread":
                return s.unread(u, str(b, "convType"), str(b, "peer"));
            case "revoke":
                s.revoke(u, str(b, "convType"), str(b, "peer"), num(b, "seq"));
                return null;
            case "profile/self":
                return s.profile(u);
            case "profile/get":
                return s.profiles(list(b, "identifiers"));
            case "profile/modify":
                s.modifyProfile(u, b);
                return null;
            case "friend/list":
                return g.friendList(u);
            case "friend/profiles":
                return g.friendProfiles(u, list(b, "identifiers"));
            case "friend/add":
                return g.addFriends(u, list(b, "requests"));
            case "friend/response":
                return g.respond(u, str(b, "identifier"), str(b, "type"), (String) b.get("remark"));
            case "friend/delete":
                return g.deleteFriends(u, list(b, "identifiers"), "TIM_FRIEND_DEL_BOTH".equals(b.get("type")));
            case "friend/remark":
                g.remark(u, str(b, "identifier"), (String) b.get("remark"));
                return null;
            case "friend/blacklist/delete":
                return g.deleteBlackList(list(b, "identifiers"));
            case "friend/future":
                return g.futureFriends(u, num(b, "pendencyType"));
            case "friend/pendency/report":
                u.friendPendencyReportTime = num(b, "time");
                return null;
            case "group/create":
                return g.create(u, b);
            case "group/delete":
                g.dissolve(u, str(b, "groupId"));
                return null;
            case "group/quit":
                g.quit(u, str(b, "groupId"));
                return null;
            case "group/apply":
                g.apply(u, str(b, "groupId"), (String) b.get("reason"));
                return null;
            case "group/list":
                return g.groupList(u);
            case "group/info":
                return g.details(u, b.get("groupIds") == null ? null : list(b, "groupIds"));
            case "group/search":
                return g.search(u, (String) b.get("name"), (int) num(b, "pageIndex"), (int) num(b, "pageSize"));
            case "group/members":
                return g.members(u, str(b, "groupId"), (String) b.get("roleFilter"),
                        b.get("identifiers") == null ? null : list(b, "identifiers"));
            case "group/self":
                return g.self(u, str(b, "groupId"));
            case "group/invite":
                return g.invite(u, str(b, "groupId"), list(b, "identifiers"));
            case "group/members/delete":
                return g.removeMembers(u, str(b, "groupId"), list(b, "identifiers"));
            case "group/modify":
                g.modify(u, b);
                return null;
            case "group/owner":
                g.changeOwner(u, str(b, "groupId"), str(b, "newOwner"));
                return null;
            case "group/member/modify":
                g.modifyMember(u, str(b, "groupId"), str(b, "identifier"), b.get("recvOpt"), b.get("role"));
                return null;
            case "group/pendency":
                return g.pendencies(u);
            case "group/pendency/report":
                u.groupPendencyReportTime = num(b, "time");
                return null;
            case "group/pendency/handle":
                g.handlePendency(u, str(b, "groupId"), str(b, "identifier"), Boolean.TRUE.equals(b.get("accept")),
                        (String) b.get("reason"));
                return null;
            case "push/token":
                u.push.put("token", b.get("token"));
                u.push.put("businessId", b.get("businessId"));
                return null;
            case "push/settings":
                u.push.put("enabled", b.get("enabled"));
                return null;
            default:
                throw new ImError(ImError.INVALID_PARAMETERS, "no such IM call: /im/" + path);
        }
    }

    private static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v == null) throw new ImError(ImError.INVALID_PARAMETERS, "missing " + key);
        return String.valueOf(v);
    }

    private static long num(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v == null) return new ArrayList<>();
        if (!(v instanceof List)) throw new ImError(ImError.INVALID_PARAMETERS, key + " is not a list");
        return (List<Object>) v;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
