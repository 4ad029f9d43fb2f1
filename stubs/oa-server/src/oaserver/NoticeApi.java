package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Announcements (公告, seeded in seed-notice.json, for everyone, each read by whom) and
 * notifications (通知: created in the app with targets, pictures, a voice note and a place;
 * listed for their creator and their targets, each target's read state kept). The flags are kept
 * as the app sends them: notifyUrgent / notifySecret "0" = checked. A notification's read state
 * in the app's beans: ISREAD "0" = read, "1" = not read; an announcement's isRead "true"/"false".
 */
final class NoticeApi {

    static final String COUNT = "/oa/notice/count.htm";
    static final String NOTICES = "/oa/notice/list.htm";
    static final String READ_NOTICE = "/oa/notice/read.htm";
    /** The page an announcement's noticeContent names; the app adds ?noticeId=. */
    static final String NOTICE_PAGE = "/oa/notice/view.html";
    static final String NOTIFICATIONS = "/oa/notify/list.htm";
    static final String NOTIFICATION = "/oa/notify/detail.htm";
    static final String READ_NOTIFICATION = "/oa/notify/read.htm";
    static final String SAVE = "/oa/notify/save.htm";

    private static final class Notice {
        String id;
        String title;
        String body;
        String typeName;
        String topFlag;
        String showbar;
        long time;
        String createUserId;
        final Set<String> readBy = new LinkedHashSet<>();
    }

    private static final class Notification {
        String id;
        String title;
        String content;
        String createUserId;
        long time;
        String secret;
        String urgent;
        String fileUrl;
        String voicePath;
        String voiceRemate;
        String lat;
        String lng;
        String addressName;
        /** target userId to read or not. */
        final Map<String, Boolean> targets = new LinkedHashMap<>();
    }

    private final State state;
    private final List<Notice> notices = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private int nextId = 1;

    NoticeApi(State state) {
        this.state = state;
        Map<String, Object> seed = state.areaSeed("seed-notice.json");
        for (Map<String, Object> item : AreaKit.list(seed, "announcements")) {
            Notice notice = new Notice();
            notice.id = AreaKit.str(item.get("noticeId"));
            notice.title = AreaKit.str(item.get("noticeTitle"));
            notice.body = AreaKit.str(item.get("body"));
            notice.typeName = AreaKit.str(item.get("typeName"));
            notice.topFlag = AreaKit.str(item.get("top_flag"));
            notice.showbar = AreaKit.str(item.get("showbar"));
            notice.time = AreaKit.parse(AreaKit.str(item.get("createTime")));
            notice.createUserId = AreaKit.str(item.get("createUserId"));
            if (item.get("readBy") instanceof List) {
                for (Object id : (List<?>) item.get("readBy")) {
                    notice.readBy.add(String.valueOf(id));
                }
            }
            notices.add(notice);
        }
        for (Map<String, Object> item : AreaKit.list(seed, "notifications")) {
            Notification n = new Notification();
            n.id = AreaKit.str(item.get("notifyId"));
            n.title = AreaKit.str(item.get("notifyTitle"));
            n.content = AreaKit.str(item.get("notifyContent"));
            n.createUserId = AreaKit.str(item.get("createUserId"));
            n.time = AreaKit.parse(AreaKit.str(item.get("createTime")));
            n.secret = AreaKit.str(item.get("notifySecret"));
            n.urgent = AreaKit.str(item.get("notifyUrgent"));
            n.fileUrl = AreaKit.str(item.get("fileUrl"));
            n.voicePath = AreaKit.str(item.get("voicePath"));
            n.voiceRemate = AreaKit.str(item.get("voiceRemate"));
            n.lat = AreaKit.str(item.get("lat"));
            n.lng = AreaKit.str(item.get("lng"));
            n.addressName = AreaKit.str(item.get("addressName"));
            for (Map<String, Object> target : AreaKit.list(item, "targets")) {
                n.targets.put(AreaKit.str(target.get("userId")), Boolean.TRUE.equals(target.get("read")));
            }
            notifications.add(n);
            try {
                nextId = Math.max(nextId, Integer.parseInt(n.id) + 1);
            } catch (NumberFormatException ignored) {
                // a seeded id that is no number
            }
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(COUNT, this::count);
        routes.addLoggedIn(NOTICES, this::notices);
        routes.addLoggedIn(READ_NOTICE, this::readNotice);
        routes.add(NOTICE_PAGE, this::noticePage);
        routes.addLoggedIn(NOTIFICATIONS, this::notifications);
        routes.addLoggedIn(NOTIFICATION, this::notification);
        routes.addLoggedIn(READ_NOTIFICATION, this::readNotification);
        routes.addLoggedIn(SAVE, this::save);
    }

    // ---- announcements ----

    /** Announcements filtered by the read parameter ("true" / "false" / absent = all). */
    private List<Notice> filtered(Call c) {
        String userId = AreaKit.userId(c.user());
        String read = AreaKit.str(c.param("read")).trim();
        List<Notice> result = new ArrayList<>();
        for (Notice notice : notices) {
            boolean isRead = notice.readBy.contains(userId);
            if (read.isEmpty() || Boolean.parseBoolean(read) == isRead) {
                result.add(notice);
            }
        }
        // pinned first, then newest first
        result.sort(Comparator.comparing((Notice n) -> !"1".equals(n.topFlag)).thenComparing(n -> -n.time));
        return result;
    }

    private synchronized void count(Call c) throws IOException {
        c.ok(filtered(c).size());
    }

    /** A page of NotificationBean rows. */
    private synchronized void notices(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        List<Object> rows = new ArrayList<>();
        for (Notice notice : filtered(c)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("noticeId", notice.id);
            row.put("noticeTitle", notice.title);
            row.put("noticeContent", NOTICE_PAGE);
            row.put("typeName", notice.typeName);
            row.put("showbar", notice.showbar);
            row.put("top_flag", notice.topFlag);
            row.put("isRead", String.valueOf(notice.readBy.contains(userId)));
            row.put("createTime", AreaKit.format(AreaKit.MINUTE, notice.time));
            row.put("createUserName", AreaKit.userName(state, notice.createUserId));
            rows.add(row);
        }
        c.ok(AreaKit.page(c, rows));
    }

    private Notice notice(String id) {
        for (Notice notice : notices) {
            if (notice.id.equals(id)) {
                return notice;
            }
        }
        return null;
    }

    private synchronized void readNotice(Call c) throws IOException {
        Notice notice = notice(c.param("noticeId"));
        if (notice == null) {
            c.fail(1, "公告不存在");
            return;
        }
        notice.readBy.add(AreaKit.userId(c.user()));
        c.ok(null);
    }

    private void noticePage(Call c) throws IOException {
        Notice notice;
        synchronized (this) {
            notice = notice(c.param("noticeId"));
        }
        if (notice == null) {
            AreaKit.page(c, "公告", "<p class=\"msg\">公告不存在。</p>");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(AreaKit.esc(notice.typeName)).append("　").append(AreaKit.esc(AreaKit.userName(state, notice.createUserId)))
                .append("　").append(AreaKit.esc(AreaKit.format(AreaKit.MINUTE, notice.time))).append("</p>");
        for (String paragraph : notice.body.split("\n")) {
            body.append("<p>").append(AreaKit.esc(paragraph)).append("</p>");
        }
        AreaKit.page(c, notice.title, body.toString());
    }

    // ---- notifications ----

    private static boolean visibleTo(Notification n, String userId) {
        return n.createUserId.equals(userId) || n.targets.containsKey(userId);
    }

    private static boolean readBy(Notification n, String userId) {
        Boolean read = n.targets.get(userId);
        return read == null || read;
    }

    /** A page of NotificationListData rows: the user's own and those sent to the user, newest first. */
    private synchronized void notifications(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        List<Notification> mine = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (visibleTo(notifications.get(i), userId)) {
                mine.add(notifications.get(i));
            }
        }
        mine.sort(Comparator.comparingLong((Notification n) -> n.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Notification n : mine) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("notifyId", n.id);
            row.put("notifyTitle", n.title);
            row.put("notifyContent", n.content);
            row.put("createTime", AreaKit.format(AreaKit.MINUTE, n.time));
            row.put("CREATE_USER", n.createUserId);
            row.put("CREATE_USERNAME", AreaKit.userName(state, n.createUserId));
            row.put("own", n.createUserId.equals(userId) ? "1" : "0");
            row.put("notifySecret", n.secret);
            row.put("notifyUrgent", n.urgent);
            row.put("ISREAD", readBy(n, userId) ? "0" : "1");
            row.put("status", "1");
            rows.add(row);
        }
        c.ok(AreaKit.page(c, rows));
    }

    private Notification find(String id) {
        for (Notification n : notifications) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /**
     * NotificationDetailData {detail, target}. A target who opens the detail has read it.
     * FILE_URL1 holds the pictures of fileUrl, FILE_URL its other files (the voice note among them).
     */
    private synchronized void notification(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        Notification n = find(c.param("notifyId"));
        if (n == null || !visibleTo(n, userId)) {
            c.fail(1, "通知不存在");
            return;
        }
        if (n.targets.containsKey(userId)) {
            n.targets.put(userId, true);
        }
        List<String> pictures = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (String url : n.fileUrl.split(",")) {
            if (!url.trim().isEmpty()) {
                (FileApi.isImage(url.trim()) ? pictures : others).add(url.trim());
            }
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("NOTIFY_ID", n.id);
        detail.put("NOTIFY_TITLE", n.title);
        detail.put("NOTIFY_CONTENT", n.content);
        detail.put("STATUS", "1");
        detail.put("CREATE_USER", n.createUserId);
        detail.put("USER_NAME", AreaKit.userName(state, n.createUserId));
        detail.put("CREATETIME", AreaKit.format(AreaKit.MINUTE, n.time));
        detail.put("NOTIFY_URGENT", n.urgent);
        detail.put("NOTIFY_SECRET", n.secret);
        detail.put("FILE_URL", String.join(",", others));
        detail.put("FILE_URL1", String.join(",", pictures));
        detail.put("VOICE_PATH", n.voicePath);
        detail.put("VOICE_REMATE", n.voiceRemate);
        detail.put("LAT", number(n.lat));
        detail.put("LNG", number(n.lng));
        detail.put("ADDRESS_NAME", n.addressName);
        List<Object> targets = new ArrayList<>();
        for (Map.Entry<String, Boolean> target : n.targets.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("USER_ID", target.getKey());
            row.put("USER_NAME", AreaKit.userName(state, target.getKey()));
            row.put("ISREAD", target.getValue() ? "0" : "1");
            targets.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("detail", detail);
        data.put("target", targets);
        c.ok(data);
    }

    private static double number(String text) {
        try {
            return AreaKit.empty(text) ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized void readNotification(Call c) throws IOException {
        String userId = AreaKit.userId(c.user());
        Notification n = find(c.param("notifyId"));
        if (n == null || !visibleTo(n, userId)) {
            c.fail(1, "通知不存在");
            return;
        }
        if (n.targets.containsKey(userId)) {
            n.targets.put(userId, true);
        }
        c.ok(null);
    }

    /**
     * SAVE_NOTICE_PATH: notifyTitle, targetUsers (comma-joined userIds), notifySecret,
     * notifyContent, notifyUrgent, and optionally fileUrl, voicePath, voiceRemate, lat, lng,
     * addressName. Each target gets a reminder from the notice peer (10001). data: the new id.
     */
    private synchronized void save(Call c) throws IOException {
        Map<String, Object> user = c.user();
        String title = AreaKit.str(c.param("notifyTitle")).trim();
        String content = AreaKit.str(c.param("notifyContent")).trim();
        if (title.isEmpty() || content.isEmpty()) {
            c.fail(1, "标题和内容不能为空");
            return;
        }
        List<String> targets = new ArrayList<>();
        for (String id : AreaKit.ids(c.param("targetUsers"))) {
            if (state.userById(id) != null) {
                targets.add(id);
            }
        }
        if (targets.isEmpty()) {
            c.fail(1, "请选择通知对象");
            return;
        }
        Notification n = new Notification();
        n.id = String.valueOf(nextId++);
        n.title = title;
        n.content = content;
        n.createUserId = AreaKit.userId(user);
        n.time = System.currentTimeMillis();
        n.secret = AreaKit.empty(c.param("notifySecret")) ? "1" : c.param("notifySecret").trim();
        n.urgent = AreaKit.empty(c.param("notifyUrgent")) ? "1" : c.param("notifyUrgent").trim();
        n.fileUrl = AreaKit.str(c.param("fileUrl"));
        n.voicePath = AreaKit.str(c.param("voicePath"));
        n.voiceRemate = AreaKit.str(c.param("voiceRemate"));
        n.lat = AreaKit.str(c.param("lat"));
        n.lng = AreaKit.str(c.param("lng"));
        n.addressName = AreaKit.str(c.param("addressName"));
        for (String id : targets) {
            n.targets.put(id, id.equals(n.createUserId));
        }
        notifications.add(n);
        String text = ("0".equals(n.urgent) ? "【紧急通知】" : "【通知】") + title;
        for (String id : targets) {
            if (!id.equals(n.createUserId)) {
                oaserver.im.ImApi.sendSystemMessage("10001", id, text);
            }
        }
        c.ok(n.id);
    }
}
