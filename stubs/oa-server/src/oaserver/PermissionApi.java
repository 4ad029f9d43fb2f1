package oaserver;

/**
 * COMMON_PERMISSION_URL (msgId, uri): data "true" when the session's user holds the resource uri,
 * else "false" (grants in seed-permission.json).
 */
final class PermissionApi {

    static final String CHECK = "/base/authoriza/permission/check.htm";

    private final Permissions permissions = Permissions.load();

    PermissionApi(State state) {
    }

    void register(Routes routes) {
        routes.addLoggedIn(CHECK, c -> c.ok(String.valueOf(permissions.has(AreaKit.userId(c.user()), c.param("uri")))));
    }
}
