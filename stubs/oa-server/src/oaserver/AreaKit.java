package oaserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the areas of cloud disk, notices, daily logs, tasks, archives and profile share: times,
 * users and departments, paging, forms with repeated names, and the small web pages the app opens
 * in its WebView. (Their seed files, seed-&lt;area&gt;.json beside seed.json, come from
 * {@link State#areaSeed}.)
 */
final class AreaKit {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String MINUTE = "yyyy-MM-dd HH:mm";
    static final String DAY = "yyyy-MM-dd";

    private AreaKit() {
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ---- times ----

    static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String now(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    /** Millis of a seed time in one of the patterns TIME, MINUTE or DAY; -1 when it is none. */
    static long parse(String text) {
        if (empty(text)) {
            return -1;
        }
        for (String pattern : new String[]{TIME, MINUTE, DAY}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (text.trim().length() == pattern.length()) {
                    return format.parse(text.trim()).getTime();
                }
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return -1;
    }

    // ---- users and departments ----

    static String userName(State state, String userId) {
        Map<String, Object> user = state.userById(userId);
        return user == null ? "" : str(user.get("userName"));
    }

    static String userId(Map<String, Object> user) {
        return str(user.get("userId"));
    }

    /** The user's department and every department above it, the company last. */
    static List<String> deptChain(State state, String deptId) {
        List<String> chain = new ArrayList<>();
        String id = deptId;
        while (!empty(id) && !"0".equals(id) && !chain.contains(id)) {
            Map<String, Object> dept = state.department(id);
            if (dept == null) {
                break;
            }
            chain.add(id);
            id = str(dept.get("deptParent"));
        }
        return chain;
    }

    static List<String> deptChainOf(State state, Map<String, Object> user) {
        return deptChain(state, str(user.get("deptId")));
    }

    /** Users of the department or of a department below it. */
    static List<Map<String, Object>> usersUnder(State state, String deptId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> user : state.users()) {
            if (deptChainOf(state, user).contains(deptId)) {
                result.add(user);
            }
        }
        return result;
    }

    static String deptName(State state, String deptId) {
        Map<String, Object> dept = state.department(deptId);
        return dept == null ? "" : str(dept.get("deptName"));
    }

    /** Ids of a comma-joined list, without blanks. */
    static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    // ---- paging ----

    static int intParam(Call c, String name, int fallback) {
        try {
            return Integer.parseInt(c.param(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** {"rows", "total"}: the page pageNo (from 1) of pageSize rows, or all rows without pageSize. */
    static Map<String, Object> page(Call c, List<?> rows) {
        int pageSize = intParam(c, "pageSize", 0);
        int pageNo = Math.max(1, intParam(c, "pageNo", 1));
        List<?> shown = rows;
        if (pageSize > 0) {
            int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
            shown = rows.subList(from, Math.min(rows.size(), from + pageSize));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("rows", new ArrayList<>(shown));
        page.put("total", rows.size());
        return page;
    }

    // ---- forms of the web pages ----

    /** Every value of each name of a form body and the query string (checkboxes repeat a name). */
    static Map<String, List<String>> formValues(Call c) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        String type = c.requestHeader("Content-Type");
        addForm(values, rawQuery(c));
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            addForm(values, new String(c.body(), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String rawQuery(Call c) {
        String query = c.rawQuery();
        return query == null ? "" : query;
    }

    private static void addForm(Map<String, List<String>> into, String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    // ---- web pages ----

    static String esc(Object value) {
        String text = str(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Sends a small HTML page; body is HTML already. */
    static void page(Call c, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333}table{border-collapse:collapse;width:100%}"
                + "td,th{border:1px solid #ddd;padding:4px;text-align:left}.msg{color:#c00}label{display:block}"
                + "input[type=text],textarea,select{width:100%;box-sizing:border-box}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        c.html(html);
    }

    /** The page for a web page asked for without a logged-in session. */
    static void loginPage(Call c) throws IOException {
        page(c, "未登录", "<p class=\"msg\">未登录或登录已过期，请重新登录。</p>");
    }

    /** Checkboxes of every user but the given one, named name. */
    static String userCheckboxes(State state, String name, String exceptUserId) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> user : state.users()) {
            String id = userId(user);
            if (id.equals(exceptUserId)) {
                continue;
            }
            sb.append("<label><input type=\"checkbox\" name=\"").append(esc(name)).append("\" value=\"").append(esc(id))
                    .append("\">").append(esc(user.get("userName"))).append("（")
                    .append(esc(deptName(state, str(user.get("deptId"))))).append("）</label>");
        }
        return sb.toString();
    }
}
