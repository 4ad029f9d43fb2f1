package oaserver;

import oaserver.im.ImApi;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The company mail: every user's inbox (folder 1), sent box (2) and drafts (3), kept in memory.
 * A sent mail is one copy in the sender's sent box and one in the inbox of each recipient (To, Cc
 * or Bcc) whose address is a user's mailbox; external addresses are kept on the mail but get no
 * copy. Each copy has its own number. Attachments are uploaded one at a time first and named by
 * the returned path when the mail is sent; forwarded ones are named by their fileId. Users without
 * a mailbox register one (name + "@mail.example"). Seed mails, external address groups: the file
 * seed-email.json beside seed.json.
 */
final class EmailApi {

    static final String INBOX = "/oa/email/inbox.htm";
    static final String SENDBOX = "/oa/email/sendbox.htm";
    static final String DRAFTBOX = "/oa/email/draftbox.htm";
    static final String DETAIL = "/oa/email/detail.htm";
    static final String DELETE = "/oa/email/delete.htm";
    static final String DELETE_BATCH = "/oa/email/deleteBatch.htm";
    static final String DOWNLOAD = "/oa/email/download.htm";
    static final String UPLOAD = "/oa/email/upload.htm";
    static final String PUBLIC = "/oa/email/public.htm";
    static final String INNER_TREE = "/oa/email/innerTree.htm";
    static final String EXTERNAL_TREE = "/oa/email/externalTree.htm";
    static final String CHECK_REPEAT = "/oa/email/checkRepeat.htm";
    static final String SAVE_ACCOUNT = "/oa/email/saveAccount.htm";

    static final int FOLDER_INBOX = 1;
    static final int FOLDER_SENT = 2;
    static final int FOLDER_DRAFTS = 3;

    /** The domain of the company's mailboxes (the app appends it to the registered name). */
    static final String DOMAIN = "@mail.example";
    /** The system IM peer of mail reminders. */
    static final String MAIL_PEER = "10003";

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** An attachment: its bytes are shared by every copy of the mails that carry it. */
    private static final class Attachment {
        final int fileId;
        final String fileName;
        final String filePath;
        final byte[] bytes;

