package oaserver;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static oaserver.MeetingApi.intOr;
import static oaserver.MeetingApi.isEmpty;
import static oaserver.MeetingApi.orEmpty;
import static oaserver.MeetingStore.CALENDAR;
import static oaserver.MeetingStore.DAY;
import static oaserver.MeetingStore.MEETING;
import static oaserver.MeetingStore.PENDING;
import static oaserver.MeetingStore.REFUSED;
import static oaserver.MeetingStore.userId;

/**
 * The calendars: the events (type 0) or meetings (type 1) of the session's user by day or
 * month, the ones the user created, the event types and meeting rooms, the people an event
 * type lets the user add, and creating, editing, following and deleting an event or meeting.
 * The server's "today" is AccountApi's timestamp.
 */
final class CalendarApi {

    static final String EVENTS = "/oa/calendar/events.htm";
    static final String CREATED = "/oa/calendar/createInfo.htm";
    static final String BASES = "/oa/calendar/eventBases.htm";
    static final String USERS = "/oa/calendar/users.htm";
    static final String ADD = "/oa/calendar/addEvent.htm";
    static final String UPDATE = "/oa/calendar/updateEvent.htm";
    static final String FOCUS = "/oa/calendar/focusEvent.htm";
    static final String DELETE = "/oa/calendar/deleteEvent.htm";

    /** The days the calendars send, "2019-3-8" (and "2019-03-08"). */
    private static final DateTimeFormatter REQUEST_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final State state;
    private final MeetingStore store;

    CalendarApi(State state, MeetingStore store) {
        this.state = state;
        this.store = store;
    }

    void register(Routes routes) {
        routes.addLoggedIn(EVENTS, this::events);
        routes.addLoggedIn(CREATED, this::created);
        routes.addLoggedIn(BASES, this::bases);
        routes.addLoggedIn(USERS, this::users);
        routes.addLoggedIn(ADD, c -> save(c, false));
        routes.addLoggedIn(UPDATE, c -> save(c, true));
        routes.addLoggedIn(FOCUS, this::focus);
        routes.addLoggedIn(DELETE, this::delete);
    }

