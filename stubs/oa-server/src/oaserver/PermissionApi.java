package oaserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared access check (COMMON_PERMISSION_URL): may the session's user open the page or
 * function named by the uri parameter ("/view/...")? The grants come from seed-permissions.json
 * beside seed.json: each grant names a uri and the userIds that may use it. The answer's data is
 * the text "true" or "false".
 */
final class PermissionApi {

    static final String CHECK = "/base/authoriza/permission/check.htm";

    /** uri to the userIds granted it. */
    private final Map<String, List<String>> grants = new LinkedHashMap<>();

    PermissionApi() {
        Map<?, ?> root = (Map<?, ?>) readSeed(seedFile("seed-permissions.json"));
        for (Object g : (List<?>) root.get("grants")) {
            Map<?, ?> grant = (Map<?, ?>) g;
            List<String> users = new ArrayList<>();
            for (Object id : (List<?>) grant.get("userIds")) {
                users.add(String.valueOf(id));
            }
            grants.put(String.valueOf(grant.get("uri")), users);
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(CHECK, c -> c.ok(String.valueOf(allows(c.user(), c.param("uri")))));
    }

    /** Whether the user is granted the uri. */
    boolean allows(Map<String, Object> user, String uri) {
        List<String> users = uri == null ? null : grants.get(uri);
        return users != null && user != null && users.contains(String.valueOf(user.get("userId")));
    }

    /** A seed file of an area: beside seed.json (the system property oaserver.seed or the default). */
    static File seedFile(String name) {
        File seed = new File(System.getProperty("oaserver.seed", "stubs/oa-server/seed.json"));
        File dir = seed.getAbsoluteFile().getParentFile();
        return new File(dir, name);
    }

    static Object readSeed(File file) {
        try {
            return State.readJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the seed file " + file.getAbsolutePath(), e);
        }
    }
}
