package oaserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Outgoing (发文, process document_post) and incoming (收文, document_receive) documents and
 * their flows. A document passes from node to node of its process (seed-document.json); each
 * pass of a node is a visit with its handlers, who deal in turn. The handler whose turn it is
 * sees the document in the waiting list; agreeing moves it on (to the handlers the user chose,
 * the ones of the chosen scheme, or the next node's own), disagreeing ends it. Every other
 * document the user took part in is in the archive list. The documents' files (main text and
 * attachments, seals, templates, merged final texts) are kept in memory and served at their
 * host-relative paths.
 */
final class DocumentApi {

    static final String WAIT_COUNT = "/oa/document/waitCount.htm";
    static final String LIST = "/oa/document/list.htm";
    static final String LIST_CLOSED = "/oa/document/listClosed.htm";
    static final String MAIN_DEPT = "/oa/document/zcDept.htm";
    static final String COPY_PEOPLE = "/oa/document/csPeopleCheck.htm";
    static final String ATTACHMENTS = "/oa/document/listFile.htm";
    static final String POST_HANDLE = "/oa/document/postHandle.htm";
    static final String RECEIVE_HANDLE = "/oa/document/receHandle.htm";
    static final String CONDITION_APPROVER = "/oa/document/conditionApprover.htm";
    static final String AGREE = "/oa/document/agree.htm";
    static final String DISAGREE = "/oa/document/disagree.htm";
    static final String SEALS = "/oa/document/offSeal.htm";
    static final String TEMPLATES = "/oa/document/templates.htm";
    static final String MERGE = "/oa/document/mergeDoc.htm";
    static final String FILE_PREVIEW = "/oa/document/file.htm";

    static final String POST = "document_post";
    static final String RECEIVE = "document_receive";
    static final String START = "PROCESS_START";
    static final String END = "END";

    /** The system IM peer of documents (ParticularMessages). */
    private static final String DOCUMENT_PEER = "10006";

    private static final String RUNNING = "0";
    private static final String FINISHED = "1";
    private static final String TERMINATED = "2";

    private final State state;
    private final Directory dir;
    private Routes routes;
    private final Map<String, Object> processes;
    private final List<Map<String, Object>> seals;
    private final List<Map<String, Object>> templates;
    /** Host-relative path (no leading slash) to the file. */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final List<Doc> docs = new ArrayList<>();
    private int taskCounter = 1000;

    /** One handler of a visit and what he or she did. */
    private static final class Step {
        String userId;
        String dealTime = "";
        String handle = "";
        String handleTape = "";
        String sign = "";
        /** "1" agreed, "0" disagreed, "" not dealt yet. */
        String approved = "";
    }

    /** One pass of the document through a node. */
    private static final class Visit {
        String nodeId;
        String nodeName;
        String taskId;
        final List<Step> assign = new ArrayList<>();
        /** The next handlers chosen by this visit's handlers (nodes that select people). */
        final Set<String> chosen = new LinkedHashSet<>();
    }

    private static final class Doc {
        String businessId;
        String processKey;
        String starter;
        String startTime;
        Map<String, Object> info;
        List<String> attachments = new ArrayList<>();
        List<String> zcDept = new ArrayList<>();
        List<String> ccUsers = new ArrayList<>();
        final List<Visit> visits = new ArrayList<>();
        final Map<String, Object> variables = new LinkedHashMap<>();
        String status = RUNNING;
        String statusText = "办理中";
    }

    private static final class StoredFile {
        String name;
        String ext;
        List<String> text = new ArrayList<>();
        byte[] bytes;
    }

