package oaserver;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data, in memory: the seed file's objects as Jackson maps (which the areas read
 * and change), and the sessions of logged-in users.
 */
final class State {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> seed;
    /** JSESSIONID to userId. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The rules of COMMON_PERMISSION_URL, which the areas add to. */
    private final Permissions permissions = new Permissions();

    private State(Map<String, Object> seed) {
        this.seed = seed;
    }

    static State load(String seedPath) {
        try {
            Map<String, Object> seed = MAPPER.readValue(new File(seedPath), new TypeReference<Map<String, Object>>() {
            });
            return new State(seed);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the seed file " + new File(seedPath).getAbsolutePath(), e);
        }
    }

    static Object readJson(String text) {
        try {
            return MAPPER.readValue(text, Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + e.getMessage(), e);
        }
    }

    static String writeJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed's "users" array; the IM part is given the same maps. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> users() {
        return (List<Map<String, Object>>) seed.get("users");
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> departments() {
        return (List<Map<String, Object>>) seed.get("departments");
    }

    Permissions permissions() {
        return permissions;
    }

    Map<String, Object> userById(String userId) {
        return find(users(), "userId", userId);
    }

    Map<String, Object> department(String deptId) {
        return find(departments(), "deptId", deptId);
    }

    /** The user whose userCode, or else whose mobile, is the given login name. */
    Map<String, Object> userByLoginName(String name) {
        Map<String, Object> user = find(users(), "userCode", name);
        return user != null ? user : find(users(), "mobile", name);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        if (value == null) {
            return null;
        }
        synchronized (list) {
            for (Map<String, Object> item : list) {
                if (value.equals(String.valueOf(item.get(key)))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Starts a session for the user and returns its JSESSIONID. */
    String newSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, userId);
        return id;
    }

    Map<String, Object> sessionUser(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        String userId = sessions.get(sessionId);
        return userId == null ? null : userById(userId);
    }

    /** A list value of a map, created empty when absent. */
    @SuppressWarnings("unchecked")
    static List<Object> listOf(Map<String, Object> map, String key) {
        synchronized (map) {
            Object value = map.get(key);
            if (!(value instanceof List)) {
                value = new ArrayList<>();
                map.put(key, value);
            }
            return (List<Object>) value;
        }
    }
}
