package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * COMMON_PERMISSION_URL and the rules behind it: which users may use a resource, named by its uri
 * ("/view/..." values the app sends: the company attendance statistics, the daily report table,
 * the department archives, creating meetings and calendar items, approving meetings). The rules
 * come from seed-permission.json beside seed.json ({"grants": [{"uri", "userIds", "what"}]}); State
 * holds the one instance, registered once in OaServer, and the areas check the same rules on the
 * server side (AttendanceApi, DailyApi, ArchivesApi, MeetingApi, CalendarApi). A uri no grant
 * names is allowed to nobody.
 */
final class Permissions {

    static final String CHECK = "/base/authoriza/permission/check.htm";

    static final String ATTENDANCE_COMPANY = "/view/quarter/attendanceStatistics/attendCompanyList";
    static final String DAILY_RECORD_TABLE = "/view/oa/daily/recordTable";
    static final String ARCHIVES_DEPARTMENT = "/view/oa/archives/department";
    static final String MEETING_ADD = "/view/oa/meeting/add";
    static final String MEETING_APPROVAL = "/view/oa/meeting/approval";

    /** uri to the userIds granted it. */
    private final Map<String, List<String>> grants = new LinkedHashMap<>();

    Permissions(Map<String, Object> seed) {
        Object list = seed.get("grants");
        if (list instanceof List) {
            for (Object g : (List<?>) list) {
                Map<?, ?> grant = (Map<?, ?>) g;
                List<String> users = new ArrayList<>();
                for (Object id : (List<?>) grant.get("userIds")) {
                    users.add(String.valueOf(id));
                }
                grants.put(String.valueOf(grant.get("uri")).trim(), Collections.unmodifiableList(users));
            }
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(CHECK, this::check);
    }

    /** data: the string "true" or "false" for the session's user and the uri parameter. */
    private void check(Call c) throws IOException {
        c.ok(String.valueOf(allows(String.valueOf(c.user().get("userId")), c.param("uri"))));
    }

    /** Whether the user (by userId) is granted the uri. */
    boolean allows(String userId, String uri) {
        return holders(uri).contains(userId);
    }

    /** The userIds granted the uri (none for an unknown uri). */
    List<String> holders(String uri) {
        List<String> users = uri == null ? null : grants.get(uri.trim());
        return users == null ? Collections.emptyList() : users;
    }
}
