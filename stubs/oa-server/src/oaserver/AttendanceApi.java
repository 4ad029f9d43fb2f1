package oaserver;

import oaserver.im.ImApi;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Attendance: the sign-on rules of the user's attendance group (addresses with their range,
 * shifts with their times, work days), punching in and out (inside an address's range, or outside
 * it with a photo that passed the face check), the day's records and their history, the face
 * check itself (the photo against the user's stored face picture), the attendance tabs and the
 * web pages they open (statistics, appeals, rules). Rules, face pictures and past records:
 * seed-attendance.json beside seed.json. The day and the time are those of the rules' time zone;
 * the system property oaserver.attendance.now ("yyyy-MM-dd HH:mm[:ss]") fixes the clock.
 */
final class AttendanceApi {

    static final String USER_INFO = "/quarter/punch/userInfo.htm";
    static final String HISTORY = "/quarter/punch/history.htm";
    static final String PUNCH = "/quarter/punch/punch.htm";
    static final String FACE_COMPARE = "/quarter/face/compare.htm";
    static final String FACE_PHOTO = "/quarter/face/photo.htm";
    static final String PAGE_TABS = "/quarter/attendance/pageTabs.htm";
    static final String PAGES = "/quarter/attendanceStatistics/";
    static final String PERSONAL_PAGE = PAGES + "personalStatistics.HTML";
    static final String ADMIN_PAGE = PAGES + "administratorsSta.HTML";
    static final String ASKFOR_PAGE = PAGES + "askfor.HTML";
    static final String ASKFOR_LIST_PAGE = PAGES + "askforList.HTML";
    static final String SETTINGS_PAGE = PAGES + "settings.HTML";

    /** The permission uri of the company-wide statistics. */
    static final String ADMIN_URI = Permissions.ATTENDANCE_COMPANY;
    static final String ATTENDANCE_PEER = "10005";
    static final String LATE_PEER = "10010";
    /** The face check passes at this score (0-100), as the app reads it. */
    static final int FACE_PASS_SCORE = 80;

    static final String NORMAL = "0";
    static final String LATE = "1";
    static final String EARLY = "2";
    static final String MISSING = "3";
    /** The result of both sides of a rest day's row. */
    static final String REST_DAY = "1024";
    static final String APPEAL_PENDING = "审批中";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /** One punch: in or out. */
    private static final class Punch {
        long time;
        String result;
        String type;
        String addressId;
        String addressName;
        double lat;
        double lng;
        String attachment;
        String comment;
        /** The appeal against this side's result, or null. */
        String askfor;
        String askforReason;
    }

    /** A user's attendance of one shift (or of a rest day, timeId "") on one day. */
    private static final class Record {
        String attId;
        String userId;
        LocalDate date;
        String timeId;
        Punch in;
        Punch out;
        /** Appeals of a side that has no punch (a missing one). */
        String askforIn;
        String askforOut;
        String reasonIn;
        String reasonOut;
    }

    /** A photo sent for the face check. */
    private static final class Photo {
        String userId;
        String fileName;
        String contentType;
        byte[] bytes;
        /** Passed the check, or accepted without one (the user has no stored face). */
        boolean accepted;
    }

    private final State state;
    private final Permissions permissions;
    private final ZoneId zone;
    private final List<Map<String, Object>> groups = new ArrayList<>();
    /** userId to the stored face picture. */
    private final Map<String, byte[]> faces = new LinkedHashMap<>();
    /** Guarded by this. */
    private final List<Record> records = new ArrayList<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private long nextAttId = 1;

    @SuppressWarnings("unchecked")
    AttendanceApi(State state) {
        this.state = state;
        this.permissions = state.permissions();
        File seedFile = state.seedFile("seed-attendance.json");
        Map<String, Object> seed = State.readSeedFile(seedFile);
        zone = ZoneId.of(String.valueOf(seed.get("timeZone")));
        for (Object g : (List<Object>) seed.get("groups")) {
            groups.add((Map<String, Object>) g);
        }
        for (Map.Entry<String, Object> face : ((Map<String, Object>) seed.get("faces")).entrySet()) {
            try {
                faces.put(face.getKey(), Files.readAllBytes(new File(seedFile.getParentFile(), String.valueOf(face.getValue())).toPath()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the face picture " + face.getValue(), e);
            }
        }
        for (Object r : (List<Object>) seed.get("records")) {
            seedRecord((Map<String, Object>) r);
        }
    }

    void register(Routes routes) {
        routes.addLoggedIn(USER_INFO, c -> c.ok(dayData(c.user(), today())));
        routes.addLoggedIn(HISTORY, this::history);
        routes.addLoggedIn(PUNCH, this::punch);
        // the photo check answers code 11 (log in again) without a session, as the app expects
        routes.add(FACE_COMPARE, this::faceCompare);
        // the punch remark dialog shows the photo through Glide, without the session
        routes.add(FACE_PHOTO, this::photo);
        routes.addLoggedIn(PAGE_TABS, this::tabs);
        routes.add(PERSONAL_PAGE, this::personalPage);
        routes.add(ADMIN_PAGE, this::adminPage);
        routes.add(ASKFOR_PAGE, this::askforPage);
        routes.add(ASKFOR_LIST_PAGE, this::askforListPage);
        routes.add(SETTINGS_PAGE, this::settingsPage);
    }

    // ---- the rules and the day's rows ----

    private void history(Call c) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(c.param("date")), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            c.fail(1, "日期格式不正确");
            return;
        }
        Map<String, Object> data = dayData(c.user(), date);
        List<?> rows = (List<?>) data.get("attRule");
        if (rows == null || rows.isEmpty()) {
            data.put("attRule", new ArrayList<>());
            c.send(200, 0, "未查找到相关记录", data);
        } else {
            c.ok(data);
        }
    }

    /** SignOnRuleData of the user's group for a day: today's with what may be punched now. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> dayData(Map<String, Object> user, LocalDate date) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> group = groupOf(user);
        LocalDateTime now = now();
        LocalDate today = now.toLocalDate();
        data.put("timeCurrent", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        data.put("yesterday", today.minusDays(1).format(DAY));
        if (group == null) {
            // no address list: the app shows "no rule" and nothing to punch
            data.put("groupName", null);
            data.put("addressList", null);
            data.put("attRule", new ArrayList<>());
            return data;
        }
        String userId = userId(user);
        boolean workDay = isWorkDay(group, date);
        data.put("groupName", group.get("groupName"));
        data.put("addressList", group.get("addresses"));
        data.put("isWorkDay", workDay ? 1 : 0);
        List<Object> rows = new ArrayList<>();
        String currentId = "";
        String currentSide = "";
        String updateId = null;
        String updateSide = null;
        if (date.isAfter(today)) {
            data.put("attRule", rows);
            return data;
        }
        if (workDay) {
            for (Object s : (List<Object>) group.get("shifts")) {
                Map<String, Object> shift = (Map<String, Object>) s;
                String timeId = String.valueOf(shift.get("id"));
                // a past day's row always has a record (absent, when nothing was punched), so
                // that its appeal names it
                Record rec = record(userId, date, timeId, date.isBefore(today));
                rows.add(row(shift, rec, date, now));
                if (date.equals(today)) {
                    LocalTime after = LocalTime.parse(String.valueOf(shift.get("afterTime")));
                    if (currentId.isEmpty() && (rec == null || rec.in == null) && now.toLocalTime().isBefore(after)) {
                        currentId = timeId;
                        currentSide = "0";
                    } else if (currentId.isEmpty() && (rec == null || rec.out == null)) {
                        currentId = timeId;
                        currentSide = "1";
                    }
                    if (rec != null && rec.out != null) {
                        updateId = timeId;
                        updateSide = "1";
                    }
                }
            }
        } else {
            Record rec = record(userId, date, "", false);
            if (rec != null || date.equals(today)) {
                rows.add(restDayRow(rec));
            }
            if (date.equals(today)) {
                currentSide = rec == null || rec.in == null ? "0" : "1";
            }
        }
        data.put("attRule", rows);
        data.put("currentCheckTimeId", currentId);
        data.put("currentCheckBeforeOrAfter", currentSide);
        data.put("updateCheckTimeId", updateId);
        data.put("updateCheckBeforeOrAfter", updateSide);
        return data;
    }

    /** An AttRuleBean: the shift's times and the record's punches, results and appeals. */
    private Map<String, Object> row(Map<String, Object> shift, Record rec, LocalDate date, LocalDateTime now) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", shift.get("id"));
        row.put("beforeTime", shift.get("beforeTime"));
        row.put("afterTime", shift.get("afterTime"));
        row.put("isSameDay", shift.get("isSameDay"));
        row.put("rangeStart", shift.get("rangeStart"));
        row.put("rangeLeave", shift.get("rangeLeave"));
        row.put("attId", rec == null ? null : rec.attId);
        boolean past = date.isBefore(now.toLocalDate());
        LocalTime after = LocalTime.parse(String.valueOf(shift.get("afterTime")));
        boolean inMissing = past || !now.toLocalTime().isBefore(after);
        side(row, "before", rec == null ? null : rec.in, inMissing, rec == null ? null : rec.askforIn);
        side(row, "after", rec == null ? null : rec.out, past, rec == null ? null : rec.askforOut);
        String before = (String) row.get("beforeResult");
        String afterResult = (String) row.get("afterResult");
        row.put("result", (before == null || NORMAL.equals(before)) && (afterResult == null || NORMAL.equals(afterResult)) ? 0 : 1);
        return row;
    }

    private void side(Map<String, Object> row, String side, Punch p, boolean missingIfNone, String missingAppeal) {
        String result = p != null ? p.result : missingIfNone ? MISSING : null;
        String appeal = p != null ? p.askfor : missingAppeal;
        row.put(side + "Result", result);
        row.put(side + "ResultStr", resultStr(result));
        String cap = side.equals("before") ? "Before" : "After";
        row.put("punch" + cap + "Time", p == null ? null : String.valueOf(p.time));
        row.put(side + "PunchType", p == null ? null : p.type);
        row.put(side + "AddressName", p == null ? null : p.addressName);
        row.put(side + "PunchAttachment", p == null ? null : p.attachment);
        row.put(side + "PunchComment", p == null ? null : p.comment);
        row.put(side + "AskforStr", appeal);
        boolean abnormal = result != null && !NORMAL.equals(result);
        row.put("show" + cap + "Btn", abnormal && appeal == null ? 1 : 0);
    }

    /** The single row of a rest day: results 1024, and the day's punches when there are some. */
    private Map<String, Object> restDayRow(Record rec) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", "");
        row.put("attId", rec == null ? null : rec.attId);
        for (String side : new String[]{"before", "after"}) {
            Punch p = rec == null ? null : side.equals("before") ? rec.in : rec.out;
            String cap = side.equals("before") ? "Before" : "After";
            row.put(side + "Result", REST_DAY);
            row.put(side + "ResultStr", p == null ? null : resultStr(p.result));
            row.put("punch" + cap + "Time", p == null ? null : String.valueOf(p.time));
            row.put(side + "PunchType", p == null ? null : p.type);
            row.put(side + "AddressName", p == null ? null : p.addressName);
            row.put(side + "PunchAttachment", p == null ? null : p.attachment);
            row.put(side + "PunchComment", p == null ? null : p.comment);
            row.put("show" + cap + "Btn", 0);
        }
        row.put("result", 0);
        return row;
    }

    private static String resultStr(String result) {
        if (result == null) {
            return null;
        }
        switch (result) {
            case NORMAL:
                return "正常";
            case LATE:
                return "迟到";
            case EARLY:
                return "早退";
            case MISSING:
                return "缺卡";
            default:
                return null;
        }
    }

    // ---- punching ----

    /**
     * A punch: timeId and checkBeforeOrAfter ("0" in, "1" out) name what is punched (a rest day's
     * punches have no shift), lat/lng the position (bd09ll), addressId the nearest address,
     * punchType "0" inside an address's range or "1" outside it with punchAttachment (the photo
     * the face check accepted) and punchComment.
     */
    @SuppressWarnings("unchecked")
    private synchronized void punch(Call c) throws IOException {
        Map<String, Object> user = c.user();
        Map<String, Object> group = groupOf(user);
        if (group == null) {
            c.fail(1, "未设置考勤规则");
            return;
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(c.param("lat"));
            lng = Double.parseDouble(c.param("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            c.fail(1, "没有定位信息");
            return;
        }
        String userId = userId(user);
        boolean outside = "1".equals(c.param("punchType"));
        Map<String, Object> address = null;
        if (outside) {
            Photo photo = photoOf(c.param("punchAttachment"));
            if (photo == null || !photo.userId.equals(userId) || !photo.accepted) {
                c.fail(3, "人脸认证未通过，不能外勤打卡");
                return;
            }
        } else {
            address = nearestAddress(group, c.param("addressId"), lat, lng);
            if (address == null || distance(address, lat, lng) > ((Number) address.get("addrRadius")).doubleValue()) {
                c.fail(2, "不在考勤范围内，请使用外勤打卡");
                return;
            }
        }

        LocalDateTime now = now();
        LocalDate today = now.toLocalDate();
        Punch p = new Punch();
        p.time = now.atZone(zone).toEpochSecond();
        p.type = outside ? "1" : "0";
        p.lat = lat;
        p.lng = lng;
        p.addressId = address == null ? null : String.valueOf(address.get("addrId"));
        p.addressName = c.param("addressName") != null && !c.param("addressName").isEmpty()
                ? c.param("addressName") : address == null ? null : String.valueOf(address.get("addrName"));
        p.attachment = outside ? c.param("punchAttachment") : null;
        p.comment = c.param("punchComment");

        Record rec;
        String side;
        if (isWorkDay(group, today)) {
            Map<String, Object> shift = null;
            for (Object s : (List<Object>) group.get("shifts")) {
                if (String.valueOf(((Map<String, Object>) s).get("id")).equals(c.param("timeId"))) {
                    shift = (Map<String, Object>) s;
                }
            }
            if (shift == null) {
                c.fail(1, "班次不存在");
                return;
            }
            LocalTime time = now.toLocalTime().withSecond(0).withNano(0);
            LocalTime before = LocalTime.parse(String.valueOf(shift.get("beforeTime")));
            LocalTime after = LocalTime.parse(String.valueOf(shift.get("afterTime")));
            if (time.isBefore(LocalTime.parse(String.valueOf(shift.get("rangeStart"))))
                    || time.isAfter(LocalTime.parse(String.valueOf(shift.get("rangeLeave"))))) {
                c.fail(4, "不在打卡时间段内（" + shift.get("rangeStart") + "-" + shift.get("rangeLeave") + "）");
                return;
            }
            rec = record(userId, today, String.valueOf(shift.get("id")), true);
            side = "0".equals(c.param("checkBeforeOrAfter")) ? "0" : "1";
            if (side.equals("0")) {
                if (rec.in != null) {
                    c.fail(1, "已打过上班卡");
                    return;
                }
                if (!time.isBefore(after)) {
                    c.fail(1, "已过上班打卡时间");
                    return;
                }
                p.result = time.isAfter(before) ? LATE : NORMAL;
                rec.in = p;
            } else {
                p.result = time.isBefore(after) ? EARLY : NORMAL;
                rec.out = p;
            }
        } else {
            rec = record(userId, today, "", true);
            side = rec.in == null ? "0" : "1";
            p.result = NORMAL;
            if (side.equals("0")) {
                rec.in = p;
            } else {
                rec.out = p;
            }
        }
        if (LATE.equals(p.result) || EARLY.equals(p.result)) {
            ImApi.sendSystemMessage(LATE_PEER, userId + user.get("txType"), "你" + today.format(DAY) + "的"
                    + (side.equals("0") ? "上班" : "下班") + "打卡时间为 " + now.format(HM) + "，记为"
                    + resultStr(p.result) + "。如有异议可在打卡页申诉。");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("attId", rec.attId);
        data.put("checkBeforeOrAfter", side);
        data.put("result", p.result);
        data.put("resultStr", resultStr(p.result));
        data.put("punchTime", String.valueOf(p.time));
        c.ok(data);
    }

    /** The address named by id, else the one nearest to the position. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> nearestAddress(Map<String, Object> group, String addressId, double lat, double lng) {
        Map<String, Object> nearest = null;
        for (Object a : (List<Object>) group.get("addresses")) {
            Map<String, Object> address = (Map<String, Object>) a;
            if (String.valueOf(address.get("addrId")).equals(addressId)) {
                return address;
            }
            if (nearest == null || distance(address, lat, lng) < distance(nearest, lat, lng)) {
                nearest = address;
            }
        }
        return nearest;
    }

    /** Great-circle distance in metres (haversine on the earth's mean radius). */
    private static double distance(Map<String, Object> address, double lat, double lng) {
        double lat1 = Math.toRadians(((Number) address.get("addrLat")).doubleValue());
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - ((Number) address.get("addrLng")).doubleValue());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- the face check ----

    /**
     * The photo (part "files", with its md5) against the user's stored face picture: both scaled
     * down to 16x16, the mean absolute difference of their RGB values turned into a score of 0 to
     * 100 (identical 100, a difference of 64 levels or more 0). Code 4: the user has no stored face
     * picture, the photo is kept and accepted unchecked. The photo is kept either way; its path is
     * what the out-of-range punch then names.
     */
    private void faceCompare(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            c.fail(11, "登录已过期，请重新登录");
            return;
        }
        Multipart.Part file = c.file("files");
        if (file == null) {
            c.fail(1, "没有收到照片");
            return;
        }
        String md5 = c.param("md5");
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(AccountApi.md5(file.bytes))) {
            c.fail(5, "照片校验失败");
            return;
        }
        BufferedImage photoImage = decode(file.bytes);
        if (photoImage == null) {
            c.fail(7, "无法识别的照片");
            return;
        }
        String userId = userId(user);
        byte[] face = faces.get(userId);
        Integer score = null;
        if (face != null) {
            BufferedImage faceImage = decode(face);
            score = faceImage == null ? 0 : score(photoImage, faceImage);
        }

        Photo photo = new Photo();
        photo.userId = userId;
        photo.fileName = file.fileName == null ? "photo.jpg" : file.fileName;
        photo.contentType = file.contentType == null ? "image/jpeg" : file.contentType;
        photo.bytes = file.bytes;
        photo.accepted = score == null || score >= FACE_PASS_SCORE;
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            photos.put(id, photo);
        }

        Map<String, Object> uploaded = new LinkedHashMap<>();
        uploaded.put("fileUrl", FACE_PHOTO + "?id=" + id);
        uploaded.put("fileName", photo.fileName);
        int dot = photo.fileName.lastIndexOf('.');
        uploaded.put("fileExt", dot < 0 ? "" : photo.fileName.substring(dot + 1));
        List<Object> fileData = new ArrayList<>();
        fileData.add(uploaded);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fileData", fileData);
        if (score == null) {
            data.put("matchData", null);
            c.send(200, 4, "未录入人脸照片，照片已保存", data);
            return;
        }
        Map<String, Object> match = new LinkedHashMap<>();
        match.put("score", score);
        data.put("matchData", match);
        c.ok(data);
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static int score(BufferedImage a, BufferedImage b) {
        int[] sa = downscale(a);
        int[] sb = downscale(b);
        double sum = 0;
        for (int i = 0; i < sa.length; i++) {
            sum += Math.abs(sa[i] - sb[i]);
        }
        double mad = sum / sa.length;
        return (int) Math.max(0, Math.min(100, Math.round(100 - mad * 100 / 64)));
    }

    /** The mean R, G and B of each cell of a 16x16 grid over the picture. */
    private static int[] downscale(BufferedImage image) {
        final int n = 16;
        int w = image.getWidth();
        int h = image.getHeight();
        int[] out = new int[n * n * 3];
        for (int gy = 0; gy < n; gy++) {
            for (int gx = 0; gx < n; gx++) {
                int x0 = gx * w / n;
                int x1 = Math.max(x0 + 1, (gx + 1) * w / n);
                int y0 = gy * h / n;
                int y1 = Math.max(y0 + 1, (gy + 1) * h / n);
                long r = 0;
                long g = 0;
                long b = 0;
                long count = 0;
                for (int y = y0; y < Math.min(y1, h); y++) {
                    for (int x = x0; x < Math.min(x1, w); x++) {
                        int rgb = image.getRGB(x, y);
                        r += (rgb >> 16) & 0xff;
                        g += (rgb >> 8) & 0xff;
                        b += rgb & 0xff;
                        count++;
                    }
                }
                int cell = (gy * n + gx) * 3;
                out[cell] = (int) (r / Math.max(count, 1));
                out[cell + 1] = (int) (g / Math.max(count, 1));
                out[cell + 2] = (int) (b / Math.max(count, 1));
            }
        }
        return out;
    }

    private synchronized Photo photoOf(String url) {
        if (url == null || !url.startsWith(FACE_PHOTO + "?id=")) {
            return null;
        }
        return photos.get(url.substring((FACE_PHOTO + "?id=").length()));
    }

    private void photo(Call c) throws IOException {
        Photo photo;
        synchronized (this) {
            photo = photos.get(c.param("id"));
        }
        if (photo == null) {
            c.send(404, 404, "照片不存在", null);
            return;
        }
        c.sendRaw(200, photo.contentType, photo.bytes);
    }

    // ---- tabs and pages ----

    /** Everyone: my attendance (004) and appeals (002); administrators also statistics (001), rules (003). */
    private void tabs(Call c) throws IOException {
        List<Object> tabs = new ArrayList<>();
        tabs.add(tab("004", PERSONAL_PAGE));
        tabs.add(tab("002", ASKFOR_LIST_PAGE));
        if (permissions.allows(userId(c.user()), ADMIN_URI)) {
            tabs.add(tab("001", ADMIN_PAGE));
            tabs.add(tab("003", SETTINGS_PAGE));
        }
        c.ok(tabs);
    }

    private static Map<String, Object> tab(String id, String url) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("tabId", id);
        tab.put("tabUrl", url);
        return tab;
    }

    /** The user's month (month=yyyy-MM, default this one): counts and a row per day. */
    private void personalPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            page(c, "我的考勤", "<p>请先登录。</p>");
            return;
        }
        YearMonth month = month(c);
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(String.valueOf(user.get("userName")))).append(" · ").append(month).append("</p>");
        synchronized (this) {
            int[] counts = new int[6];
            StringBuilder rows = new StringBuilder();
            for (LocalDate day : days(month)) {
                for (Record rec : dayRecords(user, day)) {
                    count(rec, counts);
                    rows.append("<tr><td>").append(day.format(DAY)).append("</td><td>")
                            .append(punchCell(rec.in, rec))
                            .append("</td><td>")
                            .append(punchCell(rec.out, rec))
                            .append("</td></tr>");
                }
            }
            body.append(countsTable(counts));
            body.append("<table border=\"1\"><tr><th>日期</th><th>上班</th><th>下班</th></tr>").append(rows).append("</table>");
        }
        page(c, "我的考勤", body.toString());
    }

    /** Every user of the attendance groups: the month's counts. Administrators only. */
    private void adminPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            page(c, "考勤统计", "<p>请先登录。</p>");
            return;
        }
        if (!permissions.allows(userId(user), ADMIN_URI)) {
            page(c, "考勤统计", "<p>没有查看全员考勤统计的权限。</p>");
            return;
        }
        YearMonth month = month(c);
        StringBuilder body = new StringBuilder("<p>" + month + "</p><table border=\"1\"><tr><th>姓名</th><th>部门</th>"
                + "<th>出勤</th><th>正常</th><th>迟到</th><th>早退</th><th>缺卡</th><th>外勤</th></tr>");
        synchronized (this) {
            for (Map<String, Object> u : state.users()) {
                if (groupOf(u) == null) {
                    continue;
                }
                int[] counts = new int[6];
                for (LocalDate day : days(month)) {
                    for (Record rec : dayRecords(u, day)) {
                        count(rec, counts);
                    }
                }
                Map<String, Object> dept = state.department(String.valueOf(u.get("deptId")));
                body.append("<tr><td>").append(esc(String.valueOf(u.get("userName")))).append("</td><td>")
                        .append(esc(dept == null ? "" : String.valueOf(dept.get("deptName")))).append("</td>");
                for (int n : counts) {
                    body.append("<td>").append(n).append("</td>");
                }
                body.append("</tr>");
            }
        }
        body.append("</table>");
        page(c, "考勤统计", body.toString());
    }

    /**
     * The appeal of a punch result (attId, or timeId for today's shift without a record; inorout
     * 0 in, 1 out; preResult the result): GET shows it with a form, POST (reason) files it. The
     * administrators hear of it from the attendance peer.
     */
    private void askforPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            page(c, "考勤申诉", "<p>请先登录。</p>");
            return;
        }
        String userId = userId(user);
        boolean in = !"1".equals(c.param("inorout"));
        Record rec;
        synchronized (this) {
            rec = appealRecord(userId, c.param("attId"), c.param("timeId"));
            if (rec == null) {
                page(c, "考勤申诉", "<p>没有找到这条考勤记录。</p>");
                return;
            }
            if ("POST".equals(c.method())) {
                String reason = c.param("reason") == null ? "" : c.param("reason").trim();
                if (reason.isEmpty()) {
                    page(c, "考勤申诉", "<p>请填写申诉理由。</p>" + appealForm(c, rec, in));
                    return;
                }
                Punch p = in ? rec.in : rec.out;
                if (p != null) {
                    p.askfor = APPEAL_PENDING;
                    p.askforReason = reason;
                } else if (in) {
                    rec.askforIn = APPEAL_PENDING;
                    rec.reasonIn = reason;
                } else {
                    rec.askforOut = APPEAL_PENDING;
                    rec.reasonOut = reason;
                }
                for (Map<String, Object> admin : state.users()) {
                    if (permissions.allows(userId(admin), ADMIN_URI)) {
                        ImApi.sendSystemMessage(ATTENDANCE_PEER, userId(admin) + admin.get("txType"),
                                user.get("userName") + " 提交了考勤申诉：" + rec.date.format(DAY) + (in ? " 上班" : " 下班")
                                        + "，理由：" + reason);
                    }
                }
                page(c, "考勤申诉", "<p>申诉已提交，" + APPEAL_PENDING + "。</p>");
                return;
            }
        }
        page(c, "考勤申诉", appealForm(c, rec, in));
    }

    private String appealForm(Call c, Record rec, boolean in) {
        Punch p = in ? rec.in : rec.out;
        String result = p != null ? p.result : MISSING;
        StringBuilder form = new StringBuilder();
        form.append("<p>日期：").append(rec.date.format(DAY)).append("</p>");
        form.append("<p>").append(in ? "上班" : "下班").append("：")
                .append(p == null ? "未打卡" : Instant.ofEpochSecond(p.time).atZone(zone).format(HM))
                .append(" ").append(resultStr(result)).append("</p>");
        form.append("<form method=\"post\" action=\"askfor.HTML\">");
        form.append(hidden("attId", rec.attId)).append(hidden("inorout", in ? "0" : "1"))
                .append(hidden("preResult", c.param("preResult")));
        form.append("<p><textarea name=\"reason\" rows=\"4\" cols=\"30\"></textarea></p>");
        form.append("<p><input type=\"submit\" value=\"提交申诉\"/></p></form>");
        return form.toString();
    }

    /** The user's appeals. */
    private void askforListPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            page(c, "申诉", "<p>请先登录。</p>");
            return;
        }
        StringBuilder rows = new StringBuilder();
        synchronized (this) {
            for (Record rec : records) {
                if (!rec.userId.equals(userId(user))) {
                    continue;
                }
                appealRow(rows, rec, "上班", rec.in, rec.askforIn, rec.reasonIn);
                appealRow(rows, rec, "下班", rec.out, rec.askforOut, rec.reasonOut);
            }
        }
        page(c, "申诉", rows.length() == 0 ? "<p>没有申诉。</p>"
                : "<table border=\"1\"><tr><th>日期</th><th>打卡</th><th>理由</th><th>状态</th></tr>" + rows + "</table>");
    }

    private void appealRow(StringBuilder rows, Record rec, String side, Punch p, String missingAppeal, String missingReason) {
        String status = p != null ? p.askfor : missingAppeal;
        if (status == null) {
            return;
        }
        rows.append("<tr><td>").append(rec.date.format(DAY)).append("</td><td>").append(side)
                .append(" ").append(resultStr(p != null ? p.result : MISSING)).append("</td><td>")
                .append(esc(p != null ? p.askforReason : missingReason)).append("</td><td>").append(status).append("</td></tr>");
    }

    /**
     * The rules of the groups: addresses and ranges, shifts, work days. Administrators also get a
     * form per group that adds an address picked on the app's map (the page calls the app's
     * vito.openMapActivity(), the app answers with getAddressInfo(name, address, lng, lat)); POST
     * groupId, addrName, addrLat, addrLng, addrRadius (metres) adds it.
     */
    @SuppressWarnings("unchecked")
    private void settingsPage(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (user == null) {
            page(c, "考勤设置", "<p>请先登录。</p>");
            return;
        }
        boolean admin = permissions.allows(userId(user), ADMIN_URI);
        StringBuilder body = new StringBuilder();
        if ("POST".equals(c.method())) {
            body.append("<p>").append(esc(admin ? addAddress(c) : "没有修改考勤规则的权限。")).append("</p>");
        }
        for (Map<String, Object> group : groups) {
            body.append("<h3>").append(esc(String.valueOf(group.get("groupName")))).append("</h3>");
            body.append("<p>工作日（周）：").append(group.get("workDays")).append("</p>");
            body.append("<table border=\"1\"><tr><th>考勤地点</th><th>纬度</th><th>经度</th><th>范围（米）</th></tr>");
            for (Object a : (List<Object>) group.get("addresses")) {
                Map<String, Object> address = (Map<String, Object>) a;
                body.append("<tr><td>").append(esc(String.valueOf(address.get("addrName")))).append("</td><td>")
                        .append(address.get("addrLat")).append("</td><td>").append(address.get("addrLng"))
                        .append("</td><td>").append(address.get("addrRadius")).append("</td></tr>");
            }
            body.append("</table><table border=\"1\"><tr><th>班次</th><th>上班</th><th>下班</th><th>打卡时段</th></tr>");
            for (Object s : (List<Object>) group.get("shifts")) {
                Map<String, Object> shift = (Map<String, Object>) s;
                body.append("<tr><td>").append(shift.get("id")).append("</td><td>").append(shift.get("beforeTime"))
                        .append("</td><td>").append(shift.get("afterTime")).append("</td><td>")
                        .append(shift.get("rangeStart")).append("-").append(shift.get("rangeLeave")).append("</td></tr>");
            }
            body.append("</table>");
            if (admin) {
                String g = esc(String.valueOf(group.get("groupId")));
                body.append("<form id=\"addr-").append(g).append("\" method=\"post\" action=\"settings.HTML\">")
                        .append(hidden("groupId", String.valueOf(group.get("groupId"))))
                        .append("<input type=\"hidden\" name=\"addrLat\"/><input type=\"hidden\" name=\"addrLng\"/>")
                        .append("<p>地点名称 <input name=\"addrName\"/></p><p id=\"addrText-").append(g).append("\"></p>")
                        .append("<p><button type=\"button\" onclick=\"pick('").append(g).append("')\">在地图上选择</button></p>")
                        .append("<p>范围（米）<input name=\"addrRadius\" value=\"300\"/></p>")
                        .append("<p><input type=\"submit\" value=\"添加考勤地点\"/></p></form>");
            }
        }
        if (admin) {
            body.append("<script>var picking;function pick(g){picking=g;vito.openMapActivity();}")
                    .append("function getAddressInfo(name,address,lng,lat){var f=document.getElementById('addr-'+picking);")
                    .append("f.addrName.value=name;f.addrLat.value=lat;f.addrLng.value=lng;")
                    .append("document.getElementById('addrText-'+picking).textContent=address;}</script>");
        }
        page(c, "考勤设置", body.toString());
    }

    /** Adds the posted address to its group; the answer says what was done or what is missing. */
    @SuppressWarnings("unchecked")
    private synchronized String addAddress(Call c) {
        Map<String, Object> group = null;
        for (Map<String, Object> g : groups) {
            if (String.valueOf(g.get("groupId")).equals(c.param("groupId"))) {
                group = g;
            }
        }
        String name = c.param("addrName") == null ? "" : c.param("addrName").trim();
        if (group == null || name.isEmpty()) {
            return "请在地图上选择考勤地点。";
        }
        double lat;
        double lng;
        int radius;
        try {
            lat = Double.parseDouble(c.param("addrLat"));
            lng = Double.parseDouble(c.param("addrLng"));
            radius = Integer.parseInt(c.param("addrRadius").trim());
        } catch (NullPointerException | NumberFormatException e) {
            return "考勤地点的坐标或范围不正确。";
        }
        if (radius <= 0) {
            return "考勤地点的坐标或范围不正确。";
        }
        List<Object> addresses = (List<Object>) group.get("addresses");
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("addrId", "a" + (addresses.size() + 1));
        address.put("addrName", name);
        address.put("addrLat", lat);
        address.put("addrLng", lng);
        address.put("addrRadius", radius);
        addresses.add(address);
        return "已添加考勤地点：" + name;
    }

    private static void page(Call c, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
        c.html(html);
    }

    private String punchCell(Punch p, Record rec) {
        if (p == null) {
            return !rec.timeId.isEmpty() && rec.date.isBefore(today()) ? resultStr(MISSING) : "-";
        }
        return Instant.ofEpochSecond(p.time).atZone(zone).format(HM) + " " + resultStr(p.result)
                + ("1".equals(p.type) ? "（外勤）" : "") + (p.askfor != null ? "（申诉" + p.askfor + "）" : "");
    }

    /**
     * Adds a record to the counts: days punched, normal, late, early, missing (a past work day's
     * side without a punch), out-of-range punches.
     */
    private void count(Record rec, int[] counts) {
        boolean missable = !rec.timeId.isEmpty() && rec.date.isBefore(today());
        if (rec.in != null || rec.out != null) {
            counts[0]++;
        }
        for (Punch p : new Punch[]{rec.in, rec.out}) {
            if (p == null) {
                counts[4] += missable ? 1 : 0;
            } else {
                counts[Integer.parseInt(p.result) + 1]++;
                counts[5] += "1".equals(p.type) ? 1 : 0;
            }
        }
    }

    private static String countsTable(int[] counts) {
        return "<table border=\"1\"><tr><th>出勤</th><th>正常</th><th>迟到</th><th>早退</th><th>缺卡</th><th>外勤</th></tr><tr><td>"
                + counts[0] + "</td><td>" + counts[1] + "</td><td>" + counts[2] + "</td><td>" + counts[3]
                + "</td><td>" + counts[4] + "</td><td>" + counts[5] + "</td></tr></table>";
    }

    /** A day's records of the user: one per shift on a work day (an absent one when nothing), the rest day's punches. */
    @SuppressWarnings("unchecked")
    private List<Record> dayRecords(Map<String, Object> user, LocalDate day) {
        List<Record> out = new ArrayList<>();
        Map<String, Object> group = groupOf(user);
        if (group == null) {
            return out;
        }
        if (isWorkDay(group, day)) {
            for (Object s : (List<Object>) group.get("shifts")) {
                String timeId = String.valueOf(((Map<String, Object>) s).get("id"));
                Record rec = record(userId(user), day, timeId, false);
                if (rec == null) {
                    rec = new Record();
                    rec.userId = userId(user);
                    rec.date = day;
                    rec.timeId = timeId;
                }
                out.add(rec);
            }
        } else {
            Record rec = record(userId(user), day, "", false);
            if (rec != null) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The days of the month up to today. */
    private List<LocalDate> days(YearMonth month) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate today = today();
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && !d.isAfter(today); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    private YearMonth month(Call c) {
        try {
            return YearMonth.parse(String.valueOf(c.param("month")));
        } catch (DateTimeParseException e) {
            return YearMonth.from(today());
        }
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\"/>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- state ----

    /** The record of the user's shift (timeId "" a rest day) on the day, created when asked to. */
    private Record record(String userId, LocalDate date, String timeId, boolean create) {
        for (Record rec : records) {
            if (rec.userId.equals(userId) && rec.date.equals(date) && rec.timeId.equals(timeId)) {
                return rec;
            }
        }
        if (!create) {
            return null;
        }
        Record rec = new Record();
        rec.attId = String.valueOf(nextAttId++);
        rec.userId = userId;
        rec.date = date;
        rec.timeId = timeId;
        records.add(rec);
        return rec;
    }

    /** The user's record named by attId, else today's record of the shift timeId (created). */
    private Record appealRecord(String userId, String attId, String timeId) {
        if (attId != null && !attId.isEmpty()) {
            for (Record rec : records) {
                if (rec.attId.equals(attId) && rec.userId.equals(userId)) {
                    return rec;
                }
            }
            return null;
        }
        return timeId == null || timeId.isEmpty() ? null : record(userId, today(), timeId, true);
    }

    /** The attendance group of the user's department. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> groupOf(Map<String, Object> user) {
        String deptId = String.valueOf(user.get("deptId"));
        for (Map<String, Object> group : groups) {
            if (((List<Object>) group.get("deptIds")).contains(deptId)) {
                return group;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static boolean isWorkDay(Map<String, Object> group, LocalDate date) {
        for (Object d : (List<Object>) group.get("workDays")) {
            if (((Number) d).intValue() == date.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    /** The attendance clock: the rules' zone, or the time oaserver.attendance.now fixes. */
    private LocalDateTime now() {
        String fixed = System.getProperty("oaserver.attendance.now");
        if (fixed != null && !fixed.isEmpty()) {
            String t = fixed.trim().replace('T', ' ');
            return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        return LocalDateTime.now(zone);
    }

    private LocalDate today() {
        return now().toLocalDate();
    }

    private static String userId(Map<String, Object> user) {
        return String.valueOf(user.get("userId"));
    }

    /** A seed record: userId, workDaysAgo (the n-th work day before today), timeId, in, out (HH:mm), addrId. */
    @SuppressWarnings("unchecked")
    private void seedRecord(Map<String, Object> s) {
        Map<String, Object> user = state.userById(String.valueOf(s.get("userId")));
        Map<String, Object> group = user == null ? null : groupOf(user);
        if (group == null) {
            return;
        }
        LocalDate day = today();
        for (int n = ((Number) s.get("workDaysAgo")).intValue(); n > 0; ) {
            day = day.minusDays(1);
            if (isWorkDay(group, day)) {
                n--;
            }
        }
        Map<String, Object> shift = null;
        for (Object o : (List<Object>) group.get("shifts")) {
            if (String.valueOf(((Map<String, Object>) o).get("id")).equals(s.get("timeId"))) {
                shift = (Map<String, Object>) o;
            }
        }
        Map<String, Object> address = nearestAddress(group, String.valueOf(s.get("addrId")), 0, 0);
        Record rec = record(userId(user), day, String.valueOf(s.get("timeId")), true);
        for (String side : new String[]{"in", "out"}) {
            if (s.get(side) == null || shift == null) {
                continue;
            }
            LocalTime time = LocalTime.parse(String.valueOf(s.get(side)));
            Punch p = new Punch();
            p.time = day.atTime(time).atZone(zone).toEpochSecond();
            p.type = "0";
            p.addressId = String.valueOf(address.get("addrId"));
            p.addressName = String.valueOf(address.get("addrName"));
            p.lat = ((Number) address.get("addrLat")).doubleValue();
            p.lng = ((Number) address.get("addrLng")).doubleValue();
            if (side.equals("in")) {
                p.result = time.isAfter(LocalTime.parse(String.valueOf(shift.get("beforeTime")))) ? LATE : NORMAL;
                rec.in = p;
            } else {
                p.result = time.isBefore(LocalTime.parse(String.valueOf(shift.get("afterTime")))) ? EARLY : NORMAL;
                rec.out = p;
            }
        }
    }
}
