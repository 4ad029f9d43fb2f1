package oaserver;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static oaserver.MeetingStore.APPROVED;
import static oaserver.MeetingStore.ATTEND;
import static oaserver.MeetingStore.DAY;
import static oaserver.MeetingStore.DECLINE;
import static oaserver.MeetingStore.MEETING;
import static oaserver.MeetingStore.MINUTE;
import static oaserver.MeetingStore.PENDING;
import static oaserver.MeetingStore.REFUSED;
import static oaserver.MeetingStore.SECOND;
import static oaserver.MeetingStore.ZONE;
import static oaserver.MeetingStore.userId;

/**
 * Meetings: creating one, the lists of the session's user (not started, recurring, over, and
 * the requests waiting for the user's approval), the details and the answer to an invitation,
 * the approval of meetings in rooms that need it (also as the web pages of the meeting hubs),
 * and the meeting person picker. Creating a meeting and approving one need the permissions
 * "/view/oa/meeting/add" and "/view/oa/meeting/approval" (seed-permission.json, answered by
 * {@link Permissions}). The calendar side of the same events is {@link CalendarApi}, registered
 * from here.
 */
final class MeetingApi {

    static final String CREATE = "/oa/meeting/create.htm";
    static final String APPROVAL_PAGE = "/oa/meeting/approvalPage.htm";
    static final String APPROVE = "/oa/meeting/approve.htm";
    static final String APPROVAL_LIST_OLD = "/oa/meeting/approvalList.htm";
    static final String APPROVAL_OPERATE_OLD = "/oa/meeting/approvalOperate.htm";
    static final String DETAILS = "/oa/meeting/details.htm";
    static final String LIST_BY_USER = "/oa/meeting/listByUser.htm";
    static final String FEEDBACK = "/oa/meeting/feedback.htm";
    static final String PERSONS = "/oa/meeting/persons.htm";
    static final String WEB_APPROVALS = "/oa/approval/app/approvals.html";
    static final String WEB_MEETING_DETAIL = "/oa/approval/app/meetDetail.html";

    /** Length of a quick meeting, which is sent without an end. */
    private static final int QUICK_MEETING_MINUTES = 60;

    private final State state;
    private final MeetingStore store;

    MeetingApi(State state) {
        this.state = state;
        this.store = MeetingStore.load(state);
    }

    void register(Routes routes) {
        routes.addLoggedIn(CREATE, this::create);
        routes.addLoggedIn(APPROVAL_PAGE, c -> approvalPage(c, false));
        routes.addLoggedIn(APPROVAL_LIST_OLD, c -> approvalPage(c, true));
        routes.addLoggedIn(APPROVE, this::approve);
        routes.addLoggedIn(APPROVAL_OPERATE_OLD, this::approve);
        routes.addLoggedIn(DETAILS, this::details);
        routes.addLoggedIn(LIST_BY_USER, this::listByUser);
        routes.addLoggedIn(FEEDBACK, this::feedback);
        routes.addLoggedIn(PERSONS, this::persons);
        routes.add(WEB_APPROVALS, this::webApprovals);
        routes.add(WEB_MEETING_DETAIL, this::webMeetingDetail);
        new CalendarApi(state, store).register(routes);
    }

