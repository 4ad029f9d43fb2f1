package oaserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Who may use which resource uri (the "/view/..." values the app sends to COMMON_PERMISSION_URL),
 * from seed-permission.json: {"permissions": {uri: [userId, ...]}}. A uri the seed does not list
 * is granted to nobody.
 */
final class Permissions {

    private final Map<String, List<String>> grants = new LinkedHashMap<>();

    private Permissions() {
    }

    static Permissions load() {
        Permissions permissions = new Permissions();
        Object table = AreaKit.seed("permission").get("permissions");
        if (table instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) table).entrySet()) {
                List<String> users = new ArrayList<>();
                if (e.getValue() instanceof List) {
                    for (Object id : (List<?>) e.getValue()) {
                        users.add(String.valueOf(id));
                    }
                }
                permissions.grants.put(String.valueOf(e.getKey()), users);
            }
        }
        return permissions;
    }

    boolean has(String userId, String uri) {
        List<String> users = uri == null ? null : grants.get(uri.trim());
        return users != null && users.contains(userId);
    }
}
