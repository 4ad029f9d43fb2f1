/*
 * Drives the calendar through AppDriver against a running back end. In both tests the creator
 * fills in the new-event form and the event then appears on its chosen day. In the first test, the
 * form first refuses an empty submit and an end before the start. That test then switches to the
 * invited member, who sees the event without an edit icon and deletes it from their own calendar
 * only. In the second test, the creator follows the event, edits its title and then deletes it.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.ralbelio.cloudoa.fragments.CalendarEventDetailsFragment;
import com.ralbelio.cloudoa.fragments.CalendarNewEventFragment;
import com.ralbelio.cloudoa.fragments.EventCalendarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** The personal calendar: events by day, creating, following, editing and deleting them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CalendarJobsTest {

    /**
     * The three event types, passed whole to MeetingJobsTest.pickFromList along with the one to
     * choose.
     */
    static final List<String> TYPES = Arrays.asList("工作安排", "部门事务", "个人事务");

    @Test
    public void eventFromThePersonalCalendarReachesItsMember() {
        // Five days ahead here and six in the other test, so the two tests put their events on
        // different days.
        LocalDate day = LocalDate.now().plusDays(5);
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, so a title left on the server by
        // an earlier run is unlikely to match.
        String title = "走访客户" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("日历");
        app.page(EventCalendarFragment.class);
        app.header().mRightImage.performClick();
        app.page(CalendarNewEventFragment.class);
        // Submitting the untouched form must be refused before any field is filled in.
        app.click(R.id.tv_add);
        assertEquals("请填写全部数据", AppDriver.lastToast());

        app.type(R.id.ed_title, title);
        MeetingJobsTest.pickFromList(app, R.id.img_select_base_type, TYPES, "部门事务");
        app.click(R.id.img_set_start);
        MeetingJobsTest.pickDateTime(app, day.atTime(9, 0));
        app.click(R.id.img_set_end);
        // An end of 8:30 before the 9:00 start is refused by toast, so the end is picked again
        // below as 10:00.
        MeetingJobsTest.pickDateTime(app, day.atTime(8, 30));
        assertEquals("结束时间不能早于开始时间", AppDriver.lastToast());
        app.click(R.id.img_set_end);
        MeetingJobsTest.pickDateTime(app, day.atTime(10, 0));
        app.click(R.id.img_join);
        app.tap("李娜");
        app.tap("确定");
        // the participants' dialog closed again without a choice keeps 李娜
        app.click(R.id.img_join);
        AppDriver.dialog().cancel();
        app.settle();
        app.click(R.id.img_select_remind_type);
        app.tap("确定");
        app.type(R.id.ed_description, "带上产品资料");
        app.click(R.id.tv_add);
        app.page(EventCalendarFragment.class);
        assertEquals("创建成功", AppDriver.lastToast());
        MeetingJobsTest.tapDay(app, day);
        // The 9:00 start is listed on the day as 09 and AM before the title, and the day keeps its
        // other event, 部门团建.
        app.runUntil(() -> app.pageText().contains("09 | AM | " + title), "the event at its hour");
        assertTrue(app.pageText().contains("部门团建"));

        app.switchUser("lina", "123456");
        app.workMenu("日历");
        app.page(EventCalendarFragment.class);
        MeetingJobsTest.tapDay(app, day);
        app.tap(title);
        app.page(CalendarEventDetailsFragment.class);
        assertTrue(app.pageText().contains("事件详情 | " + title + " | 部门事务"));
        // For the invited member, the details header has no edit icon.
        assertNull(app.header().mRightImage.getDrawable());
        app.click(R.id.img_del);
        app.tap("删除");
        app.page(EventCalendarFragment.class);
        // Waiting for the day's other event shows the list has reloaded before the title's absence
        // is checked.
        app.runUntil(() -> app.pageText().contains("部门团建"), "the day again");
        assertFalse(app.pageText().contains(title));

        app.switchUser("zhangwei", "123456");
        app.workMenu("日历");
        app.page(EventCalendarFragment.class);
        MeetingJobsTest.tapDay(app, day);
        // Back as the creator, the event is still on the day, so the member's delete removed it
        // only from the member's calendar.
        app.see(title);
    }

    @Test
    public void creatorFollowsEditsAndDeletesAnEvent() {
        LocalDate day = LocalDate.now().plusDays(6);
        String title = "整理档案" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("日历");
        app.page(EventCalendarFragment.class);
        app.header().mRightImage.performClick();
        app.page(CalendarNewEventFragment.class);
        app.type(R.id.ed_title, title);
        MeetingJobsTest.pickFromList(app, R.id.img_select_base_type, TYPES, "个人事务");
        app.click(R.id.img_set_start);
        MeetingJobsTest.pickDateTime(app, day.atTime(15, 0));
        app.click(R.id.img_set_end);
        MeetingJobsTest.pickDateTime(app, day.atTime(16, 0));
        app.click(R.id.img_join);
        app.tap("张伟");
        app.tap("确定");
        app.click(R.id.img_select_remind_type);
        app.tap("确定");
        app.type(R.id.ed_description, "年终归档");
        app.click(R.id.tv_add);
        app.page(EventCalendarFragment.class);
        MeetingJobsTest.tapDay(app, day);
        app.tap(title);

        app.page(CalendarEventDetailsFragment.class);
        app.click(R.id.switch_attetion);
        // One second passes after the follow switch before the edit page is opened.
        app.run(1000);
        // On the creator's details page, the header's right icon opens the new-event form again,
        // now to edit this event.
        app.header().mRightImage.performClick();
        app.page(CalendarNewEventFragment.class);
        app.type(R.id.ed_title, title + "（改）");
        app.click(R.id.tv_add);
        app.page(EventCalendarFragment.class);
        assertEquals("修改成功", AppDriver.lastToast());
        app.tap(title + "（改）");
        app.page(CalendarEventDetailsFragment.class);
        // The follow set before the edit is still on after it.
        assertTrue(((SwitchCompat) app.view(R.id.switch_attetion)).isChecked());

        app.click(R.id.img_del);
        app.tap("删除");
        app.page(EventCalendarFragment.class);
        app.run(1000);
        // The edited title still contains the old one, so this single check covers both titles.
        assertFalse(app.pageText().contains(title));
    }
}
