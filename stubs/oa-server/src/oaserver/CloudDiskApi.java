package oaserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The cloud disk: each user's own space ("我的文件", groupId "") and the spaces of the departments
 * and the company (groupId = the deptId; a chat group's id works the same way). Folders and files
 * live in memory with their bytes; what is uploaded is listed, previewed and downloaded, and
 * every change goes into the change feed of the space. Quotas come from seed-disk.json.
 */
final class CloudDiskApi {

    static final String CHANGES = "/oa/disk/changes.htm";
    static final String DIR = "/oa/disk/dir.htm";
    static final String DOWNLOAD = "/oa/disk/download.htm";
    static final String DELETE = "/oa/disk/delete.htm";
    static final String PREVIEW_OTHER = "/oa/disk/previewOther.htm";
    static final String PREVIEW = "/oa/disk/preview.htm";
    static final String DEFAULT_SPACE = "/oa/disk/defaultSpace.htm";
    static final String GROUP_FOLDER = "/oa/disk/groupFolder.htm";
    static final String GROUP_UPLOAD = "/oa/disk/groupUpload.htm";
    static final String PERSONAL_FOLDER = "/oa/disk/personalFolder.htm";
    static final String RENAME = "/oa/disk/rename.htm";
    static final String UPLOAD = "/oa/disk/upload.htm";
    static final String USED_SPACE = "/oa/disk/usedSpace.htm";
    /** The page FILE_PREVIEW_* names as convertPath (the app opens host + convertPath). */
    static final String VIEW_PAGE = "/oa/disk/view.html";

    /** A folder or a file. */
    private static final class Node {
        String id;
        String space;
        String parentId;
        String name;
        boolean folder;
        byte[] bytes = new byte[0];
        long createTime;
        String createdBy;
    }

    /** One entry of a space's change feed. */
    private static final class Change {
        final String space;
        final long time;
        final String message;

        Change(String space, long time, String message) {
            this.space = space;
            this.time = time;
            this.message = message;
        }
    }

    private final State state;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final List<Change> changes = new ArrayList<>();
    private final long spacePerson;
    private final long spaceOrg;
    private final long spaceCom;

    CloudDiskApi(State state) {
        this.state = state;
        Map<String, Object> seed = state.areaSeed("seed-disk.json");
        Map<String, Object> quota = seed.get("quota") instanceof Map ? castMap(seed.get("quota")) : new LinkedHashMap<>();
        spacePerson = longOf(quota.get("spacePerson"), 1L << 30);
        spaceOrg = longOf(quota.get("spaceOrg"), 5L << 30);
        spaceCom = longOf(quota.get("spaceCom"), 20L << 30);
        for (Map<String, Object> item : AreaKit.list(seed, "files")) {
            Node node = new Node();
            node.id = AreaKit.str(item.get("id"));
            node.space = AreaKit.str(item.get("space"));
            node.parentId = AreaKit.str(item.get("parentId"));
            node.name = AreaKit.str(item.get("name"));
            node.folder = Boolean.TRUE.equals(item.get("folder"));
            node.bytes = AreaKit.str(item.get("content")).getBytes(StandardCharsets.UTF_8);
            long time = AreaKit.parse(AreaKit.str(item.get("createTime")));
            node.createTime = (time < 0 ? System.currentTimeMillis() : time) / 1000;
            node.createdBy = AreaKit.str(item.get("createdBy"));
            nodes.put(node.id, node);
            record(node.space, node.createTime * 1000, node.createdBy, (node.folder ? "新建了文件夹" : "上传了文件") + "“" + node.name + "”");
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(CHANGES, this::changes);
        routes.addLoggedIn(DIR, this::dir);
        routes.add(DOWNLOAD, this::download);
        routes.addLoggedIn(DELETE, this::delete);
        routes.addLoggedIn(PREVIEW, this::preview);
        routes.addLoggedIn(PREVIEW_OTHER, this::preview);
        routes.addLoggedIn(DEFAULT_SPACE, this::defaultSpace);
        routes.addLoggedIn(GROUP_FOLDER, c -> createFolder(c, groupSpace(c.param("orgId"))));
        routes.addLoggedIn(PERSONAL_FOLDER, c -> createFolder(c, personalSpace(c.user())));
        routes.addLoggedIn(UPLOAD, c -> upload(c, false));
        routes.addLoggedIn(GROUP_UPLOAD, c -> upload(c, true));
        routes.addLoggedIn(RENAME, this::rename);
        routes.addLoggedIn(USED_SPACE, this::usedSpace);
        routes.add(VIEW_PAGE, this::viewPage);
    }

    // ---- spaces ----

    private static String personalSpace(Map<String, Object> user) {
        return "user:" + AreaKit.userId(user);
    }

    private static String groupSpace(String groupId) {
        return "group:" + AreaKit.str(groupId).trim();
    }

    /** The space DIR_FROM_CLOUD_URL names: the user's own for an empty groupId. */
    private static String spaceOf(Map<String, Object> user, String groupId) {
        return AreaKit.empty(groupId) ? personalSpace(user) : groupSpace(groupId);
    }

    /**
     * Whether the user may see a space: the own one, a department's above or at the user's
     * department, and a chat group's (any id that is no department).
     */
    private boolean canUse(Map<String, Object> user, String space) {
        if (space.startsWith("user:")) {
            return space.equals(personalSpace(user));
        }
        String groupId = space.substring("group:".length());
        if (groupId.isEmpty()) {
            return false;
        }
        return state.department(groupId) == null || AreaKit.deptChainOf(state, user).contains(groupId);
    }

    private long quotaOf(String space) {
        if (space.startsWith("user:")) {
            return spacePerson;
        }
        Map<String, Object> dept = state.department(space.substring("group:".length()));
        return dept != null && "0".equals(AreaKit.str(dept.get("deptParent"))) ? spaceCom : spaceOrg;
    }

    private long usedOf(String space) {
        long used = 0;
        for (Node node : nodes.values()) {
            if (node.space.equals(space)) {
                used += node.bytes.length;
            }
        }
        return used;
    }

    private String spaceLabel(String space) {
        if (space.startsWith("user:")) {
            return "我的文件";
        }
        String name = AreaKit.deptName(state, space.substring("group:".length()));
        return name.isEmpty() ? "群文件" : name;
    }

    private void record(String space, long millis, String userId, String action) {
        String who = AreaKit.userName(state, userId);
        changes.add(new Change(space, millis, AreaKit.format(AreaKit.MINUTE, millis) + " " + who + "在“" + spaceLabel(space) + "”" + action));
    }

    // ---- endpoints ----

    private void defaultSpace(Call c) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("spacePerson", spacePerson);
        data.put("spaceOrg", spaceOrg);
        data.put("spaceCom", spaceCom);
        c.ok(data);
    }

    /** type 0: the user's own space; any other type: each department space the user belongs to. */
    private synchronized void usedSpace(Call c) throws IOException {
        Map<String, Object> user = c.user();
        List<Object> rows = new ArrayList<>();
        if ("0".equals(AreaKit.str(c.param("type")).trim())) {
            rows.add(usedBean(AreaKit.userId(user), usedOf(personalSpace(user))));
        } else {
            for (String deptId : AreaKit.deptChainOf(state, user)) {
                rows.add(usedBean(deptId, usedOf(groupSpace(deptId))));
            }
        }
        c.ok(rows);
    }

    private static Map<String, Object> usedBean(String relatedId, long used) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("relatedId", relatedId);
        bean.put("usedSize", used);
        return bean;
    }

    /** The changes of every space the user may see, newest first. */
    private synchronized void changes(Call c) throws IOException {
        Map<String, Object> user = c.user();
        List<Change> visible = new ArrayList<>();
        for (int i = changes.size() - 1; i >= 0; i--) {
            if (canUse(user, changes.get(i).space)) {
                visible.add(changes.get(i));
            }
        }
        // newest first; of equal times the one recorded last
        visible.sort(Comparator.comparingLong((Change ch) -> ch.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Change change : visible) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("message", change.message);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", rows);
        c.ok(data);
    }

    /**
     * type 1: the folder's contents (folderId "" = the top of the space); type 0: the contents
     * of the folder that holds folderId (back to the parent).
     */
    private synchronized void dir(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String space = spaceOf(user, c.param("groupId"));
        if (!canUse(user, space)) {
            c.fail(1, "无权访问该空间");
            return;
        }
        String folderId = AreaKit.str(c.param("folderId")).trim();
        if (!folderId.isEmpty()) {
            Node folder = nodes.get(folderId);
            if (folder == null || !folder.folder || !folder.space.equals(space)) {
                c.fail(1, "文件夹不存在");
                return;
            }
            if ("0".equals(AreaKit.str(c.param("type")).trim())) {
                folderId = folder.parentId;
            }
        }
        c.ok(listing(space, folderId));
    }

    /** CloudDiskMyFilesBean: {rows: [MyFileDetailBean]}, folders first, then by name. */
    private Map<String, Object> listing(String space, String folderId) {
        List<Node> children = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.space.equals(space) && node.parentId.equals(folderId)) {
                children.add(node);
            }
        }
        children.sort(Comparator.comparing((Node n) -> !n.folder).thenComparing(n -> n.name));
        List<Object> rows = new ArrayList<>();
        for (Node node : children) {
            rows.add(row(node));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", rows);
        return data;
    }

    private static Map<String, Object> row(Node node) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", node.id);
        row.put("name", node.name);
        row.put("fileType", node.folder ? 1 : 0);
        row.put("fileSize", node.folder ? 0 : node.bytes.length);
        row.put("createTime", node.createTime);
        return row;
    }

    /** The folder given by folderId in the space ("" = top), or an answer that refuses it. */
    private boolean checkParent(Call c, String space, String folderId) throws IOException {
        if (folderId.isEmpty()) {
            return true;
        }
        Node parent = nodes.get(folderId);
        if (parent == null || !parent.folder || !parent.space.equals(space)) {
            c.fail(1, "文件夹不存在");
            return false;
        }
        return true;
    }

    private boolean nameTaken(String space, String folderId, String name, String exceptId) {
        for (Node node : nodes.values()) {
            if (node.space.equals(space) && node.parentId.equals(folderId) && node.name.equals(name) && !node.id.equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void createFolder(Call c, String space) throws IOException {
        Map<String, Object> user = c.user();
        String name = AreaKit.str(c.param("name")).trim();
        String folderId = AreaKit.str(c.param("folderId")).trim();
        if (!canUse(user, space)) {
            c.fail(1, "无权访问该空间");
            return;
        }
        if (name.isEmpty()) {
            c.fail(1, "文件夹名称不能为空");
            return;
        }
        if (!checkParent(c, space, folderId)) {
            return;
        }
        if (nameTaken(space, folderId, name, "")) {
            c.fail(1, "已存在同名的文件或文件夹");
            return;
        }
        Node node = newNode(space, folderId, name, AreaKit.userId(user));
        node.folder = true;
        record(space, node.createTime * 1000, node.createdBy, "新建了文件夹“" + name + "”");
        c.ok(listing(space, folderId));
    }

    private Node newNode(String space, String parentId, String name, String userId) {
        Node node = new Node();
        node.id = UUID.randomUUID().toString().replace("-", "");
        node.space = space;
        node.parentId = parentId;
        node.name = name;
        node.createTime = System.currentTimeMillis() / 1000;
        node.createdBy = userId;
        nodes.put(node.id, node);
        return node;
    }

    /**
     * UPLOAD_FILE_URL (file; folderId) into the own space, GROUP_UPLOAD_FILE_URL (file; folderId,
     * orgId, comId) into the space of orgId. A name already in the folder gets " (n)" added.
     */
    private synchronized void upload(Call c, boolean group) throws IOException {
        Map<String, Object> user = c.user();
        List<Multipart.Part> files = c.files();
        if (files.isEmpty()) {
            c.fail(1, "没有上传文件");
            return;
        }
        String space = group ? groupSpace(c.param("orgId")) : personalSpace(user);
        String folderId = AreaKit.str(c.param("folderId")).trim();
        if (!canUse(user, space)) {
            c.fail(1, "无权访问该空间");
            return;
        }
        if (!checkParent(c, space, folderId)) {
            return;
        }
        long size = 0;
        for (Multipart.Part part : files) {
            size += part.bytes.length;
        }
        if (usedOf(space) + size > quotaOf(space)) {
            c.fail(1, "空间不足");
            return;
        }
        Node last = null;
        for (Multipart.Part part : files) {
            Node node = newNode(space, folderId, freeName(space, folderId, part.fileName), AreaKit.userId(user));
            node.bytes = part.bytes;
            record(space, node.createTime * 1000, node.createdBy, "上传了文件“" + node.name + "”");
            last = node;
        }
        if (group) {
            remindGroup(user, space, "在“" + spaceLabel(space) + "”上传了文件“" + last.name + "”");
        }
        c.ok(row(last));
    }

    /** Tells the other members of a department space about a new file (system peer 10007). */
    private void remindGroup(Map<String, Object> user, String space, String what) {
        String groupId = space.substring("group:".length());
        if (state.department(groupId) == null) {
            return;
        }
        for (Map<String, Object> member : AreaKit.usersUnder(state, groupId)) {
            if (!AreaKit.userId(member).equals(AreaKit.userId(user))) {
                oaserver.im.ImApi.sendSystemMessage("10007", AreaKit.userId(member), AreaKit.str(user.get("userName")) + what);
            }
        }
    }

    private String freeName(String space, String folderId, String name) {
        if (!nameTaken(space, folderId, name, "")) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = stem + " (" + n + ")" + ext;
            if (!nameTaken(space, folderId, candidate, "")) {
                return candidate;
            }
        }
    }

    /** The node fileId names, when the user may use its space; else a refusal is sent. */
    private Node usable(Call c, String fileId) throws IOException {
        Node node = fileId == null ? null : nodes.get(fileId.trim());
        if (node == null || !canUse(c.user(), node.space)) {
            c.fail(1, "文件不存在");
            return null;
        }
        return node;
    }

    private synchronized void rename(Call c) throws IOException {
        Node node = usable(c, c.param("fileId"));
        if (node == null) {
            return;
        }
        String name = AreaKit.str(c.param("name")).trim();
        if (name.isEmpty()) {
            c.fail(1, "名称不能为空");
            return;
        }
        if (nameTaken(node.space, node.parentId, name, node.id)) {
            c.fail(1, "已存在同名的文件或文件夹");
            return;
        }
        String old = node.name;
        node.name = name;
        record(node.space, System.currentTimeMillis(), AreaKit.userId(c.user()), "将“" + old + "”重命名为“" + name + "”");
        c.ok("重命名成功");
    }

    /** Deletes a file, or a folder with all it holds. */
    private synchronized void delete(Call c) throws IOException {
        Node node = usable(c, c.param("fileId"));
        if (node == null) {
            return;
        }
        List<String> doomed = new ArrayList<>();
        doomed.add(node.id);
        for (int i = 0; i < doomed.size(); i++) {
            for (Node child : nodes.values()) {
                if (child.parentId.equals(doomed.get(i)) && child.space.equals(node.space)) {
                    doomed.add(child.id);
                }
            }
        }
        for (String id : doomed) {
            nodes.remove(id);
        }
        record(node.space, System.currentTimeMillis(), AreaKit.userId(c.user()), (node.folder ? "删除了文件夹“" : "删除了文件“") + node.name + "”");
        c.ok("删除成功");
    }

    /** {"convertPath": the view page of the file, host-relative}. */
    private synchronized void preview(Call c) throws IOException {
        Node node = usable(c, c.param("fileId"));
        if (node == null) {
            return;
        }
        if (node.folder) {
            c.fail(1, "文件夹不能预览");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("convertPath", VIEW_PAGE.substring(1) + "?fileId=" + node.id);
        c.ok(data);
    }

    /**
     * The file's bytes. xUtils downloads without the app's session, so the file id is what the
     * download needs; a session that comes along must be allowed the file's space.
     */
    private void download(Call c) throws IOException {
        Node node;
        synchronized (this) {
            node = c.param("fileId") == null ? null : nodes.get(c.param("fileId").trim());
        }
        if (node == null || node.folder || (c.user() != null && !canUse(c.user(), node.space))) {
            c.send(404, 404, "文件不存在", null);
            return;
        }
        c.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(node.name, StandardCharsets.UTF_8).replace("+", "%20"));
        c.sendRaw(200, FileApi.contentType(node.name), node.bytes);
    }

    /** The preview page: a text file's text, or the file's name, size and a download link. */
    private void viewPage(Call c) throws IOException {
        Node node;
        synchronized (this) {
            node = c.param("fileId") == null ? null : nodes.get(c.param("fileId").trim());
        }
        if (node == null || node.folder) {
            AreaKit.page(c, "文件预览", "<p class=\"msg\">文件不存在或已被删除。</p>");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("<p>大小：").append(node.bytes.length).append(" 字节　上传时间：")
                .append(AreaKit.esc(AreaKit.format(AreaKit.MINUTE, node.createTime * 1000))).append("</p>");
        if (node.name.toLowerCase().endsWith(".txt")) {
            body.append("<pre style=\"white-space:pre-wrap\">").append(AreaKit.esc(new String(node.bytes, StandardCharsets.UTF_8))).append("</pre>");
        } else {
            body.append("<p>该文件暂不支持在线预览。</p>");
        }
        body.append("<p><a href=\"").append(DOWNLOAD).append("?fileId=").append(node.id).append("\">下载文件</a></p>");
        AreaKit.page(c, node.name, body.toString());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static long longOf(Object value, long fallback) {
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }
}
