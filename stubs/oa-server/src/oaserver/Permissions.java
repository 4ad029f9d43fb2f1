package oaserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * COMMON_PERMISSION_URL: whether the session's user may use a resource, named by the uri
 * parameter (e.g. "/view/oa/meeting/add"). The answer's data is the string "true" or "false".
 * Each area adds the rule for its own uris with {@link #grant}; a uri no area knows is refused.
 */
final class Permissions {

    static final String CHECK = "/base/authoriza/permission/check.htm";

    /** uri to the rule that decides it for a user (the seed's user map). */
    private final Map<String, Predicate<Map<String, Object>>> rules = new ConcurrentHashMap<>();

    /** Adds the rule for a uri; a uri gets one rule only. */
    void grant(String uri, Predicate<Map<String, Object>> rule) {
        if (rules.putIfAbsent(uri, rule) != null) {
            throw new IllegalStateException("permission rule added twice: " + uri);
        }
    }

    boolean allows(Map<String, Object> user, String uri) {
        Predicate<Map<String, Object>> rule = uri == null ? null : rules.get(uri);
        return user != null && rule != null && rule.test(user);
    }

    void register(Routes routes) {
        routes.addLoggedIn(CHECK, this::check);
    }

    private void check(Call c) throws IOException {
        c.ok(String.valueOf(allows(c.user(), c.param("uri"))));
    }
}
