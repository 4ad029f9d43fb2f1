/*
 * Exercises meeting booking, approval, the meeting lists, the meeting calendar and invitees'
 * answers through the app's screens, switching users to see each side. Each test opens a meeting
 * list, fills the quick meeting form with fillQuickMeeting and submits it, then checks a toast, a
 * list row or the detail text. fillQuickMeeting picks the attendees, passes the start time to
 * pickDateTime and the room to pickFromList, and both of those end in turn, which drags a
 * WheelView in the dialog on top. tapDay pages the collapsing calendar forward to the day's month
 * and clicks that day's cell.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.cloudoa.controller.DayBean;
import com.ralbelio.cloudoa.fragments.CalendarEventDetailsFragment;
import com.ralbelio.cloudoa.fragments.CalendarNewEventFragment;
import com.ralbelio.cloudoa.fragments.Conference2Fragment;
import com.ralbelio.cloudoa.fragments.ConferenceCalendarFragment;
import com.ralbelio.cloudoa.fragments.ConferenceFragment;
import com.ralbelio.cloudoa.fragments.CreateMeetingFragment;
import com.ralbelio.cloudoa.fragments.MeetingApprovalDetailsFragment;
import com.ralbelio.cloudoa.fragments.MeetingAprovalFragment;
import com.ralbelio.cloudoa.fragments.MeetingDetailsFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.widget.calendar.CollapseCalendarView;
import com.ralbelio.cloudoa.widget.calendar.WeekCellView;
import com.ralbelio.cloudoa.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieHandler;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Meetings: booking, approval, the lists, the meeting calendar and the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MeetingJobsTest {

    /**
     * The room names in the order the room dialog's wheel lists them; turn measures its drag by
     * index in this list, so the order must match the dialog's. In these tests a booking of the
     * first room waits for approval, while one in the second room is created at once.
     */
    static final List<String> ROOMS = Arrays.asList("一号会议室（30人）", "二号会议室（12人）", "三号会议室（视频）");

    /** The meeting plan page sets a cookie handler for the whole process; the process ends with the test. */
    @After
    public void endProcess() {
        // Resetting the default to null keeps the next test from starting with the handler this
        // test left behind.
        CookieHandler.setDefault(null);
    }

    /**
     * With no attendee the form is refused. A meeting in the second room is created at once and
     * listed with a headcount that includes the organiser, so two invitees show as (3人).
     */
    @Test
    public void quickMeetingFromMyMeetingsIsListedForItsOrganiser() throws Exception {
        AppDriver app = AppDriver.loggedIn("lina", "123456");
        app.workMenu("会议", "我的会议");
        app.page(ConferenceFragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        app.click(R.id.bt_confirm);
        assertEquals("请选择参会人员", AppDriver.lastToast());

        String title = fillQuickMeeting(app, "选题会", LocalDate.now().plusDays(2).atTime(16, 0), ROOMS.get(1),
                "销售部", "王芳", "刘洋");
        app.click(R.id.bt_confirm);
        app.page(ConferenceFragment.class);
        assertEquals("会议创建成功", AppDriver.lastToast());
        app.tap(title + "(3人)");
        app.page(MeetingDetailsFragment.class);
        app.runUntil(() -> app.pageText().contains("李娜 | 发起人 | 王芳 | 无响应 | 刘洋 | 无响应"), "the participants");
        // The page shows 1/3, matching the organiser plus two invitees who have not responded.
        assertTrue(app.pageText().contains("1/3"));

        // deleted meanwhile (from another device): the row still listed opens to the server's word
        Map<String, String> form = new HashMap<>();
        // The event id is read from the open detail page's arguments before going back, while that
        // page is still the current one.
        form.put("eventId", app.page(MeetingDetailsFragment.class).getArguments().getString("eventId"));
        form.put("deleteType", "0");
        app.back();
        app.page(ConferenceFragment.class);
        // The delete goes straight to the server with this session's cookie, outside the app, so
        // the list keeps showing the stale row.
        AppDriver.postForm("JSESSIONID=" + HttpRequest.JSESSIONID, "oa/calendar/deleteEvent.htm", form);
        app.tap(title + "(3人)");
        app.page(MeetingDetailsFragment.class);
        // Opening the stale row, the detail page reports the server's answer as a toast; it may
        // arrive after the page opens, hence the wait.
        app.runUntil(() -> "会议不存在或已删除".equals(AppDriver.lastToast()), "the meeting gone");
    }

    /**
     * A meeting in the first room waits for approval. The approver finds it behind the calendar's
     * header icon and approves it. The invitee then sees it on the meeting's day.
     */
    @Test
    public void approvedRequestForARoomReachesTheInviteesCalendar() {
        LocalDate day = LocalDate.now().plusDays(3);
        AppDriver app = AppDriver.loggedIn("lina", "123456");
        app.workMenu("会议", "我的会议");
        app.page(ConferenceFragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        String title = fillQuickMeeting(app, "预算评审", day.atTime(15, 0), ROOMS.get(0), "销售部", "王芳");
        app.click(R.id.bt_confirm);
        app.page(ConferenceFragment.class);
        assertEquals("会议已提交，等待审批", AppDriver.lastToast());

        app.switchUser("zhangwei", "123456");
        app.workMenu("会议", "会议日历");
        app.page(ConferenceCalendarFragment.class);
        // The header's right icon becomes visible only after the page loads, so the test waits for
        // it instead of clicking at once.
        app.runUntil(() -> app.header().mRightImage.getVisibility() == View.VISIBLE, "the meeting approval entry");
        app.header().mRightImage.performClick();
        app.page(MeetingAprovalFragment.class);
        app.tap(title);
        app.page(MeetingApprovalDetailsFragment.class);
        assertTrue(app.pageText().contains("参与人（2人） | 李娜 | 王芳"));
        app.click(R.id.tv_ag);
        app.page(MeetingAprovalFragment.class);
        assertEquals("审批已完成", AppDriver.lastToast());
        // tv_approval switches to the decided requests, where the row carries the verdict.
        app.click(R.id.tv_approval);
        app.runUntil(() -> app.pageText().contains(title + " | 审批通过"), "the decided request");

        app.switchUser("wangfang", "123456");
        app.workMenu("会议", "会议日历");
        app.page(ConferenceCalendarFragment.class);
        tapDay(app, day);
        app.runUntil(() -> app.pageText().contains(title), "the meeting on its day");
        // An event already on that day for this user is still listed beside the new meeting.
        assertTrue(app.pageText().contains("客户接待准备"));
        app.tap(title);
        app.page(CalendarEventDetailsFragment.class);
        assertTrue(app.pageText().contains("会议详情 | " + title + " | " + ROOMS.get(0)));
    }

    /**
     * Declining needs a reason; once one is given, the invitee's row shows the answer with it.
     */
    @Test
    public void inviteeAnswersAnInvitationFromTheMeetingPlan() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("会议", "会议安排");
        app.page(Conference2Fragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        String title = fillQuickMeeting(app, "周报会", LocalDate.now().plusDays(4).atTime(14, 0), ROOMS.get(2),
                "综合办公室", "李娜");
        app.click(R.id.bt_confirm);
        app.page(Conference2Fragment.class);

        app.switchUser("lina", "123456");
        app.workMenu("会议", "会议安排");
        app.page(Conference2Fragment.class);
        app.tap(title + "(2人)");
        app.page(MeetingDetailsFragment.class);
        app.runUntil(() -> app.pageText().contains("张伟 | 发起人 | 李娜 | 无响应"), "the participants");
        // Declining opens a dialog. Confirming it empty is refused by toast and the dialog stays
        // open, so the reason can then be typed into it and confirmed again.
        app.click(R.id.tv_noJoin);
        app.tap("确定");
        assertEquals("请输入不参会原因", AppDriver.lastToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("外出培训");
        app.tap("确定");
        app.page(Conference2Fragment.class);
        assertEquals("设置成功", AppDriver.lastToast());

        app.tap(title + "(2人)");
        app.page(MeetingDetailsFragment.class);
        app.runUntil(() -> app.pageText().contains("李娜 | 不参会 | 不参会原因：外出培训"), "the answer");
    }

    /**
     * A user without the right to organise is refused. An organiser is refused a room that is
     * already taken at that time.
     */
    @Test
    public void roomsAreBookedOnceAndOnlyByOrganisers() {
        // A week from now at 9:30 the second room is held by the weekly meeting named in the
        // second refusal. The first user asks for a day later, so that refusal cannot come from
        // the room being taken.
        LocalDateTime weeklyMeeting = LocalDate.now().plusDays(7).atTime(9, 30);
        AppDriver app = AppDriver.loggedIn("sunli", "123456");
        app.workMenu("会议", "我的会议");
        app.page(ConferenceFragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        fillQuickMeeting(app, "协调会", weeklyMeeting.plusDays(1), ROOMS.get(1), "综合办公室", "张伟");
        app.click(R.id.bt_confirm);
        app.runUntil(() -> "您没有发起会议的权限".equals(AppDriver.lastToast()), "the refusal");
        // A refusal leaves the form open for correction.
        assertTrue(app.page() instanceof CreateMeetingFragment);

        app.switchUser("zhangwei", "123456");
        app.workMenu("会议", "我的会议");
        app.page(ConferenceFragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        fillQuickMeeting(app, "协调会", weeklyMeeting, ROOMS.get(1), "综合办公室", "李娜");
        app.click(R.id.bt_confirm);
        app.runUntil(() -> (ROOMS.get(1) + "在该时间段已被“周例会”占用").equals(AppDriver.lastToast()), "the refusal");
        assertTrue(app.page() instanceof CreateMeetingFragment);
    }

    /**
     * A meeting created at once in the second room, then edited to the first room, goes back to
     * approval: it drops out of the organiser's joined list and is pending again.
     */
    @Test
    public void organiserMovingAMeetingToARoomThatNeedsApprovalWaitsAgain() {
        LocalDate day = LocalDate.now().plusDays(2);
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("会议", "我的会议");
        app.page(ConferenceFragment.class);
        app.tap("发起会议");
        app.page(CreateMeetingFragment.class);
        String title = fillQuickMeeting(app, "方案会", day.atTime(13, 0), ROOMS.get(1), "综合办公室", "孙丽");
        app.click(R.id.bt_confirm);
        app.page(ConferenceFragment.class);
        assertEquals("会议创建成功", AppDriver.lastToast());
        // The list's header icon leads to the meeting calendar.
        app.header().mRightImage.performClick();

        app.page(ConferenceCalendarFragment.class);
        tapDay(app, day);
        app.see(title);
        app.tap("我创建的");
        app.tap(title);
        app.page(CalendarEventDetailsFragment.class);
        app.header().mRightImage.performClick();
        app.page(CalendarNewEventFragment.class);
        assertEquals(ROOMS.get(1), ((android.widget.TextView) app.view(R.id.tv_type)).getText().toString());
        // The room is changed through the same list dialog the quick form uses; saving without a
        // description is refused.
        pickFromList(app, R.id.img_select_base_type, ROOMS, ROOMS.get(0));
        app.click(R.id.tv_add);
        assertEquals("请填写全部数据", AppDriver.lastToast());
        app.type(R.id.ed_description, "评审新方案");
        app.click(R.id.tv_add);
        app.page(ConferenceCalendarFragment.class);
        assertEquals("修改成功", AppDriver.lastToast());
        app.tap("我参与的");
        // Nothing visible marks the list's refresh, so a fixed second runs before the absence of
        // the title is checked.
        app.run(1000);
        assertFalse(app.pageText().contains(title));
        app.header().mRightImage.performClick();
        app.page(MeetingAprovalFragment.class);
        app.runUntil(() -> app.pageText().contains(title + " | 待审批"), "the request again");
    }

    /**
     * Fills the quick meeting form: the title (made unique), the people picked from a department,
     * the start and the room. Returns the title.
     */
    static String fillQuickMeeting(AppDriver app, String title, LocalDateTime start, String room, String dept,
                                   String... people) {
        // The last five digits of the nanosecond clock keep a run from matching rows left by
        // earlier runs; a clock at 1234567890 turns 选题会 into 选题会67890.
        String unique = title + System.nanoTime() % 100000;
        app.type(R.id.tv_meetingName, unique);
        ViewGroup attendees = (ViewGroup) app.view(R.id.ll_attendee);
        // The last child of the attendee strip is taken as the add tile; its icon opens the
        // contact picker.
        attendees.getChildAt(attendees.getChildCount() - 1).findViewById(R.id.av_icon).performClick();
        app.page(SelectContactFragment.class);
        // The department is tapped before its people, so their rows are on screen.
        app.tap(dept);
        for (String person : people) {
            app.tap(person);
        }
        app.click(R.id.tv_confirm);
        app.page(CreateMeetingFragment.class);
        app.click(R.id.tv_startTime);
        pickDateTime(app, start);
        pickFromList(app, R.id.tv_conference, ROOMS, room);
        return unique;
    }

    /** Taps the day in the calendar of the page, turning to its month first. */
    static void tapDay(AppDriver app, LocalDate day) {
        app.settle();
        CollapseCalendarView calendar = (CollapseCalendarView) app.view(R.id.calendar);
        org.joda.time.LocalDate shown = calendar.getManager().getCurrentShowDate();
        // Months are compared as year*12+month so a year boundary counts right: year 7 month 12
        // gives 96, year 8 month 1 gives 97. The loop only pages forward, at most twelve times, so
        // an earlier month or one more than a year out ends in the AssertionError below.
        for (int i = 0; i < 12 && shown.getYear() * 12 + shown.getMonthOfYear() < day.getYear() * 12 + day.getMonthValue(); i++) {
            app.tap("›");
            shown = calendar.getManager().getCurrentShowDate();
        }
        List<View> rows = new ArrayList<>();
        // The week rows, collected in view-tree order, are matched index for index with the
        // manager's weeks; the click relies on the two orders agreeing.
        collectWeeks(calendar, rows);
        List<List<DayBean>> weeks = calendar.getManager().getWeeks();
        for (int row = 0; row < weeks.size(); row++) {
            for (int col = 0; col < 7; col++) {
                org.joda.time.LocalDate date = weeks.get(row).get(col).getDate();
                if (date.getYear() == day.getYear() && date.getMonthOfYear() == day.getMonthValue()
                        && date.getDayOfMonth() == day.getDayOfMonth()) {
                    ((ViewGroup) rows.get(row)).getChildAt(col).performClick();
                    // A short fixed run follows the click before the caller reads the page.
                    app.run(300);
                    return;
                }
            }
        }
        throw new AssertionError(day + " is not in the calendar");
    }

    /**
     * Depth-first in child order; a WeekCellView is collected without searching inside it.
     */
    private static void collectWeeks(View view, List<View> out) {
        if (view instanceof WeekCellView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWeeks(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Sets the date-time dialog on top (wheels year, month, day, hour, minute) to the time and confirms. */
    static void pickDateTime(AppDriver app, LocalDateTime at) {
        // The dialog is taken to open at today's date, so a wheel is turned only where the target
        // differs from today; the year wheel is assumed to span twenty years either side.
        LocalDate today = LocalDate.now();
        boolean dayWheelRebuilt = false;
        if (at.getYear() != today.getYear()) {
            turn(app, R.id.year_wheel, numbers(today.getYear() - 20, today.getYear() + 20, "%04d"), String.format("%04d", at.getYear()));
            dayWheelRebuilt = true;
        }
        if (at.getMonthValue() != today.getMonthValue()) {
            turn(app, R.id.month_wheel, numbers(1, 12, "%02d"), String.format("%02d", at.getMonthValue()));
            dayWheelRebuilt = true;
        }
        // Once the year or the month wheel has turned, the day wheel is looked up with plain
        // numbers and the target month's length. Untouched, it keeps two-digit labels and this
        // month's length. So day 5 of next month is sought as 5, and day 5 of this month as 05.
        String dayFormat = dayWheelRebuilt ? "%d" : "%02d";
        int days = dayWheelRebuilt ? at.toLocalDate().lengthOfMonth() : today.lengthOfMonth();
        turn(app, R.id.day_wheel, numbers(1, days, dayFormat), String.format(dayFormat, at.getDayOfMonth()));
        turn(app, R.id.hour_wheel, numbers(0, 23, "%02d"), String.format("%02d", at.getHour()));
        turn(app, R.id.minute_wheel, numbers(0, 59, "%02d"), String.format("%02d", at.getMinute()));
        app.tap("确定");
    }

    /**
     * Inclusive of both ends; an empty list when from exceeds to.
     */
    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(format, i));
        }
        return list;
    }

    /** Taps the view until the list dialog it opens shows (its entries come from the server), and picks the item. */
    static void pickFromList(AppDriver app, int viewId, List<String> items, String item) {
        // The click sits inside the condition, so it repeats on each check until the latest dialog
        // is showing and holds a list wheel.
        app.runUntil(() -> {
            app.click(viewId);
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.list_wheel) != null;
        }, "the list of " + item);
        turn(app, R.id.list_wheel, items, item);
        app.tap("确定");
    }

    /** Turns a wheel of the dialog on top to the item with a finger's drag, and waits until it rests there. */
    static void turn(AppDriver app, int wheelId, List<String> items, String item) {
        // The wheel is taken from the latest dialog, so its dialog must be the one on top.
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(wheelId);
        app.runUntil(() -> wheel.getHeight() > 0, "the wheel laid out");
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The drag moves one fifth of the wheel's height per row, upwards for a later item, which
        // assumes five rows in view. With height 250, target index 7 and selected index 3, end =
        // 125 - 4*50 = -75.
        float end = y - (items.indexOf(item) - items.indexOf(wheel.getSelectedItem())) * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, a move to the end at 400 ms, the same point held until 1400 ms, then up at 1500
        // ms; the pause before lifting leaves the last motion without speed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, end, 0));
        app.runUntil(() -> item.equals(wheel.getSelectedItem()), item + " on the wheel");
        // A further 200 ms passes before the next wheel or button is touched.
        app.run(200);
    }
}
