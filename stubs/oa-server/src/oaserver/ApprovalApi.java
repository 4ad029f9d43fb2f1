package oaserver;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Approvals (workflow): the process definitions of seed-approval.json beside seed.json (or the file
 * named by the system property oaserver.seedApproval) with their forms, approver chains and
 * drop-down lists; the approvals users submit, which move from approver to approver as each one
 * agrees, refuses, transfers, hangs up or resumes; the lists and counts each user sees (pending,
 * submitted, reviewed, copied to me, history); the archived form; and the payees. Signatures and
 * seals are {@link SignatureApi}'s, registered from here.
 *
 * <p>Status of an approval: 0 in progress, 1 passed, 2 hung up, 3 refused, 4 withdrawn. A
 * deleted approval leaves every list. Each step reminds the user who has to act next through the
 * IM system peer 10000.
 */
final class ApprovalApi {

    static final String GROUPS_AND_PROCESS = "/oa/approval/groupsAndProcess.htm";
    static final String MOBILE_PROCESS_PAGE = "/oa/approval/mobileProcessPage.htm";
    static final String PROCESS_APPROVERS = "/oa/approval/processApprovers.htm";
    static final String CUSTOM_USERS = "/oa/approval/customUsers.htm";
    static final String DROP_LIST = "/oa/approval/dropList.htm";
    static final String PROCESS_COPY_PERSON = "/oa/approval/processCopyPerson.htm";
    static final String SAVE_PROCESS_DATA = "/oa/approval/saveProcessData.htm";
    static final String TODO_COUNT = "/oa/approval/todo/count.htm";
    static final String TODO_WAIT = "/oa/approval/todo/wait.htm";
    static final String TODO_MINE = "/oa/approval/todo/mine.htm";
    static final String TODO_CHECKED = "/oa/approval/todo/checked.htm";
    static final String CC_TO_ME = "/oa/approval/ccToMe.htm";
    static final String FAST_COMMIT = "/oa/approval/fastCommit.htm";
    static final String FAST_END = "/oa/approval/fastEnd.htm";
    static final String NOTIFY_DEAL = "/oa/approval/notifyDeal.htm";
    static final String TODO_DETAILS = "/oa/approval/todo/details.htm";
    static final String DETAILS_2 = "/oa/approval/details2.htm";
    static final String PROCESS_DETAILS = "/oa/approval/processDetails.htm";
    static final String CC_USERS = "/oa/approval/ccUsers.htm";
    static final String END_PROCESS = "/oa/approval/endProcess.htm";
    static final String TRANSFER = "/oa/approval/transfer.htm";
    static final String HANG_UP = "/oa/approval/hangUp.htm";
    static final String CALLBACK = "/oa/approval/callback.htm";
    static final String ARCHIVE = "/oa/approval/archive.htm";
    static final String DELETE = "/oa/approval/delete.htm";
    static final String DETAIL_FILE = "/oa/approval/detailFile.htm";
    static final String PROCESS_ABSTRACT_LIST = "/oa/approval/processAbstractList.htm";
    static final String PAYEE_CONTACTS = "/oa/payee/queryContacts.htm";
    static final String PAYEE_PERSONS = "/oa/payee/queryByPage.htm";

    private static final String ICON_PATH = "/oa/approval/icon/";
    /** Where the archived form of an approval is fetched: DETAIL_FILE?path=approval/final/<id>.json. */
    private static final String FINAL_PATH = "/approval/final/";
    private static final String APPROVAL_PEER = "10000";

    static final String IN_PROGRESS = "0";
    static final String PASSED = "1";
    static final String HUNG_UP = "2";
    static final String REFUSED = "3";
    static final String WITHDRAWN = "4";

    private final State state;
    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> processes = new LinkedHashMap<>();
    private final SignatureApi signatures;
    private final List<Approval> approvals = new ArrayList<>();
    private long seq;
    /** While the seeded approvals are created no reminder goes out (the IM part is not up yet). */
    private boolean seeding;

    /** One submitted approval. */
    private static final class Approval {
        String id;
        String instanceId;
        String startTaskId;
        String processKey;
        String starterId;
        String startTime;
        long startMillis;
        String endTime = "";
        String status = IN_PROGRESS;
        Map<String, String> main;
        List<Map<String, String>> subRows;
        List<String> ccIds;
        /** The approvers in order, one per step. */
        List<Step> chain;
        int next;
        final List<Task> tasks = new ArrayList<>();
        boolean deleted;
        long order;
    }

    private static final class Step {
        String nodeId;
        String nodeName;
        String userId;
    }

    /** One step's work for one user: pending, done, or cancelled (withdrawn or deleted). */
    private static final class Task {
        String id;
        String nodeId;
        String nodeName;
        String assignee;
        String startTime;
        String dealTime;
        String action;
        String sign;
        String seal;
        Map<String, String> opinion = new LinkedHashMap<>();
        String state = "pending";
        long dealOrder;
    }

    ApprovalApi(State state) {
        this.state = state;
        String seedPath = System.getProperty("oaserver.seedApproval");
        this.seed = seedPath != null ? State.readSeedFile(new File(seedPath)) : state.areaSeed("seed-approval.json");
        for (Map<String, Object> p : maps(seed.get("processes"))) {
            processes.put(str(p.get("key")), p);
        }
        this.signatures = new SignatureApi(state, seed);
        seeding = true;
        for (Map<String, Object> inst : maps(seed.get("instances"))) {
            seedInstance(inst);
        }
        seeding = false;
    }

    void register(Routes routes) {
        signatures.register(routes);
        add(routes, GROUPS_AND_PROCESS, this::groupsAndProcess);
        add(routes, MOBILE_PROCESS_PAGE, this::processPage);
        add(routes, PROCESS_APPROVERS, this::processApprovers);
        add(routes, CUSTOM_USERS, this::customUsers);
        add(routes, DROP_LIST, this::dropList);
        add(routes, PROCESS_COPY_PERSON, this::processCopyPerson);
        add(routes, SAVE_PROCESS_DATA, this::saveProcessData);
        add(routes, TODO_COUNT, this::todoCount);
        add(routes, TODO_WAIT, this::todoWait);
        add(routes, TODO_MINE, this::todoMine);
        add(routes, TODO_CHECKED, this::todoChecked);
        add(routes, CC_TO_ME, this::ccToMe);
        add(routes, FAST_COMMIT, this::fastCommit);
        add(routes, FAST_END, this::fastEnd);
        add(routes, NOTIFY_DEAL, this::notifyDeal);
        add(routes, TODO_DETAILS, this::todoDetails);
        add(routes, DETAILS_2, this::details2);
        add(routes, PROCESS_DETAILS, this::processDetails);
        add(routes, CC_USERS, this::ccUsers);
        add(routes, END_PROCESS, this::endProcess);
        add(routes, TRANSFER, this::transfer);
        add(routes, HANG_UP, this::hangUp);
        add(routes, CALLBACK, this::withdraw);
        add(routes, ARCHIVE, this::delete);
        add(routes, DELETE, this::delete);
        add(routes, PROCESS_ABSTRACT_LIST, this::processAbstractList);
        add(routes, PAYEE_CONTACTS, this::payeeContacts);
        add(routes, PAYEE_PERSONS, this::payeePersons);
        // the archived form is fetched by a file download, which may come without the session
        routes.add(DETAIL_FILE, c -> {
            synchronized (this) {
                detailFile(c);
            }
        });
        for (Map<String, Object> p : processes.values()) {
            final byte[] png = ApprovalImages.icon(str(p.get("iconColor")).isEmpty() ? "4A90E2" : str(p.get("iconColor")));
            routes.add(ICON_PATH + p.get("key") + ".png", c -> c.sendRaw(200, "image/png", png));
        }
    }