    /**
     * CREATEMEETING: title, eventBaseId (the room), startTime "yyyy-MM-dd HH:mm", joinerUserId
     * (ids joined by ","), createType fastMeeting|commonMeeting; a common meeting also sends
     * endTime, repeatType, eventEndTime ("yyyy-MM-dd"), noticeType and description. A quick
     * meeting lasts an hour.
     */
    private void create(Call c) throws IOException {
        String me = userId(c.user());
        synchronized (store) {
            if (!store.isOrganizer(me)) {
                c.fail(403, "您没有发起会议的权限");
                return;
            }
            MeetingStore.Event e = new MeetingStore.Event();
            e.type = MEETING;
            e.title = c.param("title");
            e.baseId = c.param("eventBaseId");
            e.createUser = me;
            e.description = orEmpty(c.param("description"));
            try {
                e.start = LocalDateTime.parse(orEmpty(c.param("startTime")), MINUTE);
                String endTime = c.param("endTime");
                e.end = isEmpty(endTime) ? e.start.plusMinutes(QUICK_MEETING_MINUTES) : LocalDateTime.parse(endTime, MINUTE);
                e.repeatType = intOr(c.param("repeatType"), 0);
                e.noticeType = intOr(c.param("noticeType"), 0);
                String repeatEnd = c.param("eventEndTime");
                e.repeatEnd = isEmpty(repeatEnd) || "null".equals(repeatEnd) ? e.end.toLocalDate()
                        : LocalDate.parse(repeatEnd, DAY);
            } catch (DateTimeException | NumberFormatException ex) {
                c.fail(1, "时间格式错误");
                return;
            }
            String refusal = store.setJoiners(e, c.param("joinerUserId"));
            if (refusal == null) {
                refusal = store.check(e);
            }
            if (refusal != null) {
                c.fail(1, refusal);
                return;
            }
            store.add(e);
            c.send(200, 0, PENDING.equals(e.checkStatus) ? "会议已提交，等待审批" : "会议创建成功", e.id);
        }
    }

    /**
     * GET_METTING_APPROVAL_LIST (and the old APPROVAL_MEETING_PATH): pageNo, pageSize,
     * checkStatus 0 (waiting) or 1 (decided) of the meetings in rooms that need approval, for a
     * holder of the meeting approval permission; newest request first.
     */
    private void approvalPage(Call c, boolean oldBean) throws IOException {
        String me = userId(c.user());
        int pageNo = Math.max(1, intOr(c.param("pageNo"), 1));
        int pageSize = Math.max(1, intOr(c.param("pageSize"), 10));
        boolean waiting = !"1".equals(c.param("checkStatus"));
        synchronized (store) {
            List<MeetingStore.Event> all = approvals(me, waiting);
            List<Object> rows = new ArrayList<>();
            for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
                rows.add(oldBean ? oldApprovalBean(all.get(i)) : approvalBean(all.get(i)));
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("rows", rows);
            page.put("total", all.size());
            c.ok(page);
        }
    }

    /** The meetings the user approves, waiting or decided, newest request first. */
    private List<MeetingStore.Event> approvals(String approver, boolean waiting) {
        List<MeetingStore.Event> list = new ArrayList<>();
        if (!store.isApprover(approver)) {
            return list;
        }
        for (MeetingStore.Event e : store.events.values()) {
            if (e.type == MEETING && e.checkStatus != null && PENDING.equals(e.checkStatus) == waiting) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((MeetingStore.Event e) -> e.createTime).reversed());
        return list;
    }

    /** MeetingApprovalBean. */
    private Map<String, Object> approvalBean(MeetingStore.Event e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("meetingId", e.id);
        m.put("name", store.baseName(e));
        m.put("title", e.title);
        m.put("description", e.description);
        m.put("checkStatus", e.checkStatus);
        m.put("createTime", e.createTime.format(MINUTE));
        m.put("startTime", MeetingStore.seconds(e.start));
        m.put("endTime", MeetingStore.seconds(e.end));
        m.put("joinUserName", store.joinerNames(e));
        return m;
    }

    /** ApprovalBean of the old approval list: startTime as a string of unix seconds. */
    private Map<String, Object> oldApprovalBean(MeetingStore.Event e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("meetingId", e.id);
        m.put("name", store.baseName(e));
        m.put("title", e.title);
        m.put("description", e.description);
        m.put("checkStatus", e.checkStatus);
        m.put("startTime", String.valueOf(MeetingStore.seconds(e.start)));
        m.put("joinUserName", store.joinerNames(e));
        return m;
    }