        Attachment(int fileId, String fileName, String filePath, byte[] bytes) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.bytes = bytes;
        }
    }

    /** A file uploaded for a mail not sent yet. */
    private static final class Upload {
        final String userId;
        final String fileName;
        final byte[] bytes;

        Upload(String userId, String fileName, byte[] bytes) {
            this.userId = userId;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One mail in one user's folder. */
    private static final class Mail {
        long number;
        String owner;
        int folder;
        Map<String, Object> from;
        List<Map<String, Object>> to = new ArrayList<>();
        List<Map<String, Object>> cc = new ArrayList<>();
        /** Only the sender's copies (sent box, drafts) keep the blind copies. */
        List<Map<String, Object>> bcc = new ArrayList<>();
        String subject;
        String emailText;
        String sendDate;
        String receivedDate;
        boolean seen;
        boolean replied;
        List<Attachment> files = new ArrayList<>();
    }

    private final State state;
    /** Every copy of every mail; guarded by this. */
    private final List<Mail> mails = new ArrayList<>();
    /** Uploaded files by the path the upload answered; guarded by this. */
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The external address groups: id, name, contacts (id, name, contactsMail). */
    private final List<Map<String, Object>> externalGroups = new ArrayList<>();
    /** The users' mail signatures by userId: signId, signContent (HTML), userId, createTime, status. */
    private final Map<String, Map<String, Object>> signatures = new LinkedHashMap<>();
    private long nextNumber = 1;
    private int nextFileId = 1;

    @SuppressWarnings("unchecked")
    EmailApi(State state) {
        this.state = state;
        Map<String, Object> seed = state.areaSeed("seed-email.json");
        for (Object group : (List<Object>) seed.get("externalGroups")) {
            externalGroups.add((Map<String, Object>) group);
        }
        for (Object o : (List<Object>) seed.get("signatures")) {
            Map<String, Object> signature = (Map<String, Object>) o;
            signatures.put(String.valueOf(signature.get("userId")), signature);
        }
        for (Object m : (List<Object>) seed.get("mails")) {
            seedMail((Map<String, Object>) m);
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(INBOX, c -> list(c, FOLDER_INBOX));
        routes.addLoggedIn(SENDBOX, c -> list(c, FOLDER_SENT));
        routes.addLoggedIn(DRAFTBOX, c -> list(c, FOLDER_DRAFTS));
        routes.addLoggedIn(DETAIL, this::detail);
        routes.addLoggedIn(DELETE, this::delete);
        routes.addLoggedIn(DELETE_BATCH, this::deleteBatch);
        // xUtils downloads the attachment without the app's session cookie: the mail's number
        // and the file's id name it
        routes.add(DOWNLOAD, this::download);
        routes.addLoggedIn(UPLOAD, this::upload);
        routes.addLoggedIn(PUBLIC, this::publicCall);
        routes.addLoggedIn(INNER_TREE, this::innerTree);
        routes.addLoggedIn(EXTERNAL_TREE, c -> c.ok(externalTree()));
        routes.addLoggedIn(CHECK_REPEAT, this::checkRepeat);
        routes.addLoggedIn(SAVE_ACCOUNT, this::saveAccount);
    }

    // ---- lists, search, detail, delete ----

    /** A page of one folder, newest first, filtered by the search field the app sends. */
    private synchronized void list(Call c, int folder) throws IOException {
        String userId = userId(c.user());
        int pageNo = intParam(c, "pageNo", 1);
        int pageSize = intParam(c, "pageSize", 10);
        List<Mail> found = new ArrayList<>();
        for (Mail m : folder(userId, folder)) {
            if (matches(m, c)) {
                found.add(m);
            }
        }
        c.ok(page(userId, folder, found, pageNo, pageSize));
    }

    private Map<String, Object> page(String userId, int folder, List<Mail> found, int pageNo, int pageSize) {
        found.sort(Comparator.comparing((Mail m) -> m.sendDate == null ? "" : m.sendDate)
                .thenComparingLong(m -> m.number).reversed());
        int start = Math.max(0, (pageNo - 1) * pageSize);
        int end = Math.min(found.size(), start + Math.max(pageSize, 0));
        List<Object> rows = new ArrayList<>();
        for (int i = start; i < end; i++) {
            rows.add(listItem(found.get(i), userId, start, end));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("rows", rows);
        page.put("total", found.size());
        return page;
    }

    /** The search of EmailSearchFragments: one field, contained, case ignored. */
    private static boolean matches(Mail m, Call c) {
        return contains(m.subject, c.param("subject"))
                && contains(plainText(m.emailText), c.param("emailText"))
                && anyContains(recipients(m), "personal", c.param("recipientPersonal"))
                && anyContains(recipients(m), "email", c.param("recipientAddress"))
                && anyContains(List.of(m.from), "personal", c.param("fromPersonal"))
                && anyContains(List.of(m.from), "email", c.param("fromAddress"));
    }

    private static List<Map<String, Object>> recipients(Mail m) {
        List<Map<String, Object>> all = new ArrayList<>(m.to);
        all.addAll(m.cc);
        all.addAll(m.bcc);
        return all;
    }

    private static boolean contains(String text, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static boolean anyContains(List<Map<String, Object>> people, String key, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (Map<String, Object> p : people) {
            if (p.get(key) != null && contains(String.valueOf(p.get(key)), keyword)) {
                return true;
            }
        }
        return false;
    }

    private static String plainText(String html) {
        return html == null ? null : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ");
    }

    private synchronized void detail(Call c) throws IOException {
        Mail m = find(userId(c.user()), c.param("number"), c.param("folderType"));
        if (m == null) {
            c.fail(1, "邮件不存在");
            return;
        }
        m.seen = true;
        c.ok(detailOf(m));
    }

    private synchronized void delete(Call c) throws IOException {
        Mail m = find(userId(c.user()), c.param("number"), c.param("folderType"));
        if (m == null) {
            c.fail(1, "邮件不存在");
            return;
        }
        mails.remove(m);
        c.ok(null);
    }

    /** Deletes the numbers "12,15,20" of one folder; answers the folder's first page after it. */
    private synchronized void deleteBatch(Call c) throws IOException {
        String userId = userId(c.user());
        String numbers = c.param("numbers");
        List<Mail> doomed = new ArrayList<>();
        for (String n : numbers == null ? new String[0] : numbers.split(",")) {
            Mail m = find(userId, n.trim(), c.param("folderType"));
            if (m != null) {
                doomed.add(m);
            }
        }
        if (doomed.isEmpty()) {
            c.fail(1, "邮件不存在");
            return;
        }
        mails.removeAll(doomed);
        int folder = doomed.get(0).folder;
        c.ok(page(userId, folder, new ArrayList<>(folder(userId, folder)), 1, 10));
    }

    // ---- attachments ----

    private void upload(Call c) throws IOException {
        Multipart.Part file = c.file("file");
        if (file == null) {
            c.fail(1, "没有收到文件");
            return;
        }
        String md5 = c.param("md5");
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(AccountApi.md5(file.bytes))) {
            c.fail(5, "文件校验失败");
            return;
        }
        String path = "/oa/email/upload/" + UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            uploads.put(path, new Upload(userId(c.user()), file.fileName, file.bytes));
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("returnFilePath", path);
        data.put("fileName", file.fileName);
        c.ok(data);
    }

    /** The attachment's bytes, named by the mail's number and the file's id (or name). */
    private void download(Call c) throws IOException {
        Attachment file = null;
        synchronized (this) {
            Map<String, Object> user = c.user();
            for (Mail m : mails) {
                if (String.valueOf(m.number).equals(c.param("number"))
                        && (user == null || m.owner.equals(userId(user)))) {
                    file = attachmentOf(m, c.param("fileId"), c.param("fileName"));
                }
            }
        }
        if (file == null) {
            c.send(404, 404, "附件不存在", null);
            return;
        }
        c.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(file.fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        c.sendRaw(200, "application/octet-stream", file.bytes);
    }

    private static Attachment attachmentOf(Mail m, String fileId, String fileName) {
        for (Attachment a : m.files) {
            if (fileId != null && !fileId.equals("-1") ? String.valueOf(a.fileId).equals(fileId) : a.fileName.equals(fileName)) {
                return a;
            }
        }
        return null;
    }

    // ---- send, reply, forward, drafts ----

    /**
     * PUBLIC_URL: method names the operation (getSignature: the user's signature, no json), json
     * the mail (number, folderType, subject, emailText, toAddressList, ccAddressList,
     * bccAddressList, fileList = newly uploaded files by filePath, oldAttachFiles = attachments
     * kept from the mail replied to, forwarded or the draft, by fileId).
     */
    @SuppressWarnings("unchecked")
    private synchronized void publicCall(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String method = c.param("method");
        if ("getSignature".equals(method)) {
            // the editor's signature; none (data null): the app writes its default one
            c.ok(signatures.get(userId(user)));
            return;
        }
        Object parsed = c.param("json") == null ? null : State.readJson(c.param("json"));
        if (!(parsed instanceof Map)) {
            c.fail(1, "邮件内容为空");
            return;
        }
        Map<String, Object> json = (Map<String, Object>) parsed;
        if (user.get("email") == null || String.valueOf(user.get("email")).isEmpty()) {
            c.fail(1, "请先注册邮箱");
            return;
        }
        String userId = userId(user);
        String number = json.get("number") == null ? null : String.valueOf(json.get("number"));
        String folderType = json.get("folderType") == null ? null : String.valueOf(json.get("folderType"));

        Mail draft = null;
        Mail original = null;
        if ("draftSendEmail".equals(method) || "saveDraftAgainEmail".equals(method)) {
            draft = find(userId, number, String.valueOf(FOLDER_DRAFTS));
            if (draft == null) {
                c.fail(1, "草稿不存在");
                return;
            }
        } else if ("replyEmail".equals(method) || "forwardEmail".equals(method)
                || "saveReplyForwardDraftEmail".equals(method)) {
            original = find(userId, number, folderType);
        } else if (!"sendEmail".equals(method) && !"saveDraftEmail".equals(method)) {
            c.fail(1, "未知的邮件操作: " + method);
            return;
        }

        Mail mail = new Mail();
        mail.owner = userId;
        mail.from = person(String.valueOf(user.get("email")), String.valueOf(user.get("userName")));
        mail.to = people(json.get("toAddressList"));
        mail.cc = people(json.get("ccAddressList"));
        mail.bcc = people(json.get("bccAddressList"));
        mail.subject = json.get("subject") == null ? "" : String.valueOf(json.get("subject"));
        mail.emailText = json.get("emailText") == null ? "" : String.valueOf(json.get("emailText"));
        if (draft != null) {
            mail.files.addAll(draft.files);
        }
        for (Object f : json.get("oldAttachFiles") instanceof List ? (List<Object>) json.get("oldAttachFiles") : new ArrayList<>()) {
            Attachment a = ownedAttachment(userId, String.valueOf(((Map<String, Object>) f).get("fileId")));
            if (a == null) {
                c.fail(1, "附件不存在");
                return;
            }
            if (!mail.files.contains(a)) {
                mail.files.add(a);
            }
        }
        for (Object f : json.get("fileList") instanceof List ? (List<Object>) json.get("fileList") : new ArrayList<>()) {
            String path = String.valueOf(((Map<String, Object>) f).get("filePath"));
            Upload up = uploads.get(path);
            if (up == null || !up.userId.equals(userId)) {
                c.fail(1, "附件未上传");
                return;
            }
            mail.files.add(new Attachment(nextFileId++, up.fileName, path, up.bytes));
        }

        boolean save = method.startsWith("save");
        if (!save && mail.to.isEmpty() && mail.cc.isEmpty() && mail.bcc.isEmpty()) {
            c.fail(1, "请填写收件人");
            return;
        }
        if (draft != null) {
            mails.remove(draft);
        }
        mail.number = nextNumber++;
        mail.sendDate = now();
        mail.seen = true;
        mail.folder = save ? FOLDER_DRAFTS : FOLDER_SENT;
        mails.add(mail);
        if (!save) {
            deliver(mail, true);
            if ("replyEmail".equals(method) && original != null) {
                original.replied = true;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("number", mail.number);
        data.put("folderType", mail.folder);
        c.ok(data);
    }

    /** An inbox copy of a sent mail for each recipient with a mailbox here, and a reminder. */
    private void deliver(Mail sent, boolean remind) {
        Set<String> done = new LinkedHashSet<>();
        for (Map<String, Object> r : recipients(sent)) {
            String address = String.valueOf(r.get("email")).toLowerCase(Locale.ROOT);
            Map<String, Object> user = userByEmail(address);
            if (user == null || !done.add(address)) {
                continue;
            }
            Mail copy = new Mail();
            copy.number = nextNumber++;
            copy.owner = userId(user);
            copy.folder = FOLDER_INBOX;
            copy.from = sent.from;
            copy.to = sent.to;
            copy.cc = sent.cc;
            copy.subject = sent.subject;
            copy.emailText = sent.emailText;
            copy.sendDate = sent.sendDate;
            copy.receivedDate = sent.sendDate;
            copy.files = sent.files;
            mails.add(copy);
            if (remind) {
                ImApi.sendSystemMessage(MAIL_PEER, copy.owner + user.get("txType"),
                        sent.from.get("personal") + " 给你发来邮件：" + sent.subject);
            }
        }
    }

    private Attachment ownedAttachment(String userId, String fileId) {
        for (Mail m : mails) {
            if (m.owner.equals(userId)) {
                for (Attachment a : m.files) {
                    if (String.valueOf(a.fileId).equals(fileId)) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    /** Recipients as the app sends them ({personal, email}); entries without an address dropped. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> people(Object list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                Map<String, Object> p = (Map<String, Object>) o;
                String email = p.get("email") == null ? "" : String.valueOf(p.get("email")).trim();
                if (!email.isEmpty()) {
                    String personal = p.get("personal") == null ? null : String.valueOf(p.get("personal"));
                    out.add(person(email, personal));
                }
            }
        }
        return out;
    }

    /** {personal, email}: the given name, else the user's or external contact's name. */
    private Map<String, Object> person(String email, String personal) {
        if (personal == null || personal.isEmpty() || personal.equals(email)) {
            personal = nameOf(email);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("personal", personal);
        p.put("email", email);
        return p;
    }

    @SuppressWarnings("unchecked")
    private String nameOf(String email) {
        Map<String, Object> user = userByEmail(email);
        if (user != null) {
            return String.valueOf(user.get("userName"));
        }
        for (Map<String, Object> group : externalGroups) {
            for (Object o : (List<Object>) group.get("contacts")) {
                Map<String, Object> contact = (Map<String, Object>) o;
                if (email.equalsIgnoreCase(String.valueOf(contact.get("contactsMail")))) {
                    return String.valueOf(contact.get("name"));
                }
            }
        }
        return null;
    }

    // ---- address books ----

    /** The company tree: departments (type DEPT, the company's pid "0") and users with a mailbox. */
    private void innerTree(Call c) throws IOException {
        List<Object> nodes = new ArrayList<>();
        for (Map<String, Object> dept : state.departments()) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", dept.get("deptId"));
            node.put("pid", dept.get("deptParent"));
            node.put("name", dept.get("deptName"));
            node.put("type", "DEPT");
            node.put("email", null);
            nodes.add(node);
        }
        for (Map<String, Object> user : state.users()) {
            if (user.get("email") == null || String.valueOf(user.get("email")).isEmpty()) {
                continue;
            }
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", user.get("userId"));
            node.put("pid", user.get("deptId"));
            node.put("name", user.get("userName"));
            node.put("type", "USER");
            node.put("email", user.get("email"));
            nodes.add(node);
        }
        c.ok(nodes);
    }

    /** The external groups, each with its contacts as children. */
    @SuppressWarnings("unchecked")
    private List<Object> externalTree() {
        List<Object> tree = new ArrayList<>();
        for (Map<String, Object> group : externalGroups) {
            List<Object> children = new ArrayList<>();
            for (Object o : (List<Object>) group.get("contacts")) {
                Map<String, Object> contact = (Map<String, Object>) o;
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("id", contact.get("id"));
                child.put("pid", group.get("id"));
                child.put("name", contact.get("name"));
                child.put("glevel", 2);
                child.put("contactsMail", contact.get("contactsMail"));
                child.put("children", null);
                children.add(child);
            }
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", group.get("id"));
            node.put("pid", "0");
            node.put("name", group.get("name"));
            node.put("glevel", 1);
            node.put("contactsMail", null);
            node.put("children", children);
            tree.add(node);
        }
        return tree;
    }

    // ---- mailbox registration ----

    private void checkRepeat(Call c) throws IOException {
        String email = c.param("email");
        String refusal = addressRefusal(email);
        if (refusal != null) {
            c.fail(1, refusal);
        } else if (userByEmail(email) != null) {
            c.fail(2, "该邮箱已被使用");
        } else {
            c.ok(null);
        }
    }

    /** Gives the session's user, who has no mailbox yet, the address. */
    private void saveAccount(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String email = c.param("email");
        String refusal = addressRefusal(email);
        synchronized (state.users()) {
            if (refusal != null) {
                c.fail(1, refusal);
            } else if (userByEmail(email) != null) {
                c.fail(2, "该邮箱已被使用");
            } else if (user.get("email") != null && !String.valueOf(user.get("email")).isEmpty()) {
                c.fail(3, "已经有邮箱了：" + user.get("email"));
            } else {
                user.put("email", email.trim());
                c.ok(null);
            }
        }
    }

    /** Why the address cannot be a mailbox here, or null: a name of 2+ characters and the domain. */
    private static String addressRefusal(String email) {
        if (email == null || !email.trim().toLowerCase(Locale.ROOT).endsWith(DOMAIN)) {
            return "邮箱地址须以" + DOMAIN + "结尾";
        }
        String name = email.trim().substring(0, email.trim().length() - DOMAIN.length());
        if (name.length() < 2 || !name.matches("[A-Za-z0-9._|-]\\S+") || name.contains("@")) {
            return "邮箱名格式不正确";
        }
        return null;
    }

    // ---- the mail as the app's beans read it ----

    private Map<String, Object> listItem(Mail m, String userId, int start, int end) {
        List<Mail> folder = folder(userId, m.folder);
        int unread = 0;
        for (Mail other : folder) {
            if (!other.seen) {
                unread++;
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("number", m.number);
        item.put("seenFlag", m.seen);
        List<Object> from = new ArrayList<>();
        from.add(m.from);
        item.put("fromAddressList", from);
        item.put("subject", m.subject);
        item.put("receivedDate", m.receivedDate);
        item.put("sendDate", m.sendDate);
        item.put("containAttachment", !m.files.isEmpty());
        item.put("messageCount", folder.size());
        item.put("unReadMessageCount", unread);
        item.put("newMessageCount", unread);
        item.put("delMessageCount", 0);
        item.put("priority", null);
        item.put("replyTo", m.replied);
        item.put("start", start);
        item.put("end", end);
        item.put("saveSend", m.folder == FOLDER_SENT);
        item.put("folderType", m.folder);
        item.put("toAddressList", m.to);
        return item;
    }

    private Map<String, Object> detailOf(Mail m) {
        Map<String, Object> detail = listItem(m, m.owner, 0, 1);
        detail.put("emailText", m.emailText);
        List<Object> files = new ArrayList<>();
        for (Attachment a : m.files) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fileId", a.fileId);
            f.put("fileName", a.fileName);
            f.put("filePath", a.filePath);
            f.put("fileSize", a.bytes.length);
            files.add(f);
        }
        detail.put("fileList", files);
        detail.put("ccAddressList", m.cc);
        detail.put("bccAddressList", m.folder == FOLDER_INBOX ? null : m.bcc);
        return detail;
    }

    // ---- look-ups ----

    private List<Mail> folder(String userId, int folder) {
        List<Mail> out = new ArrayList<>();
        for (Mail m : mails) {
            if (m.owner.equals(userId) && m.folder == folder) {
                out.add(m);
            }
        }
        return out;
    }

    /** The user's mail with this number (and in this folder, when one is given), or null. */
    private Mail find(String userId, String number, String folderType) {
        for (Mail m : mails) {
            if (m.owner.equals(userId) && String.valueOf(m.number).equals(number)
                    && (folderType == null || folderType.isEmpty() || String.valueOf(m.folder).equals(folderType))) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> userByEmail(String email) {
        if (email == null) {
            return null;
        }
        synchronized (state.users()) {
            for (Map<String, Object> user : state.users()) {
                if (user.get("email") != null && email.trim().equalsIgnoreCase(String.valueOf(user.get("email")))) {
                    return user;
                }
            }
        }
        return null;
    }

    private static String userId(Map<String, Object> user) {
        return String.valueOf(user.get("userId"));
    }

    private static int intParam(Call c, String name, int fallback) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(DATE);
    }

    // ---- seed ----

    /**
     * A seed mail: from (an address), to / cc / bcc (addresses), subject, emailText, sendDate,
     * readBy (recipients who have read it), draft (only the sender's draft), attachments
     * (fileName, text).
     */
    @SuppressWarnings("unchecked")
    private void seedMail(Map<String, Object> s) {
        Mail mail = new Mail();
        String from = String.valueOf(s.get("from"));
        Map<String, Object> sender = userByEmail(from);
        mail.owner = sender == null ? null : userId(sender);
        mail.from = person(from, null);
        mail.to = seedPeople(s.get("to"));
        mail.cc = seedPeople(s.get("cc"));
        mail.bcc = seedPeople(s.get("bcc"));
        mail.subject = String.valueOf(s.get("subject"));
        mail.emailText = String.valueOf(s.get("emailText"));
        mail.sendDate = String.valueOf(s.get("sendDate"));
        mail.seen = true;
        if (s.get("attachments") instanceof List) {
            for (Object o : (List<Object>) s.get("attachments")) {
                Map<String, Object> a = (Map<String, Object>) o;
                int id = nextFileId++;
                mail.files.add(new Attachment(id, String.valueOf(a.get("fileName")), "/oa/email/seed/" + id,
                        String.valueOf(a.get("text")).getBytes(StandardCharsets.UTF_8)));
            }
        }
        if (Boolean.TRUE.equals(s.get("draft"))) {
            mail.number = nextNumber++;
            mail.folder = FOLDER_DRAFTS;
            mails.add(mail);
            return;
        }
        if (mail.owner != null) {
            mail.number = nextNumber++;
            mail.folder = FOLDER_SENT;
            mails.add(mail);
        }
        int first = mails.size();
        deliver(mail, false);
        List<Object> readBy = s.get("readBy") instanceof List ? (List<Object>) s.get("readBy") : new ArrayList<>();
        for (Iterator<Mail> it = mails.listIterator(first); it.hasNext(); ) {
            Mail copy = it.next();
            copy.seen = false;
            for (Object r : readBy) {
                Map<String, Object> reader = userByEmail(String.valueOf(r));
                if (reader != null && userId(reader).equals(copy.owner)) {
                    copy.seen = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seedPeople(Object list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object address : (List<Object>) list) {
                out.add(person(String.valueOf(address), null));
            }
        }
        return out;
    }
}