    /** Registers a session-only path whose handler runs alone on this area's state. */
    private void add(Routes routes, String path, Routes.Handler handler) {
        routes.addLoggedIn(path, c -> {
            synchronized (this) {
                handler.handle(c);
            }
        });
    }

    // ---------------------------------------------------------------- process definitions

    /** The groups of processes a user can start (NewApprovalBean), filtered by status. */
    private void groupsAndProcess(Call c) throws IOException {
        String status = c.param("status");
        String processStatus = c.param("processStatus");
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> g : maps(seed.get("groups"))) {
            List<Object> models = new ArrayList<>();
            for (Object key : list(g.get("processes"))) {
                Map<String, Object> p = processes.get(str(key));
                if (p == null || !matches(status, p.get("status")) || !matches(processStatus, p.get("processStatus"))) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("processKey", p.get("key"));
                m.put("businessName", p.get("businessName"));
                m.put("iconUrl", ICON_PATH + p.get("key") + ".png");
                models.add(m);
            }
            if (models.isEmpty()) {
                continue;
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("groupId", g.get("groupId"));
            group.put("groupName", g.get("groupName"));
            group.put("processModel", models);
            groups.add(group);
        }
        c.ok(groups);
    }

    private static boolean matches(String wanted, Object value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(str(value));
    }