    /** METTING_APPROVAL_URL (and the old APPROVAL_OPERATION_PATH): meetingId, type 0 agree, 1 refuse. */
    private void approve(Call c) throws IOException {
        String me = userId(c.user());
        String type = c.param("type");
        synchronized (store) {
            if (!store.isApprover(me)) {
                c.fail(403, "您没有审批会议的权限");
                return;
            }
            MeetingStore.Event e = store.events.get(orEmpty(c.param("meetingId")));
            if (e == null || e.type != MEETING || e.checkStatus == null) {
                c.fail(404, "会议申请不存在");
                return;
            }
            if (!PENDING.equals(e.checkStatus)) {
                c.fail(1, "该会议申请已审批");
                return;
            }
            if (!"0".equals(type) && !"1".equals(type)) {
                c.fail(1, "审批类型错误");
                return;
            }
            if ("0".equals(type)) {
                String refusal = store.check(e);
                if (refusal != null) {
                    c.fail(1, refusal);
                    return;
                }
            }
            store.decide(e, me, "0".equals(type));
            c.ok(APPROVED.equals(e.checkStatus) ? "审批通过" : "审批未通过");
        }
    }

    /**
     * QUERYMEETINGLISTBYUSERID: the meetings of the session's user (created or invited to; one
     * still waiting for approval only for its creator), as recurring ones not over yet, single
     * ones not over yet and the ones that are over, with their counts; meetingCount is the number
     * of meeting requests waiting for this user's approval.
     */
    private void listByUser(Call c) throws IOException {
        String me = userId(c.user());
        LocalDateTime now = LocalDateTime.now(ZONE);
        synchronized (store) {
            List<MeetingStore.Event> repeate = new ArrayList<>();
            List<MeetingStore.Event> notStarted = new ArrayList<>();
            List<MeetingStore.Event> outOfDate = new ArrayList<>();
            for (MeetingStore.Event e : store.events.values()) {
                if (e.type != MEETING || !e.joiners.containsKey(me)
                        || !(e.inEffect() || PENDING.equals(e.checkStatus) && me.equals(e.createUser))) {
                    continue;
                }
                if (MeetingStore.over(e, now)) {
                    outOfDate.add(e);
                } else if (e.repeatType != 0) {
                    repeate.add(e);
                } else {
                    notStarted.add(e);
                }
            }
            Comparator<MeetingStore.Event> byNext = Comparator.comparing(e -> MeetingStore.current(e, now));
            repeate.sort(byNext);
            notStarted.sort(byNext);
            outOfDate.sort(byNext.reversed());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("meetingCount", approvals(me, true).size());
            data.put("repeateCount", repeate.size());
            data.put("notStartedCount", notStarted.size());
            data.put("outOfDateCount", outOfDate.size());
            data.put("repeate", meetingInfos(repeate, me, now));
            data.put("notStarted", meetingInfos(notStarted, me, now));
            data.put("outOfDate", meetingInfos(outOfDate, me, now));
            c.ok(data);
        }
    }

    /** MeetingInfoBean of each meeting, at its occurrence that is not over (or its last). */
    private List<Object> meetingInfos(List<MeetingStore.Event> events, String me, LocalDateTime now) {
        List<Object> list = new ArrayList<>();
        for (MeetingStore.Event e : events) {
            LocalDateTime at = MeetingStore.current(e, now);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", String.valueOf(e.joiners.size()));
            m.put("startTime", at.format(SECOND));
            m.put("title", e.title);
            m.put("eventId", e.id);
            m.put("joinUserName", String.join("、", store.joinerNames(e)));
            m.put("startDate", at.format(DAY));
            m.put("startHour", String.format("%02d", at.getHour()));
            m.put("startMinute", String.format("%02d", at.getMinute()));
            m.put("own", me.equals(e.createUser) ? 0 : 1);
            list.add(m);
        }
        return list;
    }