    @SuppressWarnings("unchecked")
    DocumentApi(State state) {
        this.state = state;
        this.dir = new Directory(state);
        Map<String, Object> seed = state.areaSeed("seed-document.json");
        processes = (Map<String, Object>) seed.get("processes");
        seals = Directory.listIn(seed, "seals");
        templates = Directory.listIn(seed, "templates");
        for (Map<String, Object> f : Directory.listIn(seed, "files")) {
            StoredFile file = new StoredFile();
            file.name = Directory.str(f.get("name"));
            file.ext = Directory.str(f.get("ext"));
            file.text.addAll((List<String>) f.get("text"));
            file.bytes = render(file);
            files.put(Directory.str(f.get("path")), file);
        }
        for (Map<String, Object> s : seals) {
            StoredFile file = new StoredFile();
            file.name = Directory.str(s.get("sealName"));
            file.ext = "png";
            file.bytes = sealImage();
            files.put(Directory.str(s.get("filePath")), file);
        }
        for (Map<String, Object> t : templates) {
            StoredFile file = new StoredFile();
            file.name = Directory.str(t.get("templateName"));
            file.ext = "docx";
            file.text.addAll((List<String>) t.get("header"));
            file.bytes = render(file);
            files.put(Directory.str(t.get("filePath")), file);
        }
        for (Map<String, Object> d : Directory.listIn(seed, "documents")) {
            docs.add(seedDoc(d));
        }
    }

