package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.cloudoa.fragments.AttendanceManagementFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.OutWorkerFragment;
import com.ralbelio.cloudoa.fragments.PunchSignFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;
import com.ralbelio.cloudoa.widget.wheelview.WheelView;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Attendance (punch in and out, the field punch with its face check, the statistics pages) and push
 * notifications, from the app's start against the stub server. The server's attendance clock is fixed per test
 * (oaserver.attendance.now, a day no other test punches on); the phone is in the rules' time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    private AppDriver app;
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void phoneInShanghai() throws IOException {
        // the phone keeps the app's files between its runs: the punch dialog's sayings were copied out before
        File sayings = new File(RuntimeEnvironment.getApplication().getFilesDir(), "soup.db");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("db/soup.db")) {
            Files.copy(in, sayings.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Shanghai"));
    }

    @After
    public void end() {
        if (app != null) {
            app.close();
        }
        System.clearProperty("oaserver.attendance.now");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        System.clearProperty("location.type");
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** The centre button punches in on its own; late by the rule; the row shows the server's record; appeal. */
    @Test
    public void centreButtonPunchesInLateAndTheLatePunchCanBeAppealed() throws IOException {
        System.setProperty("oaserver.attendance.now", "2025-03-03 09:10");
        app = AppDriver.loggedIn("chenjie", "123456");
        app.click(R.id.rl_sign);
        app.page(PunchSignFragment.class);
        app.runUntil(() -> AppDriver.dialogText().contains("打卡成功"), "the punch's success dialog");
        app.tap("我知道了");
        app.runUntil(() -> app.pageText().contains("打卡时间09:10"), "the punch in the row");
        String row = app.pageText();
        assertTrue(row, row.contains("打卡时间09:10 | 迟到 | 中心广场写字楼 | 申诉"));

        app.tap("申诉");
        app.page(URLFragment.class);
        String url = shadowOf((WebView) app.view(R.id.vitowebView)).getLastLoadedUrl();
        assertTrue(url, url.contains("askfor.HTML?preResult=1&attId="));
        // the page's form, sent as the web view sends it: with the app's session
        Map<String, String> form = new LinkedHashMap<>();
        form.put("attId", Uri.parse(url).getQueryParameter("attId"));
        form.put("inorout", "0");
        form.put("reason", "路上堵车");
        assertTrue(AppDriver.postForm("JSESSIONID=" + HttpRequest.JSESSIONID, "quarter/attendanceStatistics/askfor.HTML", form)
                .contains("申诉已提交"));
        app.back();
        app.runUntil(() -> app.pageText().contains("申诉审批中"), "the appeal's state in the row");
        assertFalse(app.pageText().contains("| 申诉 |"));
    }

    /** Outside the range the field punch needs a photo, and the face check accepts only the user's face. */
    @Test
    public void fieldPunchOutsideTheRangeNeedsThePhotoOfTheUsersFace() throws IOException {
        System.setProperty("oaserver.attendance.now", "2025-03-04 08:40");
        System.setProperty("location.lat", "22.5480");
        System.setProperty("location.lng", "114.0580");
        app = AppDriver.loggedIn("liuyang", "123456");
        app.workMenu("考勤", "考勤打卡");
        app.page(PunchSignFragment.class);
        app.runUntil(() -> app.pageText().contains("市民中心"), "the position's place");
        punchButton(true).performClick();

        app.page(OutWorkerFragment.class);
        String page = app.pageText();
        assertTrue(page, page.contains("距最近的考勤范围"));
        app.click(R.id.rl_punch_now);
        assertEquals("请进行拍照", AppDriver.lastToast());

        app.click(R.id.tv_remark);
        app.type(R.id.edit_view, "客户现场");
        app.tap("确定");
        takePhoto("1002.png");
        app.click(R.id.rl_punch_now);
        app.runUntil(() -> "人脸认证失败".equals(AppDriver.lastToast()), "the face check's refusal");

        takePhoto("1004.png");
        app.click(R.id.rl_punch_now);
        app.runUntil(() -> AppDriver.dialogText().contains("打卡成功"), "the punch's success dialog");
        app.tap("我知道了");
        app.page(PunchSignFragment.class);
        app.runUntil(() -> app.pageText().contains("打卡时间08:40"), "the field punch in the row");
        app.tap("查看备注");
        String remark = AppDriver.dialogText();
        assertTrue(remark, remark.contains("08:40") && remark.contains("市民中心") && remark.contains("客户现场"));
    }

    /**
     * On a rest day: without a position fix the punch is refused; after relocating, one punch in and one out.
     * The history of the day before, a work day without punches, shows both punches missing.
     */
    @Test
    public void restDayPunchNeedsAFixThenPunchesInAndOut() {
        System.setProperty("oaserver.attendance.now", "2025-03-08 10:00");
        System.setProperty("location.type", "62");
        app = AppDriver.loggedIn("sunli", "123456");
        app.workMenu("考勤", "考勤打卡");
        app.page(PunchSignFragment.class);
        app.runUntil(() -> app.pageText().contains("今天是休息日 | 上班 | 打卡"), "the rest day's row");
        punchButton(true).performClick();
        assertEquals("请重新定位！", AppDriver.lastToast());

        System.clearProperty("location.type");
        app.tap("重新定位");
        app.runUntil(() -> app.pageText().contains("中心广场写字楼"), "the position's place");
        punchButton(true).performClick();
        app.tap("我知道了");
        app.runUntil(() -> app.pageText().contains("上班 | 打卡时间10:00 | 正常 | 中心广场写字楼 | 下班 | 打卡"), "the punch in");
        punchButton(false).performClick();
        app.tap("我知道了");
        app.runUntil(() -> app.pageText().contains("下班 | 打卡时间10:00 | 正常"), "the punch out");

        // the day before, a work day without punches, chosen on the date's wheels
        app.click(R.id.tv_clock);
        ((WheelView) app.view(R.id.year_wheel)).setItems(Collections.singletonList("2025"), 0);
        ((WheelView) app.view(R.id.month_wheel)).setItems(Collections.singletonList("03"), 0);
        ((WheelView) app.view(R.id.day_wheel)).setItems(Collections.singletonList("07"), 0);
        app.click(R.id.tv_comfirm);
        app.runUntil(() -> app.pageText().contains("上班时间09:00 | 缺卡 | 申诉 | 下班时间18:00 | 缺卡 | 申诉"), "the day's missing punches");
    }

    /** The attendance pages open as tabs; the statistics and rules tabs only for the permission's holders. */
    @Test
    public void attendanceTabsFollowTheStatisticsPermission() {
        app = AppDriver.loggedIn("zhangwei", "123456");
        AttendanceManagementFragment pages = openAttendanceManagement();
        assertEquals("[我的考勤, 统计, 申诉, 设置]", tabs());
        assertTrue(shownTabUrl(pages).endsWith("/quarter/attendanceStatistics/personalStatistics.HTML"));
        app.tap("统计");
        assertTrue(shownTabUrl(pages).endsWith("/quarter/attendanceStatistics/administratorsSta.HTML"));

        app.logout();
        app.login("lina", "123456");
        app.runUntil(() -> app.page() instanceof MainActivityFragment, "the main screen");
        openAttendanceManagement();
        assertEquals("[我的考勤, 申诉]", tabs());
    }

    /** On a Xiaomi and on a Huawei phone the vendor's push token goes to the IM service. */
    @Test
    public void vendorPushTokensAreHandedToTheIm() {
        ShadowBuild.setManufacturer("Xiaomi");
        app = AppDriver.loggedIn("wangfang", "123456");
        app.runUntil(() -> logged("小米推送regID已上传成功！"), "the Xiaomi token's upload");
        app.logout();
        ShadowBuild.setManufacturer("HUAWEI");
        app.login("wangfang", "123456");
        app.runUntil(() -> logged("huw-token上传成功"), "the Huawei token's upload");
    }

    /** A reminder arriving while the app is in the background is notified; its tap opens its page. */
    @Test
    public void reminderInTheBackgroundIsNotifiedAndItsTapOpensItsPage() throws IOException {
        System.setProperty("oaserver.attendance.now", "2025-03-05 10:00");
        app = AppDriver.loggedIn("zhangwei", "123456");
        String lina = AppDriver.serverSession("lina", "123456");
        app.controller.pause().stop();
        // lina appeals today's missing punch: the holders of the statistics permission hear of it
        Map<String, String> form = new LinkedHashMap<>();
        form.put("timeId", "t1");
        form.put("inorout", "0");
        form.put("reason", "忘记打卡");
        AppDriver.postForm(lina, "quarter/attendanceStatistics/askfor.HTML", form);

        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        app.runUntil(() -> attendanceNotification(notifications) != null, "the attendance notification");
        Notification reminder = attendanceNotification(notifications);
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("李娜 提交了考勤申诉：2025-03-05 上班，理由：忘记打卡"));

        app.controller.newIntent(shadowOf(reminder.contentIntent).getSavedIntent()).restart().resume();
        app.page(AttendanceManagementFragment.class);
    }

    /** The notification titled with the attendance peer's category, or null. */
    private static Notification attendanceNotification(NotificationManager notifications) {
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ("考勤".equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }

    private AttendanceManagementFragment openAttendanceManagement() {
        app.workMenu("考勤", "考勤管理");
        AttendanceManagementFragment pages = app.page(AttendanceManagementFragment.class);
        app.runUntil(() -> ((ViewGroup) app.view(R.id.bottom_tabs)).getChildCount() > 0, "the tabs");
        return pages;
    }

    private String tabs() {
        ViewGroup bar = (ViewGroup) app.view(R.id.bottom_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return names.toString();
    }

    private static String shownTabUrl(AttendanceManagementFragment pages) {
        for (Fragment tab : pages.getChildFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return shadowOf((WebView) tab.getView().findViewById(R.id.vitowebView)).getLastLoadedUrl();
            }
        }
        return null;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    /** The phone's camera: the next photo asked for is the picture of faces/NAME. */
    private void takePhoto(String face) throws IOException {
        View button = app.view(R.id.img_take_photo);
        button.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // the app's file provider names the file by its whole path under "root" (res/xml/photo_paths.xml)
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("stubs/oa-server/faces", face).toPath(), new File(out.getPath().substring("/root".length())).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        app.run(200);
    }

    /** The punch button of the first rule's in (start) or out half. */
    private View punchButton(boolean start) {
        app.runUntil(() -> ((RecyclerView) app.view(R.id.recycler_view)).getChildCount() > 0, "the rules");
        View row = ((RecyclerView) app.view(R.id.recycler_view)).getChildAt(0);
        return row.findViewById(start ? R.id.start_include : R.id.end_include).findViewById(R.id.img_punch_btn);
    }
}