    /**
     * QUERYMEETINGDETAILS: eventId; the meeting (room, title, creator, start of the occurrence
     * not over yet) and its participants with their answers, the creator first. For its
     * participants and its approvers.
     */
    private void details(Call c) throws IOException {
        String me = userId(c.user());
        synchronized (store) {
            MeetingStore.Event e = store.events.get(orEmpty(c.param("eventId")));
            if (e == null || e.type != MEETING) {
                c.fail(404, "会议不存在或已删除");
                return;
            }
            if (!e.joiners.containsKey(me) && !(e.checkStatus != null && store.isApprover(me))) {
                c.fail(403, "您不是该会议的参会人");
                return;
            }
            c.ok(detailsBean(e));
        }
    }

    private Map<String, Object> detailsBean(MeetingStore.Event e) {
        LocalDateTime at = MeetingStore.current(e, LocalDateTime.now(ZONE));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("name", store.baseName(e));
        detail.put("title", e.title);
        detail.put("createUser", e.createUser);
        detail.put("startDate", at.format(DAY));
        detail.put("startHour", String.format("%02d", at.getHour()));
        detail.put("startMinute", String.format("%02d", at.getMinute()));
        List<Object> joinUser = new ArrayList<>();
        for (MeetingStore.Joiner j : e.joiners.values()) {
            Map<String, Object> u = state.userById(j.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", j.userId);
            m.put("userName", store.userName(j.userId));
            m.put("mobile", u == null ? "" : u.get("mobile"));
            m.put("feedbackStatus", j.feedbackStatus);
            m.put("feedbackRemake", j.feedbackRemake);
            joinUser.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("meetingDetail", detail);
        data.put("joinUser", joinUser);
        return data;
    }

    /**
     * SETFEEDBACKSTATUS: eventId, userId (the session's user), feedbackStatus 0 attend or 1
     * decline, feedbackRemake (the reason for declining). The creator is told.
     */
    private void feedback(Call c) throws IOException {
        String me = userId(c.user());
        String status = c.param("feedbackStatus");
        String remake = orEmpty(c.param("feedbackRemake")).trim();
        synchronized (store) {
            MeetingStore.Event e = store.events.get(orEmpty(c.param("eventId")));
            if (e == null || e.type != MEETING || !e.inEffect()) {
                c.fail(404, "会议不存在或已删除");
                return;
            }
            String userId = c.param("userId");
            if (userId != null && !userId.equals(me)) {
                c.fail(403, "只能设置自己的参会状态");
                return;
            }
            MeetingStore.Joiner j = e.joiners.get(me);
            if (j == null || me.equals(e.createUser)) {
                c.fail(1, "您不是该会议的受邀人");
                return;
            }
            if (!ATTEND.equals(status) && !DECLINE.equals(status)) {
                c.fail(1, "参会状态错误");
                return;
            }
            if (DECLINE.equals(status) && remake.isEmpty()) {
                c.fail(1, "请输入不参会原因");
                return;
            }
            j.feedbackStatus = status;
            j.feedbackRemake = ATTEND.equals(status) ? "" : remake;
            MeetingStore.remind(MeetingStore.PEER_MEETING, e.createUser, store.userName(me)
                    + (ATTEND.equals(status) ? "将参加会议“" + e.title + "”" : "不参加会议“" + e.title + "”：" + remake));
            c.ok(null);
        }
    }

    /**
     * MEETING_PERSON_URL: the company tree for the person picker, departments (type "DEPT", pid
     * their parent, "0" at the top) and people (type "USER", pid their department).
     */
    private void persons(Call c) throws IOException {
        List<Object> nodes = new ArrayList<>();
        for (Map<String, Object> d : state.departments()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.get("deptId"));
            m.put("pid", d.get("deptParent"));
            m.put("name", d.get("deptName"));
            m.put("type", "DEPT");
            m.put("email", "");
            nodes.add(m);
        }
        for (Map<String, Object> u : state.users()) {
            if (u.get("deptId") == null || String.valueOf(u.get("deptId")).isEmpty()) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.get("userId"));
            m.put("pid", u.get("deptId"));
            m.put("name", u.get("userName"));
            m.put("type", "USER");
            m.put("email", u.get("email"));
            nodes.add(m);
        }
        c.ok(nodes);
    }