    /**
     * CALENDAR_EVENT_URL: type (0 events, 1 meetings), startDate and endDate (days, both
     * included), eventBaseId (empty = all). Every occurrence that overlaps those days of an
     * event the user takes part in and that is in effect, by start.
     */
    private void events(Call c) throws IOException {
        String me = userId(c.user());
        int type = intOr(c.param("type"), CALENDAR);
        String baseId = c.param("eventBaseId");
        LocalDateTime from;
        LocalDateTime to;
        try {
            from = LocalDate.parse(orEmpty(c.param("startDate")), REQUEST_DAY).atStartOfDay();
            to = LocalDate.parse(orEmpty(c.param("endDate")), REQUEST_DAY).plusDays(1).atStartOfDay();
        } catch (DateTimeParseException e) {
            c.fail(1, "日期格式错误");
            return;
        }
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (MeetingStore.Event e : store.events.values()) {
                if (e.type != type || !e.joiners.containsKey(me) || !e.inEffect()
                        || !isEmpty(baseId) && !baseId.equals(e.baseId)) {
                    continue;
                }
                for (LocalDateTime at : MeetingStore.occurrences(e, from, to)) {
                    list.add(store.eventData(e, at, me));
                }
            }
            list.sort(Comparator.comparing(m -> (Long) m.get("startTime")));
            c.ok(list);
        }
    }

    /**
     * CALENDAR_CREAT_URL: eventType; the events or meetings the user created (a meeting waiting
     * for approval too, a refused one not), as CalendarCreateBean rows, by start.
     */
    private void created(Call c) throws IOException {
        String me = userId(c.user());
        int type = intOr(c.param("eventType"), CALENDAR);
        synchronized (store) {
            List<MeetingStore.Event> mine = new ArrayList<>();
            for (MeetingStore.Event e : store.events.values()) {
                if (e.type == type && me.equals(e.createUser) && !REFUSED.equals(e.checkStatus)) {
                    mine.add(e);
                }
            }
            mine.sort(Comparator.comparing(e -> e.start));
            List<Object> rows = new ArrayList<>();
            for (MeetingStore.Event e : mine) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", e.id);
                m.put("title", e.title);
                m.put("description", e.description);
                m.put("createUser", e.createUser);
                m.put("createUserName", store.userName(e.createUser));
                m.put("eventBaseId", e.baseId);
                m.put("eventBaseName", store.baseName(e));
                m.put("startDate", e.start.format(DAY));
                m.put("startHour", String.format("%02d", e.start.getHour()));
                m.put("startMinute", String.format("%02d", e.start.getMinute()));
                m.put("endDate", e.end.format(DAY));
                m.put("endHour", String.format("%02d", e.end.getHour()));
                m.put("endMinute", String.format("%02d", e.end.getMinute()));
                m.put("eventEndTime", e.repeatEnd.format(DAY));
                m.put("isFocus", e.focus.contains(me) ? "1" : "0");
                m.put("isPrivate", e.isPrivate);
                m.put("memberCount", e.joiners.size());
                m.put("noticeType", e.noticeType);
                m.put("repeatType", e.repeatType);
                m.put("joinerUser", store.joinerUsers(e));
                rows.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rows", rows);
            data.put("total", rows.size());
            c.ok(data);
        }
    }

    /** EVENT_LIST_URL: type 0 the calendar event types, 1 the meeting rooms ({id, name} rows). */
    private void bases(Call c) throws IOException {
        int type = intOr(c.param("type"), CALENDAR);
        List<Object> rows = new ArrayList<>();
        for (MeetingStore.Base b : store.bases) {
            if (b.type == type) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", b.id);
                m.put("name", b.name);
                rows.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", rows);
        data.put("total", rows.size());
        c.ok(data);
    }

    /**
     * USER_LIST_URL: eventBaseId; the people the user may add to an event of that type: the
     * whole company, the user's department, or the user alone.
     */
    private void users(Call c) throws IOException {
        Map<String, Object> me = c.user();
        MeetingStore.Base base = store.base(c.param("eventBaseId"));
        if (base == null) {
            c.fail(404, "事件类型不存在");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> u : state.users()) {
            boolean in;
            switch (base.members) {
                case "self":
                    in = u == me;
                    break;
                case "dept":
                    in = String.valueOf(me.get("deptId")).equals(String.valueOf(u.get("deptId")));
                    break;
                default:
                    in = u.get("deptId") != null && !String.valueOf(u.get("deptId")).isEmpty();
                    break;
            }
            if (in) {
                list.add(store.joinerUser(userId(u)));
            }
        }
        c.ok(list);
    }

    /**
     * ADD_EVENT_URL and EVENT_UPDATE_URL (which also sends id and allDay): title, eventBaseId,
     * startDate/startHour/startMinute, endDate/endHour/endMinute, isPrivate, repeatType,
     * noticeType, description, eventType, memberCount, eventEndTime, joinerUserId. A meeting
     * needs the meeting add permission; only the creator edits. An edited meeting in a room that needs
     * approval waits for approval again when its room or time changed.
     */
    private void save(Call c, boolean update) throws IOException {
        String me = userId(c.user());
        synchronized (store) {
            MeetingStore.Event old = null;
            MeetingStore.Event e = new MeetingStore.Event();
            if (update) {
                old = store.events.get(orEmpty(c.param("id")));
                if (old == null) {
                    c.fail(404, "事件不存在或已删除");
                    return;
                }
                if (!me.equals(old.createUser)) {
                    c.fail(403, "当前用户没有权限修改!");
                    return;
                }
                e.joiners.putAll(old.joiners);
                e.focus.addAll(old.focus);
                e.createTime = old.createTime;
                e.checkStatus = old.checkStatus;
                e.checkUser = old.checkUser;
                e.checkTime = old.checkTime;
            }
            try {
                e.type = intOr(c.param("eventType"), update ? old.type : CALENDAR);
                e.title = c.param("title");
                e.baseId = c.param("eventBaseId");
                e.createUser = me;
                e.description = orEmpty(c.param("description"));
                e.start = LocalDate.parse(orEmpty(c.param("startDate")), REQUEST_DAY)
                        .atTime(intOr(c.param("startHour"), 0), intOr(c.param("startMinute"), 0));
                e.end = LocalDate.parse(orEmpty(c.param("endDate")), REQUEST_DAY)
                        .atTime(intOr(c.param("endHour"), 0), intOr(c.param("endMinute"), 0));
                e.isPrivate = intOr(c.param("isPrivate"), 0);
                e.repeatType = intOr(c.param("repeatType"), 0);
                e.noticeType = intOr(c.param("noticeType"), 0);
                String repeatEnd = c.param("eventEndTime");
                e.repeatEnd = isEmpty(repeatEnd) ? e.end.toLocalDate() : LocalDate.parse(repeatEnd, REQUEST_DAY);
            } catch (DateTimeException | NumberFormatException ex) {
                c.fail(1, "时间格式错误");
                return;
            }
            if (update && e.type != old.type) {
                c.fail(1, "不能修改事件的类别");
                return;
            }
            if (e.type == MEETING && !store.isOrganizer(me)) {
                c.fail(403, "您没有发起会议的权限");
                return;
            }
            String refusal = store.setJoiners(e, c.param("joinerUserId"));
            if (refusal == null) {
                // an edited event is checked against the others, not against itself
                if (update) {
                    store.events.remove(old.id);
                }
                refusal = store.check(e);
                if (update) {
                    store.events.put(old.id, old);
                }
            }
            if (refusal != null) {
                c.fail(1, refusal);
                return;
            }
            if (!update) {
                store.add(e);
                c.ok(e.id);
                return;
            }
            Set<String> remindedBefore = MeetingStore.reminded(old);
            MeetingStore.Base base = store.base(e.baseId);
            boolean moved = !e.baseId.equals(old.baseId) || !e.start.equals(old.start) || !e.end.equals(old.end)
                    || e.repeatType != old.repeatType || !e.repeatEnd.equals(old.repeatEnd);
            if (e.type != MEETING || !base.needApproval) {
                e.checkStatus = null;
            } else if (e.checkStatus == null || moved) {
                e.checkStatus = PENDING;
                e.checkUser = null;
                e.checkTime = null;
            }
            e.id = old.id;
            store.events.put(e.id, e);
            if (e.inEffect()) {
                for (String id : remindedBefore) {
                    if (!id.equals(me) && e.joiners.containsKey(id)) {
                        MeetingStore.remind(MeetingStore.peer(e), id, (e.type == MEETING ? "会议“" : "日程“") + e.title
                                + "”已修改，时间：" + e.start.format(MeetingStore.MINUTE));
                    }
                }
                store.inviteJoiners(e, remindedBefore);
            } else if (!PENDING.equals(old.checkStatus)) {
                // it waits for approval again
                store.afterSave(e, remindedBefore);
            }
            c.ok(e.id);
        }
    }

    /** FOCUS_EVENT_UPDATE_URL: eventId, type 1 follow, 0 unfollow, for the session's user. */
    private void focus(Call c) throws IOException {
        String me = userId(c.user());
        synchronized (store) {
            MeetingStore.Event e = store.events.get(orEmpty(c.param("eventId")));
            if (e == null || !e.joiners.containsKey(me)) {
                c.fail(404, "事件不存在或已删除");
                return;
            }
            if ("1".equals(c.param("type"))) {
                e.focus.add(me);
                c.ok("已关注");
            } else {
                e.focus.remove(me);
                c.ok("已取消关注");
            }
        }
    }

    /**
     * DELETE_EVENT_URL: eventId, type, deleteType 0 (the creator deletes it for everyone, who
     * are told) or 2 (a participant takes it out of the own calendar).
     */
    private void delete(Call c) throws IOException {
        String me = userId(c.user());
        String deleteType = c.param("deleteType");
        synchronized (store) {
            MeetingStore.Event e = store.events.get(orEmpty(c.param("eventId")));
            if (e == null || !e.joiners.containsKey(me)) {
                c.fail(404, "事件不存在或已删除");
                return;
            }
            if ("0".equals(deleteType)) {
                if (!me.equals(e.createUser)) {
                    c.fail(403, "只有发起人可以删除");
                    return;
                }
                store.events.remove(e.id);
                if (e.inEffect()) {
                    for (String id : e.joiners.keySet()) {
                        if (!id.equals(me)) {
                            MeetingStore.remind(MeetingStore.peer(e), id, store.userName(me) + "取消了"
                                    + (e.type == MEETING ? "会议“" : "日程“") + e.title + "”");
                        }
                    }
                }
                c.ok("删除成功");
            } else if ("2".equals(deleteType)) {
                if (me.equals(e.createUser)) {
                    c.fail(1, "发起人请删除整个" + (e.type == MEETING ? "会议" : "日程"));
                    return;
                }
                e.joiners.remove(me);
                e.focus.remove(me);
                c.ok("删除成功");
            } else {
                c.fail(1, "删除类型错误");
            }
        }
    }
}
