package oaserver;

import oaserver.im.ImApi;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Meetings and calendar events, in memory: the event bases (meeting rooms and calendar event
 * types) and the events, seeded from seed-meeting.json beside seed.json with days counted from
 * the day the server starts. A meeting is an event of type 1 in a room; in a room that needs
 * approval it waits for an approver (a holder of the permission "/view/oa/meeting/approval") and
 * takes effect, for its invitees, once approved. Who may create meetings and who approves them
 * are the permissions of seed-permission.json ({@link Permissions}). Times are read in the
 * server's time zone; the app gets them as unix seconds and "yyyy-MM-dd" days.
 */
final class MeetingStore {

    static final int CALENDAR = 0;
    static final int MEETING = 1;

    /** checkStatus of a meeting in a room that needs approval. */
    static final String PENDING = "0";
    static final String REFUSED = "1";
    static final String APPROVED = "2";

    /** feedbackStatus of a participant. */
    static final String ATTEND = "0";
    static final String DECLINE = "1";
    static final String NO_ANSWER = "2";

    /** The IM system peers of the reminders. */
    static final String PEER_MEETING = "10002";
    static final String PEER_CALENDAR = "10004";

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A meeting room (type 1) or a calendar event type (type 0). */
    static final class Base {
        String id;
        int type;
        String name;
        boolean needApproval;
        /** Who can be added to an event of this type: "company", "dept" or "self". */
        String members;
    }

    static final class Joiner {
        final String userId;
        String feedbackStatus;
        String feedbackRemake = "";

        Joiner(String userId, String feedbackStatus) {
            this.userId = userId;
            this.feedbackStatus = feedbackStatus;
        }
    }

    static final class Event {
        String id;
        int type;
        String title;
        String description = "";
        String baseId;
        String createUser;
        LocalDateTime start;
        LocalDateTime end;
        /** 0 once, 1 daily, 2 weekly, 3 monthly, up to and including the day repeatEnd. */
        int repeatType;
        LocalDate repeatEnd;
        /** Minutes of notice before the start. */
        int noticeType;
        int isPrivate;
        /** PENDING, REFUSED or APPROVED; null when the room needs no approval. */
        String checkStatus;
        String checkUser;
        LocalDateTime checkTime;
        LocalDateTime createTime;
        /** The participants, the creator first. */
        final Map<String, Joiner> joiners = new LinkedHashMap<>();
        /** The users who follow the event. */
        final Set<String> focus = new HashSet<>();

        /** Whether the event takes place: no approval needed, or approved. */
        boolean inEffect() {
            return checkStatus == null || APPROVED.equals(checkStatus);
        }
    }

    final State state;
    final List<Base> bases = new ArrayList<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    private int nextId = 5001;

    private MeetingStore(State state) {
        this.state = state;
    }