    /** The form of a process as the app builds it (ApprovalProcessBean). */
    private void processPage(Call c) throws IOException {
        Map<String, Object> p = processes.get(c.param("key"));
        if (p == null) {
            c.fail(1, "流程不存在");
            return;
        }
        Map<String, Object> mainTable = map(p.get("main"));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("processNodeId", p.get("startNodeId"));
        page.put("key", p.get("key"));
        page.put("currentUser", c.user().get("userId"));
        String branchCol = str(p.get("branchCol"));
        page.put("branchCol", branchCol.isEmpty() ? "" : mainTable.get("tableKey") + "-" + branchCol);
        page.put("businessName", p.get("businessName"));
        Map<String, Object> btn = new LinkedHashMap<>();
        btn.put("documentation", "提交申请");
        btn.put("name", "提交");
        btn.put("class", "submit");
        page.put("btns", Collections.singletonList(btn));
        page.put("main", Collections.singletonList(area(mainTable, "0", "")));
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> sub : maps(p.get("subs"))) {
            subs.add(area(sub, "1", str(mainTable.get("tableKey"))));
        }
        page.put("subs", subs);
        c.ok(page);
    }

    private static Map<String, Object> area(Map<String, Object> table, String isMore, String refKey) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("tableKey", table.get("tableKey"));
        tab.put("shortNameCh", table.get("shortNameCh"));
        tab.put("businessId", "");
        tab.put("operType", "add");
        tab.put("refKey", refKey);
        tab.put("isMore", isMore);
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("tab", tab);
        area.put("cols", cols(table));
        return area;
    }

    /** The columns of a table with every ApprovalProcessColBean property (the seed gives the ones that matter). */
    private static List<Map<String, Object>> cols(Map<String, Object> table) {
        List<Map<String, Object>> out = new ArrayList<>();
        String tableKey = str(table.get("tableKey"));
        int i = 0;
        for (Map<String, Object> col : maps(table.get("cols"))) {
            i++;
            String showType = orDefault(col.get("showType"), "text");
            String isRequire = orDefault(col.get("isRequire"), "1");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("colKey", tableKey + "." + col.get("colName"));
            m.put("tableKey", tableKey);
            m.put("colName", col.get("colName"));
            m.put("properties", orDefault(col.get("properties"), ""));
            m.put("colNameCh", col.get("colNameCh"));
            m.put("colType", orDefault(col.get("colType"), "varchar"));
            m.put("colLength", orDefault(col.get("colLength"), "200"));
            m.put("showType", showType);
            m.put("checkType", orDefault(col.get("checkType"), ""));
            m.put("dataId", orDefault(col.get("dataId"), ""));
            m.put("dataSource", orDefault(col.get("dataSource"), ""));
            m.put("isProcess", isRequire);
            m.put("isQueryCol", "1");
            m.put("isShowCol", "0");
            m.put("funName", "");
            m.put("orderNum", String.valueOf(i));
            m.put("isRequire", isRequire);
            m.put("isPk", 0);
            m.put("isPkText", "否");
            m.put("isFk", 0);
            m.put("isFkText", "否");
            m.put("showTypeText", showType);
            m.put("checkTypeText", "");
            m.put("isProcessText", "0".equals(isRequire) ? "是" : "否");
            m.put("isQueryColText", "否");
            m.put("isShowColText", "是");
            out.add(m);
        }
        return out;
    }

    /** The preset approvers of a process for an applicant and the value of its branch column (ApproversInfoBean). */
    private void processApprovers(Call c) throws IOException {
        Map<String, Object> p = processes.get(c.param("processKey"));
        if (p == null) {
            c.fail(1, "流程不存在");
            return;
        }
        boolean custom = p.get("customNodes") != null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hasSet", custom ? "false" : "true");
        data.put("approvers", custom ? new ArrayList<>() : presetNodes(p, str(c.user().get("userId")), c.param("des")));
        c.ok(data);
    }

    /** The nodes a user may fill freely: the custom nodes, or the process's nodes when none is preset for the applicant. */
    private void customUsers(Call c) throws IOException {
        Map<String, Object> p = processes.get(c.param("processKey"));
        if (p == null) {
            c.fail(1, "流程不存在");
            return;
        }
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> node : ruleNodes(p)) {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nodeName", node.get("nodeName"));
            m.put("roleName", "");
            m.put("directorDeptId", "");
            m.put("orderNum", orDefault(node.get("orderNum"), String.valueOf(i)));
            m.put("userType", "userId");
            m.put("nodeId", node.get("nodeId"));
            m.put("users", null);
            out.add(m);
        }
        c.ok(out);
    }

    private static List<Map<String, Object>> ruleNodes(Map<String, Object> p) {
        return p.get("customNodes") != null ? maps(p.get("customNodes")) : maps(p.get("nodes"));
    }

    /**
     * The preset chain: the nodes of the branch the value falls in (the first whose max it does
     * not exceed), each with its candidates for this applicant. A node with no candidate other
     * than the applicant is left out.
     */
    private List<Map<String, Object>> presetNodes(Map<String, Object> p, String applicantId, String des) {
        List<String> nodeIds = new ArrayList<>();
        List<Map<String, Object>> branches = maps(p.get("branches"));
        if (branches.isEmpty()) {
            for (Map<String, Object> node : maps(p.get("nodes"))) {
                nodeIds.add(str(node.get("nodeId")));
            }
        } else {
            double value = 0;
            try {
                value = des == null || des.trim().isEmpty() ? 0 : Double.parseDouble(des.trim());
            } catch (NumberFormatException e) {
                value = 0;
            }
            for (Map<String, Object> b : branches) {
                Object max = b.get("max");
                if (max == null || value <= ((Number) max).doubleValue()) {
                    for (Object id : list(b.get("nodes"))) {
                        nodeIds.add(str(id));
                    }
                    break;
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        int order = 0;
        for (String nodeId : nodeIds) {
            Map<String, Object> node = node(p, nodeId);
            List<Object> users = new ArrayList<>();
            for (String userId : candidates(node, applicantId)) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("id", userId);
                u.put("name", userName(userId));
                users.add(u);
            }
            if (users.isEmpty()) {
                continue;
            }
            order++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nodeName", node.get("nodeName"));
            m.put("roleName", "role".equals(node.get("userType")) ? node.get("nodeName") : "");
            m.put("directorDeptId", "deptLeader".equals(node.get("userType")) ? state.userById(applicantId).get("deptId") : "");
            m.put("orderNum", String.valueOf(order));
            m.put("userType", node.get("userType"));
            m.put("nodeId", nodeId);
            m.put("users", users);
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> node(Map<String, Object> p, String nodeId) {
        for (Map<String, Object> node : ruleNodes(p)) {
            if (nodeId.equals(str(node.get("nodeId")))) {
                return node;
            }
        }
        return null;
    }

    /** Who may act at a node for this applicant: the department leader (up the tree), a role's members or named users. */
    private List<String> candidates(Map<String, Object> node, String applicantId) {
        List<String> out = new ArrayList<>();
        if (node == null) {
            return out;
        }
        String type = str(node.get("userType"));
        if ("deptLeader".equals(type)) {
            Map<String, Object> leaders = map(seed.get("deptLeaders"));
            String deptId = str(state.userById(applicantId).get("deptId"));
            while (!deptId.isEmpty() && !"0".equals(deptId)) {
                String leader = str(leaders.get(deptId));
                if (!leader.isEmpty() && !leader.equals(applicantId)) {
                    out.add(leader);
                    break;
                }
                Map<String, Object> dept = state.department(deptId);
                deptId = dept == null ? "" : str(dept.get("deptParent"));
            }
        } else {
            List<Object> ids = "role".equals(type) ? list(map(seed.get("roles")).get(str(node.get("role")))) : list(node.get("users"));
            for (Object id : ids) {
                if (!str(id).equals(applicantId) && state.userById(str(id)) != null) {
                    out.add(str(id));
                }
            }
        }
        return out;
    }

    /** The options of a drop-down column: a base code list (param = its name), an act code list, else none. */
    private void dropList(Call c) throws IOException {
        String queryId = c.param("queryId");
        String param = c.param("param");
        List<Object> options = new ArrayList<>();
        if ("basecode".equals(queryId)) {
            options = list(map(seed.get("basecodes")).get(param));
        } else if ("actcode".equals(queryId)) {
            options = list(map(seed.get("actcodes")).get(param));
        }
        c.ok(options);
    }

    /** The users a process copies by default (ContactPersonBean). */
    private void processCopyPerson(Call c) throws IOException {
        Map<String, Object> p = processes.get(c.param("processkey"));
        List<Object> out = new ArrayList<>();
        if (p != null) {
            for (Object id : list(p.get("ccUsers"))) {
                Map<String, Object> u = state.userById(str(id));
                if (u == null) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", u.get("userId"));
                m.put("userName", u.get("userName"));
                m.put("userImg", u.get("userImg"));
                m.put("mobile", u.get("mobile"));
                m.put("email", u.get("email"));
                out.add(m);
            }
        }
        c.ok(out);
    }

    // ---------------------------------------------------------------- submit and act

    /** A new approval (info.taskId empty) or an approver's decision on their task. */
    private void saveProcessData(Call c) throws IOException {
        Map<String, Object> body = map(c.json());
        Map<String, Object> info = map(body.get("info"));
        if (str(info.get("taskId")).isEmpty()) {
            submit(c, body, info);
        } else {
            decide(c, body, info, "1".equals(str(map(body.get("processData")).get("isok"))));
        }
    }

    private void submit(Call c, Map<String, Object> body, Map<String, Object> info) throws IOException {
        Map<String, Object> p = processes.get(str(info.get("key")));
        if (p == null) {
            c.fail(1, "流程不存在");
            return;
        }
        String starterId = str(c.user().get("userId"));
        Map<String, Object> mainTable = map(p.get("main"));
        Map<String, Object> mainData = map(map(map(body.get("main")).get(str(mainTable.get("tableKey")))).get("data"));
        Map<String, String> main = new LinkedHashMap<>();
        for (Map<String, Object> col : cols(mainTable)) {
            main.put(str(col.get("colName")), str(mainData.get(str(col.get("colName")))).trim());
        }
        String missing = missingRequired(mainTable, main);
        if (missing != null) {
            c.fail(1, "请填写：" + missing);
            return;
        }
        List<Map<String, String>> subRows = new ArrayList<>();
        Map<String, Object> subTable = subTable(p);
        if (subTable != null) {
            for (Map<String, Object> row : maps(map(map(body.get("subs")).get(str(subTable.get("tableKey")))).get("data"))) {
                Map<String, String> r = new LinkedHashMap<>();
                for (Map<String, Object> col : cols(subTable)) {
                    r.put(str(col.get("colName")), str(row.get(str(col.get("colName")))).trim());
                }
                missing = missingRequired(subTable, r);
                if (missing != null) {
                    c.fail(1, "请填写明细：" + missing);
                    return;
                }
                subRows.add(r);
            }
        }
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (Map<String, Object> a : maps(map(body.get("approverList")).get("approvers"))) {
            if ("1".equals(str(a.get("approveStatus")))) {
                chosen.add(a);
            }
        }
        chosen.sort((a, b) -> Double.compare(num(a.get("orderNum")), num(b.get("orderNum"))));
        if (chosen.isEmpty()) {
            c.fail(1, "请选择审批人");
            return;
        }
        String branchValue = str(p.get("branchCol")).isEmpty() ? null : main.get(str(p.get("branchCol")));
        List<Map<String, Object>> preset = p.get("customNodes") != null
                ? new ArrayList<>() : presetNodes(p, starterId, branchValue);
        List<Step> chain = new ArrayList<>();
        for (Map<String, Object> a : chosen) {
            String nodeId = str(a.get("nodeId"));
            String userId = str(a.get("userId"));
            Map<String, Object> node = preset.isEmpty() ? node(p, nodeId) : presetNode(preset, nodeId);
            boolean allowed = node != null && state.userById(userId) != null && !userId.equals(starterId)
                    && (preset.isEmpty() || hasUser(node, userId));
            if (!allowed) {
                c.fail(1, "审批人与流程设置不一致，请重新选择");
                return;
            }
            Step step = new Step();
            step.nodeId = nodeId;
            step.nodeName = str(node.get("nodeName"));
            step.userId = userId;
            chain.add(step);
        }
        if (preset.isEmpty() && chain.size() > ruleNodes(p).size()) {
            c.fail(1, "审批人数量超过流程设置");
            return;
        }
        List<String> ccIds = new ArrayList<>();
        for (String id : str(map(body.get("ccUsers")).get("ccUsers")).split(",")) {
            String userId = id.trim();
            if (!userId.isEmpty() && state.userById(userId) != null && !ccIds.contains(userId)) {
                ccIds.add(userId);
            }
        }
        Approval a = create(p, starterId, main, subRows, chain, ccIds, System.currentTimeMillis());
        c.send(200, 0, "提交成功", a.id);
    }

    private static Map<String, Object> presetNode(List<Map<String, Object>> preset, String nodeId) {
        for (Map<String, Object> node : preset) {
            if (nodeId.equals(str(node.get("nodeId")))) {
                return node;
            }
        }
        return null;
    }

    private static boolean hasUser(Map<String, Object> presetNode, String userId) {
        for (Map<String, Object> u : maps(presetNode.get("users"))) {
            if (userId.equals(str(u.get("id")))) {
                return true;
            }
        }
        return false;
    }

    /** The Chinese name of the first required, shown column left empty, or null. */
    private static String missingRequired(Map<String, Object> table, Map<String, String> values) {
        for (Map<String, Object> col : cols(table)) {
            if ("0".equals(col.get("isRequire")) && !"hidden".equals(col.get("showType"))
                    && str(values.get(str(col.get("colName")))).isEmpty()) {
                return str(col.get("colNameCh"));
            }
        }
        return null;
    }

    private Approval create(Map<String, Object> p, String starterId, Map<String, String> main,
                            List<Map<String, String>> subRows, List<Step> chain, List<String> ccIds, long when) {
        long n = ++seq;
        Approval a = new Approval();
        a.id = "AP" + n;
        a.instanceId = "PI" + n;
        a.startTaskId = "ST" + n;
        a.processKey = str(p.get("key"));
        a.starterId = starterId;
        a.startMillis = when;
        a.startTime = format(when);
        a.main = main;
        a.subRows = subRows;
        a.chain = chain;
        a.ccIds = ccIds;
        a.order = n;
        approvals.add(a);
        advance(a);
        return a;
    }

    /** Hands the approval to the next approver of its chain, or passes it when none is left. */
    private void advance(Approval a) {
        if (a.next < a.chain.size()) {
            Step step = a.chain.get(a.next++);
            Task t = newTask(step.nodeId, step.nodeName, step.userId);
            a.tasks.add(t);
            remind(step.userId, userName(a.starterId) + "提交的" + processName(a) + "等待您审批");
        } else {
            a.status = PASSED;
            a.endTime = now();
            remind(a.starterId, "您的" + processName(a) + "已审批通过");
            for (String cc : a.ccIds) {
                remind(cc, userName(a.starterId) + "的" + processName(a) + "已审批通过，抄送给您");
            }
        }
    }

    private Task newTask(String nodeId, String nodeName, String assignee) {
        Task t = new Task();
        t.id = "TK" + (++seq);
        t.nodeId = nodeId;
        t.nodeName = nodeName;
        t.assignee = assignee;
        t.startTime = now();
        return t;
    }

    private void finishTask(Task t, String action) {
        t.state = "done";
        t.action = action;
        t.dealTime = now();
        t.dealOrder = ++seq;
    }

    /**
     * The approver's decision from the detail page: agree (moves on) or, with processData.isok=1,
     * refuse. A step that needs a signature takes only the approver's own one.
     */
    private void decide(Call c, Map<String, Object> body, Map<String, Object> info, boolean refuse) throws IOException {
        Map<String, Object> user = c.user();
        Object[] found = myPendingTask(c, str(info.get("taskId")));
        if (found == null) {
            return;
        }
        Approval a = (Approval) found[0];
        Task t = (Task) found[1];
        Map<String, Object> node = node(processes.get(a.processKey), t.nodeId);
        String sign = SignatureApi.stripSlash(str(info.get("sign")));
        if (!refuse && node != null && num(node.get("isSign")) == 1) {
            String own = SignatureApi.sealNameOf(user);
            if (sign.isEmpty() || own == null || !own.equals(sign)) {
                c.fail(1, "该审批需要本人签名");
                return;
            }
        }
        t.sign = sign.isEmpty() ? null : "/" + sign;
        String seal = str(info.get("seal"));
        t.seal = seal.isEmpty() ? null : seal;
        t.opinion = opinionOf(body);
        String action = str(info.get("action"));
        if (refuse) {
            refuse(a, t, action.isEmpty() ? "驳回" : action, str(user.get("userId")));
            c.send(200, 0, "已驳回", a.id);
        } else {
            finishTask(t, action.isEmpty() ? "同意" : action);
            advance(a);
            c.send(200, 0, PASSED.equals(a.status) ? "审批完成" : "已同意", a.id);
        }
    }

    private void refuse(Approval a, Task t, String action, String byUserId) {
        finishTask(t, action);
        a.status = REFUSED;
        a.endTime = now();
        remind(a.starterId, "您的" + processName(a) + "已被" + userName(byUserId) + action);
    }

    /** The first row of the opinion table the approver filled in. */
    private Map<String, String> opinionOf(Map<String, Object> body) {
        Map<String, Object> table = map(seed.get("opinionTable"));
        Map<String, String> out = new LinkedHashMap<>();
        List<Map<String, Object>> rows = maps(map(map(body.get("subs")).get(str(table.get("tableKey")))).get("data"));
        if (!rows.isEmpty()) {
            for (Map<String, Object> col : cols(table)) {
                String v = str(rows.get(0).get(str(col.get("colName")))).trim();
                if (!v.isEmpty()) {
                    out.put(str(col.get("colName")), v);
                }
            }
        }
        return out;
    }

    /**
     * The approval and the task with this id when it is the session user's pending task and the
     * approval is not hung up; otherwise answers the refusal and returns null.
     */
    private Object[] myPendingTask(Call c, String taskId) throws IOException {
        String userId = str(c.user().get("userId"));
        for (Approval a : approvals) {
            if (a.deleted) {
                continue;
            }
            for (Task t : a.tasks) {
                if (t.id.equals(taskId)) {
                    if (!"pending".equals(t.state) || !t.assignee.equals(userId)) {
                        c.fail(1, "该审批已处理或不属于您");
                        return null;
                    }
                    if (HUNG_UP.equals(a.status)) {
                        c.fail(1, "当前审批处于挂起状态");
                        return null;
                    }
                    return new Object[]{a, t};
                }
            }
        }
        c.fail(1, "审批不存在");
        return null;
    }

    /** Refuses and ends the approval at the approver's task (the detail page's end button). */
    private void endProcess(Call c) throws IOException {
        Map<String, Object> body = map(c.json());
        Map<String, Object> info = map(body.get("info"));
        Object[] found = myPendingTask(c, str(info.get("taskId")));
        if (found == null) {
            return;
        }
        Approval a = (Approval) found[0];
        Task t = (Task) found[1];
        String sign = SignatureApi.stripSlash(str(info.get("sign")));
        t.sign = sign.isEmpty() ? null : "/" + sign;
        t.opinion = opinionOf(body);
        String action = str(info.get("action"));
        refuse(a, t, action.isEmpty() ? "拒绝" : action, str(c.user().get("userId")));
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("code", 0);
        inner.put("msg", "审批已终止");
        inner.put("data", a.id);
        c.send(200, 0, "审批已终止", inner);
    }

    /** Agrees from the pending list, without opinion; a step that needs a signature must be opened. */
    private void fastCommit(Call c) throws IOException {
        Object[] found = myPendingTask(c, c.param("taskId"));
        if (found == null) {
            return;
        }
        Approval a = (Approval) found[0];
        Task t = (Task) found[1];
        Map<String, Object> node = node(processes.get(a.processKey), t.nodeId);
        if (node != null && num(node.get("isSign")) == 1) {
            c.fail(1, "该审批需要签名，请进入详情处理");
            return;
        }
        finishTask(t, "同意");
        advance(a);
        c.send(200, 0, "已同意", a.id);
    }

    /** Refuses from the pending list. */
    private void fastEnd(Call c) throws IOException {
        Object[] found = myPendingTask(c, c.param("taskId"));
        if (found == null) {
            return;
        }
        Approval a = (Approval) found[0];
        refuse(a, (Task) found[1], "拒绝", str(c.user().get("userId")));
        c.send(200, 0, "已拒绝", a.id);
    }

    /** Hands the session user's pending task to another user, at the same step. */
    private void transfer(Call c) throws IOException {
        Object[] found = myPendingTask(c, c.param("taskId"));
        if (found == null) {
            return;
        }
        Approval a = (Approval) found[0];
        Task t = (Task) found[1];
        String toId = str(c.param("userId"));
        String fromId = str(c.user().get("userId"));
        if (state.userById(toId) == null || toId.equals(fromId) || toId.equals(a.starterId)) {
            c.fail(1, "不能转交给该人员");
            return;
        }
        finishTask(t, "转交给" + userName(toId));
        a.tasks.add(newTask(t.nodeId, t.nodeName, toId));
        remind(toId, userName(fromId) + "将" + userName(a.starterId) + "的" + processName(a) + "转交给您审批");
        c.send(200, 0, "转交成功", a.id);
    }

    /** Hangs the approval up (isHangUp=true) or resumes it; only its current approver may. */
    private void hangUp(Call c) throws IOException {
        Approval a = byId(c.param("businessId"));
        if (a == null) {
            a = byInstance(c.param("processInstanceId"));
        }
        String userId = str(c.user().get("userId"));
        Task t = a == null ? null : pending(a);
        if (t == null || !t.assignee.equals(userId)) {
            c.fail(1, "您不是当前审批人");
            return;
        }
        boolean hang = "true".equals(c.param("isHangUp"));
        if (hang && !IN_PROGRESS.equals(a.status) || !hang && !HUNG_UP.equals(a.status)) {
            c.fail(1, hang ? "该审批不能挂起" : "该审批未挂起");
            return;
        }
        a.status = hang ? HUNG_UP : IN_PROGRESS;
        remind(a.starterId, "您的" + processName(a) + (hang ? "已被" + userName(userId) + "挂起" : "已恢复审批"));
        c.send(200, 0, hang ? "已挂起" : "已取消挂起", a.id);
    }

    /** The applicant takes back an approval still in progress. */
    private void withdraw(Call c) throws IOException {
        Approval a = myOwn(c);
        if (a == null) {
            return;
        }
        if (!IN_PROGRESS.equals(a.status) && !HUNG_UP.equals(a.status)) {
            c.fail(1, "该审批已结束，不能撤回");
            return;
        }
        a.status = WITHDRAWN;
        a.endTime = now();
        cancelPending(a, "撤回了");
        c.send(200, 0, "撤回成功", a.id);
    }

    /** The applicant deletes an approval (archive and delete alike); a passed one stays on record. */
    private void delete(Call c) throws IOException {
        Approval a = myOwn(c);
        if (a == null) {
            return;
        }
        if (PASSED.equals(a.status)) {
            c.fail(1, "已通过的审批不能删除");
            return;
        }
        cancelPending(a, "删除了");
        a.deleted = true;
        c.send(200, 0, "删除成功", a.id);
    }

    private void cancelPending(Approval a, String what) {
        Task t = pending(a);
        if (t != null) {
            t.state = "cancelled";
            remind(t.assignee, userName(a.starterId) + what + processName(a));
        }
    }

    /** The session user's own approval named by businessId, or null after answering the refusal. */
    private Approval myOwn(Call c) throws IOException {
        Approval a = byId(c.param("businessId"));
        if (a == null) {
            c.fail(1, "审批不存在");
            return null;
        }
        if (!a.starterId.equals(str(c.user().get("userId")))) {
            c.fail(1, "只能处理本人发起的审批");
            return null;
        }
        return a;
    }

    /** Reminds the current approvers (checkeds, comma-separated) of the user's approvals of a process. */
    private void notifyDeal(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        String processKey = str(c.param("processkey"));
        Set<String> wanted = new LinkedHashSet<>();
        for (String id : str(c.param("checkeds")).split(",")) {
            if (!id.trim().isEmpty()) {
                wanted.add(id.trim());
            }
        }
        Set<String> reminded = new LinkedHashSet<>();
        for (Approval a : approvals) {
            Task t = pending(a);
            if (a.deleted || t == null || !a.starterId.equals(userId) || !a.processKey.equals(processKey)
                    || !wanted.contains(t.assignee)) {
                continue;
            }
            remind(t.assignee, userName(userId) + "催办：请尽快审批" + processName(a));
            reminded.add(t.assignee);
        }
        if (reminded.isEmpty()) {
            c.fail(1, "没有需要催办的审批");
        } else {
            c.send(200, 0, "已催办", String.join(",", reminded));
        }
    }

    // ---------------------------------------------------------------- lists

    private void todoCount(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        int waitDone = 0;
        int waitSign = 0;
        for (Approval a : approvals) {
            Task t = pending(a);
            if (!a.deleted && t != null && t.assignee.equals(userId)) {
                waitDone++;
                Map<String, Object> node = node(processes.get(a.processKey), t.nodeId);
                if (node != null && num(node.get("isSign")) == 1) {
                    waitSign++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("waitDoneCount", waitDone);
        data.put("waitSignCount", waitSign);
        c.ok(data);
    }

    /** The user's pending tasks, newest first (ApprovalTodoBean). */
    private void todoWait(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        List<Object> rows = new ArrayList<>();
        for (Approval a : newestFirst()) {
            Task t = pending(a);
            if (t == null || !t.assignee.equals(userId)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessId", a.id);
            m.put("businessName", processName(a));
            m.put("processKey", a.processKey);
            m.put("processInstanceId", a.instanceId);
            m.put("taskId", t.id);
            m.put("taskDefinitionKey", t.nodeId);
            m.put("createUser", userName(a.starterId));
            m.put("createTime", a.startTime);
            m.put("startTime", a.startTime);
            m.put("status", a.status);
            m.put("statustext", statusText(a.status));
            m.put("abstract", abstractOf(a));
            rows.add(m);
        }
        c.ok(page(rows, c));
    }

    /** What the user submitted, newest first (ApprovalMyCommitBean). */
    private void todoMine(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        List<Object> rows = new ArrayList<>();
        for (Approval a : newestFirst()) {
            if (a.starterId.equals(userId)) {
                rows.add(commitRow(a, rows.size() + 1));
            }
        }
        c.ok(page(rows, c));
    }

    /** The approvals the user acted on, last acted first (ApprovalCheckBean). */
    private void todoChecked(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        List<Approval> mine = new ArrayList<>();
        Map<Approval, Long> last = new LinkedHashMap<>();
        for (Approval a : approvals) {
            if (a.deleted) {
                continue;
            }
            for (Task t : a.tasks) {
                if ("done".equals(t.state) && t.assignee.equals(userId)) {
                    last.merge(a, t.dealOrder, Math::max);
                }
            }
        }
        mine.addAll(last.keySet());
        mine.sort((x, y) -> Long.compare(last.get(y), last.get(x)));
        List<Object> rows = new ArrayList<>();
        for (Approval a : mine) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessid", a.id);
            m.put("processkey", a.processKey);
            m.put("processname", processName(a));
            m.put("username", userName(a.starterId));
            m.put("starttime", a.startTime);
            m.put("status", a.status);
            m.put("statustext", statusText(a.status));
            m.put("path", FINAL_PATH + a.id + ".json");
            m.put("abstract", abstractOf(a));
            m.put("cols", colsBeans(map(processes.get(a.processKey).get("main"))));
            m.put("col_datas", Collections.singletonList(display(map(processes.get(a.processKey).get("main")), a.main)));
            rows.add(m);
        }
        c.ok(page(rows, c));
    }

    /** The approvals copied to the user, newest first (ApprovalCopyToBean). */
    private void ccToMe(Call c) throws IOException {
        String userId = str(c.user().get("userId"));
        List<Object> rows = new ArrayList<>();
        for (Approval a : newestFirst()) {
            if (!a.ccIds.contains(userId)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("path", FINAL_PATH + a.id + ".json");
            m.put("processname", processName(a));
            m.put("businessid", a.id);
            m.put("startuser", userName(a.starterId));
            m.put("endtime", a.endTime);
            m.put("statustext", statusText(a.status));
            m.put("processkey", a.processKey);
            m.put("starttime", a.startTime);
            m.put("abstract", abstractOf(a));
            m.put("status", a.status);
            rows.add(m);
        }
        c.ok(page(rows, c));
    }

    /** A user's approvals of one process started within [startTime, endTime] (yyyy/M/d, whole days). */
    private void processAbstractList(Call c) throws IOException {
        String userId = str(c.param("userId"));
        String processKey = str(c.param("processKey"));
        long from = day(c.param("startTime"), 0);
        long to = day(c.param("endTime"), 1);
        List<Object> rows = new ArrayList<>();
        for (Approval a : newestFirst()) {
            if (a.starterId.equals(userId) && a.processKey.equals(processKey)
                    && a.startMillis >= from && a.startMillis < to) {
                rows.add(commitRow(a, rows.size() + 1));
            }
        }
        c.ok(page(rows, c));
    }

    /** Start of the day (plus extraDays) of a yyyy/M/d date; no bound when absent or unreadable. */
    private static long day(String text, int extraDays) {
        if (text == null || text.trim().isEmpty()) {
            return extraDays == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        try {
            return new SimpleDateFormat("yyyy/M/d").parse(text.trim()).getTime() + extraDays * 24L * 3600 * 1000;
        } catch (ParseException e) {
            return extraDays == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }

    private Map<String, Object> commitRow(Approval a, int rn) {
        Map<String, Object> p = processes.get(a.processKey);
        Map<String, Object> mainTable = map(p.get("main"));
        Map<String, Object> subTable = subTable(p);
        Task t = pending(a);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("abstract", abstractOf(a));
        m.put("path", FINAL_PATH + a.id + ".json");
        m.put("assignee", t == null ? "" : t.assignee);
        m.put("assigneename", t == null ? "" : userName(t.assignee));
        m.put("businessid", a.id);
        m.put("col_datas", Collections.singletonList(display(mainTable, a.main)));
        m.put("cols", colsBeans(mainTable));
        m.put("instanceid", a.instanceId);
        m.put("processkey", a.processKey);
        m.put("processname", processName(a));
        m.put("rn", rn);
        m.put("starttime", a.startTime);
        m.put("status", a.status);
        m.put("statustext", statusText(a.status));
        List<Object> subDatas = new ArrayList<>();
        if (subTable != null) {
            for (Map<String, String> row : a.subRows) {
                subDatas.add(display(subTable, row));
            }
        }
        m.put("sub_col_datas", subDatas);
        m.put("sub_cols", subTable == null ? new ArrayList<>() : colsBeans(subTable));
        return m;
    }

    private List<Approval> newestFirst() {
        List<Approval> out = new ArrayList<>();
        for (Approval a : approvals) {
            if (!a.deleted) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(y.order, x.order));
        return out;
    }

    /** One page of rows (pageNo from 1, pageSize 10 unless sent) as VitoListJsonTempBean. */
    private static Map<String, Object> page(List<Object> rows, Call c) {
        int pageNo = Math.max(1, parseInt(c.param("pageNo"), 1));
        int pageSize = Math.max(1, parseInt(c.param("pageSize"), 10));
        int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", new ArrayList<>(rows.subList(from, to)));
        data.put("total", rows.size());
        return data;
    }

    // ---------------------------------------------------------------- details

    /** The approval as its current approver opens it from the pending list: timeline, and the buttons when the task is theirs. */
    private void todoDetails(Call c) throws IOException {
        Approval a = byInstance(c.param("processInstanceId"));
        if (!visible(c, a)) {
            return;
        }
        Task t = pending(a);
        boolean mine = t != null && t.id.equals(c.param("taskId")) && t.assignee.equals(str(c.user().get("userId")));
        c.ok(details(a, mine ? t : null, str(c.user().get("userId"))));
    }

    /** The approval as its applicant, a reviewer or a copied user opens it: timeline, no buttons. */
    private void details2(Call c) throws IOException {
        Approval a = byId(c.param("bussId"));
        if (!visible(c, a)) {
            return;
        }
        c.ok(details(a, null, str(c.user().get("userId"))));
    }

    private boolean visible(Call c, Approval a) throws IOException {
        if (a == null || a.deleted) {
            c.fail(1, "审批不存在");
            return false;
        }
        if (!canSee(a, str(c.user().get("userId")))) {
            c.fail(1, "无权查看该审批");
            return false;
        }
        return true;
    }

    private static boolean canSee(Approval a, String userId) {
        if (a.starterId.equals(userId) || a.ccIds.contains(userId)) {
            return true;
        }
        for (Task t : a.tasks) {
            if (t.assignee.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** ApprovalTodoDetailsBean; actTask is the viewer's own pending task (buttons, opinion form, signature needs) or null. */
    private Map<String, Object> details(Approval a, Task actTask, String viewerId) {
        Map<String, Object> p = processes.get(a.processKey);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("busenessId", a.id);
        d.put("businessName", processName(a));
        d.put("currentUser", viewerId);
        d.put("key", a.processKey);
        d.put("processInstanceId", a.instanceId);
        d.put("processNodeId", actTask == null ? p.get("startNodeId") : actTask.nodeId);
        d.put("taskId", actTask == null ? "" : actTask.id);
        d.put("view", views(a));
        List<Object> btns = new ArrayList<>();
        List<Object> subs = new ArrayList<>();
        int isSign = 0;
        int isSeal = 0;
        if (actTask != null) {
            btns.add(btn("assignRoleProcess", "同意"));
            btns.add(btn("endProcess", "拒绝"));
            btns.add(btn("transfer", "转交"));
            btns.add(HUNG_UP.equals(a.status) ? btn("unHangUp", "取消挂起") : btn("hangUp", "挂起"));
            Map<String, Object> table = map(seed.get("opinionTable"));
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("businessId", a.id);
            tab.put("isMore", "0");
            tab.put("operType", "add");
            tab.put("parentTableKey", map(p.get("main")).get("tableKey"));
            tab.put("refKey", "");
            tab.put("shortNameCh", table.get("shortNameCh"));
            tab.put("tableKey", table.get("tableKey"));
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("tab", tab);
            sub.put("cols", cols(table));
            subs.add(sub);
            Map<String, Object> node = node(p, actTask.nodeId);
            isSign = node == null ? 0 : (int) num(node.get("isSign"));
            isSeal = node == null ? 0 : (int) num(node.get("isSeal"));
        }
        d.put("btns", btns);
        d.put("subs", subs);
        d.put("isSign", isSign);
        d.put("isSeal", isSeal);
        return d;
    }

    private static Map<String, Object> btn(String id, String name) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("class", id);
        b.put("documentation", name);
        b.put("name", name);
        return b;
    }

    /** The timeline: the application, then every step done or waiting (a cancelled one is left out). */
    private List<Object> views(Approval a) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> start = new LinkedHashMap<>();
        start.put("action", "发起申请");
        start.put("seal", null);
        start.put("dealtime", a.startTime);
        start.put("processnodeid", processes.get(a.processKey).get("startNodeId"));
        start.put("processnodename", "发起申请");
        start.put("sign", null);
        start.put("taskid", a.startTaskId);
        start.put("userid", a.starterId);
        start.put("username", userName(a.starterId));
        start.put("starttime", a.startTime);
        out.add(start);
        for (Task t : a.tasks) {
            if ("cancelled".equals(t.state)) {
                continue;
            }
            boolean done = "done".equals(t.state);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("action", done ? t.action : (HUNG_UP.equals(a.status) ? "已挂起" : "审批中"));
            v.put("seal", t.seal);
            v.put("dealtime", t.dealTime);
            v.put("processnodeid", t.nodeId);
            v.put("processnodename", t.nodeName);
            v.put("sign", t.sign);
            v.put("taskid", t.id);
            v.put("userid", t.assignee);
            v.put("username", userName(t.assignee));
            v.put("starttime", done ? null : t.startTime);
            out.add(v);
        }
        return out;
    }

    /**
     * The tables of one timeline entry (ApprovalDetailsColsBean): for the application the form
     * (main and detail rows), for an approver's step that step's opinion and signature.
     */
    private void processDetails(Call c) throws IOException {
        Approval a = byId(c.param("bussId"));
        if (!visible(c, a)) {
            return;
        }
        String taskId = str(c.param("taskId"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (taskId.equals(a.startTaskId)) {
            data.put("main", Collections.singletonList(mainBlock(a)));
            Map<String, Object> sub = subBlock(a);
            data.put("subs", sub == null ? new ArrayList<>() : Collections.singletonList(sub));
        } else {
            Task t = task(a, taskId);
            if (t == null) {
                c.fail(1, "审批步骤不存在");
                return;
            }
            data.put("main", new ArrayList<>());
            data.put("subs", Collections.singletonList(opinionBlock(t)));
        }
        c.ok(data);
    }

    private Map<String, Object> mainBlock(Approval a) {
        Map<String, Object> p = processes.get(a.processKey);
        Map<String, Object> table = map(p.get("main"));
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("cols", colsBeans(table));
        b.put("data", Collections.singletonList(display(table, a.main)));
        b.put("datasql", new LinkedHashMap<>());
        Map<String, Object> addon = new LinkedHashMap<>();
        attachments(table, Collections.singletonList(a.main), addon);
        Map<String, Object> subTable = subTable(p);
        if (subTable != null) {
            attachments(subTable, a.subRows, addon);
        }
        b.put("dataaddon", addon);
        b.put("tab", blockTab(table, "0", a.starterId, a.startTime));
        return b;
    }

    private Map<String, Object> subBlock(Approval a) {
        Map<String, Object> table = subTable(processes.get(a.processKey));
        if (table == null) {
            return null;
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> row : a.subRows) {
            rows.add(display(table, row));
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("cols", colsBeans(table));
        b.put("data", rows);
        b.put("datasql", new LinkedHashMap<>());
        b.put("dataaddon", new LinkedHashMap<>());
        b.put("tab", blockTab(table, "1", a.starterId, a.startTime));
        return b;
    }

    /** A step's opinion table with one row: the opinion and the signature, when given. */
    private Map<String, Object> opinionBlock(Task t) {
        Map<String, Object> table = map(seed.get("opinionTable"));
        Map<String, String> row = new LinkedHashMap<>(t.opinion);
        if (t.sign != null) {
            row.put("sign", t.sign);
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("cols", colsBeans(table));
        b.put("data", row.isEmpty() ? new ArrayList<>() : Collections.singletonList(row));
        b.put("datasql", new LinkedHashMap<>());
        b.put("dataaddon", new LinkedHashMap<>());
        b.put("tab", blockTab(table, "0", t.assignee, t.startTime));
        return b;
    }

    private Map<String, Object> blockTab(Map<String, Object> table, String isMore, String userId, String startTime) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("ismore", isMore);
        tab.put("starttime", startTime);
        tab.put("tablekey", table.get("tableKey"));
        tab.put("tablename", table.get("shortNameCh"));
        tab.put("userid", userId);
        tab.put("username", userName(userId));
        return tab;
    }

    /** The attachments of the file columns, by column name (AttachmentBean: the uploaded path, its name and extension). */
    private static void attachments(Map<String, Object> table, List<Map<String, String>> rows, Map<String, Object> into) {
        for (Map<String, Object> col : cols(table)) {
            if (!"file".equals(col.get("showType"))) {
                continue;
            }
            String colName = str(col.get("colName"));
            for (Map<String, String> row : rows) {
                String url = str(row.get(colName));
                if (url.isEmpty()) {
                    continue;
                }
                String file = FileApi.nameOf(url);
                int dot = file.lastIndexOf('.');
                Map<String, Object> att = new LinkedHashMap<>();
                att.put("fileUrl", url);
                att.put("fileName", dot > 0 ? file.substring(0, dot) : file);
                att.put("fileExt", dot > 0 ? file.substring(dot + 1) : "");
                att.put("fileMd5", "");
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) into.computeIfAbsent(colName, k -> new ArrayList<>());
                list.add(att);
            }
        }
    }

    /** The users an approval is copied to (CarbonUserBean). */
    private void ccUsers(Call c) throws IOException {
        Approval a = byId(c.param("businessId"));
        if (!visible(c, a)) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (String id : a.ccIds) {
            Map<String, Object> u = state.userById(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", id);
            m.put("userName", u.get("userName"));
            m.put("userImg", u.get("userImg"));
            out.add(m);
        }
        c.ok(out);
    }

    /**
     * The archived form (path=approval/final/<businessId>.json), as the file the finished-approval
     * page downloads: an envelope whose data is an envelope of the steps (ApprovalOverBean).
     */
    private void detailFile(Call c) throws IOException {
        String path = SignatureApi.stripSlash(str(c.param("path")));
        String prefix = SignatureApi.stripSlash(FINAL_PATH);
        Approval a = null;
        if (path.startsWith(prefix) && path.endsWith(".json")) {
            a = byId(path.substring(prefix.length(), path.length() - ".json".length()));
        }
        if (a == null || a.deleted) {
            c.fail(1, "审批不存在");
            return;
        }
        Map<String, Object> user = c.user();
        if (user != null && !canSee(a, str(user.get("userId")))) {
            c.fail(1, "无权查看该审批");
            return;
        }
        List<Object> steps = new ArrayList<>();
        Map<String, Object> start = new LinkedHashMap<>();
        start.put("userid", a.starterId);
        start.put("username", userName(a.starterId));
        start.put("action", "发起申请");
        start.put("dealtime", a.startTime);
        start.put("sign", null);
        start.put("seal", null);
        start.put("main", Collections.singletonList(mainBlock(a)));
        Map<String, Object> sub = subBlock(a);
        start.put("subs", sub == null ? new ArrayList<>() : Collections.singletonList(sub));
        steps.add(start);
        for (Task t : a.tasks) {
            if ("cancelled".equals(t.state)) {
                continue;
            }
            boolean done = "done".equals(t.state);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("userid", t.assignee);
            s.put("username", userName(t.assignee));
            s.put("action", done ? t.action : (HUNG_UP.equals(a.status) ? "已挂起" : "审批中"));
            s.put("dealtime", t.dealTime);
            s.put("sign", t.sign);
            s.put("seal", t.seal);
            s.put("main", new ArrayList<>());
            s.put("subs", Collections.singletonList(opinionBlock(t)));
            steps.add(s);
        }
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("code", 0);
        inner.put("msg", statusText(a.status));
        inner.put("data", steps);
        c.ok(inner);
    }

    // ---------------------------------------------------------------- payees

    /** Suppliers, a page at a time (PayeeBean rows: contactsCompany, contactsName). */
    private void payeeContacts(Call c) throws IOException {
        List<Object> rows = new ArrayList<>(maps(seed.get("suppliers")));
        c.ok(page(rows, c));
    }

    /** Persons: the company's users, a page at a time (PayeeBean rows: deptName, userName). */
    private void payeePersons(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> u : state.users()) {
            if (str(u.get("deptId")).isEmpty()) {
                continue;
            }
            Map<String, Object> dept = state.department(str(u.get("deptId")));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.get("userId"));
            m.put("userName", u.get("userName"));
            m.put("deptName", dept == null ? "" : dept.get("deptName"));
            rows.add(m);
        }
        c.ok(page(rows, c));
    }

    // ---------------------------------------------------------------- seeded approvals

    private void seedInstance(Map<String, Object> inst) {
        Map<String, Object> p = processes.get(str(inst.get("processKey")));
        String starterId = str(inst.get("starter"));
        if (p == null || state.userById(starterId) == null) {
            return;
        }
        Map<String, Object> given = map(inst.get("main"));
        Map<String, String> main = new LinkedHashMap<>();
        for (Map<String, Object> col : cols(map(p.get("main")))) {
            main.put(str(col.get("colName")), str(given.get(str(col.get("colName")))));
        }
        List<Map<String, String>> subRows = new ArrayList<>();
        for (Map<String, Object> row : maps(inst.get("subs"))) {
            Map<String, String> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                r.put(e.getKey(), str(e.getValue()));
            }
            subRows.add(r);
        }
        List<Step> chain = new ArrayList<>();
        for (Map<String, Object> ap : maps(inst.get("approvers"))) {
            Map<String, Object> node = node(p, str(ap.get("nodeId")));
            Step s = new Step();
            s.nodeId = str(ap.get("nodeId"));
            s.nodeName = node == null ? "" : str(node.get("nodeName"));
            s.userId = str(ap.get("userId"));
            chain.add(s);
        }
        List<String> cc = new ArrayList<>();
        for (Object id : list(inst.get("cc"))) {
            cc.add(str(id));
        }
        create(p, starterId, main, subRows, chain, cc, System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- helpers

    private Approval byId(String id) {
        for (Approval a : approvals) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Approval byInstance(String instanceId) {
        for (Approval a : approvals) {
            if (a.instanceId.equals(instanceId)) {
                return a;
            }
        }
        return null;
    }

    private static Task pending(Approval a) {
        for (Task t : a.tasks) {
            if ("pending".equals(t.state)) {
                return t;
            }
        }
        return null;
    }

    private static Task task(Approval a, String taskId) {
        for (Task t : a.tasks) {
            if (t.id.equals(taskId)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> subTable(Map<String, Object> p) {
        List<Map<String, Object>> subs = maps(p.get("subs"));
        return subs.isEmpty() ? null : subs.get(0);
    }

    private String processName(Approval a) {
        return str(processes.get(a.processKey).get("businessName"));
    }

    private static String statusText(String status) {
        switch (status) {
            case IN_PROGRESS:
                return "审批中";
            case PASSED:
                return "通过";
            case HUNG_UP:
                return "挂起";
            case REFUSED:
                return "拒绝";
            default:
                return "撤回";
        }
    }

    /** "label：value" of the process's summary columns, joined by @VITO@ (select columns show their text). */
    private String abstractOf(Approval a) {
        Map<String, Object> p = processes.get(a.processKey);
        Map<String, Object> table = map(p.get("main"));
        Map<String, String> shown = display(table, a.main);
        List<String> parts = new ArrayList<>();
        for (Object colName : list(p.get("abstract"))) {
            for (Map<String, Object> col : cols(table)) {
                if (str(colName).equals(str(col.get("colName")))) {
                    parts.add(col.get("colNameCh") + "：" + shown.get(str(colName)));
                }
            }
        }
        return String.join("@VITO@", parts);
    }

    /** The row as people read it: a drop-down column's id becomes its text. */
    private Map<String, String> display(Map<String, Object> table, Map<String, String> row) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, Object> col : cols(table)) {
            String colName = str(col.get("colName"));
            String v = str(row.get(colName));
            if ("select".equals(col.get("showType")) && !v.isEmpty()) {
                String source = "basecode".equals(col.get("dataId")) ? "basecodes" : "actcodes";
                String listName = "basecode".equals(col.get("dataId")) ? str(col.get("dataSource")) : str(col.get("dataId"));
                for (Map<String, Object> option : maps(map(seed.get(source)).get(listName))) {
                    if (v.equals(str(option.get("id")))) {
                        v = str(option.get("text"));
                        break;
                    }
                }
            }
            out.put(colName, v);
        }
        return out;
    }

    /** ColsBean rows (colname, colnamech, showtype) of a table. */
    private static List<Object> colsBeans(Map<String, Object> table) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> col : cols(table)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("colname", col.get("colName"));
            m.put("colnamech", col.get("colNameCh"));
            m.put("showtype", col.get("showType"));
            out.add(m);
        }
        return out;
    }

    private void remind(String userId, String text) {
        if (seeding) {
            return;
        }
        oaserver.im.ImApi.sendSystemMessage(APPROVAL_PEER, userId, text);
    }

    private String userName(String userId) {
        Map<String, Object> u = state.userById(userId);
        return u == null ? "" : str(u.get("userName"));
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String orDefault(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }

    private static double num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object item : list(o)) {
            if (item instanceof Map) {
                out.add((Map<String, Object>) item);
            }
        }
        return out;
    }
}