    void register(Routes routes) {
        this.routes = routes;
        routes.addLoggedIn(WAIT_COUNT, this::waitCount);
        routes.addLoggedIn(LIST, c -> list(c, true));
        routes.addLoggedIn(LIST_CLOSED, c -> list(c, false));
        routes.addLoggedIn(MAIN_DEPT, this::mainDepartments);
        routes.addLoggedIn(COPY_PEOPLE, this::copyPeople);
        routes.addLoggedIn(ATTACHMENTS, this::attachments);
        routes.addLoggedIn(POST_HANDLE, this::postHandle);
        routes.addLoggedIn(RECEIVE_HANDLE, this::receiveHandle);
        routes.addLoggedIn(CONDITION_APPROVER, this::conditionApprover);
        routes.addLoggedIn(AGREE, c -> deal(c, true));
        routes.addLoggedIn(DISAGREE, c -> deal(c, false));
        routes.addLoggedIn(SEALS, this::seals);
        routes.addLoggedIn(TEMPLATES, this::templates);
        routes.addLoggedIn(MERGE, this::merge);
        routes.addLoggedIn(FILE_PREVIEW, this::preview);
        synchronized (this) {
            for (String path : files.keySet()) {
                serveFile(path);
            }
        }
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    private Doc seedDoc(Map<String, Object> d) {
        Doc doc = new Doc();
        doc.businessId = Directory.str(d.get("businessId"));
        doc.processKey = Directory.str(d.get("processKey"));
        doc.starter = Directory.str(d.get("starter"));
        doc.startTime = Directory.str(d.get("startTime"));
        doc.info = new LinkedHashMap<>((Map<String, Object>) d.get("info"));
        if (d.get("attachments") != null) {
            doc.attachments = new ArrayList<>((List<String>) d.get("attachments"));
        }
        if (d.get("zcDept") != null) {
            doc.zcDept = new ArrayList<>((List<String>) d.get("zcDept"));
        }
        if (d.get("ccUsers") != null) {
            doc.ccUsers = new ArrayList<>((List<String>) d.get("ccUsers"));
        }
        Visit start = newVisit(doc, START);
        Step drafted = new Step();
        drafted.userId = doc.starter;
        drafted.dealTime = doc.startTime;
        drafted.approved = "1";
        start.assign.add(drafted);
        for (Map<String, Object> v : Directory.listIn(d, "visits")) {
            Visit visit = newVisit(doc, Directory.str(v.get("nodeId")));
            for (Map<String, Object> a : Directory.listIn(v, "assign")) {
                Step step = new Step();
                step.userId = Directory.str(a.get("id"));
                step.dealTime = Directory.str(a.get("dealTime"));
                step.handle = Directory.str(a.get("handle"));
                step.handleTape = Directory.str(a.get("handleTape"));
                step.sign = Directory.str(a.get("sign"));
                step.approved = Directory.str(a.get("approved"));
                visit.assign.add(step);
            }
        }
        Visit last = doc.visits.get(doc.visits.size() - 1);
        if (current(doc) == null) {
            boolean rejected = false;
            for (Step s : last.assign) {
                rejected |= "0".equals(s.approved);
            }
            end(doc, node(doc, last.nodeId), !rejected);
        }
        return doc;
    }

    private Visit newVisit(Doc doc, String nodeId) {
        Visit visit = new Visit();
        visit.nodeId = nodeId;
        visit.nodeName = START.equals(nodeId)
                ? Directory.str(process(doc).get("startNodeName"))
                : Directory.str(node(doc, nodeId).get("nodeName"));
        visit.taskId = "TK" + (++taskCounter);
        doc.visits.add(visit);
        return visit;
    }

    // ---- flows ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> process(Doc doc) {
        return (Map<String, Object>) processes.get(doc.processKey);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> node(Doc doc, String nodeId) {
        Map<String, Object> nodes = (Map<String, Object>) process(doc).get("nodes");
        Map<String, Object> node = (Map<String, Object>) nodes.get(nodeId);
        return node != null ? node : new LinkedHashMap<String, Object>();
    }

    /** The visit being handled, or null when the document has ended. */
    private static Visit currentVisit(Doc doc) {
        if (!RUNNING.equals(doc.status)) {
            return null;
        }
        Visit last = doc.visits.get(doc.visits.size() - 1);
        for (Step s : last.assign) {
            if (s.dealTime.isEmpty()) {
                return last;
            }
        }
        return null;
    }

    /** The handler whose turn it is (the first of the visit not dealt yet), or null. */
    private static Step current(Doc doc) {
        if (!RUNNING.equals(doc.status)) {
            return null;
        }
        Visit visit = currentVisit(doc);
        if (visit == null) {
            return null;
        }
        for (Step s : visit.assign) {
            if (s.dealTime.isEmpty()) {
                return s;
            }
        }
        return null;
    }

    private void end(Doc doc, Map<String, Object> node, boolean agreed) {
        if (agreed) {
            doc.status = FINISHED;
            doc.statusText = node.containsKey("finishText") ? Directory.str(node.get("finishText")) : "已办结";
        } else {
            doc.status = node.containsKey("rejectStatus") ? Directory.str(node.get("rejectStatus")) : TERMINATED;
            doc.statusText = node.containsKey("rejectText") ? Directory.str(node.get("rejectText")) : "已终止";
        }
    }

    /**
     * The users named by assignment rules: "starter", "manager" (the manager of the starter's
     * department), "manager:deptId", "dept:deptId" (the people of that department and those
     * below it) or a userId.
     */
    @SuppressWarnings("unchecked")
    private List<String> resolve(Doc doc, Object rules) {
        Set<String> ids = new LinkedHashSet<>();
        if (rules instanceof List) {
            for (Object r : (List<Object>) rules) {
                String rule = Directory.str(r);
                if (rule.equals("starter")) {
                    ids.add(doc.starter);
                } else if (rule.equals("manager")) {
                    Map<String, Object> starter = state.userById(doc.starter);
                    addIfUser(ids, starter == null ? null : dir.managerOf(Directory.str(starter.get("deptId"))));
                } else if (rule.startsWith("manager:")) {
                    addIfUser(ids, dir.managerOf(rule.substring("manager:".length())));
                } else if (rule.startsWith("dept:")) {
                    for (Map<String, Object> u : dir.usersUnder(rule.substring("dept:".length()))) {
                        ids.add(Directory.str(u.get("userId")));
                    }
                } else {
                    addIfUser(ids, rule);
                }
            }
        }
        return new ArrayList<>(ids);
    }

    private void addIfUser(Set<String> ids, String userId) {
        if (userId != null && state.userById(userId) != null) {
            ids.add(userId);
        }
    }

    private String userName(String userId) {
        Map<String, Object> user = state.userById(userId);
        return user == null ? "" : Directory.str(user.get("userName"));
    }

    private String title(Doc doc) {
        return Directory.str(doc.info.get("document_title"));
    }

    private String kind(Doc doc) {
        return Directory.str(process(doc).get("name"));
    }

    private void remind(String userId, String text) {
        oaserver.im.ImApi.sendSystemMessage(DOCUMENT_PEER, userId, text);
    }

    private void remindHandler(Doc doc) {
        Step step = current(doc);
        if (step != null) {
            remind(step.userId, "您有一份待处理的" + kind(doc) + "《" + title(doc) + "》（" + currentVisit(doc).nodeName + "）");
        }
    }

    private boolean takesPart(Doc doc, String userId) {
        if (doc.starter.equals(userId) || doc.ccUsers.contains(userId)) {
            return true;
        }
        for (Visit v : doc.visits) {
            for (Step s : v.assign) {
                if (s.userId.equals(userId)) {
                    return true;
                }
            }
        }
        return FINISHED.equals(doc.status) && recipients(doc).contains(userId);
    }

    /** The people of the main recipient departments, for a distributed document. */
    private Set<String> recipients(Doc doc) {
        Set<String> ids = new LinkedHashSet<>();
        Map<String, Object> last = node(doc, doc.visits.get(doc.visits.size() - 1).nodeId);
        if (Boolean.TRUE.equals(last.get("distribute"))) {
            for (String deptId : doc.zcDept) {
                for (Map<String, Object> u : dir.usersUnder(deptId)) {
                    ids.add(Directory.str(u.get("userId")));
                }
            }
        }
        return ids;
    }

    private Doc find(Call c, String businessId) throws IOException {
        for (Doc doc : docs) {
            if (doc.businessId.equals(businessId)) {
                return doc;
            }
        }
        c.fail(1, "公文不存在");
        return null;
    }

    // ---- lists ----

    private synchronized void waitCount(Call c) throws IOException {
        String me = Directory.str(c.user().get("userId"));
        int post = 0;
        int receive = 0;
        for (Doc doc : docs) {
            Step step = current(doc);
            if (step != null && step.userId.equals(me)) {
                if (POST.equals(doc.processKey)) {
                    post++;
                } else if (RECEIVE.equals(doc.processKey)) {
                    receive++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fwCount", post);
        data.put("swCount", receive);
        c.ok(data);
    }

    /** The documents of processKey (or gwType 0/1) waiting for the user, or the others he or she took part in. */
    private synchronized void list(Call c, boolean waiting) throws IOException {
        String me = Directory.str(c.user().get("userId"));
        String key = c.param("processKey");
        if (key == null || key.isEmpty()) {
            key = "1".equals(c.param("gwType")) ? RECEIVE : POST;
        }
        List<Doc> found = new ArrayList<>();
        for (Doc doc : docs) {
            if (!doc.processKey.equals(key)) {
                continue;
            }
            Step step = current(doc);
            boolean mine = step != null && step.userId.equals(me);
            if (waiting ? mine : !mine && takesPart(doc, me)) {
                found.add(doc);
            }
        }
        found.sort((a, b) -> b.startTime.compareTo(a.startTime));
        List<Object> rows = new ArrayList<>();
        for (Doc doc : found) {
            rows.add(listBean(doc));
        }
        c.ok(ContactApi.page(rows, ContactApi.intParam(c, "pageNo", 1), ContactApi.intParam(c, "pageSize", 20)));
    }

    /** A document as the app's MyDocumentBean reads it. */
    private Map<String, Object> listBean(Doc doc) {
        Visit visit = currentVisit(doc);
        Step step = current(doc);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("businessId", doc.businessId);
        bean.put("processKey", doc.processKey);
        bean.put("processInstanceId", "PI-" + doc.businessId);
        bean.put("taskId", visit == null ? "" : visit.taskId);
        bean.put("taskDefinitionKey", visit == null ? "" : visit.nodeId);
        bean.put("assigneename", step == null ? "" : userName(step.userId));
        bean.put("status", doc.status);
        bean.put("statusText", doc.statusText);
        bean.put("startTime", doc.startTime);
        List<Object> data = new ArrayList<>();
        data.add(infoBean(doc));
        bean.put("data", data);
        return bean;
    }

    /** The document's fields as the app's MyDocumentInfoBean reads them. */
    private Map<String, Object> infoBean(Doc doc) {
        Map<String, Object> starter = state.userById(doc.starter);
        Map<String, Object> dept = starter == null ? null : state.department(Directory.str(starter.get("deptId")));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("document_title", title(doc));
        info.put("document_num", Directory.str(doc.info.get("document_num")));
        info.put("document_dept", doc.info.containsKey("document_dept")
                ? doc.info.get("document_dept") : dept == null ? "" : dept.get("deptName"));
        info.put("document_dept_out", Directory.str(doc.info.get("document_dept_out")));
        info.put("document_file", fileRef(Directory.str(doc.info.get("document_file"))));
        info.put("document_file_end", Directory.str(doc.info.get("document_file_end")));
        info.put("document_type", Directory.str(doc.info.get("document_type")));
        info.put("document_theme", Directory.str(doc.info.get("document_theme")));
        info.put("document_poster", userName(doc.starter));
        info.put("document_post_id", POST.equals(doc.processKey) ? doc.businessId : "");
        info.put("document_receive_id", RECEIVE.equals(doc.processKey) ? doc.businessId : "");
        info.put("status", doc.status);
        info.put("secret_level", Directory.str(doc.info.get("secret_level")));
        info.put("urgency_level", Directory.str(doc.info.get("urgency_level")));
        return info;
    }

    /** A stored file as the app reads it: "path:name:ext:path", the path host-relative. */
    private String fileRef(String path) {
        StoredFile file = files.get(path);
        if (file == null) {
            return "";
        }
        String name = file.name.replace(':', '：').replace(',', '，');
        return path + ":" + name + ":" + file.ext + ":" + path;
    }

    // ---- one document ----

    private synchronized void mainDepartments(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String deptId : doc.zcDept) {
            Map<String, Object> dept = state.department(deptId);
            if (dept != null) {
                names.add(Directory.str(dept.get("deptName")));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deptName", String.join("、", names));
        c.ok(data);
    }

    private synchronized void copyPeople(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<Object> result = new ArrayList<>();
        for (String userId : doc.ccUsers) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("userId", userId);
            bean.put("userName", userName(userId));
            result.add(bean);
        }
        c.ok(result);
    }

    private synchronized void attachments(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<String> refs = new ArrayList<>();
        for (String path : doc.attachments) {
            String ref = fileRef(path);
            if (!ref.isEmpty()) {
                refs.add(ref);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("filePath", String.join(",", refs));
        c.ok(data);
    }

    /** Every handler of every visit of an outgoing document, in order (SendDocumentInfoBean). */
    private synchronized void postHandle(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<Object> result = new ArrayList<>();
        for (Visit v : doc.visits) {
            for (Step s : v.assign) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("nodeId", v.nodeId);
                bean.put("nodeName", v.nodeName);
                bean.put("id", s.userId);
                bean.put("name", userName(s.userId));
                bean.put("dealTime", s.dealTime);
                bean.put("handle", s.handle);
                bean.put("handleTape", s.handleTape);
                bean.put("tape", s.handleTape);
                bean.put("sign", s.sign);
                bean.put("approved", s.approved);
                result.add(bean);
            }
        }
        c.ok(result);
    }

    /** The visits of an incoming document with their handlers, the current one last (ApproveDetailsBean). */
    private synchronized void receiveHandle(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<Object> result = new ArrayList<>();
        for (Visit v : doc.visits) {
            List<Object> assign = new ArrayList<>();
            for (Step s : v.assign) {
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("id", s.userId);
                member.put("name", userName(s.userId));
                member.put("dealTime", s.dealTime);
                member.put("handle", s.handle);
                member.put("handleTape", s.handleTape);
                member.put("sign", s.sign);
                assign.add(member);
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("nodeId", v.nodeId);
            bean.put("nodeName", v.nodeName);
            bean.put("assign", assign);
            result.add(bean);
        }
        c.ok(result);
    }

    /** The schemes a node offers (NextStationBean): the node each leads to, its condition and its candidates. */
    private synchronized void conditionApprover(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> scheme : Directory.listIn(node(doc, Directory.str(c.param("nodeId"))), "schemes")) {
            List<Object> users = new ArrayList<>();
            for (String userId : resolve(doc, scheme.get("users"))) {
                Map<String, Object> candidate = new LinkedHashMap<>();
                candidate.put("id", userId);
                candidate.put("name", userName(userId));
                users.add(candidate);
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("nodeId", scheme.get("nodeId"));
            bean.put("nodeName", scheme.get("nodeName"));
            bean.put("conditionKey", scheme.get("conditionKey"));
            bean.put("conditionVal", scheme.get("conditionVal"));
            bean.put("users", users);
            result.add(bean);
        }
        c.ok(result);
    }

    // ---- agree / disagree ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapIn(Object map, String key) {
        Object value = map instanceof Map ? ((Map<String, Object>) map).get(key) : null;
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    /**
     * The user's decision on the document's current visit (the JSON the detail pages send:
     * info, subs.document_post_info or subs.document_rece_info, processData). Agreeing moves the
     * document on, disagreeing ends it.
     */
    @SuppressWarnings("unchecked")
    private synchronized void deal(Call c, boolean agree) throws IOException {
        Object body = c.json();
        Map<String, Object> info = mapIn(body, "info");
        Doc doc = find(c, Directory.str(info.get("busenessId")));
        if (doc == null) {
            return;
        }
        String me = Directory.str(c.user().get("userId"));
        Visit visit = currentVisit(doc);
        Step step = current(doc);
        if (visit == null) {
            c.fail(1, "该公文" + doc.statusText);
            return;
        }
        String taskId = Directory.str(info.get("taskId"));
        if (!doc.processKey.equals(Directory.str(info.get("key")))
                || !visit.nodeId.equals(Directory.str(info.get("processNodeId")))
                || !taskId.isEmpty() && !taskId.equals(visit.taskId)) {
            c.fail(1, "该环节已处理，请刷新");
            return;
        }
        if (!step.userId.equals(me)) {
            c.fail(1, "当前环节的处理人是" + userName(step.userId));
            return;
        }
        Map<String, Object> node = node(doc, visit.nodeId);
        if (!agree && !Boolean.TRUE.equals(node.get("canReject"))) {
            c.fail(1, "该环节不能不同意");
            return;
        }

        // where an agreed document goes: the chosen scheme's node or the node's next, to whom
        String nextNode = Directory.str(node.get("next"));
        List<String> chosen = new ArrayList<>();
        List<String> next = new ArrayList<>();
        boolean othersPending = false;
        for (Step s : visit.assign) {
            othersPending |= s != step && s.dealTime.isEmpty();
        }
        if (agree) {
            Map<String, Object> processData = mapIn(body, "processData");
            List<Map<String, Object>> schemes = Directory.listIn(node, "schemes");
            Map<String, Object> scheme = null;
            for (Map<String, Object> s : schemes) {
                if (Directory.str(s.get("conditionVal")).equals(Directory.str(processData.get(Directory.str(s.get("conditionKey")))))) {
                    scheme = s;
                    break;
                }
            }
            if (!schemes.isEmpty() && scheme == null) {
                c.fail(1, "请选择处理方案");
                return;
            }
            String select = Directory.str(node.get("select"));
            if (scheme != null || !select.isEmpty()) {
                for (String id : Directory.str(info.get("assignUserId")).split(",")) {
                    if (!id.trim().isEmpty()) {
                        chosen.add(id.trim());
                    }
                }
                if (chosen.isEmpty()) {
                    c.fail(1, "请选择审批人");
                    return;
                }
                if ((scheme != null || select.equals("single")) && chosen.size() > 1) {
                    c.fail(1, "只能选择一位处理人");
                    return;
                }
                for (String id : chosen) {
                    if (state.userById(id) == null) {
                        c.fail(1, "处理人不存在：" + id);
                        return;
                    }
                }
                List<Object> candidates = scheme == null ? null : (List<Object>) scheme.get("users");
                if (candidates != null && !candidates.isEmpty() && !resolve(doc, candidates).contains(chosen.get(0))) {
                    c.fail(1, "所选人员不是该方案的处理人");
                    return;
                }
                if (scheme != null) {
                    nextNode = Directory.str(scheme.get("nodeId"));
                }
            }
            if (!othersPending && !END.equals(nextNode) && !nextNode.isEmpty()) {
                next.addAll(visit.chosen);
                for (String id : chosen) {
                    if (!next.contains(id)) {
                        next.add(id);
                    }
                }
                if (next.isEmpty()) {
                    next = resolve(doc, node(doc, nextNode).get("assignee"));
                }
                if (next.isEmpty()) {
                    c.fail(1, "下一环节没有处理人");
                    return;
                }
            }
        }

        // the user's part of the visit
        Map<String, Object> sub = mapIn(mapIn(body, "subs"), POST.equals(doc.processKey) ? "document_post_info" : "document_rece_info");
        Map<String, Object> data = new LinkedHashMap<>();
        Object rows = sub.get("data");
        if (rows instanceof List && !((List<?>) rows).isEmpty() && ((List<?>) rows).get(0) instanceof Map) {
            data = (Map<String, Object>) ((List<?>) rows).get(0);
        }
        step.dealTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        step.handle = Directory.str(data.get("handle"));
        step.handleTape = Directory.str(data.get("handle_tape"));
        step.sign = Directory.str(data.get("seal_name"));
        step.approved = agree ? "1" : "0";
        doc.variables.putAll(mapIn(body, "processData"));
        visit.chosen.addAll(chosen);

        if (!agree) {
            // the handlers whose turn had not come yet drop out
            visit.assign.removeIf(s -> s.dealTime.isEmpty());
            end(doc, node, false);
            if (!doc.starter.equals(me)) {
                remind(doc.starter, "您的" + kind(doc) + "《" + title(doc) + "》" + doc.statusText
                        + "（" + visit.nodeName + "：" + userName(me) + "）");
            }
            c.send(200, 0, "处理成功，公文" + doc.statusText, null);
            return;
        }
        if (othersPending) {
            // the next handler of this visit takes his or her turn
            remindHandler(doc);
        } else if (next.isEmpty()) {
            end(doc, node, true);
            if (!doc.starter.equals(me)) {
                remind(doc.starter, "您的" + kind(doc) + "《" + title(doc) + "》" + doc.statusText);
            }
            if (Boolean.TRUE.equals(node.get("distribute"))) {
                Set<String> readers = new LinkedHashSet<>(recipients(doc));
                readers.addAll(doc.ccUsers);
                for (String userId : readers) {
                    if (!userId.equals(me)) {
                        remind(userId, "公文《" + title(doc) + "》已分发给您，请查阅");
                    }
                }
            }
        } else {
            Visit following = newVisit(doc, nextNode);
            for (String userId : next) {
                Step s = new Step();
                s.userId = userId;
                following.assign.add(s);
            }
            remindHandler(doc);
        }
        c.send(200, 0, "提交成功", null);
    }

    // ---- seals, templates, merged text, files ----

    /** The seals of the document's drafting department and of its company. */
    private synchronized void seals(Call c) throws IOException {
        Doc doc = find(c, c.param("businessId"));
        if (doc == null) {
            return;
        }
        Map<String, Object> starter = state.userById(doc.starter);
        Map<String, Object> dept = starter == null ? null : state.department(Directory.str(starter.get("deptId")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> seal : seals) {
            String deptId = Directory.str(seal.get("deptId"));
            if (dept != null && (deptId.equals(dept.get("deptId")) || deptId.equals(dept.get("deptTop")))) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("sealId", seal.get("sealId"));
                bean.put("sealName", seal.get("sealName"));
                bean.put("filePath", seal.get("filePath"));
                rows.add(bean);
            }
        }
        c.ok(ContactApi.page(rows, 1, Math.max(rows.size(), 1)));
    }

    private void templates(Call c) throws IOException {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> t : templates) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("templateId", t.get("templateId"));
            bean.put("templateName", t.get("templateName"));
            bean.put("filePath", t.get("filePath"));
            result.add(bean);
        }
        c.ok(result);
    }

    /** Makes the final text of an outgoing document: the template's header, the text and the seal. */
    @SuppressWarnings("unchecked")
    private synchronized void merge(Call c) throws IOException {
        Doc doc = find(c, c.param("documentPostId"));
        if (doc == null) {
            return;
        }
        Map<String, Object> seal = null;
        for (Map<String, Object> s : seals) {
            if (Directory.str(s.get("sealId")).equals(c.param("sealId"))) {
                seal = s;
            }
        }
        Map<String, Object> template = null;
        for (Map<String, Object> t : templates) {
            if (Directory.str(t.get("templateId")).equals(c.param("templateId"))) {
                template = t;
            }
        }
        if (seal == null || template == null) {
            c.fail(1, seal == null ? "请选择印章" : "请选择模板");
            return;
        }
        StoredFile text = files.get(Directory.str(doc.info.get("document_file")));
        StoredFile merged = new StoredFile();
        merged.name = title(doc) + "（正式稿）";
        merged.ext = "docx";
        merged.text.addAll((List<String>) template.get("header"));
        merged.text.add(Directory.str(doc.info.get("document_num")));
        merged.text.add(title(doc));
        if (text != null) {
            merged.text.addAll(text.text);
        }
        merged.text.add("（" + seal.get("sealName") + "）");
        merged.bytes = render(merged);
        String path = "upload/document/final/" + doc.businessId + ".docx";
        boolean isNew = !files.containsKey(path);
        files.put(path, merged);
        if (isNew) {
            serveFile(path);
        }
        doc.info.put("document_file_end", fileRef(path));
        c.send(200, 0, "合成成功", fileRef(path));
    }

    /** A stored file (path host-relative, with or without its leading slash) as an HTML page. */
    private synchronized void preview(Call c) throws IOException {
        String path = Directory.str(c.param("path"));
        StoredFile file = files.get(path.startsWith("/") ? path.substring(1) : path);
        if (file == null) {
            c.fail(1, "文件不存在");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(file.name)).append("</title></head><body><h3>").append(escape(file.name)).append("</h3>");
        if (file.ext.equals("png")) {
            html.append("<img src=\"/").append(escape(path.startsWith("/") ? path.substring(1) : path)).append("\"/>");
        }
        for (String line : file.text) {
            html.append("<p>").append(escape(line)).append("</p>");
        }
        c.ok(html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Serves a stored file at its host-relative path. */
    private void serveFile(String path) {
        if (routes == null) {
            return;
        }
        Routes.Handler handler = c -> {
            StoredFile file;
            synchronized (DocumentApi.this) {
                file = files.get(path);
            }
            c.sendRaw(200, FileApi.contentType("." + file.ext), file.bytes);
        };
        routes.add("/" + path, handler);
    }

    /** The bytes of a text file: a .docx with one paragraph a line, or UTF-8 text. */
    private static byte[] render(StoredFile file) {
        if (!file.ext.equals("docx")) {
            return String.join("\n", file.text).getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder body = new StringBuilder();
        for (String line : file.text) {
            body.append("<w:p><w:r><w:t xml:space=\"preserve\">").append(escape(line)).append("</w:t></w:r></w:p>");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zipEntry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                    + "</Types>");
            zipEntry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                    + "</Relationships>");
            zipEntry(zip, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + body + "</w:body></w:document>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void zipEntry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A seal's picture: a red ring with a five-pointed star, as a PNG. */
    private static byte[] sealImage() {
        int size = 160;
        double[] xs = new double[10];
        double[] ys = new double[10];
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? 34 : 14;
            double a = -Math.PI / 2 + i * Math.PI / 5;
            xs[i] = 80 + r * Math.cos(a);
            ys[i] = 80 + r * Math.sin(a);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x + 0.5 - 80, y + 0.5 - 80);
                boolean inStar = false;
                for (int i = 0, j = 9; i < 10; j = i++) {
                    if ((ys[i] > y + 0.5) != (ys[j] > y + 0.5)
                            && x + 0.5 < (xs[j] - xs[i]) * (y + 0.5 - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                        inStar = !inStar;
                    }
                }
                boolean red = inStar || d >= 68 && d <= 76;
                raw.write(0xD0);
                raw.write(0x10);
                raw.write(0x10);
                raw.write(red ? 0xFF : 0x00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 6, 0, 0, 0}); // 8-bit RGBA
            pngChunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
                z.write(raw.toByteArray());
            }
            pngChunk(out, "IDAT", packed.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        o.write(name);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