    /** Reads seed-meeting.json from the folder of the main seed. */
    @SuppressWarnings("unchecked")
    static MeetingStore load(State state) {
        Map<String, Object> seed = state.areaSeed("seed-meeting.json");
        MeetingStore store = new MeetingStore(state);
        for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("eventBases")) {
            Base b = new Base();
            b.id = String.valueOf(m.get("id"));
            b.type = ((Number) m.get("type")).intValue();
            b.name = String.valueOf(m.get("name"));
            b.needApproval = Boolean.TRUE.equals(m.get("needApproval"));
            b.members = m.get("members") == null ? "company" : String.valueOf(m.get("members"));
            store.bases.add(b);
        }
        LocalDateTime now = LocalDateTime.now(ZONE);
        LocalDate today = now.toLocalDate();
        for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("events")) {
            Event e = new Event();
            e.id = store.newId();
            e.type = ((Number) m.get("type")).intValue();
            e.title = String.valueOf(m.get("title"));
            e.description = m.get("description") == null ? "" : String.valueOf(m.get("description"));
            e.baseId = String.valueOf(m.get("baseId"));
            e.createUser = String.valueOf(m.get("createUser"));
            LocalDate day = today.plusDays(((Number) m.get("day")).intValue());
            e.start = day.atTime(LocalTime.parse(String.valueOf(m.get("start"))));
            e.end = day.atTime(LocalTime.parse(String.valueOf(m.get("end"))));
            e.repeatType = m.get("repeatType") == null ? 0 : ((Number) m.get("repeatType")).intValue();
            e.repeatEnd = m.get("repeatEndDay") == null ? e.end.toLocalDate()
                    : today.plusDays(((Number) m.get("repeatEndDay")).intValue());
            e.noticeType = m.get("noticeType") == null ? 0 : ((Number) m.get("noticeType")).intValue();
            e.createTime = now.plusDays(((Number) m.get("createdDay")).intValue()).minusHours(1).withSecond(0).withNano(0);
            Base base = store.base(e.baseId);
            if (base != null && base.needApproval) {
                e.checkStatus = m.get("checkStatus") == null ? PENDING : String.valueOf(m.get("checkStatus"));
                if (!PENDING.equals(e.checkStatus)) {
                    e.checkUser = String.valueOf(m.get("checkUser"));
                    e.checkTime = e.createTime.plusHours(2);
                }
            }
            e.joiners.put(e.createUser, new Joiner(e.createUser, ATTEND));
            for (Map<String, Object> j : (List<Map<String, Object>>) m.get("joiners")) {
                Joiner joiner = new Joiner(String.valueOf(j.get("userId")), String.valueOf(j.get("feedbackStatus")));
                if (j.get("feedbackRemake") != null) {
                    joiner.feedbackRemake = String.valueOf(j.get("feedbackRemake"));
                }
                e.joiners.put(joiner.userId, joiner);
            }
            store.events.put(e.id, e);
        }
        return store;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    Base base(String id) {
        for (Base b : bases) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    String baseName(Event e) {
        Base b = base(e.baseId);
        return b == null ? "" : b.name;
    }

    /** Whether the user may create meetings (permission "/view/oa/meeting/add"). */
    boolean isOrganizer(String userId) {
        return state.permissions().allows(userId, Permissions.MEETING_ADD);
    }

    /** Whether the user approves meetings in rooms that need it (permission "/view/oa/meeting/approval"). */
    boolean isApprover(String userId) {
        return state.permissions().allows(userId, Permissions.MEETING_APPROVAL);
    }

    String userName(String userId) {
        Map<String, Object> u = state.userById(userId);
        return u == null ? "" : String.valueOf(u.get("userName"));
    }

    static String userId(Map<String, Object> user) {
        return String.valueOf(user.get("userId"));
    }

    // ---- occurrences ----

    /** The start of the n-th occurrence (0 = the first), or null when the series has no more. */
    static LocalDateTime nth(Event e, int n) {
        if (n == 0) {
            return e.start;
        }
        LocalDateTime s;
        switch (e.repeatType) {
            case 1:
                s = e.start.plusDays(n);
                break;
            case 2:
                s = e.start.plusWeeks(n);
                break;
            case 3:
                s = e.start.plusMonths(n);
                break;
            default:
                return null;
        }
        return s.toLocalDate().isAfter(e.repeatEnd) ? null : s;
    }

    static Duration length(Event e) {
        return Duration.between(e.start, e.end);
    }

    /** The starts of the occurrences that overlap [from, to), in order. */
    static List<LocalDateTime> occurrences(Event e, LocalDateTime from, LocalDateTime to) {
        Duration len = length(e);
        List<LocalDateTime> out = new ArrayList<>();
        for (int n = 0; ; n++) {
            LocalDateTime s = nth(e, n);
            if (s == null || !s.isBefore(to)) {
                return out;
            }
            if (s.plus(len).isAfter(from) || !s.isBefore(from)) {
                out.add(s);
            }
        }
    }

    /** The occurrence that has not ended yet at now, or the last one when all have. */
    static LocalDateTime current(Event e, LocalDateTime now) {
        Duration len = length(e);
        LocalDateTime last = e.start;
        for (int n = 0; ; n++) {
            LocalDateTime s = nth(e, n);
            if (s == null) {
                return last;
            }
            if (s.plus(len).isAfter(now)) {
                return s;
            }
            last = s;
        }
    }

    /** Whether every occurrence has ended at now. */
    static boolean over(Event e, LocalDateTime now) {
        return !current(e, now).plus(length(e)).isAfter(now);
    }

    static long seconds(LocalDateTime t) {
        return t.atZone(ZONE).toEpochSecond();
    }

    // ---- changes ----

    /**
     * Checks an event before it is saved, the way the app's own pages check it: the end not
     * before the start, the end of a repeat not before the day the event ends; a meeting's room
     * must be free (no other meeting that is not refused uses it at an overlapping time).
     * Returns the refusal, or null when the event may be saved.
     */
    String check(Event e) {
        if (e.title == null || e.title.trim().isEmpty()) {
            return "请填写名称";
        }
        Base base = base(e.baseId);
        if (base == null || base.type != e.type) {
            return e.type == MEETING ? "请选择会议室" : "请选择事件类型";
        }
        if (e.end.isBefore(e.start)) {
            return "结束时间不能早于开始时间";
        }
        if (e.repeatType != 0 && e.repeatEnd.isBefore(e.end.toLocalDate())) {
            return "重复截止日期不能早于结束日期";
        }
        if (e.repeatType < 0 || e.repeatType > 3) {
            return "重复类型错误";
        }
        if (e.type == MEETING) {
            for (Event other : events.values()) {
                if (other != e && other.type == MEETING && other.baseId.equals(e.baseId)
                        && !REFUSED.equals(other.checkStatus) && overlaps(e, other)) {
                    return base.name + "在该时间段已被“" + other.title + "”占用";
                }
            }
        }
        return null;
    }

    private static boolean overlaps(Event a, Event b) {
        Duration len = length(a);
        for (int n = 0; ; n++) {
            LocalDateTime s = nth(a, n);
            if (s == null) {
                return false;
            }
            LocalDateTime end = s.plus(len);
            for (LocalDateTime t : occurrences(b, s, end)) {
                if (t.isBefore(end) && t.plus(length(b)).isAfter(s)) {
                    return true;
                }
            }
        }
    }

    /**
     * Sets the participants: the creator first, then the given ids (unknown ids are refused).
     * Participants who stay keep their answers; new ones have not answered. Returns the refusal
     * or null.
     */
    String setJoiners(Event e, String joinerUserIds) {
        Map<String, Joiner> old = new LinkedHashMap<>(e.joiners);
        List<String> ids = new ArrayList<>();
        ids.add(e.createUser);
        if (joinerUserIds != null) {
            for (String id : joinerUserIds.split(",")) {
                String t = id.trim();
                if (t.isEmpty() || ids.contains(t)) {
                    continue;
                }
                if (state.userById(t) == null) {
                    return "参与人不存在：" + t;
                }
                ids.add(t);
            }
        }
        e.joiners.clear();
        for (String id : ids) {
            Joiner j = old.get(id);
            e.joiners.put(id, j != null ? j : new Joiner(id, id.equals(e.createUser) ? ATTEND : NO_ANSWER));
        }
        return null;
    }

    /** Stores a new meeting or event: its id, its approval state, and the reminders. */
    void add(Event e) {
        e.id = newId();
        e.createTime = LocalDateTime.now(ZONE);
        e.checkStatus = e.type == MEETING && base(e.baseId).needApproval ? PENDING : null;
        events.put(e.id, e);
        afterSave(e, new HashSet<>());
    }

    /** After a meeting or event is saved: the approval it needs, and the reminders. */
    void afterSave(Event e, Set<String> remindedBefore) {
        if (e.type == MEETING && PENDING.equals(e.checkStatus)) {
            for (String approver : state.permissions().holders(Permissions.MEETING_APPROVAL)) {
                remind(PEER_MEETING, approver, userName(e.createUser) + "申请在" + baseName(e) + "召开会议“"
                        + e.title + "”（" + e.start.format(MINUTE) + "），请审批");
            }
        } else if (e.inEffect()) {
            inviteJoiners(e, remindedBefore);
        }
    }

    /** Invites the participants that were not invited before (the creator excepted). */
    void inviteJoiners(Event e, Set<String> remindedBefore) {
        for (String id : e.joiners.keySet()) {
            if (!id.equals(e.createUser) && !remindedBefore.contains(id)) {
                remind(peer(e), id, invitation(e));
            }
        }
    }

    String invitation(Event e) {
        if (e.type == MEETING) {
            return userName(e.createUser) + "邀请您参加会议“" + e.title + "”，时间：" + e.start.format(MINUTE)
                    + "，地点：" + baseName(e);
        }
        return userName(e.createUser) + "把您加入了日程“" + e.title + "”，时间：" + e.start.format(MINUTE);
    }

    static String peer(Event e) {
        return e.type == MEETING ? PEER_MEETING : PEER_CALENDAR;
    }

    static void remind(String peer, String userId, String text) {
        ImApi.sendSystemMessage(peer, userId, text);
    }

    /** The users already reminded of an event in effect (its participants), else none. */
    static Set<String> reminded(Event e) {
        return e.inEffect() ? new HashSet<>(e.joiners.keySet()) : new HashSet<>();
    }

    /** The approval decision on a pending meeting: agree or refuse. */
    void decide(Event e, String approver, boolean agree) {
        e.checkStatus = agree ? APPROVED : REFUSED;
        e.checkUser = approver;
        e.checkTime = LocalDateTime.now(ZONE);
        remind(PEER_MEETING, e.createUser, "您申请的会议“" + e.title + "”" + (agree ? "已通过审批" : "未通过审批"));
        if (agree) {
            inviteJoiners(e, new HashSet<>());
        }
    }

    // ---- what the app reads ----

    /** Names of the participants, the creator first. */
    List<String> joinerNames(Event e) {
        List<String> names = new ArrayList<>();
        for (String id : e.joiners.keySet()) {
            names.add(userName(id));
        }
        return names;
    }

    /** The participants as EventDataBean.JoinerUserBean. */
    List<Object> joinerUsers(Event e) {
        List<Object> list = new ArrayList<>();
        for (String id : e.joiners.keySet()) {
            list.add(joinerUser(id));
        }
        return list;
    }

    Map<String, Object> joinerUser(String userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", userId);
        m.put("userName", userName(userId));
        return m;
    }

    /** One occurrence of an event as the app's EventDataBean, for the given user. */
    Map<String, Object> eventData(Event e, LocalDateTime occurrence, String userId) {
        LocalDateTime end = occurrence.plus(length(e));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("eventId", e.id);
        m.put("eventName", e.title);
        m.put("description", e.description);
        m.put("createUser", e.createUser);
        m.put("createUserName", userName(e.createUser));
        m.put("userId", e.createUser);
        m.put("userName", userName(e.createUser));
        m.put("eventBaseId", e.baseId);
        m.put("eventBaseName", baseName(e));
        m.put("startDate", occurrence.format(MINUTE));
        m.put("eventEndTime", e.repeatEnd.format(DAY));
        m.put("startTime", seconds(occurrence));
        m.put("endTime", seconds(end));
        m.put("canEdit", e.createUser.equals(userId) ? 1 : 0);
        m.put("isFocus", e.focus.contains(userId) ? 1 : 0);
        m.put("isPrivate", e.isPrivate);
        m.put("memberCount", e.joiners.size());
        m.put("noticeType", e.noticeType);
        m.put("repeatType", e.repeatType);
        m.put("joinerUser", joinerUsers(e));
        return m;
    }
}
