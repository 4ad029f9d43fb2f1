package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Daily logs: the forms (日报, 周报, ... from seed-daily.json), the logs written with them
 * (through the web form the app opens, or ADDMOBILEDAILY), the sent and received lists with
 * each receiver's read state (isRead "0" = not read yet, "1" = read), the log's detail page
 * (DAILY_DETAILS) and the statistics page (DAILY_REPORT, for holders of
 * DAILY_RECORD_TABLE_PERMISION). Each receiver of a new log gets a reminder from the daily peer
 * (10009).
 */
final class DailyApi {

    static final String ADD = "/oa/daily/addMobile.htm";
    static final String TEMPLATES = "/oa/daily/recordTemplate.htm";
    static final String INFO = "/oa/daily/info.htm";
    static final String RECEIVED = "/oa/daily/receiverList.htm";
    static final String SENT = "/oa/daily/sendList.htm";
    static final String FORMS = "/oa/daily/forms.htm";
    static final String FORM_DETAIL = "/oa/daily/formDetail.htm";
    static final String READ = "/oa/daily/read.htm";
    static final String REPORT_PAGE = "/oa/daily/report.html";
    static final String DETAILS_PAGE = "/oa/daily/details.html";
    /** The web form each form's tableUrl names (the app opens host + tableUrl + ?tableId=). */
    static final String WRITE_PAGE = "/oa/daily/write.html";
    /** Where the web form posts. */
    static final String SUBMIT = "/oa/daily/submit.htm";
    /** The list page of the daily-log home's second tab (vito_daily_tabs.json): the user's sent and received logs. */
    static final String LIST_PAGE = "/oa/daily/list.html";

    static final String REPORT_PERMISSION = Permissions.DAILY_RECORD_TABLE;

    private static final class Form {
        String tableId;
        String tableName;
        /** {colKey, colName, colType, isRequired}; isRequired "0" = must be filled. */
        final List<Map<String, Object>> cols = new ArrayList<>();
    }

    private static final class Log {
        String dailyId;
        String tableId;
        String userId;
        long time;
        /** colKey to colData. */
        final Map<String, String> data = new LinkedHashMap<>();
        /** receiverId to read. */
        final Map<String, Boolean> receivers = new LinkedHashMap<>();
    }

    private final State state;
    private final Permissions permissions;
    private final List<Form> forms = new ArrayList<>();
    private final List<Log> logs = new ArrayList<>();
    private int nextId = 1;

    DailyApi(State state) {
        this.state = state;
        this.permissions = state.permissions();
        Map<String, Object> seed = state.areaSeed("seed-daily.json");
        for (Map<String, Object> item : AreaKit.list(seed, "forms")) {
            Form form = new Form();
            form.tableId = AreaKit.str(item.get("tableId"));
            form.tableName = AreaKit.str(item.get("tableName"));
            form.cols.addAll(AreaKit.list(item, "cols"));
            forms.add(form);
        }
        for (Map<String, Object> item : AreaKit.list(seed, "logs")) {
            Log log = new Log();
            log.dailyId = AreaKit.str(item.get("dailyId"));
            log.tableId = AreaKit.str(item.get("tableId"));
            log.userId = AreaKit.str(item.get("userId"));
            log.time = AreaKit.parse(AreaKit.str(item.get("dailyTime")));
            if (item.get("data") instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) item.get("data")).entrySet()) {
                    log.data.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            for (Map<String, Object> receiver : AreaKit.list(item, "receivers")) {
                log.receivers.put(AreaKit.str(receiver.get("userId")), Boolean.TRUE.equals(receiver.get("read")));
            }
            logs.add(log);
            try {
                nextId = Math.max(nextId, Integer.parseInt(log.dailyId) + 1);
            } catch (NumberFormatException ignored) {
                // a seeded id that is no number
            }
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(ADD, this::add);
        routes.addLoggedIn(TEMPLATES, this::forms);
        routes.addLoggedIn(INFO, this::info);
        routes.addLoggedIn(RECEIVED, this::received);
        routes.addLoggedIn(SENT, this::sent);
        routes.addLoggedIn(FORMS, this::forms);
        routes.addLoggedIn(FORM_DETAIL, this::formDetail);
        routes.addLoggedIn(READ, this::read);
        routes.add(REPORT_PAGE, this::reportPage);
        routes.add(DETAILS_PAGE, this::detailsPage);
        routes.add(WRITE_PAGE, this::writePage);
        routes.add(SUBMIT, this::submit);
        routes.add(LIST_PAGE, this::listPage);
    }

