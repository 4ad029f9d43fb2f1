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
 * and change), the sessions of logged-in users, and the permission rules that every area checks.
 * The areas' own seed files (seed-&lt;area&gt;.json) sit beside seed.json and are read with
 * {@link #areaSeed}.
 */
final class State {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> seed;
    /** The folder of seed.json, where the areas' seed files are. */
    private final File seedDir;
    /** JSESSIONID to userId. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The rules of COMMON_PERMISSION_URL (seed-permission.json), which the areas check too. */
    private final Permissions permissions;

    private State(Map<String, Object> seed, File seedDir) {
        this.seed = seed;
        this.seedDir = seedDir;
        this.permissions = new Permissions(areaSeed("seed-permission.json"));
    }

    static State load(String seedPath) {
        File file = new File(seedPath).getAbsoluteFile();
        return new State(readSeedFile(file), file.getParentFile());
    }

    /** An area's seed file (e.g. "seed-email.json"), beside seed.json. */
    File seedFile(String name) {
        return new File(seedDir, name);
    }

    /** The JSON object of an area's seed file beside seed.json. */
    Map<String, Object> areaSeed(String name) {
        return readSeedFile(seedFile(name));
    }

    static Map<String, Object> readSeedFile(File file) {
        try {
            return MAPPER.readValue(file, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the seed file " + file.getAbsolutePath(), e);
        }
    }

    Permissions permissions() {
        return permissions;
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

    /** One more than the largest numeric value of the key in the list. */
    String nextId(List<Map<String, Object>> list, String key) {
        long max = 0;
        synchronized (list) {
            for (Map<String, Object> item : list) {
                try {
                    max = Math.max(max, Long.parseLong(String.valueOf(item.get(key))));
                } catch (NumberFormatException ignored) {
                    // not a number: not counted
                }
            }
        }
        return String.valueOf(max + 1);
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
