/*
 * Keeps tasks, warehouse items and stock movements in in-memory lists, filled at construction from
 * seed-mission.json, with the task and item id counters set one past the largest digits-only
 * number found in a seeded id. register binds each path to a handler: the task list answers the
 * app with the tasks where the caller holds the role named by tableName, newest first, while the
 * other handlers render HTML pages whose form posts (save, follow, finish, stock-in, stock-out)
 * change the lists under this object's lock and then re-render the matching page with a message.
 * Creating a task and finishing it send system messages from sender "10011" through ImApi.
 */
package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tasks and the warehouse, two web modules. Tasks: the lists QUERYMISSIONLIST gives the app
 * (tableName fuze = I am in charge, fachu = I created, canyu = I take part, guanzhu = I follow),
 * the new-task page (ADDMISSION) and the task page (MISSIONDETAIL: follow, finish). The people a
 * new task names get a reminder from the "other" peer (10011). Warehouse: the stock page
 * (STORAGE) and the stock-in and stock-out pages (ENTERSTORAGE, OUTSTORAGE). Seeds:
 * seed-mission.json.
 */
final class MissionApi {

    static final String LIST = "/oa/mission/list.htm";
    static final String ADD_PAGE = "/oa/mission/add.html";
    static final String DETAIL_PAGE = "/oa/mission/detail.html";
    static final String SAVE = "/oa/mission/save.htm";
    static final String FOLLOW = "/oa/mission/follow.htm";
    static final String FINISH = "/oa/mission/finish.htm";
    static final String STOCK_PAGE = "/oa/storage/stock.html";
    static final String IN_PAGE = "/oa/storage/in.html";
    static final String OUT_PAGE = "/oa/storage/out.html";
    static final String STOCK_IN = "/oa/storage/in.htm";
    static final String STOCK_OUT = "/oa/storage/out.htm";

    private static final class Mission {
        String id;
        String title;
        String content;
        String creatorId;
        String chargeId;
        String deadline;
        long createTime;
        long finishTime = -1;
        final Set<String> participants = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();
    }

    private static final class Item {
        String id;
        String name;
        String spec;
        String unit;
        long quantity;
    }

    private static final class Movement {
        boolean in;
        String itemId;
        long quantity;
        String userId;
        String receiverId;
        String remark;
        long time;
    }

    private final State state;
    private final List<Mission> missions = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Movement> movements = new ArrayList<>();
    private int nextMissionId = 1;
    private int nextItemId = 1;

    MissionApi(State state) {
        this.state = state;
        Map<String, Object> seed = state.areaSeed("seed-mission.json");
        for (Map<String, Object> m : AreaKit.list(seed, "missions")) {
            Mission mission = new Mission();
            mission.id = AreaKit.str(m.get("missionId"));
            mission.title = AreaKit.str(m.get("missionTitle"));
            mission.content = AreaKit.str(m.get("content"));
            mission.creatorId = AreaKit.str(m.get("creatorId"));
            mission.chargeId = AreaKit.str(m.get("chargeId"));
            mission.deadline = AreaKit.str(m.get("deadline"));
            mission.createTime = AreaKit.parse(AreaKit.str(m.get("createTime")));
            mission.finishTime = AreaKit.parse(AreaKit.str(m.get("finishTime")));
            addAll(mission.participants, m.get("participants"));
            addAll(mission.followers, m.get("followers"));
            missions.add(mission);
            nextMissionId = Math.max(nextMissionId, number(mission.id) + 1);
        }
        for (Map<String, Object> i : AreaKit.list(seed, "items")) {
            Item item = new Item();
            item.id = AreaKit.str(i.get("itemId"));
            item.name = AreaKit.str(i.get("name"));
            item.spec = AreaKit.str(i.get("spec"));
            item.unit = AreaKit.str(i.get("unit"));
            item.quantity = i.get("quantity") instanceof Number ? ((Number) i.get("quantity")).longValue() : 0;
            items.add(item);
            nextItemId = Math.max(nextItemId, number(item.id) + 1);
        }
        for (Map<String, Object> r : AreaKit.list(seed, "movements")) {
            Movement movement = new Movement();
            movement.in = "in".equals(AreaKit.str(r.get("type")));
            movement.itemId = AreaKit.str(r.get("itemId"));
            movement.quantity = r.get("quantity") instanceof Number ? ((Number) r.get("quantity")).longValue() : 0;
            movement.userId = AreaKit.str(r.get("userId"));
            movement.receiverId = AreaKit.str(r.get("receiverId"));
            movement.remark = AreaKit.str(r.get("remark"));
            movement.time = AreaKit.parse(AreaKit.str(r.get("time")));
            movements.add(movement);
        }
    }