    private Form form(String tableId) {
        for (Form form : forms) {
            if (form.tableId.equals(tableId)) {
                return form;
            }
        }
        return null;
    }

    private Log log(String dailyId) {
        for (Log log : logs) {
            if (log.dailyId.equals(dailyId)) {
                return log;
            }
        }
        return null;
    }

    private static boolean visibleTo(Log log, String userId) {
        return log.userId.equals(userId) || log.receivers.containsKey(userId);
    }

    // ---- forms ----

    /** [DailyFormBean {tableId, tableName, tableUrl}]; also the record templates. */
    private synchronized void forms(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Form form : forms) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("tableId", form.tableId);
            row.put("tableName", form.tableName);
            row.put("tableUrl", WRITE_PAGE.substring(1));
            rows.add(row);
        }
        c.ok(rows);
    }

    /** DailyTableBean {modelCol: [{colKey, colName, colType, isRequired}]}. */
    private synchronized void formDetail(Call c) throws IOException {
        Form form = form(c.param("tableId"));
        if (form == null) {
            c.fail(1, "日志模板不存在");
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("modelCol", form.cols);
        c.ok(data);
    }

    // ---- writing ----

    /** ADDMOBILEDAILY: JSON {tableId, receiveUserId: [ids], dailyDataModelList: [{colKey, colData}]}. */
    private synchronized void add(Call c) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        List<String> receivers = new ArrayList<>();
        if (c.json() instanceof Map) {
            Map<?, ?> body = (Map<?, ?>) c.json();
            if (body.get("dailyDataModelList") instanceof List) {
                for (Object item : (List<?>) body.get("dailyDataModelList")) {
                    if (item instanceof Map) {
                        data.put(AreaKit.str(((Map<?, ?>) item).get("colKey")), AreaKit.str(((Map<?, ?>) item).get("colData")));
                    }
                }
            }
            if (body.get("receiveUserId") instanceof List) {
                for (Object id : (List<?>) body.get("receiveUserId")) {
                    receivers.add(String.valueOf(id));
                }
            } else {
                receivers.addAll(AreaKit.ids(AreaKit.str(body.get("receiveUserId"))));
            }
        }
        String problem = create(c.user(), c.param("tableId"), data, receivers, null);
        if (problem != null) {
            c.fail(1, problem);
        } else {
            c.ok(null);
        }
    }

    /**
     * Creates a log, or returns what is wrong: an unknown form, a required field left empty, no
     * receiver. into, when given, receives the new log.
     */
    private String create(Map<String, Object> user, String tableId, Map<String, String> data, List<String> receiverIds, Log[] into) {
        Form form = form(tableId);
        if (form == null) {
            return "日志模板不存在";
        }
        Log log = new Log();
        for (Map<String, Object> col : form.cols) {
            String key = AreaKit.str(col.get("colKey"));
            String value = data.get(key) == null ? "" : data.get(key).trim();
            if ("0".equals(AreaKit.str(col.get("isRequired"))) && value.isEmpty()) {
                return "请填写" + AreaKit.str(col.get("colName"));
            }
            if (!value.isEmpty()) {
                log.data.put(key, value);
            }
        }
        String userId = AreaKit.userId(user);
        for (String id : receiverIds) {
            if (state.userById(id) != null && !id.equals(userId)) {
                log.receivers.put(id, false);
            }
        }
        if (log.receivers.isEmpty()) {
            return "请选择日志接收人";
        }
        log.dailyId = String.valueOf(nextId++);
        log.tableId = tableId;
        log.userId = userId;
        log.time = System.currentTimeMillis();
        logs.add(log);
        for (String id : log.receivers.keySet()) {
            oaserver.im.ImApi.sendSystemMessage("10009", id, AreaKit.str(user.get("userName")) + "提交了" + form.tableName);
        }
        if (into != null) {
            into[0] = log;
        }
        return null;
    }

    // ---- lists ----

    /** The user's logs (sent, or received) within startDate..endDate (yyyy-MM-dd, either may be empty), newest first. */
    private List<Log> select(Call c, boolean sent) {
        String userId = AreaKit.userId(c.user());
        long start = AreaKit.parse(AreaKit.str(c.param("startDate")).trim());
        long end = AreaKit.parse(AreaKit.str(c.param("endDate")).trim());
        List<Log> result = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            Log log = logs.get(i);
            boolean mine = sent ? log.userId.equals(userId) : log.receivers.containsKey(userId);
            if (mine && (start < 0 || log.time >= start) && (end < 0 || log.time < end + 24L * 3600 * 1000)) {
                result.add(log);
            }
        }
        result.sort(Comparator.comparingLong((Log l) -> l.time).reversed());
        return result;
    }

    /** DailyListBean {dailyList}: the page of the user's own logs. */
    private synchronized void sent(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Log log : select(c, true)) {
            rows.add(listBean(log, null));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dailyList", AreaKit.page(c, rows).get("rows"));
        c.ok(data);
    }

    /** {rows, total} of DailyListInfoBean: the logs sent to the user, isRead for the user. */
    private synchronized void received(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        List<Object> rows = new ArrayList<>();
        for (Log log : select(c, false)) {
            rows.add(listBean(log, userId));
        }
        c.ok(AreaKit.page(c, rows));
    }

    private Map<String, Object> listBean(Log log, String receiverId) {
        Form form = form(log.tableId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userName", AreaKit.userName(state, log.userId));
        row.put("dailyId", log.dailyId);
        row.put("userId", log.userId);
        row.put("dailyTime", AreaKit.format(AreaKit.TIME, log.time));
        row.put("dailyData", summary(form, log));
        if (receiverId != null) {
            row.put("isRead", log.receivers.get(receiverId) ? "1" : "0");
        }
        row.put("tableId", log.tableId);
        row.put("tableName", form == null ? "" : form.tableName);
        row.put("status", "1");
        int readCount = 0;
        List<Object> receivers = new ArrayList<>();
        for (Map.Entry<String, Boolean> receiver : log.receivers.entrySet()) {
            if (receiver.getValue()) {
                readCount++;
            }
            receivers.add(receiverBean(log, receiver.getKey(), receiver.getValue()));
        }
        row.put("readCount", readCount);
        row.put("receiveUserList", receivers);
        return row;
    }

    private Map<String, Object> receiverBean(Log log, String receiverId, boolean read) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("receiverId", receiverId);
        bean.put("isRead", read ? "1" : "0");
        bean.put("dailyId", log.dailyId);
        bean.put("userName", AreaKit.userName(state, receiverId));
        return bean;
    }

    /** The text fields of a log, "name：text" joined by line breaks. */
    private static String summary(Form form, Log log) {
        StringBuilder sb = new StringBuilder();
        if (form != null) {
            for (Map<String, Object> col : form.cols) {
                String value = log.data.get(AreaKit.str(col.get("colKey")));
                if (value != null && "textarea".equals(AreaKit.str(col.get("colType")))) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(AreaKit.str(col.get("colName"))).append("：").append(value);
                }
            }
        }
        return sb.toString();
    }

    /** UPDATEMOBILEDAILYREAD: the user has read the log sent to them. */
    private synchronized void read(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        Log log = log(c.param("dailyId"));
        if (log == null || !visibleTo(log, userId)) {
            c.fail(1, "日志不存在");
            return;
        }
        if (log.receivers.containsKey(userId)) {
            log.receivers.put(userId, true);
        }
        c.ok(null);
    }

    /** DailyDetailsBean {userList: receivers, dailyInfo: one row per filled column}. */
    private synchronized void info(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        Log log = log(c.param("dailyId"));
        if (log == null || !visibleTo(log, userId)) {
            c.fail(1, "日志不存在");
            return;
        }
        Form form = form(log.tableId);
        List<Object> receivers = new ArrayList<>();
        for (Map.Entry<String, Boolean> receiver : log.receivers.entrySet()) {
            receivers.add(receiverBean(log, receiver.getKey(), receiver.getValue()));
        }
        List<Object> info = new ArrayList<>();
        if (form != null) {
            for (Map<String, Object> col : form.cols) {
                String value = log.data.get(AreaKit.str(col.get("colKey")));
                if (value == null) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("tabId", log.tableId);
                row.put("dailyTime", AreaKit.format(AreaKit.TIME, log.time));
                row.put("tabName", form.tableName);
                row.put("colName", AreaKit.str(col.get("colName")));
                row.put("dailyId", log.dailyId);
                row.put("userName", AreaKit.userName(state, log.userId));
                row.put("colData", value);
                info.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userList", receivers);
        data.put("dailyInfo", info);
        c.ok(data);
    }

    // ---- web pages ----

    /** DAILY_DETAILS?dailyId=: the log, its fields and who has read it. */
    private void detailsPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        String html;
        String title;
        synchronized (this) {
            Log log = log(c.param("dailyId"));
            if (log == null || !visibleTo(log, AreaKit.userId(user))) {
                title = "日志详情";
                html = "<p class=\"msg\">日志不存在。</p>";
            } else {
                Form form = form(log.tableId);
                title = AreaKit.userName(state, log.userId) + "的" + (form == null ? "日志" : form.tableName);
                html = detailsHtml(form, log, "");
            }
        }
        AreaKit.page(c, title, html);
    }

    private String detailsHtml(Form form, Log log, String message) {
        StringBuilder sb = new StringBuilder();
        if (!message.isEmpty()) {
            sb.append("<p class=\"msg\">").append(AreaKit.esc(message)).append("</p>");
        }
        sb.append("<p>提交时间：").append(AreaKit.esc(AreaKit.format(AreaKit.MINUTE, log.time))).append("</p>");
        if (form != null) {
            for (Map<String, Object> col : form.cols) {
                String value = log.data.get(AreaKit.str(col.get("colKey")));
                if (value == null) {
                    continue;
                }
                sb.append("<h4>").append(AreaKit.esc(col.get("colName"))).append("</h4>");
                String type = AreaKit.str(col.get("colType"));
                if ("picture".equals(type) || "file".equals(type)) {
                    for (String url : AreaKit.ids(value)) {
                        String href = url.startsWith("/") || url.contains("://") ? url : "/" + url;
                        sb.append("picture".equals(type) ? "<img style=\"max-width:30%;margin:2px\" src=\"" + AreaKit.esc(href) + "\">"
                                : "<p><a href=\"" + AreaKit.esc(href) + "\">" + AreaKit.esc(FileApi.nameOf(url)) + "</a></p>");
                    }
                } else {
                    sb.append("<p style=\"white-space:pre-wrap\">").append(AreaKit.esc(value)).append("</p>");
                }
            }
        }
        sb.append("<h4>接收人</h4><p>");
        for (Map.Entry<String, Boolean> receiver : log.receivers.entrySet()) {
            sb.append(AreaKit.esc(AreaKit.userName(state, receiver.getKey()))).append(receiver.getValue() ? "（已读）" : "（未读）").append("　");
        }
        sb.append("</p>");
        return sb.toString();
    }

    /** The web form of a log form (tableUrl?tableId=): its text fields and the receivers. */
    private void writePage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        Form form;
        StringBuilder choice = new StringBuilder();
        synchronized (this) {
            form = form(c.param("tableId"));
            // the daily-log home's first tab opens the page without a form: the forms to choose from
            for (Form each : forms) {
                choice.append("<p><a href=\"").append(WRITE_PAGE).append("?tableId=").append(AreaKit.esc(each.tableId)).append("\">")
                        .append(AreaKit.esc(each.tableName)).append("</a></p>");
            }
        }
        if (AreaKit.empty(c.param("tableId"))) {
            AreaKit.page(c, "写日志", choice.toString());
            return;
        }
        if (form == null) {
            AreaKit.page(c, "写日志", "<p class=\"msg\">日志模板不存在。</p>");
            return;
        }
        AreaKit.page(c, form.tableName, writeHtml(form, AreaKit.userId(user), ""));
    }

    private String writeHtml(Form form, String userId, String message) {
        StringBuilder sb = new StringBuilder();
        if (!message.isEmpty()) {
            sb.append("<p class=\"msg\">").append(AreaKit.esc(message)).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"").append(SUBMIT).append("\">");
        sb.append("<input type=\"hidden\" name=\"tableId\" value=\"").append(AreaKit.esc(form.tableId)).append("\">");
        for (Map<String, Object> col : form.cols) {
            if (!"textarea".equals(AreaKit.str(col.get("colType")))) {
                continue;
            }
            boolean required = "0".equals(AreaKit.str(col.get("isRequired")));
            sb.append("<p><label>").append(AreaKit.esc(col.get("colName"))).append(required ? " *" : "")
                    .append("<textarea rows=\"4\" name=\"col_").append(AreaKit.esc(col.get("colKey"))).append("\"></textarea></label></p>");
        }
        sb.append("<h4>接收人</h4>").append(AreaKit.userCheckboxes(state, "receiver", userId));
        sb.append("<p><button type=\"submit\">提交</button></p></form>");
        return sb.toString();
    }

    /** The web form's post: tableId, col_&lt;colKey&gt; per field, receiver per receiver. */
    private void submit(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        Map<String, List<String>> form = AreaKit.formValues(c);
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : form.entrySet()) {
            if (e.getKey().startsWith("col_") && !e.getValue().isEmpty()) {
                data.put(e.getKey().substring(4), e.getValue().get(0));
            }
        }
        List<String> receivers = form.containsKey("receiver") ? form.get("receiver") : new ArrayList<>();
        String title;
        String html;
        synchronized (this) {
            Log[] created = new Log[1];
            String tableId = AreaKit.first(form, "tableId");
            String problem = create(user, tableId, data, receivers, created);
            Form logForm = form(tableId);
            if (problem != null) {
                title = logForm == null ? "写日志" : logForm.tableName;
                html = logForm == null ? "<p class=\"msg\">" + AreaKit.esc(problem) + "</p>" : writeHtml(logForm, AreaKit.userId(user), problem);
            } else {
                title = AreaKit.str(user.get("userName")) + "的" + logForm.tableName;
                html = detailsHtml(logForm, created[0], "提交成功");
            }
        }
        AreaKit.page(c, title, html);
    }

    /** LIST_PAGE: the logs the user sent and those sent to the user (with the user's read state), newest first, linking to their details. */
    private void listPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        String userId = AreaKit.userId(user);
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            sb.append(listHtml("我发出的", select(c, true), null)).append(listHtml("我收到的", select(c, false), userId));
        }
        AreaKit.page(c, "日志列表", sb.toString());
    }

    private String listHtml(String heading, List<Log> list, String receiverId) {
        StringBuilder sb = new StringBuilder("<h4>").append(heading).append("</h4>");
        if (list.isEmpty()) {
            sb.append("<p class=\"msg\">暂无日志。</p>");
        }
        for (Log log : list) {
            Form form = form(log.tableId);
            sb.append("<p><a href=\"").append(DETAILS_PAGE).append("?dailyId=").append(AreaKit.esc(log.dailyId)).append("\">")
                    .append(AreaKit.esc(AreaKit.userName(state, log.userId) + "的" + (form == null ? "日志" : form.tableName)))
                    .append("</a>　").append(AreaKit.esc(AreaKit.format(AreaKit.MINUTE, log.time)))
                    .append(receiverId != null && !log.receivers.get(receiverId) ? "　（未读）" : "").append("</p>");
        }
        return sb.toString();
    }

    /** DAILY_REPORT: per person, the logs of this month and the last one; for holders of the permission. */
    private void reportPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        if (!permissions.allows(AreaKit.userId(user), REPORT_PERMISSION)) {
            AreaKit.page(c, "日志统计", "<p class=\"msg\">您没有查看日志统计的权限。</p>");
            return;
        }
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        StringBuilder sb = new StringBuilder();
        sb.append("<p>统计月份：").append(AreaKit.esc(AreaKit.format("yyyy-MM", month.getTimeInMillis()))).append("</p>");
        sb.append("<table><tr><th>姓名</th><th>部门</th><th>本月提交</th><th>最近提交</th></tr>");
        synchronized (this) {
            for (Map<String, Object> person : state.users()) {
                String id = AreaKit.userId(person);
                int count = 0;
                long last = -1;
                for (Log log : logs) {
                    if (log.userId.equals(id)) {
                        if (log.time >= month.getTimeInMillis()) {
                            count++;
                        }
                        last = Math.max(last, log.time);
                    }
                }
                sb.append("<tr><td>").append(AreaKit.esc(person.get("userName"))).append("</td><td>")
                        .append(AreaKit.esc(AreaKit.deptName(state, AreaKit.str(person.get("deptId"))))).append("</td><td>")
                        .append(count).append("</td><td>").append(last < 0 ? "—" : AreaKit.esc(AreaKit.format(AreaKit.MINUTE, last)))
                        .append("</td></tr>");
            }
        }
        sb.append("</table>");
        AreaKit.page(c, "日志统计", sb.toString());
    }
}