    // ---- web pages of the meeting hubs ----

    /** oa/approval/app/approvals.html?checkStatus=0|1: the meeting requests for the user to approve, or decided. */
    private void webApprovals(Call c) throws IOException {
        Map<String, Object> user = c.user();
        boolean waiting = !"1".equals(c.param("checkStatus"));
        StringBuilder body = new StringBuilder();
        body.append("<h3>").append(waiting ? "待我审批" : "我的审批").append("</h3>");
        if (user == null) {
            body.append("<p>未登录或登录已过期</p>");
        } else {
            synchronized (store) {
                List<MeetingStore.Event> list = approvals(userId(user), waiting);
                if (list.isEmpty()) {
                    body.append("<p>暂无会议审批</p>");
                }
                body.append("<ul>");
                for (MeetingStore.Event e : list) {
                    body.append("<li><a href=\"meetDetail.html?meetingId=").append(e.id).append("\">")
                            .append(esc(e.title)).append("</a> ").append(esc(store.baseName(e))).append(" ")
                            .append(e.start.format(MINUTE)).append(" ").append(statusText(e.checkStatus))
                            .append("</li>");
                }
                body.append("</ul>");
            }
        }
        c.html(page(waiting ? "待我审批" : "我的审批", body.toString()));
    }

    /** oa/approval/app/meetDetail.html?meetingId=: one meeting request, with agree and refuse while it waits. */
    private void webMeetingDetail(Call c) throws IOException {
        Map<String, Object> user = c.user();
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            MeetingStore.Event e = store.events.get(orEmpty(c.param("meetingId")));
            if (user == null) {
                body.append("<p>未登录或登录已过期</p>");
            } else if (e == null || e.type != MEETING || e.checkStatus == null
                    || !store.isApprover(userId(user))) {
                body.append("<p>会议申请不存在</p>");
            } else {
                body.append("<h3>").append(esc(e.title)).append("</h3>")
                        .append("<p>会议室：").append(esc(store.baseName(e))).append("</p>")
                        .append("<p>申请人：").append(esc(store.userName(e.createUser))).append("</p>")
                        .append("<p>开始时间：").append(e.start.format(MINUTE)).append("</p>")
                        .append("<p>结束时间：").append(e.end.format(MINUTE)).append("</p>")
                        .append("<p>参与人：").append(esc(String.join("、", store.joinerNames(e)))).append("</p>")
                        .append("<p>").append(esc(e.description)).append("</p>")
                        .append("<p>").append(statusText(e.checkStatus)).append("</p>");
                if (PENDING.equals(e.checkStatus)) {
                    body.append("<button onclick=\"decide(0)\">同意</button> ")
                            .append("<button onclick=\"decide(1)\">不同意</button>")
                            .append("<script>function decide(t){var x=new XMLHttpRequest();")
                            .append("x.open('POST','../../meeting/approve.htm');")
                            .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                            .append("x.onload=function(){if(window.vito&&window.vito.action_refresh){window.vito.action_refresh();}")
                            .append("else{location.reload();}};x.send('type='+t+'&meetingId=").append(e.id)
                            .append("');}</script>");
                }
            }
        }
        c.html(page("会议审批详情", body.toString()));
    }

    private static String statusText(String checkStatus) {
        if (PENDING.equals(checkStatus)) {
            return "待审批";
        }
        return REFUSED.equals(checkStatus) ? "审批未通过" : "审批通过";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The number in s, or the default when s is empty. */
    static int intOr(String s, int dflt) {
        return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
    }
}