    private static void addAll(Set<String> into, Object ids) {
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                into.add(String.valueOf(id));
            }
        }
    }

    private static int number(String id) {
        try {
            return Integer.parseInt(id.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(LIST, this::list);
        routes.add(ADD_PAGE, this::addPage);
        routes.add(DETAIL_PAGE, this::detailPage);
        routes.add(SAVE, this::save);
        routes.add(FOLLOW, this::follow);
        routes.add(FINISH, this::finish);
        routes.add(STOCK_PAGE, this::stockPage);
        routes.add(IN_PAGE, c -> movePage(c, true, ""));
        routes.add(OUT_PAGE, c -> movePage(c, false, ""));
        routes.add(STOCK_IN, c -> move(c, true));
        routes.add(STOCK_OUT, c -> move(c, false));
    }

    // ---- tasks ----

    /** {rows: [MissionDetailsBean {missionId, missionTitle}], total}, newest first. */
    private synchronized void list(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        String table = AreaKit.str(c.param("tableName")).trim();
        if (!table.equals("fuze") && !table.equals("fachu") && !table.equals("canyu") && !table.equals("guanzhu")) {
            c.fail(1, "未知的任务列表：" + table);
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = missions.size() - 1; i >= 0; i--) {
            Mission m = missions.get(i);
            boolean shown = table.equals("fuze") ? m.chargeId.equals(userId)
                    : table.equals("fachu") ? m.creatorId.equals(userId)
                    : table.equals("canyu") ? m.participants.contains(userId)
                    : m.followers.contains(userId);
            if (shown) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("missionId", m.id);
                row.put("missionTitle", m.title);
                rows.add(row);
            }
        }
        c.ok(AreaKit.page(c, rows));
    }

    private Mission mission(String id) {
        for (Mission m : missions) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private void addPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        AreaKit.page(c, "新建任务", addHtml(AreaKit.userId(user), ""));
    }

    private String addHtml(String userId, String message) {
        StringBuilder sb = new StringBuilder();
        if (!message.isEmpty()) {
            sb.append("<p class=\"msg\">").append(AreaKit.esc(message)).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"").append(SAVE).append("\">")
                .append("<p><label>任务名称 *<input type=\"text\" name=\"missionTitle\"></label></p>")
                .append("<p><label>任务描述<textarea rows=\"4\" name=\"content\"></textarea></label></p>")
                .append("<p><label>负责人 *<select name=\"chargeId\">");
        for (Map<String, Object> person : state.users()) {
            String id = AreaKit.userId(person);
            sb.append("<option value=\"").append(AreaKit.esc(id)).append("\"").append(id.equals(userId) ? " selected" : "")
                    .append(">").append(AreaKit.esc(person.get("userName"))).append("</option>");
        }
        sb.append("</select></label></p>")
                .append("<p><label>截止日期<input type=\"date\" name=\"deadline\"></label></p>")
                .append("<h4>参与人</h4>").append(AreaKit.userCheckboxes(state, "participant", userId))
                .append("<p><button type=\"submit\">创建任务</button></p></form>");
        return sb.toString();
    }

    /** The new-task form's post: missionTitle, content, chargeId, deadline, participant (repeated). */
    private void save(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        Map<String, List<String>> form = AreaKit.formValues(c);
        String userId = AreaKit.userId(user);
        String title = AreaKit.first(form, "missionTitle").trim();
        String chargeId = AreaKit.first(form, "chargeId").trim();
        String deadline = AreaKit.first(form, "deadline").trim();
        if (title.isEmpty()) {
            AreaKit.page(c, "新建任务", addHtml(userId, "请填写任务名称"));
            return;
        }
        if (state.userById(chargeId) == null) {
            AreaKit.page(c, "新建任务", addHtml(userId, "请选择负责人"));
            return;
        }
        if (!deadline.isEmpty() && AreaKit.parse(deadline) < 0) {
            AreaKit.page(c, "新建任务", addHtml(userId, "截止日期格式应为 yyyy-MM-dd"));
            return;
        }
        Mission m = new Mission();
        synchronized (this) {
            m.id = String.valueOf(nextMissionId++);
            m.title = title;
            m.content = AreaKit.first(form, "content").trim();
            m.creatorId = userId;
            m.chargeId = chargeId;
            m.deadline = deadline;
            m.createTime = System.currentTimeMillis();
            for (String id : form.getOrDefault("participant", new ArrayList<>())) {
                if (state.userById(id) != null && !id.equals(chargeId)) {
                    m.participants.add(id);
                }
            }
            missions.add(m);
        }
        Set<String> told = new LinkedHashSet<>();
        told.add(chargeId);
        told.addAll(m.participants);
        told.remove(userId);
        for (String id : told) {
            oaserver.im.ImApi.sendSystemMessage("10011", id, AreaKit.str(user.get("userName")) + "给您分配了任务：" + title);
        }
        detail(c, m, "任务已创建");
    }

    private void detailPage(Call c) throws IOException {
        if (c.user() == null) {
            AreaKit.loginPage(c);
            return;
        }
        Mission m;
        synchronized (this) {
            m = mission(c.param("missionId"));
        }
        detail(c, m, "");
    }

    /** The task page: its people, dates and state, with follow and finish buttons. */
    private void detail(Call c, Mission m, String message) throws IOException {
        if (m == null) {
            AreaKit.page(c, "任务详情", "<p class=\"msg\">任务不存在。</p>");
            return;
        }
        String userId = AreaKit.userId(c.user());
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            if (!message.isEmpty()) {
                sb.append("<p class=\"msg\">").append(AreaKit.esc(message)).append("</p>");
            }
            List<String> names = new ArrayList<>();
            for (String id : m.participants) {
                names.add(AreaKit.userName(state, id));
            }
            sb.append("<table>")
                    .append(row("状态", m.finishTime >= 0 ? "已完成（" + AreaKit.format(AreaKit.MINUTE, m.finishTime) + "）" : "进行中"))
                    .append(row("负责人", AreaKit.userName(state, m.chargeId)))
                    .append(row("发起人", AreaKit.userName(state, m.creatorId)))
                    .append(row("参与人", names.isEmpty() ? "—" : String.join("、", names)))
                    .append(row("创建时间", AreaKit.format(AreaKit.MINUTE, m.createTime)))
                    .append(row("截止日期", m.deadline.isEmpty() ? "—" : m.deadline))
                    .append(row("关注人数", String.valueOf(m.followers.size())))
                    .append("</table>");
            sb.append("<p style=\"white-space:pre-wrap\">").append(AreaKit.esc(m.content)).append("</p>");
            sb.append(button(FOLLOW, m.id, m.followers.contains(userId) ? "取消关注" : "关注任务"));
            if (m.finishTime < 0 && (m.chargeId.equals(userId) || m.creatorId.equals(userId))) {
                sb.append(button(FINISH, m.id, "标记完成"));
            }
        }
        AreaKit.page(c, m.title, sb.toString());
    }

    private static String row(String name, String value) {
        return "<tr><th>" + AreaKit.esc(name) + "</th><td>" + AreaKit.esc(value) + "</td></tr>";
    }

    private static String button(String action, String missionId, String label) {
        return "<form method=\"post\" action=\"" + action + "\" style=\"display:inline\"><input type=\"hidden\" name=\"missionId\" value=\""
                + AreaKit.esc(missionId) + "\"><button type=\"submit\">" + AreaKit.esc(label) + "</button></form> ";
    }

    /** Follows the task, or stops following it. */
    private void follow(Call c) throws IOException {
        if (c.user() == null) {
            AreaKit.loginPage(c);
            return;
        }
        String userId = AreaKit.userId(c.user());
        Mission m;
        String message;
        synchronized (this) {
            m = mission(AreaKit.first(AreaKit.formValues(c), "missionId"));
            if (m != null && m.followers.remove(userId)) {
                message = "已取消关注";
            } else if (m != null) {
                m.followers.add(userId);
                message = "已关注";
            } else {
                message = "";
            }
        }
        detail(c, m, message);
    }

    /** The one in charge or the creator marks the task done; the creator hears of it (10011). */
    private void finish(Call c) throws IOException {
        if (c.user() == null) {
            AreaKit.loginPage(c);
            return;
        }
        String userId = AreaKit.userId(c.user());
        Mission m;
        String message;
        synchronized (this) {
            m = mission(AreaKit.first(AreaKit.formValues(c), "missionId"));
            if (m == null) {
                message = "";
            } else if (!m.chargeId.equals(userId) && !m.creatorId.equals(userId)) {
                message = "只有负责人或发起人可以完成任务";
            } else if (m.finishTime >= 0) {
                message = "任务已完成";
            } else {
                m.finishTime = System.currentTimeMillis();
                message = "任务已完成";
                if (!m.creatorId.equals(userId)) {
                    oaserver.im.ImApi.sendSystemMessage("10011", m.creatorId, AreaKit.str(c.user().get("userName")) + "完成了任务：" + m.title);
                }
            }
        }
        detail(c, m, message);
    }

    // ---- warehouse ----

    private Item item(String id) {
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** STORAGE: every item and its stock. */
    private void stockPage(Call c) throws IOException {
        if (c.user() == null) {
            AreaKit.loginPage(c);
            return;
        }
        StringBuilder sb = new StringBuilder("<table><tr><th>编号</th><th>名称</th><th>规格</th><th>库存</th></tr>");
        synchronized (this) {
            for (Item item : items) {
                sb.append("<tr><td>").append(AreaKit.esc(item.id)).append("</td><td>").append(AreaKit.esc(item.name))
                        .append("</td><td>").append(AreaKit.esc(item.spec)).append("</td><td>").append(item.quantity)
                        .append(AreaKit.esc(item.unit)).append("</td></tr>");
            }
        }
        sb.append("</table>");
        AreaKit.page(c, "库存", sb.toString());
    }

    /** ENTERSTORAGE / OUTSTORAGE: the form and the movements of that kind, newest first. */
    private void movePage(Call c, boolean in, String message) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!message.isEmpty()) {
            sb.append("<p class=\"msg\">").append(AreaKit.esc(message)).append("</p>");
        }
        synchronized (this) {
            sb.append("<form method=\"post\" action=\"").append(in ? STOCK_IN : STOCK_OUT).append("\">");
            sb.append("<p><label>物品<select name=\"itemId\">");
            if (in) {
                sb.append("<option value=\"\">（新物品，填写下方名称）</option>");
            }
            for (Item item : items) {
                sb.append("<option value=\"").append(AreaKit.esc(item.id)).append("\">").append(AreaKit.esc(item.name))
                        .append(item.spec.isEmpty() ? "" : "（" + AreaKit.esc(item.spec) + "）").append(" 库存").append(item.quantity)
                        .append(AreaKit.esc(item.unit)).append("</option>");
            }
            sb.append("</select></label></p>");
            if (in) {
                sb.append("<p><label>新物品名称<input type=\"text\" name=\"name\"></label></p>")
                        .append("<p><label>规格<input type=\"text\" name=\"spec\"></label></p>")
                        .append("<p><label>单位<input type=\"text\" name=\"unit\"></label></p>");
            } else {
                sb.append("<p><label>领用人<select name=\"receiverId\">");
                for (Map<String, Object> person : state.users()) {
                    String id = AreaKit.userId(person);
                    sb.append("<option value=\"").append(AreaKit.esc(id)).append("\"").append(id.equals(AreaKit.userId(user)) ? " selected" : "")
                            .append(">").append(AreaKit.esc(person.get("userName"))).append("</option>");
                }
                sb.append("</select></label></p>");
            }
            sb.append("<p><label>数量 *<input type=\"number\" min=\"1\" name=\"quantity\"></label></p>")
                    .append("<p><label>备注<input type=\"text\" name=\"remark\"></label></p>")
                    .append("<p><button type=\"submit\">").append(in ? "入库" : "出库").append("</button></p></form>");
            sb.append("<h4>").append(in ? "入库记录" : "出库记录").append("</h4><table><tr><th>时间</th><th>物品</th><th>数量</th><th>经办人</th>")
                    .append(in ? "" : "<th>领用人</th>").append("<th>备注</th></tr>");
            for (int i = movements.size() - 1; i >= 0; i--) {
                Movement mv = movements.get(i);
                if (mv.in != in) {
                    continue;
                }
                Item item = item(mv.itemId);
                sb.append("<tr><td>").append(AreaKit.esc(AreaKit.format(AreaKit.MINUTE, mv.time))).append("</td><td>")
                        .append(AreaKit.esc(item == null ? mv.itemId : item.name)).append("</td><td>").append(mv.quantity)
                        .append(AreaKit.esc(item == null ? "" : item.unit)).append("</td><td>").append(AreaKit.esc(AreaKit.userName(state, mv.userId)))
                        .append("</td>").append(in ? "" : "<td>" + AreaKit.esc(AreaKit.userName(state, mv.receiverId)) + "</td>")
                        .append("<td>").append(AreaKit.esc(mv.remark)).append("</td></tr>");
            }
            sb.append("</table>");
        }
        AreaKit.page(c, in ? "入库" : "出库", sb.toString());
    }

    /**
     * The stock-in or stock-out post: itemId (stock-in may instead name a new item: name, spec,
     * unit), quantity, remark, and for stock-out receiverId. Stock-out cannot take more than
     * there is.
     */
    private void move(Call c, boolean in) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            AreaKit.loginPage(c);
            return;
        }
        Map<String, List<String>> form = AreaKit.formValues(c);
        long quantity;
        try {
            quantity = Long.parseLong(AreaKit.first(form, "quantity").trim());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        String message;
        synchronized (this) {
            Item item = item(AreaKit.first(form, "itemId").trim());
            String receiverId = AreaKit.first(form, "receiverId").trim();
            if (quantity <= 0) {
                message = "请填写正确的数量";
            } else if (in && item == null && AreaKit.first(form, "name").trim().isEmpty()) {
                message = "请选择物品或填写新物品名称";
            } else if (!in && item == null) {
                message = "请选择物品";
            } else if (!in && state.userById(receiverId) == null) {
                message = "请选择领用人";
            } else if (!in && item.quantity < quantity) {
                message = "库存不足：" + item.name + "仅剩" + item.quantity + item.unit;
            } else {
                if (item == null) {
                    item = new Item();
                    item.id = "W" + String.format("%03d", nextItemId++);
                    item.name = AreaKit.first(form, "name").trim();
                    item.spec = AreaKit.first(form, "spec").trim();
                    item.unit = AreaKit.first(form, "unit").trim();
                    items.add(item);
                }
                item.quantity += in ? quantity : -quantity;
                Movement mv = new Movement();
                mv.in = in;
                mv.itemId = item.id;
                mv.quantity = quantity;
                mv.userId = AreaKit.userId(user);
                mv.receiverId = in ? "" : receiverId;
                mv.remark = AreaKit.first(form, "remark").trim();
                mv.time = System.currentTimeMillis();
                movements.add(mv);
                message = (in ? "入库成功：" : "出库成功：") + item.name + " " + quantity + item.unit + "，现有库存 " + item.quantity + item.unit;
            }
        }
        movePage(c, in, message);
    }
}
